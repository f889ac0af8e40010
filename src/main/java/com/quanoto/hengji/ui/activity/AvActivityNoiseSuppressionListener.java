/*
 * Single shared noise filter for the recording library. It hands each block of audio samples and
 * its length to AvActivity.passAudioThrough, and returns the array that method gives back as the
 * filtered output.
 */
package com.quanoto.hengji.ui.activity;

import com.ralviria.recordlib.service.util.audio.OnNoiseSuppressionListener;

final class AvActivityNoiseSuppressionListener implements OnNoiseSuppressionListener {
    private static final AvActivityNoiseSuppressionListener instance = new AvActivityNoiseSuppressionListener();

    private AvActivityNoiseSuppressionListener() {
    }

    public static OnNoiseSuppressionListener getInstance() {
        return instance;
    }

    @Override // com.ralviria.recordlib.service.util.audio.OnNoiseSuppressionListener
    public short[] onFilterNoise(short[] samples, int length) {
        return AvActivity.passAudioThrough(samples, length);
    }
}
