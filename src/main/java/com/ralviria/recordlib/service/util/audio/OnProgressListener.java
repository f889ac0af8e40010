/*
 * Callback for background music: progress, a normal end, and error codes.
 */
package com.ralviria.recordlib.service.util.audio;

/**
 * 背景音乐的进度 (毫秒), 结束和解码错误.
 */
public interface OnProgressListener {
    void onMusicProgress(long position, long duration);

    void onMusicStopped();

    void onMusicError(int error);
}
