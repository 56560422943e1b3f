package com.pelvino.android.commons.ui.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Work for an executor: {@link #doInBackground()} runs on the executor's thread, then
 * {@link #onPostExecute(Object)} gets its result on the main thread.
 */
public abstract class CallbackAsyncTask implements Runnable {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }

    @Override
    public void run() {
        final Object result = doInBackground();
        MAIN.post(() -> onPostExecute(result));
    }
}
