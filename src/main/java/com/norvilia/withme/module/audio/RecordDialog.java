/*
 * A popup that hosts a RecordStatusView and relays its events to a RecordDialogListener. Touches
 * sent to onTouch go to the view. A timeout from the view dismisses the popup. Showing and
 * dismissing both notify the listener, and the dismiss call passes the view's final status.
 */
package com.norvilia.withme.module.audio;

import android.view.MotionEvent;
import android.view.View;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.ui.popup.BasePopupWindow;

public class RecordDialog extends BasePopupWindow implements View.OnTouchListener {

    RecordStatusView recordView;
    View touchView;
    RecordDialogListener listener;

    public RecordDialog(BaseActivity context) {
        super(context, R.layout.dialog_record_window);
        recordView = (RecordStatusView) findView(R.id.record_view);
        recordView.setStatusChangeListener(new RecordStatusView.StatusChangeListener() {
            @Override
            public void onStatusChanged(int status) {
                if (listener != null) {
                    listener.onStatusChanged(status);
                }
            }

            @Override
            public void onRecordTimeout(int status) {
                // The view sends this after a cancel, success or failure has been shown, so the
                // popup closes itself.
                dismiss();
            }
        });
    }

    public void setBorderLimit(boolean borderLimit) {
        recordView.setBorderLimit(borderLimit);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        recordView.handleTouch(event);

        // Returning false leaves the event unconsumed, so the touched view keeps its own handling.
        return false;
    }

    @Override
    public void showAtGravity(int gavity, int offsetX, int offsetY) {
        super.showAtGravity(gavity, offsetX, offsetY);

        if (listener != null) {
            listener.onShown();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Removing touchView's listener stops later touches from reaching this dialog after it
        // closes.
        if (touchView != null) {
            touchView.setOnTouchListener(null);
        }

        if (listener != null) {
            listener.onDismissed(recordView.getStatus());
        }
    }

    public void setListener(RecordDialogListener listener) {
        this.listener = listener;
    }

    public interface RecordDialogListener {

        void onShown();

        void onDismissed(int status);

        void onStatusChanged(int status);

    }

}
