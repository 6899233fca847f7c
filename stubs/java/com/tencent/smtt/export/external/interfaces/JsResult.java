/*
 * Stand-in for the Tencent X5 SDK's com.tencent.smtt.export.external.interfaces.JsResult (not served by
 * any registry): the answer to a page's alert/confirm, handed on to the framework's android.webkit.JsResult.
 */
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
    void cancel();

    void confirm();
}
