/*
 * Stand-in for the Tencent X5 SDK's com.tencent.smtt.sdk.WebChromeClient (not served by any registry):
 * the callbacks the app overrides, with the framework's defaults; WebView hands the progress and the
 * custom view on from the framework's WebChromeClient.
 */
package com.tencent.smtt.sdk;

import android.view.View;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;

public class WebChromeClient {
    public void onProgressChanged(WebView view, int newProgress) {
    }

    /**
     * The wrapping WebView never passes alerts or confirms on, so this and onJsConfirm never run
     * in this stub, unlike X5.
     */
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
    }

    public void onHideCustomView() {
    }
}
