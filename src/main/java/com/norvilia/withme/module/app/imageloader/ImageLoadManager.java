/*
 * Decides which source should fill an ImageView and starts that load. The full display overload
 * tries, in order, the decoded-bitmap cache, the view's own drawing cache, a local file decoded
 * through LoadTask on a fixed pool of 9 threads, and finally a URL handed to ImageLoaderHelper.
 * The view's tag holds the key of the request it last started, and each late result is checked
 * against it, so a reused view ignores stale images. loadTasks maps each view's hash code to its
 * running decode task, so a new request on the same view cancels the older one.
 */
package com.norvilia.withme.module.app.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.module.app.support.FileCache;
import com.norvilia.withme.ui.imageview.CircleImageView;
import com.norvilia.withme.utils.StringUtil;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ImageLoadManager {

    private static ImageLoadManager instance;
    private Executor executor =  Executors.newFixedThreadPool(9);

    private ConcurrentHashMap<Integer,LoadTask> loadTasks = new ConcurrentHashMap<Integer,LoadTask>(9);

    private ImageLoadManager(){

    }

    public static ImageLoadManager getInstance() {
        if (instance == null) {
            synchronized(BitmapCacheLoader.class) {
                if (instance == null) {
                    instance = new ImageLoadManager();
                }
            }
        }
        return instance;
    }

    public void display(ImageView imageView, ImageSize imageSize, String path, ImageLoadListener listener, ImageLoadingProgressListener progressListener){
        display(imageView,imageSize,path,true,listener,progressListener);
    }

    public void display(ImageView imageView, ImageSize imageSize, String path, boolean transparentBg, ImageLoadListener listener, ImageLoadingProgressListener progressListener){
        ImageOptions options = ImageOptions.getDefaultOption();
        if(!StringUtil.isBlank(path) && (path.startsWith("http:") || path.startsWith("file://"))){
            options.ofUrl(path);
            if(path.startsWith("file://")){
                options.ofPath(path);
            }
        }else {
            options.ofPath(path);
        }
        if(listener != null){
            // With a listener, the view is not cleared beforehand and no fade plays, which leaves
            // presentation to the caller.
            options.ofResetView(false);
            options.ofFadeDur(0);
        }
        options.ofTransparentBg(transparentBg);
        options.ofImageSize(imageSize);
        display(imageView,options,listener,progressListener);
    }

    public void display(ImageView imageView, ImageSize imageSize, String path, ImageLoadListener listener){
        display(imageView,imageSize,path,listener,null);
    }

    public void display(ImageView imageView, ImageSize imageSize, ImageOptions options, ImageLoadListener listener) {
        options.ofImageSize(imageSize);
        display(imageView, options, listener);
    }

    public void display(ImageView imageView, ImageOptions options , ImageLoadListener listener){
        display(imageView,options,listener,null);
    }

    public void display(ImageView imageView, ImageSize imageSize, String path){
        display(imageView,imageSize,path, (ImageLoadListener) null);
    }

    public void display(ImageView imageView, ImageSize imageSize, String path,int defaultImage){
        ImageOptions options = ImageOptions.getDefaultOption();
        // The same string goes to both ofPath and ofUrl, so analyseUrlOrPath decides whether it is
        // a file, a hash or a link. An empty color of 0 gives a fully transparent background while
        // loading.
        options.ofPath(path)
                .ofUrl(path)
                .ofImageSize(imageSize)
                .ofDefaultImage(defaultImage)
                .ofResetView(true)
                .ofEmptyColor(0);
        display(imageView,options, null,null);
    }

    public void display(ImageView imageView, ImageSize imageSize, String path,String url){
        ImageOptions options = ImageOptions.getDefaultOption();
        options.ofPath(path)
                .ofUrl(url)
                .ofImageSize(imageSize);
        display(imageView,options, null,null);
    }

    public void display(ImageView imageView, ImageSize imageSize, ImageOptions options) {
        options.ofImageSize(imageSize);
        display(imageView,options, null,null);
    }

    public void display(ImageView imageView, ImageOptions options){
        display(imageView,options, null,null);
    }

    public void display(ImageView imageView, ImageOptions options , ImageLoadListener listener, ImageLoadingProgressListener progressListener){

        if(imageView==null){
            return;
        }

        if (imageView instanceof WMImageView) {
            ((WMImageView) imageView).setOptions(options);
        }

        if(imageView instanceof CircleImageView){
            imageView.setBackgroundColor(Color.TRANSPARENT);
            options.ofEmptyColor(Color.TRANSPARENT);
        }

        // An explicit size is applied only when both width and height are positive; otherwise the
        // layout is left alone.
        if(options.getHeight()>0 && options.getWidth()>0){
            imageView.getLayoutParams().width=options.getWidth();
            imageView.getLayoutParams().height=options.getHeight();
            imageView.requestLayout();
        }

        // With neither a path nor a url there is nothing to load. The default image is shown if
        // one is set, and the listener gets a failure with an empty path.
        if(options.isEmpty()){
            if(options.getDefaultImage() != 0){
                imageView.setImageResource(options.getDefaultImage());
            }
            if(listener!=null){
                listener.onLoadFailed("",imageView);
            }
            return;
        }

        if(!StringUtil.isBlank(options.getPath()) ){
            // A memory hit is shown at once and ends the request. The tag is still set to the path
            // key so that the drawing-cache check on the next call matches it.
            Bitmap bitmap = BitmapCacheLoader.getInstance().getCachedBitmap(options.getPath(), options.getImageSize());
            if(bitmap != null){
                imageView.setTag(options.getPathCacheKey());
                imageView.setImageBitmap(bitmap);
                if(listener != null) {
                    listener.onBitmapLoaded(ImageLoadListener.SOURCE_CACHE,options.getPath(), imageView, bitmap);
                }
                if(options.getBlurSize()>0){
                    ImageEffects.applyBlur(imageView,options,bitmap);
                }
                return;
            }
        }

        // If the view's tag already equals this request's key and its drawing cache holds a live
        // bitmap, the view is taken to be showing the image already. No reload starts, and only
        // the listener is told.
        if (!StringUtil.isBlank(options.getPathCacheKey()) && options.getPathCacheKey().equals(imageView.getTag())) {
            Bitmap bitmap = imageView.getDrawingCache();
            if (bitmap != null && !bitmap.isRecycled()) {
                if(listener != null){
                    listener.onDrawingCacheHit(options.getPath(),imageView,bitmap);
                }
                return;
            }
        }

        // The old image is cleared before loading, so a reused view shows the empty color instead
        // of its previous picture.
        if(options.isResetView()){
            imageView.setImageDrawable(null);
            imageView.setBackgroundColor(options.getEmptyColor());
        }


        // Local files take priority over URLs. For a URL, both the tag and the key passed on get
        // the size's query string appended (SIZE_S adds
        // ?imageView2/0/w/480/h/480|imageMogr2/auto-orient), so one image requested at two sizes
        // becomes two distinct URIs.
        if(!StringUtil.isBlank(options.getPath()) && FileCache.fileExists(options.getPath())){
            imageView.setTag(options.getPathCacheKey());
            startLoadTask(imageView,listener,options);
        }else if(!StringUtil.isBlank(options.getUrl())){
            imageView.setTag(options.getUrl()+options.getImageSize().toString());
            ImageLoaderHelper.displayImageWithListeners(options.getUrl()+options.getImageSize().toString(),imageView,options.buildUrlImageOptions(),listener,progressListener);
        }else{
            // The empty tag makes any decode still running for this view fail the tag check, so
            // its result is dropped.
            imageView.setTag("");
            imageView.setImageDrawable(null);
            if(options.getDefaultImage() != 0){
                imageView.setImageResource(options.getDefaultImage());
            }
            if(listener != null){
                listener.onLoadFailed(options.getPath(),imageView);
            }
        }
    }

    private void startLoadTask(final ImageView imageView,final ImageLoadListener listener, final ImageOptions options){
        if(imageView==null){
            return;
        }
        // Tasks are keyed by the view's hash code, so the map holds one decode per view, and the
        // previous one is cancelled first.
        int key = imageView.hashCode();
        LoadTask task = loadTasks.get(key);
        if(task != null){
            task.cancelTask();
        }
        task = new LoadTask(key) {
            @Override
            public Bitmap decode(BitmapFactory.Options decodeOptions) {
                return BitmapCacheLoader.getInstance().getOrDecodeBitmap(options.getPath(),decodeOptions,options.getImageSize());
            }

            @Override
            public void onLoaded(Bitmap bitmap) {
                // onLoaded runs on the main thread after the decode, and nothing is done if the
                // view has no context.
                if(imageView.getContext() == null){
                    return;
                }

                if(this.isStopped()){
                    if(listener!=null){
                        listener.onLoadingCancelled(options.getPath(),imageView);
                    }
                }else {
                    // The bitmap is shown when no listener is set or when the options still ask
                    // for display. showCachedBitmap itself drops the bitmap if the view's tag has
                    // changed since.
                    if(listener == null || options.isDisplayImage()){
                        showCachedBitmap(imageView,options,bitmap);
                    }
                    if(listener != null){
                        // The listener hears of success or failure only while the view still
                        // belongs to this path; otherwise the load is reported as cancelled.
                        if(options.getPathCacheKey().equals(imageView.getTag())){
                            if(bitmap!=null){
                                listener.onBitmapLoaded(ImageLoadListener.SOURCE_DISK,options.getPath(),imageView,bitmap);
                            }else{
                                listener.onLoadFailed(options.getPath(), imageView);
                            }
                        }else{
                            listener.onLoadingCancelled(options.getPath(),imageView);
                        }
                    }else {
                        // Blur follows the decode only when there is no listener; with a listener,
                        // blurring is left to the caller.
                        if(options.getBlurSize()>0){
                            ImageEffects.applyBlur(imageView,options,bitmap);
                        }
                    }
                }
            }
        };
        loadTasks.put(key,task);
        task.executeOnExecutor(executor);
    }

    private void showCachedBitmap(ImageView imageView,ImageOptions options,Bitmap bitmap) {
        // A tag mismatch means the view was given another image after this load started, so the
        // result is ignored.
        if(imageView == null || !options.getPathCacheKey().equals(imageView.getTag())){
            return;
        }
        if(bitmap != null){
            if(imageView instanceof WMImageView){
                ((WMImageView) imageView).setImage(bitmap,options.getFadeDur()==0);
            }else{
                imageView.setImageBitmap(bitmap);
                // With no fade, the placeholder background is cleared at once. With a fade, fadeIn
                // clears it when the animation ends, if transparentBg is set.
                if(options.getFadeDur()==0){
                    imageView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            ImageEffects.fadeIn(imageView,options.getFadeDur(),options.isTransparentBg());
        }else {
            if(options.getDefaultImage() != 0){
                imageView.setImageResource(options.getDefaultImage());
            }else{
                imageView.setImageDrawable(null);
            }
        }
    }


    /**
     * Decodes one local image off the main thread and reports it through onLoaded. isStopped
     * combines AsyncTask's own flag with cancelled, which cancelTask, finish or onCancelled set,
     * and each of these paths also removes the task from loadTasks.
     */
    abstract class LoadTask extends AsyncTask<Void,Void,Bitmap>{

        /**
         * Kept so that cancelTask can call requestCancelDecode and abort a decode already running
         * inside BitmapFactory.
         */
        private BitmapFactory.Options decodeOptions;
        private boolean cancelled = false;
        private int key;

        public LoadTask(int key) {
            this.key = key;
        }

        abstract public void onLoaded(Bitmap bitmap);

        @Override
        protected Bitmap doInBackground(Void... voids) {
            return load(voids);
        }

        protected Bitmap load(Void... voids){

            // A task cancelled before its worker starts skips decoding and returns null.
            if(isStopped()){
                return null;
            }

            decodeOptions = new BitmapFactory.Options();
            return decode(decodeOptions);
        }

        public abstract Bitmap decode(BitmapFactory.Options options);

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            finish(bitmap);
        }

        public void cancelTask(){
            cancelled = true;
            loadTasks.remove(key);
            super.cancel(true);
            if(decodeOptions!=null){
                decodeOptions.requestCancelDecode();
            }
        }

        public boolean isStopped(){
            return super.isCancelled() || cancelled;
        }

        /**
         * onLoaded runs before cancelled is set, so isStopped inside it reflects only a
         * cancellation that came earlier.
         */
        protected void finish(Bitmap bitmap){
            onLoaded(bitmap);
            cancelled = true;
            loadTasks.remove(key);
        }

        @Override
        public void onCancelled(Bitmap bitmap) {
            handleCancelled(bitmap);
        }

        public void handleCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
            cancelled = true;
            loadTasks.remove(key);
        }
    }
}
