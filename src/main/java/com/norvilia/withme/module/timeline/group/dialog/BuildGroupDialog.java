/*
 * Dialog with two tabs, one to create a group under a name and one to join a group by invite code.
 * The constructor sets the layout and looks up the views. It then opens the create tab, pins the
 * dialog full width at the top and binds the listeners. A successful create or join request ends
 * in enterGroup, which reads the group id from the response, opens the group timeline and then
 * dismisses. Showing the keyboard is deferred 100 ms on the main looper, and dismiss hides the
 * keyboard for both inputs.
 */
package com.norvilia.withme.module.timeline.group.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.model.WMHouseTemplate;
import com.norvilia.withme.module.timeline.common.template.DefaultTemplate;
import com.norvilia.withme.module.timeline.group.GroupTimelineActivity;
import com.norvilia.withme.module.timeline.group.helper.GroupActions;
import com.norvilia.withme.ui.dialog.BaseDialog;
import com.norvilia.withme.ui.view.LimitRightClearEditText;
import com.norvilia.withme.ui.view.RightClearEditText;
import com.norvilia.withme.utils.JsonObjectWrapper;
import com.norvilia.withme.utils.KeyboardUtils;
import com.norvilia.withme.utils.StringUtil;

import org.json.JSONObject;

/**
 * 创建、加入独家记忆
 */
public class BuildGroupDialog extends BaseDialog {

    /**
     * Host passed to GroupActions for the create and join requests; it is the BaseActivity given
     * to the constructor.
     */
    private Activity activity;

    //标题栏的tab
    private WMTextView tabBuildGroup, tabJoinGroup;

    //独家记忆布局
    private LimitRightClearEditText newGroupNameInput;
    private WMTextView buildGroupButton;

    //加入独家记忆布局
    private RightClearEditText inviteCodeInput;
    private WMTextView joinGroupButton;

    /**
     * Only one of these is visible at a time, because switchTab sets one to VISIBLE and the other
     * to GONE.
     */
    private RelativeLayout buildGroupLayout, joinGroupLayout;

    /**
     * Supplies the photo sent with a create request; it is read once from DefaultTemplate in
     * initViews.
     */
    private WMHouseTemplate houseTemplate;

    public BuildGroupDialog(BaseActivity activity) {
        super(activity);
        this.activity = activity;
        setContentView(R.layout.build_group_dialog_view);
        initViews();
    }

    /**
     * The views must be looked up first, since switchTab and bindListeners both use the fields set
     * here.
     */
    private void initViews() {
        tabBuildGroup      = (WMTextView) findViewById(R.id.tab_build_group);
        tabJoinGroup       = (WMTextView) findViewById(R.id.tab_join_group);
        newGroupNameInput  = (LimitRightClearEditText) findViewById(R.id.input_new_group_name);
        buildGroupButton   = (WMTextView) findViewById(R.id.build_group);
        inviteCodeInput    = (RightClearEditText) findViewById(R.id.input_group_invite_code);
        joinGroupButton    = (WMTextView) findViewById(R.id.join_group);
        buildGroupLayout   = (RelativeLayout) findViewById(R.id.build_group_layout);
        joinGroupLayout    = (RelativeLayout) findViewById(R.id.join_group_layout);

        // Starts on the create tab, which also clears the name field and schedules its keyboard.
        switchTab(1);
        setGravityFullWidth(Gravity.TOP);

        houseTemplate         = DefaultTemplate.getHouseTemplate();

        bindListeners();
    }

