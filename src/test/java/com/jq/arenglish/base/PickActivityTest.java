/*
 * Covers the level choice for user 2, who starts with no role. The ages are loaded from the
 * server, picking an age loads its levels, and picking a level saves the role on the server and in
 * UserSP, then closes the screen. The second test withdraws the level on the server between
 * showing it and choosing it, and checks that nothing is saved. Each list is filled after its
 * request answers, so the tests wait on adapter counts before clicking.
 */
package com.jq.arenglish.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.jq.arenglish.R;
import com.jq.arenglish.Waits;
import com.jq.arenglish.activity.home.PickActivity;
import com.jq.arenglish.config.LevelSP;
import com.jq.arenglish.config.UserSP;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The level choice home opens for a user without a role. */
public class PickActivityTest extends BaseScreenTest {

    @Test
    public void ageThenLevel_savedOnServerAndInSp() throws Exception {
        login("2");
        PickActivity a = Robolectric.buildActivity(PickActivity.class).setup().get();
        ListView ages = (ListView) a.findViewById(R.id.lv_age);
        ListView levels = (ListView) a.findViewById(R.id.lv_level);
        // Two ages come from the server.
        Waits.until(() -> ages.getAdapter().getCount() == 2);
        assertEquals("9-12岁", ages.getAdapter().getItem(1));

        // 9-12 has a level of another user type, which is not offered
        ages.performItemClick(null, 1, 1);
        Waits.until(() -> levels.getAdapter().getCount() == 2);
        assertEquals("三级", levels.getAdapter().getItem(1));
        // LevelSP keeps 3 levels while the list shows only 2, so the user-type filter applies to
        // what is offered, not to what is stored.
        assertEquals(3, new LevelSP(app).get().size());

        // Choosing the second level saves role id "3" with its name, then the screen finishes.
        levels.performItemClick(null, 1, 1);
        Waits.until(a::isFinishing);
        assertEquals("3", new UserSP(app).get().getRole());
        assertEquals("三级", new UserSP(app).get().getRole_value());
        assertEquals("3", stored("2").getString("role"));
    }

    @Test
    public void levelRefusedByServer_tipped_screenStays() throws Exception {
        login("2");
        PickActivity a = Robolectric.buildActivity(PickActivity.class).setup().get();
        ListView ages = (ListView) a.findViewById(R.id.lv_age);
        ListView levels = (ListView) a.findViewById(R.id.lv_level);
        Waits.until(() -> ages.getAdapter().getCount() == 2);
        ages.performItemClick(null, 0, 0);
        Waits.until(() -> levels.getAdapter().getCount() == 2);

        // the level is withdrawn on the server before it is chosen
        JSONObject roles = server.readJson("core/roles.json");
        // Removes the first role, which the test takes to be the level at position 0 in the list.
        roles.getJSONArray("list").remove(0);
        server.writeJson("core/roles.json", roles);
        levels.performItemClick(null, 0, 0);
        Waits.until(() -> "级别不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        // The refusal leaves the role empty both locally and on the server.
        assertEquals("", new UserSP(app).get().getRole());
        assertTrue(stored("2").getString("role").isEmpty());
    }
}
