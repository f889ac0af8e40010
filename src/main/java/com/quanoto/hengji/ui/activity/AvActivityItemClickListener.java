/*
 * Bridges list item clicks from the adapter's MyListItemListener to AvActivity.showSenderInfo,
 * passing the clicked view and its position unchanged. Each listener built by create holds a
 * reference to the one activity it was made for.
 */
package com.quanoto.hengji.ui.activity;

import android.view.View;

import com.quanoto.hengji.ui.adapter.MyListItemListener;

final class AvActivityItemClickListener implements MyListItemListener {
    private final AvActivity activity;

    private AvActivityItemClickListener(AvActivity avActivity) {
        this.activity = avActivity;
    }

    private static MyListItemListener newInstance(AvActivity avActivity) {
        return new AvActivityItemClickListener(avActivity);
    }

    public static MyListItemListener create(AvActivity avActivity) {
        return new AvActivityItemClickListener(avActivity);
    }

    /**
     * The position is whatever the adapter reports. No range check happens here.
     */
    @Override // com.quanoto.hengji.ui.adapter.MyListItemListener
    public void onItemClick(View view, int position) {
        this.activity.showSenderInfo(view, position);
    }
}
