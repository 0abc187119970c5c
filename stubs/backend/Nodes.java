// Replacement of the app's backend, which cannot be had: entries (nodes) and photos, their posts into spaces and groups, shares, favourites, comments and tags.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Backend.m;
import static backend.Backend.num;
import static backend.Backend.str;

class Nodes {

    static class Node {
        String nodeId;
        String uid;
        String content = "";
        String address = "";
        String lat = "";
        String lon = "";
        String deviceToken = "";
        long publishTs;
        long updated;
        int type;
        int activeNode;
        int fromSource;
        int effectTime;
        int status = 1;
        List<String> photoIds = new ArrayList<>();
    }

    static class Photo {
        String photoId;
        String nodeId;
        String key = "";
        String videoKey = "";
        String sourceAddr = "";
        String format = "";
        String position = "";
        String deviceToken = "";
        int weight;
        int height;
        int type = 1;
        int attachSize;
        long cameraTs;
        long updated;
    }

    static class Comment {
        String commentId;
        String nodeId;
        String senderUid;
        String recvUid = "";
        String preCommentId = "";
        String content = "";
        long postDate;
        int status = 1;
    }

    /** A post in a space (houseId) or a group (groupId): type 1 carries entries, type 2 a comment. */
    static class Msg {
        String msgId;
        String houseId;
        String groupId;
        String senderUid;
        String receiverUid;
        String commentId;
        String message = "";
        int type;
        int source;
        int effectTime;
        int status = 1;
        long showTs;
        long updated;
        List<String> nodeIds = new ArrayList<>();
    }

    static class Privilege {
        String id;
        String fromUid;
        String toUid;
        String nodeId;
        String houseId;
        String groupId;
        int type;
        int effectTime;
        int status = 1;
        long showTs;
        long updated;
    }

    static class Tag {
        String tagId;
        String uid;
        String name;
        long updated;
    }

    static class NodeTag {
        String uid;
        String nodeId;
        String tagId;
        int status = 1;
        long updated;
    }

    private final Backend b;
    final Map<String, Node> nodes = new LinkedHashMap<>();
    final Map<String, Photo> photos = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final Map<String, Msg> msgs = new LinkedHashMap<>();
    final List<Privilege> privileges = new ArrayList<>();
    final List<Tag> tags = new ArrayList<>();
    final List<NodeTag> nodeTags = new ArrayList<>();

    Nodes(Backend b) {
        this.b = b;
    }

    void routes() {
        b.route("node/build", this::build);
        b.route("node/edit", this::edit);
        b.route("node/del", this::delete);
        b.route("node/share", this::share);
        b.route("node/receiver", this::receivers);
        b.route("node/msg/remove", r -> {
            Accounts.User me = b.me(r);
            Msg msg = msgs.get(r.s("node_msg_id"));
            if (msg == null || msg.houseId == null || !b.spaces.houses.get(msg.houseId).sides.containsKey(me.uid)) {
                throw new Backend.Fail(-30, "消息不存在");
            }
            remove(msg);
            return null;
        });
        b.route("group/msg/remove", r -> {
            Accounts.User me = b.me(r);
            Msg msg = msgs.get(r.s("group_msg_id"));
            if (msg == null || msg.groupId == null || !b.groups.wasMember(msg.groupId, me.uid)) {
                throw new Backend.Fail(-30, "消息不存在");
            }
            remove(msg);
            return null;
        });
        b.route("node/tag/bind", this::bindTags);
        b.route("tag/append", this::appendTag);
        b.route("share/embody", this::embody);
        b.route("third/share", r -> {
            Accounts.User me = b.me(r);
            List<String> ids = new ArrayList<>();
            for (Node n : nodesOf(r.array("node_json"), me)) ids.add(n.nodeId);
            return b.files.shareLink(me.uid, ids);
        });
        b.route("comment/insert", this::comment);
        b.route("comment/del", this::deleteComment);
        b.route("comment/retrieve", r -> {
            Accounts.User me = b.me(r);
            Node n = visibleNode(r.s("node_id"), me);
            List<Object> list = new ArrayList<>();
            for (Comment c : comments.values()) if (c.nodeId.equals(n.nodeId) && c.status == 1) list.add(view(c));
            return m("comments", list);
        });
    }

