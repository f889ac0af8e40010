/*
 * Runs a live room for both roles on one screen. The room creator pushes camera video through
 * KSYStreamer, and a viewer plays the room URL through KSYMediaPlayer. Both roles join the room's
 * IM group through IMUtil. Streamer status codes and converted group messages arrive on mHandler,
 * and message lists are appended to mMessages, which MGroupMessageAdapter displays. The listener
 * objects built by the AvActivity* helper classes are given this activity. initView depends on
 * mRoomBean having been read from the intent in initData.
 */
package com.quanoto.hengji.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.quanoto.hengji.R;
import com.quanoto.hengji.bean.IMGroupMessage;
import com.quanoto.hengji.bean.RoomBean;
import com.quanoto.hengji.http.Api;
import com.quanoto.hengji.support.dialog.MemberInfoDialog;
import com.quanoto.hengji.support.util.CommonUtil;
import com.quanoto.hengji.support.util.IMUtil;
import com.quanoto.hengji.support.util.LogUtil;
import com.quanoto.hengji.ui.adapter.MGroupMessageAdapter;
import com.quanoto.hengji.ui.base.BaseActivity;
import com.quanoto.hengji.widget.AppMessage.AppMessage;
import com.ralviria.recordlib.service.core.KSYStreamer;
import com.ralviria.recordlib.service.core.KSYStreamerConfig;
import com.ralviria.recordlib.service.view.CameraGLSurfaceView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Desc:双向视频直播(单页版)。推流或播放、群聊消息、软键盘和分享都在这一个Activity里。
 * 各入口现在都打开 Av2Activity + AvFragment；这里只有 AvActivity* 助手类和绑定类用到的成员。
 * 房间信息取自与 Av2Activity 相同的 extra (room_info)。
 */
public class AvActivity extends BaseActivity {
    static final String TAG = AvActivity.class.getSimpleName();

    @Bind(R.id.av_msg_input)
    EditText mEditTextInputMsg;
    @Bind(R.id.av_msg_send)
    Button mButtonSendMsg;
    @Bind(R.id.av_switch_camera)
    ImageButton mButtonSwitchCamera;
    @Bind(R.id.av_option_rl)
    RelativeLayout rl_bottom;
    @Bind(R.id.av_praise)
    TextView tv_praiseNum;
    @Bind(R.id.av_flower)
    ImageButton mButtonPraise;
    @Bind(R.id.av_chat_ll)
    RelativeLayout ll_chat_bottom;
    @Bind(R.id.av_msg_list)
    RecyclerView rv_msg;
    @Bind(R.id.av_head)
    ImageView head_icon;
    @Bind(R.id.av_layout)
    RelativeLayout mRootView;
    @Bind(R.id.av_top_rl)
    RelativeLayout rl_top_bar;
    @Bind(R.id.av_members_list)
    RecyclerView rv_member;
    @Bind(R.id.av_total_members)
    TextView tv_onlineNum;
    @Bind(R.id.av_name)
    TextView creator_name;
    @Bind(R.id.av_empty_btn)
    Button btn_empty;
    @Bind(R.id.av_stream)
    GLSurfaceView mCameraPreview;
    @Bind(R.id.av_player)
    SurfaceView mVideoSurfaceView;
    @Bind(R.id.av_beauty)
    CheckBox enable_beauty;
    @Bind(R.id.av_time)
    TextView mTime;

    //直播间的信息
    RoomBean mRoomBean;
    //推流(主播)
    KSYStreamer mStreamer;
    //推流出错后的重连在这个单线程里排队
    ExecutorService executorService = Executors.newSingleThreadExecutor();
    //只在界面可见时重连推流
    boolean mActivityResumed = false;
    //插着耳机推流(耳返混音)，重连成功后恢复
    boolean audio_mix = false;

    //播放(观众)
    private KSYMediaPlayer mMediaPlayer;
    //群消息列表的数据源，MGroupMessageAdapter 直接读这个列表
    private final List<IMGroupMessage> mMessages = new ArrayList<>();
    /**
     * Created in initMessageList, which initView calls before joining the IM group, so the adapter
     * exists before appendMessages can run.
     */
    private MGroupMessageAdapter mMessageAdapter;
    //分享PopupWindow
    private PopupWindow mPop;

