/*
 * Signup step for sex with marriage type, age, constellation and answer type, edited on the Angel
 * received in the "angel" extra and shown in MsgItem rows. Three rows open wheel pickers and the
 * age is typed in. Every change writes to the Angel and then calls refreshItems or
 * updateNextButton, so the next button follows the data. Next is enabled only when all five values
 * are positive, and it passes the Angel on to AngelStepLoc.
 */
package com.norvilia.withme.module.telchat.person;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.module.telchat.model.Angel;
import com.norvilia.withme.ui.popup.WheelPickerPopup;
import com.norvilia.withme.ui.view.MsgItem;
import com.norvilia.withme.utils.ConstellationUtils;
import com.norvilia.withme.utils.KeyboardUtils;
import com.norvilia.withme.utils.StringUtil;

import java.util.ArrayList;

public class AngelStepMsg2 extends BaseBarActivity {

    private Angel angel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_angel_msg_edit_step2);
        setIconsVisible(new Integer[]{R.id.action_back, R.id.action_text_menu});
        setTitle("完善个人信息");
        setMenuTextRes(R.string.next, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToLocStep();
            }
        });
        angel = getIntent().getParcelableExtra("angel");
        bindListeners();
        refreshItems();
    }

    private void refreshItems() {
        setItemText(R.id.sex_item, formatSexMarry(angel.sex, angel.marryType));
        // An age of zero means unset and is shown as empty text.
        setItemText(R.id.age_item, angel.getAge() > 0 ? String.valueOf(angel.getAge()) : "");
        // Constellation is stored 1-based, while ConstellationUtils.getName takes a 0-based index,
        // so a stored 3 shows the name at index 2.
        setItemText(R.id.constellation_item, angel.getConstellation() > 0 ? ConstellationUtils.getName(angel.getConstellation() - 1) : "");
        setItemText(R.id.accept_item, formatAnswerType(angel.getAnswerType()));
        updateNextButton();
    }

    private void updateNextButton() {
        // Each of the five fields uses 0 or less for unset, so one missing value keeps next
        // disabled.
        if (angel.sex <= 0
                || angel.marryType <= 0
                || angel.getAge() <= 0
                || angel.getConstellation() <= 0
                || angel.getAnswerType() <= 0
                ) {
            setViewEnabled(R.id.action_text_menu, false);
        } else {
            setViewEnabled(R.id.action_text_menu, true);
        }
    }

    private void setItemText(int itemId, String selector) {
        MsgItem item = (MsgItem) findViewById(itemId);
        item.setMessage(selector);
    }

    private void bindListeners() {
        bindClick(R.id.sex_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(v);
                showSexPicker();
            }
        });
        bindClick(R.id.constellation_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(v);
                showConstellationPicker();
            }
        });
        bindClick(R.id.accept_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(v);
                showAnswerTypePicker();
            }
        });
        // The age row's inner EditText is set up here, since age is typed rather than picked.
        EditText ageInput = (EditText) findViewTyped(R.id.age_item).findViewById(R.id.edit);
        ageInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Number input of at most three digits keeps parseInt far from int overflow; for example,
        // "25" sets the age to 25.
        ageInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        ageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field sets the age to 0, which disables next.
                angel.setAge(StringUtil.isEmptyCs(s) ? 0 : Integer.parseInt(s.toString()));
                updateNextButton();
            }
        });

        registerFinishReceiver(new String[]{"ACTION_BE_ANGEL"});
    }

    private void showSexPicker() {
        final WheelPickerPopup picker = new WheelPickerPopup(this);
        ArrayList<String> items = new ArrayList<>();
        // The four choices are every pairing of sex 1 or 2 with marriage type 1 or 2.
        items.add(formatSexMarry(1, 1));
        items.add(formatSexMarry(1, 2));
        items.add(formatSexMarry(2, 1));
        items.add(formatSexMarry(2, 2));
        picker.setItems(items);
        // Preselects the current pair; if either value is 0, the formatted text is empty.
        picker.selectItem(formatSexMarry(angel.sex, angel.marryType));
        picker.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] sexMarry = parseSexMarry(picker.getSelectedItem());
                // The parsed array holds the marriage type first and the sex second.
                angel.setMarryType(sexMarry[0]);
                angel.setSex(sexMarry[1]);
                refreshItems();
                picker.dismiss();
            }
        });
        picker.showCenter();
    }

    private String formatSexMarry(int sex, int marry) {
        if (sex == 0 || marry == 0) {
            return "";
        }
        return (marry == 2 ? "" : "") + " " +
                (sex == 2 ? "" : "");
    }

    private String formatAnswerType(int type) {
        if (type == 0) {
            return "";
        }
        if (type == 1) {
            return "";
        } else {
            return "";
        }
    }

    // Returns {marryType, sex}
    private int[] parseSexMarry(String selector) {
        int sex = selector.contains("") ? 2 : 1;
        int marry = selector.contains("") ? 2 : 1;
        return new int[]{marry, sex};
    }

    private void showConstellationPicker() {
        final WheelPickerPopup picker = new WheelPickerPopup(this);
        ArrayList<String> items = new ArrayList<>();
        // Twelve names at indices 0 to 11, matching the picker's indices.
        for (int i = 0; i < 12; i++) {
            items.add(ConstellationUtils.getName(i));
        }
        picker.setItems(items);
        picker.selectItem(ConstellationUtils.getName(angel.getConstellation() - 1));
        picker.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picker index 0 to 11 is stored as 1 to 12, leaving 0 for unset.
                angel.setConstellation(picker.getSelectedIndex() + 1);
                refreshItems();
                picker.dismiss();
            }
        });
        picker.showCenter();
    }

    private void showAnswerTypePicker() {
        final WheelPickerPopup picker = new WheelPickerPopup(this);
        ArrayList<String> items = new ArrayList<>();
        items.add("");
        items.add("");
        picker.setItems(items);
        picker.selectItem(formatAnswerType(angel.getAnswerType()));
        picker.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two items map to answer types 1 and 2 by index plus one.
                angel.setAnswerType(picker.getSelectedIndex() + 1);
                refreshItems();
                picker.dismiss();
            }
        });
        picker.showCenter();
    }

    private void goToLocStep() {
        EventAgent.logEvent("TEL_CHAT_STEP_INFO_NEXT");
        // Answer type 1 logs the accept event; any other value, here 2, logs the refuse event.
        EventAgent.logEvent(angel.getAnswerType() == 1 ?
                "TEL_CHAT_ANSWER_TYPE_ACCEPT" : "TEL_CHAT_ANSWER_TYPE_REFUSE");
        Intent intent = new Intent(getBaseActivity(), AngelStepLoc.class);
        intent.putExtra("angel", (Parcelable) angel);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back event is logged after the base class has handled back.
        EventAgent.logEvent("TEL_CHAT_STEP_INFO_BACK");
    }
}