    // ---- visibility ----

    /** Ids of the entries a user can see: own, posted where the user is, or given to the user. */
    Set<String> visibleIds(String uid) {
        Set<String> ids = new LinkedHashSet<>();
        for (Node n : nodes.values()) if (n.uid.equals(uid)) ids.add(n.nodeId);
        for (Msg msg : msgs.values()) if (reaches(msg, uid)) ids.addAll(msg.nodeIds);
        for (Privilege p : privileges) if (p.toUid.equals(uid)) ids.add(p.nodeId);
        return ids;
    }

    boolean reaches(Msg msg, String uid) {
        if (msg.houseId != null) return b.spaces.houses.get(msg.houseId).sides.containsKey(uid);
        return b.groups.wasMember(msg.groupId, uid);
    }

    private Node visibleNode(String nodeId, Accounts.User me) {
        Node n = nodes.get(nodeId);
        if (n == null || !visibleIds(me.uid).contains(nodeId)) throw new Backend.Fail(-31, "记忆不存在");
        return n;
    }

    /** The entries named in a node_json parameter ([{node_id}] or {node_id}) that the user can see. */
    private List<Node> nodesOf(JsonArray arr, Accounts.User me) {
        List<Node> list = new ArrayList<>();
        for (JsonElement e : arr) {
            if (e.isJsonObject()) list.add(visibleNode(str(e.getAsJsonObject(), "node_id"), me));
        }
        if (list.isEmpty()) throw new Backend.Fail(-2, "没有要分享的记忆");
        return list;
    }

    // ---- entries ----

    private Object build(Backend.Req r) {
        Accounts.User me = b.me(r);
        JsonArray arr = r.array("json");
        if (arr.size() == 0) throw new Backend.Fail(-2, "参数json为空");
        List<Object> out = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (JsonElement e : arr) {
            JsonObject o = e.getAsJsonObject();
            Node n = new Node();
            n.nodeId = b.id();
            n.uid = me.uid;
            n.type = r.i("build_type") == 4 ? 1 : 0;
            n.activeNode = o.has("active_node") ? num(o, "active_node") : r.i("activeNode");
            n.fromSource = r.i("from_source");
            n.effectTime = r.i("live_time");
            fill(n, o);
            nodes.put(n.nodeId, n);
            ids.add(n.nodeId);
            out.add(view(n));
        }
        Map<String, Object> data = m("nodes", out);
        List<Object> nodeMsgs = new ArrayList<>();
        List<Object> groupMsgs = new ArrayList<>();
        if (r.has("house_id")) {
            nodeMsgs.add(view(postToHouse(me, b.spaces.mine(r), ids, r.i("live_time"))));
        }
        for (String gid : r.s("group_list").split(";")) {
            if (!gid.trim().isEmpty()) groupMsgs.add(view(postToGroup(me, gid.trim(), ids, r.i("live_time"))));
        }
        data.put("nodeMsgs", nodeMsgs);
        data.put("groupMsgs", groupMsgs);
        return data;
    }

    /** Copies the fields of one entry of a json parameter onto an entry, photos included. */
    private void fill(Node n, JsonObject o) {
        if (o.has("content")) n.content = str(o, "content");
        if (o.has("addr")) n.address = str(o, "addr");
        if (o.has("lat")) n.lat = str(o, "lat");
        if (o.has("lng")) n.lon = str(o, "lng");
        if (o.has("device_token")) n.deviceToken = str(o, "device_token");
        if (o.has("active_node")) n.activeNode = num(o, "active_node");
        long posted = Backend.parseTime(str(o, "post_date"));
        if (posted > 0 || n.publishTs == 0) n.publishTs = posted > 0 ? posted : System.currentTimeMillis();
        n.updated = b.stamp();
        List<String> kept = new ArrayList<>();
        JsonArray ps = o.has("node_photo") && o.get("node_photo").isJsonArray() ? o.getAsJsonArray("node_photo") : new JsonArray();
        for (JsonElement pe : ps) {
            JsonObject po = pe.getAsJsonObject();
            Photo old = photos.get(str(po, "photo_id"));
            Photo p;
            if (old != null && old.nodeId.equals(n.nodeId)) {
                p = old;
            } else {
                p = new Photo();
                p.photoId = b.id();
                p.nodeId = n.nodeId;
                if (old != null) {
                    p.key = old.key;
                    p.videoKey = old.videoKey;
                    p.type = old.type;
                }
                photos.put(p.photoId, p);
            }
            if (po.has("addr")) p.key = str(po, "addr");
            if (po.has("video_addr")) p.videoKey = str(po, "video_addr");
            if (po.has("type")) p.type = num(po, "type");
            if (po.has("attach_size")) p.attachSize = num(po, "attach_size");
            if (po.has("source_addr")) p.sourceAddr = str(po, "source_addr");
            if (po.has("format")) p.format = str(po, "format");
            if (po.has("position")) p.position = str(po, "position");
            if (po.has("height")) p.height = num(po, "height");
            if (po.has("weight")) p.weight = num(po, "weight");
            if (po.has("camera_date")) p.cameraTs = Backend.parseTime(str(po, "camera_date"));
            p.deviceToken = n.deviceToken;
            p.updated = n.updated;
            kept.add(p.photoId);
        }
        n.photoIds = kept;
    }

