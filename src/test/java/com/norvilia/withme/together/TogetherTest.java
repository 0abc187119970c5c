/*
 * End-to-end Robolectric tests that drive the app as account A while a second account, B, acts on
 * the same local backend through raw HTTP form posts. setUp clears the app's static database
 * singletons, starts the backend, signs both accounts up and logs B in over HTTP to keep B's token
 * and uid. It then signs A in through the app; the resulting home activity is where every test
 * starts clicking. Each test taps views, takes the screen the tap started with AndroidHost.follow,
 * and polls with AndroidHost.waitFor. It then checks two sides: A's local caches, and B's view of
 * the server, read through increment/update. The fields backend, home, other and otherUid are
 * shared state, and they are valid only between setUp and tearDown.
 */
package com.norvilia.withme.together;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvilia.dblib.android.House;
import com.norvilia.withme.AndroidHost;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UrlConfig;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.db.GroupDbHelper;
import com.norvilia.withme.db.GroupMemberDbHelper;
import com.norvilia.withme.db.GroupMsgCache;
import com.norvilia.withme.db.HouseCache;
import com.norvilia.withme.db.NodeCache;
import com.norvilia.withme.db.NodeMsgDbHelper2;
import com.norvilia.withme.db.NodeMsgDbHelper;
import com.norvilia.withme.db.PrivilegeDbHelper;
import com.norvilia.withme.http.RequestSigner;
import com.norvilia.withme.model.WMHouseTemplate;
import com.norvilia.withme.module.alarm.AlarmActivity;
import com.norvilia.withme.module.alarm.AlarmSettingActivity;
import com.norvilia.withme.module.common.PersonCardActivity;
import com.norvilia.withme.module.common.WebViewActivity;
import com.norvilia.withme.module.contacts.PhoneContactsActivity;
import com.norvilia.withme.module.detailFix.FixDetailActivity;
import com.norvilia.withme.module.home.ContactMenuFragment;
import com.norvilia.withme.module.home.HomePageActivity;
import com.norvilia.withme.module.home.NodeReceiverActivity;
import com.norvilia.withme.module.home.PersonMenuFragment;
import com.norvilia.withme.module.message.MsgCenterActivity;
import com.norvilia.withme.module.setting.AppSettingActivity;
import com.norvilia.withme.module.setting.ModifyNickNameActivity;
import com.norvilia.withme.module.setting.PersonSettingActivity;
import com.norvilia.withme.module.setting.SearchFriendActivity;
import com.norvilia.withme.module.timeline.TimeHomeFragment;
import com.norvilia.withme.module.timeline.common.AddTwoPersonHouseActivity;
import com.norvilia.withme.module.timeline.common.MsgPromptActivity;
import com.norvilia.withme.module.timeline.common.PictureTemplateActivity;
import com.norvilia.withme.module.timeline.group.GroupHomeFragment;
import com.norvilia.withme.module.timeline.group.GroupInviteActivity;
import com.norvilia.withme.module.timeline.group.GroupSettingActivity;
import com.norvilia.withme.module.timeline.group.GroupSettingKickActivity;
import com.norvilia.withme.module.timeline.group.GroupSettingNameActivity;
import com.norvilia.withme.module.timeline.group.GroupSettingVerifyPwdActivity;
import com.norvilia.withme.module.timeline.group.GroupShareNodesActivity;
import com.norvilia.withme.module.timeline.group.GroupTimelineActivity;
import com.norvilia.withme.module.timeline.house.DeleteHouseConfirmActivity;
import com.norvilia.withme.module.timeline.house.DeleteHouseValidateActivity;
import com.norvilia.withme.module.timeline.house.HouseActivity;
import com.norvilia.withme.module.timeline.house.HouseConfirmActivity;
import com.norvilia.withme.module.timeline.house.ModifyHouseActivity;
import com.norvilia.withme.module.timeline.house.ModifyHouseSwitchActivity;
import com.norvilia.withme.module.timeline.house.NewBuildHouseActivity;
import com.norvilia.withme.module.welcome.CreateGuideActivity;
import com.norvilia.withme.receiver.AvosPushReceiver;
import com.norvilia.withme.utils.StringUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Friends, two-person spaces, groups, push, message center, deep links. Account A runs in the app; B is another phone. */
@RunWith(RobolectricTestRunner.class)
public class TogetherTest {
    /**
     * Mobile numbers of the two accounts; both are signed up with PWD in setUp, and only A's is
     * ever signed into the app.
     */
    private static final String A = "13800000021";
    private static final String B = "13800000022";
    /**
     * One password for both accounts: B's login sends it through RequestSigner.md5, and the app's
     * password checks in the delete-space and group-kick flows are fed it in plain form;
     * spaceSettings relies on "wrong" not being equal to it.
     */
    private static final String PWD = "secret1";

    /**
     * Started fresh in every setUp and stopped in tearDown; inviteToGroup also asks it directly
     * for a group's invite code to compare with the fetched page.
     */
    private Backend backend;
    /**
     * The home activity from AndroidHost.signIn; it is the Context for every db helper and system
     * service lookup, fragment() searches its fragments, and sync() starts the app's sync through
     * it.
     */
    private HomePageActivity home;
    /** B's login on the other phone. */
    private String other;
    /**
     * B's uid from the login answer; A's caches key a two-person space by the friend's uid, so
     * findByFriendUid, findConfirmedByFriend and countUnreadInHouse all take it.
     */
    private String otherUid;

    @Before
    public void setUp() {
        // Must run before the backend starts and A signs in, so that any db helper the sign-in
        // creates is built against this test's database and not left over from the previous test.
        forgetDbHelpers();
        backend = AndroidHost.startBackend();
        AndroidHost.serveBoundServices();
        // Both accounts must exist on the server before anything refers to them; later friend
        // requests name A's mobile, and the app's add-friend search looks up B's.
        AndroidHost.signUp(backend, B, PWD);
        AndroidHost.signUp(backend, A, PWD);
        // B never runs in the app; its login is a plain HTTP request with no token, and call()
        // asserts status 200, so a failed login stops setUp here before A signs in.
        JsonObject login = call(null, "user/login", "mobile", B, "password", RequestSigner.md5(PWD), "nation_code", "86");
        other = login.get("userToken").getAsString();
        otherUid = login.get("uid").getAsString();
        // A signs in last, through the app; afterwards UserStore.getUserToken() returns A's token,
        // which the tests use whenever A itself must act over HTTP.
        home = AndroidHost.signIn(backend, A, PWD);
    }

    @After
    public void tearDown() {
        // The app is first let settle (the same call acceptFriendRequest uses to wait until A's
        // app is idle), so requests it still has running reach a live backend before stop().
        AndroidHost.settle();
        backend.stop();
    }

