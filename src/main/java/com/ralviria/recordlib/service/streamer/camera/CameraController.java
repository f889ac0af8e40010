/*
 * Pairs an opened android.hardware.Camera with the id it was opened under. The constructor is
 * package-private, so CameraOpener is where these objects are made.
 */
package com.ralviria.recordlib.service.streamer.camera;

import android.hardware.Camera;

public class CameraController {

    /**
     * 一个已打开的相机.
     */
    public static class CameraDevice {
        public final Camera camera;
        public final int cameraId;

        CameraDevice(Camera camera, int cameraId) {
            this.camera = camera;
            this.cameraId = cameraId;
        }

        /**
         * 停止预览并交还相机, 之后不能再用.
         */
        public void release() {
            // The callback is cleared, then the preview stopped, then the camera released. A
            // released Camera rejects any further calls.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
        }
    }
}
