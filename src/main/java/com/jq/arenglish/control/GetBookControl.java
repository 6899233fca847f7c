/*
 * Fetches one e-book's details from the service and turns the reply into a Book with its Section
 * list, then reports the outcome to the caller's Handler. get stores the user and posts the
 * request with this object as the callback. onResponse or onError then runs and sends one message
 * for each reply. parseList reads the user field set by get, so get must run before any reply
 * arrives. Local zip and unpack paths are built under the download manager's target folder, and
 * file names from the server pass isPlainName before they are joined to it.
 */
package com.jq.arenglish.control;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jq.arenglish.bean.Book;
import com.jq.arenglish.bean.Section;
import com.jq.arenglish.bean.User;
import com.jq.arenglish.config.Config;
import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.callback.StringCallback;
import com.tools.httputils.download.download.DownloadManager;
import com.tools.httputils.request.PostRequest;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBookControl extends StringCallback {
    private Handler handler;
    private Context context;
    private String parent;
    private User user;
    public GetBookControl(Handler handler, Context context){
        this.handler = handler;
        this.context = context;
        // The folder is read once here and given a trailing slash, so a later concatenation such
        // as parent + "c.zip" forms a path inside the folder rather than a sibling name.
        parent = DownloadManager.getInstance(context).getTargetFolder();
        if (!parent.endsWith("/")) {
            parent += "/";
        }
    }

    // 获取电子书信息
    public void get(Activity activity, String item_id, User user){
        // Kept in a field because onResponse and parseList run later and take user.getId() from
        // it.
        this.user = user;
        // An empty login id sends only action and code; otherwise user_id and login_id are added
        // to the same request.
        if (TextUtils.equals(user.getLogin_id(), "")){
            PostRequest request = OkHttpUtils.post("http://api.example:9700/webapi/service/getinfo.ashx?")
                    .tag(activity)
                    .params("action", "get_zip")
                    .params("code",item_id);
            request.execute(this);
        } else {
            PostRequest request = OkHttpUtils.post("http://api.example:9700/webapi/service/getinfo.ashx?")
                    .tag(activity)
                    .params("action", "get_zip")
                    .params("code",item_id)
                    .params("user_id",user.getId())
                    .params("login_id",user.getLogin_id());
            request.execute(this);
        }
    }

    @Override
    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
        // 默认获取失败
        Message msg= Message.obtain();
        // A null or empty body skips parsing, so the handler gets a message whose what is still
        // its default of zero and whose obj is unset.
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject JSON = new JSONObject(s);
                String status = JSON.getString("status");
                String tip = JSON.getString("tip");
                JSONObject info = JSON.getJSONObject("info");
                // Only status T builds a Book. repeat_login, any other status, or a missing
                // status, tip or info key each end in a code with obj unset.
                if (TextUtils.equals(status, "T")) {
                    msg.what = Config.JSON_EXACT;
                    // isNull is true for an absent key as well as for a JSON null, so both become
                    // empty strings instead of throwing.
                    String id = info.isNull("id")? "": info.getString("id");
                    String image = info.isNull("image")? "": info.getString("image");
                    String name = info.isNull("name")? "": info.getString("name");
                    String price = info.isNull("price")? "": info.getString("price");
                    String is_free = info.isNull("is_free")? "": info.getString("is_free");
                    String zip_url = info.isNull("zip_url")? "": info.getString("zip_url");
                    String zip_size = info.isNull("zip_size")? "": info.getString("zip_size");
                    String role = info.isNull("role")? "": info.getString("role");
                    String version = info.isNull("version")? "": info.getString("version");
                    // Example: zip_url "a/b/c.zip" gives lastIndexOf("/") = 3 and a file name of
                    // "c.zip". With no slash the index is -1, and the whole string is kept.
                    if (zip_url.length() >=2){
                        //zip名称
                        String file_name_kuozhan = zip_url.substring(zip_url.lastIndexOf("/") + 1, zip_url.length());
                        if (!isPlainName(file_name_kuozhan) || !isPlainName(id)) {
                            msg.what = Config.JSON_ERROR;
                        } else {
                            // The zip goes to parent plus its file name and is unpacked into a
                            // folder named after the book id, e.g. parent + "12".
                            String zipath = parent + file_name_kuozhan;
                            String unzipath = parent + id;
                            Book bean = new Book(null, id, image, name, price, is_free,
                                    Config.getDownUrl(zip_url),zip_size,user.getId(),false, zipath, unzipath, role, version);
                            // If any section is rejected, parseList throws, and the catch below
                            // turns what into JSON_ERROR. obj is never set in that case, so no
                            // partial Book reaches the handler.
                            parseList(bean, info); // 解析章节列表
                            msg.obj = bean;
                        }
                    } else {
                        msg.what = Config.JSON_ERROR;
                    }
                } else if (TextUtils.equals(status, "repeat_login")) {
                    msg.what = Config.REPEAT_LOGIN;
                } else {
                    msg.what = Config.JSON_ERROR;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                msg.what = Config.JSON_ERROR;
            }
        }
        handler.sendMessage(msg);
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        super.onError(isFromCache, call, response, e);
        // A network failure is reported as a bare CONNECT_ERROR, with no obj, after the base class
        // has handled it.
        handler.sendEmptyMessage(Config.CONNECT_ERROR);
    }
    // 解析list节点
    private void parseList(Book book, JSONObject info) throws JSONException {
        // A missing list throws, while an empty list leaves the Book with no sections.
        JSONArray jarray = info.getJSONArray("list");
        for (int i = 0; i < jarray.length(); i++) {
            JSONObject jobj = jarray.getJSONObject(i);
            String id = jobj.isNull("id")? "": jobj.getString("id");
            String image = jobj.isNull("image")? "": jobj.getString("image");
            String name = jobj.isNull("name")? "": jobj.getString("name");
            String price = jobj.isNull("price")? "": jobj.getString("price");
            String is_free = jobj.isNull("is_free")? "": jobj.getString("is_free");
            String url = jobj.isNull("url")? "": jobj.getString("url");
            String zip_url = jobj.isNull("zip_url")? "": jobj.getString("zip_url");
            String zip_size = jobj.isNull("zip_size")? "": jobj.getString("zip_size");
            String type = jobj.isNull("type")? "": jobj.getString("type");
            // A section without its own role inherits the book's role, or an empty string when the
            // book's role is null too.
            String role = jobj.isNull("role")? (info.isNull("role")? "": info.getString("role")): jobj.getString("role");
            // Unlike the book-level check, a bad section zip URL aborts the whole parse through
            // this exception.
            if (zip_url.length()<2)throw new JSONException("");
            String file_name_kuozhan = zip_url.substring(zip_url.lastIndexOf("/") + 1, zip_url.length());
            if (!isPlainName(file_name_kuozhan) || !isPlainName(book.getBSid())) throw new JSONException("");
            String zipath = parent + file_name_kuozhan;
            // Each section unpacks into the book's folder, so all sections of a book share one
            // directory keyed by the book id.
            String unzipath = parent + book.getBSid();
            Section bean = new Section(null, book.getBSid(), id, image, name, price, is_free,
                    Config.getDownUrl(zip_url), zip_size, type, user.getId(), false, zipath, unzipath, role);
            // Sections are appended in server order to the list the Book exposes.
            book.getSections().add(bean);
        }
    }

    // 文件名不能包含目录分隔符或指向上级目录
    private static boolean isPlainName(String name) {
        // Example: "c.zip" passes, while "../c.zip", "a\c.zip" and ".." are rejected. A null name
        // is rejected before the contains calls run.
        return name != null && !name.contains("/") && !name.contains("\\") && !name.equals("..");
    }
}
