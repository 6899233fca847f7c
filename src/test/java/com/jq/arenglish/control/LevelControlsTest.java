package com.jq.arenglish.control;

import static org.junit.Assert.assertEquals;

import com.jq.arenglish.activity.market.fragment.PopBean;
import com.jq.arenglish.bean.Level;
import com.jq.arenglish.bean.Pick;
import com.jq.arenglish.bean.User;
import com.jq.arenglish.config.LevelSP;
import com.jq.arenglish.config.UserSP;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Choosing a level: the age groups, the levels of an age for the user's type, the choice stored. */
public class LevelControlsTest extends ControlTest {

    @Test
    public void agesThenLevelsThenPick() throws Exception {
        User user = user("2");
        new UserSP(activity).save(user);
        List<PopBean> ages = new ArrayList<>();
        new GetAgeControl(handler, ages).get(activity, user);
        reply(200);
        assertEquals(2, ages.size());
        new GetAgeControl(handler, ages).get(activity, user);
        reply(200);
        assertEquals("an age group already listed is replaced", 2, ages.size());

        List<Level> levels = new ArrayList<>();
        new GetPickControl(handler, levels, activity).get(activity, "2");
        String raw = reply(200);
        // the level of type "2" is left out for this type-"1" user
        assertEquals(2, levels.size());
        assertEquals("二级", levels.get(0).getTitle());
        assertEquals("3", levels.get(1).getRole());
        LevelSP levelSP = new LevelSP(activity);
        levelSP.save(raw);
        assertEquals(3, levelSP.get().size());

        new PickLevelControl(handler).pick(activity, "2", "2,3", "1");
        Pick pick = reply(200);
        assertEquals("T", pick.getStatus());
        new RefreshControl(handler).get(activity, user);
        User fresh = reply(200);
        assertEquals("2,3", fresh.getRole());
        assertEquals("二级,三级", fresh.getRole_value());

        new PickLevelControl(handler).pick(activity, "2", "9", "1");
        assertEquals("级别不存在", reply(500));
    }
}
