/*
 * Holder that builds its row view in the constructor through initHolderView and tags that view
 * with itself, so the holder can be fetched back from the view. initHolderView runs inside the
 * base constructor, before subclass field initializers, so it must not rely on them.
 */
package com.quanoto.hengji.ui.base;

import android.view.View;

import com.quanoto.hengji.global.App;

/**
 * BaseHolder
 * 方便管理List中的元素和数据之间绑定：
 *
 * 绑定数据的时候都是BaseHolder的一个内部类占了那个View
 */
public abstract class BaseHolder<T> {

    //整个Application

    public App mApp;
    //View
    public View holderView;

    /**
     * 构造函数
     */
    public BaseHolder() {
        //设置全局的Application
        mApp = (App)App.mContext;

        //设置Holder中的View
        holderView = initHolderView();

        //设置Tag
        holderView.setTag(this);
    }

    /**
     * 获取当前Holder的View
     */
    public View getHolderView() {
        return holderView;
    }

    /**
     * 绑定数据
     */
    public abstract void bindData(T t);


    /**
     * 获取此Holder对应的View
     */
    public abstract View initHolderView();

}
