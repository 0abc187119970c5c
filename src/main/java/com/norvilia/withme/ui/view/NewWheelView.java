/*
 * Adapts WheelView to a second set of names: setOffset and setItems pass on to setVisibleOffset
 * and setData. The listener is wrapped in an OnSelectListener that passes on only the final
 * selections and drops onScrolled.
 */
package com.norvilia.withme.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/**
 * WheelView with the item-list API: setItems, setOffset (rows shown above and below the middle
 * one) and OnWheelViewListener.
 */
public class NewWheelView extends WheelView {

    public NewWheelView(Context context) {
        super(context);
    }

    public NewWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOffset(int offset) {
        setVisibleOffset(offset);
    }

    public void setItems(List<String> items) {
        setData(items);
    }

    public void setOnWheelViewListener(final OnWheelViewListener listener) {
        // A null listener clears the wheel's listener instead of wrapping null.
        setOnSelectListener(listener == null ? null : new OnSelectListener() {
            @Override
            public void onItemSelected(int index, String text) {
                listener.onSelected(index, text);
            }

            @Override
            public void onScrolled(int index, String text) {
            }
        });
    }

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }
}
