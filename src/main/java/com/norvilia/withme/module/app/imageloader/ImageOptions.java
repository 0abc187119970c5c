/*
 * Holds the settings for one image display request and normalizes the address it is given. ofPath
 * and ofUrl both pass their argument through analyseUrlOrPath, which may fill path, url or both.
 * Only when it recognizes nothing does the calling setter store the raw string in its own field.
 * The resulting path and size form the cache keys that ImageLoadManager compares with view tags,
 * and buildUrlImageOptions turns the settings into options for the universal image loader.
 */
package com.norvilia.withme.module.app.imageloader;

import android.graphics.Color;
import android.widget.ImageView;

import com.norvilia.dblib.android.Photo;
import com.norvilia.withme.app.config.AppInitializer;
import com.norvilia.withme.app.config.UrlConfig;
import com.norvilia.withme.db.PhotoDbHelper;
import com.norvilia.withme.model.GsonBean;
import com.norvilia.withme.module.app.support.FileCache;
import com.norvilia.withme.utils.FastBlurUtil;
import com.norvilia.withme.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageOptions extends GsonBean{
    /**
     * These field defaults (no fade, no reset) differ from getDefaultOption, which is what the
     * display entry points start from.
     */
    int defaultImage = 0;
    int emptyColor = Color.rgb(241,241,241);
    private boolean resetView = false;
    private boolean transparentBg = true;
    private int fadeDur = 0;
    private int type = 1;
    private ImageSize imageSize = ImageSize.SIZE_S;

    private boolean displayImage = true;

    private int width = 0;
    private int height = 0;
    private int blurSize = 0;
    private int blurDur = 0;

    private String path;
    private String url;

    public static ImageOptions getDefaultOption(){
        ImageOptions options = new ImageOptions();
        // Display calls start from a 500 ms fade, a cleared view and a light gray placeholder.
        options.ofFadeDur(500).ofResetView(true).ofEmptyColor(Color.rgb(241,241,241));
        return options;
    }

    public DisplayImageOptions buildUrlImageOptions(){

        DisplayImageOptions.Builder builder =  new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .resetViewBeforeLoading(resetView)
                .considerExifParams(false)
                .cacheOnDisk(true);
        if(defaultImage != 0){
            builder.showImageForEmptyUri(defaultImage)
                    .showImageOnLoading(defaultImage);
        }
        // The custom displayer is attached only when a fade or blur is needed; otherwise the
        // library's default display is used.
        if(fadeDur > 0 || blurSize > 0) {
            builder.displayer(new ImageDisplayer(this));
        }

        return builder.build();
    }

    public boolean isEmpty(){
        return StringUtil.isBlank(path) && StringUtil.isBlank(url);
    }

    public int getDefaultImage() {
        return defaultImage;
    }

    public ImageOptions ofDefaultImage(int defaultImage) {
        this.defaultImage = defaultImage;
        return this;
    }

    public boolean isDisplayImage() {
        return displayImage;
    }

    public ImageOptions ofDisplayImage(boolean displayImage) {
        this.displayImage = displayImage;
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

    public String getUrl() {
        // An MD5-hex string stored in url is expanded to a full link on the static base when first
        // read, and it stays expanded.
        if(StringUtil.isMd5Hex(url)){
            url = UrlConfig.getStaticUrl()+url;
        }
        return url;
    }

    public ImageOptions ofUrl(String url) {
        // A local file path given here ends up in path, not url, because analyseUrlOrPath claims
        // it first.
        if(!analyseUrlOrPath(url)){
            this.url = url;
        }
        return this;
    }

    public ImageOptions ofWidth(int width) {
        this.width = width;
        return this;
    }

    public ImageOptions ofHeight(int height) {
        this.height = height;
        return this;
    }

    public ImageOptions ofBlur(int blurSize) {
        this.blurSize = blurSize;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBlurSize() {
        return blurSize;
    }

    public ImageOptions ofBlurDur(int blurDur) {
        this.blurDur = blurDur;
        return this;
    }

    public int getBlurDur() {
        return blurDur;
    }

    public boolean isTransparentBg() {
        return transparentBg;
    }

    public void ofTransparentBg(boolean transparentBg) {
        this.transparentBg = transparentBg;
    }

    public ImageOptions ofImageSize(ImageSize is) {
        imageSize = is == null?ImageSize.SIZE_S:is;
        return this;
    }

    public ImageOptions ofType(int type) {
        this.type = type;
        return this;
    }

    public ImageSize getImageSize() {
        return imageSize;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public String getPathCacheKey(){
        // For example, path /a.jpg with SIZE_S gives the key /a.jpg_600_ 4.
        return path+imageSize.toPathString();
    }

    public String getExistAddr() {
        // Prefers the local file when it exists on disk, then the url, then an empty string.
        return FileCache.fileExists(path)?path:(url == null?"":url);
    }

    public String getBlurCacheKey(ImageView imageView){
        return "_b"+ FastBlurUtil.getViewSize(imageView)+getExistAddr()+blurSize;
    }

    public ImageOptions ofPath(String path) {
        if(!analyseUrlOrPath(path)){
            this.path = path;
        }
        return this;
    }


    private boolean analyseUrlOrPath(String path){
        if(StringUtil.isBlank(path)){
            return false;
        }
        if(path.startsWith("http:") || path.startsWith("https:") || path.startsWith("drawable://")){
            url = path;
            if(url.contains(UrlConfig.getStaticUrl())){
                if(FileCache.fileExists(path.replace(UrlConfig.getStaticUrl(),""))){
                    this.path = path.replace(UrlConfig.getStaticUrl(),"");
                }
            }
            return true;
        }
        // A bare MD5-hex name becomes a link on the static base.
        if(StringUtil.isMd5Hex(path)){
            url = UrlConfig.getStaticUrl()+path;
            return true;
        }
        if(FileCache.fileExists(path)){
            this.path = path;
            return true;
        }
        if(FileCache.fileExists(FileCache.getInstance(AppInitializer.appContext).getCacheFilePath(path))){
            this.path = FileCache.getInstance(AppInitializer.appContext).getCacheFilePath(path);
            return true;
        }

        if(path.startsWith("file://") && FileCache.fileExists(path.substring(7))){
            this.path = path.substring(7);
            return true;
        }

        return false;
    }

    public ImageOptions ofNativePhotoId(String nativePhotoId){
        // Fills url, path and type from the stored photo record; when no record matches, the
        // options stay unchanged.
        Photo photo = PhotoDbHelper.getInstance(AppInitializer.appContext).findByNativeId(nativePhotoId);
        if(photo!=null){
            ofUrl(photo.getPhoto_addr());
            ofPath(photo.getSource_addr());
            ofType(photo.getType());
        }
        return this;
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
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
