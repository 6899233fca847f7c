/*
 * Walks the practice flow from the book list through the unit list to a practice or its result,
 * answers every question type, scores and stores the answers on the StubServer, and covers
 * sharing, playback through AudioService, leaving a practice and the oral videos. setUp starts the
 * server, grants storage access, mounts storage, saves a user and clears PracticeActivity's static
 * question and screenshot lists, which outlive any single activity. page() finds the practice
 * fragment on screen. answer() submits it and steps through the result dialog, and pick, order,
 * slot and type act on the fragment's grids. Most waits either poll with Waits.until for server
 * replies or run the main looper for posted work.
 */
package com.jq.arenglish.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jq.arenglish.R;
import com.jq.arenglish.Waits;
import com.jq.arenglish.activity.practice.AnalysisActivity;
import com.jq.arenglish.activity.practice.BListActivity;
import com.jq.arenglish.activity.practice.OralActivity;
import com.jq.arenglish.activity.practice.PListActivity;
import com.jq.arenglish.activity.practice.PracticeActivity;
import com.jq.arenglish.activity.practice.VideoPlayActivity;
import com.jq.arenglish.activity.practice.base.PracticeFragment;
import com.jq.arenglish.bean.PUnit;
import com.jq.arenglish.bean.User;
import com.jq.arenglish.bean.UnitPractice;
import com.jq.arenglish.config.UserSP;
import com.jq.arenglish.service.AudioService;
import com.tools.httputils.OkHttpUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Timer;

import stubs.server.StubServer;

