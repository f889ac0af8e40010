/*
 * Caches the head image, name, sex, attention and fans views of a personal-centre row. Each is
 * found by id once in the constructor, so an adapter can set images and text directly on every
 * bind. The attention and fans views are separate ImageViews, each with its own id.
 */
package com.quanoto.hengji.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanoto.hengji.R;

public class FansAndAttHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "FansAndAttHolder";
    public ImageView mHeadimage;
    public ImageView mFans;
    public ImageView mAttention;
    public ImageView mSex;
    public TextView mName;



    public FansAndAttHolder(View itemView) {
        super(itemView);

        mHeadimage = (ImageView) itemView.findViewById(R.id.personal_center_item_headimage);
        mName = (TextView) itemView.findViewById(R.id.personal_center_item_name);
        mSex = (ImageView) itemView.findViewById(R.id.personal_center_item_sex);
        mAttention = (ImageView) itemView.findViewById(R.id.personal_center_item_attention);
        mFans = (ImageView) itemView.findViewById(R.id.personal_center_item_fans);
    }
}
