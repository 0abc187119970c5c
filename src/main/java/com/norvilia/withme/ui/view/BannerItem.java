/*
 * A banner entry that inflates an icon and a label into itself and sets their starting values from
 * the banner_item XML attributes.
 */
package com.norvilia.withme.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvilia.withme.R;

public class BannerItem extends LinearLayout {

    ImageView icon;
    TextView nameView;

    public BannerItem(Context context) {
        this(context, null);
    }

    public BannerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with attach set to true makes this layout the parent, so the findViewById
        // calls below find the inflated views.
        inflater.inflate(R.layout.banner_item, BannerItem.this, true);
        icon = (ImageView) findViewById(R.id.banner_icon);
        nameView = (TextView) findViewById(R.id.banner_name);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.banner_item, 0, 0);
            // Styleable index 0 is the icon resource and index 1 the text; a missing icon gives
            // resource 0 and missing text gives null.
            setIcon(a.getResourceId(0, 0));
            setText(a.getString(1));
            a.recycle();
        }
    }

    public void setIcon(int img) {
        icon.setImageResource(img);
    }

    @Override
    public void setSelected(boolean selected) {
        icon.setEnabled(!selected);
        nameView.setEnabled(!selected);
    }

    public void setText(String text) {
        nameView.setText(text);
    }
}
