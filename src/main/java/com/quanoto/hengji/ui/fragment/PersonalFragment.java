/*
 * Shows the signed-in user's profile screen. It fetches the current user from the server, stores
 * the result in App, fills the bound views, and routes taps either to other activities or to list
 * fragments swapped into R.id.realAllContent. The floating button starts a go-live chain:
 * queryLive picks between opening ReleaseActivity, starting the live activity at once, or showing
 * a popup for the fetched room. Choosing live in that popup requests a room number and asks IMUtil
 * to create a chat group. It then waits for a CREATE_AVCHATGROUP_ACTION broadcast carrying
 * groupId, reports the start to the server, and opens Av2Activity. mRoomBean, mRoomNum, mGroupId
 * and popupWindow carry state between these asynchronous steps.
 */
package com.quanoto.hengji.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.gson.reflect.TypeToken;
import com.quanoto.hengji.R;
import com.quanoto.hengji.bean.RoomBean;
import com.quanoto.hengji.bean.UserBean;
import com.quanoto.hengji.bean.UserSecurity;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.global.ImageLoaderOptions;
import com.quanoto.hengji.http.request.RequestCallback;
import com.quanoto.hengji.message.MessageEvent;
import com.quanoto.hengji.support.util.IMUtil;
import com.quanoto.hengji.support.util.ImageUtil;
import com.quanoto.hengji.support.util.JsonUtil;
import com.quanoto.hengji.support.util.SPUtil;
import com.quanoto.hengji.support.util.Util;
import com.quanoto.hengji.ui.activity.ApplyCreateActivity;
import com.quanoto.hengji.ui.activity.Av2Activity;
import com.quanoto.hengji.ui.activity.PersonalDataActivity;
import com.quanoto.hengji.ui.activity.RechargeActivity;
import com.quanoto.hengji.ui.activity.ReleaseActivity;
import com.quanoto.hengji.ui.activity.SettingActivity;
import com.quanoto.hengji.widget.AppMessage.AppMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人界面
 */
public class PersonalFragment extends Fragment implements View.OnClickListener {
    private String TAG = PersonalFragment.class.getSimpleName();
    /**
     * These fields are filled by ButterKnife.bind in onCreateView and nulled by ButterKnife.unbind
     * in onDestroyView, so they are only usable while the view exists. The getCurrentUser callback
     * checks getView() before touching them for this reason.
     */
    @Bind(R.id.personal_diamond)            TextView mSendDiamond;
    @Bind(R.id.personal_auth)               TextView mAuthentication;
    @Bind(R.id.personal_update)             ImageView mUpdate;
    @Bind(R.id.personal_income_text)        TextView mDiamondText;
    @Bind(R.id.personal_center_proceeds)    TextView mTvProceeds;
    @Bind(R.id.personal_headImage)          CircularImageView mHeadImage;
    @Bind(R.id.personal_category)           ImageView mCategory;
    @Bind(R.id.personal_name)               TextView mName;
    @Bind(R.id.personal_id)                 TextView mID;
    @Bind(R.id.personal_gender)             ImageView mSex;
    @Bind(R.id.personal_signature)          TextView mSignature;
    @Bind(R.id.personal_programme_text)     TextView mTvProgramme;
    @Bind(R.id.personal_programme)          RelativeLayout mProgramme;
    @Bind(R.id.personal_fans_num)           TextView mFans;
    @Bind(R.id.personal_follow_num)         TextView mFollow;
    @Bind(R.id.personal_balance)            TextView mBalance;
    @Bind(R.id.personal_income)             PercentRelativeLayout mProceeds;
    @Bind(R.id.personal_setting)            PercentRelativeLayout mSetting;
    @Bind(R.id.personal_float)              FloatingActionButton mFloatingActionButton;
    @Bind(R.id.personal_center_percent_diamond)
    PercentRelativeLayout mMyDiamond;

