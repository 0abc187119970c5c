/*
 * Robolectric tests of the app's data core: the single database session every helper shares, the
 * delta store in IncrementHandler and the helpers' rules for closed spaces, unread counts and
 * contact merging, plus the app's HTTP request classes run against a local Backend. The offline
 * tests call signedIn() first, then feed hand-built JSON deltas through increment() and read the
 * rows back through the db helpers. The network tests start their own Backend, create accounts
 * with signUp(), switch users with logIn() and logOut(), and stop the backend in a finally block.
 * The static users counter is the one piece of state carried between tests.
 */
package com.norvilia.withme.core;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import com.norvilia.dblib.android.Contacts;
import com.norvilia.dblib.android.ContactsDao;
import com.norvilia.dblib.android.DaoMaster;
import com.norvilia.dblib.android.DaoSession;
import com.norvilia.dblib.android.GroupMsg;
import com.norvilia.dblib.android.House;
import com.norvilia.dblib.android.Node;
import com.norvilia.dblib.android.Photo;
import com.norvilia.dblib.config.DbConfig;
import com.norvilia.withme.AndroidHost;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseApplication;
import com.norvilia.withme.convert.ModelConverter;
import com.norvilia.withme.db.ContactsDbHelper;
import com.norvilia.withme.db.GroupDbHelper;
import com.norvilia.withme.db.GroupMemberDbHelper;
import com.norvilia.withme.db.GroupMsgCache;
import com.norvilia.withme.db.HouseCache;
import com.norvilia.withme.db.NodeCache;
import com.norvilia.withme.db.NodeMsgDbHelper;
import com.norvilia.withme.db.NodePhotoDbHelper;
import com.norvilia.withme.handler.IncrementHandler;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.RequestSigner;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.model.LetCountryCode;
import com.norvilia.withme.model.UserInfo;
import com.norvilia.withme.model.WMCountryCode;
import com.norvilia.withme.module.login.LoginActivity;
import com.norvilia.withme.module.login.LoginHelper;
import com.norvilia.withme.module.upload.nodeupload.NodeRequestHelper;
import com.norvilia.withme.utils.JsonObjectWrapper;
import com.norvilia.withme.utils.LoginRedirect;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The app core: one upgraded database, the server delta stored through IncrementHandler, the db helpers' rules. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    /** A signed-in user of its own per test: the app's data is per user, and this JVM keeps one app database across tests. */
    private static int users = 100;
    /**
     * Uid of this test's user, taken from the static counter in setUp; house() writes it as
     * currentUid, so every space in a delta belongs to this user.
     */
    private String me;
    /**
     * Uid of the friend in the deltas; its mobile is always "139" + FRIEND, so the friend entries,
     * the houses' embedded friend and the phone contact in
     * friendMergesIntoThePhoneContactWithTheSameMobile all share one mobile.
     */
    private static final String FRIEND = "200";
    /**
     * One fixed millisecond time used for every publish, show, create and camera time in the
     * deltas, so the built JSON is the same on every run.
     */
    private static final long T = 1700000000000L;

    private Application app;

    @Before
    public void setUp() {
        // The Robolectric application; every helper singleton in the tests is fetched with it.
        app = RuntimeEnvironment.getApplication();
        // Pre-increment, so the first test gets "101", the next "102", and so on: rows stored by
        // earlier tests in the shared database never share this uid.
        me = String.valueOf(++users);
    }

    /**
     * Stores a UserInfo for me through UserStore, making this test's user the signed-in one before
     * any delta is stored; token and mobile derive from me, e.g. me "101" gives token "t101" and
     * mobile "1380000101".
     */
    private void signedIn() {
        UserInfo info = new UserInfo();
        info.setUid(me);
        info.userToken = "t" + me;
        info.loginType = 1;
        info.mobile = "1380000" + me;
        UserStore.saveUserInfo(info);
    }

    /** Runs one server answer through IncrementHandler as the sync services do; returns what it reports. */
    private String increment(String data) {
        // One-element array so the lambda can hand its value out; it is read as soon as
        // runIncrement returns and is still null if the callback has not run by then.
        final String[] result = new String[1];
        // Wraps the data in the envelope of a server answer (status 200, empty msg), the shape
        // runIncrement receives from the sync requests.
        new IncrementHandler(app).runIncrement("{\"status\":200,\"msg\":\"\",\"data\":" + data + "}",
                response -> result[0] = response);
        return result[0];
    }

    /**
     * JSON of one user; values are pasted in unescaped, so they must not hold quotes or
     * backslashes.
     */
    private static String friend(String uid, String mobile, String nick) {
        return "{\"uid\":\"" + uid + "\",\"mobile\":\"" + mobile + "\",\"nickName\":\"" + nick + "\"}";
    }

    /**
     * JSON of a space between me and friendUid named "ours"; its embedded friend gets mobile "139"
     * + friendUid and nick "f" + friendUid, e.g. house("h1", "200", 1, 1) carries friend "200"
     * with mobile "139200" and nick "f200".
     */
    private String house(String houseId, String friendUid, int status, int confirm) {
        return "{\"houseId\":\"" + houseId + "\",\"currentUid\":\"" + me + "\",\"friendUid\":\"" + friendUid
                + "\",\"houseName\":\"ours\",\"status\":" + status + ",\"confirmStatus\":" + confirm
                + ",\"createdTimestamp\":" + T + ",\"friend\":" + friend(friendUid, "139" + friendUid, "f" + friendUid) + "}";
    }

    /**
     * JSON of one space message of type 1 and status 1, sent by senderUid in houseId and pointing
     * at the single node nodeId.
     */
    private String nodeMsg(String msgId, String houseId, String senderUid, String nodeId) {
        return "{\"nodeMsgId\":\"" + msgId + "\",\"houseId\":\"" + houseId + "\",\"type\":1,\"status\":1,\"showTimestamp\":" + T
                + ",\"nodeIds\":[\"" + nodeId + "\"],\"sender\":{\"uid\":\"" + senderUid + "\"}}";
    }

    // ---- one database ----

    @Test
    public void startJoinsTheUpgradedDatabaseAndHandsItToTheHelpers() {
        DaoSession session = BaseApplication.getDaoSession(app);
        // The same object from DbConfig and from NodeCache proves the helpers share one session
        // and not separate connections.
        assertSame(session, DbConfig.getDaoSession(app));
        assertSame(session, NodeCache.getInstance(app).getSession());
        SQLiteDatabase db = (SQLiteDatabase) session.getDatabase();
        // The path is the assertion message, so a failure shows which file was opened.
        assertTrue(db.getPath(), db.getPath().endsWith("with_me-db"));
        // A version equal to SCHEMA_VERSION means opening ran every migration up to the current
        // schema.
        assertEquals(DaoMaster.SCHEMA_VERSION, db.getVersion());
        // GROUP_MSG came with migration v10, PHOTO.ATTACH_SIZE with v12
        try (Cursor c = db.rawQuery("SELECT ATTACH_SIZE FROM PHOTO", null);
             Cursor g = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{"GROUP_MSG"})) {
            // The query itself would throw if the column were missing; one result column confirms
            // it is there.
            assertEquals(1, c.getColumnCount());
            // moveToFirst is true only if sqlite_master lists a table named GROUP_MSG.
            assertTrue(g.moveToFirst());
        }
    }

    // ---- the server delta stored and read back ----

    @Test
    public void incrementStoresEverySectionOfTheDelta() {
        signedIn();
        // One record per section, all linked: node n1 published by FRIEND, photo p1 on n1, FRIEND
        // as a friend, space h1 with FRIEND, message m1 in h1 pointing at n1, group g1 with FRIEND
        // as member, group message gm1 in g1 pointing at n1.
        String delta = "{\"lastDate\":\"2023-11-14 22:13:20\","
                + "\"node\":[{\"nodeId\":\"n1\",\"status\":1,\"publishTimestamp\":" + T + ",\"content\":\"by the sea\",\"type\":0,"
                + "\"activeNode\":0,\"publisherUid\":\"" + FRIEND + "\",\"fromSource\":2,\"publisher\":" + friend(FRIEND, "139" + FRIEND, "Fa") + "}],"
                + "\"photos\":[{\"photoId\":\"p1\",\"nodeId\":\"n1\",\"address\":\"http://h/p1.jpg\",\"smallAddress\":\"http://h/p1s.jpg\","
                + "\"weight\":640,\"height\":480,\"type\":1,\"position\":\"0\",\"cameraTimestamp\":" + T + "}],"
                + "\"friends\":[{\"friendType\":1,\"friendUid\":\"" + FRIEND + "\",\"installStatus\":1,\"mobile\":\"139" + FRIEND + "\",\"nickName\":\"Fa\"}],"
                + "\"houses\":[" + house("h1", FRIEND, 1, 1) + "],"
                + "\"nodeMsgs\":[" + nodeMsg("m1", "h1", FRIEND, "n1") + "],"
                + "\"groups\":[{\"groupId\":\"g1\",\"groupName\":\"walkers\",\"status\":1,\"createTime\":" + T + ","
                + "\"users\":[{\"uid\":\"" + FRIEND + "\",\"role\":1,\"nickName\":\"Fa\",\"mobile\":\"139" + FRIEND + "\"}]}],"
                + "\"groupMsgs\":[{\"groupMsgId\":\"gm1\",\"groupId\":\"g1\",\"type\":1,\"status\":1,\"showTimestamp\":" + T
                + ",\"nodeIds\":[\"n1\"],\"sender\":{\"uid\":\"" + FRIEND + "\"}}]}";

        // A delta that stored something reports its own lastDate, the value the next sync sends as
        // its starting point.
        assertEquals("2023-11-14 22:13:20", increment(delta));

        // Looked up by the server id "n1"; the stored row also gets a native id, which the photo
        // lookup below needs.
        Node node = NodeCache.getInstance(app).findByNodeId("n1");
        assertEquals("by the sea", node.getContent());
        // Post type comes from the delta's fromSource (2), not from its type field (0).
        assertEquals(2, node.getPost_type().intValue());
        // Photos are keyed by the node's native id, not by "n1", so the lookup has to go through
        // the stored node.
        List<Photo> photos = NodePhotoDbHelper.getInstance(app).listPhotosByNodeId(node.getNative_id());
        assertEquals(1, photos.size());
        assertEquals("http://h/p1.jpg", photos.get(0).getPhoto_addr());
        // Width comes from the delta's "weight" field, 640.
        assertEquals(640, photos.get(0).getWidth().intValue());
        Contacts contact = ContactsDbHelper.getInstance(app).findByFriendUid(FRIEND);
        assertEquals("Fa", contact.getNick_name());
        // House status 1 on the contact comes from space h1 (status 1), since the friends section
        // carries no house state.
        assertEquals(1, contact.getHouseStatus().intValue());
        assertEquals("ours", HouseCache.getInstance(app).findById("h1").getHouse_name());
        assertEquals(1, NodeMsgDbHelper.getInstance(app).listByHouse("h1").size());
        assertEquals("walkers", GroupDbHelper.getInstance(app).findByGroupId("g1").getGroupName());
        assertEquals(1, GroupMemberDbHelper.getInstance(app).listMembersByGroup("g1").size());
        GroupMsg groupMsg = GroupMsgCache.getInstance(app).findByGroupMsgId("gm1");
        // The group message's name is filled from group g1, stored by the same delta.
        assertEquals("walkers", groupMsg.getGroupName());

        // a delta with nothing in it reports "-1", so the sync loops stop
        assertEquals("-1", increment("{\"lastDate\":\"2023-11-14 22:13:21\"}"));
    }

    // ---- the rules the helpers rest on ----

    /** Closing a space removes its messages and leaves the friend's contact closed (99) and unconfirmed. */
    @Test
    public void closingAHouseDropsItsMessagesAndClosesTheContact() {
        signedIn();
        // Setup: space h1 open and confirmed, with one message m1.
        increment("{\"lastDate\":\"2023-11-14 22:13:20\",\"houses\":[" + house("h1", FRIEND, 1, 1) + "],"
                + "\"nodeMsgs\":[" + nodeMsg("m1", "h1", FRIEND, "n1") + "]}");

        // closeHouse takes the space id and the friend's uid, which it needs to find the contact
        // row.
        HouseCache.getInstance(app).closeHouse("h1", FRIEND);

        // The space row stays, only its status changes; the messages go, as the next two checks
        // show.
        assertEquals(99, HouseCache.getInstance(app).findById("h1").getStatus().intValue());
        assertTrue(NodeMsgDbHelper.getInstance(app).listByHouse("h1").isEmpty());
        // m1 is gone by id as well as from the space's list, so the rows are deleted, not hidden.
        assertNull(NodeMsgDbHelper.getInstance(app).findByNodeMsgId("m1"));
        Contacts contact = ContactsDbHelper.getInstance(app).findByFriendUid(FRIEND);
        assertEquals(99, contact.getHouseStatus().intValue());
        // Confirm status drops to 0 although the space arrived with confirmStatus 1.
        assertEquals(0, contact.getHouseConfirmStatus().intValue());
    }

    /** History of the first sync arrives read; after it, only the friend's unread messages in a confirmed, open space count, until read. */
    @Test
    public void unreadCountsTheFriendsNewMessagesInAConfirmedHouse() {
        signedIn();
        // Marks the first sync as unfinished, so messages stored now arrive already read.
        UserStore.setInitUpdateFinished(false);
        // h1 is FRIEND's confirmed space; h2 with "300" is open but unconfirmed (confirmStatus 0).
        increment("{\"lastDate\":\"2023-11-14 22:13:20\",\"houses\":[" + house("h1", FRIEND, 1, 1) + "," + house("h2", "300", 1, 0) + "],"
                + "\"nodeMsgs\":[" + nodeMsg("m0", "h1", FRIEND, "n0") + "]}");
        NodeMsgDbHelper msgs = NodeMsgDbHelper.getInstance(app);
        // countUnreadInHouse takes the friend's uid, not a space id; m0 came with the first sync,
        // so 0.
        assertEquals(0, msgs.countUnreadInHouse(FRIEND));

        UserStore.setInitUpdateFinished(true);
        // m1 and m2 from FRIEND in h1 count; m3 is sent by me and m4 sits in the unconfirmed h2,
        // so neither counts.
        increment("{\"lastDate\":\"2023-11-14 22:13:21\",\"nodeMsgs\":[" + nodeMsg("m1", "h1", FRIEND, "n1") + ","
                + nodeMsg("m2", "h1", FRIEND, "n2") + "," + nodeMsg("m3", "h1", me, "n3") + "," + nodeMsg("m4", "h2", "300", "n4") + "]}");

        // 2 = m1 + m2.
        assertEquals(2, msgs.countUnreadInHouse(FRIEND));
        assertEquals(0, msgs.countUnreadInHouse("300"));
        // markRead takes one message id: 2 becomes 1.
        msgs.markRead("m1");
        assertEquals(1, msgs.countUnreadInHouse(FRIEND));
        // markHouseRead takes the space id and clears what is left, m2.
        msgs.markHouseRead("h1");
        assertEquals(0, msgs.countUnreadInHouse(FRIEND));
    }

    /** A space's friend merges into the phone contact with the same mobile (one row), and a later friend entry updates that row keeping its house state. */
    @Test
    public void friendMergesIntoThePhoneContactWithTheSameMobile() {
        signedIn();
        ContactsDbHelper contacts = ContactsDbHelper.getInstance(app);
        Contacts phone = new Contacts(); // as ContactsFragment imports the phone book
        phone.setReal_name("Ann");
        phone.setNick_name("Ann");
        phone.setRemark("Ann");
        // This mobile equals the mobile house() gives FRIEND ("139200"), which is what ties the
        // two rows.
        phone.setMobile("139" + FRIEND);
        phone.setFrom(1);
        // saveContacts gives the phone contact the id the merged row must keep.
        contacts.saveContacts(phone);

        increment("{\"lastDate\":\"2023-11-14 22:13:20\",\"houses\":[" + house("h1", FRIEND, 1, 1) + "]}");
        Contacts merged = contacts.findByFriendUid(FRIEND);
        // Same id: the space's friend was written into the phone contact's row, not into a new
        // one.
        assertEquals(phone.getId(), merged.getId());
        // Nick is overwritten with the server's "f200" from the space's friend.
        assertEquals("f" + FRIEND, merged.getNick_name());
        assertEquals(1, merged.getHouseStatus().intValue());
        assertEquals(1, merged.getHouseConfirmStatus().intValue());

        // A friends entry for the same uid and mobile, now with a remark.
        increment("{\"lastDate\":\"2023-11-14 22:13:21\",\"friends\":[{\"friendType\":1,\"friendUid\":\"" + FRIEND
                + "\",\"installStatus\":1,\"mobile\":\"139" + FRIEND + "\",\"nickName\":\"Fa\",\"remark\":\"sis\"}]}");
        // Read by mobile this time, so both lookups are shown to reach one row.
        Contacts after = contacts.findByMobile("139" + FRIEND);
        assertEquals(phone.getId(), after.getId());
        assertEquals("sis", after.getRemark());
        assertEquals(1, after.getInstall_status().intValue());
        // House status 1 survives although the friends entry carries no house fields.
        assertEquals(1, after.getHouseStatus().intValue());
        // Exactly one contacts row under this user's uid; me is fresh, so no earlier test's rows
        // count.
        assertEquals(1, BaseApplication.getDaoSession(app).getContactsDao().queryBuilder()
                .where(ContactsDao.Properties.Uid.eq(me)).count());
    }

    // ---- the app's HTTP classes against the backend replacement ----

    /** Sends a request as the app does and waits for its answer: the JSON of an ok answer, else the failure is raised. */
    private static JSONObject call(HTTP_REQUEST request, Params params) {
        final JSONObject[] ok = new JSONObject[1];
        final String[] error = new String[1];
        // EmptyHttpCallback lets only success and error be overridden.
        request.execute(params, new EmptyHttpCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                ok[0] = json;
            }

            @Override
            public void onError(int code, String msg) {
                error[0] = code + " " + msg;
            }
        });
        // Waits, labelled with the request's name, until one of the two callbacks has fired.
        AndroidHost.waitFor(request.name(), () -> ok[0] != null || error[0] != null);
        // An error answer becomes an AssertionError naming the request, code and message, so a
        // failed step fails the test where it was sent.
        if (error[0] != null) throw new AssertionError(request + ": " + error[0]);
        return ok[0];
    }

    /**
     * Key/value pairs in order: params("mobile", "139", "code", "1") puts two entries; an odd
     * count throws on kv[i + 1].
     */
    private static Params params(String... kv) {
        Params params = new Params();
        for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
        return params;
    }

    /** A new account as the sign-up screens make it: an SMS code, then the password set with that code (BaseVerifyCodeActivity, NewPasswordActivity). */
    private static void signUp(Backend backend, String mobile, String password) {
        call(HTTP_REQUEST.SECURITY_CODE_GENERATE, params("mobile", mobile, "nation_code", UserStore.getCountryCodeDisplay()));
        // The password goes out as its md5, as logIn sends it, so the later login matches; the
        // code is the one the backend issued for this mobile, read back through codeFor.
        call(HTTP_REQUEST.PSW_UPDATE, params("mobile", mobile, "password", RequestSigner.md5(password),
                "nation_code", UserStore.getCountryCodeDisplay(), "code", backend.codeFor(mobile)));
    }

    /** Logs in through the app's LoginHelper, which keeps the user (UserStore, UserDbHelper, AccountDbHelper). */
    private static void logIn(String mobile, String password) {
        // The md5 here must match what signUp stored.
        new LoginHelper(null).loginByMobile(mobile, RequestSigner.md5(password), UserStore.getCountryCodeDisplay(), false);
        // Login counts as done once UserStore holds a non-empty token.
        AndroidHost.waitFor("USER_LOGIN", () -> !UserStore.getUserToken().isEmpty());
    }

    private static void logOut() {
        LoginRedirect.logoutAndRedirect();
        AndroidHost.waitFor("the logout", () -> UserStore.getUserToken().isEmpty());
        // Drops the activities the redirect started, so no leftover login screen is queued when
        // the next user logs in.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @Test
    public void okAnswerReachesTheMainThreadAfterOnFinishAndParses() {
        // Each network test starts its own backend and stops it in finally.
        Backend backend = AndroidHost.startBackend();
        try {
            final List<String> calls = new ArrayList<>();
            final JSONObject[] answer = new JSONObject[1];
            HTTP_REQUEST.NATION_RETRIEVE.execute(new Params(), new EmptyHttpCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    // Records whether success ran on the main looper, not only that it ran.
                    calls.add("success on main " + (Looper.myLooper() == Looper.getMainLooper()));
                    answer[0] = json;
                }

                @Override
                public void onFinish() {
                    calls.add("finish");
                }
            });
            AndroidHost.waitFor("NATION_RETRIEVE", () -> answer[0] != null);

            // onFinish is heard before onSuccess, and onSuccess runs on the main thread.
            assertEquals(Arrays.asList("finish", "success on main true"), calls);
            List<String> codes = new ArrayList<>();
            // parseCountryCodes takes the answer as a string and groups codes by letter; the
            // groups are flattened to look for "86".
            for (LetCountryCode letter : ResponseParser.parseCountryCodes(answer[0].toString(), app)) {
                for (WMCountryCode code : letter.countryCodesList) codes.add(code.code);
            }
            assertTrue(codes.toString(), codes.contains("86"));
        } finally {
            backend.stop();
        }
    }

    /** A refused request shows the server's message; no server at all reports -1 with the network message. */
    @Test
    public void errorsShowTheServersMessageOrTheNetworkOne() {
        // No finally here: the backend is stopped partway on purpose to get the no-server case.
        Backend backend = AndroidHost.startBackend();
        final List<String> errors = new ArrayList<>();
        ToastResponseCallback callback = new ToastResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
            }

            @Override
            public void onError(int code, String msg) {
                // super.onError shows the toast that is checked below.
                super.onError(code, msg);
                errors.add(code + " " + msg);
            }

            @Override
            public void onFinish() {
            }
        };
        // This mobile was never signed up on this fresh backend, so the server refuses it.
        HTTP_REQUEST.USER_LOGIN.execute(params("mobile", "13911112222", "password", RequestSigner.md5("secret1"), "nation_code", "86"), callback);
        AndroidHost.waitFor("USER_LOGIN", () -> errors.size() == 1);
        // Code and message reach onError unchanged: -10 and the server's own text.
        assertEquals("-10 该手机号未注册", errors.get(0));
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());

        backend.stop();
        // The missing password does not matter: with the server stopped the request never gets an
        // answer.
        HTTP_REQUEST.USER_LOGIN.execute(params("mobile", "13911112222"), callback);
        AndroidHost.waitFor("no server", () -> errors.size() == 2);
        // With no server the code is -1 and the message is the app's network_is_not_available
        // string.
        assertEquals("-1 " + app.getString(R.string.network_is_not_available), errors.get(1));
    }

    /** Logged in elsewhere (-18): the app tells so, logs out keeping the mobile, and opens the login screen. */
    @Test
    public void expiredLoginLogsOutToTheLoginScreen() {
        Backend backend = AndroidHost.startBackend();
        try {
            signUp(backend, "13911113333", "secret1");
            logIn("13911113333", "secret1");
            // the same account logs in on another device, which ends this one's token
            call(HTTP_REQUEST.USER_LOGIN, params("mobile", "13911113333", "password", RequestSigner.md5("secret1"), "nation_code", "86"));

            final int[] status = new int[1];
            // INDEX is sent with this phone's token, which the second login has replaced on the
            // server.
            HTTP_REQUEST.INDEX.execute(new Params(), new EmptyHttpCallback() {
                @Override
                public void onError(int code, String msg) {
                    status[0] = code;
                }
            });
            // status stays 0 until onError stores the code.
            AndroidHost.waitFor("INDEX", () -> status[0] != 0);

            assertEquals(-18, status[0]);
            assertEquals(app.getString(R.string.other_place_login), ShadowToast.getTextOfLatestToast());
            // The token is cleared by the logout this answer causes.
            assertEquals("", UserStore.getUserToken());
            LoginActivity login = AndroidHost.follow(LoginActivity.class);
            // The login screen is opened with isOut set.
            assertTrue(login.getIntent().getBooleanExtra("isOut", false));
            // The phone field is prefilled with the mobile the logout kept.
            assertEquals("13911113333", ((TextView) login.findViewById(R.id.user_phone)).getText().toString());
        } finally {
            backend.stop();
        }
    }

    /** Two accounts: A opens a space with B and posts an entry into it; B's next delta, stored by IncrementHandler, holds the entry, the space and A. */
    @Test
    public void entryPostedByOneAccountIsStoredForTheOther() {
        Backend backend = AndroidHost.startBackend();
        try {
            signUp(backend, "13911114444", "secretA");
            signUp(backend, "13911115555", "secretB");
            logIn("13911114444", "secretA");
            // A's uid, which B's rows must show as publisher, space friend and contact.
            String uidA = UserStore.getUserId();
            // as NewBuildHouseActivity asks for a space with a friend known by mobile
            String houseId = new JsonObjectWrapper(call(HTTP_REQUEST.HOUSE_BUILD, params("uid", uidA, "friend_mobile", "13911115555",
                    "house_name", "ours", "request_message", "hi", "screen_lock_status", "1", "comment_show_status", "1")))
                    .getData().getString("houseId");
            // an entry published into that space, uploaded as the app does
            Node entry = new Node();
            entry.setContent("sunrise at the pier");
            entry.setNode_type(0);
            // Puts the entry in the space just built.
            entry.setFrom_house(houseId);
            // Saved locally first; the save gives the native id used to find the row after upload.
            NodeCache.getInstance(app).save(entry);
            final int[] uploaded = new int[1];
            // The upload sends the entry converted to WMNode.
            NodeRequestHelper.uploadNode(ModelConverter.toWMNode(app, entry), new NodeRequestHelper.NodeUploadCallback() {
                @Override
                public void onStarted() {
                }

                @Override
                public void onResult(int state, String msg) {
                    // uploaded[0] stays 0 until onResult; 1 is the success asserted next.
                    uploaded[0] = state;
                }
            });
            AndroidHost.waitFor("NODE_BUILD", () -> uploaded[0] != 0);
            assertEquals(1, uploaded[0]);
            // The server id is read from the local row, so the upload must have written it back
            // there.
            String nodeId = NodeCache.getInstance(app).findByNativeId(entry.getNative_id()).getNode_id();
            // A logs out before B logs in, so UserStore switches to B's user.
            logOut();

            logIn("13911115555", "secretB");
            final String[] lastDate = new String[1];
            // B's sync answer is fed to runIncrement as a string, the way the sync services feed
            // it.
            new IncrementHandler(app).runIncrement(call(HTTP_REQUEST.INCREMENT_UPDATE, new Params()).toString(), r -> lastDate[0] = r);

            // Anything but "-1" means B's delta had content.
            assertFalse("-1".equals(lastDate[0]));
            Node seen = NodeCache.getInstance(app).findByNodeId(nodeId);
            assertEquals("sunrise at the pier", seen.getContent());
            assertEquals(uidA, seen.getPublish_uid());
            House house = HouseCache.getInstance(app).findById(houseId);
            // From B's side the space's friend is A.
            assertEquals(uidA, house.getFriend_uid());
            // 0: B has not confirmed the space A asked for.
            assertEquals(0, house.getConfirm_status().intValue());
            assertEquals("13911114444", ContactsDbHelper.getInstance(app).findByFriendUid(uidA).getMobile());
            // One message in the space, the one made when A's entry was published into it.
            assertEquals(1, NodeMsgDbHelper.getInstance(app).listByHouse(houseId).size());
        } finally {
            backend.stop();
        }
    }
}
