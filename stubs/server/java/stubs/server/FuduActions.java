package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The server stand-in's actions of one area (see StubServer): the repeater's share (get_fudu_wechat).
 * The uploaded screenshot and recording are stored with a page that shows them, under
 * data/files/jianqiao_share/fudu/<n>/, where the page is then served; each share is listed in
 * data/fudu/shares.json. The help pages are plain files in data/files.
 */
final class FuduActions {

    private static final String SHARES = "fudu/shares.json";

    private FuduActions() {
    }

    static void register(StubServer server) {
        server.action("get_fudu_wechat", req -> share(server, req));
    }

    private static String share(StubServer server, StubServer.Request req) throws Exception {
        String userId = req.get("user_id");
        if (userId.isEmpty()) {
            return StubServer.fail("请先登录");
        }
        if (!req.files.containsKey("pictureUrl") || !req.files.containsKey("audioUrl")) {
            return StubServer.fail("缺少截图或录音");
        }
        String content = req.get("share_content");
        synchronized (server) {
            JSONObject shares = server.readJson(SHARES);
            int n = shares.getInt("next");
            String dir = "/jianqiao_share/fudu/" + n + "/";
            File folder = server.file("files" + dir);
            folder.mkdirs();
            Files.write(new File(folder, "picture.jpg").toPath(), req.files.get("pictureUrl").get(0));
            Files.write(new File(folder, "audio.mp3").toPath(), req.files.get("audioUrl").get(0));
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>跟读分享</title></head><body>"
                    + "<p>" + escape(content) + "</p><img src=\"picture.jpg\" width=\"100%\">"
                    + "<audio controls src=\"audio.mp3\"></audio></body></html>";
            Files.write(new File(folder, "index.html").toPath(), page.getBytes(StandardCharsets.UTF_8));
            JSONObject info = new JSONObject()
                    .put("picture", dir + "picture.jpg")
                    .put("html", dir + "index.html")
                    .put("content", content);
            shares.put("next", n + 1);
            shares.getJSONArray("list").put(new JSONObject(info.toString()).put("user_id", userId));
            server.writeJson(SHARES, shares);
            return StubServer.ok("", info);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
