/*
 * Invite dialog whose texts and click handlers the caller fills in by view id; the cancel label is
 * underlined when the dialog is built.
 */
package com.norvilia.withme.module.timeline.group.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.ui.dialog.BaseDialog;
import com.norvilia.withme.utils.ViewUtil;

public class GroupInviteDialog extends BaseDialog {

    public GroupInviteDialog(Context activity) {
        super(activity);
        setContentView(R.layout.dialog_group_invite_dialog);
        ViewUtil.underlineText(((TextView) findViewById(R.id.dialog_cancel)));
    }

    public void setTextById(int id, String text) {
        TextView textView = ((TextView) findViewById(id));
        // An id not found in this layout is ignored instead of throwing.
        if (textView != null) textView.setText(text);
    }

    public void setClickListenerById(int id, View.OnClickListener listener) {
        View view = findViewById(id);
        // Missing views are skipped; a null listener is passed through to setOnClickListener.
        if (view != null) view.setOnClickListener(listener);
    }

}
