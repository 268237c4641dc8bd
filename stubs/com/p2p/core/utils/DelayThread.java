/*
 * Stand-in for the Gwell P2P SDK's helper thread (com.p2p.core.utils.DelayThread): waits the given
 * milliseconds, then runs the listener on its own thread.
 */
package com.p2p.core.utils;

public class DelayThread extends Thread {
    private final int delay;
    private final OnRunListener listener;

    public interface OnRunListener {
        void run();
    }

    public DelayThread(int delay, OnRunListener listener) {
        this.delay = delay;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            if (delay > 0) Thread.sleep(delay);
        } catch (InterruptedException e) {
            return;
        }
        listener.run();
    }
}
