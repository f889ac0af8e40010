/*
 * Reacts to status codes from the push streamer: some are ignored, some are only logged, and
 * selected ones go to the activity's handler as messages. Any unlisted code that comes with a
 * non-null message resets the push URL and starts a background reconnect. The reconnect runs on
 * the activity's executor through AvActivityStatusListenerReconnectTask, which calls back into
 * reconnectStream. The listener reads and writes activity state directly: mHandler, mRoomBean,
 * mStreamer, executorService, mActivityResumed and audio_mix.
 */
package com.quanoto.hengji.ui.activity;

import android.text.TextUtils;

import com.quanoto.hengji.support.util.LogUtil;
import com.ralviria.recordlib.service.streamer.OnStatusListener;

class AvActivityStatusListener implements OnStatusListener {
    final AvActivity avActivity;

    AvActivityStatusListener(AvActivity avActivity) {
        this.avActivity = avActivity;
    }

    @Override // com.ralviria.recordlib.service.streamer.OnStatusListener
    public void onStatus(int what, int netGrade, int avgInfoKbps, String msg) {
        // Codes -1008, 3002 and 3003 are dropped without action. Codes -1003 and -1001 are only
        // logged.
        switch (what) {
            case -1008:
            case 3002:
            case 3003:
                break;
            case -1003:
                LogUtil.e(AvActivity.TAG, "编码失败");
                break;
            case -1002:
                LogUtil.e(AvActivity.TAG, "认证失败且超过编码上限");
                // The handler receives the status code as what and the text as obj, so the
                // activity can branch on the same code.
                this.avActivity.mHandler.obtainMessage(what, "认证失败且超过编码上限").sendToTarget();
                break;
            case -1001:
                LogUtil.e(AvActivity.TAG, "认证失败");
                break;
            // Success is only logged. Returning here has the same effect as breaking, since
            // nothing follows the switch.
            case 0:
                LogUtil.e(AvActivity.TAG, "推流成功");
                return;
            case 1000:
                this.avActivity.mHandler.obtainMessage(what, "初始化完成").sendToTarget();
                break;
            case 3001:
                // If the handler is already gone, the poor-network notice is dropped without any
                // message.
                if (this.avActivity.mHandler != null) {
                    this.avActivity.mHandler.obtainMessage(what, "网络状况不佳").sendToTarget();
                    return;
                }
                return;
            default:
                // Unlisted codes lead to a reconnect only when msg is non-null. With a null msg
                // nothing happens.
                if (msg != null) {
                    // An empty or null push URL in the room data falls back to a fixed built-in
                    // address, so updateUrl always receives a non-empty URL.
                    if (TextUtils.isEmpty(this.avActivity.mRoomBean.getPushurl())) {
                        this.avActivity.mStreamer.updateUrl("rtmp://test.uplive.ksyun.com/live/androidtest");
                    } else {
                        this.avActivity.mStreamer.updateUrl(this.avActivity.mRoomBean.getPushurl());
                    }
                    // Submitting to a shut-down executor would throw RejectedExecutionException.
                    // Once the executor is shut down, the reconnect is skipped instead.
                    if (!this.avActivity.executorService.isShutdown()) {
                        this.avActivity.executorService.submit(AvActivityStatusListenerReconnectTask.create(this));
                        return;
                    }
                    return;
                }
                return;
        }
    }

    // Retries starting the stream every 3 seconds until it succeeds while the activity is resumed.
    final void reconnectStream() {
        // Each attempt waits first, so the earliest retry comes 3 seconds after the failure. While
        // the activity is not resumed, the loop keeps sleeping without trying to start.
        boolean needReconnect = true;
        while (needReconnect) {
            try {
                Thread.sleep(3000L);
                if (this.avActivity.mActivityResumed && this.avActivity.mStreamer.startStream()) {
                    needReconnect = false;
                    // After a successful start with audio_mix set, the headset-plugged state is
                    // applied to the streamer again.
                    if (this.avActivity.audio_mix) {
                        this.avActivity.mStreamer.setHeadsetPlugged(true);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }
    }
}
