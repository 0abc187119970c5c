/*
 * Shows one audio call screen for three flows: an incoming call, a call already in progress, and
 * an outgoing call to an angel. Static start methods put the flow code and call data into the
 * intent, and handleIntent routes it to showComingIn, showTalking or showAngelCalling. Those three
 * switch the same views and share the comingInCall, callType, voiceExtra and angel fields. Call
 * events go to the VoiceCallManager singleton; its callbacks come back through the
 * CallEventListener set up in initCallListeners, which updates the screen, shows dialogs or
 * finishes. onCreate must wire the views and listeners before the first handleIntent, and
 * onDestroy calls uninitialize to match the initialize2 call in onCreate.
 */
package com.norvilia.withme.module.telchat.call;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Chronometer;
import android.widget.ImageView;

import com.dalriria.netease.nim.neteaselib.NIMManager;
import com.dalriria.netease.nim.neteaselib.model.ChatEventType;
import com.dalriria.netease.nim.neteaselib.model.VoiceExtra;
import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.app.analytics.EventBuilder;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.common2.VoiceSessionState;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageOptions;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.telchat.model.TelChatStatusCode;
import com.norvilia.withme.module.telchat.model.VoiceAngel;
import com.norvilia.withme.module.telchat.model.VoiceCoupon;
import com.norvilia.withme.module.telchat.store.AngelStore;
import com.norvilia.withme.module.telchat.support.TelChatApi;
import com.norvilia.withme.receiver.ScreenStateMonitor;
import com.norvilia.withme.ui.dialog.MessageDialog;
import android.animation.AnimatorListenerAdapter;
import com.norvilia.withme.ui.imageview.CircleImageView;
import com.norvilia.withme.ui.view.AutoScrollTextView;
import com.norvilia.withme.utils.AppUtils;
import com.norvilia.withme.utils.CallNotificationHelper;
import com.norvilia.withme.utils.ConstellationUtils;
import com.norvilia.withme.utils.JsonObjectWrapper;
import com.norvilia.withme.utils.ScreenUtils;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.ViewUtil;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;

import org.json.JSONObject;

public class TelChatCallActivity extends BaseActivity implements android.view.View.OnClickListener {
    private static final String TAG = TelChatCallActivity.class.getSimpleName();
    /**
     * Static so it outlives instances: it starts true, and each start method sets it false before
     * launching. In a process where no start method has run yet, an instance the system recreates
     * finishes at once in onCreate.
     */
    private static boolean sFinishOnCreate = true;
    private VoiceExtra voiceExtra;
    private VoiceAngel angel;
    /**
     * True after showComingIn and false after showAngelCalling; it picks REFUSE or AUDIO_HANGUP
     * for the shared hangup button, how onHangup reads the hangup code, and whether the timer
     * enforces the minute limit.
     */
    private boolean comingInCall = false;
    /**
     * Holds the KEY_IN_CALLING value: 0 incoming, 1 talking, 2 outgoing to an angel; startTimer
     * sets it to 1.
     */
    private int callType = 0;
    /**
     * Set only from the onSpeaker and onMute callbacks and sent back to the manager when the
     * screen turns on or off.
     */
    private boolean speakerOn = false;
    private boolean muted = false;
    private CircleImageView callAvatar;
    private WMTextView callName, comingInHangup, comingInAccept, callPrice;
    private Chronometer callTimer;
    private View comingInLayout, talkingLayout;
    private WMImageView talkingHangup, talkingMute, talkingSpeaker;
    private MessageDialog offlineDialog;
    /**
     * Zero means no coupon; dialAngel sets it, and a non-zero id lets the call skip the balance
     * check.
     */
    private int couponId = 0;
    private OutgoingCallDialog errorDialog;
    private AutoScrollTextView callInfo;
    private ImageView callBackground;
    /**
     * Stays true once startTimer has run, so the Chronometer base is set only once per instance.
     */
    private boolean timerStarted = false;

