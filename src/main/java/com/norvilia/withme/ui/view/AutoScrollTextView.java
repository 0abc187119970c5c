/*
 * Makes a one-line marquee that scrolls without real focus. The marquee ellipsize animates only a
 * focused or selected TextView, so isFocused always returns true. A repeat limit of -1 makes the
 * scrolling repeat without end.
 */
package com.norvilia.withme.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One-line text that scrolls sideways (marquee) when it does not fit, without needing focus.
 */
public class AutoScrollTextView extends TextView {

    public AutoScrollTextView(Context context) {
        this(context, null);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
