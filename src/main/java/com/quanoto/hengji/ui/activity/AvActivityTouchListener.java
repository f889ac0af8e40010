/*
 * Touch listener tied to one AvActivity that delegates every touch to dismissShareOnTouch and
 * returns its result. A true result consumes the event, so the activity method decides whether the
 * touched view's own touch handling still runs.
 */
package com.quanoto.hengji.ui.activity;

import android.view.MotionEvent;
import android.view.View;

final class AvActivityTouchListener implements View.OnTouchListener {
    private final AvActivity activity;

    private AvActivityTouchListener(AvActivity avActivity) {
        this.activity = avActivity;
    }

    private static View.OnTouchListener newInstance(AvActivity avActivity) {
        return new AvActivityTouchListener(avActivity);
    }

    public static View.OnTouchListener create(AvActivity avActivity) {
        return new AvActivityTouchListener(avActivity);
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return this.activity.dismissShareOnTouch(view, motionEvent);
    }
}
