// Replacement of the app's backend, which cannot be had: groups, their members, invite codes and the invite page.
package backend;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.m;
import static backend.Backend.str;

class Groups {

    static class Member {
        String uid;
        int role = 1;
        int userStatus = 1;
        int mobileHide;
        int screenLock = 1;
        int disturb;
        int commentShow = 1;
        long firstEnter;
        long refreshEnter;
        /** The change stamp at which the user last gained access (joined): from it on, the group's posts count as changed for them (Sync). */
        long joined;
        String requestMessage = "";
        long updated;
    }

    static class Group {
        String groupId;
        String name = "";
        String background = "";
        String inviteCode;
        int status = 1;
        long created;
        long updated;
        final Map<String, Member> members = new LinkedHashMap<>();
    }

    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final Backend b;
    final Map<String, Group> groups = new LinkedHashMap<>();

    Groups(Backend b) {
        this.b = b;
    }

    void routes() {
        b.route("group/build", this::build);
        b.route("group/update", this::update);
        b.route("group/remove", r -> {
            Accounts.User me = b.me(r);
            Group g = active(r.s("group_id"), me.uid);
            leave(g, me.uid);
            return view(g, me.uid);
        });
        b.route("group/kick", r -> {
            Accounts.User me = b.me(r);
            Group g = active(r.s("group_id"), me.uid);
            if (g.members.get(me.uid).role != 10) throw new Backend.Fail(-41, "只有群主可以移除成员");
            Member k = g.members.get(r.s("kick_uid"));
            if (k == null || k.userStatus != 1 || k.uid.equals(me.uid)) throw new Backend.Fail(-42, "成员不存在");
            leave(g, k.uid);
            return view(g, me.uid);
        });
        b.route("group/invite", this::invite);
        b.route("group/join_by_code", this::join);
        b.route("group/user_enter_time/update", r -> {
            Accounts.User me = b.me(r);
            Member mb = active(r.s("group_id"), me.uid).members.get(me.uid);
            mb.refreshEnter = System.currentTimeMillis();
            mb.updated = b.stamp();
            return null;
        });
        b.prefix("page/invite_code", this::invitePage);
    }

    boolean wasMember(String groupId, String uid) {
        Group g = groups.get(groupId);
        return g != null && g.members.containsKey(uid);
    }

    /** The group, which the user must be in now. */
    Group active(String groupId, String uid) {
        Group g = groups.get(groupId);
        Member mb = g == null ? null : g.members.get(uid);
        if (g == null || g.status != 1 || mb == null || mb.userStatus != 1) throw new Backend.Fail(-40, "群组不存在或已退出");
        return g;
    }

    List<String> activeUids(String groupId) {
        List<String> list = new ArrayList<>();
        for (Member mb : groups.get(groupId).members.values()) if (mb.userStatus == 1) list.add(mb.uid);
        return list;
    }

    private Object build(Backend.Req r) {
        Accounts.User me = b.me(r);
        Group g = new Group();
        g.groupId = b.id();
        g.name = r.s("group_name");
        g.background = r.s("group_background");
        g.created = System.currentTimeMillis();
        g.updated = b.stamp();
        g.inviteCode = newCode();
        groups.put(g.groupId, g);
        add(g, me.uid, "").role = 10;
        return view(g, me.uid);
    }

    private Object update(Backend.Req r) {
        Accounts.User me = b.me(r);
        Group g = active(r.s("group_id"), me.uid);
        Member mb = g.members.get(me.uid);
        if (r.p.containsKey("group_name")) g.name = r.s("group_name");
        if (r.p.containsKey("group_background")) g.background = r.s("group_background");
        if (r.has("comment_show_status")) mb.commentShow = r.i("comment_show_status");
        if (r.has("screen_lock_status")) mb.screenLock = r.i("screen_lock_status");
        if (r.has("mobile_hide")) mb.mobileHide = r.i("mobile_hide");
        if (r.has("disturb_status")) mb.disturb = r.i("disturb_status");
        g.updated = mb.updated = b.stamp();
        return view(g, me.uid);
    }

