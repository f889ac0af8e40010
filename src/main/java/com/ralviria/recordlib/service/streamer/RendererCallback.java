/*
 * Renderer hooks for readiness, release and resizing, plus drawFrame, which returns the texture id
 * to display.
 */
package com.ralviria.recordlib.service.streamer;

public interface RendererCallback {
    void onRendererReady();

    void onRendererReleased();

    int drawFrame(int texIdFrom, int width, int height);

    void onSurfaceSizeChanged(int width, int height);
}
