/*
 * Drives the repeater screen through Robolectric on a book folder that setUp writes to disk, then
 * checks loading, the audio tree dialog, play and pause, the five-second repeat loop, seeking,
 * follow-reading with comparison, sharing and the download offer. setUp starts the StubServer,
 * mounts external storage, gives every MediaPlayer a fixed duration and records each player
 * created, saves a user and inserts book "101" into the GreenDao database, then writes empty audio
 * files and one lyric file. Most tests go through open(), which keeps the controller so tearDown
 * can pause, stop and destroy it before the server stops. Every helper that acts on a view runs
 * the main looper afterwards, so work the click posted has happened before anything is asserted.
 */
package com.jq.arenglish.fudu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jq.arenglish.R;
import com.jq.arenglish.Waits;
import com.jq.arenglish.activity.ar.DownAudioActivity;
import com.jq.arenglish.activity.fudu.AudioFileManger;
import com.jq.arenglish.activity.fudu.FuDuJiActivity;
import com.jq.arenglish.activity.fudu.FuDuJiAudioActivity;
import com.jq.arenglish.bean.Book;
import com.jq.arenglish.bean.User;
import com.jq.arenglish.config.GreenDaoManage;
import com.jq.arenglish.config.UserSP;
import com.jq.arenglish.lrc.LrcView;
import com.jq.arenglish.threeview.Node;
import com.jq.arenglish.widget.VideoView2;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import stubs.server.StubServer;

/** The repeater as Home starts it (extra F=home), on audio laid out as a finished download leaves it. */
@RunWith(RobolectricTestRunner.class)
public class FuDuJiAudioActivityTest {

    /**
     * Path under external storage where the recording is expected. recordThenCompareFromMarkA
     * checks the recording player's data source against it, and recordAndCompare writes bytes
     * there that the share test later finds on the server.
     */
    private static final String RECORDING = "/CambridgeYoungLearnersEnglish.mp3";

    private Application app;
    private StubServer server;
    private File book;
    private ActivityController<FuDuJiAudioActivity> controller;
    private FuDuJiAudioActivity activity;
    /**
     * Every MediaPlayer created during a test, in creation order, filled by the create listener in
     * setUp. The last entry is taken to be the recording's player, and the list's size shows
     * whether a screen made a new player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // every audio file plays for 60 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The listener runs for each new MediaPlayer, including the one made to play a recording,
        // which is how the tests reach that player without holding a reference from the screen.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // User id "1" is the value the share test expects to find as user_id in the stored share.
        User user = new User("1", "10001", "", "", "小明", "", "", "", "1", "1", "L1", "", "30", "");
        new UserSP(app).save(user);
        // The book id "101" matches the folder written below, and "Book One" is what the screen
        // shows as its title.
        GreenDaoManage.getInstance(app).getSession().getBookDao().insert(
                new Book(null, "101", "", "Book One", "0", "1", "", "0", "1", true, "", "", "1", "1"));
        // The folder named by the book id inside the DownloadManager target folder, where the
        // screen looks for the book's audio.
        book = new File(DownloadManager.getInstance(app).getTargetFolder(), "101");
        // The files are empty because the media info provider gives every source a 60 s duration
        // whatever its content. "short.mp3" is there so the tree test can show that a short name
        // gets no row.
        write(new File(book, "01_Unit 1 Hello.mp3"), "");
        write(new File(book, "short.mp3"), "");
        write(new File(book, "01_Unit1Hello/Part 1 Listen.mp3"), "");
        // Lyric lines start at 0, 3 and 6.5 s; the lyric tap test aims at the third line and
        // expects playback from 6500 ms onwards.
        write(new File(book, "01_Unit1Hello/Part 1 Listen.lrc"),
                "[ti:Part 1]\n[00:00.00]Hello, boys and girls.\n[00:03.00]What's your name?\n[00:06.50]My name is Sam.\n");
    }

    @After
    public void tearDown() {
        // The controller stays null in tests that never call open(); screens built directly in a
        // test are destroyed there or left alone.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        StubServer.stop();
    }

    private static void write(File f, String text) throws Exception {
        // Creates the parent folders so nested paths such as the unit folder can be written;
        // mkdirs also returns false when the folder already exists, which is why its result is not
        // checked.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private void open() {
        // The extra F=home selects the start that Home uses; setup() takes the activity through
        // create, start and resume and makes it visible.
        Intent intent = new Intent(app, FuDuJiAudioActivity.class).putExtra("F", "home");
        controller = Robolectric.buildActivity(FuDuJiAudioActivity.class, intent).setup();
        activity = controller.get();
        idle(0);
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by the given time and runs every task that falls
        // due; with 0 it runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        // The idle after the click lets handlers and runnables posted by the click run before the
        // caller asserts.
        activity.findViewById(id).performClick();
        idle(0);
    }

    private VideoView2 player() {
        return (VideoView2) activity.findViewById(R.id.surface);
    }

    /** Opens the tree dialog and returns its list. */
    private ListView tree() {
        // The title is the button that opens the tree dialog, so the latest AlertDialog is the one
        // it just showed.
        click(R.id.title_name);
        return (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.id_tree);
    }

