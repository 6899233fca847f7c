/*
 * Runs the point-reading shelf (DdShujiaActivity) and reader (PageActivity) under Robolectric
 * against StubServer, through the steps a user takes: sync, download, unzip, open, tap hotspots,
 * update, delete. setUp saves a logged-in user, grants storage, registers disk stats and a
 * connected Wi-Fi network, and tearDown destroys every activity started through start. The helpers
 * build on each other: shelf waits for the sync, downloadAndOpen taps the first cover, runs by
 * hand the unzip service the shelf queued, and taps again to get the reader's intent. Time moves
 * only through idle, looper idling and Waits.until.
 */
package com.jq.arenglish.diandu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jq.arenglish.R;
import com.jq.arenglish.Waits;
import com.jq.arenglish.activity.diandu.DdShujiaActivity;
import com.jq.arenglish.activity.home.WebViewActivity;
import com.jq.arenglish.bean.Diandu;
import com.jq.arenglish.bean.User;
import com.jq.arenglish.config.UserSP;
import com.jq.arenglish.dao.DianDuDao;
import com.jq.arenglish.unzip.UnZipDianuService;
import com.jq.arenglish.utils.SPUtils;
import com.tools.httputils.download.download.DownloadManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ellevel.diandudemo.PageActivity;
import ellevel.diandudemo.view.MyLearnLayout;
import ellevel.diandudemo.view.MyView;
import stubs.server.StubServer;

