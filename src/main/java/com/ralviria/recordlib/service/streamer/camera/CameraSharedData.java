package com.ralviria.recordlib.service.streamer.camera;

/**
 * 相机, 预览渲染和推流之间共享的尺寸和角度, 多个线程读写.
 */
public class CameraSharedData {
    /** 相机实际的预览尺寸 (相机线程写) */
    public static volatile int previewWidth;
    public static volatile int previewHeight;
    /** 推流的目标尺寸 */
    public static volatile int targetWidth;
    public static volatile int targetHeight;
    /** 预览 Surface 的尺寸 (GL 线程写) */
    public static volatile int displayWidth;
    public static volatile int displayHeight;
    /** 相机画面转正需要顺时针旋转的角度 */
    public static volatile int previewDegrees;
}
