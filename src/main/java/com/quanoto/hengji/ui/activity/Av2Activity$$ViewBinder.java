/*
 * Binds the two preview views that Av2Activity declares with @Bind to the views in its inflated
 * layout. bind finds each required id in source, casts it to the field's type and assigns it to
 * the target, and unbind clears the same two fields.
 */
package com.quanoto.hengji.ui.activity;

import android.view.SurfaceView;
import android.view.View;

import butterknife.ButterKnife;

import com.quanoto.hengji.R;
import com.ralviria.recordlib.service.view.CameraGLSurfaceView;

public class Av2Activity$$ViewBinder<T extends Av2Activity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.av_stream, "field 'mStreamView'");
        target.mStreamView = finder.castView(view, R.id.av_stream, "field 'mStreamView'");
        view = finder.findRequiredView(source, R.id.av_player, "field 'mPlayerView'");
        target.mPlayerView = finder.castView(view, R.id.av_player, "field 'mPlayerView'");
    }

    /**
     * Nulls both fields so the target keeps no references to views after unbinding.
     */
    @Override
    public void unbind(T target) {
        target.mStreamView = null;
        target.mPlayerView = null;
    }
}
