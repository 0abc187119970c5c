// Replacement of the app's backend, which cannot be had: INDEX and INCREMENT_UPDATE, everything changed for a user since a lastDate, a page at a time.
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Sync {

    /** Records per answer; records stamped alike are never split over two answers. */
    static final int PAGE = 100;

    /** Sections of the answer, in the order IncrementHandler reads them. */
    private static final String[] SECTIONS = {"node", "photos", "tags", "nodeTags", "friends", "privileges", "houses", "nodeMsgs", "groups", "groupMsgs"};

    private static class Item {
        final String section;
        final long stamp;
        final Object view;

        Item(String section, long stamp, Object view) {
            this.section = section;
            this.stamp = stamp;
            this.view = view;
        }
    }

    private final Backend b;
    /** Per user, the last lastDate handed out: INDEX counts what changed after it. */
    private final Map<String, Long> served = new HashMap<>();

    Sync(Backend b) {
        this.b = b;
    }

    void routes() {
        b.route("index", r -> {
            Accounts.User me = b.me(r);
            Long since = served.get(me.uid);
            return Backend.m("msgUnRead", b.accounts.unread(me.uid), "hasUpdate", changes(me.uid, since == null ? 0 : since).size());
        });
        b.route("increment/update", this::increment);
    }

    private Object increment(Backend.Req r) {
        Accounts.User me = b.me(r);
        long since = Backend.parseTime(r.s("last_date"));
        List<Item> all = changes(me.uid, since);
        Map<String, Object> data = new LinkedHashMap<>();
        Map<String, List<Object>> sections = new LinkedHashMap<>();
        for (String s : SECTIONS) sections.put(s, new ArrayList<>());
        long last = 0;
        int taken = 0;
        for (Item it : all) {
            if (taken >= PAGE && it.stamp != last) break;
            sections.get(it.section).add(it.view);
            last = it.stamp;
            taken++;
        }
        if (last == 0) last = since > 0 ? since : System.currentTimeMillis() / 1000 * 1000;
        b.issue(last);
        served.put(me.uid, last);
        data.put("lastDate", Backend.fmt(last));
        data.putAll(sections);
        return data;
    }

    /** When the user gained access to a post: joining its group, or the building of its space. */
    private long joined(Nodes.Msg msg, String uid) {
        return msg.houseId != null ? b.spaces.houses.get(msg.houseId).built : b.groups.groups.get(msg.groupId).members.get(uid).joined;
    }

    /** For each entry the user can see, when they first could: 0 for their own, else the earliest post or share that shows it to them. */
    private Map<String, Long> access(String uid) {
        Nodes nodes = b.nodes;
        Map<String, Long> from = new HashMap<>();
        for (Nodes.Node n : nodes.nodes.values()) if (n.uid.equals(uid)) from.put(n.nodeId, 0L);
        for (Nodes.Msg msg : nodes.msgs.values()) {
            if (nodes.reaches(msg, uid)) for (String id : msg.nodeIds) from.merge(id, joined(msg, uid), Math::min);
        }
        for (Nodes.Privilege p : nodes.privileges) if (p.toUid.equals(uid)) from.merge(p.nodeId, p.updated, Math::min);
        return from;
    }

    /**
     * Every record the user can see that changed after since, oldest change first. A record
     * counts as changed for the user from the time they gained access to it, if that is later
     * than its own last change.
     */
    private List<Item> changes(String uid, long since) {
        List<Item> out = new ArrayList<>();
        Nodes nodes = b.nodes;
        Map<String, Long> from = access(uid);
        for (String id : nodes.visibleIds(uid)) {
            Nodes.Node n = nodes.nodes.get(id);
            long a = from.getOrDefault(id, 0L);
            if (Math.max(n.updated, a) > since) out.add(new Item("node", Math.max(n.updated, a), nodes.view(n)));
            for (String pid : n.photoIds) {
                Nodes.Photo p = nodes.photos.get(pid);
                if (Math.max(p.updated, a) > since) out.add(new Item("photos", Math.max(p.updated, a), nodes.view(p)));
            }
        }
        for (Nodes.Tag t : nodes.tags) {
            if (t.uid.equals(uid) && t.updated > since) out.add(new Item("tags", t.updated, nodes.view(t)));
        }
        for (Nodes.NodeTag nt : nodes.nodeTags) {
            if (nt.uid.equals(uid) && nt.updated > since) out.add(new Item("nodeTags", nt.updated, nodes.view(nt)));
        }
        for (Spaces.House h : b.spaces.of(uid)) {
            long s = b.spaces.stamp(h, uid);
            if (s <= since) continue;
            out.add(new Item("houses", s, b.spaces.view(h, uid, false)));
            if (!h.removed) out.add(new Item("friends", s, b.spaces.friend(h, uid)));
        }
        for (Nodes.Privilege p : nodes.privileges) {
            if ((p.toUid.equals(uid) || p.fromUid.equals(uid)) && p.updated > since) out.add(new Item("privileges", p.updated, nodes.view(p)));
        }
        for (Nodes.Msg msg : nodes.msgs.values()) {
            if (!nodes.reaches(msg, uid)) continue;
            long s = Math.max(msg.updated, joined(msg, uid));
            if (s > since) out.add(new Item(msg.houseId != null ? "nodeMsgs" : "groupMsgs", s, nodes.view(msg)));
        }
        for (Groups.Group g : b.groups.groups.values()) {
            long s = b.groups.stamp(g);
            if (g.members.containsKey(uid) && s > since) out.add(new Item("groups", s, b.groups.view(g, uid)));
        }
        out.sort((x, y) -> Long.compare(x.stamp, y.stamp));
        return out;
    }
}
