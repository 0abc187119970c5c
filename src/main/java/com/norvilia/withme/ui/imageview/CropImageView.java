/*
 * An ImageView that lets the user pan and pinch-zoom a bitmap under a fixed crop shape (circle,
 * rectangle or square) centred in the view, then export the pixels under that shape. Setting an
 * image runs initCirclePaint, which switches to matrix scaling, fits the bitmap through
 * initIconPaint and installs the touch listener. That fit defers centring the image and computing
 * cropFrame to a one-shot pre-draw listener. The touch handler keeps the image covering cropFrame,
 * onDraw dims everything outside the shape, and getCroppedBitmap sets the capturing flag so a
 * snapshot of the view is taken without that overlay.
 */
package com.norvilia.withme.ui.imageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dalriria.uikit.log.Logger;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.utils.ScreenUtils;

/**
 * 功能:剪裁ImageView
 */
public class CropImageView extends WMImageView {

    /**
     * 类型:0-圆形,1-矩形,2-正方形
     */
    private int cropType = 0;

    /**
     * Crop dimensions in pixels; halfSize is half the larger side and serves as the circle radius
     * when cropType is 0.
     */
    static class CropSize {
        int width;
        int height;
        int halfSize;

        public CropSize(int w, int h) {
            width = w;
            height = h;
            halfSize = Math.max(w, h) / 2;
        }
    }

    /**
     * The 600×600 default is replaced at once, because the constructors call initPaints, which
     * calls setCropType(0).
     */
    CropSize cropSize = new CropSize(600, 600);

    Rect viewRect;

    /**
     * Gesture state read by the touch listener: 0 idle, 1 one-finger drag, 2 two-finger pinch.
     */
    int touchMode = 0;

    /**
     * savedMatrix is a snapshot taken when a gesture starts; each move rebuilds imageMatrix from
     * it, so translations and scales are totals for the gesture rather than per-event increments.
     */
    Matrix imageMatrix = new Matrix();
    Matrix savedMatrix = new Matrix();

    /**
     * Filled only by the pre-draw listener in initIconPaint and used to clamp drags and pinches.
     */
    RectF cropFrame = new RectF();

    PointF startPoint = new PointF();
    float oldDistance = 1f;
    PointF midPoint = new PointF();
    /**
     * Kept alongside the matrix because getImageRect sizes the image from currentScale rather than
     * reading the scale back from the matrix; baseScale holds its value at the start of a pinch.
     */
    float currentScale = 1;
    float baseScale = 1;

    private Bitmap bitmap = null;
    private Xfermode clearXfermode;
    RectF overlayBounds;

    private Paint maskPaint = new Paint();
    private Paint borderPaint = new Paint();

    /**
     * While true, onDraw skips the overlay so the snapshot in getCroppedBitmap holds only the
     * image.
     */
    private boolean capturing = false;

    public CropImageView(Context context) {
        super(context);
        initPaints();
        initCirclePaint();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
        initCirclePaint();
    }

