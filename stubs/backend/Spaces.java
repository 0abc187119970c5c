// Replacement of the app's backend, which cannot be had: two-person spaces (houses) and the friends they make, and the cover templates.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.m;

/**
 * Keeps two-person spaces in memory, keyed by houseId in creation order, each holding one Side of
 * settings per member. open returns the live space between two users, skipping removed ones, or
 * creates one where the requester's side is confirmed and the friend's is not; build applies the
 * requester's settings only when the space is new. The other routes go through mine, which rejects
 * a caller outside the space, then change the caller's Side or the shared name and background, and
 * move updated to a fresh b.stamp(). view renders per viewer: status 99 once removed, else 10 if
 * the viewer hid it, else 1. house/remove only sets a flag, so the space stays in houses and of()
 * still returns it. stamp takes the later of the space's change and the other person's profile
 * change.
 */
class Spaces {

    /** One person's settings in a space. */
    static class Side {
        int confirm;
        int mobileHide;
        int screenLock = 1;
        int commentShow = 1;
        boolean hidden;
        String remark = "";
    }

    static class House {
        String houseId;
        String ownerUid;
        String friendUid;
        String houseName = "";
        String houseBackground = "";
        String requestMessage = "";
        long created;
        long updated;
        /** The change stamp at which it was built: both sides have access from it on (Sync). */
        long built;
        boolean removed;
        final Map<String, Side> sides = new LinkedHashMap<>();

        String other(String uid) {
            return uid.equals(ownerUid) ? friendUid : ownerUid;
        }
    }

    /** Cover templates: name and colour of each one's plain picture, served under /static/ by its MD5 (a stored file's key, as the app reads it). */
    private static final String[][] TEMPLATES = {{"天蓝", "87CEEB"}, {"薄荷", "98E0B0"}, {"珊瑚", "F08070"}};
    private final List<String> templateKeys = new ArrayList<>();

    private final Backend b;
    final Map<String, House> houses = new LinkedHashMap<>();

    Spaces(Backend b) {
        this.b = b;
    }

