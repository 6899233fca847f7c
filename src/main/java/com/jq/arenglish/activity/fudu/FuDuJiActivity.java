/*
 * Plays a user's downloaded audio files for listen-and-repeat practice. It scans the download
 * folder for book folders matching the current user's books and roles, lets the user pick a unit
 * file from a grouped dialog, and plays it through VideoView2. A 200 ms handler loop keeps the
 * time labels and the SeekBarPressure in step with playback. The user can mark an A point, jump 5
 * s either way, loop a 5 s or dragged span with chained CountDownTimers, record their voice with
 * MyMediaRecorder, and then hear the original span followed by the recording on a separate
 * MediaPlayer. Button enablement, the genDuMode/isfudumode flags and arr_CountDownTimer are shared
 * state that CancleAction and cancle reset on mode changes. onPause saves the position and blanks
 * entry so that onResume rescans the folder.
 */
package com.jq.arenglish.activity.fudu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jq.arenglish.R;
import com.jq.arenglish.activity.ar.DownAudioActivity;
import com.jq.arenglish.activity.base.TitleActivity;
import com.jq.arenglish.activity.home.WebViewActivity;
import com.jq.arenglish.adapter.MyExpandableListAdpater;
import com.jq.arenglish.bean.Book;
import com.jq.arenglish.dao.BookDao;
import com.jq.arenglish.widget.MyDiaBuilder;
import com.jq.arenglish.widget.SeekBarPressure;
import com.jq.arenglish.widget.VideoView2;
import com.tools.httputils.download.download.DownloadManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.Query;

import ellevel.diandudemo.unit.PopupWindowHelper;

public class FuDuJiActivity extends TitleActivity implements MediaPlayer.OnCompletionListener

{

	/**
	 * Popup content for the forward "更多" button, inflated once in initView and handed to a new
	 * PopupWindowHelper on each onForward.
	 */
	private View contentView;

	private LinearLayout layout_video_loading;// 加载视频时的遮罩

	public static final String TITLE = "title";
	public static final String URL = "url";

	private String palyloc2;

	// 播放本地视频
	private VideoView2 mVideoView1;

	/**
	 * Download target folder from DownloadManager; root of every findFiles and findAudio scan.
	 */
	private String path;

	private RelativeLayout rl_title;

	private FrameLayout rs_guangpan;

	private RelativeLayout rs_jindutiao;// 进度条总布局

	private TextView tv_currenttime;

	private TextView tv_totletime;

	private SeekBarPressure mediacontroller_seekbar;// 自定义进度条

	private RelativeLayout rs_kongzhiarea;// 下方控制区域

	private ImageButton btn_biaoji_A;// A点按钮

	private ImageView btn_kuaitui;// 快退按钮

	private ImageView btn_play;// 开始/暂停按钮

	private ImageView btn_kuaijin;// 快进按钮

	private LinearLayout ll_fudu;// 跟读复读对照线性布局

	private Button btn_fudu;// 复读按钮

	private Button btn_gendu;// 跟读按钮

	private Button btn_duibi;// 对比按钮

	private Button btn_quxiao;// 取消按钮

	private ImageView imv_guangpan;// 唱片圆形图
	private TextView title_name;
	private TextView tv_title_danyuan;
	private ImageView imv_shuatou;
	private ImageView imv_title;
	private TextView tv_help;

	/**
	 * Start of the span that btn_duibi replays. CancleAction and a restart after completion reset
	 * it to 0, and the rewind button moves it along with the playhead.
	 */
	private int biaojiA = 0;// A的标记点，默认为0（视频开始）

	/**
	 * Set by playVideo2 to NET_VIDEO when the path starts with "http:", otherwise to NATIVE_VIDEO.
	 */
	private int type;
	private final int NET_VIDEO = 274;
	private final int NATIVE_VIDEO = 275;
	/**
	 * Every timer started by repeatAToB and repeatAToB2 is appended here so that cancle() can stop
	 * them all; cancelling does not remove entries.
	 */
	ArrayList<CountDownTimer> arr_CountDownTimer = new ArrayList<CountDownTimer>();
	/**
	 * False while a drag is in progress (set in onProgressBefore, restored in onProgressAfter), so
	 * updateThread does not move the seekbar centre under the finger.
	 */
	private Boolean seekbarischang = true;
	/**
	 * True in normal play; set false once btn_fudu has started a loop, after which the end of a
	 * drag restarts the loop on the dragged range.
	 */
	private Boolean genDuMode = true;
	/**
	 * Gates btn_duibi: repeatAToB2 clears it while the original span plays and its timer sets it
	 * back, so taps during that playback are ignored.
	 */
	private boolean enablePlayRecord = true;
	/**
	 * Centre position from the latest drag; onPause overwrites it with the last polled position,
	 * and onResume seeks back to it when the file still exists.
	 */
	private int mProgress = 0;

	private MediaPlayer mediaPlayer;// 播放录音的player
	/**
	 * True from a btn_fudu tap until CancleAction; while set, play and pause taps keep the loop
	 * controls as they are.
	 */
	private Boolean isfudumode = false;
	private MyMediaRecorder mediaRecorder;

