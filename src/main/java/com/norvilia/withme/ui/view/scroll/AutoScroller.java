/*
 * Scrolls a ListView continuously by reposting one runnable on a Handler every 20 ms frame until
 * it is stopped. startScroll sets the step size and direction and posts the task only when it is
 * not already running. stopScroll zeroes the distance and speed and removes the pending post, so
 * the next start begins again from zero acceleration.
 */
package com.norvilia.withme.ui.view.scroll;

import android.os.Handler;
import android.widget.ListView;

public class AutoScroller
{
    private ListView listView;
    private int distance;
    private int frameDelay = 20;
    private boolean running = false;
    /**
     * Grows by 0.005 each frame while below 5, so the push reaches its cap after about 1000
     * frames.
     */
    private float speed = 0;
    private Handler handler = new Handler();

    Runnable scrollTask = new Runnable()
    {
        @Override
        public void run()
        {
            if (listView != null)
            {
                if (speed < 5)
                {
                    speed += 0.005f;
                }
                // Each frame scrolls 20 times the accelerated step, cast to int; for example,
                // distance -2 with speed 1 gives -3 and scrolls -60 pixels.
                listView.smoothScrollBy((int) (20 * accelerate(distance, speed)), frameDelay);
                handler.postDelayed(this, frameDelay);
            }
        }

        // Pushes the step away from zero by the speed and keeps its sign, so a zero distance
        // yields no scroll.
        private float accelerate(int distance, float speed)
        {
            if (distance < 0)
            {
                return distance - Math.abs(speed);
            }
            else if (distance > 0)
            {
                return distance + Math.abs(speed);
            }
            return 0;
        }
    };

    public AutoScroller(ListView listView)
    {
        this.listView = listView;
    }

    /**
     * A second call while running only changes the distance, and the running flag keeps a second
     * copy of the task from being posted.
     */
    public void startScroll(int distance)
    {
        this.distance = distance;
        if (!running)
        {
            running = true;
            handler.post(scrollTask);
        }
    }

    public void stopScroll()
    {
        distance = 0;
        speed = 0;
        handler.removeCallbacks(scrollTask);
        running = false;
    }
}
