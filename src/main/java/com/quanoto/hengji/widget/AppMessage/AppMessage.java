/*
 * Shows red banners at the top of an activity's content view, one at a time. show appends to a
 * static queue and starts display only when the queue was empty before. showFirst attaches the
 * head's TextView and schedules sHide. sHide removes the head and shows the next message. Because
 * the queue is static, messages from different activities wait in the same line.
 */
package com.quanoto.hengji.widget.AppMessage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.LinkedList;

/**
 * 应用内提示条：显示在当前页面顶部，几秒后消失；一次显示一条，其余排队
 */
public class AppMessage {

    /**
     * Each banner stays 3000 ms, so three queued messages take about 9 s in total.
     */
    private static final int DURATION = 3000;
    private static final LinkedList<AppMessage> sQueue = new LinkedList<>();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final Runnable sHide = new Runnable() {
        @Override
        public void run() {
            // The head of the queue is always the banner being shown, so it is removed before the
            // next one is displayed.
            sQueue.removeFirst().remove();
            showFirst();
        }
    };

    private final Activity mActivity;
    private final CharSequence mText;
    private TextView mView;

    private AppMessage(Activity activity, CharSequence text) {
        mActivity = activity;
        mText = text;
    }

    /**
     * 警告样式的提示
     */
    public static AppMessage makeAlertText(Activity act, CharSequence text) {
        return new AppMessage(act, text);
    }

    public void show() {
        sQueue.add(this);
        // A size of 1 means nothing else is showing. Otherwise the running chain of sHide
        // callbacks reaches this message later.
        if (sQueue.size() == 1) {
            showFirst();
        }
    }

    /**
     * 移除正在显示和排队的提示
     */
    public static void cancelAll() {
        // The pending hide is cancelled first. If it were not, sHide would later call removeFirst
        // on an empty queue and throw NoSuchElementException.
        sHandler.removeCallbacks(sHide);
        if (!sQueue.isEmpty()) {
            sQueue.getFirst().remove();
        }
        sQueue.clear();
    }

    // 页面已关闭的提示直接丢弃
    private static void showFirst() {
        while (!sQueue.isEmpty()) {
            AppMessage msg = sQueue.getFirst();
            // Messages whose activity is finishing are dropped in this loop. For example, if the
            // head's activity has closed and the next one is still open, the head is discarded and
            // the next is shown.
            if (msg.mActivity != null && !msg.mActivity.isFinishing()) {
                msg.mView = new TextView(msg.mActivity);
                msg.mView.setText(msg.mText);
                msg.mView.setTextColor(0xffffffff);
                msg.mView.setGravity(Gravity.CENTER);
                msg.mView.setPadding(0, 24, 0, 24);
                msg.mView.setBackgroundResource(android.R.color.holo_red_light);
                ViewGroup content = (ViewGroup) msg.mActivity.findViewById(android.R.id.content);
                // android.R.id.content is a FrameLayout, so FrameLayout params with TOP gravity
                // pin the banner to the top over the page.
                content.addView(msg.mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
                // Exactly one hide is scheduled per banner shown.
                sHandler.postDelayed(sHide, DURATION);
                return;
            }
            sQueue.removeFirst();
        }
    }

    private void remove() {
        // The parent check makes this harmless for a banner that was never attached or has already
        // been detached.
        if (mView != null && mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }
}
