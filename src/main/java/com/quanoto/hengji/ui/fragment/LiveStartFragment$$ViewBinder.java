/*
 * Connects the six view fields of LiveStartFragment to views found by id in a bound source, and
 * clears them again. bind looks up each view as required and casts it to the field's type. unbind
 * sets each of those same fields back to null, so the fragment keeps no view references once its
 * view is released.
 */
package com.quanoto.hengji.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.quanoto.hengji.R;

public class LiveStartFragment$$ViewBinder<T extends com.quanoto.hengji.ui.fragment.LiveStartFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error that names the field when the id is absent from the
    // source, so every id listed here must exist in the layout.
    view = finder.findRequiredView(source, R.id.start_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.start_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.start_videoBitrate, "field 'mBitrate'");
    target.mBitrate = finder.castView(view, R.id.start_videoBitrate, "field 'mBitrate'");
    view = finder.findRequiredView(source, R.id.start_videoResolution, "field 'mResolution'");
    target.mResolution = finder.castView(view, R.id.start_videoResolution, "field 'mResolution'");
    view = finder.findRequiredView(source, R.id.start_cover, "field 'mCover'");
    target.mCover = finder.castView(view, R.id.start_cover, "field 'mCover'");
    view = finder.findRequiredView(source, R.id.start_label, "field 'mLabel'");
    target.mLabel = finder.castView(view, R.id.start_label, "field 'mLabel'");
    view = finder.findRequiredView(source, R.id.start_direction, "field 'mDirection'");
    target.mDirection = finder.castView(view, R.id.start_direction, "field 'mDirection'");
  }

  /**
   * This must clear exactly the fields that bind assigns; a field added to bind but not here would
   * keep its view after unbind.
   */
  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mBitrate = null;
    target.mResolution = null;
    target.mCover = null;
    target.mLabel = null;
    target.mDirection = null;
  }
}
