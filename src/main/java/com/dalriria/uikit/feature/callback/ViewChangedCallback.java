/*
 * For focus, view is the host; for child changes, view is the child and count is the host's
 * current child count.
 */
package com.dalriria.uikit.feature.callback;

import android.view.View;

/**
 * Told when the host gains or loses focus, and when a child is added to or removed from it.
 */
public interface ViewChangedCallback {
    void onFocusChanged(View view, boolean hasFocus);

    void onChildrenChanged(View view, int index, int count);
}
