/* Stand-in for com.tools.httputils (see OkHttpUtils): a download's listener, called on the main thread. */
package com.tools.httputils.download.listener;

import com.tools.httputils.download.download.DownloadInfo;

public abstract class DownloadListener {

    private Object userTag;

    /** Progress, and every change of the task's state. */
    public abstract void onProgress(DownloadInfo downloadInfo);

    public abstract void onFinish(DownloadInfo downloadInfo);

    public abstract void onError(DownloadInfo downloadInfo, String errorMsg, Exception e);

    public void setUserTag(Object userTag) {
        this.userTag = userTag;
    }

    public Object getUserTag() {
        return userTag;
    }
}
