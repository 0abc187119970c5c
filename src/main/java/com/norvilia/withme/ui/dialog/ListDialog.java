/*
 * Menu dialog whose rows are added one at a time; each row is inflated, labelled, given its own
 * click listener and appended to list_container in call order.
 */
package com.norvilia.withme.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvilia.withme.R;

public class ListDialog extends BaseDialog {


    public ListDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_list_container);
    }

    public ListDialog addItem(String content, View.OnClickListener onItemclick) {
        View item = getLayoutInflater().inflate(R.layout.list_item_handle_item, null);
        ((TextView) item.findViewById(R.id.title)).setText(content);
        // This listener does not dismiss the dialog; it has to call dismiss itself if needed.
        item.setOnClickListener(onItemclick);
        ((LinearLayout) findViewById(R.id.list_container)).addView(item);
        return this;
    }
}
