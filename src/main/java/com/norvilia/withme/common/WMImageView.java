/*
 * Image view that can overlay a centered icon and a red dot, darken its drawable while pressed,
 * and record itself per activity so its last image request can be repeated. Tracked views, enabled
 * by the second wmview attribute, push a weak node onto a per-activity list in viewsByActivity
 * when attached and unlink it when detached. reload then redisplays the options given through
 * setOptions. For the press shadow, dispatchTouchEvent flags the press and a pre-draw listener
 * applies or clears a filter on the drawable each frame.
 */
package com.norvilia.withme.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;

import com.dalriria.util.ResourceUtils;
import com.dalriria.uikit.view.FeatureImageView;
import com.norvilia.withme.R;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageOptions;
import com.norvilia.withme.ui.imageview.ref.WeakViewNode;
import com.norvilia.withme.utils.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

public class WMImageView extends FeatureImageView {

    /**
     * Keyed by the activity's hashCode; each value is the head of a singly linked list of weak
     * references to that activity's attached tracked views, newest first. A key is removed when
     * its list becomes empty.
     */
    public static ConcurrentHashMap<Integer, WeakViewNode<WMImageView>> viewsByActivity = new ConcurrentHashMap<>(8);
    private ImageOptions options;

    private Paint iconPaint;
    private Paint circlePaint;
    /**
     * Set by initCirclePaint on first use, which overwrites values from setCircleMargins if that
     * ran before any paint existed; calling setCircleColor first creates the paint and avoids
     * this.
     */
    private int circleRightMargin,circleTopMargin;
    private int circleRadius;
    private ColorFilter drawColorFilter;

    private boolean trackInActivity = false;
    private boolean clickShadowEnabled = false;
    private boolean pressed = false;

    private boolean attached = true;
    private boolean drawIcon = false;
    private int iconRes = R.drawable.ic_video_play;
    private boolean showRedCircle = false;


    public WMImageView ( Context context )
    {
        this(context,null);
    }

    public WMImageView ( Context context, AttributeSet attrs )
    {
        super(context, attrs);
        initAttributes(attrs);
    }

