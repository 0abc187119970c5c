/*
 * Shows a swipeable stack of voice profile cards loaded from the server one page at a time, with a
 * blurred backdrop, an audio preview and a call button that all follow the top card. onCreate
 * builds the views, wires the card listener, requests page 1, registers broadcast receivers and
 * starts the reward presenter. loadAngels uses isLoading so only one request runs at a time, and
 * uses nextStart to track which page to fetch next. Each discard calls onCardChanged and
 * prefetches when fewer than 10 cards remain. Picking a new filter in the title popup replaces
 * labelChoose and reloads from page 1, which replaces the adapter contents.
 */
package com.norvilia.withme.module.telchat.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageOptions;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.audio.VoicePlayer;
import com.norvilia.withme.module.callback.events.AngelCallbacks;
import com.norvilia.withme.module.telchat.store.AngelStore;
import com.norvilia.withme.module.telchat.call.VoiceCallManager;
import com.norvilia.withme.module.telchat.detail.AngelDetailActivity;
import com.norvilia.withme.module.telchat.support.TelChatApi;
import com.norvilia.withme.module.telchat.home.adapter.AngelListAdapter;
import com.norvilia.withme.module.telchat.home.notice.BriberyRewardPresenter;
import com.norvilia.withme.module.telchat.home.notice.ErrorTipsHandler;
import com.norvilia.withme.module.telchat.home.popup.AngelChooseTagPopup;
import com.norvilia.withme.module.telchat.home.popup.LevelUpdateDialog;
import com.norvilia.withme.module.telchat.model.LabelChoose;
import com.norvilia.withme.module.telchat.model.VoiceAngel;
import com.norvilia.withme.module.telchat.superlist.SuperListActivity;
import com.norvilia.withme.ui.imageview.CircleImageView;
import com.norvilia.withme.ui.view.AudioButton;
import com.norvilia.withme.utils.ScreenUtils;
import com.wenchao.cardstack.CardStack;

import java.util.List;

import org.json.JSONObject;

public class TelChatActivity extends BaseBarActivity {

    private CircleImageView avatarView;
    private AngelListAdapter cardAdapter;
    private CardStack cardStack;

    /**
     * Set when a request starts and cleared in onFinish whatever the result. While it is true,
     * loadAngels does nothing, so a run of quick discards sends only one request.
     */
    private boolean isLoading = false;
    /**
     * Page number for the next prefetch. loadAngels sets it to the requested page before sending
     * and to that page plus one on success. A failed request therefore leaves it on the failed
     * page, and the next discard retries that page.
     */
    private int nextStart = 1;

    /**
     * Current filter, whose label id and sex are sent with every load. It is replaced wholesale
     * when the popup returns a choice.
     */
    private LabelChoose labelChoose;

