/*
 * Downloads the textbook catalogue with each book's sections and merges it into a caller-owned
 * list of Book objects, then signals the Handler. The constructor fixes the download folder once.
 * get stores the user and posts the request. On status "T", parseBooks builds each Book, fills its
 * sections through parseList, and replaces any equal Book in the list. Every zip and unzip path is
 * built under the download folder and checked with isInsideParent, and an item whose path would
 * leave that folder is skipped.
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
import com.tools.httputils.download.download.DownloadService;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//获取所有的教材
public class GetAllBook extends StringCallback {
    private Handler handler;
    /**
     * Set by get and read during parsing for the owner id, so get must run before any response is
     * handled.
     */
    private User user;
    private Context context;
    /**
     * Download folder with a trailing "/", so appending a file name or id yields a child path;
     * "/sdcard/dl" becomes "/sdcard/dl/".
     */
    private String parent;
    /**
     * Caller-owned list that parseBooks updates in place before the handler is messaged.
     */
    private List<Book> list;

    public GetAllBook(Handler handler,Context context,List<Book> list) {
        this.handler = handler;
        this.context = context;
        parent = DownloadService.getDownloadManager(context).getTargetFolder();
        if (!parent.endsWith("/")) {
            parent += "/";
        }
        this.list= list;
    }

    public void get(Activity activity,User user) {
        this.user=user;
        // Only an exactly empty login id takes the anonymous branch without user fields.
        if(TextUtils.equals(user.getLogin_id(),"")){
            OkHttpUtils.post("http://api.example:9700/webapi/jianqiao/getinfo.ashx?")
                    .tag(activity)
                    .params( "action", "get_all_zip")
                    .execute(this);
        }else{
            OkHttpUtils.post("http://api.example:9700/webapi/jianqiao/getinfo.ashx?")
                    .tag(activity)
                    .params( "action", "get_all_zip")
                    .params( "user_id",user.getId())
                    .params( "login_id",user.getLogin_id())
                    .execute(this);
        }

    }
    @Override
    public void onResponse(boolean isFromCache, String body, Request request, @Nullable Response response) {
        Message msg=Message.obtain();
        if(!TextUtils.isEmpty(body)){
            try{
                JSONObject JSON=new JSONObject(body);
                String status=JSON.getString("status");
                String tip=JSON.getString("tip");
                // tip and info are read before status, so a "repeat_login" or error reply missing
                // either key is reported as JSON_ERROR.
                JSONObject info=JSON.getJSONObject("info");
                if(TextUtils.equals(status,"T")){
                    msg.what=Config.JSON_EXACT;
                    parseBooks(info);

                }else if(TextUtils.equals(status,"repeat_login")){
                    //重复登录
                    msg.what= Config.REPEAT_LOGIN;
                }else{
                    msg.what=Config.JSON_ERROR;
                }
            }catch (JSONException e){
                e.printStackTrace();
                msg.what=Config.JSON_ERROR;
            }
        }
        // An empty body sends a message whose what is still 0.
        handler.sendMessage(msg);
    }
    private void parseBooks(JSONObject info)throws JSONException{
        // A JSONException from any book, including one thrown by parseList, stops the loop; books
        // added before it stay in the list and the reply is reported as JSON_ERROR.
        JSONArray jbs=info.getJSONArray("list");
        for(int i=0;i<jbs.length();i++){
            JSONObject jbk=jbs.getJSONObject(i);
            String id;
            if(jbk.isNull("id")){
                id="";
            }else{
                id=jbk.getString("id");
            }
            String image;
            if(jbk.isNull("image")){
                image="";
            }else{
                image=jbk.getString("image");
            }
            String name;
            if(jbk.isNull("name")){
                name="";
            }else{
                name=jbk.getString("name");
            }
            String price;
            if(jbk.isNull("price")){
                price="";
            }else{
                price=jbk.getString("price");
            }
            String is_free;
            if(jbk.isNull("is_free")){
                is_free="";
            }else{
                is_free=jbk.getString("is_free");
            }
            String zip_url;
            if(jbk.isNull("zip_url")){
                zip_url="";
            }else{
                zip_url=jbk.getString("zip_url");
            }
            String zip_size;
            if(jbk.isNull("zip_size")){
                zip_size="";
            }else{
                zip_size=jbk.getString("zip_size");
            }
            String role;
            if(jbk.isNull("role")){
                role="";
            }else{
                role=jbk.getString("role");
            }
            String version;
            if(jbk.isNull("version")){
                version="";
            }else{
                version=jbk.getString("version");
            }

            if(zip_url.length()>=2){
                String file_name_kuozhan = zip_url.substring(zip_url.lastIndexOf("/") + 1, zip_url.length());
                String zipath = parent + file_name_kuozhan;
                String unzipath = parent + id;
                if(!isInsideParent(zipath)||!isInsideParent(unzipath)){
                    continue;
                }
                Book bean = new Book(null,id, image, name, price, is_free, Config.getDownloadUrl(context,zip_url), zip_size, user.getId(),false,zipath,unzipath,role,version);

                // Sections are filled before the book is added, so a failure in them leaves this
                // book out of the list.
                parseList(bean,jbk);

                // Uses Book's own equality; an equal book already present is removed and the new
                // one appended, which replaces stale data and moves it to the end.
                if(list.contains(bean)){
                    list.remove(bean);
                }
                list.add(bean);
            }


        }

    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        super.onError(isFromCache, call, response, e);
        handler.sendEmptyMessage(Config.CONNECT_ERROR);
    }

    /**
     * Reads the book's own "list" array, which is required; a missing array throws and drops the
     * book along with the rest of the reply.
     */
    private void parseList(Book book,JSONObject info)throws JSONException{
        JSONArray jarray=info.getJSONArray("list");
        for(int i=0;i<jarray.length();i++){
            JSONObject jobj=jarray.getJSONObject(i);
            String id;
            if(jobj.isNull("id")){
                id="";
            }else{
                id=jobj.getString("id");
            }
            String image;
            if(jobj.isNull("image")){
                image="";
            }else{
                image=jobj.getString("image");
            }
            String name;
            if(jobj.isNull("name")){
                name="";
            }else{
                name=jobj.getString("name");
            }
            String price;
            if(jobj.isNull("price")){
                price="";
            }else{
                price=jobj.getString("price");
            }
            String is_free;
            if(jobj.isNull("is_free")){
                is_free="";
            }else{
                is_free=jobj.getString("is_free");
            }
            String url;
            if(jobj.isNull("url")){
                url="";
            }else{
                url=jobj.getString("url");
            }
            String zip_url;
            if(jobj.isNull("zip_url")){
                zip_url="";
            }else{
                zip_url=jobj.getString("zip_url");
            }
            String zip_size;
            if(jobj.isNull("zip_size")){
                zip_size="";
            }else{
                zip_size=jobj.getString("zip_size");
            }
            String type;
            if(jobj.isNull("type")){
                type="";
            }else{
                type=jobj.getString("type");
            }
            String role;
            if(jobj.isNull("role")){
                role="";
            }else{
                role=jobj.getString("role");
            }
            // Unlike books, a section without a usable zip_url throws, which aborts parsing of the
            // whole reply. Sections unzip into parent + the book id, so all sections of a book
            // share one folder.
            if(zip_url.length()>=2){
                String file_name_kuozhan = zip_url.substring(zip_url.lastIndexOf("/") + 1, zip_url.length());
                String zipath = parent + file_name_kuozhan;
                String unzipath = parent + book.getBSid();
                if(!isInsideParent(zipath)||!isInsideParent(unzipath)){
                    continue;
                }
                Section bean = new Section(null,book.getBSid(),id,image,name,price,is_free,Config.getDownloadUrl(context,zip_url),zip_size,type,user.getId(),false,zipath,unzipath,role);
                book.getSections().add(bean);
            }else{
                throw new JSONException("");
            }

        }

    }

    /**
     * Compares canonical paths, which resolve ".." and links, against the folder plus a separator.
     * With base "/d/dl", "/d/dl/b1.zip" passes, while "/d/dl/../x" and "/d/dl2/x" fail. The folder
     * itself also passes, and an IOException counts as outside, so the item is skipped.
     */
    private boolean isInsideParent(String path) {
        try {
            String base = new File(parent).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
