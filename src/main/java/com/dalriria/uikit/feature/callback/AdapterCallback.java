package com.dalriria.uikit.feature.callback;

/**
 * The setAdapter hooks under their older name.
 */
public interface AdapterCallback extends SetAdapterCallback {
}
