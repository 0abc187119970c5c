/*
 * A full-size tip dialog that closes on the first touch anywhere on its root view.
 */
package com.norvilia.withme.module.detailFix.popup;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.norvilia.withme.R;
import com.norvilia.withme.ui.dialog.BaseDialog;

public class SlideTipDialog extends BaseDialog {

    public SlideTipDialog(Context context) {
        super(context);
        setContentView(R.layout.popup_slide_tip_view);
        setFullSize();

        findViewById(R.id.root_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_MASK strips the pointer index bits, so the down action matches whatever
                // pointer data it carries.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        SlideTipDialog.this.dismiss();
                        break;
                }
                // Returning false leaves the touch unconsumed; the dismiss has already run on
                // ACTION_DOWN.
                return false;
            }
        });
    }

}
