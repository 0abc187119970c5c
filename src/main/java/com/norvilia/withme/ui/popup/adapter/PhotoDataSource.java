/*
 * Adapts a list of ImageInfo into PhotoData items for a PhotoProvider, wrapping each image's path
 * in a SimplePhotoData.
 */
package com.norvilia.withme.ui.popup.adapter;

import android.view.View;

import com.norvilia.withme.model.ImageInfo;
import com.norvilia.withme.ui.popup.listener.PhotoData;
import com.norvilia.withme.ui.popup.listener.PhotoProvider;
import com.norvilia.withme.ui.popup.listener.SimplePhotoData;

import java.util.ArrayList;
import java.util.List;

public class PhotoDataSource implements PhotoProvider<PhotoData> {

    private List<PhotoData> items;

    public void loadImages(List<ImageInfo> photoList) {
        // Each call replaces any earlier list.
        this.items = new ArrayList<>();
        for(int i = 0;i < photoList.size();i++) {
            items.add(new SimplePhotoData(photoList.get(i).path, ""));
        }
    }

    @Override
    public int getCount() {
        // Returns 0 before loadImages has run. getPhotoData must not be called until then, because
        // items is still null.
        return items == null ? 0 : items.size();
    }

    @Override
    public View getView(int i) {
        // Always returns null; this provider supplies no view.
        return null;
    }

    @Override
    public PhotoData getPhotoData(int i) {
        return items.get(i);
    }

}
