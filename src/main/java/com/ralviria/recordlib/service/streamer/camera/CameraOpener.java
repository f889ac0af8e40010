/*
 * Process-wide singleton that opens a camera by id. It turns the platform's unchecked failure into
 * the checked CameraHardwareException, so every caller has to handle it.
 */
package com.ralviria.recordlib.service.streamer.camera;

import android.hardware.Camera;

public class CameraOpener {

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final CameraOpener instance = new CameraOpener();

    public static CameraOpener getInstance() {
        return instance;
    }

    /**
     * 相机服务拒绝 (被占用, 没有权限, 不存在) 时抛出 CameraHardwareException.
     */
    public CameraController.CameraDevice open(int cameraId) throws CameraHardwareException {
        try {
            return new CameraController.CameraDevice(Camera.open(cameraId), cameraId);
        } catch (RuntimeException e) {
            throw new CameraHardwareException(e);
        }
    }
}
