/*
 * Abstract holder type that BaseRecyclerAdapter creates and binds, adding nothing to ViewHolder.
 */
package com.quanoto.hengji.ui.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {
    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
    }
}
