/*
 * Runs a two-way live video room in which the app either pushes camera video or plays a remote
 * stream, depending on App.isCreator. The base class calls setContentView, then initData and
 * initView; initView adds AvFragment and sets up exactly one engine, either the KSYStreamer
 * through setStreamData or the KSYMediaPlayer through setPlayerData. Settings come from intent
 * extras written by the static startActivity methods. Streamer status codes are routed to mHandler
 * or to a background reconnect loop, and the lifecycle methods pause, resume and free whichever
 * engine exists.
 */
package com.quanoto.hengji.ui.activity;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quanoto.hengji.R;
import com.quanoto.hengji.bean.RoomBean;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.support.util.CommonUtil;
import com.quanoto.hengji.support.util.LogUtil;
import com.quanoto.hengji.ui.base.BaseActivity;
import com.quanoto.hengji.ui.fragment.AvFragment;
import com.quanoto.hengji.widget.AppMessage.AppMessage;
import com.ralviria.recordlib.service.core.KSYStreamer;
import com.ralviria.recordlib.service.core.KSYStreamerConfig;
import com.ralviria.recordlib.service.stats.OnLogEventListener;
import com.ralviria.recordlib.service.streamer.OnStatusListener;
import com.ralviria.recordlib.service.util.audio.OnNoiseSuppressionListener;
import com.ralviria.recordlib.service.view.CameraGLSurfaceView;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Desc:双向视频直播 <br/>
 */

public class Av2Activity extends BaseActivity {
    /**
     * These extra keys are written by startActivity and read back in initData and setStreamData,
     * so both sides must use the same constants.
     */
    public static final String ROOM_INFO = "room_info";
    public static final String VIDEO_RECONNECT = "video_reconnect";
    public static final String VIDEO_BITRATE = "video_bitrate";
    public static final String VIDEO_RESOLUTION = "video_resolution";
    static final String TAG = Av2Activity.class.getSimpleName();
    //直播间的信息
    RoomBean mRoomBean;
    //推流
    KSYStreamer mStreamer;
    private App mApp;
    private AvFragment mFragment;
    /**
     * This is null when the activity is launched through the one-argument startActivity, because
     * that overload puts no reconnect extra.
     */
    private Boolean mReconnect;
    @Bind(R.id.av_stream)
    CameraGLSurfaceView mStreamView;
    @Bind(R.id.av_player)
    SurfaceView mPlayerView;
    private KSYMediaPlayer mMediaPlayer;
    /**
     * Holds the last known size of the played video. Both values stay 0 until onPrepared fills
     * them, and that keeps the size-change listener idle until then.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    /**
     * A single worker runs the reconnect loops, so each queued retry loop starts only after the
     * one before it ends.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor();
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    LogUtil.e(TAG, "KSYVIDEO_OPEN_STREAM_SUCC");
                    break;
                case 1000:
                    mStreamer.startStream();
                    break;
            }
        }
    };

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_av2);
        // ButterKnife must bind after the layout is set so that av_stream and av_player already
        // exist when it looks them up.
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        mApp = (App) getApplication();
        // getExtras is read without a null check, and a missing reconnect extra leaves mReconnect
        // null.
        mRoomBean = (RoomBean) getIntent().getExtras().get(ROOM_INFO);
        mReconnect = (Boolean) getIntent().getExtras().get(VIDEO_RECONNECT);
    }

    @Override
    protected void initView() {
        // 将视频fragment添加到Activity中
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // onKeyDown forwards every key to this fragment, so it must be assigned before key events
        // arrive.
        mFragment = new AvFragment();
        ft.replace(R.id.av_im_fl, mFragment);
        ft.commit();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Only one view is shown and only one engine is built, so the other engine field stays
        // null. This is why the lifecycle methods null-check both.
        boolean creator = mApp.isCreator();
        if (creator) {
            mStreamView.setVisibility(View.VISIBLE);
            //推流数据
            KSYStreamerConfig.Builder builder = new KSYStreamerConfig.Builder();
            setStreamData(builder);
        } else {
            mPlayerView.setVisibility(View.VISIBLE);
            setPlayerData();
        }
    }

    /**
     * Fills the builder from the room and the extras, then creates the streamer, attaches the
     * preview and installs the three listeners.
     */
    public void setStreamData(KSYStreamerConfig.Builder mBuilder) {

        //Intent传参获取
        Bundle bundleData = getIntent().getExtras();
        // Without extras no settings are applied, but the streamer is still created below with the
        // builder as it stands.
        if (bundleData != null) {
            // 推流地址
            String pushUrl = mRoomBean.getPushurl();
            if (!TextUtils.isEmpty(pushUrl)) {
                mBuilder.setmUrl(pushUrl);
            }

            //帧率
            mBuilder.setFrameRate(15);
            // 码率: 最小为最大值的3/5, 初始为4/5
            int bitrateNum = bundleData.getInt(VIDEO_BITRATE, 0);
            // With a bitrate of 1000 the maximum is 1000, the minimum 600 and the initial value
            // 800. Integer division truncates, so 999 gives 599 and 799; a value of 0 or less
            // leaves all three unset.
            if(bitrateNum > 0){
                mBuilder.setMaxAverageVideoBitrate(bitrateNum);
                mBuilder.setMinAverageVideoBitrate(bitrateNum * 3 / 5);
                mBuilder.setInitAverageVideoBitrate(bitrateNum * 4 / 5);
            }

            mBuilder.setAudioBitrate(48);
            // 设置预览分辨率
            int resolutionIndex = bundleData.getInt(VIDEO_RESOLUTION, 0);
            mBuilder.setVideoResolution(resolutionIndex);

            // 软编
            mBuilder.setEncodeMethod(KSYStreamerConfig.ENCODE_METHOD.SOFTWARE);

            // The same seconds string feeds the signature and setTimeSecond, so the signed time
            // and the time that is sent always match.
            String mTimeSec = String.valueOf(System.currentTimeMillis() / 1000);
            //签名算法：md5(secretKey + 时间窗)
            String sign = CommonUtil.md5("YOUR_KSY_SECRET_KEY" + mTimeSec);

            mBuilder.setAppId("YOUR_KSY_APP_ID");
            mBuilder.setAccessKey("YOUR_KSY_ACCESS_KEY");
            mBuilder.setSecretKeySign(sign);
            mBuilder.setTimeSecond(mTimeSec);

            mBuilder.setSampleAudioRateInHz(44100);

            mBuilder.setEnableStreamStatModule(true);

            // 竖屏编码
            mBuilder.setDefaultLandscape(false);

            // The activity orientation is locked to portrait to match the portrait encoding chosen
            // on the builder.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            //不静音
            mBuilder.setMuteAudio(false);
            //前置摄像头镜像
            mBuilder.setFrontCameraMirror(true);
            mBuilder.setManualFocus(true);
            //关键帧时间间隔ms
            mBuilder.setIFrameInterval(5000);


        }


        mStreamer = new KSYStreamer(this);
        mStreamer.setConfig(mBuilder.build());
        // The preview draws into mStreamView, which initView made visible before calling this
        // method.
        mStreamer.setDisplayPreview(mStreamView);
        mStreamer.setOnStatusListener(mOnStatusListener);
        mStreamer.setOnLogListener(mOnLogListener);
        mStreamer.setOnNoiseSuppressionListener(mOnNsListener);
        mStreamer.enableDebugLog(true);
        mStreamer.setBeautyFilter(19);
    }

