/*
 * Uploads a shared work with an avatar file and reports the parsed result to the caller's Handler.
 * submit posts the form with this object as its callback, so onResponse or onError runs when the
 * request ends. onResponse turns status "T" into a ShareBean built by parseBooks and anything else
 * into an error text, while onError sends a connection-error code.
 */
package com.jq.arenglish.control;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jq.arenglish.bean.ShareBean;
import com.jq.arenglish.config.Config;
import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交作品进行分享
 */
public class DianDuShareControl extends StringCallback {
    /**
     * Receives every result message, and both callbacks send to it without a null check.
     */
    private Handler handler;
    private Context context;
    String recordFileLocal=Environment.getExternalStorageDirectory().getPath()+"/CambridgeYoungLearnersEnglish.wav" ;


    public DianDuShareControl(Handler handler,Context context){
        this.handler=handler;
        this.context=context;

    }

    //提交作品
    public void submit(String user_id,String login_id,String avatar,String content){
        // The request is tagged with the context, and the avatar string is wrapped in a File, so
        // it is read as a local path, not a URL.
        OkHttpUtils.post("http://api.example:9700/webapi/jianqiao/getinfo.ashx?")
                .tag(context)
                .params( "action", "get_diandu_wechat")
                .params( "user_id",user_id)
                .params( "login_id",login_id)
                .params( "share_content",content)
                .params( "avatar",new File(avatar))
                .execute(this);
    }


    @Override
    public void onResponse(boolean isFromCache, String body, Request request, @Nullable Response response) {
        Message msg=Message.obtain();
        if(!TextUtils.isEmpty(body)){
            try{
                // tip and info are read before status is checked, so a reply missing either goes
                // to the catch block with the fixed parse-error text instead of the server's tip.
                JSONObject JSON=new JSONObject(body);
                String status=JSON.getString("status");
                String tip=JSON.getString("tip");
                JSONObject info=JSON.getJSONObject("info");
                if(TextUtils.equals(status,"T")){
                    msg.what=Config.JSON_EXACT;
                    msg.obj=parseBooks(info);
                }else{
                    msg.what=Config.JSON_ERROR;
                    msg.obj=tip;
                }

            }catch (Exception e){
                e.printStackTrace();
                msg.what=Config.JSON_ERROR;
                msg.obj="数据解析错误";
            }
        }
        // An empty body skips parsing, so the handler gets a message whose what is still 0.
        handler.sendMessage(msg);
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        super.onError(isFromCache, call, response, e);
        handler.sendEmptyMessage(Config.CONNECT_ERROR);
    }

    /**
     * Missing or JSON-null picture, html and content each become "", so the ShareBean never holds
     * a null field.
     */
    private ShareBean parseBooks(JSONObject info) throws JSONException{
        String picture;
        if(info.isNull("picture")){
            picture="";
        }else{
            picture=info.getString("picture");
        }
        String html;
        if(info.isNull("html")){
            html="";
        }else{
            html=info.getString("html");
        }
        String content;
        if(info.isNull("content")){
            content="";
        }else{
            content=info.getString("content");
        }
        return new ShareBean(picture,html,content);
    }
    /**
     * Moves the last path to the front of the caller's list in place, then maps each path to a
     * File; ["a","b","c"] becomes ["c","a","b"]. An empty list throws IndexOutOfBoundsException on
     * the first line.
     */
    public List<File> getFileList(List<String> list) {
        String last=list.get(list.size()-1);
        list.remove(list.size()-1);
        list.add(0,last);
        List<File> files =new ArrayList<>();
        for (int i=0;i<list.size();i++){
            File file=new File(list.get(i));
            files.add(file);
        }
        return files;
    }
}
