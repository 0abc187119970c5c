/*
 * Draws its drawable clipped to a circle or a rounded rectangle, with an optional solid border
 * around it. The constructor reads the corner radius, border width, border color and type from
 * styled attributes by index. onMeasure makes the view square for the circle type and for type 2.
 * onSizeChanged and the setters build the outer and inner rects. onDraw rebuilds the bitmap shader
 * on every frame, paints the border shape and then the image shape, and finishes with
 * drawOverlays.
 */
package com.norvilia.withme.ui.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.norvilia.withme.R;
import com.norvilia.withme.utils.ScreenUtils;

public class RoundImageView extends UrlImageView {


    private int diameter;
            // 边框闭合处圆角的半径，单位px
            private int cornerRadius;
                // 边框宽度，单位px
                public int borderWidth;
            // 设置边框的颜色
            public int borderColor;
                // 绘制实心圆或者边框的Paint
                public Paint borderPaint;
                    // 缩放操作的Matrix类
                    public Matrix shaderMatrix;

                    // 绘制图片的Paint
                    public Paint fillPaint;

                    // 位图着色器，作为背景矩形的画刷
                    public BitmapShader shader;

    public RectF outerRect;
        public RectF innerRect;

        private final int DEFAULT_CORNER_RADIUS = 6;

    private final int TYPE_CIRCLE = 0;
        private final int TYPE_ROUND_RECT = 1;

