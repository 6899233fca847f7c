/*
 * Fills a OnekeyShare dialog from the caller's fields and shows it, and results go to the caller's
 * PlatformActionListener.
 */
package com.jq.arenglish.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.jq.arenglish.sharesdk.onekeyshare.OnekeyShare;
import com.tencent.mm.opensdk.openapi.IWXAPI;

//分享类
public class Share
{
    private IWXAPI api;

    public void mineShare(Context context, String resName, String title, String titleUrl, String text, String imageUrl,
                          String url, String qqName, String qqUrl, PlatformActionListener platformActionListener) {
        final OnekeyShare oks = new OnekeyShare();
        if (resName != null) {
            oks.setPlatform(resName);
        }

        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        if (TextUtils.isEmpty(title)) {
            oks.setTitle("");
        } else {
            oks.setTitle(title);
        }
        // titleUrl是标题的网络链接
        if (!TextUtils.isEmpty(titleUrl)) {
            oks.setTitleUrl(titleUrl);
        } else {
            oks.setTitleUrl("");
        }
        // text是分享文本
        if (!TextUtils.isEmpty(text)) {
            if (SinaWeibo.NAME.equals(resName) && null != url) {//分享到微博且有链接的话，则将链接拼接到内容中
                oks.setText(text + " \n " + url);
            } else {
                oks.setText(text);
            }
        } else {
            oks.setText("");
        }
        // url是分享的链接
        if (!TextUtils.isEmpty(url)) {
            oks.setUrl(url);
        } else {
            oks.setUrl("");
        }
        // site是分享此内容的网站名称
        if (!TextUtils.isEmpty(qqName)) {
            oks.setSite(qqName);
        } else {
            oks.setSite("");
        }
        // siteUrl是分享此内容的网站地址
        if (!TextUtils.isEmpty(qqUrl)) {
            oks.setSiteUrl(qqUrl);
        } else {
            oks.setSiteUrl("");
        }
        //分享的图片地址
        if (!TextUtils.isEmpty(imageUrl)) {
            oks.setImageUrl(imageUrl);
        } else {
            oks.setImageUrl("");
        }

        // 启动分享GUI
        oks.setCallback(platformActionListener);
        // Called only after every field and the callback are set.
        oks.show(context);
    }


    public void audioShare() {

    }

    /**
     * Returns the current epoch milliseconds, prefixed by type when type is non-null; for example,
     * type "img" at 1234 ms gives "img1234".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
