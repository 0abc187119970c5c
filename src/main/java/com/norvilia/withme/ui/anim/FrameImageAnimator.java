/*
 * Steps an ImageView through an array of drawable resource ids. playFrames clears any pending
 * message and posts one that carries a frame Runnable. FrameHandler runs that Runnable and reposts
 * it every frameInterval milliseconds while running is true. start sets the loop mode and the
 * finish listener before playing, and stop ends the cycle by clearing running. Frames step
 * forward, or backward after setForward(false).
 */
package com.norvilia.withme.ui.anim;

import android.os.Message;
import android.widget.ImageView;

import com.norvilia.withme.module.app.base.WeakHandler;

public class FrameImageAnimator {

    public interface FrameListener {
        void onFinished();
    }

    ImageView imageView;
    int[] frames;
    int frameInterval = 100;
    int frameIndex = 0;
    int defaultResId = 0;
    boolean loop = true;
    boolean running = false;
    boolean forward = true;

    FrameHandler handler = new FrameHandler(this);
    private FrameListener listener;

    private FrameImageAnimator(ImageView imageView, int[] frames) {
        this.imageView = imageView;
        this.frames = frames;
    }

    public static FrameImageAnimator create(ImageView imageView, int[] frames) {
        return new FrameImageAnimator(imageView, frames);
    }

    public FrameImageAnimator setFrameInterval(int frameInterval) {
        this.frameInterval = frameInterval;
        return this;
    }

    public void stop() {
        handler.removeMessages(0);
        if(defaultResId != 0) {
            imageView.setImageResource(defaultResId);
        }
        running = false;
        // Because loop is cleared here, calling playFrames directly after stop plays the frames
        // only once through.
        loop = false;
    }

    public void start(boolean playfrontframe, boolean loop, FrameListener listener) {
        this.loop = loop;
        this.listener = listener;
        playFrames(playfrontframe);
    }

    public void setForward(boolean forward) {
        this.forward = forward;
    }

    public void playFrames(boolean playFrontFrame) {
        if(imageView == null || frames == null || frames.length == 0) {
            return;
        }
        // With playFrontFrame false, playback resumes from the current frameIndex instead of the
        // first (or last) frame.
        if(playFrontFrame) {
            frameIndex = forward ? 0 : frames.length - 1;
        }

        handler.removeMessages(0);
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = new Runnable() {
            @Override
            public void run() {
                // running only turns true when a frame is shown, so isRunning stays false between
                // playFrames and the first handled message.
                running = true;
                frameIndex = frameIndex % frames.length;
                imageView.setImageResource(frames[frameIndex]);
                if(!loop && ((forward && frameIndex == frames.length-1) || (!forward && frameIndex == 0))) {
                    stop();
                    if(listener != null) {
                        listener.onFinished();
                    }
                }else {
                    // Adding frames.length - 1, then taking the modulo on the next run, steps back
                    // by one. With 5 frames, index 3 becomes 7 and then 7 % 5 = 2, and index 0
                    // becomes 4.
                    frameIndex += forward?1:frames.length - 1;
                }
            }
        };
        handler.sendMessage(msg);
    }

    public boolean isRunning() {
        return running;
    }

    static class FrameHandler extends WeakHandler<FrameImageAnimator> {

        public FrameHandler(FrameImageAnimator frameImageAnimator) {
            super(frameImageAnimator);
        }

        @Override
        public void handleWeakMessage(FrameImageAnimator frameImageAnimator, Message msg) {
            switch (msg.what) {
                case 0:
                    Runnable r = (Runnable) msg.obj;
                    r.run();
                    // When the Runnable has called stop, running is false, so the last frame of a
                    // non-looping run is not scheduled again.
                    if (!frameImageAnimator.running) {
                        break;
                    }
                    msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = r;
                    sendMessageDelayed(msg, frameImageAnimator.frameInterval);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Cancels the handler's messages and drops the view and the handler. start, stop and
     * playFrames all use the handler, so this must be the last call on the animator.
     */
    public void release() {
        imageView = null;
        handler.cancelAll();
        handler = null;
    }
}
