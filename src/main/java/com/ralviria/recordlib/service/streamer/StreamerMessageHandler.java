/*
 * Handles two message codes on a Looper for a StreamRecorder. Code 0 takes at most one queued
 * video frame and hands it to the owner's ffStreamer. Code 2 tears the streamer down. Both paths
 * read and write the owner's fields directly (ffStreamer, idle, the frame and chunk queues, worker
 * threads and their handlers), so the owner must have built them before posting messages.
 * Exceptions on either path are caught, so the looper thread survives a failed frame or teardown.
 */
package com.ralviria.recordlib.service.streamer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class StreamerMessageHandler extends Handler {
    final StreamRecorder owner;
    long lastTimestamp;
    int frameNumber;
    int frameIndex;


    StreamerMessageHandler(StreamRecorder streamer, Looper looper) {
        super(looper);
        owner = streamer;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // send the queued video frame
            case 0:
                try {
                    VideoFrame f = owner.videoFrameQueue.takeFrame();
                    if (f != null) {

                        if (null != owner.ffStreamer) {
                            owner.ffStreamer.setImageWidth(f.imgWidth);
                            owner.ffStreamer.setImageHeight(f.imgHeight);
                            frameNumber = owner.ffStreamer.getFrameNumber();
                            lastTimestamp = f.timestamp;
                            // Converts the millisecond timestamp to a frame slot at the streamer's
                            // frame rate; e.g. 1000 ms at 15 fps gives slot 15. The frame is sent
                            // only when that slot is not behind the streamer's frame count, so
                            // frames arriving faster than the rate are skipped.
                            frameIndex = (int) Math.round(lastTimestamp * owner.ffStreamer.getFrameRate() / 1000.0);
                            if (frameIndex >= frameNumber) {

                                owner.ffStreamer.setTimestamp(lastTimestamp);
                                owner.ffStreamer.sendImgNoException(f);
                            }
                        }

                        // The frame's native memory is freed here after it is sent or skipped,
                        // because the queue no longer holds it.
                        f.releaseNativeAllocation();
                    }

                } catch (Exception e) {
                }
                break;
            // stop streaming and release everything
            case 2:
                try {
                    // The executor is shut down first, which interrupts its running tasks before
                    // the streamer they may use is released.
                    owner.executor.shutdownNow();
                    // idle is set to true below, so a repeated stop message finds nothing to do.
                    if (owner.ffStreamer != null && !owner.idle) {
                        try {
                            owner.ffStreamer.stop();
                        } catch (StreamerException e) {
                            e.printStackTrace();
                        }
                        // release still runs when stop fails, because the StreamerException is
                        // caught just above.
                        owner.ffStreamer.release();
                        owner.ffStreamer = null;
                        owner.idle = true;

                        owner.videoFrameQueue.releaseAll();
                        owner.audioChunkQueue.releaseAll();
                        owner.stopAudioRecord();

                        // Each worker's handler drops its pending messages before its looper
                        // quits, so queued audio, copy or encode work does not run after the
                        // streamer is gone.
                        if (null != owner.audioThread) {
                            owner.audioHandler.removeCallbacksAndMessages(null);
                            owner.audioThread.quit();
                        }

                        if (null != owner.copyYuvThread) {
                            owner.copyYuvHandler.removeCallbacksAndMessages(null);
                            owner.copyYuvThread.quit();
                        }
                        if (null != owner.audioEncodeThread) {
                            owner.audioEncodeHandler.removeCallbacksAndMessages(null);
                            owner.audioEncodeThread.quit();
                        }

                        if (null != owner.encodeThread) {
                            owner.videoEncodeHandler.removeCallbacksAndMessages(null);

                            owner.encodeThread.quit();
                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }
}
