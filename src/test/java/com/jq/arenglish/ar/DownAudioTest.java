/*
 * Robolectric tests of the audio list: one test holds a database transaction to stall the
 * stored-section query and checks that the replaced sections reach the layout; the other checks
 * download, unzip and delete of an audio section. The helpers open the list, expand the first book
 * and read its rows by visible index, with row 0 as the book header and row 1 as its first
 * section.
 */
package com.jq.arenglish.ar;

import static com.jq.arenglish.ar.ArFixture.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jq.arenglish.R;
import com.jq.arenglish.Waits;
import com.jq.arenglish.activity.ar.BookrackActivity;
import com.jq.arenglish.activity.ar.DownAudioActivity;
import com.jq.arenglish.bean.Book;
import com.jq.arenglish.bean.Section;
import com.jq.arenglish.dao.SectionDao;
import com.jq.arenglish.unzip.UnZipService;
import com.tools.httputils.download.download.DownloadManager;

import org.greenrobot.greendao.database.Database;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownAudioTest {
    /**
     * Its request log shows whether the second open fetched again.
     */
    private StubServer server;
    private String folder;

    @Before
    public void setUp() throws Exception {
        server = ArFixture.start();
        folder = DownloadManager.getInstance(app()).getTargetFolder();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** 音频列表 as the repeater's 资源管理 opens it (no extras), its first book expanded. */
    private static ExpandableListView audioList() throws Exception {
        Intent intent = new Intent(app(), DownAudioActivity.class);
        ExpandableListView lv = (ExpandableListView) Robolectric.buildActivity(DownAudioActivity.class, intent)
                .setup().get().findViewById(R.id.lv_download_audio);
        // Waits for the fetch to fill the groups before expanding.
        Waits.until(() -> lv.getExpandableListAdapter().getGroupCount() > 0);
        lv.expandGroup(0);
        // More than one child means the header plus at least one section row.
        Waits.until(() -> lv.getChildCount() > 1);
        return lv;
    }

    private static String text(ExpandableListView lv, int i, int id) {
        // i counts visible rows, including the group header at 0.
        return ((TextView) lv.getChildAt(i).findViewById(id)).getText().toString();
    }

    private static Button button(ExpandableListView lv) {
        // Child 1 is the first section row under the expanded group.
        return (Button) lv.getChildAt(1).findViewById(R.id.btn_download);
    }

    /**
     * Opened while the shelf still holds the book with all its sections, and expanded before the
     * stored audio sections are in: the list view is told when they replace the book's sections, so
     * the next layout reads only the one that is there.
     */
    @Test
    public void storedSectionsReplaceShownOnes() throws Exception {
        BookrackActivity shelf = ArFixture.shelf();
        Database db = ArFixture.dao().getDatabase();
        db.beginTransaction(); // the list's section query waits for it
        ExpandableListView lv = (ExpandableListView) Robolectric.buildActivity(DownAudioActivity.class)
                .setup().get().findViewById(R.id.lv_download_audio);
        lv.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The list is kept by reference, so its replacement is detected by identity.
        Book book = (Book) lv.getExpandableListAdapter().getGroup(0);
        List<Section> shown = book.getSections();
        // Three children before the stored audio sections arrive.
        assertEquals(3, lv.getExpandableListAdapter().getChildrenCount(0));
        db.setTransactionSuccessful();
        db.endTransaction();
        while (book.getSections() == shown) { // up to the change, not the message after it
            // Idle means the worker hasn't posted yet, so the loop sleeps; otherwise it runs one
            // task and checks again.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // Laid out by hand at 720x1280; the looper isn't run again, so this layout reads the
        // adapter exactly as that one task left it.
        lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 720, 1280);
        // Header plus the single audio section.
        assertEquals(2, lv.getChildCount());
        assertEquals("Unit 1 Hello!", text(lv, 1, R.id.tv_sname));
        // Finishes the shelf opened at the start of the test.
        shelf.finish();
    }

    /**
     * Fetched on first open: the book of the user's level with its audio section only; download →
     * unzip into the book's folder → ready; opened again from the stored rows, the section's files are deleted.
     */
    @Test
    public void listDownloadUnzipAndDelete() throws Exception {
        ExpandableListView lv = audioList();
        // One group, since the Movers book is for another level.
        assertEquals("the Movers book is for another level", 1, lv.getExpandableListAdapter().getGroupCount());
        assertEquals("剑桥英语 Starters 新", text(lv, 0, R.id.tv_bname));
        // Only the audio section is listed for the book.
        assertEquals(1, lv.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("Unit 1 Hello!", text(lv, 1, R.id.tv_sname));

        button(lv).performClick();
        Waits.until(() -> shadowOf(app()).peekNextStartedService() != null);
        Intent unzip = shadowOf(app()).getNextStartedService();
        // Section unzips carry type 18 and the section id, here 1012.
        assertEquals(18, unzip.getIntExtra("type", 0));
        assertEquals("101", unzip.getStringExtra("bookid"));
        assertEquals("1012", unzip.getStringExtra("sectionid"));
        assertEquals(folder + "/starters_u1_audio.zip", unzip.getStringExtra("file_path"));
        // Sections unzip into the same book folder as the whole book.
        assertEquals(folder + "/101", unzip.getStringExtra("unzip_path"));
        Robolectric.buildService(UnZipService.class, unzip).create().startCommand(0, 1);
        Waits.until(() -> ArFixture.dao().getSectionDao().queryBuilder()
                .where(SectionDao.Properties.SSid.eq("1012")).unique().getIsReady()
                && "删除".contentEquals(button(lv).getText()));
        // The latest dialog is the unzip ProgressDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Waits.until(() -> !ShadowDialog.getLatestDialog().isShowing()); // closed by "install"
        assertTrue(new File(folder, "101/Unit 1 Hello.mp3").isFile());
        assertTrue(new File(folder, "101/Unit 1 Hello.lrc").isFile());
        // The section zip is deleted after unzipping.
        assertFalse(new File(folder, "starters_u1_audio.zip").exists());

        // The second open lists the stored rows.
        ExpandableListView again = audioList();
        assertEquals(1, again.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("删除", button(again).getText().toString());
        // Still one get_all_zip in the log: the second open didn't fetch.
        assertEquals(1, server.log.stream().filter(l -> l.endsWith("get_all_zip")).count());
        button(again).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否删除？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion is asynchronous, so the test waits for the file to go and the button to read
        // 下载.
        Waits.until(() -> !new File(folder, "101/Unit 1 Hello.mp3").exists()
                && "下载".contentEquals(button(again).getText()));
        // The .lrc file beside the .mp3 is deleted too.
        assertFalse(new File(folder, "101/Unit 1 Hello.lrc").exists());
    }
}
