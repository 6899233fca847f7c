/*
 * Checks the account screens against the server that BaseScreenTest starts: the settings screen's
 * user details, its entry to the info screen and logout, the password change and the user info
 * edit with an SMS code. Checks that fail before any request are read from the latest toast at
 * once, and answers that come from the server are awaited with waitTip. Results are then confirmed
 * both in the local UserSP and in the server's stored JSON through stored. asked reads the
 * server's request log to show that a refused form sent nothing.
 */
package com.jq.arenglish.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jq.arenglish.R;
import com.jq.arenglish.Waits;
import com.jq.arenglish.activity.home.MeActivity;
import com.jq.arenglish.activity.home.shezhi.InfoActivity;
import com.jq.arenglish.activity.home.shezhi.ResetPassword;
import com.jq.arenglish.config.UserSP;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Settings, password change and the user's info, as home opens them. */
public class AccountScreensTest extends BaseScreenTest {

    /**
     * Polls through Waits.until, because the toast for a server answer appears only after the
     * request completes.
     */
    private static void waitTip(String tip) throws Exception {
        Waits.until(() -> tip.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The log is locked while it is read because the server side appends to it. A match needs the
     * action as the line's last space-separated word, and an empty log gives false.
     */
    private boolean asked(String action) {
        synchronized (server.log) {
            for (String line : server.log) {
                if (line.endsWith(" " + action)) return true;
            }
        }
        return false;
    }

    @Test
    public void settings_showAccount_entries_logOut() throws Exception {
        login("1");
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        TextView name = (TextView) me.findViewById(R.id.tv_name);
        // The settings screen fills in the name only after its request answers, so the level and
        // time checks wait for it.
        Waits.until(() -> "用户名:小明".equals(name.getText().toString()));
        assertEquals("级别:一级,二级", ((TextView) me.findViewById(R.id.tv_level)).getText().toString());
        assertEquals("剩余时间:30天", ((TextView) me.findViewById(R.id.tv_time)).getText().toString());

        me.findViewById(R.id.tv_info).performClick();
        // nextStarted skips intents that have no component, such as the system permission request.
        assertEquals(InfoActivity.class.getName(), nextStarted(me));

        me.findViewById(R.id.btn_logout).performClick();
        // Logout leaves an empty id in UserSP, not a missing user.
        assertEquals("", new UserSP(app).get().getId());
        assertEquals("com.jq.arenglish.activity.home.LoginActivity", nextStarted(me));
        assertTrue(me.isFinishing());
    }

    /** Opened from settings; the settings screen's refresh on return keeps the new password. */
    @Test
    public void changePassword_emptyRefused_wrongOldTipped_thenChangedAndKeptOnReturn() throws Exception {
        // The local name differs from the server's, so the later refresh shows up as the name
        // changing.
        login("2", "旧名字");
        ActivityController<MeActivity> me = Robolectric.buildActivity(MeActivity.class).setup();
        me.get().findViewById(R.id.tv_password).performClick();
        Intent started = shadowOf(me.get()).getNextStartedActivity();
        assertEquals(ResetPassword.class.getName(), started.getComponent().getClassName());
        // Pauses the settings screen as opening the new screen would, so that resume below
        // triggers its refresh.
        me.pause();
        ResetPassword a = Robolectric.buildActivity(ResetPassword.class, started).setup().get();
        EditText oldPwd = (EditText) a.findViewById(R.id.et_old_pwd);
        EditText newPwd = (EditText) a.findViewById(R.id.et_new_pwd);
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
        oldPwd.setText("000000");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        // Both empty-field refusals happened without any editPassword request reaching the server.
        assertFalse(asked("editPassword"));

        newPwd.setText("abcdef");
        a.findViewById(R.id.btn_submit).performClick();
        // The old password "000000" is refused by the server, and the screen stays open for
        // another try.
        waitTip("原密码错误");
        assertFalse(a.isFinishing());

        oldPwd.setText("123456");
        a.findViewById(R.id.btn_submit).performClick();
        waitTip("密码修改成功");
        assertTrue(a.isFinishing());
        // The server's stored record now holds the new password.
        assertEquals("abcdef", stored("2").getString("password"));

        me.resume(); // the settings screen's refresh has landed once the server's name replaces 旧名字
        // Waiting on the name rather than the password makes sure the refresh has written the user
        // back before the password is read.
        Waits.until(() -> "小红".equals(new UserSP(app).get().getName()));
        assertEquals("abcdef", new UserSP(app).get().getPassword());
    }

    @Test
    public void info_shownThenChangedWithSmsCode() throws Exception {
        login("1");
        // Opened as home opens it, with the From extra naming the caller.
        Intent intent = new Intent(app, InfoActivity.class).putExtra("From", "HomeIIActivity");
        InfoActivity a = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        EditText name = (EditText) a.findViewById(R.id.et_name);
        EditText mobile = (EditText) a.findViewById(R.id.et_mobile);
        EditText code = (EditText) a.findViewById(R.id.et_code);
        Waits.until(() -> "小明".equals(name.getText().toString()));
        assertEquals("北京", ((EditText) a.findViewById(R.id.et_rogin)).getText().toString());
        assertEquals("13800000001", mobile.getText().toString());

        a.findViewById(R.id.btn_submit).performClick();
        // Submitting before a code is requested is refused.
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        mobile.setText("139000");
        a.findViewById(R.id.btn_get_code).performClick();
        // "139000" is too short to be a phone number, so no code is sent.
        waitTip("手机号格式不正确");

        mobile.setText("13900000009");
        a.findViewById(R.id.btn_get_code).performClick();
        waitTip("验证码已发送");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        JSONArray sent = server.readJson("core/sms.json").getJSONArray("list");
        // The server appends each sent SMS to its list, so the last entry is the code just sent.
        String sms = sent.getJSONObject(sent.length() - 1).getString("code");
        // Picks a code that is sure to differ from the real one: if the sent code is "000000",
        // "111111" is used, otherwise "000000".
        code.setText(sms.equals("000000") ? "111111" : "000000");
        a.findViewById(R.id.btn_submit).performClick();
        waitTip("验证码错误");

        name.setText("小明明");
        code.setText(sms);
        // The real code now goes with the changed name and the new number, and both land in the
        // server's record.
        a.findViewById(R.id.btn_submit).performClick();
        waitTip("保存成功");
        assertTrue(a.isFinishing());
        assertEquals("小明明", stored("1").getString("name"));
        assertEquals("13900000009", stored("1").getString("mobile"));
    }
}
