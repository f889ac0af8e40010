/*
 * Passes video frames from a producer to a consumer through a blocking queue that holds one frame.
 * offerFrame waits up to 200 ms for space and returns false on timeout or interrupt. releaseAll
 * frees the native memory of any frame still held.
 */
package com.ralviria.recordlib.service.streamer;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 描述: 容量为一帧的视频帧队列<br>
 */
public class VideoFrameQueue {

    private LinkedBlockingQueue<VideoFrame> frames = new LinkedBlockingQueue<VideoFrame>(1);

    /**
     * 从队列中取视频帧
     *
     * @return VideoFrame
     */
    public VideoFrame takeFrame() {
        VideoFrame f = null;
        // The emptiness check makes takeFrame return null at once when no frame is waiting,
        // instead of blocking the caller.
        if (!frames.isEmpty()) {
            try {
                f = frames.poll(200, TimeUnit.MILLISECONDS);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return f;
    }

    /**
     * 存放视频帧到队列中
     *
     * @param f VideoFrame
     * @return 是否成功
     */
    public boolean offerFrame(VideoFrame f) {

        try {
            return frames.offer(f, 200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除所有帧
     */
    public void releaseAll() {

        while (frames.size() > 0) {
            VideoFrame f = frames.poll();
            f.releaseNativeAllocation();

        }

    }
}
