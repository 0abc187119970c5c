/*
 * Popup with one wheel for choosing sex. It translates between the wheel's labels and codes
 * through sexCodeMap: 0 for 保密, 1 for 男 and 2 for 女. showMaleAndFemale or notifyShown must run
 * before selectSex, because they create sexList. playShowAnimation reads the selected label back
 * as a code.
 */
package com.norvilia.withme.module.setting;

import android.view.View;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.ui.popup.BasePopupWindow;
import com.norvilia.withme.ui.view.WheelView;

import java.util.ArrayList;
import java.util.HashMap;

public class SexPopup extends BasePopupWindow implements View.OnClickListener {

    ArrayList<String> sexList;
    HashMap<String, Integer> sexCodeMap = new HashMap<>();
    WheelView sexWheel;

    public SexPopup(BaseActivity context) {
        super(context, R.layout.setting_modify_sex);
        sexWheel = (WheelView) getContentView().findViewById(R.id.wheelview);
        getContentView().findViewById(R.id.cancel).setOnClickListener(this);
        getContentView().findViewById(R.id.sure).setOnClickListener(this);
        getContentView().setOnClickListener(this);
        setAnimTargetId(R.id.main_layout);
        sexCodeMap.put("保密", 0);
        sexCodeMap.put("男", 1);
        sexCodeMap.put("女", 2);
    }

    public void showMaleAndFemale() {
        // This list has two labels only, so code 0 has no entry on the wheel.
        sexList = new ArrayList<>();
        sexList.add("男");
        sexList.add("女");
        sexWheel.setData(sexList);
    }

    public void notifyShown() {
        sexList = new ArrayList<>();
        sexList.add("保密");
        sexList.add("男");
        sexList.add("女");
        sexWheel.setData(sexList);
    }

    public SexPopup setOnSureClickListener(View.OnClickListener listener) {
        // Replaces the dismissing listener set in the constructor.
        getContentView().findViewById(R.id.sure).setOnClickListener(listener);
        return this;
    }

    public int playShowAnimation() {
        // A label not found in sexCodeMap yields 0.
        Integer code = sexCodeMap.get(sexWheel.getSelectedText());
        return code == null ? 0 : code.intValue();
    }

    public void selectSex(int sex) {
        if (sex == 1) {
            sexWheel.setSelection(sexList.indexOf("男"));
        } else if (sex == 2) {
            sexWheel.setSelection(sexList.indexOf("女"));
        } else {
            // Index 0 is 保密 in the three-entry list but 男 in the two-entry list.
            sexWheel.setSelection(0);
        }
    }


    @Override
    public void onClick(View v) {
        dismiss();
    }
}
