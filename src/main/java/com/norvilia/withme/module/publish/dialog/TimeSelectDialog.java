/*
 * Wraps a DateTimePicker in a dialog. A selection goes to the listener set through
 * setTimeListener, if any, and then closes the dialog. reset drops that listener and calls the
 * picker's release.
 */
package com.norvilia.withme.module.publish.dialog;

import android.content.Context;

import com.norvilia.withme.R;
import com.norvilia.withme.module.publish.view.DateTimePicker;
import com.norvilia.withme.ui.dialog.BaseDialog;

public class TimeSelectDialog extends BaseDialog {

  DateTimePicker timePicker;

  DateTimePicker.OnTimeSelectListener timeListener;

  public TimeSelectDialog(Context context) {
    super(context);
    setContentView(R.layout.dialog_time_select_view);

    timePicker = new DateTimePicker(findViewById(R.id.dialog_root_view));
    timePicker.setSelectListener(new DateTimePicker.OnTimeSelectListener() {
      @Override
      public void onSelected(long time) {
        if(timeListener != null){
          timeListener.onSelected(time);
        }
        // Dismisses after forwarding the time, even when no listener is set.
        TimeSelectDialog.this.dismiss();
      }
    });
  }

  public void setTime(Long time){
    timePicker.setTime(time);
  }

  public void setTimeListener(DateTimePicker.OnTimeSelectListener timeListener) {
    this.timeListener = timeListener;
  }

  public void reset(){
    timeListener = null;
    timePicker.release();
  }
}
