/*
 * Runnable that moves the status listener's blocking reconnect loop onto an executor thread. run
 * calls reconnectStream on the listener given to create, and does not return until that loop
 * succeeds or is interrupted.
 */
package com.quanoto.hengji.ui.activity;

final class AvActivityStatusListenerReconnectTask implements Runnable {
    private final AvActivityStatusListener listener;

    private AvActivityStatusListenerReconnectTask(AvActivityStatusListener avActivityStatusListener) {
        this.listener = avActivityStatusListener;
    }

    private static Runnable newInstance(AvActivityStatusListener avActivityStatusListener) {
        return new AvActivityStatusListenerReconnectTask(avActivityStatusListener);
    }

    public static Runnable create(AvActivityStatusListener avActivityStatusListener) {
        return new AvActivityStatusListenerReconnectTask(avActivityStatusListener);
    }

    @Override // java.lang.Runnable
    public void run() {
        this.listener.reconnectStream();
    }
}