    private void initPaints() {
        maskPaint.setColor(Color.argb(40, 0, 0, 0));
        maskPaint.setAntiAlias(true);
        clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

        borderPaint.setColor(Color.WHITE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(4f);
        borderPaint.setStyle(Paint.Style.STROKE);

        // Circle is the default shape; call setCropType before setting an image, because cropFrame
        // is only recomputed when an image is set.
        setCropType(0);
    }

    /**
     * Case 0 makes a square of side twice screenWidth/3.3, e.g. 1080 px → let 327 → 654×654,
     * radius 327. Case 1 is full width less 28dp by 144dp tall. Any other value keeps the previous
     * cropSize.
     */
    public void setCropType(int type) {
        this.cropType = type;
        switch (type) {
            case 0:
                int let = (int)(ScreenUtils.screenWidth/3.3f);
                cropSize = new CropSize(let * 2, let * 2);
                break;
            case 1:
                int width = ScreenUtils.screenWidth - ScreenUtils.dpToPx(28.0F);
                int height = ScreenUtils.dpToPx(144.0F);
                cropSize = new CropSize(width, height);
                break;
            case 2:
                int w = ScreenUtils.screenWidth - ScreenUtils.dpToPx(28.0F);
                cropSize = new CropSize(w, w);
                break;
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Field initialisers run after the superclass constructor, so if that constructor sets a
        // drawable, cropSize is still null here and setup is skipped until the constructors call
        // initCirclePaint.
        if (cropSize != null) initCirclePaint();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        initCirclePaint();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        initCirclePaint();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void initCirclePaint() {
        if (getDrawable() != null) {
            // Assumes the drawable is a BitmapDrawable; the bitmap gives the width and height used
            // for fitting and for the bounds in getImageRect.
            bitmap = ((BitmapDrawable) getDrawable()).getBitmap();

            setScaleType(ScaleType.MATRIX);
            setImageMatrix(imageMatrix);

            Logger.log("" + (bitmap == null));
            if (bitmap != null) initIconPaint();

            // setOnTouchListener replaces the listener, so each new image leaves one listener
            // sharing the same matrices.
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction() & event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            savedMatrix.set(imageMatrix);
                            startPoint.set(event.getX(), event.getY());
                            touchMode = 1;
                            break;
                        // A second finger lifting ends the pinch; the remaining finger does not
                        // resume dragging until a new ACTION_DOWN, which also keeps spacing from
                        // being called with one pointer.
                        case MotionEvent.ACTION_POINTER_UP:
                            touchMode = 0;
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            oldDistance = spacing(event);

                            baseScale = currentScale;

                            // Pinches starting with fingers 10 px or less apart are ignored, which
                            // also keeps the later division by oldDistance away from zero.
                            if (spacing(event) > 10f) {
                                savedMatrix.set(imageMatrix);
                                calcMidPoint(midPoint, event);
                                touchMode = 2;
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (touchMode == 1) {
                                imageMatrix.set(savedMatrix);
                                imageMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                                // 限制拖动:图片至少覆盖裁切区(边界框)
                                RectF r = getImageRect(imageMatrix);
                                // Each edge that moved inside cropFrame is pushed back onto it,
                                // e.g. cropFrame.left 213 and image left 250 give deltaX −37. If
                                // both opposite edges are inside, the right or bottom check runs
                                // last and wins.
                                float deltaX = 0;
                                float deltaY = 0;
                                // 限制拖动
                                if (r.left > cropFrame.left) {
                                    deltaX = cropFrame.left - r.left;
                                }
                                if (r.top > cropFrame.top) {
                                    deltaY = cropFrame.top - r.top;
                                }
                                if (r.right < cropFrame.right) {
                                    deltaX = cropFrame.right - r.right;
                                }
                                if (r.bottom < cropFrame.bottom) {
                                    deltaY = cropFrame.bottom - r.bottom;
                                }
                                if (r.width() != 0 && r.height() != 0 && (deltaX != 0 || deltaY != 0)) {
                                    imageMatrix.postTranslate(deltaX, deltaY);
                                }
                            } else if (touchMode == 2) {
                                float newDistance = spacing(event);
                                if (newDistance > 10f) {
                                    imageMatrix.set(savedMatrix);

                                    // Example: baseScale 0.36 and fingers moving from 200 to 400
                                    // px apart give scale 2 and currentScale 0.72; scale is then
                                    // clamped so currentScale stays within 0.01 to 10.
                                    float scale = (newDistance / oldDistance);
                                    currentScale = baseScale * scale;
                                    // 最大缩放一定倍数
                                    if (currentScale > 10) {
                                        scale = 10 / baseScale;
                                    }

                                    // 最小缩放一定倍数
                                    if (currentScale < 0.01f) {
                                        scale = 0.01f / baseScale;
                                    }

                                    imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                                    currentScale = baseScale * scale;

                                    RectF r = getImageRect(imageMatrix);
                                    float maxRate = 1.0f;
                                    float minRate = 1.0f;

                                    // 限制缩放时图片的边界
                                    // 左边界
                                    if (r.left > cropFrame.left && midPoint.x != cropFrame.left) {
                                        // Ratio of the image edge's distance from the pinch centre
                                        // to the crop edge's distance. With midPoint.x 540,
                                        // cropFrame.left 213 and r.left 300 it is 240/327 ≈ 0.734;
                                        // scaling by 1/0.734 about the centre moves the edge to
                                        // 540 − 240×1.362 ≈ 213.
                                        maxRate = (-r.left + midPoint.x) / (midPoint.x - cropFrame.left);
                                        minRate = maxRate;
                                    }
                                    // 上边界
                                    if (r.top > cropFrame.top && midPoint.y != cropFrame.top) {
                                        maxRate = Math.max(maxRate, (-r.top + midPoint.y) / (midPoint.y - cropFrame.top));
                                        minRate = Math.min(minRate, (-r.top + midPoint.y) / (midPoint.y - cropFrame.top));
                                    }

                                    if (r.right < cropFrame.right && midPoint.x != cropFrame.right) {
                                        maxRate = Math.max(maxRate, (r.right - midPoint.x) / (cropFrame.right - midPoint.x));
                                        minRate = Math.min(minRate, (r.right - midPoint.x) / (cropFrame.right - midPoint.x));
                                    }

                                    if (r.bottom < cropFrame.bottom && midPoint.y != cropFrame.bottom) {
                                        maxRate = Math.max(maxRate, (cropFrame.bottom - r.bottom + midPoint.y - cropFrame.bottom) / (midPoint.y - cropFrame.bottom));
                                        minRate = Math.min(minRate, (cropFrame.bottom - r.bottom + midPoint.y - cropFrame.bottom) / (midPoint.y - cropFrame.bottom));
                                    }

                                    // 优先按最小比例回弹
                                    if (minRate < 1.0f && minRate > 0.01) {
                                        imageMatrix.postScale(1.0f / minRate, 1.0f / minRate, midPoint.x, midPoint.y);
                                        currentScale = scale * baseScale / minRate;
                                    } else if (maxRate > 1.0f) {
                                        imageMatrix.postScale(1.0f / maxRate, 1.0f / maxRate, midPoint.x, midPoint.y);
                                        currentScale = scale * baseScale / maxRate;
                                    }
                                }
                            }
                            break;
                    }
                    setImageMatrix(imageMatrix);
                    invalidate();
                    return true;
                }
            });
        }
    }

