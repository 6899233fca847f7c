/*
 * Hosts one quiz question inside a practice session, building a shared frame (title, progress,
 * submit button, result dialogs) and letting a subclass chosen by question type fill the middle
 * area. The host activity must implement OnManyListener; it is told when to go back, go to the
 * next question, and show or hide loading. The question list and screenshot list are static lists
 * on PracticeActivity, shared by every question fragment, while this fragment's own arguments only
 * say where it sits in that list. A wrong answer is confirmed one second later by a timer that
 * takes a screenshot and shows the error dialog, and a right answer shows its dialog at once. On
 * the last question the dialog button submits the session's total score and opens AnalysisActivity
 * when the reply comes back.
 */
package com.jq.arenglish.activity.practice.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jq.arenglish.R;
import com.jq.arenglish.activity.base.BaseFragment;
import com.jq.arenglish.activity.practice.AnalysisActivity;
import com.jq.arenglish.activity.practice.PracticeActivity;
import com.jq.arenglish.activity.practice.fragment.ErrorFragment;
import com.jq.arenglish.activity.practice.fragment.FillAudioFragment;
import com.jq.arenglish.activity.practice.fragment.FillFragment;
import com.jq.arenglish.activity.practice.fragment.FillImgAudioFragment;
import com.jq.arenglish.activity.practice.fragment.FillImgFragment;
import com.jq.arenglish.activity.practice.fragment.OrderAudioFragment;
import com.jq.arenglish.activity.practice.fragment.OrderFragment;
import com.jq.arenglish.activity.practice.fragment.OrderImgAudioFragment;
import com.jq.arenglish.activity.practice.fragment.OrderImgFragment;
import com.jq.arenglish.activity.practice.fragment.SelectAudioFragment;
import com.jq.arenglish.activity.practice.fragment.SelectFragment;
import com.jq.arenglish.activity.practice.fragment.SelectImgAudFragment;
import com.jq.arenglish.activity.practice.fragment.SelectImgFragment;
import com.jq.arenglish.bean.Item;
import com.jq.arenglish.bean.PUnit;
import com.jq.arenglish.bean.Practice;
import com.jq.arenglish.bean.UnitPractice;
import com.jq.arenglish.bean.User;
import com.jq.arenglish.config.Config;
import com.jq.arenglish.config.ScreenManager;
import com.jq.arenglish.config.UserSP;
import com.jq.arenglish.control.SubPraControl;
import com.jq.arenglish.service.AudioService;
import com.jq.arenglish.utils.CutPhoneUtil;
import com.jq.arenglish.utils.SPUtils;
import com.jq.arenglish.utils.WLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base for every question fragment; subclasses give the layout and view setup, and they decide
 * right or wrong in OnSubmit and then call popRight or popError.
 */
public abstract class PracticeFragment extends BaseFragment {
    /**
     * Used as the log tag in onCreateView, so each subclass logs under its own simple class name.
     */
    public String tag = getClass().getSimpleName();
    private static final String POSITION = "position";
    private static final String LIST = "list";
    private static final String ISPRACTICE = "ispractice";
    public static final String BOOK_TITLE = "book_title";

    protected PUnit mUnit;
    protected UnitPractice unitPractice;
    protected String bookTitle;
    protected CutPhoneUtil cutPhoneUtil;
    protected Practice mPractice;
    /**
     * Points at PracticeActivity.list, not a copy, so marking a question right or wrong here
     * changes the shared list that submit later totals.
     */
    protected List<Practice> mList;
    /**
     * Index of this question in mList; it drives the progress display and decides between the
     * "next" and "view score" buttons.
     */
    protected int mPosition;

    protected TextView tv_unit_name;
    protected RelativeLayout rl_title, rl_progress, rl_c;
    protected ScrollView sc_c;
    private RelativeLayout sub_area;
    protected TextView tv_progress, tv_tag, tv_share;

