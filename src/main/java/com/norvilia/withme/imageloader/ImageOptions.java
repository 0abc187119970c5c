/*
 * Holds the settings for loading one image: a placeholder resource, an empty color, a reset flag,
 * a fade duration, a local path or remote url, and a size. Each of* setter returns the same
 * object, so calls chain the way getDefaultOption does. ofPath sorts its input into a local path
 * or a url, and ofNativePhotoId fills both from a PhotoStore record. buildUrlImageOptions turns
 * only the display fields into Universal Image Loader's DisplayImageOptions. isEmpty reports true
 * when neither path nor url is set.
 */
package com.norvilia.withme.imageloader;

import android.graphics.Color;

import com.norvilia.withme.WithMeApplication;
import com.norvilia.withme.android.Photo;
import com.norvilia.withme.cache.LocalPathCache;
import com.norvilia.withme.db.PhotoStore;
import com.norvilia.withme.model.GsonBean;
import com.norvilia.withme.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;

public class ImageOptions extends GsonBean {

    /**
     * 0 means no placeholder, and buildUrlImageOptions applies it only when it is nonzero.
     */
    int defaultImage = 0;

    /**
     * buildUrlImageOptions never reads this value; callers get it through getEmptyColor.
     */
    int emptyColor = Color.rgb(241, 241, 241);

    private boolean resetView = false;

    /**
     * 0 or less means no FadeDisplayer is added; getDefaultOption uses 500.
     */
    private int fadeDur = 0;

    private String path;
    private String url;

    /**
     * Stays null unless ofImageSize is called, and buildUrlImageOptions never reads it.
     */
    private ImageSize imageSize;

    /**
     * defaultImage stays 0 here, so these defaults show no placeholder.
     */
    public static ImageOptions getDefaultOption(){
        ImageOptions options = new ImageOptions();
        options.ofFadeDur(500).ofResetView(true).ofEmptyColor(Color.rgb(241, 241, 241));

        return options;
    }

    /**
     * Builds a new object from the current fields on each call; path, url, emptyColor and
     * imageSize play no part in it.
     */
    public DisplayImageOptions buildUrlImageOptions(){
        DisplayImageOptions.Builder build = new DisplayImageOptions.Builder().b(true).a(resetView).c(true);

        if(defaultImage != 0)
            build.b(defaultImage).a(defaultImage);
        if(fadeDur > 0)
            build.a(new FadeDisplayer(fadeDur));

        return build.a();
    }


    ///////////////////////////////////////////////////////////////////////////
    // builder method
    ///////////////////////////////////////////////////////////////////////////

    public int getDefaultImage() {
        return defaultImage;
    }


    public ImageOptions ofDefaultImage(int defaultImage) {
        this.defaultImage = defaultImage;
        return this;
    }

    public int getEmptyColor() {
        return emptyColor;
    }


    public ImageOptions ofEmptyColor(int emptyColor) {
        this.emptyColor = emptyColor;
        return this;
    }

    public boolean isResetView() {
        return resetView;
    }

    public ImageOptions ofResetView(boolean resetView) {
        this.resetView = resetView;
        return this;
    }

    public int getFadeDur() {
        return fadeDur;
    }

    public ImageOptions ofFadeDur(int fadeDur) {
        this.fadeDur = fadeDur;
        return this;
    }

    public String getPath() {
        return path;
    }

    public ImageOptions ofPath(String path) {
        if(path == null)
            this.path = null;
        else{

            if(path.startsWith("file://"))
                this.path = path.substring(7);
            else if(path.startsWith("http:") || path.startsWith("https:")) {
                this.path = null;
                this.url = path;
            }else{
                this.path = path;
            }

            // a local path that no longer exists is looked up in the cache instead
            if(!StringUtil.isBlank(this.path) && !new File(this.path).exists()){
                this.path = LocalPathCache.getInstance(WithMeApplication.getInstance()).getLocalPath(path);
            }
        }

        return this;
    }

    public String getUrl() {
        return url;
    }

    public ImageOptions ofUrl(String url) {
        this.url = url;
        return this;
    }

    public ImageSize getImageSize() {
        return imageSize;
    }

    public ImageOptions ofImageSize(ImageSize imageSize) {
        this.imageSize = imageSize;
        return this;
    }

    public boolean isEmpty(){
        return StringUtil.isBlank(path) && StringUtil.isBlank(url);
    }

    /**
     * An id with no stored photo leaves every field unchanged.
     */
    public ImageOptions ofNativePhotoId(String photoId){
        Photo photo = PhotoStore.getInstance(WithMeApplication.getInstance()).getPhoto(photoId);

        if(photo == null)
            return this;

        // The url is set before ofPath runs, so a source address starting with "http:" or "https:" replaces
        // the photo address as the url.
        return ofUrl(photo.getPhoto_addr()).ofPath(photo.getSource_addr());
    }


    @Override
    public String toString() {
        return "ImageOptions{" +
                "defaultImage=" + defaultImage +
                ", emptyColor=" + emptyColor +
                ", resetView=" + resetView +
                ", fadeDur=" + fadeDur +
                ", path='" + path + '\'' +
                ", url='" + url + '\'' +
                ", imageSize=" + imageSize +
                '}';
    }
}
