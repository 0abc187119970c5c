/*
 * Drives the app end to end under Robolectric against a local Backend, acting both as the person
 * on the device and as other devices. Each test gets a new backend and bound services in setUp,
 * then clicks views, types text and answers permission requests, while accounts, nodes and groups
 * for other devices are created by posting forms straight to the backend. Progress between screens
 * is tracked with AndroidHost.follow and waitFor, and results are checked in UserStore, the
 * database helpers, NodeCache and the server's own answers. The helpers at the end search
 * activity, dialog and window view trees by shown text and read the latest toast.
 */
package com.norvilia.withme.start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilia.dblib.android.Node;
import com.norvilia.dblib.android.Photo;
import com.norvilia.withme.AndroidHost;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.db.AccountDbHelper;
import com.norvilia.withme.db.ContactsDbHelper;
import com.norvilia.withme.db.NodeCache;
import com.norvilia.withme.http.RequestSigner;
import com.norvilia.withme.model.Media;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.module.apkupdate.ApkFiles;
import com.norvilia.withme.module.dataloading.HistoryLoadActivity;
import com.norvilia.withme.module.home.HomePageActivity;
import com.norvilia.withme.module.home.HomePageFragment;
import com.norvilia.withme.module.timeline.group.GroupHomeFragment;
import com.norvilia.withme.module.login.BindMobileActivity;
import com.norvilia.withme.module.login.CountryCodeActivity;
import com.norvilia.withme.module.login.ForgetActivity;
import com.norvilia.withme.module.login.LoginActivity;
import com.norvilia.withme.module.login.NewPasswordActivity;
import com.norvilia.withme.module.login.PersonSetActivity;
import com.norvilia.withme.module.setting.AppSettingActivity;
import com.norvilia.withme.module.welcome.GuideActivity;
import com.norvilia.withme.request.NATIVE_REQUEST;
import com.norvilia.withme.request.RequestParams;
import com.norvilia.withme.request.ResultCallback;
import com.norvilia.withme.utils.LoginRedirect;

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
import java.util.ArrayList;
import java.util.Arrays;

