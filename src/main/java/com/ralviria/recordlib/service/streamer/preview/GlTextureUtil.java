/*
 * Creates one external-OES texture on the GL context current to the calling thread and returns its
 * name, ready to back a SurfaceTexture.
 */
package com.ralviria.recordlib.service.streamer.preview;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

class GlTextureUtil {

    /**
     * 在当前 GL 线程上建一个给 SurfaceTexture 用的 GL_TEXTURE_EXTERNAL_OES 纹理.
     */
    static int createTextureId() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // The texture is left bound to the external target when the method returns.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        // External textures have no mipmaps, so filtering is linear only. The wrap modes below are
        // clamp-to-edge, as that target requires.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }
}
