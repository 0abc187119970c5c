/*
 * Callback that receives the index of a photo popup's selected page.
 */
package com.norvilia.withme.ui.popup.listener;

/**
 * Told the index of the page a photo popup shows.
 */
public interface OnPageChangeListener {
    void onPageSelected(int position);
}
