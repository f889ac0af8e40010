/*
 * Shows a member's profile card. The id from `setID` drives a member-info request in `initData`. A
 * successful response is parsed into `mUserBean` and painted by `setUserData`, which also reads
 * the room info and the app's follow list to decide whether the title and follow option appear.
 * The main button opens the member's profile screen, and the follow button toggles following
 * through `FollowUtil`.
 */
package com.quanoto.hengji.support.dialog;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.quanoto.hengji.R;
import com.quanoto.hengji.bean.RoomBean;
import com.quanoto.hengji.bean.UserBean;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.global.ImageLoaderOptions;
import com.quanoto.hengji.http.request.RequestCallback;
import com.quanoto.hengji.support.util.FollowUtil;
import com.quanoto.hengji.support.util.ImageUtil;
import com.quanoto.hengji.support.util.JsonUtil;
import com.quanoto.hengji.ui.activity.OtherPersonActivity;
import com.quanoto.hengji.widget.AppMessage.AppMessage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息弹窗
 */
public class MemberInfoDialog extends BaseDialog
{
    @Bind(R.id.member_head)
    CircleImageView mHead;
    @Bind(R.id.member_v)
    ImageView mV;
    @Bind(R.id.member_name)
    TextView mName;
    @Bind(R.id.member_gender)
    ImageView mGender;
    @Bind(R.id.member_title_ll)
    LinearLayout mTitleLl;
    @Bind(R.id.member_title)
    TextView mTitle;
    @Bind(R.id.member_main)
    ImageView mMain;
    @Bind(R.id.member_follow)
    ImageView mFollow;
    @Bind(R.id.member_option)
    LinearLayout mOption;
    /**
     * Member being shown. It is sent as "uid" to load the profile and as "followUid" to follow,
     * and it is compared with the room creator.
     */
    private String mID;
    /**
     * Null until the profile response is parsed.
     */
    private UserBean mUserBean;
    private RoomBean mRoomInfo;

    @Override
    public View getContentView()
    {
        // Inflated without a parent, so the dialog base class decides where the view is attached.
        return View.inflate(getActivity(), R.layout.dialog_member, null);
    }

    @Override
    protected void initView()
    {

    }

    @Override
    protected void initData()
    {
        // `setID` must run before this, otherwise the request goes out with a null "uid".
        getUserData(mID);
    }

    @Override
    public void setID(String sID)
    {
        this.mID = sID;
    }

    /**
     * Set before the profile response arrives, because setUserData reads the creator and title
     * from it. Without it the card shows no title and always shows the follow option.
     */
    public void setRoomInfo(RoomBean roomBean)
    {
        mRoomInfo = roomBean;
    }

    @OnClick(R.id.member_main)
    public void member_main_click()
    {
        // If tapped before the profile loads, the extra carries a null `UserBean`.
        Intent mainIntent = new Intent(mApp, OtherPersonActivity.class);
        mainIntent.putExtra("person_info", mUserBean);
        startActivity(mainIntent);
    }

    @OnClick(R.id.member_follow)
    public void member_follow_click()
    {
        // Uses `mID` rather than the loaded bean, so following works even before the profile
        // arrives.
        followUser(mID);
    }


    /**
     * Only `onSuccess` is handled here. A code other than "10000" leaves the card unfilled with no
     * message, and a malformed response shows the network error alert.
     */
    public void getUserData(final String ID)
    {
        Map<String, String> params = new HashMap<>();
        params.put("uid", ID);
        App.mHttpHandle.getMemberInfo(params, new RequestCallback<JSONObject>()
        {
            @Override
            public void onSuccess(JSONObject jsonObject)
            {
                try
                {
                    String code = jsonObject.getString("code");
                    // The card may have been closed, and its views unbound, while the profile loaded.
                    if ("10000".equals(code) && isAdded())
                    {
                        String resultJSON = jsonObject.getString("result");
                        mUserBean = JsonUtil.parseJsonToBean(resultJSON, UserBean.class);
                        setUserData(mUserBean, ID);
                    }
                }
                catch (JSONException e)
                {
                    //App@错误提示
                    AppMessage.makeAlertText(getActivity(), getString(R.string.TEXT_NETWORK_ERROR)).show();
                }
            }
        });
    }

    /**
     * 设置用户信息
     *
     * @param userBean
     */
    private void setUserData(UserBean userBean, String ID)
    {
        // Fills the views from the parsed bean. `ID` is the requested id, used to look up follow
        // state.
        mName.setText(userBean.getNickName());
        ImageUtil.displayImage(userBean.getHeadImage(), mHead, ImageLoaderOptions.headImage);
        // Values other than "1" and "2", and a missing gender, leave the gender image as the layout sets it.
        switch (userBean.getGender() == null ? "" : userBean.getGender())
        {
            case "1":
                mGender.setImageResource(R.drawable.icon_male);
                break;
            case "2":
                mGender.setImageResource(R.drawable.icon_female);
                break;

        }
        // Type "p" hides the badge view. Any other type leaves it as the layout sets it.
        if ("p".equals(userBean.getType()))
        {
            mV.setVisibility(View.GONE);
        }
        // Null when no room is set. The `mRoomInfo != null` guards below short-circuit first, so
        // `createId` is never dereferenced as null.
        String createId = mRoomInfo == null ? null : mRoomInfo.getUser().getId();
        String currentUserId = mApp.getUserSecurity().getUser().getId();
        List<String> followList = mApp.getFollowList();

        //设置房间标题
        if (mRoomInfo != null && createId.equals(mID))
        {
            mTitleLl.setVisibility(View.VISIBLE);
            mTitle.setText(mRoomInfo.getTitle());
        }
        else
        {
            mTitleLl.setVisibility(View.GONE);
        }
        //设置操作是否显示
        if (mRoomInfo != null && createId.equals(currentUserId))
        {
            mOption.setVisibility(View.GONE);
        }
        else
        {
            mOption.setVisibility(View.VISIBLE);
            // The icon reflects the app-wide follow list as it was when the profile loaded.
            if (followList.contains(ID))
            {
                mFollow.setImageResource(R.drawable.icon_isfollow);
            }
            else
            {
                mFollow.setImageResource(R.drawable.icon_unfollow);
            }
        }
    }

    /**
     * 关注或者取消关注用户
     *
     * @param id
     */
    private void followUser(String id)
    {
        // The direction comes from the shared follow list. `resource` is the icon to show after
        // success: the unfollow icon after unfollowing, the followed icon after following.
        // `FollowUtil` updates the list only when the server succeeds.
        List<String> followList = mApp.getFollowList();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("followUid", id);

        int resource = R.drawable.icon_isfollow;

        if (followList.contains(id))
        {
            resource = R.drawable.icon_unfollow;
            FollowUtil.unFollowUser(params, mFollow, resource);
        }
        else
        {
            FollowUtil.followUser(params, mFollow, resource);
        }
    }
}
