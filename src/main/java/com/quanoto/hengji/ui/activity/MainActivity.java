/*
 * Hosts the three main tabs. Each RadioGroup button maps to one of three fragments held in fields.
 * showFragment hides the current fragment and shows the chosen one inside realAllContent, adding
 * it only the first time, and mCurrentFragment records which one is visible. The activity
 * registers itself with the App when set up and unregisters on destroy. The intro pager appears
 * while the first_open preference is true or missing.
 */
package com.quanoto.hengji.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quanoto.hengji.R;
import com.quanoto.hengji.support.util.SPUtil;
import com.quanoto.hengji.ui.adapter.SplashPagerAdapter;
import com.quanoto.hengji.ui.base.BaseActivity;
import com.quanoto.hengji.ui.fragment.MessageFragment;
import com.quanoto.hengji.ui.fragment.PersonalFragment;
import com.quanoto.hengji.ui.fragment.SplashFragment;

import java.util.ArrayList;

/**
 * 主界面：首页、消息、我 三个Tab，用hide/show切换，显示时各Fragment在onHiddenChanged里刷新。
 * 首次打开时显示引导页。
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private SplashFragment mSplashFragment = new SplashFragment();
    private MessageFragment mMessageFragment = new MessageFragment();
    private PersonalFragment mPersonalFragment = new PersonalFragment();
    private Fragment mCurrentFragment;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initData() {
        // 退出登录时由App.exit关闭
        mApp.addActivity(this);
    }

    @Override
    protected void initView() {
        RadioGroup tabs = (RadioGroup) findViewById(R.id.main_tab);
        tabs.setOnCheckedChangeListener(this);
        // Checking the home button fires onCheckedChanged, so the home fragment is already shown
        // on start.
        tabs.check(R.id.main_tab_home);
        // 首次打开显示引导页
        if (SPUtil.getBoolean("first_open", true)) {
            showIntro();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.main_tab_home:
                showFragment(mSplashFragment);
                break;
            case R.id.main_tab_message:
                showFragment(mMessageFragment);
                break;
            case R.id.main_tab_me:
                showFragment(mPersonalFragment);
                break;
        }
    }

    private void showFragment(Fragment fragment) {
        // RadioGroup.check会回调两次
        if (fragment == mCurrentFragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment);
        }
        // Adding a fragment that is already added throws an IllegalStateException, so a fragment
        // seen before is shown instead.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.realAllContent, fragment);
        }
        // commit() runs later, but mCurrentFragment is set right away, so a repeat call for the
        // same tab returns early even before the transaction has run.
        transaction.commit();
        mCurrentFragment = fragment;
    }

    /**
     * 引导页：四页，第四页有intro_btn
     */
    private void showIntro() {
        ViewPager pager = (ViewPager) findViewById(R.id.main_intro);
        ArrayList<View> pages = new ArrayList<>();
        // One page is inflated for each string in intro_pages.
        for (String text : getResources().getStringArray(R.array.intro_pages)) {
            View page = View.inflate(this, R.layout.intro_page, null);
            ((TextView) page.findViewById(R.id.intro_text)).setText(text);
            pages.add(page);
        }
        // Index 3 needs at least four strings in intro_pages, or this throws
        // IndexOutOfBoundsException.
        pages.get(3).findViewById(R.id.intro_btn).setVisibility(View.VISIBLE);
        pager.setAdapter(new SplashPagerAdapter(pages));
        pager.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the addActivity call in initData.
        mApp.removeActivity(this);
    }
}
