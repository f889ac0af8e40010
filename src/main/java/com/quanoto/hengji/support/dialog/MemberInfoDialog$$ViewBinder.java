/*
 * Binds the member card's nine view fields by id from the source and connects the main and follow
 * views to the dialog's click methods. `unbind` releases the fields again. Each bound view is
 * looked up, cast to the field's type and stored on the target.
 */
package com.quanoto.hengji.support.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quanoto.hengji.R;

public class MemberInfoDialog$$ViewBinder<T extends MemberInfoDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // `findRequiredView` fails when the id is absent from the source. The quoted text names the
    // field, so that failure points at the binding that broke.
    view = finder.findRequiredView(source, R.id.member_head, "field 'mHead'");
    target.mHead = finder.castView(view, R.id.member_head, "field 'mHead'");
    view = finder.findRequiredView(source, R.id.member_v, "field 'mV'");
    target.mV = finder.castView(view, R.id.member_v, "field 'mV'");
    view = finder.findRequiredView(source, R.id.member_name, "field 'mName'");
    target.mName = finder.castView(view, R.id.member_name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.member_gender, "field 'mGender'");
    target.mGender = finder.castView(view, R.id.member_gender, "field 'mGender'");
    view = finder.findRequiredView(source, R.id.member_title_ll, "field 'mTitleLl'");
    target.mTitleLl = finder.castView(view, R.id.member_title_ll, "field 'mTitleLl'");
    view = finder.findRequiredView(source, R.id.member_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.member_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.member_main, "field 'mMain' and method 'member_main_click'");
    target.mMain = finder.castView(view, R.id.member_main, "field 'mMain'");
    // A debouncing listener drops rapid repeat clicks, so a quick double tap opens one profile
    // screen rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.member_main_click();
      }
    });
    view = finder.findRequiredView(source, R.id.member_follow, "field 'mFollow' and method 'member_follow_click'");
    target.mFollow = finder.castView(view, R.id.member_follow, "field 'mFollow'");
    // This click handler sends no id of its own: `member_follow_click` reads the member id already
    // stored on the dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.member_follow_click();
      }
    });
    view = finder.findRequiredView(source, R.id.member_option, "field 'mOption'");
    target.mOption = finder.castView(view, R.id.member_option, "field 'mOption'");
  }

  /**
   * Nulls every field that `bind` set, so the dialog keeps no view references once its views are
   * gone. The click listeners stay on the views themselves.
   */
  @Override
  public void unbind(T target) {
    target.mHead = null;
    target.mV = null;
    target.mName = null;
    target.mGender = null;
    target.mTitleLl = null;
    target.mTitle = null;
    target.mMain = null;
    target.mFollow = null;
    target.mOption = null;
  }
}
