package com.jq.arenglish.activity.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.jq.arenglish.R;
import com.jq.arenglish.activity.base.TitleActivity;
import com.jq.arenglish.widget.X5WebView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * Shows the page given in the "url" extra under the title given in the "title" extra, with a
 * loading bar.
 */
public class WebViewActivity extends TitleActivity {
    public static final String TITLE = "title";
    public static final String URL = "url";
    private X5WebView wv_web;
    private ProgressBar pb_web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // As in PurchaseAccountActivity: a page needs no user refresh, and a guest opens it from
        // the privacy dialog (a refresh of no user would log out and skip the consent).
        setLockFresh(true);
        initView();
        String title = getIntent().getStringExtra(TITLE);
        // A missing or empty title leaves the title as it is.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        String url = getIntent().getStringExtra(URL);
        // A missing or empty url loads nothing, and the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            wv_web.loadUrl(url);
        }
    }

    @Override
    public void initView() {
        wv_web = (X5WebView) findViewById(R.id.wv_web);
        pb_web = (ProgressBar) findViewById(R.id.pb_web);
        pb_web.setMax(100);
        wv_web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                pb_web.setProgress(i);
                // Progress runs 0 to 100. The bar hides at 100 and shows again when a new load
                // reports less.
                pb_web.setVisibility(i == 100 ? View.GONE : View.VISIBLE);
            }
        });
    }
}