    private void bindListeners() {

        tabBuildGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(1);
            }
        });

        tabJoinGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(2);
            }
        });

        /** 创建独家记忆，未填写名称时使用提示文字作为名称 **/
        buildGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the typed text is blank per StringUtil.isBlank, the input's hint text is
                // sent as the name instead.
                String groupName = StringUtil.isBlank(newGroupNameInput.getText().toString()) ? newGroupNameInput.getHint().toString() : newGroupNameInput.getText().toString();
                GroupActions.createGroup(activity, groupName, houseTemplate.houseTemplatePhoto, new EmptyHttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // The field is read again when the response arrives, so the logged event
                        // reflects its content at that moment, not at click time.
                        if (StringUtil.isBlank(newGroupNameInput.getText().toString())) {      // 默认小屋名称
                            EventAgent.logEvent("GROUP_BUILD_NO_NAME");
                        } else {
                            EventAgent.logEvent("GROUP_BUILD_WITH_NAME");
                        }
                        enterGroup(response);
                    }
                });
            }
        });

        /** 加入独家记忆布局监听  **/
        //输入邀请码监听，动态监测邀请码位数是否大于等于6
        inviteCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The join button is enabled only while the code has 6 or more characters: with 5
                // typed it stays disabled, the 6th enables it, and deleting back to 5 disables it
                // again.
                joinGroupButton.setEnabled(s.length() >= 6);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 加入小屋点击响应
        joinGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is sent as typed; its length was checked only through the button's
                // enabled state.
                GroupActions.joinByCode(activity, inviteCodeInput.getText().toString(), new EmptyHttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        EventAgent.logEvent("GROUP_ENTER_BY_CODE");
                        enterGroup(response);
                    }
                });
            }
        });

        /** 点击屏幕空白区域关闭对话框 **/
        findViewById(android.R.id.content).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any press that reaches the content view's touch listener closes the dialog;
                // returning false leaves the event unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismiss();
                }
                return false;
            }
        });

        /** 按下返回键关闭对话框 **/
        findViewById(android.R.id.content).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is handled on key down, and both branches return false, so the key event is
                // not consumed.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return false;
                }
                return false;
            }
        });
    }

    /** 交互响应部分 **/
    private void switchTab(int tab) {
        // Tab 1 shows the create layout and any other value shows the join layout; each switch
        // clears the shown input and asks for its keyboard after 100 ms.
        if (tab == 1) {
            tabBuildGroup.setSelected(true);
            tabJoinGroup.setSelected(false);
            buildGroupLayout.setVisibility(View.VISIBLE);
            joinGroupLayout.setVisibility(View.GONE);

            // With the name cleared, a create falls back to the hint until the user types again.
            newGroupNameInput.setText("");
            // 延迟0.1s 调出键盘
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showKeyboard(newGroupNameInput);
                }
            }, 100);
        } else {
            tabBuildGroup.setSelected(false);
            tabJoinGroup.setSelected(true);
            joinGroupLayout.setVisibility(View.VISIBLE);
            buildGroupLayout.setVisibility(View.GONE);

            // Clearing the code fires onTextChanged with length 0, which disables the join button.
            inviteCodeInput.setText("");
            // 延迟0.1s 调出键盘
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showKeyboard(inviteCodeInput);
                }
            }, 100);
        }
    }

    @Override
    public void show() {
        super.show();
        // Targets the name input whichever tab is showing.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(newGroupNameInput);
            }
        }, 100);
    }

    @Override
    public void dismiss() {
        //收起，关闭键盘
        KeyboardUtils.hideKeyboard(newGroupNameInput);
        KeyboardUtils.hideKeyboard(inviteCodeInput);
        super.dismiss();
    }

    /**
     * Expects the response JSON to carry a data object with a groupId string.
     */
    private void enterGroup(JSONObject response) {
        try {
            JsonObjectWrapper responseWrapper = new JsonObjectWrapper(response.toString());
            String groupId = responseWrapper.getData().getString("groupId");
            // The timeline starts first, and the dismissal follows 100 ms later.
            GroupTimelineActivity.start(getContext(), groupId);
            //延迟0.1s 执行dismiss
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    BuildGroupDialog.this.dismiss();
                }
            }, 100);
        } catch (Exception e) {
            // A missing or malformed groupId lands here: the stack trace is printed, no timeline
            // opens and the dialog stays open.
            e.printStackTrace();
        }

    }
}
