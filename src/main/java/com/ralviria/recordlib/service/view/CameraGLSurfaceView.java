/*
 * GLSurfaceView subclass that only adds the inflation constructor, so layouts can declare it. Its
 * drawing comes from the renderer set on it.
 */
package com.ralviria.recordlib.service.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * 相机预览的 GL 视图, 由 KSYStreamer.setDisplayPreview 装上渲染器.
 */
public class CameraGLSurfaceView extends GLSurfaceView {

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