    private Object edit(Backend.Req r) {
        Accounts.User me = b.me(r);
        List<Object> out = new ArrayList<>();
        for (JsonElement e : r.array("json")) {
            JsonObject o = e.getAsJsonObject();
            Node n = nodes.get(str(o, "node_id"));
            if (n == null || n.status != 1) throw new Backend.Fail(-31, "记忆不存在");
            if (!n.uid.equals(me.uid)) throw new Backend.Fail(-32, "只能编辑自己的记忆");
            fill(n, o);
            out.add(view(n));
        }
        return m("nodes", out);
    }

    /** The publisher deletes the entry; anyone else gives back what was given to them. */
    private Object delete(Backend.Req r) {
        Accounts.User me = b.me(r);
        Node n = visibleNode(r.s("node_id"), me);
        long now = b.stamp();
        if (n.uid.equals(me.uid)) {
            n.status = 99;
            n.updated = now;
        } else {
            for (Privilege p : privileges) {
                if (p.toUid.equals(me.uid) && p.nodeId.equals(n.nodeId)) {
                    p.status = 99;
                    p.updated = now;
                }
            }
        }
        return null;
    }

    /** Entries to friends (each in the space with them), to one space and to groups. */
    private Object share(Backend.Req r) {
        Accounts.User me = b.me(r);
        List<Node> list = nodesOf(r.array("node_json"), me);
        List<String> ids = new ArrayList<>();
        for (Node n : list) ids.add(n.nodeId);
        int live = r.i("live_time");
        List<Object> houses = new ArrayList<>();
        List<Object> nodeMsgs = new ArrayList<>();
        List<Object> groupMsgs = new ArrayList<>();
        List<Spaces.House> targets = new ArrayList<>();
        for (JsonElement e : r.array("user_json")) {
            Accounts.User friend = b.accounts.users.get(str(e.getAsJsonObject(), "share_uid"));
            if (friend == null) throw new Backend.Fail(-22, "好友不存在");
            targets.add(b.spaces.open(me, friend, "", "", ""));
        }
        if (r.has("house_id")) targets.add(b.spaces.mine(r));
        for (Spaces.House h : targets) {
            nodeMsgs.add(view(postToHouse(me, h, ids, live)));
            houses.add(b.spaces.view(h, me.uid, false));
        }
        for (String gid : r.s("group_list").split(";")) {
            if (!gid.trim().isEmpty()) groupMsgs.add(view(postToGroup(me, gid.trim(), ids, live)));
        }
        long now = b.stamp();
        for (Node n : list) touch(n, now);
        return m("houses", houses, "nodeMsgs", nodeMsgs, "groupMsgs", groupMsgs);
    }

    /** Marks an entry and its photos changed, so people who just got it receive it in their next sync. */
    private void touch(Node n, long now) {
        n.updated = now;
        for (String pid : n.photoIds) photos.get(pid).updated = now;
    }

