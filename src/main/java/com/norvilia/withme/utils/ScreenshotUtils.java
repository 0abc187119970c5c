/*
 * Renders a view into a Bitmap and delivers it through ScreenshotCallback, then can save a bitmap
 * to the snapshot folder and announce it to the media scanner. captureViewWithLimits picks a path
 * by view type: WebView draws its captured Picture on the UI thread and calls back later, while
 * ListView, ScrollView and RecyclerView are drawn at once and call back before returning. ListView
 * and ScrollView output is scaled down to fit maxHeight; other view types fail with a message.
 * Callers own the bitmap passed to onCaptured, except on the WebView path, which recycles it as
 * soon as the callback returns.
 */
package com.norvilia.withme.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.norvilia.withme.module.app.support.FileCache;

import java.io.File;
import java.util.ArrayList;

public class ScreenshotUtils {

    /**
     * Default limits: at most 18000 px tall and 10 MiB.
     */
    public static void captureView(Context context, View view, ScreenshotCallback callback) {
        captureViewWithLimits(context, view, 18000, 10 * 1024 * 1024, callback);
    }

    /**
     * 截屏指定view
     * android Views分为两类android.webkit.WebView和其他。对于WebView的情况进行特殊处理。
     * 对于ListView、ScrollView、RecyclerView分别处理，其他的view返回生成失败。
     */
    public static void captureViewWithLimits(Context context, View view, int maxHeight, int maxSize,
                                     ScreenshotCallback callback) {
        // A null context or view reports failure at once; a null callback is tolerated on every
        // path.
        if (context == null || view == null) {
            if (callback != null) callback.onCaptureFailed("生成失败");
            return;
        }
        Bitmap viewBmp = null;
        // The WebView path returns nothing here; its result, if any, arrives later from the UI
        // thread.
        if (view instanceof WebView) {// js网页
            captureWebView(context, (WebView)view, callback);
        } else {
            if (view instanceof ListView) {
                viewBmp = captureListView((ListView) view, maxHeight);
            } else if (view instanceof ScrollView) {
                viewBmp = captureScrollView((ScrollView) view,maxHeight);
            } else if (view instanceof RecyclerView) {
                viewBmp = captureRecyclerView((RecyclerView)view);
            }

            if (viewBmp != null) {
                if (callback != null) {
                    callback.onCaptured(viewBmp);
                }
            } else {
                if (callback != null) callback.onCaptureFailed("生成失败");
            }
        }
    }

