/*
 * Plays a registered 65-second clip in MediaPlayer_Video under Robolectric, where
 * ShadowMediaPlayer answers in place of a real decoder and the main looper's clock is moved
 * forward by hand so that playback, controller time updates and the auto-hiding bars all run. The
 * first test goes through one session in order: play, pause, a touch on the bar that does not move
 * it, a tap that brings the bars back, a finger drag that seeks, and leaving. The static
 * full-screen flags in AppConfig and ARShowActivity are cleared before the screen opens and
 * checked after it is destroyed. The second test checks the title taken from a URL, and touch
 * builds the raw finger events in window pixels.
 */
package com.jq.arenglish.ar;

import static com.jq.arenglish.ar.ArFixture.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jq.arenglish.R;
import com.jq.arenglish.activity.ar.ARShowActivity;
import com.jq.arenglish.activity.ar.MediaPlayer_Video;
import com.jq.arenglish.opengl.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /** The AR screen's full-screen video: plays, pauses, shows its times, keeps its place when the bar is touched, seeks when a finger drags the bar, and gives full screen back on leaving. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // 720x1280, the screen fitScreen's sizes are made for
    public void playsFullScreen() throws Exception {
        // ShadowMediaPlayer answers from the info registered below, so no file has to exist here;
        // the title checked later is this name with its folders and extension cut off, "Page 1".
        String path = new File(app().getExternalFilesDir(null), "ar/101/Page 1.mp4").getPath();
        // MediaInfo(65000, 0) gives a 65000 ms clip that prepares with no delay. 65 s is the
        // "01:05" total checked below and the base of the seek figure.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(65000, 0));
        // Both flags start off so that the checks after destroy show that leaving turned them on,
        // rather than finding them left on by an earlier test.
        AppConfig.goFullScreen = false;
        ARShowActivity.nativeSetFullScreenStatu(false);
        ActivityController<MediaPlayer_Video> c = Robolectric.buildActivity(MediaPlayer_Video.class,
                new Intent(app(), MediaPlayer_Video.class).putExtra("path", path)).setup();
        MediaPlayer_Video v = c.get();
        // Moving the looper clock 2 s forward lets preparation, playback and the controller's time
        // updates run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("Page 1", ((TextView) v.findViewById(R.id.mediacontroller_file_name)).getText().toString());
        assertEquals("01:05", ((TextView) v.findViewById(R.id.mediacontroller_time_total)).getText().toString());
        // performClick returns true only when a click listener is set, so this also shows that the
        // button is wired.
        assertTrue(v.findViewById(R.id.mediacontroller_play_pause).performClick()); // pause
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        String paused = ((TextView) v.findViewById(R.id.mediacontroller_time_current)).getText().toString();
        // Playback ran for the 2 s before the pause, so the current time has moved off zero.
        assertNotEquals("00:00", paused);
        SeekBar bar = (SeekBar) v.findViewById(R.id.mediacontroller_seekbar);
        // The activity's own listener is read from SeekBar's private field, so the tracking
        // callbacks can be called without changing progress.
        SeekBar.OnSeekBarChangeListener touch = ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener");
        touch.onStartTrackingTouch(bar); // a touch on the bar that doesn't move it
        touch.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // After two more seconds the time is unchanged, which shows that a touch without movement
        // neither seeked nor restarted playback.
        assertEquals(paused, ((TextView) v.findViewById(R.id.mediacontroller_time_current)).getText().toString());
        assertFalse(v.findViewById(R.id.rl_bar).isShown()); // the bars hide by themselves

        // a finger: a tap on the screen brings the bars back, a drag along the drawn bar seeks
        touch(v, MotionEvent.ACTION_DOWN, 360, 640);
        touch(v, MotionEvent.ACTION_UP, 360, 640);
        // The short idle lets the bars come back before the bar is measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // Events go through dispatchTouchEvent in window pixels, so the bar's position is taken in
        // window coordinates, with y at its vertical middle.
        float y = at[1] + bar.getHeight() / 2f;
        // The track starts after the left padding, and its usable width leaves out both paddings,
        // so a fraction of width is the same fraction of progress.
        float left = at[0] + bar.getPaddingLeft();
        float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        touch(v, MotionEvent.ACTION_DOWN, left + width / 4, y);
        // The drag runs from a quarter to three quarters of the track, and its end decides the
        // seek: 3/4 of 65000 ms is 48750 ms, shown as 00:48.
        touch(v, MotionEvent.ACTION_MOVE, left + width * 3 / 4, y);
        touch(v, MotionEvent.ACTION_UP, left + width * 3 / 4, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("00:48", ((TextView) v.findViewById(R.id.mediacontroller_time_current)).getText().toString());

        // A click on the bar area leaves the screen.
        v.findViewById(R.id.rl_bar).performClick();
        assertTrue(v.isFinishing());
        // The whole teardown runs so that whichever lifecycle step gives full screen back has
        // happened before the flags are read.
        c.pause().stop().destroy();
        assertTrue(AppConfig.goFullScreen);
        assertTrue(ARShowActivity.fullScreenStatu);
    }

    /** A URL whose last segment has no extension (the only dot is in the host) opens, named by that segment. */
    @Test
    public void nameWithoutExtension() {
        String url = "http://server.example:9700/upload/ar/page1";
        // The shadowed player can prepare only a data source registered for this exact URI.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(65000, 0));
        MediaPlayer_Video v = Robolectric.buildActivity(MediaPlayer_Video.class,
                new Intent(app(), MediaPlayer_Video.class).putExtra("path", url)).setup().get();
        assertEquals("page1", ((TextView) v.findViewById(R.id.mediacontroller_file_name)).getText().toString());
    }

    /**
     * Sends one event with its down time and event time both now and no meta state; the activity
     * routes it to the view under x, y.
     */
    private static void touch(MediaPlayer_Video v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
