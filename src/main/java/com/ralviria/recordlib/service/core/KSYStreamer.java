/*
 * Connects preview, camera and encoder. The preview view gets a SurfaceStreamRenderer, and once
 * its texture is ready a single StreamRecorder is created and the camera is opened and wired to
 * it. Settings set through this object (noise listener, debug log, beauty filter, headset state)
 * are stored in fields. They are replayed onto a recorder created later and are also pushed to the
 * current one. The object's monitor guards camera, recorder and the lifecycle flags between caller
 * threads and the render thread. Listener, config and recorder fields are volatile so some paths
 * can read them without the lock.
 */
package com.ralviria.recordlib.service.core;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import com.ralviria.recordlib.service.auth.LicenceServer;
import com.ralviria.recordlib.service.stats.OnLogEventListener;
import com.ralviria.recordlib.service.streamer.OnStatusListener;
import com.ralviria.recordlib.service.streamer.StreamRecorder;
import com.ralviria.recordlib.service.streamer.camera.CameraController;
import com.ralviria.recordlib.service.streamer.camera.CameraDisabledException;
import com.ralviria.recordlib.service.streamer.camera.CameraHardwareException;
import com.ralviria.recordlib.service.streamer.camera.CameraHelper;
import com.ralviria.recordlib.service.streamer.camera.CameraSharedData;
import com.ralviria.recordlib.service.streamer.preview.SurfaceStreamRenderer;
import com.ralviria.recordlib.service.util.audio.OnNoiseSuppressionListener;
import com.ralviria.recordlib.service.view.CameraGLSurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * 推流入口. setDisplayPreview 在预览视图上装渲染器; 渲染器的相机纹理建好后 (onSurfaceTextureReady)
 * 打开相机, 建 StreamRecorder 作为相机的预览回调, 然后报 1000. startStream 先向授权服务器认证,
 * 通过后才启动 StreamRecorder.
 */
public class KSYStreamer implements StreamerHost {

    private static final String TAG = "KSYStreamer";

    /** 打开统计模块时, 推流中每隔这么多毫秒报一行统计 */
    private static final int LOG_INTERVAL = 10000;

    private final Context context;
    /**
     * Bound to the main looper, so statsTask and its reports always run on the main thread,
     * whichever thread called startStream.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Passed to every StreamRecorder this class creates; the preview and target sizes and rotation
     * written here go through CameraSharedData's static fields instead.
     */
    private final CameraSharedData sharedData = new CameraSharedData();

    /**
     * Volatile because startStream and openCamera read it on different threads.
     */
    private volatile KSYStreamerConfig config;
    private GLSurfaceView glView;
    SurfaceStreamRenderer renderer;
    /**
     * Written only under the monitor (onSurfaceTextureReady, onDestroy), but read without it by
     * startStream and statsTask, which then re-check before relying on it.
     */
    volatile StreamRecorder recorder;
    /**
     * Null when no device is open, including after a failed open or switch; switchCamera returns
     * early while it is null.
     */
    CameraController.CameraDevice camera;
    /**
     * Facing of the camera actually opened, which can differ from the one requested when
     * openCamera falls back to camera 0.
     */
    private boolean frontCamera;
    /**
     * Set after the first recorder.start(); stop is only ever called in startStream and onDestroy
     * once this is true.
     */
    private boolean startTried;
    /**
     * Keeps openCamera from starting the preview while the host is in the background; onResume
     * starts it instead.
     */
    private boolean paused;
    /**
     * Once set, a late texture-ready callback does nothing and a second onDestroy returns at once.
     */
    private boolean destroyed;

    private volatile OnStatusListener statusListener;
    private volatile OnLogEventListener logListener;
    private OnNoiseSuppressionListener noiseSuppressionListener;
    private boolean debugLog;
    private int beautyFilter;
    private boolean headsetPlugged;

    public KSYStreamer(Context context) {
        this.context = context;
    }

    public void setConfig(KSYStreamerConfig config) {
        this.config = config;
    }

    @Override
    public KSYStreamerConfig getConfig() {
        return config;
    }

