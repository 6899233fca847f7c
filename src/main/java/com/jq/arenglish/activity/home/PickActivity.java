/*
 * Walks the user through three requests in a fixed order: age groups, then the levels of one age,
 * then storing the chosen level. Each control gets its own handler, and the two list controls also
 * get the list they fill. Each handler copies the names or titles from that list into an
 * ArrayAdapter, so adapter rows and list entries share positions. The tapped level is held in
 * picked between sending it and the answer. A successful pick writes role and title into sp and
 * closes the screen. Every handler closes the progress dialog first.
 */
package com.jq.arenglish.activity.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.jq.arenglish.R;
import com.jq.arenglish.activity.base.TitleActivity;
import com.jq.arenglish.activity.market.fragment.PopBean;
import com.jq.arenglish.bean.Level;
import com.jq.arenglish.config.Config;
import com.jq.arenglish.config.LevelSP;
import com.jq.arenglish.control.GetAgeControl;
import com.jq.arenglish.control.GetPickControl;
import com.jq.arenglish.control.PickLevelControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Level choice for a user without a role: the age groups are loaded, choosing one loads its levels
 * (kept in LevelSP), and choosing a level stores it on the server and in sp, then returns.
 */
public class PickActivity extends TitleActivity {
    private ListView lv_age, lv_level;
    /**
     * The lists are handed to the controls in initData and read by the handlers after a successful
     * answer. Row clicks index them by adapter position.
     */
    private List<PopBean> ageList = new ArrayList<>();
    private List<Level> levelList = new ArrayList<>();
    private ArrayAdapter<String> ageAdapter, levelAdapter;
    private GetAgeControl ageControl;
    private GetPickControl pickControl;
    private PickLevelControl pickLevelControl;
    private LevelSP levelSP;
    /**
     * Set before the pick request, so pick_handler stores the level that was sent rather than a
     * later tap.
     */
    private Level picked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick);
        setTitle("选择级别");
        initData();
        initView();
        // The dialog opened here is closed by age_handler on any answer code.
        showDialog();
        ageControl.get(activity, mUser);
    }

    @Override
    public void initData() {
        ageControl = new GetAgeControl(age_handler, ageList);
        pickControl = new GetPickControl(level_handler, levelList, activity);
        pickLevelControl = new PickLevelControl(pick_handler);
        levelSP = new LevelSP(activity);
    }

    @Override
    public void initView() {
        lv_age = (ListView) findViewById(R.id.lv_age);
        lv_level = (ListView) findViewById(R.id.lv_level);
        // The activated list layout highlights the chosen age row; level rows use the plain
        // layout.
        ageAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_activated_1, new ArrayList<String>());
        levelAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        lv_age.setAdapter(ageAdapter);
        lv_level.setAdapter(levelAdapter);
        lv_age.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list and its adapter are cleared together so positions keep matching. The
                // previous age's levels also disappear while the new ones load, which means a tap
                // during loading finds no row.
                levelList.clear();
                levelAdapter.clear();
                showDialog();
                pickControl.get(activity, ageList.get(position).getId());
            }
        });
        lv_level.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes levelList directly. This works only because levelAdapter
                // was built from it in the same order.
                picked = levelList.get(position);
                showDialog();
                pickLevelControl.pick(activity, mUser.getId(), picked.getRole(), picked.getType());
            }
        });
    }

    /**
     * Shows obj's text, or def when obj is null. For example, tip(null, Config.CONNECT_FAIL) shows
     * the fixed connection message.
     */
    private void tip(Object obj, String def) {
        String tip = obj == null ? def : obj.toString();
        Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
    }

    private Handler age_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissDialog();
            switch (msg.what) {
                case Config.JSON_EXACT:
                    ageAdapter.clear();
                    for (PopBean bean : ageList) {
                        ageAdapter.add(bean.getName());
                    }
                    break;
                case Config.REPEAT_LOGIN:
                    // Only the age request reacts to REPEAT_LOGIN. The other two handlers just
                    // close the dialog on that code.
                    Config.tipUnLogin(activity, application);
                    break;
                case Config.JSON_ERROR:
                    // Age errors always show the fixed text and ignore any server message in
                    // msg.obj.
                    tip(null, Config.JSON_FAIL);
                    break;
                case Config.CONNECT_ERROR:
                    tip(null, Config.CONNECT_FAIL);
                    break;
            }
        }
    };

    private Handler level_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissDialog();
            switch (msg.what) {
                case Config.JSON_EXACT:
                    // The raw answer object is stored as text in LevelSP before the titles are
                    // shown.
                    levelSP.save(msg.obj.toString());
                    levelAdapter.clear();
                    for (Level level : levelList) {
                        levelAdapter.add(level.getTitle());
                    }
                    break;
                case Config.JSON_ERROR:
                    tip(msg.obj, Config.JSON_FAIL);
                    break;
                case Config.CONNECT_ERROR:
                    tip(null, Config.CONNECT_FAIL);
                    break;
            }
        }
    };

    private Handler pick_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissDialog();
            switch (msg.what) {
                case Config.JSON_EXACT:
                    // The local role and title change only after the server has accepted the pick.
                    // A failed pick leaves sp untouched and the screen open.
                    sp.saveRole(picked.getRole());
                    sp.saveRole_Value(picked.getTitle());
                    finish();
                    break;
                case Config.JSON_ERROR:
                    tip(msg.obj, Config.JSON_FAIL);
                    break;
                case Config.CONNECT_ERROR:
                    tip(null, Config.CONNECT_FAIL);
                    break;
            }
        }
    };
}
