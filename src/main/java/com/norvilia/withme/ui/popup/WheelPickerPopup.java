/*
 * Slide-up picker that shows a list of strings in a WheelView with cancel and confirm buttons.
 * Cancel, confirm and a tap on the root all dismiss by default; setConfirmListener swaps the
 * confirm action for the caller's listener, which then reads the selection and must dismiss
 * itself.
 */
package com.norvilia.withme.ui.popup;

import android.view.View;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.ui.view.WheelView;

import java.util.ArrayList;

public class WheelPickerPopup extends BasePopupWindow implements View.OnClickListener {

    private WheelView wheelView;

    private ArrayList<String> items;

    public WheelPickerPopup(BaseActivity activity) {
        super(activity, R.layout.setting_modify_sex);
        wheelView = (WheelView) getContentView().findViewById(R.id.wheelview);
        getContentView().findViewById(R.id.cancel).setOnClickListener(this);
        getContentView().findViewById(R.id.sure).setOnClickListener(this);
        getContentView().setOnClickListener(this);
        setAnimTargetId(R.id.main_layout);
    }

    /**
     * The list is kept for getSelectedItem and selectItem; selectItem needs it set first.
     */
    public void setItems(ArrayList<String> items) {
        this.items = items;
        wheelView.setData(items);
    }

    public WheelPickerPopup setConfirmListener(View.OnClickListener listener) {
        // Replaces the default dismiss on the confirm button.
        getContentView().findViewById(R.id.sure).setOnClickListener(listener);
        return this;
    }

    /**
     * @return the selected index
     */
    public int getSelectedIndex() {
        return wheelView.getSeletedIndex();
    }

    public String getSelectedItem() {
        // Returns an empty string when no items were set or the wheel index falls outside the
        // list.
        return items != null && wheelView.getSeletedIndex() < items.size() && wheelView.getSeletedIndex() >= 0 ?
                items.get(wheelView.getSeletedIndex()) : "";
    }

    public void selectItem(String item) {
        // An item not in the list gives indexOf -1, clamped to 0, so the first item is selected.
        wheelView.setSelection(Math.max(0, items.indexOf(item)));
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }
}
