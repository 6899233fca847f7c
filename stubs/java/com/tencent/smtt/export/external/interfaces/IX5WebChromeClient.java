/*
 * Stand-in for the Tencent X5 SDK's com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
 * (not served by any registry): only the nested callback the app uses.
 */
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {
    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