    protected ImageView imv_back, imv_xiti;
    protected ProgressBar pb;
    protected Button btn_sub;
    protected TextView txt_answer;
    private CountDownTimer errorTimer;

    protected User user;
    /**
     * True while answering, false when the same views are reused for review; it switches the
     * progress bar, submit button, share view and audio release in onDestroy.
     */
    protected boolean isPractice = true;
    private SubPraControl control;
    /**
     * Filled in onCreate with the current question's items for subclasses to work on; it is empty
     * if the question could not be found.
     */
    protected List<Item> selects = new ArrayList<>();
    protected List<Item> answers = new ArrayList<>();
    protected HashMap<Integer, Integer> map;
    /**
     * Shared with PracticeActivity; each confirmed wrong answer appends the saved path of a
     * screenshot.
     */
    protected List<String> screenShotsList;
    protected ScreenManager smg;
    private FrameLayout mFrameLayout;
    /**
     * Set in onAttach and cleared in onDetach, which is why most calls on it first check for null.
     */
    public OnManyListener mListener;

    private AlertDialog alertDialog;
    private View right_layout, error_layout;
    private ImageView imv_dadui, imv_cuowu;
    private Button btn_right, btn_error;
    private TextView tv_right_is;
    private ScrollView sv_right_is;

    /**
     * Milliseconds the error timer waits before it records a wrong answer and shows the error
     * dialog.
     */
    public static final int DELAY = 1000;
    public static final int TITLE_LENGTH = 10;
    public static final int TITLE_MARGIN = 60;

    /**
     * Callbacks the host activity must provide; onAttach throws if the context does not implement
     * them.
     */
    public interface OnManyListener {
        void onBack();

        void onLoading();

        void onLoadingEnd();

        void onNext();

        void onUp();

    }

    public PracticeFragment() {
        map = new HashMap<>();
    }

    /**
     * Picks the subclass from the question at position and passes it the arguments with ispractice
     * set to true, so every fragment made here starts in answering mode; a position outside the
     * list throws from list.get.
     */
    public static PracticeFragment newInstance(PUnit pUnit, UnitPractice unitPractice, List<Practice> list, int position
            , String bookTitle) {

        PracticeFragment fragment;
        Practice practice = list.get(position);

        // The key joins url_type and type, e.g. url_type "图片" and type "选择题" give "图片选择题" and a
        // SelectImgFragment; an empty url_type leaves the plain type, such as "填空题".
        switch (practice.getUrl_type() + practice.getType()) {
            case "选择题":
                fragment = new SelectFragment();
                Log.i("Test2019", "newInstance=SelectFragment");
                break;
            case "图片选择题":
                fragment = new SelectImgFragment();
                Log.i("Test2019", "newInstance=SelectImgFragment");
                Log.i("cvftr**", "2_bookTitle" + bookTitle);
                break;
            case "图片排序题":
                fragment = new OrderImgFragment();
                Log.i("Test2019", "newInstance=OrderImgFragment");
                break;
            case "音频排序题":
                fragment = new OrderAudioFragment();
                Log.i("Test2019", "newInstance=OrderAudioFragment");
                break;
            case "图片+音频排序题":
                fragment = new OrderImgAudioFragment();
                Log.i("Test2019", "newInstance=OrderImgAudioFragment");
                break;
            case "填空题":
                fragment = new FillFragment();
                Log.i("Test2019", "newInstance=FillFragment");
                break;
            case "音频选择题":
                fragment = new SelectAudioFragment();
                Log.i("Test2019", "newInstance=SelectAudioFragment");
                break;
            case "排序题":
                fragment = new OrderFragment();
                Log.i("Test2019", "newInstance=OrderFragment");
                break;
            case "音频填空题":
                fragment = new FillAudioFragment();
                Log.i("Test2019", "newInstance=FillAudioFragment");
                break;
            case "图片填空题":
                fragment = new FillImgFragment();
                Log.i("Test2019", "newInstance=FillImgFragment");
                break;
            case "图片+音频填空题":
                fragment = new FillImgAudioFragment();
                Log.i("Test2019", "newInstance=FillImgAudioFragment");
                break;
            case "图片+音频选择题":
                fragment = new SelectImgAudFragment();
                Log.i("Test2019", "newInstance=SelectImgAudFragment");
                break;
            // Any combination not listed, including an unexpected media prefix, falls back to
            // ErrorFragment rather than failing.
            default:
                fragment = new ErrorFragment();
                Log.i("Test2019", "newInstance=ErrorFragment");
                break;
        }
        fragment.setArguments(getBundle(pUnit, unitPractice, list, position, true, bookTitle));
        return fragment;
    }

