/*
 * A bottom sheet that shows the user's identify code and wires four buttons. WeChat and QQ share
 * the invite link through the social library's ShareHelper. Copy puts the same link on the
 * clipboard and shows a toast, and cancel only closes. Every button dismisses the dialog after its
 * action.
 */
package com.norvilia.withme.module.timeline.common.dialog;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.norvilia.social.share.SHARE_MEDIA;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.module.common.kit.ShareManagerHolder;
import com.norvilia.withme.module.share.callback.ShareResultListener;
import com.norvilia.withme.module.timeline.common.InviteUrlHelper;
import com.norvilia.withme.ui.dialog.BaseDialog;
import com.norvilia.withme.utils.ClipboardHelper;
import com.norvilia.withme.utils.ToastUtil;

/**
 * Offers the user's own ME code and invite link: share it to WeChat or QQ, or copy it.
 */
public class SharePromptDialog extends BaseDialog {

    /**
     * Taken synchronously from ShareManagerHolder in the constructor; its ready callback is left
     * empty, so this field is the only handle on the helper.
     */
    private com.norvilia.social.ShareHelper shareManager;

    public SharePromptDialog(BaseActivity activity) {
        super(activity);
        setContentView(R.layout.dialog_share_prompt_view);
        setGravityFullWidth(Gravity.BOTTOM);
        shareManager = new ShareManagerHolder(activity) {
            @Override
            public void onShareManagerReady(com.norvilia.social.ShareHelper manager) {
            }
        }.getShareManager();

        ((TextView) findViewById(R.id.identify_code)).setText(UserStore.getIdentifyCode());
        findViewById(R.id.share_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SHARE_MEDIA.WEIXIN);
            }
        });
        findViewById(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SHARE_MEDIA.QQ);
            }
        });
        findViewById(R.id.share_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the same invite address that share() sends, built fresh on each tap.
                ClipboardHelper.copyToClipboard(getContext(), InviteUrlHelper.buildInviteUrl());
                ToastUtil.showText("链接已复制到剪贴板");
                dismiss();
            }
        });
        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Sets the target, title and text again before each share, so every share uses the current
     * nickname and a freshly built invite address.
     */
    private void share(SHARE_MEDIA platform) {
        // The social library shows targetUrl as the title and sends text as the link.
        shareManager.setTargetUrl(UserStore.getNickName() + " " + getContext().getString(R.string.share_prompt_inviting));
        shareManager.setTitle(getContext().getString(R.string.share_prompt_title));
        shareManager.setText(InviteUrlHelper.buildInviteUrl());
        // Shares with no image, and the dialog closes at once without waiting for the share
        // outcome, which is left to ShareResultListener.
        shareManager.shareWithoutMedia(platform, new ShareResultListener());
        dismiss();
    }
}
