/*
 * Deferred task that captures an activity and a message list at creation and, when run, passes
 * that list to appendMessages. The call happens on whichever thread runs the task. The list is
 * held by reference, so changes made to it before run executes are visible to appendMessages.
 */
package com.quanoto.hengji.ui.activity;

import java.util.List;

final class AvActivityMessageListRunnable implements Runnable {
    private final AvActivity activity;
    private final List list;

    private AvActivityMessageListRunnable(AvActivity avActivity, List list) {
        this.activity = avActivity;
        this.list = list;
    }

    private static Runnable newInstance(AvActivity avActivity, List list) {
        return new AvActivityMessageListRunnable(avActivity, list);
    }

    public static Runnable create(AvActivity avActivity, List list) {
        return new AvActivityMessageListRunnable(avActivity, list);
    }

    @Override // java.lang.Runnable
    public void run() {
        this.activity.appendMessages(this.list);
    }
}
