/*
 * Drives the app's own controls and its ad service against StubServer and checks what each
 * reports. Control tests pass the shared Handler to a control, then take the next message with
 * reply(what), which fails if the what differs. The ad service test instead counts local
 * broadcasts gathered by listen and reads the greenDAO tables the service fills. Messages are
 * consumed in arrival order, so each test makes exactly as many reply calls as the replies its
 * requests produce.
 */
package com.jq.arenglish.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.jq.arenglish.Waits;
import com.jq.arenglish.bean.AdAfter;
import com.jq.arenglish.bean.ChannelBean;
import com.jq.arenglish.bean.ScBean;
import com.jq.arenglish.bean.User;
import com.jq.arenglish.bean.pay.AliPreOrder;
import com.jq.arenglish.bean.pay.WXPreOrder;
import com.jq.arenglish.config.GreenDaoManage;
import com.jq.arenglish.config.UserSP;
import com.jq.arenglish.control.pay.AliGetPrepayControl;
import com.jq.arenglish.control.pay.QueryControl;
import com.jq.arenglish.control.pay.WXGetPrepayControl;
import com.jq.arenglish.dao.AdAfterDao;
import com.jq.arenglish.dao.DaoSession;
import com.jq.arenglish.service.AdService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/** The app's own requests: ads, the store, payment, and a server out of reach. */
public class AppControlsTest extends ControlTest {
    /**
     * Filled on the main looper by the receivers that listen registers; the ad test waits on its
     * size to know each fetch has ended.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    /**
     * The receiver is registered on the activity's LocalBroadcastManager and never unregistered,
     * so every matching broadcast until the end of the test lands in broadcasts.
     */
    private void listen(String action) {
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(action));
    }

    @Test
    public void adService_storesTheAds_keepsAShownAdThatIsUnchanged() throws Exception {
        // Registered before the service runs so the first broadcast cannot be missed.
        listen(AdService.GET_AD_AFTER_ACTION);
        AdService service = Robolectric.buildService(AdService.class).create().get();
        // Called directly with a null intent; start ids 1 and then 2 each lead to one fetch and
        // one broadcast.
        service.onStartCommand(null, 0, 1);
        Waits.until(() -> broadcasts.size() == 1);
        DaoSession session = GreenDaoManage.getInstance(activity).getSession();
        assertEquals(1, session.getAdFrontDao().count());
        AdAfterDao afterDao = session.getAdAfterDao();
        AdAfter after = afterDao.loadAll().get(0);
        assertEquals("/upload/ad/after.png", after.getAd_after_thumb_url());
        assertEquals(AdService.init_time, after.getTime());
        assertEquals("0", new UserSP(activity).getSMS());

        // the home screen records when it showed the ad; the same ad fetched again keeps that time
        after.setTime(12345L);
        // Stored with a time unlike AdService.init_time, so the second fetch can be seen to leave
        // it alone.
        afterDao.insertOrReplace(after);
        service.onStartCommand(null, 0, 2);
        Waits.until(() -> broadcasts.size() == 2);
        // Clearing the identity scope makes the next load read the row from the database instead
        // of handing back the cached AdAfter that already holds 12345.
        session.clear();
        assertEquals(1, afterDao.count());
        assertEquals(12345L, afterDao.loadAll().get(0).getTime());
    }

    @Test
    public void store_channelsThenPages() throws Exception {
        User user = user("1");
        List<ChannelBean> channels = new ArrayList<>();
        // The control fills the given list in place; the assertion shows the stub's answer holds
        // two channels.
        new GetCategoryControl(handler, channels, user).get(activity);
        reply(200);
        assertEquals(2, channels.size());

        List<ScBean> items = new ArrayList<>();
        // One control and one list serve every page: page 1 answers with what 200 and page 2 with
        // 505, and together they leave three items.
        GetBookstoreControl store = new GetBookstoreControl(handler, "2", 2, "y", items, user);
        store.get(activity, "1", "");
        reply(200);
        store.get(activity, "2", "");
        reply(505);
        assertEquals(3, items.size());
        assertEquals("剑桥少儿英语 二级", items.get(2).getName());
        // Requesting page 2 a second time must not grow the list past three.
        store.get(activity, "2", "");
        reply(505);
        assertEquals("an item already listed isn't added again", 3, items.size());
    }

    @Test
    public void payment_orderStaysUnpaid() throws Exception {
        new WXGetPrepayControl(handler, "1", "s1", "b1", "127.0.0.1").getPrepay(activity);
        WXPreOrder order = reply(200);
        // The query reuses the trade number of the order just created, so the stub knows the order
        // and reports its state.
        new QueryControl(handler, ReflectionHelpers.getField(order, "out_trade_no"), "weixin").query(activity, "jianqiao");
        assertEquals("NOTPAY", ReflectionHelpers.getField(reply(200), "trade_state"));
        // An unknown trade number comes back with what 500 and a message string as obj rather than
        // a bean.
        new QueryControl(handler, "WD0", "weixin").query(activity, "jianqiao");
        assertTrue(((String) reply(500)).contains("订单不存在"));

        new AliGetPrepayControl(handler, "1", "s1", "b1", "127.0.0.1").getPrepay(activity);
        assertTrue(reply(200) instanceof AliPreOrder);
    }

    @Test
    public void noServer_eachControlReports504() throws Exception {
        // Stopping the stub before any request makes every control's call fail.
        StubServer.stop();
        User user = user("1");
        new GetUserControl(handler).get(activity, "10001", "123456");
        new RefreshControl(handler).get(activity, user);
        new AdviceControl(handler).sub(activity, user, "AR英语", "x", "");
        new GetCodeControl(handler).get(activity, user, "13900000001");
        new PickLevelControl(handler).pick(activity, "1", "1", "1");
        new AdControl(handler, user).getAd(activity);
        new UpDateControl(handler, user).update(activity);
        // Seven controls were started above, so seven 504 messages are taken; their order does not
        // matter, since every expected what is the same.
        for (int i = 0; i < 7; i++) {
            reply(504);
        }
    }
}
