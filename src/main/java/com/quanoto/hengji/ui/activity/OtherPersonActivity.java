/*
 * Shows another user's profile from a UserBean passed in the launching intent, and lets the viewer
 * follow that user and open their fans or follow lists. onCreate binds the views first. Then
 * initData loads the bean, the app's follow list and the current user's credentials, and only
 * after that initView fills the screen, because it reads all three. Tapping the fans or follow
 * count swaps a list fragment into the other_all container on the back stack. For users of type
 * "v", a network query loads their live room into a LiveInfoHolder or shows an empty image
 * instead.
 */
package com.quanoto.hengji.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.quanoto.hengji.R;
import com.quanoto.hengji.bean.RoomBean;
import com.quanoto.hengji.bean.UserBean;
import com.quanoto.hengji.bean.UserSecurity;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.global.ImageLoaderOptions;
import com.quanoto.hengji.http.request.RequestCallback;
import com.quanoto.hengji.support.util.FollowUtil;
import com.quanoto.hengji.support.util.ImageUtil;
import com.quanoto.hengji.support.util.JsonUtil;
import com.quanoto.hengji.ui.adapter.holder.LiveInfoHolder;
import com.quanoto.hengji.ui.fragment.FansListFragment;
import com.quanoto.hengji.ui.fragment.FollowListFragment;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherPersonActivity extends FragmentActivity implements View.OnClickListener {
    //Tag
    private static final String TAG = OtherPersonActivity.class.getSimpleName();
    //常量
    public static final String PERSON_INFO = "person_info";
    //关注列表
    private List<String> mFollowList;

    /**
     * Supplies the access token sent with follow and unfollow requests.
     */
    private UserSecurity mCurrentUser;

    @Bind(R.id.other_diamond)
    TextView mDiamond;
    @Bind(R.id.other_headImage)
    CircularImageView mHeadImage;
    @Bind(R.id.other_category)
    ImageView mCategory;
    @Bind(R.id.other_name)
    TextView mName;
    @Bind(R.id.other_gender)
    ImageView mSex;
    @Bind(R.id.other_signature)
    TextView mSignature;
    @Bind(R.id.other_id)
    TextView mID;
    @Bind(R.id.other_back)
    ImageView mBack;
    @Bind(R.id.other_fans_num)
    TextView mFansNum;
    @Bind(R.id.other_follow_num)
    TextView mFollowNum;
    @Bind(R.id.other_follow)
    TextView mFollow;
    @Bind(R.id.other_holder_container)
    LinearLayout mHolder;
    @Bind(R.id.other_empty)
    ImageView mEmpty;

    /**
     * Created in initView, where its view is added to mHolder; getUserLive later hands it the
     * room.
     */
    private LiveInfoHolder mLiveInfoHolder;

    private App mApp;

    /**
     * The profile being shown, read from the intent and never replaced, so every click and request
     * uses the same user.
     */
    private UserBean mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_person);
        // Must come before initData and initView, which use the @Bind fields.
        ButterKnife.bind(this);
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        mApp = (App) getApplication();
        // The caller must put a UserBean under PERSON_INFO, because initView dereferences it
        // without a null check.
        mUserInfo = (UserBean) intent.getSerializableExtra(PERSON_INFO);
        mFollowList = mApp.getFollowList();
        mCurrentUser = mApp.getUserSecurity();
    }

    private void initView() {
        //设置监听
        mBack.setOnClickListener(this);
        mFollow.setOnClickListener(this);
        mFansNum.setOnClickListener(this);
        mFollowNum.setOnClickListener(this);
        //holder
        mLiveInfoHolder = new LiveInfoHolder();
        View holderView = mLiveInfoHolder.getHolderView();
        mHolder.addView(holderView);
        //设置信息
        mFansNum.setText("粉丝 " + mUserInfo.getFansCount());
        mFollowNum.setText("关注 " + mUserInfo.getFollowCount());
        // Follow state is decided by matching this user's id against the app's list of followed
        // ids.
        if (mFollowList.contains(mUserInfo.getId())) {
            mFollow.setText(R.string.TEXT_FOLLOW_YES);
        }

        ImageUtil.displayImage(mUserInfo.getHeadImage(), mHeadImage, ImageLoaderOptions.headImage);
        mName.setText(mUserInfo.getNickName());
        mID.setText("ID：" + mUserInfo.getId());

        //仅当用户类型为v时才加载直播信息
        String type = mUserInfo.getType();
        // Putting the literal first keeps a null type from throwing; any type other than "v"
        // leaves the live holder unfilled.
        if ("v".equals(type)) {
            getUserLive();
        }

        //个性签名
        String signature = mUserInfo.getSignature();
        // Only null gets the placeholder text; an empty signature is shown as an empty line.
        if(mUserInfo.getSignature()==null){
            signature ="无最新签名";
        }
        mSignature.setText(signature);
        //送出
        mDiamond.setText("送出" + String.valueOf(mUserInfo.getContribute()));
        //性别
        String gender = mUserInfo.getGender();
        // Values other than "1" and "2", and a missing gender, leave the gender image unchanged.
        switch (gender == null ? "" : gender) {
            case "1":
                mSex.setImageResource(R.drawable.icon_male);
                break;
            case "2":
                mSex.setImageResource(R.drawable.icon_female);
                break;
        }
        //关注按钮
        List<String> followList = mApp.getFollowList();
        // The follow button is hidden when the user is already followed and shown otherwise, so on
        // entry it only offers following.
        if (followList.contains(mUserInfo.getId())) {
            mFollow.setVisibility(View.GONE);
        } else {
            mFollow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Both list fragments get the same arguments: the profile bean under "user" and show_title
        // set to true.
        Bundle args = new Bundle();
        args.putSerializable("user", mUserInfo);
        args.putBoolean("show_title", true);
        switch (v.getId()) {
            case R.id.other_back:
                finish();
                break;
            case R.id.other_fans_num:
                FansListFragment fansFragment = new FansListFragment();
                fansFragment.setArguments(args);
                replaceFragment(fansFragment);
                break;
            case R.id.other_follow_num:
                FollowListFragment followFragment = new FollowListFragment();
                followFragment.setArguments(args);
                replaceFragment(followFragment);
                break;
            case R.id.other_follow:
                followUser(mUserInfo.getId());
                break;
        }
    }

    /**
     * 实现关注、取消关注功能
     */
    private void followUser(String id) {
        //判断是否已经关注
        List<String> followList = mApp.getFollowList();
        HashMap<String, String> params = new HashMap<>();
        params.put("access-token", mCurrentUser.getAuthmark());
        params.put("followUid", id);

        // The choice between unfollow and follow comes from the app's follow list at click time,
        // not from the button text. For an id already in the list, unFollowUser is called and
        // given TEXT_FOLLOW_NO for mFollow.
        if (followList.contains(id)) {
            //已关注,可取消
            FollowUtil.unFollowUser(params, mFollow, R.string.TEXT_FOLLOW_NO);
        } else {
            FollowUtil.followUser(params, mFollow, R.string.TEXT_FOLLOW_YES);
        }
    }

    /**
     * 替换OtherPersonActivity及其布局文件中的内容,根据fragment的不同显示不同的界面
     * 可以显示粉丝列表、关注列表
     */
    private void replaceFragment(Fragment fragment) {
        //获取fragment实例对象
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        //替换
        transaction.replace(R.id.other_all, fragment);
        // Putting the swap on the back stack lets the Back key return to the profile instead of
        // finishing the activity.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void getUserLive() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", mUserInfo.getId());
        // The request is asynchronous, so the holder is filled only when onSuccess runs.
        App.mHttpHandle.queryUserLive(params, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // getString throws JSONException when code or result is missing. The catch
                    // only prints it, leaving the views as they were.
                    String code = jsonObject.getString("code");
                    String result = jsonObject.getString("result");
                    // Any code other than "10000" is ignored, so the holder stays in its initial
                    // state.
                    if ("10000".equals(code)) {
                        RoomBean roomBean = JsonUtil.parseJsonToBean(result, RoomBean.class);
                        // When result parses to no room, the empty image appears and the container
                        // turns INVISIBLE. Unlike GONE, this keeps its space in the layout.
                        if (roomBean == null) {
                            mEmpty.setVisibility(View.VISIBLE);
                            mHolder.setVisibility(View.INVISIBLE);
                        } else {
                            mLiveInfoHolder.bindData(roomBean);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
