/*
 * Couples camera preview and microphone into a live stream. init prepares the audio thread, BGM
 * decoder and queues, and probes AudioRecord parameters. start then posts the recording loop,
 * creates the copy, audio encode and video encode threads, and starts FFStreamer. Video goes
 * onPreviewFrame, VideoFrameCopyTask, videoFrameQueue, video encode handler. Audio goes
 * AudioRecordTask, audioChunkQueue, AudioEncodeHandler, ffStreamer. The package-private fields are
 * the state these tasks share across threads, and running gates both paths once start has
 * finished.
 */
package com.ralviria.recordlib.service.streamer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.ralviria.recordlib.service.core.KSYStreamerConfig;
import com.ralviria.recordlib.service.hardware.ksyfilter.BaseFilter;
import com.ralviria.recordlib.service.stats.device.DeviceInfo;
import com.ralviria.recordlib.service.streamer.camera.CameraSharedData;
import com.ralviria.recordlib.service.util.audio.FFBgmDecode;
import com.ralviria.recordlib.service.util.audio.OnNoiseSuppressionListener;
import com.ralviria.recordlib.service.util.audio.OnProgressListener;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StreamRecorder extends BaseFilter implements Camera.PreviewCallback {

    static final String TAG = StreamRecorder.class.getSimpleName();

    /**
     * Supplies preview size and degrees. start writes the target size, which startFFStreamer reads
     * from CameraSharedData statically.
     */
    CameraSharedData sharedData;

    VideoFrameQueue videoFrameQueue;
    AudioChunkQueue audioChunkQueue;
    private KSYStreamerConfig config;
    private boolean frontCamera;

    public StreamRecorder(CameraSharedData sharedData, KSYStreamerConfig config) {
        this.sharedData = sharedData;
        this.config = config;
        // init runs before frontCamera is read from config, and its boolean result is not kept.
        init();
        frontCamera = config.getDefaultFront();
    }

    private void startAudioRecordLoop() {
        // The loop occupies the audio looper until it exits, so a task posted while it runs waits
        // behind it.
        audioHandler.post(new AudioRecordTask(this));
    }

    /**
     * Tries every format and channel pair from AudioParams at the configured rate, in array order.
     * The first pair whose test AudioRecord initializes is kept, and the method returns false if
     * none does.
     */
    private boolean selectAudioRecordParams() {
        int sampleAudioRateInHz = config.getSampleAudioRateInHz();
        for (short individualFormat : AudioParams.audioFormats) {
            for (short individualChannelConfig : AudioParams.channelConfigs) {
                try {
                    int size = AudioRecord.getMinBufferSize(
                            sampleAudioRateInHz, individualChannelConfig, individualFormat);

                    if (size == AudioRecord.ERROR_BAD_VALUE ||
                            size == AudioRecord.ERROR) {
                        continue;
                    }
                    // Eight times the minimum in bytes; for example, a 3584-byte minimum gives
                    // 28672.
                    bufferSize = size * 8;
                    if (bufferSize == AudioRecord.ERROR_BAD_VALUE) {
                        continue;
                    }
                } catch (Exception e) {
                    continue;
                }
                AudioRecord tmp;
                try {
                    // Built only to test the parameters. It is released whether or not it
                    // initialized.
                    tmp = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
                            sampleAudioRateInHz, individualChannelConfig, individualFormat, bufferSize);
                } catch (IllegalArgumentException e) {
                    continue;
                } catch (Exception e) {
                    continue;
                }
                try {
                    if (tmp.getState() == AudioRecord.STATE_INITIALIZED) {
                        config.setSampleAudioRateInHz(sampleAudioRateInHz);
                        this.audioFormat = individualFormat;
                        this.channelConfig = individualChannelConfig;
                        this.sampleRate = sampleAudioRateInHz;
                        tmp.release();
                        return true;
                    }
                    tmp.release();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    int bufferSize;
    int sampleRate;
    int audioFormat;
    int channelConfig;

    AudioRecord audioRecord;
    HandlerThread audioThread;
    Handler audioHandler;

    HandlerThread encodeThread;
    Handler videoEncodeHandler;

    HandlerThread audioEncodeThread;
    Handler audioEncodeHandler;

    HandlerThread copyYuvThread;
    Handler copyYuvHandler;

    ExecutorService executor;

    /**
     * quit discards messages still pending on the old looper, so chunk notifications queued there
     * are lost.
     */
    private void startAudioEncodeThread() {
        if (audioEncodeThread != null) {
            audioEncodeThread.quit();
        }
        audioEncodeThread = new HandlerThread("audio_encode_thread");
        audioEncodeThread.start();
        audioEncodeHandler = new AudioEncodeHandler(this, audioEncodeThread.getLooper());
    }

    private void startVideoEncodeThread() {
        if (encodeThread != null) {
            encodeThread.quit();
        }
        encodeThread = new HandlerThread("encode_thread");
        encodeThread.start();
        videoEncodeHandler = new StreamerMessageHandler(this, encodeThread.getLooper());
    }

    public String url;

    /**
     * Reads orientation, sourceWidth and sourceHeight, so start computes orientation first and
     * setSourceSize must come before start.
     */
    private void startFFStreamer() {
        url = config.getUrl();
        int dstWidth = CameraSharedData.targetWidth;
        int dstHeight = CameraSharedData.targetHeight;
        // resolution 2 is streamed as 540x960 / 960x540
        if (config.getVideoResolution() == 2 && (orientation % 180 != 0)) {
            dstHeight = 960;
            dstWidth = 540;
        } else if (config.getVideoResolution() == 2 && (orientation % 180 == 0)) {
            dstHeight = 540;
            dstWidth = 960;
        }
        try {
            ffStreamer = new FFStreamer(url, dstWidth, dstHeight, sourceWidth, sourceHeight, config.getAudioChannels(), DeviceInfo.getDeviceInfo());
        } catch (ExceptionInInitializerError e) {
            ffStreamer = null;
            Log.e(TAG, "init recorder fails, load ffmpeg library exception", e);
        }
        if (ffStreamer != null) {
            setAutoAdjustBitrate(config.isAutoAdjustBitrate());
            ffStreamer.setNativeLog(nativeLog);
            ffStreamer.setFrameRate(config.getFrameRate());
            ffStreamer.setIFrameInterval(config.getIFrameInterval());
            ffStreamer.setLogInterval(logInterval);
            ffStreamer.setInitVideoBitrate(config.getInitAverageVideoBitrate() * 1000); // get bits/second
            ffStreamer.setMinVideoBitrate(config.getMinAverageVideoBitrate() * 1000); // get bits/second
            ffStreamer.setMaxVideoBitrate(config.getMaxAverageVideoBitrate() * 1000); // get bits/second
            ffStreamer.setAudioBitrate(config.getAudioBitrate() * 1000);
            if (config.isEncodeWith265()) {
                ffStreamer.setVideoCodec(1211250229); // H.265
            } else {
                ffStreamer.setVideoCodec(28);
            }
            ffStreamer.setAudioChannels(config.getAudioChannels());
            ffStreamer.setAudioCodec(86018);
            ffStreamer.setSampleRate(config.getSampleAudioRateInHz());
            ffStreamer.setWeakReference(owner);

            ffStreamer.setOrientation(orientation);
            ffStreamer.setIsFrontCamera(frontCamera);
            ffStreamer.setIsBeauty(beautyEnabled);
            ffStreamer.setMuteAudio(config.isMuteAudio());
            ffStreamer.setFrontCameraMirror(config.isFrontCameraMirror());

            // A logo set before streaming began is applied here.
            if (!TextUtils.isEmpty(watermarkPath)) {
                applyWatermarkLogo();
            }

            try {
                ffStreamer.start();
            } catch (StreamerException e) {
                ffStreamer.release();
                ffStreamer = null;
                Log.e(TAG, "push fails, ffmpeg recorder start exception", e);
            }

            idle = false;
        }
    }

    public volatile boolean idle;

    public FFStreamer ffStreamer;

    /**
     * An empty path or a file that cannot be decoded clears the logo. Otherwise the logo is scaled
     * to the stored size and passed as ARGB ints with a row stride equal to its width.
     */
    private void applyWatermarkLogo() {
        if (TextUtils.isEmpty(watermarkPath)) {
            ffStreamer.setWmiLogo(null, 0, 0, 0, 0, 0);
        } else {
            Bitmap b = BitmapFactory.decodeFile(watermarkPath);
            if (b != null) {
                // Rounds to 0..255; for example, an alpha of 0.5 gives 127.5 + 0.5, which is 128.
                int alpha = (int) (watermarkAlpha * 255.0f + 0.5f);

                Bitmap nb = Bitmap.createScaledBitmap(b, watermarkWidth, watermarkHeight, true);
                // At the file's own size the scaled bitmap is b itself.
                if (nb != b) {
                    b.recycle();
                }
                int[] d = new int[watermarkWidth * watermarkHeight];
                nb.getPixels(d, 0, watermarkWidth, 0, 0, watermarkWidth, watermarkHeight);
                ffStreamer.setWmiLogo(d, watermarkX, watermarkY, watermarkWidth, watermarkHeight, alpha);
                nb.recycle();
            } else {
                ffStreamer.setWmiLogo(null, 0, 0, 0, 0, 0);
            }
        }
    }

    /**
     * Stored so startFFStreamer can pass it on, and also pushed at once if streaming.
     */
    private int logInterval = 9999;

    public void setLogInterval(int logInterval) {
        this.logInterval = logInterval;
        if (ffStreamer != null) {
            ffStreamer.setLogInterval(logInterval);
        }
    }

    private FFBgmDecode.OnErrorListener bgmErrorListener = new MusicErrorRelay(this);

    FFBgmDecode bgmDecoder;

    public void setSourceSize(int w, int h) {
        sourceWidth = w;
        sourceHeight = h;
    }

    private int sourceWidth;
    private int sourceHeight;

    private String watermarkPath;
    private int watermarkWidth;
    private int watermarkHeight;
    private int watermarkX;
    private int watermarkY;
    private float watermarkAlpha;

    /**
     * Applied only to a live ffStreamer and not stored, so it is not reapplied by a later start. A
     * null bitmap clears it.
     */
    public void setTimeWatermark(Bitmap bitmap, int x, int y, float alpha) {
        if (ffStreamer != null) {
            if (bitmap == null) {
                ffStreamer.setWmiTime(null, 0, 0, 0, 0, 0);
            } else {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                int[] d = new int[w * h];
                bitmap.getPixels(d, 0, w, 0, 0, w, h);
                ffStreamer.setWmiTime(d, x, y, w, h, (int) (alpha * 255.0f + 0.5f));
            }
        }
    }

    public void setNoiseSuppressionListener(OnNoiseSuppressionListener listener) {
        noiseSuppressionListener = listener;
    }

    OnNoiseSuppressionListener noiseSuppressionListener;

    public void setOwner(Object owner) {
        this.owner = owner;
    }

    private Object owner;

    /**
     * Stored for startFFStreamer and also applied at once when streaming.
     */
    public void setWatermarkLogo(String path, int x, int y, int w, int h, float alpha) {
        Log.d(TAG, "setWaterMarkLogo " + x + "," + y + " " + w + "x" + h + " " + alpha);
        watermarkPath = path;
        watermarkX = x;
        watermarkY = y;
        watermarkWidth = w;
        watermarkHeight = h;
        watermarkAlpha = alpha;
        if (ffStreamer != null) {
            applyWatermarkLogo();
        }
    }

    /**
     * In portrait start sets defaultRotation to 0, so both cameras take previewDegrees. In
     * landscape the front camera adds 180; for example, 270 becomes 90. Only the camera side is
     * sent to ffStreamer, and the new orientation reaches video through frames copied afterwards.
     */
    public void onCameraSwitched(boolean front) {
        if (front) {
            if (!config.getDefaultLandscape()) {
                if (defaultRotation == 0) {
                    orientation = (sharedData.previewDegrees);
                }
            } else {
                orientation = (sharedData.previewDegrees + 180) % 360;
            }
            frontCamera = true;
        } else {
            if (!config.getDefaultLandscape()) {
                if (defaultRotation != 0) {
                    orientation = (defaultRotation + sharedData.previewDegrees) % 360;
                } else {
                    orientation = (sharedData.previewDegrees);
                }
            } else {
                orientation = (sharedData.previewDegrees);
            }
            frontCamera = false;
        }
        if (ffStreamer != null) {
            ffStreamer.setIsFrontCamera(frontCamera);
        }
    }

    /**
     * Called by the constructor. It replaces the audio thread, builds fresh queues and resets
     * startTimeMillis. It returns whether usable AudioRecord parameters were found.
     */
    public boolean init() {
        executor = Executors.newCachedThreadPool();
        if (audioThread != null) {
            audioThread.quit();
        }
        audioThread = new HandlerThread("streamer_audio_thread");
        audioThread.start();
        audioHandler = new Handler(audioThread.getLooper(), new AudioHandlerCallback(this));
        bgmDecoder = FFBgmDecode.getInstance();
        bgmDecoder.setOnErrorListener(bgmErrorListener);
        videoFrameQueue = new VideoFrameQueue();
        audioChunkQueue = new AudioChunkQueue();
        startTimeMillis = 0;
        return selectAudioRecordParams();
    }

    /**
     * Only an existing file is accepted. The record loop picks up bgmPath on its next chunk, and
     * the result is the decoder's start result.
     */
    public boolean startBgm(String bgmPath, OnProgressListener onProgressListener, boolean loop) {
        if (!TextUtils.isEmpty(bgmPath) && new File(bgmPath).exists()) {
            bgmPaused = false;
            this.bgmPath = bgmPath;
            this.progressListener = onProgressListener;
            loopBgm = loop;
            return bgmDecoder.start(bgmPath, loop);
        }
        return false;
    }

    public long getEncodedFrameCount() {
        return ffStreamer != null ? ffStreamer.getEncodedFrames() : 0;
    }

    public void setBgmVolume(int volume) {
        bgmVolume = volume;
        if (bgmDecoder != null) {
            // The decoder volume is bgmVolume/200 when mixing and half that otherwise; at 50 this
            // gives 0.25 or 0.125.
            bgmDecoder.setVolume(mixVoice ? bgmVolume / 200f : bgmVolume / 400f);
        }
    }

    public void setAutoAdjustBitrate(boolean autoAdjustBitrate) {
        if (ffStreamer != null) {
            ffStreamer.setAutoAdjustBitrate(autoAdjustBitrate);
        }
    }

    public String getRtmpHostIp() {
        return ffStreamer != null ? ffStreamer.getRtmpHostIP() : null;
    }

    public void setVoiceVolume(int volume) {
        voiceVolume = volume;
    }

    public void setNativeLog(boolean open) {
        nativeLog = open;
    }


    /**
     * Restarts the record loop after pause. Music resumes unless pauseBgm left it paused.
     */
    public void resume() {
        startAudioRecordLoop();
        if (null != bgmDecoder && !bgmPaused) {
            bgmDecoder.resume();
        }
    }

    public void setReverbLevel(int level) {
        reverbLevel = level;
    }

    public void setMixVoice(boolean mixVoice) {
        this.mixVoice = mixVoice;
        if (bgmDecoder != null) {
            bgmDecoder.setVolume(mixVoice ? bgmVolume / 200f : bgmVolume / 400f);
        }
    }

    /**
     * recordStopped makes the loop exit. Because bgmPaused is untouched, a later resume restarts
     * the music too.
     */
    public void pause() {
        if (null != bgmDecoder) {
            bgmDecoder.pause();
        }
        stopAudioRecord();
        recordStopped = true;
    }

    public void setBeauty(boolean beauty) {
        beautyEnabled = beauty;
        if (ffStreamer != null) {
            ffStreamer.setIsBeauty(beauty);
        }
    }

    /**
     * synchronized plus the stopping flag keeps concurrent calls from stopping the same record
     * twice. Errors from stop and release are ignored.
     */
    public synchronized void stopAudioRecord() {
        if (stopping) return;
        stopping = true;
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (IllegalStateException e) {
            }
            try {
                audioRecord.release();
            } catch (IllegalStateException e) {
            }
            audioRecord.setRecordPositionUpdateListener(null);
            audioRecord = null;
            recordStopped = true;
        } else {
            Log.v(TAG, "audio record has been released");
        }
        stopping = false;
    }

    public void setMuteAudio(boolean isMute) {
        if (ffStreamer != null) {
            ffStreamer.setMuteAudio(isMute);
        }
    }

    /**
     * A no-op while running. Everything the frame and chunk paths need is created first, and
     * running is set last, so no frame or chunk is accepted before the encoder threads, ffStreamer
     * and startTimeMillis exist.
     */
    public void start() {
        if (running) return;

        startAudioRecordLoop();

        if (config.getDefaultLandscape()) {
            // Landscape is handled as a 270-degree default rotation, and portrait as 0.
            defaultRotation = 270;
        } else {
            defaultRotation = 0;
        }
        int degrees = defaultRotation;
        if (sharedData.previewWidth > 0) {
            // At 0 degrees the preview size is swapped. For example, a 1280x720 preview gives a
            // 720x1280 target.
            if (degrees % 180 == 0) {
                sharedData.targetWidth = sharedData.previewHeight;
                sharedData.targetHeight = sharedData.previewWidth;
            } else {
                sharedData.targetWidth = sharedData.previewWidth;
                sharedData.targetHeight = sharedData.previewHeight;
            }
        }
        if (frontCamera) {
            if (degrees != 0) {
                if (!config.getDefaultLandscape()) {
                    orientation = (degrees + sharedData.previewDegrees + 180) % 360;
                } else {
                    orientation = (degrees + sharedData.previewDegrees + 270) % 360;
                }
            } else {
                orientation = (sharedData.previewDegrees);
            }
        } else {
            if (degrees != 0) {
                if (!config.getDefaultLandscape()) {
                    orientation = (degrees + sharedData.previewDegrees) % 360;
                } else {
                    // For example, with a back camera in landscape and previewDegrees 90, this
                    // gives (270 + 90 + 90) % 360, which is 90.
                    orientation = (degrees + sharedData.previewDegrees + 90) % 360;
                }
            } else {
                orientation = (sharedData.previewDegrees);
            }
        }

        if (copyYuvThread != null) {
            // Pending copy tasks are removed before the thread is replaced so they do not run
            // against the new queues.
            copyYuvHandler.removeCallbacksAndMessages(null);
            copyYuvThread.quit();
        }
        copyYuvThread = new HandlerThread("copyyuv_thread");
        copyYuvThread.start();
        copyYuvHandler = new Handler(copyYuvThread.getLooper(), new PassThroughCallback(this));

        // Emptied so nothing from a previous session is encoded after the restart.
        videoFrameQueue.releaseAll();
        audioChunkQueue.clear();
        startAudioEncodeThread();
        startVideoEncodeThread();

        startFFStreamer();

        startTimeMillis = System.currentTimeMillis();

        droppedFrames = 0;
        running = true;
    }

    public void setFrontCamera(boolean front) {
        this.frontCamera = front;
    }

    long startTimeMillis;

    /**
     * Must follow start, which creates videoEncodeHandler. Setting running to false stops new
     * frames and chunks before the stop message reaches the encoder.
     */
    public void stop() {
        stopBgm();
        stopAudioRecord();
        running = false;
        // tell the video encode thread to stop
        videoEncodeHandler.obtainMessage(2).sendToTarget();
    }

    public void setReverbEnabled(boolean isReverb) {
        this.reverbEnabled = isReverb;
    }

    /**
     * Afterwards bgmDecoder is null, so the BGM volume, pause, resume and stop calls skip it.
     */
    public void release() {
        videoFrameQueue.releaseAll();
        audioChunkQueue.clear();
        if (audioThread != null) {
            audioThread.quit();
        }
        if (bgmDecoder != null) {
            bgmDecoder.release();
            bgmDecoder = null;
        }
    }

    public int getUploadedKBytes() {
        return ffStreamer != null ? ffStreamer.getUploadedKBytes() : 0;
    }

    /**
     * Adds frames dropped locally, when videoFrameQueue refused them, to the streamer's own count.
     */
    public int getDroppedFrameCount() {
        return ffStreamer != null ? ffStreamer.getDroppedFrameCount() + droppedFrames : 0;
    }

    public int getDnsParseTime() {
        return ffStreamer != null ? ffStreamer.getDnsParseTime() : 0;
    }

    public int getConnectTime() {
        return ffStreamer != null ? ffStreamer.getConnectTime() : 0;
    }

    public float getCurrentBitrate() {
        return ffStreamer != null ? ffStreamer.getCurrentBitrate() : 0.0f;
    }

    /**
     * Resets every piece of mixing state the record loop keeps, back to the values the fields
     * start with. It always returns true.
     */
    public boolean stopBgm() {
        if (bgmDecoder != null) {
            bgmDecoder.stop();
        }
        bgmPaused = false;
        progressListener = null;
        currentBgm = "";
        musicStopped = false;
        pendingMusicSamples = 0;
        mLastMusicBuff = new short[16 << 7];
        musicPosition = 0;
        lastReverbLevel = 0;
        loopBgm = false;
        return true;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (running) {
            // Time is taken on the camera callback thread, so it reflects arrival rather than copy
            // time. The preview array is handed to the copy thread as is.
            final long timestamp = System.currentTimeMillis() - startTimeMillis;
            copyYuvHandler.post(new VideoFrameCopyTask(this, data, timestamp));
        }
    }

    public void pauseBgm() {
        if(bgmDecoder != null) {
            // Remembered so that resume does not restart music the caller paused.
            bgmPaused = true;
            bgmDecoder.pause();
        }
    }

    public void resumeBgm() {
        if(bgmDecoder != null) {
            bgmPaused = false;
            bgmDecoder.resume();
        }
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    /**
     * These flags are written and read by the caller, audio and copy threads, hence volatile.
     */
    volatile boolean recordStopped = false;
    volatile boolean audioRecordRunning = false;
    private volatile boolean stopping = false;
    volatile boolean running = false;

    volatile String bgmPath = "";

    volatile OnProgressListener progressListener;

    volatile boolean mixVoice = false;

    volatile int bgmVolume = 50; // 0-100
    volatile int voiceVolume = 50; // 0-100
    boolean loopBgm = false;
    private boolean bgmPaused = false;

    /**
     * Read by VideoFrameCopyTask for each frame, and written by start and onCameraSwitched.
     */
    int orientation = 0;
    private int defaultRotation = 0;

    private boolean nativeLog = false;

    /**
     * Incremented on the copy thread and reset by start.
     */
    int droppedFrames = 0;

    long reverbHandle = 0;
    int reverbLevel = 0;
    String currentBgm = "";
    boolean musicStopped = false;
    /**
     * Number of valid music samples at the start of mLastMusicBuff, carried into the next chunk.
     */
    int pendingMusicSamples = 0;
    short[] mLastMusicBuff = new short[16 << 7];
    long musicPosition = 0;
    int lastReverbLevel = 0;

    private boolean beautyEnabled = false;
    boolean reverbEnabled = false;

}