    /**
     * 推流状态 (1000 初始化完成, 3001 网络状况不佳, -1002 认证失败且超过编码上限) 由 AvActivityStatusListener 转来；
     * IMUtil 把转换好的群消息 (收到的和自己发出的) 以 3 发来。
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    // Streaming starts only after the streamer reports it is initialized;
                    // setStreamData only configures the streamer.
                    mStreamer.startStream();
                    break;
                case 3001:
                case -1002:
                    // Both codes must carry their alert text as a String in msg.obj, or the cast
                    // throws.
                    AppMessage.makeAlertText(AvActivity.this, (String) msg.obj).show();
                    break;
                case 3:
                    // A Handler built with no Looper argument during field setup uses the creating
                    // thread's looper, here the main one, so runOnUiThread runs the runnable at
                    // once. msg.obj must be the List of converted messages.
                    runOnUiThread(AvActivityMessageListRunnable.create(AvActivity.this, (List) msg.obj));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_av);
        // Binding has to come after setContentView so that the @Bind views can be found in the
        // inflated layout.
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        // The intent must carry a RoomBean under this key, because initView dereferences mRoomBean
        // without a check.
        mRoomBean = (RoomBean) getIntent().getSerializableExtra(Av2Activity.ROOM_INFO);
    }

    @Override
    protected void initView() {
        // Keeps the screen awake for as long as this window is shown, whichever role is streaming
        // or watching.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        creator_name.setText(mRoomBean.getUser().getNickName());
        initMessageList();
        btn_empty.setOnClickListener(v -> pop_upKeyboard());
        findViewById(R.id.av_share).setOnClickListener(v -> showShare());
        mButtonSendMsg.setOnClickListener(v -> {
            // Input is trimmed, so text made only of spaces is never sent. The field is cleared
            // only when a message actually goes out.
            String message = mEditTextInputMsg.getText().toString().trim();
            if (!TextUtils.isEmpty(message)) {
                IMUtil.getInstance().sendTextMessage(message);
                mEditTextInputMsg.setText(null);
            }
        });

        // The role decides which surface is shown and which media object exists; only one of
        // mStreamer and mMediaPlayer is non-null afterwards. The creator sets up the group and a
        // viewer joins it, and both pass mHandler so that messages come back with code 3.
        if (mApp.isCreator()) {
            mCameraPreview.setVisibility(View.VISIBLE);
            setStreamData();
            IMUtil.getInstance().initTIMGroup(mRoomBean, AvActivityNewMessagesListener.create(this), mHandler);
        } else {
            mVideoSurfaceView.setVisibility(View.VISIBLE);
            setPlayerData();
            IMUtil.getInstance().joinIMGroup(mRoomBean, AvActivityNewMessagesListener.create(this), mHandler);
        }
    }

    /**
     * 推流初始化
     */
    private void setStreamData() {
        KSYStreamerConfig.Builder builder = new KSYStreamerConfig.Builder();
        // When the room has no push URL, the builder keeps its own default URL.
        if (!TextUtils.isEmpty(mRoomBean.getPushurl())) {
            builder.setmUrl(mRoomBean.getPushurl());
        }
        // Capture is 15 fps with software encoding.
        builder.setFrameRate(15);
        builder.setEncodeMethod(KSYStreamerConfig.ENCODE_METHOD.SOFTWARE);
        // 竖屏编码
        builder.setDefaultLandscape(false);

        mStreamer = new KSYStreamer(this);
        mStreamer.setConfig(builder.build());
        // The cast requires the av_stream view in activity_av to be a CameraGLSurfaceView; any
        // other GLSurfaceView would throw a ClassCastException.
        mStreamer.setDisplayPreview((CameraGLSurfaceView) mCameraPreview);
        mStreamer.setOnStatusListener(new AvActivityStatusListener(this));
        mStreamer.setOnLogListener(AvActivityLogEventListener.getInstance());
        mStreamer.setOnNoiseSuppressionListener(AvActivityNoiseSuppressionListener.getInstance());

        // The wired headset is checked only once, at setup. Plugging a headset in or out later
        // does not change audio_mix or the streamer here.
        audio_mix = ((AudioManager) getSystemService(AUDIO_SERVICE)).isWiredHeadsetOn();
        if (audio_mix) {
            mStreamer.setHeadsetPlugged(true);
        }
    }

