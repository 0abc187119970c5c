/*
 * Robolectric tests that drive the app's profile, settings, lock-screen, diary-export and map
 * screens as a user would, against a backend started and signed up anew in every setUp. setUp
 * records resumed activities through lifecycle callbacks and signs in, so each test starts on home
 * with no pending started activities; tearDown settles pending work, then stops the backend.
 * Screens are opened with next(), which waits for the app to start an activity of a class and then
 * builds it. Helpers such as keys, draw and toBackground imitate taps, strokes and the home key,
 * and UserStore is read to check what the app kept.
 */
package com.norvilia.withme.me;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.norvilia.dblib.android.Node;
import com.norvilia.withme.AndroidHost;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UrlConfig;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.db.NodeCache;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.module.export.ExportDiaryActivity;
import com.norvilia.withme.module.home.HomePageActivity;
import com.norvilia.withme.module.imports.ImportPhotoActivity;
import com.norvilia.withme.module.lockscreen.gesture.GestureLockActivity;
import com.norvilia.withme.module.lockscreen.gesture.GestureLockCloseActivity;
import com.norvilia.withme.module.lockscreen.gesture.GestureSettingActivity;
import com.norvilia.withme.module.lockscreen.launcher.LockScreenLauncher;
import com.norvilia.withme.module.lockscreen.number.LockCloseActivity;
import com.norvilia.withme.module.lockscreen.number.LockScreen;
import com.norvilia.withme.module.lockscreen.number.LockSettingActivity;
import com.norvilia.withme.module.login.ChangeMobileActivity;
import com.norvilia.withme.module.login.LoginActivity;
import com.norvilia.withme.module.map.MapActivity;
import com.norvilia.withme.module.publish.PhotosSelectActivity;
import com.norvilia.withme.module.publish.PublishTimeLineActivity;
import com.norvilia.withme.module.setting.AppSettingActivity;
import com.norvilia.withme.module.setting.FeedbackActivity;
import com.norvilia.withme.module.setting.LockListActivity;
import com.norvilia.withme.module.setting.ModifyNickNameActivity;
import com.norvilia.withme.module.setting.ModifyPwdActivity;
import com.norvilia.withme.module.setting.PersonSettingActivity;
import com.norvilia.withme.module.setting.SnatchIdentifyCodeActivity;
import com.norvilia.withme.module.setting.WithMeAboutActivity;
import com.norvilia.withme.module.setting.bind.BindSuccessActivity;
import com.norvilia.withme.module.setting.bind.RemoveBindActivity;
import com.norvilia.withme.module.telchat.model.VoiceAngel;
import com.norvilia.withme.module.telchat.person.AngelStepLoc;
import com.norvilia.withme.ui.view.WheelView;
import com.norvilia.withme.utils.LoginRedirect;
import com.umeng.fb.FeedbackAgent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import backend.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile, settings, lock screen, diary export and map from home's left menu, and the lock rules. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
    /**
     * A new backend is started in every setUp, so signing up the same number in each test does not
     * collide.
     */
    private static final String MOBILE = "13800000031";
    private static final String PASSWORD = "secret31";
    /**
     * Index d-1 holds the key for digit d from 1 to 9; keys() maps '0' to key11 instead, so this
     * array has nine entries.
     */
    private static final int[] KEYS = {R.id.key1, R.id.key2, R.id.key3, R.id.key4, R.id.key5, R.id.key6, R.id.key7, R.id.key8, R.id.key9};

    private Backend backend;
    private Application app;
    private HomePageActivity home;
    /** The activities in the resumed state, as Android's activity manager knows them. */
    private final List<Activity> resumed = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Kept current by these callbacks, added on resume and removed on pause, so toBackground
        // pauses exactly the activities in front at that moment.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { resumed.add(a); }
            public void onActivityPaused(Activity a) { resumed.remove(a); }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        // The backend is started and the bound services served before signUp and signIn, which
        // send their requests to it.
        backend = AndroidHost.startBackend();
        AndroidHost.serveBoundServices();
        AndroidHost.signUp(backend, MOBILE, PASSWORD);
        home = AndroidHost.signIn(backend, MOBILE, PASSWORD);
        // Drops the activities started during sign-in, so the first next() in a test sees only
        // what the test itself triggers.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        // Called before stop, so whatever settle waits for still has the backend running.
        AndroidHost.settle();
        backend.stop();
    }

    // ---- profile ----

    /** Avatar (through the Qiniu replacement), nickname, sex, birthday and ME code edited from the menu's avatar; a new login brings them all back from the server. */
    @Test
    public void profileEditsReachTheServer() throws Exception {
        // The controller is kept so the screen can be paused and resumed later, making it show its
        // rows again.
        ActivityController<PersonSettingActivity> setting = next(PersonSettingActivity.class, R.id.user_avatar);
        PersonSettingActivity s = setting.get();

        // avatar: the picker (PhotosSelectActivity, crop) answers with the cropped file
        s.findViewById(R.id.setting_avatar).performClick();
        // The picker must be asked to crop; its answer is then delivered by hand with
        // receiveResult, since no real picker runs and returns to the caller.
        Intent pick = next(PhotosSelectActivity.class).getIntent();
        assertTrue(pick.getBooleanExtra("crop", false));
        File png = new File(app.getCacheDir(), "face.png");
        // An 8x8 red PNG keeps the upload small; its exact bytes are compared with what the static
        // server returns.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The upload counts as done once the stored avatar is a full address under the static URL;
        // fetch then checks that the server holds the same bytes.
        AndroidHost.waitFor("the avatar upload", () -> UserStore.getAvatar().startsWith(UrlConfig.getStaticUrl()));
        String avatar = UserStore.getAvatar();
        assertArrayEquals(Files.readAllBytes(png.toPath()), fetch(avatar));

        // nickname
        s.findViewById(R.id.setting_nickname).performClick();
        ActivityController<ModifyNickNameActivity> nick = next(ModifyNickNameActivity.class);
        ((TextView) nick.get().findViewById(R.id.modify_nickname)).setText("Ann");
        nick.get().findViewById(R.id.action_text_menu).performClick();
        AndroidHost.waitFor("USER_UPDATE nick_name", () -> nick.get().isFinishing());
        // The nickname screen's result code and intent are copied back into the settings screen,
        // as Android does when a started screen finishes.
        shadowOf(s).receiveResult(nick.getIntent(), shadowOf(nick.get()).getResultCode(), shadowOf(nick.get()).getResultIntent());
        assertEquals("Ann", itemMessage(s, R.id.setting_nickname));
        // Home's menu header shows the new nickname too, without being reopened.
        assertEquals("Ann", ((TextView) home.findViewById(R.id.user_name)).getText().toString());

        // sex and birthday: the wheels turned, then sure
        s.findViewById(R.id.setting_sex).performClick();
        View sex = shadowOf(app).getLatestPopupWindow().getContentView();
        ((WheelView) sex.findViewById(R.id.wheelview)).setSelection(2);
        sex.findViewById(R.id.sure).performClick();
        AndroidHost.waitFor("USER_UPDATE sex", () -> "女".equals(itemMessage(s, R.id.setting_sex)));
        s.findViewById(R.id.setting_birth).performClick();
        View birth = shadowOf(app).getLatestPopupWindow().getContentView();
        ((WheelView) birth.findViewById(R.id.wheelview1)).setSelection(1990 - 1900);
        ((WheelView) birth.findViewById(R.id.wheelview2)).setSelection(4);
        ((WheelView) birth.findViewById(R.id.wheelview3)).setSelection(11);
        birth.findViewById(R.id.sure).performClick();
        AndroidHost.waitFor("USER_UPDATE birthday", () -> "1990-5-12".equals(itemMessage(s, R.id.setting_birth)));

        // ME code
        s.findViewById(R.id.setting_identify_code).performClick();
        Activity code = next(SnatchIdentifyCodeActivity.class).get();
        ((TextView) code.findViewById(R.id.input_identify_code)).setText("Ann_2024");
        code.findViewById(R.id.action_text_menu).performClick();
        AndroidHost.waitFor("USER_UPDATE unique_code", code::isFinishing);
        // The code screen delivers no result here, so pausing and resuming the settings screen is
        // what brings it back to the front.
        setting.pause().resume();
        assertEquals("ann_2024", itemMessage(s, R.id.setting_identify_code));

        // another login reads it all from the server
        relogin(MOBILE, PASSWORD);
        PersonSettingActivity again = next(PersonSettingActivity.class, R.id.user_avatar).get();
        assertEquals("Ann", itemMessage(again, R.id.setting_nickname));
        assertEquals("女", itemMessage(again, R.id.setting_sex));
        assertEquals("1990-5-12", itemMessage(again, R.id.setting_birth));
        assertEquals("ann_2024", itemMessage(again, R.id.setting_identify_code));
        // After the new login the stored avatar is a relative path; prefixing the static URL gives
        // back the full address recorded before.
        assertEquals(avatar, UrlConfig.getStaticUrl() + UserStore.getAvatar());
    }

    /** Password changed (old one checked on leaving its field), then the mobile (SMS code); the app logs out and the new mobile and password sign in. */
    @Test
    public void passwordAndMobileChange() {
        ActivityController<PersonSettingActivity> setting = next(PersonSettingActivity.class, R.id.user_avatar);
        setting.get().findViewById(R.id.setting_password).performClick();
        Activity pwd = next(ModifyPwdActivity.class).get();
        // Makes the activity manager report the password screen as the top task while the test
        // works in it.
        onTop(pwd);
        TextView old = pwd.findViewById(R.id.modify_old_password);
        TextView fresh = pwd.findViewById(R.id.modify_new_password);
        // Focus moves from the old-password field to the new one, which starts the check of the
        // old password; the sure button stays disabled until that check answers.
        old.requestFocus();
        old.setText(PASSWORD);
        fresh.requestFocus();
        fresh.setText("newpass31");
        View sure = pwd.findViewById(R.id.action_text_menu);
        AndroidHost.waitFor("PASSWORD_VERIFY of the old password", sure::isEnabled);
        sure.performClick();
        AndroidHost.waitFor("PSW_UPDATE", pwd::isFinishing);

        setting.pause().resume();
        setting.get().findViewById(R.id.setting_mobile).performClick();
        Activity change = next(ChangeMobileActivity.class).get();
        String mobile = "13900000031";
        TextView send = change.findViewById(R.id.base_vc_show_validate);
        // Moving focus off the number field starts the check of the new mobile, and the send-code
        // button is enabled only once it answers.
        change.findViewById(R.id.base_vc_register_phone).requestFocus();
        ((TextView) change.findViewById(R.id.base_vc_register_phone)).setText(mobile);
        change.findViewById(R.id.base_vc_register_validate).requestFocus();
        AndroidHost.waitFor("MOBILE_VERIFY of the new mobile", send::isEnabled);
        send.performClick();
        // backend.codeFor reads the code the backend generated for the number, in place of an SMS.
        AndroidHost.waitFor("SECURITY_CODE_GENERATE", () -> backend.codeFor(mobile) != null);
        ((TextView) change.findViewById(R.id.base_vc_register_validate)).setText(backend.codeFor(mobile));
        change.findViewById(R.id.action_text_menu).performClick();
        // Changing the mobile logs the user out: the login screen opens and the stored token is
        // emptied.
        next(LoginActivity.class);
        assertEquals("", UserStore.getUserToken());

        // Clears what the logout started, so signIn sees only its own screens.
        shadowOf(app).clearNextStartedActivities();
        home = AndroidHost.signIn(backend, mobile, "newpass31");
        assertEquals(mobile, ((TextView) home.findViewById(R.id.user_phone)).getText().toString());
    }

    /** QQ binds this machine's QQ account through the stand-in (BIND_THIRD) and unbinds with the password; WeChat is not installed: nothing bound. */
    @Test
    public void thirdAccountsBindAndUnbind() {
        ActivityController<PersonSettingActivity> setting = next(PersonSettingActivity.class, R.id.user_avatar);
        PersonSettingActivity s = setting.get();
        String unbound = s.getString(R.string.setting_unbind);
        // The first tap tries the account whose app is not installed; nothing is bound and its row
        // keeps the unbound text.
        s.findViewById(R.id.setting_weixin).performClick();
        s.findViewById(R.id.setting_qq).performClick();
        AndroidHost.waitFor("BIND_THIRD", () -> s.getString(R.string.setting_bind).equals(itemMessage(s, R.id.setting_qq)));
        assertEquals(unbound, itemMessage(s, R.id.setting_weixin));
        // thirdsOnServer asks the backend directly, so 1 means the bind reached the server, not
        // just the row text.
        assertEquals(1, thirdsOnServer());

        // Tapping a bound row opens the bound screen instead of binding again.
        s.findViewById(R.id.setting_qq).performClick();
        Activity bound = next(BindSuccessActivity.class).get();
        bound.findViewById(R.id.unbind_button).performClick();
        Activity remove = next(RemoveBindActivity.class).get();
        ((TextView) remove.findViewById(R.id.user_password)).setText(PASSWORD);
        remove.findViewById(R.id.action_text_menu).performClick();
        // Both screens finish only after the password is verified and the unbind succeeds.
        AndroidHost.waitFor("PASSWORD_VERIFY and UNBIND_THIRD", () -> remove.isFinishing() && bound.isFinishing());
        setting.pause().resume();
        assertEquals(unbound, itemMessage(s, R.id.setting_qq));
        assertEquals(0, thirdsOnServer());
    }

    // ---- app settings, feedback, about ----

    /** The menu's settings: feedback goes to the Umeng stand-in with the user's details, about opens, logout (confirmed) clears the user and opens login. */
    @Test
    public void settingsFeedbackAboutAndLogout() {
        Activity settings = next(AppSettingActivity.class, R.id.menu_setting).get();

        settings.findViewById(R.id.setting_feedback).performClick();
        Activity feedback = next(FeedbackActivity.class).get();
        ((TextView) feedback.findViewById(R.id.feedback_input)).setText("the map is slow");
        feedback.findViewById(R.id.feedback_send).performClick();
        assertTrue(((TextView) feedback.findViewById(R.id.feedback_history)).getText().toString().endsWith("the map is slow"));
        // A new FeedbackAgent over the same application reads back what the feedback screen sent,
        // including the user info with phone and uid.
        FeedbackAgent umeng = new FeedbackAgent(app);
        assertTrue(umeng.getUserReplies().contains("the map is slow"));
        assertEquals(MOBILE, umeng.getUserInfo().get("phone"));
        assertEquals(UserStore.getUserId(), umeng.getUserInfo().get("uid"));

        settings.findViewById(R.id.setting_about).performClick();
        assertFalse(next(WithMeAboutActivity.class).get().isFinishing());

        settings.findViewById(R.id.setting_logout).performClick();
        // Logout goes ahead only through the dialog's sure button; the login screen and the
        // closing of home follow it.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.message_dialog_sure).performClick();
        next(LoginActivity.class);
        // Home finishing shows that the screens behind settings were closed as well, not only the
        // settings screen.
        AndroidHost.waitFor("the screens behind to close", home::isFinishing);
        assertEquals("", UserStore.getUserToken());
    }

    // ---- lock screen ----

    /** PIN set from the menu's lock list, asked again when the app comes back from the background, unlocked (wrong, then right), closed. */
    @Test
    public void pinLockSetUnlockAfterBackgroundAndClose() {
        ActivityController<LockListActivity> list = next(LockListActivity.class, R.id.menu_lock);
        // lockTypeName(0) is the text for no lock, matching UserStore's lock type 0.
        assertEquals(LockScreenLauncher.lockTypeName(0), itemMessage(list.get(), R.id.lock_current));

        list.get().findViewById(R.id.lock_number).performClick();
        Activity set = next(LockSettingActivity.class).get();
        // The PIN is entered twice, the second time as confirmation; the screen finishes only once
        // both match.
        keys(set, "1234");
        keys(set, "1234");
        assertTrue(set.isFinishing());
        list.pause().resume();
        assertEquals(LockScreenLauncher.lockTypeName(1), itemMessage(list.get(), R.id.lock_current));
        // While the app stays in front, no lock screen is started even with a PIN set.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Home pressed, another app on top; then back to the app
        toBackground();
        // restart and resume bring the list back after toBackground, which is when the app starts
        // the lock screen.
        list.restart().resume();
        Activity lock = next(LockScreen.class).get();
        keys(lock, "9999");
        // After one wrong PIN the message shows 4, the tries left counted down from UserStore's
        // default of 5.
        assertTrue(((TextView) lock.findViewById(R.id.lock_message)).getText().toString().contains("4"));
        assertFalse(lock.isFinishing());
        keys(lock, "1234");
        assertTrue(lock.isFinishing());
        list.pause().resume();
        assertNull(shadowOf(app).getNextStartedActivity());

        list.get().findViewById(R.id.lock_number).performClick();
        Activity close = next(LockCloseActivity.class).get();
        keys(close, "1234");
        assertTrue(close.isFinishing());
        // Closing the number lock stores lock type 0, so the next return from the background
        // starts no lock screen.
        assertEquals(0, UserStore.getLockType());
        toBackground();
        list.restart().resume();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Gesture set from the lock list (a mismatch first, then reset), asked after the background, unlocked, then switched to a PIN through the gesture close screen. */
    @Test
    public void gestureLockSetUnlockAndSwitchToPin() {
        ActivityController<LockListActivity> list = next(LockListActivity.class, R.id.menu_lock);
        list.get().findViewById(R.id.lock_gesture).performClick();
        Activity set = next(GestureSettingActivity.class).get();
        // Dots are numbered row * 3 + column: 0, 1, 2, 5 is the top row then down to the middle
        // right; the second, different stroke does not match, so the screen stays open.
        draw(set, 0, 1, 2, 5);
        draw(set, 0, 3, 6, 7);
        assertFalse(set.isFinishing());
        // The menu action starts the setting over, after which the same stroke twice completes it.
        set.findViewById(R.id.action_text_menu).performClick();
        draw(set, 0, 1, 2, 5);
        draw(set, 0, 1, 2, 5);
        assertTrue(set.isFinishing());
        list.pause().resume();
        assertEquals(LockScreenLauncher.lockTypeName(2), itemMessage(list.get(), R.id.lock_current));

        toBackground();
        list.restart().resume();
        Activity lock = next(GestureLockActivity.class).get();
        // A wrong stroke leaves the gesture lock open; the right one finishes it.
        draw(lock, 0, 3, 6, 7);
        assertFalse(lock.isFinishing());
        draw(lock, 0, 1, 2, 5);
        assertTrue(lock.isFinishing());

        // the number lock while the gesture is on: confirm the gesture, then set the PIN
        list.get().findViewById(R.id.lock_number).performClick();
        // With a gesture lock on, the number lock first asks for the gesture on the close screen;
        // drawing it sets lock type 0 before any PIN exists.
        ActivityController<GestureLockCloseActivity> close = next(GestureLockCloseActivity.class);
        draw(close.get(), 0, 1, 2, 5);
        assertTrue(close.get().isFinishing());
        assertEquals(0, UserStore.getLockType());
        // The close screen's result is delivered by hand, and only then does the list start the
        // PIN setting screen.
        shadowOf(list.get()).receiveResult(close.getIntent(), shadowOf(close.get()).getResultCode(), shadowOf(close.get()).getResultIntent());
        Activity pin = next(LockSettingActivity.class).get();
        keys(pin, "2580");
        keys(pin, "2580");
        list.pause().resume();
        assertEquals(LockScreenLauncher.lockTypeName(1), itemMessage(list.get(), R.id.lock_current));
    }

    /** Five wrong PINs log out (login screen, user and lock cleared), also across a recreated lock screen; back keeps the lock up. */
    @Test
    public void fiveWrongPinsLogOut() {
        ActivityController<LockListActivity> list = setPin("1234");
        toBackground();
        list.restart().resume();
        ActivityController<LockScreen> lockScreen = next(LockScreen.class);
        Activity lock = lockScreen.get();
        // Back is consumed (onKeyDown returns true): the task moves to the back instead of the
        // lock screen finishing.
        assertTrue(lock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(lock.isFinishing());
        assertTrue(shadowOf(lock).isTaskMovedToBack());
        for (int i = 0; i < 2; i++) keys(lock, "4321");
        // the phone turned: the new lock screen goes on counting
        lock = lockScreen.recreate().windowFocusChanged(true).get();
        for (int i = 0; i < 2; i++) keys(lock, "4321");
        // Two plus two wrong PINs across both screens leave 5 - 4 = 1 try and the user still
        // signed in; the fifth logs out.
        assertFalse(UserStore.getUserToken().isEmpty());
        keys(lock, "4321");
        next(LoginActivity.class);
        assertTrue(lock.isFinishing());
        // The logout also finishes screens behind the lock, such as the lock list.
        assertTrue(list.get().isFinishing());
        assertEquals("", UserStore.getUserToken());
        // The lock is cleared along with the user, so the type reads 0.
        assertEquals(0, UserStore.getLockType());
    }

    /** The lock's shortcuts open import and publish without the lock over them; the app's other screens stay locked until the PIN. */
    @Test
    public void lockShortcutsAreExemptButTheRestStaysLocked() {
        ActivityController<LockListActivity> list = setPin("1234");
        toBackground();
        list.restart().resume();
        Activity lock = next(LockScreen.class).get();

        // Each shortcut opens its screen straight from the lock screen, and no second lock screen
        // is started over it.
        lock.findViewById(R.id.fast_import).performClick();
        next(ImportPhotoActivity.class);
        lock.findViewById(R.id.fast_build_node).performClick();
        next(PublishTimeLineActivity.class);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Coming back to the list without the PIN starts the lock screen again, so only the
        // shortcut screens are let through.
        list.pause().resume();
        Activity again = next(LockScreen.class).get();
        keys(again, "1234");
        assertTrue(again.isFinishing());
        list.pause().resume();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ---- diary export ----

    /** A diary entry (written on another phone, synced down) exported from the menu: html pages zipped, uploaded, the link opened; the same day the link is offered again. */
    @Test
    public void diaryExportUploadsTheZipAndOpensItsLink() throws Exception {
        Params params = new Params();
        // The entry is created with the request another phone of this account would send, so it
        // reaches this phone only through sync.
        params.put("json", "[{\"content\":\"walked by the sea\",\"post_date\":\"2024-05-01 09:30:00\"}]");
        request(HTTP_REQUEST.NODE_BUILD, params);
        // refreshUploadStatus starts that sync; the wait polls the local timeline cache until the
        // entry's text appears.
        home.refreshUploadStatus();
        AndroidHost.waitFor("the sync of the entry", () -> {
            for (Node n : NodeCache.getInstance(app).listTimeline(-1L, -1)) if ("walked by the sea".equals(n.getContent())) return true;
            return false;
        });

        ExportDiaryActivity e = next(ExportDiaryActivity.class, R.id.menu_export_diary).get();
        e.findViewById(R.id.aed_export).performClick();
        // The open-link button becomes visible only after the zip is uploaded, which ends the
        // wait.
        AndroidHost.waitFor("the export and its upload", () -> e.findViewById(R.id.aed_open_browser).getVisibility() == View.VISIBLE);
        String url = UserStore.getExportUrl();
        assertTrue(url, url.startsWith(UrlConfig.getStaticUrl()));
        List<String> pages = new ArrayList<>();
        StringBuilder html = new StringBuilder();
        // The uploaded zip is read entry by entry; names are collected and every page's text is
        // joined into one string for the checks.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(fetch(url)))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                pages.add(entry.getName());
                html.append(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        // The first page is 1.html in a folder named after the user id, such as
        // diary_<uid>/1.html.
        assertEquals("diary_" + UserStore.getUserId() + "/1.html", pages.get(0));
        // Both indexOf results must be above 0, so the data assignment and the entry text each
        // appear somewhere after the start of the joined pages.
        assertTrue(html.toString(), html.indexOf("window._wm_node_data=") > 0 && html.indexOf("walked by the sea") > 0);

        e.findViewById(R.id.aed_open_browser).performClick();
        // The browser intent carries ACTION_VIEW with the stored export URL as its data.
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
        // the same day the screen offers the link again instead of exporting
        Activity again = next(ExportDiaryActivity.class, R.id.menu_export_diary).get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.aed_open_browser).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.aed_export).getVisibility());
    }

    // ---- map ----

    /** Picking a point (the publish screen's intent): the stand-in's location, dragged, returned with its address; showing a point (the detail screen's intent) puts the marker there; LocationHelper fills the angel's address. */
    @Test
    public void mapPickShowAndLocate() {
        // The expected point 31.2, 121.5 below comes from these properties; finally clears them so
        // later tests do not inherit them.
        System.setProperty("withme.lat", "31.2");
        System.setProperty("withme.lon", "121.5");
        try {
            // Type 1 with null data is the pick mode, where the map centres on the current
            // location.
            Intent pick = new Intent(app, MapActivity.class).putExtra("data", (LatLng) null).putExtra("type", 1);
            ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class, pick).setup();
            shadowOf(Looper.getMainLooper()).idle();
            MapView view = map.get().findViewById(R.id.map);
            // The map draws the centre's coordinates as text with five decimals, which drawn()
            // collects.
            assertTrue(drawn(view).contains("31.20000, 121.50000"));
            // drag the map 100 px to the left: the point under the centre moves east
            long t = SystemClock.uptimeMillis();
            // The drag starts at the view's centre and moves 100 px left in two 50 px steps before
            // lifting.
            float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 50, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - 100, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x - 100, y, 0));
            shadowOf(Looper.getMainLooper()).idle();
            map.get().findViewById(R.id.action_text_menu).performClick();
            assertTrue(map.get().isFinishing());
            Intent result = shadowOf(map.get()).getResultIntent();
            LatLng picked = result.getParcelableExtra("data");
            // A purely horizontal drag keeps latitude at 31.2 within 1e-9 and raises longitude,
            // since dragging left brings eastern points to the centre.
            assertEquals(31.2, picked.latitude, 1e-9);
            assertTrue(picked.longitude > 121.5);
            // The returned address is the same five-decimal "lat, lon" text; Locale.US keeps the
            // decimal mark a dot.
            assertEquals(String.format(Locale.US, "%.5f, %.5f", picked.latitude, picked.longitude), result.getStringExtra("address"));

            // Type 0 with a point is the show mode: the marker must land at the view's centre and
            // the text read 39.90000, 116.40000.
            Intent show = new Intent(app, MapActivity.class).putExtra("type", 0).putExtra("data", new LatLng(39.9, 116.4));
            MapActivity shown = Robolectric.buildActivity(MapActivity.class, show).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            MapView shownMap = shown.findViewById(R.id.map);
            // drawn lists exactly two items in draw order, marker then text; a 480x800 view, for
            // example, expects "marker 240,400".
            assertEquals(Arrays.asList("marker " + shownMap.getWidth() / 2 + "," + shownMap.getHeight() / 2, "39.90000, 116.40000"), drawn(shownMap));

            Activity loc = Robolectric.buildActivity(AngelStepLoc.class, new Intent(app, AngelStepLoc.class).putExtra("angel", new VoiceAngel())).setup().get();
            // Tapping the current-address row fills the address field with the same five-decimal
            // text for the location set above.
            loc.findViewById(R.id.curr_address).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("31.20000, 121.50000", ((TextView) loc.findViewById(R.id.address)).getText().toString());
        } finally {
            System.clearProperty("withme.lat");
            System.clearProperty("withme.lon");
        }
    }

    // ---- helpers: what a person and Android do ----

    /** What a view draws: its texts, and each image as "marker x,y" (the centre of where it lands). */
    private static List<String> drawn(View view) {
        // Only drawText and drawBitmap are overridden, so shapes and paths are not recorded;
        // createBitmap throws on a zero size, so the view must already be laid out.
        final List<String> seen = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                seen.add(text);
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                // A bitmap's centre is its left plus half its width and its top plus half its
                // height, rounded; a 40x60 bitmap at (220, 370) gives "marker 240,400".
                seen.add("marker " + Math.round(left + bitmap.getWidth() / 2f) + "," + Math.round(top + bitmap.getHeight() / 2f));
            }
        });
        return seen;
    }

    /** Taps a view of home (its left menu's entries and avatar) and opens the screen it starts. */
    private <T extends Activity> ActivityController<T> next(Class<T> cls, int menuEntry) {
        // The tap comes first, then the wait; if the tap starts a different screen, next() keeps
        // waiting for cls.
        home.findViewById(menuEntry).performClick();
        return next(cls);
    }

    /** Logs out as the app does and signs in again through the login screen. */
    private void relogin(String mobile, String password) {
        // logoutAndRedirect is the app's own logout path; the wait ends once the stored token is
        // empty.
        LoginRedirect.logoutAndRedirect();
        AndroidHost.waitFor("the logout", () -> UserStore.getUserToken().isEmpty());
        // Started activities are cleared before and after signIn, so tests see only what follows
        // the new login.
        shadowOf(app).clearNextStartedActivities();
        home = AndroidHost.signIn(backend, mobile, password);
        shadowOf(app).clearNextStartedActivities();
    }

    /** Sends one of the app's requests as this account (its token), as another phone of it would; returns the answer. */
    private JSONObject request(HTTP_REQUEST request, Params params) {
        // One-element arrays let the anonymous callback hand its result back to this method; the
        // wait polls until one of them is filled.
        final JSONObject[] answer = new JSONObject[1];
        final String[] error = new String[1];
        request.execute(params, new EmptyHttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                answer[0] = res;
            }

            @Override
            public void onError(int code, String msg) {
                error[0] = code + " " + msg;
            }
        });
        AndroidHost.waitFor(request.name(), () -> answer[0] != null || error[0] != null);
        // Any error fails the test with its code and message; otherwise the JSON answer is
        // returned.
        assertNull(error[0]);
        return answer[0];
    }

    private int thirdsOnServer() {
        // Counts the entries under data.list of the QUERY_THIRDS answer, so 0 means no third
        // account is bound on the server.
        return request(HTTP_REQUEST.QUERY_THIRDS, new Params()).optJSONObject("data").optJSONArray("list").length();
    }

    /** Reads an address as a browser would. */
    private static byte[] fetch(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Any status but HTTP 200 fails the test before the body is read.
        assertEquals(200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** What Android's activity manager reports: this activity is on top. */
    private void onTop(Activity a) {
        // Sets a single running task whose top is a, replacing any earlier list, such as the
        // launcher task set by toBackground.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = a.getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Sets a PIN from home's menu: lock list, number lock, the PIN twice. */
    private ActivityController<LockListActivity> setPin(String pin) {
        ActivityController<LockListActivity> list = next(LockListActivity.class, R.id.menu_lock);
        list.get().findViewById(R.id.lock_number).performClick();
        Activity set = next(LockSettingActivity.class).get();
        keys(set, pin);
        keys(set, pin);
        list.pause().resume();
        return list;
    }

    /** Draws a stroke through the pattern pad's dots (numbered row * 3 + column). */
    private static void draw(Activity a, int... dots) {
        View pad = a.findViewById(R.id.lockPatternView);
        // The pad is a 3x3 grid inside the padding, sized by the smaller side; a 300x360 content
        // area, for example, gives 100 px cells.
        float size = Math.min(pad.getWidth() - pad.getPaddingLeft() - pad.getPaddingRight(), pad.getHeight() - pad.getPaddingTop() - pad.getPaddingBottom()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // Dot d sits at column d % 3 and row d / 3, each plus 0.5 for the cell centre; dot 5
            // is column 2, row 1, at (left + 250, top + 150) with 100 px cells.
            float x = pad.getPaddingLeft() + size * (dots[i] % 3 + 0.5f);
            float y = pad.getPaddingTop() + size * (dots[i] / 3 + 0.5f);
            // The first dot is a down and the rest are moves, all with one timestamp; an extra up
            // at the last dot ends the stroke.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == dots.length - 1) pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    /** The next activity the app started, of this class, opened as Android would (shown, its window focused). */
    private <T extends Activity> ActivityController<T> next(Class<T> cls) {
        final Intent[] found = new Intent[1];
        AndroidHost.waitFor(cls.getSimpleName(), () -> {
            Intent intent;
            // Started intents are taken off the queue one by one and those for other classes are
            // dropped, so an earlier unrelated start cannot match later.
            while (found[0] == null && (intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) found[0] = intent;
            }
            return found[0] != null;
        });
        // setup runs create, start, post-create, resume and visible; windowFocusChanged(true) then
        // gives the window focus, as a shown screen has.
        return Robolectric.buildActivity(cls, found[0]).setup().windowFocusChanged(true);
    }

    private static String itemMessage(Activity a, int row) {
        // Each settings row contains an item_message view that holds the row's value text.
        return ((TextView) a.findViewById(row).findViewById(R.id.item_message)).getText().toString();
    }

    /** Taps the PIN pad's keys. */
    private static void keys(Activity a, String digits) {
        View pad = a.findViewById(R.id.key12view);
        for (char c : digits.toCharArray()) {
            // '0' maps to key11; digits 1 to 9 index KEYS at c - '1', so '4' gives KEYS[3], which
            // is key4. The touches go to the key's icon child.
            View key = pad.findViewById(c == '0' ? R.id.key11 : KEYS[c - '1']).findViewById(R.id.icon);
            long t = SystemClock.uptimeMillis();
            // A down followed by an up at (0, 0) counts as a tap within the icon.
            key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
            key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        }
    }

    /** The home key: Android pauses and stops the app's resumed activities, another app comes on top. */
    private void toBackground() {
        // A copy is iterated because onActivityPaused removes each activity from resumed during
        // the loop.
        for (Activity a : new ArrayList<>(resumed)) {
            new Instrumentation().callActivityOnPause(a);
            new Instrumentation().callActivityOnStop(a);
        }
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A launcher component becomes the top task, so the app sees itself as no longer in front.
        task.topActivity = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Runs main-looper work due within the next second, so anything posted with a delay of up
        // to a second after the stop has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
