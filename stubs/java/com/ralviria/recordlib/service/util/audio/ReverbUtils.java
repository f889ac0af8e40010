// Stands in for the native reverb of the streamer's FFmpeg library. Plain Java: each handle is a
// feedback delay line (50 ms) whose echo strength is the level (0-100); a new handle starts at level 0.
package com.ralviria.recordlib.service.util.audio;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ReverbUtils {

    private static final Map<Long, Reverb> reverbs = new ConcurrentHashMap<Long, Reverb>();
    private static final AtomicLong nextHandle = new AtomicLong(1);

    private static class Reverb {
        final short[] delay;
        int pos;
        int level;

        Reverb(int sampleRate) {
            delay = new short[Math.max(1, sampleRate / 20)];
        }
    }

    public static long create(int sampleRate) {
        long handle = nextHandle.getAndIncrement();
        reverbs.put(handle, new Reverb(sampleRate));
        return handle;
    }

    public static void setLevel(long handle, int level) {
        Reverb r = reverbs.get(handle);
        if (r != null) {
            r.level = level;
        }
    }

    public static short[] process(long handle, short[] samples, int len) {
        Reverb r = reverbs.get(handle);
        if (r == null) {
            return samples;
        }
        short[] out = new short[len];
        float gain = r.level / 200f;
        for (int i = 0; i < len; i++) {
            float v = samples[i] + r.delay[r.pos] * gain;
            v = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
            out[i] = (short) v;
            r.delay[r.pos] = out[i];
            r.pos = (r.pos + 1) % r.delay.length;
        }
        return out;
    }

    public static void delete(long handle) {
        reverbs.remove(handle);
    }
}
