/*
 * Connects ApplyCreateActivity's view fields to the views in its layout and later clears them.
 * bind looks up each of the nineteen ids in source through the finder, casts the found view to the
 * field's declared type and stores it on the target, while unbind sets the same nineteen fields
 * back to null. bind has to run before the activity touches any of these fields, which
 * ApplyCreateActivity does by calling ButterKnife.bind in onCreate ahead of initData and initView.
 */
package com.quanoto.hengji.ui.activity;

import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quanoto.hengji.R;

/**
 * Sits in the same package as ApplyCreateActivity so it can assign the activity's package-private
 * fields directly, and T is bounded to that activity so every field name below resolves.
 */
public class ApplyCreateActivity$$ViewBinder<T extends ApplyCreateActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each required lookup fails with an error carrying the quoted field description when the id is
   * absent from source, and castView fails the same way if the view's class does not match the
   * field's type. A layout change that drops or retypes one of these views therefore fails here,
   * at bind time, rather than surfacing later as a null field; view is only a scratch variable
   * reused for each lookup.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.apply_back, "field 'mBack'");
    target.mBack = finder.castView(view, R.id.apply_back, "field 'mBack'");
    view = finder.findRequiredView(source, R.id.apply_name_et, "field 'mNameEt'");
    target.mNameEt = finder.castView(view, R.id.apply_name_et, "field 'mNameEt'");
    view = finder.findRequiredView(source, R.id.apply_name, "field 'mName'");
    target.mName = finder.castView(view, R.id.apply_name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.apply_gender_tv, "field 'mGenderTv'");
    target.mGenderTv = finder.castView(view, R.id.apply_gender_tv, "field 'mGenderTv'");
    view = finder.findRequiredView(source, R.id.apply_gender, "field 'mGender'");
    target.mGender = finder.castView(view, R.id.apply_gender, "field 'mGender'");
    view = finder.findRequiredView(source, R.id.apply_phone_et, "field 'mMobileEt'");
    target.mMobileEt = finder.castView(view, R.id.apply_phone_et, "field 'mMobileEt'");
    view = finder.findRequiredView(source, R.id.apply_phone, "field 'mPhone'");
    target.mPhone = finder.castView(view, R.id.apply_phone, "field 'mPhone'");
    view = finder.findRequiredView(source, R.id.apply_IDCard_et, "field 'mIDCardEt'");
    target.mIDCardEt = finder.castView(view, R.id.apply_IDCard_et, "field 'mIDCardEt'");
    view = finder.findRequiredView(source, R.id.apply_IDCard, "field 'mIDCard'");
    target.mIDCard = finder.castView(view, R.id.apply_IDCard, "field 'mIDCard'");
    view = finder.findRequiredView(source, R.id.apply_intro_et, "field 'mWorksEt'");
    target.mWorksEt = finder.castView(view, R.id.apply_intro_et, "field 'mWorksEt'");
    view = finder.findRequiredView(source, R.id.apply_intro, "field 'mIntro'");
    target.mIntro = finder.castView(view, R.id.apply_intro, "field 'mIntro'");
    view = finder.findRequiredView(source, R.id.apply_type_et, "field 'mTypeEt'");
    target.mTypeEt = finder.castView(view, R.id.apply_type_et, "field 'mTypeEt'");
    view = finder.findRequiredView(source, R.id.apply_type, "field 'mType'");
    target.mType = finder.castView(view, R.id.apply_type, "field 'mType'");
    view = finder.findRequiredView(source, R.id.apply_live_intro_et, "field 'mLiveIntroEt'");
    target.mLiveIntroEt = finder.castView(view, R.id.apply_live_intro_et, "field 'mLiveIntroEt'");
    view = finder.findRequiredView(source, R.id.apply_live_intro, "field 'mLiveIntro'");
    target.mLiveIntro = finder.castView(view, R.id.apply_live_intro, "field 'mLiveIntro'");
    view = finder.findRequiredView(source, R.id.apply_IDCard_front, "field 'mIDCardFront'");
    target.mIDCardFront = finder.castView(view, R.id.apply_IDCard_front, "field 'mIDCardFront'");
    view = finder.findRequiredView(source, R.id.apply_IDCard_obverse, "field 'mIDCardObverse'");
    target.mIDCardObverse = finder.castView(view, R.id.apply_IDCard_obverse, "field 'mIDCardObverse'");
    view = finder.findRequiredView(source, R.id.apply_IDCard_hand, "field 'mIDCardHand'");
    target.mIDCardHand = finder.castView(view, R.id.apply_IDCard_hand, "field 'mIDCardHand'");
    view = finder.findRequiredView(source, R.id.apply_commit, "field 'mCommit'");
    target.mCommit = finder.castView(view, R.id.apply_commit, "field 'mCommit'");
  }

  /**
   * Drops every reference that bind set, so the views are no longer held through the activity's
   * fields; after this any read of those fields yields null, and no view state itself is changed.
   */
  @Override public void unbind(T target) {
    target.mBack = null;
    target.mNameEt = null;
    target.mName = null;
    target.mGenderTv = null;
    target.mGender = null;
    target.mMobileEt = null;
    target.mPhone = null;
    target.mIDCardEt = null;
    target.mIDCard = null;
    target.mWorksEt = null;
    target.mIntro = null;
    target.mTypeEt = null;
    target.mType = null;
    target.mLiveIntroEt = null;
    target.mLiveIntro = null;
    target.mIDCardFront = null;
    target.mIDCardObverse = null;
    target.mIDCardHand = null;
    target.mCommit = null;
  }
}
