/*
 * Hook through which a caller can filter microphone samples in place.
 */
package com.ralviria.recordlib.service.util.audio;

/**
 * 在采音线程上对每次读到的麦克风数据调用, 返回值替换原数据.
 */
public interface OnNoiseSuppressionListener {
    short[] onFilterNoise(short[] audioData, int length);
}
