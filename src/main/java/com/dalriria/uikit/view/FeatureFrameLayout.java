/*
 * A frame layout built on AbsJudgeFrameLayout that adds no behaviour; its three constructors pass
 * straight to the matching superclass ones.
 */
package com.dalriria.uikit.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dalriria.uikit.feature.abs.judge.AbsJudgeFrameLayout;

public class FeatureFrameLayout extends AbsJudgeFrameLayout {

    public FeatureFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FeatureFrameLayout(Context context) {
        super(context);
    }

    public FeatureFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
