/*
 * Button that applies the user's font and, when the first wmview attribute enables it, darkens
 * itself while pressed. A touch down sets pressed and registers a pre-draw listener that calls
 * applyPressState each frame. Up or cancel clears pressed, and the listener's next run removes the
 * tint and unregisters itself. The tint is one color filter shared by the background and the text
 * paint.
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

import com.dalriria.uikit.view.FeatureButton;
import com.norvilia.withme.R;

public class WMButton extends FeatureButton {

    ColorFilter drawColorFilter;

    boolean clickShadowEnabled = false;
    boolean pressed = false;
    /**
     * Default press tint: black at alpha 40 of 255, applied with SRC_ATOP so only pixels already
     * painted are darkened.
     */
    int clickColor = Color.argb(40, 0, 0, 0);

    public WMButton(Context context) {
        this(context,null);
    }

    public WMButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public WMButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.wmview);
            clickShadowEnabled = a.getBoolean(0,false);
            a.recycle();
        }
        FontUtils.applyFont(this);
    }

    public void applyPressState(boolean pressed) {
        Drawable drawable = getBackground();
        // Without a background nothing is tinted, not even the text, though the view is still
        // invalidated.
        if (drawable != null) {
            drawable.setCallback(null);

                if (clickShadowEnabled && pressed) {
                    // The filter is created only once per press, so the per-frame calls while held
                    // reuse it.
                    if (getDrawColorFilter() == null)
                        setDrawColorFilter(new PorterDuffColorFilter(clickColor, PorterDuff.Mode.SRC_ATOP));
                } else
                    setDrawColorFilter(null);

        }
        invalidate();
    }

    public void setClickColor(int color){
        clickColor = color;
        // A non-null filter means the tint is showing, so it is swapped at once to the new color;
        // otherwise the color waits for the next press.
        if(getDrawColorFilter() != null)
            setDrawColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (clickShadowEnabled)
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    pressed = true;
                    // Each down adds its own listener; it stays registered, reapplying the tint
                    // every frame, until it runs after an up or cancel has set pressed to false.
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

        if(getPaint() != null)
            getPaint().setColorFilter(this.drawColorFilter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
