/*
 * Base class for the control tests: before each test it starts StubServer, builds a bare Activity
 * under Robolectric, and creates a Handler on the main looper that records every message as {what,
 * obj}. Tests give that handler to a control, then call reply to wait for and remove the oldest
 * recorded message, so messages are consumed first in, first out. user and stored both read
 * core/users.json from the stub, one to build a User bean and the other to return the raw entry.
 * The server is stopped after each test, even when the test already stopped it.
 */
package com.jq.arenglish.control;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jq.arenglish.Waits;
import com.jq.arenglish.bean.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/** Runs controls against the server stand-in and collects the messages their Handler gets. */
@RunWith(RobolectricTestRunner.class)
public abstract class ControlTest {
    protected StubServer server;
    protected Activity activity;
    protected Handler handler;
    /**
     * Appended to by handleMessage and drained from the front by reply.
     */
    private final List<Object[]> messages = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).create().get();
        // Bound to the main looper, so messages a control sends are delivered there and queued in
        // arrival order.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(new Object[]{msg.what, msg.obj});
            }
        };
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** The next message the handler got: {what, obj}. */
    protected Object[] reply() throws Exception {
        // Waits until at least one message exists; remove(0) then takes the oldest, keeping the
        // order.
        Waits.until(() -> !messages.isEmpty());
        return messages.remove(0);
    }

    /** The next message, which must have this what; returns its obj. */
    @SuppressWarnings("unchecked")
    protected <T> T reply(int what) throws Exception {
        Object[] m = reply();
        // The obj is put into the failure text so that an unexpected reply shows what came back;
        // what is boxed to Integer and compared with the stored Integer.
        org.junit.Assert.assertEquals("what (obj " + m[1] + ")", what, m[0]);
        // Unchecked cast: a wrong T shows up as a ClassCastException where the caller uses the
        // value.
        return (T) m[1];
    }

    /** A user of the stand-in's data as a login leaves it. */
    protected User user(String id) throws Exception {
        JSONArray users = server.readJson("core/users.json").getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("id").equals(id)) {
                // The twelfth argument is the literal "1" rather than a field of the entry; type
                // and role_value are set afterwards through setters.
                User user = new User(id, u.getString("code"), u.getString("password"), u.getString("image"),
                        u.getString("name"), u.getString("sex"), u.getString("mobile"), u.getString("birthday"),
                        u.getString("role"), u.getString("is_all"), u.getString("login_id"), "1",
                        u.getString("remaining_time"), u.getString("is_first"));
                user.setType(u.getString("type"));
                user.setRole_value(u.getString("role_value"));
                return user;
            }
        }
        // An id missing from the file fails the test here rather than returning null.
        throw new AssertionError("no user " + id);
    }

    /** The stand-in's stored copy of a user. */
    protected JSONObject stored(String id) throws Exception {
        JSONArray users = server.readJson("core/users.json").getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("id").equals(id)) {
                return users.getJSONObject(i);
            }
        }
        // Unlike user, a missing id gives null instead of an error.
        return null;
    }
}
