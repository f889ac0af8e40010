/*
 * Stateless singleton that forwards each log event buffer from the recording library to
 * AvActivity.logStreamerEvent. The buffer is passed as is, so the callee sees exactly what the
 * library wrote.
 */
package com.quanoto.hengji.ui.activity;

import com.ralviria.recordlib.service.stats.OnLogEventListener;

final class AvActivityLogEventListener implements OnLogEventListener {
    private static final AvActivityLogEventListener instance = new AvActivityLogEventListener();

    private AvActivityLogEventListener() {
    }

    public static OnLogEventListener getInstance() {
        return instance;
    }

    @Override // com.ralviria.recordlib.service.stats.OnLogEventListener
    public void onLogEvent(StringBuffer stringBuffer) {
        AvActivity.logStreamerEvent(stringBuffer);
    }
}
