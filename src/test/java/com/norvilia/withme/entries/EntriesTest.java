/*
 * Drives the app's screens as a user would, from home to editor, detail pager, share, import,
 * tags, comments and voice notes, against a fresh Backend per test, then checks the result both on
 * this phone (NodeCache and the other helpers) and on the server. setUp starts the backend, serves
 * bound services and media, and signs up account A; each test then calls signIn() (some call
 * befriendB() first), and tearDown settles the host before stopping the backend. Screens are
 * reached by tapping views and following the started activity with AndroidHost.follow; finished
 * screens are closed with returnResult so their results reach the caller. Server state is read
 * with raw HTTP through call() and mine(), usually a sync with an empty last_date, which returns
 * everything the account has.
 */
package com.norvilia.withme.entries;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvilia.dblib.android.Node;
import com.norvilia.dblib.android.Photo;
import com.norvilia.withme.AndroidHost;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UrlConfig;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.common2.UuidGenerator;
import com.norvilia.withme.db.CommentDbHelper;
import com.norvilia.withme.db.ContactsDbHelper;
import com.norvilia.withme.db.HouseCache;
import com.norvilia.withme.db.NodeCache;
import com.norvilia.withme.db.NodePhotoDbHelper;
import com.norvilia.withme.http.RequestSigner;
import com.norvilia.withme.model.ImageInfo;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.module.app.base.BaseListAdapter;
import com.norvilia.withme.module.app.support.FileCache;
import com.norvilia.withme.module.audio.VoicePlayer;
import com.norvilia.withme.module.crop.PicCropActivity;
import com.norvilia.withme.module.detailFix.DetailSnapshotActivity;
import com.norvilia.withme.module.detailFix.FixDetailActivity;
import com.norvilia.withme.module.detailFix.NewTagBuildActivity;
import com.norvilia.withme.module.detailFix.details.AlbumsDetailFragment;
import com.norvilia.withme.module.detailFix.details.NodeMsgDetailFragment;
import com.norvilia.withme.module.home.ContactMenuFragment;
import com.norvilia.withme.module.home.HomePageActivity;
import com.norvilia.withme.module.home.PersonMenuFragment;
import com.norvilia.withme.module.imports.ImportPhotoActivity;
import com.norvilia.withme.module.map.MapActivity;
import com.norvilia.withme.module.publish.PhotosSelectActivity;
import com.norvilia.withme.module.publish.PublishTimeLineActivity;
import com.norvilia.withme.module.publish.dialog.CountdownDialog;
import com.norvilia.withme.module.publish.dialog.PublishStatusDialog;
import com.norvilia.withme.module.publish.view.ContentFormatter;
import com.norvilia.withme.module.share.ShareHomeActivity;
import com.norvilia.withme.module.share.ShareReceiverActivity;
import com.norvilia.withme.module.timeline.TimeHomeFragment;
import com.norvilia.withme.module.timeline.adapter.item.AlbumTimeItem;
import com.norvilia.withme.module.timeline.adapter.item.AudioTimeItem;
import com.norvilia.withme.module.timeline.house.HouseActivity;
import com.norvilia.withme.module.travel.TimeTravelActivity;
import com.norvilia.withme.module.upload.nodeupload.NodeRequestHelper;
import com.norvilia.withme.request.NATIVE_REQUEST;
import com.norvilia.withme.request.RequestParams;
import com.norvilia.withme.request.ResultCallback;
import com.norvilia.withme.ui.imageview.CropImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import backend.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Entries published, edited, shown, tagged, shared, imported; time travel; voice notes. */
@RunWith(RobolectricTestRunner.class)
public class EntriesTest {
    /**
     * Milliseconds in a day, 86,400,000; used to date gallery photos in the past.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * A is the account on this phone; B is the friend, who exists only on the server.
     */
    private static final String A = "13800000011";
    private static final String B = "13800000012";
    /**
     * One password for both accounts; it always goes out as its md5.
     */
    private static final String PWD = "secret1";
    private Backend backend;
    /**
     * Home screen of the signed-in A; null until signIn() runs.
     */
    private HomePageActivity home;

    @Before
    public void setUp() {
        backend = AndroidHost.startBackend();
        AndroidHost.serveBoundServices();
        AndroidHost.serveMedia();
        AndroidHost.signUp(backend, A, PWD);
    }

    /** A signs in on this phone: home. */
    private void signIn() {
        // Every test that touches the UI calls this first; the helpers below read home.
        home = AndroidHost.signIn(backend, A, PWD);
    }

    /** Before A signs in here: B signs up, A's other phone asks B for a space (B remarked "Bea"), B's phone confirms. Returns B's login. */
    private String befriendB() {
        AndroidHost.signUp(backend, B, PWD);
        // Both logins are raw HTTP, so this phone has not signed in yet.
        String a = login(A);
        String b = login(B);
        // A's other phone builds the space with B's mobile and remarks B as "Bea", the name the
        // share and friends lists show.
        JsonObject house = call(a, "house/build", "friend_mobile", B, "friend_remark", "Bea");
        // B confirms with the id from A's answer, so the space is confirmed by the time this phone
        // syncs.
        call(b, "house/request/confirm", "house_id", house.get("houseId").getAsString());
        return b;
    }

    private static String login(String mobile) {
        // No token on a login; the answer's userToken is returned for later calls.
        return call(null, "user/login", "mobile", mobile, "password", RequestSigner.md5(PWD), "nation_code", "86").get("userToken").getAsString();
    }

    @After
    public void tearDown() {
        // AndroidHost.settle runs first, while the backend is still up.
        AndroidHost.settle();
        backend.stop();
    }

