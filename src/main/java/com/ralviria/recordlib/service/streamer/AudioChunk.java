/*
 * Pairs a PCM sample array with its valid sample count and millisecond timestamp, all set once at
 * construction.
 */
package com.ralviria.recordlib.service.streamer;

/**
 * 一段待编码的 PCM 数据, 时间戳相对 StreamRecorder.start().
 */
class AudioChunk {
    final short[] data;
    final int length;
    final long timestampMillis;

    AudioChunk(short[] data, int length, long timestampMillis) {
        this.data = data;
        this.length = length;
        this.timestampMillis = timestampMillis;
    }
}
