/*
 * Fills in three touch hooks of BaseFrameLayout by asking the feature holder from getFeatures, so
 * whether each event is judged or consumed is decided wholly by the features added to this layout.
 */
package com.dalriria.uikit.feature.abs.judge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalriria.uikit.feature.base.BaseFrameLayout;

/**
 * A feature FrameLayout that also lets its TouchJudge and TouchConsumeJudge features decide where
 * touches go.
 */
public abstract class AbsJudgeFrameLayout extends BaseFrameLayout {

    public AbsJudgeFrameLayout(Context context) {
        super(context);
    }

    public AbsJudgeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsJudgeFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean judgeTouchEvent(MotionEvent ev) {
        // judgeTouchEvent, consumeInterceptTouchEvent and consumeTouchEvent each return the
        // holder's answer unchanged and add no logic of their own.
        return getFeatures().judgeTouchEvent(ev);
    }

    @Override
    protected boolean consumeInterceptTouchEvent(MotionEvent ev) {
        return getFeatures().consumeInterceptTouchEvent(ev);
    }

    @Override
    protected boolean consumeTouchEvent(MotionEvent ev) {
        return getFeatures().consumeTouchEvent(ev);
    }
}
