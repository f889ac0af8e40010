/*
 * Sets the preview's GL clear and test state and computes a centered crop of the texture matrix
 * from the static sizes in CameraSharedData. The two arrays are reused scratch space, so the
 * matrix returned by adjustMatrix is overwritten by its next call.
 */
package com.ralviria.recordlib.service.hardware.gl;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.ralviria.recordlib.service.streamer.camera.CameraSharedData;

/**
 * 预览的 GL 状态和纹理矩阵, 只在 GL 线程上用.
 */
public class GlHelper {

    private final float[] crop = new float[16];
    private final float[] result = new float[16];

    public void setup() {
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    /**
     * 在 SurfaceTexture 的矩阵之前加一次居中裁剪, 让相机画面按比例铺满预览而不拉伸.
     * 例: 竖屏 640x480 预览 (转正后 480x640) 铺 1080x1920 的预览, 横向只取中间的 0.84.
     */
    public float[] adjustMatrix(float[] surfaceTextureMatrix) {
        int dw = CameraSharedData.displayWidth;
        int dh = CameraSharedData.displayHeight;
        int cw = CameraSharedData.previewWidth;
        int ch = CameraSharedData.previewHeight;
        // Any size still unknown (zero or negative) leaves the texture matrix unchanged.
        if (dw <= 0 || dh <= 0 || cw <= 0 || ch <= 0) {
            return surfaceTextureMatrix;
        }
        // At 90 or 270 degrees the camera frame is upright only after swapping width and height.
        if (CameraSharedData.previewDegrees % 180 != 0) {
            int t = cw;
            cw = ch;
            ch = t;
        }
        float contentAspect = (float) cw / ch;
        float viewAspect = (float) dw / dh;
        float sx = 1f;
        float sy = 1f;
        // Example: 640x480 at 0 degrees on a 1920x1080 view gives content 1.33 < view 1.78, so sy
        // = 0.75 and the crop keeps the middle three quarters vertically.
        if (contentAspect > viewAspect) {
            sx = viewAspect / contentAspect;
        } else {
            sy = contentAspect / viewAspect;
        }
        Matrix.setIdentityM(crop, 0);
        crop[0] = sx;
        crop[5] = sy;
        // Offsets of half the unused range center the crop window, e.g. (1 - 0.75) / 2 = 0.125.
        crop[12] = (1f - sx) / 2f;
        crop[13] = (1f - sy) / 2f;
        // result = SurfaceTexture matrix × crop, so texture coordinates are cropped first and then
        // transformed by the SurfaceTexture matrix.
        Matrix.multiplyMM(result, 0, surfaceTextureMatrix, 0, crop, 0);
        return result;
    }
}
