/*
 * Sample helper that sums two weighted 16-bit sample arrays and clamps the result.
 */
package com.ralviria.recordlib.service.util.audio;

public class AudioUtils {

    /**
     * 按各自增益叠加前 len 个采样, 超出 16 位的截断. 返回新数组.
     */
    public static short[] mixVoice(short[] music, short[] voice, float musicGain, float voiceGain, int len) {
        short[] out = new short[len];
        // Both inputs must hold at least len samples, or indexing throws.
        for (int i = 0; i < len; i++) {
            float v = music[i] * musicGain + voice[i] * voiceGain;
            // Example: 30000 × 1.0 + 10000 × 0.5 = 35000, clamped to 32767. The cast then drops
            // any fraction toward zero.
            if (v > Short.MAX_VALUE) {
                v = Short.MAX_VALUE;
            } else if (v < Short.MIN_VALUE) {
                v = Short.MIN_VALUE;
            }
            out[i] = (short) v;
        }
        return out;
    }
}
