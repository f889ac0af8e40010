/*
 * Caches the head image, cover, date, intro and title views of a programme card and styles its
 * CardView. Elevation is set only on API 21 and up, while the 20f corner radius is applied on
 * every version.
 */
package com.quanoto.hengji.ui.adapter.holder;

import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanoto.hengji.R;

public class ProgrammesHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView mHeadimage;
    public ImageView mCover;
    public TextView mIntro;
    public TextView mTitle;
    public TextView mdate;
    /**
     * Private and final, because only the constructor uses it, to style the card.
     */
    private final CardView mCardView;

    public ProgrammesHolder(View itemView) {
        super(itemView);

        mHeadimage = (ImageView) itemView.findViewById(R.id.programme_item_headimage);
        mCover = (ImageView) itemView.findViewById(R.id.programme_item_cover);
        mdate = (TextView) itemView.findViewById(R.id.programme_item_date);
        mIntro = (TextView) itemView.findViewById(R.id.programme_item_intro);
        mTitle = (TextView) itemView.findViewById(R.id.programme_item_title);
        mCardView = (CardView) itemView.findViewById(R.id.programmes_item_cv);

        // setElevation exists only from API 21, so it is guarded; CardView's setRadius works on
        // every version.
        if (Build.VERSION.SDK_INT >= 21) {
            mCardView.setElevation(20f);
        }
        mCardView.setRadius(20f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
