/*
 * Plays the Android system around the app under Robolectric. It starts a local Backend and points
 * the app at it, serves manifest services to binders and startService callers, and gives
 * MediaPlayer durations. It also runs the activity lifecycle itself: open, follow, closeFinished,
 * leaveApp and returnToApp keep a task stack in alive, with controller, request, paused and
 * stopped records keyed by identity. trackTasks resets that state once per Application, and
 * updateTasks mirrors it into ActivityManager. waitFor drives the looper, delivers services,
 * closes finished screens and updates tasks until its condition holds. signUp and signIn drive the
 * real screens on top of it.
 */
package com.norvilia.withme;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.http.HttpClient;
import com.norvilia.withme.module.home.HomePageActivity;
import com.norvilia.withme.module.login.ForgetActivity;
import com.norvilia.withme.module.login.LoginActivity;
import com.norvilia.withme.module.login.NewPasswordActivity;
import com.norvilia.withme.utils.LoginRedirect;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import backend.Backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * What Android itself does and Robolectric leaves out: a bound service of the manifest is created
 * and its binder handed to whoever binds it. Also reads the manifest's components.
 */
public class AndroidHost {

    /** Starts the backend replacement on a free port of this machine and points the app at it. */
    public static Backend startBackend() {
        // Each test is a new start of the app, but the JVM keeps the app's one loading popup; one that the
        // previous test left showing sits on a window that is gone, so it is forgotten as a new process would.
        ReflectionHelpers.setStaticField(LoadingDialog.class, "popupWindow", null);
        // Port 0 lets the system pick a free port, and baseUrl, read after start, carries it into
        // withme.server.
        Backend backend = new Backend();
        try {
            backend.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("withme.server", backend.baseUrl());
        return backend;
    }

    /**
     * Returns the android:name of every element with this tag in the manifest. A name starting
     * with a dot gets the package prefix, so ".Foo" becomes "com.norvilia.withme.Foo". The
     * manifest path is relative, so tests must run from the module directory.
     */
    public static List<String> components(String tag) {
        List<String> list = new ArrayList<>();
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName(tag);
            for (int i = 0; i < nodes.getLength(); i++) {
                String name = ((Element) nodes.item(i)).getAttribute("android:name");
                list.add(name.startsWith(".") ? "com.norvilia.withme" + name : name);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    /** Creates each service of the manifest once, on its first bind, as Android would. */
    @SuppressWarnings("unchecked")
    public static void serveBoundServices() {
        Application app = RuntimeEnvironment.getApplication();
        // The intents StartedServices.take returns here are discarded, so startService calls made
        // before the services were wired up are not delivered by this call.
        StartedServices.take();
        for (String name : components("service")) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                Intent intent = new Intent(app, cls);
                // Each service is created once here, and its onBind binder is registered for an
                // intent naming it. Later bindService calls with that intent connect to this
                // instance, which is how deliverStartedServices finds the running service.
                Service service = Robolectric.buildService(cls, intent).create().get();
                Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                        intent, new ComponentName(app, cls), service.onBind(intent));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Robolectric's MediaPlayer decodes nothing: it is told each source's duration as a phone
     * would read it, a file's from its size at the bitrate of the recorder's MP3 frames (32 kbps,
     * 4000 bytes a second), any other source one second.
     */
    public static void serveMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // dataSource is the path the shadow keeps for the player. A file of 8000 bytes reports
            // 2000 ms, and anything that is not a regular file reports 1000 ms.
            File file = new File(ReflectionHelpers.<String>getField(source, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(file.isFile() ? (int) (file.length() / 4) : 1000, 0);
        });
    }

    /** Signs a new mobile up through the app's SMS-code screens (ForgetActivity, code from the backend, NewPasswordActivity), then logs out as the app does (LoginRedirect), so signIn can follow. */
    public static void signUp(Backend backend, String mobile, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgetActivity.class).putExtra("mobile", mobile);
        // The mobile goes in as an extra to the screen's intent rather than being typed.
        Activity forget = open(intent);
        final TextView send = forget.findViewById(R.id.base_vc_show_validate);
        // Focus moves from the phone field into the code field, as a user would, and the send
        // button is then awaited until it becomes enabled.
        forget.findViewById(R.id.base_vc_register_phone).requestFocus();
        forget.findViewById(R.id.base_vc_register_validate).requestFocus();
        waitFor("the mobile to pass MOBILE_VERIFY", send::isEnabled);
        send.performClick();
        // The code is read back from the backend, which keeps what it sent for this mobile, and
        // typed into the code field.
        waitFor("SECURITY_CODE_GENERATE", () -> backend.codeFor(mobile) != null);
        ((TextView) forget.findViewById(R.id.base_vc_register_validate)).setText(backend.codeFor(mobile));
        forget.findViewById(R.id.next).performClick();
        NewPasswordActivity newPassword = follow(NewPasswordActivity.class);
        ((TextView) newPassword.findViewById(R.id.newpwd_input_password)).setText(password);
        newPassword.findViewById(R.id.next).performClick();
        // Success is seen only as a non-empty stored token, set by the login that follows the
        // password update.
        waitFor("PSW_UPDATE and the login after it", () -> !UserStore.getUserToken().isEmpty());
        LoginRedirect.logoutAndRedirect();
        waitFor("the logout", () -> UserStore.getUserToken().isEmpty());
        // Activities started by the logout redirect are dropped from the queue, so a later follow
        // does not open them.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Logs in through LoginActivity (mobile and password typed, login clicked) and follows the app (first sync or not) until HomePageActivity is up; the app stays logged in. */
    public static HomePageActivity signIn(Backend backend, String mobile, String password) {
        Activity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((TextView) login.findViewById(R.id.user_phone)).setText(mobile);
        ((TextView) login.findViewById(R.id.user_password)).setText(password);
        // follow opens every activity the app starts along the way, so screens in between run
        // their lifecycle before HomePageActivity is returned.
        login.findViewById(R.id.login).performClick();
        return follow(HomePageActivity.class);
    }

    /**
     * Opens an activity as Android would on this intent: the screen on top is paused, the new one
     * created, started, resumed, shown and focused, then the covered one stopped; the services it
     * started get their start. A screen started for a result gets its result back when it closes.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // Both setups run before any activity is built, so the native classes are loaded and
            // the lifecycle callbacks are registered for this Application before the first screen
            // is created.
            startNativeRuntime();
            trackTasks();
            // The current top is read before anything changes. It serves as the caller in
            // requestOf and is paused before, and stopped after, the new screen starts.
            Activity covered = top();
            Request request = requestOf(intent, covered);
            if (covered != null) pause(covered);
            // CLEAR_TOP only marks the old instance and those above it as finishing. The next
            // closeFinished, run by waitFor, tears them down.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) clearTop(cls);
            // Opening a screen brings the app to the front, so away is cleared before the new
            // screen resumes.
            away = false;
            // setup runs create, start, postCreate, resume and visible, and onActivityResumed then
            // moves the activity to the end of alive.
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
            T activity = controller.get();
            controllers.put(activity, controller);
            if (request != null) requests.put(activity, request);
            // An activity that finished during setup gets no window focus, and closeFinished tears
            // it down later.
            if (!activity.isFinishing()) controller.windowFocusChanged(true);
            // The covered screen is stopped only after the new one is up. Its pause already
            // happened, so stop only adds the stop.
            if (covered != null) stop(covered);
            deliverStartedServices();
            updateTasks();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Set once per JVM and never reset, since the lookup it guards only needs to happen once per
     * process.
     */
    private static boolean nativeRuntimeStarted;

    /**
     * What Android's runtime does once as it starts, before any app thread runs: its native
     * graphics look up their class references (the NIO buffer classes). Robolectric's native
     * runtime does it on first use, and several threads decoding images at once for the first
     * time abort the JVM ("JniConstants: Class not found"). So one copy through a buffer does it
     * here first.
     */
    private static void startNativeRuntime() {
        if (!nativeRuntimeStarted) {
            // A 1x1 ARGB_8888 bitmap holds exactly 4 bytes, the size of the buffer.
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsFromBuffer(ByteBuffer.allocate(4));
            nativeRuntimeStarted = true;
        }
    }

    /** FLAG_ACTIVITY_CLEAR_TOP, as Android does for a standard activity: the task's last one of this class and the screens above it finish, and a new one opens. */
    private static void clearTop(Class<?> cls) {
        // Searches from the top down for the newest unfinished instance of the class. That
        // instance and everything above it (the subList) finish. With no match nothing finishes,
        // and open just adds a new instance.
        for (int i = alive.size() - 1; i >= 0; i--) {
            if (alive.get(i).getClass() == cls && !alive.get(i).isFinishing()) {
                for (Activity a : alive.subList(i, alive.size())) a.finish();
                return;
            }
        }
    }

    /** Runs the app (main looper, clock, started activities and services) until it opens an activity of this class, and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Class<T> target) {
        final Activity[] found = new Activity[1];
        // Each waitFor round opens queued started activities in order until one is of the target
        // class. Those after it stay queued for a later call. Intents without a component are
        // taken off the queue and skipped.
        waitFor(target.getSimpleName(), () -> {
            Intent next;
            while (found[0] == null && (next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() == null) continue;
                Activity opened = open(next);
                if (target.isInstance(opened)) found[0] = opened;
            }
            return found[0] != null;
        });
        return (T) found[0];
    }

    /**
     * What Android does once activities opened here have finished: each is paused, its result
     * goes to the screen that started it for one, it is stopped and destroyed, and the screen left
     * on top comes back (started, resumed, focused) if they covered it.
     */
    public static void closeFinished() {
        // Iterates a copy, because pause, stop and destroy change alive through the lifecycle
        // callbacks.
        for (Activity a : new ArrayList<>(alive)) {
            // Only activities built by open have controllers, so others are left alone.
            if (a.isFinishing() && !a.isDestroyed() && controllers.containsKey(a)) {
                pause(a);
                Request request = requests.remove(a);
                // The result reaches the caller only while the caller exists, and it is sent after
                // the closing screen pauses and before it stops.
                if (request != null && !request.caller.isDestroyed()) {
                    Shadows.shadowOf(request.caller).internalCallDispatchActivityResult(request.who, request.code,
                            Shadows.shadowOf(a).getResultCode(), Shadows.shadowOf(a).getResultIntent());
                }
                stop(a);
                // remove hands back the controller, so it is destroyed and forgotten in one step.
                // onActivityDestroyed then drops the activity from alive, paused and stopped.
                controllers.remove(a).destroy();
            }
        }
        Activity top = top();
        // While the app is away, the new top stays stopped until returnToApp resumes it.
        if (top != null && !away) resume(top);
    }

    /** The home key: every screen of the app is paused and stopped, and another app comes in front. */
    public static void leaveApp() {
        Activity top = top();
        away = true;
        // Only the top needs stopping, because open already stopped every screen it covered. With
        // away set, updateTasks lists the launcher's task first.
        if (top != null) stop(top);
        updateTasks();
    }

    /** Back to the app from the launcher: its top screen is started and resumed again. */
    public static void returnToApp() {
        away = false;
        updateTasks();
        Activity top = top();
        // resume does nothing unless the top was paused here, so calling this without a previous
        // leaveApp does not run the lifecycle twice.
        if (top != null) resume(top);
    }

    /** The app's top screen (the last resumed that is not finishing), or null. */
    public static Activity top() {
        // The end of alive holds the screen most recently resumed or created, so the scan from the
        // end finds the top screen.
        List<Activity> stack = new ArrayList<>(alive);
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).isFinishing() && !stack.get(i).isDestroyed()) return stack.get(i);
        }
        return null;
    }

    private static void pause(Activity a) {
        // paused.add returns false for an activity already paused, so each pause reaches the
        // controller only once.
        if (controllers.containsKey(a) && paused.add(a)) controllers.get(a).pause();
    }

    private static void stop(Activity a) {
        pause(a);
        // stopped.add works the same way, so an activity is stopped once until resume clears the
        // mark.
        if (controllers.containsKey(a) && stopped.add(a)) controllers.get(a).stop();
    }

    private static void resume(Activity a) {
        ActivityController<?> controller = controllers.get(a);
        // Only activities this class paused are resumed. A stopped one is restarted first, which
        // takes it through restart and start before resume.
        if (controller == null || !paused.contains(a)) return;
        if (stopped.remove(a)) controller.restart();
        if (paused.remove(a)) controller.resume();
        controller.windowFocusChanged(true);
    }

    /** The screen that started this intent for a result, with its request code, or null if it was started for none. */
    private static Request requestOf(Intent intent, Activity caller) {
        if (caller == null) return null;
        try {
            // Asks Robolectric's instrumentation, through a private method, which activity and
            // request code launched this intent. A plain startActivity records a negative request
            // code, which yields null.
            Object instrumentation = Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
            Method find = instrumentation.getClass().getDeclaredMethod("getTargetAndRequestCodeForIntent", Intent.class);
            find.setAccessible(true);
            Object target = find.invoke(instrumentation, intent);
            Field who = target.getClass().getDeclaredField("target");
            Field code = target.getClass().getDeclaredField("requestCode");
            who.setAccessible(true);
            code.setAccessible(true);
            int requestCode = code.getInt(target);
            return requestCode < 0 ? null : new Request(caller, (String) who.get(target), requestCode);
        } catch (ReflectiveOperationException e) {
            // An intent the app did not start (one opened directly by a test) has no record, and
            // the lookup fails here.
            return null; // an intent that the app did not start
        }
    }

    /**
     * What closeFinished needs to send a result back: the calling activity, its who string for
     * dispatch, and the request code.
     */
    private static class Request {
        final Activity caller;
        final String who;
        final int code;

        Request(Activity caller, String who, int code) {
            this.caller = caller;
            this.who = who;
            this.code = code;
        }
    }

    /** Lets the app finish what it is busy with (its requests answered, its AsyncTasks run), as the pause before a person's next step does; also at each test's end, so that no late answer reaches the next test's start. */
    public static void settle() {
        // Two rounds cover a request started by an AsyncTask that ran in the first round, and an
        // AsyncTask posted by a response from the first round.
        for (int round = 0; round < 2; round++) {
            waitFor("the app's requests", () -> {
                Dispatcher dispatcher = okHttp().getDispatcher();
                return dispatcher.getRunningCallCount() + dispatcher.getQueuedCallCount() == 0;
            });
            AtomicBoolean ran = new AtomicBoolean();
            // SERIAL_EXECUTOR runs tasks one at a time in order, so the marker runs only after
            // every task queued before it.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> ran.set(true));
            waitFor("the app's AsyncTasks", ran::get);
        }
    }

    /**
     * HttpClient's private client field is read so that the dispatcher's running and queued call
     * counts can be checked.
     */
    private static OkHttpClient okHttp() {
        try {
            Field client = HttpClient.class.getDeclaredField("client");
            client.setAccessible(true);
            return (OkHttpClient) client.get(HttpClient.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the app (main looper with its clock, started activities left queued, started services delivered, finished activities closed) until the condition holds; fails after 60 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // A 60-second wall-clock deadline. Each round moves the looper's clock 100 ms and sleeps
        // 10 ms of real time, so background threads can make progress. A condition met after 3
        // rounds has moved the app's clock 300 ms.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // After the looper runs, new service starts are delivered, finished screens are closed
            // and the task list is refreshed, so the next check of the condition sees all of them.
            deliverStartedServices();
            closeFinished();
            updateTasks();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Hands each startService intent (StartedServices) to the service's running instance (the bound one), created first if none, as Android would. */
    @SuppressWarnings("unchecked")
    public static void deliverStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's own record of started services is cleared on each pass, and delivery goes
        // by StartedServices alone.
        Shadows.shadowOf(app).clearStartedServices();
        for (Intent intent : StartedServices.take()) {
            if (intent.getComponent() == null) continue;
            final IBinder[] binder = new IBinder[1];
            ServiceConnection conn = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    binder[0] = service;
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
            // Binding with the start intent reaches the instance serveBoundServices registered.
            // Idling the looper lets onServiceConnected run before the connection is dropped.
            app.bindService(intent, conn, 0);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            app.unbindService(conn);
            // With no registered binder, or a binder without a Service field, a fresh instance is
            // built and created for this one start.
            Service service = binder[0] == null ? null : outerService(binder[0]);
            try {
                if (service == null) {
                    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                    service = Robolectric.buildService(cls, intent).create().get();
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Every start is delivered with flags 0 and startId 1.
            service.onStartCommand(intent, 0, 1);
        }
    }

    /** The service a binder belongs to (an inner-class binder holds it). */
    private static Service outerService(IBinder binder) {
        // The first field of Service type is taken, since an inner-class binder keeps its
        // enclosing service in such a field. A binder without one gives null.
        for (Field f : binder.getClass().getDeclaredFields()) {
            if (Service.class.isAssignableFrom(f.getType())) {
                try {
                    f.setAccessible(true);
                    return (Service) f.get(binder);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    /**
     * Puts a JPEG (w x h, taken at takenMillis) into the device's gallery as a camera app would
     * (addToGallery). Returns its file.
     */
    public static File addGalleryImage(String name, int w, int h, long takenMillis) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // Red rises across x, green down y, and blue comes from the name's hash, so images differ
        // by name and size. For example, at x = w / 2, red is about 127.
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) image.setRGB(x, y, (x * 255 / w) << 16 | (y * 255 / h) << 8 | name.hashCode() & 0xff);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        try {
            // ImageIO encodes the JPEG in the test JVM, so no Android codec is involved.
            javax.imageio.ImageIO.write(image, "jpg", jpeg);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return addToGallery(name, w, h, takenMillis, jpeg.toByteArray());
    }

    /** Puts a copy of an image file (JPEG or PNG) into the device's gallery, taken now. Returns the copy. */
    public static File addGalleryFile(File file) {
        try {
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(file);
            // Width and height come from decoding the file, while the bytes stored are the file's
            // own, copied unchanged.
            return addToGallery(file.getName(), image.getWidth(), image.getHeight(), System.currentTimeMillis(), Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Its row into the media store (Robolectric's FakeMediaProvider) through the ContentResolver
     * under DCIM/Camera, then the image's bytes into the file the store named (the path a
     * legacy-storage camera writes to).
     */
    private static File addToGallery(String name, int w, int h, long takenMillis, byte[] bytes) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // RELATIVE_PATH asks the store for a DCIM/Camera location, and the DATA column read back
        // gives the concrete file path.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
        values.put(MediaStore.Images.Media.MIME_TYPE, name.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, takenMillis);
        values.put(MediaStore.Images.Media.WIDTH, w);
        values.put(MediaStore.Images.Media.HEIGHT, h);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (android.database.Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            // The file is written only after the row exists, so its path is the one the store
            // chose. Parent directories are created first.
            c.moveToFirst();
            File file = new File(c.getString(0));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
            return file;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The Application the static state below belongs to. A different one makes trackTasks reset
     * everything.
     */
    private static Application tracked;
    /**
     * Activities in creation order, with a resumed one moved to the end, so the end is the top
     * screen.
     */
    private static final List<Activity> alive = new ArrayList<>();
    /**
     * Identity-keyed, so activities are never confused through equals. Only activities built by
     * open get a controller.
     */
    private static final Map<Activity, ActivityController<?>> controllers = new IdentityHashMap<>();
    /**
     * Result requests, keyed by the activity that was started for a result.
     */
    private static final Map<Activity, Request> requests = new IdentityHashMap<>();
    /**
     * paused and stopped record the state this class drove, so pause, stop and resume each reach
     * the controller only once.
     */
    private static final Set<Activity> paused = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final Set<Activity> stopped = Collections.newSetFromMap(new IdentityHashMap<>());
    /** True while another app is in front (leaveApp). */
    private static boolean away;

    /** Keeps the app's activities in creation order, the last resumed on top, as the system's task does. */
    private static void trackTasks() {
        Application app = RuntimeEnvironment.getApplication();
        // Runs its body once per Application. Robolectric gives each test a new one, so records
        // left from the previous test are cleared here.
        if (tracked == app) return;
        tracked = app;
        alive.clear();
        controllers.clear();
        requests.clear();
        paused.clear();
        stopped.clear();
        away = false;
        // Only creation, resume and destruction are tracked: creation adds to alive, resume moves
        // to the top, and destruction drops from every record.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                alive.add(activity);
                updateTasks();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                alive.remove(activity);
                // Removing and adding again moves an activity already in the list to its end.
                alive.add(activity);
                updateTasks();
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                alive.remove(activity);
                paused.remove(activity);
                stopped.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /** ActivityManager.getRunningTasks answers with the app's task (its top and bottom activities), as Android does for an app's own task; the launcher's is in front while the app is away. */
    private static void updateTasks() {
        Application app = RuntimeEnvironment.getApplication();
        // Does nothing until trackTasks has adopted this Application, because alive would
        // otherwise describe another one.
        if (tracked != app) return;
        List<Activity> open = new ArrayList<>();
        for (Activity a : alive) if (!a.isFinishing() && !a.isDestroyed()) open.add(a);
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (away) {
            ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
            // While away, a launcher task with one activity is listed first, so the app's task is
            // not the front one.
            launcher.baseActivity = launcher.topActivity = new ComponentName("launcher.home", "launcher.home.Home");
            launcher.numActivities = 1;
            tasks.add(launcher);
        }
        if (!open.isEmpty()) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            // Base is the oldest open activity and top the newest. Finishing and destroyed
            // activities are not counted.
            task.baseActivity = open.get(0).getComponentName();
            task.topActivity = open.get(open.size() - 1).getComponentName();
            task.numActivities = open.size();
            tasks.add(task);
        }
        // setTasks replaces the shadow's whole list, so getRunningTasks reflects the state after
        // each change.
        Shadows.shadowOf((ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }
}
