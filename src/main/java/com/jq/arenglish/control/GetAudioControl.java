/*
 * Loads one page of videos and adds them as Section objects to a caller-owned list, then signals
 * the Handler. get stores the user and page size and posts the paging request. onResponse uses the
 * page counters in the reply to choose NOMOREJSON or JSON_EXACT, then parseList appends new
 * sections, so get must be called before each response arrives. Paths are built under the download
 * folder and checked with isInsideParent so that no item points outside it.
 */
package com.jq.arenglish.control;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jq.arenglish.bean.Section;
import com.jq.arenglish.bean.User;
import com.jq.arenglish.config.Config;
import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.callback.StringCallback;
import com.tools.httputils.download.download.DownloadManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//分页获取视频列表
public class GetAudioControl extends StringCallback {
    private Handler handler;
    private User user;
    private Context context;
    private String parent;
    private List<Section> list;
    /**
     * Kept from the latest get call, because the end-of-list test in onResponse compares against
     * it.
     */
    private int pageSize;

    public GetAudioControl(Handler handler, Context context, List<Section> list) {
        this.handler = handler;
        this.context = context;
        parent = DownloadManager.getInstance(context).getTargetFolder();
        if (!parent.endsWith("/")) {
            parent += "/";
        }
        this.list = list;
    }

    /**
     * page and pageSize are sent as decimal strings with is_pageing "y"; only an exactly empty
     * login id leaves out the user fields.
     */
    public void get(Activity activity,User user,int page,int pageSize) {
        this.user=user;
        this.pageSize=pageSize;
        if(TextUtils.equals(user.getLogin_id(),"")){
            OkHttpUtils.post("http://api.example:9700/webapi/jianqiao/getinfo.ashx?")
                    .tag(activity)
                    .params( "action", "get_video")
                    .params( "pageSize",""+pageSize)
                    .params("page",""+page)
                    .params("is_pageing","y")
                    .execute(this);
        }else{
            OkHttpUtils.post("http://api.example:9700/webapi/jianqiao/getinfo.ashx?")
                    .tag(activity)
                    .params( "action", "get_video")
                    .params( "pageSize",""+pageSize)
                    .params("page",""+page)
                    .params("is_pageing","y")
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
                JSONObject info=JSON.getJSONObject("info");
                if(TextUtils.equals(status,"T")){
                    //解析json
                    int record_count=info.getInt("record_count");
                    int page_count=info.getInt("page_count");
                    int current_page_index=info.getInt("current_page_index");
                    int current_page_size=info.getInt("current_page_size");
                    // With pageSize 10, 25 records and 3 pages, a final page of 5 gives 30 >= 25
                    // and 5 < 10, so NOMOREJSON; a full page of 10 gives JSON_EXACT.
                    if(pageSize*page_count>=record_count&&current_page_size<pageSize){
                        msg.what=Config.NOMOREJSON;
                    }else{
                        msg.what=Config.JSON_EXACT;
                    }
                    // The code is chosen before parsing, so a parse failure replaces it with
                    // JSON_ERROR, while sections already appended remain.
                    parseList(info);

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
        // An empty body sends a message with what still 0.
        handler.sendMessage(msg);
    }
    private void parseList(JSONObject info)throws JSONException{
        JSONArray jlist=info.getJSONArray("list");
        for(int i=0;i<jlist.length();i++){
            JSONObject obj=jlist.getJSONObject(i);
            String id;
            if(obj.isNull("id")){
                id="";
            }else{
                id=obj.getString("id");
            }
            String parent_id;
            if(obj.isNull("parent_id")){
                parent_id="";
            }else{
                parent_id=obj.getString("parent_id");
            }
            String name;
            if(obj.isNull("name")){
                name="";
            }else{
                name=obj.getString("name");
            }
            String image;
            if(obj.isNull("image")){
                image="";
            }else{
                image=obj.getString("image");
            }
            String zip_url;
            if(obj.isNull("zip_url")){
                zip_url="";
            }else{
                zip_url=obj.getString("zip_url");
            }
            String zip_size;
            if(obj.isNull("zip_size")){
                zip_size="";
            }else{
                zip_size=obj.getString("zip_size");
            }
            String url;
            if(obj.isNull("url")){
                url="";
            }else{
                url=obj.getString("url");
            }
            String type;
            if(obj.isNull("type")){
                type="";
            }else{
                type=obj.getString("type");
            }
            String role;
            if(obj.isNull("role")){
                role="";
            }else{
                role=obj.getString("role");
            }
            // With two or more characters, the zip path is parent + the name after the last "/",
            // and the item unzips into parent + parent_id, so videos with the same parent share a
            // folder.
            if(zip_url.length()>=2){
                String file_name_kuozhan = zip_url.substring(zip_url.lastIndexOf("/") + 1, zip_url.length());
                String zipath = parent + file_name_kuozhan;
                String unzipath = parent + parent_id;
                if(!isInsideParent(zipath)||!isInsideParent(unzipath)){
                    continue;
                }
                // Price and free flag are fixed strings here, not read from the reply.
                Section section=new Section(null,parent_id,id, image,name,"price","free", Config.getDownUrl(zip_url),zip_size,type, user.getId(),false,zipath,unzipath,role);
                // An equal section already in the list is kept and the new one dropped, so
                // fetching the same page twice adds no duplicates.
                if(!list.contains(section)){
                    list.add(section);
                }

            }else{
                // Without a zip_url the zip path is the download folder itself and the unzip path
                // is parent + parent_id + "/"; these pass isInsideParent unless parent_id leads
                // outside, so the item is usually kept.
                String file_name_kuozhan="";
                String filename="";
                String zipath = parent + file_name_kuozhan;
                String unzipath = parent + parent_id+"/"+filename;
                if(!isInsideParent(zipath)||!isInsideParent(unzipath)){
                    continue;
                }
                Section section=new Section(null,parent_id,id, image,name,"price","free",Config.getDownUrl(zip_url),zip_size,type, user.getId(),false,zipath,unzipath,role);
                if(!list.contains(section)){
                    list.add(section);
                }

            }
        }

    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        super.onError(isFromCache, call, response, e);
        handler.sendEmptyMessage(Config.CONNECT_ERROR);
    }

    /**
     * Canonical paths resolve ".." and links; the target must equal the folder or start with it
     * plus a separator, so "/d/dl2" fails for base "/d/dl". An IOException counts as outside and
     * skips the item.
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