    /**
     * 播放初始化
     */
    private void setPlayerData() {
        // Built with the application object rather than the activity.
        mMediaPlayer = new KSYMediaPlayer.Builder(mApp).build();
        // Playback begins from this callback, once prepareAsync below has finished preparing the
        // stream.
        mMediaPlayer.setOnPreparedListener(mp -> mMediaPlayer.start());
        mMediaPlayer.setOnSeekCompleteListener(AvActivitySeekCompleteListener.getInstance());
        mMediaPlayer.setOnErrorListener(AvActivityErrorListener.getInstance());
        mMediaPlayer.setOnInfoListener(AvActivityInfoListener.getInstance());
        mMediaPlayer.setDisplay(mVideoSurfaceView.getHolder());
        try {
            // If setDataSource throws, the IOException is only printed; prepareAsync is skipped,
            // so onPrepared never fires and nothing plays.
            mMediaPlayer.setDataSource(mRoomBean.getUrl());
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 群消息列表，点发送者昵称看他的资料
     */
    private void initMessageList() {
        // The adapter reads mMessages itself, so every change to the list needs a notify call
        // before the view reflects it.
        mMessageAdapter = new MGroupMessageAdapter(mMessages, this);
        // 须在第一个条目创建前设置，条目创建时复制这个监听
        mMessageAdapter.setOnListItemListener(AvActivityItemClickListener.create(this));
        rv_msg.setLayoutManager(new LinearLayoutManager(this));
        rv_msg.setAdapter(mMessageAdapter);
    }

    /**
     * 弹出键盘输入聊天，底部栏随键盘切换
     */
    private void pop_upKeyboard() {
        // The listener runs on every global layout of the root view, and that is how the bottom
        // bars swap once the keyboard has resized the window.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(AvActivityGlobalLayoutListener.create(this));
        CommonUtil.showSoftKeyboard(mEditTextInputMsg);
    }

    /**
     * 分享弹窗(QQ、微信、新浪)，点弹窗别处关闭
     */
    private void showShare() {
        View view = View.inflate(this, R.layout.share_popuwindow, null);
        view.findViewById(R.id.qq_share).setOnClickListener(v -> shareAction(SHARE_MEDIA.QQ));
        view.findViewById(R.id.weixin_share).setOnClickListener(v -> shareAction(SHARE_MEDIA.WEIXIN));
        view.findViewById(R.id.sina_share).setOnClickListener(v -> shareAction(SHARE_MEDIA.SINA));
        // The popup spans the full width and one third of the screen height; for example, a 1920
        // px tall screen gives a 640 px popup.
        mPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels / 3);
        mPop.setAnimationStyle(R.style.PopWindow_anim);
        mPop.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
        // The touch listener sits on the popup's content view, so only touches that the three
        // share buttons do not consume reach dismissShareOnTouch.
        view.setOnTouchListener(AvActivityTouchListener.create(this));
    }

    private void shareAction(SHARE_MEDIA share_media) {
        // The text is the app name followed by the room title in parentheses and the live suffix,
        // for example "<app name>(Music)正在直播". The link is SHARE_URL followed by the room id.
        new ShareAction(this).setPlatform(share_media).withText(getString(R.string.app_name) + "(" + mRoomBean.getTitle() + ")正在直播").withTargetUrl(Api.SHARE_URL + mRoomBean.getId()).share();
    }

    // IM 新消息：由 IMUtil 转成 IMGroupMessage 并处理房间消息，转好的列表以 3 交给 mHandler
    boolean forwardNewMessages(List list) {
        // The return value is whatever IMUtil's message listener returns for this list.
        return IMUtil.getInstance().getTIMMessageListener().onNewMessages(list);
    }

    // 在界面线程把消息追加到列表并滚到最新一条
    void appendMessages(List list) {
        mMessages.addAll(list);
        // notifyDataSetChanged rebinds every row, because the range that was appended is not
        // tracked.
        mMessageAdapter.notifyDataSetChanged();
        rv_msg.smoothScrollToPosition(mMessageAdapter.getItemCount());
    }

    // 可见高度比根视图矮了超过300像素即键盘弹出：显示输入栏，否则显示底部按钮栏
    void switchBottomBarForKeyboard() {
        Rect r = new Rect();
        mRootView.getWindowVisibleDisplayFrame(r);
        // Example: a root view 1920 px tall with a visible frame 1100 px tall gives a difference
        // of 820 > 300, which counts as the keyboard being shown. A gap of 300 px or less, such as
        // one left by system bars alone, does not.
        boolean isKeyboardShow = mRootView.getRootView().getHeight() - r.height() > 300;
        // Exactly one of the two bars is visible at a time. INVISIBLE keeps the hidden bar's space
        // in the layout.
        ll_chat_bottom.setVisibility(isKeyboardShow ? View.VISIBLE : View.INVISIBLE);
        rl_bottom.setVisibility(isKeyboardShow ? View.INVISIBLE : View.VISIBLE);
    }

    // 点消息的发送者；条目正被移除时 position 为 -1
    void showSenderInfo(View view, int position) {
        // -1 is RecyclerView.NO_POSITION. It is passed while a row is being removed, and indexing
        // with it would throw.
        if (position < 0) {
            return;
        }
        MemberInfoDialog memberInfoDialog = new MemberInfoDialog();
        // position indexes mMessages, the same list the adapter draws, so the dialog opens for the
        // account of the tapped row's sender.
        memberInfoDialog.setID(mMessages.get(position).getAccountId());
        memberInfoDialog.setRoomInfo(mRoomBean);
        memberInfoDialog.show(getFragmentManager(), "memberInfoDialog");
    }

    // 分享按钮没接住的触摸关闭弹窗，事件不消费
    boolean dismissShareOnTouch(View view, MotionEvent motionEvent) {
        // The null check makes touches after the first harmless; mPop is cleared so the popup is
        // dismissed only once.
        if (null != mPop) {
            mPop.dismiss();
            mPop = null;
        }
        // Returning false leaves the touch unconsumed, so it continues to the views behind.
        return false;
    }

    static void logSeekComplete(IMediaPlayer iMediaPlayer) {
        LogUtil.e(TAG, "onSeekComplete...");
    }

    // 错误不标为已处理
    static boolean logPlayerError(IMediaPlayer iMediaPlayer, int what, int extra) {
        LogUtil.e(TAG, "OnErrorListener, Error:" + what + ",extra:" + extra);
        return false;
    }

    static boolean ignorePlayerInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        return false;
    }

    static void logStreamerEvent(StringBuffer singleLogContent) {
        // Streamer log lines are written at error level, so they appear in the error log output.
        LogUtil.e(TAG, "***onLogEvent : " + singleLogContent.toString());
    }

    // 不降噪，原样返回
    static short[] passAudioThrough(short[] audioData, int length) {
        return audioData;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivityResumed = true;
        // Each call is null-checked because only the object for the current role exists.
        if (mStreamer != null) mStreamer.onResume();
        if (mMediaPlayer != null) mMediaPlayer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mActivityResumed = false;
        if (mStreamer != null) mStreamer.onPause();
        if (mMediaPlayer != null) mMediaPlayer.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mStreamer != null) mStreamer.onDestroy();
        // 打断还在等待的重连，清掉未处理的消息
        executorService.shutdownNow();
        // Passing null removes every pending message, so a late 1000 cannot call startStream on
        // the streamer that was just destroyed.
        mHandler.removeCallbacksAndMessages(null);
        IMUtil.getInstance().onDestroy();
    }
}
