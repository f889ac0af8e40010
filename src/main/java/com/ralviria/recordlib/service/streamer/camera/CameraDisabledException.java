package com.ralviria.recordlib.service.streamer.camera;

/**
 * 设备策略禁用了相机.
 */
public class CameraDisabledException extends Exception {
}
