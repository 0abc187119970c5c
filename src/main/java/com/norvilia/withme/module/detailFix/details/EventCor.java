/*
 * Maps a view id to a small map holding its click or long-click listener under CLICK or
 * LONG_CLICK, plus a visible flag whose changes are reported to a single ToggleListener.
 */
package com.norvilia.withme.module.detailFix.details;

import android.view.View;

import com.norvilia.withme.module.app.listener.ToggleListener;

import java.util.HashMap;

public class EventCor extends HashMap<Integer, HashMap<String, Object>> {

    public boolean visible = true;

    public static final String CLICK = "cor_click";
    public static final String LONG_CLICK = "cor_long_click";

    public ToggleListener visibilityListener;

    public boolean isVisible() {
        return visible;
    }

    /**
     * The listener fires on every call, even when the value is unchanged.
     */
    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
        }
        if(visibilityListener != null){
            visibilityListener.onToggle(visible);
        }
    }

    /**
     * Each put replaces the whole entry for its id, so registering a click and then a long click
     * on the same id keeps only the long click.
     */
    public void put(Integer id, View.OnClickListener listener) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(CLICK, listener);
        put(id, map);
    }

    public void put(Integer id, View.OnLongClickListener listener) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(LONG_CLICK, listener);
        put(id, map);
    }

    public void setVisibilityListener(ToggleListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }
}
