/*
 * Delivers results on the looper of the thread that created the callback, or on the main looper if
 * that thread has none.
 */
package com.norvilia.withme.request;

import android.os.Handler;
import android.os.Looper;

public abstract class ResultCallback {
    Handler handler = new Handler(Looper
            .myLooper() == null ? Looper.getMainLooper()
            : Looper.myLooper());

    public final void deliver(final int status, final Object... data) {
            if(handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(status, data);
                        // Clears deliveries queued on this handler in the meantime, so of several
                        // results posted before any runs, only the first reaches onResult.
                        handler.removeCallbacksAndMessages(null);
                    }
                });
            }
    }

    // status: 1 on success, 0 on failure
    public abstract void onResult(int status, Object... data);
}
