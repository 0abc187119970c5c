/*
 * Shows a message dialog with a QQ group number for feedback; its button copies that number to the
 * clipboard and closes the dialog.
 */
package com.norvilia.withme.utils;

import android.app.Activity;
import android.view.View;

import com.norvilia.withme.ui.dialog.MessageDialog;

public class QqGroupDialogHelper {

    public static void showQqGroupDialog(final Activity activity) {
        final MessageDialog dialog = new MessageDialog(activity);
        dialog.setContent("请添加QQ群：123456789，@群主反馈问题")
                .setIknownButton("知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The number appears both here and in the dialog text; changing one means
                        // changing the other.
                        ClipboardHelper.copyToClipboard(activity, "123456789");
                        dialog.dismiss();
                    }
                })
                .show();
  }
}
