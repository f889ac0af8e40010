/*
 * Base for dialog fragments that build a title-less dialog with a transparent background around a
 * view supplied by the subclass. onCreateDialog binds that view with ButterKnife, sets the width
 * from the _300dp dimension and lets the height wrap, and stores the App instance. It then calls
 * initData before initView, and onDestroy unbinds.
 */
package com.quanoto.hengji.support.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.quanoto.hengji.R;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.support.util.CommonUtil;

/**
 * 弹出页基类
 */
public abstract class BaseDialog extends DialogFragment{

    public App mApp;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity());
        View view = getContentView();
        // Binding happens before initData and initView, so the annotated fields are ready in both
        // hooks.
        ButterKnife.bind(this,view);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(R.color.colorTransparent);
        dialog.getWindow().setLayout(CommonUtil.getDimens(R.dimen._300dp),WindowManager.LayoutParams.WRAP_CONTENT);

        // mApp is assigned before the two hooks run, so either hook may use it.
        mApp = (App) App.mContext;

        initData();
        initView();
        return dialog;
    }

    public abstract View getContentView();

    protected abstract void initData();

    protected abstract void initView();

    public abstract void setID(String userId);

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
