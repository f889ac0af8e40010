/*
 * Runs on the copy-YUV thread for each preview frame. It copies the frame into native memory with
 * the orientation current at copy time and offers it to videoFrameQueue. A refused frame is
 * counted in droppedFrames and its native memory freed; an accepted one wakes the video encode
 * handler with message 0.
 */
package com.ralviria.recordlib.service.streamer;

import android.util.Log;

class VideoFrameCopyTask implements Runnable {
    final StreamRecorder recorder;
    final byte[] frameData;
    final long timestampMillis;

    VideoFrameCopyTask(StreamRecorder recorder, byte[] frameData, long timestampMillis) {
        this.recorder = recorder;
        this.frameData = frameData;
        this.timestampMillis = timestampMillis;
    }

    @Override
    public void run() {
        try {
            VideoFrame frame = new VideoFrame();
            frame.copyImage(frameData, timestampMillis, recorder.sharedData.previewWidth, recorder.sharedData.previewHeight, 26, recorder.orientation);
            if (!recorder.videoFrameQueue.offerFrame(frame)) {
                // A frame the queue refuses never reaches the encoder, so its native buffer is
                // freed here.
                recorder.droppedFrames++;
                frame.releaseNativeAllocation();
            } else {
                // wake the video encode thread
                recorder.videoEncodeHandler.obtainMessage(0).sendToTarget();
            }
        } catch (StreamerException e) {
            Log.e(StreamRecorder.TAG, "copy frame to native memory exception", e);
        } catch (NoClassDefFoundError cnf) {
            Log.e(StreamRecorder.TAG, "copy frame to native memory exception", cnf);
        } catch (Exception e) {
            Log.e(StreamRecorder.TAG, "copy frame to native memory exception", e);
        }
    }
}