    // ---- helpers ----

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        // Breadth-first over the activity's fragments and their child fragments; the first
        // instance of cls wins, and an AssertionError is thrown if none exists.
        List<Fragment> todo = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        while (!todo.isEmpty()) {
            Fragment f = todo.remove(0);
            // Fragment lists can hold null slots.
            if (f == null) continue;
            if (cls.isInstance(f)) return (T) f;
            // Child lists are added only when not null.
            if (f.getChildFragmentManager().getFragments() != null) todo.addAll(f.getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** A finger's tap: down, then up. */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, sharing down time t and 50 ms apart; uses touch events,
        // where performClick would skip them.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static EditText firstEditText(View view) {
        // Depth-first, in child order: the first EditText found is returned, or null.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText e = firstEditText(((ViewGroup) view).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** Types into the editor's text row where its cursor is, as a keyboard would (the cursor then stands after the text). */
    private static void type(PublishTimeLineActivity publish, String text) {
        // The first EditText under edit_list, the editor's text row.
        EditText edit = firstEditText(publish.findViewById(R.id.edit_list));
        // Inserting at selectionStart leaves the cursor after the new text, so a second call
        // appends, as the edit test relies on.
        edit.getText().insert(edit.getSelectionStart(), text);
    }

    /** Closes a finished activity, whose result the host hands to the activity that started it for one, as Android does. */
    private static void returnResult(Activity finished) {
        // Fails when the screen did not finish itself.
        assertTrue(finished.isFinishing());
        AndroidHost.closeFinished();
    }

    /** One request to the server with the login of this phone's account, as its other phone would send it; returns the answer's data. */
    private static JsonObject mine(String path, String... kv) {
        return call(UserStore.getUserToken(), path, kv);
    }

    /** One request to the server with this login (another phone's), as its app would send it; returns the answer's data, fails on another status. */
    private static JsonObject call(String token, String path, String... kv) {
        // Builds a form body of URL-encoded UTF-8 pairs: ("a", "x y", "b", "1") gives "a=x+y&b=1";
        // the loop guard drops an odd trailing key.
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i + 1 < kv.length; i += 2) {
                form.append(form.length() == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            // Uses the API root the app reads from UrlConfig, so the request reaches the same
            // backend.
            HttpURLConnection c = (HttpURLConnection) new URL(UrlConfig.getApiRoot() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The token header is set only when a token is given; login passes null.
            if (token != null) c.setRequestProperty("token", token);
            try (OutputStream os = c.getOutputStream()) {
                os.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            JsonObject answer = JsonParser.parseString(new String(read(c.getInputStream()), StandardCharsets.UTF_8)).getAsJsonObject();
            // Any status but 200 fails with the path and the whole answer.
            assertEquals(path + ": " + answer, 200, answer.get("status").getAsInt());
            // A data field that is not an object (null, an array) gives an empty object, so
            // callers can always read from the result.
            return answer.get("data").isJsonObject() ? answer.getAsJsonObject("data") : new JsonObject();
        } catch (IOException e) {
            // IOException becomes unchecked, so test helpers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Copies until read returns -1; the stream is closed by try-with-resources.
            for (int n; (n = is.read(buf)) > 0; ) bos.write(buf, 0, n);
            return bos.toByteArray();
        }
    }

    /** The server's entries of this account, as a sync from scratch brings them. */
    private static JsonArray serverNodes() {
        // An empty last_date asks for everything, so the array holds every entry the account has.
        return mine("increment/update", "last_date", "").getAsJsonArray("node");
    }

    private static List<Node> timeline(Activity activity) {
        // The tests take index 0 of this list as the entry just published or imported.
        return NodeCache.getInstance(activity).listTimeline(-1, -1);
    }

    /** The round button of home's timeline, tapped: the publish screen. */
    private PublishTimeLineActivity openPublish() {
        // Taps through touch events: the same button also answers a long hold with a voice
        // recording (see voiceNoteHeldOnHomeIsSent).
        tap(fragment(home, TimeHomeFragment.class).getView().findViewById(R.id.time_build));
        return AndroidHost.follow(PublishTimeLineActivity.class);
    }

    /** Picks these photos, the whole gallery, through the editor's photo button. */
    private static void pickPhotos(PublishTimeLineActivity publish, File... photos) {
        publish.findViewById(R.id.input_photo).performClick();
        PhotosSelectActivity picker = AndroidHost.follow(PhotosSelectActivity.class);
        GridView grid = picker.findViewById(R.id.grid);
        // Waits until the adapter holds exactly these photos and the grid shows one more cell than
        // there are photos.
        AndroidHost.waitFor("the gallery", () -> showsGallery(grid.getAdapter(), photos) && grid.getChildCount() > photos.length);
        // Clicks start at cell 1, past the extra cell the wait counts, and pick each photo once.
        for (int i = 1; i <= photos.length; i++) grid.getChildAt(i).performClick();
        // Confirms the selection; the picker finishes, and returnResult hands its result to the
        // editor.
        picker.findViewById(R.id.action_text_menu).performClick();
        returnResult(picker);
    }

    /** Whether the list shows the gallery as it is now (these photos), not a list kept from before. */
    @SuppressWarnings("unchecked")
    private static boolean showsGallery(Adapter adapter, File... photos) {
        // Lists with header rows wrap the real adapter.
        if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        List<ImageInfo> items = ((BaseListAdapter<ImageInfo>) adapter).getItems();
        // A count other than the expected photos, or no list yet, means the gallery is not loaded
        // or is an earlier one.
        if (items == null || items.size() != photos.length) return false;
        Set<String> paths = new HashSet<>();
        for (File photo : photos) paths.add(photo.getPath());
        // Every item's path must be one of the expected files.
        for (ImageInfo item : items) if (!paths.contains(item.path)) return false;
        return true;
    }

    /** Publishes an entry (text, then these photos, the whole gallery) through home's button and the editor; returns it once the server has it. */
    private Node publish(String text, File... photos) {
        PublishTimeLineActivity publish = openPublish();
        type(publish, text);
        // Photos are picked after the text, so their tags follow it in the content.
        if (photos.length > 0) pickPhotos(publish, photos);
        // The action-bar button saves.
        publish.findViewById(R.id.action_text_menu).performClick();
        // Done once the newest local entry has a server id, so NODE_BUILD has answered.
        AndroidHost.waitFor("NODE_BUILD", () -> !timeline(publish).isEmpty() && timeline(publish).get(0).getNode_id() != null);
        AndroidHost.waitFor("the editor to close", publish::isFinishing);
        // Closes the editor so home is on top again.
        AndroidHost.closeFinished();
        return timeline(home).get(0);
    }

    /** Home's left menu -> import: the gallery (these photos, of one day) shown, its day selected and imported; returns once every photo entry is on the server. */
    private void importTheDay(File... photos) {
        fragment(home, PersonMenuFragment.class).getView().findViewById(R.id.menu_import).performClick();
        ImportPhotoActivity imports = AndroidHost.follow(ImportPhotoActivity.class);
        ListView days = imports.findViewById(android.R.id.list);
        AndroidHost.waitFor("the gallery's day", () -> showsGallery(days.getAdapter(), photos) && days.getChildCount() > 1);
        // Selects the first day in the list; the wait counts more than one child, not one per
        // photo.
        days.getChildAt(0).findViewById(R.id.title_select).performClick();
        imports.findViewById(R.id.action_text_menu).performClick();
        // Polls the server's sync until it holds one photo per imported file.
        AndroidHost.waitFor("the import uploaded", () -> mine("increment/update", "last_date", "").getAsJsonArray("photos").size() == photos.length);
    }

    /** The row of home's timeline that shows this text, clicked: the detail pager. */
    private FixDetailActivity openDetailFromHome(String text) {
        ListView list = fragment(home, TimeHomeFragment.class).getView().findViewById(android.R.id.list);
        AndroidHost.waitFor("the entry on home's timeline", () -> rowShowing(list, text) != null);
        // Clicks content_container in the row, where the row opens its detail.
        rowShowing(list, text).findViewById(R.id.content_container).performClick();
        FixDetailActivity detail = AndroidHost.follow(FixDetailActivity.class);
        // The detail's action bar turning visible marks the pager as ready.
        AndroidHost.waitFor("the detail's bar", () -> detail.findViewById(R.id.detail_actionbar).getVisibility() == View.VISIBLE);
        return detail;
    }

    /**
     * Looks only at rows on screen; adapterRow also builds rows that are off screen.
     */
    private static View rowShowing(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (showsText(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    private static boolean showsText(View view, String text) {
        // Matches any TextView in the tree that contains the text, not only an exact match.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Clicks the row of the latest dialog (a MoreFunctionDialog) titled so. */
    private static void clickDialogItem(int titleRes) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title is read in the dialog's own context, so the string matches what its rows show.
        String title = dialog.getContext().getString(titleRes);
        ViewGroup items = dialog.findViewById(R.id.list_container);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (showsText(items.getChildAt(i), title)) {
                // The first matching row is clicked and the search stops; no match throws.
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    // ---- publishing ----

    /** Home's button -> editor: text, a gallery photo and the device's location (MapActivity) -> save: stored locally, photo uploaded (Qiniu replacement), NODE_BUILD on the server with all three; home lists it as an entry with its text. */
    @Test
    public void publishTextPhotoAndPlaceFromHome() throws IOException {
        signIn();
        // A 640x480 photo dated a day back, so it lands in the gallery's past.
        File photo = AndroidHost.addGalleryImage("sea.jpg", 640, 480, System.currentTimeMillis() - DAY);
        PublishTimeLineActivity publish = openPublish();
        type(publish, "by the sea");
        pickPhotos(publish, photo);
        publish.findViewById(R.id.input_location).performClick();
        MapActivity map = AndroidHost.follow(MapActivity.class);
        // Runs the main looper's queued tasks before the map's confirm is tapped.
        ShadowLooper.idleMainLooper();
        map.findViewById(R.id.action_text_menu).performClick();
        returnResult(map);

        publish.findViewById(R.id.action_text_menu).performClick();
        // Exactly one local entry with a server id: the save went through NODE_BUILD once.
        AndroidHost.waitFor("NODE_BUILD", () -> timeline(publish).size() == 1 && timeline(publish).get(0).getNode_id() != null);
        ListView list = fragment(home, TimeHomeFragment.class).getView().findViewById(android.R.id.list);
        AndroidHost.waitFor("the entry's row with its text on home's timeline", () -> rowShowing(list, "by the sea") != null);

        Node node = timeline(publish).get(0);
        List<Photo> photos = NodePhotoDbHelper.getInstance(publish).listPhotosByNodeId(node.getNative_id());
        assertEquals(1, photos.size());
        JsonObject sent = mine("increment/update", "last_date", "").getAsJsonArray("node").get(0).getAsJsonObject();
        assertEquals(node.getNode_id(), sent.get("nodeId").getAsString());
        // The text comes first, then a photo tag of the form ContentFormatter parses.
        assertTrue(sent.get("content").getAsString(), sent.get("content").getAsString().startsWith("by the sea<%= photo["));
        assertEquals(30.0, sent.get("latitude").getAsDouble(), 1e-9);
        assertEquals(120.0, sent.get("longitude").getAsDouble(), 1e-9);
        String address = sent.getAsJsonArray("photos").get(0).getAsJsonObject().get("address").getAsString();
        // The bytes downloaded from the photo's address equal the gallery file, so the file was
        // uploaded unchanged.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), read(new URL(address).openStream()));
        AndroidHost.waitFor("the editor to close", publish::isFinishing);
    }

    // ---- editing and deleting ----

    /** Home's timeline -> detail -> more -> edit: the editor saves NODE_EDIT; more -> delete: NODE_DEL, status 98 here, 99 on the server. */
    @Test
    public void editThenDeleteFromTheDetail() {
        signIn();
        Node node = publish("first words");
        FixDetailActivity detail = openDetailFromHome("first words");

        detail.findViewById(R.id.bottom_item_more).performClick();
        // Picks the row titled with the edit string from the more dialog.
        clickDialogItem(R.string.edit);
        PublishTimeLineActivity editor = AndroidHost.follow(PublishTimeLineActivity.class);
        // The cursor stands after the existing text, so the typed text appends.
        type(editor, ", then more");
        editor.findViewById(R.id.action_text_menu).performClick();
        // Polls the server until the content is the edited text.
        AndroidHost.waitFor("NODE_EDIT", () -> serverNodes().get(0).getAsJsonObject().get("content").getAsString().equals("first words, then more"));
        AndroidHost.waitFor("the editor to close", editor::isFinishing);
        AndroidHost.closeFinished();
        // The local row, found by native id, holds the edit as well.
        assertEquals("first words, then more", NodeCache.getInstance(detail).findByNativeId(node.getNative_id()).getContent());

        detail.findViewById(R.id.bottom_item_more).performClick();
        clickDialogItem(R.string.delete);
        // Confirms the delete in the message dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_sure).performClick();
        AndroidHost.waitFor("NODE_DEL", () -> NodeCache.getInstance(detail).findByNativeId(node.getNative_id()).getStatus() == 98);
        assertEquals(99, serverNodes().get(0).getAsJsonObject().get("status").getAsInt());
        AndroidHost.waitFor("the detail to close", detail::isFinishing);
    }

    // ---- importing photos ----

    /** Home's left menu -> import: a gallery day selected and imported (IMPORT_PHOTO): a photo entry here, uploaded and built on the server. */
    @Test
    public void importGalleryPhotosIntoTheTimeline() throws IOException {
        signIn();
        // Dated three days back, so the import offers it as its own day.
        File photo = AndroidHost.addGalleryImage("park.jpg", 800, 600, System.currentTimeMillis() - 3 * DAY);
        importTheDay(photo);

        AndroidHost.waitFor("the imported entry's server id", () -> timeline(home).size() == 1 && timeline(home).get(0).getNode_id() != null);
        Node node = timeline(home).get(0);
        // Imported photo entries get type 1, where the text entries built in this file use 0.
        assertEquals(1, node.getNode_type().intValue());
        JsonObject sent = serverNodes().get(0).getAsJsonObject();
        assertEquals(1, sent.get("type").getAsInt());
        String address = sent.getAsJsonArray("photos").get(0).getAsJsonObject().get("address").getAsString();
        // The server's photo bytes equal the gallery file.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), read(new URL(address).openStream()));
    }

    // ---- time travel ----

    /** Home's timeline bar -> time travel: a card of an entry with a photo, its text shown; the table opens its detail. */
    @Test
    public void timeTravelShowsAPhotoEntry() {
        signIn();
        File hill = AndroidHost.addGalleryImage("hill.jpg", 640, 480, System.currentTimeMillis() - DAY);
        publish("up the hill", hill);
        // The travel button sits in the timeline fragment's bar.
        fragment(home, TimeHomeFragment.class).getView().findViewById(R.id.action_travel).performClick();
        TimeTravelActivity travel = AndroidHost.follow(TimeTravelActivity.class);
        TextView content = travel.findViewById(R.id.node_content);
        // Waits until a card shows the entry's text.
        AndroidHost.waitFor("a travel card", () -> content.getText().toString().contains("up the hill"));

        // The pager is clicked before the detail button.
        travel.findViewById(R.id.travel_viewpager).performClick();
        travel.findViewById(R.id.node_detail).performClick();
        // Following FixDetailActivity is the check: it throws if the detail did not open.
        AndroidHost.follow(FixDetailActivity.class);
    }

    // ---- photo picker ----

    /** The picker as the profile opens it (single, crop): a gallery photo tapped -> PicCropActivity -> sure: the crop's file comes back to the caller. */
    @Test
    public void pickOnePhotoAndCropIt() {
        signIn();
        File face = AndroidHost.addGalleryImage("face.jpg", 600, 600, System.currentTimeMillis() - DAY);
        // Opened directly with crop set and crop_type 0, the extras the picker reads for a single
        // cropped photo.
        Intent intent = new Intent(home, PhotosSelectActivity.class).putExtra("crop", true).putExtra("crop_type", 0);
        PhotosSelectActivity picker = AndroidHost.open(intent);
        GridView grid = picker.findViewById(R.id.grid);
        AndroidHost.waitFor("the gallery", () -> showsGallery(grid.getAdapter(), face) && grid.getChildCount() > 1);
        // Cell 1 is the only photo; cell 0 is the extra cell also seen in pickPhotos.
        grid.getChildAt(1).performClick();

        PicCropActivity crop = AndroidHost.follow(PicCropActivity.class);
        CropImageView image = crop.findViewById(R.id.cropimageview);
        // A drawable in the crop view means the photo has loaded.
        AndroidHost.waitFor("the photo in the crop view", () -> image.getDrawable() != null);
        crop.findViewById(R.id.sure).performClick();
        returnResult(crop);

        assertTrue(picker.isFinishing());
        // The picker's result carries the cropped file's path in its data.
        File cropped = new File(Shadows.shadowOf(picker).getResultIntent().getData().getPath());
        assertTrue(cropped.getPath(), cropped.length() > 0);
        // The file decodes as a bitmap, so an image was written, not just bytes.
        assertNotNull(BitmapFactory.decodeFile(cropped.getPath()));
    }

    // ---- tags ----

    /** Detail -> tag: two tags typed and finished: shown back on the detail, TAG_APPEND and NODE_TAG_BIND on the server. */
    @Test
    public void tagAnEntryFromItsDetail() {
        signIn();
        Node node = publish("tagged day");
        FixDetailActivity detail = openDetailFromHome("tagged day");
        detail.findViewById(R.id.bottom_item_tag).performClick();
        NewTagBuildActivity tags = AndroidHost.follow(NewTagBuildActivity.class);
        ((EditText) tags.findViewById(R.id.edit_text)).setText("sea sunset ");
        tags.findViewById(R.id.action_text_menu).performClick();
        returnResult(tags);

        // Two tag bindings on the server mean both tags were bound.
        AndroidHost.waitFor("NODE_TAG_BIND", () -> mine("increment/update", "last_date", "").getAsJsonArray("nodeTags").size() == 2);
        JsonObject sync = mine("increment/update", "last_date", "");
        Set<String> names = new HashSet<>();
        for (JsonElement t : sync.getAsJsonArray("tags")) names.add(t.getAsJsonObject().get("tagName").getAsString());
        assertEquals(new HashSet<>(Arrays.asList("sea", "sunset")), names);
        // The first binding points at this entry's server id.
        assertEquals(node.getNode_id(), sync.getAsJsonArray("nodeTags").get(0).getAsJsonObject().get("nodeId").getAsString());
        // The detail pager shows the new tag.
        assertTrue(showsText(detail.findViewById(R.id.viewpager), "sunset"));
    }

    // ---- sharing ----

    /** Detail -> share -> receivers: friend Bea picked, sent: NODE_SHARE, B's phone gets the entry; again to QQ: THIRD_SHARE, the QQ stand-in answers cancelled. */
    @Test
    public void shareAnEntryToAFriendThenToQQ() {
        // B is befriended before A signs in here, so this phone's first sync already has the
        // space.
        String b = befriendB();
        signIn();
        publish("for you");
        FixDetailActivity detail = openDetailFromHome("for you");

        ShareHomeActivity share = openShare(detail, "Bea");
        share.findViewById(R.id.send).performClick();
        AndroidHost.waitFor("NODE_SHARE", () -> {
            // Reads B's sync with B's token: the share is checked from B's side.
            JsonArray nodes = call(b, "increment/update", "last_date", "").getAsJsonArray("node");
            return nodes.size() == 1 && nodes.get(0).getAsJsonObject().get("content").getAsString().equals("for you");
        });
        // The share screen finishes after sending.
        AndroidHost.waitFor("the share screen to close", share::isFinishing);

        // Second share goes to the third-party receiver row, found by its string.
        ShareHomeActivity toQQ = openShare(detail, share.getString(R.string.share_receiver_qq));
        toQQ.findViewById(R.id.send).performClick();
        // The share ends with the cancel_share toast from that receiver.
        AndroidHost.waitFor("the QQ stand-in's answer", () -> toQQ.getString(R.string.cancel_share).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The detail's share button -> the share screen -> its receiver picker: the row showing this name picked. */
    private static ShareHomeActivity openShare(FixDetailActivity detail, String receiver) {
        detail.findViewById(R.id.bottom_item_share).performClick();
        ShareHomeActivity share = AndroidHost.follow(ShareHomeActivity.class);
        share.findViewById(R.id.share_who).performClick();
        ShareReceiverActivity receivers = AndroidHost.follow(ShareReceiverActivity.class);
        ListView list = receivers.findViewById(android.R.id.list);
        AndroidHost.waitFor("the receivers", () -> rowShowing(list, receiver) != null);
        rowShowing(list, receiver).performClick();
        // Picking a row may finish the picker by itself; otherwise its confirm button is tapped.
        if (!receivers.isFinishing()) receivers.findViewById(R.id.action_text_menu).performClick();
        returnResult(receivers);
        return share;
    }

    // ---- long picture ----

    /** Detail -> more -> long picture -> sure: the picture saved as an image file and handed to the gallery's scanner; the share screen's long-picture tab sends it to the QQ stand-in (cancelled). */
    @Test
    public void longPictureSavedThenSharedToQQ() {
        signIn();
        publish("a long day");
        FixDetailActivity detail = openDetailFromHome("a long day");
        detail.findViewById(R.id.bottom_item_more).performClick();
        clickDialogItem(R.string.long_pic_save);
        DetailSnapshotActivity snapshot = AndroidHost.follow(DetailSnapshotActivity.class);
        // The snapshot layout shows the entry's text before saving.
        assertTrue(showsText(snapshot.findViewById(R.id.snapshot_layout), "a long day"));
        snapshot.findViewById(R.id.action_text_menu).performClick();

        // The toast's fixed prefix; the saved file's path follows it.
        String saved = "保存成功! 图片保存在:";
        AndroidHost.waitFor("the picture saved", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(saved));
        // The path is whatever follows the prefix.
        File picture = new File(ShadowToast.getTextOfLatestToast().substring(saved.length()));
        assertNotNull(BitmapFactory.decodeFile(picture.getPath()));
        // Takes the last media-scan broadcast sent, through reduce, in case earlier ones exist.
        Intent scan = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).reduce((x, y) -> y).get();
        assertEquals(picture.getPath(), scan.getData().getPath());

        detail.findViewById(R.id.bottom_item_share).performClick();
        ShareHomeActivity share = AndroidHost.follow(ShareHomeActivity.class);
        // Switches to the long-picture tab before tapping the share target.
        share.findViewById(R.id.long_pic_share).performClick();
        share.findViewById(R.id.share_qq).performClick();
        AndroidHost.waitFor("the QQ stand-in's answer", () -> share.getString(R.string.cancel_share).equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- voice notes ----

    /** Home's round button held 5 s then let go: RecordDialog records through AudioRecorder (silence here), AudioSendDialog offers the 4 s note, sending uploads it and builds an audio entry, which home lists with its length; a hold under 2 s gives no note. */
    @Test
    public void voiceNoteHeldOnHomeIsSent() {
        signIn();
        View button = fragment(home, TimeHomeFragment.class).getView().findViewById(R.id.time_build);
        // One second is under the two-second minimum, so no note is kept.
        hold(button, 1);
        // The recording popup closing marks the short hold as refused.
        AndroidHost.waitFor("the short recording refused", () -> !Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // No send dialog came up.
        assertNull(ShadowDialog.getLatestDialog());
        hold(button, 5); // the recording starts after the 300 ms long press: 4.9 s
        AndroidHost.waitFor("the send dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog send = ShadowDialog.getLatestDialog();
        // 4.9 s of recording shows as whole seconds, "4".
        assertEquals("4", ((TextView) send.findViewById(R.id.audio_duration)).getText().toString());
        send.findViewById(R.id.sure).performClick();

        ListView list = fragment(home, TimeHomeFragment.class).getView().findViewById(android.R.id.list);
        AndroidHost.waitFor("the voice note on home's timeline", () -> audioRow(list) != null);
        // The server entry built from the note has activeNode 2.
        assertEquals(2, serverNodes().get(0).getAsJsonObject().get("activeNode").getAsInt());
        // The row shows the seconds with the double-prime sign after them.
        assertEquals("4\u2033", ((TextView) audioRow(list).findViewById(R.id.duration)).getText().toString());
    }

    /** A finger on the view for this long, as a person holds a button. */
    private static void hold(View view, int seconds) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advances the main looper's clock by the given seconds, running every task due, so the
        // long press fires during the hold.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        // Up takes the clock after the hold, so the gesture spans it.
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** A voice note from A's other phone (its bytes uploaded, an audio entry built) reaches home's timeline by the app's sync; its play button downloads it (AudioDownloader) and plays it (VoicePlayer). */
    @Test
    public void voiceNoteFromTheOtherPhonePlaysOnHome() throws IOException {
        signIn();
        byte[] note = new byte[16000]; // four seconds of the recorder's frames
        // Asks the server for one upload token of type 3; its "photo" field is the key the file is
        // stored under.
        JsonObject token = mine("token/generate", "size", "1", "type", "3").getAsJsonArray("tokens").get(0).getAsJsonObject();
        String key = token.get("photo").getAsString();
        // Uploads the raw bytes to the backend's upload endpoint with that key and token.
        HttpURLConnection up = (HttpURLConnection) new URL(UrlConfig.getApiRoot() + "upload?key=" + key + "&token=" + token.get("token").getAsString()).openConnection();
        up.setDoOutput(true);
        try (OutputStream os = up.getOutputStream()) {
            os.write(note);
        }
        assertEquals(200, up.getResponseCode());
        // Builds the audio entry as the other phone would: empty content, active_node 2, one
        // attachment of type 3 at the uploaded key with attach_size 4.
        mine("node/build", "build_type", "1", "json", "[{\"content\":\"\",\"active_node\":2,\"node_photo\":[{\"type\":3,\"video_addr\":\"" + key + "\",\"attach_size\":4}]}]");
        // The app's audio cache folder, where the download is expected to land.
        File audios = new File(FileCache.getInstance(home).getAudiosPath());

        home.refreshUploadStatus();
        ListView list = fragment(home, TimeHomeFragment.class).getView().findViewById(android.R.id.list);
        AndroidHost.waitFor("the voice note on home's timeline", () -> audioRow(list) != null);
        // The play icon starts the download and then the playback.
        audioRow(list).findViewById(R.id.angel_play_icon).performClick();
        AndroidHost.waitFor("the note playing", () -> {
            // Done once a non-empty file in the cache is the one playing.
            for (File f : audios.listFiles()) if (f.length() > 0 && VoicePlayer.isPlayingPath(f.getPath())) return true;
            return false;
        });
        File played = null;
        // Keeps the file VoicePlayer reports as playing.
        for (File f : audios.listFiles()) if (VoicePlayer.isPlayingPath(f.getPath())) played = f;
        // The played file holds exactly the uploaded bytes.
        assertArrayEquals(note, Files.readAllBytes(played.toPath()));
    }

    private static View audioRow(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof AudioTimeItem) return list.getChildAt(i);
        }
        return null;
    }

    // ---- the rules the features rest on ----

    /** ContentFormatter: photo tags split the content into text and photo items (a text item around and between them); the items' texts join back to the content; toContent puts a line break for each photo; a tag without four digits stays text. */
    @Test
    public void contentTagsToItemsAndBack() {
        String content = "morning<%= photo[0001] %><%= photo[0002] %>evening";
        List<ContentFormatter.ContentNode> items = ContentFormatter.parse(content);
        StringBuilder kinds = new StringBuilder();
        StringBuilder joined = new StringBuilder();
        for (ContentFormatter.ContentNode item : items) {
            // Picture items are written as P plus their four-digit sign; text items as T.
            kinds.append(item.type == ContentFormatter.ContentNode.TYPE_PICTURE ? "P" + item.sign : "T").append(' ');
            joined.append(item.getText());
        }
        // Five items: text, photo, an empty text between the two tags, photo, text.
        assertEquals("T P0001 T P0002 T ", kinds.toString());
        // Joining the item texts gives the content back, tags included.
        assertEquals(content, joined.toString());
        // Each photo becomes one line break: "morning" + "\n" + "\n" + "evening"; the empty middle
        // text adds nothing.
        assertEquals("morning\n\nevening", ContentFormatter.toContent(content));

        List<ContentFormatter.ContentNode> leading = ContentFormatter.parse("<%= photo[0003] %>");
        // A lone tag still gets an empty text item before and after it: three items.
        assertEquals(3, leading.size());
        assertEquals("0003", leading.get(1).sign);
        List<ContentFormatter.ContentNode> broken = ContentFormatter.parse("<%= photo[12] %>x");
        // "12" has two digits, so the whole string stays one text item.
        assertEquals(1, broken.size());
        assertEquals("<%= photo[12] %>x", broken.get(0).getText());
    }

    /** NodeRequestHelper: the same entry sent twice at once waits in the queue of its native id; the server builds it once and both callers hear success. */
    @Test
    public void oneEntryUploadedTwiceAtOnceIsBuiltOnce() {
        signIn();
        Node local = new Node();
        // A fresh native id, the key the upload queue groups by.
        local.setNative_id(UuidGenerator.randomUuid());
        local.setContent("twice");
        local.setTimestamp(System.currentTimeMillis());
        local.setNode_type(0);
        RequestParams params = new RequestParams();
        params.put("node", new WMNode(local));
        final Node[] saved = new Node[1];
        // NATIVE_REQUEST.NODE_BUILD saves locally and hands the saved Node back as data[0].
        NATIVE_REQUEST.NODE_BUILD.execute(params, new ResultCallback() {
            @Override
            public void onResult(int status, Object... data) {
                saved[0] = (Node) data[0];
            }
        });
        AndroidHost.waitFor("the local save", () -> saved[0] != null);

        final List<Integer> results = new ArrayList<>();
        NodeRequestHelper.NodeUploadCallback callback = new NodeRequestHelper.NodeUploadCallback() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onResult(int state, String msg) {
                results.add(state);
            }
        };
        // Read back as the WMNode model the upload takes.
        WMNode node = NodeCache.getInstance(home).findModelByNativeId(local.getNative_id());
        // The same entry is queued twice, back to back, before either answer arrives.
        NodeRequestHelper.uploadNode(node, callback);
        NodeRequestHelper.uploadNode(node, callback);
        AndroidHost.waitFor("both answers", () -> results.size() == 2);

        assertEquals(Arrays.asList(1, 1), results);
        // One node on the server: the second upload did not build again.
        assertEquals(1, mine("increment/update", "last_date", "").getAsJsonArray("node").size());
        // The server id was written back to the local row.
        assertNotNull(NodeCache.getInstance(home).findByNativeId(local.getNative_id()).getNode_id());
    }

    /** PublishStatusDialog: a publish that fails (server down: no upload token, no NODE_BUILD) shows the failure with retry; retry, with the server back, uploads the photo and builds the entry. */
    @Test
    public void failedUploadIsRetriedFromTheDialog() throws IOException {
        signIn();
        File photo = AndroidHost.addGalleryImage("rain.jpg", 640, 480, System.currentTimeMillis() - DAY);
        PublishTimeLineActivity publish = openPublish();
        type(publish, "rain");
        pickPhotos(publish, photo);
        // The port is kept so the backend restarts where the app already points.
        int port = backend.port();
        // Stopped after the photo is picked and before save, so the upload token request and
        // NODE_BUILD both fail.
        backend.stop();
        publish.findViewById(R.id.action_text_menu).performClick();
        AndroidHost.waitFor("the status dialog", () -> ShadowDialog.getLatestDialog() instanceof PublishStatusDialog);
        Dialog status = ShadowDialog.getLatestDialog();
        // The failure shows when the dialog's button row becomes visible.
        AndroidHost.waitFor("the failure", () -> status.findViewById(R.id.message_dialog_button_layout).getVisibility() == View.VISIBLE);
        // The entry is kept locally without a server id.
        assertNull(timeline(publish).get(0).getNode_id());

        backend.start(port);
        // The dialog's sure button retries.
        status.findViewById(R.id.message_dialog_sure).performClick();
        AndroidHost.waitFor("the retried NODE_BUILD", () -> timeline(publish).get(0).getNode_id() != null);
        JsonObject sent = mine("increment/update", "last_date", "").getAsJsonArray("node").get(0).getAsJsonObject();
        String address = sent.getAsJsonArray("photos").get(0).getAsJsonObject().get("address").getAsString();
        // The retried upload stored the photo's exact bytes.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), read(new URL(address).openStream()));
        AndroidHost.waitFor("the editor to close", publish::isFinishing);
    }

    /** Draft autosave: 5 s after typing, the editor keeps a draft (type 9) on this phone only; back, answered "cancel", drops it. */
    @Test
    public void draftIsAutosavedThenDroppedOnCancel() {
        signIn();
        PublishTimeLineActivity publish = openPublish();
        type(publish, "half a thought");
        // Waits for the autosave row to appear; nothing was saved explicitly.
        AndroidHost.waitFor("the autosave", () -> timeline(publish).size() == 1);
        Node draft = timeline(publish).get(0);
        assertEquals(9, draft.getNode_type().intValue());
        assertEquals("half a thought", draft.getContent());
        // A draft never gets a server id.
        assertNull(draft.getNode_id());

        publish.onBackPressed();
        // Back asks whether to keep the draft; "cancel" answers drop it.
        ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_cancel).performClick();
        AndroidHost.waitFor("the editor to close", publish::isFinishing);
        assertTrue(timeline(publish).isEmpty());
        // The server never received the draft.
        assertEquals(0, mine("increment/update", "last_date", "").getAsJsonArray("node").size());
    }

    /** Offline (no network, server out of reach): saving counts down (CountdownDialog) and closes with the entry kept here unsent; when the network comes back (CONNECTIVITY_CHANGE), it is uploaded. */
    @Test
    public void offlineEntryWaitsThenUploadsWhenTheNetworkReturns() throws IOException {
        signIn();
        PublishTimeLineActivity publish = openPublish();
        // The port is kept for the restart below.
        int port = backend.port();
        backend.stop();
        setNetworks(NetworkInfo.State.DISCONNECTED);
        // The broadcast tells the app's receivers the networks went down.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        type(publish, "no signal");
        publish.findViewById(R.id.action_text_menu).performClick();
        AndroidHost.waitFor("the countdown", () -> ShadowDialog.getLatestDialog() instanceof CountdownDialog);
        AndroidHost.waitFor("the editor to close", publish::isFinishing);
        AndroidHost.closeFinished();
        // The entry stays on this phone without a server id.
        assertNull(timeline(home).get(0).getNode_id());

        // The backend comes back before the network does, so the upload triggered by the broadcast
        // can reach it.
        backend.start(port);
        setNetworks(NetworkInfo.State.CONNECTED);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AndroidHost.waitFor("the upload", () -> timeline(home).get(0).getNode_id() != null);
        // The upload carried the text typed while offline.
        assertEquals("no signal", mine("increment/update", "last_date", "").getAsJsonArray("node").get(0).getAsJsonObject().get("content").getAsString());
    }

    /** The device's networks go down or come back. */
    private static void setNetworks(NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network the ConnectivityManager knows gets the same state through its shadow.
        for (NetworkInfo info : cm.getAllNetworkInfo()) Shadows.shadowOf(info).setConnectionStatus(state);
    }

    // ---- a day's photos ----

    /** Home's timeline -> an imported day's album row -> the pager: the day's photo grid; swiped to the entry's page and back; two photos picked for deletion: NODE_DEL for both, the emptied day leaves the pager with the entry's page. */
    @Test
    public void detailPagerShowsTheAlbumDayAndDeletesItsPhotos() {
        signIn();
        Calendar day = Calendar.getInstance();
        // Five days back at nine o'clock; the two photos, an hour apart, fall on that same day.
        day.add(Calendar.DAY_OF_MONTH, -5);
        day.set(Calendar.HOUR_OF_DAY, 9);
        File dawn = AndroidHost.addGalleryImage("dawn.jpg", 640, 480, day.getTimeInMillis());
        File dusk = AndroidHost.addGalleryImage("dusk.jpg", 640, 480, day.getTimeInMillis() + 3600 * 1000L);
        // The day is imported before the entry is published, so the timeline has an album row and
        // an entry row.
        importTheDay(dawn, dusk);
        publish("today's words");

        ListView list = fragment(home, TimeHomeFragment.class).getView().findViewById(android.R.id.list);
        AndroidHost.waitFor("the album row", () -> albumRow(list) != null);
        albumRow(list).findViewById(R.id.content_container).performClick();
        FixDetailActivity detail = AndroidHost.follow(FixDetailActivity.class);
        ViewPager pager = detail.findViewById(R.id.viewpager);
        // Two pages: the album day and the published entry.
        assertEquals(2, pager.getAdapter().getCount());
        // The album page's index is read, not assumed; 1 - albumPage is the other page.
        int albumPage = pager.getCurrentItem();
        AndroidHost.waitFor("the album's bar", () -> detail.findViewById(R.id.bottom_item_import).getVisibility() == View.VISIBLE);
        AlbumsDetailFragment album = fragment(detail, AlbumsDetailFragment.class);
        ListView grid = album.getView().findViewById(android.R.id.list);
        // Two visible photo cells in the day's grid, one per imported photo.
        AndroidHost.waitFor("the day's photos", () -> photoCells(grid).size() == 2);

        pager.setCurrentItem(1 - albumPage);
        // The entry's page has a share button and no import button.
        AndroidHost.waitFor("the entry's bar", () -> detail.findViewById(R.id.bottom_item_share).getVisibility() == View.VISIBLE
                && detail.findViewById(R.id.bottom_item_import).getVisibility() != View.VISIBLE);
        AndroidHost.waitFor("the entry's page", () -> showsText(pager, "today's words"));
        pager.setCurrentItem(albumPage);
        AndroidHost.waitFor("the album's bar", () -> detail.findViewById(R.id.bottom_item_delete).getVisibility() == View.VISIBLE);

        detail.findViewById(R.id.bottom_item_delete).performClick();
        View operation = album.getView().findViewById(R.id.operationView);
        AndroidHost.waitFor("the selection panel", () -> operation.getVisibility() == View.VISIBLE);
        // Runs queued main-looper work after the panel shows, before the cells are tapped.
        ShadowLooper.idleMainLooper();
        // Tapping each cell selects it for deletion.
        for (View cell : photoCells(grid)) cell.performClick();
        // The panel's title text carries the count 2 of the selected photos.
        assertEquals("删除2张图片", ((TextView) operation.findViewById(R.id.operation_title)).getText().toString());
        album.getView().findViewById(R.id.operation_sure).performClick();
        AndroidHost.waitFor("NODE_DEL", () -> {
            int deleted = 0;
            // Each imported photo is its own entry on the server; both must reach status 99.
            for (JsonElement n : mine("increment/update", "last_date", "").getAsJsonArray("node")) {
                if (n.getAsJsonObject().get("status").getAsInt() == 99) deleted++;
            }
            return deleted == 2;
        });
        // The emptied day drops out of the pager, leaving one page.
        AndroidHost.waitFor("the album's page dropped", () -> pager.getAdapter().getCount() == 1);
        AndroidHost.waitFor("the entry's page", () -> showsText(pager, "today's words"));
        // Only the published entry is left locally.
        assertEquals(1, timeline(home).size());
    }

    private static View albumRow(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof AlbumTimeItem) return list.getChildAt(i);
        }
        return null;
    }

    /** The grid's photo cells on screen. */
    private static List<View> photoCells(ListView grid) {
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            for (int id : new int[]{R.id.layout1, R.id.layout2, R.id.layout3}) {
                View cell = grid.getChildAt(i).findViewById(id);
                if (cell != null && cell.getVisibility() == View.VISIBLE) cells.add(cell.findViewById(R.id.image));
            }
        }
        return cells;
    }

    /** The pager's comment thread, on the space page of an own entry shared with Bea: Bea's comment is shown; replying to it sends COMMENT_INSERT pointing at it; the own reply, tapped and confirmed, is deleted (COMMENT_DEL). */
    @Test
    public void commentThreadRepliedToAndOwnReplyDeleted() {
        String b = befriendB();
        signIn();
        Node node = publish("our trip");
        // B is the only friend, so the first friend's confirmed space is the one built in
        // befriendB.
        String houseId = HouseCache.getInstance(home).findConfirmedByFriend(ContactsDbHelper.getInstance(home).getFriendList().get(0).getFriendUid()).getHouse_id();
        // Shares the entry into that space through A's own login, with live_time 0.
        mine("node/share", "node_json", "[{\"node_id\":\"" + node.getNode_id() + "\"}]", "house_id", houseId, "live_time", "0");
        // B comments through B's login; its id is kept to check the reply's target.
        String bComment = call(b, "comment/insert", "node_id", node.getNode_id(), "comment_content", "lovely", "house_id", houseId).get("commentId").getAsString();
        home.refreshUploadStatus();
        // Waits until the sync has brought B's comment to this phone.
        AndroidHost.waitFor("the comment synced", () -> CommentDbHelper.getInstance(home).listByNodeId(node.getNode_id()).size() == 1);

        ContactMenuFragment menu = fragment(home, ContactMenuFragment.class);
        menu.loadContacts();
        ListView contacts = menu.getView().findViewById(R.id.contacts_list);
        // adapterRow, since Bea's row may be off screen.
        AndroidHost.waitFor("Bea in the friends menu", () -> adapterRow(contacts, "Bea") != null);
        adapterRow(contacts, "Bea").performClick();
        HouseActivity space = AndroidHost.follow(HouseActivity.class);
        ListView messages = space.findViewById(android.R.id.list);
        AndroidHost.waitFor("the shared entry in the space", () -> adapterRow(messages, "our trip") != null);
        adapterRow(messages, "our trip").findViewById(R.id.content_container).performClick();
        FixDetailActivity detail = AndroidHost.follow(FixDetailActivity.class);
        NodeMsgDetailFragment page = fragment(detail, NodeMsgDetailFragment.class);
        ListView thread = page.getView().findViewById(android.R.id.list);

        AndroidHost.waitFor("Bea's comment", () -> rowShowing(thread, "lovely") != null);
        // Tapping a comment from someone else opens the reply dialog.
        rowShowing(thread, "lovely").performClick();
        Dialog reply = ShadowDialog.getLatestDialog();
        ((TextView) reply.findViewById(R.id.comment_edit)).setText("thanks");
        reply.findViewById(R.id.comment_ok).performClick();
        // B reads the thread through comment/retrieve; a second comment means the reply arrived.
        AndroidHost.waitFor("COMMENT_INSERT", () -> call(b, "comment/retrieve", "node_id", node.getNode_id()).getAsJsonArray("comments").size() == 2);
        JsonObject sent = call(b, "comment/retrieve", "node_id", node.getNode_id()).getAsJsonArray("comments").get(1).getAsJsonObject();
        assertEquals("thanks", sent.get("content").getAsString());
        // The reply's preCommentId is B's comment id.
        assertEquals(bComment, sent.get("preCommentId").getAsString());

        AndroidHost.waitFor("the reply shown", () -> rowShowing(thread, "thanks") != null);
        // Tapping one's own reply asks for deletion; sure confirms it.
        rowShowing(thread, "thanks").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_sure).performClick();
        AndroidHost.waitFor("COMMENT_DEL", () -> call(b, "comment/retrieve", "node_id", node.getNode_id()).getAsJsonArray("comments").size() == 1);
        AndroidHost.waitFor("the reply gone", () -> rowShowing(thread, "thanks") == null);
        // B's comment stays in the thread.
        assertNotNull(rowShowing(thread, "lovely"));
    }

    /** The first row of the list's adapter (not only the rows on screen) that shows this text, made as the list would. */
    private static View adapterRow(ListView list, String text) {
        // Builds every row of the adapter with no view to reuse, so rows off screen are found too;
        // the rows are never attached to the list.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (showsText(row, text)) return row;
        }
        return null;
    }
}
