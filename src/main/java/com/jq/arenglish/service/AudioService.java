/*
 * Plays a practice's audio in the background, driven by local broadcasts. startAudio passes a
 * Practice; onStartCommand resets the single MediaPlayer, loads the audio URL and prepares it
 * asynchronously. onPrepared starts playback and, the first time only, schedules a timer that
 * broadcasts AUDIO_INFO with position and duration every 10 ms. The registered receiver maps the
 * START, PAUSE, STOP and RELEASE actions to private methods, while the timer task reads the player
 * from its own thread. RELEASE tears down the timer and player and stops the service; onDestroy
 * cleans up whatever is left and unregisters the receiver.
 */
package com.jq.arenglish.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.jq.arenglish.bean.Practice;
import com.jq.arenglish.config.Config;
import com.jq.arenglish.utils.WLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 后台播放音乐服务
 */

public class AudioService extends BaseService {

    /**
     * This is the action of the progress broadcasts, whose int extras POSITION and DURATION carry
     * MediaPlayer times in milliseconds.
     */
    public static final String AUDIO_INFO = "audio_info";
    public static final String POSITION = "position";
    public static final String DURATION = "duration";
    public static final String PRACTICE = "practice";
    /**
     * START, PAUSE, STOP and RELEASE are the actions the receiver listens for; sending one through
     * LocalBroadcastManager controls the player without a new start command.
     */
    public static final String START_ACTION = "start";
    public static final String PAUSE_ACTION = "pause";
    public static final String STOP_ACTION = "stop";
    public static final String RELEASE_ACTION = "release";
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case START_ACTION: {
                    start();
                    break;
                }
                case PAUSE_ACTION: {
                    pause();
                    break;
                }
                case STOP_ACTION: {
                    stop();
                    break;
                }
                case RELEASE_ACTION: {
                    //释放资源
                    release();
                    break;
                }
            }
        }
    };

    MediaPlayer player;
    Timer mTimer;
    TimerTask mTimerTask;
    /**
     * Becomes true once mTimerTask is scheduled and is never reset, because the same task cannot
     * be scheduled a second time.
     */
    boolean scheduled = false;
    /**
     * stop() sets this only after actually stopping, and onPrepared clears it; start() reads it to
     * prepare again instead of calling start on a stopped player.
     */
    boolean stopped = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(tag, tag + "------onCreate");
        registerBoradcastReceiver();
        player = new MediaPlayer();
        mTimer = new Timer();
        // The task runs on the Timer's thread and reads the player without any locking. A Timer
        // accepts a given TimerTask only once; onPrepared schedules it for the first audio only.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    //获取当前播放进度，播放总时长
                    Intent intent = new Intent(AUDIO_INFO);
                    intent.putExtra(POSITION, player.getCurrentPosition());
                    intent.putExtra(DURATION, player.getDuration());
                    localBroadcastManager.sendBroadcast(intent);
                } catch (Exception e) {
                    if (e != null && e.getMessage() != null) {
                        WLog.printe(e.getMessage());
                    }
                }
            }
        };
    }

    /**
     * 注册广播接受者
     */
    public void registerBoradcastReceiver() {
        // LocalBroadcastManager is one instance per application, so this local lookup reaches the
        // same manager the base class holds and onDestroy later uses.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mService);
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(START_ACTION);
        myIntentFilter.addAction(PAUSE_ACTION);
        myIntentFilter.addAction(STOP_ACTION);
        myIntentFilter.addAction(RELEASE_ACTION);
        // Adding a category does not shut out broadcasts sent without one, since only the intent's
        // own categories must all appear in the filter.
        myIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        localBroadcastManager.registerReceiver(broadcastReceiver, myIntentFilter);
    }

    /**
     * 暂停播放
     */
    private void pause() {
        // Only a playing player is paused; in any other state the call does nothing, and errors
        // are logged rather than thrown.
        try {
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        } catch (Exception e) {
            if (e != null && e.getMessage() != null) {
                WLog.printe(e.getMessage());
            }
        }
    }

    /**
     * 播放
     */
    private void start() {
        try {
            if (player != null) {
                if (stopped) {
                    // A stopped player must be prepared again; onPrepared then starts it.
                    player.prepareAsync();
                } else if (!player.isPlaying()) {
                    // Resumes a paused or freshly prepared player from its current position.
                    player.start();
                } else {
                    player.prepareAsync();
                }

            }
        } catch (Exception e) {
            if (e != null && e.getMessage() != null) {
                WLog.printe(e.getMessage());
            }
        }
    }

    /**
     * 停止播放
     */
    private void stop() {
        try {
            // stopped is set only when the player was playing, so a paused player stays resumable
            // through start() rather than being prepared again.
            if (player != null && player.isPlaying()) {
                player.stop();
                stopped = true;
            }
        } catch (Exception e) {
            if (e != null && e.getMessage() != null) {
                WLog.printe(e.getMessage());
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips loading and leaves the player as it is.
        if (intent != null) {
            try {
                // A missing or wrong PRACTICE extra causes a null or cast failure here, which the
                // catch below only prints. The player is reset first, so each start command plays
                // its own audio.
                Practice practice = (Practice) intent.getSerializableExtra(PRACTICE);
                String url = Config.GetRelPhotoUrl(practice.getAudio_url());
                player.reset();
                player.setDataSource(url);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        //播放完毕
                        Intent intent = new Intent(AUDIO_INFO);
                        // A position of -1000 marks the end of playback, so listeners of
                        // AUDIO_INFO can tell it from the regular progress updates.
                        intent.putExtra(POSITION, -1000);
                        intent.putExtra(DURATION, player.getDuration());
                        localBroadcastManager.sendBroadcast(intent);
                    }
                });
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Progress is sent every 10 ms, with no delay before the first one, once
                        // the audio is ready; a later audio keeps the task already running.
                        if (!scheduled) {
                            mTimer.schedule(mTimerTask, 0, 10);
                            scheduled = true;
                        }
                        stopped = false;
                        player.start();
                    }
                });
                player.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.e(tag, tag + "------onDestroy");
        try {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            // After release() the player is already null, so this step is skipped and only the
            // timer and receiver are handled.
            if (player != null) {
                if (player.isPlaying())
                    player.stop();
                player.release();
            }
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mService);
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            if (e != null && e.getMessage() != null) {
                WLog.printe(e.getMessage());
            }
        }
        super.onDestroy();
    }

    /**
     * 开启服务
     *
     * @param context
     * @param p       练习
     */
    public static void startAudio(Context context, Practice p) {
        // The Practice travels as a Serializable extra, matching the getSerializableExtra read in
        // onStartCommand; each call either creates the service or delivers a new start command to
        // the running one.
        Intent intent = new Intent(context, AudioService.class);
        intent.putExtra(PRACTICE, p);
        context.startService(intent);
    }

    /**
     * Triggered by RELEASE_ACTION. stopSelf is called on both the success and failure paths so the
     * service always ends. The released player is dropped, so onDestroy does not touch it again and
     * still unregisters the receiver.
     */
    private void release() {
        try {
            if (mTimer != null) {
                mTimer.cancel();
            }
            if (player != null) {
                if (player.isPlaying())
                    player.stop();
                player.release();
                player = null;
            }
            stopSelf();
        } catch (Exception e) {
            if (e != null && e.getMessage() != null) {
                WLog.printe(e.getMessage());
            }
            stopSelf();
        }
    }
}
