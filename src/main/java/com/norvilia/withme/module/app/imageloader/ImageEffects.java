/*
 * Applies visual effects to an ImageView: a blur of a bitmap, either cached or freshly computed,
 * and an alpha fade-in of the view's drawable. Running fade animators are tracked by the view's
 * hash code, so a new fade on the same view replaces the previous one instead of racing it.
 */
package com.norvilia.withme.module.app.imageloader;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.widget.ImageView;

import com.norvilia.withme.module.app.listener.AnimatorAdapter;
import com.norvilia.withme.utils.FastBlurUtil;

public class ImageEffects {

    private static SparseArray<ObjectAnimator> animators = new SparseArray<ObjectAnimator>();

    public static void applyBlur(final ImageView imageView, final ImageOptions options, final Bitmap bitmap) {

        if(bitmap == null){
            imageView.setImageDrawable(null);
            return;
        }

        // Blurred results are cached under a key built from the view size, the image address and
        // the blur radius. The same image blurred for a view of another size is therefore computed
        // again.
        Bitmap bitmap1 = BitmapCache.getInstance().get(options.getBlurCacheKey(imageView));

        if(bitmap1 == null) {

            // On a miss the blur runs off the main thread, where the result is also cached. The
            // result is then shown and faded in with the blur duration back on the main thread.
            new AsyncTask<Bitmap,Void,Bitmap>(){

                @Override
                protected Bitmap doInBackground(Bitmap... params) {
                    return blur(params);
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    applyResult(result);
                }

                protected Bitmap blur(Bitmap... param){
                    Bitmap b = FastBlurUtil.blurBitmap(param[0],options.getBlurSize(),imageView);
                    BitmapCache.getInstance().put(options.getBlurCacheKey(imageView),b);
                    return b;
                }

                protected void applyResult(Bitmap result) {
                    imageView.setImageBitmap(result);
                    fadeIn(imageView,options.getBlurDur(),options.isTransparentBg());
                }

            }.execute(bitmap);
        }else {
            imageView.setImageBitmap(bitmap1);
            fadeIn(imageView,options.getBlurDur(),options.isTransparentBg());
        }
    }



    /**
     * 动画
     * @param imageView
     * @param duration
     */
    public static void fadeIn(final ImageView imageView, int duration,final boolean transparentBg) {

        // A zero or negative duration means no fade at all, and the drawable's alpha is left
        // untouched.
        if(duration <= 0){
            return;
        }

        if (imageView == null) {
            return;
        }

        Drawable drawable = imageView.getDrawable();

        if(drawable == null){
            return;
        }

        ObjectAnimator oa = animators.get(imageView.hashCode());

        if(oa != null){
            // Listeners are dropped before cancel, because cancel fires onAnimationEnd, which
            // would otherwise reset the background of a view whose new fade has not yet run.
            oa.removeAllListeners();
            oa.cancel();
        }

        imageView.clearAnimation();

        ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(drawable,"alpha",0,255);

        alphaAnimator.addListener(new AnimatorAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animators.remove(imageView.hashCode());
                if (transparentBg) {
                    if(imageView.getContext() != null){
                        imageView.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }
        });

        alphaAnimator.setDuration(duration)
                .start();

        animators.put(imageView.hashCode(),alphaAnimator);
    }

}
