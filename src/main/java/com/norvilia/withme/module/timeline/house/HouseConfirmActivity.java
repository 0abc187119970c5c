/*
 * Renames a house. onCreate loads the house named by the "house_id" extra from HouseCache, loads
 * the friend User from ContactsDbHelper, and prefills the input with the current name. Both the
 * save menu and back press compare the trimmed input with the stored name. If the name is
 * unchanged, the screen simply leaves. Otherwise a House with the new name goes to
 * HouseUpdater.updateHouse, and on success the activity sets RESULT_OK and finishes. Back press
 * with unsaved edits first asks through a MessageDialog whether to save.
 */
package com.norvilia.withme.module.timeline.house;

import android.os.Bundle;
import android.view.View;

import com.norvilia.dblib.android.House;
import com.norvilia.dblib.android.User;
import com.norvilia.withme.R;
import com.norvilia.withme.db.ContactsDbHelper;
import com.norvilia.withme.db.HouseCache;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.module.timeline.house.update.HouseUpdater;
import com.norvilia.withme.ui.dialog.MessageDialog;
import com.norvilia.withme.ui.view.RightClearEditText;
import com.norvilia.withme.utils.KeyboardUtils;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

import org.json.JSONObject;

public class HouseConfirmActivity extends BaseBarActivity {

    private RightClearEditText nameInput;

    /**
     * Null when the extra is missing or the id is not cached; in that case both save and back just
     * leave the screen.
     */
    private House house;

    /**
     * Looked up through the house's friend uid and passed to HouseUpdater together with the edited
     * house.
     */
    private User friendUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_confirm);
        setIconsVisible(R.id.action_back, R.id.action_text_menu);
        setLeftTitleRes(R.string.modify_house_name);
        nameInput = findViewTyped(R.id.input_house_name);

        house = HouseCache.getInstance(this).findById(getIntent().getStringExtra("house_id"));
        if (house != null) {
            friendUser = ContactsDbHelper.getInstance(this).toUser(house.getFriend_uid());
            nameInput.setText(house.getHouse_name());
            // Selects the whole prefilled name, so typing replaces it; this is skipped when the
            // stored name is blank.
            if (!StringUtil.isBlank(house.getHouse_name())) nameInput.selectAll();
        }
        setMenuText(getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (house == null) {
                    onBackPressed();
                } else if (house.getHouse_name().equals(StringUtil.trimOrEmpty(nameInput.getText().toString()))) {
                    ToastUtil.showText(getString(R.string.update_success));
                    onBackPressed();
                } else {
                    // The new name is set on a new House built from the loaded one, not on the
                    // loaded object itself.
                    House h = new House(house);
                    h.setHouse_name(getInputHouseName());
                    // Only success is handled here: it sets RESULT_OK and finishes, so the caller
                    // can tell that a rename happened.
                    HouseUpdater.updateHouse(HouseConfirmActivity.this, h, friendUser, new EmptyHttpCallback() {
                        @Override
                        public void onSuccess(JSONObject obj) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard(nameInput);
    }


    @Override
    public void onBackPressed() {
        // Leaves without prompting when there is no house, the input is empty, or the trimmed name
        // is unchanged; for example, clearing the field and pressing back exits even though a save
        // would have used the hint.
        if (house == null || StringUtil.isEmptyCs(nameInput.getText()) || house.getHouse_name().equals(StringUtil.trimOrEmpty(nameInput.getText().toString()))) {
            super.onBackPressed();
        } else {
            final MessageDialog dialog = new MessageDialog(this);
            dialog.setContent(getString(R.string.is_save)).
                    setCancelButton(getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Calls the superclass directly so the unsaved-change check in this
                            // override is not run again, which would reopen the dialog.
                            HouseConfirmActivity.super.onBackPressed();
                        }
                    }).setSureButton(getString(R.string.save), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // The update starts 100 ms after the dialog is dismissed, and uses the same
                    // copy-and-update path as the save menu.
                    postDelayedIfAlive(new Runnable() {
                        @Override
                        public void run() {
                            House h = new House(house);
                            h.setHouse_name(getInputHouseName());
                            HouseUpdater.updateHouse(HouseConfirmActivity.this, h, friendUser, new EmptyHttpCallback() {
                                @Override
                                public void onSuccess(JSONObject obj) {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });

                        }
                    }, 100);
                }
            }).show();
        }
    }

    private String getInputHouseName() {
        // Blank or whitespace-only input such as "   " falls back to the field's hint text; any
        // other input is used trimmed.
        return StringUtil.isBlank(StringUtil.trimOrEmpty(nameInput.getText().toString())) ? nameInput.getHint().toString() : StringUtil.trimOrEmpty(nameInput.getText().toString());
    }
}
