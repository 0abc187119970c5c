/*
 * A popup that lets the user pick a sex and then one label for that sex, used to filter the
 * voice-chat home. show clones the caller's choice, reads the label template from TemplateCache,
 * highlights the current sex and label, builds both tag groups and wires the buttons. Tapping a
 * tag updates the clone, reports it to the listener, logs an event and dismisses. The popup fades
 * and slides in from above on showAtLocation and out on dismiss. It closes for real only after the
 * exit animation ends or is cancelled.
 */
package com.norvilia.withme.module.telchat.home.popup;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.flowlayout.BGAFlowLayout;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventBuilder;
import com.norvilia.withme.app.config.TemplateCache;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.module.app.listener.AnimatorAdapter;
import com.norvilia.withme.module.telchat.model.LabelChoose;
import com.norvilia.withme.module.telchat.model.LabelsDisplay;
import com.norvilia.withme.module.telchat.model.VoiceAngelLabel;
import com.norvilia.withme.ui.popup.BasePopupWindow;
import com.norvilia.withme.utils.ScreenUtils;
import com.norvilia.withme.utils.StringUtil;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class AngelChooseTagPopup extends BasePopupWindow {

    /**
     * A clone made in show. Edits from taps never touch the caller's object, which sees changes
     * only through the listener.
     */
    private LabelChoose chooseLabel;

    /**
     * Gets the cloned choice after a tag is tapped, before the popup starts closing.
     */
    public static interface LabelChooseListener {

        void onLabelChosen(LabelChoose chooseLabel);

    }

    private View rootView;

    private View mainView;

    /**
     * The male tag that is highlighted now, kept so that the next tap can clear it.
     */
    private View maleSelectedTag;

    /**
     * The female tag that is highlighted now, kept so that the next tap can clear it.
     */
    private View femaleSelectedTag;

    private BGAFlowLayout manTagContainer;

    private BGAFlowLayout womenTagContainer;

    /**
     * Parsed again from the template cache on each show. It falls back to an empty LabelsDisplay,
     * so the fill methods never see null.
     */
    private LabelsDisplay labelsDisplay;

    private LabelChooseListener listener;

    public AngelChooseTagPopup(BaseActivity activity) {
        super(activity, R.layout.popup_angel_choose_tag_window);
        rootView = findView(R.id.root_view);
        mainView = findView(R.id.main_view);
        manTagContainer = (BGAFlowLayout) findView(R.id.man_tag_container);
        womenTagContainer = (BGAFlowLayout) findView(R.id.women_tag_container);
    }

    /**
     * Wires the dismiss and sex-switch handlers. A tap on the root area behind the panel or on the
     * action bar closes the popup, and the two buttons switch to sex 1 or 2.
     */
    private void notifyShown() {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findView(R.id.man_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSex(1);
            }
        });
        findView(R.id.women_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSex(2);
            }
        });
        findView(R.id.action_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void playShowAnimation() {
        // A missing or unparseable template gives null, and both tag groups stay empty.
        labelsDisplay = ResponseParser.parseWrappedJson(TemplateCache.getInstance(getActivity()).getAngelLabels(), new TypeToken<LabelsDisplay>(){});
        if(labelsDisplay == null) {
            labelsDisplay = new LabelsDisplay();
        }
        // Requires chooseLabel to be set, which show does before calling this method.
        selectSex(chooseLabel.getChooseSex());
        refreshTags();
        notifyShown();
    }

    /**
     * Stores the sex on the clone. Value 1 shows the male tags and selects the man button, and any
     * other value takes the female branch. The title bar is then refreshed to match.
     */
    private void selectSex(int sex) {
        chooseLabel.setChooseSex(sex);
        if(sex == 1) {
            findView(R.id.man_tag_container).setVisibility(View.VISIBLE);
            findView(R.id.women_tag_container).setVisibility(View.GONE);
            findView(R.id.man_button).setSelected(true);
            findView(R.id.women_button).setSelected(false);
        } else {
            findView(R.id.man_tag_container).setVisibility(View.GONE);
            findView(R.id.women_tag_container).setVisibility(View.VISIBLE);
            findView(R.id.man_button).setSelected(false);
            findView(R.id.women_button).setSelected(true);
        }
        playDismissAnimation();
    }

    /**
     * Swaps the action bar from the center title to the tel-chat title and sets the sex icon from
     * the chosen sex, where 1 gives the man icon and anything else the female one. It also shows
     * the up arrow.
     */
    private void playDismissAnimation() {
        findView(R.id.action_bar_center_title).setVisibility(View.GONE);
        findView(R.id.action_bar_tel_chat_title).setVisibility(View.VISIBLE);
        ((TextView)findView(R.id.tel_chat_title)).setText("");
        ((TextView)findView(R.id.tel_chat_title)).setTextColor(ResourceUtils.getColor(R.color.font_black));
        ((ImageView)findView(R.id.tel_chat_sex)).setImageResource(chooseLabel.getChooseSex() == 1 ? R.drawable.ic_angel_man_icon : R.drawable.ic_angel_female_icon);
        ((ImageView)findView(R.id.tel_chat_arrow)).setImageResource(R.drawable.ic_action_up_gray);
    }

    private void refreshTags() {
        fillMaleTags();
        fillFemaleTags();
    }

    /**
     * Rebuilds the male tags from scratch. Labels whose names are blank are skipped. Each shown
     * tag displays the trimmed name, but matching against the current choice uses the untrimmed
     * name.
     */
    private void fillMaleTags() {
        manTagContainer.removeAllViews();
        List<VoiceAngelLabel> maleLabels = labelsDisplay.getVoiceMaleLabels();
        for(int i=0; maleLabels != null && i<maleLabels.size(); ++i) {
            final VoiceAngelLabel label = maleLabels.get(i);
            if(StringUtil.isBlankIgnoreSpaces(label.getLabelName()))continue;
            View tagView = LayoutInflater.from(getActivity()).inflate(R.layout.item_angel_sex_label_item, manTagContainer, false);
            final TextView tagTextView = (TextView) tagView.findViewById(R.id.tag);
            tagTextView.setText(StringUtil.trimOrEmpty(label.getLabelName()));
            manTagContainer.addView(tagView, BGAFlowLayout.LayoutParams.WRAP_CONTENT, BGAFlowLayout.LayoutParams.WRAP_CONTENT);
            // Requires the current choice to hold a male label object, since its name is read here
            // without a null check.
            if(label.getLabelName().equals(chooseLabel.getChooseMaleLabel().getLabelName())) {
                tagTextView.setSelected(true);
                maleSelectedTag = tagTextView;
            } else {
                tagTextView.setSelected(false);
            }
            // On tap, clears the previous highlight, highlights this tag and records label with
            // sex 1 on the clone. It then notifies the listener and logs an event, and dismiss
            // starts the exit animation.
            tagTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(maleSelectedTag != null) {
                        maleSelectedTag.setSelected(false);
                    }
                    maleSelectedTag = view;
                    maleSelectedTag.setSelected(true);
                    chooseLabel.choose(1, label);
                    if(listener != null) listener.onLabelChosen(chooseLabel);
                    EventBuilder.create("TEL_CHAT_HOME_LABEL").addParam("", "").addParam("label", "" + label.getLabelName()).send();
                    dismiss();
                }
            });
        }
    }

    /**
     * Works the same way as fillMaleTags for the female list, but records choices with sex 2 and
     * tracks femaleSelectedTag.
     */
    private void fillFemaleTags() {
        womenTagContainer.removeAllViews();
        List<VoiceAngelLabel> femaleLabels = labelsDisplay.getVoiceFemaleLabels();
        for(int i=0; femaleLabels != null && i<femaleLabels.size(); ++i) {
            final VoiceAngelLabel label = femaleLabels.get(i);
            if(StringUtil.isBlankIgnoreSpaces(label.getLabelName()))continue;
            View tagView = LayoutInflater.from(getActivity()).inflate(R.layout.item_angel_sex_label_item, womenTagContainer, false);
            final TextView tagTextView = (TextView) tagView.findViewById(R.id.tag);
            tagTextView.setText(StringUtil.trimOrEmpty(label.getLabelName()));
            womenTagContainer.addView(tagView, BGAFlowLayout.LayoutParams.WRAP_CONTENT, BGAFlowLayout.LayoutParams.WRAP_CONTENT);
            // Requires the current choice to hold a female label object, since its name is read
            // without a null check.
            if(label.getLabelName().equals(chooseLabel.getChooseFemaleLabel().getLabelName())) {
                tagTextView.setSelected(true);
                femaleSelectedTag = tagTextView;
            } else {
                tagTextView.setSelected(false);
            }
            tagTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(femaleSelectedTag != null) {
                        femaleSelectedTag.setSelected(false);
                    }
                    femaleSelectedTag = v;
                    femaleSelectedTag.setSelected(true);
                    chooseLabel.choose(2, label);
                    if(listener != null) listener.onLabelChosen(chooseLabel);
                    EventBuilder.create("TEL_CHAT_HOME_LABEL").addParam("", "").addParam("label", "" + label.getLabelName()).send();
                    dismiss();
                }
            });
        }
    }

    public void show(LabelChoose chooseLabel, LabelChooseListener listener) {
        this.listener = listener;
        // The clone must exist before playShowAnimation, which reads and writes chooseLabel.
        this.chooseLabel = chooseLabel.clone();
        playShowAnimation();
        showCenter();
    }

    /**
     * After the window is placed, a 300 ms animation drives alpha from 0 to 1. It also slides the
     * panel from 400 dp above its place down to its place: at value 0.5 the offset is (0.5 - 1) ×
     * 400 dp, which is -200 dp.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float _value = (float) animation.getAnimatedValue();
                rootView.setAlpha(_value);
                mainView.setTranslationY((_value - 1) * ScreenUtils.dpToPx(400));
            }
        });
        animator.start();
    }

    /**
     * Every dismiss plays the same animation in reverse, from 1 to 0. The real window dismiss runs
     * only in the end or cancel callback, so the window still closes if the animation is cut
     * short.
     */
    @Override
    public void dismiss() {
        final ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float _value = (float) animation.getAnimatedValue();
                rootView.setAlpha(_value);
                mainView.setTranslationY((_value - 1) * ScreenUtils.dpToPx(400));
            }
        });
        animator.addListener(new AnimatorAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                AngelChooseTagPopup.super.dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                AngelChooseTagPopup.super.dismiss();
            }
        });
        animator.start();
    }
}
