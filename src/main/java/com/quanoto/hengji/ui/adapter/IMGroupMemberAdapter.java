/*
 * Shows group members as a list of avatar rows, one row per profile in the list given to the
 * constructor. Each row loads the profile's face image through the head-image options. Row taps go
 * to the inherited item listener, together with the row's position and profile.
 */
package com.quanoto.hengji.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.quanoto.hengji.R;
import com.quanoto.hengji.global.ImageLoaderOptions;
import com.quanoto.hengji.support.util.ImageUtil;
import com.quanoto.hengji.ui.adapter.holder.IMGroupMemberHolder;
import com.quanoto.hengji.ui.base.BaseRecyclerAdapter;
import com.quanoto.hengji.ui.base.BaseRecyclerViewHolder;
import com.tencent.TIMUserProfile;

import java.util.List;

public class IMGroupMemberAdapter extends BaseRecyclerAdapter<TIMUserProfile> {

    public IMGroupMemberAdapter(List<TIMUserProfile> datas) {
        super(datas);
    }

    @Override protected void showViewHolder(BaseRecyclerViewHolder holder, final int position) {
        final IMGroupMemberHolder memberHolder = (IMGroupMemberHolder) holder;
        final TIMUserProfile memberInfo = mItemDataList.get(position);
        ImageUtil.displayImage(memberInfo.getFaceUrl(), memberHolder.mHead, ImageLoaderOptions.headImage);
        // The click handler is attached only if a listener is set when the row is bound, and it
        // keeps that bind-time position.
        if (mOnItemClickListener != null){
            holder.itemView.setOnClickListener(v -> {
                mOnItemClickListener.onItemClick(memberHolder.itemView, position, memberInfo);
            });
        }
    }

    @Override
    protected BaseRecyclerViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
        // The item view is inflated with no parent, so the layout's root gets no LayoutParams from
        // the RecyclerView.
        View view = View.inflate(mApp, R.layout.item_member_list, null);
        return new IMGroupMemberHolder(view);
    }

}
