/*
 * Touch listener that decides between a tap and a long press using a 300 ms timer on the main
 * looper. A down event schedules the timer. If an up arrives first, onTap runs and the timer is
 * cancelled. Once the timer fires, onLongPress gets a copy of the down event. From then on every
 * later event in the gesture is also passed to onLongPress, so subclasses can follow the drag.
 */
package com.norvilia.withme.module.timeline.touch;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

public abstract class LongPressTouchListener implements View.OnTouchListener {

    /**
     * Reset on every down event; set only by the timer, from which point later events go to
     * onLongPress.
     */
    private boolean longPressed = false;
    Handler handler;

    public abstract void onLongPress(View v, MotionEvent event);

    public abstract void onTap(View v, MotionEvent event);


    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                longPressed = false;
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                } else {
                    // Drops a timer left over from an earlier gesture, so it cannot fire during
                    // this one.
                    handler.removeCallbacksAndMessages(null);
                }
                // The event is copied because the one passed in may be reused after onTouch
                // returns. The copy is recycled once the timer has used it.
                final MotionEvent down = MotionEvent.obtain(event);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        longPressed = true;
                        int action = down.getAction();
                        // The action is forced to ACTION_DOWN for the callback and then put back
                        // before the copy is recycled.
                        down.setAction(MotionEvent.ACTION_DOWN);
                        onLongPress(view, down);
                        down.setAction(action);
                        down.recycle();
                    }
                }, 300);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel never counts as a tap, and neither does an up that comes after the long
                // press has fired.
                if (!longPressed && event.getAction() == MotionEvent.ACTION_UP) {
                    onTap(view, event);
                }
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                break;
        }
        // After the long press fires, move, up and cancel events are all forwarded; the down event
        // is left out because the timer already delivered its copy.
        if (longPressed && event.getAction() != MotionEvent.ACTION_DOWN) {
            onLongPress(view, event);
        }
        return true;
    }

}
