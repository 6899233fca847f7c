package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * The server stand-in's account and shared actions, on the data in data/core/: users.json (accounts
 * with their passwords; logins check them, changes are written back), roles.json (levels by age),
 * ages.json, ad.json, version.json, categories.json and sources.json (the store). Each login gives the user a
 * new login_id, and a request whose login_id isn't the user's current one is answered repeat_login. SMS codes, orders
 * and feedback are written to sms.json, orders.json and feedback.json; an uploaded avatar goes to
 * data/files/upload/avatar/, where the file server serves it. Payments are never made: an order
 * stays unpaid.
 */
final class CoreActions {

    private static final String USERS = "core/users.json";
    private static final String SMS = "core/sms.json";
    private static final String ORDERS = "core/orders.json";
    private static final String FEEDBACK = "core/feedback.json";
    /** What a login and get_user_info tell of a user. */
    private static final String[] USER_FIELDS = {"id", "code", "image", "name", "mobile", "sex", "birthday", "role",
            "role_value", "is_all", "login_id", "is_first", "remaining_time", "type"};

    private static final Random random = new Random();

    private CoreActions() {
    }

    static void register(StubServer server) {
        // ---- logins ----
        server.action("login", req -> {
            JSONObject u = user(server, "code", req.get("username"));
            if (u == null || !u.getString("password").equals(req.get("pwd"))) {
                return StubServer.fail("账号或密码错误");
            }
            return login(server, u.getString("id"));
        });
        server.action("code_login", req -> {
            JSONObject u = user(server, "code", req.get("username"));
            return u == null ? StubServer.fail("二维码无效") : login(server, u.getString("id"));
        });
        server.action("free_login", req -> {
            String mac = req.get("mac");
            if (mac.isEmpty()) {
                return StubServer.fail("设备号为空");
            }
            synchronized (server) {
                JSONObject all = server.readJson(USERS);
                JSONObject u = find(all.getJSONArray("users"), "mac", mac);
                if (u == null) {
                    String id = String.valueOf(nextId(all.getJSONArray("users")));
                    u = new JSONObject().put("id", id).put("code", "free" + id).put("password", "").put("mac", mac)
                            .put("name", "游客" + id).put("image", "").put("sex", "").put("mobile", "").put("birthday", "")
                            .put("rogin", "").put("role", "1").put("role_value", "一级").put("is_all", "0").put("type", "1")
                            .put("login_id", "L" + id).put("is_first", "0").put("remaining_time", "7");
                    all.getJSONArray("users").put(u);
                    server.writeJson(USERS, all);
                }
                return login(server, u.getString("id"));
            }
        });

        // ---- the account ----
        server.action("get_user_info", req -> {
            JSONObject u = user(server, "id", req.get("user_id"));
            return u == null ? StubServer.fail("用户不存在") : StubServer.ok("", fields(u, USER_FIELDS));
        });
        server.action("get_user_infoed", req -> {
            JSONObject u = user(server, "id", req.get("user_id"));
            return u == null ? StubServer.fail("用户不存在")
                    : StubServer.ok("", fields(u, "name", "code", "role_value", "remaining_time", "mobile", "rogin", "image"));
        });
        server.action("get_phone", req -> {
            JSONObject u = user(server, "code", req.get("username"));
            return u == null ? StubServer.fail("账号不存在") : StubServer.ok("", fields(u, "id", "mobile"));
        });
        server.action("editPassword", req -> change(server, "code", req.get("username"), u -> {
            if (!u.getString("password").equals(req.get("oldpwd"))) {
                return "原密码错误";
            }
            if (req.get("newpwd").isEmpty()) {
                return "新密码不能为空";
            }
            u.put("password", req.get("newpwd")).put("is_first", "0");
            return null;
        }, "密码修改成功"));
        server.action("set_password", req -> change(server, "id", req.get("user_id"), u -> {
            if (!u.getString("mobile").equals(req.get("mobile"))) {
                return "手机号与账号不符";
            }
            if (!useCode(server, req)) {
                return "验证码错误";
            }
            u.put("password", req.get("password"));
            return null;
        }, "密码设置成功"));
        // PickLevelControl chooses a level (user_id, role, type); ModifLevelControl completes an
        // account with a verified phone and a password (mobile, code_id, code, user_id, password).
        server.action("edit_user_info", req -> change(server, "id", req.get("user_id"), u -> {
            if (req.params.containsKey("role")) {
                String value = roleValue(server, req.get("role"));
                if (value == null) {
                    return "级别不存在";
                }
                u.put("role", req.get("role")).put("role_value", value);
                if (!req.get("type").isEmpty()) {
                    u.put("type", req.get("type"));
                }
                return null;
            }
            if (!useCode(server, req)) {
                return "验证码错误";
            }
            u.put("mobile", req.get("mobile")).put("password", req.get("password"));
            return null;
        }, "修改成功"));
        server.action("edit_user_model", req -> change(server, "id", req.get("user_id"), u -> {
            if (!useCode(server, req)) {
                return "验证码错误";
            }
            u.put("name", req.get("name")).put("mobile", req.get("mobile")).put("rogin", req.get("rogin"));
            return null;
        }, "保存成功"));
        server.action("edit_user_basicinfo", req -> change(server, "id", req.get("user_id"), u -> {
            u.put("name", req.get("name")).put("rogin", req.get("location"));
            return null;
        }, "保存成功"));
        server.action("edit_img", req -> {
            List<byte[]> files = req.files.get("avatar");
            if (files == null || files.isEmpty()) {
                return StubServer.fail("请选择图片");
            }
            String path = "/upload/avatar/" + req.get("user_id") + "_" + System.currentTimeMillis() + ".jpg";
            return change(server, "id", req.get("user_id"), u -> {
                File f = server.file("files" + path);
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), files.get(0));
                u.put("image", path);
                return null;
            }, "上传成功", new JSONObject().put("avatar", path));
        });
        server.action("user_cancel", req -> {
            synchronized (server) {
                JSONObject all = server.readJson(USERS);
                JSONArray users = all.getJSONArray("users");
                for (int i = 0; i < users.length(); i++) {
                    if (users.getJSONObject(i).getString("id").equals(req.get("user_id"))) {
                        users.remove(i);
                        server.writeJson(USERS, all);
                        return StubServer.ok("账号已注销", null);
                    }
                }
                return StubServer.fail("用户不存在");
            }
        });
        server.action("get_vif_eclicode", req -> {
            String mobile = req.get("mobile");
            if (!mobile.matches("1\\d{10}")) {
                return StubServer.fail("手机号格式不正确");
            }
            synchronized (server) {
                JSONObject all = read(server, SMS);
                String id = String.valueOf(nextId(all.getJSONArray("list")));
                String code = String.format("%06d", random.nextInt(1000000));
                all.getJSONArray("list").put(new JSONObject().put("id", id).put("mobile", mobile).put("code", code));
                server.writeJson(SMS, all);
                return StubServer.ok("验证码已发送", new JSONObject().put("id", id).put("code", code));
            }
        });
        server.action("feedback", req -> {
            if (req.get("content").trim().isEmpty()) {
                return StubServer.fail("反馈内容不能为空");
            }
            synchronized (server) {
                JSONObject all = read(server, FEEDBACK);
                all.getJSONArray("list").put(new JSONObject().put("user_id", req.get("user_id")).put("app", req.get("app"))
                        .put("content", req.get("content")).put("QQ", req.get("QQ")));
                server.writeJson(FEEDBACK, all);
            }
            return StubServer.ok("提交成功", null);
        });

        // ---- levels, ads, the store, the version ----
        server.action("get_age", req -> StubServer.ok("", server.readJson("core/ages.json")));
        server.action("get_role", req -> {
            JSONArray roles = server.readJson("core/roles.json").getJSONArray("list");
            JSONArray list = new JSONArray();
            for (int i = 0; i < roles.length(); i++) {
                JSONObject r = roles.getJSONObject(i);
                if (r.getString("typeid").equals(req.get("typeid"))) {
                    list.put(fields(r, "title", "role", "type"));
                }
            }
            return StubServer.ok("", new JSONObject().put("list", list));
        });
        server.action("get_ad", req -> StubServer.ok("", server.readJson("core/ad.json")));
        server.action("get_category", req -> StubServer.ok("", server.readJson("core/categories.json")));
        server.action("get_source_list", req -> {
            JSONArray sources = server.readJson("core/sources.json").getJSONArray("list");
            JSONArray found = new JSONArray();
            for (int i = 0; i < sources.length(); i++) {
                JSONObject s = sources.getJSONObject(i);
                if (s.getString("category_id").equals(req.get("category_id"))
                        && (req.get("age_id").isEmpty() || s.getString("age_id").equals(req.get("age_id")))) {
                    found.put(fields(s, "id", "title", "img_url", "url"));
                }
            }
            int size = Math.max(1, number(req.get("page_size"), 10));
            int page = Math.max(1, number(req.get("page_index"), 1));
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * size; i < Math.min(found.length(), page * size); i++) {
                list.put(found.get(i));
            }
            return StubServer.ok("", new JSONObject().put("record_count", found.length())
                    .put("page_count", (found.length() + size - 1) / size).put("current_page_index", page)
                    .put("current_page_size", list.length()).put("list", list));
        });
        server.path("/webapi/wd/checkversion.ashx", req -> StubServer.ok("", server.readJson("core/version.json")));

        // ---- payment: an order is made and stays unpaid ----
        server.action("new_wd_get_order", req -> {
            if (user(server, "id", req.get("user_id")) == null) {
                return StubServer.fail("用户不存在");
            }
            synchronized (server) {
                JSONObject all = read(server, ORDERS);
                String no = "WD" + System.currentTimeMillis() + all.getJSONArray("list").length();
                all.getJSONArray("list").put(new JSONObject().put("out_trade_no", no).put("user_id", req.get("user_id"))
                        .put("book_id", req.get("book_id")).put("series_id", req.get("series_id"))
                        .put("payment", req.get("payment")).put("trade_state", "NOTPAY"));
                server.writeJson(ORDERS, all);
                // No payment provider stands behind this server: the order carries no prepay id
                // and no signature, so it can't be paid.
                return StubServer.ok("", new JSONObject().put("out_trade_no", no).put("subject", "AR卡")
                        .put("total_fee", "0").put("return_code", "FAIL").put("return_msg", "支付未开通")
                        .put("result_code", "FAIL").put("prepay_id", "").put("sign", ""));
            }
        });
        server.action("wd_get_pay_result", req -> {
            JSONObject order = find(read(server, ORDERS).getJSONArray("list"), "out_trade_no", req.get("out_trade_no"));
            if (order == null) {
                return StubServer.fail("订单不存在");
            }
            return StubServer.ok("", new JSONObject().put("trade_state", order.getString("trade_state"))
                    .put("trade_state_desc", "订单未支付"));
        });
    }

    /**
     * A login: the user gets a new login_id, so the app that logged in with the one before is answered
     * repeat_login from then on (see {@link #loggedInElsewhere}).
     */
    private static String login(StubServer server, String id) throws Exception {
        synchronized (server) {
            JSONObject all = server.readJson(USERS);
            JSONObject u = find(all.getJSONArray("users"), "id", id);
            u.put("login_id", "L" + id + "-" + UUID.randomUUID());
            server.writeJson(USERS, all);
            return StubServer.ok("登录成功", fields(u, USER_FIELDS));
        }
    }

    /** A request with a user_id and a login_id that isn't that user's current one: the account logged in elsewhere since. */
    static boolean loggedInElsewhere(StubServer server, StubServer.Request req) throws Exception {
        if (req.get("login_id").isEmpty()) {
            return false;
        }
        JSONObject u = user(server, "id", req.get("user_id"));
        return u != null && !u.getString("login_id").equals(req.get("login_id"));
    }

    /** A change to one user: returns the failure's tip, or null when the change is to be stored. */
    private interface Change {
        String apply(JSONObject user) throws Exception;
    }

    private static String change(StubServer server, String key, String value, Change change, String tip) throws Exception {
        return change(server, key, value, change, tip, null);
    }

    private static String change(StubServer server, String key, String value, Change change, String tip,
                                 JSONObject info) throws Exception {
        synchronized (server) {
            JSONObject all = server.readJson(USERS);
            JSONObject u = find(all.getJSONArray("users"), key, value);
            if (u == null) {
                return StubServer.fail("用户不存在");
            }
            String failure = change.apply(u);
            if (failure != null) {
                return StubServer.fail(failure);
            }
            server.writeJson(USERS, all);
            return StubServer.ok(tip, info);
        }
    }

    /** Checks the SMS code the request names (code_id, mobile, code); a code serves once. */
    private static boolean useCode(StubServer server, StubServer.Request req) throws Exception {
        JSONObject all = read(server, SMS);
        JSONArray list = all.getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            JSONObject s = list.getJSONObject(i);
            if (s.getString("id").equals(req.get("code_id")) && s.getString("mobile").equals(req.get("mobile"))
                    && s.getString("code").equals(req.get("code"))) {
                list.remove(i);
                server.writeJson(SMS, all);
                return true;
            }
        }
        return false;
    }

    /** The names of the given roles (a comma list), or null when one is unknown. */
    private static String roleValue(StubServer server, String role) throws Exception {
        JSONArray roles = server.readJson("core/roles.json").getJSONArray("list");
        List<String> names = new ArrayList<>();
        for (String r : role.split(",")) {
            JSONObject found = find(roles, "role", r);
            if (found == null) {
                return null;
            }
            names.add(found.getString("title"));
        }
        return String.join(",", names);
    }

    private static JSONObject user(StubServer server, String key, String value) throws Exception {
        return find(server.readJson(USERS).getJSONArray("users"), key, value);
    }

    private static JSONObject find(JSONArray list, String key, String value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            if (!value.isEmpty() && value.equals(o.optString(key))) {
                return o;
            }
        }
        return null;
    }

    private static JSONObject fields(JSONObject from, String... names) throws Exception {
        JSONObject o = new JSONObject();
        for (String n : names) {
            o.put(n, from.optString(n));
        }
        return o;
    }

    /** A data file written at run time; an empty list until the first write. */
    private static JSONObject read(StubServer server, String name) throws Exception {
        return server.file(name).isFile() ? server.readJson(name) : new JSONObject().put("list", new JSONArray());
    }

    private static int nextId(JSONArray list) throws Exception {
        int max = 0;
        for (int i = 0; i < list.length(); i++) {
            max = Math.max(max, number(list.getJSONObject(i).optString("id"), 0));
        }
        return max + 1;
    }

    private static int number(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
