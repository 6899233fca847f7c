package com.jq.arenglish.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.jq.arenglish.bean.Sms;
import com.jq.arenglish.bean.User;
import com.jq.arenglish.bean.yonghuxinxi.UInfoBean;
import com.jq.arenglish.control.modificationlevel.ModifLevelControl;
import com.jq.arenglish.control.resetpassword.ForgetPasswordControl;
import com.jq.arenglish.control.resetpassword.GetUserPhoneControl;
import com.jq.arenglish.control.yonghuxinxi.GetUserInfoControl;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** The account: refresh, passwords, SMS-checked changes, profile, avatar, feedback, cancelling. */
public class AccountControlsTest extends ControlTest {

    @Test
    public void refresh_knownUser_unknownUser() throws Exception {
        User old = user("1");
        new RefreshControl(handler).get(activity, old);
        User user = reply(200);
        assertTrue(user.isok());
        assertEquals("小明", user.getName());
        assertEquals("一级,二级", user.getRole_value());
        assertEquals(old.getPassword(), user.getPassword());
        assertEquals("L1", user.getLogin_id());

        new RefreshControl(handler).get(activity, new User("99", "", "", "", "", "", "", "", "", "", "", "", "", ""));
        user = reply(200);
        assertFalse(user.isok());
        assertEquals("用户不存在", user.getTip());
    }

    @Test
    public void changePassword_needsTheOldOne() throws Exception {
        User user = user("2");
        new ResetPassWordControl(handler, user).get(activity, "10002", "000000", "abcdef");
        assertEquals("原密码错误", reply(500));
        new ResetPassWordControl(handler, user).get(activity, "10002", "123456", "abcdef");
        assertEquals("密码修改成功", reply(200));

        new GetUserControl(handler).get(activity, "10002", "abcdef");
        User in = reply(200);
        assertTrue(in.isok());
        assertEquals("0", in.getIs_first());
    }

    @Test
    public void forgotPassword_phoneThenCodeThenNewPassword() throws Exception {
        new GetUserPhoneControl(handler).get(activity, "10001");
        Bundle b = reply(200);
        assertEquals("1", b.getString("userid"));
        String mobile = b.getString("mobile");
        new GetUserPhoneControl(handler).get(activity, "99999");
        assertEquals("账号不存在", reply(500));

        new GetCodeControl(handler).get(activity, user("1"), mobile);
        Sms sms = reply(200);
        new ForgetPasswordControl(handler).get(activity, mobile, sms.getId(), wrong(sms.getCode()), "1", "newpwd");
        assertEquals("验证码错误", reply(500));
        new ForgetPasswordControl(handler).get(activity, mobile, sms.getId(), sms.getCode(), "1", "newpwd");
        reply(200);
        assertEquals("newpwd", stored("1").getString("password"));
    }

    @Test
    public void incompleteAccount_getsAPhoneAndPassword() throws Exception {
        new GetCodeControl(handler).get(activity, user("3"), "1380000");
        assertEquals("手机号格式不正确", reply(500));
        new GetCodeControl(handler).get(activity, user("3"), "13900000003");
        Sms sms = reply(200);
        // a refused change comes as 504 with the tip
        new ModifLevelControl(handler).get(activity, "13900000003", sms.getId(), wrong(sms.getCode()), "3", "pw3");
        assertEquals("验证码错误", reply(504));
        new ModifLevelControl(handler).get(activity, "13900000003", sms.getId(), sms.getCode(), "3", "pw3");
        reply(200);
        new RefreshControl(handler).get(activity, user("3"));
        assertEquals("13900000003", ((User) reply(200)).getMobile());
        assertEquals("pw3", stored("3").getString("password"));
    }

    @Test
    public void profile_infoAndBasicInfo_readBack() throws Exception {
        User user = user("1");
        new GetCodeControl(handler).get(activity, user, "13900000001");
        Sms sms = reply(200);
        new InfoControl(handler, activity).submit(activity, user, "明明", "13900000001", "天津", sms.getId(), sms.getCode());
        assertEquals("保存成功", reply(200));
        new GetUserInfoControl(handler).get(activity, user);
        UInfoBean info = reply(200);
        assertEquals("明明", info.getName());
        assertEquals("13900000001", info.getMobile());
        assertEquals("天津", info.getRogin());

        new PostUserInfoControl(handler, activity).submit(activity, user, "大明", "广州");
        reply(200);
        new GetUserInfoControl(handler).get(activity, user);
        info = reply(200);
        assertEquals("大明", info.getName());
        assertEquals("广州", info.getRogin());
    }

    @Test
    public void avatar_isStored() throws Exception {
        File jpg = File.createTempFile("head", ".jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(jpg.toPath(), bytes);
        new UpLoadControl(handler, "1").upload(activity, user("1"), jpg.getPath());
        String avatar = reply(200);
        assertTrue(avatar.startsWith("/upload/avatar/"));
        assertEquals(avatar, stored("1").getString("image"));
    }

    @Test
    public void feedback_thenCancelTheAccount() throws Exception {
        User user = user("2");
        new AdviceControl(handler).sub(activity, user, "AR英语", "很好用", "12345");
        assertEquals("提交成功", reply(200));
        assertEquals("很好用", server.readJson("core/feedback.json").getJSONArray("list").getJSONObject(0).getString("content"));
        new AdviceControl(handler).sub(activity, user, "AR英语", " ", "");
        reply(500);

        new UserCancelControl(handler, activity).submit(activity, user);
        assertEquals("账号已注销", reply(200));
        assertNull(stored("2"));
        new UserCancelControl(handler, activity).submit(activity, user);
        assertEquals("用户不存在", reply(500));
    }

    private static String wrong(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }
}
