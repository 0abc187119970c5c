// Replacement of the app's backend, which cannot be had: upload tokens, the upload endpoint and file serving (for the Qiniu replacement), short links and shared-entry pages.
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static backend.Backend.m;

/**
 * Upload: POST /upload?key=KEY&token=TOKEN with the file's bytes as the body; the token must be
 * one that token/generate made for that key. Answer {"key", "hash"} (hash = MD5 of the bytes).
 * The file is then served at GET /static/KEY (the app's static address) and /files/KEY.
 */
class Files {

    private static class Share {
        String uid;
        List<String> nodeIds;
    }

    private final Backend b;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> stored = new HashMap<>();
    private final Map<String, String> links = new HashMap<>();
    private final Map<String, Share> shares = new HashMap<>();

    Files(Backend b) {
        this.b = b;
    }

    void routes() {
        b.route("token/generate", this::tokens);
        b.route("upload", this::upload);
        b.prefix("static/", r -> serve(r.path.substring("/static/".length())));
        b.prefix("files/", r -> serve(r.path.substring("/files/".length())));
        b.route("http/change", this::shorten);
        b.prefix("s/", r -> {
            String target = links.get(r.path.substring("/s/".length()));
            if (target == null) return text(404, "text/plain", "not found");
            Backend.Raw raw = new Backend.Raw();
            raw.code = 302;
            raw.location = target;
            return raw;
        });
        b.prefix("share/", r -> sharePage(r.path.substring("/share/".length())));
    }

    /** size upload keys, each with the token that allows its one upload. */
    private Object tokens(Backend.Req r) {
        b.me(r);
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < Math.max(1, r.i("size")); i++) {
            String key = Backend.randomHex(16);
            String token = Backend.randomHex(16);
            tokens.put(token, key);
            list.add(m("token", token, "photo", key));
        }
        return m("tokens", list);
    }

    private Object upload(Backend.Req r) {
        String key = r.s("key");
        // The token is looked up here but is never removed and has no expiry, so it allows any
        // number of uploads to its key, whereas a Qiniu upload token stops working at the deadline
        // set in its policy.
        if (!"POST".equals(r.method) || key.isEmpty() || !key.equals(tokens.get(r.s("token")))) {
            return text(401, "application/json; charset=utf-8", Backend.GSON.toJson(m("error", "bad token")));
        }
        stored.put(key, r.body);
        // The hash is an MD5 digest here, whereas Qiniu answers an upload with its own etag, which
        // is built from SHA-1 over the file's blocks.
        return Backend.json(m("key", key, "hash", Backend.md5(r.body)));
    }

    void store(String key, byte[] bytes) {
        stored.put(key, bytes);
    }

    /** A plain picture of one colour (RGB), as PNG bytes. */
    static byte[] png(int rgb) {
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 160; x++) for (int y = 0; y < 90; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private Object serve(String key) {
        byte[] bytes = stored.get(key);
        if (bytes == null) return text(404, "text/plain", "not found");
        Backend.Raw raw = new Backend.Raw();
        // Every stored file is sent as application/octet-stream, whatever it holds, whereas Qiniu
        // serves a file with the MIME type recorded for it.
        raw.type = "application/octet-stream";
        raw.body = bytes;
        return raw;
    }

    /** Answered as a bare array, the way the app's caller reads it. */
    private Object shorten(Backend.Req r) {
        String target = r.s("url_long");
        if (target.isEmpty()) return Backend.json(new ArrayList<>());
        String code = null;
        for (Map.Entry<String, String> e : links.entrySet()) if (e.getValue().equals(target)) code = e.getKey();
        if (code == null) {
            code = Backend.randomHex(4);
            links.put(code, target);
        }
        List<Object> list = new ArrayList<>();
        list.add(m("url_short", b.baseUrl() + "s/" + code, "url_long", target, "type", 0));
        return Backend.json(list);
    }

    /** The address of a page showing these entries, for sharing outside the app. */
    String shareLink(String uid, List<String> nodeIds) {
        Share s = new Share();
        s.uid = uid;
        s.nodeIds = nodeIds;
        String id = Backend.randomHex(8);
        shares.put(id, s);
        return b.baseUrl() + "share/" + id;
    }

    private Object sharePage(String id) {
        Share s = shares.get(id);
        if (s == null) return text(404, "text/plain", "not found");
        Accounts.User u = b.accounts.users.get(s.uid);
        StringBuilder html = new StringBuilder("<html><body><h3>").append(Groups.escape(u.nickName)).append("</h3>");
        for (String nodeId : s.nodeIds) {
            Nodes.Node n = b.nodes.nodes.get(nodeId);
            if (n.status != 1) continue;
            html.append("<div><p>").append(Backend.fmt(n.publishTs)).append("</p><p>").append(Groups.escape(n.content)).append("</p>");
            for (String pid : n.photoIds) {
                Nodes.Photo p = b.nodes.photos.get(pid);
                if (!p.key.isEmpty()) html.append("<img src=\"").append(Groups.escape(b.url(p.key))).append("\"/>");
            }
            html.append("</div>");
        }
        return text(200, "text/html; charset=utf-8", html.append("</body></html>").toString());
    }

    private static Backend.Raw text(int code, String type, String body) {
        Backend.Raw raw = new Backend.Raw();
        raw.code = code;
        raw.type = type;
        raw.body = body.getBytes(StandardCharsets.UTF_8);
        return raw;
    }
}
