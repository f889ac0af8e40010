/*
 * Static helpers for the android.hardware.Camera API: display rotation, frame and target sizes,
 * preview size, frame rate and fps range selection, and opening the camera after a device-policy
 * check. Two static fields carry state between calls. applyPreviewSize records whether the camera
 * lists 864x480, and chooseSizeForQuality reads that flag, so applyPreviewSize must run first.
 * applyLandscape sets landscapeRotation, which getLandscapeRotation returns. Resolution or quality
 * codes map to sizes the same way in both size pickers: 2 and 3 give 1280x720, 1 gives 864x480 or
 * 640x480, and anything else gives 640x480.
 */
package com.ralviria.recordlib.service.streamer.camera;

import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.ralviria.recordlib.service.core.KSYStreamerConfig;

import java.util.Collections;
import java.util.List;

public class CameraHelper {

    /**
     * Set by applyPreviewSize to whether the camera lists 864x480, and read later by
     * chooseSizeForQuality.
     */
    public static boolean has864x480Preview = false;
    /**
     * Holds 90 or 0 as set by applyLandscape, and 0 before that call; getLandscapeRotation returns
     * it.
     */
    public static int landscapeRotation = 0;

    /**
     * 获得相机方向
     *
     * @param displayRotation 当前窗口的角度
     * @param cameraIndex     摄像头的索引
     * @return 相机方向
     */
    public static int computeDisplayRotation(int displayRotation,
                                             int cameraIndex, boolean isLandscape) {
        //根据打开摄像头的方向O(竖屏)、1(横屏)对错位采取相应的措施
        int deltaOrientation = isLandscape ? 270 : 0;

        // Camera direction.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraIndex, info);
        // In portrait the delta is 0 and the input rotation comes back unchanged. In landscape a
        // front camera adds 270 + 270, so 90 becomes (540 + 90) % 360 = 270; a back camera adds
        // 270 + 90, which leaves the rotation unchanged modulo 360.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            if (deltaOrientation != 0) {
                if (!isLandscape)
                    displayRotation = (deltaOrientation + displayRotation + 180) % 360;
                else
                    displayRotation = (deltaOrientation + displayRotation + 270) % 360;
            }
        } else {
            if (deltaOrientation != 0) {
                if (!isLandscape)
                    displayRotation = (deltaOrientation + displayRotation) % 360;
                else
                    displayRotation = (deltaOrientation + displayRotation + 90) % 360;
            }
        }
        return displayRotation;
    }


    /**
     * Mutable width and height pair returned by the size helpers; the two-argument constructor
     * takes width first.
     */
    public static class FrameSize {
        public int height;
        public int width;

        public FrameSize() {

        }

        public FrameSize(int w, int h) {
            height = h;
            width = w;
        }

        @Override
        public String toString() {
            return "Sizz{" + "height=" + height + ", width=" + width + '}';
        }
    }

    /**
     * Fits the image to the screen's aspect ratio by cross-multiplying the two ratios. The image
     * dimension on one side is kept and the other is derived from the screen ratio, and each
     * result is rounded up to a multiple of 4 with (x + 3) / 4 * 4.
     */
    public static FrameSize computeFrameSize(int imageWidth, int imageHeight,
                                             int screenWidth, int screenHeight, int orientation) {
        FrameSize size = new FrameSize();
        //图片与屏宽高比相同，宽高都按4对齐
        if (screenWidth * imageHeight == imageWidth * screenHeight) {
            size.width = (imageWidth + 3) / 4 * 4;
            size.height = (imageHeight + 3) / 4 * 4;
        } else if (screenWidth * imageHeight > imageWidth * screenHeight) {
            // Screen relatively wider: width follows the image and height is derived; e.g. a
            // 640x480 image on a 1920x1080 screen gives height 1080 * 640 / 1920 = 360, already a
            // multiple of 4.
            size.width = (imageWidth + 3) / 4 * 4;
            size.height = screenHeight * imageWidth / screenWidth;
            if (size.height % 4 != 0) {
                size.height = (size.height + 3) / 4 * 4;
            }
        } else {
            // Image relatively wider: height follows the image and width is derived; e.g. a
            // 1280x720 image on a 1080x1920 screen gives width 1080 * 720 / 1920 = 405, rounded up
            // to 408, with height 720.
            if (orientation == 90 || orientation == 270) {
                size.width = screenWidth * imageHeight / screenHeight;
                if (size.width % 4 != 0) {
                    size.width = (size.width + 3) / 4 * 4;
                }
                size.height = (imageHeight + 3) / 4 * 4;
            } else {
                size.height = (imageHeight + 3) / 4 * 4;
                size.width = screenWidth * imageHeight / screenHeight;
                if (size.width % 4 != 0) {
                    size.width = (size.width + 3) / 4 * 4;
                }
            }
        }
        return size;
    }

    /**
     * Turns the camera size into the encoder target, portrait by default; e.g. a 1280x720 camera
     * gives 720x1280 in portrait and 1280x720 when getDefaultLandscape is true. orientation only
     * matters for resolution 2.
     */
    public static FrameSize computeTargetSize(int cameraWidth,
                                              int cameraHeight, int orientation, KSYStreamerConfig config) {

        // This local hides the static field of the same name. At 0 the camera width and height
        // are swapped.
        int landscapeRotation = config.getDefaultLandscape() ? 270 : 0;

        CameraHelper.FrameSize size = new CameraHelper.FrameSize();
        // The size stays 0x0 when cameraWidth is not positive, unless resolution 2 overrides it
        // below.
        if (cameraWidth > 0) {
            if (landscapeRotation % 180 == 0) {
                size.width = cameraHeight;
                size.height = cameraWidth;
            } else {
                size.width = cameraWidth;
                size.height = cameraHeight;
            }
        }

        // Resolution 2 replaces the camera size: 540x960 when orientation is 90 or 270, else
        // 960x540.
        if (config.getVideoResolution() == 2 && orientation % 180 != 0) {
            size.width = 540;
            size.height = 960;
        } else if (config.getVideoResolution() == 2 && orientation % 180 == 0) {
            size.width = 960;
            size.height = 540;
        }
        return size;
    }


    /**
     * Sets the preview size on params from the configured resolution and returns it. params and
     * its supported-size list are dereferenced before any null check, so callers must pass a
     * camera's real parameters.
     */
    public static FrameSize applyPreviewSize(KSYStreamerConfig config, Camera.Parameters params) {

        List<Camera.Size> supportedPreviewSizes = params.getSupportedPreviewSizes();
        has864x480Preview = false;
        for (Camera.Size size : supportedPreviewSizes) {
            if (size.width == 864 && size.height == 480) {
                has864x480Preview = true;
            }
        }

        int width = 640;
        int height = 480;
        // For example, resolution 1 gives 864x480 on a camera listing that size and 640x480
        // otherwise; height stays 480 for every code except 2 and 3.
        if (config.getVideoResolution() == 3 || config.getVideoResolution() == 2) {
            width = 1280;
            height = 720;
        } else if (config.getVideoResolution() == 1) {
            if (params != null && !has864x480Preview) {
                width = 640;
            } else {
                width = 864;
            }

        }

        params.setPreviewSize(width, height);

        return new FrameSize(width, height);
    }

    /**
     * Selects the highest preview frame rate the camera lists and turns the recording hint off.
     * Video stabilization is switched off only when the camera reports it as supported. A null
     * params is ignored.
     */
    public static void configureParameters(Camera.Parameters params) {
        if (params != null) {
            List<Integer> supportedPreviewFrameRates = params.getSupportedPreviewFrameRates();
            if (supportedPreviewFrameRates != null) {
                Integer max = Collections.max(supportedPreviewFrameRates);
                params.setPreviewFrameRate(max);
            }

            params.set("recording-hint", "false");

            String supported = params.get("video-stabilization-supported");
            if ("true".equals(supported)) {
                params.set("video-stabilization", "false");
            }
        }
    }

    /**
     * 调整屏幕方向
     *
     * @param config config
     */
    public static void applyLandscape(KSYStreamerConfig config) {
        if (config.getDefaultLandscape()) {
            landscapeRotation = 90;
        } else {
            landscapeRotation = 0;
        }
    }

    public static int getLandscapeRotation(Context context) {
        return landscapeRotation;
    }

    /**
     * Starts from the first [min, max] pair and replaces it only with a range that is strictly
     * wider at both ends; e.g. from [15,15], [30,30] is passed over but [10,30] is taken. The
     * result is a new array, and a null or empty list gives null.
     */
    public static int[] pickFpsRange(List<int[]> list) {
        if (list != null && !list.isEmpty()) {
            int[] ret = new int[]{list.get(0)[0], list.get(0)[1]};

            for (int[] aList : list) {
                if (aList[1] > ret[1] && aList[0] < ret[0]) {
                    ret[0] = aList[0];
                    ret[1] = aList[1];
                }
            }

            return ret;
        } else {
            return null;
        }
    }

    /**
     * Among sizes whose width/height ratio is within 0.001 of aspectRatio, picks the one whose
     * height is closest to the screen's shorter side. Ties keep the earlier size. If no size
     * matches the ratio, the same search runs over all sizes. A null or empty list gives null.
     * E.g. on a 1080x1920 screen with ratio 4/3, 1440x1080 beats 960x720.
     */
    public static Camera.Size chooseSizeByAspect(Context context, List<Camera.Size> sizes, double aspectRatio) {
        Camera.Size best = null;
        double bestComplexScore = Double.MAX_VALUE;

        if (sizes != null) {

            Point minSizeScreen = getDisplaySize(context, new Point());
            int minSize = Math.min(minSizeScreen.x, minSizeScreen.y);

            for (Camera.Size size : sizes) {
                if (Math.abs((double) size.width / size.height - aspectRatio) > 0.001) {
                    continue;
                }
                if (Math.abs(size.height - minSize) < bestComplexScore) {
                    best = size;
                    bestComplexScore = Math.abs(size.height - minSize);
                }
            }

            if (best == null) {
                Log.w("Util", "No preview size match the aspect ratio");
                bestComplexScore = Double.MAX_VALUE;
                for (Camera.Size size : sizes) {
                    if (Math.abs(size.height - minSize) < bestComplexScore) {
                        best = size;
                        bestComplexScore = Math.abs(size.height - minSize);
                    }
                }
            }
        }

        return best;
    }

    /**
     * Fills and returns the given Point with the default display size, using getSize from API 13
     * and the deprecated getWidth and getHeight before that.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static Point getDisplaySize(Context context,
                                        Point minSizeScreen) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= 13) {
            display.getSize(minSizeScreen);
        } else {
            //noinspection deprecation
            minSizeScreen.set(display.getWidth(), display.getHeight());
        }
        return minSizeScreen;
    }

    /**
     * Picks the smallest-area size from the list, or asks chooseSizeByAspect when the list is
     * empty, then overwrites that object's width and height from the quality code. The returned
     * object is the list's own Camera.Size, so the entry in the list changes as well.
     */
    public static Camera.Size chooseSizeForQuality(Context context, List<Camera.Size> sizes, int videoQuality) {
        double aspectRatio = 4.0 / 3;
        Camera.Size bestSize;
        if (sizes.isEmpty()) {
            bestSize = chooseSizeByAspect(context, sizes, aspectRatio);
        } else {
            bestSize = sizes.get(0);
            for (Camera.Size size : sizes) {
                if (size.width * size.height < bestSize.width * bestSize.height) {
                    bestSize = size;
                }
            }
        }
        // Quality 1 gives 864x480 only if the last applyPreviewSize saw that size listed,
        // otherwise 640x480.
        if (videoQuality == 3 || videoQuality == 2) {
            bestSize.width = 1280;
            bestSize.height = 720;
        } else if (videoQuality == 1) {
            {
                bestSize.width = 864;
                bestSize.height = 480;
                if (!has864x480Preview)
                    bestSize.width = 640;
            }
        } else {
            bestSize.width = 640;
            bestSize.height = 480;
        }

        return bestSize;
    }

    /**
     * Checks the device-policy camera switch before opening through the CameraOpener singleton. A
     * hardware failure is rethrown wrapped in a RuntimeException on eng builds and passed on
     * unchanged elsewhere.
     */
    public static CameraController.CameraDevice openCamera(Context context, int cameraId) throws CameraDisabledException, CameraHardwareException {
        checkCameraDisabled(context);

        try {
            CameraOpener opener = CameraOpener.getInstance();
            return opener.open(cameraId);
        } catch (CameraHardwareException e) {
            if ("eng".equals(Build.TYPE)) {
                throw new RuntimeException("openCamera failed", e);
            } else {
                throw e;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static void checkCameraDisabled(Context context) throws CameraDisabledException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            DevicePolicyManager dpm = (DevicePolicyManager)
                    context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            // A null admin asks whether any active device admin has disabled the camera. Below API
            // 14 no check is made.
            if (dpm.getCameraDisabled(null)) {
                throw new CameraDisabledException();
            }
        }
    }
}
