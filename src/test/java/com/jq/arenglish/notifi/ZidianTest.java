/*
 * Tests the two dictionary screens, zidianActivity and AcbActivity, which look words up through
 * the StubServer. setUp keeps the server so a test can read its request log, and saves the same
 * user as NotificationTest. The search helper types into the box, presses search and waits for the
 * loading overlay to be GONE, so every assertion runs after a lookup has finished or been refused.
 * Each test checks a found word, a missing word or an empty one.
 */
package com.jq.arenglish.notifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jq.arenglish.R;
import com.jq.arenglish.Waits;
import com.jq.arenglish.activity.zidian.AcbActivity;
import com.jq.arenglish.activity.zidian.zidianActivity;
import com.jq.arenglish.bean.User;
import com.jq.arenglish.config.UserSP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ZidianTest {

    /**
     * Kept so emptyWordIsRefused can show that no lookup request reached the server.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        new UserSP(RuntimeEnvironment.getApplication()).save(new User(NotificationTest.USER, "", "", "", "", "", "", "", "", "", "L1", "1", "", ""));
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** Types a word and taps search, as a person does; waits until the loading overlay is gone. */
    private static void search(Activity a, String word) throws Exception {
        EditText box = (EditText) a.findViewById(R.id.et_shousuokuang);
        shadowOf(a).setCurrentFocus(box); // the box has focus on a device (targetSdk 25); Robolectric doesn't track it
        box.setText(word);
        a.findViewById(R.id.btn_shousuo).performClick();
        View loading = a.findViewById(R.id.layout_video_loading);
        // The wait is also used when a search is refused, so the overlay has to end up GONE on
        // that path as well.
        Waits.until(() -> loading.getVisibility() == View.GONE);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void youdaoFoundAndNotFound() throws Exception {
        zidianActivity a = Robolectric.buildActivity(zidianActivity.class).setup().get();
        // A word with a trailing space is still found. Below, a missing word shows the query
        // itself as the translation and clears the phonetics and definitions.
        search(a, "good ");
        assertEquals("好", text(a, R.id.tv_translation));
        assertEquals("[美][ɡʊd]", text(a, R.id.us_phonetic));
        assertEquals("[英][ɡʊd]", text(a, R.id.uk_phonetic));
        assertEquals("adj. 好的；优良的；愉快的\nn. 好处；善行\nadv. 好\n", text(a, R.id.tv_adj));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rs_chaxunjieguo).getVisibility());

        search(a, "xyzzy");
        assertEquals("xyzzy", text(a, R.id.tv_translation));
        assertEquals("", text(a, R.id.us_phonetic));
        assertEquals("", text(a, R.id.tv_adj));
    }

    @Test
    public void emptyWordIsRefused() throws Exception {
        zidianActivity a = Robolectric.buildActivity(zidianActivity.class).setup().get();
        // Whitespace alone counts as empty: a toast asks for a word, the results stay INVISIBLE
        // and the server log has no /openapi.do request.
        search(a, "  ");
        assertEquals("请输入你要搜索的单词", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.rs_chaxunjieguo).getVisibility());
        assertFalse(server.log.toString().contains("/openapi.do"));
    }

    @Test
    public void acbFoundAndNotFound() throws Exception {
        AcbActivity a = Robolectric.buildActivity(AcbActivity.class).setup().get();
        search(a, "page");
        assertEquals("n. 计算 页；页面 vt. 给…标页码", text(a, R.id.tv_translation));

        // On this screen a missing word gives a parse-error toast and keeps the results INVISIBLE,
        // instead of echoing the query as zidianActivity does.
        search(a, "xyzzy");
        assertEquals("数据解析错误", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.rs_chaxunjieguo).getVisibility());
    }
}
