/*
 * Forwards error codes from the FFBgmDecode decoder to the owning StreamRecorder's progress
 * listener, and drops them when no listener is set.
 */
package com.ralviria.recordlib.service.streamer;

import com.ralviria.recordlib.service.util.audio.FFBgmDecode;

class MusicErrorRelay implements FFBgmDecode.OnErrorListener {
    final StreamRecorder streamer;


    MusicErrorRelay(StreamRecorder owner) {
        streamer = owner;
    }

    @Override
    public void onError(int error) {
        if (null != streamer.progressListener) {
            streamer.progressListener.onMusicError(error);
        }
    }
}
