/*
 * A FrameLayout that stacks tracked child views, each filling the panel, and shows or hides the
 * panel itself depending on whether any tracked child is visible. Children must be added through
 * addChildView or inflateAndAdd to be tracked. showOnly, hideView and addChildView all end with
 * updateVisibility, so the panel's own visibility follows its children's. hideAll hides the
 * children and the panel directly.
 */
package com.norvilia.withme.module.publish;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ExplainPanel extends FrameLayout {

    public ExplainPanel(Context context) {
        super(context);
    }

    public ExplainPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExplainPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only views added through addChildView or inflateAndAdd land here, and every visibility check
     * walks only this list.
     */
    public List<View> views = new ArrayList<>();

    /**
     * If their is not in the list, every tracked child is hidden and updateVisibility then hides
     * the panel; null changes nothing.
     */
    public void showOnly(View their) {
        if (their != null) {
            for (int i = 0; i < views.size(); i++) {
                if (views.get(i) == their) {
                    their.setVisibility(View.VISIBLE);
                } else {
                    views.get(i).setVisibility(View.GONE);
                }
            }
            updateVisibility();
        }
    }

    public void hideView(View v) {
        if (v != null) {
            v.setVisibility(GONE);
            updateVisibility();
        }
    }

    public void hideAll() {
        for (int i = 0; i < views.size(); i++) {
            views.get(i).setVisibility(View.GONE);
        }
        setVisibility(View.GONE);
    }

    /**
     * The panel is VISIBLE only when at least one tracked child is VISIBLE; INVISIBLE counts as
     * gone. With an empty list goneCount 0 equals size 0, so the panel is GONE.
     */
    public void updateVisibility() {
        int goneCount = 0;
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i).getVisibility() != View.VISIBLE) {
                goneCount++;
            }
        }
        if (goneCount == views.size()) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    public View inflateAndAdd(int res) {
        // attachToRoot is false so the panel's layout params are used for inflation while
        // addChildView does the attaching and tracking.
        View v = LayoutInflater.from(getContext()).inflate(res, this, false);
        return addChildView(v);
    }


    public View addChildView(View v) {
        // Every child gets match-parent params, so children overlap and showOnly decides which one
        // is seen.
        super.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        views.add(v);
        updateVisibility();
        return v;
    }
}
