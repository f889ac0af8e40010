/*
 * Holds stream settings as package-visible fields read directly by core and streamer code, with
 * public getters for other packages. A Builder writes into one private instance, and each build()
 * returns a clone. Because every field is a primitive, String or enum, built configs share nothing
 * mutable. defaultFront, audioChannels, autoAdjustBitrate and encodeWith265 have no Builder
 * setter, so built configs keep their defaults (true, 1, true, false). KSYStreamer.updateUrl can
 * still change mUrl after build.
 */
package com.ralviria.recordlib.service.core;

/**
 * 推流配置. 码率单位 kbit/s, 关键帧间隔单位 ms. 由 Builder 建, build() 之后对 Builder 的修改不再影响它.
 */
public class KSYStreamerConfig implements Cloneable {

    /**
     * SOFTWARE is the only value.
     */
    public enum ENCODE_METHOD {
        SOFTWARE
    }

    String mUrl;
    int frameRate = 20;
    /**
     * Defaults are ordered min 600 ≤ init 800 ≤ max 1000; the setters do not check that order.
     */
    int maxAverageVideoBitrate = 1000;
    int minAverageVideoBitrate = 600;
    int initAverageVideoBitrate = 800;
    int audioBitrate = 48;
    /** 0: 640x480, 1: 864x480 (不支持时 640x480), 2: 1280x720 预览按 540x960 推, 3: 1280x720 */
    int videoResolution;
    ENCODE_METHOD encodeMethod = ENCODE_METHOD.SOFTWARE;
    /**
     * appId, accessKey, secretKeySign and timeSecond are passed unchanged to
     * LicenceServer.authenticate on every startStream.
     */
    String appId;
    String accessKey;
    String secretKeySign;
    String timeSecond;
    /**
     * Private, unlike the other fields, so code outside the class reads and updates it only
     * through the getter and setter.
     */
    private int sampleAudioRateInHz = 44100;
    /**
     * When true, startStream schedules the periodic statistics report.
     */
    boolean enableStreamStatModule;
    /**
     * Chooses rotation 0 instead of 90 for the target size and is passed on when the camera
     * display rotation is computed.
     */
    boolean defaultLandscape;
    boolean defaultFront = true;
    boolean muteAudio;
    boolean frontCameraMirror;
    /**
     * When true, openCamera leaves the device's focus mode untouched.
     */
    boolean manualFocus;
    /**
     * The default of 3000 ms spans 60 frames at the default 20 fps.
     */
    int iFrameInterval = 3000;
    int audioChannels = 1;
    boolean autoAdjustBitrate = true;
    boolean encodeWith265;

    public String getUrl() {
        return mUrl;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getMaxAverageVideoBitrate() {
        return maxAverageVideoBitrate;
    }

    public int getMinAverageVideoBitrate() {
        return minAverageVideoBitrate;
    }

    public int getInitAverageVideoBitrate() {
        return initAverageVideoBitrate;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public int getVideoResolution() {
        return videoResolution;
    }

    public int getSampleAudioRateInHz() {
        return sampleAudioRateInHz;
    }

    /**
     * 探测采音参数后写回实际可用的采样率.
     */
    public void setSampleAudioRateInHz(int sampleAudioRateInHz) {
        this.sampleAudioRateInHz = sampleAudioRateInHz;
    }

    public boolean getDefaultLandscape() {
        return defaultLandscape;
    }

    public boolean getDefaultFront() {
        return defaultFront;
    }

    public boolean isMuteAudio() {
        return muteAudio;
    }

    public boolean isFrontCameraMirror() {
        return frontCameraMirror;
    }

    public int getIFrameInterval() {
        return iFrameInterval;
    }

    public int getAudioChannels() {
        return audioChannels;
    }

    public boolean isAutoAdjustBitrate() {
        return autoAdjustBitrate;
    }

    public boolean isEncodeWith265() {
        return encodeWith265;
    }

    public static class Builder {
        /**
         * Every setter writes into this one instance; build() clones it, so configs already built
         * are unaffected.
         */
        private final KSYStreamerConfig config = new KSYStreamerConfig();

        public void setmUrl(String url) {
            config.mUrl = url;
        }

        public void setFrameRate(int frameRate) {
            config.frameRate = frameRate;
        }

        public void setMaxAverageVideoBitrate(int kbps) {
            config.maxAverageVideoBitrate = kbps;
        }

        public void setMinAverageVideoBitrate(int kbps) {
            config.minAverageVideoBitrate = kbps;
        }

        public void setInitAverageVideoBitrate(int kbps) {
            config.initAverageVideoBitrate = kbps;
        }

        public void setAudioBitrate(int kbps) {
            config.audioBitrate = kbps;
        }

        public void setVideoResolution(int resolution) {
            config.videoResolution = resolution;
        }

        public void setEncodeMethod(ENCODE_METHOD method) {
            config.encodeMethod = method;
        }

        public void setAppId(String appId) {
            config.appId = appId;
        }

        public void setAccessKey(String accessKey) {
            config.accessKey = accessKey;
        }

        public void setSecretKeySign(String sign) {
            config.secretKeySign = sign;
        }

        public void setTimeSecond(String timeSecond) {
            config.timeSecond = timeSecond;
        }

        public void setSampleAudioRateInHz(int hz) {
            config.sampleAudioRateInHz = hz;
        }

        public void setEnableStreamStatModule(boolean enable) {
            config.enableStreamStatModule = enable;
        }

        public void setDefaultLandscape(boolean landscape) {
            config.defaultLandscape = landscape;
        }

        public void setMuteAudio(boolean mute) {
            config.muteAudio = mute;
        }

        public void setFrontCameraMirror(boolean mirror) {
            config.frontCameraMirror = mirror;
        }

        public void setManualFocus(boolean manualFocus) {
            config.manualFocus = manualFocus;
        }

        public void setIFrameInterval(int millis) {
            config.iFrameInterval = millis;
        }

        public KSYStreamerConfig build() {
            try {
                // The class implements Cloneable, so this catch cannot run and is turned into an
                // AssertionError.
                return (KSYStreamerConfig) config.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
