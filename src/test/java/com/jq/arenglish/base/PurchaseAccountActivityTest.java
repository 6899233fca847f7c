/*
 * Opens the AR card page screen with a caller's title and URL and checks that the page loads and
 * its progress bar hides at full progress. It then checks two buy buttons: one opens the page
 * screen with an item URL, and the other, once a shop app's package is installed, starts an intent
 * aimed at that package. The package is registered only after the first button is checked.
 */
package com.jq.arenglish.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jq.arenglish.R;
import com.jq.arenglish.activity.home.PurchaseAccountActivity;
import com.jq.arenglish.activity.home.WebViewActivity;
import com.jq.arenglish.widget.X5WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The AR card page home opens ("了解详情"), with its buy buttons. */
public class PurchaseAccountActivityTest extends BaseScreenTest {

    @Test
    public void page_buyButtonsOpenPageScreen_orShopApp() {
        String url = "http://app.example/aboutAccount.html";
        Intent intent = new Intent(app, PurchaseAccountActivity.class).putExtra("title", "关于AR卡").putExtra("url", url);
        PurchaseAccountActivity a = Robolectric.buildActivity(PurchaseAccountActivity.class, intent).setup().get();
        // A short idle runs the work the screen posts after creation, so the title and page load
        // are in place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals("关于AR卡", ((TextView) a.findViewById(R.id.text_title)).getText().toString());
        // The platform WebView is X5WebView's first child here, and its shadow records the loaded
        // URL.
        android.webkit.WebView page = (android.webkit.WebView) ((X5WebView) a.findViewById(R.id.webView1)).getChildAt(0);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(View.GONE, a.findViewById(R.id.progressBar1).getVisibility());

        a.findViewById(R.id.shopping_btn2).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // Pressed while no shop app is installed, this button opens the page screen with the
        // item's URL as its extra.
        assertEquals("https://store.example/item.htm?id=100001", next.getStringExtra("url"));

        PackageInfo shop = new PackageInfo();
        shop.packageName = "com.taobao.taobao";
        shop.applicationInfo = new ApplicationInfo();
        shop.applicationInfo.packageName = shop.packageName;
        // A PackageInfo with its applicationInfo filled in makes the shadow package manager report
        // the shop app as installed.
        shadowOf(app.getPackageManager()).installPackage(shop);
        a.findViewById(R.id.shopping_fast_btn).performClick();
        next = shadowOf(a).getNextStartedActivity();
        // The fast-buy button now targets the installed shop package, with the item URL as the
        // intent's data.
        assertEquals("com.taobao.taobao", next.getComponent().getPackageName());
        assertEquals("https://store.example/item.htm?id=100002", next.getDataString());
    }
}