    public WMImageView ( Context context, AttributeSet attrs, int defStyle )
    {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs){
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.wmview);
            clickShadowEnabled = a.getBoolean(0,false);
            trackInActivity = a.getBoolean(1,false);
            a.recycle();
        }
    }

    public void setClickShadow(boolean clickShadow){
        clickShadowEnabled = clickShadow;
    }

    private void initCirclePaint() {
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(ResourceUtils.getColor(R.color.red));
        // A diameter of 6 dp halved into a radius, with the dot inset 4 dp from the top and right
        // edges.
        circleRadius = ScreenUtils.dpToPx(6f)/2;
        circleTopMargin = ScreenUtils.dpToPx(4f);
        circleRightMargin = ScreenUtils.dpToPx(4f);
    }

    public void setCircleColor(int color){
        if(circlePaint == null)
            initCirclePaint();
        circlePaint.setColor(color);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A non-null bitmap clears the background to transparent; setImage with noBackground false
        // goes straight to the parent method and keeps it.
        if(bm != null)
        setBackgroundColor(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawOverlays(canvas);
    }

    protected void drawOverlays(Canvas canvas){
        // The icon is skipped while no image is set.
        if(drawIcon && getDrawable() != null){
            drawIcon(canvas);
        }
        if(showRedCircle){
            drawRedCircle(canvas);
        }
    }

    private void drawRedCircle(Canvas canvas){
        if(circlePaint == null){
            initCirclePaint();
        }
        // The center sits one radius plus the right margin in from the right edge and one radius
        // plus the top margin down, so the whole dot stays inside the margins.
        canvas.drawCircle(canvas.getWidth() - circleRadius -  circleRightMargin,
                circleRadius + circleTopMargin,
                circleRadius,
                circlePaint);
    }

    public void setCircleMargins(int topMarginInDp, int rightMarginInDp, float radiusInDp){
        circleTopMargin = ScreenUtils.dpToPx(topMarginInDp);
        circleRightMargin = ScreenUtils.dpToPx(rightMarginInDp);
        // Unlike initCirclePaint, the radius argument is taken as the radius itself, not a
        // diameter to halve.
        circleRadius = ScreenUtils.dpToPx(radiusInDp);
    }

    private void drawIcon(Canvas canvas){
        if(iconPaint == null)
            initIconPaint();
        Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(),iconRes);
        // Scale is chosen so the icon takes at most a quarter of the width and height and is never
        // enlarged: a 100x100 icon on a 200x300 canvas gives scW 2, scH 1.33, sc 2, and a 50x50
        // icon drawn from 75,125 to 125,175.
        float scW = iconBitmap.getWidth() * 4.0f/canvas.getWidth();
        float scH = iconBitmap.getHeight() * 4.0f/canvas.getHeight();
        float sc = Math.max(1,Math.max(scW,scH));
        Rect src = new Rect(0,0,iconBitmap.getWidth(),iconBitmap.getHeight());
        int iconWidth = (int)(iconBitmap.getWidth()/sc);
        int iconHeight = (int)(iconBitmap.getHeight()/sc);
        RectF des = new RectF(
                (canvas.getWidth() - iconWidth)/2,
                (canvas.getHeight() - iconHeight)/2,
                iconWidth + (canvas.getWidth() - iconWidth)/2,
                iconHeight + (canvas.getHeight() - iconHeight)/2
                );
        canvas.drawBitmap(iconBitmap,src,des,iconPaint);
    }

    private void initIconPaint() {
        iconPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        iconPaint.setAntiAlias(true);
    }

    public void setDrawIcon(boolean draw){
        setIcon(draw,R.drawable.ic_video_play);
    }

    public void setIcon(boolean draw,int iconResId){
        drawIcon = draw;
        iconRes = iconResId;
        invalidate();
    }

    public void setShowRedCircle(boolean showRedCircle){
        this.showRedCircle = showRedCircle;
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    public void setImage(Bitmap bitmap,boolean noBackground){
        if(noBackground)
            setImageBitmap(bitmap);
        else
            super.setImageBitmap(bitmap);
    }

    public void setOptions(ImageOptions options){
        this.options = options;
    }

    public void applyPressState(boolean pressed) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            drawable.setCallback(null);

            // The shadow is black at alpha 51 of 255, about 20 percent, created once per press and
            // reused on the per-frame calls; with no drawable nothing is tinted.
            if (clickShadowEnabled && pressed) {
                if (getDrawColorFilter() == null)
                    setDrawColorFilter(new PorterDuffColorFilter(Color.argb(51,0,0,0), PorterDuff.Mode.SRC_ATOP));
            } else
                setDrawColorFilter(null);

        }
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (clickShadowEnabled)
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    pressed = true;
                    // Each down adds a listener that reapplies the press state every frame and
                    // removes itself the first time it runs after pressed turns false.
                    getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            applyPressState(pressed);
                            if (!pressed)
                                getViewTreeObserver().removeOnPreDrawListener(this);
                            return true;
                        }
                    });
                    invalidate();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case -1:
                case MotionEvent.ACTION_UP:
                    pressed = false;
                    invalidate();
                    break;
            }
        return super.dispatchTouchEvent(event);
    }

    public ColorFilter getDrawColorFilter() {
        return drawColorFilter;
    }

    public void setDrawColorFilter(ColorFilter drawColorFilter) {
        this.drawColorFilter = drawColorFilter;
        // Only the drawable is filtered, not the background, so the shadow appears only where an
        // image is set.
        if (getDrawable() != null)
            getDrawable().setColorFilter(this.drawColorFilter);
    }

    @Override
    public void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
        if(trackInActivity){
            Context context = getContext();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                WeakViewNode<WMImageView> nodeRoot = viewsByActivity.get(activity.hashCode());
                WeakViewNode<WMImageView> preNode = null;
                WeakViewNode<WMImageView> targetNode = nodeRoot;
                // Walks from the head, skipping nodes whose reference is null or points at another
                // view, until it finds this view or runs off the end; preNode trails one step
                // behind for unlinking.
                while (targetNode != null && (targetNode.ref == null || targetNode.ref.get() != this)){
                    preNode = targetNode;
                    targetNode = targetNode.next;
                }
                if (targetNode != null) {
                    // For a list C, B, A with C at the head, removing B links C to A, and removing
                    // C makes B the new head.
                    if (preNode != null)
                        preNode.next = targetNode.next;
                    else
                        nodeRoot = targetNode.next;
                }
                // Writing the head back is needed because removing the head only changed the local
                // variable; an empty list deletes the key.
                if (nodeRoot != null)
                    viewsByActivity.put(activity.hashCode(), nodeRoot);
                else
                    viewsByActivity.remove(activity.hashCode());
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if(trackInActivity){
            Context context = getContext();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                WeakViewNode<WMImageView> nodeRoot = viewsByActivity.get(activity.hashCode());
                WeakViewNode<WMImageView> newNode = new WeakViewNode<WMImageView>();
                newNode.ref = new WeakReference<WMImageView>(this);
                // The new node is pushed at the head, so the list runs from the most recently
                // attached view.
                newNode.next = nodeRoot;
                viewsByActivity.put(activity.hashCode(),newNode);
            }
        }
    }

    public void clearImage(){
        setImageDrawable(null);
    }

    public void reload() {
        // Only tracked views with options stored through setOptions are reloaded; others return
        // without loading.
        if(!trackInActivity)
            return;

        if(options != null){
            options.ofFadeDur(0);
            options.ofResetView(false);
            ImageLoadManager.getInstance().display(this, options);
        }
    }
}
