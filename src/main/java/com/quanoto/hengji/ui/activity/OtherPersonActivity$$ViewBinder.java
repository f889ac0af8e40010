/*
 * Connects thirteen views of OtherPersonActivity's layout to its fields and later releases them.
 * bind looks up each view by resource id in the source, casts it to the field's declared type and
 * stores it on the target. unbind sets the same fields back to null. The quoted field name in each
 * call is used only to describe a failure when a view is missing or has the wrong type.
 */
package com.quanoto.hengji.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.quanoto.hengji.R;

// Generated code from Butter Knife. Do not modify!
public class OtherPersonActivity$$ViewBinder<T extends OtherPersonActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls first finds the view, throwing if the id is absent from source, then casts
   * it to the field type. All thirteen must resolve, since the first throw stops binding and
   * leaves later fields unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup before its cast.
    View view;
    view = finder.findRequiredView(source, R.id.other_diamond, "field 'mDiamond'");
    target.mDiamond = finder.castView(view, R.id.other_diamond, "field 'mDiamond'");
    view = finder.findRequiredView(source, R.id.other_headImage, "field 'mHeadImage'");
    target.mHeadImage = finder.castView(view, R.id.other_headImage, "field 'mHeadImage'");
    view = finder.findRequiredView(source, R.id.other_category, "field 'mCategory'");
    target.mCategory = finder.castView(view, R.id.other_category, "field 'mCategory'");
    view = finder.findRequiredView(source, R.id.other_name, "field 'mName'");
    target.mName = finder.castView(view, R.id.other_name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.other_gender, "field 'mSex'");
    target.mSex = finder.castView(view, R.id.other_gender, "field 'mSex'");
    view = finder.findRequiredView(source, R.id.other_signature, "field 'mSignature'");
    target.mSignature = finder.castView(view, R.id.other_signature, "field 'mSignature'");
    view = finder.findRequiredView(source, R.id.other_id, "field 'mID'");
    target.mID = finder.castView(view, R.id.other_id, "field 'mID'");
    view = finder.findRequiredView(source, R.id.other_back, "field 'mBack'");
    target.mBack = finder.castView(view, R.id.other_back, "field 'mBack'");
    view = finder.findRequiredView(source, R.id.other_fans_num, "field 'mFansNum'");
    target.mFansNum = finder.castView(view, R.id.other_fans_num, "field 'mFansNum'");
    view = finder.findRequiredView(source, R.id.other_follow_num, "field 'mFollowNum'");
    target.mFollowNum = finder.castView(view, R.id.other_follow_num, "field 'mFollowNum'");
    view = finder.findRequiredView(source, R.id.other_follow, "field 'mFollow'");
    target.mFollow = finder.castView(view, R.id.other_follow, "field 'mFollow'");
    view = finder.findRequiredView(source, R.id.other_holder_container, "field 'mHolder'");
    target.mHolder = finder.castView(view, R.id.other_holder_container, "field 'mHolder'");
    view = finder.findRequiredView(source, R.id.other_empty, "field 'mEmpty'");
    target.mEmpty = finder.castView(view, R.id.other_empty, "field 'mEmpty'");
  }

  /**
   * Clears every field that bind assigned, so the target stops holding the views once the layout
   * is gone. Any later use of these fields sees null.
   */
  @Override public void unbind(T target) {
    target.mDiamond = null;
    target.mHeadImage = null;
    target.mCategory = null;
    target.mName = null;
    target.mSex = null;
    target.mSignature = null;
    target.mID = null;
    target.mBack = null;
    target.mFansNum = null;
    target.mFollowNum = null;
    target.mFollow = null;
    target.mHolder = null;
    target.mEmpty = null;
  }
}
