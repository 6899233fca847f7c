/*
 * Checks the notification list screen and the detail screen against the StubServer. setUp starts
 * the server and saves a user whose id is USER, and tearDown stops the server. The list test waits
 * for the unread and read lists to load, opens a notice's page, fetches that page from the server
 * and checks that viewing it moves the notice from unread to read. The detail test hands the
 * screen a list in its intent and checks the row and the page URL it opens.
 */
package com.jq.arenglish.notifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jq.arenglish.R;
import com.jq.arenglish.Waits;
import com.jq.arenglish.activity.home.WebViewActivity;
import com.jq.arenglish.activity.notification.NotifiDetailActivity;
import com.jq.arenglish.activity.notification.NotificationActivity;
import com.jq.arenglish.bean.User;
import com.jq.arenglish.bean.notifi.Notification;
import com.jq.arenglish.config.UserSP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Package-visible so ZidianTest saves the same user; the id also appears in the query of the
     * notice page URL.
     */
    static final String USER = "1";

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        new UserSP(RuntimeEnvironment.getApplication()).save(new User(USER, "", "", "", "", "", "", "", "", "", "L1", "1", "", ""));
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** Home's banner opens the screen; a tap opens the page, and seeing it moves the notice to the read list. */
    @Test
    public void unreadAndReadListsAndTap() throws Exception {
        ActivityController<NotificationActivity> c = Robolectric.buildActivity(NotificationActivity.class).setup();
        NotificationActivity a = c.get();
        TextView wd = (TextView) a.findViewById(R.id.tv_wdmessage_number);
        TextView yd = (TextView) a.findViewById(R.id.tv_ydmessage_number);
        RecyclerView wdList = (RecyclerView) a.findViewById(R.id.rew_wdnitifi);
        // The lists load asynchronously, so the test polls until the unread count reads 2 and both
        // rows are laid out.
        Waits.until(() -> "2".equals(wd.getText().toString()) && wdList.getChildCount() == 2);
        assertEquals("1", yd.getText().toString());
        assertEquals("系统维护公告", ((TextView) ((RecyclerView) a.findViewById(R.id.rew_ydnitifi))
                .getChildAt(0).findViewById(R.id.tv_notification)).getText().toString());

        wdList.getChildAt(0).performClick();
        // Tapping the first unread row starts WebViewActivity with a title and a URL made of the
        // server base, the notice path and the user_id query.
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("通知", page.getStringExtra("title"));
        String url = page.getStringExtra("url");
        assertEquals("http://notice.example:9700/notice/1.html?user_id=" + USER, url);
        // Scanner with the \A delimiter reads the whole stream as one token, so the assertion sees
        // the full page the server returns for that URL.
        try (InputStream in = new URL(url).openStream()) { // what the web view loads
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("新学期课程已上线"));
        }

        c.pause();
        // The idle runs whatever the pause posted; the unread list must already show no rows
        // before the screen is resumed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, wdList.getChildCount()); // the emptied lists are shown empty at once
        c.resume();
        // Resuming reloads both lists; unread drops from 2 to 1 and read rises from 1 to 2, so the
        // viewed notice has moved.
        Waits.until(() -> "1".equals(wd.getText().toString()) && "2".equals(yd.getText().toString()));
    }

    /** A list handed over in the intent is shown; a tap opens that notice's page. */
    @Test
    public void detailShowsTheNoticesItIsHanded() throws Exception {
        ArrayList<Notification> list = new ArrayList<>();
        // The constructor takes id, date, title, page path and a flag; the ArrayList goes into the
        // intent as a Serializable extra.
        list.add(new Notification("2", "2019-09-10", "教师节活动通知", "/notice/2.html", "0"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotifiDetailActivity.class)
                .putExtra("listNotifi", list).putExtra("title", "通知");
        NotifiDetailActivity a = Robolectric.buildActivity(NotifiDetailActivity.class, intent).setup().get();
        RecyclerView rows = (RecyclerView) a.findViewById(R.id.rew_nitifi);
        Waits.until(() -> rows.getChildCount() == 1);
        assertEquals("教师节活动通知", ((TextView) rows.getChildAt(0)).getText().toString());
        rows.getChildAt(0).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // Unlike the list screen, the URL opened from the detail screen has no user_id query.
        assertEquals("http://notice.example:9700/notice/2.html", page.getStringExtra("url"));
    }
}
