/*
 * Shows upload progress for one or more nodes and then the result, switching between a progress
 * state, a save success state with a short auto-dismiss countdown, a save failure state that
 * offers retry, and a share success state. publishNodes registers a progress listener with
 * ProgressNotifier under getTaskId. It also builds pendingTask, which uploads the nodes through
 * UploadController and sends progress and a final status back through that notifier. The listener
 * turns every callback into a message for StatusHandler, so the views change only in
 * handleWeakMessage. dismiss unregisters the listener and drops the pending task.
 */
package com.norvilia.withme.module.publish.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalriria.uikit.log.Logger;
import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.module.app.base.WeakHandler;
import com.norvilia.withme.module.share.callback.ShareStatusCallback;
import com.norvilia.withme.module.upload.ProgressNotifier;
import com.norvilia.withme.module.upload.progress.ProgressManager;
import com.norvilia.withme.module.upload.file.NodeFile;
import com.norvilia.withme.module.upload.nodeupload.UploadController;
import com.norvilia.withme.ui.dialog.BaseDialog;
import com.norvilia.withme.ui.view.CircularProgressBar;
import com.norvilia.withme.utils.ScreenUtils;
import com.norvilia.withme.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PublishStatusDialog extends BaseDialog implements View.OnClickListener {

  private TextView explainText;

  private CircularProgressBar progressBar;

  private TextView progressText;

  private ImageView iconView;

  private TextView okButton;

  public static final int UPLOAD_MODE_PUBLISH = 0;

  public static final int UPLOAD_MODE_SHARE = 1;

  /**
   * Decides whether the background-upload button shows during progress. It also decides whether
   * the final status changes this dialog (publish) or goes to shareListener (share).
   */
  private int uploadMode = UPLOAD_MODE_PUBLISH;

  private ShareStatusCallback shareListener;

  /**
   * Kept so the retry button in the failure state can run the same upload again; dismiss clears
   * it.
   */
  private Runnable pendingTask;

  /**
   * Key under which this dialog's progress listener is registered and to which the upload
   * callbacks dispatch; dismiss removes the listener by the same key.
   */
  public int getTaskId(){
    return hashCode();
  }

  /**
   * Always moves to STATUS_PROGRESS (value 1), which lays out the progress view. setStatus does
   * nothing when the status is unchanged, so calling this while already in progress leaves the
   * button visibility as it was.
   */
  public void setUploadMode(int uploadMode) {
    this.uploadMode = uploadMode;
    setStatus(1);
  }

  /**
   * Single-button layout: shows the "iknown" button with the given title and hides the two-button
   * row. A null listener keeps whatever click handler is already attached.
   */
  public PublishStatusDialog setOkButton(String title, View.OnClickListener click) {
    ((TextView) findViewById(R.id.message_dialog_iknown)).setText(title);
    if (click != null) {
      findViewById(R.id.message_dialog_iknown).setOnClickListener(click);
    }
    findViewById(R.id.message_dialog_iknown).setVisibility(View.VISIBLE);
    findViewById(R.id.message_dialog_button_layout).setVisibility(View.GONE);
    return this;
  }

  /**
   * setCancelButton and setSureButton both switch to the two-button row and hide the single
   * button, so the last of the three setters called decides which layout is visible.
   */
  public PublishStatusDialog setCancelButton(String title, View.OnClickListener click) {
    ((TextView) findViewById(R.id.message_dialog_cancel)).setText(title);
    if (click != null) {
      findViewById(R.id.message_dialog_cancel).setOnClickListener(click);
    }
    findViewById(R.id.message_dialog_iknown).setVisibility(View.GONE);
    findViewById(R.id.message_dialog_button_layout).setVisibility(View.VISIBLE);
    return this;
  }

  public PublishStatusDialog setSureButton(String title, View.OnClickListener click) {
    ((TextView) findViewById(R.id.message_dialog_sure)).setText(title);
    if (click != null) {
      findViewById(R.id.message_dialog_sure).setOnClickListener(click);
    }
    findViewById(R.id.message_dialog_iknown).setVisibility(View.GONE);
    findViewById(R.id.message_dialog_button_layout).setVisibility(View.VISIBLE);
    return this;
  }


  public static final int STATUS_NONE = 0;
  public static final int STATUS_PROGRESS = 1;
  public static final int STATUS_SAVE_SUCCESS = 2;
  public static final int STATUS_SAVE_FAIL = 3;
  public static final int STATUS_SHARE_SUCCESS = 4;
  /**
   * Starts at STATUS_NONE, so the first setStatus call with any other value applies its layout.
   */
  private int status = STATUS_NONE;

  public int getStatus() {
    return status;
  }

  /**
   * Changes the views only when the status differs from the current one, so repeated progress
   * messages do not rebuild the buttons each time. An unlisted value is stored but changes no
   * views.
   */
  public void setStatus(int status) {
    if (this.status != status) {
      this.status = status;
      switch (status) {
        case STATUS_PROGRESS:
          explainText.setText(R.string.publish_node_upload);
          iconView.setImageResource(R.drawable.build_upload);
          progressBar.setPrimaryColor(Color.rgb(0x39, 0x89, 0xd3));
          // The single button dismisses through onClick. In share mode it is hidden, leaving no
          // button on screen while uploading.
          setOkButton(getContext().getString(R.string.publish_upload_behind), this);
          if (uploadMode == UPLOAD_MODE_PUBLISH) {
            okButton.setVisibility(View.VISIBLE);
          } else if (uploadMode == UPLOAD_MODE_SHARE) {
            okButton.setVisibility(View.GONE);
          }
          break;

        case STATUS_SAVE_SUCCESS:
          iconView.setImageResource(R.drawable.build_success);
          progressBar.setProgress(0);
          explainText.setText(R.string.publish_node_upload_success);
          setOkButton(getContext().getString(R.string.iknown), this);
          // Starts the auto-dismiss countdown at 2, placed ahead of other queued messages.
          // StatusHandler shows "(1)", then "(0)" 700 ms later, and dismisses 300 ms after that.
          Message publishMsg = Message.obtain();
          publishMsg.what = StatusHandler.MSG_PUBLISH_COUNTDOWN;
          publishMsg.obj = 2;
          statusHandler.sendMessageAtFrontOfQueue(publishMsg);

          break;

        case STATUS_SAVE_FAIL:
          iconView.setImageResource(R.drawable.build_fail);
          progressBar.setPrimaryColor(Color.rgb(0xec, 0x59, 0x5c));
          explainText.setText(R.string.network_is_not_available);
          setCancelButton(getContext().getString(R.string.back), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dismiss();
            }
          });
          // Retry goes back to the progress layout before running the saved upload again. After
          // dismiss pendingTask is null, and the tap does nothing.
          setSureButton(getContext().getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (pendingTask != null) {
                setStatus(STATUS_PROGRESS);
                pendingTask.run();
              }
            }
          });

          break;

        case STATUS_SHARE_SUCCESS:
          iconView.setImageResource(R.drawable.build_success);
          progressBar.setProgress(0);
          explainText.setText(R.string.publish_node_upload_share);
          // Hides both the single button and the two-button row, leaving no button on screen in
          // this state.
          findViewById(R.id.message_dialog_iknown).setVisibility(View.GONE);
          findViewById(R.id.message_dialog_button_layout).setVisibility(View.GONE);

          break;
      }
    }
  }

  public PublishStatusDialog(Context context) {
    super(context);
    setContentView(R.layout.dialog_publish_status_node);

    progressBar = (CircularProgressBar) findViewById(R.id.status_circular);
    progressBar.setBackgroundColor(context.getResources().getColor(R.color.app_black_alpha_22));
    progressBar.setCircleWidth(ScreenUtils.dpToPx(4.0F));
    progressBar.setProgress(0);
    progressText = (TextView) findViewById(R.id.status_progress);

    explainText = (TextView) findViewById(R.id.status_explain);
    okButton = (TextView) findViewById(R.id.message_dialog_iknown);
    iconView = (ImageView) findViewById(R.id.status_icon);

    findViewById(R.id.message_dialog_iknown).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.message_dialog_iknown:
        dismiss();
        break;
    }

  }

  /**
   * Besides closing, it releases what the upload and countdown paths use: the retry task, the
   * share listener, the button's click listener, the ProgressNotifier listener under getTaskId,
   * and statusHandler's queued work through cancelAll.
   */
  @Override
  public void dismiss() {
    super.dismiss();

    pendingTask = null;
    shareListener = null;
    if (okButton != null) {
      okButton.setOnClickListener(null);
    }

    ProgressNotifier.getInstance().removeListener(getTaskId());
    statusHandler.cancelAll();
  }

  public void setShareListener(ShareStatusCallback shareListener) {
    this.shareListener = shareListener;
  }

  /**
   * A null node yields an empty list, which publishNodes rejects with a toast.
   */
  public void publishNode(WMNode node, Activity activity) {
    List<WMNode> list = new ArrayList<WMNode>();
    if (node != null) {
      list.add(node);
    }
    publishNodes(list, activity);
  }

  public void publishNodes(final List<WMNode> nodes, Activity activity) {

    // Null or empty input returns before any listener is registered or any upload starts.
    if (nodes == null || nodes.size() == 0) {
      ToastUtil.showText("内容为空");
      return;
    }

    // Both callbacks only pack their values into messages, and StatusHandler changes the views
    // when it handles them. Progress travels as the array {total, progress}.
    ProgressNotifier.getInstance().addListener(getTaskId(), new ProgressNotifier.ProgressListener
        () {
      @Override
      public void onStatus(int status) {
        Logger.log("PublishDialog", "onCompleteUpdate (" + status + ")");
        Message msg = Message.obtain();
        msg.obj = status;
        msg.what = StatusHandler.MSG_STATUS_COMPLETE_UPDATE;
        statusHandler.sendMessage(msg);
      }

      @Override
      public void onProgress(int progress, int total) {
        Logger.log("PublishDialog", "onProgress (" + progress + "/" + total + ")");
        Message msg = Message.obtain();
        msg.obj = new Integer[]{total, progress};
        msg.what = StatusHandler.MSG_STATUS_PROGRESS_UPDATE;
        statusHandler.sendMessage(msg);
      }
    });

    // Builds one NodeFile per node from its native_id on every run, so a retry starts from new
    // NodeFile objects.
    pendingTask = new Runnable() {
      @Override
      public void run() {
        List<NodeFile> uploadFiles = new ArrayList<NodeFile>();
        for (int i = 0; i < nodes.size(); i++) {
          uploadFiles.add(new NodeFile(getContext(), nodes.get(i).native_id, 1));
        }
        UploadController.uploadTasks(uploadFiles, new ProgressManager.NodeBatchListener() {
          @Override
          public void onProgress(double percent) {
            // The batch reports a percentage, which is passed on as progress out of 100 after
            // truncating and capping, for example 57.8 becomes 57/100.
            ProgressNotifier.getInstance().dispatchProgress(getTaskId(), Math.min((int) percent,
                100), 100);
          }

          @Override
          public void onComplete(boolean isSuccess, List<NodeFile> list) {
            // 200 marks a successful upload, 0 a failure
            ProgressNotifier.getInstance().dispatchStatus(getTaskId(), isSuccess ? 200 : 0);
          }
        });
      }
    };

    // The first run is posted to statusHandler rather than run inline; a retry from the failure
    // state calls run directly.
    statusHandler.post(pendingTask);
  }

  /**
   * An instance field initialiser, so the handler exists before the constructor body runs.
   */
  StatusHandler statusHandler = new StatusHandler(this);

  /**
   * Applies queued completion, progress and countdown messages to the dialog handed to
   * handleWeakMessage; the message codes are private to this class.
   */
  static class StatusHandler extends WeakHandler<PublishStatusDialog> {

    private static final int MSG_STATUS_COMPLETE_UPDATE = 1;

    private static final int MSG_STATUS_PROGRESS_UPDATE = 2;

    private static final int MSG_PUBLISH_COUNTDOWN = 3;

    public StatusHandler(PublishStatusDialog obj) {
      super(obj);
    }

    @Override
    public void handleWeakMessage(PublishStatusDialog object, Message msg) {
      switch (msg.what) {
        case MSG_STATUS_COMPLETE_UPDATE:
          // In publish mode, 200 means success and any other status means failure. In share mode
          // the raw status goes to shareListener, if set, and the dialog's state is left
          // unchanged.
          int status = (Integer) msg.obj;
          if (object.uploadMode == UPLOAD_MODE_PUBLISH) {
            if (status == 200) {
              object.setStatus(PublishStatusDialog.STATUS_SAVE_SUCCESS);
            } else {
              object.setStatus(PublishStatusDialog.STATUS_SAVE_FAIL);
            }
          } else if (object.uploadMode == UPLOAD_MODE_SHARE) {
            if (object.shareListener != null) {
              object.shareListener.onResult(status);
            }
          }
          break;

        case MSG_STATUS_PROGRESS_UPDATE:
          Integer[] progress = (Integer[]) msg.obj;
          // The percentage is progress*100/total in integer math, for example 57 of 100 gives
          // "57%". A total of 0 shows "100%" instead of dividing by zero.
          if (progress[0] > 0) {
            object.progressText.setText(String.valueOf(progress[1] * 100 / progress[0]) + "%");
          } else {
            object.progressText.setText("100%");
          }
          object.setStatus(PublishStatusDialog.STATUS_PROGRESS);
          object.progressBar.setMax(progress[0]);
          object.progressBar.setProgress(progress[1]);
          break;

        case MSG_PUBLISH_COUNTDOWN:
          // Stops the countdown without dismissing if the dialog is no longer showing or its
          // BaseActivity context is being destroyed or finishing.
          if (!object.isShowing() || (object.getContext() instanceof BaseActivity && ((BaseActivity)
              object.getContext()).isDestroyedOrFinishing())) {
            return;
          }
          int countdown = (int) msg.obj;
          if (countdown == 0) {
            object.dismiss();
          } else {
            // The label shows the count left after this tick, so a message carrying 2 displays
            // "(1)" and queues 1.
            object.okButton.setText(object.getContext().getString(R.string.iknown) + "(" +
                (countdown - 1) + ")");
            Message countdownMsg = Message.obtain();
            countdownMsg.what = MSG_PUBLISH_COUNTDOWN;
            countdownMsg.obj = countdown - 1;
            // The last tick dismisses sooner
            sendMessageDelayed(countdownMsg, countdown - 1 == 0 ? 300 : 700);
          }
          break;
      }
    }
  }
}
