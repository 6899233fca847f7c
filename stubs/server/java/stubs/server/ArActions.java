package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The server stand-in's AR actions: the books with their sections (get_all_zip), one book by its
 * code (get_zip) and the video sections page by page (get_video), all read from data/ar/books.json.
 * Each zip a reply names is built on its first request from the plain files in data/ar/zips/&lt;zip name&gt;/ (inside
 * a top folder named like the zip) and written to data/files/&lt;zip_url&gt;, where the file server
 * serves it; zip_size is its size in KB.
 */
final class ArActions {

    private ArActions() {
    }

    static void register(StubServer server) {
        server.action("get_all_zip", req -> StubServer.ok("", new JSONObject().put("list", books(server))));
        server.action("get_zip", req -> {
            JSONArray books = books(server);
            for (int i = 0; i < books.length(); i++) {
                if (books.getJSONObject(i).getString("id").equals(req.get("code"))) {
                    return StubServer.ok("", books.getJSONObject(i));
                }
            }
            return StubServer.fail("未找到该书");
        });
        server.action("get_video", req -> {
            JSONArray books = books(server);
            JSONArray videos = new JSONArray();
            for (int i = 0; i < books.length(); i++) {
                JSONObject book = books.getJSONObject(i);
                JSONArray sections = book.getJSONArray("list");
                for (int j = 0; j < sections.length(); j++) {
                    JSONObject s = sections.getJSONObject(j);
                    if ("1".equals(s.getString("type"))) {
                        videos.put(new JSONObject(s.toString()).put("parent_id", book.getString("id")));
                    }
                }
            }
            int size = Math.max(1, Integer.parseInt(req.get("pageSize").isEmpty() ? "10" : req.get("pageSize")));
            int page = Math.max(1, Integer.parseInt(req.get("page").isEmpty() ? "1" : req.get("page")));
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * size; i < Math.min(videos.length(), page * size); i++) {
                list.put(videos.get(i));
            }
            return StubServer.ok("", new JSONObject().put("record_count", videos.length())
                    .put("page_count", (videos.length() + size - 1) / size)
                    .put("current_page_index", page).put("current_page_size", list.length()).put("list", list));
        });
    }

    /** The books of data/ar/books.json, each zip they name built and its size filled in. */
    private static JSONArray books(StubServer server) throws Exception {
        JSONArray books = server.readJson("ar/books.json").getJSONArray("list");
        for (int i = 0; i < books.length(); i++) {
            JSONObject book = books.getJSONObject(i);
            build(server, book);
            JSONArray sections = book.getJSONArray("list");
            for (int j = 0; j < sections.length(); j++) {
                build(server, sections.getJSONObject(j));
            }
        }
        return books;
    }

    private static void build(StubServer server, JSONObject item) throws Exception {
        String url = item.getString("zip_url");
        String name = url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.'));
        File zip = server.file("files" + url);
        zip.getParentFile().mkdirs();
        synchronized (ArActions.class) {
            if (!zip.isFile()) {
                try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                    add(out, server.file("ar/zips/" + name), name + "/");
                }
            }
        }
        item.put("zip_size", String.valueOf(Math.max(1, zip.length() / 1024)));
    }

    /** Writes the plain files under dir into the zip, each named prefix + its path below dir; also used by DianduActions. */
    static void add(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("no plain files for " + dir);
        }
        java.util.Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                add(out, f, prefix + f.getName() + "/");
            } else {
                out.putNextEntry(new ZipEntry(prefix + f.getName()));
                out.write(Files.readAllBytes(f.toPath()));
                out.closeEntry();
            }
        }
    }
}