    Msg postToHouse(Accounts.User me, Spaces.House h, List<String> ids, int live) {
        if (h.removed) throw new Backend.Fail(-20, "空间不存在");
        Msg msg = newMsg(me, 1, live);
        msg.houseId = h.houseId;
        msg.receiverUid = h.other(me.uid);
        msg.nodeIds.addAll(ids);
        // A post shows in the space only: the receiver keeps it in their own timeline by SHARE_EMBODY, which grants the privilege.
        for (String id : ids) touch(nodes.get(id), msg.updated);
        b.accounts.notify(msg.receiverUid, me.uid, 4, shareContent(me, msg.receiverUid, ids, live));
        return msg;
    }

    Msg postToGroup(Accounts.User me, String groupId, List<String> ids, int live) {
        b.groups.active(groupId, me.uid);
        Msg msg = newMsg(me, 1, live);
        msg.groupId = groupId;
        msg.nodeIds.addAll(ids);
        for (String id : ids) touch(nodes.get(id), msg.updated);
        return msg;
    }

    private Msg newMsg(Accounts.User me, int type, int live) {
        Msg msg = new Msg();
        msg.msgId = b.id();
        msg.senderUid = me.uid;
        msg.type = type;
        msg.effectTime = live;
        msg.showTs = System.currentTimeMillis();
        msg.updated = b.stamp();
        msgs.put(msg.msgId, msg);
        return msg;
    }

    private void give(String from, String to, String nodeId, int live, String houseId, String groupId) {
        Privilege p = new Privilege();
        p.id = b.id();
        p.fromUid = from;
        p.toUid = to;
        p.nodeId = nodeId;
        p.houseId = houseId;
        p.groupId = groupId;
        p.type = houseId != null ? 1 : groupId != null ? 2 : 0;
        p.effectTime = live;
        p.showTs = System.currentTimeMillis();
        p.updated = b.stamp();
        privileges.add(p);
    }

    private void remove(Msg msg) {
        msg.status = 99;
        msg.updated = b.stamp();
    }

    private Map<String, Object> shareContent(Accounts.User me, String to, List<String> ids, int live) {
        List<Object> list = new ArrayList<>();
        for (String id : ids) {
            Node n = nodes.get(id);
            list.add(m("nodeId", id, "content", n.content, "pulishTime", Backend.fmt(n.publishTs), "photoNum", String.valueOf(n.photoIds.size()),
                    "author", b.accounts.pub(b.accounts.users.get(n.uid))));
        }
        return m("message", "", "time", String.valueOf(live), "nodeSize", String.valueOf(ids.size()), "recvId", to,
                "sender", b.accounts.pub(me), "nodes", list);
    }

    private Object receivers(Backend.Req r) {
        Accounts.User me = b.me(r);
        Node n = visibleNode(r.s("node_id"), me);
        Set<String> uids = new LinkedHashSet<>();
        for (Msg msg : msgs.values()) {
            if (msg.status != 1 || !msg.nodeIds.contains(n.nodeId)) continue;
            if (msg.houseId != null) uids.addAll(b.spaces.houses.get(msg.houseId).sides.keySet());
            else uids.addAll(b.groups.activeUids(msg.groupId));
        }
        for (Privilege p : privileges) if (p.status == 1 && p.nodeId.equals(n.nodeId)) uids.add(p.toUid);
        uids.remove(me.uid);
        List<Object> list = new ArrayList<>();
        for (String uid : uids) {
            Accounts.User u = b.accounts.users.get(uid);
            Map<String, Object> o = b.accounts.pub(u);
            o.put("bindStatus", u.registered ? "1" : "0");
            list.add(o);
        }
        return m("receivers", list);
    }

    /** Keeps others' entries as the user's own favourites. */
    private Object embody(Backend.Req r) {
        Accounts.User me = b.me(r);
        for (JsonElement e : r.array("node_json")) {
            JsonObject o = e.getAsJsonObject();
            Node n = visibleNode(str(o, "node_id"), me);
            String from = str(o, "sharer_uid");
            if (from.isEmpty() || "-1".equals(from)) from = n.uid;
            give(from, me.uid, n.nodeId, 0, r.has("house_id") ? r.s("house_id") : null, r.has("group_id") ? r.s("group_id") : null);
        }
        return null;
    }

    // ---- comments ----

