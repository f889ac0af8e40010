/*
 * Collects the settings for a new live broadcast and starts it through a chain of asynchronous
 * steps. The user enters a title, picks a label and a direction, and chooses a cover image, which
 * is cropped, saved to a per-user file and uploaded. The upload returns a key. Tapping the begin
 * button validates the input and requests a room number. With that number an AV chat group is
 * created, and its groupId comes back through a local broadcast. The receiver then posts all
 * collected fields to the server, and on success it launches Av2Activity and finishes the host
 * activity. State passes between these steps only through this fragment's fields.
 */
package com.quanoto.hengji.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.quanoto.hengji.R;
import com.quanoto.hengji.bean.ImageConstant;
import com.quanoto.hengji.bean.RoomBean;
import com.quanoto.hengji.bean.UserSecurity;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.http.request.RequestCallback;
import com.quanoto.hengji.support.util.IMUtil;
import com.quanoto.hengji.support.util.ImageUtil;
import com.quanoto.hengji.support.util.JsonUtil;
import com.quanoto.hengji.support.util.ToastUtil;
import com.quanoto.hengji.support.util.Util;
import com.quanoto.hengji.ui.activity.Av2Activity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveStartFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private static final String TAG = LiveStartFragment.class.getSimpleName();
    /**
     * These bound views are assigned in onCreateView by the generated binder and are null again
     * after onDestroyView.
     */
    @Bind(R.id.start_title)
    EditText mTitle;
    @Bind(R.id.start_videoBitrate)
    EditText mBitrate;
    @Bind(R.id.start_videoResolution)
    EditText mResolution;
    @Bind(R.id.start_cover)
    RoundedImageView mCover;
    @Bind(R.id.start_label)
    RadioGroup mLabel;
    @Bind(R.id.start_direction)
    RadioGroup mDirection;
    /**
     * This is the only action the receiver is registered for. The broadcast is expected to carry
     * the new group's id in the "groupId" extra.
     */
    public static final String CREATE_AVCHATGROUP_ACTION = "createAvChatAction";

    private App mApp;
    private UserSecurity mSelfUserInfo;
    private ImageUtil mImageUtil;
    /**
     * Holds the upload key of the cover image, set in the upload callback and sent as posterImg.
     * It stays null until an upload succeeds.
     */
    private String key;
    private String mTitleString;
    /**
     * Holds the room number from the server, set in createRoomNum's callback and reused by
     * pushDataToServer.
     */
    private String mRoomNum;
    /**
     * Holds the text of the checked label. It stays null until a label is picked, and beginLive
     * refuses to continue while it is empty.
     */
    private String mIntroString;
    private String groupId;
    /**
     * Holds "1" for vertical or "2" for landscape, following the direction RadioGroup.
     */
    private String mDirectionString;
    private String mImagePath;
    private String mImageUri;
    private RoomBean mRoomBean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_start, container, false);
        // The fields must be bound here because onViewCreated uses them right after this returns.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData runs first so that mApp, mImageUtil and the default direction exist before the
        // listeners can fire.
        initData();
        initView();
    }

    private void initView() {
        // The vertical button is checked before the listener is attached at the end of this
        // method, so this call does not reach onCheckedChanged. The matching "1" comes from
        // initData instead.
        mDirection.check(R.id.start_vertical);
        // The begin button belongs to the host activity's layout, not to this fragment's view, so
        // the activity's content must already hold release_begin.
        TextView begin = (TextView) getActivity().findViewById(R.id.release_begin);
        begin.setOnClickListener(this);
        mCover.setOnClickListener(this);
        mLabel.setOnCheckedChangeListener(this);
        mDirection.setOnCheckedChangeListener(this);

    }

    private void initData() {
        Activity activity = getActivity();
        // The receiver is registered in-app only (IMUtil sends the groupId locally) and must be
        // unregistered in onDestroyView. Each onViewCreated registers once, paired with that one
        // unregister.
        mApp = (App) activity.getApplicationContext();
        mImageUtil = new ImageUtil();
        mSelfUserInfo = mApp.getUserSecurity();
        mImagePath = "/sdcard/Image/" + mSelfUserInfo.getId() + "_cover.jpg";
        mImageUri = "file://" + mImagePath;
        mDirectionString = "1";
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CREATE_AVCHATGROUP_ACTION);
        LocalBroadcastManager.getInstance(mApp).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.release_begin:
                beginLive();
                break;
            case R.id.start_cover:
                String coverName = "tempImage0.jpg";
                mImageUtil.showSelectPhotoForm(this, coverName, getActivity());
                break;
        }
    }

    /**
     * 开始直播
     */
    private void beginLive() {
        // The checks run in order: title, then label, then cover. The first failure shows its
        // toast and stops, and only input that passes all three goes on to request a room.
        mTitleString = mTitle.getText().toString().trim();
        if (TextUtils.isEmpty(mTitleString)) {
            ToastUtil.showToast(mApp.getString(R.string.TEXT_EMPTY_TITLE));
        } else if (TextUtils.isEmpty(mIntroString)) {
            ToastUtil.showToast(mApp.getString(R.string.TEXT_EMPTY_LABEL));
        } else if (App.isSameDrawable(mCover, R.drawable.icon_cover_bg)) {
            ToastUtil.showToast(mApp.getString(R.string.TEXT_EMPTY_COVER));
        } else {
            createRoomNum();
        }
    }

    /**
     * 获取房间号
     */
    public void createRoomNum() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access-token", mSelfUserInfo.getAuthmark());
        // Only a response whose code is "10000" moves the flow on. Any other code, or malformed
        // JSON, ends it with no message to the user.
        App.mHttpHandle.getRoomNumber(params, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    String code = jsonObject.getString("code");
                    if ("10000".equals(code)) {
                        mRoomNum = jsonObject.getString("result");
                        // The chain does not continue here. It resumes when mBroadcastReceiver
                        // gets CREATE_AVCHATGROUP_ACTION with the new groupId.
                        IMUtil.getInstance().createAVChatGroup(mRoomNum + "直播间");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 将直播信息传至服务器
     */
    private void pushDataToServer() {
        String start_date = Util.getDate();
        // Every value is gathered from an earlier step: the room number from createRoomNum, the
        // key from the cover upload, the title and label from beginLive and onCheckedChanged, and
        // the groupId from the broadcast.
        Map<String, String> params = new HashMap<>();
        params.put("roomnum", mRoomNum);
        params.put("status", "1");
        params.put("posterImg", key);
        params.put("title", mTitleString);
        params.put("subtitle", mIntroString);
        params.put("groupId", groupId);
        params.put("startDate", start_date);
        params.put("direction", mDirectionString);
        App.mHttpHandle.startLive(params, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // The isAdded check stops startLive from calling getActivity() after the
                    // fragment has been detached while the request was in flight.
                    if (jsonObject.getString("code").equals("10000") && isAdded()) {
                        mRoomBean = JsonUtil.parseJsonToBean(jsonObject.getString("result"), RoomBean.class);
                        startLive();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 开始直播
     */
    private void startLive() {
        String bitrate = mBitrate.getText().toString().trim();
        String resolution = mResolution.getText().toString().trim();
        // Blank fields fall back to defaults. For example, a bitrate of "  " trims to "" and
        // becomes "800", and an empty resolution becomes "1".
        if (TextUtils.isEmpty(bitrate)) {
            bitrate = "800";
        }
        if (TextUtils.isEmpty(resolution)) {
            resolution = "1";
        }
        mApp.setCreator(true);
        // The creator flag is set before the live activity is launched with the parsed room data.
        // The host activity then finishes, so the user does not return to this form.
        Av2Activity.startActivity(mRoomBean, false, Integer.valueOf(bitrate), Integer.valueOf(resolution));
        getActivity().finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.tab_11:
                mIntroString = "娱乐";
                break;
            case R.id.tab_12:
                mIntroString = "户外";
                break;
            case R.id.tab_13:
                mIntroString = "大杂烩";
                break;
            case R.id.start_vertical:
                mDirectionString = "1";
                break;
            case R.id.start_landscape:
                mDirectionString = "2";
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 11 crops the image at ImageConstant.imageUri, and request 13 crops the Uri
        // returned in the result data. Both crops come back as request 6709. A cancelled pick or a
        // crop without RESULT_OK does nothing.
        switch (requestCode) {
            case 6709:
                if (resultCode == Activity.RESULT_OK) {
                    Uri resultUri = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                    // The cropped image is copied to mImagePath and then uploaded. The returned
                    // key is kept for pushDataToServer.
                    ImageUtil.saveImageFromUri(resultUri.toString(),mImagePath);
                    ImageUtil.sendImageToServer(mSelfUserInfo.getId(),
                            mImagePath, "cover",
                            new RequestCallback<String>() {
                                @Override
                                public void onSuccess(String key_c) {
                                    key=key_c;
                                    // The cover is shown from the fixed local file URI, and both
                                    // image caches are then cleared. Because every crop writes to
                                    // the same URI, a cached copy would otherwise show the
                                    // previous cover.
                                    ImageUtil.displayImage(mImageUri, mCover, null);
                                    ImageLoader.getInstance().clearMemoryCache();
                                    ImageLoader.getInstance().clearDiskCache();
                                }
                            });
                }
                break;

            case 11:
                if (resultCode != Activity.RESULT_CANCELED) {
                    mImageUtil.beginCrop(this, ImageConstant.imageUri);
                }
                break;

            case 13:
                if (resultCode != Activity.RESULT_CANCELED) {
                    Uri originalUri = data.getData();
                    mImageUtil.beginCrop(this, originalUri);

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // This unregister pairs with the registration in initData.
        LocalBroadcastManager.getInstance(mApp).unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case CREATE_AVCHATGROUP_ACTION:
                    groupId = intent.getStringExtra("groupId");
                    // A missing or empty groupId ends the start flow silently.
                    if (groupId != null && groupId.length() > 0)
                        pushDataToServer();
                    break;
            }
        }
    };
}
