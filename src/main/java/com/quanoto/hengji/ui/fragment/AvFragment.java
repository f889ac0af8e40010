/*
 * Runs the on-screen controls of a live broadcast room for both the streaming host and viewers.
 * initData takes the streamer, room data and reconnect flag from the hosting Av2Activity. initView
 * binds the views, fills the header, sets up the member and message lists, joins or creates the IM
 * group depending on the role, and starts the one-second live timer. mHandler is handed to IMUtil,
 * and the group events that arrive on it update the message list, member list, viewer count and
 * praise count. Closing by button, back key or stop message goes through CloseRoom, and onDestroy
 * stops the timer and IM handling.
 */
package com.quanoto.hengji.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.quanoto.hengji.http.Api;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.quanoto.hengji.R;
import com.quanoto.hengji.bean.GroupUserDto;
import com.quanoto.hengji.bean.IMGroupMessage;
import com.quanoto.hengji.bean.RoomBean;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.global.ImageLoaderOptions;
import com.quanoto.hengji.http.request.RequestCallback;
import com.quanoto.hengji.support.dialog.ContributionDialog;
import com.quanoto.hengji.support.dialog.IOSAlertDialog;
import com.quanoto.hengji.support.dialog.MemberInfoDialog;
import com.quanoto.hengji.support.helper.SoftKeyboardStateHelper;
import com.quanoto.hengji.support.util.AnimUtil;
import com.quanoto.hengji.support.util.CommonUtil;
import com.quanoto.hengji.support.util.IMUtil;
import com.quanoto.hengji.support.util.ImageUtil;
import com.quanoto.hengji.support.util.JsonUtil;
import com.quanoto.hengji.support.util.LogUtil;
import com.quanoto.hengji.support.util.ToastUtil;
import com.quanoto.hengji.ui.activity.Av2Activity;
import com.quanoto.hengji.ui.activity.LiveOverActivity;
import com.quanoto.hengji.ui.adapter.IMGroupMemberAdapter;
import com.quanoto.hengji.ui.adapter.IMGroupMessageAdapter;
import com.quanoto.hengji.ui.base.BaseFragment;
import com.quanoto.hengji.ui.base.BaseRecyclerAdapter;
import com.ralviria.recordlib.service.core.KSYStreamer;
import com.tencent.TIMUserProfile;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The View.OnClickListener interface serves only the three buttons of the share popup.
 */