    /** Adds friends by uid, or by mobile (people not yet signed up get an account waiting for them). */
    private Object invite(Backend.Req r) {
        Accounts.User me = b.me(r);
        Group g = active(r.s("group_id"), me.uid);
        for (JsonElement e : r.array("user_json")) {
            String uid = str(e.getAsJsonObject(), "friend_uid");
            Accounts.User u = uid.isEmpty() ? null : b.accounts.users.get(uid);
            if (u == null) {
                String mobile = str(e.getAsJsonObject(), "friend_mobile");
                if (mobile.isEmpty()) continue;
                u = b.accounts.byMobileOrInvite(mobile);
            }
            add(g, u.uid, "");
        }
        return view(g, me.uid);
    }

    private Object join(Backend.Req r) {
        Accounts.User me = b.me(r);
        Group found = null;
        for (Group g : groups.values()) if (g.status == 1 && g.inviteCode.equalsIgnoreCase(r.s("invite_code"))) found = g;
        if (found == null) throw new Backend.Fail(-43, "邀请码无效");
        add(found, me.uid, "");
        return view(found, me.uid);
    }

    /** Makes the user an active member, who sees the group's posts from its start (enterGroupTime) and receives the earlier ones from the join on (Sync). */
    private Member add(Group g, String uid, String request) {
        Member mb = g.members.get(uid);
        long now = System.currentTimeMillis();
        if (mb == null) {
            mb = new Member();
            mb.uid = uid;
            mb.firstEnter = now;
            g.members.put(uid, mb);
        } else if (mb.userStatus == 1) {
            return mb;
        }
        mb.userStatus = 1;
        mb.refreshEnter = now;
        mb.requestMessage = request;
        g.updated = mb.updated = mb.joined = b.stamp();
        return mb;
    }

    private void leave(Group g, String uid) {
        Member mb = g.members.get(uid);
        mb.userStatus = 99;
        g.updated = mb.updated = b.stamp();
        if (activeUids(g.groupId).isEmpty()) g.status = 99;
    }

    private String newCode() {
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append(CODE_CHARS.charAt(Backend.RANDOM.nextInt(CODE_CHARS.length())));
            boolean used = false;
            for (Group g : groups.values()) used |= g.inviteCode.equals(sb.toString());
            if (!used) return sb.toString();
        }
    }

    long stamp(Group g) {
        long s = g.updated;
        for (Member mb : g.members.values()) {
            s = Math.max(s, mb.updated);
            Accounts.User u = b.accounts.users.get(mb.uid);
            if (u != null) s = Math.max(s, u.updated);
        }
        return s;
    }

    /** The group seen by one person (UGroup fields with users[] as UMember). */
    Map<String, Object> view(Group g, String viewer) {
        Member self = g.members.get(viewer);
        List<Object> users = new ArrayList<>();
        for (Member mb : g.members.values()) {
            Accounts.User u = b.accounts.users.get(mb.uid);
            users.add(m("uid", mb.uid, "role", mb.role, "userStatus", mb.userStatus, "enterGroupTime", g.created,
                    "firstEnterGroupTime", mb.firstEnter, "refreshEnterTime", mb.refreshEnter, "nickName", u.nickName,
                    "photo", u.photo, "realName", u.realName, "remark", "", "mobile", u.mobile, "mobileHideStatus", mb.mobileHide,
                    "installStatus", u.registered ? 1 : 0, "commentShowStatus", mb.commentShow, "requestMessage", mb.requestMessage,
                    "disturbStatus", mb.disturb, "screenLockStatus", mb.screenLock));
        }
        int status = g.status != 1 || self == null || self.userStatus != 1 ? 99 : 1;
        return m("groupId", g.groupId, "groupName", g.name, "groupBackground", g.background, "status", status,
                "createTime", g.created, "inviteCode", g.inviteCode, "users", users);
    }

    /** The page a shared invite link opens: the code, and the link that opens the app on it. */
    private Object invitePage(Backend.Req r) {
        Group g = groups.get(r.s("group_id"));
        Backend.Raw raw = new Backend.Raw();
        raw.type = "text/html; charset=utf-8";
        if (g == null || g.status != 1) {
            raw.code = 404;
            raw.body = "<html><body>群组不存在</body></html>".getBytes(StandardCharsets.UTF_8);
            return raw;
        }
        String link = "dalriria://wakeupApp?invite_code=" + g.inviteCode + "&group_name=" + java.net.URLEncoder.encode(g.name, StandardCharsets.UTF_8);
        raw.body = ("<html><body><h3>" + escape(g.name) + "</h3><p>邀请码: " + g.inviteCode + "</p><a href=\"" + escape(link)
                + "\">加入群组</a></body></html>").getBytes(StandardCharsets.UTF_8);
        return raw;
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
