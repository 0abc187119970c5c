/*
 * Lets a user rename a group: onCreate reads the group and its owner member from the intent
 * extras, prefills the name field and binds the Save menu item. Saving and leaving both compare
 * the trimmed input with the stored name. An unchanged name just closes the screen, while a
 * changed one is sent through GroupActions.updateGroup on a copy of the group, and RESULT_OK is
 * set only once that request succeeds. resolveGroupName supplies the name to send on both paths.
 */
package com.norvilia.withme.module.timeline.group;

import android.os.Bundle;
import android.view.View;

import com.norvilia.dblib.android.Group;
import com.norvilia.dblib.android.GroupMember;
import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.module.timeline.group.helper.GroupActions;
import com.norvilia.withme.ui.dialog.MessageDialog;
import com.norvilia.withme.ui.view.RightClearEditText;
import com.norvilia.withme.utils.KeyboardUtils;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

import org.json.JSONObject;

public class GroupSettingNameActivity extends BaseBarActivity {
    private Group group;
    private GroupMember groupOwner;

    private RightClearEditText nameInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_group_setting_name);
        this.setIconsVisible(R.id.action_back, R.id.action_text_menu);
        this.setLeftTitleRes(R.string.modify_house_name);

        group = (Group) getIntent().getSerializableExtra("group");
        groupOwner = (GroupMember) getIntent().getParcelableExtra("group_owner");
        // Every later save needs both objects, so the screen closes at once when either extra is
        // missing.
        if (group == null || groupOwner == null) {
            ToastUtil.showRes(R.string.cannot_find_this_group);
            finish();
            return;
        }
        nameInput = (RightClearEditText) findViewTyped(R.id.input_group_name);
        nameInput.setText(group.getGroupName());
        // Places the cursor after the prefilled name; this step is skipped for a blank name.
        if (!StringUtil.isBlank(group.getGroupName())) {
            nameInput.setSelection(group.getGroupName().length());
        }
        this.setMenuText(this.getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For an unchanged name, success is reported without any request and the screen
                // leaves through onBackPressed, whose same comparison lets it close without the
                // save prompt. Example: stored "Home" and input " Home " trim to equal strings.
                if (StringUtil.trimOrEmpty(nameInput.getText().toString()).equals(group.getGroupName())) {
                    ToastUtil.showText(getString(R.string.update_success));
                    setResult(RESULT_OK);
                    onBackPressed();
                } else {
                    // The edit goes into a new Group built from the current one, so the group
                    // field keeps the old name if the request fails.
                    Group newGroup = new Group(group);
                    newGroup.setGroupName(resolveGroupName());
                    GroupActions.updateGroup(GroupSettingNameActivity.this, newGroup, groupOwner, new EmptyHttpCallback() {
                        @Override
                        public void onSuccess(JSONObject success) {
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
        // The screen closes without asking only for a blank input or an unchanged trimmed name;
        // any other text asks whether to save first.
        if(StringUtil.isBlank(nameInput.getText().toString()) || StringUtil.trimOrEmpty(nameInput.getText().toString()).equals(group.getGroupName())){
            super.onBackPressed();
            return ;
        }
        final MessageDialog dialog = new MessageDialog(GroupSettingNameActivity.this);
        dialog.setContent(this.getString(R.string.is_save)).setCancelButton(this.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancel discards the edit and leaves through the base back handling, bypassing
                // this override's check.
                GroupSettingNameActivity.super.onBackPressed();
            }
        }).setSureButton(this.getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The update starts 100 ms after the dialog is dismissed; on success the result is
                // set and the screen finishes.
                postDelayedIfAlive(new Runnable() {
                    @Override
                    public void run() {
                        Group newGroup = new Group(group);
                        newGroup.setGroupName(resolveGroupName());
                        GroupActions.updateGroup(GroupSettingNameActivity.this, newGroup, groupOwner, new EmptyHttpCallback() {
                            @Override
                            public void onSuccess(JSONObject success) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                }, 100);

            }
        }).show();
    }

    /**
     * Trims the input and falls back to the field's hint when nothing is left, so a field cleared
     * before Save is sent as the hint text rather than as an empty name.
     */
    private String resolveGroupName() {
        return StringUtil.isBlank(StringUtil.trimOrEmpty(nameInput.getText().toString())) ? nameInput.getHint().toString() : StringUtil.trimOrEmpty(nameInput.getText().toString());
    }
}
