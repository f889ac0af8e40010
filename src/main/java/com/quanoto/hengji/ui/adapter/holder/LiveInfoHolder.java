/*
 * Builds and fills a live room card for a BaseHolder-based list. initHolderView inflates item_live
 * with the application context, caches the nickname, cover, title and label views, and raises the
 * card on API 21 and up. bindData then writes a RoomBean's poster, host nickname, title and
 * subtitle into those cached views, so initHolderView must run before bindData.
 */
package com.quanoto.hengji.ui.adapter.holder;

import android.os.Build;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanoto.hengji.R;
import com.quanoto.hengji.bean.RoomBean;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.global.ImageLoaderOptions;
import com.quanoto.hengji.support.util.ImageUtil;
import com.quanoto.hengji.ui.base.BaseHolder;

public class LiveInfoHolder extends BaseHolder<RoomBean> {

    private ImageView mCover;
    private TextView mName;
    private TextView mTitle;
    private TextView mLabel;

    @Override
    public View initHolderView() {
        // Inflating with a null parent means the root layout params from item_live are not
        // applied.
        View view = View.inflate(App.mContext, R.layout.item_live, null);
        CardView card = (CardView) view.findViewById(R.id.item_live_card);
        mName = (TextView) view.findViewById(R.id.item_live_nickName);
        mCover = (ImageView) view.findViewById(R.id.item_live_cover);
        mTitle = (TextView) view.findViewById(R.id.item_live_title);
        mLabel = (TextView) view.findViewById(R.id.item_live_label);
        if (Build.VERSION.SDK_INT >= 21) {
            card.setElevation(20f);
            card.setRadius(20f);
        }
        return view;
    }

    @Override
    public void bindData(RoomBean roomBean) {

        // The poster image loads into mCover, the view bound to item_live_cover.
        ImageUtil.displayImage(roomBean.getPosterImg(), mCover, ImageLoaderOptions.headImage);
        mName.setText(roomBean.getUser().getNickName());
        mTitle.setText(roomBean.getTitle());
        mLabel.setText(roomBean.getSubtitle());
    }

}
