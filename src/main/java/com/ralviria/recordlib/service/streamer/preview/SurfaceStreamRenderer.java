/*
 * Renders camera frames from a SurfaceTexture into a GLSurfaceView, on top of BaseSurfaceRenderer.
 * The constructor starts a HandlerThread. onSurfaceCreated posts message 3 there to create the
 * SurfaceTexture on the renderer's texture id and notify the host. Each onFrameAvailable posts
 * message 2, which asks glView to render. onDrawFrame then latches the newest image with
 * updateTexImage and draws either the callback's texture or the camera texture through the filter.
 * setGLSurfaceView must be called before frames arrive, since the frame path calls requestRender
 * on it.
 */
package com.ralviria.recordlib.service.streamer.preview;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ralviria.recordlib.service.core.StreamerHost;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SurfaceStreamRenderer extends BaseSurfaceRenderer
        implements SurfaceTexture.OnFrameAvailableListener {

    private SurfaceTexture surfaceTexture;
    private GLSurfaceView glView;
    /**
     * Becomes true on the first SurfaceTexture creation; until then frame notifications are
     * ignored.
     */
    private boolean textureReady = false;

    private HandlerThread renderThread;

    private PreviewMessageHandler renderHandler;
    private StreamerHost host;

    public SurfaceStreamRenderer(StreamerHost host) {
        super();
        renderThread = new HandlerThread("SurfaceRender");
        initRenderer(host.getConfig());
        this.host = host;

        // The thread is started before its looper is read, because getLooper on an unstarted
        // HandlerThread returns null.
        renderThread.start();
        renderHandler = new PreviewMessageHandler(this, renderThread.getLooper());
    }

    private void handleFrameAvailable(SurfaceTexture st) {

        if (!textureReady) {
            Log.i("SoftSurfaceRenderer", "Ignoring available frame, not ready");
            return;
        }

        if (!st.equals(surfaceTexture)) {

            // A mismatch is only logged; the render is still requested.
            Log.w("SoftSurfaceRenderer", "SurfaceTexture from OnFrameAvailable does not match saved SurfaceTexture!");
        }

        glView.requestRender();
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void createSurfaceTexture() {

        // create a Graphics Objects and attach to GL Context
        if (surfaceTexture != null) {
            // On a later surface creation the existing SurfaceTexture is moved to the newly
            // allocated texture id rather than recreated. Its listener, textureReady and the
            // host's earlier notification therefore stay as they were.
            surfaceTexture.detachFromGLContext();
            surfaceTexture.attachToGLContext(textureId);
            Log.i("SoftSurfaceRenderer"," SurfaceTexture created. pre mSurfaceTexture!=null");
        } else {
            surfaceTexture = new SurfaceTexture(textureId);
            Log.i("SoftSurfaceRenderer"," SurfaceTexture created. pre setOnFrameAvailableListener");
            surfaceTexture.setOnFrameAvailableListener(this);
            textureReady = true;
            // The host is told only on first creation, once the listener is attached.
            host.onSurfaceTextureReady();
        }

    }

    public SurfaceStreamRenderer setGLSurfaceView(GLSurfaceView glView) {
        this.glView = glView;
        return this;
    }


    @Override
    public void releaseFilter() {
        // Quitting the render thread and clearing its queue drops pending frame and create
        // messages before the SurfaceTexture is released. This must be called once, after the
        // SurfaceTexture exists, since it is dereferenced without a check.
        renderThread.quit();
        renderHandler.removeCallbacksAndMessages(null);
        surfaceTexture.updateTexImage();
        surfaceTexture.release();
        surfaceTexture = null;

        Log.i("SoftSurfaceRenderer", "release... complete.");

        if (null != listener) {
            listener.onRendererReleased();

        }
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }


    @Override
    public void onDrawFrame(GL10 gl) {
        // The base draw runs first so displayTextureId holds this frame's callback texture before
        // the choice below.
        super.onDrawFrame(gl);
        if (surfaceTexture != null) {
            try {
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(transformMatrix);

                if (isDisplayReady())
                    imageFilter.draw(displayTextureId, glHelper.adjustMatrix(transformMatrix));
                else {

                    imageFilter.draw(this.textureId, glHelper.adjustMatrix(transformMatrix));

                }
            } catch (Exception e) {
                // Any exception here is logged and the frame is skipped.
                Log.e("SoftSurfaceRenderer", "updateTexImage failed");
            }
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        // Frame notifications are posted to the render thread rather than handled on the thread
        // that delivers them.
        renderHandler.sendMessage(renderHandler.obtainMessage(2, st));
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        // Creation is posted, so onRendererReady may fire before the SurfaceTexture exists.
        renderHandler.sendMessage(renderHandler.obtainMessage(3));
        if (null != listener)
            listener.onRendererReady();
    }

    private static class PreviewMessageHandler extends Handler {

        /**
         * Weak, so pending messages do not keep the renderer alive; messages that arrive after it
         * is collected are logged and dropped.
         */
        private WeakReference<SurfaceStreamRenderer> renderer;

        public PreviewMessageHandler(SurfaceStreamRenderer owner, Looper looper) {
            super(looper);

            renderer = new WeakReference<SurfaceStreamRenderer>(owner);
        }

        // runs on the render thread
        @Override
        public void handleMessage(Message inputMessage) {
            int what = inputMessage.what;
            Object image = inputMessage.obj;
            SurfaceStreamRenderer renderer = this.renderer.get();
            if (renderer == null) {
                Log.w("SoftSurfaceRenderer", "EncoderHandler.handleMessage: encoder is null");
                return;
            }

            switch (what) {

                case 2:
                    renderer.handleFrameAvailable((SurfaceTexture) image);
                    break;
                case 3:
                    try {
                        renderer.createSurfaceTexture();
                    } catch (RuntimeException re) {
                        // On first creation a failure leaves textureReady false, so later frame
                        // notifications keep being ignored.
                        Log.e("SoftSurfaceRenderer", "no camera permission");
                        re.printStackTrace();
                    }
                    break;
                default:
                    // Any other message code throws on the render thread.
                    throw new RuntimeException("Unexpected msg what=" + what);
            }
        }
    }
}
