/*
 * Ties a PopupWindow to a host BaseActivity so it is shown and dismissed only while that activity
 * is alive. Each show skips silently when the activity is destroyed or finishing, or when its
 * window lacks focus, and otherwise registers the popup with the activity; dismiss unregisters it.
 * When an animation target id is set, showAtLocation fades the content background in and slides
 * the target up, and dismiss plays the reverse before the platform dismiss runs. The dismissing
 * flag keeps repeated dismiss calls during that animation from starting a second one.
 */
package com.norvilia.withme.ui.popup;

import android.animation.ValueAnimator;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.utils.ScreenUtils;

public class BasePopupWindow extends PopupWindow {

    /**
     * Host activity; every show and dismiss checks it before touching the window, but the
     * constructors accept it without a null check.
     */
    private BaseActivity activity;

    /**
     * Id of a view inside the content to slide; the default 0 means no show or dismiss animation
     * at all.
     */
    private int animTargetId;

    // Guards against dismissing again while the dismiss animation is still running
    private boolean dismissing = false;

    public BasePopupWindow(BaseActivity activity, View view, int width,
                           int height, boolean focusable) {
        super(view, width, height, focusable);
        this.activity = activity;
        // Adjust-resize lets the popup shrink when the soft keyboard opens instead of being
        // covered by it.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public BasePopupWindow(BaseActivity activity, int resId) {
        // Inflated with a null parent, so the root's own layout_width/height attributes are not
        // applied; the popup size comes from the next constructor instead.
        this(activity, LayoutInflater.from(activity).inflate(resId, null));
    }

    public BasePopupWindow(BaseActivity activity, View contentView) {
        // Full-screen and not focusable by default; initPopup switches focus on afterwards.
        this(activity, contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                false);
    }

    public View findView(int viewId) {
        return getContentView().findViewById(viewId);
    }

    public <T extends View> T findViewOf(int viewId) {
        // Unchecked cast: a wrong T only fails with ClassCastException where the caller assigns
        // the result.
        return (T) findView(viewId);
    }

    public <T extends View> T bindClick(int viewId, View.OnClickListener listener) {
        // An unknown id yields null, so no listener is set and null is returned.
        View view = findView(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return (T) view;
    }

    private void notifyShown() {
        // Paired with removePopupWindow in dismiss, so the activity sees each popup between its
        // show and its dismiss.
        activity.addPopupWindow(this);
    }

    public void initPopup() {
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable());
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public void showCenter() {
        showAtGravity(Gravity.CENTER, 0, 0);
    }

    public void showAtGravity(int gravity, int x, int y) {
        if (activity == null || activity.isDestroyedOrFinishing())
            return;
        // Anchors to the activity's android.R.id.content view, with x and y as offsets from the
        // chosen gravity.
        showAtLocation((View) activity.findViewById(android.R.id.content), gravity, x, y);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Unlike showAtGravity this also needs window focus; on any failed check nothing is shown
        // or registered.
        if (activity == null || activity.isDestroyedOrFinishing() || !activity.isWindowFocused())
            return;
        // Cleared so a popup shown again after an earlier dismiss can be dismissed again.
        dismissing = false;
        super.showAtLocation(parent, gravity, x, y);
        notifyShown();
        // Only this show path animates; showAsDropDown never plays the slide-in.
        if (animTargetId != 0) {
            playShowAnimation();
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        if (activity == null || activity.isDestroyedOrFinishing() || !activity.isWindowFocused())
            return;
        dismissing = false;
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        notifyShown();
    }

    @Override
    public void dismiss() {
        if (dismissing) {
            return;
        }
        dismissing = true;
        if (activity == null || activity.isDestroyedOrFinishing())
            return;
        // Unregistered before the animation starts, so the activity stops tracking the popup while
        // it is still fading out.
        activity.removePopupWindow(this);
        if (animTargetId != 0) {
            // the animation resets the flag and dismisses when it ends
            playDismissAnimation();
        } else {
            super.dismiss();
            // Reset after an immediate dismiss so the next show/dismiss cycle is not blocked.
            dismissing = false;
        }
    }

    public void setAnimTargetId(int animTargetId) {
        this.animTargetId = animTargetId;
    }

    /**
     * Drives background alpha from 0 to 255 and the target's Y offset from transHeight down to 0
     * over 300 ms; at value 0.5 the alpha is 127 and the offset is half of transHeight. Both a
     * content background and the target view are needed, otherwise the popup appears without
     * animation.
     */
    private void playShowAnimation() {
        final Drawable drawable = getContentView().getBackground();
        final View target = getContentView().findViewById(animTargetId);
        if (target == null || drawable == null)
            return;
        final int transHeight = ScreenUtils.dpToPx(250);
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.setDuration(300);
        // 为ValueAnimator 增加更新事件的监听，当属性值改变时会回调onAnimationUpdate()
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                drawable.setAlpha((int) (255 * value));
                target.setTranslationY(transHeight * (1 - value));
            }
        });
        va.start();
    }

    private void playDismissAnimation() {
        final Drawable drawable = getContentView().getBackground();
        final View target = getContentView().findViewById(animTargetId);
        // Without a background or target there is nothing to animate, so the window closes at
        // once.
        if (target == null || drawable == null) {
            super.dismiss();
            return;
        }
        final int transHeight = ScreenUtils.dpToPx(240);
        ValueAnimator va = ValueAnimator.ofFloat(1, 0);
        va.setDuration(300);
        // 为ValueAnimator 增加更新事件的监听，当属性值改变时会回调onAnimationUpdate()
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                drawable.setAlpha((int) (255 * value));
                target.setTranslationY(transHeight * (1 - value));
                // The value runs from 1 down to 0, so this fires on the first frame below 0.01 and
                // at the latest on the final frame at 0; the flag is cleared first so later shows
                // can be dismissed.
                if (value < 0.01) {
                    dismissing = false;
                    // Calls PopupWindow's dismiss directly; this class's own dismiss would
                    // unregister again and restart the animation.
                    BasePopupWindow.super.dismiss();
                }
            }
        });
        va.start();
    }

}
