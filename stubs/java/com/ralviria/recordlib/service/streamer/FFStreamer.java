// Stands in for the native FFmpeg streamer (H.264/H.265 + AAC encoder and RTMP push) that the streaming
// library loads. No native code and no network: it keeps the settings it is given, accepts the video
// frames and audio handed to it while started, counts them and their bytes, and reports those counts.
package com.ralviria.recordlib.service.streamer;

import java.lang.ref.WeakReference;
import java.nio.ShortBuffer;

/**
 * Pushing needs start() first and a non-empty url, otherwise start throws StreamerException. A
 * frame sent while stopped, or with its data already released, is counted in getDroppedFrameCount
 * instead of failing, but sendAudio throws when stopped. stop and release only clear the started
 * flag, and release also drops both watermark arrays. getCurrentBitrate divides bits by the
 * milliseconds since the last start, which gives kbit/s: 125,000 bytes sent in 1,000 ms gives
 * 1,000,000 bits / 1,000 ms = 1,000 kbit/s.
 */
public class FFStreamer {

    private final String url;
    private final int dstWidth;
    private final int dstHeight;
    private final int srcWidth;
    private final int srcHeight;
    private final String deviceInfo;
    private int audioChannels;

    private boolean nativeLog;
    private int frameRate;
    private int iFrameInterval;
    private int logInterval;
    private int initVideoBitrate;
    private int minVideoBitrate;
    private int maxVideoBitrate;
    private int audioBitrate;
    private int videoCodec;
    private int audioCodec;
    private int sampleRate;
    private WeakReference<Object> owner;
    private volatile int orientation;
    private volatile boolean frontCamera;
    private volatile boolean beauty;
    private volatile boolean muteAudio;
    private boolean frontCameraMirror;
    private volatile boolean autoAdjustBitrate;
    private int[] logo;
    private int[] time;
    private volatile int imageWidth;
    private volatile int imageHeight;
    private volatile long timestamp;

    private volatile boolean started;
    private volatile long startMillis;
    private volatile int frameNumber;
    private volatile int droppedFrames;
    private volatile long videoBytes;
    private volatile long audioBytes;

    public FFStreamer(String url, int dstWidth, int dstHeight, int srcWidth, int srcHeight, int audioChannels, String deviceInfo) {
        this.url = url;
        this.dstWidth = dstWidth;
        this.dstHeight = dstHeight;
        this.srcWidth = srcWidth;
        this.srcHeight = srcHeight;
        this.audioChannels = audioChannels;
        this.deviceInfo = deviceInfo;
    }

    public void setNativeLog(boolean nativeLog) {
        this.nativeLog = nativeLog;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setIFrameInterval(int iFrameInterval) {
        this.iFrameInterval = iFrameInterval;
    }

    public void setLogInterval(int logInterval) {
        this.logInterval = logInterval;
    }

    public void setInitVideoBitrate(int bitsPerSecond) {
        initVideoBitrate = bitsPerSecond;
    }

    public void setMinVideoBitrate(int bitsPerSecond) {
        minVideoBitrate = bitsPerSecond;
    }

    public void setMaxVideoBitrate(int bitsPerSecond) {
        maxVideoBitrate = bitsPerSecond;
    }

    public void setAudioBitrate(int bitsPerSecond) {
        audioBitrate = bitsPerSecond;
    }

    public void setVideoCodec(int codecId) {
        videoCodec = codecId;
    }

    public void setAudioCodec(int codecId) {
        audioCodec = codecId;
    }

    public void setAudioChannels(int audioChannels) {
        this.audioChannels = audioChannels;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setWeakReference(Object owner) {
        this.owner = new WeakReference<Object>(owner);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setIsFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public void setIsBeauty(boolean beauty) {
        this.beauty = beauty;
    }

    public void setMuteAudio(boolean muteAudio) {
        this.muteAudio = muteAudio;
    }

    public void setFrontCameraMirror(boolean mirror) {
        frontCameraMirror = mirror;
    }

    public void setAutoAdjustBitrate(boolean autoAdjustBitrate) {
        this.autoAdjustBitrate = autoAdjustBitrate;
    }

    /** ARGB pixels, stride w; null clears the logo. */
    public void setWmiLogo(int[] argb, int x, int y, int w, int h, int alpha) {
        logo = argb;
    }

    public void setWmiTime(int[] argb, int x, int y, int w, int h, int alpha) {
        time = argb;
    }

    /** The real one connects to url; with no url there is nothing to connect to. */
    public void start() throws StreamerException {
        if (url == null || url.isEmpty()) {
            throw new StreamerException("no push url");
        }
        startMillis = System.currentTimeMillis();
        started = true;
    }

    public void stop() throws StreamerException {
        started = false;
    }

    public void release() {
        started = false;
        logo = null;
        time = null;
    }

    public void setImageWidth(int width) {
        imageWidth = width;
    }

    public void setImageHeight(int height) {
        imageHeight = height;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /** Frames sent so far. */
    public int getFrameNumber() {
        return frameNumber;
    }

    /** Takes the frame's pixels; the caller frees the frame afterwards. */
    public void sendImgNoException(VideoFrame frame) {
        if (!started || frame.data == null) {
            droppedFrames++;
            return;
        }
        videoBytes += frame.data.length;
        frameNumber++;
    }

    public void sendAudio(ShortBuffer pcm, int frames, int byteLength, long timestampMillis) throws StreamerException {
        if (!started) {
            throw new StreamerException("streamer not started");
        }
        audioBytes += byteLength;
    }

    public long getEncodedFrames() {
        return frameNumber;
    }

    public int getUploadedKBytes() {
        return (int) ((videoBytes + audioBytes) / 1024);
    }

    public int getDroppedFrameCount() {
        return droppedFrames;
    }

    /** kbit/s since start. */
    public float getCurrentBitrate() {
        long elapsed = System.currentTimeMillis() - startMillis;
        if (startMillis == 0 || elapsed <= 0) {
            return 0f;
        }
        return (videoBytes + audioBytes) * 8f / elapsed;
    }

    /** No connection is made, so there is no host address. */
    public String getRtmpHostIP() {
        return null;
    }

    public int getDnsParseTime() {
        return 0;
    }

    public int getConnectTime() {
        return 0;
    }
}
