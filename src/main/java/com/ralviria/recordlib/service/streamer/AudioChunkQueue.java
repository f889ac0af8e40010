package com.ralviria.recordlib.service.streamer;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 采音线程放入, 音频编码线程取出. 每放入一段就发一条唤醒消息, 消息可能比数据多 (clear 之后), 所以 take 不等待.
 */
class AudioChunkQueue {

    private final LinkedBlockingQueue<AudioChunk> chunks = new LinkedBlockingQueue<AudioChunk>();

    /**
     * 复制前 len 个采样: 降噪回调和混音返回的数组可能被复用.
     */
    boolean offer(short[] pcm, int len, long timestampMillis) {
        return chunks.offer(new AudioChunk(Arrays.copyOf(pcm, len), len, timestampMillis));
    }

    /**
     * 队列为空时立即返回 null.
     */
    AudioChunk take() {
        return chunks.poll();
    }

    void clear() {
        chunks.clear();
    }

    /**
     * 停止推流时丢弃所有未编码的数据.
     */
    void releaseAll() {
        chunks.clear();
    }
}
