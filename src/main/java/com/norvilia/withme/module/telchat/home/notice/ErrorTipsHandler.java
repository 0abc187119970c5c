/*
 * Shows a dialog for an error tip, at most once per handler, and only for tips whose isError is
 * true. Tip code -39 gets a dialog with empty content whose button finishes the activity. Any
 * other code gets content built by ViolationTips, and its button opens AngelInfoActivity. Both
 * dialogs are non-cancelable, so only the button dismisses them.
 */
package com.norvilia.withme.module.telchat.home.notice;

import android.content.Intent;
import android.view.View;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.module.telchat.model.VoiceAngel;
import com.norvilia.withme.module.telchat.person.AngelInfoActivity;
import com.norvilia.withme.module.telchat.support.ViolationTips;
import com.norvilia.withme.ui.dialog.MessageDialog;

import java.lang.ref.SoftReference;

public class ErrorTipsHandler {

    private SoftReference<BaseActivity> activityRef;
    /**
     * Set before the dialog is shown and never reset, so later tips for this handler are ignored.
     */
    private boolean tipsShown = false;

    public ErrorTipsHandler(BaseActivity activity) {
        this.activityRef = new SoftReference<>(activity);
    }

    public void showTips(VoiceAngel.AngelTips tips) {
        // Nothing is shown if the activity has been reclaimed, the tip is null, or the tip is not
        // an error.
        if (activityRef.get() != null && tips != null && tips.isError() && !tipsShown) {
            tipsShown = true;
            if (tips.tipsCode != -39) {
                final MessageDialog dialog = new MessageDialog(activityRef.get());
                dialog.setTitle("啊呀，违规了！");
                dialog.setContentSpanned(ViolationTips.createTipSpan(tips.tipsCode));
                dialog.setCancelable(false);
                dialog.setIknownButtonColor("", ResourceUtils.getColor(R.color.app_angel_green), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventAgent.logEvent("TEL_CHAT_MISDEEDS_HANDLE");
                        Intent intent = new Intent(activityRef.get(), AngelInfoActivity.class);
                        activityRef.get().startActivity(intent);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                final MessageDialog dialog = new MessageDialog(activityRef.get());
                dialog.setTitle("对不起，账号已被封");
                dialog.setContent("");
                dialog.setCancelable(false);
                dialog.setIknownButtonColor("", ResourceUtils.getColor(R.color.app_angel_green), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventAgent.logEvent("TEL_CHAT_MISDEEDS_QUIT");
                        // Dismissed before finishing, so the dialog is not left attached to a
                        // finishing activity.
                        dialog.dismiss();
                        activityRef.get().finish();
                    }
                });
                dialog.show();
            }
        }
    }

}