    /**
     * Maps an empty rect through the matrix to get the translated top-left corner, then derives
     * width and height as currentScale times the bitmap size; with no bitmap the result has zero
     * size, which disables the drag clamp.
     */
    private RectF getImageRect(Matrix processMatrix) {
        RectF bounds = new RectF();
        processMatrix.mapRect(bounds);
        if (bitmap != null) {
            bounds.right = bounds.left + currentScale * bitmap.getWidth();
            bounds.bottom = bounds.top + currentScale * bitmap.getHeight();
        }

        return bounds;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() != null && !capturing) {
            // The overlay bounds are taken from the view size on the first draw where the size is
            // non-zero and then kept.
            if (overlayBounds == null || overlayBounds.isEmpty()) {
                viewRect = new Rect(0, 0, getWidth(), getHeight());
                overlayBounds = new RectF(viewRect);
            }

            // Drawing in a separate layer lets DST_OUT punch a hole in the dark fill only, not in
            // the image below.
            int saveCount = canvas.saveLayer(overlayBounds, null, Canvas.MATRIX_SAVE_FLAG |
                    Canvas.CLIP_SAVE_FLAG |
                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                    Canvas.CLIP_TO_LAYER_SAVE_FLAG);

            // The colour is reset every frame because the hole is drawn with the same paint set to
            // opaque white; DST_OUT removes the fill wherever that paint is opaque.
            maskPaint.setColor(Color.argb(80, 0, 0, 0));
            canvas.drawRect(viewRect, maskPaint);
            maskPaint.setXfermode(clearXfermode);
            maskPaint.setColor(Color.WHITE);
            if(cropType == 0) {
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, cropSize.halfSize, maskPaint);
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, cropSize.halfSize, borderPaint);
            } else {
                canvas.drawRect(getWidth() / 2 - cropSize.width / 2, getHeight() / 2 - cropSize.height / 2, getWidth() / 2 + cropSize.width / 2, getHeight() / 2 + cropSize.height / 2, maskPaint);
                canvas.drawRect(getWidth() / 2 - cropSize.width / 2, getHeight() / 2 - cropSize.height / 2, getWidth() / 2 + cropSize.width / 2, getHeight() / 2 + cropSize.height / 2, borderPaint);
            }
            canvas.restoreToCount(saveCount);
            // The Xfermode is cleared so the next frame's dark fill draws normally.
            maskPaint.setXfermode(null);
        }
    }

    /**
     * Names are used as they stand: icoW holds the bitmap height and iconH its width. tW above 1
     * means the bitmap exceeds the screen, so it is shrunk to fit. tW2 below 1 means it is smaller
     * than the crop area, so it is enlarged until it covers it. Example: a 300×200 bitmap with a
     * 654 crop gives tW2 = min(0.306, 0.459), scale ≈ 3.27, image about 981×654.
     */
    protected void initIconPaint() {
        Matrix temp = new Matrix();
        temp.set(imageMatrix);
        imageMatrix.reset();
        currentScale = baseScale = 1;

        final float h = ScreenUtils.screenHeight;
        final float w = ScreenUtils.screenWidth;
        final float icoW = bitmap.getHeight();
        final float iconH = bitmap.getWidth();

        float tW = Math.max(icoW / h, iconH / w);
        float tW2 = Math.min(icoW / cropSize.height, iconH / cropSize.width);
        if(tW > 1){
            imageMatrix.setScale(1.0f / tW, 1.0f / tW);
            currentScale = baseScale = 1.0f / tW;
            setImageMatrix(imageMatrix);
            invalidate();
        }
        if(tW2 < 1){
            imageMatrix.setScale(1.0f / tW2, 1.0f / tW2);
            currentScale = baseScale = 1.0f / tW2;
            setImageMatrix(imageMatrix);
            invalidate();
        }

        // The view size is unknown until layout, so centring waits for the first pre-draw; the
        // listener removes itself so this runs once per call.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                cropFrame.left = getWidth() / 2 - cropSize.width / 2;
                cropFrame.right = getWidth() / 2 + cropSize.width / 2;
                cropFrame.bottom = getHeight() / 2 + cropSize.height / 2;
                cropFrame.top = getHeight() / 2 - cropSize.height / 2;

                float left = getWidth() / 2 - (iconH *currentScale) / 2f;
                float top = getHeight() / 2 - (icoW *currentScale) / 2f;
                // postTranslate applies after the fit scale, so the scaled image is centred: a
                // 1080×720 scaled image in a 1080×1920 view gets left 0 and top 600.
                imageMatrix.postTranslate(left, top);
                setImageMatrix(imageMatrix);

                invalidate();
                getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    /**
     * Uses pointer indexes 0 and 1, so the event must carry at least two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(x * x + y * y);
    }

    private void calcMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Must run after layout, since it relies on the view's current size and drawing cache.
     */
    public Bitmap getCroppedBitmap() {
        Bitmap imageBitmap;
        Bitmap resultBitmap;
        Paint paint = new Paint();

        capturing = true;
        // 获取整个ImageView截屏
        invalidate();
        // Building the drawing cache renders the view while capturing is true, so the copy holds
        // the image without the overlay.
        setDrawingCacheEnabled(true);
        imageBitmap = getDrawingCache().copy(getDrawingCache().getConfig(), false);
        setDrawingCacheEnabled(false);
        // RGB_565 has no alpha channel, so a circular crop still yields a full rectangle of image
        // pixels.
        resultBitmap = Bitmap.createBitmap(cropSize.width, cropSize.height, Bitmap.Config.RGB_565);
        Canvas newCanvas = new Canvas(resultBitmap);
        // The destination keeps the snapshot at full size but shifts it so the centred crop area
        // lands at the origin. With a 1080×1920 view and a 654 crop it spans −213,−633 to
        // 867,1287, still 1080×1920.
        newCanvas.drawBitmap(imageBitmap, null, new RectF(-getWidth() / 2 + cropSize.width / 2, -getHeight() / 2 + cropSize.height / 2, getWidth() / 2 + cropSize.width / 2, getHeight() / 2 + cropSize.height / 2), paint);
        capturing = false;
        imageBitmap.recycle();
        return resultBitmap;
    }
}