    private Object comment(Backend.Req r) {
        Accounts.User me = b.me(r);
        Node n = visibleNode(r.s("node_id"), me);
        String content = r.s("comment_content");
        if (content.isEmpty()) throw new Backend.Fail(-2, "评论内容为空");
        Comment c = new Comment();
        c.commentId = b.id();
        c.nodeId = n.nodeId;
        c.senderUid = me.uid;
        c.recvUid = r.s("recv_uid");
        c.preCommentId = r.has("pre_comment_id") ? r.s("pre_comment_id") : r.s("pre_commet_id");
        c.content = content;
        c.postDate = System.currentTimeMillis();
        comments.put(c.commentId, c);
        List<Object> nodeMsgs = new ArrayList<>();
        List<Object> groupMsgs = new ArrayList<>();
        Spaces.House h = r.has("house_id") ? b.spaces.mine(r) : r.has("group_id") || c.recvUid.isEmpty() ? null : b.spaces.between(me.uid, c.recvUid);
        if (h != null) {
            Msg msg = newMsg(me, 2, 0);
            msg.houseId = h.houseId;
            msg.receiverUid = c.recvUid.isEmpty() ? h.other(me.uid) : c.recvUid;
            msg.commentId = c.commentId;
            msg.nodeIds.add(n.nodeId);
            msg.message = content;
            nodeMsgs.add(view(msg));
        }
        if (r.has("group_id")) {
            b.groups.active(r.s("group_id"), me.uid);
            Msg msg = newMsg(me, 2, 0);
            msg.groupId = r.s("group_id");
            msg.commentId = c.commentId;
            msg.nodeIds.add(n.nodeId);
            msg.message = content;
            groupMsgs.add(view(msg));
        }
        b.accounts.notify(c.recvUid.isEmpty() ? n.uid : c.recvUid, me.uid, 2,
                m("nodeId", n.nodeId, "content", content, "commentId", c.commentId, "recvId", c.recvUid));
        return m("commentId", c.commentId, "preCommentId", c.preCommentId, "nodeMsgs", nodeMsgs, "groupMsgs", groupMsgs);
    }

    private Object deleteComment(Backend.Req r) {
        Accounts.User me = b.me(r);
        Comment c = comments.get(r.s("comment_id"));
        if (c == null || c.status != 1) throw new Backend.Fail(-33, "评论不存在");
        if (!c.senderUid.equals(me.uid) && !nodes.get(c.nodeId).uid.equals(me.uid)) throw new Backend.Fail(-34, "不能删除他人的评论");
        c.status = 99;
        for (Msg msg : msgs.values()) if (c.commentId.equals(msg.commentId)) remove(msg);
        return null;
    }

    // ---- tags ----

    private Object appendTag(Backend.Req r) {
        Accounts.User me = b.me(r);
        String name = r.s("tag_name");
        if (name.isEmpty()) throw new Backend.Fail(-2, "标签为空");
        Tag t = null;
        for (Tag x : tags) if (x.uid.equals(me.uid) && x.name.equals(name)) t = x;
        if (t == null) {
            t = new Tag();
            t.tagId = b.id();
            t.uid = me.uid;
            t.name = name;
            t.updated = b.stamp();
            tags.add(t);
        }
        List<Object> list = new ArrayList<>();
        list.add(view(t));
        return m("tags", list);
    }

    /** Sets the user's tags of an entry to exactly the given ones. */
    private Object bindTags(Backend.Req r) {
        Accounts.User me = b.me(r);
        Node n = visibleNode(r.s("node_id"), me);
        Set<String> wanted = new LinkedHashSet<>();
        for (JsonElement e : r.array("json")) {
            String tagId = str(e.getAsJsonObject(), "tag_id");
            boolean own = false;
            for (Tag t : tags) own |= t.tagId.equals(tagId) && t.uid.equals(me.uid);
            if (!own) throw new Backend.Fail(-35, "标签不存在");
            wanted.add(tagId);
        }
        long now = b.stamp();
        for (NodeTag nt : nodeTags) {
            if (nt.uid.equals(me.uid) && nt.nodeId.equals(n.nodeId)) {
                int status = wanted.remove(nt.tagId) ? 1 : 99;
                if (status != nt.status) {
                    nt.status = status;
                    nt.updated = now;
                }
            }
        }
        for (String tagId : wanted) {
            NodeTag nt = new NodeTag();
            nt.uid = me.uid;
            nt.nodeId = n.nodeId;
            nt.tagId = tagId;
            nt.updated = now;
            nodeTags.add(nt);
        }
        return null;
    }

