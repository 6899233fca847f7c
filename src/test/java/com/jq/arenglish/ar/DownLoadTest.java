/*
 * Robolectric tests of the download-management list for book 101. download() taps a row's button,
 * checks the unzip intent the finished download starts, runs UnZipService and waits until the
 * section is ready and the button reads 删除. The tests cover two sections downloaded and one
 * deleted, a delete that must spare another unit's files, and a level change that blocks
 * downloads.
 */
package com.jq.arenglish.ar;

import static com.jq.arenglish.ar.ArFixture.app;
import static com.jq.arenglish.ar.ArFixture.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jq.arenglish.R;
import com.jq.arenglish.Waits;
import com.jq.arenglish.activity.ar.DownLoadActivity;
import com.jq.arenglish.bean.Section;
import com.jq.arenglish.config.UserSP;
import com.jq.arenglish.dao.SectionDao;
import com.jq.arenglish.unzip.UnZipService;
import com.tools.httputils.download.download.DownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownLoadTest {
    /**
     * The book's files unzip into folder/101.
     */
    private String folder;

    @Before
    public void setUp() throws Exception {
        ArFixture.start();
        folder = DownloadManager.getInstance(app()).getTargetFolder();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** 下载管理 as the shelf's 管理 opens it: the book's sections are listed by their unit name. */
    private ListView manage() throws Exception {
        // Opened with bookid 101, as the shelf's 管理 does.
        Intent intent = new Intent(app(), DownLoadActivity.class).putExtra("bookid", "101");
        ListView lv = (ListView) Robolectric.buildActivity(DownLoadActivity.class, intent).setup().get()
                .findViewById(R.id.lv_download);
        // Row 2 existing means all three sections are listed.
        Waits.until(() -> row(lv, 2) != null);
        return lv;
    }

    private static Button button(ListView lv, int i) {
        return (Button) row(lv, i).findViewById(R.id.btn_download);
    }

    /** Downloads a section and runs the unzip the finished download starts. */
    private void download(ListView lv, int i, String sectionid) throws Exception {
        button(lv, i).performClick();
        Waits.until(() -> shadowOf(app()).peekNextStartedService() != null);
        Intent unzip = shadowOf(app()).getNextStartedService();
        // Each section unzip carries type 18, book 101 and the given section id.
        assertEquals(18, unzip.getIntExtra("type", 0));
        assertEquals("101", unzip.getStringExtra("bookid"));
        assertEquals(sectionid, unzip.getStringExtra("sectionid"));
        Robolectric.buildService(UnZipService.class, unzip).create().startCommand(0, 1);
        Waits.until(() -> ArFixture.dao().getSectionDao().queryBuilder()
                .where(SectionDao.Properties.SSid.eq(sectionid)).unique().getIsReady()
                && "删除".contentEquals(button(lv, i).getText()));
    }

    /** Download and unzip two sections into the book's folder, then delete the cards' files only. */
    @Test
    public void downloadUnzipAndDeleteSections() throws Exception {
        // The shelf is opened first so the book and its sections are stored.
        ArFixture.shelf();
        ListView lv = manage();
        assertEquals("Unit 1 Hello!", ((TextView) row(lv, 0).findViewById(R.id.tv_sname)).getText().toString());
        // The audio section's row is prefixed (音频).
        assertEquals("(音频)Unit 1 Hello!", ((TextView) row(lv, 1).findViewById(R.id.tv_sname)).getText().toString());
        download(lv, 0, "1011");
        // Sections 1011 and 1013 sit at rows 0 and 2.
        download(lv, 2, "1013");
        assertTrue(new File(folder, "101/Unit 1 Hello.mp4").isFile());
        assertTrue(new File(folder, "101/Vocabulary Cards.mp4").isFile());
        assertFalse(new File(folder, "starters_cards.zip").exists());

        // Row 2 now reads 删除, so the tap asks before deleting.
        button(lv, 2).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否删除？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until(() -> !new File(folder, "101/Vocabulary Cards.mp4").exists());
        // Deleting the cards section leaves the unit 1 video in place.
        assertTrue(new File(folder, "101/Unit 1 Hello.mp4").isFile());
        assertEquals("下载", button(lv, 2).getText().toString());
    }

    /** Deleting a section named by its unit number alone leaves another unit's files in the book's folder. */
    @Test
    public void deleteKeepsOtherUnits() throws Exception {
        ArFixture.shelf();
        Section video = ArFixture.dao().getSectionDao().queryBuilder().where(SectionDao.Properties.SSid.eq("1011")).unique();
        // Section 1011 is renamed to Unit 1 and stored before the list opens.
        video.setSName("Unit 1");
        ArFixture.dao().getSectionDao().update(video);
        ListView lv = manage();
        download(lv, 0, "1011");
        File other = new File(folder, "101/Unit 2 Colours.mp4");
        // A one-byte file for another unit is placed in the book folder.
        Files.write(other.toPath(), new byte[1]);

        button(lv, 0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until(() -> !new File(folder, "101/Unit 1 Hello.mp4").exists());
        // The other unit's file is still there after the delete.
        assertTrue(other.isFile());
    }

    /** After a change of level the book's sections can't be downloaded any more. */
    @Test
    public void roleGate() throws Exception {
        ArFixture.shelf();
        // The level changes to 2 after the shelf has stored the level 1 book.
        new UserSP(app()).saveRole("2");
        button(manage(), 0).performClick();
        assertEquals("您当前不能下载章节", ShadowToast.getTextOfLatestToast());
        // No download task exists for the unit 1 video zip.
        assertNull(DownloadManager.getInstance(app()).getTaskByUrl("http://server.example:9700/upload/ar/starters_u1_video.zip"));
    }
}
