/*
 * Stand-in for com.tools.httputils (see OkHttpUtils): downloads files into its folder (by default
 * getExternalFilesDir(null) + "/ar", or the one setSdcard gives), each named by the last segment of its URL,
 * on a few worker threads. Its tasks and their states are kept in a preferences file, so they outlive a
 * restart (a task that was running comes back paused). Listeners are called on the main thread.
 */
package com.tools.httputils.download.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.download.listener.DownloadListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {

    private static final String PREFS = "httputils_downloads";
    private static DownloadManager instance;
    private static String sdcard;

    private final Context context;
    private final Map<String, DownloadInfo> tasks = new LinkedHashMap<>();
    private final Map<String, Call> calls = new LinkedHashMap<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext();
        load();
    }

    public static synchronized DownloadManager getInstance(Context context) {
        // one manager for the application (a new application, as in a test, gets its own)
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    public static void setSdcard(String dir) {
        sdcard = dir;
    }

    public String getTargetFolder() {
        if (sdcard != null) {
            return sdcard;
        }
        return context.getExternalFilesDir(null) + "/ar";
    }

    public synchronized DownloadInfo getTaskByUrl(String url) {
        return tasks.get(url);
    }

    public synchronized List<DownloadInfo> getAllTask() {
        return new ArrayList<>(tasks.values());
    }

    /** Adds the task, or starts the same task again; a running or waiting task goes on as it is. */
    public synchronized void addTask(String url, DownloadListener listener) {
        DownloadInfo info = tasks.get(url);
        if (info == null) {
            info = new DownloadInfo(url, getTargetFolder());
            tasks.put(url, info);
        }
        if (listener != null) {
            info.setListener(listener);
        }
        if (info.getState() == DownloadInfo.WAITING || info.getState() == DownloadInfo.DOWNLOADING) {
            return;
        }
        info.setDownloadLength(0);
        changeState(info, DownloadInfo.WAITING);
        final DownloadInfo task = info;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(task);
            }
        });
    }

    public void pauseTask(String url) {
        halt(url, DownloadInfo.PAUSE);
    }

    public void stopTask(String url) {
        halt(url, DownloadInfo.NONE);
    }

    public void stopAllTask() {
        for (DownloadInfo info : getAllTask()) {
            stopTask(info.getUrl());
        }
    }

    /** Stops the task, forgets it and deletes its file. */
    public void removeTask(String url) {
        DownloadInfo info;
        synchronized (this) {
            info = tasks.remove(url);
            cancelCall(url);
            save();
        }
        if (info != null) {
            info.setState(DownloadInfo.NONE);
            new File(info.getTargetPath()).delete();
        }
    }

    public void removeAllTask() {
        for (DownloadInfo info : getAllTask()) {
            removeTask(info.getUrl());
        }
    }

    private void halt(String url, int state) {
        DownloadInfo info;
        synchronized (this) {
            info = tasks.get(url);
            if (info == null || info.getState() == DownloadInfo.FINISH) {
                return;
            }
            cancelCall(url);
        }
        changeState(info, state);
    }

    private void cancelCall(String url) {
        Call call = calls.remove(url);
        if (call != null) {
            call.cancel();
        }
    }

    private void download(final DownloadInfo info) {
        Call call;
        synchronized (this) {
            if (info.getState() != DownloadInfo.WAITING || tasks.get(info.getUrl()) != info) {
                return;
            }
            call = OkHttpUtils.getOkHttpClient().newCall(new Request.Builder().url(info.getUrl()).build());
            calls.put(info.getUrl(), call);
        }
        changeState(info, DownloadInfo.DOWNLOADING);
        File target = new File(info.getTargetPath());
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("下载失败: " + response.code());
            }
            info.setTotalLength(response.body().contentLength());
            target.getParentFile().mkdirs();
            long last = 0;
            try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    info.setDownloadLength(info.getDownloadLength() + n);
                    long now = System.currentTimeMillis();
                    if (now - last > 200) {
                        last = now;
                        deliverProgress(info);
                    }
                }
            }
            if (info.getTotalLength() <= 0) {
                info.setTotalLength(info.getDownloadLength());
            }
            synchronized (this) {
                calls.remove(info.getUrl());
            }
            changeState(info, DownloadInfo.FINISH);
            deliver(new Runnable() {
                @Override
                public void run() {
                    DownloadListener l = info.getListener();
                    if (l != null) {
                        l.onFinish(info);
                    }
                }
            });
        } catch (final IOException e) {
            synchronized (this) {
                calls.remove(info.getUrl());
            }
            if (call.isCanceled()) {
                return; // paused, stopped or removed: the state is already set
            }
            changeState(info, DownloadInfo.ERROR);
            deliver(new Runnable() {
                @Override
                public void run() {
                    DownloadListener l = info.getListener();
                    if (l != null) {
                        l.onError(info, e.getMessage(), e);
                    }
                }
            });
        }
    }

    private void changeState(DownloadInfo info, int state) {
        info.setState(state);
        synchronized (this) {
            save();
        }
        deliverProgress(info);
    }

    private void deliverProgress(final DownloadInfo info) {
        deliver(new Runnable() {
            @Override
            public void run() {
                DownloadListener l = info.getListener();
                if (l != null) {
                    l.onProgress(info);
                }
            }
        });
    }

    private void deliver(Runnable r) {
        OkHttpUtils.getDelivery().post(r);
    }

    private void save() {
        JSONArray all = new JSONArray();
        try {
            for (DownloadInfo info : tasks.values()) {
                JSONObject o = new JSONObject();
                o.put("url", info.getUrl());
                o.put("fileName", info.getFileName());
                o.put("targetPath", info.getTargetPath());
                o.put("state", info.getState());
                o.put("total", info.getTotalLength());
                o.put("done", info.getDownloadLength());
                all.put(o);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs().edit().putString("tasks", all.toString()).apply();
    }

    private void load() {
        try {
            JSONArray all = new JSONArray(prefs().getString("tasks", "[]"));
            for (int i = 0; i < all.length(); i++) {
                JSONObject o = all.getJSONObject(i);
                DownloadInfo info = new DownloadInfo(o.getString("url"), o.getString("fileName"), o.getString("targetPath"));
                int state = o.getInt("state");
                info.setState(state == DownloadInfo.WAITING || state == DownloadInfo.DOWNLOADING ? DownloadInfo.PAUSE : state);
                info.setTotalLength(o.getLong("total"));
                info.setDownloadLength(o.getLong("done"));
                tasks.put(info.getUrl(), info);
            }
        } catch (JSONException e) {
            tasks.clear();
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
