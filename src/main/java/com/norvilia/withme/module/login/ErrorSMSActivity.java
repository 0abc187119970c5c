/*
 * Explains why SMS codes may not arrive, and its feedback entry opens the group dialog from
 * QqGroupDialogHelper for further help.
 */
package com.norvilia.withme.module.login;

import android.os.Bundle;
import android.view.View;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.utils.QqGroupDialogHelper;

public class ErrorSMSActivity extends BaseBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_sms_view);
        setIconsVisible(new Integer[]{R.id.action_close});
        setLeftTitle("收不到短信的原因");
        // Despite its id, feedback_mobile opens the group dialog rather than starting any phone
        // action.
        findViewTyped(R.id.feedback_mobile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QqGroupDialogHelper.showQqGroupDialog(getBaseActivity());
            }
        });
    }
}
