package com.quanoto.hengji.support.helper;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听当前软键盘状态
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener
{
    private View mActivityRootView;
    /**
     * Visible window height in pixels from the previous layout pass. 0 means no layout has been
     * measured yet.
     */
    int mVisibleHeight;
    boolean mIsKeyboardShow;
    private softKeyboardStateListener mKeyboardStateListener;

    public interface softKeyboardStateListener
    {
        void onSoftKeyboardState(Boolean state);
    }

    /**
     * Registers itself on the root view's layout observer at construction and is never removed
     * here.
     */
    public SoftKeyboardStateHelper(View activityRootView)
    {
        mActivityRootView = activityRootView;
        mActivityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }


    @Override
    public void onGlobalLayout()
    {

        Rect r = new Rect();
        //get current window visible size
        mActivityRootView.getWindowVisibleDisplayFrame(r);
        int visibleHeight = r.height();
        // The first pass only records a baseline and reports nothing.
        if (mVisibleHeight == 0)
        {
            mVisibleHeight = visibleHeight;
        }
        else
        {
            if (mVisibleHeight == visibleHeight)
            {
                return;
            }
            // Compared with the previous pass, not the first. Example: 1800 to 1100 gives 700 >
            // 300, reported as shown. 1100 to 1800 gives -700, reported as hidden. A change of 300
            // or less keeps and reports the previous state.
            int heightDiff = mVisibleHeight - visibleHeight;
            mVisibleHeight = visibleHeight;
            if (heightDiff > 300)
            {
                mIsKeyboardShow = true;
            }
            else if (heightDiff < -300)
            {
                mIsKeyboardShow = false;
            }
             // addSoftKeyboardStateListener must be called before the visible height first
             // changes, since this call is not null-checked.
             mKeyboardStateListener.onSoftKeyboardState( mIsKeyboardShow);
        }

    }

    public  void addSoftKeyboardStateListener(softKeyboardStateListener keyboardStateListener)
    {
        mKeyboardStateListener=keyboardStateListener;
    }


}
