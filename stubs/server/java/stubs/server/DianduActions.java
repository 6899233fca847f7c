package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipOutputStream;

/**
 * The server stand-in's point-reading actions: the shelf (get_diandu) and the share of a reading
 * (get_diandu_wechat). The books are in data/diandu/books.json: "list" holds every book, "users" the
 * ids of each user's books; a request without a login (type=0) gets every book. Each book's zip is
 * built when a reply names it, from the plain files in data/diandu/zips/&lt;zip name&gt;/ (inside a
 * top folder named like the zip), and written to data/files/&lt;zip_url&gt;, where the file server
 * serves it; zip_size is its size in KB.
 */
final class DianduActions {

    private DianduActions() {
    }

    static void register(StubServer server) {
        server.action("get_diandu", req -> {
            JSONObject data = server.readJson("diandu/books.json");
            JSONArray all = data.getJSONArray("list");
            boolean login = "1".equals(req.get("type"));
            JSONArray owned = data.getJSONObject("users").optJSONArray(req.get("user_id"));
            JSONArray list = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject book = all.getJSONObject(i);
                if (login && (owned == null || !contains(owned, book.getString("id")))) {
                    continue;
                }
                book.put("zip_size", build(server, book.getString("zip_url")));
                list.put(book);
            }
            return StubServer.ok("", new JSONObject().put("list", list));
        });
        server.action("get_diandu_wechat", req -> {
            List<byte[]> avatar = req.files.get("avatar");
            if (req.get("user_id").isEmpty() || avatar == null || avatar.isEmpty()) {
                return StubServer.fail("分享失败");
            }
            String name = "/share/diandu/" + req.get("user_id") + "_" + System.currentTimeMillis();
            File picture = server.file("files" + name + ".png");
            picture.getParentFile().mkdirs();
            Files.write(picture.toPath(), avatar.get(0));
            String html = "<html><head><meta charset=\"utf-8\"></head><body><img src=\"" + name + ".png\"/><p>"
                    + req.get("share_content") + "</p></body></html>";
            Files.write(server.file("files" + name + ".html").toPath(), html.getBytes(StandardCharsets.UTF_8));
            return StubServer.ok("分享成功", new JSONObject().put("picture", name + ".png")
                    .put("html", name + ".html").put("content", req.get("share_content")));
        });
    }

    private static boolean contains(JSONArray ids, String id) throws Exception {
        for (int i = 0; i < ids.length(); i++) {
            if (id.equals(ids.getString(i))) {
                return true;
            }
        }
        return false;
    }

    /** Builds the zip at url from its plain files (once a server run) and gives its size in KB. */
    private static String build(StubServer server, String url) throws IOException {
        String name = url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.'));
        File zip = server.file("files" + url);
        zip.getParentFile().mkdirs();
        synchronized (DianduActions.class) {
            if (!zip.isFile()) {
                try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                    ArActions.add(out, server.file("diandu/zips/" + name), name + "/");
                }
            }
        }
        return String.valueOf(Math.max(1, (zip.length() + 1023) / 1024));
    }

}
