/*
 * Plays one video file given as the "path" intent extra and shows its progress on a seek bar. A
 * handler message loop reads the position and duration every 300 ms and copies them into the seek
 * bar. Starting playback sends the first loop message, while pausing, dragging the bar or leaving
 * the screen removes pending ones. When the user lets go of the bar, playback jumps to the chosen
 * point and resumes. The play/pause image swaps between its two icons to match the state.
 */
package com.jq.arenglish.activity.practice;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.jq.arenglish.R;
import com.jq.arenglish.widget.VideoView;

public class VideoPlayActivity extends Activity {
    private VideoView videoView;
    private RelativeLayout re_bottom;
    private ImageView play_controller_img;
    private SeekBar play_seek;
    private ImageView video_back;
    private String playPath;
    public static final int UPDATE_UI = 0x01;
    private boolean isFinish=false;

    private  String RESOURCE_PATH;
    /**
     * Each UPDATE_UI message re-sends itself after 300 ms, so the loop lasts until removeMessages
     * cancels it.
     */
    private Handler UIhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPDATE_UI) {
                int currentPosition = videoView.getCurrentPosition();
                int totalDuration = videoView.getDuration();
                // The maximum is set from getDuration on every tick, so seek bar units equal the
                // video's time units.
                play_seek.setMax(totalDuration);
                play_seek.setProgress(currentPosition);
                // 每隔300毫秒该方法执行一次
                UIhandler.sendEmptyMessageDelayed(UPDATE_UI, 300);
            }
        }

    };
    private String cartoonPath;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_main);
        initView();
        initDate();
    }

    public void initView() {
        videoView = (VideoView) findViewById(R.id.video);
        re_bottom = (RelativeLayout) findViewById(R.id.re_bottom);
        play_controller_img = (ImageView) findViewById(R.id.pause_img);
        play_seek = (SeekBar) findViewById(R.id.play_seek);
        video_back = (ImageView) findViewById(R.id.video_back);
        video_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is paused before finishing the activity.
                videoView.pause();
                finish();
            }
        });

    }

    public void initDate() {
        cartoonPath = getIntent().getStringExtra("path");
            videoView.setVideoPath(cartoonPath);
        // Playback starts straight away; listeners are added only after that.
        playStart();
        setPlayerEvent();
        play_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 获取当前位置 然后把这个位置反馈给videoView
                int progress = seekBar.getProgress();
                // 播放当前位置视频的画面
                videoView.seekTo(progress);
                // After seeking, playStart resumes play and restarts the progress loop stopped
                // when the drag began.
                playStart();
                UIhandler.sendEmptyMessage(UPDATE_UI);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 当用户开始拖动seekBar时，需要暂停更新ui的handler
                UIhandler.removeMessages(UPDATE_UI);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                //进度改变时回调
            }
        });
    }

    public void playVideo(String pPath) {
        videoView.setVideoPath(pPath);
        playStart();
    }

    /**
     * Sends the first UPDATE_UI message, shows the pause icon and starts the video.
     */
    public void playStart() {
            UIhandler.sendEmptyMessage(UPDATE_UI);
            play_controller_img.setImageResource(R.mipmap.zanting_bt_2x);
            videoView.start();
    }

    private void setPlayerEvent() {
        // 设置视频播放结束监听事件
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                    // At the end of the video the play icon is shown again.
                    play_controller_img.setImageResource(R.mipmap.bofang_img_2x);
                isFinish=true;
            }
        });
        play_controller_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFinish=false;
                // Toggles on the current state: playing pauses and stops the progress loop,
                // otherwise playback starts again.
                if (videoView.isPlaying()) {
                    //暂停
                    play_controller_img
                            .setImageResource(R.mipmap.bofang_img_2x);
                    videoView.pause();
                    UIhandler.removeMessages(UPDATE_UI);
                } else {
                    //播放
                    play_controller_img
                            .setImageResource(R.mipmap.zanting_bt_2x);
                    playStart();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses the video, shows the play icon and stops the progress loop.
        play_controller_img.setImageResource(R.mipmap.bofang_img_2x);
        videoView.pause();
        UIhandler.removeMessages(UPDATE_UI);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pauses and finishes here, then the event is still passed to the superclass.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            videoView.pause();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