    // ---- what is sent back ----

    /** An entry with its photos and publisher (UNode, UEditNode and the node/build answer read it). */
    Map<String, Object> view(Node n) {
        List<Object> ps = new ArrayList<>();
        for (String pid : n.photoIds) ps.add(view(photos.get(pid)));
        return m("nodeId", n.nodeId, "uid", n.uid, "publisherUid", n.uid, "publisher", b.accounts.pub(b.accounts.users.get(n.uid)),
                "status", n.status, "content", n.content, "address", n.address, "nodeAddr", n.address,
                "latitude", blankToNull(n.lat), "longitude", blankToNull(n.lon), "nodeLat", blankToNull(n.lat), "nodeLon", blankToNull(n.lon),
                "deviceToken", n.deviceToken, "publishTimestamp", n.publishTs, "timestamp", n.publishTs, "lastModified", n.updated,
                "type", n.type, "activeNode", n.activeNode, "fromSource", n.fromSource, "source", n.fromSource,
                "effectTime", n.effectTime, "photos", ps);
    }

    /** A photo under the names of the increment (UPhoto), the node/build answer and WMPhoto. */
    Map<String, Object> view(Photo p) {
        String addr = p.key.isEmpty() ? "" : b.url(p.key);
        return m("photoId", p.photoId, "nodeId", p.nodeId, "address", addr, "photoAddr", addr, "smallAddress", addr, "smallAddr", addr,
                "sourceAddress", p.sourceAddr, "sourceAddr", p.sourceAddr, "photoQiNiuKey", p.key, "key", p.key,
                "videoAddr", p.videoKey.isEmpty() ? null : b.url(p.videoKey), "weight", p.weight, "height", p.height,
                "format", p.format, "position", blankToNull(p.position), "deviceToken", p.deviceToken, "type", p.type,
                "attachSize", p.attachSize, "cameraTimestamp", p.cameraTs, "cameraDate", p.cameraTs == 0 ? null : Backend.fmt(p.cameraTs));
    }

    Map<String, Object> view(Comment c) {
        return m("commentId", c.commentId, "nodeId", c.nodeId, "content", c.content, "postDate", c.postDate,
                "preCommentId", c.preCommentId, "status", c.status, "senderUid", c.senderUid, "recvUid", c.recvUid,
                "sender", b.accounts.pub(b.accounts.users.get(c.senderUid)),
                "receiver", b.accounts.pub(b.accounts.users.get(c.recvUid)));
    }

    /** A post as UNodeMsg (spaces) or UGroupMsg (groups). */
    Map<String, Object> view(Msg msg) {
        List<Object> cs = new ArrayList<>();
        if (msg.commentId != null) cs.add(view(comments.get(msg.commentId)));
        Map<String, Object> o = msg.houseId != null
                ? m("nodeMsgId", msg.msgId, "houseId", msg.houseId, "receiver", b.accounts.pub(b.accounts.users.get(msg.receiverUid)))
                : m("groupMsgId", msg.msgId, "groupId", msg.groupId);
        o.putAll(m("sender", b.accounts.pub(b.accounts.users.get(msg.senderUid)), "type", msg.type, "status", msg.status,
                "source", msg.source, "message", msg.message, "effectTime", msg.effectTime, "showTimestamp", msg.showTs,
                "nodeIds", msg.nodeIds, "comments", cs));
        return o;
    }

    Map<String, Object> view(Privilege p) {
        return m("privilegesId", p.id, "fromUid", p.fromUid, "toUid", p.toUid, "effectUid", p.toUid, "nodeId", p.nodeId,
                "houseId", p.houseId, "groupId", p.groupId, "type", p.type, "status", p.status, "effectTime", p.effectTime,
                "showTimestamp", p.showTs);
    }

    Map<String, Object> view(Tag t) {
        return m("tagId", t.tagId, "tagName", t.name, "uid", t.uid, "updateTimestamp", t.updated);
    }

    Map<String, Object> view(NodeTag nt) {
        return m("tagId", nt.tagId, "nodeId", nt.nodeId, "status", nt.status, "updateTimestamp", nt.updated);
    }

    private static String blankToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }
}
