/*
 * Runs ScanLogin with a known code, an unknown code, and then with the server stopped, reading
 * each result from the handler in turn. Known and unknown codes both arrive with what 200 and
 * differ only in the User's isok and tip, while the stopped server yields 504.
 */
package com.jq.arenglish.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jq.arenglish.bean.User;

import org.junit.Test;

import stubs.server.StubServer;

/** Logging in by a scanned code. */
public class LoginControlsTest extends ControlTest {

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
