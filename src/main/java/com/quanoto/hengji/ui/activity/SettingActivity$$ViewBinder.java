/*
 * Binds five settings-screen views to activity fields. It also wires clicks on the about and
 * agreement views to the activity's setting_about_click and setting_agreement_click methods.
 * unbind clears only the five fields.
 */
package com.quanoto.hengji.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quanoto.hengji.R;

public class SettingActivity$$ViewBinder<T extends com.quanoto.hengji.ui.activity.SettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.about_back, "field 'mBack'");
    target.mBack = finder.castView(view, R.id.about_back, "field 'mBack'");
    view = finder.findRequiredView(source, R.id.setting_version, "field 'mVersion'");
    target.mVersion = finder.castView(view, R.id.setting_version, "field 'mVersion'");
    view = finder.findRequiredView(source, R.id.setting_exit, "field 'mExit'");
    target.mExit = finder.castView(view, R.id.setting_exit, "field 'mExit'");
    view = finder.findRequiredView(source, R.id.setting_cache_tv, "field 'mTvCache'");
    target.mTvCache = finder.castView(view, R.id.setting_cache_tv, "field 'mTvCache'");
    view = finder.findRequiredView(source, R.id.setting_cache, "field 'mCache'");
    target.mCache = finder.castView(view, R.id.setting_cache, "field 'mCache'");
    // This view and the agreement view are not stored in fields; only their click listeners are
    // set. DebouncingOnClickListener is ButterKnife's listener that ignores rapid repeat taps.
    view = finder.findRequiredView(source, R.id.setting_about, "method 'setting_about_click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setting_about_click();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_agreement, "method 'setting_agreement_click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setting_agreement_click();
      }
    });
  }

  /**
   * The click listeners on setting_about and setting_agreement are left in place here; only the
   * field references are dropped.
   */
  @Override public void unbind(T target) {
    target.mBack = null;
    target.mVersion = null;
    target.mExit = null;
    target.mTvCache = null;
    target.mCache = null;
  }
}
