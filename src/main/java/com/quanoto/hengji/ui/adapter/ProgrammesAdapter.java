/*
 * Lists programmes from a list of room entries as rows with a title, an intro, a trimmed creation
 * time, a poster image and the owner's avatar. Both images load through the fade-in options. Each
 * row view is created with this adapter as its click listener.
 */
package com.quanoto.hengji.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanoto.hengji.R;
import com.quanoto.hengji.bean.RoomBean;
import com.quanoto.hengji.global.ImageLoaderOptions;
import com.quanoto.hengji.ui.adapter.holder.ProgrammesHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ProgrammesAdapter extends RecyclerView.Adapter<ProgrammesHolder> implements View.OnClickListener{

    private ArrayList<RoomBean> mLiveInfos;


    public ProgrammesAdapter(ArrayList<RoomBean> roomBeans) {
        this.mLiveInfos = roomBeans;

    }

    @Override public ProgrammesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.programmes_item, parent, false);
        ProgrammesHolder holder = new ProgrammesHolder(itemView);
        // One listener instance, the adapter itself, is shared by every row view.
        itemView.setOnClickListener(this);
        return holder;
    }

    @Override public void onBindViewHolder(ProgrammesHolder holder, int position) {
        RoomBean roomBean = mLiveInfos.get(position);
        holder.mTitle.setText(roomBean.getTitle());
        holder.mIntro.setText(roomBean.getIntro());
        String createDate = roomBean.getCreateDate();
        // The text is cut after the first '-' and before the last ':', so a value shaped like
        // yyyy-MM-dd HH:mm:ss becomes MM-dd HH:mm.
        int dashIndex = createDate.indexOf("-");
        createDate = createDate.substring(dashIndex + 1, createDate.length());
        // Without a ':' this index is -1 and the substring call throws
        // StringIndexOutOfBoundsException; without a '-' the first cut keeps the whole string.
        int colonIndex = createDate.lastIndexOf(":");
        createDate = createDate.substring(0,colonIndex);
        holder.mdate.setText(createDate);
        ImageLoader.getInstance().displayImage(roomBean.getPosterImg(), holder.mCover, ImageLoaderOptions.fadein);
        // getUser() must return non-null for every room, or binding throws.
        ImageLoader.getInstance().displayImage(roomBean.getUser().getHeadImage(), holder.mHeadimage, ImageLoaderOptions.fadein);
    }

    /**
     * A null list counts as empty.
     */
    @Override public int getItemCount() {
        return mLiveInfos == null? 0: mLiveInfos.size();
    }

    @Override public void onClick(View v) {
    }
}
