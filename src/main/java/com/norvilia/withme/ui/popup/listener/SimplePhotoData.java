/*
 * Plain PhotoData holding the path and url given to the constructor; the getters return them
 * unchanged, with no checks.
 */
package com.norvilia.withme.ui.popup.listener;

public class SimplePhotoData implements PhotoData {

    private String path;
    private String url;

    public SimplePhotoData(String path, String url) {
        this.path = path;
        this.url = url;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
