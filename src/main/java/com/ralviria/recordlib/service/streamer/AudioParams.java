package com.ralviria.recordlib.service.streamer;

import android.media.AudioFormat;

/**
 * 采音参数的候选值, 按顺序探测. AudioRecordTask 按 short 读取, 所以只有 16 位 PCM;
 * 声道数要和 KSYStreamerConfig.getAudioChannels() 告诉编码器的一致 (单声道).
 */
class AudioParams {
    static short[] audioFormats = {AudioFormat.ENCODING_PCM_16BIT};
    static short[] channelConfigs = {AudioFormat.CHANNEL_IN_MONO};
}