	/**
	 * Single recording file in the external storage root; each btn_gendu recording overwrites it
	 * and myplayer plays it back.
	 */
	private String recordFileLocal = Environment.getExternalStorageDirectory()
			.getPath().toString() + "/CambridgeYoungLearnersEnglish.amr";// 录音文件路径

	/**
	 * Audio file count saved in onPause; onResume treats 0 as nothing loaded before and simply
	 * loads the first file.
	 */
	private int LocFileSize = 2;// 获取的本地媒体文件的个数
	/**
	 * Set by onCompletion so that the next play tap clears the A mark.
	 */
	private Boolean mediaplayer_isCompletion = false;// 视频是否播放完

	private Context context;

	private DownloadManager downloadManager;

	/**
	 * Book folder name to its findAudio6 files; only folders with at least one such file are
	 * added.
	 */
	private Map<String, List<File>> dataset = new HashMap<String, List<File>>();
	/**
	 * Flat list of every audio file under path; PlaySelectAudio resolves chosen names to full
	 * paths through it.
	 */
	private List<File> tFiles = new ArrayList<File>();
	/**
	 * Name of the file currently loaded; onResume checks whether it survived a rescan.
	 */
	private String selectedAudio = "";
	private ExpandableListView lv;
	private MyExpandableListAdpater adapter;
	/**
	 * Assumed true before each rescan in onResume and cleared when a rescanned name contains
	 * selectedAudio.
	 */
	private boolean isdeleted = true;

	/**
	 * Book folders that have audio, in the order they were added to dataset; dialog group
	 * positions and showTitleName index into it.
	 */
	private List<File> bookIdFileFilter = new ArrayList<File>();

	private PopupWindowHelper mPopupWindowHelper;
	private List<File> bookIdFileList;
	/**
	 * Intent extra "F"; only "home" triggers the scan in initData. onPause sets it to "" to mark
	 * later resumes as returns.
	 */
	private String entry;

	private TextView tv_resourcemanager;

	private AudioFileManger fileManage;
	/**
	 * Latest position polled by updateThread; btn_fudu loops the 5 s that start here.
	 */
	private int current;
	/**
	 * Position at the moment btn_duibi is tapped; end of the comparison span.
	 */
	private int end;

