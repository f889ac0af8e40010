/*
 * Callback interface through which a row click reports the clicked view and the row's adapter
 * position.
 */
package com.quanoto.hengji.ui.adapter;

import android.view.View;

public interface MyListItemListener {
    void onItemClick(View v, int position);
}
