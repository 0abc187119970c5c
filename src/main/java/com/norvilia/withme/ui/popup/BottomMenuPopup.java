/*
 * Bottom menu built by chained add calls, each inflating one row into item_container in call
 * order. Rows without a listener close the menu when tapped; rows with one run only that listener.
 * A tap on the content's root closes the menu, and main_layout is the view the base class slides
 * in and out.
 */
package com.norvilia.withme.ui.popup;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.ui.popup.listener.OnItemViewInflatedListener;
import com.norvilia.withme.utils.StringUtil;

public class BottomMenuPopup extends BasePopupWindow implements View.OnClickListener {


    private LinearLayout itemContainer;

    private TextView titleView;

    public BottomMenuPopup(BaseActivity activity) {
        super(activity, R.layout.popup_bottom_item_view);
        itemContainer = (LinearLayout) findView(R.id.item_container);
        titleView = (TextView) findView(R.id.title);
        // Any click that reaches the root, such as on the area around the menu, dismisses the
        // popup.
        getContentView().setOnClickListener(this);
        setAnimTargetId(R.id.main_layout);
    }

    /**
     * Inflated with the container as parent but not attached, so the container's layout params
     * apply, then appended; returns this so calls chain.
     */
    public BottomMenuPopup addItem(String text, int color, View.OnClickListener listener) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_popup_text_item, itemContainer, false);
        view.setOnClickListener(wrapClickListener(listener));
        ((TextView) view.findViewById(R.id.name)).setText(text);
        ((TextView) view.findViewById(R.id.name)).setTextColor(color);
        itemContainer.addView(view);
        return this;
    }

    /**
     * The inflated view is added before itemListener runs, so the callback can fill a view that
     * already sits in the menu; a null itemListener is skipped.
     */
    public BottomMenuPopup addCustomItem(int layoutId, OnItemViewInflatedListener itemListener, View.OnClickListener listener) {
        View view = LayoutInflater.from(getActivity()).inflate(layoutId, itemContainer, false);
        view.setOnClickListener(wrapClickListener(listener));
        itemContainer.addView(view);
        if (itemListener != null) {
            itemListener.onInflated(view);
        }
        return this;
    }

    // Items without their own listener just close the popup
    private View.OnClickListener wrapClickListener(View.OnClickListener listener) {
        // A given listener is used unchanged, so it must call dismiss itself if the menu should
        // close.
        return listener == null ? new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        } : listener;
    }

    public BottomMenuPopup addItemRes(int text, View.OnClickListener listener) {
        // Text from a string resource, drawn in the font_black color like the plain addItem.
        return addItem(ResourceUtils.getString(text), ResourceUtils.getColor(R.color.font_black), listener);
    }

    public BottomMenuPopup addItem(String text, View.OnClickListener listener) {
        return addItem(text, ResourceUtils.getColor(R.color.font_black), listener);
    }

    public BottomMenuPopup addItemColor(int text, int color, View.OnClickListener listener) {
        return addItem(ResourceUtils.getString(text), color, listener);
    }

    public void setTitle(String title) {
        titleView.setText(title);
        // A blank title sets empty text but leaves the visibility unchanged, so the layout's
        // initial visibility decides whether the view shows.
        if (!StringUtil.isBlank(title)) {
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public void setTitleAndColor(String title, int color) {
        titleView.setText(title);
        titleView.setTextColor(color);
        if (!StringUtil.isBlank(title)) {
            titleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }


}