    private void pick(ListView tree, String name) {
        // Matching on the name alone is not enough because "Unit 1 Hello" appears on two rows, so
        // the search also requires a leaf. The item click passes a null view and uses the index as
        // the id.
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            if (((Node) tree.getAdapter().getItem(i)).getName().equals(name)
                    && ((Node) tree.getAdapter().getItem(i)).isLeaf()) {
                tree.performItemClick(null, i, i);
                idle(0);
                return;
            }
        }
        // A missing row fails the test here instead of leaving the screen on the previous
        // selection.
        throw new AssertionError("no leaf " + name);
    }

    @Test
    public void firstUnitLoadsAndTheTreeListsBooksUnitsAndParts() {
        open();
        assertEquals("Book One", text(R.id.tv_title_danyuan));
        assertEquals("Unit 1 Hello", text(R.id.title_name));
        assertTrue(activity.findViewById(R.id.btn_play).isEnabled());
        // Follow-reading stays disabled until playback starts; playAndPause shows it enabled once
        // the play button has been pressed.
        assertFalse(activity.findViewById(R.id.btn_gendu).isEnabled());

        ListView tree = tree();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            Node node = (Node) tree.getAdapter().getItem(i);
            rows.add(node.getName() + "/" + node.getType());
        }
        // a name shorter than 13 characters is no audio of the book
        assertEquals("[Book One/0, Unit 1 Hello/U, Unit 1 Hello/U, Part 1 Listen/P]", rows.toString());

        pick(tree, "Part 1 Listen");
        assertEquals("Part 1 Listen", text(R.id.title_name));
        assertEquals("Book One", text(R.id.tv_title_danyuan));
        // A part that has a matching .lrc file shows the lyric view and hides the disc image.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lrc_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imv_guangpan).getVisibility());
    }

    @Test
    public void aReturnKeepsThePickedPartWhileItsFileIsThere() {
        open();
        pick(tree(), "Part 1 Listen");
        // Pause, stop, restart, start and resume is the sequence a return to the screen goes
        // through, so the screen restores its selection on this path.
        controller.pause().stop().restart().start().resume();
        idle(0);
        assertEquals("Part 1 Listen", text(R.id.title_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lrc_view).getVisibility());

        // deleted in the resource manager: the first unit again
        new File(book, "01_Unit1Hello/Part 1 Listen.mp3").delete();
        controller.pause().stop().restart().start().resume();
        idle(0);
        assertEquals("Unit 1 Hello", text(R.id.title_name));
        assertEquals(View.GONE, activity.findViewById(R.id.lrc_view).getVisibility());
    }

    @Test
    public void playAndPause() {
        open();
        click(R.id.btn_play);
        // After 2.5 s the clock reads 00:02, so the display drops partial seconds; the total 60000
        // ms shows as 01:00.
        idle(2500);
        assertTrue(player().isPlaying());
        assertEquals("00:02", text(R.id.tv_currenttime));
        assertEquals("01:00", text(R.id.tv_totletime));
        assertTrue(activity.findViewById(R.id.btn_fudu).isEnabled());
        assertTrue(activity.findViewById(R.id.btn_gendu).isEnabled());

        // The second press pauses; a further second of idling leaves the time at 00:02 and
        // disables follow-reading again.
        click(R.id.btn_play);
        idle(1000);
        assertFalse(player().isPlaying());
        assertEquals("00:02", text(R.id.tv_currenttime));
        assertFalse(activity.findViewById(R.id.btn_gendu).isEnabled());
    }

    @Test
    public void repeatLoopsFiveSecondsFromTheCurrentPosition() {
        open();
        click(R.id.btn_play);
        idle(3000);
        // Repeat starts at 3 s, the current position. While it loops, mark A is hidden and
        // follow-reading is disabled.
        click(R.id.btn_fudu);
        assertEquals(View.GONE, activity.findViewById(R.id.btn_biaoji_A).getVisibility());
        assertFalse(activity.findViewById(R.id.btn_gendu).isEnabled());
        // 3000 + 4800 puts the position near 7800, just before the window ends at 8000; 400 ms
        // more crosses the end, so a position under 4000 means it jumped back to 3 s.
        idle(4800);
        int before = player().getCurrentPosition();
        idle(400);
        // at the end of the window it went back to 3 s
        assertTrue(before >= 7600 && player().getCurrentPosition() < 4000);

        // After cancelling, 6 s of playback from inside the window takes the position past 8500,
        // beyond the window's end, which proves the loop stopped.
        click(R.id.btn_quxiao);
        idle(6000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_biaoji_A).getVisibility());
        assertTrue(activity.findViewById(R.id.btn_gendu).isEnabled());
        // no longer looping
        assertTrue(player().getCurrentPosition() > 8500);
    }

    @Test
    public void draggingTheBarSeeks() {
        open();
        View bar = activity.findViewById(R.id.mediacontroller_seekbar);
        // The touch starts at x = 1, on the thumb at the start of the bar, and moves to half the
        // width, so the expected position is half of 60000 ms, allowing 100 ms either way.
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // from the position thumb at the start to the middle of the bar, half of the 60 s
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        // the frame a device draws after the move (the bar reports its values from onDraw)
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        idle(0);
        assertEquals(30000, player().getCurrentPosition(), 100);
    }

    @Test
    public void recordThenCompareFromMarkA() {
        // Granting recording and storage access lets follow-reading start without the explanation
        // dialog that recordingWithoutPermissionExplainsAndAsks covers.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        open();
        click(R.id.btn_play);
        idle(2000);
        // Mark A is set at 2 s, and recording starts at 4 s after two more seconds of playback.
        click(R.id.btn_biaoji_A);
        idle(2000);
        click(R.id.btn_gendu);
        assertEquals("录音中....", ShadowToast.getTextOfLatestToast());
        assertFalse(player().isPlaying());
        // Starting a recording pauses the original and enables compare; the three idle seconds are
        // the recording time.
        assertTrue(activity.findViewById(R.id.btn_duibi).isEnabled());
        idle(3000);

        click(R.id.btn_duibi);
        assertEquals("播放原声", ShadowToast.getTextOfLatestToast());
        assertTrue(player().isPlaying());
        // Right after compare, the original plays again from A, so its position is still near 2000
        // ms.
        assertTrue(player().getCurrentPosition() < 2100);
        idle(2100);
        // the original ran from A (2 s) to where recording began (4 s), then the recording plays
        assertEquals("播放录音", ShadowToast.getTextOfLatestToast());
        assertFalse(player().isPlaying());
        // The newest player is the one the screen made for the recording, and its data source must
        // be the recording path under external storage.
        MediaPlayer recording = players.get(players.size() - 1);
        assertTrue(recording.isPlaying());
        assertEquals(DataSource.toDataSource(Environment.getExternalStorageDirectory().getPath() + RECORDING),
                shadowOf(recording).getDataSource());
        assertTrue(activity.findViewById(R.id.btn_share).isEnabled());
    }

    /** Compares on a screen and leaves it while the original still plays. */
    private void leaveWhileComparing(ActivityController<? extends Activity> screen) {
        // Typed on Activity so the same steps run on both repeater screens. It plays 2 s, records,
        // compares at once, then destroys the screen while the original is still playing.
        Activity a = screen.get();
        idle(0);
        a.findViewById(R.id.btn_play).performClick();
        idle(2000);
        a.findViewById(R.id.btn_gendu).performClick();
        a.findViewById(R.id.btn_duibi).performClick();
        idle(0);
        screen.pause().stop().destroy();
        // The player count is taken after the destroy; three further seconds is longer than the
        // two seconds played before recording began, so any delayed start of the recording would
        // show up as a new player.
        int made = players.size();
        idle(3000);
        // no player for the recording after the screen is gone
        assertEquals(made, players.size());
    }

    @Test
    public void leavingDuringAComparisonPlaysNoRecordingAfterwards() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Both screens get their own controllers here, not the field, so tearDown leaves them
        // alone; leaveWhileComparing destroys each one itself.
        leaveWhileComparing(Robolectric.buildActivity(FuDuJiAudioActivity.class,
                new Intent(app, FuDuJiAudioActivity.class).putExtra("F", "home")).setup());
        leaveWhileComparing(Robolectric.buildActivity(FuDuJiActivity.class,
                new Intent(app, FuDuJiActivity.class).putExtra("F", "home")).setup());
    }

    @Test
    public void aMissingBookFolderHasNoAudio() {
        // findAudio6 on a folder that does not exist returns an empty collection rather than
        // throwing.
        assertTrue(AudioFileManger.findAudio6(new File(book, "gone")).isEmpty());
    }

    @Test
    public void recordingWithoutPermissionExplainsAndAsks() {
        // No permission is granted here, so pressing follow-read shows a dialog that explains the
        // microphone use; confirming it requests the permission with request code 6.
        open();
        click(R.id.btn_play);
        click(R.id.btn_gendu);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("录制音频"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(6, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void aLyricTapSeeksThereAndPlays() {
        open();
        pick(tree(), "Part 1 Listen");
        idle(100);
        LrcView lrc = (LrcView) activity.findViewById(R.id.lrc_view);
        // Line height is 16 sp in pixels times 2.2. For example, at density 1 a line is 35.2 px
        // and y comes to h/2 + 64.5, a little above the centre of the third line.
        float line = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, app.getResources().getDisplayMetrics()) * 2.2f;
        // the third line sits two lines below the highlighted first one
        float y = lrc.getHeight() / 2f + 2 * line - line / 6;
        long t = SystemClock.uptimeMillis();
        lrc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, lrc.getWidth() / 2f, y, 0));
        lrc.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, lrc.getWidth() / 2f, y, 0));
        // Half a second of playback from the third line's 6.5 s start gives about 7000 ms, inside
        // the asserted range of 6500 to 7200.
        idle(500);
        assertTrue(player().isPlaying());
        int pos = player().getCurrentPosition();
        assertTrue("at " + pos, pos >= 6500 && pos < 7200);
    }

    /** Follow-reads two seconds and compares, which offers the share. */
    private void recordAndCompare() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        open();
        click(R.id.btn_play);
        idle(2000);
        click(R.id.btn_gendu);
        // what the microphone would have written
        write(new File(Environment.getExternalStorageDirectory(), RECORDING), "ID3 recording");
        click(R.id.btn_duibi);
        // 2100 ms covers the two seconds of original from the start to where recording began,
        // after which the recording plays and share becomes available.
        idle(2100);
    }

    @Test
    public void shareUploadsScreenshotAndRecording() throws Exception {
        recordAndCompare();
        click(R.id.btn_share);
        // The share runs off the main thread, so the test polls until the server has logged the
        // get_fudu_wechat request and the progress dialog has closed.
        Waits.until(() -> server.log.toString().contains("get_fudu_wechat") && !activity.progressDialog.isShowing());

        JSONObject share = server.readJson("fudu/shares.json").getJSONArray("list").getJSONObject(0);
        assertEquals("1", share.getString("user_id"));
        // The stored content is the book title and the unit title joined by a space.
        assertEquals("Book One Unit 1 Hello", share.getString("content"));
        // The html path points into the server's files folder; the page's own folder must hold the
        // uploaded recording as audio.mp3 and a non-empty screenshot as picture.jpg.
        File page = server.file("files" + share.getString("html"));
        assertEquals("ID3 recording", new String(Files.readAllBytes(new File(page.getParentFile(), "audio.mp3").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(page.getParentFile(), "picture.jpg").length() > 0);
    }

    @Test
    public void shareWithTheServerDownSaysSo() throws Exception {
        recordAndCompare();
        // The server goes down after the comparison but before the share is pressed, so the upload
        // fails and the screen reports a network error once its progress dialog closes.
        StubServer.stop();
        click(R.id.btn_share);
        Waits.until(() -> !activity.progressDialog.isShowing());
        assertEquals("请求服务器失败,请查看网络!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOlderScreenPicksFromItsBookList() throws Exception {
        // A second long-named unit file gives the book two children in the older screen's list,
        // with "short.mp3" still left out.
        write(new File(book, "02_Unit 2 School.mp3"), "");
        Intent intent = new Intent(app, FuDuJiActivity.class).putExtra("F", "home");
        FuDuJiActivity old = Robolectric.buildActivity(FuDuJiActivity.class, intent).setup().get();
        idle(0);
        assertEquals("Book One", ((TextView) old.findViewById(R.id.tv_title_danyuan)).getText().toString());
        old.findViewById(R.id.title_name).performClick();
        idle(0);
        ExpandableListView list = (ExpandableListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.expandablelistview);
        list.expandGroup(0);
        idle(0);
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        // In the flat positions, 0 is the group, 1 its first child and 2 its second child, Unit 2
        // School; the older screen's title keeps the underscore after the number prefix.
        list.performItemClick(null, 2, 0);
        idle(0);
        assertEquals("_Unit 2 School", ((TextView) old.findViewById(R.id.title_name)).getText().toString());
        old.findViewById(R.id.btn_play).performClick();
        idle(1000);
        assertTrue(((VideoView2) old.findViewById(R.id.surface)).isPlaying());
    }

    @Test
    public void noAudioOffersTheDownload() throws Exception {
        try (Stream<Path> files = Files.walk(book.toPath())) {
            // Reverse path order deletes children before their folders, since a folder has to be
            // empty before it can be deleted; this leaves the book with no audio at all.
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        open();
        // With no audio the play button stays disabled, and the dialog's positive button starts
        // DownAudioActivity.
        assertFalse(activity.findViewById(R.id.btn_play).isEnabled());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("暂无资源展示,是否下载资源？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(DownAudioActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
