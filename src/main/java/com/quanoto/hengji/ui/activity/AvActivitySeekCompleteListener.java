/*
 * Stateless singleton that reports completed seeks by calling AvActivity.logSeekComplete with the
 * player involved. It keeps no reference to any activity, so one instance can be shared.
 */
package com.quanoto.hengji.ui.activity;

import com.ksyun.media.player.IMediaPlayer;

final class AvActivitySeekCompleteListener implements IMediaPlayer.OnSeekCompleteListener {
    private static final AvActivitySeekCompleteListener instance = new AvActivitySeekCompleteListener();

    private AvActivitySeekCompleteListener() {
    }

    public static IMediaPlayer.OnSeekCompleteListener getInstance() {
        return instance;
    }

    @Override // com.ksyun.media.player.IMediaPlayer.OnSeekCompleteListener
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        AvActivity.logSeekComplete(iMediaPlayer);
    }
}
