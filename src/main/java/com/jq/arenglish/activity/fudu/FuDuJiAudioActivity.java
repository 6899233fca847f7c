/*
 * Plays one downloaded lesson audio file through a video view, with a pressure seek bar, a lyric
 * view for files that have lyrics, and three practice modes: repeating a span, recording the
 * user's voice, and comparing that recording with the original. initData and onResume scan the
 * download folder through AudioFileManger, keep only the user's books whose role matches, and
 * build a three-level list that showTitleName and the tree dialog use to choose an audio file and
 * its lyric file. A 200 ms runnable keeps the seek bar, lyric line and time labels in step with
 * playback. Repeat and compare run on CountDownTimers kept in arr_CountDownTimer, so cancle() can
 * stop them all. Which buttons are enabled is the state shared between modes: setNoResourceStatu,
 * playAudio, CancleAction, setPauseStatu, initVideoStatu and onCompletion each set it, and sharing
 * uploads a screenshot plus the recording through FuDuShareControl, whose results arrive on
 * share_handler.
 */
package com.jq.arenglish.activity.fudu;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jq.arenglish.R;
import com.jq.arenglish.activity.ar.DownAudioActivity;
import com.jq.arenglish.activity.base.TitleActivity;
import com.jq.arenglish.activity.home.WebViewActivity;
import com.jq.arenglish.adapter.MyExpandableListAdpater;
import com.jq.arenglish.adapter.SimpleTreeAdapter;
import com.jq.arenglish.bean.Book;
import com.jq.arenglish.bean.ShareBean;
import com.jq.arenglish.bean.fudu.FileBean;
import com.jq.arenglish.bean.fudu.FileListBean;
import com.jq.arenglish.config.Config;
import com.jq.arenglish.control.FuDuShareControl;
import com.jq.arenglish.dao.BookDao;
import com.jq.arenglish.lrc.LrcView;
import com.jq.arenglish.threeview.Node;
import com.jq.arenglish.threeview.TreeListViewAdapter;
import com.jq.arenglish.utils.CutPhoneUtil;
import com.jq.arenglish.widget.MyDiaBuilder;
import com.jq.arenglish.widget.SeekBarPressure;
import com.jq.arenglish.widget.VideoView2;
import com.jq.arenglish.wxapi.WxShareUtils;
import com.tools.httputils.download.download.DownloadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.Query;

import ellevel.diandudemo.unit.PopupWindowHelper;

public class FuDuJiAudioActivity extends TitleActivity implements MediaPlayer.OnCompletionListener {

    public static final String TITLE = "title";
    public static final String URL = "url";
    /**
     * Mark A position in milliseconds, the start of compare playback (repeatAToB2 runs from here
     * to the current position). The mark button, rewind and seek-bar release set it; completion
     * and CancleAction reset it to 0.
     */
    private int biaojiA = 0;
    private VideoView2 mVideoView1;
    private RelativeLayout rs_kongzhiarea;
    private LinearLayout layout_video_loading;
    private ImageButton btn_biaoji_A;
    private ImageView imv_guangpan;
    private ImageView btn_kuaitui, btn_play, btn_kuaijin;
    private SeekBarPressure mediacontroller_seekbar;
    private TextView tv_currenttime, tv_totletime;
    private RelativeLayout rs_jindutiao;
    private Button btn_fudu, btn_gendu, btn_duibi, btn_quxiao, btn_share;
    private LinearLayout ll_fudu;
    /* 判断视频的源 */
    private final int NET_VIDEO = 0x112;
    private final int NATIVE_VIDEO = 0x113;
    /**
     * Every timer started by repeatAToB and repeatAToB2 is added here. cancle() cancels each entry
     * without removing it, and cancelling a timer that has already finished has no effect.
     */
    ArrayList<CountDownTimer> arr_CountDownTimer = new ArrayList<CountDownTimer>();
    private AudioFileManger fileManage;
    /**
     * False while the user drags the seek bar, so updateThread does not move the center thumb
     * under the finger; onProgressAfter sets it back to true.
     */
    private Boolean seekbarischang = true;
    /**
     * True in normal play. btn_fudu clears it after the repeat loop starts, and from then on each
     * seek-bar release restarts the loop over the newly dragged range.
     */
    private Boolean genDuMode = true;
    private LrcView lrcView;
    /**
     * Cleared while a comparison timer runs, so btn_duibi does nothing until that timer's onFinish
     * sets it again.
     */
    private boolean enablePlayRecord = true;
    /**
     * Last position sampled by updateThread. btn_fudu takes it as the start of the 5 second repeat
     * span, and onPause copies it into mProgress.
     */
    private int current;
    private int end;
    /**
     * Center thumb value during a drag, and also the position that onResume seeks back to after
     * onPause has stored current here.
     */
    private int mProgress = 0;
    /**
     * True from a btn_fudu press until CancleAction. While it is set, playAudio keeps the repeat
     * state and a pause does not call setPauseStatu.
     */
    private Boolean isfudumode = false;
    /**
     * One fixed recording file in the external storage root. Each recording overwrites it, and
     * comparison playback and sharing both read it.
     */
    private String recordFileLocal = Environment.getExternalStorageDirectory().getPath().toString() + "/CambridgeYoungLearnersEnglish.mp3";
    private Context context;
    private MyMediaRecorder mediaRecorder;
    /**
     * Number of audio files found at the last onPause. The starting value is nonzero, so the first
     * rescan in onResume goes through the deleted-file check instead of the zero-count branch.
     */
    private int LocFileSize = 2;
    /**
     * Set by onCompletion, so the next playAudio clears mark A before playing again.
     */
    private Boolean mediaplayer_isCompletion = false;
    private MediaPlayer mediaPlayer;
    /**
     * Book folder name mapped to its audio files from findAudio6. Only folders with at least one
     * file are put here; selectUnitDialog shows this map, and its size decides whether any
     * resource exists.
     */
    private Map<String, List<File>> dataset = new HashMap<String, List<File>>();
    /**
     * Every audio file under path. onResume checks this list to see whether selectedAudio still
     * exists.
     */
    private List<File> tFiles = new ArrayList<>();
    /**
     * File name, without folder, of the audio now loaded; onResume matches it against tFiles by
     * substring.
     */
    private String selectedAudio = "";
    private TextView title_name;
    private ExpandableListView lv;
    private MyExpandableListAdpater adapter;
    private BookDao bookDao;
    /**
     * onResume sets this to true and clears it once a file in tFiles still contains selectedAudio
     * in its name.
     */
    private boolean isdeleted = true;
    private DownloadManager downloadManager;
    private String path;
    private String bookTitle;
    private TextView tv_title_danyuan;
    private TextView tv_help;
    private View contentView;
    private PopupWindowHelper mPopupWindowHelper;
    private ImageView imv_title;
    private TextView tv_resourcemanager;