    // 0：圆形，1：圆角矩形，2：正方形圆角
    private int imageType;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.RoundImageView);

        // Attribute 0 defaults to 6 dp converted to px; at density 3 this is 18 px. The float
        // result is truncated by the cast.
        cornerRadius = typedArray.getDimensionPixelSize(0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        DEFAULT_CORNER_RADIUS, getResources()
                                .getDisplayMetrics()));
        borderWidth = typedArray.getDimensionPixelSize(1, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources()
                        .getDisplayMetrics()));
        borderColor = typedArray.getColor(2, Color.WHITE);

        // Attribute 3 selects the shape; 0 is a circle, 1 a rounded rect, and 2 a square rounded
        // rect, as onMeasure shows.
        imageType = typedArray.getInt(3, TYPE_ROUND_RECT);

        typedArray.recycle();

        shaderMatrix = new Matrix();

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        // This light gray shows only while no shader has been set, because initCirclePaint
        // installs a shader only when a drawable exists.
        fillPaint.setColor(Color.rgb(244, 244, 244));

        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setAntiAlias(true);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For a circle the diameter is the shorter measured side, and the border is added on both
        // sides. For example, 100 × 80 with a 4 px border gives a diameter of 80 and a size of 88
        // × 88.
        if (imageType == TYPE_CIRCLE) {
            diameter = Math.min(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(diameter + 2 * borderWidth, diameter + 2
                    * borderWidth);
        }
        // Type 2 takes the width as the side length and adds the border; a measured width of 0
        // leaves the size from super unchanged.
        if (imageType == 2) {
            if (getMeasuredWidth() > 0) {
                diameter = getMeasuredWidth();
                setMeasuredDimension(diameter + 2 * borderWidth, diameter + 2
                        * borderWidth);
            }
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) return;

            // 初始化所需的Paint
            initCirclePaint();
            // initCirclePaint runs on every draw, so the shader follows any change of drawable or
            // size. The color filter applies to the image fill only, not to the border.
            fillPaint.setColorFilter(getDrawColorFilter());
        // These two rect types draw with outerRect and innerRect, which are built in
        // onSizeChanged, setBorder or setImageType.
        if (imageType == TYPE_ROUND_RECT || imageType == 2) {
            // 先画外部矩形，作为边框
            canvas.drawRoundRect(outerRect, cornerRadius,
                    cornerRadius, borderPaint);
            // 再画内部矩形，作为实际的图片
            canvas.drawRoundRect(innerRect, cornerRadius,
                    cornerRadius, fillPaint);
        } else {
            // The center sits at the full radius, which is the middle of the diameter + 2 × border
            // square. With a diameter of 80 and a border of 4: borderRadius is 40, radius is 44,
            // and the center is at 44 in an 88 px view.
            int borderRadius = diameter / 2;
            int radius = borderRadius + borderWidth;
            // 先画外圆，作为边框
            canvas.drawCircle(radius, radius, radius, borderPaint);
            // 再画内部圆，作为实际的图片
            canvas.drawCircle(radius, radius, borderRadius, fillPaint);
        }
        drawOverlays(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 绘制外部矩形
        if (imageType == TYPE_ROUND_RECT || imageType == 2) {
            // The inner rect is inset by the border width, so the border paint shows as a ring
            // between the two rects.
            outerRect = new RectF(0, 0, w, h);
            innerRect = new RectF(borderWidth, borderWidth, w - borderWidth, h
                    - borderWidth);
        }
    }
    private void initCirclePaint() {
        float scale = 1f;
        Drawable drawable = getDrawable();
        if (drawable != null) {
            Bitmap bitmap = getBitmapFromDrawable(drawable);
            // 初始化位图着色器
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The matrix only scales, so the image stays anchored at the view's top-left corner.
            if (imageType == TYPE_CIRCLE) {
                // 如果是圆形图片，以宽或高的最短值为基准
                int minSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
                // 计算缩放比例
                scale = (diameter * 1f) / minSize;
            } else if (imageType == TYPE_ROUND_RECT || imageType == 2) {
                if (bitmap.getWidth() != getWidth()
                        || bitmap.getHeight() != getHeight()) {
                    // Taking the larger ratio makes the image cover the view. A 150 × 150 bitmap
                    // in a 300 × 200 view gets max(2, 1.33) = 2, and the lower 100 px fall
                    // outside. An exact size match keeps a scale of 1.
                    scale = Math.max(getWidth() * 1f / bitmap.getWidth(), 1f
                            * getHeight() / bitmap.getHeight());
                }
            }
            // Matrix，作为简单的缩放
            shaderMatrix.setScale(scale, scale);
            // 设置Matrix
            shader.setLocalMatrix(shaderMatrix);
            // 设置图片着色器
            fillPaint.setShader(shader);
        }
    }

    /**
     * 获取Drawable的bitmap
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        // A BitmapDrawable hands back its own bitmap with no redraw.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Other drawables are drawn into a bitmap at their intrinsic size, or at the view size
        // when they have none. Bitmap.createBitmap rejects sizes of 0 or less.
        int intrinsicWidth = drawable.getIntrinsicWidth() > 0
                ? drawable.getIntrinsicWidth() : Math.max(1, getWidth());
        int intrinsicHeight = drawable.getIntrinsicHeight() > 0
                ? drawable.getIntrinsicHeight() : Math.max(1, getHeight());

        // Drawables with no intrinsic size, which report -1, are rendered at the view size, or at
        // 1 px if the view is still 0 wide.
        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        drawable.draw(canvas);

        return bitmap;
    }

    public void setCornerRadius(int cornerRadius) {
        // The argument is in dp and is converted to px; redraws happen only when the px value
        // changes.
        int newRadius = ScreenUtils.dpToPx(cornerRadius);
        if (this.cornerRadius != newRadius) {
            this.cornerRadius = newRadius;
            invalidate();
        }
    }

    public void setBorder(int border) {
        // requestLayout is needed because the circle and square sizes in onMeasure include the
        // border width. The rects are rebuilt from the current size.
        int newBorder = ScreenUtils.dpToPx(border);
        if (borderWidth != newBorder) {
            borderWidth = newBorder;
            outerRect = new RectF(0, 0, getWidth(), getHeight());
            innerRect = new RectF(borderWidth, borderWidth, getWidth() - borderWidth,
                    getHeight() - borderWidth);
            requestLayout();
            invalidate();
        }
    }

    public void setBorderColor(int color) {
        borderColor = color;
        borderPaint.setColor(borderColor);
        invalidate();
    }

    /**
     * The rects are rebuilt for any new type, and a new layout is requested because onMeasure
     * depends on the type.
     */
    public void setImageType(int type) {
        if (imageType != type) {
            imageType = type;
            outerRect = new RectF(0, 0, getWidth(), getHeight());
            innerRect = new RectF(borderWidth, borderWidth, getWidth() - borderWidth,
                    getHeight() - borderWidth);
            requestLayout();
            invalidate();
        }
    }
}
