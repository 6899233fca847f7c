/*
 * Tests the behaviour shared by the base screens. Returning to a screen refreshes the logged-in
 * user from the server; when the account is gone or logged in elsewhere, the refresh shows a
 * dialog whose confirm button logs out and opens the login screen, which promptedToLogIn checks.
 * The tests also cover the title bar's back button, the permission helper's answers to denial,
 * interruption and grant, and the web page screen's title, URL and progress bar. Server data is
 * changed between pause and resume to produce each refresh result.
 */
package com.jq.arenglish.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jq.arenglish.R;
import com.jq.arenglish.Waits;
import com.jq.arenglish.activity.home.HeadActivity;
import com.jq.arenglish.activity.home.HomeIIActivity;
import com.jq.arenglish.activity.home.WebViewActivity;
import com.jq.arenglish.activity.home.shezhi.ResetPassword;
import com.jq.arenglish.config.UserSP;
import com.jq.arenglish.control.GetUserControl;
import com.jq.arenglish.widget.X5WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The base screens: user refresh on return (and the relogin prompt), title bar, permission helper, the page screen. */
public class BaseActivityTest extends BaseScreenTest {

    @Test
    public void returnToScreen_refreshesUser_orLogsOutAGoneAccount() throws Exception {
        // A local name differing from the server's lets the first refresh be seen as the name
        // changing to the server's.
        login("1", "旧名字");
        ActivityController<ResetPassword> c = Robolectric.buildActivity(ResetPassword.class).setup();
        // Pause then resume is what triggers the refresh.
        c.pause().resume();
        Waits.until(() -> "小明".equals(new UserSP(app).get().getName()));

        // the account is removed from the server while the screen is in the background
        JSONObject all = server.readJson("core/users.json");
        // Drops the first user record, which the test takes to be user 1's, and saves the file so
        // the next refresh finds no such user.
        all.getJSONArray("users").remove(0);
        server.writeJson("core/users.json", all);
        c.pause().resume();
        // The refresh answers that the user does not exist, and confirming the prompt also
        // finishes the screen.
        promptedToLogIn(c, "用户不存在");
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void loginOnAnotherPhone_nextRefreshPromptsRelogin() throws Exception {
        login("1");
        ActivityController<ResetPassword> c = Robolectric.buildActivity(ResetPassword.class).setup();
        String first = new UserSP(app).get().getLogin_id();
        // Logging in again with user 1's account and password through GetUserControl, as a second
        // phone would, gives the server a new login id.
        new GetUserControl(new Handler(Looper.getMainLooper())).get(c.get(), "10001", "123456"); // the second phone
        // The locally saved login id is now out of date, and the next refresh compares it against
        // the server's.
        Waits.until(() -> !first.equals(stored("1").getString("login_id")));

        c.pause().resume();
        promptedToLogIn(c, "您的帐号在已在别处登陆");
    }

    /** The refresh's prompt with this tip: 确定 logs out and opens the login screen. */
    private void promptedToLogIn(ActivityController<?> c, String tip) throws Exception {
        // The dialog comes only after the refresh answers, so it is awaited.
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(tip, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button click before logout is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", new UserSP(app).get().getId());
        assertEquals("com.jq.arenglish.activity.home.LoginActivity", nextStarted(c.get()));
    }

    @Test
    public void titleBarBack_closesScreen() {
        ResetPassword a = Robolectric.buildActivity(ResetPassword.class).setup().get();
        // The title bar's back area finishes the screen it sits on.
        a.findViewById(R.id.rl_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void permissionHelper_deniedOrInterruptedShowsTips_grantedGoesOn() throws Exception {
        login("1");
        HomeIIActivity home = Robolectric.buildActivity(HomeIIActivity.class).setup().get();
        // Without the camera and storage permissions granted, the avatar click requests them with
        // request code 2 instead of opening the avatar screen.
        home.findViewById(R.id.img_yonghutouxiang).performClick();
        ShadowActivity.PermissionsRequest req = shadowOf(home).getLastRequestedPermission();
        assertEquals(2, req.requestCode);
        // The system's answer is delivered by hand: both permissions denied shows the tip dialog
        // and starts nothing.
        home.onRequestPermissionsResult(2, req.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, nextStarted(home));
        // an interrupted request hands back empty arrays: nothing was granted
        ShadowDialog.getLatestDialog().dismiss();
        // Empty arrays are treated as nothing granted, so the dialog shows again.
        home.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, nextStarted(home));

        // Once both permissions are granted, the same click goes straight to the avatar screen.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        home.findViewById(R.id.img_yonghutouxiang).performClick();
        assertEquals(HeadActivity.class.getName(), nextStarted(home));
    }

    @Test
    public void pageScreen_showsCallersTitleAndUrl() {
        String url = "https://privacy.example/privacyPolicy.html";
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("title", "隐私政策").putExtra("url", url);
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("隐私政策", ((TextView) a.findViewById(R.id.text_title)).getText().toString());
        // X5WebView holds the platform WebView as its first child here, and the shadow records its
        // last loaded URL.
        android.webkit.WebView page = (android.webkit.WebView) ((X5WebView) a.findViewById(R.id.wv_web)).getChildAt(0);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // Full progress hides the page's progress bar.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(View.GONE, a.findViewById(R.id.pb_web).getVisibility());
    }
}
