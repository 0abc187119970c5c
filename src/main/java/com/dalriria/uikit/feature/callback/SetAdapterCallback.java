/*
 * In BaseListView the before hook runs while the old adapter is still set.
 */
package com.dalriria.uikit.feature.callback;

import android.widget.ListAdapter;

/**
 * Called around the host list's setAdapter.
 */
public interface SetAdapterCallback {
    void beforeSetAdapter(ListAdapter adapter);

    void afterSetAdapter(ListAdapter adapter);
}
