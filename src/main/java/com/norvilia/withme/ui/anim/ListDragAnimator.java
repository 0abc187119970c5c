/*
 * Slides the drag view's text layout sideways with two ValueAnimators and reports a matching scale
 * to a ScaleListener. Once the drag view has a width, a global layout listener records the
 * layout's resting left edge and the maximum offset, so expand and collapse depend on that first
 * layout. expand moves the layout up to maxOffset pixels left (forward) or right of its resting
 * edge while growing the scale; collapse brings it back to the resting edge and shrinks the scale.
 * Each one cancels the other before starting, and direction tells collapse which side it is
 * returning from.
 */
package com.norvilia.withme.ui.anim;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import com.dalriria.uikit.log.Logger;
import com.norvilia.withme.R;
import android.animation.AnimatorListenerAdapter;
import com.norvilia.withme.ui.view.ListDragView;

public class ListDragAnimator {

    public interface ScaleListener {
        void onScaleChanged(float scale, Animation animation);
    }

    private int parentWidth, parentHeight;
    private LinearLayout textLayout;
    private ListDragView dragView;
    /**
     * 0 when idle, 1 while expanding forward (leftward), 2 while expanding the other way.
     */
    private int direction;
    private ValueAnimator expandAnimator, collapseAnimator;
    private int beginPos, startPos, endPos, currentPos;
    private int retainWidth;
    /**
     * Upper bound in pixels for the slide; at the first layout it is lowered to half of the spare
     * width.
     */
    private int maxOffset = 250;
    /**
     * Last scale sent to the listener. It is the start value of the next ScaleAnimation and is
     * used to skip repeated scales.
     */
    private float lastScale;

    public ListDragAnimator(ListDragView view) {
        bindDragView(view);
    }

    private void bindDragView(ListDragView view) {
        dragView = view;
        dragView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // An exception here is caught before the listener is removed, so the listener
                // stays registered and tries again at the next layout.
                try{
                    if (dragView.getWidth() > 0) {
                        parentWidth = dragView.getWidth();
                        parentHeight = dragView.getHeight();
                        retainWidth = parentWidth - textLayout.getWidth();
                        beginPos = startPos = currentPos = textLayout.getLeft();
                        // Example: a parent 600 px wide and a text layout 400 px wide give
                        // retainWidth 200 and maxOffset min(250, 100) = 100. With a left edge of
                        // 150, the forward end is 50.
                        maxOffset = Math.min(maxOffset, retainWidth / 2);
                        endPos = startPos - maxOffset;
                        Logger.log("animate", "forward: mParentWidth=" + parentWidth + ",mRetainWidth=" + retainWidth + "," + "" +
                                "mBeginPos=" + textLayout.getLeft());
                        removeLayoutListener(dragView, this);
                    }
                }catch (Exception e) {

                }

            }
        });

        textLayout = (LinearLayout) dragView.findViewById(R.id.drag_text_layout);

        expandAnimator = new ValueAnimator();
        expandAnimator.setDuration(300);
        expandAnimator.setInterpolator(new DecelerateInterpolator());

        collapseAnimator = new ValueAnimator();
        collapseAnimator.setDuration(300);
        collapseAnimator.setInterpolator(new DecelerateInterpolator());

        expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                expandAnimator.removeAllListeners();
                direction = 0;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                expandAnimator.removeAllListeners();
                direction = 0;
            }
        });
        collapseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                collapseAnimator.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                collapseAnimator.removeAllListeners();
            }
        });
    }

    @SuppressWarnings("deprecation")
    public void removeLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener mLayoutListener) {
        // removeOnGlobalLayoutListener exists only from API 16 (JELLY_BEAN); older releases need
        // the deprecated name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutListener);
        } else {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        }
    }

    public void expand(boolean forward, final ScaleListener listener) {
        // A call made while an expand is running is ignored, so repeated drag events don't restart
        // the slide.
        if (!expandAnimator.isStarted()) {
            cancelCollapse();
            direction = forward?1:2;
            if (direction == 1) {
                // If the layout already sits left of its resting edge, the slide continues from
                // there instead of jumping back to beginPos.
                startPos = Math.min(beginPos, currentPos);
                endPos = beginPos - maxOffset;
            } else {
                startPos = Math.max(beginPos, currentPos);
                endPos = beginPos + maxOffset;
            }
            expandAnimator.setIntValues(startPos, endPos);
            expandAnimator.removeAllUpdateListeners();
            expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentPos = (int) animation.getAnimatedValue();
                    // The scale grows from 1 at startPos to 1.4 at endPos. From 150 to 50, a
                    // current position of 100 is progress 0.5 and gives 1 + 0.5 / 2.5 = 1.2. Equal
                    // ends give 1 and avoid a division by zero.
                    float scale = endPos == startPos ? 1f : 1 + ((float) (currentPos - startPos)) / (endPos - startPos) / 2.5f;
                    if (scale != lastScale) {
                        // createScaleAnimation reads lastScale, so it must run before lastScale is
                        // updated; that way the animation starts from the previous scale.
                        listener.onScaleChanged(scale, createScaleAnimation(scale));
                        lastScale = scale;
                    }
                    textLayout.setX(currentPos);
                    textLayout.invalidate();
                }
            });
            expandAnimator.start();
        }
    }

    public void cancelExpand() {
        if (expandAnimator != null && expandAnimator.isStarted()) {
            expandAnimator.cancel();
            direction = 0;
        }
    }

    public void collapse(final ScaleListener listener) {
        if (!collapseAnimator.isStarted()) {
            // direction must be read before cancelExpand, which resets it to 0.
            int lastDirection = direction;
            cancelExpand();
            if (lastDirection == 1) {
                // endPos still holds the expand target here, so the return starts from the current
                // position but never from beyond that target.
                startPos = Math.max(endPos, currentPos);
                endPos = beginPos;
            } else {
                startPos = Math.min(endPos, currentPos);
                endPos = beginPos;
            }

            collapseAnimator.setIntValues(startPos, endPos);
            collapseAnimator.removeAllUpdateListeners();
            collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentPos = (int) animation.getAnimatedValue();
                    // Mirror of the expand formula: 1.4 at the first value, falling to 1 when the
                    // layout is back at beginPos.
                    float scale = endPos == startPos ? 1f : 1 + (1f - (float) (currentPos - startPos) / (endPos - startPos)) / 2.5f;
                    if (scale != lastScale) {
                        listener.onScaleChanged(scale, createScaleAnimation(scale));
                        lastScale = scale;
                    }
                    textLayout.setX(currentPos);
                    textLayout.invalidate();
                }
            });
            collapseAnimator.start();
        }
    }

    public void cancelCollapse() {
        if (collapseAnimator != null && collapseAnimator.isStarted()) {
            collapseAnimator.cancel();
        }
    }

    private Animation createScaleAnimation(float scale) {
        // Scales about the view's centre from the last reported scale to the new one; fillAfter
        // keeps the new size once the 40 ms run ends.
        Animation animation = new ScaleAnimation(lastScale, scale, lastScale, scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setDuration(40);
        return animation;
    }
}
