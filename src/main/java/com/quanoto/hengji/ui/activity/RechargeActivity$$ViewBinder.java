/*
 * Fills the five @Bind fields of a RechargeActivity from the given source, and clears them on
 * unbind. Each id is looked up with findRequiredView, so a missing view throws during bind, and
 * castView gives the view the field's declared type. The quoted field names are used only in those
 * error messages.
 */
package com.quanoto.hengji.ui.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quanoto.hengji.R;

public class RechargeActivity$$ViewBinder<T extends com.quanoto.hengji.ui.activity.RechargeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.head_image, "field 'headImage'");
    target.headImage = finder.castView(view, R.id.head_image, "field 'headImage'");
    view = finder.findRequiredView(source, R.id.member_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.member_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.diamond_num, "field 'diamondNum'");
    target.diamondNum = finder.castView(view, R.id.diamond_num, "field 'diamondNum'");
    view = finder.findRequiredView(source, R.id.back_previous, "field 'backBtn'");
    target.backBtn = finder.castView(view, R.id.back_previous, "field 'backBtn'");
    view = finder.findRequiredView(source, R.id.recharge_grid, "field 'mGridView'");
    target.mGridView = finder.castView(view, R.id.recharge_grid, "field 'mGridView'");
  }

  /**
   * Clears the same five fields that bind set, so the activity keeps no view references after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.headImage = null;
    target.tvName = null;
    target.diamondNum = null;
    target.backBtn = null;
    target.mGridView = null;
  }
}
