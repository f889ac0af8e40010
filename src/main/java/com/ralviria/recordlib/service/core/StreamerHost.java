package com.ralviria.recordlib.service.core;

/**
 * 预览渲染器的宿主: 提供配置, 并在相机纹理建好后接管相机.
 */
public interface StreamerHost {
    KSYStreamerConfig getConfig();

    /**
     * 在渲染器的 "SurfaceRender" 线程上调用一次, 此时 SurfaceStreamRenderer.getSurfaceTexture() 已可用.
     */
    void onSurfaceTextureReady();
}