    /**
     * Draws the whole scroll view into a white RGB_565 bitmap, then crops away the content child's
     * left, right and top margins and scales the result down if it is taller than maxHeight.
     */
    private static Bitmap captureScrollView(ScrollView scrollView, int maxHeight) {
        int width=0;
        int height=0;
        int marginTop = 0;
        int marginRight = 0;
        int marginLeft = 0;
        // Height comes only from a single content child: its measured height plus bottom padding;
        // its layout params must be MarginLayoutParams or the cast throws.
        if (scrollView.getChildCount() == 1){
            View content = scrollView.getChildAt(0);
            marginLeft = ((ViewGroup.MarginLayoutParams)content.getLayoutParams()).leftMargin;
            marginRight = ((ViewGroup.MarginLayoutParams)content.getLayoutParams()).rightMargin;
            marginTop = ((ViewGroup.MarginLayoutParams)content.getLayoutParams()).topMargin;
            height+= content.getMeasuredHeight();
            height+= content.getPaddingBottom();
        }

        // Content more than twice maxHeight is refused with a toast; with the 18000 default
        // anything over 36000 px returns null.
        if (height > maxHeight * 2) {
            ToastUtil.showText("内容过长");
            return null;
        }
        // RGB_565 has no alpha, so the bitmap is filled with white before drawing to give a solid
        // background.
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(),
                height,
                Bitmap.Config.RGB_565);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);

        Bitmap finalBitmap;
        height = height - marginTop;
        width = scrollView.getWidth() - marginLeft - marginRight;
        // Example: a 27000 px crop with maxHeight 18000 gives scale 0.667, so the output is 18000
        // px tall and two thirds of the cropped width.
        if (height > maxHeight) {
            Matrix m = new Matrix();
            float scale = (float) maxHeight / height;
            m.setScale(scale, scale);
            finalBitmap = Bitmap.createBitmap(bitmap, marginLeft, marginTop, width, height,m, true);
        } else {
            finalBitmap = Bitmap.createBitmap(bitmap, marginLeft, marginTop, width, height);
        }
        return finalBitmap;
    }

    /**
     * Only runs when the context is an Activity, since the Picture must be captured on its UI
     * thread; for other contexts neither callback is made.
     */
    private static void captureWebView(Context context,final WebView webView, final ScreenshotCallback callback) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Picture snapShot = webView.capturePicture();
                    int width=snapShot.getWidth();
                    int height=snapShot.getHeight();
                    // An empty Picture ends the task without calling either callback.
                    if(width<=0||height <=0){
                        return;
                    }
                    Bitmap bmp = Bitmap.createBitmap(width,height, Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(bmp);
                    snapShot.draw(canvas);
                    // The bitmap is recycled right after onCaptured returns, so the callback must
                    // finish using or copy it before returning.
                    if(callback!=null){
                        if(bmp!=null){
                            callback.onCaptured(bmp);
                            bmp.recycle();
                        }
                        else callback.onCaptureFailed("图片太大,操作失败");
                    }
                }
            });
        }
    }

    /**
     * Builds a fresh view for every adapter item, measures each at the list's exact width with
     * free height, then stacks their drawings into one white ARGB_8888 bitmap.
     */
    private static Bitmap captureListView(ListView listView, int maxHeight) {
        Bitmap bitmap = null;
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return bitmap;
        try {
            int itemCount = adapter.getCount();
            ArrayList<View> itemViews = new ArrayList<View>(itemCount);
            int allItemsHeight = 0;
            for (int i = 0; i < itemCount; i++) {
                // Passing null as the convert view makes the adapter create a new view per item,
                // so items off screen are drawn too.
                View itemView = adapter.getView(i, null, listView);
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                itemView.measure(widthMeasureSpec, heightMeasureSpec);
                itemViews.add(itemView);
                allItemsHeight += itemView.getMeasuredHeight();
            }
            // Example: items totalling 30000 px with maxHeight 18000 give s = 0.6, so the bitmap
            // is 18000 px tall and 0.6 times the list width.
            int resultHeight = Math.min(allItemsHeight, maxHeight);
            float s = 1f;
            if (maxHeight >= allItemsHeight) s = 1f;
            else s = (float) resultHeight / (float) allItemsHeight;

            bitmap = Bitmap.createBitmap(Math.round(listView.getWidth() * s), resultHeight, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            Canvas bigCanvas = new Canvas(bitmap);
            int offsetY = 0;
            for (int i = 0; i < itemCount; i++) {
                View itemView = itemViews.get(i);
                // Each item is drawn into a rectangle as wide as the canvas and round(height * s)
                // tall, stacked from offsetY downward.
                Bitmap b = captureChildView(listView, itemView);
                // An item with no bitmap is skipped only when it measured zero in a dimension;
                // otherwise the whole capture returns null.
                if (b == null) {
                    if (itemView.getMeasuredWidth() != 0 && itemView.getMeasuredHeight() != 0) {
                        return null;
                    }
                } else {
                    bigCanvas.drawBitmap(b,
                            new Rect(0, 0, b.getWidth(), b.getHeight()), new Rect(0, offsetY, bigCanvas.getWidth(),
                                    Math.round(b.getHeight() * s) + offsetY), null);
                    offsetY += Math.round(b.getHeight() * s);
                    b.recycle();
                }
            }
            bigCanvas.save(Canvas.ALL_SAVE_FLAG);
            bigCanvas.restore();
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Draws every adapter item through one view holder of view type 0 that is bound to each
     * position in turn, stacking them top to bottom; no height limit applies here.
     */
    private static Bitmap captureRecyclerView(RecyclerView recyclerView) {
        // The adapter's full item count is used, not only the children currently attached to
        // the layout manager.
        int itemCount = recyclerView.getAdapter().getItemCount();
        if (itemCount == 0) return null;
        // The holder is measured and laid out once for position 0, so every later item is drawn at
        // that first item's size.
        RecyclerView.ViewHolder firstViewHolder = recyclerView.getAdapter().createViewHolder(recyclerView,0);
        recyclerView.getAdapter().onBindViewHolder(firstViewHolder, 0);

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        firstViewHolder.itemView.measure(widthMeasureSpec, heightMeasureSpec);
        firstViewHolder.itemView.layout(0, 0, firstViewHolder.itemView.getMeasuredWidth(), firstViewHolder.itemView.getMeasuredHeight());

        // Bitmap height is itemCount times item 0's height; for example 40 items of 150 px make it
        // 6000 px.
        Bitmap bitmap = Bitmap.createBitmap(recyclerView.getMeasuredWidth(), itemCount * firstViewHolder.itemView.getMeasuredHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        int iHeight = 0;

        // The drawing cache is rebuilt for each binding and destroyed right after drawing, so each
        // position's content is the one copied.
        firstViewHolder.itemView.setDrawingCacheEnabled(true);
        firstViewHolder.itemView.buildDrawingCache();
        canvas.drawBitmap(firstViewHolder.itemView.getDrawingCache(), 0f, iHeight, paint);
        firstViewHolder.itemView.setDrawingCacheEnabled(false);
        firstViewHolder.itemView.destroyDrawingCache();

        iHeight += firstViewHolder.itemView.getMeasuredHeight();

        for (int i = 1; i < itemCount; i ++) {
            // 复用同一个ViewHolder绑定每一项，绘制到同一个Bitmap上
            recyclerView.getAdapter().onBindViewHolder(firstViewHolder, i);

            firstViewHolder.itemView.setDrawingCacheEnabled(true);
            firstViewHolder.itemView.buildDrawingCache();
            canvas.drawBitmap(firstViewHolder.itemView.getDrawingCache(), 0f, iHeight, paint);
            iHeight += firstViewHolder.itemView.getMeasuredHeight();
            firstViewHolder.itemView.setDrawingCacheEnabled(false);
            firstViewHolder.itemView.destroyDrawingCache();
        }

        return bitmap;
    }

    /**
     * Lays the item out at its measured size and returns an immutable copy of its drawing cache,
     * or null when the view measured zero in either dimension or produced no cache.
     */
    private static Bitmap captureChildView(ViewGroup parent, View view) {
        ListView listView=(ListView)parent;

        view.layout(0,0,view.getMeasuredWidth(),view.getMeasuredHeight());
        if(view.getMeasuredHeight()==0||view.getMeasuredWidth()==0){
            return null;
        }
        view.setDrawingCacheEnabled(true);
        Bitmap drawingCache = view.getDrawingCache();
        Bitmap b = null;
        if(drawingCache!=null) {
            // The cache belongs to the view and is dropped when caching is turned off, so a copy
            // is what survives for the caller, who recycles it.
            b = drawingCache.copy(drawingCache.getConfig(), false);
            view.setDrawingCacheEnabled(false);
        }
        return b;
    }

    /**
     * Writes the bitmap under the snapshot path named "IMG_" plus the current time in ms,
     * returning the saved path or null when nothing was written.
     */
    public static String saveBitmap(Context context, Bitmap bitmap){
        if(bitmap!=null) {
            FileCache cache=FileCache.getInstance(context);
            String local = cache.saveBitmap(cache.getSnapshotPath(), "IMG_" + System.currentTimeMillis(), bitmap);

            if(local!=null){

                // The media scanner broadcast makes the new file visible to gallery apps.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = null;
                uri = Uri.fromFile(new File(local));
                intent.setData(uri);
                context.sendBroadcast(intent);

                // The bitmap is recycled only after a successful save; on a null return the caller
                // still owns it.
                bitmap.recycle();
                return local;
            }

        }
        return null;
    }


    /**
     * Receives either the finished bitmap or a failure reason text; on the ListView, ScrollView
     * and RecyclerView paths exactly one of the two is called before captureViewWithLimits
     * returns.
     */
    public interface ScreenshotCallback{
        public void onCaptured(Bitmap bitmap);
        public void onCaptureFailed(String reason);
    }
}
