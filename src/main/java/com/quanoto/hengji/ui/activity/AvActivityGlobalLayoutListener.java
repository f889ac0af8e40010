/*
 * Layout listener tied to one AvActivity that calls its switchBottomBarForKeyboard after each
 * global layout pass of the observed view tree. This lets the activity adjust its bottom bar
 * whenever the layout changes.
 */
package com.quanoto.hengji.ui.activity;

import android.view.ViewTreeObserver;

final class AvActivityGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final AvActivity activity;

    private AvActivityGlobalLayoutListener(AvActivity avActivity) {
        this.activity = avActivity;
    }

    /**
     * newInstance and create build identical listeners. Only create can be called from outside
     * this class.
     */
    private static ViewTreeObserver.OnGlobalLayoutListener newInstance(AvActivity avActivity) {
        return new AvActivityGlobalLayoutListener(avActivity);
    }

    public static ViewTreeObserver.OnGlobalLayoutListener create(AvActivity avActivity) {
        return new AvActivityGlobalLayoutListener(avActivity);
    }

    /**
     * Called on every layout pass of the observed tree, which can happen often, so the activity's
     * work here repeats just as often.
     */
    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public void onGlobalLayout() {
        this.activity.switchBottomBarForKeyboard();
    }
}
