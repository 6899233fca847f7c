package com.jq.arenglish.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.jq.arenglish.bean.User;
import com.jq.arenglish.config.UserSP;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** The server stand-in answering, and a user of its data logged in as the login screen leaves it. */
@RunWith(RobolectricTestRunner.class)
public abstract class BaseScreenTest {
    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Each test gets a freshly started server. stopServer ends it after the test.
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** The stored record of a user on the server. */
    protected JSONObject stored(String id) throws Exception {
        JSONArray users = server.readJson("core/users.json").getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("id").equals(id)) {
                return users.getJSONObject(i);
            }
        }
        // Returns null when the id is not in the stub data, and login would then throw.
        return null;
    }

    /** Saves the server's user as logged in, with the given name in place of the stored one. */
    protected void login(String id, String name) throws Exception {
        JSONObject u = stored(id);
        // The server's record is copied field by field, except for the name.
        User user = new User(id, u.getString("code"), u.getString("password"), u.getString("image"), name,
                u.getString("sex"), u.getString("mobile"), u.getString("birthday"), u.getString("role"),
                u.getString("is_all"), u.getString("login_id"), "1", u.getString("remaining_time"), "");
        user.setType(u.getString("type"));
        user.setRole_value(u.getString("role_value"));
        new UserSP(app).save(user);
    }

    protected void login(String id) throws Exception {
        login(id, stored(id).getString("name"));
    }

    /** The next screen the activity started (skipping the system's permission request). */
    protected static String nextStarted(Activity activity) {
        Intent intent;
        // Intents with no component, such as the permission request, are skipped. Null means no
        // screen was started.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
