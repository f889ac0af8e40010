/*
 * Base GLSurfaceView renderer that runs an image filter over a texture and lets a RendererCallback
 * draw each frame first. onSurfaceCreated sets up glHelper, rebuilds the filter and allocates the
 * texture id. onSurfaceChanged records the view size in CameraSharedData. onDrawFrame updates the
 * filter and its texture size when flagged, then stores the callback's returned texture in
 * displayTextureId. Subclasses must call initRenderer before drawing, because it creates glHelper
 * and sets the texture size. imageFilter is static, so every instance shares one filter.
 */
package com.ralviria.recordlib.service.streamer.preview;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;

import com.ralviria.recordlib.service.core.KSYStreamerConfig;
import com.ralviria.recordlib.service.hardware.gl.GlHelper;
import com.ralviria.recordlib.service.hardware.ksyfilter.BaseFilter;
import com.ralviria.recordlib.service.hardware.ksyfilter.KSYImageFilter;
import com.ralviria.recordlib.service.streamer.RendererCallback;
import com.ralviria.recordlib.service.streamer.camera.CameraSharedData;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class BaseSurfaceRenderer extends BaseFilter implements GLSurfaceView.Renderer {

    protected final float[] transformMatrix = new float[16];

    protected int textureId;
    // -10 means no texture has been returned by the callback yet
    public int displayTextureId = -10;

    protected int frameCount;
    /**
     * Set on init and whenever the filter is replaced; onDrawFrame then passes texWidth x
     * texHeight to the filter once and clears the flag.
     */
    protected boolean texSizeDirty;

    protected int texWidth;
    protected int texHeight;

    protected KSYStreamerConfig config;


    protected GlHelper glHelper;
    protected static KSYImageFilter imageFilter;

    protected RendererCallback listener;

    protected void initRenderer(KSYStreamerConfig config) {
        textureId = -1;
        this.config = config;
        texWidth = CameraSharedData.targetWidth;
        texHeight = CameraSharedData.targetHeight;

        texSizeDirty = true;
        glHelper = new GlHelper();
    }

    public void setRendererCallback(RendererCallback listener) {
        this.listener = listener;
    }


    /**
     * Compares only with textureId, so the initial -10 also counts as ready once a listener is
     * set.
     */
    public boolean isDisplayReady() {
        return listener != null && textureId != displayTextureId;
    }

    public void releaseFilter() {
        imageFilter.release();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (Build.VERSION.SDK_INT > 20)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        if (filterChanged) {
            this.imageFilter = updateFilter(this.imageFilter, 0);
            // A newly built filter has no texture size yet, so the size is pushed again below.
            texSizeDirty = true;
        }

        if (texSizeDirty) {
            imageFilter.setTexSize(this.texWidth, this.texHeight);
            texSizeDirty = false;
            Log.i("BaseSurfaceRenderer", "setTexSize on display Texture");
        }

        frameCount++;
        if (null != listener) {
            displayTextureId = listener.drawFrame(textureId,
                    CameraSharedData.displayWidth, CameraSharedData.displayHeight);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d("BaseSurfaceRenderer", "onSurfaceChanged " + width + "x" + height);
        CameraSharedData.displayHeight = height;
        CameraSharedData.displayWidth = width;

        if (null != listener)
            listener.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        glHelper.setup();

        this.imageFilter = updateFilter(this.imageFilter, 0);
        textureId = GlTextureUtil.createTextureId();

        frameCount = 0;
        // Counters are reset so values tied to a previous GL context are not reused.
        displayTextureId = -10;

        // The callback first gets the preview size here; onSurfaceChanged reports the real surface
        // size later.
        if (null != listener)
            listener.onSurfaceSizeChanged(CameraSharedData.previewWidth,
                    CameraSharedData.previewHeight);
    }
}
