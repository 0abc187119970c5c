/*
 * Bottom sheet with a title, a send button and a wheel for picking how long a shared item can be
 * viewed. The wheel holds three entries, the look_seconds text formatted with 10, the forever
 * text, and look_seconds formatted with 3, and starts on forever. Callers attach the send listener
 * and read back the chosen index.
 */
package com.norvilia.withme.module.timeline.group.dialog;

import android.app.Activity;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.ui.dialog.BaseDialog;
import com.norvilia.withme.ui.view.NewWheelView;

import java.util.ArrayList;

public class ShareLiveDialog extends BaseDialog implements View.OnClickListener {

    public static final String TAG = ShareLiveDialog.class.getSimpleName();

    NewWheelView wheelView;
    ArrayList<String> items;

    Activity activity;

    public ShareLiveDialog(Activity activity, SpannableString title) {
        super(activity);
        setContentView(R.layout.dialog_share_live_view);
        this.activity = activity;
        setGravityFullWidth(Gravity.BOTTOM);
        initViews(title);
    }

    private void initViews(SpannableString title) {
        wheelView = (NewWheelView) findViewById(R.id.wheelview);
        items = new ArrayList<>();
        // This order fixes the indexes the caller reads back: 0 for the value 10, 1 for forever
        // and 2 for the value 3.
        items.add(String.format(activity.getString(R.string.look_seconds), 10));
        items.add(activity.getString(R.string.forever));
        items.add(String.format(activity.getString(R.string.look_seconds), 3));
        wheelView.setOffset(1);// 偏移量 项
        wheelView.setItems(items);
        // Starts on index 1, the forever entry.
        wheelView.setSelection(1);
        wheelView.setOnWheelViewListener(new NewWheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Selection changes are only logged; the choice is read back through
                // getSelectedIndex.
                Log.d(TAG, "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
            }
        });
        ((TextView) findViewById(R.id.title)).setText(title);
    }

    /**
     * 发送点击
     */
    public ShareLiveDialog setSendListener(View.OnClickListener listener) {
        // Replaces any earlier send listener on the button.
        findViewById(R.id.send).setOnClickListener(listener);
        return this;
    }

    /**
     * 获取选定项下标
     */
    public int getSelectedIndex() {
        return wheelView.getSeletedIndex();
    }

    public void setSelectedIndex(int selectedIndex) {
        // Any other value falls back to index 0: 5 or -1 select the first entry, while 2 keeps 2.
        if (selectedIndex == 1 || selectedIndex == 2) {
            wheelView.setSelection(selectedIndex);
        } else {
            wheelView.setSelection(0);
        }
    }

    @Override
    public void onClick(View view) {
        // Closes the dialog.
        dismiss();
    }
}
