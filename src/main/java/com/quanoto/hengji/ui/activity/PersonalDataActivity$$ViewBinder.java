/*
 * Fills each @Bind field of a PersonalDataActivity with its view from the given source, and clears
 * those fields again on unbind. bind looks up every id with findRequiredView, which throws if the
 * layout lacks that id, then casts the view to the field's declared type with castView. unbind
 * sets the same twelve fields to null. bind has to run before the activity uses any of these
 * fields, and PersonalDataActivity does this through ButterKnife.bind in onCreate.
 */
package com.quanoto.hengji.ui.activity;

import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quanoto.hengji.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class PersonalDataActivity$$ViewBinder<T extends com.quanoto.hengji.ui.activity.PersonalDataActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The quoted string passed with each id names the target field, and it appears in the error
   * raised when the view is missing or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.personal_info_back, "field 'mBack'");
    target.mBack = finder.castView(view, R.id.personal_info_back, "field 'mBack'");
    view = finder.findRequiredView(source, R.id.personal_info_image, "field 'mHeadimage'");
    target.mHeadimage = finder.castView(view, R.id.personal_info_image, "field 'mHeadimage'");
    view = finder.findRequiredView(source, R.id.personal_info_layout_name, "field 'mLayoutName'");
    target.mLayoutName = finder.castView(view, R.id.personal_info_layout_name, "field 'mLayoutName'");
    view = finder.findRequiredView(source, R.id.personal_info_name, "field 'mName'");
    target.mName = finder.castView(view, R.id.personal_info_name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.personal_info_layout_gender, "field 'mLayoutSex'");
    target.mLayoutSex = finder.castView(view, R.id.personal_info_layout_gender, "field 'mLayoutSex'");
    view = finder.findRequiredView(source, R.id.personal_info_sex, "field 'mGender'");
    target.mGender = finder.castView(view, R.id.personal_info_sex, "field 'mGender'");
    view = finder.findRequiredView(source, R.id.personal_info_layout_age, "field 'mLayoutAge'");
    target.mLayoutAge = finder.castView(view, R.id.personal_info_layout_age, "field 'mLayoutAge'");
    view = finder.findRequiredView(source, R.id.personal_info_age, "field 'mAge'");
    target.mAge = finder.castView(view, R.id.personal_info_age, "field 'mAge'");
    view = finder.findRequiredView(source, R.id.personal_info_layout_signature, "field 'mLayoutSignature'");
    target.mLayoutSignature = finder.castView(view, R.id.personal_info_layout_signature, "field 'mLayoutSignature'");
    view = finder.findRequiredView(source, R.id.personal_info_signature, "field 'mSignature'");
    target.mSignature = finder.castView(view, R.id.personal_info_signature, "field 'mSignature'");
    // mAuth is bound to the certification layout row, not to a text view; the row's text goes to
    // mAuthTv just below.
    view = finder.findRequiredView(source, R.id.personal_info_layout_auth, "field 'mAuth'");
    target.mAuth = finder.castView(view, R.id.personal_info_layout_auth, "field 'mAuth'");
    view = finder.findRequiredView(source, R.id.personal_info_auth, "field 'mAuthTv'");
    target.mAuthTv = finder.castView(view, R.id.personal_info_auth, "field 'mAuthTv'");
  }

  /**
   * Drops every view reference, so the activity holds no views after unbinding; the fields cleared
   * here match those set in bind one for one.
   */
  @Override public void unbind(T target) {
    target.mBack = null;
    target.mHeadimage = null;
    target.mLayoutName = null;
    target.mName = null;
    target.mLayoutSex = null;
    target.mGender = null;
    target.mLayoutAge = null;
    target.mAge = null;
    target.mLayoutSignature = null;
    target.mSignature = null;
    target.mAuth = null;
    target.mAuthTv = null;
  }
}
