/*
 * Lists contribution ranking entries in a RecyclerView. Each entry is a UserSecurity whose wrapped
 * UserBean supplies the nickname, head image and gender, while the entry itself supplies the
 * koalacoin count. A whole-row click passes the tagged UserSecurity to an optional external
 * listener. Every bind sets or clears the gender icon, so recycled rows never keep an old icon.
 */
package com.quanoto.hengji.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanoto.hengji.R;
import com.quanoto.hengji.bean.UserBean;
import com.quanoto.hengji.bean.UserSecurity;
import com.quanoto.hengji.global.ImageLoaderOptions;
import com.quanoto.hengji.ui.adapter.holder.ContributionNormalHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 贡献榜单 RecyclerView 适配器
 */
public class ContributionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener
{
    // RecyclerView 条目点击事件监听，暴露给外界使用
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    /**
     * Can be null, in which case getItemCount reports no rows.
     */
    private ArrayList<UserSecurity> mUserInfos;

    /**
     * 贡献榜单
     * 
     * @param userInfos
     */
    public ContributionAdapter(ArrayList<UserSecurity> userInfos)
    {
        this.mUserInfos = userInfos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView;

        // 创建 ItemView
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contribution_normal_item, parent, false);

        // 设置 ItemView 的 ViewHolder
        ContributionNormalHolder holder = new ContributionNormalHolder(itemView);

        // One click listener is set per created row view. Which entry a click refers to comes from
        // the tag written at bind time.
        itemView.setOnClickListener(this);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The tag below holds the whole UserSecurity, not the inner UserBean, so click listeners
        // also get the coin count.
        UserSecurity userInfo = mUserInfos.get(position);
        UserBean item = userInfo.getUser();
        //保存数据
        holder.itemView.setTag(userInfo);
        ((ContributionNormalHolder) holder).mName.setText(item.getNickName());
        // Loads the head image asynchronously through Universal Image Loader using the fadein
        // display options.
        ImageLoader.getInstance().displayImage(item.getHeadImage(),
                ((ContributionNormalHolder) holder).mHeadImage, ImageLoaderOptions.fadein);

        ((ContributionNormalHolder) holder).mNumber.setText(String.valueOf(userInfo.getKoalacoin()));
        // Values other than "1" and "2", and a missing gender, clear the icon a recycled row may hold.
        switch (item.getGender() == null ? "" : item.getGender())
        {
            case "1":
                ((ContributionNormalHolder) holder).mSex.setImageResource(R.drawable.icon_male);
                break;
            case "2":
                ((ContributionNormalHolder) holder).mSex.setImageResource(R.drawable.icon_female);
                break;

            default:
                ((ContributionNormalHolder) holder).mSex.setImageDrawable(null);
                break;

        }
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as zero rows.
        return mUserInfos == null ? 0 : mUserInfos.size();
    }

    /**
     * The tag is a UserSecurity, matching the type of the listener's parameter.
     */
    @Override
    public void onClick(View v)
    {
        //使用自定义的点击监听接口，外界只需要重写监听接口即可，能够避免重写整个adapter
        if (mOnItemClickListener != null)
        {
            //通过getTag方法获取条目对应的用户
            mOnItemClickListener.onItemClick(v, (UserSecurity) v.getTag());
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
        void onItemClick(View view, UserSecurity userInfo);
    }
}
