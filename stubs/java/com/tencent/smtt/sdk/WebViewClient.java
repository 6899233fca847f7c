/*
 * Stand-in for the Tencent X5 SDK's com.tencent.smtt.sdk.WebViewClient (not served by any registry):
 * the callbacks the app overrides; WebView hands them on from the framework's WebViewClient.
 */
package com.tencent.smtt.sdk;

public class WebViewClient {
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageFinished(WebView view, String url) {
    }
}
