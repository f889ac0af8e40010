/*
 * Stateless adapter that hands media player info events to AvActivity.ignorePlayerInfo and returns
 * that method's result to the player. One shared instance serves every caller through getInstance.
 */
package com.quanoto.hengji.ui.activity;

import com.ksyun.media.player.IMediaPlayer;

final class AvActivityInfoListener implements IMediaPlayer.OnInfoListener {
    private static final AvActivityInfoListener instance = new AvActivityInfoListener();

    private AvActivityInfoListener() {
    }

    public static IMediaPlayer.OnInfoListener getInstance() {
        return instance;
    }

    @Override // com.ksyun.media.player.IMediaPlayer.OnInfoListener
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        return AvActivity.ignorePlayerInfo(iMediaPlayer, what, extra);
    }
}
