/*
 * Stand-in for the Tencent X5 SDK's com.tencent.smtt.sdk.WebSettings (not served by any registry):
 * hands the settings the app makes on to the framework's android.webkit.WebSettings.
 */
package com.tencent.smtt.sdk;

public class WebSettings {
    private final android.webkit.WebSettings mSettings;

    WebSettings(android.webkit.WebSettings settings) {
        mSettings = settings;
    }

    public void setJavaScriptEnabled(boolean flag) {
        mSettings.setJavaScriptEnabled(flag);
    }
}