import backend.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app starts, logs in, syncs for the first time, opens home and keeps in sync. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Mobile of the account under test in most tests; B is the second account that groups with A
     * or is bound later.
     */
    private static final String A = "13800000001";
    private static final String B = "13900000002";

    /**
     * Replaced inside updateOfferDownloads and stopped and restarted inside requestCodeFails, so
     * every helper reads this field at call time instead of keeping its own copy.
     */
    private Backend backend;
    private Application app;

    @Before
    public void setUp() {
        // The returned backend supplies the base URL for post and get and the SMS codes returned
        // by codeFor.
        backend = AndroidHost.startBackend();
        AndroidHost.serveBoundServices();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AndroidHost.settle();
        // Stops whatever instance the field holds at the end, including one started inside the
        // test.
        backend.stop();
    }

    /** With storage granted the launcher start goes (through the guide) to the login screen when logged out. */
    @Test
    public void startOpensLoginWhenLoggedOut() {
        // Granting storage up front lets the splash skip its storage explanation and go straight
        // to the next permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity splash = AndroidHost.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Refuses every permission in the last request; when the splash asked for nothing,
        // answerPermission does nothing.
        answerPermission(splash, PackageManager.PERMISSION_DENIED); // location is optional
        GuideActivity guide = AndroidHost.follow(GuideActivity.class);
        guide.findViewById(R.id.start_use).performClick();
        AndroidHost.follow(LoginActivity.class);
    }

    /** Storage refused, the app explains and only offers to leave or open the system settings. */
    @Test
    public void startWithStorageRefusedOffersSettings() {
        // No storage grant here, so the splash starts with its explanation dialog.
        Activity splash = AndroidHost.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // This button leads to the system permission request, which is then refused to reach the
        // second dialog.
        click(ShadowDialog.getLatestDialog(), "去申请");
        answerPermission(splash, PackageManager.PERMISSION_DENIED);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(texts(settings.getWindow().getDecorView()).contains("开启存储权限"));
        click(settings, "去设置");
        // The settings button must start the app-details settings screen and finish the splash,
        // leaving no way on into the app.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(splash.isFinishing());
    }

    /** Login by mobile and password; a wrong password shows the server's message; the user is saved. */
    @Test
    public void loginByMobileAndPassword() throws Exception {
        AndroidHost.signUp(backend, A, "secret1");
        LoginActivity login = AndroidHost.open(new Intent(app, LoginActivity.class));
        TextView phone = login.findViewById(R.id.user_phone);
        assertEquals(A, phone.getText().toString()); // the mobile survives the logout
        TextView password = login.findViewById(R.id.user_password);
        View button = login.findViewById(R.id.login);
        // Clearing the mobile while a password is typed checks that the button depends on the
        // mobile field.
        phone.setText("");
        password.setText("secret1");
        assertFalse(button.isEnabled()); // empty mobile
        phone.setText(A);
        // A wrong password for an existing mobile, so the toast carries the server's refusal text.
        password.setText("wrong12");
        button.performClick();
        AndroidHost.waitFor("the server's message", () -> toastText().contains("密码错误"));
        // The failed attempt must store no token.
        assertTrue(UserStore.getUserToken().isEmpty());

        password.setText("secret1");
        button.performClick();
        AndroidHost.follow(HomePageActivity.class);
        // The id is read only after home opens, once the login has been saved.
        String uid = UserStore.getUserId();
        assertFalse(UserStore.getUserToken().isEmpty());
        // The login fills both the contacts database and the account database for this user id.
        assertEquals(A, ContactsDbHelper.getInstance(app).toUser(uid).getMobile());
        assertNotNull(AccountDbHelper.getInstance(app).findByAccount(uid));
    }

    /** Forgotten password by SMS code: empty mobile and a wrong code are refused, the right one sets a new password. */
    @Test
    public void forgottenPasswordBySmsCode() throws Exception {
        AndroidHost.signUp(backend, A, "secret1");
        // An empty mobile extra makes the phone field start blank.
        ForgetActivity forget = AndroidHost.open(new Intent(app, ForgetActivity.class).putExtra("mobile", ""));
        // The empty-mobile tip is searched in every window rather than as a toast, so it is found
        // however the screen shows it.
        forget.findViewById(R.id.base_vc_show_validate).performClick();
        AndroidHost.waitFor("the empty-mobile tip", () -> windowTexts().contains("手机号码不能为空"));

        ((TextView) forget.findViewById(R.id.base_vc_register_phone)).setText(A);
        // First the unreachable-server case, then a real code; requestCodeFails restarts the
        // backend on the same port before returning.
        requestCodeFails(forget);
        String code = requestCode(forget, A);
        // The wrong code differs from the real one only in its first character: "123456" becomes
        // "223456" and "456789" becomes "156789", so it never equals the real code.
        String wrong = (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
        ((TextView) forget.findViewById(R.id.base_vc_register_validate)).setText(wrong);
        forget.findViewById(R.id.next).performClick();
        AndroidHost.waitFor("the wrong-code message", () -> "验证码错误".equals(toastText()));
        // A wrong code keeps the screen open for another try.
        assertFalse(forget.isFinishing());

        ((TextView) forget.findViewById(R.id.base_vc_register_validate)).setText(code);
        forget.findViewById(R.id.next).performClick();
        // Only the real code moves on to the new-password screen.
        NewPasswordActivity newPassword = AndroidHost.follow(NewPasswordActivity.class);
        ((TextView) newPassword.findViewById(R.id.newpwd_input_password)).setText("newpass1");
        newPassword.findViewById(R.id.next).performClick();
        AndroidHost.follow(HomePageActivity.class); // logged in with the new password
        // Checked from outside the app: the new password logs in with status 200 and the old one
        // gets -11.
        assertEquals(200, post("user/login", null, "mobile", A, "password", RequestSigner.md5("newpass1")).getInt("status"));
        assertEquals(-11, post("user/login", null, "mobile", A, "password", RequestSigner.md5("secret1")).getInt("status"));
    }

    /** The country code list comes from NATION_RETRIEVE and the pick becomes the code shown. */
    @Test
    public void countryCodeList() {
        LoginActivity login = AndroidHost.open(new Intent(app, LoginActivity.class));
        // Opens the country code list from the login screen.
        login.findViewById(R.id.country_code).performClick();
        CountryCodeActivity list = AndroidHost.follow(CountryCodeActivity.class);
        // find matches by substring, so any shown row text containing "+852" counts once the list
        // has loaded.
        AndroidHost.waitFor("the nations", () -> find(list.getWindow().getDecorView(), "+852") != null);
        // The text view itself may not take clicks; the loop climbs parents until one reports a
        // handled click.
        View row = find(list.getWindow().getDecorView(), "+852");
        while (!row.performClick()) row = (View) row.getParent();
        assertTrue(list.isFinishing());
        // The picked code is stored without the plus sign.
        assertEquals("852", UserStore.getCountryCodeDisplay());
    }

    /** QQ sign-in from the login screen: a new account takes its name (PersonSetActivity), reaches home and binds a mobile; the next QQ sign-in goes straight home. */
    @Test
    public void qqSignInAndBindMobile() throws Exception {
        LoginActivity login = AndroidHost.open(new Intent(app, LoginActivity.class));
        // The third-party sign-in button; a new account must first pass through the name screen.
        login.findViewById(R.id.login_qq).performClick();
        PersonSetActivity person = AndroidHost.follow(PersonSetActivity.class);
        ((TextView) person.findViewById(R.id.nick_name)).setText("小Q");
        person.findViewById(R.id.next).performClick();
        AndroidHost.follow(HomePageActivity.class);
        // Kept to prove that the second third-party sign-in returns to the same account.
        String uid = UserStore.getUserId();
        assertEquals("小Q", UserStore.getNickName());

        BindMobileActivity bind = AndroidHost.open(new Intent(app, BindMobileActivity.class));
        ((TextView) bind.findViewById(R.id.base_vc_register_phone)).setText(B);
        // Mobile B gets its code from the backend after MOBILE_VERIFY passes.
        String code = requestCode(bind, B);
        ((TextView) bind.findViewById(R.id.base_vc_register_validate)).setText(code);
        ((TextView) bind.findViewById(R.id.register_password)).setText("secret2");
        // The action menu submits the binding; its success is seen as the screen finishing.
        bind.findViewById(R.id.action_text_menu).performClick();
        AndroidHost.waitFor("THIRD_PARTY_BIND_MOBILE", bind::isFinishing);
        assertEquals(B, UserStore.getMobile());
        // The bound mobile and its password now log in on the server by themselves.
        assertEquals(200, post("user/login", null, "mobile", B, "password", RequestSigner.md5("secret2")).getInt("status"));

        // After logout, the same third-party sign-in skips the name screen and lands on home.
        LoginRedirect.logoutAndRedirect();
        AndroidHost.follow(LoginActivity.class).findViewById(R.id.login_qq).performClick();
        AndroidHost.follow(HomePageActivity.class);
        assertEquals(uid, UserStore.getUserId());
    }

    /** The first login on this device runs the first sync (INDEX, INCREMENT_UPDATE) into the database, then home. */
    @Test
    public void firstSyncFillsTheDatabase() throws Exception {
        // Both accounts are made through the backend, so this device has no local data for A
        // before logging in.
        String tokenA = otherDevice(A, "secret1");
        // A's single entry is built with a fixed content and date; its node id is kept to look it
        // up locally after the sync.
        String nodeId = post("node/build", tokenA, "json", "[{\"content\":\"第一条\",\"post_date\":\"2020-01-02 03:04:05\"}]")
                .getJSONObject("data").getJSONArray("nodes").getJSONObject(0).getString("nodeId");
        String tokenB = otherDevice(B, "secret2");
        // B's group names A as friend, which is what makes B appear in A's contacts after the
        // sync.
        assertEquals(200, post("house/build", tokenB, "friend_mobile", A, "house_name", "我们").getInt("status"));

        LoginActivity login = AndroidHost.open(new Intent(app, LoginActivity.class));
        ((TextView) login.findViewById(R.id.user_phone)).setText(A);
        ((TextView) login.findViewById(R.id.user_password)).setText("secret1");
        login.findViewById(R.id.login).performClick();
        // A first login on this device passes through the history loading screen before home.
        AndroidHost.follow(HistoryLoadActivity.class);
        AndroidHost.follow(HomePageActivity.class);
        // Both the entry and contact B must have come in through the first sync.
        assertEquals("第一条", NodeCache.getInstance(app).findByNodeId(nodeId).getContent());
        assertNotNull(ContactsDbHelper.getInstance(app).findByMobile(B));
    }

    /** Logout from the settings ends the session on the server and opens the login screen. */
    @Test
    public void logoutEndsTheSession() throws Exception {
        AndroidHost.signUp(backend, A, "secret1");
        // signIn returns the home screen already open for A.
        HomePageActivity home = AndroidHost.signIn(backend, A, "secret1");
        // The token is kept to show the server refuses it after logout.
        String token = UserStore.getUserToken();
        home.findViewById(R.id.left_menu).performClick();
        home.findViewById(R.id.menu_setting).performClick();
        AppSettingActivity settings = AndroidHost.follow(AppSettingActivity.class);
        settings.findViewById(R.id.setting_logout).performClick();
        // Confirms the logout dialog with the app's own confirm string.
        click(ShadowDialog.getLatestDialog(), app.getString(R.string.sure));
        AndroidHost.follow(LoginActivity.class);
        // The local user id is cleared along with the session.
        assertTrue(UserStore.getUserId().isEmpty());
        // The old token on the index request now gets -18 from the server.
        assertEquals(-18, post("index", token).getInt("status"));
        // the expired login (-18 on a request) is core/CoreTest.expiredLoginLogsOutToTheLoginScreen
    }

    /** Home shows the personal timeline with the entry, the groups page and both side menus. */
    @Test
    public void homeShowsTimelineGroupsAndMenus() throws Exception {
        // Setup on the server side: an entry for A, a nickname for B, and a group built by B and
        // confirmed by A.
        String tokenA = otherDevice(A, "secret1");
        post("node/build", tokenA, "json", "[{\"content\":\"第一条\",\"post_date\":\"2020-01-02 03:04:05\"}]");
        String tokenB = otherDevice(B, "secret2");
        post("user/update", tokenB, "nick_name", "小B");
        String houseId = post("house/build", tokenB, "friend_mobile", A, "house_name", "我们").getJSONObject("data").getString("houseId");
        post("house/request/confirm", tokenA, "house_id", houseId);

        HomePageActivity home = AndroidHost.signIn(backend, A, "secret1");
        View root = home.getWindow().getDecorView();
        // The timeline has loaded when A's entry is shown anywhere in the window.
        AndroidHost.waitFor("the entry on the timeline", () -> find(root, "第一条") != null);
        // Switches home to its groups page.
        home.findViewById(R.id.home_withme_layout).performClick();
        HomePageFragment pages = (HomePageFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_fragment_container);
        // Requires both that the current page is the group fragment and that its view is on
        // screen.
        AndroidHost.waitFor("the groups page", () -> pages.getCurrentFragment() instanceof GroupHomeFragment && pages.getCurrentFragment().getView().isShown());
        home.findViewById(R.id.left_menu).performClick();
        // The left menu counts as open once its container is shown; the settings entry must then
        // be visible too.
        AndroidHost.waitFor("the left menu", () -> home.findViewById(R.id.left_fragment_container).isShown());
        assertTrue(home.findViewById(R.id.menu_setting).isShown());
        home.findViewById(R.id.right_menu).performClick();
        // The right menu lists the group member by B's nickname.
        AndroidHost.waitFor("B in the right menu", () -> find(home.findViewById(R.id.right_fragment_container), "小B") != null);
    }

    /** An entry saved offline is uploaded (photo through the Qiniu replacement, then NODE_BUILD) once back online; the delta is pulled. */
    @Test
    public void syncServiceUploadsAndPulls() throws Exception {
        AndroidHost.signUp(backend, A, "secret1");
        HomePageActivity home = AndroidHost.signIn(backend, A, "secret1");
        // Offline before the save, so NODE_BUILD can only store the entry locally.
        setOnline(false);

        File image = new File(app.getCacheDir(), "photo.jpg");
        // Distinct bytes so the file served by the backend can be compared byte for byte.
        byte[] bytes = "JPEG bytes of the entry".getBytes(StandardCharsets.UTF_8);
        Files.write(image.toPath(), bytes);
        Node node = new Node();
        node.setPublish_uid(UserStore.getUserId());
        node.setContent("离线写的");
        node.setPublish_time("2020-01-02 03:04:05");
        node.setTimestamp(System.currentTimeMillis());
        WMNode entry = new WMNode(node);
        // A random native id is the only key to find this entry in NodeCache before the server
        // assigns a node id.
        entry.native_id = java.util.UUID.randomUUID().toString();
        Photo photo = new Photo();
        photo.setSource_addr(image.getPath());
        photo.setUid(UserStore.getUserId());
        photo.setType(Media.TYPE_IMG);
        entry.setPhoto(new ArrayList<>(Arrays.asList(photo)));
        RequestParams params = new RequestParams();
        params.put("node", entry);
        // A one-element array lets the anonymous callback write the result; -1 until it runs, and
        // the wait needs code 1.
        final int[] saved = {-1};
        NATIVE_REQUEST.NODE_BUILD.execute(params, new ResultCallback() {
            @Override
            public void onResult(int code, Object... data) {
                saved[0] = code;
            }
        });
        AndroidHost.waitFor("the local save", () -> saved[0] == 1);

        String tokenB = otherDevice(B, "secret2");
        // B's new group with A is the delta A must pull after coming back online.
        post("house/build", tokenB, "friend_mobile", A, "house_name", "我们");
        setOnline(true);
        // Online again, then a full quit and relaunch through the splash.
        quitAndRelaunch(home);
        AndroidHost.follow(HomePageActivity.class);
        // The upload is done when the cached entry has a node id from the server.
        AndroidHost.waitFor("NODE_BUILD", () -> NodeCache.getInstance(app).findByNativeId(entry.native_id).getNode_id() != null);
        AndroidHost.waitFor("the photo's key", () -> NodeCache.getInstance(app).findModelByNativeId(entry.native_id).getOriPhotos().get(0).getKey() != null);
        Photo sent = NodeCache.getInstance(app).findModelByNativeId(entry.native_id).getOriPhotos().get(0);
        // The photo's key names the file on the backend, and its bytes must match the local file.
        assertArrayEquals(bytes, get("files/" + sent.getKey()));
        // The pulled delta brings contact B into the contacts database.
        AndroidHost.waitFor("the delta", () -> ContactsDbHelper.getInstance(app).findByMobile(B) != null);
    }

    /** The version the server offers (-Dwithme.latest) shows the update dialog; its button downloads the file, and the notification says it is done. The next offer installs that file. */
    @Test
    public void updateOfferDownloads() {
        // The backend is restarted with the property set only around startBackend, so later
        // backends don't see it.
        backend.stop();
        System.setProperty("withme.latest", "9.9.9");
        backend = AndroidHost.startBackend();
        System.clearProperty("withme.latest");
        AndroidHost.signUp(backend, A, "secret1");
        AndroidHost.signIn(backend, A, "secret1");
        AndroidHost.waitFor("the update dialog", () -> windowTexts().contains("9.9.9版本更新"));
        click(ShadowDialog.getLatestDialog(), "后台更新");
        // Runs the services the update button started so the download takes place.
        AndroidHost.deliverStartedServices();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Looks through every posted notification for the finished-download title.
        AndroidHost.waitFor("the download", () -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> "WithMe下载完成".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))));
        // The downloaded file exists at the path ApkFiles gives for this key.
        assertTrue(new File(ApkFiles.getApkPath("90909")).isFile());

        // The next time, the downloaded package is offered; the installer's prompt may stay open
        // longer than ten seconds, and the package stays meanwhile.
        AndroidHost.open(new Intent(app, HomePageActivity.class));
        AndroidHost.waitFor("the install offer", () -> windowTexts().contains("安装更新"));
        click(ShadowDialog.getLatestDialog(), "安装更新");
        // Idles the main looper for eleven seconds, just past ten, while the install prompt may
        // still be open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // The package must still be there after that wait.
        assertTrue(new File(ApkFiles.getApkPath("90909")).isFile());
    }

    // ---- what a person and the system do ----

    /** The server can't be reached when the code is asked for: the request fails, and the button may be tapped again. */
    private void requestCodeFails(Activity screen) throws Exception {
        // Moving focus off the phone field to the code field is followed by waiting for the send
        // button to be enabled, which happens once the mobile passes MOBILE_VERIFY.
        screen.findViewById(R.id.base_vc_register_phone).requestFocus();
        screen.findViewById(R.id.base_vc_register_validate).requestFocus();
        View send = screen.findViewById(R.id.base_vc_show_validate);
        AndroidHost.waitFor("MOBILE_VERIFY", send::isEnabled);
        // Kept so the backend comes back on the address the app already uses.
        int port = backend.port();
        backend.stop();
        // Clears earlier toasts so an old message can't satisfy the wait below.
        ShadowToast.reset();
        send.performClick();
        AndroidHost.waitFor("the failed request", () -> app.getString(R.string.network_is_not_available).equals(toastText()));
        // Restarts on the same port so the next request in the test reaches the server again.
        backend.start(port);
    }

    /** Types nothing; waits until the mobile passes MOBILE_VERIFY, asks for a code and returns it. */
    private String requestCode(Activity screen, String mobile) {
        // Same focus change as in requestCodeFails, which leads to the send button being enabled.
        screen.findViewById(R.id.base_vc_register_phone).requestFocus();
        screen.findViewById(R.id.base_vc_register_validate).requestFocus();
        View send = screen.findViewById(R.id.base_vc_show_validate);
        AndroidHost.waitFor("MOBILE_VERIFY", send::isEnabled);
        // Clears earlier toasts so only the answer to this click counts.
        ShadowToast.reset();
        send.performClick();
        AndroidHost.waitFor("SECURITY_CODE_GENERATE", () -> "验证码发送成功".equals(toastText()));
        // The code is read from the backend instead of an SMS.
        return backend.codeFor(mobile);
    }

    /** Another device signs this mobile up (code, password) and logs in; returns its token. */
    private String otherDevice(String mobile, String password) throws Exception {
        // Asks for a code, then sets the password with it; when codeFor returns null an empty code
        // is sent.
        post("security_code/generate", null, "mobile", mobile);
        post("psw/update", null, "mobile", mobile, "code", backend.codeFor(mobile) == null ? "" : backend.codeFor(mobile),
                "password", RequestSigner.md5(password));
        // Logs in with the MD5 of the password and returns data.userToken from the answer.
        return post("user/login", null, "mobile", mobile, "password", RequestSigner.md5(password))
                .getJSONObject("data").getString("userToken");
    }

    /**
     * Answers the last permission request of the activity with one result for every permission
     * asked; no request means nothing is called.
     */
    private void answerPermission(Activity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            // One entry per requested permission, all filled with the same result.
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, result);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    /** Two back presses on home quit the app; the launcher then starts it again. */
    private void quitAndRelaunch(HomePageActivity home) {
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Holds only if the second back press finished home.
        assertTrue(home.isFinishing());
        // Storage is granted again so the relaunch passes the splash without the storage dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity splash = AndroidHost.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        answerPermission(splash, PackageManager.PERMISSION_DENIED); // location is optional
    }

    private void setOnline(boolean online) {
        // The status is set on the shadow of the active network info, which is what the app reads.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(online ? android.net.NetworkInfo.State.CONNECTED
                : android.net.NetworkInfo.State.DISCONNECTED);
        // The broadcast lets the app's receivers see the changed state.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AndroidHost.waitFor("the connectivity broadcast", () -> true);
    }

    /**
     * Posts a form built from name/value pairs: ("mobile", "138", "code", "1 2") becomes
     * "mobile=138&code=1+2", with only values URL-encoded; an odd count throws on the missing
     * value, and no pairs send an empty body.
     */
    private JSONObject post(String path, String token, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The token header is sent only for calls made as a logged-in device.
        if (token != null) c.setRequestProperty("token", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reads the answer as UTF-8 JSON; HttpURLConnection throws from getInputStream on an error
        // status, so such an answer fails the test instead of returning.
        return new JSONObject(new String(read(c.getInputStream()), StandardCharsets.UTF_8));
    }

    /**
     * Fetches raw bytes from the backend, such as an uploaded file.
     */
    private byte[] get(String path) throws Exception {
        return read(new URL(backend.baseUrl() + path).openConnection().getInputStream());
    }

    /**
     * Reads the stream to its end and closes it, also when reading fails.
     */
    private static byte[] read(InputStream in) throws Exception {
        try (InputStream i = in) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 at the end; with an 8192-byte buffer it never returns 0 before that.
            for (int n; (n = i.read(buf)) > 0; ) bos.write(buf, 0, n);
            return bos.toByteArray();
        }
    }

    // ---- what the screen shows ----

    private static void click(Dialog dialog, String text) {
        // Searches the dialog's decor view, so only the text shown in that dialog can be clicked.
        click(dialog.getWindow().getDecorView(), text);
    }

    /** Clicks the view showing this text, or the nearest parent that takes the click. */
    private static void click(View root, String text) {
        // Matches the whole text, so a button is not confused with a longer message that contains
        // its label.
        View view = exact(root, text);
        assertNotNull("no " + text + " in the dialog", view);
        while (!view.performClick()) view = (View) view.getParent();
    }

    /**
     * Depth-first search returning the first shown TextView whose text contains the given text;
     * hidden views are skipped, and buttons match since they are TextViews.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Same walk as find but the whole text must be equal.
     */
    private static View exact(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = exact(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Joins the text of every shown TextView in tree order, one per line; views that are not shown
     * add nothing.
     */
    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && view.isShown()) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The texts of every window shown (screens, dialogs, floating tips). */
    private static String windowTexts() {
        StringBuilder sb = new StringBuilder();
        // Covers every window root the window manager holds, so dialogs and floating tips count as
        // well as activities.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) sb.append(texts(root));
        return sb.toString();
    }

    /**
     * Returns the text of the latest toast, or "" when there is none, so callers can compare
     * without a null check.
     */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return "";
        // A toast with its own view is read from the view with id toast_text; otherwise, or when
        // that view lacks it, the plain toast text is used.
        if (toast.getView() != null) {
            TextView text = toast.getView().findViewById(R.id.toast_text);
            if (text != null) return text.getText().toString();
        }
        String text = ShadowToast.getTextOfLatestToast();
        return text == null ? "" : text;
    }
}
