/*
 * Shows the progress of an upload followed by a send step, using a progress ring, a status image,
 * text and configurable buttons. bindUpload registers a listener with ProgressNotifier. Its
 * callbacks post messages to LoadingHandler: progress messages put the dialog in state 0, and
 * status messages move it to state 1 on 200 or to state 3 otherwise. Entering state 1 runs the
 * pending action if setSendReady(true) was already called. setSendReady also runs the action
 * itself once the dialog has left states 0 and 3. The action therefore starts after both the
 * upload has succeeded and the caller is ready, in either order.
 */
package com.norvilia.withme.module.share.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.module.app.base.WeakHandler;
import com.norvilia.withme.module.upload.ProgressNotifier;
import com.norvilia.withme.ui.dialog.BaseDialog;
import com.norvilia.withme.ui.view.CircularProgressBar;
import com.norvilia.withme.utils.ScreenUtils;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class LoadingDialog extends BaseDialog implements View.OnClickListener {

    private CircularProgressBar progressRing;
    private ImageView statusImage;
    private TextView statusText;
    private MaterialProgressBar sendingProgress;
    private boolean sendReady = false;
    private Runnable pendingAction;
    private int currentState;
    /**
     * Receives the listener's messages and applies them to the dialog passed into
     * handleWeakMessage.
     */
    LoadingHandler handler = new LoadingHandler(this);

    public LoadingDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_share_loading_view);

        progressRing = (CircularProgressBar) findViewById(R.id.circular);
        progressRing.setBackgroundColor(context.getResources().getColor(R.color.app_black_alpha_22));
        progressRing.setCircleWidth(ScreenUtils.dpToPx(4.0F));

        progressRing.setProgress(0);

        sendingProgress = (MaterialProgressBar) findViewById(R.id.loading_progress);
        sendingProgress.setProgressTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.app_blue)));

        statusImage = (ImageView) findViewById(R.id.success_image);

        statusText = (TextView) findViewById(R.id.txt1);

        findViewById(R.id.message_dialog_cancel).setOnClickListener(this);
        findViewById(R.id.message_dialog_sure).setOnClickListener(this);
        findViewById(R.id.message_dialog_iknown).setOnClickListener(this);

        // The listener is built here but registered only by bindUpload. Its callbacks touch no
        // views; they hand values to the handler as messages. what 2 carries {max, progress} and
        // what 1 carries the status code.
        uploadListener = new ProgressNotifier.ProgressListener() {
            @Override
            public void onProgress(int progress, int max) {
                Message message = Message.obtain();
                message.obj = new Integer[]{max, progress};
                message.what = 2;
                handler.sendMessage(message);
            }

            @Override
            public void onStatus(int status) {
                Message message = Message.obtain();
                message.obj = status;
                message.what = 1;
                handler.sendMessage(message);
            }
        };


        // Starts in the uploading state with the ring at 0.
        setState(0);
    }

    static class LoadingHandler extends WeakHandler<LoadingDialog> {
        public LoadingHandler(LoadingDialog loadingDialog) {
            super(loadingDialog);
        }

        @Override
        public void handleWeakMessage(LoadingDialog loadingDialog, Message msg) {
            switch (msg.what) {
                case 1:
                    // Only status 200 counts as success; any other code, for example 500, shows
                    // the failure state.
                    int status = (int) msg.obj;
                    if (status == 200) {
                        loadingDialog.setState(1);
                    } else {
                        loadingDialog.setState(3);
                    }
                    break;
                // Example: onProgress(30, 120) arrives as {120, 30}, setting the ring's max to 120
                // and its progress to 30.
                case 2:
                    loadingDialog.setState(0);
                    // value[0] is the max, value[1] the current progress
                    Integer[] value = (Integer[]) msg.obj;
                    if (loadingDialog.progressRing.getVisibility() != View.VISIBLE) {
                        loadingDialog.setState(0);
                    }
                    loadingDialog.progressRing.setMax(value[0]);
                    loadingDialog.progressRing.setProgress(value[1]);

                    break;
            }
        }
    }

    /**
     * Until this is called with the upload's task id, the dialog stays in state 0 with the ring at
     * zero.
     */
    public void bindUpload(int taskId) {
        ProgressNotifier.getInstance().addListener(taskId, uploadListener);
    }


    private ProgressNotifier.ProgressListener uploadListener;


    public LoadingDialog setCancelButton(int title, View.OnClickListener clickListener) {
        return setCancelButton(getContext().getString(title), clickListener);
    }

    /**
     * Showing the cancel or confirm button hides the single acknowledge button and shows the
     * two-button row. A null listener keeps the default one, which dismisses the dialog.
     */
    public LoadingDialog setCancelButton(String title, View.OnClickListener clickListener) {
        ((TextView) findViewById(R.id.message_dialog_cancel)).setText(title);
        if (clickListener != null) {
            findViewById(R.id.message_dialog_cancel).setOnClickListener(clickListener);
        }
        findViewById(R.id.message_dialog_iknown).setVisibility(View.GONE);
        findViewById(R.id.message_dialog_button_layout).setVisibility(View.VISIBLE);

        return this;
    }

    public LoadingDialog setConfirmButton(int title, View.OnClickListener clickListener) {
        return setConfirmButton(getContext().getString(title), clickListener);
    }

    public LoadingDialog setConfirmButton(String title, View.OnClickListener clickListener) {
        ((TextView) findViewById(R.id.message_dialog_sure)).setText(title);
        if (clickListener != null) {
            findViewById(R.id.message_dialog_sure).setOnClickListener(clickListener);
        }

        findViewById(R.id.message_dialog_iknown).setVisibility(View.GONE);
        findViewById(R.id.message_dialog_button_layout).setVisibility(View.VISIBLE);

        return this;
    }

    /**
     * The reverse of the two methods above: only the acknowledge button is shown.
     */
    public LoadingDialog setKnownButton(String title, View.OnClickListener clickListener) {
        ((TextView) findViewById(R.id.message_dialog_iknown)).setText(title);
        if (clickListener != null) {
            findViewById(R.id.message_dialog_iknown).setOnClickListener(clickListener);
        }

        findViewById(R.id.message_dialog_iknown).setVisibility(View.VISIBLE);
        findViewById(R.id.message_dialog_button_layout).setVisibility(View.GONE);

        return this;
    }


    /**
     * 0: uploading, 1: waiting to send, 2: sent, 3: failed.
     */
    public void setState(int state) {
        // currentState is recorded before the views change, so that setSendReady can tell whether
        // the upload is still running or has failed.
        currentState = state;

        switch (state) {
            case 0:
                sendingProgress.setVisibility(View.GONE);
                statusImage.setVisibility(View.VISIBLE);
                statusImage.setImageResource(R.drawable.build_upload);
                progressRing.setVisibility(View.VISIBLE);
                progressRing.setPrimaryColor(Color.rgb(57, 137, 211));
                statusText.setText("正在上传中");
                break;
            // Resets the ring to 0 but keeps the colour set by the previous state.
            case 2:
                sendingProgress.setVisibility(View.GONE);
                statusImage.setVisibility(View.VISIBLE);
                statusImage.setImageResource(R.drawable.build_success);
                progressRing.setVisibility(View.VISIBLE);
                progressRing.setProgress(0);
                statusText.setText("发送完成");
                break;
            case 3:
                sendingProgress.setVisibility(View.GONE);
                statusImage.setVisibility(View.VISIBLE);
                statusImage.setImageResource(R.drawable.build_fail);
                progressRing.setVisibility(View.VISIBLE);
                progressRing.setPrimaryColor(Color.rgb(236, 89, 92));
                statusText.setText("网络连接失败或本地图片丢失，请检查");
                break;
            case 1:
                sendingProgress.setVisibility(View.VISIBLE);
                statusImage.setVisibility(View.GONE);
                progressRing.setVisibility(View.GONE);
                statusText.setText("等待发送");

                // This is the second gate for the pending action: it runs here only if the caller
                // already signalled readiness through setSendReady.
                if (sendReady && pendingAction != null) {
                    pendingAction.run();
                }
                break;
        }
    }

    /**
     * If state 1 is reached before an action is set, nothing runs until setSendReady(true) is
     * called. With the status image then hidden, that call runs the action directly.
     */
    public void setPendingAction(Runnable pendingAction) {
        this.pendingAction = pendingAction;
    }

    /**
     * In states 0 and 3 only the flag is set; the action runs once the upload succeeds. If the
     * status image is visible (state 2), this switches to state 1, which runs the action. If the
     * image is hidden, the dialog is already in state 1, so the action runs directly.
     */
    public void setSendReady(boolean sendReady) {
        this.sendReady = sendReady;
        if (sendReady && pendingAction != null && currentState != 0 && currentState != 3) {
            if(statusImage.getVisibility() == View.VISIBLE){
                setState(1);
            }else{
                pendingAction.run();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The three default button listeners only dismiss. A listener passed to a button setter
        // replaces this one for that button.
        switch (v.getId()) {
            case R.id.message_dialog_iknown:
            case R.id.message_dialog_cancel:
            case R.id.message_dialog_sure:
                dismiss();
                break;
        }
    }
}
