/*
 * Stand-in for com.tools.httputils (see OkHttpUtils): one download task. States: 0 none, 1 waiting,
 * 2 downloading, 3 paused, 4 finished, 5 error.
 */
package com.tools.httputils.download.download;

import com.tools.httputils.download.listener.DownloadListener;

public class DownloadInfo {

    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int DOWNLOADING = 2;
    public static final int PAUSE = 3;
    public static final int FINISH = 4;
    public static final int ERROR = 5;

    private final String url;
    private final String fileName;
    private final String targetPath;
    private volatile int state = NONE;
    private volatile long totalLength;
    private volatile long downloadLength;
    private volatile DownloadListener listener;

    DownloadInfo(String url, String targetFolder) {
        this.url = url;
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        this.fileName = path.substring(path.lastIndexOf('/') + 1);
        this.targetPath = targetFolder + "/" + fileName;
    }

    DownloadInfo(String url, String fileName, String targetPath) {
        this.url = url;
        this.fileName = fileName;
        this.targetPath = targetPath;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }

    public long getTotalLength() {
        return totalLength;
    }

    void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public long getDownloadLength() {
        return downloadLength;
    }

    void setDownloadLength(long downloadLength) {
        this.downloadLength = downloadLength;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }
}
