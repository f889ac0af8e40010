/*
 * Wires the views of the live room layout into an AvFragment and routes their events to its
 * handler methods. bind looks up each id in the source with findRequiredView, which fails with the
 * given description when the id is missing. It then casts the view into the matching field and
 * attaches a listener that calls the fragment method. unbind clears the view fields afterwards so
 * the fragment stops holding them. bind must run before the fragment touches any of these fields.
 */
package com.quanoto.hengji.ui.fragment;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quanoto.hengji.R;

/**
 * T is bounded to AvFragment so the binder can assign its package-visible fields and call its
 * handler methods directly.
 */
public class AvFragment$$ViewBinder<T extends com.quanoto.hengji.ui.fragment.AvFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, and each castView call reads the view just found
    // before the next lookup overwrites it.
    View view;
    view = finder.findRequiredView(source, R.id.av_layout, "field 'mRootView'");
    target.mRootView = finder.castView(view, R.id.av_layout, "field 'mRootView'");
    view = finder.findRequiredView(source, R.id.av_top_rl, "field 'mTop'");
    target.mTop = finder.castView(view, R.id.av_top_rl, "field 'mTop'");
    // The description names both the field and the method, so a missing view reports both uses.
    view = finder.findRequiredView(source, R.id.av_head, "field 'mHead' and method 'av_head_click'");
    target.mHead = finder.castView(view, R.id.av_head, "field 'mHead'");
    // Clicks arrive through doClick; the view argument is ignored because the fragment method
    // takes none.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.av_head_click();
      }
    });
    view = finder.findRequiredView(source, R.id.av_name, "field 'mName'");
    target.mName = finder.castView(view, R.id.av_name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.av_time, "field 'mTime'");
    target.mTime = finder.castView(view, R.id.av_time, "field 'mTime'");
    view = finder.findRequiredView(source, R.id.av_total_members, "field 'mTotalMembers'");
    target.mTotalMembers = finder.castView(view, R.id.av_total_members, "field 'mTotalMembers'");
    view = finder.findRequiredView(source, R.id.av_praise, "field 'mPraiseTv'");
    target.mPraiseTv = finder.castView(view, R.id.av_praise, "field 'mPraiseTv'");
    view = finder.findRequiredView(source, R.id.av_members_list, "field 'mMembersList'");
    target.mMembersList = finder.castView(view, R.id.av_members_list, "field 'mMembersList'");
    view = finder.findRequiredView(source, R.id.av_msg_list, "field 'mMessagesList'");
    target.mMessagesList = finder.castView(view, R.id.av_msg_list, "field 'mMessagesList'");
    view = finder.findRequiredView(source, R.id.av_option_rl, "field 'mOptionLayout'");
    target.mOptionLayout = finder.castView(view, R.id.av_option_rl, "field 'mOptionLayout'");
    view = finder.findRequiredView(source, R.id.av_chat_ll, "field 'mChatLayout'");
    target.mChatLayout = finder.castView(view, R.id.av_chat_ll, "field 'mChatLayout'");
    view = finder.findRequiredView(source, R.id.av_msg_input, "field 'mInputMsg'");
    target.mInputMsg = finder.castView(view, R.id.av_msg_input, "field 'mInputMsg'");
    view = finder.findRequiredView(source, R.id.av_msg_send, "field 'mSendMsg' and method 'av_msg_send_click'");
    target.mSendMsg = finder.castView(view, R.id.av_msg_send, "field 'mSendMsg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.av_msg_send_click();
      }
    });
    view = finder.findRequiredView(source, R.id.av_beauty, "field 'mBeauty' and method 'av_beauty_check'");
    target.mBeauty = finder.castView(view, R.id.av_beauty, "field 'mBeauty'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.av_beauty_check(p1);
      }
    });
    // Besides this listener, av_switch_camera_click keeps its own one-second guard against
    // repeated taps.
    view = finder.findRequiredView(source, R.id.av_switch_camera, "field 'mCamera' and method 'av_switch_camera_click'");
    target.mCamera = finder.castView(view, R.id.av_switch_camera, "field 'mCamera'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.av_switch_camera_click();
      }
    });
    view = finder.findRequiredView(source, R.id.av_flower, "field 'mFlower' and method 'av_flower_click'");
    target.mFlower = finder.castView(view, R.id.av_flower, "field 'mFlower'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.av_flower_click();
      }
    });
    // The chat, close, share and contribution buttons have a handler but no field, so their views
    // are not cast and unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.av_chat, "method 'av_chat_click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.av_chat_click();
      }
    });
    view = finder.findRequiredView(source, R.id.av_close, "method 'av_close_click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.av_close_click();
      }
    });
    view = finder.findRequiredView(source, R.id.av_share, "method 'av_share_click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.av_share_click();
      }
    });
    view = finder.findRequiredView(source, R.id.av_contribution, "method 'av_contribution_click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.av_contribution_click();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only fields are reset; the listeners set in bind stay attached to the views and still point
    // at the target.
    target.mRootView = null;
    target.mTop = null;
    target.mHead = null;
    target.mName = null;
    target.mTime = null;
    target.mTotalMembers = null;
    target.mPraiseTv = null;
    target.mMembersList = null;
    target.mMessagesList = null;
    target.mOptionLayout = null;
    target.mChatLayout = null;
    target.mInputMsg = null;
    target.mSendMsg = null;
    target.mBeauty = null;
    target.mCamera = null;
    target.mFlower = null;
  }
}