	private String url = "http://help.example:9700/help/fudu_help.html";
	private BookDao bookDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fu_du_ji);
		context = getApplicationContext();
		setTitle("复读");
		showForwardText("更多", true);
		// initView must run before initData, because initData can call showTitleName or
		// noResourseStatu, which use the bound views.
		initView();
		initData();
		fitScreen();
		freshData();
	}

	@Override
	public void initView() {
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		imv_title = (ImageView) findViewById(R.id.imv_title);
		tv_title_danyuan = (TextView) findViewById(R.id.tv_title_danyuan);
		title_name = (TextView) findViewById(R.id.title_name);
		rs_guangpan = (FrameLayout) findViewById(R.id.rs_guangpan);
		imv_shuatou = (ImageView) findViewById(R.id.imv_shuatou);
		rs_jindutiao = (RelativeLayout) findViewById(R.id.rs_jindutiao);
		tv_currenttime = (TextView) findViewById(R.id.tv_currenttime);
		tv_totletime = (TextView) findViewById(R.id.tv_totletime);
		mediacontroller_seekbar = (SeekBarPressure) findViewById(R.id.mediacontroller_seekbar);
		rs_kongzhiarea = (RelativeLayout) findViewById(R.id.rs_kongzhiarea);
		btn_biaoji_A = (ImageButton) findViewById(R.id.btn_biaoji_A);
		btn_kuaitui = (ImageView) findViewById(R.id.btn_kuaitui);
		btn_play = (ImageView) findViewById(R.id.btn_play);
		btn_kuaijin = (ImageView) findViewById(R.id.btn_kuaijin);
		ll_fudu = (LinearLayout) findViewById(R.id.ll_fudu);
		btn_fudu = (Button) findViewById(R.id.btn_fudu);
		btn_gendu = (Button) findViewById(R.id.btn_gendu);
		btn_duibi = (Button) findViewById(R.id.btn_duibi);
		btn_quxiao = (Button) findViewById(R.id.btn_quxiao);
		layout_video_loading = (LinearLayout) findViewById(R.id.layout_video_loading);
		layout_video_loading.setVisibility(View.GONE);
		mVideoView1 = (VideoView2) findViewById(R.id.surface);
		imv_guangpan = (ImageView) findViewById(R.id.imv_guangpan);

		// Only inflated here; the popup window wrapping it is created in initPopuwinds when the
		// forward button is tapped.
		contentView = LayoutInflater.from(this).inflate(
				R.layout.gengduo_fudu, null);
		tv_resourcemanager = (TextView) contentView.findViewById(R.id.tv_resourcemanager);
		tv_help = (TextView) contentView.findViewById(R.id.tv_help);
		tv_resourcemanager.setOnClickListener(this);
		tv_help.setOnClickListener(this);
		// Mode buttons start disabled; a play tap or CancleAction enables them.
		btn_gendu.setEnabled(false);
		btn_fudu.setEnabled(false);
		btn_duibi.setEnabled(false);
		btn_quxiao.setEnabled(false);

		btn_duibi.setEnabled(false);
		title_name.setOnClickListener(this);
		tv_title_danyuan.setOnClickListener(this);
		imv_title.setOnClickListener(this);
		btn_kuaitui.setOnClickListener(this);
		btn_kuaijin.setOnClickListener(this);
		btn_play.setOnClickListener(this);
		btn_gendu.setOnClickListener(this);
		btn_fudu.setOnClickListener(this);
		btn_duibi.setOnClickListener(this);
		btn_quxiao.setOnClickListener(this);
		btn_biaoji_A.setOnClickListener(this);

		mediacontroller_seekbar
				.setOnSeekBarChangeListener(new com.jq.arenglish.widget.SeekBarPressure.OnSeekBarChangeListener() {

					// The drag callbacks arrive separately, so the latest values are kept here for
					// onProgressAfter to apply.
					public double progressLow;
					public double progressHigh;
					public double progressbiaojia;

					@Override
					public void onProgressBefore() {

						seekbarischang = false;
					}

					@Override
					public void onProgressChanged(
							SeekBarPressure seekBar,
							final double progressbiaojia1,
							final double progressLow1, final double progressCenter1,
							final double progressHigh1) {
						progressLow = progressLow1;
						progressHigh = progressHigh1;
						progressbiaojia = progressbiaojia1;
						// Treated as a playback position in ms, since onProgressAfter seeks
						// straight to it.
						mProgress = (int) progressCenter1;
						Log.i("onProgressChangedhf", progressLow + "/"
								+ progressCenter1 + "/" + progressHigh1 + "/"
								+ progressbiaojia);
					}

					@Override
					public void onProgressAfter() {
						mVideoView1.seekTo(mProgress);
						biaojiA = (int) progressbiaojia;// (int)progressbiaojia示的是被选中那个位置的真实播放进度，不是进度条的百分比 记录进度值

						mVideoView1.getCurrentPosition();
						Log.i("ceshihouhaukuai",
								"FuDuJiActivity progressLow=" + progressLow
										+ " progressHigh=" + progressHigh);
						// Writes the dragged values back so the bar keeps showing the chosen range
						// and marks.
						mediacontroller_seekbar.setProgressHigh(progressHigh);
						mediacontroller_seekbar.setProgressLow(progressLow);
						mediacontroller_seekbar.setProgressCenter(mProgress);
						mediacontroller_seekbar
								.setProgressbiaojia(progressbiaojia);
						seekbarischang = true;
						Log.i("onProgressAfter",
								"onProgressAfter genDuMode="
										+ String.valueOf(genDuMode));
						// Loop mode: old timers are cancelled and the loop restarts from the low
						// handle to the high handle plus 1000 ms. For example, low 10000 and high
						// 14000 seek to 10000, move the high handle to 15000 and run 5000 ms
						// rounds.
						if (genDuMode == false) {
							// 复读模式 选中拖动的位置

							cancle();
							try {
								mVideoView1.seekTo((int) progressLow);
								mediacontroller_seekbar
										.setProgressHigh(progressHigh + 1000);
								repeatAToB((int) progressLow,
										(int) (progressHigh + 1000), 200);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	private void initPopuwinds(View v) {
		// Rebuilt on every forward tap; the existing comment covers the outside-touch dismissal.
		mPopupWindowHelper = new PopupWindowHelper.PopupWindowBuilder(this)
				.setContentView(v).setSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
				.setFocusable(true).setOutsideTouchable(true).create();// 设置是否触碰外部区域 true
																		// 触碰以外区域popup就dissmiss

	}

	@Override
	public void initData() {
		bookDao = mDaoSession.getBookDao();
		mediaRecorder = new MyMediaRecorder(context);
		fileManage = new AudioFileManger();
		downloadManager = DownloadManager.getInstance(activity);
		// 获取下载路径
		path = downloadManager.getTargetFolder();
		 // Entries other than "home", "ar" included, skip the scan and leave the player empty.
		 entry = getIntent().getStringExtra("F");
		if(!entry.equals("ar")){
		
		 if (entry.equals("home")) {
			// findFiles picks the folders for the user's books. A folder is kept only if
			// findAudio6 finds files in it, and findAudio6 runs a second time to get the list that
			// is stored.
			bookIdFileList = AudioFileManger.findFiles(
					new File(path), getBookInfo());
			for (int i = 0; i < bookIdFileList.size(); i++) {
				if (AudioFileManger.findAudio6(
						bookIdFileList.get(i)).size() > 0) {
					dataset.put(bookIdFileList.get(i).getName(),
							AudioFileManger
									.findAudio6(bookIdFileList
											.get(i)));
					bookIdFileFilter.add(bookIdFileList.get(i));
				}
			}
			// Fills tFiles with every audio file under path, for name-to-path lookup.
			AudioFileManger.findAudio(tFiles, new File(path));

			// Loads the first available file, or disables the controls and offers to open the
			// download screen.
			if (dataset.size() > 0) {
				imv_title.setVisibility(View.VISIBLE);
				showTitleName(dataset, true);
			} else {
				noResourseStatu();
				noResoureDialog();
			}
		} 
		}
	}

	@Override
	protected void onForward(View forwardView) {
		super.onForward(forwardView);
		initPopuwinds(contentView);
		// Shows the popup below button_1 from the base title bar.
		mPopupWindowHelper.showAsDropDown(button_1);
	}

	private void fitScreen() {
		// Runs after initView because each view passed here must already be bound.
		smg.RelativeLayoutParams(rl_title, 0, 0, 60, 0, 0, 0);
		smg.RelativeLayoutParams(imv_title, 13, 23, 0, 0, 0, 0);
		smg.RelativeLayoutParams(rs_guangpan, 0, 0, 0, 0, 0, 0);
		smg.RelativeLayoutParams(tv_currenttime, 0, 0, 0, 76, 0, 0);
		smg.RelativeLayoutParams(tv_totletime, 0, 0, 0, 0, 76, 0);
		smg.RelativeLayoutParams(rs_kongzhiarea, 0, 0, 0, 0, 0, 40);
		smg.RelativeLayoutParams(btn_kuaijin, 0, 0, 0, 74, 0, 0);
		smg.RelativeLayoutParams(btn_biaoji_A, 0, 0, 30, 0, 0, 0);
		smg.RelativeLayoutParams(btn_kuaitui, 0, 0, 0, 0, 74, 0);
		smg.RelativeLayoutParams(ll_fudu, 0, 0, 0, 0, 0, 30);
		smg.LinearLayoutParams(btn_gendu, 0, 0, 0, 31, 0, 0);
		smg.LinearLayoutParams(btn_fudu, 0, 0, 0, 65, 0, 0);
		smg.LinearLayoutParams(btn_duibi, 0, 0, 0, 65, 0, 0);
		smg.LinearLayoutParams(btn_quxiao, 0, 0, 0, 65, 31, 0);
		smg.FragmentLayoutParams(imv_guangpan, 500, 500, 0, 0, 0, 0);
		smg.LinearLayoutParams(mediacontroller_seekbar, 0, 15, 0, 0, 0, 0);
		smg.RelativeLayoutParams(rs_jindutiao, 0, 0, 28, 0, 0, 0);
		smg.RelativeLayoutParams(imv_title, 63, 41, 0, 0, 0, 0);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// All three title views open the unit picker.
		case R.id.tv_title_danyuan:
		case R.id.imv_title:
		case R.id.title_name:
			selectUnitDialog();
			break;
		case R.id.btn_gendu:// 跟读
			btn_kuaitui.setEnabled(false);
			btn_kuaijin.setEnabled(false);
			Log.i("跟读",
					"waveCanvas" + String.valueOf(mediaRecorder == null));
			// 跟读 录音
			Toast.makeText(context, "录音中....", Toast.LENGTH_SHORT).show();
			// The video is paused before recording into recordFileLocal starts. btn_duibi is
			// enabled only here, so a comparison needs a recording first.
			pause();
			mediaRecorder.starRecording(recordFileLocal);
			btn_duibi.setEnabled(true);
			btn_fudu.setEnabled(false);
			break;

		case R.id.btn_fudu:// 复读

			btn_gendu.setEnabled(false);
			btn_duibi.setEnabled(false);
			btn_kuaitui.setEnabled(false);
			btn_kuaijin.setEnabled(false);
			// genDuMode is set true just before the check below, so the loop setup runs on every
			// tap. It ends false, so later drags reshape the loop.
			isfudumode = true;
			genDuMode = true;
			setNoResourceStatu(2);
			if (genDuMode == true) {
				// 复读模式 播放当前的5s
				mediacontroller_seekbar.setProgressLow(current);
				mediacontroller_seekbar.setProgressHigh(current + 5000);
				try {
					// For example, current 42000 loops 42000 to 47000 in 5000 ms rounds, starting
					// with a count of 200.
					repeatAToB(current, current + 5000, 200);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mediacontroller_seekbar.isGenDu = true;
				genDuMode = false;
			}

			break;
		// 对比
		case R.id.btn_duibi:
			// Ignored while a comparison is still playing the original.
			if (enablePlayRecord) {
				btn_gendu.setEnabled(false);
				if (mediaRecorder != null) {
					// Recording is stopped before playback so the file is complete.
					mediaRecorder.stopRecording();
				}
				btn_play.setImageResource(R.mipmap.fudu_kaishi_bt_2x);
				end = mVideoView1.getCurrentPosition();// 结束时间点
				try {
					// For example, A at 10000 and end at 16000 replay the video for 6000 ms, then
					// pause it and play the recording.
					repeatAToB2(biaojiA, end, 20);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.btn_quxiao:

			// Resets to normal mode and resumes the video, which CancleAction itself does not
			// start.
			CancleAction();
			start();
			break;
		case R.id.btn_play:
			if (isPlaying()) {
				pause();
				// Outside loop mode, pausing also disables the mode buttons and stops recording.
				if (isfudumode == false) {
					setPauseStatu();
				}
			} else {

				start();
				btn_fudu.setEnabled(true);
				btn_quxiao.setEnabled(true);
				// A play tap after completion restarts from a cleared A mark.
				if (mediaplayer_isCompletion) {
					mediacontroller_seekbar.setProgressbiaojia(0);
					biaojiA = 0;
					mediaplayer_isCompletion = false;
				}

				// Outside loop mode, each play tap resets to normal. It cancels timers, pauses any
				// recording playback, stops recording and enables follow and seek.
				if (isfudumode == false) {
					setNoResourceStatu(3);
					genDuMode = true;
					cancle();
					btn_play.setImageResource(R.mipmap.fudu_zantingi_bt_2x);
					mediacontroller_seekbar.isGenDu = false;
					btn_gendu.setEnabled(true);
					btn_kuaijin.setEnabled(true);
					btn_kuaitui.setEnabled(true);
					btn_duibi.setEnabled(false);
					if (mediaPlayer != null) {
						mediaPlayer.pause();
					}

					if (mediaRecorder != null) {
						mediaRecorder.stopRecording();
					}
					enablePlayRecord = true;
				}
			}
			break;
		case R.id.btn_kuaitui:
			// 快退
			if (mVideoView1 != null) {
				int num = mVideoView1.getCurrentPosition();
				// Clamped at 0, so 3200 seeks to 0 and 12000 seeks to 7000. The A mark moves with
				// it.
				if ((num - 5000) >= 0) {
					mVideoView1.seekTo(num - 5000);
					mediacontroller_seekbar.setProgressbiaojia(num - 5000);
					biaojiA = num - 5000;
				} else {
					mVideoView1.seekTo(0);
					mediacontroller_seekbar.setProgressbiaojia(0);
					biaojiA = 0;
				}
			}
			break;

		case R.id.btn_biaoji_A:
			/* 标记a */
			biaojiA = mVideoView1.getCurrentPosition();
			mediacontroller_seekbar.setProgressbiaojia(biaojiA);
			break;
		case R.id.btn_kuaijin:
			// 快进
			if (mVideoView1 != null) {
				int num = mVideoView1.getCurrentPosition();
				int nums = mVideoView1.getDuration();
				// Skipped when less than 5 s remain; the A mark is left unchanged.
				if ((num + 5000) <= nums) {
					mVideoView1.seekTo(num + 5000);
				}
			}

			break;
			case R.id.tv_help:
				// Opens the help page in WebViewActivity, passing the title and url extras.
				Intent intent2 = new Intent();
				intent2.putExtra("title", "复读使用帮助");
				intent2.putExtra("url", url);
				intent2.setClass(this, WebViewActivity.class);
				startActivity(intent2);
				break;
		case R.id.tv_resourcemanager:
			Intent intent = new Intent(activity, DownAudioActivity.class);
			startActivity(intent);
			break;

		}
	}

	/**
	 * Returns to normal mode. It stops timers, recording and recording playback, clears the A mark
	 * and enables every control except btn_duibi. The video is untouched, so callers start or
	 * pause it afterwards.
	 */
	public void CancleAction() {
		setNoResourceStatu(3);
		isfudumode = false;
		cancle();
		genDuMode = true;
		mediacontroller_seekbar.isGenDu = false;
		enablePlayRecord = true;
		btn_gendu.setEnabled(true);
		btn_fudu.setEnabled(true);
		btn_kuaitui.setEnabled(true);
		btn_kuaijin.setEnabled(true);
		btn_duibi.setEnabled(false);
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}

		if (mediaRecorder != null) {
			mediaRecorder.stopRecording();
		}
		mediacontroller_seekbar.setProgressbiaojia(0);
		biaojiA = 0;
	}

	private void playVideo2(String path) {
		// Only an "http:" prefix counts as network; anything else goes to setVideoPath.
		if (path.startsWith("http:")) {
			type = NET_VIDEO;
			mVideoView1.setVideoURI(Uri.parse(path), false);
		} else {
			type = NATIVE_VIDEO;
			mVideoView1.setVideoPath(path, false);
		}
		mVideoView1.setOnCompletionListener(this);
		mVideoView1.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
			}
		});
		// Hardware volume keys then control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Removing first keeps a single polling loop running.
		mHandler.removeCallbacks(updateThread);
		mHandler.post(updateThread);
	}

	/**
	 * Called on every poll, so the total follows the duration once it is known.
	 */
	public void setDuration(int duration) {
		mediacontroller_seekbar.setTotal(duration);
		tv_totletime.setText(ShowTime(duration));
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// After completion only the play button stays usable. The flag makes the next play clear
		// the A mark, and polling stops until start() posts it again.
		if (btn_play != null) {
			btn_play.setImageDrawable(getResources().getDrawable(
					R.mipmap.kaishi_bt_2x));
			btn_duibi.setEnabled(false);
			btn_fudu.setEnabled(false);
			btn_quxiao.setEnabled(false);
			btn_gendu.setEnabled(false);
			btn_kuaijin.setEnabled(false);
			btn_kuaitui.setEnabled(false);
			mediaplayer_isCompletion = true;
		}
		if (mHandler != null) {
			mHandler.removeCallbacks(updateThread);
		}

	}

	/**
	 * Created on the main thread during construction and used only to schedule updateThread;
	 * message 1 does nothing.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				break;
			}
		};
	};

	public String ShowTime(int time) {
		// Example: 754000 ms is 754 s, or 12 min 34 s, shown as "12:34". Minutes wrap at 60, so 1
		// h 2 min 3 s shows as "02:03".
		int secondtotle = time / 1000;
		int min = secondtotle / 60;
		int min1 = min % 60;
		int sec = secondtotle % 60;
		return String.format("%02d:%02d", min1, sec);
	}

	Runnable updateThread = new Runnable() {

		@Override
		public void run() {
			if (mVideoView1 != null) {
				setDuration(mVideoView1.getDuration());
				current = mVideoView1.getCurrentPosition();
				// Skips moving the seekbar centre while a drag is in progress.
				if (seekbarischang) {
					mediacontroller_seekbar.setProgressCenter(current);
				}
				tv_currenttime.setText(ShowTime(current));
			}
			mHandler.postDelayed(updateThread, 200);
		}
	};

	private boolean isPlaying() {
		return mVideoView1 != null && mVideoView1.isPlaying();
	}

	public void pause() {
		if (mVideoView1 != null) {
			// Leaves the icon unchanged when the video is already stopped.
			if (mVideoView1.isPlaying()) {
				mVideoView1.pause();
				btn_play.setImageDrawable(getResources().getDrawable(
						R.mipmap.kaishi_bt_2x));
			}
		}
	}

	public void pausely() {
		// Affects only the recording player, not the video.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		}

	}

	public void start() {
		if (mVideoView1 != null) {
			mVideoView1.start();
			btn_play.setImageDrawable(getResources().getDrawable(
					R.mipmap.zantingi_bt_2x));
			if (mHandler != null) {
				// Restarts polling without doubling it, since polling stops on completion.
				mHandler.removeCallbacks(updateThread);
				mHandler.post(updateThread);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onPause sets entry to "", so this rescan runs only on a return to the activity. It does not
		// run on the first resume after onCreate, because initData has already scanned.
		if (TextUtils.equals(entry, "")) {
			// Assumed deleted until a rescanned name contains selectedAudio; matching is by
			// substring.
			isdeleted = true;

			// Lists are rebuilt from scratch, so files added or removed in the download screen
			// show up.
			dataset.clear();
			tFiles.clear();
			if (bookIdFileList != null) {
				bookIdFileList.clear();
			}
			bookIdFileFilter.clear();
			bookIdFileList = AudioFileManger.findFiles(new File(path), getBookInfo());
			for (int i = 0; i < bookIdFileList.size(); i++) {
				if (AudioFileManger.findAudio6(
						bookIdFileList.get(i)).size() > 0) {
					dataset.put(bookIdFileList.get(i).getName(),
							AudioFileManger.findAudio6(bookIdFileList.get(i)));
					bookIdFileFilter.add(bookIdFileList.get(i));
				}
			}
			AudioFileManger.findAudio(tFiles, new File(path));

			for (File sfiles : tFiles) {

				// 当前选中的音频仍存在
				if (selectedAudio != null && !selectedAudio.equals("")
						&& sfiles.getName().contains(selectedAudio)) {
					isdeleted = false;
				}
			}
			if (dataset.size() > 0) {
				imv_title.setVisibility(View.VISIBLE);
				if (LocFileSize == 0) {
					showTitleName(dataset, false);
				} else {
					// If the file is gone, the first available file is loaded and the controls
					// reset. Otherwise the saved position is restored, along with the loop flag
					// when loop mode was on.
					if (isdeleted == true) {

						mediacontroller_seekbar.isGenDu = false;
						showTitleName(dataset, false);
						initVideoStatu();
					} else {
						mVideoView1.seekTo(mProgress);

						if (isfudumode) {
							mediacontroller_seekbar.isGenDu = true;
						}
					}
				}
			} else {
				// No audio left: labels are cleared, controls disabled and the download dialog
				// shown.
				tv_title_danyuan.setText(""); 
				title_name.setText("");
				noResourseStatu();
				noResoureDialog();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops both players, the recording and the mode buttons, then saves the state onResume
		// uses.
		pausely();
		pause();
		setPauseStatu();
		LocFileSize = tFiles.size();
		mProgress = current;
		entry="";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tFiles.clear();
		if (mHandler != null) {
			mHandler.removeCallbacks(updateThread);
		}
		// Pending repeat or comparison timers would seek and play after the players are gone.
		cancle();
		// Releases both players and nulls them, so later null checks skip them.
		releaseMediaPlayer();

		if (mediaRecorder != null) {
			mediaRecorder.onDestory();
		}
	}

	private void releaseMediaPlayer() {
		if (mVideoView1 != null) {
			mVideoView1.pause();
			mVideoView1.release();
			mVideoView1 = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public void showTitleName(Map<String, List<File>> dataset,
			Boolean showDialog) {
		// Loads the first file, in paixu order, of the first folder that has files. It also sets
		// the book and unit labels and enables play and seek.
		for (int i = 0; i < dataset.size(); i++) {
			List<File> files = dataset
					.get(bookIdFileFilter.get(i).getName());// 获取对应当前name的list集合的文件
			// The sorted first name must also appear in tFiles for PlaySelectAudio to find and
			// play it.
			List<String> pxfiles = AudioFileManger.paixu(files);
			if (files.size() > 0) {
				setNoResourceStatu(4);
				Log.i("testtest", bookIdFileFilter.get(i).getName());
				tv_title_danyuan.setText(getBookname(bookIdFileFilter.get(i).getName()));
				title_name.setText(fileManage
						.getUnitNumber_Name(pxfiles.get(0)));
				selectedAudio = pxfiles.get(0);
				PlaySelectAudio(pxfiles.get(0));
				break;
			}
		}
	}

	/**
	 * Codes: 1 no resource, 2 loop mode hides the A button and marking, 3 normal shows them, 4
	 * loaded also enables play and seek. Other values do nothing.
	 */
	public void setNoResourceStatu(int i) {
		switch (i) {
		case 1:// 没有资源的状态
			btn_play.setEnabled(false);
			btn_biaoji_A.setVisibility(View.GONE);
			btn_kuaitui.setEnabled(false);
			btn_kuaijin.setEnabled(false);
			mediacontroller_seekbar.isBiaJi = false;
			break;
		case 2:
			btn_biaoji_A.setVisibility(View.GONE);
			mediacontroller_seekbar.isBiaJi = false;
			break;
		case 3:
			btn_biaoji_A.setVisibility(View.VISIBLE);
			mediacontroller_seekbar.isBiaJi = true;
			break;
		case 4:
			btn_play.setEnabled(true);
			btn_biaoji_A.setVisibility(View.VISIBLE);
			btn_kuaitui.setEnabled(true);
			btn_kuaijin.setEnabled(true);
			mediacontroller_seekbar.isBiaJi = true;
			break;

		}

	}

	public void setPauseStatu() {
		// The play button stays enabled so the user can resume.
		btn_gendu.setEnabled(false);
		btn_fudu.setEnabled(false);
		btn_duibi.setEnabled(false);
		btn_quxiao.setEnabled(false);
		if (mediaRecorder != null) {
			mediaRecorder.stopRecording();
		}

	}

	private void noResoureDialog() {
		AlertDialog dialog_a = new MyDiaBuilder(this)
				.setMessage("暂无资源展示,是否下载资源？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Returning from DownAudioActivity resumes this activity with entry blank,
						// so the folder is rescanned.
						Intent intent = new Intent(activity,
								DownAudioActivity.class);
						startActivity(intent);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
		dialog_a.show();
	}

	public void noResourseStatu() {
		imv_title.setVisibility(View.GONE);
		btn_play.setEnabled(false);
		btn_biaoji_A.setVisibility(View.GONE);
		btn_kuaitui.setEnabled(false);
		btn_kuaijin.setEnabled(false);
		btn_gendu.setEnabled(false);
		btn_fudu.setEnabled(false);
		btn_duibi.setEnabled(false);
		btn_quxiao.setEnabled(false);
		mediacontroller_seekbar.isBiaJi = false;
		// Also cancels any running loop or comparison timers.
		cancle();
		mediacontroller_seekbar.isGenDu = false;
	}

	public void PlaySelectAudio(String filename) {

		// Names must match exactly; with no match nothing plays, and with several matches the last
		// one is loaded.
		for (int i = 0; i < tFiles.size(); i++) {
			if (tFiles.get(i).getName().equals(filename)) {
				playVideo2(tFiles.get(i).getAbsolutePath());
			}
		}
	}

	public void selectUnitDialog() {
		View viewDialog = LayoutInflater.from(this).inflate(
				R.layout.dialog, null);
		lv = (ExpandableListView) viewDialog
				.findViewById(R.id.expandablelistview);
		lv.setGroupIndicator(null);
		// A new adapter over the current dataset is built each time, so the list reflects the last
		// scan.
		adapter = new MyExpandableListAdpater(bookIdFileFilter, dataset,bookDao , mUser, context);
		lv.setAdapter(adapter);
		final AlertDialog dialog_a = new MyDiaBuilder(this).setMessage("音频资源列表")
				.setView(viewDialog)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
		dialog_a.show();
		lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView expandableListView,
					View view, int parentp, int childp, long l) {
				// childp indexes the paixu order, so it matches the tapped row only if the adapter
				// lists children in that order.
				String bookid = bookIdFileFilter.get(parentp).getName();
				List<File> files = dataset.get(bookid);
				List<String> pxfiles = AudioFileManger.paixu(files);
				tv_title_danyuan.setText(getBookname(bookid));
				title_name.setText(fileManage.getUnitNumber_Name(pxfiles
								.get(childp)));
				selectedAudio = pxfiles.get(childp);
				PlaySelectAudio(selectedAudio);
				// The new file is left paused, with only play usable.
				initVideoStatu();
				dialog_a.cancel();
				return true;
			}

		});
	}

	private void repeatAToB(final int startPos, final int endPos,
			final int repeatTimes) throws Exception {
		
		// Seeks and runs a wall-clock timer of endPos minus startPos ms. Each finish seeks back
		// and schedules the next round with one fewer. The round scheduled with a count of 1 is
		// followed at once by CancleAction, which cancels it, so a count of 200 completes 199
		// rounds and then returns to normal play.
		mVideoView1.seekTo(startPos);
		Log.i("repeatAToB数据", startPos + "=" + endPos + "itmes="
				+ repeatTimes);
		CountDownTimer cntr_aCounter = new CountDownTimer(endPos - startPos,
				1000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				if (repeatTimes - 1 > 0) {
					try {
						repeatAToB(startPos, endPos, repeatTimes - 1);
						if (repeatTimes - 1 == 1) {
							CancleAction();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					mediacontroller_seekbar.isGenDu = false;
				}

			}
		};
		cntr_aCounter.start();
		arr_CountDownTimer.add(cntr_aCounter);
	}

	private void repeatAToB2(final int startPos, final int endPos,
			final int repeatTimes) throws Exception {
		
		// Plays the original from the A mark once. When the span's time has passed, the video is
		// paused and the recording is played. A count above 1 is needed for the recording step,
		// and no further round is scheduled.
		mVideoView1.seekTo(startPos);
		start();
		Toast.makeText(context, "播放原声", Toast.LENGTH_SHORT).show();
		enablePlayRecord = false;

		Log.i("repeatAToB2", "startPos=" + ShowTime(startPos) + "endPos="
				+ ShowTime(endPos));
		CountDownTimer cntr_aCounter = new CountDownTimer(endPos - startPos,
				1000) {
			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {
				enablePlayRecord = true;
				Log.i("repeatAToB2", "onFinish");
				if (repeatTimes - 1 > 0) {
					try {
						// 暂停原声 播放录音
						pause();
						myplayer(recordFileLocal);
						Toast.makeText(context, "播放录音", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		cntr_aCounter.start();
		arr_CountDownTimer.add(cntr_aCounter);
	}

	public void cancle() {
		// Cancelled timers never call onFinish, which also stops the recursive loop.
		for (int i = 0; i < arr_CountDownTimer.size(); i++) {
			arr_CountDownTimer.get(i).cancel();
		}
	}

	public void myplayer(String pathString) {
		// The previous player is released first. prepare() blocks, and after an IOException the
		// new player exists but is not started.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mediaPlayer.setDataSource(pathString);
			mediaPlayer.prepare(); // 缓冲
			mediaPlayer.start(); // 开始或恢复播放
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void initVideoStatu() {

		// CancleAction enables the buttons, and the lines below disable them again, so only play
		// works until it is tapped.
		CancleAction();
		pause();
		btn_duibi.setEnabled(false);
		btn_fudu.setEnabled(false);
		btn_quxiao.setEnabled(false);
		btn_gendu.setEnabled(false);
		btn_kuaijin.setEnabled(false);
		btn_kuaitui.setEnabled(false);
		btn_play.setImageResource(R.mipmap.fudu_kaishi_bt_2x);
	}

	public String getBookname(String bookid) {
		// Matches the folder name as the book's BSid for the current user. Returns the first
		// match's name, or "" when none is found.
		Query<Book> query = bookDao
				.queryBuilder()
				.where(BookDao.Properties.UId.eq(mUser.getId()),
						BookDao.Properties.BSid.eq(bookid)).build();
		List<Book> books = query.list();
		if (books.size() >= 1) {
			return books.get(0).getBName();
		} else {
			return "";
		}
	}

	public List<Book> getBookInfo() {
		// Keeps the user's books whose role is one of the comma-separated user roles, skipping
		// books already added. For example, roles "a,b" keep only books with role a or b.
		Query<Book> query = bookDao
				.queryBuilder()
				.where(BookDao.Properties.UId.eq(mUser.getId())).build();
		List<Book> roleList = new ArrayList<Book>();
		String[] rs = mUser.getRole().split(",");
		List<Book> temp_list = query.list();
		for (int i = 0; i < temp_list.size(); i++) {
			Book bean = temp_list.get(i);
			boolean is_ok = false;
			if (rs.length > 0) {
				for (String r : rs) {
					if (TextUtils.equals(r, bean.getRole())) {
						is_ok = true;
						break;
					}
				}
			}
			if (is_ok) {
				if (!roleList.contains(bean)) {
					roleList.add(bean);
				}
			}
		}
		return roleList;
	}
}
