/*
 * Indexed source of photo popup pages: their count, their data, and the view each page opens from.
 */
package com.norvilia.withme.ui.popup.listener;

import android.view.View;

/**
 * The photos of a photo popup; getView gives the view a page opens from and closes to (may be
 * null).
 */
public interface PhotoProvider<T extends PhotoData> {
    int getCount();

    View getView(int index);

    T getPhotoData(int index);
}
