/*
 * Group message row holder that exposes name and content text views, which ButterKnife binds from
 * the item view using the ids on each field.
 */
package com.quanoto.hengji.ui.adapter.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quanoto.hengji.R;
import com.quanoto.hengji.ui.base.BaseRecyclerViewHolder;

public class IMGroupMessageHolder extends BaseRecyclerViewHolder {

    @Bind(R.id.item_msg_name)
    public TextView mName;
    @Bind(R.id.item_msg_content)
    public TextView mContent;

    public IMGroupMessageHolder(View itemView) {
        super(itemView);
        // Fills mName and mContent from itemView.
        ButterKnife.bind(this, itemView);
    }
}
