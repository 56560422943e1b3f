package com.pelvino.android.commons.ui.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a refresh on the main thread, now or after a delay. Calls made while a delayed refresh is
 * pending join it, so a burst of changes gives one refresh.
 */
public class DelayedRefresher {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresh;
    private final long delayMs;
    private boolean pending;

    public DelayedRefresher(Runnable refresh, long delayMs) {
        this.refresh = refresh;
        this.delayMs = delayMs;
    }

    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            synchronized (DelayedRefresher.this) {
                pending = false;
            }
            refresh.run();
        }
    };

    /**
     * Drops a pending refresh and refreshes at once (on the main thread).
     */
    public void refreshNow() {
        synchronized (this) {
            handler.removeCallbacks(task);
            pending = true;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    /**
     * Refreshes after the delay, unless a refresh is already pending.
     */
    public synchronized void refreshDelayed() {
        if (!pending) {
            pending = true;
            handler.postDelayed(task, delayMs);
        }
    }
}
