/*
 * Holds the four views of a standard contribution row: head image, sex icon, name and number. They
 * are looked up by id once when the holder is built, so an adapter can fill them without searching
 * again.
 */
package com.quanoto.hengji.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanoto.hengji.R;

public class ContributionNormalHolder extends RecyclerView.ViewHolder {

    public ImageView mHeadImage;
    public ImageView mSex;
    public TextView mName;
    public TextView mNumber;

    public ContributionNormalHolder(View itemView) {
        super(itemView);
        mName = (TextView) itemView.findViewById(R.id.contribution_normal_item_name);
        mNumber = (TextView) itemView.findViewById(R.id.contribution_normal_item_number);
        mSex = (ImageView) itemView.findViewById(R.id.contribution_normal_item_sex);
        mHeadImage = (ImageView) itemView.findViewById(R.id.contribution_normal_item_headimage);

    }
}
