/*
 * Checked wrapper whose cause is whatever stopped a camera from opening.
 */
package com.ralviria.recordlib.service.streamer.camera;

/**
 * 相机打不开.
 */
public class CameraHardwareException extends Exception {
    public CameraHardwareException(Throwable cause) {
        super(cause);
    }
}
