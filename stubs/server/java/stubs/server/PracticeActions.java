package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The server stand-in's actions of the practice and oral area (see StubServer). Data in data/practice:
 * books.json, units.json (per book), exercises.json (per practice id), remarks.json, kouyu.json; the
 * submitted results are kept in answers.json (per user, per practice) and shared pictures under
 * files/share/.
 */
final class PracticeActions {

    private PracticeActions() {
    }

    static void register(StubServer server) {
        server.action("get_book", req -> StubServer.ok("成功", server.readJson("practice/books.json")));

        server.action("get_unit", req -> {
            JSONArray units = server.readJson("practice/units.json").optJSONArray(req.get("book_id"));
            if (units == null) {
                return StubServer.fail("课本不存在");
            }
            JSONObject exercises = server.readJson("practice/exercises.json");
            JSONObject done = answers(server).optJSONObject(req.get("user_id"));
            for (int i = 0; i < units.length(); i++) {
                JSONArray practices = units.getJSONObject(i).getJSONArray("list");
                for (int j = 0; j < practices.length(); j++) {
                    JSONObject p = practices.getJSONObject(j);
                    JSONObject result = done == null ? null : done.optJSONObject(p.getString("id"));
                    if (result != null) {
                        p.put("is_answer", "yes");
                        p.put("exercises_num", result.getString("exercises_num"));
                        p.put("right_num", result.getString("right_num"));
                        p.put("score", result.getString("score"));
                    } else {
                        p.put("is_answer", "no");
                        p.put("exercises_num", String.valueOf(exercises.getJSONArray(p.getString("id")).length()));
                        p.put("right_num", "0");
                        p.put("score", "0");
                    }
                }
            }
            return StubServer.ok("成功", new JSONObject().put("list", units));
        });

        server.action("get_exercises", req -> {
            JSONArray list = server.readJson("practice/exercises.json").optJSONArray(req.get("exercises_id"));
            if (list == null) {
                return StubServer.fail("练习不存在");
            }
            return StubServer.ok("成功", new JSONObject().put("list", list));
        });

        server.action("user_exercises", req -> {
            if (req.get("user_id").isEmpty() || req.get("exercises_id").isEmpty()) {
                return StubServer.fail("请先登录");
            }
            JSONObject all = answers(server);
            JSONObject user = all.optJSONObject(req.get("user_id"));
            if (user == null) {
                user = new JSONObject();
                all.put(req.get("user_id"), user);
            }
            user.put(req.get("exercises_id"), new JSONObject()
                    .put("exercises_num", req.get("exercises_num"))
                    .put("right_num", req.get("right_num"))
                    .put("score", req.get("score")));
            server.writeJson("practice/answers.json", all);
            return StubServer.ok("提交成功", new JSONObject());
        });

        server.action("get_remark", req -> {
            int sum = Integer.parseInt(req.get("sum"));
            int percent = sum > 0 ? Integer.parseInt(req.get("marks")) * 100 / sum : 0;
            JSONArray remarks = server.readJson("practice/remarks.json").getJSONArray("list");
            String remark = "";
            for (int i = 0; i < remarks.length() && remark.isEmpty(); i++) {
                if (percent >= remarks.getJSONObject(i).getInt("min")) {
                    remark = remarks.getJSONObject(i).getString("remark");
                }
            }
            return StubServer.ok("成功", new JSONObject().put("remark", remark));
        });

        server.action("get_wechat_share", req -> {
            List<byte[]> photos = req.files.get("photos");
            if (photos == null || photos.isEmpty()) {
                return StubServer.fail("没有截图");
            }
            String dir = "/share/" + req.get("user_id") + "_" + System.currentTimeMillis();
            File folder = server.file("files" + dir);
            folder.mkdirs();
            StringBuilder html = new StringBuilder("<html><body>");
            for (int i = 0; i < photos.size(); i++) {
                Files.write(new File(folder, i + ".jpg").toPath(), photos.get(i));
                html.append("<img src=\"").append(i).append(".jpg\"/>");
            }
            Files.write(new File(folder, "index.html").toPath(), html.append("</body></html>").toString().getBytes("UTF-8"));
            return StubServer.ok("成功", new JSONObject()
                    .put("picture", dir + "/0.jpg")
                    .put("html", dir + "/index.html")
                    .put("content", "我的练习题成绩"));
        });

        server.action("get_kouyu", req -> StubServer.ok("成功", server.readJson("practice/kouyu.json")));
    }

    private static JSONObject answers(StubServer server) throws Exception {
        return server.file("practice/answers.json").isFile() ? server.readJson("practice/answers.json") : new JSONObject();
    }
}
