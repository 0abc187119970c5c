/*
 * Refresh/load list set up for top pulling only, with an optional pull view that grows with the
 * pull distance. Both constructors run initPull, which puts both directions in standing pull mode,
 * enables top pulling and disables bottom pulling. Once a pull view is set, onUpPull measures it
 * until it gets a positive height. That height sets the trigger distance to 60% of it and serves
 * as the base for stretching.
 */
package com.norvilia.withme.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dalriria.uikit.log.Logger;
import com.dalriria.uikit.util.ViewUtils;
import com.dalriria.uikit.feature.features.pullrefresh.builders.PullModeBuilder;

public class TogetherListView extends RefreshLoadListView {

    public TogetherListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPull();
    }

    public TogetherListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPull();
    }

    public void initPull() {
        getRefreshController().setUpPullMode(PullModeBuilder.UpPullMode.PULL_STAND);
        getRefreshController().setDownPullMode(PullModeBuilder.DownPullMode.PULL_STAND);
        setUpPullToRefreshEnable(true);
        setDownPullToRefreshEnable(false);
        pullEnabled = true;
    }

    private boolean pullEnabled = false;
    private View pullView;
    private int pullHeight = 0;

    public void setPullView(View pullView) {
        this.pullView = pullView;
    }

    @Override
    public void onUpPull(View v, float dis) {
        Logger.log("TogetherListView", "onUpPull" + dis);
        if (pullView != null && pullEnabled) {
            if (pullHeight == 0) {
                ViewUtils.measure(pullView);
                this.pullHeight = pullView.getMeasuredHeight();
                if (pullHeight > 0) {
                    // For example, a 150px view gives a trigger distance of 90.
                    getRefreshController().setUpPullDistance((int) (pullHeight * 0.6));
                }
            }
            if (pullHeight > 0) {
                // A pull of 30 on a 150px view sets its height to 180.
                pullView.getLayoutParams().height = (int) (pullHeight + dis);
                pullView.requestLayout();
            }
        }
    }
}