    public static final String UNIT = "unit";
    public static final String UNIT_PRACTICE = "unitPractice";

    /**
     * Stores unit, practice set, position, mode and book title; the list itself is not put in the
     * bundle, because onCreate reads the questions from PracticeActivity.list.
     */
    public static Bundle getBundle(PUnit pUnit, UnitPractice unitPractice, List<Practice> list
            , int position, boolean ispractice, String bookTitle) {
        Bundle args = new Bundle();
        args.putSerializable(UNIT, pUnit);
        args.putSerializable(UNIT_PRACTICE, unitPractice);
        args.putInt(POSITION, position);
        args.putBoolean(ISPRACTICE, ispractice);
        args.putString(BOOK_TITLE, bookTitle);
        return args;
    }

    /**
     * Variant without position or book title, so a fragment built from it reads position 0 and a
     * null book title in onCreate.
     */
    public static Bundle getBundle(PUnit pUnit, UnitPractice unitPractice, boolean ispractice) {
        Log.i("Test2019", "getBundle1");
        Bundle args = new Bundle();
        args.putSerializable(UNIT, pUnit);
        args.putSerializable(UNIT_PRACTICE, unitPractice);
        args.putBoolean(ISPRACTICE, ispractice);
        return args;
    }

    /**
     * Reads the arguments and shared lists, builds the error timer and prepares the progress
     * dialog; onCreateView later depends on mUnit, unitPractice and mList being set here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Test2019", "onCreate");
        WLog.printe("onCreate position=" + mPosition);

        cutPhoneUtil = new CutPhoneUtil();
        user = new UserSP(getActivity()).get();

        Bundle arguments = getArguments();
        if (arguments != null) {
            mUnit = (PUnit) arguments.getSerializable(UNIT);
            unitPractice = (UnitPractice) arguments.getSerializable(UNIT_PRACTICE);
            bookTitle = arguments.getString(BOOK_TITLE);
            // Both lists come from static fields on PracticeActivity, so they must be filled
            // before this fragment is created.
            mList = PracticeActivity.list;
            screenShotsList = PracticeActivity.screenShotsList;
            mPosition = arguments.getInt(POSITION);
            // A position outside the list is swallowed here and leaves mPractice null, which also
            // skips filling selects below.
            if (mList != null)
                try {
                    mPractice = mList.get(mPosition);
                } catch (Exception e) {

                }

            if (mPractice != null)
                selects.addAll(mPractice.getList());
            // getBoolean returns false when the key is missing, but both getBundle variants always
            // write it.
            isPractice = arguments.getBoolean(ISPRACTICE);

        }

        // Interval and total are both DELAY, so the timer runs once for one second and only
        // onFinish matters; popError restarts it and popRight or onDestroy cancel it.
        errorTimer = new CountDownTimer(DELAY, DELAY) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

                // The screenshot is taken while the answer hint is still visible, before it is
                // hidden below.
                Bitmap cut_bitmap = cutPhoneUtil.activityShot(getActivity());
                String cut_path = cutPhoneUtil.saveToSD(cut_bitmap);
                screenShotsList.add(cut_path);

                txt_answer.setVisibility(View.INVISIBLE);
                // A wrong answer is only recorded when the timer finishes, so cancelling the timer
                // (onDestroy, popRight, or a new popError) before then leaves the previous right
                // flag untouched.
                mPractice.setRight(false);
                // If the dialog is already up nothing changes; if the window already has child
                // views the content and button are not set again.
                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                    Window window = alertDialog.getWindow();
                    window.getDecorView().setBackgroundColor(Color.TRANSPARENT);//去掉dialog的背景
                    if (window.hasChildren()) {
                        return;
                    }
                    window.setContentView(error_layout);

                    tv_right_is.setText(message);
                    // Example: with 5 questions, positions 0 to 3 get "下一题" and move on through
                    // onNext, while position 4 gets "查看成绩" and submits the whole session.
                    if (mPosition + 1 < mList.size()) {
                        btn_error.setText("下一题");
                        btn_error.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (mListener != null)
                                    mListener.onNext();
                                dismissPop();
                            }
                        });
                    } else {
                        btn_error.setText("查看成绩");
                        btn_error.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                submit();
                                dismissPop();
                            }
                        });
                    }
                }
            }
        };

        // Not cancellable by touching outside but closable with back, so showDialog can be
        // dismissed by the user while loading.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);

    }

    private ProgressDialog progressDialog;

    /**
     * The message is only replaced when the dialog is not already showing; a call while it is
     * visible keeps the old text.
     */
    public void showDialog(String msg) {
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog.setMessage(msg);
                progressDialog.show();
            }
        }
    }

    public void showDialog() {
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    public void dismissDialog() {
        if (progressDialog != null)
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
    }

    /**
     * Inflates the shared frame, fills it with the subclass layout, then sizes views and builds
     * the dialogs; this order matters because fixPublicView and initView need the views found by
     * initPublicView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("Test2019", "onCreateView");
        WLog.printe("onCreateView position=" + mPosition);
        View layout_parent = inflater.inflate(R.layout.fragment_practice, container, false);
        initPublicView(layout_parent);
        mFrameLayout = (FrameLayout) layout_parent.findViewById(R.id.f_content);
        // The content frame is cleared first so the subclass layout from getLayoutId is the only
        // child when it is inflated into it.
        mFrameLayout.removeAllViews();
        View.inflate(getActivity(), getLayoutId(), mFrameLayout);
        getActivity().onContentChanged();

        fixPublicView();


        // The subclass receives the content frame, not the whole layout, so its findViewById calls
        // only search its own question layout.
        initView(mFrameLayout, savedInstanceState);
        // Needs smg from onAttach and getActivity, so it must stay after the views are created;
        // popRight and popError use the dialog this builds.
        initDialog();
        Log.e(tag, "position=" + mPosition);
        return layout_parent;
    }

    /**
     * Applies fixed sizes and margins to the shared views through smg, which onAttach creates
     * before this runs.
     */
    private void fixPublicView() {
        Log.i("Test2019", "fixPublicView");
        smg.RelativeLayoutParams(rl_title, 0, 90, 0, 0, 0, 0);
        smg.RelativeLayoutParams(imv_back, 53, 53, 0, 30, 0, 0);
        smg.RelativeLayoutParams(mFrameLayout, 0, 0, 100, 0, 0, 0);
        smg.RelativeLayoutParams(rl_c, 0, 0, 0, 0, 0, 0);
        smg.RelativeLayoutParams(btn_sub, 280, 90, 0, 0, 0, 10);
        smg.RelativeLayoutParams(tv_share, 64, 64, 0, 40, 0, 0);
        smg.RelativeLayoutParams(sub_area, 0, 200, 0, 0, 0, 15);
    }

    /**
     * Creates smg here because it needs a context, and enforces that the host implements
     * OnManyListener.
     */
    @Override
    public void onAttach(Context context) {
        Log.i("Test2019", "onAttach");
        WLog.printe("onAttach position=" + mPosition);
        super.onAttach(context);

        smg = new ScreenManager(context);

        if (context instanceof OnManyListener)
            mListener = (OnManyListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnManyListener");
    }

    @Override
    public void onDetach() {
        Log.i("Test2019", "onDetach");
        WLog.printe("onDetach position=" + mPosition);
        super.onDetach();
        mListener = null;
    }

    /**
     * Cancels the timer before anything else so a pending wrong-answer check cannot run against a
     * fragment being destroyed.
     */
    @Override
    public void onDestroy() {
        Log.i("Test2019", "onDestroy");
        WLog.printe("onDestroy position=" + mPosition);
        errorTimer.cancel();
        dismissPop();
        // Audio is released only in answering mode; review fragments leave the player alone.
        if (isPractice)
            releaseAudio();
        // Unregisters the receiver made by registerBoradcastReceiver and clears the field, so a
        // second onDestroy does nothing here.
        if (broadcastReceiver != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        super.onDestroy();

    }

    protected abstract int getLayoutId();

    /**
     * Called with the content frame after the subclass layout is inflated into it and the shared
     * views are sized.
     */
    protected abstract void initView(View v, Bundle savedInstanceState);

    /**
     * Finds the shared views and fills the unit name and progress; it requires mUnit, unitPractice
     * and mList to be non-null or it throws.
     */
    private void initPublicView(View view) {
        Log.i("Test2019", "initPublicView");

        sc_c = (ScrollView) view.findViewById(R.id.sc_c);
        imv_xiti = (ImageView) view.findViewById(R.id.imv_xiti);
        Glide.with(getActivity()).load(R.mipmap.lianxi_bg2021)
                .into(imv_xiti);
        rl_title = (RelativeLayout) view.findViewById(R.id.rl_title);
        rl_c = (RelativeLayout) view.findViewById(R.id.rl_c);
        imv_back = (ImageView) view.findViewById(R.id.imv_back);

        tv_tag = (TextView) view.findViewById(R.id.tv_tag);

        tv_share = (TextView) view.findViewById(R.id.tv_share);
        tv_unit_name = (TextView) view.findViewById(R.id.tv_unit_name);
        rl_progress = (RelativeLayout) view.findViewById(R.id.rl_progress);
        pb = (ProgressBar) view.findViewById(R.id.progress);
        tv_progress = (TextView) view.findViewById(R.id.tv_progress);
        btn_sub = (Button) view.findViewById(R.id.btn_sub);
        txt_answer = (TextView) view.findViewById(R.id.txt_answer);
        sub_area = (RelativeLayout) view.findViewById(R.id.sub_area);
        imv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.onBack();
            }
        });
        tv_unit_name.setText(mUnit.getUnit() + "/" + unitPractice.getName());
        // Progress counts from 1, e.g. position 2 in a list of 5 gives a bar at 3 of 5 and the
        // text "3/5".
        if (pb != null) {
            pb.setMax(mList.size());
            pb.setProgress(mPosition + 1);
        }

        if (tv_progress != null) {
            tv_progress.setText((mPosition + 1) + "/" + mList.size());
        }

        if (btn_sub != null) {
            btn_sub.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    OnSubmit(mPractice);
                }
            });
        }


        // Answering mode shows progress and submit and hides share; review mode does the reverse.
        if (isPractice) {
            rl_progress.setVisibility(View.VISIBLE);
            pb.setVisibility(View.VISIBLE);
            tv_progress.setVisibility(View.VISIBLE);
            btn_sub.setVisibility(View.VISIBLE);
            tv_share.setVisibility(View.GONE);
        } else {
            rl_progress.setVisibility(View.GONE);
            pb.setVisibility(View.GONE);
            tv_progress.setVisibility(View.GONE);
            btn_sub.setVisibility(View.GONE);
            tv_share.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Called by the submit button with the current question; subclasses check the answer and then
     * call popRight or popError.
     */
    protected abstract void OnSubmit(Practice mPractice);

    /**
     * The correct answer passed to popError, kept so the timer's onFinish can show it in the error
     * dialog.
     */
    String message = "";

    /**
     * Builds one dialog that cannot be dismissed by back or outside touch and inflates the right
     * and wrong layouts that popRight and the error timer place into it.
     */
    private void initDialog() {
        Log.i("Test2019", "initDialog");
        alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        right_layout = LayoutInflater.from(getActivity()).inflate(R.layout.right_layout, null);
        imv_dadui = (ImageView) right_layout.findViewById(R.id.imv_dadui);
        btn_right = (Button) right_layout.findViewById(R.id.btn_tankuang);
        error_layout = LayoutInflater.from(getActivity()).inflate(R.layout.error_layout, null);
        imv_cuowu = (ImageView) error_layout.findViewById(R.id.imv_cuowu);
        tv_right_is = (TextView) error_layout.findViewById(R.id.tv_right_is);
        btn_error = (Button) error_layout.findViewById(R.id.btn_tankuang);
        sv_right_is = (ScrollView) error_layout.findViewById(R.id.sv_right_is);


        smg.RelativeLayoutParams(imv_dadui, 719, 552, 0, 0, 0, 0);
        smg.RelativeLayoutParams(btn_right, 280, 90, 370, 0, 0, 0);
        smg.RelativeLayoutParams(imv_cuowu, 719, 552, 0, 0, 0, 0);
        smg.RelativeLayoutParams(sv_right_is, 0, 110, 250, 80, 80, 0);
        smg.RelativeLayoutParams(btn_error, 280, 90, 370, 0, 0, 0);
    }

    /**
     * Marks the current question right immediately, unlike popError, which only does so after the
     * timer delay; a wrong answer's pending timer is cancelled so it cannot mark it wrong later.
     */
    protected void popRight() {
        Log.i("Test2019", "popRight");
        errorTimer.cancel();
        mPractice.setRight(true);
        if (!alertDialog.isShowing()) {
            alertDialog.show();

            Window window = alertDialog.getWindow();
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);//去掉dialog的背景
            if (window.hasChildren()) {
                return;
            }
            window.setContentView(right_layout);
            if (mPosition + 1 < mList.size()) {
                btn_right.setText("下一题");
                btn_right.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mListener != null)
                            mListener.onNext();
                        dismissPop();
                    }
                });
            } else {
                btn_right.setText("查看成绩");
                btn_right.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        submit();
                        dismissPop();
                    }
                });
            }
        }
    }

    /**
     * Shows the correct answer at once and restarts the one-second timer; calling it again within
     * that second starts the delay over with the new message.
     */
    protected void popError(String message) {
        Log.i("Test2019", "popError");
        errorTimer.cancel();

        txt_answer.setVisibility(View.VISIBLE);
        txt_answer.setText("answer:" + message);

        // Restarting after cancel means only the last of several quick wrong submits reaches
        // onFinish.
        errorTimer.start();

        this.message = message;
    }

    /**
     * Safe to call before initDialog has run or when nothing is showing, since it checks both.
     */
    private void dismissPop() {
        Log.i("Test2019", "dismissPop");
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Totals the whole shared list, not just this question, and sends count, right count and score
     * through SubPraControl, whose reply goes to mHandler.
     */
    protected void submit() {
        Log.i("Test2019", "submit");
        if (control == null)
            control = new SubPraControl(mHandler);

        int right_count = 0;
        int get_score = 0;
        // Example: three questions with scores "10", "10" and "5", where the first and third are
        // right, give right_count 2 and get_score 15 out of a count of 3.
        for (int i = 0; i < mList.size(); i++) {
            Practice p = mList.get(i);
            if (p.isRight()) {
                // The score is stored as text; a value that is not a whole number makes parseInt
                // throw NumberFormatException and stops the submit.
                get_score += Integer.parseInt(p.getScore());
                right_count++;
                WLog.printe("第" + i + "答对");
            } else {
                WLog.printe("第" + i + "答错");
            }
        }


        // Without a network only a notice is shown, nothing is sent and loading is never started.
        if (Config.checkNet(getActivity())) {
            if (mListener != null)
                mListener.onLoading();
            control.get(getActivity(), user, unitPractice.getId(), mList.size() + "", right_count + "", get_score + "");
        } else {
            Config.tipNet(getActivity());
        }
    }

    /**
     * Every reply ends the loading state started in submit, whatever its code, and only
     * Config.JSON_EXACT leads on to the analysis screen.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mListener != null)
                mListener.onLoadingEnd();
            switch (msg.what) {
                case Config.JSON_EXACT:
                    Log.i("Test2019", "JSON_EXACT");
                    Activity activity = getActivity();
                    if (activity != null) {
                        Intent intent = new Intent(activity, AnalysisActivity.class);
                        // The analysis screen gets the bundle in review mode with is_answer set to
                        // "no"; the book title is written again after getBundle.
                        Bundle bundle = PracticeFragment.getBundle(mUnit, unitPractice, mList, mPosition, false, "");
                        bundle.putString("is_answer", "no");
                        bundle.putString(BOOK_TITLE, bookTitle);
                        Log.i("cvftr**", "ff_bookTitle" + bookTitle);
                        intent.putExtra("complete", bundle);
                        startActivity(intent);
                        // The practice activity is closed so going back from the analysis screen
                        // does not return to the finished quiz.
                        activity.finish();

                        SPUtils spUtils = new SPUtils(getActivity());
                        spUtils.put("compelete_key", true);
                        spUtils.apply();
                    }
                    break;

            }
        }
    };

    @Override
    protected void lazyLoad() {
        Log.i("Test2019", "lazyLoad");
        WLog.printe("lazyLoad position=" + mPosition);
    }

    /**
     * Hands the current question to AudioService; the start, pause, stop and release methods below
     * then control playback by local broadcast.
     */
    protected void startAudioService() {
        Log.i("Test2019", "startAudioService");
        AudioService.startAudio(getActivity(), mPractice);
    }

    protected BroadcastReceiver broadcastReceiver = null;

    /**
     * Starts loading on the host before asking the service to play; this method does not end the
     * loading itself.
     */
    protected void startAudio() {
        Log.i("Test2019", "startAudio");
        if (mListener != null)
            mListener.onLoading();

        Intent intent = new Intent();
        intent.setAction(AudioService.START_ACTION);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    protected void pauseAudio() {
        Log.i("Test2019", "pauseAudio");
        Intent intent = new Intent();
        intent.setAction(AudioService.PAUSE_ACTION);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    protected void stopAudio() {
        Log.i("Test2019", "stopAudio");
        Intent intent = new Intent();
        intent.setAction(AudioService.STOP_ACTION);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    protected void releaseAudio() {
        Log.i("Test2019", "releaseAudio");
        Intent intent = new Intent();
        intent.setAction(AudioService.RELEASE_ACTION);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Each AUDIO_INFO broadcast is passed to onFragmentReceive; onDestroy unregisters the receiver
     * stored in broadcastReceiver.
     */
    protected void registerBoradcastReceiver() {
        Log.i("Test2019", "registerBoradcastReceiver");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onFragmentReceive(context, intent);
            }
        };

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter myIntentFilter = new IntentFilter();
        // The default category is added to the filter as well as the action.
        myIntentFilter.addAction(AudioService.AUDIO_INFO);

        //set the category for intent filter
        myIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        localBroadcastManager.registerReceiver(broadcastReceiver, myIntentFilter);
    }
}
