/*
 * Shows a web page in an X5 web view, titled and addressed by the intent's TITLE and URL extras,
 * and offers two buttons that open fixed store item links. onCreate reads the extras, inflates the
 * layout, sizes the buttons and calls show(), which starts loading the URL. The web view's clients
 * and the progress bar are set up by init(), which mTestHandler runs about 10 ms later, so the
 * first load is issued before they are installed. The chrome client drives the progress bar and
 * swaps a custom view in and out in place of the web_filechooser frame. Back steps through web
 * history before it leaves the activity.
 */
package com.jq.arenglish.activity.home;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.jq.arenglish.R;
import com.jq.arenglish.activity.base.TitleActivity;
import com.jq.arenglish.widget.X5WebView;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import ellevel.diandudemo.unit.units;

/**
 * Shows the page passed in the TITLE and URL extras in an X5 web view, with two buttons that open
 * store items in the Taobao app or, when it is not installed, in WebViewActivity.
 */
public class PurchaseAccountActivity extends TitleActivity
{
    /**
     * Intent extra keys read in onCreate; when an extra is absent, the matching title or url field
     * stays null.
     */
    public static final String TITLE = "title";
    public static final String URL = "url";
    private String title;
    private String url;

    private Button shoppingFastBtn;
    private Button shoppingBtn2;

    /**
     * While false, mTestHandler drops MSG_OPEN_TEST_URL messages before they reach
     * super.handleMessage.
     */
    private  boolean mNeedTestPage = false;

    private ProgressBar mPageLoadingProgressBar = null;
    private X5WebView mWebView;

    /**
     * Fixed item links: goApp2 opens normalPath, goApp3 opens fastPath and goApp opens path2.
     */
    private String normalPath ="https://store.example/item.htm?id=100001";
    private String path2 ="https://shop.example/wscgoods/detail/goods01";
    private String path3 ="https://store.example/item.htm?id=100002";
    private String fastPath = "https://store.example/item.htm?id=100002";

    /**
     * Used only by goMiniProgram: appId creates the WeChat API object, and targetPath is the page
     * opened inside the mini program.
     */
    String appId = "YOUR_WECHAT_APP_ID";
    String targetPath = "packages/goods/detail/index.html?alias=2oe4x1cymzv8r";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        Intent intent = getIntent();
        if (intent != null)
        {
            try
            {
                // A missing extra leaves its field null, and show() then skips the matching
                // loadUrl or setTitle call.
                title = intent.getStringExtra(TITLE);
                url = intent.getStringExtra(URL);
            }
            catch (NullPointerException nullE)
            {
                ;
            }
            catch (Exception e)
            {
            }
        }
        try
        {
            // Build.VERSION.SDK holds the API level as a string, so the flag is only set from
            // HONEYCOMB (API 11) up.
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB)
            {
                getWindow().setFlags(0x1000000,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        }
        catch (Exception e)
        {
        }
        setLockFresh(true);
        setContentView(R.layout.activity_purchase_account);
        mWebView=(X5WebView) findViewById(R.id.webView1);
        shoppingFastBtn = (Button) findViewById(R.id.shopping_fast_btn);
        shoppingBtn2 = (Button) findViewById(R.id.shopping_btn2);

        // Defers init() by 10 ms so it runs after onCreate returns, which is after show() has
        // already called loadUrl.
        mTestHandler.sendEmptyMessageDelayed(MSG_INIT_UI, 10);
        shoppingFastBtn.setOnClickListener(this);
        shoppingBtn2.setOnClickListener(this);
        fitScreen();
        // Must follow setContentView and the findViewById calls, because show() uses mWebView.
        show();
    }

    /**
     * Gives both buttons identical layout values through smg.LinearLayoutParams.
     */
    public void  fitScreen(){
        smg.LinearLayoutParams(shoppingFastBtn,250, 76, 10, 10, 10, 20);
        smg.LinearLayoutParams(shoppingBtn2,250, 76, 10, 10, 10, 20);

    }

    private void initProgressBar() {
        mPageLoadingProgressBar = (ProgressBar)findViewById(R.id.progressBar1);
        // The range 0–100 matches the percentage that onProgressChanged passes to setProgress.
        mPageLoadingProgressBar.setMax(100);

    }

    private final int mUrlStartNum = 0;
    private int mCurrentUrl = 0;
    public static final int MSG_OPEN_TEST_URL = 0;
    public static final int MSG_INIT_UI = 1;
    /**
     * MSG_INIT_UI runs init(). MSG_OPEN_TEST_URL returns early while mNeedTestPage is false;
     * otherwise it falls through to super like any other code.
     */
    private Handler mTestHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case MSG_INIT_UI:
                    init();
                    break;

