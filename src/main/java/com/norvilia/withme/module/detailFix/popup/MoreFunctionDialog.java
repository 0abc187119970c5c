/*
 * A full-width menu dialog at the bottom of the screen, filled by chained addItem calls. Each call
 * inflates one row with a title and icon, sets its click listener and appends it to
 * list_container. It returns the dialog so further items can be chained.
 */
package com.norvilia.withme.module.detailFix.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.ui.dialog.BaseDialog;

public class MoreFunctionDialog extends BaseDialog {

    public MoreFunctionDialog(Context context) {
        super(context);
        setContentView(R.layout.popup_more_function_view);
        setGravityFullWidth(Gravity.BOTTOM);
    }

    /**
     * Rows appear in the order they are added. The listener is attached to the whole row view, not
     * only to its icon or title.
     */
    public MoreFunctionDialog addItem(String title, int icon, View.OnClickListener onClickListener) {
        View view = getLayoutInflater().inflate(R.layout.item_popup_more_func_item, null);

        TextView textView = (TextView) view.findViewById(R.id.title);
        textView.setText(title);

        view.setOnClickListener(onClickListener);

        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        iconView.setImageResource(icon);

        LinearLayout layout = (LinearLayout) findViewById(R.id.list_container);
        layout.addView(view);

        return this;
    }
}
