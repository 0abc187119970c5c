/*
 * A scroll view on AbsJudgeScrollView with only the two attribute-set constructors, adding no
 * behaviour.
 */
package com.dalriria.uikit.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dalriria.uikit.feature.abs.judge.AbsJudgeScrollView;

public class FeatureScrollView extends AbsJudgeScrollView {

    public FeatureScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeatureScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
