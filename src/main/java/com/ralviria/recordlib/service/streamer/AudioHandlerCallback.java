package com.ralviria.recordlib.service.streamer;

import android.os.Handler;
import android.os.Message;

/**
 * 采音线程只执行 post 的 AudioRecordTask, 没有消息要处理, 返回 false 交给 Handler 自己.
 */
class AudioHandlerCallback implements Handler.Callback {
    final StreamRecorder recorder;

    AudioHandlerCallback(StreamRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
