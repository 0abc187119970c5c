/*
 * A Handler on the creating thread's looper whose cancelAll drops all of its pending callbacks and
 * messages at once.
 */
package com.norvilia.withme.module.app.base;

import android.os.Handler;

/**
 * 可停止的Handler;
 */
public class CancellableHandler extends Handler {

    /**
     * 清除该Handler中所有的回调和消息；
     */
    public void cancelAll() {
        super.removeCallbacksAndMessages(null);
    }
}
