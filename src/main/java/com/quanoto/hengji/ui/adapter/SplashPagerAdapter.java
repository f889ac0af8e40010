/*
 * Pages through a fixed list of intro views supplied by the caller. Each page is the same View
 * object taken from the list: it is added to the pager on instantiate and removed on destroy, so
 * isViewFromObject only compares identity. The page at index 3 has a button that hides the whole
 * pager and saves first_open as false through SPUtil.
 */
package com.quanoto.hengji.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quanoto.hengji.R;
import com.quanoto.hengji.support.util.SPUtil;

import java.util.ArrayList;

public class SplashPagerAdapter extends PagerAdapter {


    private ArrayList<View> mSplashViews;


    public SplashPagerAdapter(ArrayList<View> splashViews) {
        mSplashViews = splashViews;

    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        final View child = mSplashViews.get(position);

        // Only the fourth page gets a click handler, and it is set again each time that page is
        // instantiated. A list with fewer than four views wires no button.
        if (position == 3) {
            ImageView button = (ImageView) child.findViewById(R.id.intro_btn);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    container.setVisibility(View.GONE);
                    //标记为非首次打开
                    SPUtil.putBoolean("first_open", false);
                }
            });
        }
        container.addView(child);
        return child;
    }

    @Override
    public int getCount() {
        return mSplashViews == null ? 0 : mSplashViews.size();

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;


    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mSplashViews.get(position));
    }
}
