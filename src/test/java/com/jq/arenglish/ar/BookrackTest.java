/*
 * Robolectric tests of the book shelf against a StubServer: downloading, unzipping, using and
 * deleting a book, plus help, refresh and the camera prompt, no network, mobile data with low
 * space, and a broken zip. Each test starts from ArFixture's signed-in state. Work on worker
 * threads is awaited by polling through Waits.until, and Robolectric only records started services
 * and activities, so tests read the recorded intents and run UnZipService by hand.
 */
package com.jq.arenglish.ar;

import static com.jq.arenglish.ar.ArFixture.app;
import static com.jq.arenglish.ar.ArFixture.cover;
import static com.jq.arenglish.ar.ArFixture.dao;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.jq.arenglish.R;
import com.jq.arenglish.Waits;
import com.jq.arenglish.activity.ar.ARShowActivity;
import com.jq.arenglish.activity.ar.BookrackActivity;
import com.jq.arenglish.activity.home.WebViewActivity;
import com.jq.arenglish.bean.Book;
import com.jq.arenglish.config.Statics;
import com.jq.arenglish.dao.BookDao;
import com.jq.arenglish.dao.SectionDao;
import com.jq.arenglish.unzip.UnZipService;
import com.tools.httputils.download.download.DownloadManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BookrackTest {
    /**
     * Used to edit the JSON the server answers with and to count requests in its log.
     */
    private StubServer server;
    /**
     * Zips download into this folder, and books unzip into folder/bookId.
     */
    private String folder;

    @Before
    public void setUp() throws Exception {
        server = ArFixture.start();
        folder = DownloadManager.getInstance(app()).getTargetFolder();
    }

    @After
    public void tearDown() {
        // Stopped after every test, so the next setUp starts a fresh server.
        StubServer.stop();
    }

    private Book book() {
        // Book 101 of user 7. unique() gives null once the row is deleted, which the delete test
        // asserts.
        return dao().getBookDao().queryBuilder().where(BookDao.Properties.UId.eq("7"), BookDao.Properties.BSid.eq("101")).unique();
    }

    /** Download → unzip → 使用 opens the AR screen with the book's folder → a long press deletes it. */
    @Test
    public void downloadUnzipUseAndDelete() throws Exception {
        final BookrackActivity a = ArFixture.shelf();
        // Level 1 gets one book only, so the first row has no second cover.
        assertNull("the Movers book is for another level", cover(a, 1));
        // The first fetch stores the book's three sections.
        assertEquals(3, dao().getSectionDao().queryBuilder().where(SectionDao.Properties.BId.eq("101")).count());

        // A tap on a book that isn't downloaded starts the download; when it finishes, the app
        // starts UnZipService.
        cover(a, 0).performClick();
        Waits.until(() -> shadowOf(app()).peekNextStartedService() != null);
        Intent unzip = shadowOf(app()).getNextStartedService();
        // The whole-book unzip carries type 17, where the section unzips in the other tests carry
        // 18.
        assertEquals(17, unzip.getIntExtra("type", 0));
        assertEquals(folder + "/starters.zip", unzip.getStringExtra("file_path"));
        // create() then startCommand(0, 1) runs onStartCommand on the test thread.
        Robolectric.buildService(UnZipService.class, unzip).create().startCommand(0, 1);
        Waits.until(() -> book().getIsReady() && !new File(folder, "starters.zip").exists());
        // The zip's contents sit directly in folder/101, with no starters directory left behind.
        assertTrue(new File(folder, "101/Page 1.mp4").isFile());
        assertFalse(new File(folder, "101/starters").exists());

        cover(a, 0).performClick();
        // A ready book's tap shows a list dialog whose item 0 is 使用.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 使用
        Intent ar = shadowOf(a).getNextStartedActivity();
        assertEquals(ARShowActivity.class.getName(), ar.getComponent().getClassName());
        assertEquals(folder + "/101", ar.getStringExtra("path"));
        assertEquals("101", ar.getStringExtra("bookid"));

        // a long press asks to delete, and is consumed so that lifting the finger doesn't also tap
        assertTrue(cover(a, 0).performLongClick());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除该图书？", shadowOf(ask).getMessage().toString());
        // Deletion is asynchronous, hence the wait for the cover to disappear.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until(() -> cover(a, 0) == null);
        assertNull(book());
        // Counted by user rather than by book, so user 7 has no sections left at all.
        assertEquals(0, dao().getSectionDao().queryBuilder().where(SectionDao.Properties.UId.eq("7")).count());
        assertFalse(new File(folder, "101").exists());
        // The download task for the book's zip URL is removed as well.
        assertNull(DownloadManager.getInstance(app()).getTaskByUrl("http://server.example:9700/upload/ar/starters.zip"));
    }

    /** The help icon opens the AR help; a pull down fetches again and updates the stored book, the one the list shows, on the main thread; without the camera the explainer comes first, and refusing leaves. */
    @Test
    public void helpRefreshAndPermission() throws Exception {
        BookrackActivity a = ArFixture.shelf();
        // button_1 is the help icon.
        a.findViewById(R.id.button_1).performClick();
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("AR使用帮助", help.getStringExtra("title"));
        assertEquals("http://help.example:9700/ar_help/ar_help.html", help.getStringExtra("url"));

        // The served list now names the first book 剑桥英语 Starters 2, so the refresh brings back a
        // changed book.
        JSONObject books = server.readJson("ar/books.json");
        books.getJSONArray("list").getJSONObject(0).put("name", "剑桥英语 Starters 2");
        server.writeJson("ar/books.json", books);
        // the worker is held until the fetched books are in; once it is done, the shown book has
        // not changed under the list view: it changes on the main thread
        CountDownLatch hold = new CountDownLatch(1);
        // This task blocks on hold until the test sees the fetched books and counts the latch
        // down.
        Statics.executorService.submit(() -> { hold.await(); return null; });
        a.onRefresh();
        // net_list is read by reflection once; the same list object is then polled for the new
        // name.
        List<Book> fetched = ReflectionHelpers.getField(a, "net_list");
        Waits.until(() -> fetched.stream().anyMatch(b -> "剑桥英语 Starters 2".equals(b.getBName())));
        hold.countDown();
        // A no-op submitted after the release and awaited with get() shows the executor has moved
        // past the held task.
        Statics.executorService.submit(() -> { }).get();
        // The list behind the view still has the old name after the worker is done.
        assertEquals("剑桥英语 Starters 新", ((List<Book>) ReflectionHelpers.getField(a, "ui_list")).get(0).getBName());
        Waits.until(() -> "剑桥英语 Starters 2".equals(book().getBName()));
        // The row shows the name without its leading 剑桥英语.
        Waits.until(() -> " Starters 2".equals(((TextView) ArFixture.row((ListView) a.findViewById(R.id.lv_bookrack), 0)
                .findViewById(R.id.tv_bname)).getText().toString()));

        // Camera denied: the next shelf opens with the explainer dialog already up after setup.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        BookrackActivity b = Robolectric.buildActivity(BookrackActivity.class).setup().get();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("需要申请访问您设备上的文件和拍摄照片权限"));
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button's effect runs on the main looper, so it is idled before checking
        // isFinishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(b.isFinishing());
    }

    /** Without a network the shelf shows the stored books and fetches nothing, and a tap asks for the network. */
    @Test
    public void noNetwork() throws Exception {
        // The first open fetches and stores the book; the shelf is then closed.
        ArFixture.shelf().finish();
        ArFixture.network(-1);
        BookrackActivity a = Robolectric.buildActivity(BookrackActivity.class).setup().get();
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
        cover(a, 0).performClick();
        assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
        // One get_all_zip in the log: only the first open fetched.
        assertEquals(1, server.log.stream().filter(l -> l.endsWith("get_all_zip")).count());
        assertNull(DownloadManager.getInstance(app()).getTaskByUrl(book().getBZipUrl()));
    }

    /** Off Wi-Fi the download waits for a confirmation; with too little space it doesn't start. */
    @Test
    public void mobileNetworkAndNoSpace() throws Exception {
        BookrackActivity a = ArFixture.shelf();
        // Mobile data and 1000 blocks of 4 KB, about 4 MB, set after the shelf has loaded.
        ArFixture.network(ConnectivityManager.TYPE_MOBILE);
        ArFixture.space(1000);
        cover(a, 0).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前不是wifi，确定下载？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so the space check that follows the confirmation can post its toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("手机空间不足，不能下载", ShadowToast.getTextOfLatestToast());
        assertNull(DownloadManager.getInstance(app()).getTaskByUrl(book().getBZipUrl()));
    }

    /** A broken zip ends the unzip dialog with an error and leaves the book not ready. */
    @Test
    public void unzipError() throws Exception {
        ArFixture.shelf();
        Book book = book();
        // The folder may not exist before any download, so it is created first.
        new File(folder).mkdirs();
        Files.write(new File(book.getZipPath()).toPath(), "not a zip".getBytes());
        // Built by hand with the extras the shelf sends, pointing at the bytes just written.
        Intent unzip = new Intent(app(), UnZipService.class).putExtra("type", 17).putExtra("bookid", "101")
                .putExtra("file_path", book.getZipPath()).putExtra("unzip_path", book.getUnzipPath())
                .putExtra("file_name", "starters");
        Robolectric.buildService(UnZipService.class, unzip).create().startCommand(0, 1);
        Waits.until(() -> "解压出错".equals(ShadowToast.getTextOfLatestToast()));
        // After the error the ready flag stays false.
        assertFalse(book().getIsReady());
    }
}
