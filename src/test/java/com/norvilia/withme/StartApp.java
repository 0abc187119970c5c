package com.norvilia.withme;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app as Android would, under Robolectric. It starts the
 * backend replacement on 127.0.0.1, lets Robolectric create WithMeApplication from the manifest,
 * opens the launcher activity (or the one named by -Dstart.activity), follows the app's own
 * navigation, and for each screen shown prints its visible texts and saves a PNG under
 * target/start/. Commands read from standard input drive it as a person would:
 * type ID TEXT, click ID|TEXT, back, allow, deny (the system's permission question), wait SECONDS,
 * show, quit. A showing dialog is the top of the screen: its texts are printed and clicked first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private final Deque<Activity> screens = new ArrayDeque<>();
    private int shot;
    private Object answered;

    @Test
    public void start() throws Exception {
        Backend backend = AndroidHost.startBackend();
        AndroidHost.serveBoundServices();
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("start.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent().setClassName(app, name.contains(".") ? name : find(name));
        }
        open(intent);
        settle(2);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        System.out.println("> commands: type ID TEXT | click ID|TEXT | back | allow | deny | wait SECONDS | show | quit");
        while ((line = in.readLine()) != null) {
            String[] cmd = line.trim().split(" ", 3);
            Activity top = screens.peek();
            if (cmd[0].equals("quit")) {
                break;
            } else if ((cmd[0].equals("allow") || cmd[0].equals("deny")) && top != null) {
                answerPermission(top, cmd[0].equals("allow"));
            } else if (cmd[0].equals("type") && cmd.length == 3 && top != null) {
                View view = byId(top, cmd[1]);
                if (view instanceof TextView) {
                    ((TextView) view).setText(cmd[2]);
                } else {
                    System.out.println("> no text field " + cmd[1]);
                }
            } else if (cmd[0].equals("click") && cmd.length >= 2 && top != null) {
                String target = line.trim().substring(6);
                View view = byId(top, target);
                if (view == null) {
                    view = byText(window(top), target);
                }
                if (view == null) {
                    System.out.println("> nothing to click: " + target);
                } else if (!view.performClick()) {
                    View parent = view;
                    while (parent.getParent() instanceof View && !parent.performClick()) {
                        parent = (View) parent.getParent();
                    }
                }
            } else if (cmd[0].equals("back") && top != null) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else {
                    top.onBackPressed();
                }
            } else if (cmd[0].equals("wait") && cmd.length == 2) {
                settle(Integer.parseInt(cmd[1]));
                continue;
            }
            settle(1);
        }
        backend.stop();
    }

    /** The system's permission question, answered as a person would. */
    private void answerPermission(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            System.out.println("> no permission was asked");
            return;
        }
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        answered = request;
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The top window: a showing dialog, else the activity's own. */
    private static View window(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            return dialog.getWindow().getDecorView();
        }
        return activity.getWindow().getDecorView();
    }

    private String find(String simpleName) {
        for (String name : AndroidHost.components("activity")) {
            if (name.endsWith("." + simpleName)) {
                return name;
            }
        }
        throw new IllegalArgumentException("no activity " + simpleName + " in the manifest");
    }

    private void open(Intent intent) {
        screens.push(AndroidHost.open(intent));
    }

    /** Lets the app run for a while (its clock advancing), following the screens and started services it opens and closing the finished screens. */
    private void settle(int seconds) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity shown = screens.peek();
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            AndroidHost.deliverStartedServices();
            AndroidHost.closeFinished();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
            }
            while (!screens.isEmpty() && (screens.peek().isFinishing() || screens.peek().isDestroyed())) {
                screens.pop();
            }
        }
        if (screens.isEmpty()) {
            System.out.println("> the app has no screen left");
        } else if (screens.peek() != shown || seconds > 0) {
            show(screens.peek());
        }
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        View top = window(activity);
        System.out.println("=== " + activity.getClass().getSimpleName() + (top != root ? " (with a dialog)" : ""));
        print(root);
        if (top != root) {
            System.out.println("  --- dialog");
            print(top);
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && request != answered) {
            System.out.println("> the app asks for " + Arrays.toString(request.requestedPermissions) + ": allow | deny");
        }
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            if (top != root && top.getWidth() > 0) {
                canvas.drawARGB(120, 0, 0, 0);
                canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
                top.draw(canvas);
            }
            File dir = new File("target/start");
            dir.mkdirs();
            File file = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("> saved " + file.getPath());
        }
    }

    private void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String id = view.getId() > 0 ? idName(view) : "";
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

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }

    private static View byId(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        if (id == 0) {
            return null;
        }
        View view = window(activity).findViewById(id);
        return view != null ? view : activity.getWindow().getDecorView().findViewById(id);
    }

    private static View byText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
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
