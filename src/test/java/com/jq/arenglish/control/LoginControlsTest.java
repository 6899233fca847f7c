package com.jq.arenglish.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jq.arenglish.bean.User;
import com.jq.arenglish.control.freelogin.GetFreeUserControl;

import org.junit.Test;

import stubs.server.StubServer;

/** Logging in: account and password, trial by device, scanned code. */
public class LoginControlsTest extends ControlTest {

    @Test
    public void passwordLogin_checksThePassword() throws Exception {
        new GetUserControl(handler).get(activity, "10001", "123456");
        User user = reply(200);
        assertTrue(user.isok());
        assertEquals("1", user.getId());
        assertEquals("123456", user.getPassword());
        assertEquals("1", user.getMode());
        assertEquals("L1", user.getLogin_id());
        assertEquals("一级,二级", user.getRole_value());
        assertEquals("1", user.getType());
        assertEquals("0", user.getIs_first());

        new GetUserControl(handler).get(activity, "10001", "654321");
        user = reply(200);
        assertFalse(user.isok());
        assertEquals("", user.getId());
        assertEquals("账号或密码错误", user.getTip());
    }

    @Test
    public void freeLogin_oneTrialUserPerDevice() throws Exception {
        new GetFreeUserControl(handler).get(activity, "02:00:00:00:00:01");
        User first = reply(200);
        assertTrue(first.isok());
        assertTrue(first.getCode().contains("free"));
        assertEquals("", first.getPassword());

        new GetFreeUserControl(handler).get(activity, "02:00:00:00:00:01");
        User again = reply(200);
        assertEquals(first.getId(), again.getId());
        new GetFreeUserControl(handler).get(activity, "02:00:00:00:00:02");
        assertFalse(first.getId().equals(((User) reply(200)).getId()));
    }

    @Test
    public void scanLogin_knownCode_unknownCode_noServer() throws Exception {
        new ScanLogin(handler).get(activity, "10002");
        User user = reply(200);
        assertTrue(user.isok());
        assertEquals("2", user.getId());
        assertEquals("2", user.getMode());

        new ScanLogin(handler).get(activity, "99999");
        user = reply(200);
        assertFalse(user.isok());
        assertEquals("二维码无效", user.getTip());

        StubServer.stop();
        new ScanLogin(handler).get(activity, "10002");
        reply(504);
    }
}