    /**
     * Starts as App's copy in initData and is replaced by each successful getCurrentUser response.
     * onClick, queryStatus and DeleteParade read the user and access token from it.
     */
    private UserSecurity mUserSecurity;
    private UserBean mUserInfo;
    /**
     * True when the user's type equals "p". In that case setUserInfo hides the category, programme
     * and proceeds views, and a tap on the income row opens ApplyCreateActivity only then.
     */
    private boolean mIsCreate;
    /**
     * Request code passed when opening PersonalDataActivity; onActivityResult refreshes the
     * profile views only for this code.
     */
    public static final int PERSONAL_OK = 200;

    private Context mContext;
    private App mApp;
    /**
     * Set by the queryLive response, parsed again in showInitPopupWindow, and replaced by the
     * startLive response. startLive hands whatever it holds at that moment to Av2Activity.
     */
    private RoomBean mRoomBean;
    private String mHeadImagePath, mImageFile;
    /**
     * mRoomNum comes from the createRoomNum callback and mGroupId from the broadcast;
     * pushDataToServer sends both, so both must be set before it runs.
     */
    private String start_date,mRoomNum, mGroupId;
    private ImageUtil mImageUtil;
    /**
     * Taken from the room shown in the popup; DeleteParade sends it as liveId.
     */
    private String mLiveId;
    /**
     * Non-null only while the popup is showing. Every path that closes it, whether a button or a
     * touch, dismisses it and then sets it to null, so the touch listener's null check stops a
     * second dismiss.
     */
    private PopupWindow popupWindow;
    public static final int MSG_CREATEROOM_TIMEOUT = 1;
    public static final int MAX_TIMEOUT = 5000;
    public static final int MSG_CREATEROOM_SERVER_OK = 2;
    /**
     * mBroadcastReceiver only acts on intents with this action, and registerReceiver filters on
     * it.
     */
    public static final String CREATE_AVCHATGROUP_ACTION = "createAvChatAction";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent and not attached here; the fragment manager attaches the
        // returned view.
        View v = inflater.inflate(R.layout.fragment_personal, null);
        // Paired with the unregister in onDestroyView, so the fragment receives MessageEvent only
        // while its view exists.
        EventBus.getDefault().register(this); // 注册EventBus
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mApp and mContext have to be assigned before initData, which reads mApp straight away.
        mApp = (App)getActivity().getApplication();
        mContext = getActivity();
        initData();
        initView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the fragment is shown again through a show/hide transaction, the user is refetched
        // so counts and balance are current.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getCurrentUser();
        }
    }

    private void initData(){
        mImageUtil = new ImageUtil();
        // Holds App's cached copy until getCurrentUser's asynchronous response replaces it. The
        // views are filled only in that callback, not here.
        mUserSecurity = mApp.getUserSecurity();
        getCurrentUser();
    }

    private void initView(){
        // All these taps land in onClick's switch on view ID; the popup buttons register the same
        // listener in showInitPopupWindow.
        mFans.setOnClickListener(this);
        mFollow.setOnClickListener(this);
        mUpdate.setOnClickListener(this);
        mSetting.setOnClickListener(this);
        mProceeds.setOnClickListener(this);
        mMyDiamond.setOnClickListener(this);
        mHeadImage.setOnClickListener(this);
        mProgramme.setOnClickListener(this);
        mFloatingActionButton.setOnClickListener(this);
    }

    private void registerReceiver(){
        //注册监听器；弹框被返回键关掉时没有注销，先注销，只注册一次
        IntentFilter filter = new IntentFilter();
        // Only this action passes the filter. LocalBroadcastManager keeps the broadcast inside
        // this app's process.
        filter.addAction(CREATE_AVCHATGROUP_ACTION);
        LocalBroadcastManager.getInstance(mApp).unregisterReceiver(mBroadcastReceiver);
        LocalBroadcastManager.getInstance(mApp).registerReceiver(mBroadcastReceiver,filter);
    }


    /**
     * 设置用户信息
     */
    private void setUserInfo(){
        mHeadImagePath = "/sdcard/Image/" + mUserSecurity.getId() + "_headImage.jpg";
        mImageFile = "file://" + mHeadImagePath;
        mUserInfo = mUserSecurity.getUser();
        // Name, gender, signature and the diamonds-sent total are read from SPUtil rather than the
        // server response. Fan, follow and video counts come from mUserInfo instead.
        String name = SPUtil.getString("nickName");
        String gender = SPUtil.getString("gender");
        String signature = SPUtil.getString("signature");
        String expend = SPUtil.getString("expend");
        String fansCount = String.valueOf(mUserInfo.getFansCount());
        String followCount = String.valueOf(mUserInfo.getFollowCount());
        String videoCount = String.valueOf(mUserInfo.getVideoCount());
        // For example, an expend value of "30" gives "送出：30钻石".
        String diamond = "送出："+expend+"钻石";

        // Gender "1" selects the male icon and "2" the female icon; any other value leaves the
        // icon unchanged.
        switch (gender){
            case "1":
                mSex.setImageResource(R.drawable.icon_male);
                break;
            case "2":
                mSex.setImageResource(R.drawable.icon_female);
                break;
        }

        mTvProceeds.setText(String.valueOf(mUserSecurity.getIncome()));
        mIsCreate = "p".equals(mUserInfo.getType());
        // In this branch mAuthentication and the floating button keep the visibility that the
        // layout or an earlier call gave them.
        if (mIsCreate) {
            mCategory.setVisibility(View.GONE);
            mProgramme.setVisibility(View.GONE);
            mTvProceeds.setVisibility(View.GONE);
            mDiamondText.setText("申请成为主播");
            mProgramme.setVisibility(View.GONE);
        } else {
            mCategory.setVisibility(View.VISIBLE);
            mProgramme.setVisibility(View.VISIBLE);
            mProgramme.setVisibility(View.VISIBLE);
            mTvProceeds.setVisibility(View.VISIBLE);
            mAuthentication.setVisibility(View.VISIBLE);
            mFloatingActionButton.setVisibility(View.VISIBLE);
            mDiamondText.setText("我的收益");
            String auth = mUserSecurity.getUser().getAuth();
            // A null or empty auth string shows the placeholder text instead of an empty label.
            if (auth == null || "".equals(auth)) {
                mAuthentication.setText("认证：暂无认证");
            } else {
                mAuthentication.setText("认证：" + auth);
            }
        }
        mID.setText("ID：" + mUserSecurity.getId());
        mFans.setText("粉丝 " + fansCount);
        mFollow.setText("关注 " + followCount);
        mTvProgramme.setText(videoCount);
        mName.setText(name);
        mBalance.setText(String.valueOf(mUserSecurity.getBalance()));
        mSignature.setText(signature);
        mSendDiamond.setText(diamond);
        String headImage = mUserInfo.getHeadImage();
        // The tag holds the URL shown by the previous call. When the server URL is unchanged, the
        // image is loaded from the local file; otherwise ImageLoader fetches the URL. On the first
        // call the tag is null, so equals is false and the URL is always fetched.
        if (headImage.equals(mHeadImage.getTag())) {
            mImageUtil.setImage(mImageFile, mHeadImage);
        } else {
            ImageLoader.getInstance().displayImage(headImage,mHeadImage, ImageLoaderOptions.headImage);
        }
        // The tag is updated after the choice, so the next call compares against the URL just
        // displayed.
        mHeadImage.setTag(headImage);
    }

    @Override
    public void onClick(View v) {
        // The bundle is built on every click, but only the fans, follow and programme fragments
        // receive it as arguments.
        Bundle bundle = new Bundle();
        bundle.putSerializable("user",mUserSecurity.getUser());
        bundle.putBoolean("show_title",true);
        switch (v.getId()){
            case R.id.popupWindow_live:
                // This starts the asynchronous room, group and server chain. Unlike the update and
                // delete buttons, it leaves the receiver registered so the group-created broadcast
                // can still arrive.
                createRoomNum();
                popupWindow.dismiss(); // 关闭对话框
                popupWindow = null;
                break;
            case R.id.popupWindow_update:
                Intent intentUpdate = new Intent(getActivity(), ReleaseActivity.class);
                intentUpdate.putExtra("getIsUpdate", true);
                intentUpdate.putExtra("paradeInfo", mRoomBean);
                mContext.startActivity(intentUpdate);
                // The receiver is unregistered here because editing does not go live, so no group
                // broadcast is expected.
                LocalBroadcastManager.getInstance(mApp).unregisterReceiver(mBroadcastReceiver);
                popupWindow.dismiss(); // 关闭对话框
                popupWindow = null;
                break;
            case R.id.popupWindow_delete:
                DeleteParade();
                LocalBroadcastManager.getInstance(mApp).unregisterReceiver(mBroadcastReceiver);
                popupWindow.dismiss(); // 关闭对话框
                popupWindow = null;
                break;
            case R.id.personal_update:
                Intent update = new Intent(App.mContext,PersonalDataActivity.class);
                // Opened for a result so onActivityResult can refresh name, signature, auth,
                // gender and head image when the user returns.
                startActivityForResult(update, PERSONAL_OK);
                break;
            case R.id.personal_fans_num:
                FansListFragment fansListFragment = new FansListFragment();
                fansListFragment.setArguments(bundle);
                // replaceFragment adds the transaction to the back stack, so Back returns to this
                // screen.
                replaceFragment(fansListFragment);
                break;
            case R.id.personal_follow_num:
                FollowListFragment followListFragment = new FollowListFragment();
                followListFragment.setArguments(bundle);
                replaceFragment(followListFragment);
                break;
            case R.id.personal_center_percent_diamond:
                // 进入充值页面
                Intent intent = new Intent(App.mContext, RechargeActivity.class);
                startActivity(intent);
                break;
            case R.id.personal_income:
                // Taps on the income row do nothing unless the user's type is "p".
                if (mIsCreate) {
                    startActivity(new Intent(mApp, ApplyCreateActivity.class));
                }
                break;
            case R.id.personal_programme:
                VideoListFragment videoListFragment = new VideoListFragment();
                videoListFragment.setArguments(bundle);
                replaceFragment(videoListFragment);
                break;
            case R.id.personal_setting:
                Intent setting = new Intent(App.mContext, SettingActivity.class);
                startActivity(setting);
                break;
            case R.id.personal_float:
                // The tapped button is passed along as the anchor that showAtLocation later needs.
                queryStatus(v);
                break;
        }
    }

    /**
     * 查询用户状态
     */
    private void queryStatus(final View v){
        HashMap<String,String> params = new HashMap<>();
        // The access token is the only parameter.
        params.put("access-token",mUserSecurity.getAuthmark());
        App.mHttpHandle.queryLive(params, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    String code = object.getString("code");
                    // Only code "10000" leads to any action; other codes and parse errors end
                    // silently.
                    if ("10000".equals(code)){
                       String resultStr = object.getString("result");
                       mRoomBean = JsonUtil.parseJsonToBean(resultStr, RoomBean.class);
                        // A null parse result opens ReleaseActivity with no room attached.
                        if (mRoomBean ==null) {
                            startActivity(new Intent(mApp, ReleaseActivity.class));
                        } else {
                            // Status "1" goes live straight away with this room; status "2" shows
                            // the popup; any other status does nothing.
                            switch (mRoomBean.getStatus()) {
                                case "1":
                                    startLive();
                                    break;
                                case "2":
                                    showInitPopupWindow(v,resultStr);
                                    break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 是否需要预约弹框
     */
    private void showInitPopupWindow(View v,String result) {
        // Registered before the popup appears so the group-created broadcast that follows the live
        // button is caught.
        registerReceiver();
        View popupWindowView = View.inflate(getContext(), R.layout.dialog_bespeak, null);
        ImageView cover = (ImageView)popupWindowView.findViewById(R.id.popupWindow_cover);
        ImageView headImage = (ImageView)popupWindowView.findViewById(R.id.popupWindow_headImage);
        TextView name = (TextView)popupWindowView.findViewById(R.id.popupWindow_name);
        TextView title = (TextView)popupWindowView.findViewById(R.id.popupWindow_title);
        TextView view = (TextView)popupWindowView.findViewById(R.id.popupWindow_day);
        TextView time = (TextView)popupWindowView.findViewById(R.id.popupWindow_time);
        LinearLayout live_go = (LinearLayout)popupWindowView.findViewById(R.id.popupWindow_live),
                live_update = (LinearLayout)popupWindowView.findViewById(R.id.popupWindow_update),
                live_delete = (LinearLayout)popupWindowView.findViewById(R.id.popupWindow_delete);

        // The result text is compared with the literal "null". The popup below is still built and
        // shown in both branches.
        if (!"null".equals(result)) {
            mRoomBean = JsonUtil.parseJsonToBean(result,RoomBean.class);
            // mLiveId is what the delete button later sends to the server.
            mLiveId =mRoomBean.getId();
            mLiveId = mRoomBean.getId();
            ImageUtil.displayImage(mRoomBean.getPosterImg(),cover,ImageLoaderOptions.fadein);
            ImageUtil.displayImage(mRoomBean.getUser().getHeadImage(),headImage,ImageLoaderOptions.fadein);
            name.setText(mRoomBean.getUser().getNickName());
            title.setText(mRoomBean.getTitle());
            String createTime = mRoomBean.getStartbjStr();
            time.setText(createTime);
        } else {
            Intent intent = new Intent(mApp,ReleaseActivity.class);
            startActivity(intent);
        }
        live_go.setOnClickListener(this);
        live_update.setOnClickListener(this);
        live_delete.setOnClickListener(this);
        // The last argument makes the popup focusable. MATCH_PARENT in both directions makes it
        // cover the window, and it is anchored to the bottom of the tapped view's window.
        popupWindow =new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // A touch that no child button consumes reaches this listener. It closes the popup and
        // drops the receiver, because no group broadcast is expected after dismissal.
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    LocalBroadcastManager.getInstance(mApp).unregisterReceiver(mBroadcastReceiver);
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                // Returning false leaves the touch unconsumed, so normal view handling continues.
                return false;
            }
        });
    }

    private void replaceFragment(Fragment f){
        // getFragmentManager returns the manager that holds this fragment, so R.id.realAllContent
        // must be a container that manager can reach.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.realAllContent, f);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * 获取当前用户
     */
    public void getCurrentUser(){
        HashMap<String,String> params = new HashMap<>();
        // The token is read from mApp rather than the field, since the field is replaced inside
        // this callback.
        params.put("access-token", mApp.getUserSecurity().getAuthmark());
        App.mHttpHandle.getUser(params, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    // The result is parsed before the code is checked, so a result that isn't a
                    // JSON object throws JSONException and is caught below even when the code is
                    // not "10000".
                    String  code = object.getString("code"),resultStr = object.getString("result"),
                            jsonUser,jsonList;
                    JSONObject result = new JSONObject(resultStr);
                    jsonUser = result.getString("userSecurity");
                    jsonList = result.getString("followIds");
                    if (code.equals("10000")) {
                        mUserSecurity = JsonUtil.parseJsonToBean(jsonUser,UserSecurity.class);
                        // followIds is parsed as a list of strings through a Gson TypeToken.
                        List<String> followList = (List<String>) JsonUtil.parseJsonToList(jsonList,new TypeToken<ArrayList<String>>(){}.getType());
                        // Writing back to App makes the fresh user and follow list visible to the
                        // rest of the app, even when the view is gone.
                        mApp.setUserSecurity(mUserSecurity);
                        mApp.setFollowList(followList);
                        if (getView() != null) setUserInfo(); // 界面已销毁时只存数据
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 删除直播间
     */
    private void DeleteParade(){
        HashMap<String,String> params = new HashMap<>();
        // Sends mLiveId from the popup; the success code only shows a toast, and any other outcome
        // shows nothing.
        params.put("access-token",mUserSecurity.getAuthmark());
        params.put("liveId", mLiveId);
        App.mHttpHandle.dissolveParade(params, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    String code = object.getString("code");
                    if ("10000".equals(code)){
                        AppMessage.makeAlertText(getActivity(),getString(R.string.TEXT_DEL_SUCC)).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 创建房间号码
     */
    public void createRoomNum(){
        HashMap<String,String> params = new HashMap<>();
        // Sent with an empty parameter map; the room number comes back as the result string.
        App.mHttpHandle.getRoomNumber(params, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    String code = jsonObject.getString("code");
                    if ("10000".equals(code)){
                        mRoomNum = jsonObject.getString("result");
                        // The group is named by the room number plus a suffix, e.g. room 1234
                        // gives "1234直播间". The chain continues only when a
                        // CREATE_AVCHATGROUP_ACTION broadcast with a groupId reaches
                        // mBroadcastReceiver.
                        IMUtil.getInstance().createAVChatGroup(mRoomNum+"直播间");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 把开始直播的数据通知服务器
     */
    private void pushDataToServer(){
        // The start date is stored in the field and also sent to the server.
        start_date = Util.getDate();
        Map<String, String> params = new HashMap<>();
        // These parameters mix values from earlier steps (mRoomNum, mGroupId) with fields of
        // mRoomBean, so this must run only after both the room number and group ID are known.
        params.put("roomnum" , mRoomNum);
        params.put("status", "1");
        params.put("posterImg", mRoomBean.getPosterImg());
        params.put("title", mRoomBean.getTitle());
        params.put("subtitle", mRoomBean.getSubtitle());
        params.put("groupId", mGroupId);
        params.put("startDate", start_date);
        params.put("liveId",mRoomBean.getId());
        params.put("direction",mRoomBean.getDirection());
        App.mHttpHandle.startLive(params, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    if (object.getString("code").equals("10000")) {
                        // The server's copy of the room replaces the local one before startLive
                        // passes it on.
                        mRoomBean = JsonUtil.parseJsonToBean(object.getString("result"),RoomBean.class);
                        // The receiver is dropped before going live, so a repeated broadcast
                        // cannot start a second push.
                        LocalBroadcastManager.getInstance(mApp).unregisterReceiver(mBroadcastReceiver);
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
        // Both values are fixed non-empty strings, so the isEmpty checks below never replace them,
        // and 800 and 1 are always passed on.
        String savedBitrateString = "800";
        String savedResolutionString = "1";
        if (TextUtils.isEmpty(savedBitrateString)) {
            savedBitrateString = "800";
        }

        if (TextUtils.isEmpty(savedResolutionString)) {
            savedResolutionString = "1";
        }

        int bitRate = Integer.valueOf(savedBitrateString);
        int resolution = Integer.valueOf(savedResolutionString);
        // Marks the app as the creator before the live activity opens.
        mApp.setCreator(true);
        Av2Activity.startActivity(mRoomBean,true, bitRate, resolution);
    }

    @Subscribe
    public void onEventMainThread(MessageEvent event) {
        String msg = event.message;
        // The event's message becomes the follow count, e.g. "5" shows "关注 5".
        mFollow.setText("关注 "+msg);
    }

    /**
     * 监听创建群组广播
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Switching on the action means any other action reaching this receiver is ignored.
            switch (intent.getAction()){
                case CREATE_AVCHATGROUP_ACTION:
                    mGroupId = intent.getStringExtra("groupId");
                    // A null or empty group ID stops the chain here and leaves the receiver
                    // registered.
                    if (mGroupId != null &&mGroupId.length() >0 ){
                        pushDataToServer();
                    }
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so the refresh runs whenever PersonalDataActivity returns
        // under this code.
        switch (requestCode) {
            case PERSONAL_OK:
                // The head image is reloaded from the local file path rather than the server URL,
                // and the texts come from SPUtil.
                mImageUtil.setImage(mImageFile,mHeadImage);
                String name = SPUtil.getString("nickName");
                mName.setText(name);
                String signature = SPUtil.getString("signature");
                mSignature.setText(signature);
                String auth = SPUtil.getString("auth");
                // Unlike setUserInfo, an empty auth here shows the label with nothing after it.
                mAuthentication.setText("认证：" + auth);
                String gender = SPUtil.getString("gender");
                // The gender icon follows the same "1" and "2" mapping as setUserInfo.
                switch (gender){
                    case "1":
                        mSex.setImageResource(R.drawable.icon_male);
                        break;
                    case "2":
                        mSex.setImageResource(R.drawable.icon_female);
                        break;
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Unregistering from onDestroyView covers the case where the popup path never
            // unregistered the receiver.
            LocalBroadcastManager.getInstance(mApp).unregisterReceiver(mBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            // 广播接收器未注册或已注销
        }
        // This pairs with the register in onCreateView. After unbind the bound fields are null,
        // which is why getCurrentUser checks getView() first.
        EventBus.getDefault().unregister(this);
        ButterKnife.unbind(this);
    }
}
