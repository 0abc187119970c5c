/*
 * A Handler that keeps only a weak reference to its target and passes each message, along with the
 * target, to handleWeakMessage while the target is still reachable. Once the target has been
 * collected or cancelAll has run, messages are dropped.
 */
package com.norvilia.withme.module.app.base;

import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 弱引用Handler基础；
 */
public abstract class WeakHandler<T> extends CancellableHandler {

    private WeakReference<T> ref;

    public WeakHandler(T ref) {
        this.ref = new WeakReference<>(ref);
    }

    @Override
    public final void handleMessage(Message msg) {
        if (null != ref && null != ref.get()) {
            handleWeakMessage(ref.get(), msg);
        }
    }

    /**
     * 等同于handleMessage，但有非空的弱引用ref
     */
    public abstract void handleWeakMessage(T ref, Message msg);

    @Override
    public void cancelAll() {
        super.cancelAll();
        ref.clear();
        ref = null;
    }
}
