/*
 * Callback for the copy-YUV handler that returns false for every message, leaving them to the
 * Handler itself; posted Runnables run without reaching it.
 */
package com.ralviria.recordlib.service.streamer;

import android.os.Handler;
import android.os.Message;

class PassThroughCallback implements Handler.Callback {
    final StreamRecorder recorder;

    PassThroughCallback(StreamRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
