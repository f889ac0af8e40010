/*
 * Group member row holder whose mHead field is filled by ButterKnife from the item_member_head
 * view when the constructor binds it.
 */
package com.quanoto.hengji.ui.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quanoto.hengji.R;
import com.quanoto.hengji.ui.base.BaseRecyclerViewHolder;

public class IMGroupMemberHolder extends BaseRecyclerViewHolder{

    @Bind(R.id.item_member_head)
    public ImageView mHead;

    public IMGroupMemberHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
