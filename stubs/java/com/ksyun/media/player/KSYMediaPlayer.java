// Stands in for the KSY live player (network pull, decode, render to a Surface), which no registry serves.
// It reaches no network and decodes nothing: it keeps the data source, display, video size and scaling
// mode, answers prepareAsync with onPrepared on the main thread, and tracks start/pause and release.
package com.ksyun.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Only onPrepared is ever delivered: the completion, info, video-size, error and seek listeners
 * are stored but never called, and getVideoWidth and getVideoHeight always return 0, whereas the
 * real player reports these from the decoded stream.
 */
public class KSYMediaPlayer implements IMediaPlayer {

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public KSYMediaPlayer build() {
            return new KSYMediaPlayer(context);
        }
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private SurfaceHolder display;
    private int videoWidth;
    private int videoHeight;
    private int videoScalingMode = 1;
    private float bufferTimeMax;
    private boolean screenOnWhilePlaying;
    private boolean prepared;
    private boolean playing;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnInfoListener onInfoListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnSeekCompleteListener onSeekCompleteListener;

    private KSYMediaPlayer(Context context) {
        this.context = context;
    }

    public void setDataSource(String path) throws IOException {
        if (path == null || path.isEmpty()) {
            throw new IOException("no data source");
        }
        dataSource = path;
    }

    /**
     * The real player connects to the stream before reporting it prepared; here onPrepared follows
     * on the next main-loop turn for any non-empty source, reachable or not.
     */
    public void prepareAsync() {
        if (dataSource == null) {
            throw new IllegalStateException("no data source");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(KSYMediaPlayer.this);
                }
            }
        });
    }

    /** Ignored until prepared. */
    public void start() {
        if (prepared) {
            playing = true;
            updateScreenOn();
        }
    }

    public void pause() {
        playing = false;
        updateScreenOn();
    }

    /** Ends the stream for good: drops the source and the display and delivers no more callbacks. */
    public void release() {
        playing = false;
        prepared = false;
        dataSource = null;
        display = null;
        onPreparedListener = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
        updateScreenOn();
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        screenOnWhilePlaying = screenOn;
        updateScreenOn();
    }

    private void updateScreenOn() {
        if (display != null) {
            display.setKeepScreenOn(screenOnWhilePlaying && playing);
        }
    }

    public void setBufferTimeMax(float seconds) {
        bufferTimeMax = seconds;
    }

    /** 1 scale to fit, 2 scale to fit with cropping. */
    public void setVideoScalingMode(int mode) {
        videoScalingMode = mode;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }
}
