// Stands in for the native FFmpeg background-music decoder. Plain Java: it reads 16-bit PCM WAV files
// (the one format that needs no codec) and hands their samples out as mono frames; any other file is
// reported through OnErrorListener. It plays nothing itself.
package com.ralviria.recordlib.service.util.audio;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * getInstance shares one decoder until release clears it, after which the next call builds a new
 * one. start reads the whole file into memory, rewinds, and clears any pause. A failed start
 * reports -1 and returns false, leaving nothing to play. Each getAudioFrame returns the next
 * slice, with pts = position * 1,000,000 / sampleRate, so at 44,100 Hz position 44,100 gives
 * 1,000,000 µs. Past the end comes one empty frame, and then playback either rewinds or stops.
 */
public class FFBgmDecode {

    public interface OnErrorListener {
        void onError(int error);
    }

    /** count samples of data are valid; an empty data array marks the end of the track. pts/duration in µs. */
    public static class BgmAudioFrame {
        public short[] data;
        public int count;
        public long pts;
        public long duration;
    }

    private static FFBgmDecode instance;

    private OnErrorListener errorListener;
    private short[] samples;
    private int sampleRate;
    private int position;
    private boolean loop;
    private boolean paused;
    private float volume;

    public static synchronized FFBgmDecode getInstance() {
        if (instance == null) {
            instance = new FFBgmDecode();
        }
        return instance;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public synchronized boolean start(String path, boolean loop) {
        samples = null;
        try {
            samples = readWav(new File(path));
        } catch (IOException e) {
            OnErrorListener l = errorListener;
            if (l != null) {
                l.onError(-1);
            }
            return false;
        }
        position = 0;
        paused = false;
        this.loop = loop;
        return true;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
    }

    public synchronized void stop() {
        samples = null;
    }

    public void release() {
        synchronized (FFBgmDecode.class) {
            stop();
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** Returns null when nothing is playing. In loop mode the track starts over after its end frame. */
    public synchronized BgmAudioFrame getAudioFrame(int wantedSamples) {
        if (samples == null || paused || wantedSamples <= 0) {
            return null;
        }
        BgmAudioFrame frame = new BgmAudioFrame();
        frame.duration = samples.length * 1000000L / sampleRate;
        if (position >= samples.length) {
            frame.data = new short[0];
            frame.pts = frame.duration;
            if (loop) {
                position = 0;
            } else {
                samples = null;
            }
            return frame;
        }
        frame.count = Math.min(wantedSamples, samples.length - position);
        frame.data = new short[frame.count];
        System.arraycopy(samples, position, frame.data, 0, frame.count);
        frame.pts = position * 1000000L / sampleRate;
        position += frame.count;
        return frame;
    }

    /** RIFF/WAVE, PCM, 16 bit; several channels are averaged to one. */
    private short[] readWav(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (bytes.length < 12 || b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157) {
            throw new IOException("not a WAV file");
        }
        int channels = 0;
        int offset = 12;
        while (offset + 8 <= bytes.length) {
            int id = b.getInt(offset);
            int size = b.getInt(offset + 4);
            int body = offset + 8;
            if (id == 0x20746d66) { // "fmt "
                if (b.getShort(body) != 1 || b.getShort(body + 14) != 16) {
                    throw new IOException("not 16-bit PCM");
                }
                channels = b.getShort(body + 2);
                sampleRate = b.getInt(body + 4);
            } else if (id == 0x61746164 && channels > 0) { // "data"
                int frames = Math.min(size, bytes.length - body) / (2 * channels);
                short[] out = new short[frames];
                for (int i = 0; i < frames; i++) {
                    int sum = 0;
                    for (int c = 0; c < channels; c++) {
                        sum += b.getShort(body + (i * channels + c) * 2);
                    }
                    out[i] = (short) (sum / channels);
                }
                return out;
            }
            offset = body + size + (size & 1);
        }
        throw new IOException("no PCM data");
    }
}
