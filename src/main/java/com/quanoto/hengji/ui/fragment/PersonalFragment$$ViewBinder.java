/*
 * Connects PersonalFragment to its layout by looking up twenty views by resource ID, casting each
 * one, and storing it in the matching field; unbind sets those same fields back to null. The
 * Finder passed to bind decides how `source` is searched, and a missing ID makes findRequiredView
 * report an error naming the field. bind has to run before the fragment reads any of these fields.
 * unbind belongs after the fragment's last use of them.
 */
package com.quanoto.hengji.ui.fragment;

import android.support.design.widget.FloatingActionButton;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.quanoto.hengji.R;

// Generated code from Butter Knife. Do not modify!
public class PersonalFragment$$ViewBinder<T extends PersonalFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of lines looks a view up in `source` and then casts it to the declared type of the
   * target field. This makes the layout and the field declarations one contract: a missing ID or a
   * mismatched view class fails here rather than later in the fragment.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup because each view is assigned to its field straight
    // away and is not needed again.
    View view;
    // The quoted text is used only in error messages. It names the field so a failure points at
    // the declaration rather than only at the numeric ID.
    view = finder.findRequiredView(source, R.id.personal_income_text, "field 'mDiamondText'");
    target.mDiamondText = finder.castView(view, R.id.personal_income_text, "field 'mDiamondText'");
    view = finder.findRequiredView(source, R.id.personal_auth, "field 'mAuthentication'");
    target.mAuthentication = finder.castView(view, R.id.personal_auth, "field 'mAuthentication'");
    view = finder.findRequiredView(source, R.id.personal_diamond, "field 'mSendDiamond'");
    target.mSendDiamond = finder.castView(view, R.id.personal_diamond, "field 'mSendDiamond'");
    view = finder.findRequiredView(source, R.id.personal_update, "field 'mUpdate'");
    target.mUpdate = finder.castView(view, R.id.personal_update, "field 'mUpdate'");
    view = finder.findRequiredView(source, R.id.personal_center_proceeds, "field 'mTvProceeds'");
    target.mTvProceeds = finder.castView(view, R.id.personal_center_proceeds, "field 'mTvProceeds'");
    view = finder.findRequiredView(source, R.id.personal_headImage, "field 'mHeadImage'");
    target.mHeadImage = finder.castView(view, R.id.personal_headImage, "field 'mHeadImage'");
    view = finder.findRequiredView(source, R.id.personal_category, "field 'mCategory'");
    target.mCategory = finder.castView(view, R.id.personal_category, "field 'mCategory'");
    view = finder.findRequiredView(source, R.id.personal_name, "field 'mName'");
    target.mName = finder.castView(view, R.id.personal_name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.personal_id, "field 'mID'");
    target.mID = finder.castView(view, R.id.personal_id, "field 'mID'");
    view = finder.findRequiredView(source, R.id.personal_gender, "field 'mSex'");
    target.mSex = finder.castView(view, R.id.personal_gender, "field 'mSex'");
    view = finder.findRequiredView(source, R.id.personal_signature, "field 'mSignature'");
    target.mSignature = finder.castView(view, R.id.personal_signature, "field 'mSignature'");
    view = finder.findRequiredView(source, R.id.personal_programme_text, "field 'mTvProgramme'");
    target.mTvProgramme = finder.castView(view, R.id.personal_programme_text, "field 'mTvProgramme'");
    view = finder.findRequiredView(source, R.id.personal_programme, "field 'mProgramme'");
    target.mProgramme = finder.castView(view, R.id.personal_programme, "field 'mProgramme'");
    view = finder.findRequiredView(source, R.id.personal_fans_num, "field 'mFans'");
    target.mFans = finder.castView(view, R.id.personal_fans_num, "field 'mFans'");
    view = finder.findRequiredView(source, R.id.personal_follow_num, "field 'mFollow'");
    target.mFollow = finder.castView(view, R.id.personal_follow_num, "field 'mFollow'");
    view = finder.findRequiredView(source, R.id.personal_balance, "field 'mBalance'");
    target.mBalance = finder.castView(view, R.id.personal_balance, "field 'mBalance'");
    view = finder.findRequiredView(source, R.id.personal_income, "field 'mProceeds'");
    target.mProceeds = finder.castView(view, R.id.personal_income, "field 'mProceeds'");
    view = finder.findRequiredView(source, R.id.personal_setting, "field 'mSetting'");
    target.mSetting = finder.castView(view, R.id.personal_setting, "field 'mSetting'");
    // castView gets its target type from the field, so this ID has to resolve to a
    // FloatingActionButton in the layout.
    view = finder.findRequiredView(source, R.id.personal_float, "field 'mFloatingActionButton'");
    target.mFloatingActionButton = finder.castView(view, R.id.personal_float, "field 'mFloatingActionButton'");
    // This is the last lookup. The fragment's initView sets click listeners on these fields, so
    // all twenty must be bound before onViewCreated runs.
    view = finder.findRequiredView(source, R.id.personal_center_percent_diamond, "field 'mMyDiamond'");
    target.mMyDiamond = finder.castView(view, R.id.personal_center_percent_diamond, "field 'mMyDiamond'");
  }

  /**
   * Clears every field that bind set, so the fragment holds no references to a destroyed view
   * hierarchy. Afterwards any access to them finds null.
   */
  @Override public void unbind(T target) {
    // The nulling order does not matter; each assignment is independent of the others.
    target.mDiamondText = null;
    target.mAuthentication = null;
    target.mSendDiamond = null;
    target.mUpdate = null;
    target.mTvProceeds = null;
    target.mHeadImage = null;
    target.mCategory = null;
    target.mName = null;
    target.mID = null;
    target.mSex = null;
    target.mSignature = null;
    target.mTvProgramme = null;
    target.mProgramme = null;
    target.mFans = null;
    target.mFollow = null;
    target.mBalance = null;
    target.mProceeds = null;
    target.mSetting = null;
    target.mFloatingActionButton = null;
    target.mMyDiamond = null;
  }
}
