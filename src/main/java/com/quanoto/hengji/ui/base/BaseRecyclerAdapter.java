/*
 * Generic RecyclerView adapter that keeps the item list and leaves holder creation and binding to
 * subclasses. The mutators change the list and then call notifyDataSetChanged, so every change
 * redraws the whole list. The click listener is only stored here, and subclasses must call it
 * themselves.
 */
package com.quanoto.hengji.ui.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quanoto.hengji.global.App;

import java.util.LinkedList;
import java.util.List;

/**
 *通用的RecyclerAdapter类
 *
 * 子类要实现两个方法：
 * 1、createBaseViewHolder()
 * 2、showViewHolder()
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewHolder> {

    //全局的Application
    protected App mApp;

    //数据列表
    protected List<T> mItemDataList = new LinkedList<>();

    //条目点击事件
    public OnItemClickListener<T> mOnItemClickListener;


    /**
     * 创建BaseViewHolder的抽象方法，由子类实现
     */
    protected abstract BaseRecyclerViewHolder createBaseViewHolder(ViewGroup parent, int viewType);

    /**
     * 显示BaseViewHolder的抽象方法，由子类实现
     */
    protected abstract void showViewHolder(BaseRecyclerViewHolder itemHolder, int position);

    /**
     * 构造方法，用于初始化数据列表，这样传入的数据列表可能为空
     */
    public BaseRecyclerAdapter(List<T> itemDataList) {
        // A non-null list is kept as the same object, not copied, so later changes made by the
        // caller show up without a notify. A null list keeps the empty LinkedList.
        if(itemDataList != null) {
            this.mItemDataList = itemDataList;
        }

        mApp = (App)App.mContext;
    }

    /*
     * 添加单个的数据
     */
    public void addItem(T itemDataType) {
        // A null item is dropped and no redraw is triggered.
        if(itemDataType != null){
            mItemDataList.add(itemDataType);
            notifyDataSetChanged();
        }
    }

    /*
     * 添加一列数据
     */
    public void addList(List<T> itemDataList){
        // Unlike addItem, a null or empty list still triggers a redraw.
        if(itemDataList != null && itemDataList.size() > 0){
            mItemDataList.addAll(itemDataList);
        }
        notifyDataSetChanged();
    }

    /**
     * 置换一列数据
     */
    public void replace(List<T> itemDataList){
        // Clearing comes first, so passing the adapter's own list (from getItemDataList) empties
        // it before addAll, which leaves the adapter empty.
        mItemDataList.clear();
        if(itemDataList != null && itemDataList.size() > 0) {
            mItemDataList.addAll(itemDataList);
        }
        notifyDataSetChanged();
    }

    /**
     * 移除数据
     */
    public void remove(int position) {
        // An out-of-range position throws IndexOutOfBoundsException; on a LinkedList the removal
        // walks the list to the index.
        mItemDataList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * 移除所有数据
     */
    public void removeAll() {
        mItemDataList.clear();
        notifyDataSetChanged();
    }


    /*
     * 获取数据列表
     */
    public List<T> getItemDataList() {
        // Returns the live list; changes made through it need the caller to notify the adapter.
        return mItemDataList;
    }


    /**
     * 获取Item数目
     */
    @Override
    public int getItemCount() {
        return mItemDataList == null ? 0 : mItemDataList.size();
    }

    /**
     * 创建ViewHolder
     */
    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, viewType);
    }

    /**
     * 绑定ViewHolder
     */
    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        // 显示ViewHolder
        showViewHolder(holder, position);
    }

    /**
     * 获取Item类型 子类应该根据viewType创建相应的BaseViewHolder
     * 这里是基类之间的判断，是无意义的，需要在子类中重载
     */
    @Override
    public int getItemViewType(int position) {
        // RecyclerView's default returns 0 for every position, so all rows share one view type
        // unless a subclass overrides this.
        return super.getItemViewType(position);
    }

    /**
     * 获取Item的ID
     */
    @Override
    public long getItemId(int position) {
        // The id equals the position, so an item's id shifts when items before it are added or
        // removed.
        return position;
    }


    /**
     * 设置点击事件
     */
    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }


    /**
     * 定义item点击接口
     */
    public interface OnItemClickListener<T> {
        /**
         * 短点击事件
         */
        void onItemClick(View view, int position, T item);

        /**
         * 长点击事件
         */
        void onItemLongClick(View view, int position, T item);
    }




}