    /**
     * Book folders that have audio, in the same order as the keys added to dataset; handed to the
     * expandable list adapter.
     */
    private List<File> bookIdFileFilter = new ArrayList<File>();
    private List<File> bookIdFileList;
    /**
     * Flat list of all three folder levels, linked by _id and parentId. showTitleName and the tree
     * click handler walk it to find the book and unit titles.
     */
    private List<FileListBean> allFileList;
    private List<FileListBean> bookThreeFileList;
    private List<FileListBean> bookTwoFileList;
    private List<FileListBean> bookFileList;
    private RelativeLayout rl_title;
    private FrameLayout rs_guangpan;
    private ImageView imv_shuatou;
    private String url = "http://server.example:9700/jianqiao_help/fudu_help.html";
    private String entry, palyloc2;
    private int type;
    private TreeListViewAdapter mAdapter;
    /**
     * The same entries as allFileList, as FileBean objects for the tree adapter; ergodicFiles
     * fills both lists in the same pass so their ids match.
     */
    private List<FileBean> allBookList;
    private ListView mTree;
    private String shareTuBiao = "/admin/jianqiao/images/fudu.png";
    private String unitTitle = "";
    private String cut_path;
    /**
     * Explanation shown by initPermissionDialog before the recording and storage permissions are
     * requested.
     */
    private String disArgreen = "        您好,使用复读机功能时“剑桥少儿英语”需要申请录制音频和访问您设备上的文件权限:" + "\n\n" + "        使用“跟读”功能时“剑桥少儿英语”会录制用户口语发音保存到您的设备上；使用“对比”时“剑桥少儿英语”会将用户发音和原音进行对比播放；使用“分享”功能时您可以将您的的录制音频分享给您的微信好友或者发布在朋友圈。如果不同意授权,将无法使用复读机“跟读”，“对比”，“分享”功能。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fu_du_ji2);
        context = getApplicationContext();
        setTitle("复读");
        showForwardText("更多", true);
        // initView must run first because initData may already call showTitleName or
        // noResourseStatu, and both touch the views.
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
        btn_share = (Button) findViewById(R.id.btn_share);
        layout_video_loading = (LinearLayout) findViewById(R.id.layout_video_loading);
        layout_video_loading.setVisibility(View.GONE);
        mVideoView1 = (VideoView2) findViewById(R.id.surface);
        imv_guangpan = (ImageView) findViewById(R.id.imv_guangpan);
        lrcView = (LrcView) findViewById(R.id.lrc_view);

        // The popup content for the forward button is inflated once here; initPopuwinds wraps this
        // same view in a new popup each time.
        contentView = LayoutInflater.from(this).inflate(R.layout.gengduo_fudu, null);
        tv_resourcemanager = (TextView) contentView.findViewById(R.id.tv_resourcemanager);
        tv_help = (TextView) contentView.findViewById(R.id.tv_help);
        tv_resourcemanager.setOnClickListener(this);
        tv_help.setOnClickListener(this);

        // All practice buttons start disabled; playAudio enables them once playback begins.
        btn_gendu.setEnabled(false);
        btn_fudu.setEnabled(false);
        btn_duibi.setEnabled(false);
        btn_quxiao.setEnabled(false);
        btn_duibi.setEnabled(false);
        btn_share.setEnabled(false);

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
        btn_share.setOnClickListener(this);
        btn_biaoji_A.setOnClickListener(this);

        // Dragging the lyrics and tapping play seeks the player to that line's time and resumes
        // normal playback.
        lrcView.setDraggable(true, new LrcView.OnPlayClickListener() {
            @Override
            public boolean onPlayClick(long time) {
                mVideoView1.seekTo((int) time);
                playAudio();
                return true;
            }
        });

        // The seek bar reports four values: the mark (biaojia), the low and high ends of the
        // repeat range, and the center playhead.
        mediacontroller_seekbar.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
            public double progressbiaojia;
            public double progressHigh;
            public double progressLow;

            @Override
            public void onProgressBefore() {
                seekbarischang = false;
            }

            @Override
            public void onProgressChanged(SeekBarPressure seekBarPressure, double progressbiaojia, double progressLow, double progressCenter, double progressHigh) {
                this.progressLow = progressLow;
                this.progressHigh = progressHigh;
                this.progressbiaojia = progressbiaojia;
                mProgress = (int) progressCenter;
                Log.i("onProgressChangedhf", progressLow + "/" + progressCenter + "/" + progressHigh + "/" + progressbiaojia);
            }