    /**
     * Opens the screen for a call that is already connected. SINGLE_TOP makes an instance already
     * on top receive onNewIntent, and NEW_TASK allows starting from a non-activity context.
     */
    public static void startTalking(Context context, VoiceExtra extra) {
        sFinishOnCreate = false;
        Intent intent = new Intent();
        intent.setClass(context, TelChatCallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (extra != null) {
            intent.putExtra("KEY_DATA", extra);
        }
        intent.putExtra("KEY_IN_CALLING", 1);
        context.startActivity(intent);
    }

    /**
     * Opens the screen and dials the given angel; useCoupon is passed on to dialAngel through
     * KEY_COUPON.
     */
    public static void startAngelCall(Context context, VoiceAngel angel, boolean useCoupon) {
        sFinishOnCreate = false;
        Intent intent = new Intent();
        intent.setClass(context, TelChatCallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (angel != null) {
            intent.putExtra("KEY_DATA", angel);
        }
        intent.putExtra("KEY_COUPON", useCoupon);
        intent.putExtra("KEY_IN_CALLING", 2);
        context.startActivity(intent);
    }

    /**
     * Opens the screen for a ringing incoming call; flow code 0 is also the value handleIntent
     * uses when the extra is missing.
     */
    public static void startComingIn(Context context, VoiceExtra extra) {
        sFinishOnCreate = false;
        Intent intent = new Intent();
        intent.setClass(context, TelChatCallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (extra != null) {
            intent.putExtra("KEY_DATA", extra);
        }
        intent.putExtra("KEY_IN_CALLING", 0);
        context.startActivity(intent);
    }

    /**
     * Its listener is set in initReceiver, and onDestroy unregisters it.
     */
    ScreenStateMonitor callReceiver;

    /**
     * The views must exist before handleIntent runs, because each show method changes their
     * visibility and text. The window flags let the call screen appear over the lock screen and
     * turn the display on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing here skips all setup, so onDestroy still calls uninitialize on the manager
        // even though initialize2 never ran.
        if (sFinishOnCreate) {
            finish();
        } else {
            setLockScreenEnabled(false);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            setContentView(R.layout.activity_angel_call_view);

            VoiceCallManager.getInstance().initialize2();
            initViews();
            initCallListeners();

            handleIntent(getIntent());
            initReceiver();
        }
    }

    /**
     * The screen-on and screen-off handlers both send the current muted and speakerOn values
     * again, so the call audio is set back to what the buttons show.
     */
    private void initReceiver() {
        if (callReceiver == null) {
            callReceiver = new ScreenStateMonitor(this);
        }
        callReceiver.setScreenStateListener(new ScreenStateMonitor.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                VoiceCallManager.getInstance().sendChatEventWithArgs(ChatEventType.TOGGLE_MUTE, muted);
                VoiceCallManager.getInstance().sendChatEventWithArgs(ChatEventType.TOGGLE_SPEAKER, speakerOn);
            }

            @Override
            public void onScreenOff() {
                VoiceCallManager.getInstance().sendChatEventWithArgs(ChatEventType.TOGGLE_MUTE, muted);
                VoiceCallManager.getInstance().sendChatEventWithArgs(ChatEventType.TOGGLE_SPEAKER, speakerOn);
            }
        });
    }

    /**
     * The exit listener holds this activity softly, so the manager can close the screen when the
     * session ends. clearListeners is called just before addListener; this anonymous listener is
     * the one added here.
     */
    private void initCallListeners() {

        VoiceCallManager.getInstance().setExitListener(new CallExitListener(this));
        VoiceCallManager.getInstance().clearListeners();
        VoiceCallManager.getInstance().addListener(new CallEventListener() {
            @Override
            public boolean onHangup(int code, String notify) {
                // Returns true only when it starts the offline check or shows an error dialog; in
                // every other case, including after the activity has begun finishing, it returns
                // false.
                if (!isDestroyedOrFinishing()) {
                    if (comingInCall) {
                        // For an incoming call, code 20 starts the server offline check, which
                        // decides whether to finish or ask about going offline; any other code
                        // only disables the accept button.
                        if (code == 20) {
                            checkAngelOffline();
                            return true;
                        } else {
                            comingInAccept.setEnabled(false);
                        }
                    } else {
                        // For an outgoing call the code and notify text are mapped to a status; a
                        // null result, or no angel, leaves the hangup unhandled.
                        TelChatStatusCode statusCode = TelChatStatusMapper.resolveOutgoingStatus(code, notify);
                        if (statusCode != null && angel != null) {
                            showCallError(TelChatCallActivity.this, angel, statusCode);
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            public void onConnecting() {

            }

            // showTalking finishes when the NIM manager reports no chat, so in that case this
            // returns false.
            @Override
            public boolean onChatting(VoiceExtra extra) {
                showTalking();
                return !isDestroyedOrFinishing();
            }

            @Override
            public void onSpeaker(boolean speaker) {
                if (!isDestroyedOrFinishing()) {
                    speakerOn = speaker;
                    talkingSpeaker.setImageResource(speaker ? R.drawable.chat_talking_speaker_on
                            : R.drawable.chat_talking_speaker_off);
                }
            }

            @Override
            public void onMute(boolean isMute) {
                if (!isDestroyedOrFinishing()) {
                    muted = isMute;
                    talkingMute.setImageResource(isMute ? R.drawable.chat_talking_mute_on
                            : R.drawable.chat_talking_mute_off);
                }
            }

            @Override
            public boolean onOutGoing(String uid) {
                return true;
            }

            // A new incoming call arriving while the screen is open gets the same extras
            // startComingIn would set. It reuses this instance through handleIntent after closing
            // any offline or error dialog.
            @Override
            public boolean onComingIn(VoiceExtra extra) {
                dismissDialogs();
                Intent intent = new Intent();
                if (extra != null) {
                    intent.putExtra("KEY_DATA", extra);
                }
                intent.putExtra("KEY_IN_CALLING", 0);
                TelChatCallActivity.this.handleIntent(intent);
                return !isDestroyedOrFinishing();
            }
        });
    }

    /**
     * Each dialog is dismissed and cleared only while it is showing.
     */
    private void dismissDialogs() {
        if (offlineDialog != null && offlineDialog.isShowing()) {
            offlineDialog.dismiss();
            offlineDialog = null;
        }
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    /**
     * Asks the server whether the angel should be offered to go offline. A tipsCode of -43 shows a
     * dialog that cannot be cancelled; any other code, or a request error, finishes the screen.
     */
    private void checkAngelOffline() {
        HTTP_REQUEST.ANGEL_OFFLINE_CHECK.execute(new Params(), new EmptyHttpCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                if (!isDestroyedOrFinishing()) {
                    int code = new JsonObjectWrapper(object).getData().getInt("tipsCode");
                    if (code == -43) {
                        offlineDialog = new MessageDialog(TelChatCallActivity.this);
                        offlineDialog.setCancelable(false);
                        offlineDialog.setTitle(ResourceUtils.getString(R.string.kindly_reminder))
                                .setContentRes(R.string.tip_offline)
                                .setCancelButtonRes(R.string.keep_online, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Keeping online closes the dialog and the call screen
                                        // without changing the call status.
                                        EventAgent.logEvent("TEL_CHAT_REFUSE_ACCEPT_ONLINE");
                                        offlineDialog.dismiss();
                                        TelChatCallActivity.this.finish();
                                    }
                                })
                                .setSureButtonRes(R.string.imm_offline, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        EventAgent.logEvent("TEL_CHAT_REFUSE_ACCEPT_OFFLINE");
                                        LoadingDialog.showLoadingById(TelChatCallActivity.this, R.string.offlining);
                                        // Sets call status 0 on the server; the loading spinner is
                                        // removed in onFinish on both success and error, and on
                                        // error the toast is shown while the dialog stays open.
                                        TelChatApi.updateCallStatus(0, new EmptyHttpCallback() {
                                            @Override
                                            public void onSuccess(JSONObject object) {
                                                ToastUtil.showRes(R.string.offline_success);
                                                // The dialog reference is checked because
                                                // dismissDialogs may have already cleared it while
                                                // the request was running.
                                                if (!isDestroyedOrFinishing() && offlineDialog != null) {
                                                    offlineDialog.dismiss();
                                                    TelChatCallActivity.this.finish();
                                                }
                                            }

                                            @Override
                                            public void onFinish() {
                                                LoadingDialog.dismissLoading();
                                            }

                                            @Override
                                            public void onError(int code, String msg) {
                                                ToastUtil.showRes(R.string.offline_fail);
                                            }
                                        });
                                    }
                                }).show();
                    } else {
                        TelChatCallActivity.this.finish();
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                if (!isDestroyedOrFinishing()) {
                    TelChatCallActivity.this.finish();
                }
            }
        });
    }

    /**
     * SINGLE_TOP launches arrive here. An intent whose "resume" extra is true only brings the
     * screen forward and keeps its current state; any other intent is routed again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            if (!intent.getBooleanExtra("resume", false)) {
                handleIntent(intent);
            }
        }
    }

    private void initViews() {
        comingInLayout = findViewTyped(R.id.comingin_layout);
        comingInHangup = findViewTyped(R.id.comingin_hangup);
        comingInAccept = findViewTyped(R.id.comingin_accept);
        talkingLayout = findViewTyped(R.id.talking_layout);
        talkingHangup = findViewTyped(R.id.talking_hangup);
        talkingMute = findViewTyped(R.id.talking_mute);
        talkingSpeaker = findViewTyped(R.id.talking_speaker);
        callName = findViewTyped(R.id.call_name);
        callAvatar = findViewTyped(R.id.call_avatar);
        callPrice = findViewTyped(R.id.call_price);
        callTimer = findViewTyped(R.id.call_time);
        callInfo = findViewTyped(R.id.call_scoll_info);
        callBackground = findViewTyped(R.id.call_background);
        bindClickListeners();
    }

    private void bindClickListeners() {
        talkingHangup.setOnClickListener(TelChatCallActivity.this);
        comingInHangup.setOnClickListener(TelChatCallActivity.this);
        comingInAccept.setOnClickListener(TelChatCallActivity.this);

        talkingMute.setOnClickListener(TelChatCallActivity.this);
        talkingSpeaker.setOnClickListener(TelChatCallActivity.this);
    }

    public void handleIntent(Intent intent) {
        if (intent != null) {
            // Runs on every routed intent, before the flow code is read.
            VoiceCallManager.getInstance().setChatState2(AVChatType.AUDIO.getValue());
            // 0: incoming call, 1: talking, 2: outgoing call to an angel
            callType = intent.getIntExtra("KEY_IN_CALLING", 0);
            if (callType == 0) {
                voiceExtra = (VoiceExtra) intent.getSerializableExtra("KEY_DATA");
                showComingIn();
            } else if (callType == 1) {
                voiceExtra = (VoiceExtra) intent.getSerializableExtra("KEY_DATA");
                showTalking();
            } else if (callType == 2) {
                angel = (VoiceAngel) intent.getSerializableExtra("KEY_DATA");
                if (angel != null) {
                    voiceExtra = angel.getVoiceExtra();
                }
                // A missing KEY_COUPON counts as true, so a coupon is tried unless the caller
                // turned it off.
                boolean useCoupon = intent.getBooleanExtra("KEY_COUPON", true);
                showAngelCalling(useCoupon);
            }
        }
    }

    /**
     * The same photo feeds a blurred background and a small avatar. With a blank photo no URL is
     * set and both show the default drawable. A blank nickname leaves the name text as it was, so
     * a name from an earlier call can remain.
     */
    private void loadPhotos() {
        callAvatar.setBorderColor(ResourceUtils.getColor(R.color.white_alpha_55));
        callAvatar.setBorderWidth(ScreenUtils.dpToPx(3.0F));
        ImageOptions blurOption = ImageOptions.getDefaultOption();
        blurOption.ofBlurDur(0)
                .ofFadeDur(0)
                .ofDefaultImage(R.drawable.angel_photo_default_bg)
                .ofBlur(8)
                .ofDisplayImage(true)
                .ofImageSize(ImageSize.SIZE_S)
                .ofEmptyColor(0);
        ImageOptions photoOption = ImageOptions.getDefaultOption();
        photoOption.ofFadeDur(0)
                .ofDefaultImage(R.drawable.angel_photo_default_bg)
                .ofImageSize(ImageSize.SIZE_SSS)
                .ofEmptyColor(0);
        if (voiceExtra != null) {
            if (!StringUtil.isBlank(voiceExtra.getPhoto())) {
                blurOption.ofUrl(voiceExtra.getPhoto());
                photoOption.ofUrl(voiceExtra.getPhoto());
            }
            if (!StringUtil.isBlank(voiceExtra.getNickName())) {
                callName.setText(voiceExtra.getNickName());
            }
        }
        ImageLoadManager.getInstance().display(callBackground, blurOption);
        ImageLoadManager.getInstance().display(callAvatar, photoOption);
    }

    /**
     * The incoming layout is reused for dialing: accept, timer and price are hidden, so only the
     * hangup button is left, and comingInCall false makes it send AUDIO_HANGUP.
     */
    private void showAngelCalling(boolean useCoupon) {
        comingInLayout.setVisibility(View.VISIBLE);
        talkingLayout.setVisibility(View.GONE);
        comingInAccept.setVisibility(View.GONE);
        callTimer.setVisibility(View.GONE);
        callPrice.setVisibility(View.GONE);
        callInfo.setVisibility(View.VISIBLE);
        comingInCall = false;
        loadPhotos();
        // dialAngel may already have shown an error dialog by the time the profile text below is
        // filled in.
        dialAngel(this, angel, useCoupon);
        // Each profile part ends with a newline and is empty when its value is missing. For
        // example, age 25 with constellation 0 and marry type 0 yields just the age line followed
        // by the signature.
        String age = angel.getAge() > 0 ? String.valueOf(angel.getAge()) + "岁\n" : "";
        // The stored constellation is shifted down by one before getName, so 1 maps to index 0 and
        // 0 is treated as unset.
        String xingzuo = angel.getConstellation() > 0 ? ConstellationUtils.getName(angel.getConstellation() - 1) + "\n" : "";
        // Marry type 0 adds nothing; 2 adds one label and any other non-zero value the other.
        String marry = angel.getMarryType() != 0 ? angel.getMarryType() == 2 ? "已婚\n" : "单身\n" : "";
        String live = !StringUtil.isBlank(angel.getLiveAddress()) ? angel.getLiveAddress() + "\n" : "";
        String singal = !StringUtil.isBlank(angel.getSignature()) ? angel.getSignature() : "";
        callInfo.setText(age + xingzuo + marry + live + singal);
    }

    /**
     * Finishes when the NIM manager has no incoming call, so a late intent cannot show a ring
     * screen for a call that has already ended.
     */
    private void showComingIn() {
        if (!NIMManager.getInstance().isCominInCall()) {
            finish();
            return;
        }
        comingInLayout.setVisibility(View.VISIBLE);
        // switchToTalkingView leaves this layout faded out and moved down, so alpha and
        // translation are reset for the next incoming call.
        comingInLayout.setAlpha(1f);
        comingInLayout.setTranslationY(0f);
        comingInAccept.setVisibility(View.VISIBLE);
        // Both the enabled state and the click listener come back here, because onHangup disables
        // the button and an accept click removes the listener.
        comingInAccept.setEnabled(true);
        comingInAccept.setOnClickListener(TelChatCallActivity.this);
        talkingLayout.setVisibility(View.GONE);
        callTimer.setVisibility(View.GONE);
        callPrice.setVisibility(View.VISIBLE);
        callInfo.setVisibility(View.GONE);
        comingInCall = true;
        loadPhotos();
        callPrice.setText(String.format(getString(R.string.chat_price),
                String.valueOf(AngelStore.getPrice())));
    }

    /**
     * Called both from handleIntent and from onChatting; startTimer's flag keeps the second call
     * from restarting the clock.
     */
    private void showTalking() {
        if (!NIMManager.getInstance().isChatting()) {
            finish();
            return;
        }
        talkingLayout.setVisibility(View.VISIBLE);
        comingInLayout.setVisibility(View.GONE);
        callTimer.setVisibility(View.VISIBLE);
        callInfo.setVisibility(View.GONE);
        loadPhotos();
        startTimer(voiceExtra);
    }

    /**
     * Guarded by timerStarted, so repeated showTalking calls (from the intent and from
     * onChatting) do not reset the clock. A non-zero session timestamp becomes the
     * Chronometer base, which must be on the elapsedRealtime clock, so elapsed time carries over
     * into a new activity instance.
     */
    private void startTimer(VoiceExtra extra) {
        callTimer.setVisibility(View.VISIBLE);
        callPrice.setVisibility(View.GONE);
        if (!timerStarted) {
            timerStarted = true;
            VoiceCallManager.getInstance().resendSpeakerState();
            // Marks the screen as talking and keeps the extra passed in, even when it is null.
            callType = 1;
            voiceExtra = extra;
            callTimer.setFormat("通话中 %s");
            if (VoiceSessionState.getTimestamp() == 0L) {
                callTimer.setBase(SystemClock.elapsedRealtime());
            } else {
                callTimer.setBase(VoiceSessionState.getTimestamp());
            }
            callTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer cArg) {
                    // comingInCall is set false only by showAngelCalling, so the limit applies to
                    // outgoing calls. On an incoming call it stays true after accepting, and the
                    // check is skipped.
                    if (!comingInCall) {
                        long time = SystemClock.elapsedRealtime() - cArg.getBase();
                        // hang up three seconds before the allowed minutes run out
                        if (time >= VoiceSessionState.getPendingCount() * 60 * 1000 - 3000) {
                            VoiceCallManager.getInstance().sendChatEvent(ChatEventType.AUDIO_HANGUP);
                        }
                    }
                }
            });
            callTimer.start();
        }
    }

    /**
     * The incoming layout slides down 120 dp and fades out at the same time, and then the talking
     * layout fades in. Each animator's start listener sets which layout is visible, so the swap
     * happens between the two phases.
     */
    private void switchToTalkingView() {
        AnimatorSet animatorSet = new AnimatorSet();
        float translationDown = ScreenUtils.dpToPx(120.0F);
        ObjectAnimator acceptAnim = ObjectAnimator
                .ofFloat(comingInLayout, "translationY", 0, 1 * translationDown)
                .setDuration(300);
        ObjectAnimator callingAnim = ObjectAnimator
                .ofFloat(comingInLayout, "alpha", 1, 0)
                .setDuration(300);
        ObjectAnimator talkingAnim = ObjectAnimator
                .ofFloat(talkingLayout, "alpha", 0, 1)
                .setDuration(300);
        acceptAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                talkingLayout.setVisibility(View.GONE);
                comingInLayout.setVisibility(View.VISIBLE);
            }
        });
        talkingAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                talkingLayout.setVisibility(View.VISIBLE);
                comingInLayout.setVisibility(View.GONE);
            }
        });
        animatorSet.setInterpolator(new DecelerateInterpolator());
        // The set's duration of 300 ms replaces each child's own duration.
        animatorSet.setDuration(300);
        animatorSet.play(acceptAnim).with(callingAnim).before(talkingAnim);
        animatorSet.start();
    }

    /**
     * After a 500 ms delay a call notification appears only if the screen has not been resumed, so
     * a short pause followed by a resume shows none. onResume takes the wake lock again and
     * cancels the notification.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppUtils.releaseWakeLock();
        postDelayedIfAlive(new Runnable() {
            @Override
            public void run() {
                if (!isActivityResumed()) {
                    CallNotificationHelper.showCallNotification(TelChatCallActivity.this);
                }
            }
        }, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.acquireWakeLock(this);
        CallNotificationHelper.cancelCallNotification(this);
    }

    /**
     * Dialogs are dismissed before the manager is uninitialized, and the screen receiver is
     * unregistered if it exists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (callReceiver != null) {
            callReceiver.unregister();
        }
        dismissDialogs();
        VoiceCallManager.getInstance().uninitialize();
    }

    /**
     * The back key itself never gets here, because onKeyDown handles it; CallExitListener calls
     * this to close a resumed screen with the slide transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ViewUtil.slideUpIn(this);
    }

    /**
     * Speaker and mute clicks only send a toggle; the icons and stored flags change later in the
     * onSpeaker and onMute callbacks.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.comingin_hangup:
                EventAgent.logEvent("TEL_CHAT_ANGEL_HANGUP_NO");
                EventAgent.logEvent("TEL_CHAT_CALL_REFUSE");
                // One button serves both ringing and dialing: an incoming call is refused, and an
                // outgoing call being dialed is hung up.
                VoiceCallManager.getInstance().sendChatEvent(comingInCall ? ChatEventType.REFUSE : ChatEventType.AUDIO_HANGUP);
                break;
            case R.id.comingin_accept:
                EventAgent.logEvent("TEL_CHAT_CALL_ACCEPT");
                // Removing the listener first stops a second tap from sending RECEIVE twice while
                // the animation runs.
                comingInAccept.setOnClickListener(null);
                switchToTalkingView();
                VoiceCallManager.getInstance().sendChatEvent(ChatEventType.RECEIVE);
                break;
            case R.id.talking_speaker:
                VoiceCallManager.getInstance().sendChatEvent(ChatEventType.TOGGLE_SPEAKER);
                break;
            case R.id.talking_hangup:
                EventAgent.logEvent("TEL_CHAT_ANGEL_HANGUP_YES");
                VoiceCallManager.getInstance().sendChatEvent(ChatEventType.AUDIO_HANGUP);
                // Finishes right after sending the hangup rather than waiting for a hangup
                // callback.
                finish();
                break;
            case R.id.talking_mute:
                VoiceCallManager.getInstance().sendChatEvent(ChatEventType.TOGGLE_MUTE);
                break;
        }
    }

    /**
     * Back moves the whole task behind others instead of closing, so the call and the screen keep
     * running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TelChatCallActivity.this.moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The order is coupon, then balance, then the server check. A coupon is used only when
     * requested, one is available, and the angel's level is at most the coupon's level maximum;
     * for example level 3 against a maximum of 2 uses no coupon. Without a coupon, a zero balance
     * or a balance below the price stops the dial with an error dialog before any request is made.
     */
    private void dialAngel(final BaseActivity activity, final VoiceAngel angel1, boolean useCoupon) {
        couponId = 0;
        if (useCoupon) {
            VoiceCoupon coupon = AngelStore.getFirstAvailableCoupon();
            if (coupon != null) {
                if (angel1.getAngelLevel() <= coupon.getLevelMax()) {
                    couponId = coupon.getCouponId();
                }
            }
        }
        if (couponId == 0) {
            // A balance below 0.0001 counts as empty and gives code 1003; for example a balance of
            // 5 against a price of 10 gives 1001 instead, and 12 against 10 goes on to the server
            // check.
            if ((Float.valueOf(AngelStore.getRemainMoney()) < 0.0001f)) {
                showCallError(activity, angel1, new TelChatStatusCode(1003, R.string.chat_talking_no_money));
                return;
            } else if (Float.valueOf(AngelStore.getRemainMoney()) < Float.valueOf(angel1.getPrice())) {
                showCallError(activity, angel1, new TelChatStatusCode(1001, R.string.chat_talking_no_money));
                return;
            }
        }
        // The OUTGOING event is sent only after the server accepts the call; the angel's extra and
        // coupon id are then stored in the session state.
        TelChatApi.checkCallRight(activity, angel1.getUid(), couponId, new EmptyHttpCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                VoiceExtra self = buildSelfExtra();
                VoiceExtra angelExtra = buildAngelExtra(angel1);
                VoiceCallManager.getInstance().sendChatEventWithArgs(ChatEventType.OUTGOING, self, angelExtra);
                VoiceSessionState.setVoiceExtra(angelExtra);
                VoiceSessionState.setCouponCount(couponId);
            }

            @Override
            public void onError(int code, String msg) {
                // A rejected check resets the stored coupon value to 0 before the server code is
                // mapped into a dialog status.
                VoiceSessionState.setCouponCount(0);
                if (!isDestroyedOrFinishing()) {
                    TelChatStatusCode statusCode = TelChatStatusMapper.mapOutgoingStatus(new TelChatStatusCode(code, msg));
                    showCallError(activity, angel1, statusCode);
                }
            }
        });
    }

    /**
     * Nothing happens unless the callee, its voice extra and the error are all present. Any open
     * dialog is closed and an analytics event with the code and description is sent. Some codes
     * also log a second event.
     */
    public void showCallError(BaseActivity activity, VoiceAngel callee, TelChatStatusCode callError) {
        if (callee != null && callee.getVoiceExtra() != null && callError != null) {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            EventBuilder.create("TEL_CHAT_CALL_ANGEL_STATUS_ERROR")
                    .addParam("code", callError.getCode())
                    .addParam("msg", callError.getDesc())
                    .send();
            switch (callError.getCode()) {
                case -42:
                case -37:
                case -35:
                    EventAgent.logEvent("TEL_CHAT_CALL_ANGEL_STATUS_NO_MONEY");
                    break;
                case -40:
                    EventAgent.logEvent("TEL_CHAT_CALL_ANGEL_STATUS_CALLING");
                    break;
                case -36:
                    EventAgent.logEvent("TEL_CHAT_CALL_ANGEL_STATUS_OFFLINE");
                    break;
                // Code -49 starts the call again without a coupon and returns before any dialog is
                // shown.
                case -49:
                    VoiceCallManager.getInstance().startCall(activity, callee, false);
                    return;
            }
            // The dialog is built from the voiceExtra field, not from callee.
            errorDialog = new OutgoingCallDialog(activity, voiceExtra, callError);
            errorDialog.show();
        }
    }

    /**
     * Fills the caller's extra from the account values in AngelStore.
     */
    private VoiceExtra buildSelfExtra() {
        VoiceExtra self = new VoiceExtra();
        self.setAssid(AngelStore.getAccId());
        self.setNickName(AngelStore.getNickName());
        self.setUid(AngelStore.getUid());
        self.setPhoto(AngelStore.getPhoto());
        return self;
    }

    private VoiceExtra buildAngelExtra(VoiceAngel angel) {
        // A null angel gives a null extra.
        VoiceExtra angelExtra = angel == null ? null : new VoiceExtra();
        if (angelExtra != null) {
            angelExtra.setAssid(angel.getAccid());
            angelExtra.setNickName(angel.getNickName());
            angelExtra.setUid(angel.getUid());
            angelExtra.setPhoto(angel.getPhoto());
        }
        return angelExtra;
    }
}
