/*
 * Drives the app interactively under Robolectric. start() opens the first screen and then reads
 * one command per line, handing each one to a method that acts on the top window chosen by
 * popup(), dialog() and window(). After most commands, settle() advances the main looper in 100 ms
 * steps, drawing frames, reporting sounds, renumbering notifications, delivering started services
 * and opening newly started activities. show() then prints the screen's texts, any added windows
 * and a pending permission request, and saves a PNG. The fields carry state from one command to
 * the next: the screenshot count, the toasts already printed, the permission request already
 * answered, the notification numbers and each player's last playing state.
 */
package com.norvilia.withme;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalriria.netease.nim.neteaselib.config.AVChatExitCode;
import com.dalriria.netease.nim.neteaselib.model.VoiceExtra;
import com.dalriria.netease.nim.neteaselib.utils.JsonUtil;
import com.netease.nimlib.sdk.avchat.AVChatTestPeer;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.receiver.AvosPushReceiver;

import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app as Android would, under Robolectric. It starts the
 * backend replacement on 127.0.0.1, lets Robolectric create WithMeApplication from the manifest,
 * opens the launcher activity (or the one named by -Dstart.activity), follows the app's own
 * navigation, and for each screen shown prints its visible texts, its popup's and dialog's, and
 * the toasts, and saves a PNG under target/start/. Commands read from standard input (README)
 * drive it as a person, the system and the other side would. A showing popup, else a showing
 * dialog of the screen, is the top of the screen: its texts are printed and clicked first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Help text, printed once at the start and again for any unknown command.
     */
    private static final String COMMANDS = "type ID [TEXT] | key TEXT | click ID|TEXT | tap ID|TEXT | hold ID SECONDS | drag ID X1 Y1 X2 Y2 ..."
            + " | back | home | return | allow | deny | open URI | push JSON | notifications | open notification N | alarm"
            + " | net on|off | gallery FILE | peer accept|refuse|hangup | peer call UID | wait SECONDS | show | quit";
    /**
     * Counter used in the PNG names; it is raised before use, so the first file is numbered 01.
     */
    private int shot;
    /**
     * How many of the shown toasts have been printed so far; settle prints only the toasts from
     * this index on, so each toast is printed once.
     */
    private int toasts;
    /**
     * The permission request last answered; it is compared by identity, so the same request is
     * neither answered twice nor announced again by show.
     */
    private Object answered;
    /**
     * Off-screen bitmap that frame() draws into; it is reused while the decor view keeps its size.
     */
    private Bitmap display;
    /**
     * Started by start() and stopped after quit; PeerApp uses it to look up voice users and to
     * build its report URL.
     */
    private Backend backend;
    /** The numbers of the notifications shown (by key), and how many were posted. */
    private Map<String, Integer> numbers = new HashMap<>();
    /**
     * Only ever grows, so a new notification never takes the number of one that has gone.
     */
    private int posted;
    /** The media players the app made, and whether each was playing when last looked at. */
    private final Map<ShadowMediaPlayer, Boolean> players = new IdentityHashMap<>();

    /** Runs the start under JUnit, with the runtime's part (AndroidRuntime). */
    public static void main(String[] args) {
        JUnitCore junit = new JUnitCore();
        junit.addListener(new TextListener(System.out));
        junit.addListener(new AndroidRuntime());
        // The exit status is 0 only if the start test passed, and 1 otherwise.
        System.exit(junit.run(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Started before any screen opens, so requests the first screen makes can reach it.
        backend = AndroidHost.startBackend();
        AndroidHost.serveBoundServices();
        AndroidHost.serveMedia();
        // Every player the app creates is recorded as not playing, so sounds() reports its first
        // start.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.put(shadow, false));
        Application app = RuntimeEnvironment.getApplication();
        // An empty property means the launcher intent; a name with a dot is used as a class name
        // as given, and any other name is a simple name that find() looks up, so MainActivity
        // becomes the manifest entry ending in .MainActivity.
        String name = System.getProperty("start.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent().setClassName(app, name.contains(".") ? name : find(name));
        }
        AndroidHost.open(intent);
        // Two seconds of app time, which is 20 steps, before the first prompt; settle also prints
        // the first screen.
        settle(2);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        System.out.println("> commands: " + COMMANDS);
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            // Splits into at most two parts, the command word and the rest, so "open notification
            // 2" gives "open" and "notification 2".
            String[] cmd = line.trim().split("\\s+", 2);
            String arg = cmd.length > 1 ? cmd[1] : "";
            Activity top = AndroidHost.top();
            // The listed commands act on the system, the backend or the app's clock and work with
            // no activity; every other command needs a top activity.
            if (top == null && !cmd[0].matches("wait|show|push|alarm|notifications|open|net|gallery|peer")) {
                System.out.println("> the app has no screen");
                continue;
            }
            switch (cmd[0]) {
                case "allow": case "deny": answerPermission(top, cmd[0].equals("allow")); break;
                case "type": type(top, arg); break;
                case "key": key(top, arg); break;
                case "click": click(top, arg); break;
                case "tap": touch(top, arg, 0); break;
                case "hold": touch(top, arg, 1); break;
                case "drag": touch(top, arg, 2); break;
                case "back": back(top); break;
                case "home": AndroidHost.leaveApp(); break;
                case "return": AndroidHost.returnToApp(); break;
                // substring(13) drops "notification " (12 letters and a space), which leaves the
                // number.
                case "open": if (arg.startsWith("notification ")) openNotification(arg.substring(13).trim()); else openUri(arg); break;
                case "push": push(arg); break;
                case "notifications": notifications(); break;
                case "alarm": alarm(); break;
                case "net": net(arg.equals("on")); break;
                case "gallery": gallery(arg); break;
                case "peer": peer(arg); break;
                // wait runs its own settle and skips the extra second, show falls through to the
                // one-second settle that prints the screen, and an unknown command only prints the
                // help.
                case "wait": settle(Integer.parseInt(arg)); continue;
                case "show": break;
                default: System.out.println("> commands: " + COMMANDS); continue;
            }
            // One second of app time after each acting command; this also prints the screen that
            // results.
            settle(1);
        }
        backend.stop();
    }

    /** The system's permission question, answered as Android's dialog does: through the activity's own request. */
    private void answerPermission(Activity activity, boolean allow) {
        // Only the activity's latest request can be answered; a request already answered counts as
        // none.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            System.out.println("> no permission was asked");
            return;
        }
        // The array starts as zeros, and PERMISSION_GRANTED is 0, so allow needs no fill while
        // deny marks every entry PERMISSION_DENIED.
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            // Granting in the application too makes later permission checks see the permission,
            // not only the result callback.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        answered = request;
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The "@android:requestPermissions:" who string makes the Activity route this result to
        // onRequestPermissionsResult, with the names and results read from these two extras.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
    }

    /** type ID TEXT: sets the text of that field; type ID alone empties it. */
    private void type(Activity top, String arg) {
        // Splits at the first space only, so the text may contain spaces: "type name Ann Lee" sets
        // field name to "Ann Lee", and "type name" alone leaves a single part.
        String[] idText = arg.split(" ", 2);
        View view = byId(top, idText[0]);
        // Any TextView is accepted, and the text is set directly without focus or cursor, unlike
        // key().
        if (view instanceof TextView) {
            ((TextView) view).setText(idText.length == 2 ? idText[1] : "");
        } else {
            System.out.println("> no text field " + idText[0]);
        }
    }

    /** key TEXT: types into the focused field where its cursor is, as a keyboard does. */
    private void key(Activity top, String text) {
        View focused = window(top).findFocus();
        if (focused instanceof EditText) {
            EditText edit = (EditText) focused;
            // Selection offsets are -1 when the field has none, so they are clamped to 0;
            // replacing the range puts the text at the cursor or over the selected text.
            edit.getText().replace(Math.max(edit.getSelectionStart(), 0), Math.max(edit.getSelectionEnd(), 0), text);
        } else {
            System.out.println("> no field has the focus");
        }
    }

    /** click ID|TEXT: performs a click on the view, or on its first clickable parent; a disabled or hidden view refuses it, as it would a finger. */
    private void click(Activity top, String target) {
        // An id name is tried first, then an exact visible text or empty-field hint in the top
        // window.
        View view = byId(top, target);
        if (view == null) {
            view = byText(window(top), target);
        }
        if (view == null) {
            System.out.println("> nothing to click: " + target);
        } else if (untouchable(view, target)) {
            return;
        } else if (!view.performClick()) {
            View parent = view;
            while (parent.getParent() instanceof View && !parent.performClick()) {
                parent = (View) parent.getParent();
                // A disabled but clickable ancestor ends the walk before the loop condition clicks
                // it, so the click is not handed to it.
                if (!parent.isEnabled() && parent.isClickable()) {
                    System.out.println("> " + target + " is disabled: nothing happens");
                    return;
                }
            }
        }
    }

    /** Whether a finger can't act on the view (hidden or disabled); then says so. */
    private static boolean untouchable(View view, String target) {
        // When a view is both hidden and disabled, the message says "not shown".
        if (!view.isShown() || !view.isEnabled()) {
            System.out.println("> " + target + (view.isShown() ? " is disabled" : " is not shown") + ": nothing happens");
            return true;
        }
        return false;
    }

    /**
     * A finger on the view, through its window as the screen delivers it: tap ID|TEXT (down, up),
     * hold ID SECONDS (down, the app runs, up), drag ID X1 Y1 X2 Y2 [X3 Y3 ...] (fractions of the
     * view: down at the first point, moves through the others, up at the last).
     */
    private void touch(Activity top, String arg, int kind) throws Exception {
        String[] a = arg.split("\\s+");
        // A tap looks up the whole argument as an id, then as a text (which may contain spaces);
        // hold and drag take only the first word, and only as an id.
        View view = kind == 0 && byId(top, arg) == null ? byText(window(top), arg) : byId(top, a[0]);
        // hold needs its seconds, and drag needs an id plus at least two coordinate pairs, so an
        // odd count of 5 or more: "list 0.5 0.9 0.5 0.1" is 5 words, which gives 2 points.
        if (view == null || (kind == 1 && a.length < 2) || (kind == 2 && (a.length < 5 || a.length % 2 == 0))) {
            System.out.println("> nothing to touch: " + arg);
            return;
        }
        if (untouchable(view, kind == 0 ? arg : a[0])) {
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // A drag has a.length / 2 points, so 5 words give 2 and 7 give 3; a tap or hold has a
        // single point at the view's centre.
        float[] x = new float[kind == 2 ? a.length / 2 : 1], y = new float[x.length];
        for (int i = 0; i < x.length; i++) {
            // Fractions scale the view's size from its position in the window: a view at x 0 that
            // is 720 wide, with fraction 0.5, gives x 360.
            x[i] = at[0] + (kind == 2 ? Float.parseFloat(a[1 + 2 * i]) : 0.5f) * view.getWidth();
            y[i] = at[1] + (kind == 2 ? Float.parseFloat(a[2 + 2 * i]) : 0.5f) * view.getHeight();
        }
        // Events enter at the root view, so parents along the way, such as scrolling containers,
        // can intercept them as they would on a device.
        View root = view.getRootView();
        // All events of one gesture share this down time.
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x[0], y[0], 0));
        if (kind == 1) {
            // While the finger is held down the app runs with frames, so long-press timeouts can
            // fire before the up.
            settle(Integer.parseInt(a[1]));
        }
        for (int p = 1; p < x.length; p++) {
            // Each segment is sent as 10 moves 30 ms apart, 300 ms per segment, with the looper
            // running in between; from y 1000 to y 200 the moves fall at 920, 840 and so on down
            // to 200.
            for (int i = 1; i <= 10; i++) {
                idle(30);
                root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                        x[p - 1] + (x[p] - x[p - 1]) * i / 10, y[p - 1] + (y[p] - y[p - 1]) * i / 10, 0));
            }
        }
        // A short pause on the last point before the finger lifts.
        idle(50);
        int last = x.length - 1;
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x[last], y[last], 0));
    }

    /** The back key, pressed and released on the top window (popup, dialog or activity). */
    private void back(Activity top) {
        // The top window is looked up again for each of the two events, so the up goes to whatever
        // is on top after the down was handled.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent key = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, KeyEvent.KEYCODE_BACK, 0);
            PopupWindow popup = popup();
            Dialog dialog = dialog(top);
            if (popup != null) {
                // PopupWindow is not a View, so the key goes to the root of its content view.
                popup.getContentView().getRootView().dispatchKeyEvent(key);
            } else if (dialog != null) {
                dialog.dispatchKeyEvent(key);
            } else {
                top.dispatchKeyEvent(key);
            }
        }
    }

    /** open URI: the system hands a VIEW intent of a link to the activity that takes it. */
    private void openUri(String uri) {
        Application app = RuntimeEnvironment.getApplication();
        // The BROWSABLE category is what a link carries, so only activities that declare it can
        // take the intent.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        if (target == null) {
            System.out.println("> no activity opens " + uri);
        } else {
            // The resolved activity is set as an explicit component, and NEW_TASK is added as for
            // a start from outside the app.
            AndroidHost.open(view.setClassName(app, target.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** push JSON: the push SDK's broadcast reaches the manifest's receiver with its data extra. */
    private void push(String json) {
        Application app = RuntimeEnvironment.getApplication();
        // Calls the receiver's onReceive directly, on this thread, with the JSON under the extra
        // that the receiver reads.
        new AvosPushReceiver().onReceive(app, new Intent(app, AvosPushReceiver.class).putExtra("com.avos.avoscloud.Data", json));
    }

    /** The notifications shown in the status bar by their numbers: each numbered in the order it was posted, keeping its number while it is shown. */
    private Map<Integer, Notification> shownNotifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] active = shadowOf(manager).getActiveNotifications();
        // Sorted by post time, so new notifications get their numbers in the order they were
        // posted.
        Arrays.sort(active, Comparator.comparingLong(StatusBarNotification::getPostTime));
        Map<String, Integer> kept = new HashMap<>();
        Map<Integer, Notification> shown = new TreeMap<>();
        for (StatusBarNotification n : active) {
            // A key seen before keeps its number, and a new key takes the next count: after 1, 2
            // and 3 are posted and 2 is cancelled, a new one is 4 and the list shows 1, 3 and 4.
            Integer number = numbers.containsKey(n.getKey()) ? numbers.get(n.getKey()) : ++posted;
            kept.put(n.getKey(), number);
            shown.put(number, n.getNotification());
        }
        // Keys that are no longer active drop out here; settle calls this on every step, so
        // numbers follow the status bar even when no command asks.
        numbers = kept;
        return shown;
    }

    /** notifications: the notifications shown in the status bar, numbered. */
    private void notifications() {
        Map<Integer, Notification> all = shownNotifications();
        System.out.println("> " + all.size() + " notification(s)");
        for (Map.Entry<Integer, Notification> n : all.entrySet()) {
            System.out.println("  " + n.getKey() + ": " + shadowOf(n.getValue()).getContentTitle() + " | " + shadowOf(n.getValue()).getContentText());
        }
    }

    /** open notification N: a tap on it sends its PendingIntent. */
    private void openNotification(String n) throws PendingIntent.CanceledException {
        Notification notification = shownNotifications().get(Integer.parseInt(n));
        if (notification == null || notification.contentIntent == null) {
            System.out.println("> no notification " + n);
        } else {
            // Fires the notification's intent as a tap would; an activity it starts is opened by
            // the next settle.
            notification.contentIntent.send();
        }
    }

    /** alarm: the next alarm the app armed goes off. */
    private void alarm() throws PendingIntent.CanceledException {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The peek only checks; getNextScheduledAlarm takes that alarm off the schedule, so the
        // next alarm command moves on to the following one.
        if (shadowOf(alarms).peekNextScheduledAlarm() == null) {
            System.out.println("> no alarm is armed");
        } else {
            shadowOf(alarms).getNextScheduledAlarm().operation.send();
        }
    }

    /** net on|off: the network comes or goes, and the system broadcasts the change. */
    private void net(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Changes the state of the current active network in place, then announces the change with
        // CONNECTIVITY_ACTION; registered receivers run when settle next runs the looper.
        shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** gallery FILE: the image file enters the phone's media store, as a camera's photo would. */
    private void gallery(String path) {
        // A relative path is taken from the working directory.
        File file = new File(path);
        if (!file.isFile()) {
            System.out.println("> no file " + path);
        } else {
            System.out.println("> added to the gallery: " + AndroidHost.addGalleryFile(file));
        }
    }

    /** The other side of a NIM call: peer accept|refuse|hangup, or peer call UID (that voice user calls this phone). */
    private void peer(String arg) {
        String[] a = arg.split("\\s+");
        // The caller is looked up only for "call UID"; its array supplies the assid [0], the
        // nickname [1] and the login token [2], and a null result falls through to the usage line.
        String[] caller = a[0].equals("call") && a.length == 2 ? backend.voiceUser(a[1]) : null;
        if (a[0].equals("accept")) {
            AVChatTestPeer.accept();
        } else if (a[0].equals("refuse")) {
            AVChatTestPeer.refuse();
        } else if (a[0].equals("hangup")) {
            AVChatTestPeer.hangUp();
        } else if (caller != null) {
            // Installed as the caller before the call rings, so its established and closed reports
            // can follow.
            AVChatTestPeer.caller = new PeerApp(a[1], caller[2]);
            VoiceExtra extra = new VoiceExtra();
            extra.setUid(a[1]);
            extra.setAssid(caller[0]);
            extra.setNickName(caller[1]);
            // The call is announced from the caller's assid, with the VoiceExtra serialized to
            // JSON as its extra.
            AVChatTestPeer.incomingCall(extra.getAssid(), JsonUtil.extra2Str(extra));
        } else {
            System.out.println("> peer accept|refuse|hangup | peer call UID (of a voice user)");
        }
    }

    /**
     * The app of the voice user who calls with peer call: as that app does (AVChatController,
     * TelChatApi.notifyCallSuccess), it reports the call to the server (CALL_SUCC_NOTIFY) with its
     * own login, once the call is established, or once it closed before that.
     */
    private class PeerApp implements AVChatTestPeer.Caller {
        /** The status the caller's app reports for its exit codes: refused, no answer, cancelled (AVChatController.wrapStatusCode). */
        private static final Map<Integer, Integer> STATUS = Map.of(1, 81, 19, 86, 20, 84);
        /**
         * The caller's uid, sent as caller_uid.
         */
        private final String uid;
        /**
         * The caller's login token, sent in the token header so the server takes the report as the
         * caller's own.
         */
        private final String token;
        /**
         * Set when the call is placed; call_wait is counted in whole seconds from here.
         */
        private final long placed = System.currentTimeMillis();

        PeerApp(String uid, String token) {
            this.uid = uid;
            this.token = token;
        }

        @Override
        public void established(AVChatData call) {
            // An established call reports accepted 1, code 0 and no description.
            report(call, "1", 0, null);
        }

        @Override
        public void closed(AVChatData call, int exitCode) {
            // A closed call reports accepted 0, the status mapped from the exit code (19 gives 86)
            // and the exit code's text as the description.
            report(call, "0", STATUS.get(exitCode), AVChatExitCode.getExitString(exitCode));
        }

        private void report(AVChatData call, String accepted, int code, String description) {
            // This phone's logged-in user is the callee; its assid comes from the backend's voice
            // user data.
            String me = UserStore.getUserId();
            // Builds the form body, for example
            // caller_uid=7&callee_uid=9&callID=…&accepted=1&code=0&call_wait=12; call_wait uses
            // integer division, so 12.4 seconds becomes 12.
            String form = "caller_uid=" + uid + "&callee_uid=" + me + "&callID=" + call.getChatId() + "&callee=" + backend.voiceUser(me)[0]
                    + "&accepted=" + accepted + "&code=" + code + (description == null ? "" : "&description=" + description)
                    + "&call_wait=" + (System.currentTimeMillis() - placed) / 1000;
            try {
                // setDoOutput makes HttpURLConnection send a POST with the form as its body.
                HttpURLConnection post = (HttpURLConnection) new URL(backend.baseUrl() + "call/succ_notify").openConnection();
                post.setDoOutput(true);
                post.setRequestProperty("token", token);
                post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                post.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
                // getResponseCode sends the request; getInputStream throws an IOException for an
                // error status, which the catch below prints.
                System.out.println("> the caller's app reports the call: " + form + " -> " + post.getResponseCode() + " "
                        + new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
                post.disconnect();
            } catch (IOException e) {
                System.out.println("> the caller's app could not report the call: " + e);
            }
        }
    }

    /** Windows that the app adds itself through WindowManager, above the screen (system window types, such as FloatingToast's). */
    private static List<View> addedWindows() {
        WindowManager manager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = new ArrayList<>();
        // Keeps only shown views at a system window type or above; activity and dialog windows
        // have application types below FIRST_SYSTEM_WINDOW, so they are left out.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof WindowManager.LayoutParams && ((WindowManager.LayoutParams) params).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW
                    && view.isShown()) {
                windows.add(view);
            }
        }
        return windows;
    }

    /** What the phone's speaker lets a person hear: a player starting to play its source (with its length), and stopping. */
    private void sounds() {
        for (Map.Entry<ShadowMediaPlayer, Boolean> player : players.entrySet()) {
            ShadowMediaPlayer shadow = player.getKey();
            // Only the STARTED state counts as playing; paused, stopped and completed do not.
            boolean playing = shadow.getState() == ShadowMediaPlayer.State.STARTED;
            // Only a change since the last look is printed, so a player reports once when it
            // starts and once when it stops.
            if (playing != player.getValue()) {
                // The path is read from the data source's field by reflection, or "?" when none is
                // set; lengths are in milliseconds and printed in seconds, so 3400 shows as 3.4 s.
                String source = shadow.getDataSource() == null ? "?" : ReflectionHelpers.getField(shadow.getDataSource(), "dataSource");
                System.out.println(playing
                        ? String.format("> sound: plays %s (%.1f s)", new File(source).getName(), shadow.getDurationRaw() / 1000f)
                        : String.format("> sound: %s stops at %.1f s", new File(source).getName(), shadow.getCurrentPositionRaw() / 1000f));
                player.setValue(playing);
            }
        }
    }

    /**
     * Looks only at the latest popup; if it is not showing or has no content, an earlier popup
     * that is still showing is not found.
     */
    private static PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() && popup.getContentView() != null ? popup : null;
    }

    /** The latest showing dialog of this screen (or of no screen); one of a covered screen stays behind it. */
    private static Dialog dialog(Activity activity) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest shown dialog to the oldest.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context context = shown.get(i).getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) context = ((ContextWrapper) context).getBaseContext();
            // A dialog belongs to this screen when its context is this activity or no activity at
            // all; dialogs of other activities are passed over.
            if (shown.get(i).isShowing() && shown.get(i).getWindow() != null && (context == activity || !(context instanceof Activity))) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The top window: a showing popup, else a showing dialog, else the activity's own. */
    private static View window(Activity activity) {
        // A popup wins over a dialog, and either one wins over the activity.
        if (popup() != null) {
            return popup().getContentView().getRootView();
        }
        if (dialog(activity) != null) {
            return dialog(activity).getWindow().getDecorView();
        }
        return activity.getWindow().getDecorView();
    }

    private String find(String simpleName) {
        for (String name : AndroidHost.components("activity")) {
            // Returns the first manifest activity whose name ends in ".simpleName"; when none
            // matches, the exception ends the run.
            if (name.endsWith("." + simpleName)) {
                return name;
            }
        }
        throw new IllegalArgumentException("no activity " + simpleName + " in the manifest");
    }

    /** Runs the main looper for this long, its clock advancing. */
    private static void idle(int millis) {
        // idleFor moves the main looper's clock forward and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The display's next frame: the showing windows are drawn, so that scrolls and animations that run while drawing go on. */
    private void frame() {
        Activity top = AndroidHost.top();
        View root = top == null ? null : top.getWindow().getDecorView();
        // Skips the frame when there is no activity or its decor view has not been laid out yet.
        if (root == null || root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        // The bitmap is made again only when the decor view's size changes.
        if (display == null || display.getWidth() != root.getWidth() || display.getHeight() != root.getHeight()) {
            display = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        }
        root.draw(new Canvas(display));
        // A popup or dialog on top is drawn over the same bitmap; this bitmap is never saved,
        // because show draws its own.
        if (window(top) != root) {
            window(top).draw(new Canvas(display));
        }
    }

    /** Lets the app run for a while (its clock advancing), following the screens and started services it opens and closing the finished screens. */
    private void settle(int seconds) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Ten 100 ms steps per second, so settle(2) runs 20 steps.
        for (int i = 0; i < seconds * 10; i++) {
            idle(100);
            frame();
            sounds();
            shownNotifications();
            // A real 20 ms pause, which gives threads outside the looper time to run between
            // steps.
            Thread.sleep(20);
            AndroidHost.deliverStartedServices();
            AndroidHost.closeFinished();
            // Takes one recorded activity start per step; only intents with a component are
            // opened, and others are dropped.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                AndroidHost.open(next);
            }
        }
        List<Toast> all = shadowOf(app).getShownToasts();
        for (; toasts < all.size(); toasts++) {
            Toast toast = all.get(toasts);
            // A toast with a custom view shows that view's texts joined; a plain toast's text is
            // read from the shadow by reflection.
            System.out.println("> toast: " + (toast.getView() != null ? texts(toast.getView()) : ReflectionHelpers.getField(shadowOf(toast), "text")));
        }
        Activity top = AndroidHost.top();
        if (top == null) {
            System.out.println("> the app has no screen left");
        } else {
            show(top);
        }
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        View top = window(activity);
        // The header names the activity and tells whether a popup or a dialog is on top.
        System.out.println("=== " + activity.getClass().getSimpleName() + (top == root ? "" : popup() != null ? " (with a popup)" : " (with a dialog)"));
        print(root);
        if (top != root) {
            System.out.println(popup() != null ? "  --- popup" : "  --- dialog");
            print(top);
        }
        for (View window : addedWindows()) {
            System.out.println("  --- window");
            print(window);
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request is announced after every command until it is answered.
        if (request != null && request != answered) {
            System.out.println("> the app asks for " + Arrays.toString(request.requestedPermissions) + ": allow | deny");
        }
        // No PNG is saved until the decor view has been laid out.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            if (top != root && top.getWidth() > 0) {
                // Dims the screen with translucent black (alpha 120 of 255), then draws the top
                // window centred: on a 720x1280 root, a 600x400 dialog is drawn at 60, 440.
                canvas.drawARGB(120, 0, 0, 0);
                canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
                top.draw(canvas);
            }
            File dir = new File("target/start");
            dir.mkdirs();
            // Files are named like 03-MainActivity.png, in the order the screens were shown.
            File file = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("> saved " + file.getPath());
        }
    }

    private void print(View view) {
        // Hidden views and views with no visible area on screen are skipped together with their
        // children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Views without an id have a negative id, so only positive ids get a name.
            String id = view.getId() > 0 ? idName(view) : "";
            // A text view with text prints its id and text, an empty field prints its hint in
            // parentheses, and an empty plain text view prints nothing.
            if (text.getText().length() > 0) {
                System.out.println("  " + id + (view instanceof EditText ? " [field] " : " ") + text.getText());
            } else if (view instanceof EditText) {
                System.out.println("  " + id + " [field] (" + text.getHint() + ")");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    /** The texts of a view and its children, joined. */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        // Child texts are joined with single spaces, so children "OK" and "Cancel" give "OK
        // Cancel".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(all.length() > 0 ? " " : "").append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString().trim();
    }

    private static String idName(View view) {
        try {
            // Returns "" when the id has no resource name, as for an id made at runtime, since
            // getResourceEntryName then throws.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }

    private static View byId(Activity activity, String name) {
        // Resolves the name as an id resource of the app's package; 0 means there is no such id,
        // and then no view is found.
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        if (id == 0) {
            return null;
        }
        // Tries a shown view in the top window, then a shown view in the activity, then any view
        // with the id in either; a hidden match is returned only when no shown one exists, and
        // click and touch then report it as not shown.
        View view = shownById(window(activity), id);
        if (view == null) view = shownById(activity.getWindow().getDecorView(), id);
        if (view == null) view = window(activity).findViewById(id);
        return view != null ? view : activity.getWindow().getDecorView().findViewById(id);
    }

    /** The first shown view with this id, as a person finds it among several rows that use it. */
    private static View shownById(View view, int id) {
        // Searches depth-first in tree order; isShown is false for any view under a hidden parent,
        // so such views are never returned.
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownById(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown view with this text, or the empty field with this hint. */
    private static View byText(View view, String text) {
        // Matches the whole text exactly, or the hint of an EditText that is empty; the first
        // match in depth-first tree order wins.
        if (view instanceof TextView && view.isShown() && (text.contentEquals(((TextView) view).getText())
                || view instanceof EditText && ((TextView) view).length() == 0 && text.equals(String.valueOf(((TextView) view).getHint())))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = byText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
