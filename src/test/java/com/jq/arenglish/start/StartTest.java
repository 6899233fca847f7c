/*
 * Runs the app's start from GuideActivity against StubServer and checks what the user would see:
 * consent and update dialogs, login, toasts, the home screen and the screens it opens. Each test
 * gets a new server and AppHost, launches, then lets looper time pass with runUntil or run under a
 * time limit before asserting. Expected values come from the server's JSON files (users, version,
 * news), which some tests rewrite before launch to set up a case. A user saved into UserSP before
 * launch makes the app start logged in.
 */
package com.jq.arenglish.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.jq.arenglish.R;
import com.jq.arenglish.activity.ar.BookrackActivity;
import com.jq.arenglish.activity.diandu.DdShujiaActivity;
import com.jq.arenglish.activity.fudu.FuDuJiAudioActivity;
import com.jq.arenglish.activity.home.GuideActivity;
import com.jq.arenglish.activity.home.HeadActivity;
import com.jq.arenglish.activity.home.HomeIIActivity;
import com.jq.arenglish.activity.home.LoginActivity;
import com.jq.arenglish.activity.home.MeActivity;
import com.jq.arenglish.activity.home.PickActivity;
import com.jq.arenglish.activity.home.PurchaseAccountActivity;
import com.jq.arenglish.activity.practice.BListActivity;
import com.jq.arenglish.activity.practice.OralActivity;
import com.jq.arenglish.activity.zidian.zidianActivity;
import com.jq.arenglish.bean.User;
import com.jq.arenglish.config.UserSP;
import com.tools.httputils.download.download.DownloadManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** The start as the app runs it: GuideActivity from the launcher, the server stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StubServer server;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // The server is kept for its JSON files, its request log and its file paths.
        server = StubServer.start();
        host = new AppHost();
        // Every test starts with these four permissions granted; a test that needs them denied
        // overrides this.
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        // AppHost.close destroys what is open and clears the FileProvider cache, so the next test
        // starts from a new process's state.
        host.close();
        StubServer.stop();
    }

    @Test
    public void loggedOut_privacyThenLoginThenHomeWithTheUser() throws Exception {
        host.launch();
        // The agree button marks the consent dialog; 2000 ms is the most it may take to appear.
        assertTrue(host.runUntil(() -> dialogWith(R.id.btn_agree) != null, 2000));
        // the update check answers and the permissions are granted: still waiting for consent
        host.run(8000);
        assertTrue(host.top() instanceof GuideActivity);
        // The button is looked up inside the dialog, since it is not part of the activity's views.
        click(dialogWith(R.id.btn_agree).findViewById(R.id.btn_agree));
        assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 2000));

        // Picks the first user in users.json whose is_first is "1", the case where home offers a
        // password change.
        JSONObject user = user("is_first", "1");
        login(user.getString("code"), user.getString("password"));
        assertTrue(host.runUntil(() -> host.top() instanceof HomeIIActivity, 5000));
        host.run(1000);
        assertEquals("用户名:" + user.getString("name"), text(R.id.tv_username));
        assertEquals("账号:" + user.getString("code"), text(R.id.tv_yonghuming_ver));
        // The id saved in UserSP must be the logged-in user's.
        assertEquals(user.getString("id"), new UserSP(host.app).get().getId());
        // a first login: home offers to change the password
        assertEquals("首次登录，是否修改密码",
                ((TextView) dialogWith(android.R.id.message).findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void loggedOut_nothingAskedNorOpenedBeforeConsent() throws Exception {
        // Overrides the grants from setUp so a request for these would show up.
        shadowOf(host.app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO);
        Activity guide = host.launch();
        assertTrue(host.runUntil(() -> dialogWith(R.id.btn_agree) != null, 2000));
        host.run(8000); // the update check answers: no newer version
        // Null means no permission was requested while consent was pending.
        assertEquals(null, shadowOf(guide).getLastRequestedPermission());
        // the ad ends while the disagree prompt is up
        click(dialogWith(R.id.btn_agree).findViewById(R.id.btn_disagree));
        // Calls the video's completion listener directly, with no player, to end the ad while the
        // disagree prompt is still up.
        shadowOf((VideoView) guide.findViewById(R.id.video_ad)).getOnCompletionListener().onCompletion(null);
        host.run(1000);
        // Ending the ad without consent must not leave GuideActivity.
        assertTrue(host.top() instanceof GuideActivity);
    }

    @Test
    public void loggedIn_goesHome() throws Exception {
        // With a user saved, the start goes home without the consent dialog.
        JSONObject user = saveFirstUser();
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof HomeIIActivity, 10000));
        host.run(1000);
        assertEquals("账号:" + user.getString("code"), text(R.id.tv_yonghuming_ver));
        assertEquals("剩余时间:" + user.getString("remaining_time") + "天", text(R.id.tv_time_ver));
    }

    @Test
    public void login_emptyFieldAndWrongPassword_stayWithATip() throws Exception {
        host.launch();
        assertTrue(host.runUntil(() -> dialogWith(R.id.btn_agree) != null, 2000));
        click(dialogWith(R.id.btn_agree).findViewById(R.id.btn_agree));
        assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 5000));

        // An empty account must be caught in the app: a toast, and no request to the server, as
        // the log check below proves.
        login("", "x");
        host.run(500);
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        login("10001", "");
        host.run(500);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // The server log holds one entry per request, so no " login" entry means neither empty
        // field reached the server.
        assertFalse(server.log.toString().contains(" login"));

        // A real account code with a wrong password reaches the server and must be refused there.
        login(firstUser().getString("code"), "wrong-password");
        assertTrue(host.runUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        host.run(500);
        assertTrue(host.top() instanceof LoginActivity);
        // An empty id in UserSP means nothing was saved.
        assertEquals("", new UserSP(host.app).get().getId());
    }

    @Test
    public void newerVersion_optionalUpdateDialog_laterGoesHome() throws Exception {
        saveFirstUser();
        // A non-forced update shows two buttons (ll_double) and hides the single one.
        JSONObject version = offerUpdate("n");
        host.launch();
        assertTrue(host.runUntil(() -> dialogWith(R.id.btn_update) != null, 3000));
        Dialog update = dialogWith(R.id.btn_update);
        assertEquals("新版本：" + version.getString("ver"), ((TextView) update.findViewById(R.id.tv_new_version)).getText().toString());
        assertEquals(View.VISIBLE, update.findViewById(R.id.ll_double).getVisibility());
        assertEquals(View.GONE, update.findViewById(R.id.ll_single).getVisibility());
        // Eight seconds later the dialog still holds the start on GuideActivity.
        host.run(8000);
        assertTrue(host.top() instanceof GuideActivity);

        click(update.findViewById(R.id.btn_cancel));
        assertTrue(host.runUntil(() -> host.top() instanceof HomeIIActivity, 2000));
    }

    @Test
    public void newerVersionNotOffered_goesHome() throws Exception {
        saveFirstUser();
        JSONObject version = server.readJson(VERSION);
        // A higher version code alone offers nothing; the app must go home without a dialog.
        version.put("ver_code", 99); // is_up stays "n"
        server.writeJson(VERSION, version);
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof HomeIIActivity, 10000));
    }

    @Test
    public void updateDownloadFails_goesHome() throws Exception {
        saveFirstUser();
        offerUpdate("n");
        host.launch();
        assertTrue(host.runUntil(() -> dialogWith(R.id.btn_update) != null, 10000));
        // The apk path is not on the server, so the download fails and the start must still go
        // home.
        click(dialogWith(R.id.btn_update).findViewById(R.id.btn_update)); // the server has no such file
        assertTrue(host.runUntil(() -> host.top() instanceof HomeIIActivity, 10000));
    }

    @Test
    public void forcedUpdate_downloadsWithProgressAndAsksToInstall() throws Exception {
        saveFirstUser();
        offerUpdate("y");
        host.launch();
        // A forced update shows only btn_single.
        assertTrue(host.runUntil(() -> dialogWith(R.id.btn_single) != null, 10000));
        Dialog update = dialogWith(R.id.btn_single);
        assertEquals(View.GONE, update.findViewById(R.id.ll_double).getVisibility());
        // a failed download leaves the forced update offered, and the next tap downloads anew
        click(update.findViewById(R.id.btn_single)); // the server has no such file yet
        // The failed task is gone from DownloadManager's list once the download gives up.
        assertTrue(host.runUntil(() -> DownloadManager.getInstance(host.app).getAllTask().isEmpty(), 10000));
        assertTrue(update.isShowing());
        assertTrue(host.top() instanceof GuideActivity);
        java.io.File apk = server.file("files/upload/app/arenglish.apk");
        apk.getParentFile().mkdirs();
        // 65536 zero bytes, so the finished progress can be checked against this exact size.
        java.nio.file.Files.write(apk.toPath(), new byte[64 * 1024]);
        click(update.findViewById(R.id.btn_single));
        // The progress bar appears as soon as the download starts.
        assertEquals(View.VISIBLE, update.findViewById(R.id.pb_update).getVisibility());
        // The install intent has no component in the app's package, so AppHost keeps it in
        // external instead of starting it.
        assertTrue(host.runUntil(() -> !host.external.isEmpty(), 5000));
        Intent install = host.external.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Progress is counted in bytes: it ends at the file's 65536.
        assertEquals(64 * 1024, ((android.widget.ProgressBar) update.findViewById(R.id.pb_update)).getProgress());
        // No activity is left open after the install is asked for.
        assertTrue(host.top() == null);
    }

    @Test
    public void home_bannerCountsTheUnreadNews() throws Exception {
        JSONObject user = saveFirstUser();
        JSONObject news = server.readJson(NEWS);
        JSONArray list = news.getJSONArray("list");
        // The user's read ids as a JSON array string, or "null" when the user has none; ids are
        // matched in quotes, so they must be stored as strings.
        String read = String.valueOf(news.getJSONObject("read").optJSONArray(user.getString("id")));
        int unread = 0;
        String title = null;
        for (int i = 0; i < list.length(); i++) {
            // For example read ["3","5"] with ids 1 to 5 gives 3 unread and the title of id 1, the
            // first unread in list order.
            if (!read.contains("\"" + list.getJSONObject(i).getString("id") + "\"")) {
                unread++;
                title = title == null ? list.getJSONObject(i).getString("title") : title;
            }
        }
        // The data must hold at least one unread item, or the banner would have nothing to show.
        assertTrue(unread > 0);
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof HomeIIActivity, 10000));
        host.run(1000);
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.rs_notification).getVisibility());
        assertEquals(String.valueOf(unread), text(R.id.tv_message));
        assertEquals(title, text(R.id.tv_notification));
    }

    @Test
    public void home_eachTileOpensItsScreen_doubleBackExits() throws Exception {
        saveFirstUser();
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof HomeIIActivity, 10000));
        host.run(1000);
        // tap takes the started intent off the queue before AppHost.step sees it, so home stays on
        // top for the next tap.
        assertEquals(BookrackActivity.class.getName(), tap(R.id.imv_ar).getComponent().getClassName());
        assertEquals(DdShujiaActivity.class.getName(), tap(R.id.imv_diandu).getComponent().getClassName());
        Intent fudu = tap(R.id.imv_fudu);
        assertEquals(FuDuJiAudioActivity.class.getName(), fudu.getComponent().getClassName());
        // The recording screen is told it was opened from home.
        assertEquals("home", fudu.getStringExtra("F"));
        assertEquals(BListActivity.class.getName(), tap(R.id.imv_lianxi).getComponent().getClassName());
        assertEquals(OralActivity.class.getName(), tap(R.id.imv_kouyu).getComponent().getClassName());
        assertEquals(zidianActivity.class.getName(), tap(R.id.imv_zidian).getComponent().getClassName());
        assertEquals(MeActivity.class.getName(), tap(R.id.rl_shezhi).getComponent().getClassName());
        // The avatar tap needs the camera permission to open HeadActivity.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(HeadActivity.class.getName(), tap(R.id.img_yonghutouxiang).getComponent().getClassName());

        Activity home = host.top();
        // The first back must not finish home; the second, right after, must.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void home_withoutRole_tilesGoToTheLevelChoice() throws Exception {
        // A user whose role is empty, found in users.json.
        JSONObject user = user("role", "");
        saved(user);
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof HomeIIActivity, 10000));
        host.run(1000);
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.btn_select_level).getVisibility());
        // Without a role the tiles lead to the level choice, except the dictionary.
        assertEquals(PickActivity.class.getName(), tap(R.id.btn_select_level).getComponent().getClassName());
        assertEquals(PickActivity.class.getName(), tap(R.id.imv_ar).getComponent().getClassName());
        assertEquals(zidianActivity.class.getName(), tap(R.id.imv_zidian).getComponent().getClassName());
    }

    @Test
    public void home_sevenDaysLeft_warnsAndOpensTheCardPage() throws Exception {
        JSONObject user = firstUser();
        // Seven days left triggers the expiry warning on home.
        user.put("remaining_time", "7");
        saved(user);
        host.launch();
        // Both conditions must hold: the warning dialog and home on top.
        assertTrue(host.runUntil(() -> dialogWith(android.R.id.message) != null
                && host.top() instanceof HomeIIActivity, 10000));
        Dialog warning = dialogWith(android.R.id.message);
        assertEquals("您当前AR卡还有7天就到期,请您备好新的AR卡。",
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        ((android.app.AlertDialog) warning).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled directly instead of stepped, so the card page stays in the queue
        // unstarted and can be read below.
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(host.app).getNextStartedActivity();
        assertEquals(PurchaseAccountActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("关于AR卡", page.getStringExtra("title"));
    }

    /**
     * Paths of the server's JSON files that the tests read and rewrite.
     */
    private static final String USERS = "core/users.json";
    private static final String VERSION = "core/version.json";
    private static final String NEWS = "notifi/news.json";

    private JSONObject firstUser() throws Exception {
        return server.readJson(USERS).getJSONArray("users").getJSONObject(0);
    }

    /**
     * Returns the first user whose value for key equals value; a user without the key makes
     * getString throw.
     */
    private JSONObject user(String key, String value) throws Exception {
        JSONArray users = server.readJson(USERS).getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (value.equals(users.getJSONObject(i).getString(key))) {
                return users.getJSONObject(i);
            }
        }
        // No match fails the test with the key and value asked for.
        throw new AssertionError("no user with " + key + " " + value);
    }

    /** The user as a login left it in the app's preferences. */
    private JSONObject saveFirstUser() throws Exception {
        return saved(firstUser());
    }

    private JSONObject saved(JSONObject u) throws Exception {
        // optString gives "" for a missing field; id, code, password, name and remaining_time must
        // be present or getString throws.
        User user = new User(u.getString("id"), u.getString("code"), u.getString("password"), u.optString("image"),
                u.getString("name"), u.optString("sex"), u.optString("mobile"), u.optString("birthday"),
                u.optString("role"), u.optString("is_all"), u.optString("login_id"), "1",
                u.getString("remaining_time"), "0");
        user.setRole_value(u.optString("role_value"));
        user.setType(u.optString("type"));
        // Stored before launch, as a login would have left it.
        new UserSP(host.app).save(user);
        return u;
    }

    private void login(String account, String password) {
        // The top activity must be LoginActivity, or the view lookups return null.
        Activity login = host.top();
        ((TextView) login.findViewById(R.id.et_account)).setText(account);
        ((TextView) login.findViewById(R.id.et_password)).setText(password);
        click(login.findViewById(R.id.btn_login));
    }

    /** Taps a view of the top screen and hands back the screen it asks for, which is not started. */
    private Intent tap(int id) {
        click(host.top().findViewById(id));
        // Reads the intent off the application's queue, so AppHost never starts that screen.
        return shadowOf(host.app).getNextStartedActivity();
    }

    private static void click(View view) {
        view.performClick();
    }

    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    /** The server offers version 99, forced ("y") or not, from an apk path it serves only once the file is there. */
    private JSONObject offerUpdate(String isQzup) throws Exception {
        JSONObject version = server.readJson(VERSION);
        // Version 99 is above the app's own, is_up "y" offers it, and file_path points where the
        // forced test later writes the apk.
        version.put("ver_code", 99).put("is_up", "y").put("is_qzup", isQzup).put("file_path", "/upload/app/arenglish.apk");
        server.writeJson(VERSION, version);
        return version;
    }

    /**
     * Returns the first showing dialog that holds a view with this id, or null if none does.
     */
    private static Dialog dialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }
}
