/*
 * Adds a section index bar to a BaseListView host by passing the host's draw, adapter, size and
 * touch hooks on to a QuickIndexBar, which exists only while the feature is enabled. Each touch is
 * offered to the bar first, and any touch the bar leaves feeds a fling detector that fades the bar
 * in. The bar is drawn after the list, so it sits on top of the rows. It needs afterOnSizeChanged
 * to have run before it can draw or hit-test.
 */
package com.norvilia.withme.ui.listview.feature.indexbar;

import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListAdapter;

import com.dalriria.uikit.feature.abs.AbsFeature;
import com.dalriria.uikit.feature.base.BaseListView;
import com.dalriria.uikit.feature.callback.AdapterCallback;
import com.dalriria.uikit.feature.callback.DrawCallback;
import com.dalriria.uikit.feature.callback.SizeCallback;
import com.dalriria.uikit.feature.event.DispatchTouchCallback;
import com.dalriria.uikit.feature.event.InterceptTouchCallback;
import com.dalriria.uikit.feature.event.ToggleCallback;
import com.dalriria.uikit.feature.event.TouchCallback;

/**
 *
 * 快速字母导航条
 */
public class IndexBarFeature extends AbsFeature<BaseListView> implements DrawCallback, AdapterCallback, SizeCallback, TouchCallback, InterceptTouchCallback, DispatchTouchCallback, ToggleCallback {

    private boolean enabled = false;

    private QuickIndexBar indexBar = null;

    private GestureDetector gestureDetector = null;

    public IndexBarFeature(Context context) {
        super(context);
    }

    @Override
    public boolean isSwitchable() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (this.enabled) {
            if (indexBar == null) {
                indexBar = new QuickIndexBar(getContext(), getHost());
            }
            indexBar.pin();
        } else if (indexBar != null) {
            indexBar.hide();
            indexBar = null;
        }
        return true;
    }

    @Override
    public boolean beforeDispatchTouchEvent(MotionEvent ev) {
        if (this.indexBar != null && this.indexBar.handleTouch(ev)) {
            return true;
        } else if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener(){

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
                    if (indexBar != null) {
                        indexBar.show();
                    }
                    return super.onFling(e1, e2, vX, vY);
                }

            });
        }
        gestureDetector.onTouchEvent(ev);
        return false;
    }

    @Override
    public boolean afterDispatchTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean beforeInterceptTouchEvent(MotionEvent ev) {
        // True when the touch falls in the bar's hit area, and always false while no bar exists.
        return indexBar != null && indexBar.isInside(ev.getX(), ev.getY());
    }

    @Override
    public boolean afterInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public void beforeDraw(Canvas canvas) {

    }

    @Override
    public void afterDraw(Canvas canvas) {
        // Drawing after the host means the labels and preview are painted over the list content.
        if (indexBar != null) {
            indexBar.draw(canvas);
        }
    }

    @Override
    public void beforeSetAdapter(ListAdapter adapter) {

    }

    @Override
    public void afterSetAdapter(ListAdapter adapter) {
        if (indexBar != null) {
            indexBar.setAdapter(adapter);
        }
    }

    @Override
    public void beforeOnSizeChanged(int x, int y, int oldX, int oldY) {

    }

    @Override
    public void afterOnSizeChanged(int w, int h, int oldw, int oldh) {
        if (indexBar != null) {
            indexBar.onSizeChanged(w, h, oldw, oldh);
        }
    }


}
