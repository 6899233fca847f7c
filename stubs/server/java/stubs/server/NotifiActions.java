package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The server stand-in's actions of one area (see StubServer): the notices (get_news and the notice
 * pages, whose viewing marks a notice read for the user named in the page address) and the two
 * outside dictionaries, the Youdao open API and the webxml EnglishChinese service, answered from
 * the word list in data/notifi/words.json.
 */
final class NotifiActions {

    private static final String NEWS = "notifi/news.json";
    private static final String WORDS = "notifi/words.json";

    private NotifiActions() {
    }

    static void register(StubServer server) {
        server.action("get_news", req -> getNews(server, req.get("user_id")));
        try {
            JSONArray list = server.readJson(NEWS).getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                String id = list.getJSONObject(i).getString("id");
                String html = list.getJSONObject(i).getString("html");
                server.path(html, req -> notice(server, id, html, req.get("user_id")));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.path("/openapi.do", req -> youdao(server, req.get("q")));
        server.path("/webservices/EnglishChinese.asmx/TranslatorString", req -> webxml(server, req.get("wordKey")));
    }

    /** All notices, each with is_read "1" once this user has opened its page, else "0". */
    private static String getNews(StubServer server, String userId) throws Exception {
        JSONObject news;
        synchronized (server) {
            news = server.readJson(NEWS);
        }
        JSONArray read = news.getJSONObject("read").optJSONArray(userId);
        JSONArray list = news.getJSONArray("list");
        JSONArray out = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject n = list.getJSONObject(i);
            out.put(new JSONObject()
                    .put("id", n.getString("id"))
                    .put("time", n.getString("time"))
                    .put("title", n.getString("title"))
                    .put("html", n.getString("html") + "?user_id=" + userId)
                    .put("is_read", contains(read, n.getString("id")) ? "1" : "0"));
        }
        return StubServer.ok("", new JSONObject().put("list", out));
    }

    /** Serves a notice page from data/files and stores it as read by the user. */
    private static String notice(StubServer server, String id, String html, String userId) throws Exception {
        synchronized (server) {
            JSONObject news = server.readJson(NEWS);
            JSONObject read = news.getJSONObject("read");
            if (!read.has(userId)) {
                read.put(userId, new JSONArray());
            }
            if (!contains(read.getJSONArray(userId), id)) {
                read.getJSONArray(userId).put(id);
                server.writeJson(NEWS, news);
            }
        }
        return new String(Files.readAllBytes(server.file("files" + html).toPath()), StandardCharsets.UTF_8);
    }

    private static boolean contains(JSONArray ids, String id) throws Exception {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (id.equals(ids.getString(i))) {
                return true;
            }
        }
        return false;
    }

    /** The Youdao reply (no envelope); a word not in the list comes back untranslated, with no "basic". */
    private static String youdao(StubServer server, String q) throws Exception {
        // Only q is read. The Youdao open API checks keyfrom and key and follows doctype, but this
        // stub ignores them, so it never rejects a key and always replies in JSON.
        JSONObject word = server.readJson(WORDS).optJSONObject(q.trim().toLowerCase());
        JSONObject reply = new JSONObject().put("query", q).put("errorCode", 0);
        if (word == null) {
            return reply.put("translation", new JSONArray().put(q)).toString();
        }
        reply.put("translation", new JSONArray().put(word.getString("translation")));
        reply.put("basic", new JSONObject()
                .put("phonetic", word.getString("uk"))
                .put("us-phonetic", word.getString("us"))
                .put("uk-phonetic", word.getString("uk"))
                .put("explains", word.getJSONArray("explains")));
        return reply.toString();
    }

    /**
     * The webxml reply: the word, its phonetic, an empty field, its meaning and its sound file, each an
     * ArrayOfString; a word not in the list gives none.
     */
    private static String webxml(StubServer server, String wordKey) throws Exception {
        String key = wordKey.trim().toLowerCase();
        JSONObject word = server.readJson(WORDS).optJSONObject(key);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<ArrayOfArrayOfString xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns=\"http://WebXml.com.cn/\">\n");
        if (word != null) {
            JSONArray explains = word.getJSONArray("explains");
            StringBuilder meaning = new StringBuilder();
            for (int i = 0; i < explains.length(); i++) {
                meaning.append(i == 0 ? "" : " ").append(explains.getString(i));
            }
            for (String s : new String[]{key, word.getString("uk"), "", meaning.toString(), key + ".mp3"}) {
                xml.append("  <ArrayOfString><string>").append(escape(s)).append("</string></ArrayOfString>\n");
            }
        }
        return xml.append("</ArrayOfArrayOfString>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
