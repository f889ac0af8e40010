/*
 * Settings screen that shows the cache size and the version code, clears the external cache, and
 * opens the about and agreement pages. It also logs the user out. Back, cache and exit clicks go
 * through onClick, while the about and agreement clicks arrive through ButterKnife-bound methods.
 * The screen registers itself with App in onCreate and removes itself in onDestroy. Logout writes
 * isLogin as false, starts the login screen and then calls mApp.exit().
 */
package com.quanoto.hengji.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quanoto.hengji.R;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.support.util.DataCacheUtil;
import com.quanoto.hengji.support.util.SPUtil;
import com.quanoto.hengji.support.util.Util;

/**
 * 设置界面
 */
public class SettingActivity extends Activity implements View.OnClickListener
{

    private static final String TAG = SettingActivity.class.getSimpleName();

    @Bind(R.id.setting_version)
    TextView mVersion;
    @Bind(R.id.setting_cache)
    PercentRelativeLayout mCache;
    @Bind(R.id.setting_exit)
    PercentRelativeLayout mExit;
    @Bind(R.id.about_back)
    ImageView mBack;

    @Bind(R.id.setting_cache_tv)
    TextView mTvCache;
    private App mApp;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏并设置布局
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must come after requestWindowFeature, because Android rejects window feature requests
        // once content has been set.
        setContentView(R.layout.activity_setting);

        // 绑定布局，初始化View和数据
        ButterKnife.bind(this);
        // Has to be assigned before initData runs, because initData reads mApp.getCacheDir().
        mApp = ((App) getApplication());
        // Registers this screen with App until onDestroy. The exit branch below calls mApp.exit().
        mApp.addActivity(this);
        // 初始化
        initData();
        // 初始化View
        initView();
    }

    /**
     * 初始化缓存大小
     */
    private void initData()
    {
        try
        {
            // If measuring the cache throws, the exception is only printed, and mTvCache keeps
            // whatever text the layout gave it.
            String cache = DataCacheUtil.getCacheSize(mApp.getCacheDir());
            mTvCache.setText(cache);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 初始化 View 及设置点击监听
     */
    private void initView()
    {
        // Shows the integer version code. For example, code 12 appears as "当前版本：12".
        String version = String.valueOf(Util.getVersionCode());
        mVersion.setText("当前版本：" + version);
        mBack.setOnClickListener(this);
        mExit.setOnClickListener(this);
        mCache.setOnClickListener(this);
    }

    /**
     * 说明点击事件监听
     */
    @OnClick(R.id.setting_about)
    public void setting_about_click()
    {
        startActivity(new Intent(mApp, AboutUsActivity.class));
    }

    @OnClick(R.id.setting_agreement)
    public void setting_agreement_click()
    {
        startActivity(new Intent(mApp, AgreementActivity.class));
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.about_back :
                this.finish();
                break;
            case R.id.setting_cache :
                DataCacheUtil.cleanExternalCache(mApp);
                // The label is set to a fixed value here rather than measured again after
                // cleaning.
                mTvCache.setText("0K");
                break;
            case R.id.setting_exit :
                // 设置标记
                SPUtil.putBoolean("isLogin", false);
                // isLogin is written first. The login screen is then requested before mApp.exit()
                // runs.
                Intent main = new Intent(SettingActivity.this, LoginActivity.class);
                startActivity(main);
                mApp.exit();
                break;

            default :
                break;
        }
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with addActivity in onCreate, so App no longer holds this destroyed screen.
        mApp.removeActivity(this);
        App.watch(this);
    }
}
