/*
 * A full-screen popup that shows a red packet or a coupon from a BriberyMoneyWrapper. It shows the
 * description, the value with its digits enlarged, and the expiry date. The close button logs an
 * event, notifies the listener and dismisses. The draw button only logs and notifies, so closing
 * after a draw is up to the listener. showCenter adds a pop-in scale and fade animation.
 */
package com.norvilia.withme.module.telchat.home.popup;

import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.module.telchat.model.BriberyMoneyWrapper;
import com.norvilia.withme.ui.popup.BasePopupWindow;
import com.norvilia.withme.utils.DateUtils;

public class BriberyMoneyPopup extends BasePopupWindow {

    /**
     * onDraw and onClose each get the wrapper and the button that was tapped.
     */
    public static interface BriberyActionListener {
        void onDraw(BriberyMoneyWrapper wrapper, View clickView);
        void onClose(BriberyMoneyWrapper wrapper, View clickView);
    }

    private View closeButton;

    private View drawButton;

    private View rootView;

    private BriberyActionListener listener;

    public void setListener(BriberyActionListener listener) {
        this.listener = listener;
    }

    public BriberyMoneyPopup(BaseActivity activity, final BriberyMoneyWrapper wrapper) {
        this(activity, R.layout.dialog_bribery_money_view, wrapper);
    }

    public BriberyMoneyPopup(BaseActivity activity, int layoutId, final BriberyMoneyWrapper wrapper) {
        // The -1, -1 sizes are MATCH_PARENT, so the popup covers the whole window. It is made
        // focusable and given a non-null background so that it takes key and touch input.
        super(activity, LayoutInflater.from(activity).inflate(layoutId, null), -1, -1, false);
        this.setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());

        this.rootView = findViewOf(R.id.root);

        final ImageView bgView = (ImageView) findViewOf(R.id.background);
        // Type 1 uses the red packet background, and every other type uses the coupon background.
        bgView.setImageResource(wrapper.getType() == 1 ? R.drawable.bribery_money : R.drawable.dialog_coupon_bg);
        ((TextView)findViewOf(R.id.title)).setText(wrapper.getDesc());
        SpannableString valueString = new SpannableString("" + String.valueOf(wrapper.getValue()) + (wrapper.getType() == 1 ? "" : ""));
        // The 35 dip size, where the true flag means dip units, covers as many leading characters
        // as the value's decimal string has. For example, a value of 20 enlarges characters 0 to
        // 2.
        valueString.setSpan(new AbsoluteSizeSpan(35, true), 0, String.valueOf(wrapper.getValue()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView)findViewOf(R.id.desc)).setText(valueString);
        // The expiry date is formatted by DateUtils.parseDate and then appended after the
        // localized expiry prefix.
        String expDate = DateUtils.parseDate(wrapper.getExpDate(), "");
        ((TextView)findViewOf(R.id.exp_date)).setText(ResourceUtils.getString(R.string.bribery_exp_date) + expDate);
        // closeButton is read inside its own handler. That works because bindClick returns and
        // assigns it before any click can happen.
        closeButton = bindClick(R.id.close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgent.logEvent("TEL_CHAT_HONGBAO_CLOSE");
                if(listener != null) listener.onClose(wrapper, closeButton);
                dismiss();
            }
        });
        // There is no dismiss here. The popup stays open until the listener or the close button
        // closes it.
        drawButton = bindClick(R.id.draw, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgent.logEvent("TEL_CHAT_HONGBAO_CLICK");
                if(listener != null) listener.onDraw(wrapper, drawButton);
            }
        });
    }

    /**
     * Starts after the window is shown. Scale grows from 0 to 1.1 over 300 ms, then a second scale
     * from 1 to 0.9 runs from 300 to 400 ms, while alpha fades from 0.4 to 1 over 400 ms. Both
     * scales pivot on the view's center. Scales in one set multiply, so the panel ends at 1.1 ×
     * 0.9 = 0.99 of its size.
     */
    @Override
    public void showCenter() {
        super.showCenter();
        final AlphaAnimation alphaAnimation = new AlphaAnimation(0.4f, 1f);
        alphaAnimation.setDuration(400);
        final ScaleAnimation scaleAnimationIn = new ScaleAnimation(0f, 1.1f, 0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimationIn.setDuration(300);
        final ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(100);
        scaleAnimation.setStartOffset(300);
        final AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimationIn);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        rootView.setAnimation(animationSet);
    }

}
