/*
 * Wraps a top contribution row view without caching any of its child views.
 */
package com.quanoto.hengji.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ContributionTopHolder extends RecyclerView.ViewHolder {

    public ContributionTopHolder(View itemView) {
        super(itemView);
    }
}
