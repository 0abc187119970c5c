/*
 * Base of every feature: it stores the context given at construction and the host set later;
 * getHost returns null until setHost runs.
 */
package com.dalriria.uikit.feature.abs;

import android.content.Context;
import android.view.MotionEvent;

/**
 * A piece of behaviour added to a host view with addFeature. The host sets itself with setHost and
 * then passes its view callbacks to the features that implement the matching callback interface.
 */
public abstract class AbsFeature<T> {
    private final Context context;
    private T host;

    public AbsFeature(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public T getHost() {
        return host;
    }

    public void setHost(T host) {
        this.host = host;
    }

    /**
     * Sees every touch event that reaches the host, before the host dispatches it. Returning true
     * takes the event: the host then neither dispatches nor handles it.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false by default, so a feature that doesn't override this never takes an event.
        return false;
    }
}
