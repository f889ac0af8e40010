/*
 * Looks up the four views of the release screen by resource id, casts each one and stores it in
 * the matching activity field; unbind sets those same fields back to null.
 */
package com.quanoto.hengji.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.quanoto.hengji.R;

public class ReleaseActivity$$ViewBinder<T extends com.quanoto.hengji.ui.activity.ReleaseActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A view missing from the inflated layout makes findRequiredView fail. The quoted string names
    // the field in that error message.
    view = finder.findRequiredView(source, R.id.back_previous, "field 'mBack'");
    target.mBack = finder.castView(view, R.id.back_previous, "field 'mBack'");
    view = finder.findRequiredView(source, R.id.release_live_parade, "field 'mParade'");
    target.mParade = finder.castView(view, R.id.release_live_parade, "field 'mParade'");
    view = finder.findRequiredView(source, R.id.release_live_start, "field 'mStart'");
    target.mStart = finder.castView(view, R.id.release_live_start, "field 'mStart'");
    view = finder.findRequiredView(source, R.id.release_live_tab, "field 'mRadioGroup'");
    target.mRadioGroup = finder.castView(view, R.id.release_live_tab, "field 'mRadioGroup'");
  }

  /**
   * Only the fields are cleared here. Listeners attached by the activity itself stay on the views.
   */
  @Override public void unbind(T target) {
    target.mBack = null;
    target.mParade = null;
    target.mStart = null;
    target.mRadioGroup = null;
  }
}
