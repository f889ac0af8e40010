/*
 * Holds the views of a swipeable message row: the SwipeLayout, a delete layout, and the head
 * image, name and content views. Each is found by id once in the constructor.
 */
package com.quanoto.hengji.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.quanoto.hengji.R;

public class MessageHolder extends RecyclerView.ViewHolder {
    /**
     * Every field is public and is assigned only in the constructor.
     */
    public LinearLayout mDelete;
    public ImageView mHeadimage;
    public SwipeLayout mSwipeLayout;
    public TextView mContent;
    public TextView mName;
    public MessageHolder(View itemView) {
        super(itemView);
        mSwipeLayout = (SwipeLayout) itemView.findViewById(R.id.message_swipe);
        mDelete = (LinearLayout) itemView.findViewById(R.id.message_delete);

        mHeadimage = (ImageView) itemView.findViewById(R.id.message_item_headimage);

        mName = (TextView) itemView.findViewById(R.id.message_item_name);
        mContent = (TextView) itemView.findViewById(R.id.message_item_content);
    }
}