    /**
     * 要在 setConfig 之后调用. 渲染器只在构造时读一次目标尺寸, 此时相机还没打开, 按配置的分辨率预估.
     */
    public void setDisplayPreview(CameraGLSurfaceView view) {
        // Size estimate by resolution: 2 or 3 gives 1280x720; 1 gives 864x480 only when that
        // preview exists, otherwise 640x480; every other value, including 0, stays 640x480.
        int w = 640;
        int h = 480;
        int resolution = config.getVideoResolution();
        if (resolution == 2 || resolution == 3) {
            w = 1280;
            h = 720;
        } else if (resolution == 1 && CameraHelper.has864x480Preview) {
            w = 864;
        }
        // Rotation 0 is passed for landscape and 90 for portrait; the result must be stored before
        // the renderer is constructed below.
        CameraHelper.FrameSize target = CameraHelper.computeTargetSize(w, h, config.getDefaultLandscape() ? 0 : 90, config);
        CameraSharedData.targetWidth = target.width;
        CameraSharedData.targetHeight = target.height;

        glView = view;
        renderer = new SurfaceStreamRenderer(this);
        renderer.setGLSurfaceView(view);
        // Applies a beauty choice made before any renderer existed.
        renderer.filterType = beautyFilter;
        // Requests an OpenGL ES 2.0 context, which the GLES20 shaders in KSYImageFilter need.
        view.setEGLContextClientVersion(2);
        // 相机纹理只在第一次建 GL 环境时交给相机, 暂停时保留 GL 环境
        view.setPreserveEGLContextOnPause(true);
        view.setRenderer(renderer);
        // Frames are drawn only when a render is requested, not in a continuous loop.
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void setOnStatusListener(OnStatusListener listener) {
        statusListener = listener;
    }

    public void setOnLogListener(OnLogEventListener listener) {
        logListener = listener;
    }

    public synchronized void setOnNoiseSuppressionListener(OnNoiseSuppressionListener listener) {
        noiseSuppressionListener = listener;
        // The field lets onSurfaceTextureReady hand the listener to a recorder created later; an
        // existing recorder gets it now.
        if (recorder != null) {
            recorder.setNoiseSuppressionListener(listener);
        }
    }

    public synchronized void enableDebugLog(boolean enable) {
        debugLog = enable;
        if (recorder != null) {
            recorder.setNativeLog(enable);
        }
    }

    /**
     * 0 关闭, 19 美颜. 同时作用于预览 (GL 线程换滤镜) 和推出去的画面.
     */
    public synchronized void setBeautyFilter(int filterType) {
        beautyFilter = filterType;
        if (renderer != null) {
            renderer.filterType = filterType;
            // filterType is written first so that when the render side sees filterChanged and
            // rebuilds its filter, it uses the new type.
            renderer.filterChanged = true;
        }
        if (recorder != null) {
            // The recorder only takes on/off, so every non-zero type turns beauty on for the
            // pushed frames.
            recorder.setBeauty(filterType != 0);
        }
    }

    /**
     * 戴耳机时麦克风听不到外放的背景音乐, 改为把音乐直接混进推流.
     */
    public synchronized void setHeadsetPlugged(boolean plugged) {
        headsetPlugged = plugged;
        if (recorder != null) {
            recorder.setMixVoice(plugged);
        }
    }

    /**
     * 下次 startStream 推到这个地址.
     */
    public synchronized void updateUrl(String url) {
        // Changes the config object in place, so every holder of this config, including a recorder
        // built from it, sees the new URL.
        config.mUrl = url;
    }

    /**
     * 在渲染器的 SurfaceRender 线程上调用. 打不开相机时抛 RuntimeException, 由渲染器记录.
     */
    @Override
    public void onSurfaceTextureReady() {
        synchronized (this) {
            if (destroyed) {
                return;
            }
            // The recorder is created only once; a later texture-ready call reuses it and only
            // reopens the camera.
            if (recorder == null) {
                StreamRecorder r = new StreamRecorder(sharedData, config);
                r.setOwner(this);
                r.setNoiseSuppressionListener(noiseSuppressionListener);
                r.setNativeLog(debugLog);
                r.setBeauty(beautyFilter != 0);
                r.setMixVoice(headsetPlugged);
                recorder = r;
            }
            // Must run before the next line, because openCamera is what writes previewWidth and
            // previewHeight.
            openCamera(config.getDefaultFront());
            recorder.setSourceSize(CameraSharedData.previewWidth, CameraSharedData.previewHeight);
            recorder.setFrontCamera(frontCamera);
        }
        // Posted after the lock is released, so the listener never runs while holding this
        // object's monitor.
        postStatus(1000, "初始化完成");
    }

    /**
     * 相机和推流都就绪后才能推. 每次先认证, 认证失败报 -1001/-1002 并返回 false.
     */
    public boolean startStream() {
        StreamRecorder r = recorder;
        // Null means the texture is not ready yet or the streamer was destroyed.
        if (r == null) {
            return false;
        }
        // A non-null ffStreamer means it is already streaming, so it returns true without
        // authenticating again or posting status.
        if (r.ffStreamer != null) {
            return true;
        }
        KSYStreamerConfig c = config;
        // Runs before the lock is taken. A result of 0 passes; any other value is posted as the
        // status code, with the quota message only for -1002.
        int result = LicenceServer.authenticate(c.appId, c.accessKey, c.secretKeySign, c.timeSecond);
        if (result != 0) {
            postStatus(result, result == -1002 ? "认证失败且超过编码上限" : "认证失败");
            return false;
        }
        boolean started;
        synchronized (this) {
            // onDestroy may have cleared the recorder since the unlocked read above.
            if (recorder == null) {
                return false;
            }
            if (recorder.ffStreamer == null) {
                // 上次启动失败时 recorder 仍处于运行状态, start 不会再做任何事
                if (startTried) {
                    recorder.stop();
                }
                recorder.start();
                startTried = true;
            }
            // Success is judged only by whether start left a non-null ffStreamer.
            started = recorder.ffStreamer != null;
        }
        if (!started) {
            postStatus(-1003, "编码失败");
            return false;
        }
        postStatus(0, "推流成功");
        // Cleared before rescheduling so a restart after a failed attempt never runs two
        // statistics loops at once.
        mainHandler.removeCallbacks(statsTask);
        if (c.enableStreamStatModule) {
            mainHandler.postDelayed(statsTask, LOG_INTERVAL);
        }
        return true;
    }

    /**
     * 在前后摄像头之间切换, 推流从下一帧起按新摄像头的方向.
     */
    public synchronized void switchCamera() {
        // Needs an open camera, a recorder and at least two cameras on the device.
        if (camera == null || recorder == null || Camera.getNumberOfCameras() < 2) {
            return;
        }
        camera.release();
        // The field is cleared before reopening, so a failed open leaves camera null rather than
        // pointing at a released device.
        camera = null;
        try {
            openCamera(!frontCamera);
        } catch (RuntimeException e) {
            Log.e(TAG, "switch camera failed", e);
            // After a failure the recorder keeps its old facing, and later switches return early
            // because camera is null.
            return;
        }
        recorder.onCameraSwitched(frontCamera);
    }

    public void onPause() {
        if (glView != null) {
            glView.onPause();
        }
        synchronized (this) {
            paused = true;
            if (camera != null) {
                // Stops frame delivery while the device stays open, so onResume only has to
                // restart the preview.
                camera.camera.stopPreview();
            }
            if (recorder != null) {
                recorder.pause();
            }
        }
    }

    /**
     * 只在推流中才重开麦克风.
     */
    public void onResume() {
        if (glView != null) {
            glView.onResume();
        }
        synchronized (this) {
            paused = false;
            if (camera != null) {
                camera.camera.setPreviewCallback(recorder);
                camera.camera.startPreview();
            }
            if (recorder != null && recorder.ffStreamer != null) {
                recorder.resume();
            }
        }
    }

    public void onDestroy() {
        // Removed before anything is released so no further report is scheduled.
        mainHandler.removeCallbacks(statsTask);
        synchronized (this) {
            if (destroyed) {
                return;
            }
            destroyed = true;
            if (camera != null) {
                camera.release();
                camera = null;
            }
            if (recorder != null) {
                // stop is skipped when start was never called.
                if (startTried) {
                    recorder.stop();
                }
                recorder.release();
                recorder = null;
            }
        }
        if (glView != null) {
            // Captured into a final local so the queued task still has the renderer.
            final SurfaceStreamRenderer r = renderer;
            // releaseFilter 先结束 SurfaceRender 线程, 再在 GL 线程上释放相机纹理
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Failure is only logged, so the GL thread keeps running.
                        r.releaseFilter();
                    } catch (RuntimeException e) {
                        Log.w(TAG, "release preview texture failed", e);
                    }
                }
            });
        }
    }

    /**
     * 调用时持有锁. 按朝向找摄像头 (没有就用 0 号), 设好参数, 接上预览纹理和 recorder, 开始预览.
     */
    private void openCamera(boolean front) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = 0;
        // Takes the first camera whose facing matches. For example, on a device with only a back
        // camera, a front request falls back to id 0.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == front) {
                id = i;
                break;
            }
        }
        try {
            camera = CameraHelper.openCamera(context, id);
        } catch (CameraDisabledException e) {
            throw new RuntimeException("camera disabled", e);
        } catch (CameraHardwareException e) {
            throw new RuntimeException("open camera " + id + " failed", e);
        }
        try {
            // Re-read for the chosen id, because after an unmatched search info still holds the
            // last camera examined, not camera 0.
            Camera.getCameraInfo(id, info);
            frontCamera = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;

            Camera c = camera.camera;
            Camera.Parameters params = c.getParameters();
            // Returns the size chosen; it is published to CameraSharedData only after
            // setParameters succeeds.
            CameraHelper.FrameSize size = CameraHelper.applyPreviewSize(config, params);
            params.setPreviewFormat(ImageFormat.NV21);
            CameraHelper.configureParameters(params);
            int[] fps = CameraHelper.pickFpsRange(params.getSupportedPreviewFpsRange());
            if (fps != null) {
                params.setPreviewFpsRange(fps[0], fps[1]);
            }
            List<String> focusModes = params.getSupportedFocusModes();
            // Continuous video focus is set only when focus is not manual and the mode is
            // supported; otherwise the focus mode is left as the device has it.
            if (!config.manualFocus && focusModes != null
                    && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            c.setParameters(params);
            CameraSharedData.previewWidth = size.width;
            CameraSharedData.previewHeight = size.height;

            // 画面转正要转的角度; 前置预览还要抵消镜像
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // getRotation returns 0 to 3 for 0, 90, 180 and 270 degrees, hence the multiply.
            int rotation = wm.getDefaultDisplay().getRotation() * 90;
            // Example: back camera with orientation 90 on a display rotated 90 gives (90 - 90 +
            // 360) % 360 = 0; front camera 270 at rotation 0 gives 270.
            int degrees = frontCamera ? (info.orientation + rotation) % 360
                    : (info.orientation - rotation + 360) % 360;
            CameraSharedData.previewDegrees = degrees;
            c.setDisplayOrientation(CameraHelper.computeDisplayRotation(
                    frontCamera ? (360 - degrees) % 360 : degrees, id, config.getDefaultLandscape()));

            // The renderer's texture must already exist, which is why opening happens from
            // onSurfaceTextureReady.
            c.setPreviewTexture(renderer.getSurfaceTexture());
            c.setPreviewCallback(recorder);
            if (!paused) {
                c.startPreview();
            }
        } catch (IOException | RuntimeException e) {
            // The partly set-up device is released and the field cleared before rethrowing, so
            // callers face a single RuntimeException type.
            camera.release();
            camera = null;
            throw new RuntimeException("set up camera " + id + " failed", e);
        }
    }

    private void postStatus(int what, String msg) {
        // Copied to a local because the volatile field can change between the check and the call;
        // the two middle arguments are always 0.
        OnStatusListener listener = statusListener;
        if (listener != null) {
            listener.onStatus(what, 0, 0, msg);
        }
    }

    private final Runnable statsTask = new Runnable() {
        @Override
        public void run() {
            StreamRecorder r = recorder;
            // Stops rescheduling itself once there is no recorder or it is not streaming; a later
            // successful startStream posts it again.
            if (r == null || r.ffStreamer == null) {
                return;
            }
            OnLogEventListener listener = logListener;
            if (listener != null) {
                // StringBuffer is used because that is the type OnLogEventListener accepts.
                StringBuffer log = new StringBuffer();
                log.append("encoded_frames=").append(r.getEncodedFrameCount())
                        .append(" dropped_frames=").append(r.getDroppedFrameCount())
                        .append(" uploaded_kbytes=").append(r.getUploadedKBytes())
                        .append(" bitrate_kbps=").append(r.getCurrentBitrate())
                        .append(" rtmp_host_ip=").append(r.getRtmpHostIp())
                        .append(" dns_parse_ms=").append(r.getDnsParseTime())
                        .append(" connect_ms=").append(r.getConnectTime());
                listener.onLogEvent(log);
            }
            // Rescheduled even when no listener is set, so a listener added later starts receiving
            // lines.
            mainHandler.postDelayed(this, LOG_INTERVAL);
        }
    };
}
