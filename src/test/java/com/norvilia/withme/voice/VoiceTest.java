/*
 * Robolectric tests drive the voice-chat screens end to end against a local backend that each test
 * starts afresh. A test first seeds server state by posting form requests as if from other phones
 * (angel, callerPhoneCalls, notifyCall, otherDevice). It then signs this phone in through
 * AndroidHost, clicks views and follows the activities each click starts, and waits on UI or
 * server state. Server results are read back by posting retrieve requests through post and send
 * and unwrapping them with data, which fails the test unless the answer's status is 200.
 * AVChatTestPeer plays the far end of NIM calls, and the static view helpers search every window
 * through WindowManagerGlobal and Robolectric shadows.
 */
package com.norvilia.withme.voice;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalriria.netease.nim.neteaselib.model.VoiceExtra;
import com.dalriria.netease.nim.neteaselib.utils.JsonUtil;
import com.alipay.sdk.app.PayTask;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.AVChatTestPeer;
import com.norvilia.withme.AndroidHost;
import com.norvilia.withme.R;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.http.RequestSigner;
import com.norvilia.withme.module.home.HomePageActivity;
import com.norvilia.withme.module.publish.PhotosSelectActivity;
import com.norvilia.withme.module.telchat.call.TelChatCallActivity;
import com.norvilia.withme.module.telchat.call.TelChatStatusMapper;
import com.norvilia.withme.module.telchat.call.VoiceCallManager;
import com.norvilia.withme.module.telchat.model.TelChatStatusCode;
import com.norvilia.withme.module.telchat.model.VoiceAngel;
import com.norvilia.withme.module.telchat.detail.AngelDetailActivity;
import com.norvilia.withme.module.telchat.home.TelChatActivity;
import com.norvilia.withme.module.telchat.pay.AlipayCashActivity;
import com.norvilia.withme.module.telchat.pay.ConsumeActivity;
import com.norvilia.withme.module.telchat.pay.ExchangeGoldActivity;
import com.norvilia.withme.module.telchat.pay.MCoinEarnActivity;
import com.norvilia.withme.module.telchat.pay.RechargeListActivity;
import com.norvilia.withme.module.telchat.pay.RechargeRecordHistoryActivity;
import com.norvilia.withme.module.telchat.pay.RemainCashActivity;
import com.norvilia.withme.module.telchat.pay.WithdrawalsRecordHistoryActivity;
import com.norvilia.withme.module.telchat.person.CouponActivity;
import com.norvilia.withme.module.telchat.person.MissCallRecordActivity;
import com.norvilia.withme.module.telchat.person.MsgCenterActivity;
import com.norvilia.withme.module.telchat.person.OutGoingCallRecordActivity;
import com.norvilia.withme.module.telchat.person.AkumaInfoActivity;
import com.norvilia.withme.module.telchat.person.AngelInfoActivity;
import com.norvilia.withme.module.telchat.person.AngelLabelEditActivity;
import com.norvilia.withme.module.telchat.person.AngelLevelActivity;
import com.norvilia.withme.module.telchat.person.AngelMsgEditActivity;
import com.norvilia.withme.module.telchat.person.AngelPersonInfoActivity;
import com.norvilia.withme.module.telchat.person.AngelRecorderActivity;
import com.norvilia.withme.module.telchat.person.AngelStepLabel;
import com.norvilia.withme.module.telchat.person.AngelStepLoc;
import com.norvilia.withme.module.telchat.person.AngelStepMsg1;
import com.norvilia.withme.module.telchat.person.AngelStepMsg2;
import com.norvilia.withme.module.telchat.person.AngelVerifyStep;
import com.norvilia.withme.module.telchat.register.TCGuideActivity;
import com.norvilia.withme.ui.view.WheelView;
import com.norvilia.withme.utils.ConstellationUtils;
import com.norvilia.withme.module.telchat.register.TCPersonSetActivity;
import com.norvilia.withme.module.telchat.store.AngelStore;
import com.norvilia.withme.module.telchat.superlist.SuperListActivity;
import com.wenchao.cardstack.CardStack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Voice chat home, calls, sign-ups, the angel centre, records and money. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    /**
     * Mobile numbers that key the accounts. CALLER is signed in on this phone by caller(), and on
     * another device by callerPhoneCalls and angelAnswersAnIncomingCall. The angel numbers are
     * signed up through otherDevice inside angel().
     */
    private static final String CALLER = "13800000011";
    private static final String ANGEL = "13900000022";
    private static final String ANGEL2 = "13700000033";

    /**
     * A new backend is created in setUp and stopped in tearDown, so accounts and records do not
     * carry between tests. Its baseUrl prefixes every request send makes, and codeFor reads the
     * SMS code it issued for a mobile.
     */
    private Backend backend;
    private Application app;

    @Before
    public void setUp() {
        // Started before anything signs in, because every helper that posts to the server and
        // every AndroidHost sign-in needs it running.
        backend = AndroidHost.startBackend();
        AndroidHost.serveBoundServices();
        app = RuntimeEnvironment.getApplication();
        AndroidHost.serveMedia();
    }

    @After
    public void tearDown() {
        // Pending work is settled before the peer hangs up and the backend stops, so late
        // callbacks still reach a live server.
        AndroidHost.settle();
        AVChatTestPeer.hangUp();
        // The field is static, and unansweredCallEndsAsMissed lowers it to 3000. Restoring 60000
        // here keeps the short timeout out of later tests.
        AVChatTestPeer.noAnswerTimeoutMs = 60000;
        backend.stop();
    }

    // ---- voice home ----

    /** The left menu's voice row leads a new user through the guide and identity to the home, which shows the online angels of the other sex as cards, opens a card's detail, offers the reward, filters by sex and label and opens the rankings; the row then opens the home straight. */
    @Test
    public void homeShowsAngelsRewardLabelFilterAndRankings() {
        // Two angels are registered and put online before this phone signs in: the first with sex
        // 1, the second with sex 2, both with label id 1. Both are in place when the home first
        // loads.
        angel(ANGEL, "阿明", 1, 1);
        angel(ANGEL2, "阿丽", 2, 1);
        AndroidHost.signUp(backend, CALLER, "secret1");
        HomePageActivity start = AndroidHost.signIn(backend, CALLER, "secret1");
        // The reward is offered to the caller's uid read from UserStore. The numeric arguments are
        // passed through as they stand.
        backend.offerReward(UserStore.getUserId(), 2, 5, 7);
        start.findViewById(R.id.left_menu).performClick();
        // The voice row is hidden until its visibility arrives, so the test polls isShown instead
        // of clicking as soon as the menu opens.
        AndroidHost.waitFor("the voice row (VOICE_TAG_SHOW)", () -> start.findViewById(R.id.menu_tel_chat).isShown());
        start.findViewById(R.id.menu_tel_chat).performClick();
        // A user without a voice account is sent through the guide and then the identity screen
        // before reaching the home.
        AndroidHost.follow(TCGuideActivity.class).findViewById(R.id.guide_open).performClick();
        AndroidHost.follow(TCPersonSetActivity.class).findViewById(R.id.sure).performClick();
        TelChatActivity home = AndroidHost.follow(TelChatActivity.class);
        CardStack cards = home.findViewById(R.id.card_stack);
        // topCard reads the stack's last child. The condition holds only when the stack has
        // exactly one card and it is the first angel's, so the sex-2 angel is filtered out of the
        // default view.
        AndroidHost.waitFor("the angel card", () -> "阿明".equals(topCard(cards)) && cards.getChildCount() == 1);

        // The reward popup sits in its own window, so the draw button is searched in every window
        // root and not in the activity's views.
        AndroidHost.waitFor("the reward", () -> findInWindows(app.getString(R.string.bribery_exp_date)) != null);
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.findViewById(R.id.draw) != null) root.findViewById(R.id.draw).performClick();
        }
        AndroidHost.waitFor("ANGEL_REWARD_DRAW", () -> app.getString(R.string.draw_success).equals(toastText()));
        // After the draw succeeds, the coupon must also land in AngelStore's available list, which
        // the call tests rely on when they wait for a coupon.
        AndroidHost.waitFor("the drawn coupon", () -> AngelStore.getAvailableCoupons().size() == 1);

        // The card is tapped with a raw DOWN at (20, 20) and an UP at the same point 50 ms later.
        // With no movement in between, the stack reads it as a tap rather than a drag, and the
        // card's detail opens.
        cards.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 20, 20, 0));
        AngelDetailActivity detail = AndroidHost.follow(AngelDetailActivity.class);
        // The detail shows the signature that angel() registers for every seeded angel.
        assertNotNull(find(detail.getWindow().getDecorView(), "你好，很高兴认识你"));
        // The detail is finished so that the following clicks act on the home again.
        detail.finish();

        // The title opens the sex and label popup. Its buttons live in another window, so the
        // women button is found by scanning every window root.
        home.findViewById(R.id.action_bar_tel_chat_title).performClick();
        AndroidHost.waitFor("the label popup", () -> findInWindows("温柔") != null);
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.findViewById(R.id.women_button) != null) root.findViewById(R.id.women_button).performClick();
        }
        findInWindows("温柔").performClick();
        // With sex 2 and the label chosen, only the second angel matches: one card, carrying that
        // angel's nickname.
        AndroidHost.waitFor("the angels of that sex and label", () -> "阿丽".equals(topCard(cards)) && cards.getChildCount() == 1);

        home.findViewById(R.id.super_list).performClick();
        SuperListActivity ranks = AndroidHost.follow(SuperListActivity.class);
        // The rankings are not filtered by sex, so both seeded angels must appear on the first
        // page.
        AndroidHost.waitFor("the rankings", () -> find(ranks.getWindow().getDecorView(), "阿明") != null
                && find(ranks.getWindow().getDecorView(), "阿丽") != null);

        // Now that the voice account exists, the same menu row goes straight to TelChatActivity
        // with no guide or identity step; follow fails if another screen opens.
        start.findViewById(R.id.left_menu).performClick();
        start.findViewById(R.id.menu_tel_chat).performClick();
        AndroidHost.follow(TelChatActivity.class);
    }

    /** The rankings list a page of 20 angels; a pull past the bottom adds the next page. */
    @Test
    public void rankingsLoadTheNextPageOnAPull() {
        // Twenty-one angels, one more than the page size of 20, so exactly one angel is left for
        // the second page. The mobiles run from 13900001000 to 13900001020.
        for (int i = 0; i < 21; i++) angel("1390000" + (1000 + i), "天使" + i, 1, 1);
        caller();
        voiceHome().findViewById(R.id.super_list).performClick();
        SuperListActivity ranks = AndroidHost.follow(SuperListActivity.class);
        // The list lives in the fragment tagged "week", so it is reached through the fragment
        // manager rather than the activity's views.
        ListView list = ranks.getSupportFragmentManager().findFragmentByTag("week").getView().findViewById(android.R.id.list);
        AndroidHost.waitFor("the first page", () -> list.getCount() == 20);
        // Selecting row 19, the last of the first page, puts the list at its bottom before the
        // pull starts.
        list.setSelection(19);
        // Running the main looper lets the selection and layout settle, so getHeight and the
        // scroll position are real when the gesture is built.
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // One step is 20 dp in pixels. At density 1 a step is 20 px, and the 15 moves carry the
        // finger 300 px upward.
        float x = list.getWidth() / 2f, step = 20 * list.getResources().getDisplayMetrics().density;
        // The finger lands 10 px above the list's bottom edge.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, list.getHeight() - 10, 0));
        // Fifteen MOVE events, 10 ms apart, each one step higher than the last, drag the content
        // upward past its end. This is the pull that should load the next page.
        for (int i = 1; i < 16; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, list.getHeight() - 10 - i * step, 0));
        }
        // The UP comes at t+160, 10 ms after the last move (t+150), at the same height as that
        // move.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 160, MotionEvent.ACTION_UP, x, list.getHeight() - 10 - 15 * step, 0));
        // A count of 21 means the single angel from the second page was appended to the first 20.
        AndroidHost.waitFor("the second page", () -> list.getCount() == 21);
    }

    // ---- calls ----

    /** A call to the top card's angel: CALL_RIGHT_CHECK, the peer answers, talking, mute, speaker, hang-up; CALL_SUCC_NOTIFY reaches the server. */
    @Test
    public void outgoingCallAnsweredAndHungUp() {
        // angel returns {token, uid, accid}: the token posts as the angel, the uid identifies it
        // in call notices, and the accid is its NIM account.
        String[] angel = angel(ANGEL, "阿明", 1, 1);
        // The coupon is issued to the caller's uid, which caller() returns. The test later checks
        // that the call consumed it.
        backend.addCoupon(caller(), 2, 5, 7);
        TelChatActivity home = voiceHome();
        CardStack cards = home.findViewById(R.id.card_stack);
        AndroidHost.waitFor("the angel card", () -> cards.getChildCount() == 1);
        // The coupon must be in AngelStore before the call button is pressed, or the call check
        // would find no coupon to use.
        AndroidHost.waitFor("the coupon", () -> !AngelStore.getAvailableCoupons().isEmpty());

        home.findViewById(R.id.angel_call_bg).performClick();
        TelChatCallActivity call = AndroidHost.follow(TelChatCallActivity.class);
        // The NIM call must target the angel's accid. AVChatTestPeer.account() stays null until a
        // call is placed.
        AndroidHost.waitFor("the NIM call to the angel", () -> angel[2].equals(AVChatTestPeer.account()));
        // The call's extra is the JSON form of a VoiceExtra. Its uid must be this phone's user, so
        // the callee can tell who is calling.
        VoiceExtra caller = JsonUtil.str2Extra(AVChatTestPeer.extra());
        assertEquals(UserStore.getUserId(), caller.getUid());

        AVChatTestPeer.accept();
        AndroidHost.waitFor("talking", () -> call.findViewById(R.id.talking_layout).isShown());
        call.findViewById(R.id.talking_mute).performClick();
        // Mute and speaker are checked on AVChatManager itself, not on the buttons, so the clicks
        // must have reached the call engine.
        assertTrue(AVChatManager.getInstance().isLocalAudioMuted());
        call.findViewById(R.id.talking_speaker).performClick();
        assertTrue(AVChatManager.getInstance().speakerEnabled());
        // calls with the angel's token and type 2 lists the calls the angel received. The call is
        // recorded once the screen reports a successful connection.
        AndroidHost.waitFor("CALL_SUCC_NOTIFY", () -> calls(angel[0], 2).length() == 1);
        assertEquals(1, calls(angel[0], 2).optJSONObject(0).optInt("accepted"));
        // the free call used the coupon
        assertEquals(1, data(post("voice/angel/retrieve", UserStore.getUserToken())).optJSONArray("voiceCoupons").optJSONObject(0).optInt("couponStatus"));

        // Hanging up finishes the screen at once and ends the peer's call, which clears its
        // account.
        call.findViewById(R.id.talking_hangup).performClick();
        assertTrue(call.isFinishing());
        assertNull(AVChatTestPeer.account());
    }

    /** Nobody answers: the call ends as no answer, the screen closes and the server counts a missed call for the angel. */
    @Test
    public void unansweredCallEndsAsMissed() {
        // Shortens the wait before the peer reports no answer, so the test finishes in seconds.
        // tearDown restores the default.
        AVChatTestPeer.noAnswerTimeoutMs = 3000;
        String[] angel = angel(ANGEL, "阿明", 1, 1);
        backend.addCoupon(caller(), 2, 5, 7);
        TelChatActivity home = voiceHome();
        CardStack cards = home.findViewById(R.id.card_stack);
        AndroidHost.waitFor("the angel card", () -> cards.getChildCount() == 1 && !AngelStore.getAvailableCoupons().isEmpty());
        home.findViewById(R.id.angel_call_bg).performClick();
        TelChatCallActivity call = AndroidHost.follow(TelChatCallActivity.class);
        AndroidHost.waitFor("the NIM call", () -> angel[2].equals(AVChatTestPeer.account()));

        // No answer closes the call screen without any dialog; the wait passes once the activity
        // is finishing.
        AndroidHost.waitFor("no answer", call::isFinishing);
        AndroidHost.waitFor("CALL_SUCC_NOTIFY", () -> calls(angel[0], 2).length() == 1);
        // The record is marked not accepted, with the status code that notifyCall also sends for
        // an unanswered call.
        JSONObject record = calls(angel[0], 2).optJSONObject(0);
        assertEquals(0, record.optInt("accepted"));
        assertEquals(86, record.optInt("status"));
        // Read with the angel's own token, the angel's profile now counts one missed call.
        assertEquals(1, data(post("voice/angel/retrieve", angel[0])).optInt("missCallCount"));
        // The coupon stays unused (status 0) because the call was never answered, unlike the
        // answered call, which sets it to 1.
        assertEquals(0, data(post("voice/angel/retrieve", UserStore.getUserToken())).optJSONArray("voiceCoupons").optJSONObject(0).optInt("couponStatus"));
    }

    /** Each call status, from CALL_RIGHT_CHECK (negative codes) or from NIM's hang-up (NIM codes), shows its dialog; unknown ones none. */
    @Test
    public void callStatusesShowTheirDialogs() {
        angel(ANGEL, "阿明", 1, 1);
        caller();
        TelChatActivity home = voiceHome();
        CardStack cards = home.findViewById(R.id.card_stack);
        AndroidHost.waitFor("the angel card", () -> cards.getChildCount() == 1);
        home.findViewById(R.id.angel_call_bg).performClick();
        TelChatCallActivity call = AndroidHost.follow(TelChatCallActivity.class);
        // no coupon and no balance: the screen refuses at once, without a call
        assertEquals("余额不足，请充值|取消|充值", dialog());
        // No NIM call is placed when the money check fails, so the peer holds no account.
        assertNull(AVChatTestPeer.account());

        // The angel passed to the call screen in its KEY_DATA extra is reused so that
        // showCallError can be driven directly for each status.
        VoiceAngel voiceAngel = (VoiceAngel) call.getIntent().getSerializableExtra("KEY_DATA");
        // Each expected string follows the format of dialog(): status, left button, right button.
        // An empty last part means the right button is hidden.
        String resting = "对方正在休息|下次再聊|", busy = "对方正在通话中|稍后再看|", money = "余额不足，请充值|取消|充值";
        // The arrays pair up by index, so each server code maps to the dialog at the same
        // position; for example, -40 expects the busy dialog and -38 the resting one.
        int[] server = {-35, -36, -37, -38, -39, -40, -41, -42};
        String[] shown = {money, resting, money, resting, resting, busy, resting, money};
        for (int i = 0; i < server.length; i++) {
            // Each code goes through the same mapper the screen uses for CALL_RIGHT_CHECK answers,
            // then through showCallError, which replaces the previous dialog.
            call.showCallError(call, voiceAngel, TelChatStatusMapper.mapOutgoingStatus(new TelChatStatusCode(server[i], "?")));
            assertEquals("status " + server[i], shown[i], dialog());
        }
        // Hang-up codes from NIM are paired the same way: 404 and 11001 show the resting dialog,
        // and 6 and 21 show busy.
        int[] nim = {404, 11001, 6, 21};
        String[] nimShown = {resting, resting, busy, busy};
        for (int i = 0; i < nim.length; i++) {
            // onHangup returns true when it handles the code with a dialog.
            assertTrue(VoiceCallManager.getInstance().onHangup(nim[i], "?"));
            assertEquals("NIM code " + nim[i], nimShown[i], dialog());
        }
        // The last dialog is dismissed first, so the isShowing check below cannot be satisfied by
        // a leftover dialog from the loop.
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(VoiceCallManager.getInstance().onHangup(19, "?")); // no answer: no dialog, the screen closes
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A code the mapper does not know shows no dialog: the screen finishes and the code's
        // message text is shown as a toast.
        call.showCallError(call, voiceAngel, TelChatStatusMapper.mapOutgoingStatus(new TelChatStatusCode(-1, "出错了")));
        AndroidHost.waitFor("the unknown status", call::isFinishing);
        assertEquals("出错了", toastText());
    }

    /** An angel gets a call: the ringing screen shows the caller, the angel accepts, talks, and the caller hangs up. */
    @Test
    public void angelAnswersAnIncomingCall() {
        angel(ANGEL, "阿明", 1, 1);
        // This phone signs in as the angel. Role 1 in AngelStore shows that the angel profile has
        // loaded.
        AndroidHost.signIn(backend, ANGEL, "secret9");
        AndroidHost.waitFor("the angel profile", () -> AngelStore.getRole() == 1);
        // The caller signs in on another device and registers a voice account. The accid and uid
        // it receives go into the extra that a real caller's phone would send.
        String callerToken = otherDevice(CALLER, "secret1");
        JSONObject caller = data(post("voice/user/register", callerToken, "nick_name", "小王"));
        VoiceExtra extra = new VoiceExtra();
        extra.setAssid(caller.optString("accid"));
        extra.setUid(caller.optString("uid"));
        extra.setNickName("小王");

        // The peer rings this phone from the caller's accid. The ringing screen takes the name it
        // shows from the extra.
        AVChatTestPeer.incomingCall(extra.getAssid(), JsonUtil.extra2Str(extra));
        TelChatCallActivity call = AndroidHost.follow(TelChatCallActivity.class);
        assertTrue(call.findViewById(R.id.comingin_layout).isShown());
        assertEquals("小王", ((TextView) call.findViewById(R.id.call_name)).getText().toString());
        call.findViewById(R.id.comingin_accept).performClick();
        AndroidHost.waitFor("talking", () -> call.findViewById(R.id.talking_layout).isShown());

        // The far end hangs up, and the call screen must close on its own.
        AVChatTestPeer.hangUp();
        AndroidHost.waitFor("the end of the call", call::isFinishing);
    }

    // ---- sign-ups ----

    /** A caller signs up through the guide and the identity screen (sex chosen): VOICE_USER_REGISTER, then the voice home. */
    @Test
    public void callerSignsUpThroughTheGuide() {
        caller();
        // The guide is opened directly instead of through the menu, so this test starts from a
        // signed-in caller with no voice account.
        TCGuideActivity guide = AndroidHost.open(new Intent(app, TCGuideActivity.class));
        guide.findViewById(R.id.guide_open).performClick();
        TCPersonSetActivity set = AndroidHost.follow(TCPersonSetActivity.class);
        set.findViewById(R.id.sex_item).performClick();
        // The sex wheel is turned to 男, which the server then stores as sex 1, as checked below.
        pick("男");
        set.findViewById(R.id.sure).performClick();

        TelChatActivity home = AndroidHost.follow(TelChatActivity.class);
        // The identity screen tells the home, through this extra, that a registration has just
        // happened.
        assertTrue(home.getIntent().getBooleanExtra("akuma_register", false));
        JSONObject mine = data(post("voice/angel/retrieve", UserStore.getUserToken()));
        // The new voice account is a caller (role 0) with the chosen sex.
        assertEquals(0, mine.optInt("role"));
        assertEquals(1, mine.optInt("sex"));
        // The NIM accid saved in AngelStore must match the server's, because calls are addressed
        // by it.
        assertEquals(mine.optString("accid"), AngelStore.getAccId());
        assertEquals("男", AngelStore.getSexText());
    }

    /** A caller becomes an angel: voice, avatar, facts, home, label, introduction, VOICE_ANGEL_REGISTER, then online. */
    @Test
    public void callerBecomesAnAngelThroughTheWizard() throws Exception {
        caller();
        TelChatActivity home = voiceHome();
        // For a caller (role 0), the avatar opens the caller centre, which offers the step up to
        // angel.
        home.findViewById(R.id.action_avatar).performClick();
        AkumaInfoActivity akuma = AndroidHost.follow(AkumaInfoActivity.class);
        akuma.findViewById(R.id.promote_angel).performClick();

        AngelRecorderActivity recorder = AndroidHost.follow(AngelRecorderActivity.class);
        // A 2-second hold is under the 3-second minimum: the recorder shows a toast and keeps the
        // next button disabled.
        hold(recorder, 2);
        AndroidHost.waitFor("the short recording refused", () -> "语音内容少于3秒".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(recorder.findViewById(R.id.action_text_menu).isEnabled());
        // record holds for 4 seconds and waits until the next button is enabled.
        record(recorder);
        recorder.findViewById(R.id.action_text_menu).performClick();

        AngelStepMsg1 step1 = AndroidHost.follow(AngelStepMsg1.class);
        step1.findViewById(R.id.avatar).performClick();
        // Choosing the album starts PhotosSelectActivity for a result. The test answers it with a
        // file URI, as if a photo had been picked.
        tap("从手机相册选择");
        shadowOf(step1).receiveResult(startedForResult(step1, PhotosSelectActivity.class), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("me.jpg"))));
        // Idling the main looper lets the result be handled and its upload finish before the next
        // step is opened.
        shadowOf(Looper.getMainLooper()).idle();
        step1.findViewById(R.id.action_text_menu).performClick();

        AngelStepMsg2 step2 = AndroidHost.follow(AngelStepMsg2.class);
        assertFalse("the upload's loading is gone", LoadingDialog.isLoading());
        // The age item wraps an edit field; the value typed here is checked on the server as 25.
        TextView age = step2.findViewById(R.id.age_item).findViewById(R.id.edit);
        assertTrue("the age field shows", age.isShown());
        age.setText("25");
        step2.findViewById(R.id.constellation_item).performClick();
        // The wheel is turned to the name for index 4, and the server check below expects
        // constellation 5.
        pick(ConstellationUtils.getName(4));
        step2.findViewById(R.id.sex_item).performClick();
        // pick(null) confirms the wheel's current value unchanged, which fills sex and then the
        // accept item without choosing a value.
        pick(null);
        step2.findViewById(R.id.accept_item).performClick();
        pick(null);
        View next = step2.findViewById(R.id.action_text_menu);
        // The next button is enabled only once the fields are filled, so the test waits for it.
        AndroidHost.waitFor("下一步 enabled", next::isEnabled);
        long t = SystemClock.uptimeMillis();
        // The button is pressed with a raw DOWN and UP at (1, 1), 50 ms apart, rather than
        // performClick.
        next.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        next.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));

        AngelStepLoc loc = AndroidHost.follow(AngelStepLoc.class);
        ((TextView) loc.findViewById(R.id.address)).setText("杭州");
        loc.findViewById(R.id.action_text_menu).performClick();

        AngelStepLabel labels = AndroidHost.follow(AngelStepLabel.class);
        // Labels come from the server, so the test waits until the one it wants is shown before
        // tapping it.
        AndroidHost.waitFor("the labels", () -> find(labels.findViewById(R.id.label_container), "幽默") != null);
        find(labels.findViewById(R.id.label_container), "幽默").performClick();
        labels.findViewById(R.id.action_text_menu).performClick();

        AngelMsgEditActivity intro = AndroidHost.follow(AngelMsgEditActivity.class);
        ((TextView) intro.findViewById(R.id.angel_desc)).setText("我喜欢听别人讲故事");
        intro.findViewById(R.id.action_text_menu).performClick();

        // Submitting the introduction registers the angel. The step screens before it must all be
        // finishing, so back does not return into the wizard.
        AngelVerifyStep verify = AndroidHost.follow(AngelVerifyStep.class);
        assertEquals("升级成功", toastText());
        assertTrue(step1.isFinishing() && step2.isFinishing() && loc.isFinishing() && labels.isFinishing() && intro.isFinishing());
        // Choosing online sends the status update, and the verify screen closes when it succeeds.
        verify.findViewById(R.id.status_online).performClick();
        AndroidHost.waitFor("CALL_STATUS_UPDATE", verify::isFinishing);

        JSONObject mine = data(post("voice/angel/retrieve", UserStore.getUserToken()));
        assertEquals(1, mine.optInt("role"));
        assertEquals(1, mine.optInt("callStatus"));
        assertEquals(25, mine.optInt("age"));
        assertEquals(5, mine.optInt("constellation"));
        assertEquals("杭州", mine.optString("liveAddress"));
        assertEquals("我喜欢听别人讲故事", mine.optString("signature"));
        assertEquals("幽默", mine.optJSONObject("voiceAngelLabels").optJSONArray("voiceAngelLabels").optJSONObject(0).optString("labelName"));
        // Both uploads were stored by this backend, so their URLs start with its base URL and are
        // not local paths.
        assertTrue(mine.optString("audition").startsWith(backend.baseUrl()));
        assertTrue(mine.optString("photo").startsWith(backend.baseUrl()));
        assertEquals(1, AngelStore.getRole());
    }

    // ---- angel centre ----

    /** An angel's centre: from the home avatar to the profile; a photo and a new voice; facts, labels and level edited. */
    @Test
    public void angelCentreEditsTheProfile() throws Exception {
        String[] angel = angel(ANGEL, "阿明", 1, 1);
        AndroidHost.signIn(backend, ANGEL, "secret9");
        AndroidHost.waitFor("the angel profile", () -> AngelStore.getRole() == 1);
        // Opened directly, the home shows the angel's avatar menu, which leads to the settings
        // centre.
        TelChatActivity home = AndroidHost.open(new Intent(app, TelChatActivity.class));
        home.findViewById(R.id.action_avatar).performClick();
        tap(app.getString(R.string.setting_center));
        AngelInfoActivity info = AndroidHost.follow(AngelInfoActivity.class);
        // Settling lets the profile load, so the items show their values before they are read.
        AndroidHost.settle();
        // The item shows nickname and sex joined by a slash; the angel was registered with sex 1,
        // shown as 男.
        assertEquals("阿明/男", message(info, R.id.nick_sex_item));
        assertEquals("1级", message(info, R.id.level_item));

        info.findViewById(R.id.photo2).performClick();
        tap("相册");
        // The second photo slot asks PhotosSelectActivity for a result and is answered with a
        // small file.
        shadowOf(info).receiveResult(startedForResult(info, PhotosSelectActivity.class), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("wall.jpg"))));
        // A pid above 0 shows the server accepted the photo and returned its id; a photo that is
        // only local would not pass.
        AndroidHost.waitFor("ANGEL_PHOTO_INSERT", () -> AngelStore.getVoiceAngelPhotos().size() == 1 && AngelStore.getVoiceAngelPhotos().get(0).getPid() > 0);
        assertEquals(1, data(post("voice/angel/retrieve", UserStore.getUserToken())).optJSONObject("voiceAngelPhotos").optInt("size"));

        info.findViewById(R.id.recorder_icon).performClick();
        tap(app.getString(R.string.sure));
        AngelRecorderActivity recorder = AndroidHost.follow(AngelRecorderActivity.class);
        record(recorder);
        recorder.findViewById(R.id.action_text_menu).performClick();
        // Finished screens are closed so the toast and the info screen can be read without the
        // recorder in the way.
        AndroidHost.closeFinished();
        AndroidHost.waitFor("VOICE_ANGEL_AUDITION_UPDATE", () -> app.getString(R.string.update_success).equals(toastText()));
        // The refresh of the resume (a retrieve) runs beside the upload and may be saved after it.
        String audition = data(post("voice/angel/retrieve", UserStore.getUserToken())).optString("audition");
        // The audition must now be a URL from this backend and must no longer end in the a.mp3
        // that angel() registered. The audition itself is the failure message.
        assertTrue(audition, audition.startsWith(backend.baseUrl()) && !audition.endsWith("/a.mp3"));

        info.findViewById(R.id.nick_sex_item).performClick();
        AngelPersonInfoActivity person = AndroidHost.follow(AngelPersonInfoActivity.class);
        person.findViewById(R.id.marry_item).performClick();
        // 已婚 is saved as marryType 2; the item shows the new value only after the update returns.
        pick("已婚");
        AndroidHost.waitFor("VOICE_ANGEL_UPDATE", () -> "已婚".equals(message(person, R.id.marry_item)));
        assertEquals(2, data(post("voice/angel/retrieve", UserStore.getUserToken())).optInt("marryType"));
        person.findViewById(R.id.label_item).performClick();
        AngelStepLabel labels = AndroidHost.follow(AngelStepLabel.class);
        AndroidHost.waitFor("the labels", () -> find(labels.findViewById(R.id.label_container), "幽默") != null);
        find(labels.findViewById(R.id.label_container), "幽默").performClick();
        labels.findViewById(R.id.action_text_menu).performClick();
        // The label step closes once the insert succeeds, and the new label appears in the person
        // screen's label item.
        AndroidHost.waitFor("VOICE_ANGEL_LABEL_INSERT", labels::isFinishing);
        assertNotNull(find(person.findViewById(R.id.label_item), "幽默"));

        // The angel now has the label from registration and the one just added. Tapping 温柔 in the
        // edit screen deletes it, so one label remains.
        AngelLabelEditActivity edit = AndroidHost.open(new Intent(app, AngelLabelEditActivity.class));
        AndroidHost.waitFor("the labels", () -> find(edit.findViewById(R.id.label_container), "温柔") != null);
        find(edit.findViewById(R.id.label_container), "温柔").performClick();
        AndroidHost.waitFor("VOICE_ANGEL_LABEL_DELETE", () -> AngelStore.getVoiceAngelLabelList().size() == 1);
        JSONArray left = data(post("voice/angel/retrieve", UserStore.getUserToken())).optJSONObject("voiceAngelLabels").optJSONArray("voiceAngelLabels");
        assertEquals(1, left.length());
        // The label left on the server is the one added above.
        assertEquals("幽默", left.optJSONObject(0).optString("labelName"));

        info.findViewById(R.id.level_item).performClick();
        AngelLevelActivity level = AndroidHost.follow(AngelLevelActivity.class);
        // Level 1 is shown both as the level text and as its per-minute rate.
        assertEquals("1级", ((TextView) level.findViewById(R.id.level_txt)).getText().toString());
        assertNotNull(find(level.getWindow().getDecorView(), "1.00元/分钟"));
    }

    // ---- records ----

    /** An angel's records: the review message (CHECK_RECORD_RETRIEVE, then marked read), the missed call and the earnings. */
    @Test
    public void angelSeesReviewsMissedCallsAndEarnings() {
        String[] angel = angel(ANGEL, "阿明", 1, 1);
        // The caller's phone reports two calls to this angel, one answered and one missed, before
        // the angel signs in.
        String[] caller = callerPhoneCalls(angel);
        // 1250 is seeded as earnings, and the earnings screen shows it as 12.50, that is, divided
        // by 100.
        backend.addEarnings(angel[1], 1250);
        AndroidHost.signIn(backend, ANGEL, "secret9");
        AndroidHost.waitFor("the angel profile", () -> AngelStore.getRole() == 1);
        AngelInfoActivity info = AndroidHost.open(new Intent(app, AngelInfoActivity.class));
        TextView badge = info.findViewById(R.id.msg_unread);
        // The seeded angel has one unread review record, which shows as a badge of 1.
        AndroidHost.waitFor("the unread review", () -> badge.isShown() && "1".equals(badge.getText().toString()));
        // The missed call sent by callerPhoneCalls shows as a count of 1.
        AndroidHost.waitFor("the missed call count", () -> "1".equals(message(info, R.id.un_accept_item)));

        info.findViewById(R.id.action_msg_center).performClick();
        MsgCenterActivity messages = AndroidHost.follow(MsgCenterActivity.class);
        AndroidHost.waitFor("the review message", () -> find(messages.getWindow().getDecorView(), "天使资料审核中") != null);
        // Opening the message centre marks the review as read, and the test polls the server until
        // readStatus is 1.
        AndroidHost.waitFor("CHECK_RECORD_UPDATE", () -> data(post("check/record/retrieve", UserStore.getUserToken()))
                .optJSONArray("voiceCheckRecords").optJSONObject(0).optInt("readStatus") == 1);

        info.findViewById(R.id.un_accept_item).performClick();
        MissCallRecordActivity missed = AndroidHost.follow(MissCallRecordActivity.class);
        // Missed calls are listed by the caller's nickname, which callerPhoneCalls returns as its
        // second element.
        AndroidHost.waitFor("the missed caller", () -> find(missed.getWindow().getDecorView(), caller[1]) != null);

        info.findViewById(R.id.earn_item).performClick();
        MCoinEarnActivity earn = AndroidHost.follow(MCoinEarnActivity.class);
        // The earnings screen shows the total and lists the answered call by the caller's
        // nickname.
        AndroidHost.waitFor("the earnings and the answered call", () -> "12.50".equals(((TextView) earn.findViewById(R.id.money)).getText().toString())
                && find(earn.findViewById(android.R.id.list), caller[1]) != null);
    }

    /** A caller's records: the calls made, the coupon, and the consumption list. */
    @Test
    public void callerSeesCallsCouponsAndConsumption() {
        String[] angel = angel(ANGEL, "阿明", 1, 1);
        backend.addCoupon(caller(), 2, 5, 7);
        TelChatActivity home = voiceHome();
        // This phone reports an answered call to the angel with its own token and uid, so the
        // caller's records have one call.
        notifyCall(UserStore.getUserToken(), UserStore.getUserId(), angel, 1);
        home.findViewById(R.id.action_avatar).performClick();
        AkumaInfoActivity akuma = AndroidHost.follow(AkumaInfoActivity.class);
        // The caller's consumption reads 0.00 even after the call.
        assertNotNull(find(akuma.findViewById(R.id.akuma_consume), "0.00"));

        akuma.findViewById(R.id.call_history).performClick();
        OutGoingCallRecordActivity made = AndroidHost.follow(OutGoingCallRecordActivity.class);
        // The call appears under the angel's nickname and with the chatted status text.
        AndroidHost.waitFor("the call made", () -> find(made.findViewById(android.R.id.list), "阿明") != null
                && find(made.findViewById(android.R.id.list), app.getString(R.string.chatted)) != null);

        akuma.findViewById(R.id.call_coupon).performClick();
        CouponActivity coupons = AndroidHost.follow(CouponActivity.class);
        // The coupon added for the caller is listed as unused.
        AndroidHost.waitFor("the coupon", () -> find(coupons.findViewById(android.R.id.list), app.getString(R.string.coupon_unuse)) != null);

        akuma.findViewById(R.id.akuma_consume).performClick();
        ConsumeActivity consume = AndroidHost.follow(ConsumeActivity.class);
        AndroidHost.waitFor("the consumption", () -> find(consume.findViewById(android.R.id.list), "阿明") != null);
    }

    // ---- money ----

    /** A recharge through Alipay or WeChat Pay stays unpaid: no balance, no recharge record; an SDK "paid" answer alone pays nothing. */
    @Test
    public void rechargeEndsUnpaid() {
        caller();
        TelChatActivity home = voiceHome();
        home.findViewById(R.id.action_avatar).performClick();
        AkumaInfoActivity akuma = AndroidHost.follow(AkumaInfoActivity.class);
        akuma.findViewById(R.id.akuma_pay).performClick();
        RechargeListActivity cards = AndroidHost.follow(RechargeListActivity.class);
        // The recharge cards come from the server; the 6元 card is used for every attempt below.
        AndroidHost.waitFor("the recharge cards", () -> find(cards.findViewById(android.R.id.list), "6元") != null);

        find(cards.findViewById(android.R.id.list), "6元").performClick();
        tap(app.getString(R.string.angel_pay_alipay));
        // With the payment SDK left at its default, the Alipay attempt reports failure.
        AndroidHost.waitFor("Alipay's answer", () -> app.getString(R.string.pay_fail).equals(toastText()));
        find(cards.findViewById(android.R.id.list), "6元").performClick();
        // The WeChat Pay choice is tapped but nothing is asserted for it; only the later checks
        // show that it added nothing.
        tap(app.getString(R.string.angel_pay_weixin));
        // PayTask.setTestPaid is static, so the finally block resets it; otherwise later tests
        // would see every payment answer as paid.
        PayTask.setTestPaid(true);
        try {
            find(cards.findViewById(android.R.id.list), "6元").performClick();
            tap(app.getString(R.string.angel_pay_alipay));
            // Even when the SDK says paid, the app checks the order with the server, which reports
            // it unpaid.
            AndroidHost.waitFor("OUT_TRADE_NO_RETRIEVE", () -> "订单未支付".equals(toastText()));
        } finally {
            PayTask.setTestPaid(false);
        }

        // Neither the server balance nor the trade list (type 1) changed, and the local balance
        // still matches.
        assertEquals("0.00", data(post("voice/angel/retrieve", UserStore.getUserToken())).optString("remainMoney"));
        assertEquals(0, data(post("user/trade/retrieve", UserStore.getUserToken(), "user_trade_type", "1")).optJSONArray("details").length());
        assertEquals("0.00", AngelStore.getRemainMoney());
        cards.findViewById(R.id.action_text_menu).performClick();
        RechargeRecordHistoryActivity history = AndroidHost.follow(RechargeRecordHistoryActivity.class);
        AndroidHost.waitFor("the recharge history", () -> !history.findViewById(R.id.status_layout).isShown());
        // The recharge history holds no row with a price sign once loading is done.
        assertNull(find(history.findViewById(android.R.id.list), "￥"));
    }

    /** An angel withdraws earnings to Alipay with an SMS code, exchanges some into balance, and sees both in the history. */
    @Test
    public void angelWithdrawsAndExchanges() {
        String[] angel = angel(ANGEL, "阿明", 1, 1);
        // 10000 of earnings shows as 100.00 available.
        backend.addEarnings(angel[1], 10000);
        AndroidHost.signIn(backend, ANGEL, "secret9");
        AndroidHost.waitFor("the earnings", () -> AngelStore.getRole() == 1 && "100.00".equals(AngelStore.getAvailableRmb()));
        AngelInfoActivity info = AndroidHost.open(new Intent(app, AngelInfoActivity.class));
        info.findViewById(R.id.earn_item).performClick();
        MCoinEarnActivity earn = AndroidHost.follow(MCoinEarnActivity.class);
        earn.findViewById(R.id.action_text_menu).performClick();
        RemainCashActivity remain = AndroidHost.follow(RemainCashActivity.class);
        assertEquals("100.00", ((TextView) remain.findViewById(R.id.money)).getText().toString());

        remain.findViewById(R.id.cash_through_alipay).performClick();
        AlipayCashActivity cash = AndroidHost.follow(AlipayCashActivity.class);
        ((TextView) cash.findViewById(R.id.money_number)).setText(".");
        // A lone dot is not a number, and submitting it gives the empty-input toast.
        cash.findViewById(R.id.sure_commit).performClick();
        assertEquals(app.getString(R.string.input_number_cannot_empty), toastText());
        ((TextView) cash.findViewById(R.id.money_number)).setText("60");
        ((TextView) cash.findViewById(R.id.input_alipay_account)).setText("ming@example.com");
        ((TextView) cash.findViewById(R.id.input_alipay_name)).setText("阿明");
        ((TextView) cash.findViewById(R.id.input_alipay_mobile)).setText(ANGEL);
        // Requesting the SMS code makes the backend issue one for this mobile; codeFor reads it
        // back below.
        cash.findViewById(R.id.get_alipay_validate).performClick();
        AndroidHost.waitFor("the SMS code", () -> app.getString(R.string.validate_code_sent).equals(toastText()));
        ((TextView) cash.findViewById(R.id.input_alipay_validate)).setText(backend.codeFor(ANGEL));
        cash.findViewById(R.id.sure_commit).performClick();
        // The withdrawal closes the screen. The account is then locked in AngelStore so it cannot
        // be changed later.
        AndroidHost.waitFor("WITH_DRAW", cash::isFinishing);
        assertEquals(app.getString(R.string.withdraw_success), toastText());
        AndroidHost.waitFor("the bound account", AngelStore::isAlipayLocked);
        assertEquals("ming@example.com", AngelStore.getAlipayAccount());
        // The balance on the still-open screen drops from 100.00 to 40.00 after a withdrawal of
        // 60.
        AndroidHost.waitFor("the new balance", () -> "40.00".equals(((TextView) remain.findViewById(R.id.money)).getText().toString()));

        remain.findViewById(R.id.exchange_gold_money).performClick();
        ExchangeGoldActivity exchange = AndroidHost.follow(ExchangeGoldActivity.class);
        ((TextView) exchange.findViewById(R.id.money_number)).setText("99999999999");
        exchange.findViewById(R.id.sure_exchange).performClick();
        // An amount far above the balance is refused with the overstep message, which names the 40
        // left.
        assertEquals(String.format(app.getString(R.string.error_exchange_overstep), 40), ((TextView) exchange.findViewById(R.id.exchange_tip)).getText().toString());
        ((TextView) exchange.findViewById(R.id.money_number)).setText("20");
        exchange.findViewById(R.id.sure_exchange).performClick();
        AndroidHost.waitFor("ANGEL_CHARGE_EXCHANGE", exchange::isFinishing);
        // Exchanging 20 moves it from earnings to balance: 40 - 20 leaves 20.00 available, and the
        // balance becomes 20.00.
        AndroidHost.waitFor("the balance", () -> "20.00".equals(AngelStore.getRemainMoney()) && "20.00".equals(AngelStore.getAvailableRmb()));

        remain.findViewById(R.id.action_text_menu).performClick();
        WithdrawalsRecordHistoryActivity history = AndroidHost.follow(WithdrawalsRecordHistoryActivity.class);
        // The history lists the 60.00 withdrawal and the 20.00 exchange.
        AndroidHost.waitFor("the withdrawal and the exchange", () -> find(history.findViewById(android.R.id.list), "60.00") != null
                && find(history.findViewById(android.R.id.list), "20.00") != null);
    }

    // ---- the other phones ----

    /** Another phone signs this mobile up, registers it as an angel with one label and goes online; returns {token, uid, accid}. */
    private String[] angel(String mobile, String nick, int sex, int lid) {
        // The angel account is created on another device with a fixed password, which the tests
        // reuse when they sign the angel in here.
        String token = otherDevice(mobile, "secret9");
        // The label list is JSON built from lid; for example, lid 1 gives [{"lid":1}] and photo
        // p1.jpg. Every seeded angel gets age 25 and the same signature.
        JSONObject a = data(post("voice/angel/register", token, "nick_name", nick, "sex", String.valueOf(sex), "age", "25",
                "photo", "p" + lid + ".jpg", "audition", "a.mp3", "signature", "你好，很高兴认识你", "json", "[{\"lid\":" + lid + "}]"));
        // call_status 1 puts the angel online, which is what makes it appear on the home.
        data(post("call/status/update", token, "call_status", "1"));
        // The index order {token, uid, accid} is relied on by every caller of this helper.
        return new String[]{token, a.optString("uid"), a.optString("accid")};
    }

    /** A caller's phone ("小王") calls the angel twice, answered then not, and reports both (CALL_SUCC_NOTIFY); returns {token, nick}. */
    private String[] callerPhoneCalls(String[] angel) {
        // The caller's other device registers a voice account; the uid returned names it as caller
        // in both notices.
        String token = otherDevice(CALLER, "secret1");
        String uid = data(post("voice/user/register", token, "nick_name", "小王")).optString("uid");
        notifyCall(token, uid, angel, 1);
        notifyCall(token, uid, angel, 0);
        return new String[]{token, "小王"};
    }

    /** What a caller's phone sends after a call to the angel (accepted 1 or 0). */
    private void notifyCall(String token, String callerUid, String[] angel, int accepted) {
        // The code follows accepted: 0 for an answered call and 86 otherwise, which is the status
        // unansweredCallEndsAsMissed expects on its record. The call id is fixed at 7.
        data(post("call/succ_notify", token, "caller_uid", callerUid, "callee_uid", angel[1], "callID", "7", "callee", angel[2],
                "accepted", String.valueOf(accepted), "code", accepted == 1 ? "0" : "86", "description", "", "call_wait", "3"));
    }

    /** This phone signs up and in as the caller; returns its uid. */
    private String caller() {
        // Sign-up and sign-in both go through AndroidHost, so UserStore holds the caller's id and
        // token afterwards.
        AndroidHost.signUp(backend, CALLER, "secret1");
        AndroidHost.signIn(backend, CALLER, "secret1");
        return UserStore.getUserId();
    }

    /** Registers this phone's voice account (TCPersonSetActivity) and returns the voice home it opens. */
    private TelChatActivity voiceHome() {
        // Confirming the identity screen with its defaults registers the voice account and opens
        // the home.
        TCPersonSetActivity set = AndroidHost.open(new Intent(app, TCPersonSetActivity.class));
        set.findViewById(R.id.sure).performClick();
        return AndroidHost.follow(TelChatActivity.class);
    }

    /** The calls the server lists for this token (call_type 1 made, 2 received). */
    private JSONArray calls(String token, int callType) {
        // Only the first page is requested: start 1, size 20.
        return data(post("call/list/retrieve", token, "call_type", String.valueOf(callType), "start", "1", "size", "20", "type", "0"))
                .optJSONArray("voiceCallRecords");
    }

    /**
     * The whole answer becomes the assert message, so a failure shows the server's body. Returns
     * the data object, or null if there is none.
     */
    private static JSONObject data(JSONObject answer) {
        assertEquals(answer.toString(), 200, answer.optInt("status"));
        return answer.optJSONObject("data");
    }

    /** Another device signs this mobile up (code, password) and logs in; returns its token. */
    private String otherDevice(String mobile, String password) {
        // The code is generated, then used to set the password. The password is sent as an MD5
        // hash, as it is at login.
        post("security_code/generate", null, "mobile", mobile);
        post("psw/update", null, "mobile", mobile, "code", backend.codeFor(mobile), "password", RequestSigner.md5(password));
        // The results of the first two posts are not checked; a failed sign-up shows up here when
        // the login's status is not 200.
        return data(post("user/login", null, "mobile", mobile, "password", RequestSigner.md5(password))).optString("userToken");
    }

    /**
     * Wraps checked exceptions so this can be called inside lambdas and helpers that declare no
     * throws.
     */
    private JSONObject post(String path, String token, String... form) {
        try {
            return send(path, token, form);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject send(String path, String token, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        // The form is read as key, value pairs, so an odd length throws. Values are URL-encoded
        // and keys are not; for example, ("a", "1", "b", "x y") gives a=1&b=x+y.
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // A null token sends no token header, as used for sign-up and login before any token
        // exists.
        if (token != null) c.setRequestProperty("token", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws on an error status here, so a 4xx or 5xx answer fails inside
        // post instead of returning JSON.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream and otherwise at least one byte for this
            // non-empty buffer, so the loop stops only at the end.
            for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
            return new JSONObject(new String(bos.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    // ---- what the screen shows ----

    /** Holds the voice button for 4 s, as a person records their voice. */
    private static void record(AngelRecorderActivity recorder) {
        // Four seconds clears the recorder's 3-second minimum that hold(recorder, 2) falls short
        // of.
        hold(recorder, 4);
        View done = recorder.findViewById(R.id.action_text_menu);
        AndroidHost.waitFor("the recording", done::isEnabled);
    }

    private static void hold(AngelRecorderActivity recorder, int seconds) {
        // The press is simulated with the clock: DOWN at time 0, the main looper advanced by the
        // given seconds, then UP at seconds × 1000 ms; for example, 2 gives 2000.
        View button = recorder.findViewById(R.id.angel_recorder);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        button.dispatchTouchEvent(MotionEvent.obtain(0, seconds * 1000L, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The intent with which this screen asked another (of this class) for a result; waits for it. */
    private static Intent startedForResult(Activity caller, Class<? extends Activity> target) {
        // A one-element array lets the lambda store the intent it finds.
        Intent[] found = new Intent[1];
        AndroidHost.waitFor(target.getSimpleName() + " for a result", () -> {
            // Each poll drains all intents started for a result and keeps the last one aimed at
            // the target class; intents for other classes are consumed and not kept.
            for (ShadowActivity.IntentForResult started; (started = shadowOf(caller).getNextStartedActivityForResult()) != null; ) {
                if (started.intent.getComponent().getClassName().equals(target.getName())) found[0] = started.intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A small file in the app's cache, as a picked photo. */
    private File file(String name) throws Exception {
        File f = new File(app.getCacheDir(), name);
        // The file holds only the four bytes of the ASCII text JPEG; it is enough for the pick and
        // upload to go through.
        Files.write(f.toPath(), "JPEG".getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** The message a MsgItem row shows. */
    private static String message(Activity screen, int item) {
        // Each MsgItem row keeps its value in a child with id message.
        return ((TextView) screen.findViewById(item).findViewById(R.id.message)).getText().toString();
    }

    /** Turns the wheel of the popup shown last to this item (null: as it stands) and confirms it. */
    private static void pick(String item) {
        View shown = null;
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            // The last shown window root that holds a wheel is used, so an older popup still in
            // the window list is skipped.
            if (root.findViewById(R.id.wheelview) != null && root.isShown()) shown = root;
        }
        assertNotNull("no wheel shown", shown);
        WheelView wheel = shown.findViewById(R.id.wheelview);
        // The wheel is moved to rows 0, 1, 2 and so on until its selected text equals the item. A
        // null item skips the loop and keeps the current row.
        for (int i = 0; item != null && !item.equals(wheel.getSelectedText()); i++) wheel.setSelection(i);
        shown.findViewById(R.id.sure).performClick();
    }

    /** The call dialog shown now: status, left button, right button (empty when hidden). */
    private static String dialog() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Fails at once if the latest dialog has already been dismissed, so a stale dialog cannot
        // be read.
        assertTrue(d.isShowing());
        View right = d.findViewById(R.id.outgoing_btn_right);
        // For example, a busy dialog with its right button hidden reads 对方正在通话中|稍后再看| with an
        // empty last part.
        return ((TextView) d.findViewById(R.id.outgoing_status)).getText() + "|" + ((TextView) d.findViewById(R.id.outgoing_btn_left)).getText()
                + "|" + (right.getVisibility() == View.VISIBLE ? ((TextView) right).getText() : "");
    }

    /** The angel name on the top card (the stack's last child), or null. */
    private static String topCard(CardStack cards) {
        // An empty stack returns null, so waits that compare against it stay false instead of
        // throwing.
        if (cards.getChildCount() == 0) return null;
        return ((TextView) cards.getChildAt(cards.getChildCount() - 1).findViewById(R.id.angel_name)).getText().toString();
    }

    private static View find(View view, String text) {
        // Depth-first: the first shown TextView whose text contains the string wins. The match is
        // on a substring, not the whole text.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the text shown in any window (its view or the row holding it that takes the click). */
    private static void tap(String text) {
        // performClick returns false on a view with no click listener, so the walk climbs to the
        // parent row that handles the click.
        View view = findInWindows(text);
        assertNotNull("no " + text + " shown", view);
        while (!view.performClick()) view = (View) view.getParent();
    }

    /** A view showing this text in any window (screens, dialogs, popups). */
    private static View findInWindows(String text) {
        View found = null;
        // Every window root is searched, and a match in a later root replaces an earlier one, so
        // the last window with a match decides.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            View v = find(root, text);
            if (v != null) found = v;
        }
        return found;
    }

    private static String toastText() {
        // Returns an empty string when no toast was shown, so tests can compare with equals
        // without a null check.
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return "";
        // A toast with a custom view is read from its toast_text child. Otherwise the text
        // Robolectric recorded for the latest toast is used.
        if (toast.getView() != null) {
            TextView text = toast.getView().findViewById(R.id.toast_text);
            if (text != null) return text.getText().toString();
        }
        String text = ShadowToast.getTextOfLatestToast();
        return text == null ? "" : text;
    }
}
