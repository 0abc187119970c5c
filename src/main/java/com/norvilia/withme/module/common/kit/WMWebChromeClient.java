/*
 * Drives a web page's progress bar and swaps the WebView for any custom view the page shows. The
 * first progress callback shows the bar and starts a runnable that reposts itself and creeps the
 * bar forward. Each callback pulls the shared currProgress toward 100, and clear cancels the
 * runnable's pending posts.
 */
package com.norvilia.withme.module.common.kit;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.norvilia.withme.module.app.base.CancellableHandler;

public class WMWebChromeClient extends WebChromeClient {

    private ProgressBar progressbar;
    /**
     * -1 marks that no progress has been reported yet; both onProgressChanged and the runnable
     * write this value.
     */
    private int currProgress = -1;
    private CancellableHandler mHandler = new CancellableHandler();
    private View myView = null;
    private WebView mWebView;

    // Creeps the bar up to 80 on its own; past that it waits for the page to reach 100 and then fades the bar out.
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (currProgress < 80) {
                progressbar.setProgress(currProgress);
                // The delay grows with progress: 40 ms per step below 20, then twice the value,
                // for example 100 ms when it reaches 50.
                int time = 40;
                currProgress++;
                if (currProgress >= 20) {
                    time = currProgress * 2;
                }
                mHandler.postDelayed(runnable, time);
            } else if (currProgress == 100) {
                AlphaAnimation alpaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alpaAnimation.setDuration(250);
                alpaAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(
                            Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(
                            Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        progressbar.setVisibility(View.GONE);
                    }
                });
                progressbar.startAnimation(alpaAnimation);
            } else {
                // Polling every 10 ms keeps the runnable alive, so it can start the fade as soon
                // as a callback sets 100.
                mHandler.postDelayed(runnable, 10);
            }

        }
    };

    public WMWebChromeClient(WebView webView, ProgressBar progressbar) {
        this.progressbar = progressbar;
        mWebView = webView;
    }

    public void onProgressChanged(WebView view, int newProgress) {

        if (currProgress < 0) {
            currProgress = 0;
            if (progressbar.getVisibility() == View.GONE
                    || progressbar.getVisibility() == View.INVISIBLE) {
                progressbar.setVisibility(View.VISIBLE);
            }
            mHandler.postDelayed(runnable, 200);

        }
        // Moves the bar by the reported fraction of the distance still left to 100. From 0, a
        // report of 50 gives 50, and a second report of 50 gives 100 - 50 * 0.5 = 75. A report of
        // 100 always lands on 100.
        currProgress = 100 - (int) ((100 - currProgress) * (1 - (double) newProgress / 100));
        progressbar.setProgress(currProgress);
        super.onProgressChanged(view, newProgress);
    }

    public void clear() {
        mHandler.cancelAll();
    }

    /**
     * Removes the WebView from its parent and adds the custom view in its place; the parent must
     * be a ViewGroup.
     */
    public void onShowCustomView(View view, CustomViewCallback callback) {
        ViewGroup parent = (ViewGroup) mWebView.getParent();
        parent.removeView(mWebView);
        parent.addView(view);
        myView = view;
        myView.setBackgroundColor(Color.BLACK);
    }

    public void onHideCustomView() {

        // Restores the WebView only when a custom view is showing, so a hide call without a prior
        // show does nothing.
        if (myView != null) {

            ViewGroup parent = (ViewGroup) myView.getParent();
            parent.removeView(myView);
            parent.addView(mWebView);
            myView = null;
        }
    }
}
