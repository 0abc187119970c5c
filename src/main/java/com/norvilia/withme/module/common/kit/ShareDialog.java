/*
 * Shows the share targets as a full-width sheet at the bottom of the screen and turns each tap
 * into a platform code for the listener.
 */
package com.norvilia.withme.module.common.kit;

import android.view.Gravity;
import android.view.View;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.ui.dialog.BaseDialog;

/**
 * Bottom sheet of share targets. A tap reports the platform code of ShareHelper.share: 1 WeChat,
 * 2 Moments, 3 Weibo, 4 QQ.
 */
public class ShareDialog extends BaseDialog implements View.OnClickListener {

    public interface ShareDialogListener {
        void onShare(int shareId);
    }

    private ShareDialogListener listener;

    public ShareDialog(BaseActivity activity) {
        super(activity);
        setContentView(R.layout.dialog_share_view);
        findViewById(R.id.share_weixin).setOnClickListener(this);
        findViewById(R.id.share_weixin_circle).setOnClickListener(this);
        findViewById(R.id.share_weibo).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
        // The cancel button matches no case in onClick, so it keeps shareId 0.
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    public void setOnShareListener(ShareDialogListener listener) {
        this.listener = listener;
    }

    public void showDialog() {
        // Set before show so the window opens already stretched to the screen width at the bottom.
        setGravityFullWidth(Gravity.BOTTOM);
        show();
    }

    @Override
    public void onClick(View v) {
        // 0 stands for any view without a platform, such as cancel, and only dismisses the dialog.
        // A platform tap leaves the dialog open and does nothing without a listener, so callers
        // dismiss it themselves.
        int shareId = 0;
        switch (v.getId()) {
            case R.id.share_weixin:
                shareId = 1;
                break;
            case R.id.share_weixin_circle:
                shareId = 2;
                break;
            case R.id.share_weibo:
                shareId = 3;
                break;
            case R.id.share_qq:
                shareId = 4;
                break;
        }
        if (shareId == 0) {
            dismiss();
        } else if (listener != null) {
            listener.onShare(shareId);
        }
    }
}
