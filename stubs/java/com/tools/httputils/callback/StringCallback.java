/* Stand-in for com.tools.httputils (see OkHttpUtils): the callback of a request, called on the main thread. */
package com.tools.httputils.callback;

import android.support.annotation.Nullable;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class StringCallback {

    /** The reply's body as text, for a 2xx reply. */
    public abstract void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response);

    /** A failed request: no connection, or a reply that isn't 2xx. */
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
    }
}
