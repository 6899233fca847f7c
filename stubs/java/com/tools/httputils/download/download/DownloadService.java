/* Stand-in for com.tools.httputils (see OkHttpUtils): hands out the one DownloadManager. */
package com.tools.httputils.download.download;

import android.content.Context;

public class DownloadService {

    public static DownloadManager getDownloadManager(Context context) {
        return DownloadManager.getInstance(context);
    }
}
