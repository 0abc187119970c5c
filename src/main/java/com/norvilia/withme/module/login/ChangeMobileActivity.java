/*
 * Changes the signed-in user's mobile number and then logs the user out. The base class checks the
 * new number (existStatus 0) and the code. The confirm menu sends the old and new numbers with the
 * code, updates the local contact that held the old number, and then runs a chain: stop uploads,
 * reset the call status, log out on the server, clear the stored user, close other activities and
 * open login. Each step starts from the previous step's onFinish, so the later steps run whether
 * or not the earlier requests succeed.
 */
package com.norvilia.withme.module.login;

import android.os.Bundle;
import android.view.View;

import com.norvilia.dblib.android.Contacts;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.db.ContactsDbHelper;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ResponseCallback;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.module.telchat.support.TelChatApi;
import com.norvilia.withme.module.upload.nodeupload.UploadController;
import com.norvilia.withme.utils.LoginRedirect;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

import org.json.JSONObject;

public class ChangeMobileActivity extends BaseVerifyCodeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mobile_view);
        setLeftTitle("更换手机号");
        setIconsVisible(new Integer[]{R.id.action_back, R.id.action_text_menu});
        setMenuText(getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Despite its name, bindListeners sends the change request.
                bindListeners();
            }
        });
        // Disabled until updateSubmitState sees a passing phone check and a six-character code.
        findTextView(R.id.action_text_menu).setEnabled(false);
        phoneEdit.setHint("输入新手机号");
    }

    @Override
    public boolean checkExistStatus(int status) {
        return status == 0;
    }

    @Override
    public String getExistMessage() {
        return "该号码已注册，请更换";
    }

    @Override
    public void updateSubmitState() {
        findViewTyped(R.id.action_text_menu).setEnabled(isReadyToSubmit());
    }

    private void bindListeners() {
        // A blank number shows a toast and sends nothing.
        if (StringUtil.isBlank(phoneEdit.getText().toString())) {
            ToastUtil.showRes(R.string.mobile_is_empty);
            return;
        }
        LoadingDialog.showLoading(this, getString(R.string.changing));
        Params params = new Params();
        params.put("uid", UserStore.getUserId());
        params.put("new_mobile", phoneEdit.getText().toString());
        params.put("old_mobile", UserStore.getMobile());
        params.put("code", codeEdit.getText().toString());
        HTTP_REQUEST.MOBILE_CHANGE.execute(params, new ToastResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                LoadingDialog.dismissLoading();
                ToastUtil.showText(getString(R.string.change_success));
                ContactsDbHelper contactsDbHelper = ContactsDbHelper.getInstance(getBaseActivity());
                // UserStore still holds the old number at this point, so this finds the contact
                // saved under it and rewrites it to the new one.
                Contacts contacts = contactsDbHelper.findByMobile(UserStore.getMobile());
                if (contacts != null) {
                    contacts.setMobile(phoneEdit.getText().toString());
                    contactsDbHelper.saveContacts(contacts);
                }
                // Starts the logout chain; despite its name it checks nothing.
                checkPhoneExists();
            }

            @Override
            public void onFinish() {
                // Dismissed on every outcome; onSuccess also dismisses it first.
                LoadingDialog.dismissLoading();
            }
        });
    }

    private void checkPhoneExists() {
        // If an upload service is running, it is stopped and manual override is turned on before
        // the session ends.
        if (getUploadService() != null) {
            getUploadService().stopSelf();
            UploadController.enableManualOverride();
        }
        TelChatApi.updateCallStatus(0, (ResponseCallback) new EmptyHttpCallback() {
            @Override
            public void onFinish() {
                Params params = new Params();
                // Logout runs in onFinish, so it follows the call-status request even when that
                // request fails.
                HTTP_REQUEST.USER_LOGOUT.execute(params, new EmptyHttpCallback() {
                    @Override
                    public void onFinish() {
                        LoadingDialog.dismissLoading();
                        UserStore.clearUser();
                        // Two 200 ms steps: other activities close first, then 200 ms later login
                        // opens and this one finishes, so this screen is the last to close.
                        postDelayedIfAlive(new Runnable() {
                            @Override
                            public void run() {
                                getWithMeApplication().finishActivitiesExcept(getBaseActivity());
                                postDelayedIfAlive(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoginRedirect.startLogin(getBaseActivity());
                                        finish();
                                    }
                                },200);

                            }
                        }, 200);

                    }
                });
            }
        });
    }
}
