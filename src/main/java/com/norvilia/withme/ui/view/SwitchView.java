/*
 * Draws a pill-shaped track over the padded area and a white knob at its left end when off or its
 * right end when on. It measures 50 by 30 dp unless the parent decides otherwise.
 */
package com.norvilia.withme.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch: a rounded track (green when on, grey when off) with a white knob. A tap flips it
 * and tells the listener; setOpened only shows a state.
 */
public class SwitchView extends View implements View.OnClickListener {

    private boolean opened;
    private OnStateChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view is its own click listener, so a later outside setOnClickListener would replace
        // it and stop the toggling.
        setOnClickListener(this);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The state flips before the listener runs, so opened already holds the new value and
        // onOpened follows a change to on.
        setOpened(!opened);
        if (listener != null) {
            if (opened) {
                listener.onOpened(this);
            } else {
                listener.onClosed(this);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps 50 by 30 dp unless the parent gives an exact size or a smaller limit.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        paint.setColor(opened ? Color.rgb(0x4C, 0xD9, 0x64) : Color.rgb(0xDD, 0xDD, 0xDD));
        // A corner radius of half the height makes both ends fully round.
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        // The knob's radius is 2 dp less than half the track height, which leaves a 2 dp rim; for
        // example, a 30 dp track gives a 13 dp knob.
        float radius = h / 2 - 2 * getResources().getDisplayMetrics().density;
        // The knob's centre sits half the height in from the chosen end, so it lines up with the
        // rounded end.
        float cx = opened ? rect.right - h / 2 : rect.left + h / 2;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, rect.centerY(), radius, paint);
    }

    public interface OnStateChangedListener {
        void onOpened(View view);

        void onClosed(View view);
    }
}