    private AngelChooseTagPopup labelChoosePopup;
    private AudioButton audioButton;
    private ErrorTipsHandler errorTipsHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_angel_telchat_home_view);
        setIconsVisible(R.id.action_back, R.id.action_avatar_layout, R.id.action_bar_tel_chat_title);

        avatarView = (CircleImageView) findViewTyped(R.id.action_avatar);
        // The initial sex filter is 3 minus the stored value, so a stored 1 gives 2 and a stored 2
        // gives 1. This must run before refreshTitle, which reads labelChoose.
        labelChoose = new LabelChoose(3 - AngelStore.getSexValue());
        refreshTitle();
        refreshAvatar();

        audioButton = (AudioButton) findViewTyped(R.id.audio_button);
        audioButton.setEventTag(1);

        cardStack = (CardStack) findViewTyped(R.id.card_stack);
        cardAdapter = new AngelListAdapter(this);
        cardStack.setAdapter(cardAdapter);
        cardStack.setStackMargin(ScreenUtils.dpToPx(6.0F));
        cardStack.setVisibleCardNum(3);
        cardStack.setListener(new CardStack.CardEventListener() {
            @Override
            public boolean swipeEnd(int type, float X, float Y) {
                // Returns true only when the horizontal offset is beyond 100 dp in either
                // direction. The vertical offset is ignored.
                return Math.abs(X) > ScreenUtils.dpToPx(100.0F);
            }

            @Override
            public void swipeStart(int type, float X, float Y) {

            }

            @Override
            public void swipeContinue(int type, float X, float Y) {

            }

            @Override
            public void discarded(int type, int position) {
                // Runs first so the backdrop and audio button switch to the new top card before
                // any prefetch.
                onCardChanged();
                // load the next page when fewer than 10 cards remain
                if (cardAdapter.getCount() - cardStack.getCurrIndex() < 10) {
                    // Example: after a first page of 20 cards, this fires once the current index
                    // reaches 11 (20 - 11 = 9). Later discards while that request is in flight are
                    // ignored by the isLoading check.
                    loadAngels(nextStart);
                }

                EventAgent.logEvent("TEL_CHAT_CARD_READ");
            }

            @Override
            public void topCardChanged(int type, int position) {
                updateBottomBackground();
            }

            @Override
            public void topCardTapped(Object data) {
                if (data != null && data instanceof VoiceAngel) {
                    View image = null;
                    // When there is no top view, image stays null and the detail screen is started
                    // without a view to animate from.
                    if (cardStack.getTopView() != null) {
                        image = cardStack.getTopView().findViewById(R.id.angel_image);
                    }
                    AngelDetailActivity.start(getBaseActivity(), (VoiceAngel) data, image);
                }
            }
        });

        initClickListeners();

        // On success, page 1 replaces the adapter contents and calls onCardChanged, so the first
        // card gets its backdrop and audio.
        loadAngels(1);

        registerReceivers();

        // The presenter keeps only a soft reference to this activity and queries rewards one
        // second later.
        new BriberyRewardPresenter(this).loadRewards();
    }

    /**
     * Loads the user's photo and sets the ring to green when call status is above 0, otherwise
     * red, with a red dot when there are missed calls. Tapping the avatar opens the status dialog;
     * on success the ring and dot are reapplied from AngelStore. Each call rebinds the click
     * listener, which matters because AngelCallbacks calls this again.
     */
    private void refreshAvatar() {

        ImageLoadManager.getInstance().display(avatarView, ImageSize.SIZE_SSS, AngelStore.getPhoto(), R.drawable.ic_default_icon);
        avatarView.setCircleColor(AngelStore.getCallStatus() > 0 ? ResourceUtils.getColor(R.color.app_angel_green_2) : ResourceUtils.getColor(R.color.app_red));
        avatarView.setShowRedCircle(AngelStore.getMissCallCount() > 0);
        avatarView.setCircleMargins(0, 0, 3.5f);
        bindClick(R.id.action_avatar, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TelChatApi.showAngelStatusDialog(getBaseActivity(), new EmptyHttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        avatarView.setCircleColor(AngelStore.getCallStatus() > 0 ? ResourceUtils.getColor(R.color.app_angel_green_2) : ResourceUtils.getColor(R.color.app_red));
                        avatarView.setShowRedCircle(AngelStore.getMissCallCount() > 0);
                    }

                    @Override
                    public void onFinish() {
                    }
                });
            }
        });
    }

    private void refreshTitle() {

        // Hides the default centered title so the custom title, sex icon and arrow are shown
        // instead. The man icon is used when chooseSex is 1, the female icon for any other value.
        setViewVisible(R.id.action_bar_center_title, false);
        ((TextView) findViewById(R.id.tel_chat_title)).setText("");
        ((ImageView) findViewById(R.id.tel_chat_sex)).setImageResource(labelChoose.getChooseSex() == 1 ? R.drawable.ic_angel_man_icon : R.drawable.ic_angel_female_icon);
        ((ImageView) findViewById(R.id.tel_chat_arrow)).setImageResource(R.drawable.ic_action_down_white);

    }

    /**
     * Two broadcasts are handled: a level update, which shows a new dialog each time, and an error
     * tip. The AngelCallbacks registration is keyed by this activity's hashCode and refreshes the
     * avatar only while the activity is alive.
     */
    private void registerReceivers() {
        registerActionReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LevelUpdateDialog levelDialog = new LevelUpdateDialog(getBaseActivity());
                levelDialog.show();
            }
        }, new String[]{"ACTION_ANGEL_LEVEL_UPDATE"});

        registerActionReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The tip may be null if the extra is missing; showTips ignores null tips.
                VoiceAngel.AngelTips tips = (VoiceAngel.AngelTips) intent.getSerializableExtra("data");
                // Created once and reused, so its show-once flag holds across broadcasts.
                if (errorTipsHandler == null) {
                    errorTipsHandler = new ErrorTipsHandler(getBaseActivity());
                }
                errorTipsHandler.showTips(tips);
            }
        }, new String[]{"ACTION_ERROR_TIPS"});

        AngelCallbacks.create().register(hashCode(), new Runnable() {
            @Override
            public void run() {
                if (!isDestroyedOrFinishing()) {
                    refreshAvatar();
                }
            }
        });
    }

    private void initClickListeners() {
        bindClick(R.id.angel_call_bg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls whichever profile is at the current stack index. Nothing happens when the
                // index has no profile, such as before the first load finishes.
                VoiceAngel voiceAngel = cardAdapter.getAngel(cardStack.getCurrIndex());
                if (voiceAngel != null) {
                    EventAgent.logEvent("TEL_CHAT_HOME_CALL_ANGEL");
                    VoiceCallManager.getInstance().callAngel(getBaseActivity(), voiceAngel);
                }
            }
        });
        bindClick(R.id.super_list, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventAgent.logEvent("TEL_CHAT_HOME_SUPERLIST");
                Intent intent = new Intent(getBaseActivity(), SuperListActivity.class);
                startActivity(intent);
            }
        });
        bindClick(R.id.action_bar_tel_chat_title, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventAgent.logEvent("TEL_CHAT_HOME_CHOOSE_LABEL");
                // The popup is created once and not reopened while it is already showing.
                if (labelChoosePopup == null) {
                    labelChoosePopup = new AngelChooseTagPopup(getBaseActivity());
                }
                if (!labelChoosePopup.isShowing()) {
                    labelChoosePopup.show(labelChoose, new AngelChooseTagPopup.LabelChooseListener() {
                        @Override
                        public void onLabelChosen(LabelChoose label) {
                            labelChoose = label;
                            refreshTitle();
                            // If a load is already running, this call is skipped; the new filter
                            // is then used only by later loads.
                            loadAngels(1);
                        }
                    });
                }
            }
        });
    }

    /**
     * Fills the lower backdrop with the current card's photo at small size, blur 16, and no fade.
     * The default background drawable is used until the image arrives. It runs on topCardChanged.
     */
    private void updateBottomBackground() {
        VoiceAngel voiceAngel = cardAdapter.getAngel(cardStack.getCurrIndex());
        if (voiceAngel != null) {
            ImageOptions options = ImageOptions.getDefaultOption();
            options.ofImageSize(ImageSize.SIZE_S);
            options.ofResetView(false);
            options.ofEmptyColor(0);
            options.ofBlur(16);
            options.ofBlurDur(0);
            options.ofUrl(voiceAngel.getPhoto());
            options.ofDisplayImage(false);
            options.ofDefaultImage(R.drawable.ic_default_angel_gs_bg);
            ImageLoadManager.getInstance().display((ImageView) findViewById(R.id.angel_gsbg_bg), options);
        }
    }

    /**
     * Same blur as updateBottomBackground, but into the main backdrop, with a 500 ms fade and no
     * default image. It runs from onCardChanged after each discard and after page 1 loads.
     */
    private void updateBackground() {
        VoiceAngel voiceAngel = cardAdapter.getAngel(cardStack.getCurrIndex());
        if (voiceAngel != null) {
            ImageOptions options = ImageOptions.getDefaultOption();
            options.ofImageSize(ImageSize.SIZE_S);
            options.ofResetView(false);
            options.ofEmptyColor(0);
            options.ofBlur(16);
            options.ofBlurDur(500);
            options.ofUrl(voiceAngel.getPhoto());
            options.ofDisplayImage(false);
            ImageLoadManager.getInstance().display((ImageView) findViewById(R.id.angel_gsbg), options);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EventAgent.logEvent("TEL_CHAT_HOME_BACK");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so account data is fetched
        // again whenever the user returns.
        refreshData();
    }

    private void refreshData() {
        TelChatApi.refreshVoiceAngel();
        TelChatApi.updateLabelsDisplay();
    }

    /**
     * Stops any voice playback and resets the button before pointing it at the new card's audition
     * URL. An empty URL is set when there is no card, so the button never keeps the previous
     * card's audio.
     */
    private void onCardChanged() {
        setViewVisible(R.id.call_layout, true);
        updateBackground();
        VoicePlayer.stop();
        audioButton.reset();
        VoiceAngel voiceAngel = cardAdapter.getAngel(cardStack.getCurrIndex());

        if (voiceAngel != null) {
            audioButton.setUrl(voiceAngel.getAudition());
        } else {
            audioButton.setUrl("");
        }
    }

    /**
     * Requests 20 profiles per page. A label id of 0 uses the random endpoint; any other id uses
     * the by-label endpoint. Page 1 replaces the whole list, while later pages replace entries
     * from the current index onward. Responses that arrive after the activity is destroyed or
     * finishing are dropped, but isLoading is still cleared.
     */
    private void loadAngels(final int start) {
        if (!isLoading && !isDestroyedOrFinishing()) {
            isLoading = true;
            Params params = new Params();
            params.put("start", start);
            params.put("size", 20);
            params.put("", labelChoose.getChooseLabel().getLid());
            params.put("", labelChoose.getChooseSex());
            // Recorded before sending, so a failed request keeps this page as the next one to
            // fetch.
            nextStart = start;
            HTTP_REQUEST request = labelChoose.getChooseLabel().getLid() == 0 ? HTTP_REQUEST.ANGELS_RANDOM_RETRIEVE : HTTP_REQUEST.ANGELS_RETRIEVE_BYLID;
            request.execute(params, new ToastResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    if (!isDestroyedOrFinishing()) {
                        List<VoiceAngel> list = ResponseParser.parseVoiceAngels(response.toString());
                        if (start == 1) {
                            cardAdapter.setAngels(list);
                            onCardChanged();
                        } else {
                            cardAdapter.replaceAngelsFrom(cardStack.getCurrIndex(), list);
                        }
                        nextStart = start + 1;
                    }
                }

                @Override
                public void onFinish() {
                    isLoading = false;
                }
            });
        }
    }
}
