/*
 * Draws one dashed vertical line down the left edge of the view. Its colour and dash length come
 * from XML attributes and fall back to black and 4. Every constructor builds the paint once
 * through initWithStyle(), and onDraw only strokes the line.
 */
package com.norvilia.withme.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.norvilia.withme.R;

/**
 * 虚线view
 */

public class VerticalDashView extends View{

    private Paint paint;
    private int color = Color.BLACK;
    private int dashLength = 4;

    public VerticalDashView(Context context) {
        super(context);
        init(context, null);
    }

    public VerticalDashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VerticalDashView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithStyle(context, attrs, defStyle);
    }

    /**
     * 初始化
     */
    private void init(Context context, AttributeSet attrs){
        // Routes the one- and two-argument constructors through initWithStyle with no default
        // style; a null attrs keeps the defaults.
        initWithStyle(context, attrs, 0);
    }

    /**
     * 初始化
     */
    private void initWithStyle(Context context, AttributeSet attrs, int defStyle){
        if(attrs != null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.verticaldashview, defStyle, 0);
            if(typedArray != null){
                // color is read as a resolved color value, and dashLength as a number of
                // pixels.
                color = typedArray.getColor(0, Color.BLACK);
                // Indices 0 and 1 follow the attribute order in the verticaldashview styleable, so
                // reordering it swaps what is read.
                dashLength = typedArray.getInt(1, 4);
               typedArray.recycle();
            }
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
        paint.setStrokeWidth(10);
        // Dash and gap share the same length, so a value of 4 gives 4 px on and 4 px off; phase 1
        // shifts the pattern start by one pixel.
        DashPathEffect dash = new DashPathEffect(new float[]{dashLength, dashLength}, 1);
        paint.setPathEffect(dash);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The 10 px stroke is centred on x=0, so only its right half (5 px) falls inside the view.
        canvas.drawLine(0, 0, 0, getHeight(), paint);
    }
}
