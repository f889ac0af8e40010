/*
 * Stateless adapter that routes player error callbacks to AvActivity.logPlayerError. Because it
 * keeps no per-activity state, getInstance hands out a single shared instance.
 */
package com.quanoto.hengji.ui.activity;

import com.ksyun.media.player.IMediaPlayer;

final class AvActivityErrorListener implements IMediaPlayer.OnErrorListener {
    private static final AvActivityErrorListener instance = new AvActivityErrorListener();

    private AvActivityErrorListener() {
    }

    public static IMediaPlayer.OnErrorListener getInstance() {
        return instance;
    }

    /**
     * Returns whatever logPlayerError returns, which tells the player whether the error counts as
     * handled.
     */
    @Override // com.ksyun.media.player.IMediaPlayer.OnErrorListener
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        return AvActivity.logPlayerError(iMediaPlayer, what, extra);
    }
}
