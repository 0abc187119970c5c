/*
 * Text view with the same font and press-shadow behaviour as the other WM views, plus a helper
 * that sets compound drawables from resource ids. Touch down flags the press and installs a
 * pre-draw listener that calls applyPressState each frame. It tints background and text paint with
 * clickColor until an up or cancel clears the flag and the listener removes itself.
 */
package com.norvilia.withme.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;

import com.dalriria.uikit.view.FeatureTextView;
import com.norvilia.withme.R;

public class WMTextView extends FeatureTextView {

    ColorFilter drawColorFilter;

    boolean clickShadowEnabled = false;
    boolean pressed = false;
    /**
     * Black at alpha 40 of 255; setClickColor changes it and recolors a tint already on screen.
     */
    int clickColor = Color.argb(40, 0, 0, 0);

    public WMTextView ( Context context )
    {
        this(context,null);
    }

    public WMTextView ( Context context, AttributeSet attrs )
    {
        super(context, attrs);
        initAttributes(attrs);
    }

    public WMTextView ( Context context, AttributeSet attrs, int defStyle )
    {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs){
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.wmview);
            clickShadowEnabled = a.getBoolean(0,false);
            a.recycle();
        }
        FontUtils.applyFont(this);
    }

    public void applyPressState(boolean pressed) {
        Drawable drawable = getBackground();
        // The tint depends on a background: without one neither background nor text is filtered,
        // though the view still redraws.
        if (drawable != null) {
            drawable.setCallback(null);

            if (clickShadowEnabled && pressed) {
                // Created once per press, so the per-frame calls while held keep the same filter.
                if (getDrawColorFilter() == null)
                    setDrawColorFilter(new PorterDuffColorFilter(clickColor, PorterDuff.Mode.SRC_ATOP));
            } else
                setDrawColorFilter(null);

        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setClickColor(int color){
        clickColor = color;
        if(getDrawColorFilter() != null)
            setDrawColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (clickShadowEnabled)
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    pressed = true;
                    // The listener stays registered while pressed is true, so the tint is
                    // reapplied on each frame until release.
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
        if (getBackground() != null)
            getBackground().setColorFilter(this.drawColorFilter);

        // The same filter goes on the text paint, so the text darkens together with the
        // background.
        if(getPaint() != null)
            getPaint().setColorFilter(this.drawColorFilter);
    }

    /**
     * Arguments follow the order of getCompoundDrawables, left, top, right, bottom: 0 removes that
     * drawable, -1 keeps the current one and any other value is loaded as a resource.
     */
    public void setCompoundDrawableRes(int left, int top, int right, int bottom){
        int res[] = {left,top,right,bottom};
        Drawable[] drawables = getCompoundDrawables();
        for (int i = 0; i < res.length; i++) {
            if(res[i] == 0)
                drawables[i] = null;
            else if(res[i] == -1){
                //NO CHANGE
            }else{
                Drawable drawable = getResources().getDrawable(res[i]);
                // setCompoundDrawables draws nothing without bounds, so each new drawable is sized
                // to its intrinsic width and height.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                drawables[i] = drawable;
            }
        }
        // Example: (id, -1, 0, -1) sets a new left drawable, keeps top and bottom and clears the
        // right one.
        setCompoundDrawables(drawables[0],drawables[1],drawables[2],drawables[3]);
    }
}