                case MSG_OPEN_TEST_URL:
                    if (!mNeedTestPage)
                    {
                        return;
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void init() {

        initProgressBar();
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning false keeps every link inside this web view instead of handing it to
                // another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Each finished page schedules MSG_OPEN_TEST_URL 5 s later, and the handler drops
                // it while mNeedTestPage is false.
                mTestHandler.sendEmptyMessageDelayed(MSG_OPEN_TEST_URL, 5000);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            // Stored by onShowCustomView so that onHideCustomView can notify the web view and
            // restore the frame that was swapped out.
            IX5WebChromeClient.CustomViewCallback callback;

            View myVideoView;
            View myNormalView;

            @Override
            public void onProgressChanged(WebView webView, int i) {
                // For example, 40 shows the bar at 40%, 100 hides it, and a later value below 100
                // shows it again.
                if (mPageLoadingProgressBar != null) {
                    mPageLoadingProgressBar.setProgress(i);
                    if (i == 100) {
                        mPageLoadingProgressBar.setVisibility(View.GONE);
                    } else {
                        mPageLoadingProgressBar.setVisibility(View.VISIBLE);
                    }
                }
                super.onProgressChanged(webView, i);
            }

            @Override
            public boolean onJsConfirm(WebView arg0, String arg1, String arg2, JsResult arg3) {
                return super.onJsConfirm(arg0, arg1, arg2, arg3);
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                // Replaces the web_filechooser frame in its parent with the custom view. If the
                // frame or its parent is missing, nothing is swapped, but the view and callback
                // are still stored.
                FrameLayout normalView = (FrameLayout) findViewById(R.id.web_filechooser);
                if (normalView != null) {
                    ViewGroup viewGroup = (ViewGroup) normalView.getParent();
                    if (viewGroup != null) {
                        viewGroup.removeView(normalView);
                        viewGroup.addView(view);
                    }
                }
                myVideoView = view;
                myNormalView = normalView;
                callback = customViewCallback;
            }

            @Override
            public void onHideCustomView() {
                // The callback is cleared after use, so a repeated hide does not notify it twice.
                if (callback != null) {
                    callback.onCustomViewHidden();
                    callback = null;
                }
                // Puts the saved frame back into the parent that currently holds the custom view.
                if (myVideoView != null) {
                    ViewGroup viewGroup = (ViewGroup) myVideoView.getParent();
                    if (viewGroup != null) {
                        viewGroup.removeView(myVideoView);
                        viewGroup.addView(myNormalView);
                    }
                }
            }

            @Override
            public boolean onJsAlert(WebView arg0, String arg1, String arg2, JsResult arg3)
            {
                return super.onJsAlert(null, arg1, arg2, arg3);
            }

        });
    }

    private void show()
    {
        // A null or empty url or title skips the matching call.
        if (url != null && !url.isEmpty())
        {
            mWebView.loadUrl(url);

        }
        if (title != null && !title.isEmpty())
        {
            setTitle(title);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With back history, Back steps back in the page. The key is consumed only on API 16 and
        // later; on older versions super also handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack())
        {
            mWebView.goBack();
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN)
            {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // After the button is routed, the click is still passed on to TitleActivity.onClick.
        switch (view.getId()) {
            case R.id.shopping_fast_btn:
                goApp3();
                break;
            case R.id.shopping_btn2:
                goApp2();
                break;
            default:
                break;
        }
        super.onClick(view);
    }

    /**
     * Opens normalPath directly in Taobao's item detail screen when that package is installed,
     * otherwise in WebViewActivity with a fixed title.
     */
    public void goApp2() {
        Intent intent2 = new Intent();
        if(units.checkPackage(this,"com.taobao.taobao")){
            intent2.setAction("Android.intent.action.VIEW");
            Uri content_url = Uri.parse(normalPath);
            intent2.setData(content_url);
            // Targets that package's detail activity explicitly, with the item link as the intent
            // data.
            intent2.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
            startActivity(intent2);
        }else{
            // The fallback passes the link and title under "url" and "title", the same strings as
            // this class's URL and TITLE keys.
            intent2.putExtra("url", normalPath);
            intent2.putExtra("title", "剑桥少儿英语");
            intent2.setClass(PurchaseAccountActivity.this, WebViewActivity.class);
            startActivity(intent2);
        }

    }

    /**
     * Same flow as goApp2, but with fastPath: the installed app's detail screen when the package
     * is present, otherwise WebViewActivity.
     */
    public void goApp3() {
        Intent intent3 = new Intent();
        if(units.checkPackage(this,"com.taobao.taobao")){
            intent3.setAction("Android.intent.action.VIEW");
            Uri content_url = Uri.parse(fastPath);
            intent3.setData(content_url);
            intent3.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
            startActivity(intent3);
        }else{
            intent3.putExtra("url", fastPath);
            intent3.putExtra("title", "剑桥少儿英语");
            intent3.setClass(PurchaseAccountActivity.this, WebViewActivity.class);
            startActivity(intent3);
        }

    }
    /**
     * Always opens path2 in WebViewActivity, without checking for an installed app.
     */
    public void goApp() {
        Intent intent = new Intent();
        intent.putExtra("url",path2);
        intent.putExtra("title","剑桥少儿英语");
        intent.setClass(PurchaseAccountActivity.this, WebViewActivity.class);
        startActivity(intent);
    }

    /**
     * Creates a WeChat API object for appId and sends a launch request for targetPath in the mini
     * program named by userName; the value sendReq returns is not checked.
     */
    public void goMiniProgram(){
        IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(),appId);

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();

        /*拉起小程序的username，以gh_开头的原始id，不是AppID*/
        req.userName = "YOUR_MINI_PROGRAM_ORIGINAL_ID";
        req.path = targetPath;
        req.miniprogramType = 0;
        api.sendReq(req);
    }


}
