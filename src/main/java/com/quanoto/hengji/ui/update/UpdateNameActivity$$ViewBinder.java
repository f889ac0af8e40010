/*
 * Butter Knife binder for UpdateNameActivity. bind finds each of the four required views by id in
 * source and casts it into the matching field, and unbind clears the same fields. A missing id or
 * a wrong view type raises an error that names the field.
 */
package com.quanoto.hengji.ui.update;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quanoto.hengji.R;

public class UpdateNameActivity$$ViewBinder<T extends com.quanoto.hengji.ui.update.UpdateNameActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.update_name_save, "field 'mSave'");
    target.mSave = finder.castView(view, R.id.update_name_save, "field 'mSave'");
    view = finder.findRequiredView(source, R.id.update_name_back, "field 'mBack'");
    target.mBack = finder.castView(view, R.id.update_name_back, "field 'mBack'");
    view = finder.findRequiredView(source, R.id.update_name_name, "field 'mName'");
    target.mName = finder.castView(view, R.id.update_name_name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.update_name_cancel, "field 'mCancel'");
    target.mCancel = finder.castView(view, R.id.update_name_cancel, "field 'mCancel'");
  }

  @Override
  public void unbind(T target) {
    target.mSave = null;
    target.mBack = null;
    target.mName = null;
    target.mCancel = null;
  }
}
