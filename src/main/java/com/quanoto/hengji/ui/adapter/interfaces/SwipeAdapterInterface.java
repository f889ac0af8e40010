/*
 * Contract for an adapter whose rows can be swiped open, with per-position swipe layout ids.
 */
package com.quanoto.hengji.ui.adapter.interfaces;

/**
 * SwipeAdapterInterface 侧滑删除的接口
 */
public interface SwipeAdapterInterface {

    int getSwipeLayoutResourceId(int position);

    void notifyDatasetChanged();

}