public class AvFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Log tag used when sendProp logs the updated praise count.
     */
    private static final String TAG = AvFragment.class.getSimpleName();

    /**
     *  定时器
     */
    private long mSecond = 0;

    /**
     * Root of the layout, used as the anchor for the share popup, the parent for the flower
     * animation and the view watched for keyboard changes.
     */
    @Bind(R.id.av_layout)
    RelativeLayout mRootView;
    /**
     *  顶部布局
     */
    @Bind(R.id.av_top_rl)
    RelativeLayout mTop;
    /**
     *  头像
     */
    @Bind(R.id.av_head)
    CircularImageView mHead;
    @Bind(R.id.av_name)
    TextView mName;
    @Bind(R.id.av_time)
    TextView mTime;
    @Bind(R.id.av_total_members)
    TextView mTotalMembers;
    @Bind(R.id.av_praise)
    TextView mPraiseTv;

    @Bind(R.id.av_members_list)
    RecyclerView mMembersList;

    @Bind(R.id.av_msg_list)
    RecyclerView mMessagesList;

    @Bind(R.id.av_option_rl)
    RelativeLayout mOptionLayout;
    @Bind(R.id.av_chat_ll)
    RelativeLayout mChatLayout;
    @Bind(R.id.av_msg_input)
    EditText mInputMsg;
    @Bind(R.id.av_msg_send)
    Button mSendMsg;

    /**
     * 美颜
     */
    @Bind(R.id.av_beauty)
    CheckBox mBeauty;
    /**
     * 摄像头
     */
    @Bind(R.id.av_switch_camera)
    ImageButton mCamera;
    /**
     * 赠送花
     */
    @Bind(R.id.av_flower)
    ImageButton mFlower;


    /**
     * 点赞数
     */
    private int mPraise = 0;

    /**
     * Room data from the host activity; its id keys every server request, dialog and share link,
     * and its user is the host shown in the header.
     */
    private RoomBean mRoomInfo;
    /**
     * Read only on the host path, where true resumes an existing live by restoring praise, timer
     * and group membership before the group is initialised.
     */
    private Boolean mReconnect;
    /**
     * 群消息列表Adapter
     */
    private IMGroupMessageAdapter mMessageAdapter;
    /**
     * 群成员头像Adapter
     */
    private IMGroupMemberAdapter mIMGroupMemberAdapter;
    /**
     * 消息，群成员数据源
     */
    private List<IMGroupMessage> mImGroupMessages;
    /**
     * Replaced wholesale by each GET_GROUP_MEMBERS_HANDLER message, unlike the message adapter,
     * which is appended to.
     */
    private List<TIMUserProfile> mMemberInfoList;
    /**
     * 分享PopupWindow
     */
    private PopupWindow mPop;
    /**
     * 用于重复点击的判断
     */
    private long lastClickTime = 0;

    /**
     * 推流器
     */
    private KSYStreamer mStreamer ;

    /**
     * Message codes switched on in mHandler; STOP_LIVE_HANDLER is the only path that closes the
     * room with the statistics page.
     */
    public static final int STOP_LIVE_HANDLER = 0x01;
    public static final int JOIN_GROUP_HANDLER = 0x02;
    public static final int SHOW_GROUP_MESSAGE_HANDLER = 0x03;
    public static final int GET_GROUP_MEMBERS_HANDLER = 0x04;
    public static final int GET_GROUP_MEMBER_NUM_HANDLER = 0x05;
    public static final int GET_GROUP_PROP_HANDLER = 0x06;

    /**
     * Inflates without a parent, so the layout root's params are not resolved against a container;
     * the lint warning for that is suppressed.
     */
    @SuppressLint("InflateParams")
    @Override
    protected View setContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_av, null);
    }

    @Override
    protected void initData() {
        // All three values come from the host, so this fragment must be attached to an
        // Av2Activity; the streamer is shared with it, not created here.
        mStreamer = ((Av2Activity) getActivity()).getStreamer();
        mRoomInfo = ((Av2Activity) getActivity()).getRoomInfo();
        mReconnect = ((Av2Activity) getActivity()).getReconnect();
    }

    @Override
    protected void initView() {

        // Views must be bound before anything below touches them.
        ButterKnife.bind(this, getView());

        /**
         * 房间信息初始化
         */
        ImageUtil.displayImage(mRoomInfo.getUser().getHeadImage(), mHead, ImageLoaderOptions.headImage);
        mName.setText(mRoomInfo.getUser().getNickName());

        /******
         * 房间成员初始化
         * ****/
        mIMGroupMemberAdapter = new IMGroupMemberAdapter(mMemberInfoList);
        // Tapping a member avatar or a message nickname opens the same member info dialog.
        mIMGroupMemberAdapter.setOnItemClickListener(mMemberHeadClickListener);
        // The avatars scroll horizontally, while the messages below stack vertically.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mApp);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mMembersList.setLayoutManager(linearLayoutManager);
        mMembersList.setAdapter(mIMGroupMemberAdapter);

        /*****
         * 群聊消息初始化
         * ***/
        mMessageAdapter = new IMGroupMessageAdapter(mImGroupMessages);
        mMessageAdapter.setOnItemClickListener(mMessageNickNameClick);
        LinearLayoutManager verticalLayout = new LinearLayoutManager(mApp);
        verticalLayout.setOrientation(LinearLayoutManager.VERTICAL);
        mMessagesList.setLayoutManager(verticalLayout);
        mMessagesList.setAdapter(mMessageAdapter);

        // The host gets the camera and beauty controls, and a viewer gets the flower button.
        if (mApp.isCreator()) {
            mCamera.setVisibility(View.VISIBLE);
            mBeauty.setVisibility(View.VISIBLE);
            // On reconnect the host's praise starts from the room's stored coin total and the
            // timer from the start date, and the group is joined before initTIMGroup runs; a fresh
            // live keeps both counters at zero.
            if (mReconnect) {
                mPraise += mRoomInfo.getKoalacoin();
                mPraiseTv.setText(String.valueOf(mPraise));
                mSecond = CommonUtil.formatDate(mRoomInfo.getStartDate());
                IMUtil.getInstance().joinIMGroup(mRoomInfo,IMUtil.getInstance().getTIMMessageListener(), mHandler);
            }
            // Runs for every host, reconnecting or not.
            IMUtil.getInstance().initTIMGroup(mRoomInfo, IMUtil.getInstance().getTIMMessageListener(), mHandler);
        } else {
            // A viewer's timer is seeded from the room's start date through CommonUtil.formatDate
            // rather than starting at zero.
            mSecond = CommonUtil.formatDate(mRoomInfo.getStartDate());
            mFlower.setVisibility(View.VISIBLE);
            IMUtil.getInstance().joinIMGroup(mRoomInfo,IMUtil.getInstance().getTIMMessageListener(), mHandler);
            // The server reply to entering the room then replaces the praise count.
            pushJoinToServer();
        }

        // Calling run directly ticks once now and schedules the following ticks on mHandler every
        // second until onDestroy removes them.
        runnable.run();
    }

    /**
     * 美颜事件
     */
    @OnCheckedChanged(R.id.av_beauty)
    public void av_beauty_check(boolean checked) {
        // The background swaps with the state so the icon matches the filter level passed to the
        // streamer.
        if (checked) {
            mBeauty.setBackgroundResource(R.drawable.icon_beauty_on);
            mStreamer.setBeautyFilter(19);
        } else {
            mBeauty.setBackgroundResource(R.drawable.icon_beauty_off);
            mStreamer.setBeautyFilter(0);
        }
    }

    /**
     * 点击头像事件
     */
    @OnClick(R.id.av_head)
    public void av_head_click() {
        String memberID = mRoomInfo.getUser().getId();
        // No dialog opens when the current user taps their own head image, for example the host
        // tapping their own avatar.
        if (!mApp.getUserSecurity().getId().equals(memberID)) {
            showMemberInfo(memberID);
        }
    }

    /**
     * 点击聊天按钮事件
     */
    @OnClick(R.id.av_chat)
    public void av_chat_click() {
        // 底部按钮区域隐藏，显示聊天编辑框，并唤起键盘
        mOptionLayout.setVisibility(View.INVISIBLE);
        mChatLayout.setVisibility(View.VISIBLE);
        // The keyboard listener is the only code that restores the option bar, member list and top
        // bar once the keyboard closes.
        setSoftKeyboardStateListener(mRootView);
        CommonUtil.showSoftKeyboard(mInputMsg);
        // 群成员列表隐藏
        mMembersList.setVisibility(View.INVISIBLE);
        mMembersList.setAnimation(AnimationUtils.makeOutAnimation(getActivity(), false));
        mTop.setVisibility(View.INVISIBLE);
        mTop.setAnimation(AnimationUtils.makeOutAnimation(getActivity(), false));
    }

    /**
     * 发送群消息事件
     */
    @OnClick(R.id.av_msg_send)
    public void av_msg_send_click() {
        // Text that is empty after trimming is dropped without sending; the input is cleared only
        // after a send.
        String message = mInputMsg.getText().toString().trim();
        if (!TextUtils.isEmpty(message)) {
            IMUtil.getInstance().sendTextMessage(message);
            mInputMsg.setText(null);
        }
    }

    /**
     * 赠送花事件
     */
    @OnClick(R.id.av_flower)
    public void av_flower_click() {
        sendDataForConsume();
    }

    /**
     * 转换前后摄像头事件
     */
    @OnClick(R.id.av_switch_camera)
    public void av_switch_camera_click() {
        // Ignores a switch within 1000 ms of the last accepted one: after one accepted at 10000
        // ms, a tap at 10600 is ignored and one at 11100 goes through; ignored taps do not move
        // lastClickTime.
        long curTime = System.currentTimeMillis();
        if (curTime - lastClickTime < 1000) {
            return;
        }
        lastClickTime = curTime;
        mStreamer.switchCamera();
    }

    /**
     * 点击关闭房间事件
     */
    @OnClick(R.id.av_close)
    public void av_close_click() {
        // Only the host is asked to confirm; the dialog cannot be cancelled, Cancel does nothing,
        // and Confirm closes without the statistics page.
        if (mApp.isCreator()) {
            IOSAlertDialog dialog = new IOSAlertDialog(getActivity());
            dialog.builder();
            dialog.setCancelable(false);
            dialog.setTitle(getActivity().getString(R.string.TEXT_QUIT_NOTICE));
            dialog.setNegativeButton(getActivity().getString(R.string.CANCEL), view -> {
            });
            dialog.setPositiveButton(getActivity().getString(R.string.CONFIRM), view -> CloseRoom(false));
            dialog.show();
        } else {
            CloseRoom(false);
        }
    }

    /**
     * 分享事件
     */
    @OnClick(R.id.av_share)
    public void av_share_click() {
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The popup is a third of the screen height, for example 640 px on a 1920 px display.
        int height = metric.heightPixels;
        View view = View.inflate(mApp, R.layout.share_popuwindow, null);
        // All three buttons route to this fragment's onClick.
        view.findViewById(R.id.qq_share).setOnClickListener(this);
        view.findViewById(R.id.weixin_share).setOnClickListener(this);
        view.findViewById(R.id.sina_share).setOnClickListener(this);
        mPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height / 3);
        mPop.setAnimationStyle(R.style.PopWindow_anim);
        mPop.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
        // A touch that reaches the popup's root view dismisses it and clears mPop; the null check
        // stops a later touch from dismissing it again, and returning false leaves the touch
        // unconsumed.
        view.setOnTouchListener((v, event) -> {
            if (null != mPop) {
                mPop.dismiss();
                mPop = null;
            }
            return false;
        });
    }

    /**
     * 贡献榜事件
     */
    @OnClick(R.id.av_contribution)
    public void av_contribution_click() {
        ContributionDialog contributionDialog = new ContributionDialog();
        // The contribution list shown is keyed by the live id.
        contributionDialog.setLiveID(mRoomInfo.getId());
        contributionDialog.show(getFragmentManager(), "ContributionDialog");
    }

    /**
     * 点击分享到QQ、微信、新浪
     */
    @Override
    public void onClick(View view) {
        // Maps each share button id to its platform; any other id is ignored.
        switch (view.getId()) {
            case R.id.sina_share:
                shareAction(SHARE_MEDIA.SINA);
                break;
            case R.id.weixin_share:
                shareAction(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.qq_share:
                shareAction(SHARE_MEDIA.QQ);
                break;
            default:

                break;
        }
    }

    /**
     * 进入房间加入直播群
     */
    private void pushJoinToServer() {
        Map<String, String> map = new HashMap<>();
        map.put("liveId", mRoomInfo.getId());
        // Only code "10000" updates the count, which is replaced by the server's koalacoin value
        // rather than added to; other codes and parse errors leave it unchanged.
        App.mHttpHandle.enterRoom(map, new RequestCallback<JSONObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    if (jsonObject.getString("code").equals("10000")) {
                        String result = jsonObject.getString("result");
                        GroupUserDto groupUserDto = JsonUtil.parseJsonToBean(result, GroupUserDto.class);
                        mPraise = groupUserDto.getKoalacoin();
                        mPraiseTv.setText(String.valueOf(mPraise));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 退出房间后通知后台
     */
    private void pushQuitToServer() {
        Map<String, String> map = new HashMap<>();
        map.put("liveId", mRoomInfo.getId());
        // The host dissolves the room and a viewer leaves it; the reply is ignored either way.
        if (mApp.isCreator()) {
            App.mHttpHandle.dissolveRoom(map, new RequestCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {

                }
            });
        } else {
            App.mHttpHandle.leaveRoom(map, new RequestCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {

                }
            });
        }
    }

    /**
     * 分享事件
     *
     * @param share_media 所要分享App的名称
     */
    private void shareAction(SHARE_MEDIA share_media) {
        // The shared link is Api.SHARE_URL followed by the room id, and the text includes the room
        // title.
        new ShareAction(getActivity()).setPlatform(share_media).withText("小熊直播(" + mRoomInfo.getTitle() + ")正在直播").withTargetUrl(Api.SHARE_URL + mRoomInfo.getId()).share();
    }

    /**
     * 赠送花表情消息事件
     */
    private void sendDataForConsume() {
        Map<String, String> map = new HashMap<>();
        map.put("liveId", mRoomInfo.getId());
        // Each tap asks the server for one unit of prop id 1, the same id later sent as the IM
        // prop message.
        map.put("number", "1");
        map.put("propsId", "1");
        App.mHttpHandle.sendFlower(map, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    String code = jsonObject.getString("code");
                    // On "10000" the prop is broadcast to the group, animated, and counted locally
                    // by one; "00006" shows the low-balance toast; other codes do nothing.
                    switch (code) {
                        case "10000":
                            IMUtil.getInstance().sendPropMessage("1");
                            AnimUtil.AnimFlower(mApp, mRootView);
                            mPraise = mPraise + 1;
                            mPraiseTv.setText(String.valueOf(mPraise));
                            break;
                        case "00006":
                            ToastUtil.showToast("余额不足,请去充值");
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    // A reply whose code cannot be read shows the same low-balance toast.
                    ToastUtil.showToast("余额不足,请去充值");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 自定义消息内容
     *
     * @param object 自定义消息
     */
    public void sendProp(Object object) {
        // Only a two-element String array whose first entry is "4" adds one: {"4", x} counts and
        // {"1", x} does not.
        if (object != null) {
            String data[] = (String[]) object;
            if (data.length == 2 && "4".equals(data[0])) {
                mPraise = mPraise + 1;
                LogUtil.e(TAG, mPraise + "------------------");
                mPraiseTv.setText(String.valueOf(mPraise));
            }
        }
    }


    /**
     * 主播点击关闭观众点击退出房间公用逻辑
     *
     * @param need2Ending true-跳转统计页  false-不跳转只退出
     */
    private void CloseRoom(boolean need2Ending) {
        // The leave message goes out before quitting, while the user is still in the group, and
        // the server is told afterwards.
        IMUtil.getInstance().sendLeaveGroupMsg();
        IMUtil.getInstance().quitIMGroup();
        pushQuitToServer();
        // 进入统计页面
        if (need2Ending) {
            Intent intent = new Intent(mApp, LiveOverActivity.class);
            // liveDuration is the seconds counter, total_consume is the local count, and
            // total_viewer is the displayed member count; all three are read as longs.
            intent.putExtra("liveDuration", mSecond);
            intent.putExtra("creatorId", mRoomInfo.getUser().getId());
            intent.putExtra("access-token", mApp.getUserSecurity().getAuthmark());
            intent.putExtra("isCreator", mApp.isCreator());
            intent.putExtra("total_consume", (long) mPraise);
            // Prefixing "0" lets an empty count parse as 0: "" becomes "0", and "25" becomes
            // "025", which is 25.
            intent.putExtra("total_viewer", Long.parseLong("0" + mTotalMembers.getText().toString().trim()));
            startActivity(intent);
        }
        // The host activity finishes on every close, with or without the statistics page.
        getActivity().finish();
    }

    // 软键盘显示状态监听
    private void setSoftKeyboardStateListener(View view) {
        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(view);
        softKeyboardStateHelper.addSoftKeyboardStateListener(isKeyboardShow -> {
            // Only the hide transition restores the layout; a show event changes nothing.
            if (!isKeyboardShow) {
                mChatLayout.setVisibility(View.INVISIBLE);
                mOptionLayout.setVisibility(View.VISIBLE);
                // 群成员列表显示
                mMembersList.setVisibility(View.VISIBLE);
                mMembersList.setAnimation(AnimationUtils.makeInAnimation(getActivity(), true));
                mTop.setVisibility(View.VISIBLE);
                mTop.setAnimation(AnimationUtils.makeInAnimation(getActivity(), true));
            }
        });
    }

    /**
     * 头像点击事件
     *
     * @param id 点击对象的ID
     */
    private void showMemberInfo(String id) {
        // The head image, member avatars and message nicknames all open this one dialog, tagged
        // with the room data.
        MemberInfoDialog memberInfoDialog = new MemberInfoDialog();
        memberInfoDialog.setID(id);
        memberInfoDialog.setRoomInfo(mRoomInfo);
        memberInfoDialog.show(getFragmentManager(), "memberInfoDialog");
    }

    /**
     * 直播计时，每秒刷新一次
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // mSecond is incremented before formatting, so each tick shows one second more than
            // before; a seed of 59 displays as 60.
            mSecond++;
            String formatTime = CommonUtil.formatSecond(mSecond);
            mTime.setText(formatTime);
            // Reposting itself keeps the timer going, and removeCallbacksAndMessages in onDestroy
            // is what stops it.
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Handle消息
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case STOP_LIVE_HANDLER:
                    CloseRoom(true);
                    break;
                case SHOW_GROUP_MESSAGE_HANDLER:
                    // Each message carries a batch that is appended to the adapter; the field
                    // keeps only the latest batch.
                    mImGroupMessages = (List<IMGroupMessage>) msg.obj;
                    mMessageAdapter.addList(mImGroupMessages);
                    // Scrolls toward the end so the newest message is visible.
                    mMessagesList.smoothScrollToPosition(mMessageAdapter.getItemCount());
                    break;
                case GET_GROUP_MEMBER_NUM_HANDLER:
                    // obj must be a Long for this cast to succeed.
                    long memberNum = (Long) msg.obj;
                    mTotalMembers.setText(String.valueOf(memberNum));
                    break;
                case GET_GROUP_MEMBERS_HANDLER:
                    mMemberInfoList = (List<TIMUserProfile>) msg.obj;
                    mIMGroupMemberAdapter.replace(mMemberInfoList);
                    break;
                case GET_GROUP_PROP_HANDLER:
                    sendProp(msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 群成员头像点击事件
     */
    private BaseRecyclerAdapter.OnItemClickListener<TIMUserProfile> mMemberHeadClickListener = new BaseRecyclerAdapter.OnItemClickListener<TIMUserProfile>() {
        @Override
        public void onItemClick(View view, int position, TIMUserProfile model) {
            // Opens info for the tapped member by IM identifier; long presses do nothing.
            showMemberInfo(model.getIdentifier());
        }

        @Override
        public void onItemLongClick(View view, int position, TIMUserProfile model) {

        }
    };

    /**
     * 群消息昵称点击事件
     */
    private BaseRecyclerAdapter.OnItemClickListener<IMGroupMessage> mMessageNickNameClick = new BaseRecyclerAdapter.OnItemClickListener<IMGroupMessage>() {
        @Override
        public void onItemClick(View view, int position, IMGroupMessage model) {
            // Opens info for the sender of the tapped message.
            showMemberInfo(model.getAccountId());
        }

        @Override
        public void onItemLongClick(View view, int position, IMGroupMessage model) {

        }
    };

    /**
     * 返回键事件
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled like the close button, and the method returns true for every key code,
        // not only back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mApp.isCreator()) {
                IOSAlertDialog dialog = new IOSAlertDialog(getActivity());
                dialog.builder();
                dialog.setCancelable(false);
                dialog.setTitle(getActivity().getString(R.string.TEXT_QUIT_NOTICE));
                dialog.setNegativeButton(getActivity().getString(R.string.CANCEL), view -> {

                });
                dialog.setPositiveButton(getActivity().getString(R.string.CONFIRM), view -> CloseRoom(false));
                dialog.show();
            } else {
                CloseRoom(false);
            }
        }
        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // After IM cleanup, every pending callback and message on mHandler is removed, which stops
        // the timer and drops queued group updates for the views being torn down.
        IMUtil.getInstance().onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }
}