    void routes() {
        b.route("house/build", this::build);
        b.route("house/request/confirm", this::confirm);
        b.route("house/update", this::update);
        b.route("house/remove", r -> {
            House h = mine(r);
            h.removed = true;
            h.updated = b.stamp();
            return view(h, b.me(r).uid, true);
        });
        b.route("house/hide", r -> hide(r, true));
        b.route("house/show", r -> hide(r, false));
        for (String[] t : TEMPLATES) {
            byte[] png = Files.png(Integer.parseInt(t[1], 16));
            String key = Backend.md5(png);
            templateKeys.add(key);
            b.files.store(key, png);
        }
        b.route("house/template/retrieve", r -> {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < TEMPLATES.length; i++) {
                list.add(m("houseTemplateId", String.valueOf(i + 1), "houseTemplateName", TEMPLATES[i][0],
                        "houseTemplatePhotoAddr", b.url(templateKeys.get(i)), "houseTemplatePhoto", templateKeys.get(i)));
            }
            return m("list", list);
        });
    }

    /** The space of the request's house_id, which the caller must be in. */
    House mine(Backend.Req r) {
        Accounts.User me = b.me(r);
        House h = houses.get(r.s("house_id"));
        if (h == null || !h.sides.containsKey(me.uid)) throw new Backend.Fail(-20, "空间不存在");
        return h;
    }

    /** The live space between two people, or null. */
    House between(String a, String c) {
        for (House h : houses.values()) {
            if (!h.removed && h.sides.containsKey(a) && h.sides.containsKey(c)) return h;
        }
        return null;
    }

    /** The live space between two people; a new one (asked by the first, unconfirmed by the second) when none. */
    House open(Accounts.User me, Accounts.User friend, String name, String background, String request) {
        if (friend.uid.equals(me.uid)) throw new Backend.Fail(-21, "不能和自己建立空间");
        House h = between(me.uid, friend.uid);
        if (h != null) return h;
        h = new House();
        h.houseId = b.id();
        h.ownerUid = me.uid;
        h.friendUid = friend.uid;
        h.houseName = name;
        h.houseBackground = background;
        h.requestMessage = request;
        h.created = System.currentTimeMillis();
        h.updated = h.built = b.stamp();
        Side mine = new Side();
        mine.confirm = 1;
        h.sides.put(me.uid, mine);
        h.sides.put(friend.uid, new Side());
        houses.put(h.houseId, h);
        return h;
    }

    private Object build(Backend.Req r) {
        Accounts.User me = b.me(r);
        Accounts.User friend = r.has("friend_uid") ? b.accounts.users.get(r.s("friend_uid")) : null;
        if (friend == null && r.has("friend_mobile")) friend = b.accounts.byMobileOrInvite(r.s("friend_mobile"));
        if (friend == null) throw new Backend.Fail(-22, "好友不存在");
        boolean existed = between(me.uid, friend.uid) != null;
        House h = open(me, friend, r.s("house_name"), r.s("house_photo"), r.s("request_message"));
        if (!existed) {
            Side s = h.sides.get(me.uid);
            if (r.has("screen_lock_status")) s.screenLock = r.i("screen_lock_status");
            if (r.has("comment_show_status")) s.commentShow = r.i("comment_show_status");
            s.mobileHide = r.i("mobile_hide");
            s.remark = r.s("friend_remark");
        }
        return view(h, me.uid, true);
    }

    private Object confirm(Backend.Req r) {
        House h = mine(r);
        String uid = b.me(r).uid;
        Side s = h.sides.get(uid);
        s.confirm = 1;
        if (r.has("mobile_hide")) s.mobileHide = r.i("mobile_hide");
        if (r.p.containsKey("friend_remark")) s.remark = r.s("friend_remark");
        h.updated = b.stamp();
        Map<String, Object> v = view(h, uid, true);
        v.put("mobileHideStatus", s.mobileHide);
        return v;
    }

    private Object update(Backend.Req r) {
        House h = mine(r);
        String uid = b.me(r).uid;
        Side s = h.sides.get(uid);
        if (r.p.containsKey("house_name")) h.houseName = r.s("house_name");
        if (r.p.containsKey("house_photo")) h.houseBackground = r.s("house_photo");
        if (r.has("comment_show_status")) s.commentShow = r.i("comment_show_status");
        if (r.has("screen_lock_status")) s.screenLock = r.i("screen_lock_status");
        if (r.has("mobile_hide")) s.mobileHide = r.i("mobile_hide");
        if (r.has("house_hide")) s.hidden = r.i("house_hide") == 1;
        if (r.p.containsKey("friend_remark")) s.remark = r.s("friend_remark");
        h.updated = b.stamp();
        return view(h, uid, true);
    }

    private Object hide(Backend.Req r, boolean hidden) {
        House h = mine(r);
        String uid = b.me(r).uid;
        h.sides.get(uid).hidden = hidden;
        h.updated = b.stamp();
        return view(h, uid, true);
    }

    /** When this space last changed for the viewer: its own change or the other person's profile. */
    long stamp(House h, String viewer) {
        Accounts.User other = b.accounts.users.get(h.other(viewer));
        return Math.max(h.updated, other == null ? 0 : other.updated);
    }

    /**
     * The space seen by one of its two people (UHouse fields with friend{}); full adds the
     * currentUser, friend and houses parts that the older screens read.
     */
    Map<String, Object> view(House h, String viewer, boolean full) {
        Side mine = h.sides.get(viewer);
        String otherUid = h.other(viewer);
        Side theirs = h.sides.get(otherUid);
        Accounts.User other = b.accounts.users.get(otherUid);
        int status = h.removed ? 99 : mine.hidden ? 10 : 1;
        Map<String, Object> house = m("houseId", h.houseId, "currentUid", viewer, "friendUid", otherUid, "houseName", h.houseName,
                "houseBackground", h.houseBackground, "createdTimestamp", h.created, "status", status,
                "commentShowStatus", mine.commentShow, "screenLockStatus", mine.screenLock, "confirmStatus", mine.confirm,
                "requestMessage", h.requestMessage, "currentUidMobileHideStatus", mine.mobileHide,
                "friendUidMobileHideStatus", theirs.mobileHide);
        Map<String, Object> v = new LinkedHashMap<>(house);
        Map<String, Object> friend = b.accounts.pub(other);
        friend.put("remark", mine.remark);
        friend.put("mobileHideStatus", theirs.mobileHide);
        v.put("friend", friend);
        if (full) {
            v.put("currentUser", b.accounts.pub(b.accounts.users.get(viewer)));
            v.put("houses", house);
        }
        return v;
    }

    /** The viewer's friend entry (UContacts fields) for the other person of a space. */
    Map<String, Object> friend(House h, String viewer) {
        Accounts.User other = b.accounts.users.get(h.other(viewer));
        return m("friendType", 1, "friendUid", other.uid, "installStatus", other.registered ? 1 : 0, "mobile", other.mobile,
                "nickName", other.nickName, "photo", other.photo, "realName", other.realName, "remark", h.sides.get(viewer).remark);
    }

    List<House> of(String uid) {
        List<House> list = new ArrayList<>();
        for (House h : houses.values()) if (h.sides.containsKey(uid)) list.add(h);
        return list;
    }
}
