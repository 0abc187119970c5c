/*
 * Notice that shows an invite code for passing on through WeChat or QQ. showInviteMessage sets the
 * icon, title and message for the chosen type, formatting the code into the message string, and
 * wires the confirm button. Pressing that button runs the optional confirm listener, records in
 * UserStore that this type's notice was shown, and then dismisses.
 */
package com.norvilia.withme.module.timeline.group.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.ui.dialog.BaseDialog;

public class InviteMessageDialog extends BaseDialog {

    /**
     * Optional, and read only when the button is pressed, so it may be set before or after
     * showInviteMessage.
     */
    private View.OnClickListener confirmListener;

    public InviteMessageDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_invite_message_view);
    }

    /**
     * 群邀请提示
     *
     * @param type 1:微信，2:QQ
     */
    public void showInviteMessage(int type, String inviteCode) {
        // A type other than 1 or 2 changes nothing, so the layout keeps its default contents and
        // the button gets no listener here.
        switch (type) {
            case 1:
                ((ImageView) findViewById(R.id.icon)).setImageResource(R.drawable.ic_group_invite_weixin);
                ((TextView) findViewById(R.id.title)).setText(getContext().getString(R.string.group_invite_weixin));
                ((TextView) findViewById(R.id.content)).setText(String.format(getContext().getString(R.string.group_invite_message_content), inviteCode));
                // Each call replaces the button's listener, so the flag recorded is the one for
                // the latest type shown.
                findViewById(R.id.iknown).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirmListener != null) {
                            confirmListener.onClick(v);
                        }
                        // The flag is set after the caller's listener runs and before the dialog
                        // closes.
                        UserStore.setInviteWeixinShown(true);
                        dismiss();
                    }
                });
                break;
            case 2:
                ((ImageView) findViewById(R.id.icon)).setImageResource(R.drawable.ic_group_invite_qq);
                ((TextView) findViewById(R.id.title)).setText(getContext().getString(R.string.group_invite_qq));
                ((TextView) findViewById(R.id.content)).setText(String.format(getContext().getString(R.string.group_invite_message_content), inviteCode));
                findViewById(R.id.iknown).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirmListener != null) {
                            confirmListener.onClick(v);
                        }
                        UserStore.setInviteQqShown(true);
                        dismiss();
                    }
                });
                break;
        }
    }

    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

}