    /**
     * Each test is a new start of the app, but the JVM keeps the app's static db helpers, which hold the
     * DAOs of the previous test's database; they are dropped so each helper is made again on the new one.
     */
    private static void forgetDbHelpers() {
        // The path is relative to the working directory, so the tests must run from the module
        // root; if the folder isn't there, listFiles returns null and the loop below throws
        // NullPointerException.
        File[] sources = new File("src/main/java/com/norvilia/withme/db").listFiles();
        for (File source : sources) {
            try {
                // The class name is the file name without ".java"; a file in the folder that maps
                // to no class raises ClassNotFoundException, which becomes IllegalStateException
                // and fails setUp. Class.forName also initialises the class.
                Class<?> helper = Class.forName("com.norvilia.withme.db." + source.getName().replace(".java", ""));
                for (Field f : helper.getDeclaredFields()) {
                    // Only static fields whose declared type is exactly the helper's own class are
                    // cleared, which is the getInstance-style singleton slot. Other statics keep
                    // their values, and so does a field typed as a superclass or interface.
                    if (Modifier.isStatic(f.getModifiers()) && f.getType() == helper) {
                        // setAccessible lets private fields be written; setting a static final
                        // field this way still throws IllegalAccessException, which ends in the
                        // IllegalStateException below.
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** One request as the phone holding this token sends it (B's phone, or A's own calls for setup); returns the answer's data, fails on another status. */
    private static JsonObject call(String token, String path, String... kv) {
        // On any status other than 200, the failure message is the path followed by the whole
        // answer, for example "house/build: {status:..., msg:..., data:...}".
        JsonObject answer = answer(token, path, kv);
        assertEquals(path + ": " + answer, 200, answer.get("status").getAsInt());
        // When data is an array or a primitive, or is JSON null, the caller gets an empty object
        // rather than an exception, so reading a key from it then yields null.
        return answer.get("data").isJsonObject() ? answer.getAsJsonObject("data") : new JsonObject();
    }

    /** The whole answer {status, msg, data} to one request sent with this token. */
    private static JsonObject answer(String token, String path, String... kv) {
        try {
            StringBuilder form = new StringBuilder();
            // kv is read as key/value pairs; the loop condition i + 1 < kv.length drops an
            // unpaired last key, so {"a","1","b"} sends only "a=1". Only values are URL-encoded,
            // so keys must already be plain form names.
            for (int i = 0; i + 1 < kv.length; i += 2) {
                // The "&" goes only before the second and later pairs, since the builder is still
                // empty for the first.
                form.append(form.length() == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            // The path is appended right after the API root, which is why every path here is
            // written without a leading slash (for example "user/login").
            HttpURLConnection c = (HttpURLConnection) new URL(UrlConfig.getApiRoot() + path).openConnection();
            // setDoOutput makes HttpURLConnection send the form as a POST body once
            // getOutputStream is called.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The header is left out for a null token, as in setUp's login of B, where no token
            // exists yet.
            if (token != null) c.setRequestProperty("token", token);
            // The body stream is closed before the response is read, so the request is complete
            // when getInputStream sends it.
            try (OutputStream os = c.getOutputStream()) {
                os.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // For HTTP status 400 and above, getInputStream throws IOException, which surfaces as
            // IllegalStateException; the app-level statuses such as -40 that answer() returns
            // arrive in the JSON of a successful HTTP reply.
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** B asks A for a space and A accepts it (as A's app would); A's app syncs it in. Returns the space's id. */
    private String befriend() {
        // B builds the space by naming A's mobile; the returned houseId is all the tests need
        // later.
        String houseId = call(other, "house/build", "friend_mobile", A, "house_name", "ours").get("houseId").getAsString();
        // A accepts with its own token over HTTP rather than through the add-friend screens, so
        // tests that only need a friend don't depend on those screens.
        call(UserStore.getUserToken(), "house/request/confirm", "house_id", houseId);
        // Both conditions must hold in the same poll: the space is confirmed for B's uid in A's
        // cache, and the app reports its initial update finished. A test therefore starts from a
        // fully loaded cache.
        sync("the space", () -> HouseCache.getInstance(home).findConfirmedByFriend(otherUid) != null && UserStore.isInitUpdateFinished());
        return houseId;
    }

    /** B's phone publishes a text entry into a space (live seconds, 0 for no limit); returns the post's id. */
    private String postFromOther(String houseId, String content, int live) {
        // The content goes into the JSON text unescaped, so callers pass plain text without quotes
        // or backslashes; live is sent as a decimal string such as "3".
        JsonObject built = call(other, "node/build", "json", "[{\"content\":\"" + content + "\"}]", "house_id", houseId, "live_time", String.valueOf(live));
        // One entry was posted, so the answer's nodeMsgs array holds one message, and its id is
        // read from element 0.
        return built.getAsJsonArray("nodeMsgs").get(0).getAsJsonObject().get("nodeMsgId").getAsString();
    }

    /** The element of an answer's list whose key holds the value. */
    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            // Values are compared as strings through getAsString, and the first match wins, so a
            // duplicate value later in the list is never returned.
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) return e.getAsJsonObject();
        }
        // The failure prints the whole list, so the test output shows which values were there
        // instead.
        throw new AssertionError("no " + key + " " + value + " in " + list);
    }

    /** The space as B's phone sees it. */
    private JsonObject otherSpace() {
        // Element 0 of B's houses is taken because B has a single space in every test that calls
        // this; an empty list would throw IndexOutOfBoundsException.
        return call(other, "increment/update").getAsJsonArray("houses").get(0).getAsJsonObject();
    }

    /** The app's own sync (INDEX, INCREMENT_UPDATE) from home, run until the condition holds. */
    private void sync(String what, BooleanSupplier done) {
        // refreshUploadStatus starts the app's sync from the home activity; waitFor then polls the
        // condition, with `what` naming what was awaited.
        home.refreshUploadStatus();
        AndroidHost.waitFor(what, done);
    }

    /** The first row of the list (headers included) whose view holds the given id, or null. */
    private static View rowOrNull(ListView list, int id) {
        // This is the adapter the list really holds, so header and footer rows are scanned as
        // well, unlike with items().
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh view for each position, so the
            // returned row isn't attached to the list; listeners the adapter set on it still fire
            // on performClick.
            View v = adapter.getView(i, null, list);
            // findViewById searches the view and all its children, so a row matches when any view
            // inside it carries the id.
            if (v.findViewById(id) != null) return v;
        }
        return null;
    }

    /**
     * Same scan as rowOrNull, but a missing row fails the test at once with the numeric id in the
     * message, instead of handing back null.
     */
    private static View row(ListView list, int id) {
        View v = rowOrNull(list, id);
        if (v == null) throw new AssertionError("no row with " + id);
        return v;
    }

    /** The list's own adapter, without the header and footer the list wraps it in. */
    private static ListAdapter items(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Once a ListView has headers or footers, it wraps the adapter in a HeaderViewListAdapter.
        // Unwrapping makes counts and positions refer to the app's own items only: a list with one
        // header and two items reports 3 through getAdapter but 2 here.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The friends menu's "add" row, through the first-time guide, to the add-friend screen. */
    private AddTwoPersonHouseActivity openAddFriend() {
        // The friends menu is found among home's fragments, and the tap goes to its all_house
        // view.
        fragment(home, ContactMenuFragment.class).getView().findViewById(R.id.all_house).performClick();
        // The first tap leads to the guide; each follow takes the screen the previous tap started,
        // and its build_house view moves on to the add-friend screen.
        AndroidHost.follow(CreateGuideActivity.class).findViewById(R.id.build_house).performClick();
        return AndroidHost.follow(AddTwoPersonHouseActivity.class);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        // A breadth-first search that starts from the activity's top-level fragments and queues
        // each fragment's children, so a shallower match is found before a nested one.
        List<Fragment> todo = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        while (!todo.isEmpty()) {
            Fragment f = todo.remove(0);
            // The support FragmentManager's list can hold null slots where fragments were removed,
            // so these are skipped.
            if (f == null) continue;
            if (cls.isInstance(f)) return (T) f;
            // Older support libraries return null instead of an empty list when there are no child
            // fragments, so the list is checked before addAll.
            if (f.getChildFragmentManager().getFragments() != null) todo.addAll(f.getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Friends menu -> guide -> add -> search B by mobile (FRIEND_RETRIEVE) -> add -> build the space (HOUSE_BUILD); B's phone sees the unconfirmed request. */
    @Test
    public void addFriendByMobileSearch() {
        AddTwoPersonHouseActivity add = openAddFriend();
        add.findViewById(R.id.search_friend).performClick();
        SearchFriendActivity search = AndroidHost.follow(SearchFriendActivity.class);
        ((TextView) search.findViewById(R.id.input_search)).setText(B);
        search.findViewById(R.id.action_text_menu).performClick();
        // The result panel appears only after the server answers, so the add button is pressed
        // only once it is shown.
        AndroidHost.waitFor("FRIEND_RETRIEVE", () -> search.findViewById(R.id.search_result).isShown());
        search.findViewById(R.id.add_friend).performClick();
        NewBuildHouseActivity build = AndroidHost.follow(NewBuildHouseActivity.class);
        build.findViewById(R.id.begin_build).performClick();
        // The new space shows up in A's cache under B's uid; it is read once more below for its
        // values.
        AndroidHost.waitFor("HOUSE_BUILD", () -> HouseCache.getInstance(build).findByFriendUid(otherUid) != null);
        House house = HouseCache.getInstance(build).findByFriendUid(otherUid);
        // A's own record carries confirm status 1, while B's copy, checked next, carries 0, which
        // is the unconfirmed request the test expects B to see.
        assertEquals(1, (int) house.getConfirm_status());

        // B's view of the server comes from increment/update with B's token, and it must hold the
        // same house id the app stored.
        JsonObject seen = otherSpace();
        assertEquals(house.getHouse_id(), seen.get("houseId").getAsString());
        assertEquals(0, seen.get("confirmStatus").getAsInt());
    }

    /** B's phone asks A once A's app is idle; the add-friend screen syncs (its upload service), lists the request, accepts it (HOUSE_REQUEST_CONFIRM) and opens the space. */
    @Test
    public void acceptFriendRequest() {
        // Settling first means A's startup syncs are over before the request exists, so the
        // pending list can only get it from the add-friend screen's own sync.
        AndroidHost.settle();
        // request_message is the text the pending row is expected to show.
        call(other, "house/build", "friend_mobile", A, "house_name", "ours", "request_message", "hi from B");
        AddTwoPersonHouseActivity add = openAddFriend();
        ListView pending = add.findViewById(R.id.list_unconfirm_friends);
        // The wait is for exactly one pending item, B's request.
        AndroidHost.waitFor("the request in the pending list", () -> items(pending).getCount() == 1);
        View row = items(pending).getView(0, null, pending);
        // The pending row shows the request message in its receiver_mobile view.
        assertEquals("hi from B", ((TextView) row.findViewById(R.id.receiver_mobile)).getText().toString());
        // Tapping the pending row opens the build screen, where begin_build accepts this request
        // instead of sending a new one.
        row.performClick();
        NewBuildHouseActivity accept = AndroidHost.follow(NewBuildHouseActivity.class);
        accept.findViewById(R.id.begin_build).performClick();
        // Accepting leads straight into the space, whose house_id extra must match the space
        // cached for B.
        HouseActivity space = AndroidHost.follow(HouseActivity.class);
        House house = HouseCache.getInstance(space).findByFriendUid(otherUid);
        assertEquals(house.getHouse_id(), space.getIntent().getStringExtra("house_id"));
        assertEquals(1, (int) house.getConfirm_status());
        // The server also holds the space as confirmed when A itself asks; element 0 is used
        // because A has only this space.
        assertEquals(1, call(UserStore.getUserToken(), "increment/update").getAsJsonArray("houses").get(0).getAsJsonObject().get("confirmStatus").getAsInt());
    }

    /** B posts into the space; A opens it from the friends menu (unread 1), opens the message (read), comments, keeps it, deletes it. */
    @Test
    public void spaceTimelineAndMessageDetail() {
        String houseId = befriend();
        String msgId = postFromOther(houseId, "hello from B", 0);
        // The post must be in A's message cache before the menu is loaded; otherwise the unread
        // badge would be counted without it.
        sync("the post", () -> NodeMsgDbHelper.getInstance(home).findByNodeMsgId(msgId) != null);
        ContactMenuFragment menu = fragment(home, ContactMenuFragment.class);
        // The menu's list was built before the post arrived, so it is loaded again to pick up the
        // unread count.
        menu.loadContacts();
        ListView contacts = menu.getView().findViewById(R.id.contacts_list);
        AndroidHost.waitFor("B in the friends menu", () -> items(contacts).getCount() > 0);
        View friend = items(contacts).getView(0, null, contacts);
        // The badge reads "1" for B's single unread post.
        assertEquals("1", ((TextView) friend.findViewById(R.id.contacts_unread)).getText().toString());
        friend.performClick();
        HouseActivity space = AndroidHost.follow(HouseActivity.class);
        ListView timeline = space.findViewById(android.R.id.list);
        // The timeline is opened by tapping the friend row; the wait is for two items in its own
        // adapter, which excludes headers.
        AndroidHost.waitFor("the day's messages", () -> items(timeline).getCount() == 2);
        // The first row holding content_container is taken, and the tap goes to that inner view
        // rather than to the row.
        row(timeline, R.id.content_container).findViewById(R.id.content_container).performClick();
        FixDetailActivity detail = AndroidHost.follow(FixDetailActivity.class);
        // Opening the detail marks the post read, which brings the unread count for B's space down
        // to 0.
        AndroidHost.waitFor("read", () -> NodeMsgDbHelper.getInstance(home).countUnreadInHouse(otherUid) == 0);
        // Comments are looked up on the server by node id, which is found through the
        // message-to-node rows of NodeMsgDbHelper2.
        String nodeId = NodeMsgDbHelper2.getInstance(home).listByNodeMsgId(msgId).get(0).getNode_id();

        // The detail's bottom menu gets click listeners only after its data has loaded; a tap
        // before that would do nothing.
        AndroidHost.waitFor("the detail's menu", () -> detail.findViewById(R.id.bottom_item_comment).hasOnClickListeners());
        detail.findViewById(R.id.bottom_item_comment).performClick();
        // The comment box is a dialog, which ShadowDialog gives back as the latest one shown.
        Dialog comment = ShadowDialog.getLatestDialog();
        ((TextView) comment.findViewById(R.id.comment_edit)).setText("nice one");
        comment.findViewById(R.id.comment_ok).performClick();
        // The comment is checked from B's side: B's comment/retrieve answer for the node must
        // contain the text.
        AndroidHost.waitFor("COMMENT_INSERT", () -> call(other, "comment/retrieve", "node_id", nodeId).toString().contains("nice one"));

        // No privilege record exists for the node before the favourite tap; SHARE_EMBODY is taken
        // as done once one appears.
        assertNull(PrivilegeDbHelper.getInstance(home).findFromNode(otherUid, nodeId));
        detail.findViewById(R.id.bottom_item_favorite).performClick();
        AndroidHost.waitFor("SHARE_EMBODY", () -> PrivilegeDbHelper.getInstance(home).findFromNode(otherUid, nodeId) != null);

        detail.findViewById(R.id.bottom_item_delete).performClick();
        // Deleting asks for confirmation first; message_dialog_sure is the confirm button of the
        // latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_sure).performClick();
        // The message stays in A's cache and its status becomes 99; B's increment/update then
        // reports the same status for it.
        AndroidHost.waitFor("NODE_MSG_REMOVE", () -> NodeMsgDbHelper.getInstance(home).findByNodeMsgId(msgId).getStatus() == 99);
        assertEquals(99, find(call(other, "increment/update").getAsJsonArray("nodeMsgs"), "nodeMsgId", msgId).get("status").getAsInt());
    }

    /** Space settings: rename (HOUSE_UPDATE), a server cover template (HOUSE_UPDATE), hide switch, delete behind the password check (wrong one stops it) -> HOUSE_REMOVE; the closed space leaves the friends menu. */
    @Test
    public void spaceSettings() {
        String houseId = befriend();
        // The space is opened directly by its house_id extra rather than through the friends menu.
        HouseActivity space = AndroidHost.open(new Intent(home, HouseActivity.class).putExtra("house_id", houseId));
        space.findViewById(R.id.action_setting).performClick();
        ModifyHouseActivity settings = AndroidHost.follow(ModifyHouseActivity.class);

        settings.findViewById(R.id.space_modify_name).performClick();
        HouseConfirmActivity rename = AndroidHost.follow(HouseConfirmActivity.class);
        ((TextView) rename.findViewById(R.id.input_house_name)).setText("our nest");
        rename.findViewById(R.id.action_text_menu).performClick();
        // The new name reaches A's cache first, and then the server as B sees it.
        AndroidHost.waitFor("HOUSE_UPDATE", () -> "our nest".equals(HouseCache.getInstance(home).findById(houseId).getHouse_name()));
        assertEquals("our nest", otherSpace().get("houseName").getAsString());
        settings.findViewById(R.id.space_modify_bg).performClick();
        ListView templates = AndroidHost.follow(PictureTemplateActivity.class).findViewById(android.R.id.list);
        // The wait is until three templates are listed, the number the backend serves.
        AndroidHost.waitFor("HOUSE_TEMPLATE_RETRIEVE", () -> items(templates).getCount() == 3);
        // The first item's photo is read before the tap, so the cover B later sees can be compared
        // with it.
        String cover = ((WMHouseTemplate) items(templates).getItem(0)).houseTemplatePhoto;
        row(templates, R.id.template_image).performClick();
        // B's view is read from the server on each poll, until its houseBackground equals the
        // chosen photo.
        AndroidHost.waitFor("the cover", () -> cover.equals(otherSpace().get("houseBackground").getAsString()));

        // The tap goes to the switch inside the hide row, which opens a separate switch screen
        // rather than toggling in place.
        settings.findViewById(R.id.switch_modify_faze).findViewById(R.id.item_switch).performClick();
        ModifyHouseSwitchActivity hide = AndroidHost.follow(ModifyHouseSwitchActivity.class);
        hide.findViewById(R.id.modify_faze_status).findViewById(R.id.item_switch).performClick();
        AndroidHost.waitFor("the space hidden", () -> HouseCache.getInstance(home).findById(houseId).isHide());

        settings.findViewById(R.id.space_modify_delete).performClick();
        DeleteHouseValidateActivity validate = AndroidHost.follow(DeleteHouseValidateActivity.class);
        ((TextView) validate.findViewById(R.id.input_confirm_pwd)).setText("wrong");
        validate.findViewById(R.id.confirm_pwd).performClick();
        // The loading dialog closes once PASSWORD_VERIFY has been answered, so the check below
        // runs after the reply.
        AndroidHost.waitFor("PASSWORD_VERIFY", () -> !LoadingDialog.isLoading());
        // peekNextStartedActivity shows, without consuming it, that no next screen was started
        // after the wrong password.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        ((TextView) validate.findViewById(R.id.input_confirm_pwd)).setText(PWD);
        validate.findViewById(R.id.confirm_pwd).performClick();
        DeleteHouseConfirmActivity confirm = AndroidHost.follow(DeleteHouseConfirmActivity.class);
        confirm.findViewById(R.id.delete_house).performClick();
        // The space keeps its row in A's cache with status 99, and B's copy reaches 99 as well.
        AndroidHost.waitFor("HOUSE_REMOVE", () -> HouseCache.getInstance(home).findById(houseId).getStatus() == 99);
        assertEquals(99, otherSpace().get("status").getAsInt());
        ContactMenuFragment menu = fragment(home, ContactMenuFragment.class);
        // After a reload, the closed space no longer gives B a row, so the friends list is empty.
        menu.loadContacts();
        ListView contacts = menu.getView().findViewById(R.id.contacts_list);
        AndroidHost.waitFor("B gone from the friends menu", () -> items(contacts).getCount() == 0);
    }

    /** The space's header -> B's card (masked mobile) -> remark (HOUSE_UPDATE) shown in the friends menu; a hidden space moves B to the hidden friends' list (NodeReceiverActivity), which opens the space. */
    @Test
    public void friendsMenuCardAndRemark() {
        String houseId = befriend();
        HouseActivity space = AndroidHost.open(new Intent(home, HouseActivity.class).putExtra("house_id", houseId));
        ListView timeline = space.findViewById(android.R.id.list);
        // The row holding user2 in the space's list is found, and the tap goes to the icon inside
        // it.
        row(timeline, R.id.user2).findViewById(R.id.user2).findViewById(R.id.icon).performClick();
        PersonCardActivity card = AndroidHost.follow(PersonCardActivity.class);
        // The expected text comes from StringUtil.maskPhone itself, so the test follows whatever
        // masking that function applies.
        assertEquals(StringUtil.maskPhone(B), ((TextView) card.findViewById(R.id.card_mobile)).getText().toString());
        card.findViewById(R.id.button_change_name).performClick();
        ModifyNickNameActivity remark = AndroidHost.follow(ModifyNickNameActivity.class);
        ((TextView) remark.findViewById(R.id.modify_nickname)).setText("Bee");
        remark.findViewById(R.id.action_text_menu).performClick();
        // The remark screen closes itself once HOUSE_UPDATE succeeds, which is what the wait
        // checks.
        AndroidHost.waitFor("HOUSE_UPDATE with the remark", remark::isFinishing);

        ContactMenuFragment menu = fragment(home, ContactMenuFragment.class);
        menu.loadContacts();
        ListView contacts = menu.getView().findViewById(R.id.contacts_list);
        // Both conditions must hold in the same poll: a single row, titled with the remark rather
        // than B's name.
        AndroidHost.waitFor("the remark in the friends menu", () -> items(contacts).getCount() == 1
                && "Bee".equals(((TextView) items(contacts).getView(0, null, contacts).findViewById(R.id.contacts_title)).getText().toString()));

        // A hides the space with its own HTTP call, not the switch screen, and the app's sync then
        // brings the flag in.
        call(UserStore.getUserToken(), "house/update", "house_id", houseId, "house_hide", "1");
        sync("the hidden space", () -> HouseCache.getInstance(home).findById(houseId).isHide());
        menu.loadContacts();
        // After a reload, the single row must be of view type 2, the kind the friends menu uses
        // for the hidden friends' row.
        AndroidHost.waitFor("the hidden friends' row", () -> items(contacts).getCount() == 1 && items(contacts).getItemViewType(0) == 2);
        items(contacts).getView(0, null, contacts).performClick();
        NodeReceiverActivity hidden = AndroidHost.follow(NodeReceiverActivity.class);
        ListView list = hidden.findViewById(R.id.list_receiver);
        // The hidden friends' list shows B under the remark "Bee".
        View bee = items(list).getView(0, null, list);
        assertEquals("Bee", ((TextView) bee.findViewById(R.id.receiver_title)).getText().toString());
        bee.performClick();
        // Tapping B there opens the same space, judged by the house_id extra.
        assertEquals(houseId, AndroidHost.follow(HouseActivity.class).getIntent().getStringExtra("house_id"));
    }

    /** The group page's build dialog builds a group (GROUP_BUILD) and joins B's group by its code (GROUP_JOIN_BY_CODE); both open in the group timeline and list on the group page. */
    @Test
    public void buildAndJoinGroups() {
        GroupHomeFragment groups = fragment(home, GroupHomeFragment.class);
        // The same build button is used twice in this test: first on the dialog's build tab, then
        // on its join tab.
        groups.getView().findViewById(R.id.action_build).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.input_new_group_name)).setText("climbers");
        dialog.findViewById(R.id.build_group).performClick();
        // Building a group opens its timeline, and the group_id extra names the new group in A's
        // cache.
        String built = AndroidHost.follow(GroupTimelineActivity.class).getIntent().getStringExtra("group_id");
        assertEquals("climbers", GroupDbHelper.getInstance(home).findByGroupId(built).getGroupName());

        // B's group is built over HTTP; the answer carries both its id and the invite code A will
        // type.
        JsonObject theirs = call(other, "group/build", "group_name", "B's band");
        groups.getView().findViewById(R.id.action_build).performClick();
        Dialog join = ShadowDialog.getLatestDialog();
        // The join tab of the same kind of dialog takes the invite code instead of a name.
        join.findViewById(R.id.tab_join_group).performClick();
        ((TextView) join.findViewById(R.id.input_group_invite_code)).setText(theirs.get("inviteCode").getAsString());
        join.findViewById(R.id.join_group).performClick();
        String joined = AndroidHost.follow(GroupTimelineActivity.class).getIntent().getStringExtra("group_id");
        assertEquals(theirs.get("groupId").getAsString(), joined);
        JsonObject seen = find(call(other, "increment/update").getAsJsonArray("groups"), "groupId", joined);
        // From B's side, A appears in the group's users list with userStatus 1.
        assertEquals(1, find(seen.getAsJsonArray("users"), "uid", UserStore.getUserId()).get("userStatus").getAsInt());

        // The group page is reloaded, and it must then list both the built group and the joined
        // one.
        groups.loadGroups();
        ListView list = groups.getView().findViewById(R.id.list_group);
        AndroidHost.waitFor("both groups on the group page", () -> items(list).getCount() == 2);
    }

    /** B's group post, made before A joined, reaches A's group page; A opens the group, the post's detail, comments (COMMENT_INSERT with the group) and deletes it (GROUP_MSG_REMOVE). */
    @Test
    public void groupTimelineAndMessageDetail() {
        JsonObject group = call(other, "group/build", "group_name", "B's band");
        String groupId = group.get("groupId").getAsString();
        // B posts to its group before A joins; the answer's groupMsgs array gives the group
        // message id, and its nodes array gives the node id used for comments.
        JsonObject built = call(other, "node/build", "json", "[{\"content\":\"band news\"}]", "group_list", groupId);
        String msgId = built.getAsJsonArray("groupMsgs").get(0).getAsJsonObject().get("groupMsgId").getAsString();
        String nodeId = built.getAsJsonArray("nodes").get(0).getAsJsonObject().get("nodeId").getAsString();
        // A joins by code over HTTP, so the post reaches A only through the sync.
        call(UserStore.getUserToken(), "group/join_by_code", "invite_code", group.get("inviteCode").getAsString());
        // Two separate syncs are run: the group first, with the initial update finished, then the
        // post. The second sync starts only after the group is known.
        sync("the group", () -> GroupDbHelper.getInstance(home).findByGroupId(groupId) != null && UserStore.isInitUpdateFinished());
        sync("the group post", () -> GroupMsgCache.getInstance(home).findByGroupMsgId(msgId) != null);

        GroupHomeFragment groups = fragment(home, GroupHomeFragment.class);
        groups.loadGroups();
        ListView list = groups.getView().findViewById(R.id.list_group);
        AndroidHost.waitFor("the group on the group page", () -> items(list).getCount() == 1);
        // The tap goes to the front_layout view inside the group's row.
        items(list).getView(0, null, list).findViewById(R.id.front_layout).performClick();
        GroupTimelineActivity timeline = AndroidHost.follow(GroupTimelineActivity.class);
        ListView posts = timeline.findViewById(android.R.id.list);
        // rowOrNull is used while waiting, since row() would fail the test at once if the post
        // hasn't been listed yet.
        AndroidHost.waitFor("the post in the group timeline", () -> rowOrNull(posts, R.id.content_container) != null);
        row(posts, R.id.content_container).findViewById(R.id.content_container).performClick();
        FixDetailActivity detail = AndroidHost.follow(FixDetailActivity.class);
        AndroidHost.waitFor("the detail's menu", () -> detail.findViewById(R.id.bottom_item_comment).hasOnClickListeners());
        detail.findViewById(R.id.bottom_item_comment).performClick();
        Dialog comment = ShadowDialog.getLatestDialog();
        ((TextView) comment.findViewById(R.id.comment_edit)).setText("count me in");
        comment.findViewById(R.id.comment_ok).performClick();
        // The comment is checked under B's node id, as with a space post.
        AndroidHost.waitFor("COMMENT_INSERT", () -> call(other, "comment/retrieve", "node_id", nodeId).toString().contains("count me in"));

        detail.findViewById(R.id.bottom_item_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_sure).performClick();
        // A's cached group message reaches status 99, and B's increment/update reports 99 for the
        // same message.
        AndroidHost.waitFor("GROUP_MSG_REMOVE", () -> GroupMsgCache.getInstance(home).findByGroupMsgId(msgId).getStatus() == 99);
        assertEquals(99, find(call(other, "increment/update").getAsJsonArray("groupMsgs"), "groupMsgId", msgId).get("status").getAsInt());
    }

    /** From the group's header, the invite screen invites friend B (GROUP_INVITE) and copies a short invite link (HTTP_CHANGE) that leads to the group's invite page. */
    @Test
    public void inviteToGroup() throws Exception {
        // B has to be A's friend so that B is listed on the invite screen.
        befriend();
        String groupId = call(UserStore.getUserToken(), "group/build", "group_name", "climbers").get("groupId").getAsString();
        sync("the group", () -> GroupDbHelper.getInstance(home).findByGroupId(groupId) != null);
        GroupTimelineActivity timeline = AndroidHost.open(new Intent(home, GroupTimelineActivity.class).putExtra("group_id", groupId));
        // The group's timeline list has a row with the invite button, which opens the invite
        // screen.
        row(timeline.findViewById(android.R.id.list), R.id.group_invite).findViewById(R.id.group_invite).performClick();
        GroupInviteActivity invite = AndroidHost.follow(GroupInviteActivity.class);
        ListView list = invite.findViewById(android.R.id.list);
        // The first row holding invite_name is B, the only friend; tapping it selects B, and the
        // text button then sends GROUP_INVITE.
        row(list, R.id.invite_name).performClick();
        invite.findViewById(R.id.action_text_menu).performClick();
        AndroidHost.waitFor("GROUP_INVITE", invite::isFinishing);
        // B's increment/update now includes the group, with status 1.
        assertEquals(1, find(call(other, "increment/update").getAsJsonArray("groups"), "groupId", groupId).get("status").getAsInt());

        // The invite screen is opened a second time, directly, with a max_count extra of 48.
        GroupInviteActivity again = AndroidHost.open(new Intent(home, GroupInviteActivity.class).putExtra("group_id", groupId).putExtra("max_count", 48));
        row(again.findViewById(android.R.id.list), R.id.link).findViewById(R.id.link).performClick();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        // The link reaches the clipboard only after HTTP_CHANGE answers, so the wait is on
        // hasPrimaryClip.
        AndroidHost.waitFor("HTTP_CHANGE and the copy", clipboard::hasPrimaryClip);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // A short link lives under the API root's "s/" path; fetching it must give a page that
        // holds the group's invite code as the backend records it.
        assertTrue(link, link.startsWith(UrlConfig.getApiRoot() + "s/"));
        HttpURLConnection page = (HttpURLConnection) new URL(link).openConnection();
        String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains(backend.inviteCodeFor(groupId)));
    }

    /** The owner renames the group and quiets it (GROUP_UPDATE), kicks B behind the password check (GROUP_KICK: B can no longer post there), then leaves (GROUP_REMOVE). */
    @Test
    public void groupSettingsKickAndLeave() {
        JsonObject group = call(UserStore.getUserToken(), "group/build", "group_name", "climbers");
        String groupId = group.get("groupId").getAsString();
        call(other, "group/join_by_code", "invite_code", group.get("inviteCode").getAsString());
        // listOtherMembers leaves A out, so a size of 1 means B has joined in A's cache.
        sync("B in the group", () -> GroupMemberDbHelper.getInstance(home).listOtherMembers(groupId).size() == 1);
        GroupTimelineActivity timeline = AndroidHost.open(new Intent(home, GroupTimelineActivity.class).putExtra("group_id", groupId));
        timeline.findViewById(R.id.action_setting).performClick();
        GroupSettingActivity settings = AndroidHost.follow(GroupSettingActivity.class);

        settings.findViewById(R.id.setting_group_name).performClick();
        GroupSettingNameActivity rename = AndroidHost.follow(GroupSettingNameActivity.class);
        ((TextView) rename.findViewById(R.id.input_group_name)).setText("summit");
        rename.findViewById(R.id.action_text_menu).performClick();
        AndroidHost.waitFor("GROUP_UPDATE", rename::isFinishing);
        assertEquals("summit", find(call(other, "increment/update").getAsJsonArray("groups"), "groupId", groupId).get("groupName").getAsString());
        AndroidHost.closeFinished();
        settings.findViewById(R.id.setting_group_name).performClick();
        GroupSettingNameActivity blank = AndroidHost.follow(GroupSettingNameActivity.class);
        ((TextView) blank.findViewById(R.id.input_group_name)).setText("  ");
        blank.findViewById(R.id.action_text_menu).performClick();
        AndroidHost.waitFor("GROUP_UPDATE with the hint's name", blank::isFinishing);
        assertEquals(home.getString(R.string.default_group_name), find(call(other, "increment/update").getAsJsonArray("groups"), "groupId", groupId).get("groupName").getAsString());
        // Quieting the group sets disturb status 1 on A's own member row.
        settings.findViewById(R.id.quiet_group_notify).findViewById(R.id.item_switch).performClick();
        AndroidHost.waitFor("the group quieted", () -> GroupMemberDbHelper.getInstance(home).findSelf(groupId).getDisturbStatus() == 1);

        settings.findViewById(R.id.setting_kick_member).performClick();
        GroupSettingKickActivity kick = AndroidHost.follow(GroupSettingKickActivity.class);
        ListView members = kick.findViewById(R.id.group_member_list);
        // The kick button stays disabled until the password has been verified.
        assertFalse(row(members, R.id.kick).findViewById(R.id.kick).isEnabled());
        kick.findViewById(R.id.btn_verify_password).performClick();
        GroupSettingVerifyPwdActivity verify = AndroidHost.follow(GroupSettingVerifyPwdActivity.class);
        ((TextView) verify.findViewById(R.id.newpwd_input_password)).setText(PWD);
        verify.findViewById(R.id.action_text_menu).performClick();
        // The verify screen closes itself once PASSWORD_VERIFY succeeds.
        AndroidHost.waitFor("PASSWORD_VERIFY", verify::isFinishing);
        AndroidHost.closeFinished();
        // The row is built again with getView, because the one fetched before verifying is a
        // detached copy that still shows the disabled state.
        View b = row(members, R.id.kick);
        assertTrue(b.findViewById(R.id.kick).isEnabled());
        b.findViewById(R.id.kick).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_sure).performClick();
        // B's copy of the group reaches status 99 once the kick is done.
        AndroidHost.waitFor("GROUP_KICK", () -> find(call(other, "increment/update").getAsJsonArray("groups"), "groupId", groupId).get("status").getAsInt() == 99);
        // answer() is used rather than call() because the post must be refused: the server returns
        // status -40, which call() would treat as a failure.
        assertEquals(-40, answer(other, "node/build", "json", "[{\"content\":\"still here?\"}]", "group_list", groupId).get("status").getAsInt());

        // A's member cache must drop B before settings are reopened, so the screen loads a group
        // without B.
        sync("B gone", () -> GroupMemberDbHelper.getInstance(home).listOtherMembers(groupId).isEmpty());
        GroupSettingActivity again = AndroidHost.open(new Intent(home, GroupSettingActivity.class).putExtra("group_id", groupId));
        // The exit button is only wired after the group has loaded; the wait for a listener on
        // setting_kick_member covers that.
        AndroidHost.waitFor("the group loaded", () -> again.findViewById(R.id.setting_kick_member).hasOnClickListeners());
        again.findViewById(R.id.exit_group).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_sure).performClick();
        AndroidHost.waitFor("GROUP_REMOVE", again::isFinishing);
        // After the owner leaves, A's own group/update for the group is refused with -40.
        assertEquals(-40, answer(UserStore.getUserToken(), "group/update", "group_id", groupId, "group_name", "x").get("status").getAsInt());

        JsonObject band = call(other, "group/build", "group_name", "B's band");
        String bandId = band.get("groupId").getAsString();
        // The same exit path is tried as a plain member, in a group that B owns and A joins by
        // code.
        call(UserStore.getUserToken(), "group/join_by_code", "invite_code", band.get("inviteCode").getAsString());
        sync("B's group", () -> GroupMemberDbHelper.getInstance(home).listOtherMembers(bandId).size() == 1);
        GroupSettingActivity member = AndroidHost.open(new Intent(home, GroupSettingActivity.class).putExtra("group_id", bandId));
        AndroidHost.waitFor("the group loaded", () -> member.findViewById(R.id.exit_group).hasOnClickListeners());
        member.findViewById(R.id.exit_group).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_sure).performClick();
        AndroidHost.waitFor("GROUP_REMOVE as a member", member::isFinishing);
        // Having left, A can no longer post to B's group: the server again returns -40.
        assertEquals(-40, answer(UserStore.getUserToken(), "node/build", "json", "[{\"content\":\"gone?\"}]", "group_list", bandId).get("status").getAsInt());
        GroupHomeFragment groups = fragment(home, GroupHomeFragment.class);
        groups.loadGroups();
        ListView list = groups.getView().findViewById(R.id.list_group);
        // With both groups left, a reload of the group page shows nothing.
        AndroidHost.waitFor("no group left on the group page", () -> items(list).getCount() == 0);
    }

    /** A push about B's post (AvosPushReceiver's extra) shows a notification; tapping it (PushDispatchActivity) syncs and opens the post; reading it clears the notification. */
    @Test
    public void pushOpensTheMessage() throws Exception {
        String houseId = befriend();
        String msgId = postFromOther(houseId, "hello from B", 0);
        // The payload puts nodeMsgId in as an unquoted JSON number, so it holds only while the
        // message id is all digits.
        Intent push = new Intent(home, AvosPushReceiver.class).putExtra("com.avos.avoscloud.Data",
                "{\"alert\":\"B shared a moment\",\"msgType\":1,\"nodeMsgId\":" + msgId + "}");
        // Handed to the manifest's receiver as Android delivers the push SDK's broadcast: Robolectric
        // routes broadcasts to manifest receivers only through intent filters, and this one has none.
        new AvosPushReceiver().onReceive(home, push);
        // The notification shadow lists what the receiver posted; exactly one notification is
        // expected, with the alert as its text.
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("B shared a moment", shadowOf(shown.get(0)).getContentText().toString());

        // The notification's content intent is opened as a tap would open it, and it is expected
        // to land on the message's detail.
        AndroidHost.open(shadowOf(shown.get(0).contentIntent).getSavedIntent());
        AndroidHost.follow(FixDetailActivity.class);
        AndroidHost.waitFor("read", () -> NodeMsgDbHelper.getInstance(home).countUnreadInHouse(otherUid) == 0);
        // Reading the message through the detail removes the notification as well.
        AndroidHost.waitFor("the notification cleared", () -> shadowOf(manager).getAllNotifications().isEmpty());
    }

    /** The reminder switch (left menu -> app settings -> AlarmSettingActivity); the daily alarm (AlarmReceiver) reminds only while it is on, and is armed again each time. */
    @Test
    public void dailyReminder() {
        fragment(home, PersonMenuFragment.class).getView().findViewById(R.id.menu_setting).performClick();
        AppSettingActivity settings = AndroidHost.follow(AppSettingActivity.class);
        settings.findViewById(R.id.setting_alarm).performClick();
        AlarmSettingActivity alarm = AndroidHost.follow(AlarmSettingActivity.class);
        View toggle = alarm.findViewById(R.id.setting_alarm).findViewById(R.id.item_switch);
        // The first tap turns the reminder on; the second tap, further down, turns it off.
        toggle.performClick();
        assertTrue(UserStore.isAlarmOpen());
        // The keyguard is put in restricted input mode, as on a locked phone, before the alarm is
        // fired.
        shadowOf((KeyguardManager) home.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);

        fireAlarm(alarms);
        // getNextStartedActivity consumes the entry it returns: the alarm has started
        // AlarmActivity.
        assertEquals(AlarmActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // A new alarm is scheduled after firing, so the reminder arms itself again.
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());

        toggle.performClick();
        assertFalse(UserStore.isAlarmOpen());
        fireAlarm(alarms);
        // With the reminder off, firing starts no screen, but the alarm is still armed again.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    /** Fires the next armed alarm as Android would: its broadcast goes to the receivers of its action. */
    private static void fireAlarm(AlarmManager alarms) {
        // Earlier started screens are cleared, so the assertion after firing sees only what the
        // alarm started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        try {
            // getNextScheduledAlarm removes the alarm from the shadow's queue, and send()
            // broadcasts its PendingIntent; a cancelled intent throws CanceledException, which
            // becomes IllegalStateException.
            shadowOf(alarms).getNextScheduledAlarm().operation.send();
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        // The broadcast is delivered on the main looper, so it is idled before returning, which
        // lets the receiver run first.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** B's share and comment land in A's message center (MSG_RETRIEVE), opened from the timeline's message button, newest first. */
    @Test
    public void messageCenter() {
        String houseId = befriend();
        postFromOther(houseId, "hello from B", 0);
        // A posts into the space over HTTP, so B has an entry of A's to comment on.
        JsonObject mine = call(UserStore.getUserToken(), "node/build", "json", "[{\"content\":\"mine\"}]", "house_id", houseId);
        // B's comment names both the node and the space.
        call(other, "comment/insert", "node_id", mine.getAsJsonArray("nodes").get(0).getAsJsonObject().get("nodeId").getAsString(),
                "comment_content", "lovely", "house_id", houseId);

        fragment(home, TimeHomeFragment.class).getView().findViewById(R.id.action_message).performClick();
        MsgCenterActivity center = AndroidHost.follow(MsgCenterActivity.class);
        ListView list = center.findViewById(R.id.list_msg);
        // Two items are expected in the message center: B's share and B's comment.
        AndroidHost.waitFor("MSG_RETRIEVE", () -> items(list).getCount() == 2);
        // The newest entry comes first, so row 0 is B's comment with its text "lovely".
        assertEquals("lovely", ((TextView) items(list).getView(0, null, list).findViewById(R.id.msg_content)).getText().toString());
        // Row 1 is B's share; its title is compared with a fixed string that has a leading space
        // and ends with the number 1 and a colon.
        assertEquals(" \u5206\u4eab1\u4e2a\u8bb0\u5fc6:", ((TextView) items(list).getView(1, null, list).findViewById(R.id.msg_title)).getText().toString());
    }

    /** B's shared invite page links into the app (dalriria://wakeupApp -> SchemeDispatchActivity -> home's invite dialog -> GROUP_JOIN_BY_CODE -> the group); a copy link fills the clipboard. */
    @Test
    public void deepLinks() throws Exception {
        JsonObject group = call(other, "group/build", "group_name", "B's band");
        String groupId = group.get("groupId").getAsString();
        // The invite page is fetched with no token, for B's group and B's uid.
        HttpURLConnection page = (HttpURLConnection) new URL(UrlConfig.getApiRoot() + "page/invite_code?group_id=" + groupId + "&uid=" + otherUid).openConnection();
        String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String link = html.substring(html.indexOf("dalriria://"), html.indexOf('"', html.indexOf("dalriria://"))).replace("&amp;", "&");

        // The intent carries the BROWSABLE category, as a browser's tap does. resolveActivity
        // picks the handler declared for the scheme, which is then named explicitly so
        // AndroidHost.open starts it; no match would make target null.
        Intent tap = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = home.getPackageManager().resolveActivity(tap, 0);
        AndroidHost.open(tap.setClassName(home, target.activityInfo.name));
        // The handler passes control on to the home screen, and the invite dialog shows there
        // later, hence the wait.
        AndroidHost.follow(HomePageActivity.class);
        AndroidHost.waitFor("the invite dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog invite = ShadowDialog.getLatestDialog();
        // The dialog shows the group's name in square brackets.
        assertEquals("[B's band]", ((TextView) invite.findViewById(R.id.dialog_group_name)).getText().toString());
        invite.findViewById(R.id.dialog_sure).performClick();
        assertEquals(groupId, AndroidHost.follow(GroupTimelineActivity.class).getIntent().getStringExtra("group_id"));
        JsonObject seen = find(call(other, "increment/update").getAsJsonArray("groups"), "groupId", groupId);
        assertEquals(1, find(seen.getAsJsonArray("users"), "uid", UserStore.getUserId()).get("userStatus").getAsInt());

        // A copy link puts the rest of its path on the clipboard.
        AndroidHost.open(new Intent(Intent.ACTION_VIEW, Uri.parse("dalriria://copy/12345678")).setClassName(home, target.activityInfo.name));
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("12345678", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A copy link with an empty path leaves the clipboard as it was, so the previous value is
        // still there.
        AndroidHost.open(new Intent(Intent.ACTION_VIEW, Uri.parse("dalriria://copy/")).setClassName(home, target.activityInfo.name));
        assertEquals("12345678", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The cloud space page (PersonSettingActivity -> WebViewActivity) loads the user page with the login handed over as cookies. */
    @Test
    public void cloudSpacePage() {
        fragment(home, PersonMenuFragment.class).getView().findViewById(R.id.user_avatar).performClick();
        PersonSettingActivity me = AndroidHost.follow(PersonSettingActivity.class);
        me.findViewById(R.id.setting_yun_store_space).performClick();
        WebViewActivity web = AndroidHost.follow(WebViewActivity.class);
        // The web view's last loaded URL must be the user info page.
        assertEquals(UrlConfig.getUserInfoUrl(), shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // The login is handed over as a _cl_token_ cookie on the API root, holding A's current
        // token.
        String cookies = CookieManager.getInstance().getCookie(UrlConfig.getApiRoot());
        assertTrue(cookies, cookies.contains("_cl_token_=" + UserStore.getUserToken()));
    }

    /** Rule: a timed post (3 s) opens through its prompt (MsgPromptActivity), counts down in the detail, closes itself, and is gone from the space afterwards. */
    @Test
    public void timedMessageExpires() {
        String houseId = befriend();
        // The post lives for 3 seconds.
        String msgId = postFromOther(houseId, "for 3 seconds", 3);
        sync("the timed post", () -> NodeMsgDbHelper.getInstance(home).findByNodeMsgId(msgId) != null);
        HouseActivity space = AndroidHost.open(new Intent(home, HouseActivity.class).putExtra("house_id", houseId));
        ListView timeline = space.findViewById(android.R.id.list);
        // As in the untimed case, the space's own adapter holds two items once the post is in.
        AndroidHost.waitFor("the timed post in the space", () -> items(timeline).getCount() == 2);
        row(timeline, R.id.content_container).findViewById(R.id.content_container).performClick();
        // A timed post opens its prompt first; btn_tip_read goes on to the detail.
        MsgPromptActivity prompt = AndroidHost.follow(MsgPromptActivity.class);
        prompt.findViewById(R.id.btn_tip_read).performClick();
        FixDetailActivity detail = AndroidHost.follow(FixDetailActivity.class);
        TextView countDown = detail.findViewById(R.id.count_down_button);
        AndroidHost.waitFor("the countdown", countDown::isShown);
        // The countdown starts at the full 3 seconds, with the number 3 built into the expected
        // text.
        assertEquals("\u8fd8\u5269" + 3 + "\u79d2", countDown.getText().toString());
        // The detail closes itself when the time runs out, so this wait must allow at least 3
        // seconds.
        AndroidHost.waitFor("the detail to close itself", detail::isFinishing);
        // Afterwards the message is still cached with status 99, and listVisibleByHouse returns
        // nothing for the space.
        assertEquals(99, (int) NodeMsgDbHelper.getInstance(home).findByNodeMsgId(msgId).getStatus());
        assertTrue(NodeMsgDbHelper.getInstance(home).listVisibleByHouse(houseId).isEmpty());
    }

    /** The group's "import me" menu picks one of A's own entries (GroupShareNodesFragment) and shares it into the group (NODE_SHARE), where B receives it. */
    @Test
    public void shareEntriesToGroup() {
        JsonObject group = call(UserStore.getUserToken(), "group/build", "group_name", "climbers");
        String groupId = group.get("groupId").getAsString();
        call(other, "group/join_by_code", "invite_code", group.get("inviteCode").getAsString());
        // A builds an entry of its own, with no house or group, which is the kind of entry the
        // share picker lists.
        String nodeId = call(UserStore.getUserToken(), "node/build", "json", "[{\"content\":\"my day\"}]")
                .getAsJsonArray("nodes").get(0).getAsJsonObject().get("nodeId").getAsString();
        // Both the group and the entry must be cached before the group timeline is opened.
        sync("the group and my entry", () -> GroupDbHelper.getInstance(home).findByGroupId(groupId) != null && NodeCache.getInstance(home).findByNodeId(nodeId) != null);

        GroupTimelineActivity timeline = AndroidHost.open(new Intent(home, GroupTimelineActivity.class).putExtra("group_id", groupId));
        timeline.findViewById(R.id.house_more).performClick();
        // house_more opens a popup menu; its list is reached through the latest popup window.
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(android.R.id.list);
        // Position 1 in the menu's own items is the "import me" entry.
        items(menu).getView(1, null, menu).performClick();
        GroupShareNodesActivity pick = AndroidHost.follow(GroupShareNodesActivity.class);
        ListView entries = pick.findViewById(android.R.id.list);
        AndroidHost.waitFor("my entry to pick", () -> rowOrNull(entries, R.id.content_container) != null);
        // Tapping the entry selects it, action_send sends it, and the dialog's send button
        // confirms.
        row(entries, R.id.content_container).performClick();
        pick.findViewById(R.id.action_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.send).performClick();
        // The check is a match on the compact JSON text of B's groupMsgs, so it needs a nodeIds
        // array holding exactly this node id.
        AndroidHost.waitFor("NODE_SHARE into the group", () -> call(other, "increment/update").getAsJsonArray("groupMsgs").toString().contains("\"nodeIds\":[\"" + nodeId + "\"]"));
    }

    /** Phone contacts (PhoneContactsActivity): B from the phone's address book, imported on refresh, added by mobile (HOUSE_BUILD with friend_mobile); B's phone sees the request. */
    @Test
    public void addFriendFromPhoneContacts() {
        // Rows are set before the provider is registered, and they stay in a static field, so
        // every query made later sees them.
        AddressBook.rows = new String[][]{{"Bea", B}};
        // AddressBook is registered under ContactsContract.AUTHORITY, so the app's contacts
        // queries are answered by it.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        // READ_CONTACTS is granted, so the app is allowed to read the address book.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        AddTwoPersonHouseActivity add = openAddFriend();
        add.findViewById(R.id.build_two_person_house).performClick();
        PhoneContactsActivity contacts = AndroidHost.follow(PhoneContactsActivity.class);
        // The refresh button reads the address book into the screen's list.
        contacts.findViewById(R.id.action_right_refresh).performClick();
        ListView list = contacts.findViewById(android.R.id.list);
        // A row holding contacts_name must exist and show "Bea", both in the same poll.
        AndroidHost.waitFor("Bea from the address book", () -> rowOrNull(list, R.id.contacts_name) != null
                && "Bea".equals(((TextView) row(list, R.id.contacts_name).findViewById(R.id.contacts_name)).getText().toString()));
        // The add button in Bea's row leads to the build screen with B's mobile.
        row(list, R.id.contacts_name).findViewById(R.id.contacts_button).performClick();
        NewBuildHouseActivity build = AndroidHost.follow(NewBuildHouseActivity.class);
        build.findViewById(R.id.begin_build).performClick();
        AndroidHost.waitFor("HOUSE_BUILD", () -> HouseCache.getInstance(build).findByFriendUid(otherUid) != null);
        // B's copy of the new space carries confirm status 0, the request B hasn't confirmed.
        assertEquals(0, otherSpace().get("confirmStatus").getAsInt());
    }

    /** The phone's address book (the contacts provider), holding name and number rows. */
    public static class AddressBook extends ContentProvider {
        /**
         * Each row holds a display name and a number, in that order. The field is static, so it
         * persists from one test to the next; with the empty default, every query returns a cursor
         * with no rows.
         */
        static String[][] rows = new String[0][];

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; there is no state to set up.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor's columns are the caller's projection, so the projection must not be
            // null.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // The DISPLAY_NAME column gets the name and every other column gets the
                    // number, whatever the URI, selection or sort. With projection {DISPLAY_NAME,
                    // NUMBER, _ID} and row {"Bea", B}, the row comes out as {"Bea", B, B}.
                    values[i] = ContactsContract.Contacts.DISPLAY_NAME.equals(projection[i]) ? row[0] : row[1];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        /**
         * getType, insert, delete and update change nothing and return null or 0; only query is
         * used by the contacts screen.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
