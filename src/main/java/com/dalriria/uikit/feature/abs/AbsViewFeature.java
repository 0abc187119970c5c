/*
 * Adds nothing to AbsFeature but a separate type; its constructor only passes the context up.
 */
package com.dalriria.uikit.feature.abs;

import android.content.Context;

/**
 * A feature that works on its host view's touches, scrolling and drawing; the pull builders and
 * touch features build on it.
 */
public abstract class AbsViewFeature<T> extends AbsFeature<T> {

    public AbsViewFeature(Context context) {
        super(context);
    }
}
