/*
 * Full-screen player activity for the video named by the "path" intent extra, which may be an
 * http: URL or a local path. onCreate binds the views and hands the source to the VideoView2. It
 * also starts a self-reposting runnable that refreshes the seek bar and time labels every 300 ms,
 * and playback begins in onPrepared. The controls hide two seconds after the last touch through
 * handler message 1 and reappear on touch down. Pausing the activity saves the position and turns
 * off autoplay, onResume seeks back to it, and onDestroy stops the runnable, releases the view and
 * sets the full-screen flags back.
 */
package com.jq.arenglish.activity.ar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jq.arenglish.R;
import com.jq.arenglish.config.ScreenManager;
import com.jq.arenglish.opengl.AppConfig;
import com.jq.arenglish.utils.GetBitmapFromVideo;
import com.jq.arenglish.widget.VideoView2;

public class MediaPlayer_Video extends Activity implements
		MediaPlayer.OnCompletionListener, View.OnClickListener, MediaPlayer.OnPreparedListener {
	private final String tag = "MediaPlayer_Video";
	private VideoView2 mVideoView1;
	private LinearLayout layout_loading;
	private ImageButton btn_a;
	private ImageView imv_back;
	private SeekBar seekBar_a;
	private RelativeLayout layout_a;
	private RelativeLayout rl_bar;
	private String path;
	private Bitmap bitmap;
	private ImageView suoluetu;
	private TextView tv_total, tv_current, tv_name;
	/**
	 * Distinct tags stored in type to record whether playVideo2 took the network branch or the
	 * local branch.
	 */
	private final int NET_VIDEO = 0x112, NATIVE_VIDEO = 0x113;
	private int current, totalDuration,position;
	private int type;
	/**
	 * Position in ms that onPause saves from the last poll and onResume restores; it is 0 on first
	 * launch, so the first onResume seeks to the start.
	 */
	private int currentPostion=0;
	/**
	 * Read by onPrepared; onPause clears it, so once the activity has been paused the video waits
	 * for the play button instead of starting by itself.
	 */
	private boolean isautoplay=true;
	/**
	 * Play/pause toggle for btn_a; it does nothing once onDestroy has released and nulled the
	 * view.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mVideoView1 != null) {
				if (mVideoView1.isPlaying()) {
					pause();
				} else {
					start();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		path = getIntent().getStringExtra("path");
		suoluetu = (ImageView) findViewById(R.id.suoluotu);
		rl_bar = (RelativeLayout) findViewById(R.id.rl_bar);
		imv_back = (ImageView) findViewById(R.id.imv_back);
		mVideoView1 = (VideoView2) findViewById(R.id.surface);
		layout_a = (RelativeLayout) findViewById(R.id.layout_player_a);
		layout_loading = (LinearLayout) findViewById(R.id.layout_video_loading);
		tv_total = (TextView) findViewById(R.id.mediacontroller_time_total);
		tv_current = (TextView) findViewById(R.id.mediacontroller_time_current);
		tv_name = (TextView) findViewById(R.id.mediacontroller_file_name);
		seekBar_a = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
		btn_a = (ImageButton) findViewById(R.id.mediacontroller_play_pause);
		btn_a.setOnClickListener(mClickListener);
		seekBar_a.setOnSeekBarChangeListener(barChangeListener);
		playVideo2(path);
		// Schedules the first hide of the controls two seconds after launch, before any touch has
		// happened.
		endGesture();
		rl_bar.setOnClickListener(this);
		fitScreen();
	}

	private void getSuoLueTu() {
		bitmap = GetBitmapFromVideo.AbbreviationsIconForNetVideo(path, 200, 200);
		suoluetu.setImageBitmap(bitmap);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("getmediacurreent", "onResume="+currentPostion);
		// Also runs right after onCreate, when currentPostion is still 0, so it seeks to the
		// beginning.
		setPosition(currentPostion);
	}
	private void setPosition(int currentPostion){
		mVideoView1.seekTo(currentPostion);
        seekBar_a.setProgress(currentPostion);
	}
	private void fitScreen() {
		ScreenManager smg = new ScreenManager(this);
		smg.RelativeLayoutParams(rl_bar, 0f, 76f, 0f, 0f, 0f, 0f);
		smg.RelativeLayoutParams(imv_back, 53f, 53f, 0f, 30f, 0f, 0f);
		smg.RelativeLayoutParams(layout_a, 0f, 120f, 0f, 0f, 0f, 0f);
		RelativeLayout rl_jingdu_bg = (RelativeLayout) findViewById(R.id.rl_jingdu_bg);
		smg.RelativeLayoutParams(rl_jingdu_bg, 0f, 50f, 50f, 0f, 0f, 0f);
		RelativeLayout rl_jingdu = (RelativeLayout) findViewById(R.id.rl_jingdu);
		smg.RelativeLayoutParams(rl_jingdu, 0f, 80f, 50f, 0f, 0f, 20f);
		smg.RelativeLayoutParams(btn_a, 73f, 73f, 0f, 0f, 0f, 0f);
		smg.RelativeLayoutParams(seekBar_a, 0f, 25f, 0f, 0f, 0f, 0f);
	}

	private void playVideo2(String path) {
		// Shows the file name without folder or extension, e.g. "/a/b/lesson1.mp4" gives
		// "lesson1"; a name with no "." is shown whole.
		String name = path.substring(path.lastIndexOf("/") + 1);
		setName(name.contains(".") ? name.substring(0, name.lastIndexOf(".")) : name);
		// Only a string starting with "http:" takes the URI branch; any other string is handed
		// over as a file path.
		if (path.startsWith("http:")) {
			type = NET_VIDEO;
			mVideoView1.setVideoURI(Uri.parse(path),false);
		} else {
			type = NATIVE_VIDEO;
			mVideoView1.setVideoPath(path,false);
		}
		mVideoView1.setOnCompletionListener(this);
		mVideoView1.setOnPreparedListener(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Starts the 300 ms polling loop before the player has reported that it is prepared.
		mHandler.post(updateThread);
	}

	/**
	 * Converts milliseconds to mm:ss and drops whole hours, e.g. 3,725,000 ms gives 3725 s, then
	 * 62 min, and 62 % 60 = 2, so the result is "02:05".
	 */
	public String ShowTime(int time) {
		time /= 1000;
		int minute = time / 60;
		minute %= 60;
		int second = time % 60;
		return String.format("%02d:%02d", minute, second);
	}

	public void pause() {
		// The button switches to the play icon only when something was actually playing.
		if (mVideoView1 != null && mVideoView1.isPlaying()) {
			mVideoView1.pause();
			btn_a.setImageDrawable(getResources().getDrawable(
					R.mipmap.bofang_img_2x));
		}
	}

	public void start() {
		if (mVideoView1 != null) {
			mVideoView1.start();
			btn_a.setImageDrawable(getResources().getDrawable(
					R.mipmap.zanting_bt_2x));
			// Reposts the polling loop, which onCompletion removes when the video ends.
			if (mHandler != null) {
				mHandler.post(updateThread);
			}
			Log.i("getmediacurreent", "start="+mVideoView1.getCurrentPosition());
		}
	}

	public void setName(String name) {
		tv_name.setText(name);
	}

	/**
	 * The seek bar range is the duration in ms, so its progress values and seekTo positions use
	 * the same unit.
	 */
	public void setDuration(int duration) {
		seekBar_a.setMax(duration);
		tv_total.setText(ShowTime(duration));

	}

	/**
	 * Message 1 is the only one handled, and it hides both the bottom controls and the top bar.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				layout_a.setVisibility(View.GONE);
				rl_bar.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Polls the player on the main thread and rereads the duration on each pass, so the seek bar
	 * max follows whatever the player currently reports. It reposts itself even when the view is
	 * null, until onCompletion or onDestroy removes it.
	 */
	Runnable updateThread = new Runnable() {
		public void run() {
			if (mVideoView1 != null) {
				totalDuration = mVideoView1.getDuration();
				setDuration(totalDuration);
				current = mVideoView1.getCurrentPosition();
				seekBar_a.setProgress(current);
				tv_current.setText(ShowTime(current));
			}
			mHandler.postDelayed(updateThread, 300);
		}
	};
	/**
	 * Seeks only when the finger lifts, using the last user-driven progress; the poll's own
	 * setProgress calls arrive with fromUser false and do not change mProgress.
	 */
	SeekBar.OnSeekBarChangeListener barChangeListener = new SeekBar.OnSeekBarChangeListener() {
		private int mProgress = 0;

		public void onStopTrackingTouch(SeekBar seekBar) {
			if (mVideoView1 != null) {
				mVideoView1.seekTo(mProgress);
				Log.i("getmediacurreent", "onStopTrackingTouch"+mProgress);
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			// Starts from the current position, so a touch with no movement stays where it is.
			mProgress = seekBar.getProgress();
		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (fromUser) {
				mProgress = progress;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		pause();
		// Saves the position from the last poll, so it can trail the true playback position by up
		// to 300 ms.
		currentPostion=current;
		isautoplay = false;
		Log.i("getmediacurreent", "onPause"+currentPostion);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("getmediacurreent", "ondestory"+currentPostion);
		// Stops the polling loop before releaseMediaPlayer nulls the view it reads.
		if (mHandler != null) {
			mHandler.removeCallbacks(updateThread);
		}
		releaseMediaPlayer();
		// Tells the AR side, through both the Java config flag and the native call, to return to
		// full screen.
		AppConfig.goFullScreen=true;
		ARShowActivity.nativeSetFullScreenStatu(true);
	}

	private void releaseMediaPlayer() {
		if (mVideoView1 != null) {
			mVideoView1.release();
			mVideoView1 = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking removes the pointer-index bits, so multi-touch events match the plain action
		// codes.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (null != layout_a && layout_a.getVisibility() != View.VISIBLE) {
				layout_a.setVisibility(View.VISIBLE);
			}
			if (null != rl_bar && rl_bar.getVisibility() != View.VISIBLE) {
				rl_bar.setVisibility(View.VISIBLE);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Restarts the two-second hide timer from the moment this touch ends.
			endGesture();
			break;
		}
		return super.onTouchEvent(event);
	}

	private void endGesture() {
		// Clears any pending hide first, so only the timer from the latest gesture fires.
		mHandler.removeMessages(1);
		mHandler.sendEmptyMessageDelayed(1, 2000);
	}

	private boolean isPlaying() {
		return (mVideoView1 != null && mVideoView1.isPlaying());
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the top bar closes the player.
		case R.id.rl_bar:
			finish();
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The slide-back animation is set right after super.finish, which is where
		// overridePendingTransition takes effect.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		 Log.i("testzdbf", "onPrepared"+isautoplay);
         // Starts playback only on the first preparation, before any onPause has cleared the flag.
         if (isautoplay) {
        	 mp.start();
         }
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// Shows the play icon and stops polling; pressing play again restarts both through
		// start().
		if (btn_a != null) {
			btn_a.setImageDrawable(getResources().getDrawable(
					R.mipmap.bofang_img_2x));
		}
		if (mHandler != null) {
			mHandler.removeCallbacks(updateThread);
		}
	}
}