/** The point-reading shelf and reader, started as the app starts them, with the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DianduTest {
    /**
     * The id of the user saved in setUp; the stored books are looked up by it.
     */
    private static final String UID = "1";
    private StubServer server;
    private Application app;
    private DianDuDao dao;
    /**
     * The ar folder under the app's external files dir, where these tests expect zips and unzipped
     * books.
     */
    private File folder;
    /**
     * Every activity started via start, so tearDown can pause, stop and destroy each one.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // Saved first, so the activities started later find a logged-in user with id UID.
        new UserSP(app).save(new User(UID, "10001", "123456", "", "小明", "男", "13800000001", "2012-05-01", "1,2", "0", "L1", "1", "30", "0"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers block counts for "/" so free-space queries made during a download see room.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // An active, connected Wi-Fi network, so connectivity checks before fetching pass.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        dao = new DianDuDao(app);
        folder = new File(app.getExternalFilesDir(null), "ar");
    }

    @After
    public void tearDown() {
        // destroyed, so their receivers leave the app-wide LocalBroadcastManager
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        StubServer.stop();
    }

    @Test
    public void shelfSyncsWithServer() throws Exception {
        // a book the server no longer lists, with its files, and a listed one with an older name
        File gone = new File(folder, "dd999");
        // mkdirs must create the folder, which proves it did not exist before the test.
        assertTrue(gone.mkdirs());
        dao.insert(new Diandu("999", UID, "旧书", "", "http://server.example:9700/upload/diandu/dd999.zip", "1",
                folder + "/dd999.zip", folder + "/dd999/", true, "1", "1"));
        dao.insert(new Diandu("101", UID, "旧名", "", "http://server.example:9700/upload/diandu/dd101.zip", "1",
                folder + "/dd101.zip", folder + "/dd101/", false, "1", "1"));
        JSONObject books = server.readJson("diandu/books.json");
        // The first listed book gets server version 2 while the stored copy has 1, so after the
        // sync the version and net_version fields differ.
        books.getJSONArray("list").getJSONObject(0).put("version", "2");
        server.writeJson("diandu/books.json", books);

        DdShujiaActivity shelf = shelf();

        // The sync removed both the row and the folder of the book the server no longer lists.
        assertFalse(gone.exists());
        assertEquals(0, dao.getListBySid("999").size());
        Diandu b101 = dao.getListBySidForUser(UID, "101").get(0);
        // The listed book takes the server's name but keeps its local version 1, with the server's
        // 2 held apart in net_version.
        assertEquals("剑桥英语新一级", b101.getName());
        assertEquals("1", b101.getVersion());
        assertEquals("2", b101.getNet_version());
        assertEquals(1, dao.getListBySidForUser(UID, "102").size());
        // names as the shelf shows them; empty shelves below
        ListView lv = (ListView) shelf.findViewById(R.id.lv_bookrack);
        // Three rows for two books; cover maps an index to row index / 3, so both books sit in row
        // 0.
        assertEquals(3, lv.getAdapter().getCount());
        ViewGroup names = (ViewGroup) ((ViewGroup) lv.getChildAt(0).findViewById(R.id.lv_gv_name)).getChildAt(0);
        // The shelf shows a shortened label, not the full stored name checked above.
        assertEquals("(新)一级", ((TextView) names.getChildAt(0).findViewById(R.id.tv_bname)).getText().toString());
        assertEquals("二级", ((TextView) names.getChildAt(1).findViewById(R.id.tv_bname)).getText().toString());
    }

    @Test
    public void downloadUnzipAndOpenReader() throws Exception {
        DdShujiaActivity shelf = shelf();
        Intent open = downloadAndOpen(shelf);

        // The intent is only recorded by the shelf; start later builds the reader from it.
        assertEquals(PageActivity.class.getName(), open.getComponent().getClassName());
        String path = folder + "/dd101/";
        assertEquals(path, open.getStringExtra("upZipPath"));
        assertEquals("剑桥英语新一级", open.getStringExtra("name"));
        assertEquals(UID, ((User) open.getSerializableExtra("user")).getId());
        // The unzip path is also saved under daindu_key in SPUtils.
        assertEquals(path, new SPUtils(app).get("daindu_key", ""));
        assertFalse(new File(folder, "dd101.zip").exists());

        PageActivity reader = start(PageActivity.class, open);
        idle();
        ViewPager pager = (ViewPager) reader.findViewById(R.id.vp_page);
        // Three pages, and one gallery thumbnail per page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((RecyclerView) reader.findViewById(R.id.rv_gallery)).getAdapter().getItemCount());
        assertNotNull(hotspot(reader, "Hello"));
        assertNotNull(hotspot(reader, "Hi"));
        // a thumbnail turns the page
        ((RecyclerView) reader.findViewById(R.id.rv_gallery)).getChildAt(1).performClick();
        // Clicking thumbnail index 1 moves the pager to item 1, whose page holds a Goodbye
        // hotspot.
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(hotspot(reader, "Goodbye"));
    }

    @Test
    public void hotspotTapPlaysItsClip() throws Exception {
        Intent open = downloadAndOpen(shelf());
        // Registers a 3000 ms length for a1.wav so the shadow player can prepare it and seek
        // inside it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(folder, "dd101/a1.wav").getPath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        PageActivity reader = start(PageActivity.class, open);
        idle();

        assertNull(player(reader)); // opening plays nothing
        Button hi = hotspot(reader, "Hi");
        // the page tells its listener the height of the page image
        MyLearnLayout page = (MyLearnLayout) hi.getParent();
        int[] imageHeight = {0};
        // The replacement listener records the height and then forwards to the reader's own
        // onClick, so playback still happens.
        page.setOnViewClickListener((v, data, h) -> { imageHeight[0] = h; reader.onClick(v, data, h); });
        hi.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(imageHeight[0] > 0);
        // The reported height equals that of the page's first child, the page image.
        assertEquals(page.getChildAt(0).getHeight(), imageHeight[0]);
        MediaPlayer player = player(reader);
        assertTrue(player.isPlaying());
        // within the clip "Hi" (0:01 to 0:02); the shadow clock may move on while the test runs
        int position = player.getCurrentPosition();
        assertTrue("position " + position, position >= 1000 && position < 2000);
        // While the clip plays, the page's last child is a MyView overlay.
        assertTrue(page.getChildAt(page.getChildCount() - 1) instanceof MyView);

        // From a position of at least 1000 ms, 1100 ms more passes the clip's 2000 ms end, so
        // playback has stopped and the overlay is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(player.isPlaying());
        assertFalse(page.getChildAt(page.getChildCount() - 1) instanceof MyView);
    }

    @Test
    public void contentsJumpToTheUnitsFirstPage() throws Exception {
        PageActivity reader = start(PageActivity.class, downloadAndOpen(shelf()));
        idle();

        reader.findViewById(R.id.button_1).performClick();
        idle();
        // The contents appear as the latest popup window, whose content view is the unit list.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView units = (RecyclerView) popup.getContentView();
        assertEquals("Unit 2 Colours", ((TextView) units.getChildAt(1)).getText().toString());
        units.getChildAt(1).performClick();
        idle();
        // Choosing the second unit shows page index 2 and dismisses the popup.
        assertEquals(2, ((ViewPager) reader.findViewById(R.id.vp_page)).getCurrentItem());
        assertFalse(popup.isShowing());
    }

    @Test
    public void newerVersionOffersUpdate() throws Exception {
        DdShujiaActivity shelf = shelf();
        downloadAndOpen(shelf);
        JSONObject books = server.readJson("diandu/books.json");
        // Raised only after the book is downloaded and unzipped at version 1, so the refresh sees
        // a newer version on the server.
        books.getJSONArray("list").getJSONObject(0).put("version", "2");
        server.writeJson("diandu/books.json", books);

        SwipeRefreshLayout swp = (SwipeRefreshLayout) shelf.findViewById(R.id.swp);
        swp.setRefreshing(true); // pulled down
        // onRefresh is called directly; the wait below ends once the sync turns the spinner off.
        shelf.onRefresh();
        Waits.until(() -> !swp.isRefreshing());
        idle();
        // The update mark is found through the cover's parent view.
        View mark = ((View) cover(shelf, 0).getParent()).findViewById(R.id.imv_update);
        assertEquals(View.VISIBLE, mark.getVisibility());
        cover(shelf, 0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 更新
        // The update ends in a new start of the unzip service, which is run by hand as in the
        // first download.
        Waits.until(() -> shadowOf(app).peekNextStartedService() != null);
        unzip(shadowOf(app).getNextStartedService());
        idle();
        // After the new unzip the stored version is 2, the files are back and the mark is hidden.
        assertEquals("2", dao.getListBySid("101").get(0).getVersion());
        assertTrue(new File(folder, "dd101/book.json").isFile());
        mark = ((View) cover(shelf, 0).getParent()).findViewById(R.id.imv_update);
        assertEquals(View.GONE, mark.getVisibility());
    }

    @Test
    public void unzipEndClosesTheDialogEvenWhenAway() throws Exception {
        shelf();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(app);
        // A progress broadcast makes the shelf show its ProgressDialog, with max 4 and progress 1
        // in the extras.
        lbm.sendBroadcast(new Intent("dunzip_progress").putExtra("dunzip_max", 4).putExtra("dunzip_progress", 1)
                .putExtra("dzip_or_move", 17));
        idle();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        started.get(0).pause(); // e.g. the screen turned off
        // The end broadcast is sent while the shelf is paused; the check after resume shows the
        // dialog was closed all the same.
        lbm.sendBroadcast(new Intent("dunzip_success"));
        idle();
        started.get(0).resume();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void longPressDeletesTheBookOnly() throws Exception {
        DdShujiaActivity shelf = shelf();
        // The zip URL is kept to look up the book's download task below.
        String url = dao.getListBySid("102").get(0).getBook_zip_url();

        // a real long press: down, held past the long-press time, up
        View cover = cover(shelf, 1);
        long down = SystemClock.uptimeMillis();
        cover.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The main looper is advanced by the long-press timeout plus 200 ms between down and up,
        // so the view's long-press callback fires before the up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        cover.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除该图书？", shadowOf(dialog).getMessage().toString());
        // Checked before confirming: the download manager holds no task for this book's URL.
        assertNull(DownloadManager.getInstance(app).getTaskByUrl(url));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the row is gone, then lets the shelf redraw.
        Waits.until(() -> dao.getListBySid("102").isEmpty());
        idle();
        // Only book 101 is left, and row 0 holds a single cover.
        assertEquals(1, dao.getListByUid(UID).size());
        ViewGroup covers = (ViewGroup) ((ViewGroup) ((ListView) shelf.findViewById(R.id.lv_bookrack)).getChildAt(0)
                .findViewById(R.id.lv_gv)).getChildAt(0);
        assertEquals(1, covers.getChildCount());
    }

    @Test
    public void reUnzipGoesIntoTheTargetFolder() throws Exception {
        DdShujiaActivity shelf = shelf();
        cover(shelf, 0).performClick();
        Waits.until(() -> shadowOf(app).peekNextStartedService() != null);
        shadowOf(app).getNextStartedService(); // the unzip after the download is not run
        // tapped again: downloaded, not ready, so it is unzipped now
        cover(shelf, 0).performClick();
        Intent unzip = shadowOf(app).getNextStartedService();
        // The unzip path is the download manager's target folder, which the unzip below turns into
        // dd101 under folder.
        assertEquals(DownloadManager.getInstance(app).getTargetFolder(), unzip.getStringExtra("unzip_path"));
        unzip(unzip);
        assertTrue(new File(folder, "dd101/book.json").isFile());
    }

    @Test
    public void badZipShowsUnzipError() throws Exception {
        DdShujiaActivity shelf = shelf();
        Diandu book = dao.getListBySid("101").get(0);
        // mkdirs returns false when the folder already exists, hence the isDirectory fallback.
        assertTrue(folder.mkdirs() || folder.isDirectory());
        java.nio.file.Files.write(new File(book.getZip_path()).toPath(), "not a zip".getBytes());
        // Built by hand with the book id, the path of the file that is not a zip, the unzip folder
        // and the folder name.
        Intent intent = new Intent(app, UnZipDianuService.class).putExtra("bookid", "101")
                .putExtra("file_path", book.getZip_path()).putExtra("unzip_path", folder.getPath())
                .putExtra("file_name", "dd101");
        Robolectric.buildService(UnZipDianuService.class, intent).create().startCommand(0, 1);
        Waits.until(() -> "解压出错".equals(ShadowToast.getTextOfLatestToast()));
        // The failed unzip leaves the book not ready.
        assertFalse(dao.getListBySid("101").get(0).isReady());
    }

    @Test
    public void serverDownStopsTheSpinnerAndKeepsTheShelf() throws Exception {
        // A stored book exists before the server stops, so the test can see that a failed sync
        // leaves it.
        dao.insert(new Diandu("101", UID, "剑桥英语新一级", "", "http://server.example:9700/upload/diandu/dd101.zip", "1",
                folder + "/dd101.zip", folder + "/dd101/", false, "1", "1"));
        StubServer.stop();
        // Started directly rather than through shelf, whose wait for two stored books would never
        // end here.
        DdShujiaActivity shelf = start(DdShujiaActivity.class, null);
        SwipeRefreshLayout swp = (SwipeRefreshLayout) shelf.findViewById(R.id.swp);
        Waits.until(() -> !swp.isRefreshing());
        assertEquals(1, dao.getListByUid(UID).size());
    }

    @Test
    public void helpOpensItsPage() throws Exception {
        DdShujiaActivity shelf = start(DdShujiaActivity.class, null);
        shelf.findViewById(R.id.button_1).performClick();
        // The help intent is only recorded by Robolectric, not launched.
        Intent help = shadowOf(shelf).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("点读使用帮助", help.getStringExtra("title"));
        assertEquals("http://help.example:9700/help/diandu_help.html", help.getStringExtra("url"));
    }

    @Test
    public void refusingStorageAccessClosesTheShelf() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission denied, starting the shelf shows a dialog whose negative button
        // makes the activity finish.
        DdShujiaActivity asked = start(DdShujiaActivity.class, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(asked.isFinishing());
    }

    // ---- the steps the tests share ----

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so it is on screen
        // when returned.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    private DdShujiaActivity shelf() throws Exception {
        DdShujiaActivity shelf = start(DdShujiaActivity.class, null);
        SwipeRefreshLayout swp = (SwipeRefreshLayout) shelf.findViewById(R.id.swp);
        // Ready once the sync has stored two books for UID and the spinner is off.
        Waits.until(() -> dao.getListByUid(UID).size() == 2 && !swp.isRefreshing());
        idle();
        return shelf;
    }

    /** Taps the first book: download, unzip (the service the shelf starts), then tap to open. */
    private Intent downloadAndOpen(DdShujiaActivity shelf) throws Exception {
        cover(shelf, 0).performClick();
        Waits.until(() -> shadowOf(app).peekNextStartedService() != null);
        unzip(shadowOf(app).getNextStartedService());
        idle();
        // the unzip progress dialog came and went
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        cover(shelf, 0).performClick();
        // The second tap, on a ready book, starts the reader; its intent is returned rather than
        // run.
        return shadowOf(shelf).getNextStartedActivity();
    }

    private void unzip(Intent intent) throws Exception {
        // The service is built from the intent the shelf queued and receives one start command.
        Robolectric.buildService(UnZipDianuService.class, intent).create().startCommand(0, 1);
        // the zip is deleted once the unzip is done
        Waits.until(() -> dao.getListBySid(intent.getStringExtra("bookid")).get(0).isReady()
                && !new File(intent.getStringExtra("file_path")).exists());
    }

    private View cover(DdShujiaActivity shelf, int index) {
        ListView lv = (ListView) shelf.findViewById(R.id.lv_bookrack);
        // Covers sit three to a row: index 4 would be row 1, slot 1, and index 0 is row 0, slot 0.
        ViewGroup row = (ViewGroup) ((ViewGroup) lv.getChildAt(index / 3).findViewById(R.id.lv_gv)).getChildAt(0);
        return row.getChildAt(index % 3).findViewById(R.id.rl_book_mengban);
    }

    /** The hotspot of that title on the page the pager shows. */
    private Button hotspot(PageActivity reader, String title) {
        ViewPager pager = (ViewPager) reader.findViewById(R.id.vp_page);
        // instantiateItem is asked for the current position to reach that page's fragment, whose
        // view is the page layout.
        Fragment shown = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        MyLearnLayout page = (MyLearnLayout) shown.getView();
        for (int i = 0; i < page.getChildCount(); i++) {
            View v = page.getChildAt(i);
            if (v instanceof Button && title.equals(((Button) v).getText().toString())) {
                return (Button) v;
            }
        }
        // Null when no button on the current page has that text.
        return null;
    }

    private MediaPlayer player(PageActivity reader) throws Exception {
        // Read by reflection from PageActivity's mediaPlayer field; the tests find it null until a
        // hotspot is tapped.
        Field f = PageActivity.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(reader);
    }

    private static void idle() {
        // Advances the main looper clock by 100 ms, running the tasks posted or due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
