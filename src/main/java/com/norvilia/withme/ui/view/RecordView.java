/*
 * Draws a pulsing ripple: one solid circle when idle, or four rings of fading alpha while pulsing.
 * onMeasure derives unit from the width. radius is shared by onDraw, the pulse runnable, start()
 * and setRingColor(). A radius above unit*2 means idle. start() reposts the runnable every 40 ms;
 * setRingColor() and detaching stop it.
 */
package com.norvilia.withme.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.norvilia.withme.R;

/**
 * 波纹效果view
 */

public class RecordView extends View{
    int unit;
    float radius;
    private int size;
    float[] alphas = {1f,0.2f,0.1f,0.05f};
    int duration = 3000;
    Handler handler = new Handler();
    private Paint paint = new Paint();

    public RecordView(Context context) {
        super(context);
        initPaint();
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint(){
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.app_blue));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is used twice, so the view becomes a square of the measured width and the
        // height spec is ignored. For example, width 300 gives unit 26 and an idle radius of 78.
        size = Math.max(getMeasuredWidth(), getMeasuredWidth());
        unit = (size/10) - 4;
        radius = unit * 3;
        setMeasuredDimension(size, size);
    }

    Runnable pulseRunnable = new Runnable() {
        @Override
        public void run() {
            // Growth per 40 ms frame. With unit 26 this is 26*40/3000 ≈ 0.35 px, so radius climbs
            // from unit to about 2*unit over roughly 3 s, then wraps back to unit.
            float update = unit * 40f/duration;
            if(radius <= (unit * 2) - update){
                radius += update;
            }else {
                radius = unit;
            }
            invalidate();
            handler.postDelayed(this, 40);
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        // Looping from i=3 down paints the outermost, faintest ring first, so the stronger inner
        // rings are drawn over it.
        if(radius <= unit*2){
            for (int i=3; i>=0; i--){
                paint.setAlpha((int) (alphas[i] * 255));
                canvas.drawCircle(size/2, size/2, radius + 20 + unit * i, paint);
            }
        }else {
            paint.setAlpha(255);
            canvas.drawCircle(size/2, size/2, radius, paint);
        }
    }

    public void start(){
        paint.setColor(getResources().getColor(R.color.app_blue));
        // An idle radius (unit*3) is reset so the pulse starts at unit; a pulse already in
        // progress continues from its current radius.
        if(radius > unit*2){
            radius = unit;
        }
        // Removing first keeps repeated start() calls from running two loops, which would double
        // the speed.
        handler.removeCallbacks(pulseRunnable);
        handler.post(pulseRunnable);
    }

    public void setRingColor(int color){
        paint.setColor(color);
        handler.removeCallbacks(pulseRunnable);
        // unit*3 is above unit*2, so onDraw falls back to the single solid circle.
        radius = unit * 3;
        invalidate();
    }

    @Override
    public void onDetachedFromWindow() {
        if (handler != null) {
            handler.removeCallbacks(pulseRunnable);
        }
        super.onDetachedFromWindow();
    }

}