            @Override
            public void onProgressAfter() {
                // On release the player seeks to the dragged playhead, mark A takes the dragged
                // mark, all four thumbs are written back, and position updates resume.
                mVideoView1.seekTo(mProgress);
                biaojiA = (int) progressbiaojia;
                mVideoView1.getCurrentPosition();
                Log.i("ceshihouhaukuai", "FuDuJiActivity progressLow=" + progressLow + " progressHigh=" + progressHigh);
                mediacontroller_seekbar.setProgressHigh(progressHigh);
                mediacontroller_seekbar.setProgressLow(progressLow);
                mediacontroller_seekbar.setProgressCenter(mProgress);
                mediacontroller_seekbar.setProgressbiaojia(progressbiaojia);
                seekbarischang = true;
                Log.i("onProgressAfter", "onProgressAfter genDuMode=" + String.valueOf(genDuMode));
                // In repeat mode, releasing the bar cancels the running loop and starts a new one
                // from low to high plus 1000 ms, repeated up to 200 times. For example low 3000
                // and high 8000 give a 3000 to 9000 span, timed as 6000 ms.
                if (genDuMode == false) {
                    cancle();
                    try {
                        mVideoView1.seekTo((int) progressLow);
                        mediacontroller_seekbar.setProgressHigh(progressHigh + 1000);
                        repeatAToB((int) progressLow, (int) (progressHigh + 1000), 200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    private void initPopuwinds(View v) {
        // Built again on every forward press from the same content view; it sizes to its content
        // and closes on an outside touch.
        mPopupWindowHelper = new PopupWindowHelper.PopupWindowBuilder(this)
                .setContentView(v)
                .setSize(WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT)
                .setFocusable(true)
                .setOutsideTouchable(true)
                .create();
    }

    @Override
    public void initData() {
        // The share control reports back through share_handler, so upload results are handled in
        // its handleMessage on the main thread.
        fuduShareControl = new FuDuShareControl(share_handler, context);
        bookDao = mDaoSession.getBookDao();
        mediaRecorder = new MyMediaRecorder(context);
        fileManage = new AudioFileManger();
        downloadManager = DownloadManager.getInstance(activity);
        path = downloadManager.getTargetFolder();
        // AudioFileManger.findFilesTitle joins folder and name by concatenation
        if (!path.endsWith("/")) {
            path += "/";
        }
        entry = getIntent().getStringExtra("F");
        // The "ar" entry loads nothing here. Only "home" scans storage. entry must not be null, or
        // equals throws.
        if (entry.equals("ar")) {

        } else {
            if (entry.equals("home")) {
                ergodicFiles();
                // findAudio6 runs twice per folder, once to test for files and once to store them;
                // only folders with audio reach dataset and bookIdFileFilter.
                bookIdFileList = AudioFileManger.findFiles(new File(path), getBookInfo());
                for (int i = 0; i < bookIdFileList.size(); i++) {
                    if (AudioFileManger.findAudio6(bookIdFileList.get(i)).size() > 0) {
                        dataset.put(bookIdFileList.get(i).getName(), AudioFileManger.findAudio6(bookIdFileList.get(i)));
                        bookIdFileFilter.add(bookIdFileList.get(i));
                    }
                }
                AudioFileManger.findAudio(tFiles, new File(path));
                // With any audio found, the first unit is loaded without autoplay; otherwise the
                // screen enters the no-resource state and offers the download screen.
                if (dataset.size() > 0) {
                    imv_title.setVisibility(View.VISIBLE);
                    showTitleName(allFileList, true);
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
        // A new popup is created on each press and dropped below button_1, which the base activity
        // provides.
        initPopuwinds(contentView);
        mPopupWindowHelper.showAsDropDown(button_1);
    }

    private void fitScreen() {
        smg.RelativeLayoutParams(rl_title, 0, 0, 60, 0, 0, 0);
        smg.RelativeLayoutParams(imv_title, 13, 23, 0, 0, 0, 0);
        smg.RelativeLayoutParams(rs_guangpan, 0, 0, 30, 0, 0, 0);
        smg.RelativeLayoutParams(tv_currenttime, 0, 0, 0, 76, 0, 0);
        smg.RelativeLayoutParams(tv_totletime, 0, 0, 0, 0, 76, 0);
        smg.RelativeLayoutParams(rs_kongzhiarea, 0, 0, 0, 0, 0, 40);
        smg.RelativeLayoutParams(btn_kuaijin, 0, 0, 0, 74, 0, 0);
        smg.RelativeLayoutParams(btn_biaoji_A, 0, 0, 30, 0, 0, 0);
        smg.RelativeLayoutParams(btn_kuaitui, 0, 0, 0, 0, 74, 0);
        smg.RelativeLayoutParams(ll_fudu, 0, 0, 0, 20, 20, 30);
        smg.LinearLayoutParams(btn_gendu, 0, 0, 0, 0, 0, 0);
        smg.LinearLayoutParams(btn_fudu, 0, 0, 0, 0, 0, 0);
        smg.LinearLayoutParams(btn_duibi, 0, 0, 0, 0, 0, 0);
        smg.LinearLayoutParams(btn_quxiao, 0, 0, 0, 0, 0, 0);
        smg.FragmentLayoutParams(imv_guangpan, 500, 500, 0, 0, 0, 0);
        smg.FragmentLayoutParams(lrcView, 0, 500, 0, 0, 0, 0);
        smg.LinearLayoutParams(mediacontroller_seekbar, 0, 15, 0, 0, 0, 0);
        smg.RelativeLayoutParams(rs_jindutiao, 0, 0, 28, 0, 0, 0);
        smg.RelativeLayoutParams(imv_title, 63, 41, 0, 0, 0, 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_title_danyuan:
            case R.id.imv_title:
            case R.id.title_name:
                selectUnitPartDialog();
                break;
            case R.id.btn_gendu:
                // Recording needs the microphone and both storage permissions; without them the
                // explanation dialog offers to request them.
                if (checkPermissions(new String[]{Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE})) {
                    btn_kuaitui.setEnabled(false);
                    btn_kuaijin.setEnabled(false);
                    Log.i("跟读", "waveCanvas" + (mediaRecorder == null));
                    Toast.makeText(context, "录音中....", Toast.LENGTH_SHORT).show();
                    // Playback is paused before recording starts. The recording overwrites
                    // recordFileLocal; compare becomes available and repeat is locked until the
                    // mode is reset.
                    pause();
                    mediaRecorder.starRecording(recordFileLocal);
                    btn_duibi.setEnabled(true);
                    btn_fudu.setEnabled(false);
                } else {
                    initPermissionDialog();
                }
                break;
            case R.id.btn_fudu:
                btn_gendu.setEnabled(false);
                btn_duibi.setEnabled(false);
                btn_kuaitui.setEnabled(false);
                btn_kuaijin.setEnabled(false);
                // genDuMode is set to true just before the check, so the branch always runs: a 5
                // second span from the current position is repeated up to 200 times. For example
                // current 12000 gives the range 12000 to 17000. Afterwards genDuMode is false, so
                // seek-bar releases rebuild the loop.
                isfudumode = true;
                genDuMode = true;
                setNoResourceStatu(2);
                if (genDuMode) {
                    mediacontroller_seekbar.setProgressLow(current);
                    mediacontroller_seekbar.setProgressHigh(current + 5000);
                    try {
                        repeatAToB(current, (current + 5000), 200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mediacontroller_seekbar.isGenDu = true;
                    genDuMode = false;
                }
                break;
            case R.id.btn_duibi:
                // Stops the recording, then plays the original from mark A to the current position
                // and after that the recording. For example mark 4000 and position 10000 give a
                // 6000 ms timer before the recording plays.
                if (enablePlayRecord) {
                    btn_gendu.setEnabled(false);
                    if (mediaRecorder != null) {
                        mediaRecorder.stopRecording();
                    }
                    btn_play.setImageResource(R.mipmap.fudu_kaishi_bt_2x);
                    end = mVideoView1.getCurrentPosition();
                    try {
                        repeatAToB2(biaojiA, end, 20);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    btn_share.setEnabled(true);
                }
                break;
            case R.id.btn_quxiao:
                // CancleAction does not resume playback by itself, so start() follows.
                CancleAction();
                start();
                break;
            case R.id.btn_share:
                // The screenshot path is kept in cut_path so share_handler can delete the file
                // once the share finishes.
                cut_path = cutPhoneUtil.saveToSD(cutPhoneUtil.activityShot(this));
                if (Config.checkNet(context)) {
                    showDialog("请稍等...");
                    fuduShareControl.submit(mUser.getId(), mUser.getLogin_id(), "", cut_path, recordFileLocal, bookTitle + " " + unitTitle);
                } else {
                    Config.tipNet(context);
                }
                break;
            case R.id.btn_play:
                // Outside repeat mode, pausing also disables the practice buttons and stops any
                // recording through setPauseStatu.
                if (isPlaying() == true) {
                    pause();
                    if (!isfudumode) {
                        setPauseStatu();
                    }
                } else {
                    playAudio();
                }
                break;

            //快退5秒
            case R.id.btn_kuaitui:
                if (mVideoView1 != null) {
                    int num = mVideoView1.getCurrentPosition();
                    // Rewind clamps at zero and moves mark A with the playhead; for example
                    // position 3000 goes to 0 and the mark becomes 0.
                    if (num - 5000 >= 0) {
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
                // Marks the current position as the start point for the next comparison.
                biaojiA = mVideoView1.getCurrentPosition();
                mediacontroller_seekbar.setProgressbiaojia(biaojiA);
                break;
            //快进5秒
            case R.id.btn_kuaijin:
                if (mVideoView1 != null) {
                    int num = mVideoView1.getCurrentPosition();
                    int nums = mVideoView1.getDuration();
                    // Fast forward happens only if a full 5 seconds remain; with duration 60000
                    // and position 57000 nothing moves. Mark A is left unchanged.
                    if (num + 5000 <= nums) {
                        mVideoView1.seekTo(num + 5000);
                    }
                }
                break;
            case R.id.tv_help:
                // Opens the help page in WebViewActivity, passing the title and address under the
                // TITLE and URL keys.
                Intent intent2 = new Intent();
                intent2.putExtra(TITLE, "复读使用帮助");
                intent2.putExtra(URL, url);
                intent2.setClass(this, WebViewActivity.class);
                startActivity(intent2);
                break;
            case R.id.tv_resourcemanager:
                Intent intent = new Intent(activity, DownAudioActivity.class);
                startActivity(intent);
                break;
        }
    }

    public void playAudio() {
        // Starting also re-posts updateThread; repeat and cancel become available from the first
        // play onward.
        start();
        btn_fudu.setEnabled(true);
        btn_quxiao.setEnabled(true);
        // After a completed run, the mark returns to the start so a new comparison begins at 0.
        if (mediaplayer_isCompletion) {
            mediacontroller_seekbar.setProgressbiaojia(0);
            biaojiA = 0;
            mediaplayer_isCompletion = false;
        }
        //重新开始播放
        if (!isfudumode) {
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

    /**
     * Leaves repeat and compare modes: cancels every timer, stops the comparison player and
     * recorder, restores normal buttons and clears mark A to 0. Playback state is left as it is,
     * so callers resume or pause it themselves.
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
        // Any path starting with "http:" is loaded as a URI, and anything else as a local file
        // path.
        if (path.startsWith("http:")) {
            type = NET_VIDEO;
            mVideoView1.setVideoURI(Uri.parse(path), false);
        } else {
            type = NATIVE_VIDEO;
            mVideoView1.setVideoPath(path, false);
        }
        // The activity itself handles completion, which stops polling and disables the practice
        // buttons.
        mVideoView1.setOnCompletionListener(this);
        mVideoView1.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

            }

        });
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The pending runnable is removed before posting so only one 200 ms update chain runs.
        mHandler.removeCallbacks(updateThread);
        mHandler.post(updateThread);
    }

    public void setDuration(int duration) {
        // The duration is pushed to the seek bar and label on every poll, because it is read again
        // from the view each time.
        mediacontroller_seekbar.setTotal(duration);
        tv_totletime.setText(ShowTime(duration));
    }

    /**
     * No message does any work here; this handler only runs updateThread on the main thread.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == 0x01) {
            }

        }
    };

    /**
     * Polls the player every 200 ms to update the duration, current position, lyric highlight and
     * time labels. onCompletion and onDestroy remove it. start() and playVideo2() post it again,
     * removing the pending one first so only one chain runs.
     */
    Runnable updateThread = new Runnable() {
        @Override
        public void run() {
            if (mVideoView1 != null) {
                setDuration(mVideoView1.getDuration());
                current = mVideoView1.getCurrentPosition();
                lrcView.updateTime(current);
                if (seekbarischang) {
                    mediacontroller_seekbar.setProgressCenter(current);
                }
                tv_currenttime.setText(ShowTime(current));
            }
            mHandler.postDelayed(updateThread, 200);
        }
    };

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (btn_play != null) {
            btn_play.setImageDrawable(getResources().getDrawable(R.mipmap.kaishi_bt_2x));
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

    public String ShowTime(int time) {
        // Hours are dropped by the modulo; for example 3725000 ms is 3725 s, giving minutes 62 %
        // 60 = 2 and seconds 5, shown as "02:05".
        int totalSeconds = time / 1000;
        int minutes = (totalSeconds / 60) % 60;
        int seconds = totalSeconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    private boolean isPlaying() {
        return mVideoView1 != null && mVideoView1.isPlaying();
    }

    public void pause() {
        // The play icon changes only if audio was actually playing, so calling this while paused
        // has no effect.
        if (mVideoView1 != null) {
            if (mVideoView1.isPlaying()) {
                mVideoView1.pause();
                btn_play.setImageDrawable(getResources().getDrawable(R.mipmap.kaishi_bt_2x));
            }
        }

    }

    /**
     * Pauses only the recording player used in comparison, not the lesson audio.
     */
    public void pausely() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }

    }

    public void start() {
        if (mVideoView1 != null) {
            // Starting restarts the update chain, which onCompletion stopped.
            mVideoView1.start();
            btn_play.setImageDrawable(getResources().getDrawable(R.mipmap.zantingi_bt_2x));
            if (mHandler != null) {
                mHandler.removeCallbacks(updateThread);
                mHandler.post(updateThread);
            }
        }
    }

    /**
     * entry is cleared only in onPause, so the first onResume after onCreate skips this rescan, and
     * every later resume rebuilds the file lists. This picks up files that were added or deleted
     * in DownAudioActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //当文件被删除以后
        if (TextUtils.equals(entry, "")) {
            isdeleted = true;
            dataset.clear();
            tFiles.clear();
            if (bookIdFileList != null) {
                bookIdFileList.clear();
            }
            bookIdFileFilter.clear();
            ergodicFiles();
            bookIdFileList = AudioFileManger.findFiles(new File(path), getBookInfo());
            for (int i = 0; i < bookIdFileList.size(); i++) {
                if (AudioFileManger.findAudio6(bookIdFileList.get(i)).size() > 0) {
                    dataset.put(bookIdFileList.get(i).getName(), AudioFileManger.findAudio6(bookIdFileList.get(i)));
                    bookIdFileFilter.add(bookIdFileList.get(i));
                }
            }
            AudioFileManger.findAudio(tFiles, new File(path));
            for (File sfiles : tFiles
                    ) {
                // The selected file counts as present if any scanned file name contains it.
                if (selectedAudio != null && selectedAudio.equals("") != true) {
                    if (sfiles.getName().contains(selectedAudio) == true) {
                        isdeleted = false;
                    }
                }
            }
            if (dataset.size() > 0) {
                imv_title.setVisibility(View.VISIBLE);
                // If no files existed at the last pause, the first unit is loaded fresh without
                // reset.
                if (LocFileSize == 0) {
                    showTitleName(allFileList, false);
                } else if (isdeleted) {
                    // 清除数据，准备重新加载
                    mediacontroller_seekbar.isGenDu = false;
                    showTitleName(allFileList, false);
                    initVideoStatu();
                } else {
                    // The same file is still present, so playback returns to where it was at
                    // onPause and repeat mode is restored on the seek bar.
                    mVideoView1.seekTo(mProgress);
                    if (isfudumode) {
                        mediacontroller_seekbar.isGenDu = true;
                    }
                }
            } else {
                tv_title_danyuan.setText("");
                title_name.setText("");
                noResourseStatu();
                noResoureDialog();
            }
        }
    }

    /**
     * The position and file count are saved for onResume. Clearing entry makes the next onResume
     * rescan storage.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pausely();
        pause();
        setPauseStatu();
        LocFileSize = tFiles.size();
        mProgress = current;
        entry = "";
    }

    @Override
    protected void onDestroy() {
        // Lists and timers are cleared before the players are released, since updateThread and the
        // timers use the video view.
        super.onDestroy();
        tFiles.clear();
        if (mHandler != null) {
            mHandler.removeCallbacks(updateThread);
        }
        // Pending repeat or comparison timers would seek and play after the players are gone.
        cancle();
        releaseMediaPlayer();
        // 每次回收
        if (mediaRecorder != null) {
            mediaRecorder.onDestory();
        }
    }

    /**
     * Both players are released and set to null, so the null checks in pause, start and the
     * runnable skip them afterwards.
     */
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

    public void showTitleName(List<FileListBean> fileList, Boolean showDialog) {
        // Picks the first top-level entry (parentId 0) and its first child in list order, loads
        // that child's audio and lyrics, and returns. A top-level entry with no child sets the
        // book label and then moves on to the next one. The showDialog argument is not read.
        if (fileList != null) {
            setNoResourceStatu(4);
            for (int i = 0; i < fileList.size(); i++) {
                int parentId = fileList.get(i).getParentId();
                if (parentId == 0) {
                    String title_danyuan = fileList.get(i).getName();
                    tv_title_danyuan.setText(title_danyuan);
                    int up_id = fileList.get(i).get_id();
                    bookTitle = title_danyuan;
                    Log.i("ceshi***", "title_danyuan=" + title_danyuan);
                    for (int j = 0; j < fileList.size(); j++) {
                        int childId = fileList.get(j).getParentId();
                        if (up_id == childId) {
                            String childTitle = fileList.get(j).getName();
                            Log.i("ceshi***", "childTitle=" + childTitle);
                            unitTitle = childTitle;
                            title_name.setText(childTitle);
                            String audioPath = fileList.get(j).getPath();
                            selectedAudio = new File(audioPath).getName();
                            String type = fileList.get(j).getType();
                            PlaySelectAudio(audioPath);
                            // The lyric file sits beside the audio with the extension swapped; for
                            // example "u1.mp3" gives "u1.lrc".
                            String lrcPath = audioPath.substring(0, audioPath.lastIndexOf(".")) + ".lrc";
                            // Type "P" marks files that have lyrics; other types show the disc
                            // image instead.
                            if (TextUtils.equals(type, "P")) {
                                saveVideoGC(lrcPath, true);
                            } else {
                                saveVideoGC(lrcPath, false);
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * 1:无资源状态
     * 2：复读状态
     * 3:跟读或者跟读暂停
     * 4:正常状态
     */
    public void setNoResourceStatu(int i) {
        switch (i) {
            case 1:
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
        // Any pause ends an ongoing recording as well as disabling the practice buttons.
        btn_gendu.setEnabled(false);
        btn_fudu.setEnabled(false);
        btn_duibi.setEnabled(false);
        btn_quxiao.setEnabled(false);
        if (mediaRecorder != null) {
            mediaRecorder.stopRecording();
        }
    }

    private void noResoureDialog() {
        // Confirming opens the download screen; the activity stays underneath, and the rescan in
        // onResume picks up new files.
        AlertDialog dialog_a = new MyDiaBuilder(this).setMessage("暂无资源展示,是否下载资源？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, DownAudioActivity.class);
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
        // Disables every control, cancels running timers and turns off mark and repeat handling on
        // the seek bar.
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
        cancle();
        mediacontroller_seekbar.isGenDu = false;
    }

    public void PlaySelectAudio(String filename) {
        // An empty path loads nothing, and the previous audio stays in the player.
        if (!TextUtils.isEmpty(filename)) {
            playVideo2(filename);
        }
    }

    public void selectUnitDialog() {
        View viewDialog = LayoutInflater.from(this).inflate(R.layout.dialog, null);
        lv = (ExpandableListView) viewDialog.findViewById(R.id.expandablelistview);
        lv.setGroupIndicator(null);
        // Child clicks are consumed with no action, so this dialog only lists the books and files.
        adapter = new MyExpandableListAdpater(bookIdFileFilter, dataset, bookDao, mUser, context);
        lv.setAdapter(adapter);
        AlertDialog dialog_a = new MyDiaBuilder(this).setMessage("音频资源列表")
                .setView(viewDialog).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
        dialog_a.show();
        lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return true;
            }
        });
    }

    //三级目录
    public void selectUnitPartDialog() {
        View layout = LayoutInflater.from(this).inflate(R.layout.activity_three_view, null);
        mTree = (ListView) layout.findViewById(R.id.id_tree);
        AlertDialog dialog_a = new MyDiaBuilder(this).setMessage("音频资源列表").setView(layout)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
        dialog_a.show();
        try {
            // The tree adapter receives allBookList; an IllegalAccessException from its
            // construction is only logged, and the dialog then shows an empty list.
            mAdapter = new SimpleTreeAdapter<>(mTree, this, allBookList, 10);
            mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                    // A leaf is an audio file: it is loaded with its lyrics, practice state is
                    // reset, and the book title is found by walking up two levels.
                    if (node.isLeaf()) {
                        setNoResourceStatu(4);
                        String name = node.getName();
                        String videoPath = node.getPath();
                        selectedAudio = new File(videoPath).getName();
                        Log.i("ceshi***", "childTitle2=" + name);
                        unitTitle = name;
                        String type = node.getType();
                        title_name.setText(name);
                        PlaySelectAudio(videoPath);
                        String lrcPath = videoPath.substring(0, videoPath.lastIndexOf(".")) + ".lrc";
                        if (TextUtils.equals(type, "P")) {
                            saveVideoGC(lrcPath, true);
                        } else {
                            saveVideoGC(lrcPath, false);
                        }
                        initVideoStatu();
                        // Example: a leaf with pId 7 finds entry 7, whose parentId 2 finds entry
                        // 2, and entry 2's name becomes bookTitle and the book label.
                        int threePID = node.getpId();
                        if (allFileList != null) {
                            for (int i1 = 0; i1 < allFileList.size(); i1++) {
                                int twoID = allFileList.get(i1).get_id();
                                if (threePID == twoID) {
                                    int twoPID = allFileList.get(i1).getParentId();
                                    for (int j = 0; j < allFileList.size(); j++) {
                                        int oneID = allFileList.get(j).get_id();
                                        if (oneID == twoPID) {
                                            String danyuanTitle = allFileList.get(j).getName();
                                            bookTitle = danyuanTitle;
                                            tv_title_danyuan.setText(danyuanTitle);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        dialog_a.cancel();
                    }
                }
            });
            mTree.setAdapter(mAdapter);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Seeks to the start and arms a timer for the span length; when the timer ends it calls itself
     * with one fewer repeat. It does not start playback, so it relies on audio already playing.
     * When the count reaches 2, the next call arms a timer and CancleAction cancels it at once, so
     * a count of 200 gives 199 spans.
     */
    private void repeatAToB(final int startPos, final int endPos, final int repeatTimes)
            throws Exception {
        mVideoView1.seekTo(startPos);
        Log.i("repeatAToB数据", startPos + "=" + endPos + "itmes=" + repeatTimes);
        CountDownTimer cntr_aCounter = new CountDownTimer(endPos - startPos, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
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
                    // Reached only with a first call of 1, because from 2 on the loop ends through
                    // CancleAction instead.
                    mediacontroller_seekbar.isGenDu = false;
                }
            }
        };
        cntr_aCounter.start();
        arr_CountDownTimer.add(cntr_aCounter);
    }

    /**
     * Plays the original from startPos to endPos, then pauses it and plays the recording once.
     * With the count of 20 that btn_duibi passes, the recording plays after a single span and
     * nothing repeats.
     */
    private void repeatAToB2(final int startPos, final int endPos, final int repeatTimes)
            throws Exception {
        mVideoView1.seekTo(startPos);
        start();
        Toast.makeText(context, "播放原声", Toast.LENGTH_SHORT).show();
        enablePlayRecord = false;
        Log.i("repeatAToB2", ("startPos=" + ShowTime(startPos) + "endPos=" + ShowTime(endPos)));
        CountDownTimer cntr_aCounter = new CountDownTimer(endPos - startPos, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Compare is enabled again as soon as the original span ends, while the recording
                // is still playing.
                enablePlayRecord = true;
                Log.i("repeatAToB2", "onFinish");
                if (repeatTimes - 1 > 0) {
                    try {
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
        // A cancelled timer never calls onFinish, so cancelling also stops any recursion in
        // repeatAToB.
        for (int i = 0; i < arr_CountDownTimer.size(); i++) {
            arr_CountDownTimer.get(i).cancel();
        }
    }

    /**
     * Builds a new MediaPlayer on every call, releasing the previous one. prepare() is
     * synchronous, so start() follows directly. An IOException, for example when no recording
     * exists yet, is only logged and nothing plays.
     */
    public void myplayer(String pathString) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); // 播放的不是正在通话的声音!
        try {
            mediaPlayer.setDataSource(pathString);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void initVideoStatu() {
        // Used after a new file is chosen: every mode is reset and playback paused, and only the
        // play button stays usable.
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
        // Returns the name of the first stored book matching the current user and the given id, or
        // an empty string when none matches.
        Query<Book> query = bookDao.queryBuilder().where(BookDao.Properties.UId.eq(mUser.getId()),
                BookDao.Properties.BSid.eq(bookid)).build();
        List<Book> books = query.list();
        if (books.size() >= 1) {
            return books.get(0).getBName();
        }
        return "";
    }

    public List<Book> getBookInfo() {
        // Keeps the user's stored books whose role equals one of the comma-separated roles of the
        // user. For example roles "1,3" keep books with role 1 or 3 and drop role 2; contains()
        // prevents the same book being added twice.
        Query<Book> query = bookDao.queryBuilder().where(BookDao.Properties.UId.eq(mUser.getId())).build();
        List<Book> roleList = new ArrayList<>();
        String[] rs = mUser.getRole().split(",");
        List<Book> temp_list = query.list();
        for (int i = 0; i < temp_list.size(); i++) {
            Book bean = temp_list.get(i);
            boolean is_ok = false;
            if (rs.length > 0) {
                for (String r : rs
                        ) {
                    if (TextUtils.equals(r, bean.getRole())) {
                        is_ok = true;
                        break;
                    }
                }
            }
            if (is_ok && !roleList.contains(bean)) {
                roleList.add(bean);
            }
        }
        return roleList;
    }

    /*
    遍历所有文件夹，拿到目录和文件
     */
    public void ergodicFiles() {
        // Both lists are rebuilt on each call: book folders, then their second-level folders, then
        // the third-level audio entries, each copied with the same id and parentId into both
        // lists.
        allBookList = new ArrayList<>();
        allFileList = new ArrayList<>();
        bookFileList = AudioFileManger.findFilesTitle(path, getBookInfo());
        if (bookFileList != null) {
            for (int i = 0; i < bookFileList.size(); i++) {
                FileListBean fileBean = bookFileList.get(i);
                FileBean file = new FileBean(fileBean.get_id(), fileBean.getParentId(), fileBean.getName(), fileBean.getPath(), fileBean.getType());
                allBookList.add(file);
                allFileList.add(fileBean);
            }
        }
        bookTwoFileList = AudioFileManger.findAudioTitle(bookFileList);
        if (bookTwoFileList != null) {
            for (int i = 0; i < bookTwoFileList.size(); i++) {
                FileListBean twoFileBean = bookTwoFileList.get(i);
                FileBean file = new FileBean(twoFileBean.get_id(), twoFileBean.getParentId(), twoFileBean.getName(), twoFileBean.getPath(), twoFileBean.getType());
                allBookList.add(file);
                allFileList.add(twoFileBean);
            }
        }
        bookThreeFileList = AudioFileManger.findThreeTitle(bookTwoFileList);
        if (bookThreeFileList != null) {
            for (int i = 0; i < bookThreeFileList.size(); i++) {
                FileListBean threeFileBean = bookThreeFileList.get(i);
                FileBean file = new FileBean(threeFileBean.get_id(), threeFileBean.getParentId(), threeFileBean.getName(), threeFileBean.getPath(), threeFileBean.getType());
                allBookList.add(file);
                allFileList.add(threeFileBean);
            }
        }
    }

    private String getFileLrcText(String fileName) {
        String lrcText = null;
        try {
            File file = new File(fileName);
            InputStream is = new FileInputStream(file);
            // The whole file is read in one call sized by available(), and the bytes are decoded
            // with the platform charset. On an IOException the text stays null.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            lrcText = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lrcText;
    }

    public void saveVideoGC(String lrcPath, boolean isParts) {
        // isParts is true only for type "P" files: the lyric view replaces the disc and arm images
        // and loads the text.
        if (isParts) {
            imv_guangpan.setVisibility(View.GONE);
            imv_shuatou.setVisibility(View.GONE);
            lrcView.setVisibility(View.VISIBLE);
            lrcView.loadLrc(getFileLrcText(lrcPath));
        } else {
            imv_guangpan.setVisibility(View.VISIBLE);
            imv_shuatou.setVisibility(View.VISIBLE);
            lrcView.setVisibility(View.GONE);
        }
    }

    /*分享的handler*/
    public Handler share_handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // The progress dialog from the share press is closed before any outcome is handled.
            dismissDialog();
            String tip;
            switch (msg.what) {
                case Config.JSON_EXACT:
                    // The upload succeeded: a share is built from the user's name, the book and
                    // unit titles and the page address from the response, and the screenshot is
                    // deleted.
                    ShareBean shareBean = (ShareBean) msg.obj;
                    String title = "剑桥少儿英语_" + mUser.getName() + "的跟读分享";
                    String txt = "剑桥少儿英语用户:" + mUser.getName() + "(" + bookTitle + " " + unitTitle + ")";
                    String s = "http://server.example:9700" + shareTuBiao;
                    String url = "http://server.example:9700" + shareBean.getHtml();
                    Bitmap thumb = BitmapFactory.decodeResource(FuDuJiAudioActivity.this.getResources(), R.mipmap.share_fudu);
                    WxShareUtils.showAlert(FuDuJiAudioActivity.this, url, title, txt, thumb, null);
                    try {
                        if (!TextUtils.isEmpty(cut_path))
                            CutPhoneUtil.deleteFile(cut_path);
                    } catch (Exception e) {
                    }
                    btn_share.setEnabled(true);
                    break;
                // Upload errors only show a message; the screenshot is kept and the share button
                // is not enabled again here.
                case Config.JSON_ERROR:
                    tip = (String) msg.obj;
                    Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
                    break;
                case Config.CONNECT_ERROR:
                    Toast.makeText(context, "请求服务器失败,请查看网络!", Toast.LENGTH_SHORT).show();
                    break;
                // Each share outcome deletes the screenshot, ignoring failures, and enables the
                // share button again.
                case Config.SHARE_EXACT:
                    Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
                    try {
                        if (!TextUtils.isEmpty(cut_path))
                            CutPhoneUtil.deleteFile(cut_path);
                    } catch (Exception e) {
                    }
                    btn_share.setEnabled(true);
                    break;
                case Config.SHARE_ERROE:
                    Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
                    try {
                        if (!TextUtils.isEmpty(cut_path))
                            CutPhoneUtil.deleteFile(cut_path);
                    } catch (Exception e) {
                    }
                    btn_share.setEnabled(true);
                    break;
                case Config.SHARE_CANCLE:
                    Toast.makeText(context, "取消分享", Toast.LENGTH_SHORT).show();
                    try {
                        if (!TextUtils.isEmpty(cut_path))
                            CutPhoneUtil.deleteFile(cut_path);
                    } catch (Exception e) {
                    }
                    btn_share.setEnabled(true);
                    break;
            }
        }
    };
    /**
     * Created in initData with share_handler; btn_share calls submit on it.
     */
    private FuDuShareControl fuduShareControl;

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
    }

    @Override
    public void permissionFail(int requestCode) {
        super.permissionFail(requestCode);
        // Code 6 is the one that initPermissionDialog requests with, so a refusal shows the
        // explanation again.
        switch (requestCode) {
            case 6:
                initPermissionDialog();
                break;
        }
    }

    public void initPermissionDialog() {
        AlertDialog.Builder disagreenDialog = new AlertDialog.Builder(activity);
        // The dialog cannot be dismissed by back or an outside touch, so the user must choose;
        // "去授权" requests all three permissions under code 6.
        disagreenDialog.setCancelable(false);
        disagreenDialog.setMessage(disArgreen);
        disagreenDialog.setPositiveButton("去授权",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermission(new String[]{Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        }, 6);
                        dialog.cancel();
                    }
                });
        disagreenDialog.setNegativeButton("不同意",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        disagreenDialog.show();
    }
}
