/*
 * Stand-in for com.tools.httputils (see OkHttpUtils): a POST with form fields, sent as a UTF-8 form, or as
 * multipart when any file is added. execute() returns at once; the callback comes later on the main thread.
 */
package com.tools.httputils.request;

import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PostRequest {

    private static final MediaType OCTET = MediaType.parse("application/octet-stream");

    private final String url;
    private Object tag;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final List<String> fileKeys = new ArrayList<>();
    private final List<File> files = new ArrayList<>();

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostRequest params(String key, String value) {
        params.put(key, value == null ? "" : value);
        return this;
    }

    public PostRequest params(String key, File file) {
        fileKeys.add(key);
        files.add(file);
        return this;
    }

    public PostRequest addFileParams(String key, List<File> fileList) {
        for (File f : fileList) {
            params(key, f);
        }
        return this;
    }

    /**
     * The callback gets only onResponse or onError here, each with isFromCache false; the real
     * library also calls onBefore before sending and onAfter once a result is delivered, and
     * reports upload progress.
     */
    public void execute(final StringCallback callback) {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) {
                multi.addFormDataPart(e.getKey(), e.getValue());
            }
            for (int i = 0; i < files.size(); i++) {
                File f = files.get(i);
                // Every file part is sent as application/octet-stream here, whereas the real
                // library guesses each part's media type from the file name.
                multi.addFormDataPart(fileKeys.get(i), f.getName(), RequestBody.create(OCTET, f));
            }
            body = multi.build();
        }
        final Request request = new Request.Builder().url(url).tag(tag).post(body).build();
        OkHttpUtils.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                OkHttpUtils.getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(false, call, null, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                String text = null;
                IOException error = null;
                try {
                    text = response.body().string();
                } catch (IOException e) {
                    error = e;
                } finally {
                    response.close();
                }
                final String s = text;
                final IOException readError = error;
                OkHttpUtils.getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        if (readError == null && response.isSuccessful()) {
                            callback.onResponse(false, s, request, response);
                        } else {
                            callback.onError(false, call, response, readError);
                        }
                    }
                });
            }
        });
    }
}
