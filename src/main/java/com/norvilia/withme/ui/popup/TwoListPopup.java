/*
 * Shows two linked wheel pickers, where the right wheel lists the sub-items of whatever is
 * selected on the left. The caller supplies both levels through DataProvider and, after
 * confirming, reads back only the right wheel's text.
 */
package com.norvilia.withme.ui.popup;

import android.view.View;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.ui.view.WheelView;

import java.util.ArrayList;

public class TwoListPopup extends BasePopupWindow implements View.OnClickListener {

    private WheelView leftWheel;
    private WheelView rightWheel;

    private DataProvider dataProvider;

    public TwoListPopup(BaseActivity activity) {
        super(activity, R.layout.popup_two_list_common_view);
        leftWheel = (WheelView) getContentView().findViewById(R.id.wheelview1);
        rightWheel = (WheelView) getContentView().findViewById(R.id.wheelview2);
        getContentView().findViewById(R.id.cancel).setOnClickListener(this);
        getContentView().findViewById(R.id.sure).setOnClickListener(this);
        // Cancel and the root content view dismiss through onClick. The confirm button does too,
        // until setSureListener replaces its handler.
        getContentView().setOnClickListener(this);
        setAnimTargetId(R.id.main_layout);
    }

    /**
     * Replaces the dismissing handler on the confirm button, so the supplied listener decides
     * whether the popup closes. Returns this for chaining.
     */
    public TwoListPopup setSureListener(View.OnClickListener sureListener) {
        getContentView().findViewById(R.id.sure).setOnClickListener(sureListener);
        return this;
    }

    public void setDataProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
        this.leftWheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void onItemSelected(int index, String text) {
                // Reloads the right wheel from the new left text and resets it to the top, so it
                // never keeps an index from the previous list.
                rightWheel.setData(TwoListPopup.this.dataProvider.getSubItems(leftWheel.getSelectedText()));
                rightWheel.setSelection(0);
            }

            @Override
            public void onScrolled(int index, String text) {

            }
        });
        // Initial fill: the left wheel starts at its first item, and the right wheel is loaded
        // with that item's sub-items.
        this.leftWheel.setData(this.dataProvider.getItems());
        this.leftWheel.setSelection(0);
        this.rightWheel.setData(dataProvider.getSubItems(this.leftWheel.getSelectedText()));
        this.rightWheel.setSelection(0);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    public String getRightSelectedText() {
        return rightWheel.getSelectedText();
    }

    /**
     * Gives the left wheel's items, and for a given left item text, the right wheel's items.
     */
    public interface DataProvider {

        ArrayList<String> getItems();

        ArrayList<String> getSubItems(String item);

    }

}