    /**
     * 播放初始化
     */
    private void setPlayerData() {
        // The surface callback attaches the player to the display only once the surface exists.
        SurfaceHolder holder = mPlayerView.getHolder();
        holder.addCallback(mSurfaceCallback);

        mPlayerView.setKeepScreenOn(true);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mMediaPlayer = new KSYMediaPlayer.Builder(mApp).build();
        // 1: 缩放适应
        mMediaPlayer.setVideoScalingMode(1);
        mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
        mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
        mMediaPlayer.setOnInfoListener(mOnInfoListener);
        mMediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangeListener);
        mMediaPlayer.setOnErrorListener(mErrorListener);
        mMediaPlayer.setOnSeekCompleteListener(mOnSeekCompletedListener);
        mMediaPlayer.setScreenOnWhilePlaying(true);
        mMediaPlayer.setBufferTimeMax(5.0f);
        try {
            // Preparation is asynchronous, so playback starts only in onPrepared. An IOException
            // here is just printed and leaves the player unprepared.
            mMediaPlayer.setDataSource(mRoomBean.getUrl());
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Links the player's display to the surface's lifetime, attaching it on create and detaching
     * it on destroy.
     */
    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Reapplies crop-fill scaling only while playing, because before that onPrepared sets
            // the same mode.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                // 2: 缩放并裁剪填满
                mMediaPlayer.setVideoScalingMode(2);
            }

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(null);
            }
        }
    };
    /**
     * Only shows a reconnecting notice; nothing in this listener restarts playback.
     */
    private IMediaPlayer.OnCompletionListener mOnCompletionListener = iMediaPlayer -> {
        AppMessage.makeAlertText(this, "正在重连中...").show();
    };

    public static void startActivity(RoomBean mRoomBean, Boolean reconnect, int videoBitrate, int videoResolution) {
        // The intent is started from the application context, which is why FLAG_ACTIVITY_NEW_TASK
        // is added below.
        Intent intent = new Intent(App.mContext, Av2Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ROOM_INFO, mRoomBean);
        intent.putExtra(VIDEO_RECONNECT, reconnect);
        intent.putExtra(VIDEO_BITRATE, videoBitrate);
        intent.putExtra(VIDEO_RESOLUTION, videoResolution);
        App.mContext.startActivity(intent);
    }

    public static void startActivity(RoomBean mRoomBean) {
        // This overload leaves out reconnect, bitrate and resolution, so getReconnect returns null
        // and setStreamData falls back to 0 for the other two.
        Intent intent = new Intent(App.mContext, Av2Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ROOM_INFO, mRoomBean);
        App.mContext.startActivity(intent);
    }

    /**
     * Returns null for a viewer, since the streamer is created only in the creator branch.
     */
    public KSYStreamer getStreamer() {
        return mStreamer;
    }

    public RoomBean getRoomInfo() {
        return mRoomBean;
    }

    public Boolean getReconnect() {
        return mReconnect;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key goes to the fragment first; default handling runs only for keys it leaves.
        return mFragment.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /**
     * Returns false for every info event, leaving each one unhandled.
     */
    public IMediaPlayer.OnInfoListener mOnInfoListener = (iMediaPlayer, what, extra) -> {

        return false;
    };

    private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangeListener = (mp, width, height, arg3, arg4) -> {
        // Example: after onPrepared stores 1280x720, a callback for 640x360 differs and finds a
        // stored size above 0, so the new size is stored and crop-fill is reapplied. A callback
        // that arrives while the stored size is still 0 is ignored.
        boolean videoSizeChanged = (width != mVideoWidth || height != mVideoHeight);
        boolean readyToPlay = (mVideoWidth > 0) && (mVideoHeight > 0);
        if (readyToPlay && videoSizeChanged) {
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            if (mMediaPlayer != null) {
                mMediaPlayer.setVideoScalingMode(2);
            }
        }
    };
    private IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            Log.e(TAG, "OnPreparedListener");

            mVideoWidth = mMediaPlayer.getVideoWidth();
            mVideoHeight = mMediaPlayer.getVideoHeight();

            mMediaPlayer.setVideoScalingMode(2);
            mMediaPlayer.start();

        }
    };
    private IMediaPlayer.OnErrorListener mErrorListener = (iMediaPlayer, what, extra) -> {
        // Only logs the error; code 1 gets its own message and every other code goes to the
        // generic message.
        switch (what) {
            case 1:
                LogUtil.e(TAG, "OnErrorListener, Error Unknown:" + what + ",extra:" + extra);
                break;
            default:
                LogUtil.e(TAG, "OnErrorListener, Error:" + what + ",extra:" + extra);
        }

        return false;
    };
    private IMediaPlayer.OnSeekCompleteListener mOnSeekCompletedListener = iMediaPlayer -> {
        Log.e(TAG, "onSeekComplete...");
    };

    @Override
    protected void onPause() {
        super.onPause();
        if (mStreamer != null) mStreamer.onPause();
        if (mMediaPlayer != null) mMediaPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mStreamer != null) mStreamer.onResume();
        if (mMediaPlayer != null) mMediaPlayer.start();
    }

    public OnStatusListener mOnStatusListener = new OnStatusListener() {

        @Override
        public void onStatus(int what, int arg1, int arg2, String msg) {
            switch (what) {
                // Codes -1007, 1000 and 3001 are posted to mHandler, but only 1000 has a case
                // there, where it starts the stream.
                case -1007:
                    mHandler.obtainMessage(what).sendToTarget();
                    break;
                case 0:
                    LogUtil.e(TAG, "推流成功");
                    break;
                case 1000:
                    mHandler.obtainMessage(what).sendToTarget();
                    LogUtil.e(TAG, "初始化完成");
                    break;
                case 3001:
                    mHandler.obtainMessage(what).sendToTarget();
                    break;

                // These two codes are dropped without a retry.
                case 3002:
                case 3003:
                    break;
                default:
                    // 出错后重设推流地址并每隔2秒尝试重新推流
                    if (msg != null) {
                        // Resets the push address to a fixed fallback when the room has none,
                        // otherwise to the room's own address. A null msg skips the whole
                        // reconnect.
                        if (TextUtils.isEmpty(mRoomBean.getPushurl())) {
                            mStreamer.updateUrl("rtmp://test.uplive.ksyun.com/live/androidtest");
                        } else {
                            mStreamer.updateUrl(mRoomBean.getPushurl());
                        }
                        // Once onDestroy has shut the executor down this is skipped, since a
                        // submit would then be rejected.
                        if (!executorService.isShutdown()) {
                            executorService.submit(() -> {
                                boolean res = false;

                                // Waits 2 s before each startStream attempt and repeats until one
                                // returns true, so a streamer that never succeeds keeps the worker
                                // busy until it is interrupted.
                                while (!res) {
                                    try {
                                        Thread.sleep(2000);// 延时
                                        if (mStreamer.startStream())
                                            res = true;
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                }

                            });
                        }
                    }
                    break;
            }
        }

    };

//---------------------------------------------------------- 日志回调 --------------------------------------------------------//

    private OnLogEventListener mOnLogListener = new OnLogEventListener() {
        @Override
        public void onLogEvent(StringBuffer singleLogContent) {
            LogUtil.e(TAG, "***onLogEvent : " + singleLogContent.toString());
        }
    };

//---------------------------------------------------------- Ns回调 --------------------------------------------------------//

    private OnNoiseSuppressionListener mOnNsListener = new OnNoiseSuppressionListener() {
        @Override
        public short[] onFilterNoise(short[] audioData, int length) {
            return audioData;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mStreamer != null) mStreamer.onDestroy();
        if (mMediaPlayer != null) mMediaPlayer.release();

        executorService.shutdownNow();
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);

    }

}
