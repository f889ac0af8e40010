/*
 * Runs on the audio encode thread: each message with what 1, sent by the recording loop after it
 * queues a chunk, takes one chunk from the recorder's audioChunkQueue and hands it to the
 * recorder's ffStreamer.
 */
package com.ralviria.recordlib.service.streamer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.nio.ShortBuffer;

class AudioEncodeHandler extends Handler {
    final StreamRecorder recorder;

    AudioEncodeHandler(StreamRecorder recorder, Looper looper) {
        super(looper);
        this.recorder = recorder;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // encode the next queued audio chunk
                try {
                    // One message consumes one chunk, so messages and queued chunks pair up. When
                    // ffStreamer is null the chunk is still taken and then dropped.
                    AudioChunk chunk = recorder.audioChunkQueue.take();
                    if (chunk != null && recorder.ffStreamer != null) {
                        ShortBuffer buffer = ShortBuffer.wrap(chunk.data, 0, chunk.length);
                        try {
                            // The size argument is in bytes, two per 16-bit sample, so a
                            // 1024-sample chunk is sent as 2048 bytes.
                            recorder.ffStreamer.sendAudio(buffer, 1, buffer.limit() * 2, chunk.timestampMillis);
                        } catch (StreamerException e) {
                            e.printStackTrace();
                        }
                        buffer.clear();
                    }
                } catch (Exception e) {
                }
                break;
        }
    }
}
