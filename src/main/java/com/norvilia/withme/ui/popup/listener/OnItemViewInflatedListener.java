/*
 * Callback that receives a custom BottomMenuPopup item view after inflation.
 */
package com.norvilia.withme.ui.popup.listener;

import android.view.View;

/**
 * Called with a custom item view of a BottomMenuPopup once it is inflated and added.
 */
public interface OnItemViewInflatedListener {
    void onInflated(View itemView);
}
