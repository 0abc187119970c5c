/*
 * Compound view for a bottom-bar menu item: it inflates a layout holding an ImageView and sends
 * icon, alpha and enabled state to that image instead of to itself. Attributes are read from the
 * menu_item styleable by index: 0 icon resource, 2 alpha, 3 enabled and 4 tooltip text. A
 * non-empty tooltip adds a long-press toast. Built without attributes, the view only inflates the
 * layout.
 */
package com.norvilia.withme.ui.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvilia.withme.R;

/**
 * Description:
 * 菜单
 */
public class BottomMenuIcon extends RelativeLayout {

    private ImageView iconView;

    private String tooltip;

    public BottomMenuIcon(Context context) {
        this(context, null);
    }

    public BottomMenuIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomMenuIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.menu_item, defStyle, 0);
            // Inflation must come before findViewById and the setters below, since they all act on
            // the inflated image.
            LayoutInflater.from(context).inflate(R.layout.bottom_actionbar_menu_icon, this, true);

            this.iconView = (ImageView) this.findViewById(R.id.menu_icon);

            setIcon(a.getResourceId(0, 0));
            setAlpha(a.getFloat(2, 1));
            setEnabled(a.getBoolean(3, true));

            this.tooltip = a.getString(4);
            if (!TextUtils.isEmpty(this.tooltip)) {
                super.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Places the toast just below the pressed view, with its left edge 25 px
                        // left of the view's, in screen coordinates. Returning true marks the long
                        // press as handled.
                        Toast toast = Toast.makeText(BottomMenuIcon.this.getContext(), "" + BottomMenuIcon.this.tooltip, Toast.LENGTH_SHORT);
                        int[] coords = new int[2];
                        v.getLocationOnScreen(coords);
                        toast.setGravity(Gravity.TOP | Gravity.LEFT, coords[0] - 25, coords[1] + v.getHeight());
                        toast.show();
                        return true;
                    }
                });
            }

            // Recycled only after every attribute has been read, so later reads must stay above
            // this line.
            a.recycle();
        } else {
            LayoutInflater.from(context).inflate(R.layout.bottom_actionbar_menu_icon, this, true);
            this.iconView = (ImageView) this.findViewById(R.id.menu_icon);
        }
    }

    public void setIcon(int resId) {
        if (this.iconView != null) {
            this.iconView.setImageResource(resId);
        }
    }

    public void setIcon(Bitmap bitmap) {
        if (this.iconView != null) {
            this.iconView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void setAlpha(float alpha) {
        // Clamps alpha to 0..1 before it reaches the image, so 1.5 becomes 1; the container's own
        // alpha is left unchanged.
        if (alpha < 0.0F) {
            alpha = 0.0F;
        }

        if (alpha > 1.0F) {
            alpha = 1.0F;
        }

        if (this.iconView != null) {
            this.iconView.setAlpha(alpha);
        }
    }

    public ImageView getImageView() {
        return this.iconView;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (this.iconView != null)
            this.iconView.setEnabled(enabled);
    }
}
