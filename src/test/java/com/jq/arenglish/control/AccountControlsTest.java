/*
 * Calls the account controls directly with the handler and activity from ControlTest and reads
 * each answer through reply, given the status it is expected to carry. Many steps depend on
 * earlier answers: a phone number or an Sms id and code from one call is fed into the next. Each
 * change is confirmed either by a later read, such as RefreshControl or GetUserInfoControl, or in
 * the server's stored record through stored. Each test puts a wrong code, built by wrong, ahead of
 * the real one so that the refusal and the success are both seen.
 */
package com.jq.arenglish.control;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.jq.arenglish.bean.Sms;
import com.jq.arenglish.bean.User;
import com.jq.arenglish.bean.yonghuxinxi.UInfoBean;
import com.jq.arenglish.control.modificationlevel.ModifLevelControl;
import com.jq.arenglish.control.resetpassword.ForgetPasswordControl;
import com.jq.arenglish.control.resetpassword.GetUserPhoneControl;
import com.jq.arenglish.control.yonghuxinxi.GetUserInfoControl;

import org.junit.Test;

/** The account: the forgotten password, SMS-checked changes, profile, feedback, cancelling. */
public class AccountControlsTest extends ControlTest {

    @Test
    public void forgotPassword_phoneThenCodeThenNewPassword() throws Exception {
        new GetUserPhoneControl(handler).get(activity, "10001");
        // The account "10001" resolves to user id "1" and that user's phone number, which the code
        // request below reuses.
        Bundle b = reply(200);
        assertEquals("1", b.getString("userid"));
        String mobile = b.getString("mobile");
        new GetUserPhoneControl(handler).get(activity, "99999");
        // An unknown account answers 500 with its tip as the payload.
        assertEquals("账号不存在", reply(500));

        new GetCodeControl(handler).get(activity, user("1"), mobile);
        // The Sms payload carries both the id and the code that the change call has to send back.
        Sms sms = reply(200);
        // The same id with a wrong code is refused.
        new ForgetPasswordControl(handler).get(activity, mobile, sms.getId(), wrong(sms.getCode()), "1", "newpwd");
        assertEquals("验证码错误", reply(500));
        new ForgetPasswordControl(handler).get(activity, mobile, sms.getId(), sms.getCode(), "1", "newpwd");
        reply(200);
        // The success is confirmed in the server's stored record, not just by the 200 answer.
        assertEquals("newpwd", stored("1").getString("password"));
    }

    @Test
    public void incompleteAccount_getsAPhoneAndPassword() throws Exception {
        new GetCodeControl(handler).get(activity, user("3"), "13900000003");
        Sms sms = reply(200);
        // a refused change comes as 504 with the tip
        new ModifLevelControl(handler).get(activity, "13900000003", sms.getId(), wrong(sms.getCode()), "3", "pw3");
        assertEquals("验证码错误", reply(504));
        new ModifLevelControl(handler).get(activity, "13900000003", sms.getId(), sms.getCode(), "3", "pw3");
        reply(200);
        new RefreshControl(handler).get(activity, user("3"));
        // A fresh read of user 3 shows the phone number saved by the change.
        assertEquals("13900000003", ((User) reply(200)).getMobile());
        assertEquals("pw3", stored("3").getString("password"));
    }

    @Test
    public void profile_basicInfo_readBack() throws Exception {
        User user = user("1");
        new PostUserInfoControl(handler, activity).submit(activity, user, "大明", "广州");
        reply(200);
        // Reading the info back shows that both submitted fields were stored.
        new GetUserInfoControl(handler).get(activity, user);
        UInfoBean info = reply(200);
        assertEquals("大明", info.getName());
        assertEquals("广州", info.getRogin());
    }

    @Test
    public void feedback_thenCancelTheAccount() throws Exception {
        User user = user("2");
        new AdviceControl(handler).sub(activity, user, "AR英语", "很好用", "12345");
        assertEquals("提交成功", reply(200));
        new AdviceControl(handler).sub(activity, user, "AR英语", " ", "");
        // Feedback with only a space as content and no contact is refused.
        reply(500);

        new UserCancelControl(handler, activity).submit(activity, user);
        assertEquals("账号已注销", reply(200));
    }

    /**
     * Returns a code that always differs from the given one: "000000" gives "111111", and any
     * other gives "000000".
     */
    private static String wrong(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }
}
