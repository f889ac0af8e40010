/*
 * Connects AvActivity's view fields to the views in its layout, and later releases them. bind
 * looks up each required view by resource id in source, casts it to the field's type and stores it
 * on the target. unbind sets the same nineteen fields back to null. bind must run before the
 * activity reads any of these fields. After unbind, the activity holds no references to those
 * views.
 */
package com.quanoto.hengji.ui.activity;

import butterknife.ButterKnife;

import com.quanoto.hengji.R;

/**
 * T is bounded by AvActivity so the binder can assign the activity's fields directly, which needs
 * those fields to be reachable from this package.
 */
public class AvActivity$$ViewBinder<T extends AvActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView fails with an error quoting the description string when source has no view
     * with that id, so a layout missing any of these ids stops binding at that field. castView
     * then checks the found view against the field's type, using the same description in its
     * error.
     */
    @Override // butterknife.ButterKnife.ViewBinder
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // Every assignment follows the same find-then-cast pattern: the id is given twice and the
        // field name appears in both descriptions.
        target.mEditTextInputMsg = finder.castView(finder.findRequiredView(source, R.id.av_msg_input, "field 'mEditTextInputMsg'"), R.id.av_msg_input, "field 'mEditTextInputMsg'");
        target.mButtonSendMsg = finder.castView(finder.findRequiredView(source, R.id.av_msg_send, "field 'mButtonSendMsg'"), R.id.av_msg_send, "field 'mButtonSendMsg'");
        target.mButtonSwitchCamera = finder.castView(finder.findRequiredView(source, R.id.av_switch_camera, "field 'mButtonSwitchCamera'"), R.id.av_switch_camera, "field 'mButtonSwitchCamera'");
        target.rl_bottom = finder.castView(finder.findRequiredView(source, R.id.av_option_rl, "field 'rl_bottom'"), R.id.av_option_rl, "field 'rl_bottom'");
        target.tv_praiseNum = finder.castView(finder.findRequiredView(source, R.id.av_praise, "field 'tv_praiseNum'"), R.id.av_praise, "field 'tv_praiseNum'");
        target.mButtonPraise = finder.castView(finder.findRequiredView(source, R.id.av_flower, "field 'mButtonPraise'"), R.id.av_flower, "field 'mButtonPraise'");
        target.ll_chat_bottom = finder.castView(finder.findRequiredView(source, R.id.av_chat_ll, "field 'll_chat_bottom'"), R.id.av_chat_ll, "field 'll_chat_bottom'");
        target.rv_msg = finder.castView(finder.findRequiredView(source, R.id.av_msg_list, "field 'rv_msg'"), R.id.av_msg_list, "field 'rv_msg'");
        target.head_icon = finder.castView(finder.findRequiredView(source, R.id.av_head, "field 'head_icon'"), R.id.av_head, "field 'head_icon'");
        target.mRootView = finder.castView(finder.findRequiredView(source, R.id.av_layout, "field 'mRootView'"), R.id.av_layout, "field 'mRootView'");
        target.rl_top_bar = finder.castView(finder.findRequiredView(source, R.id.av_top_rl, "field 'rl_top_bar'"), R.id.av_top_rl, "field 'rl_top_bar'");
        target.rv_member = finder.castView(finder.findRequiredView(source, R.id.av_members_list, "field 'rv_member'"), R.id.av_members_list, "field 'rv_member'");
        target.tv_onlineNum = finder.castView(finder.findRequiredView(source, R.id.av_total_members, "field 'tv_onlineNum'"), R.id.av_total_members, "field 'tv_onlineNum'");
        target.creator_name = finder.castView(finder.findRequiredView(source, R.id.av_name, "field 'creator_name'"), R.id.av_name, "field 'creator_name'");
        target.btn_empty = finder.castView(finder.findRequiredView(source, R.id.av_empty_btn, "field 'btn_empty'"), R.id.av_empty_btn, "field 'btn_empty'");
        // The camera preview and the player surface are both required, so the layout must contain
        // both ids for binding to succeed.
        target.mCameraPreview = finder.castView(finder.findRequiredView(source, R.id.av_stream, "field 'mCameraPreview'"), R.id.av_stream, "field 'mCameraPreview'");
        target.mVideoSurfaceView = finder.castView(finder.findRequiredView(source, R.id.av_player, "field 'mVideoSurfaceView'"), R.id.av_player, "field 'mVideoSurfaceView'");
        target.enable_beauty = finder.castView(finder.findRequiredView(source, R.id.av_beauty, "field 'enable_beauty'"), R.id.av_beauty, "field 'enable_beauty'");
        target.mTime = finder.castView(finder.findRequiredView(source, R.id.av_time, "field 'mTime'"), R.id.av_time, "field 'mTime'");
    }

    /**
     * Clears exactly the fields bind set, in the same order. Any later read of them on the target
     * yields null.
     */
    @Override // butterknife.ButterKnife.ViewBinder
    public void unbind(T target) {
        target.mEditTextInputMsg = null;
        target.mButtonSendMsg = null;
        target.mButtonSwitchCamera = null;
        target.rl_bottom = null;
        target.tv_praiseNum = null;
        target.mButtonPraise = null;
        target.ll_chat_bottom = null;
        target.rv_msg = null;
        target.head_icon = null;
        target.mRootView = null;
        target.rl_top_bar = null;
        target.rv_member = null;
        target.tv_onlineNum = null;
        target.creator_name = null;
        target.btn_empty = null;
        target.mCameraPreview = null;
        target.mVideoSurfaceView = null;
        target.enable_beauty = null;
        target.mTime = null;
    }
}
