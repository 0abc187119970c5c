/*
 * Shows a dialog whose single button reads the "iknown" label followed by a seconds count, and
 * closes it when the count runs out or the button is tapped. startCountdown sets the starting
 * label and count, queues countdownTask on the handler one second later and shows the dialog. Each
 * tick relabels the button and queues itself again, and dismiss removes any tick still queued.
 */
package com.norvilia.withme.module.publish.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.ui.dialog.BaseDialog;

public class CountdownDialog extends BaseDialog{

  private TextView messageView;

  int countdownSeconds = 3;

  Handler handler = new Handler();

  // Ticks once per second and dismisses the dialog when the countdown reaches zero
  Runnable countdownTask = new Runnable() {
    @Override
    public void run() {
      // Stops ticking without dismissing once the dialog is hidden or its BaseActivity context is
      // being destroyed or finishing.
      if(isShowing() && (!(getContext() instanceof BaseActivity) || !((BaseActivity) getContext())
          .isDestroyedOrFinishing())) {
        if(countdownSeconds == 0){
          dismiss();
        }else {
          // The count is decremented before it is shown: starting from 3, the ticks show (2), (1)
          // and (0), and the last one is queued after only 300 ms. The run after that sees 0 and
          // dismisses.
          messageView.setText(getContext().getString(R.string.iknown) + "(" + (--countdownSeconds)
              + ")");
          handler.postDelayed(this, countdownSeconds == 0?300:1000);
        }
      }
    }
  };

  public CountdownDialog(Context context) {
    super(context);
    setContentView(R.layout.dialog_offline_save_node);

    messageView = (TextView) findViewById(R.id.message_dialog_iknown);

    messageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
  }

  public void startCountdown(int seconds){
    messageView.setText(getContext().getString(R.string.iknown) + "(" + seconds + ")");
    this.countdownSeconds = seconds;
    handler.postDelayed(countdownTask, 1000);
    super.show();
  }


  @Override
  public void dismiss() {
    super.dismiss();
    handler.removeCallbacks(countdownTask);
  }

}
