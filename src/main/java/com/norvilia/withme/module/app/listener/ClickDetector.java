/*
 * Counts clicks on a view and reports a burst when it reaches the required count within intervalMs
 * of its first click, or when the emit timer set at the first click fires. Every click pushes the
 * 600 ms reset back. A gap longer than that clears the count and, through cancelAll, the pending
 * emit as well.
 */
package com.norvilia.withme.module.app.listener;

import android.view.View;

import com.norvilia.withme.module.app.base.CancellableHandler;

/**
 * 在时间间隔内统计连续点击次数；
 */
public abstract class ClickDetector implements View.OnClickListener {

    private int clickCount = 0;
    private CancellableHandler handler = new CancellableHandler();

    private int intervalMs = 1 * 1000;
    private int resetDelayMs = (int) (0.6 * 1000);

    private long lastClickTime = 0L;
    private int requiredCount = 0;

    public ClickDetector(int intervalMs) {
        // The window is raised to at least 610 ms so it always outlasts the reset delay; passing
        // 300 gives 610.
        this.intervalMs = Math.max(intervalMs, resetDelayMs + 10);
    }

    Runnable emitRunnable = new Runnable() {
        @Override
        public void run() {
            if (clickCount > 0) {
                onClickCount(clickCount);
                clickCount = 0;
            }
            reset();
        }
    };

    Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            reset();
        }
    };

    @Override
    public void onClick(View v) {
        if (clickCount == 0) {
            lastClickTime = System.currentTimeMillis();
            handler.postDelayed(emitRunnable, intervalMs);
        }
        handler.removeCallbacks(resetRunnable);
        handler.postDelayed(resetRunnable, resetDelayMs);
        clickCount++;
        // With a 1000 ms window and a required count of 2, clicks at 0 and 300 ms give a delta of
        // 300, so onClickCount(2) runs and reset cancels both timers.
        if (clickCount == getRequiredCount()) {
            long deltaMs = System.currentTimeMillis() - lastClickTime;
            if (deltaMs <= intervalMs) {
                onClickCount(getRequiredCount());
                reset();
            }
        }
    }

    public void setRequiredCount(int requiredCount) {
        this.requiredCount = requiredCount;
    }

    public int getRequiredCount() {
        return requiredCount;
    }

    public abstract void onClickCount(int count);

    public void reset() {
        clickCount = 0;
        lastClickTime = 0L;
        handler.cancelAll();
    }

}
