/*
 * Fetches the list of point-read books and merges them into a caller-owned Diandu list. Each entry
 * carries its download URL plus local zip and unpack paths under the download folder. get stores
 * the user, picks the request type from the login state and posts the request. onResponse parses
 * the reply through parseBooks and sends one message to the Handler. parseBooks reads the user
 * field set by get, so get must run first, and entries whose zip names fail isPlainName are
 * skipped.
 */
package com.jq.arenglish.control;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jq.arenglish.bean.Diandu;
import com.jq.arenglish.bean.User;
import com.jq.arenglish.config.Config;
import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.callback.StringCallback;
import com.tools.httputils.download.download.DownloadService;
import com.tools.httputils.request.PostRequest;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDiandu extends StringCallback {
    private User user;
    private Handler handler;
    private Context context;
    private String parent;
    private List<Diandu> list;
    public GetDiandu(Handler handler, Context context, List<Diandu> list){
        this.handler = handler;
        this.context = context;
        // Taken from the download service's manager and given a trailing slash, so parent plus a
        // name stays inside the folder.
        parent = DownloadService.getDownloadManager(context).getTargetFolder();
        if (!parent.endsWith("/")) parent = parent +"/";
        this.list = list;
    }
    // 获取点读书列表
    public void get(Activity activity, User user){
        this.user = user;
        // Anonymous users send type 0, while signed-in users send type 1 with their user_id and
        // login_id.
        if (TextUtils.equals(user.getLogin_id(), "")){
            PostRequest request = OkHttpUtils.post("http://api.example:9700/webapi/service/getinfo.ashx?")
                    .tag(activity)
                    .params("action", "get_diandu")
                    .params("type","0");
            request.execute(this);
        } else {
            PostRequest request = OkHttpUtils.post("http://api.example:9700/webapi/service/getinfo.ashx?")
                    .tag(activity)
                    .params("action", "get_diandu")
                    .params("user_id",user.getId())
                    .params("login_id",user.getLogin_id())
                    .params("type","1");
            request.execute(this);
        }
    }

    @Override
    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
        // 默认获取失败
        Message msg= Message.obtain();
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject JSON = new JSONObject(s);
                String status = JSON.getString("status");
                String tip = JSON.getString("tip");
                JSONObject info = JSON.getJSONObject("info");
                if (TextUtils.equals(status, "T")) {
                    // Set before parsing, so a JSONException thrown midway turns it into
                    // JSON_ERROR. Entries already merged stay in the list.
                    msg.what = Config.JSON_EXACT;
                    parseBooks(info);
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
    private void parseBooks(JSONObject info) throws JSONException {
        JSONArray jbs = info.getJSONArray("list");
        for (int i = 0; i < jbs.length(); i++) {
            JSONObject jbk = jbs.getJSONObject(i);
            String id = jbk.isNull("id")? "": jbk.getString("id");
            String image = jbk.isNull("image")? "": jbk.getString("image");
            String name = jbk.isNull("name")? "": jbk.getString("name");

            String zip_url = jbk.isNull("zip_url")? "": jbk.getString("zip_url");
            String zip_size = jbk.isNull("zip_size")? "": jbk.getString("zip_size");
            String version = jbk.isNull("version")? "": jbk.getString("version");
            // Entries with a zip_url shorter than two characters are dropped without an error.
            if (zip_url.length() >=2){
                //zip名称
                String file_name_kuozhan = zip_url.substring(zip_url.lastIndexOf("/") + 1, zip_url.length());
                // Strips only the last extension: "pack.v2.zip" becomes "pack.v2", and a name with
                // no dot is used as is.
                String filename = file_name_kuozhan.contains(".") ? file_name_kuozhan.substring(0,file_name_kuozhan.lastIndexOf(".")) : file_name_kuozhan;
                // A name that fails the check skips this entry only; the rest of the list is still
                // read.
                if (!isPlainName(file_name_kuozhan) || !isPlainName(filename)) continue;
                String zipath = parent + file_name_kuozhan;
                // Unlike the zip path, the unpack folder ends with a slash, e.g. parent +
                // "pack.v2/".
                String unzipath = parent + filename +"/";
                // The download URL comes from Config.getDownloadUrl with the stored context.
                Diandu bean = new Diandu(id, user.getId(), name, image, Config.getDownloadUrl(context, zip_url),
                        zip_size, zipath, unzipath, false, version, version);
                // An equal entry, as judged by Diandu.equals, is removed, and the fresh one is
                // appended at the end. Repeated fetches therefore update entries instead of
                // duplicating them.
                if (list.contains(bean))list.remove(bean);
                list.add(bean);
            }
        }
    }

    // 文件名不能包含目录分隔符或指向上级目录
    private static boolean isPlainName(String name) {
        // Example: "pack.zip" passes, while "a\pack.zip", ".." and null do not.
        return name != null && !name.contains("/") && !name.contains("\\") && !name.equals("..");
    }
    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        super.onError(isFromCache, call, response, e);
        // A failure reaches the handler as CONNECT_ERROR with no obj.
        handler.sendEmptyMessage(Config.CONNECT_ERROR);
    }

}