/** The practice and oral screens as the home screen starts them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PracticeTest {

    /**
     * Base of the audio URLs the questions use; the media info registered for an audio test must
     * be keyed on exactly these URLs, or the player has no duration.
     */
    private static final String FILES = "http://server.example:9700/upload/";
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new UserSP(app).save(new User("1", "10001", "123456", "", "小明", "男", "13800000001", "2012-05-01", "1,2", "0", "L1", "1", "30", "0"));
        // Both lists are static, so without clearing them one test would see the questions and
        // screenshots of the previous one.
        PracticeActivity.list.clear();
        PracticeActivity.screenShotsList.clear();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void booksUnitsAndTheirPractices() throws Exception {
        // a practice already done: get_unit marks it answered with its stored result
        server.writeJson("practice/answers.json", new JSONObject("{'1':{'101':{exercises_num:'13',right_num:'10',score:'80'}}}"));
        BListActivity books = Robolectric.buildActivity(BListActivity.class).setup().get();
        ListView lv = (ListView) books.findViewById(R.id.lv_download_audio);
        Waits.until(() -> lv.getAdapter().getCount() == 2);
        // The idle lets the list lay out its rows, so getChildAt(0) returns a view to click.
        idle();
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent toUnits = shadowOf(books).getNextStartedActivity();
        assertEquals(PListActivity.class.getName(), toUnits.getComponent().getClassName());

        PListActivity units = Robolectric.buildActivity(PListActivity.class, toUnits).setup().get();
        ExpandableListView elv = (ExpandableListView) units.findViewById(R.id.lv_download_audio);
        Waits.until(() -> elv.getExpandableListAdapter().getGroupCount() == 2);
        elv.expandGroup(0);
        idle();
        // rows: Unit 1, its practices 101 (answered) and 102, Unit 2
        elv.getChildAt(1).performClick();
        Intent toResult = shadowOf(units).getNextStartedActivity();
        assertEquals(AnalysisActivity.class.getName(), toResult.getComponent().getClassName());
        ActivityController<AnalysisActivity> shown = Robolectric.buildActivity(AnalysisActivity.class, toResult).setup();
        AnalysisActivity result = shown.get();
        Waits.until(() -> text(result, R.id.tv_remark).length() > 0);
        assertEquals("80分", text(result, R.id.btn_score));
        assertEquals("13", text(result, R.id.tv_total));
        assertEquals("3", text(result, R.id.tv_error));
        assertEquals("不错哦，再接再厉！", text(result, R.id.tv_remark));

        // sharing offline closes the dialog and leaves the share button usable
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so it can be restored after the offline step.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        View share = result.findViewById(R.id.tv_share);
        share.performClick();
        // The share button opens a dialog whose btn_tankuang confirms the share; offline, the
        // confirm shows a toast and the share button stays enabled.
        dialogWith(R.id.dialog_cancle).findViewById(R.id.btn_tankuang).performClick();
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isEnabled());
        // online, the share's reply comes after the page has been left
        shadowOf(cm).setActiveNetworkInfo(online);
        share.performClick();
        dialogWith(R.id.dialog_cancle).findViewById(R.id.btn_tankuang).performClick();
        // The result screen is destroyed before the share's reply arrives. The wait for OkHttp to
        // have no running calls, followed by an idle, runs any callback the reply posted against
        // the destroyed screen.
        shown.pause().stop().destroy();
        Waits.until(() -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        idle();

        // Row 2 is practice 102, not yet answered, so the tap opens PracticeActivity with the
        // practice and the book title as extras.
        elv.getChildAt(2).performClick();
        Intent toPractice = shadowOf(units).getNextStartedActivity();
        assertEquals(PracticeActivity.class.getName(), toPractice.getComponent().getClassName());
        assertEquals("102", ((UnitPractice) toPractice.getSerializableExtra("unitPractice")).getId());
        assertEquals("剑桥少儿英语 一级 上", toPractice.getStringExtra("book_title"));
    }

    @Test
    public void storageAccessIsAskedAgainUntilGrantedOrRefused() throws Exception {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // With storage denied, the book list asks first; its positive button requests the
        // permissions with request code 5.
        shadowOf(app).denyPermissions(storage);
        BListActivity books = Robolectric.buildActivity(BListActivity.class).setup().get();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(5, shadowOf(books).getLastRequestedPermission().requestCode);
        // The results are fed in by hand. A denial brings up a new, showing dialog that asks
        // again, and a grant shows a toast.
        books.onRequestPermissionsResult(5, storage, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != ask && again.isShowing());
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        books.onRequestPermissionsResult(5, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("已授权", ShadowToast.getTextOfLatestToast());

        // On a fresh screen the negative button refuses access, and the screen finishes.
        BListActivity refused = Robolectric.buildActivity(BListActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(refused.isFinishing());
    }

    /** Every question type of practice 101, a right and a wrong answer for each family, then the score and share. */
    @Test
    public void aPracticeIsAnsweredScoredAndShared() throws Exception {
        PracticeActivity a = openPractice("101", "练习一（全部题型）");
        // Practice 101 has 13 questions; 12 of them are answered below and the 13th is the
        // unsupported one.
        assertEquals(13, PracticeActivity.list.size());

        PracticeFragment p = page(a);
        // Submitting with nothing chosen is refused with a toast, and the page stays.
        submit(p);
        assertEquals("请完成题目后再提交", ShadowToast.getTextOfLatestToast());
        pick(p, 0);
        submit(p);                                            // wrong, put right before its second is up
        pick(p, 1);
        answer(a, p, true, "B");                              // select
        pick(p = page(a), 2);
        answer(a, p, false, "A");                             // select, picture
        pick(p = page(a), 0);
        answer(a, p, true, "A");                              // select, audio
        pick(p = page(a), 2);
        answer(a, p, true, "C");                              // select, picture + audio
        p = page(a);
        // The fill question refuses an empty submit in the same way; each fill below types one
        // missing letter into a cell.
        submit(p);
        assertEquals("请完成题目后再提交", ShadowToast.getTextOfLatestToast());
        type(p, 1, "a");
        answer(a, p, true, "cat");                            // fill
        type(p = page(a), 0, "x");
        answer(a, p, false, "apple");                         // fill, picture
        type(p = page(a), 1, "e");
        answer(a, p, true, "hello");                          // fill, audio
        type(p = page(a), 2, "g");
        answer(a, p, true, "dog");                            // fill, picture + audio
        p = page(a);
        // Words 2, 3 and 0 fill three slots; picking word 2 again is refused, and clearing slot 2
        // frees its word for the rest of the order.
        order(p, 2, 3, 0);
        order(p, 2);
        assertEquals("每个单词或字母只能使用一次", ShadowToast.getTextOfLatestToast());
        slot(p, 2);                                           // gives "a" back
        order(p, 0, 1);
        answer(a, p, true, "I am a boy");                     // order
        order(p = page(a), 0, 1, 2, 3);
        answer(a, p, false, "This is an apple");              // order, picture
        order(p = page(a), 3, 4, 1, 2, 0);
        answer(a, p, true, "hello");                          // order, audio
        order(p = page(a), 1, 2, 0);
        answer(a, p, true, "I like red");                     // order, picture + audio: spaces don't count
        p = page(a);
        assertTrue(text(p, R.id.tv_practice).endsWith("该习题尚未适配"));
        // Answers: 9 right and 3 wrong among the first 12, and the 13th cannot be answered, which
        // gives the stored 13/9 and 4 wrong on the result screen.
        submit(p);                                            // the unsupported last one goes on to the score

        // The practice finishes once the score has been stored on the server, so answers.json is
        // read only after that.
        Waits.until(() -> a.isFinishing());
        Intent toResult = shadowOf(a).getNextStartedActivity();
        JSONObject saved = server.readJson("practice/answers.json").getJSONObject("1").getJSONObject("101");
        assertEquals("13/9/72", saved.getString("exercises_num") + "/" + saved.getString("right_num") + "/" + saved.getString("score"));

        AnalysisActivity result = Robolectric.buildActivity(AnalysisActivity.class, toResult).setup().get();
        Waits.until(() -> text(result, R.id.tv_remark).length() > 0);
        assertEquals("72分", text(result, R.id.btn_score));
        assertEquals("9", text(result, R.id.tv_right));
        assertEquals("4", text(result, R.id.tv_error));
        assertEquals("不错哦，再接再厉！", text(result, R.id.tv_remark));

        // after a practice the share dialog opens by itself; sharing sends the screenshots of the 3
        // wrong answers and of the result
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Dialog share = dialogWith(R.id.dialog_cancle);
        share.findViewById(R.id.btn_tankuang).performClick();
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        assertEquals("分享给微信好友", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0]);
        File[] shared = server.file("files/share").listFiles();
        assertEquals(1, shared.length);
        assertEquals(5, shared[0].list().length);   // 4 pictures and the page

        // Repeat finishes the result screen and opens practice 101 again with the same book title.
        result.findViewById(R.id.tv_repeat).performClick();
        assertTrue(result.isFinishing());
        Intent again = shadowOf(result).getNextStartedActivity();
        assertEquals(PracticeActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("101", ((UnitPractice) again.getSerializableExtra("unitPractice")).getId());
        assertEquals("剑桥少儿英语 一级 上", again.getStringExtra("book_title"));
    }

    @Test
    public void theResultOfAUserWithoutALoginIdIsStored() throws Exception {
        // The same user with the eleventh User field empty; with all three answers right, the
        // stored score is 100.
        new UserSP(app).save(new User("1", "10001", "123456", "", "小明", "男", "13800000001", "2012-05-01", "1,2", "0", "", "1", "30", "0"));
        PracticeActivity a = openPractice("102", "练习二");
        PracticeFragment p = page(a);
        pick(p, 0);
        answer(a, p, true, "A");
        type(p = page(a), 1, "o");
        answer(a, p, true, "dog");
        order(p = page(a), 2, 1, 0);
        answer(a, p, true, "I like dogs");
        Waits.until(() -> a.isFinishing());
        assertEquals("100", server.readJson("practice/answers.json").getJSONObject("1").getJSONObject("102").getString("score"));
    }

    @Test
    public void anAudioQuestionPlaysThroughTheAudioService() throws Exception {
        // The two question audios get durations of 1000 ms and 500 ms, keyed on their full URLs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES + "practice/red.wav"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES + "practice/hello.wav"), new ShadowMediaPlayer.MediaInfo(500, 0));
        PracticeActivity a = openPractice("201", "练习一");
        PracticeFragment p = page(a);
        // Robolectric records a started service but does not run it, so the test builds
        // AudioService from that intent; the progress dialog shows until the audio is ready.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AudioService.class.getName(), start.getComponent().getClassName());
        assertTrue(a.progressDialog.isShowing());

        ServiceController<AudioService> service = Robolectric.buildService(AudioService.class, start).create().startCommand(0, 1);
        // Reads the service's private player by reflection; the bar's maximum of 1000 shows it
        // took the audio's duration.
        MediaPlayer player = (MediaPlayer) field(service.get(), "player");
        ProgressBar bar = p.getView().findViewById(R.id.f_content).findViewById(R.id.progress);
        Waits.until(() -> bar.getMax() == 1000);
        assertFalse(a.progressDialog.isShowing());
        assertTrue(player.isPlaying());

        // The switch pauses, then resumes. After 1100 ms more the 1000 ms audio has ended, with
        // the bar at its maximum.
        p.getView().findViewById(R.id.imv_switch).performClick();
        idle();
        assertFalse(player.isPlaying());
        p.getView().findViewById(R.id.imv_switch).performClick();
        idle();
        assertTrue(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(player.isPlaying());
        assertEquals(1000, bar.getProgress());

        // a second audio given to the same service plays too
        AudioService.startAudio(a, PracticeActivity.list.get(1));
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        idle();
        assertEquals(DataSource.toDataSource(FILES + "practice/hello.wav"), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());

        // from here the player refuses a call its state doesn't allow, as a device's does; the
        // progress timer stops first, so its polling can't meet the player while it prepares
        ((Timer) field(service.get(), "mTimer")).cancel();
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // a stop, then a start, plays it again
        LocalBroadcastManager commands = LocalBroadcastManager.getInstance(app);
        // Commands reach the service as local broadcasts.
        commands.sendBroadcast(new Intent(AudioService.STOP_ACTION));
        idle();
        assertFalse(player.isPlaying());
        commands.sendBroadcast(new Intent(AudioService.START_ACTION));
        idle();
        assertTrue(player.isPlaying());

        // Answering the question makes the service stop itself.
        pick(p, 0);
        answer(a, p, true, "A");
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // the released service, once gone, no longer listens for commands
        service.destroy();
        // sendBroadcast returns false when no receiver matches, which shows the destroyed service
        // has unregistered.
        assertFalse(commands.sendBroadcast(new Intent(AudioService.START_ACTION)));
    }

    @Test
    public void leavingAPracticeAsksFirstUnlessNothingLoaded() throws Exception {
        PracticeActivity a = openPractice("102", "练习二");
        // Back on a loaded practice shows a confirm dialog instead of finishing;
        // android.R.id.button1 is the AlertDialog's positive button.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = (AlertDialog) dialogWith(android.R.id.button1);
        assertFalse(a.isFinishing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());

        // Practice 999 loads no questions, so the list stays empty and back finishes at once
        // without asking.
        PracticeActivity unknown = Robolectric.buildActivity(PracticeActivity.class, practiceIntent("999", "?")).setup().get();
        Waits.until(() -> server.log.toString().contains("get_exercises"));
        idle();
        assertTrue(PracticeActivity.list.isEmpty());
        unknown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void anOralItemOpensItsVideo() throws Exception {
        OralActivity oral = Robolectric.buildActivity(OralActivity.class).setup().get();
        ExpandableListView elv = (ExpandableListView) oral.findViewById(R.id.lv_download_audio);
        Waits.until(() -> elv.getExpandableListAdapter().getGroupCount() == 2);
        elv.expandGroup(0);
        idle();
        // With group 0 expanded, flat position 2 is its second child, whose video path is passed
        // to VideoPlayActivity.
        elv.getChildAt(2).performClick();
        Intent toVideo = shadowOf(oral).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), toVideo.getComponent().getClassName());
        assertEquals("http://server.example:9700/upload/kouyu/bye.mp4", toVideo.getStringExtra("path"));

        VideoPlayActivity video = Robolectric.buildActivity(VideoPlayActivity.class, toVideo).setup().get();
        android.widget.VideoView vv = video.findViewById(R.id.video);
        assertEquals("http://server.example:9700/upload/kouyu/bye.mp4", shadowOf(vv).getVideoPath());
        // The video starts by itself; the pause button stops it and the back button finishes the
        // screen.
        assertTrue(vv.isPlaying());
        video.findViewById(R.id.pause_img).performClick();
        assertFalse(vv.isPlaying());
        video.findViewById(R.id.video_back).performClick();
        assertTrue(video.isFinishing());
    }

    // ---- helpers ----

    private Intent practiceIntent(String id, String name) {
        // Builds the intent the unit list sends: the unit, the practice with its id and name, and
        // the book title that the result and repeat intents must carry on.
        return new Intent(app, PracticeActivity.class)
                .putExtra("unit", new PUnit("Unit 1 Hello"))
                .putExtra("unitPractice", new UnitPractice(id, name, "no", "0", "0", "0"))
                .putExtra("book_title", "剑桥少儿英语 一级 上");
    }

    private PracticeActivity openPractice(String id, String name) throws Exception {
        // The wait ends when a visible practice fragment has its view, which happens only after
        // the server's reply has added the pages.
        PracticeActivity a = Robolectric.buildActivity(PracticeActivity.class, practiceIntent(id, name)).setup().get();
        Waits.until(() -> page(a) != null && page(a).getView() != null);
        idle();
        return a;
    }

    /** The page on screen. */
    private static PracticeFragment page(PracticeActivity a) {
        // null until the practice's reply has added its pages.
        if (a.getSupportFragmentManager().getFragments() == null) {
            return null;
        }
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Returns the first fragment that is a PracticeFragment, is added and has its
            // user-visible hint set, and null when none qualifies.
            if (f instanceof PracticeFragment && f.isAdded() && f.getUserVisibleHint()) {
                return (PracticeFragment) f;
            }
        }
        return null;
    }

    private static void submit(PracticeFragment p) {
        p.getView().findViewById(R.id.btn_sub).performClick();
        idle();
    }

    /** Submits and checks the result dialog: right at once, wrong after the answer has shown for a second; then goes on. */
    private static void answer(PracticeActivity a, PracticeFragment p, boolean right, String answer) {
        // A wrong answer first shows the right one on the page as "answer:" plus the answer, and
        // the dialog comes only after a second. The dialog contains imv_dadui only for a right
        // answer, and for a wrong one it shows the right answer.
        submit(p);
        if (!right) {
            assertEquals("answer:" + answer, text(p, R.id.txt_answer));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        }
        Dialog d = dialogWith(R.id.btn_tankuang);
        assertEquals(right, d.findViewById(R.id.imv_dadui) != null);
        if (!right) {
            assertEquals(answer, ((TextView) d.findViewById(R.id.tv_right_is)).getText().toString());
        }
        Button next = d.findViewById(R.id.btn_tankuang);
        // The button reads next question unless this is the last question, in which case it offers
        // the score; after the click, 2100 ms lets the dialog close and the next page appear.
        assertEquals(PracticeActivity.list.indexOf(pageQuestion(a)) + 1 < PracticeActivity.list.size() ? "下一题" : "查看成绩", next.getText().toString());
        next.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertFalse(d.isShowing());
    }

    private static Object pageQuestion(PracticeActivity a) {
        // The progress text reads "n/total" with n starting at 1; for example "3/13" gives index 2
        // in the static list.
        int i = Integer.parseInt(text(page(a), R.id.tv_progress).split("/")[0]) - 1;
        return PracticeActivity.list.get(i);
    }

    private static void pick(PracticeFragment p, int option) {
        click(p.getView().findViewById(R.id.gv_select), option);
    }

    private static void order(PracticeFragment p, int... words) {
        for (int w : words) {
            click(p.getView().findViewById(R.id.gv_select), w);
        }
    }

    private static void slot(PracticeFragment p, int slot) {
        click(p.getView().findViewById(R.id.gv_answer), slot);
    }

    private static void click(AdapterView<?> grid, int position) {
        // Clicks the grid child at that position, with the position also passed as the id, then
        // idles so the adapter's reaction runs.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    private static void type(PracticeFragment p, int cell, String s) {
        // Only sets the text, without idling; the submit that follows runs the looper.
        AdapterView<?> grid = p.getView().findViewById(R.id.gv_select);
        ((EditText) grid.getChildAt(cell).findViewById(R.id.etv_select_word)).setText(s);
    }

    private static Dialog dialogWith(int id) {
        // Searches newest first and skips dismissed dialogs, so it returns the most recent showing
        // dialog that contains the view, and fails the test when none does.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        throw new AssertionError("no dialog with " + id);
    }

    private static String text(PracticeFragment p, int id) {
        return ((TextView) p.getView().findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Object field(AudioService s, String name) throws Exception {
        // Reads a private AudioService field by reflection, here the player and the progress
        // timer.
        Field f = AudioService.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(s);
    }

    private static void idle() {
        // Runs every task already due without advancing the looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
