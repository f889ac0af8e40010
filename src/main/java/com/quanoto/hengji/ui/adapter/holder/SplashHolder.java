/*
 * Caches the views of one splash room card so SplashAdapter can fill them on each bind: cover,
 * type icon, title, nickname, label, date text, the card itself and a circular head image.
 */
package com.quanoto.hengji.ui.adapter.holder;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanoto.hengji.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class SplashHolder extends RecyclerView.ViewHolder {

    public ImageView mLive_cover;
    public ImageView mLive_type;

    public TextView mLive_title;
    public TextView mLive_nickName;
    public TextView mLive_label;
    public TextView mLive_date;
    public CardView mLive_room;
    public CircleImageView mLive_headImage;


    public SplashHolder(View itemView) {
        super(itemView);

        mLive_room = (CardView) itemView.findViewById(R.id.splash_item_room);
        mLive_cover = (ImageView) itemView.findViewById(R.id.splash_item_cover);
        mLive_title = (TextView) itemView.findViewById(R.id.splash_item_title);
        mLive_type = (ImageView) itemView.findViewById(R.id.splash_item_type);
        // The head image is a CircleImageView from the hdodenhof library.
        mLive_headImage = (CircleImageView) itemView.findViewById(R.id.splash_item_headImage);
        mLive_nickName = (TextView) itemView.findViewById(R.id.splash_item_nickName);
        mLive_label = (TextView) itemView.findViewById(R.id.splash_item_label);
        // mLive_date maps to the splash_item_number_text view; SplashAdapter writes either a start
        // time or an empty string into it.
        mLive_date = (TextView) itemView.findViewById(R.id.splash_item_number_text);
    }
}
