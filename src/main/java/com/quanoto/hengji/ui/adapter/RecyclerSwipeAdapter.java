/*
 * A base RecyclerView adapter that forwards every swipe command and query to one SwipeItemManger
 * built with this adapter. Open or closed state is therefore kept in the manager rather than in
 * row views that get recycled. Subclasses supply the swipe layout id through SwipeAdapterInterface
 * and register rows with the manager as they bind them.
 */
package com.quanoto.hengji.ui.adapter;

import android.support.v7.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;
import com.quanoto.hengji.ui.adapter.interfaces.SwipeAdapterInterface;
import com.quanoto.hengji.ui.adapter.interfaces.SwipeItemMangerInterface;

import java.util.List;

/**
 * 带侧滑删除的RecyclerView适配器，子类在onBindViewHolder里调用mItemManger.bind
 */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements SwipeItemMangerInterface, SwipeAdapterInterface {

    /**
     * This field is public so that subclasses can call bind on it. The manager only stores the
     * adapter reference at construction.
     */
    public SwipeItemManger mItemManger = new SwipeItemManger(this);

    @Override
    public void notifyDatasetChanged() {
        // The interface method is spelled notifyDatasetChanged. It forwards to RecyclerView's
        // notifyDataSetChanged, and the manager calls it after openItem and closeItem.
        super.notifyDataSetChanged();
    }

    @Override
    public void openItem(int position) {
        mItemManger.openItem(position);
    }

    @Override
    public void closeItem(int position) {
        mItemManger.closeItem(position);
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        mItemManger.closeAllExcept(layout);
    }

    @Override
    public void closeAllItems() {
        mItemManger.closeAllItems();
    }

    @Override
    public List<Integer> getOpenItems() {
        return mItemManger.getOpenItems();
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        return mItemManger.getOpenLayouts();
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        mItemManger.removeShownLayouts(layout);
    }

    @Override
    public boolean isOpen(int position) {
        return mItemManger.isOpen(position);
    }

    @Override
    public Attributes.Mode getMode() {
        return mItemManger.getMode();
    }

    @Override
    public void setMode(Attributes.Mode mode) {
        // Changing the mode also makes the manager forget every open position.
        mItemManger.setMode(mode);
    }
}
