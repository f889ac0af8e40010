/*
 * Base for platform (not support) fragments. onCreateView returns whatever the subclass inflates
 * in setContentView. onViewCreated then reads the application and calls initData before initView.
 * onDestroyView unbinds ButterKnife, so bound view fields are cleared while the fragment itself
 * may live on.
 */
package com.quanoto.hengji.ui.base;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.quanoto.hengji.global.App;

public abstract class BaseFragment extends Fragment {

    protected App mApp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // Only the inflater is passed on, so subclasses inflate without access to the container or
       // saved state.
       return setContentView(inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //获取当前Application
        mApp = (App) getActivity().getApplication();

        //初始化数据
        initData();

        //初始化View
        initView();
    }

    @Override
    public void onDestroyView() {
        // Unbinding here matches the view's lifetime; after this call, bound fields are null until
        // the next onCreateView.
        super.onDestroyView();
        //解绑ButterKnife
       ButterKnife.unbind(this);
    }

    protected abstract View setContentView(LayoutInflater inflater);

    protected abstract void initView();

    protected abstract void initData();
}
