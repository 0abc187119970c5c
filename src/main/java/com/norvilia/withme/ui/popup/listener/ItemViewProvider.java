/*
 * Callback a closing photo popup uses to ask for the view of a page.
 */
package com.norvilia.withme.ui.popup.listener;

/**
 * Asked by a photo popup that is closing for the view of the given page, so it can close toward
 * it (the handler calls the popup's closeToView).
 */
public interface ItemViewProvider {
    void provideView(int position);
}
