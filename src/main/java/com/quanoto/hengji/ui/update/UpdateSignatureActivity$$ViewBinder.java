/*
 * Butter Knife binder for UpdateSignatureActivity. bind finds each of the five required views by
 * id in source and casts it into the matching field of the activity, and unbind sets those fields
 * back to null. The label passed with each lookup names the field in the error raised if the view
 * is missing or has the wrong type.
 */
package com.quanoto.hengji.ui.update;

import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quanoto.hengji.R;

public class UpdateSignatureActivity$$ViewBinder<T extends com.quanoto.hengji.ui.update.UpdateSignatureActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.update_signature_save, "field 'mSave'");
    target.mSave = finder.castView(view, R.id.update_signature_save, "field 'mSave'");
    view = finder.findRequiredView(source, R.id.update_signature_back, "field 'mBack'");
    target.mBack = finder.castView(view, R.id.update_signature_back, "field 'mBack'");
    view = finder.findRequiredView(source, R.id.update_signature_signature, "field 'mSignature'");
    target.mSignature = finder.castView(view, R.id.update_signature_signature, "field 'mSignature'");
    view = finder.findRequiredView(source, R.id.update_signature_number, "field 'mNumber'");
    target.mNumber = finder.castView(view, R.id.update_signature_number, "field 'mNumber'");
    view = finder.findRequiredView(source, R.id.update_signature_item, "field 'mItem'");
    target.mItem = finder.castView(view, R.id.update_signature_item, "field 'mItem'");
  }

  @Override
  public void unbind(T target) {
    target.mSave = null;
    target.mBack = null;
    target.mSignature = null;
    target.mNumber = null;
    target.mItem = null;
  }
}
