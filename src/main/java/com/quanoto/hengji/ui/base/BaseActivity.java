/*
 * Base activity that records the application and itself in onCreate, then calls setContentView,
 * initData and initView in that fixed order. Subclasses must therefore set the layout before
 * initData or initView touch any view. On destroy it unbinds ButterKnife views and hands the
 * activity to App.watch.
 */
package com.quanoto.hengji.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.quanoto.hengji.global.App;

/**
 * Activity的基类
 *
 */
public abstract class BaseActivity extends AppCompatActivity {

    //全局的APP
    public App mApp;

    //当前Activity
    public Activity mActivity;

   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       //获取Application和当前Activity
       mApp = (App) App.mContext;
       // mApp comes from the static App.mContext rather than getApplication(), so that context
       // must already hold the App instance.
       mActivity = this;


       //设置Content布局
        setContentView();

        //初始化数据
        initData();

        //初始化view
        initView();

    }

    /**
     * 初始化数据
     */
    abstract protected void initData();

    /**
     * 初始化View
     */
    abstract protected void initView();

    /**
     * 设置布局
     */
    abstract protected void setContentView();



    @Override
    public void onDestroy() {
        super.onDestroy();

        //解除注解绑定
        ButterKnife.unbind(this);

        // Runs after super.onDestroy and after the ButterKnife fields have been cleared.
        App.watch(this);

    }


}
