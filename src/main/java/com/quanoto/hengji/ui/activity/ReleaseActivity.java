/*
 * Shows a live release screen with two radio tabs. Each change of the checked tab replaces the
 * content of release_content with a new parade fragment or a new start fragment. onCreate first
 * binds the views and reads an update flag from the intent extras. Only when that flag is set does
 * it also read a serialized room object. Both values are exposed through public getters. The
 * listeners are attached before the parade tab is checked, so that initial check can reach
 * onCheckedChanged and load the first fragment.
 */
package com.quanoto.hengji.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quanoto.hengji.R;
import com.quanoto.hengji.bean.RoomBean;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.ui.fragment.LiveParadeFragment;
import com.quanoto.hengji.ui.fragment.LiveStartFragment;

/**
 * 直播发布管理界面
 */
public class ReleaseActivity extends FragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
{

    @Bind(R.id.back_previous)
    ImageButton mBack;
    @Bind(R.id.release_live_parade)
    RadioButton mParade;
    @Bind(R.id.release_live_start)
    RadioButton mStart;
    @Bind(R.id.release_live_tab)
    RadioGroup mRadioGroup;

    /**
     * Stays false when the intent carries no extras or no "getIsUpdate" key, because getBoolean
     * defaults to false.
     */
    private boolean isUpdate =false;
    private static final String TAG = ReleaseActivity.class.getSimpleName();

    private RoomBean mRoomBean;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release);
        // 绑定布局，初始化View和数据
        ButterKnife.bind(this);
        if (getIntent()!=null&&getIntent().getExtras() != null)
        {

            isUpdate=getIntent().getExtras().getBoolean("getIsUpdate");
        }

        if(isUpdate){
            // Read only in update mode. Otherwise mRoomBean stays null, and getRoomInfo returns
            // null.
            mRoomBean= (RoomBean) getIntent().getExtras().getSerializable("paradeInfo");
        }
        initView();
        // Must run after initView. If the tab were checked before the listener was attached, no
        // fragment would be placed in the container.
        mRadioGroup.check(R.id.release_live_parade);

    }

    /**
     * 初始化View
     */
    private void initView()
    {
        // 设置点击事件
        mBack.setOnClickListener(this);
        // Taps on the two tabs reach onClick but fall through to the default case there. Switching
        // tabs is handled only by onCheckedChanged.
        mStart.setOnClickListener(this);
        mParade.setOnClickListener(this);
        mRadioGroup.setOnCheckedChangeListener(this);
    }
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back_previous :
                this.finish();
                break;
            default :
                break;

        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // A fresh transaction is begun on every change. Because replace is used, the fragment
        // already in release_content is removed, and each switch builds a new fragment instance
        // instead of reusing the old one.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        switch (checkedId)
        {
            case R.id.release_live_parade :
                fragmentTransaction.replace(R.id.release_content, new LiveParadeFragment(),
                        "LiveParadeFragment");
                fragmentTransaction.commit();
                // The dot background marks the selected tab. Resource id 0 removes the background
                // from the other tab, so only one tab shows the dot at a time.
                mParade.setBackgroundResource(R.drawable.icon_dot);
                mStart.setBackgroundResource(0);
                break;
            case R.id.release_live_start :
                fragmentTransaction
                        .replace(R.id.release_content, new LiveStartFragment(), "LiveStartFragment");
                fragmentTransaction.commit();
                mStart.setBackgroundResource(R.drawable.icon_dot);
                mParade.setBackgroundResource(0);
                break;

            default :
                break;

        }
    }

    public boolean getIsUpdate(){
        return isUpdate;
    }

    public RoomBean getRoomInfo()
    {
        return mRoomBean;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        App.watch(this);
    }
}
