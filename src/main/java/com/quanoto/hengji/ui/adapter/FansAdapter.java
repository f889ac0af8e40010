/*
 * Shows a user's fans, one RecyclerView row each, with nickname, gender icon, head image and a
 * follow toggle button. App is taken from the static App.mContext, and the current user is read
 * from it at construction. Each row's view carries the fan's UserBean as its tag, which a single
 * adapter-level click handler passes to an optional external listener. The toggle image comes from
 * App's follow list. A tap sends a follow or unfollow request through FollowUtil with the current
 * user's authmark.
 */
package com.quanoto.hengji.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quanoto.hengji.R;
import com.quanoto.hengji.bean.FansBean;
import com.quanoto.hengji.bean.UserBean;
import com.quanoto.hengji.bean.UserSecurity;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.global.ImageLoaderOptions;
import com.quanoto.hengji.support.util.FollowUtil;
import com.quanoto.hengji.ui.adapter.holder.FansAndAttHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用户粉丝的 RecyclerView 适配器
 */
public class FansAdapter extends RecyclerView.Adapter<FansAndAttHolder> implements View.OnClickListener
{

    private static final String TAG = FansAdapter.class.getSimpleName();

    // RecyclerView 条目点击事件监听，暴露给外界使用
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    /**
     * Field initializers run before the constructor body, so mApp is already set when the
     * constructor reads the current user. The cast throws ClassCastException if App.mContext is
     * not an App instance.
     */
    private App mApp = (App) App.mContext;
    private ArrayList<FansBean> mUserInfos;
    private UserBean mUserInfo;
    /**
     * Captured once at construction; a later change of the logged-in user is not seen by this
     * adapter.
     */
    private UserSecurity mCurrentUser;

    /**
     * 构造函数
     */
    public FansAdapter(UserBean user, ArrayList<FansBean> userInfos)
    {
        this.mUserInfo = user;
        this.mCurrentUser = mApp.getUserSecurity();
        this.mUserInfos = userInfos;
    }

    @Override
    public FansAndAttHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // 创建 ItemView
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.personal_fragment_item, parent, false);
        // 设置 ItemView 的 ViewHolder
        FansAndAttHolder holder = new FansAndAttHolder(itemView);
        // 设置 ItemView 的条目监听
        itemView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(final FansAndAttHolder holder, int position)
    {

        FansBean fansInfo = mUserInfos.get(position);
        // The fan is declared final so the button's click listener below can capture it.
        final UserBean fans = fansInfo.getFans();

        // The tag is rewritten on every bind, so a recycled row reports the fan it currently
        // shows.
        holder.itemView.setTag(fans);
        holder.mName.setText(fans.getNickName());
        // 若当前用户已关注自己的粉丝，则设置为关注按钮为已关注的图片，否则为未关注的图片
        boolean isAttention = mApp.getFollowList().contains(fans.getId());
        // For example, if the fan's id is in the follow list, the button shows icon_isfollow2;
        // otherwise it shows icon_unfollow2.
        holder.mFans.setImageResource(isAttention ? R.drawable.icon_isfollow2 : R.drawable.icon_unfollow2);
        // 若查看的是本人的粉丝列表，则显示关注按钮；若查看他人粉丝列表，则不显示
        if (mUserInfo.getId().equals(mCurrentUser.getId()))
        {
            // The button is made visible only when the list being viewed belongs to the current
            // user.
            holder.mFans.setVisibility(View.VISIBLE);
        }

        // 设置性别图标
        switch (fans.getGender() == null ? "" : fans.getGender())
        {
            // A null gender is mapped to "" to avoid NullPointerException in the switch. "" then
            // falls to the default case, which leaves mSex unchanged.
            case "1" :
                holder.mSex.setImageResource(R.drawable.icon_male);
                break;
            case "2" :
                holder.mSex.setImageResource(R.drawable.icon_female);
                break;

            default :
                break;

        }

        // 根据URL获取当前用户头像
        ImageLoader.getInstance().displayImage(fans.getHeadImage(), holder.mHeadimage,
                ImageLoaderOptions.fadein);

        // A new listener is attached on each bind and replaces the one from the row's previous
        // position, so a tap always refers to the fan bound last.
        holder.mFans.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                followUser((ImageView) v, fans.getId());
            }
        });
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as zero rows.
        return mUserInfos == null ? 0 : mUserInfos.size();
    }

    /**
     * v is a row view, so its tag is the fan's UserBean stored in onBindViewHolder. With no
     * listener set, the click is ignored.
     */
    @Override
    public void onClick(View v)
    {
        // 使用自定义的点击监听接口，外界只需要重写监听接口即可，能够避免重写整个adapter
        if (mOnItemClickListener != null)
        {
            // 通过getTag方法获取条目对应的用户
            mOnItemClickListener.onItemClick(v, (UserBean) v.getTag());
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener)
    {
        this.mOnItemClickListener = listener;
    }

    /**
     * 自定义的RecyclerView内部条目点击事件监听接口
     */
    public interface OnRecyclerViewItemClickListener
    {
        /**
         * Receives the clicked row view and the fan stored as its tag.
         */
        void onItemClick(View view, UserBean userInfo);
    }

    /**
     * 对用户进行关注或取消关注的方法
     * 
     * @param followUid 需要关注的用户
     */
    private void followUser(final ImageView imageView, String followUid)
    {
        // Read fresh on each tap, as at bind time.
        List<String> followList = mApp.getFollowList();
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("access-token", mCurrentUser.getAuthmark());
        params.put("followUid", followUid);
        // Holds the image the button should show after the request. For example, if followUid "7"
        // is already followed, the icon becomes icon_unfollow2 and unFollowUser is called;
        // otherwise followUser is called with icon_isfollow2.
        int whichImage = R.drawable.icon_isfollow2;

        if (followList.contains(followUid))
        {
            whichImage = R.drawable.icon_unfollow2;
            FollowUtil.unFollowUser(params, imageView, whichImage);
        }
        else
        {
            FollowUtil.followUser(params, imageView, whichImage);
        }

    }
}
