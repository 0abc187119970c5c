/*
 * Robolectric tests that drive real app screens through activity controllers and shadows, then
 * check what the app starts, registers or shows. Android's activity stack is played out by hand:
 * nextStarted reads the next intent recorded on the application shadow, openNext builds that
 * screen and pauses and stops the current one, and back finishes a screen and resumes the one
 * under it. Almost every step idles the main looper so posted work runs before the next check.
 * Tests that need a server call voiceUser, which stores a backend that tearDown stops after each
 * test.
 */
package com.norvilia.withme.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvilia.withme.AndroidHost;
import com.norvilia.withme.R;
import com.dalriria.netease.nim.neteaselib.model.CallSuccNotify;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.module.telchat.person.CouponActivity;
import com.norvilia.withme.module.telchat.person.OutGoingCallRecordActivity;
import com.norvilia.withme.module.telchat.store.AngelStore;
import com.norvilia.withme.module.telchat.support.TelChatApi;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.module.home.HomePageActivity;
import com.norvilia.withme.module.imports.ImportPhotoActivity;
import com.norvilia.withme.module.lockscreen.gesture.GestureLockActivity;
import com.norvilia.withme.module.lockscreen.gesture.GestureSettingActivity;
import com.norvilia.withme.module.lockscreen.number.LockScreen;
import com.norvilia.withme.module.lockscreen.number.LockSettingActivity;
import com.norvilia.withme.module.setting.LockListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Collections;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base screens: the lock check of BaseActivity.onResume with locks set on the app's own settings
 * screens, what BaseActivity releases on destroy, a pull on a RefreshLoadListView screen and a
 * data-bound list row.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseUiTest {

    /**
     * Indexed by digit, so typePin's c - '0' picks the key: '0' maps to key11 and '1' to '9' map
     * to key1 to key9, e.g. '7' gives index 7 and R.id.key7.
     */
    private static final int[] KEYS = {R.id.key11, R.id.key1, R.id.key2, R.id.key3, R.id.key4, R.id.key5,
            R.id.key6, R.id.key7, R.id.key8, R.id.key9};

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AndroidHost.serveBoundServices();
    }

    /** A number lock set on the app's settings screen locks the app once it comes back from the background. */
    @Test
    public void numberLockSetInSettingsLocksOnReturnAndUnlocksWithThePin() {
        UserStore.setGuideDone(false); // as in a new process
        ActivityController<LockListActivity> list = Robolectric.buildActivity(LockListActivity.class).setup();
        // An empty queue here means the lock check in onResume started nothing; nextStarted idles
        // first so a start the app has posted is counted.
        assertNull("no lock is set yet", nextStarted());

        list.get().findViewById(R.id.lock_number).performClick();
        ActivityController<? extends Activity> setting = openNext(list, LockSettingActivity.class);
        // The same PIN goes in twice, and only after the second entry does the test expect the
        // setting screen to be finishing.
        typePin(setting.get(), "1357");
        typePin(setting.get(), "1357");
        assertTrue(setting.get().isFinishing());
        back(setting, list);
        // Coming back to the list runs its onResume lock check, yet no lock screen may start.
        assertNull("the lock just set does not lock at once", nextStarted());

        // While the list is away, ActivityManager reports another app's task on top, and that is
        // what makes this resume count as a return from the background.
        toBackgroundAndBack(list);
        ActivityController<? extends Activity> lock = openNext(list, LockScreen.class);

        // The lock screen's shortcut to importing photos: that screen is exempt while locked
        lock.get().findViewById(R.id.fast_import).performClick();
        ActivityController<? extends Activity> imports = openNext(lock, ImportPhotoActivity.class);
        assertNull("the import screen is exempt", nextStarted());
        back(imports, lock);

        // A wrong PIN is tried first, so the later finish can only come from the correct one.
        typePin(lock.get(), "2468");
        assertTrue("a wrong PIN keeps the lock", !lock.get().isFinishing());
        typePin(lock.get(), "1357");
        assertTrue(lock.get().isFinishing());
        back(lock, list);
        assertNull("unlocked: no lock screen", nextStarted());
    }

    /** A gesture lock drawn on the app's settings screen is the lock BaseActivity opens, and the same pattern unlocks. */
    @Test
    public void gestureLockSetInSettingsLocksOnReturn() {
        UserStore.setGuideDone(false);
        ActivityController<LockListActivity> list = Robolectric.buildActivity(LockListActivity.class).setup();
        list.get().findViewById(R.id.lock_gesture).performClick();
        ActivityController<? extends Activity> setting = openNext(list, GestureSettingActivity.class);
        View pad = setting.get().findViewById(R.id.lockPatternView);
        // Drawn twice, as with the PIN, before the setting screen is expected to finish.
        drawL(pad);
        drawL(pad);
        assertTrue(setting.get().isFinishing());
        back(setting, list);
        assertNull(nextStarted());

        toBackgroundAndBack(list);
        ActivityController<? extends Activity> lock = openNext(list, GestureLockActivity.class);
        // A single drawing of the same L must unlock.
        drawL(lock.get().findViewById(R.id.lockPatternView));
        assertTrue("the same pattern unlocks", lock.get().isFinishing());
        back(lock, list);
        assertNull(nextStarted());
    }

    /** The home screen's receivers, upload-service binding and loading overlay are released when it is destroyed. */
    @Test
    public void destroyReleasesReceiversBindingAndLoadingOverlay() {
        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup().windowFocusChanged(true);
        // Lets the work that the screen posted during setup run before its registrations are
        // checked.
        idle();
        Intent jump = new Intent("ACTION_HOME_PAGE_JUMP");
        assertTrue(shadowOf(app).hasReceiverForIntent(jump));
        // Exactly one bound connection, so the unbound count of 1 below shows this same binding
        // being released.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        LoadingDialog.showLoading(home.get(), "");
        assertTrue(LoadingDialog.isLoading());

        // The full pause, stop and destroy sequence runs, as Android does when the screen closes.
        home.pause().stop().destroy();
        idle();
        assertFalse(shadowOf(app).hasReceiverForIntent(jump));
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("ACTION_UPDATE_INDEX")));
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        // The connection moves from the bound list to the unbound list.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertFalse(LoadingDialog.isLoading());
    }

    /** A coupon the server gives shows in the coupon list as a data-bound row (CouponListItemBinding). */
    @Test
    public void couponRowShowsTheCouponsValues() {
        voiceUser();
        // The 7 reappears below as the number of days added to now for the expected expiry date.
        backend.addCoupon(UserStore.getUserId(), 1, 5, 7);
        CouponActivity coupons = AndroidHost.open(new Intent(app, CouponActivity.class));
        ListView list = coupons.findViewById(android.R.id.list);
        AndroidHost.waitFor("the coupon row", () -> rows(list) == 1);
        // Header views come first among the list's children, so the child at the header count is
        // the first data row.
        List<String> texts = texts(list.getChildAt(list.getHeaderViewsCount()));
        // 7 * 86400000 ms is seven days, formatted the way the row shows its date.
        String expiry = new SimpleDateFormat("yyyy/MM/dd").format(System.currentTimeMillis() + 7 * 86400000L);
        assertTrue(texts.toString(), texts.contains("有效期至" + expiry));
        assertTrue(texts.toString(), texts.contains(coupons.getString(R.string.coupon_unuse)));
        assertTrue(texts.toString(), texts.contains("用于拨打电话给0级天使(未接通不计)"));
        assertTrue(texts.toString(), texts.contains("5分钟免费通话券"));
    }

    /** Pulling the outgoing-call list down past its top loads the next page (RefreshLoadListView -> onRefresh). */
    @Test
    public void pullOnCallListLoadsTheNextPage() {
        voiceUser();
        // 21 calls reported as the app reports a call's end (the user's own account on both ends)
        for (int i = 0; i < 21; i++) {
            CallSuccNotify call = new CallSuccNotify();
            call.setCallerUid(UserStore.getUserId());
            call.setCalleeUid(UserStore.getUserId());
            // Each call gets its own channel id, from 1000 to 1020.
            call.setChanelId(1000 + i);
            call.setAccepted("0");
            TelChatApi.notifyCallSuccess(call);
        }
        // An array, because the anonymous callback cannot assign a captured local variable.
        final int[] stored = {0};
        AndroidHost.waitFor("the 21 calls on the server", () -> {
            // The server is asked again on every poll; the check below reads whatever the latest
            // callback stored, which may come from an earlier request.
            TelChatApi.listCalls(1, 1, 50, 0, new ToastResponseCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    List<?> records = ResponseParser.parseVoiceCallRecords(result.toString());
                    // A response that parses to null counts as no records.
                    stored[0] = records == null ? 0 : records.size();
                }

                @Override
                public void onFinish() {
                }
            });
            return stored[0] == 21;
        });

        OutGoingCallRecordActivity calls = AndroidHost.open(new Intent(app, OutGoingCallRecordActivity.class));
        ListView list = calls.findViewById(android.R.id.list);
        AndroidHost.waitFor("the first page", () -> rows(list) == 20);
        // Two seconds pass with no touch, to show that the second page never loads by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("no second page without a pull", 20, rows(list));

        // 16 points down the middle of the list, from y = 10 px in steps of 20 dp; at density 1
        // that runs from 10 to 310 px, a drag downward from the top.
        float[][] drag = new float[16][];
        for (int i = 0; i < drag.length; i++) {
            drag[i] = new float[]{list.getWidth() / 2f, 10 + i * 20 * list.getResources().getDisplayMetrics().density};
        }
        touch(list, drag);
        AndroidHost.waitFor("the second page", () -> rows(list) == 21);
    }

    // ---- driving the app ----

    private Backend backend;

    @After
    public void tearDown() {
        // Only tests that called voiceUser have a backend to stop.
        if (backend != null) backend.stop();
    }

    /** A signed-in user with a voice-chat account, made through the app. */
    private void voiceUser() {
        // The account is made through the app's own sign-up and sign-in, so UserStore holds this
        // user for the calls that follow.
        backend = AndroidHost.startBackend();
        AndroidHost.signUp(backend, "13800000061", "secret61");
        HomePageActivity home = AndroidHost.signIn(backend, "13800000061", "secret61");
        TelChatApi.registerVoiceAccount(home, 0, "", "tester", false);
        // Registration completes asynchronously, and an empty account id means it has not landed
        // yet.
        AndroidHost.waitFor("the voice account", () -> !AngelStore.getAccId().isEmpty());
    }

    private static int rows(ListView list) {
        // Counts data rows only: e.g. a count of 22 with one header and one footer gives 20.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Collects texts depth first in child order, skipping views that are neither TextViews nor
     * groups.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private Intent nextStarted() {
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen just started by the app replaces the current one, as Android does. */
    private ActivityController<? extends Activity> openNext(ActivityController<? extends Activity> current, Class<? extends Activity> expected) {
        Intent intent = nextStarted();
        // Fails with the actual intent, or null when the app started nothing.
        assertTrue("expected " + expected.getSimpleName() + ", got " + intent, intent != null
                && expected.getName().equals(intent.getComponent().getClassName()));
        // The order mirrors Android: the current screen pauses, the new one is created and resumed
        // through setup, and only then is the old one stopped.
        current.pause();
        ActivityController<? extends Activity> next = Robolectric.buildActivity(expected, intent).setup();
        current.stop();
        idle();
        return next;
    }

    /** The finished screen goes and the one under it comes back. */
    private static void back(ActivityController<? extends Activity> finished, ActivityController<? extends Activity> under) {
        // Pause the finished screen, bring the one under it back through restart, start and
        // resume, and only then stop and destroy the finished one.
        finished.pause();
        under.restart().start().resume();
        finished.stop().destroy();
        idle();
    }

    /** Another app comes to the top for a moment, then the user returns to this screen. */
    private void toBackgroundAndBack(ActivityController<? extends Activity> screen) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("org.example.other", "org.example.other.Main");
        // Another task on top marks the app as in the background while it pauses.
        shadowOf(am).setTasks(Collections.singletonList(other));
        screen.pause().stop();
        // A second passes while the user is away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Cleared before resuming, so the app finds no other task on top when it comes back.
        shadowOf(am).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        screen.restart().start().resume();
    }

    /** Presses the keys of the app's number pad (Key12View), as a finger does. */
    private static void typePin(Activity activity, String pin) {
        View pad = activity.findViewById(R.id.key12view);
        for (char c : pin.toCharArray()) {
            // A single point gives a press and release at (1, 1) on the key's icon.
            touch(pad.findViewById(KEYS[c - '0']).findViewById(R.id.icon), new float[][]{{1, 1}});
        }
        idle();
    }

    /** Draws an L over the 3 x 3 pad: down the left column, then along the bottom row. */
    private static void drawL(View pad) {
        // One third of the shorter side: e.g. a 300 x 300 pad gives cells of 100 with centres at
        // 50, 150 and 250.
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        float[][] points = new float[5][];
        // Cells as {row, column}; below, the column sets x and the row sets y.
        int[][] cells = {{0, 0}, {1, 0}, {2, 0}, {2, 1}, {2, 2}};
        for (int i = 0; i < cells.length; i++) {
            points[i] = new float[]{cell * (cells[i][1] + 0.5f), cell * (cells[i][0] + 0.5f)};
        }
        touch(pad, points);
        idle();
    }

    /** A finger down on the first point, moving through the others, up on the last. */
    private static void touch(View view, float[][] points) {
        // Every event shares one down time, and each later event is 10 ms after the one before, so
        // the gesture runs as one continuous stroke.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, points[0][0], points[0][1], 0));
        for (int i = 1; i < points.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, points[i][0], points[i][1], 0));
        }
        float[] last = points[points.length - 1];
        // Lifted at the last point, 10 ms after the last move.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + points.length * 10, MotionEvent.ACTION_UP, last[0], last[1], 0));
    }
}
