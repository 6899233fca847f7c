/*
 * Stand-in for the Tencent X5 SDK's com.tencent.smtt.export.external.interfaces.JsResult (not served by
 * any registry): the type of the answer to a page's alert/confirm in WebChromeClient's callbacks.
 */
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
}
