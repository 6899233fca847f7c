/*
 * Shows the result page after a practice set: total, right and wrong counts, a score ring and a
 * star rating, plus a remark for the score requested through RemarkControl. initView fills the
 * views in one of two ways. When a finished paper is passed in, the numbers come from the fragment
 * arguments; otherwise they come from the answered question list. It then calls request, whose
 * reply reaches mHandler and fills the remark text. The share dialog is built by initDialog,
 * either after DELAY when a stored flag is set or from the share button, and its upload reply
 * arrives on share_handler. Screenshots saved for sharing collect in screenShotsList, and
 * initShareState deletes them on retry and in onDestroy.
 */
package com.jq.arenglish.activity.practice.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jq.arenglish.R;
import com.jq.arenglish.activity.practice.PracticeActivity;
import com.jq.arenglish.activity.practice.base.PracticeFragment;
import com.jq.arenglish.bean.Practice;
import com.jq.arenglish.bean.ShareBean;
import com.jq.arenglish.bean.User;
import com.jq.arenglish.config.Config;
import com.jq.arenglish.config.UserSP;
import com.jq.arenglish.control.RemarkControl;
import com.jq.arenglish.control.ShareControl;
import com.jq.arenglish.utils.CutPhoneUtil;
import com.jq.arenglish.utils.SPUtils;
import com.jq.arenglish.utils.WLog;
import com.jq.arenglish.widget.RoundProgressBar;
import com.jq.arenglish.wxapi.WxShareUtils;

import java.io.File;
import java.util.List;

public class CompleteFragment extends PracticeFragment {

    public static final String COMPLETE = "complete";

    private TextView tv_total,tv_right,tv_error,tv_remark,tv_repeat;
    private RelativeLayout rl_remark;
    private LinearLayout ll_remark;
    private RoundProgressBar round_p;
    private RatingBar rt;
    private RemarkControl control;

    private AlertDialog alertDialog;
    private ImageView imv_dadui, imv_tankuang2x,dialog_cancle;
    private Button btn_share,btn_score;
    private View share_layout;
    private RelativeLayout re_home;
    /**
     * Milliseconds before the share dialog opens by itself; the timer ticks each second but onTick
     * does nothing, so only onFinish matters.
     */
    public static final int DELAY=2000;
    /**
     * Created in initView and cancelled both by a share tap and in onDestroy, so its onFinish
     * never opens the dialog after either of those.
     */
    private CountDownTimer timer;
    /**
     * Path of the most recent screenshot, set again on each share tap.
     */
    private String cut_path;
    private String shareTuBiao = "/admin/jianqiao/images/lianxi.png";

    /**
     * Receives RemarkControl's reply on the main thread. Any message ends the loading state when a
     * listener is set, but only a JSON_EXACT reply with a non-null string changes the remark text.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mListener != null) {
                mListener.onLoadingEnd();
            }
            switch (msg.what) {
                case Config.JSON_EXACT:
                    String remark = (String) msg.obj;
                    if (remark != null) {
                        tv_remark.setText(remark);
                    }
                    break;

            }
        }
    };

    /**
     * Running sums filled by parseList from the question list; they start at zero and are only
     * added to, so they hold correct values after a single pass.
     */
    int total_score = 0;
    int get_score = 0;
    int right_count = 0;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        rl_remark = view.findViewById(R.id.rl_remark);
        ll_remark = view.findViewById(R.id.ll_remark);
        tv_total = view.findViewById(R.id.tv_total);
        tv_right = view.findViewById(R.id.tv_right);
        tv_error = view.findViewById(R.id.tv_error);
        tv_remark = view.findViewById(R.id.tv_remark);
        tv_repeat = view.findViewById(R.id.tv_repeat);
        btn_score=view.findViewById(R.id.btn_score);
        round_p = view.findViewById(R.id.round_p);
        rt = view.findViewById(R.id.rt);
        imv_tankuang2x = view.findViewById(R.id.imv_tankuang2x);
        Glide.with(getActivity()).load(R.mipmap.tankuang2x).into(imv_tankuang2x);

        smg.LinearLayoutParams(rl_remark, 719, 559, 60, 0, 0, 0);
        smg.LinearLayoutParams(btn_score, 272, 81, 0, 0, 0, 0);
        smg.RelativeLayoutParams(ll_remark, 0, 0, 150, 0, 0, 0);
        smg.LinearLayoutParams(rt, 330, 67, 0, 0, 0, 0);
        tv_repeat.setText(Html.fromHtml("<u>再做一次</u>"));
        // Counts are filled and the remark request is sent before the share timer is set up.
        parseList(mList);
        //延时弹出分享对话框
        timer = new CountDownTimer(CompleteFragment.DELAY, 1000) {// 按秒计算
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                initDialog();
            }
        };
        smg.RelativeLayoutParams(rl_c, 0, 1190,0, 0,0,0);
       SPUtils spUtils=new SPUtils(getActivity());
        // The dialog opens by itself only when this stored flag is true; a missing key reads as
        // false, and then the dialog waits for the share button.
        boolean isDaTi = (boolean) spUtils.get("compelete_key",false);
        spUtils.apply();
        if (isDaTi){
            timer.start();
        }
        tv_share.setEnabled(true);
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timer.cancel();
                initDialog();
                // tv_share is disabled while sharing is in progress; the cancel button, a share
                // that cannot be sent and every share_handler outcome enable it again.
                tv_share.setEnabled(false);
            }
        });
    }

    /**
     * RemarkControl is created once and reused, and its reply goes to mHandler. Without a network
     * only a notice is shown, so the remark text stays as the layout left it.
     */
    private void request(String score,String total_score){
        if (control == null){
            control = new RemarkControl(mHandler,user);
        }
        if (Config.checkNet(getActivity())) {
            control.getRemark(getActivity(),""+score,""+total_score,user);
        } else {
            Config.tipNet(getActivity());
        }
    }

    public UserSP sp;
    public User mUser;
    public ShareControl shareControl;
    /**
     * With is_answer equal to "yes", the counts and score arrive ready-made as strings in the
     * arguments; otherwise they are computed from the list. Any exception, such as null arguments
     * or a non-numeric count, is swallowed, and views not yet set keep their layout values.
     */
    private void parseList(List<Practice> list){
            try {
                Bundle arguments = getArguments();
                String is_answer = arguments.getString("is_answer");//是否有练习卷
                bookTitle = arguments.getString("book_title");//教材分册目录

                if (TextUtils.equals(is_answer,"yes")){
                    String exercises_num = arguments.getString("exercises_num");
                    String  right_num= arguments.getString("right_num");
                    String score = arguments.getString("score");
                    // On this path the ring is out of 100, and the remark request also uses 100 as
                    // the total.
                    round_p.setMax(100);
                    round_p.setProgress(Integer.parseInt(score));
                    rt.setMax(Integer.parseInt(exercises_num));
                    rt.setProgress(Integer.parseInt(right_num));
                    tv_total.setText(exercises_num);
                    tv_right.setText(right_num);
                    // Wrong count is total minus right: 10 exercises with 7 right shows 3.
                    tv_error.setText(""+(Integer.parseInt(exercises_num)-Integer.parseInt(right_num)));
                    tv_repeat.setVisibility(View.VISIBLE);
                    // Retry deletes the saved screenshots, goes back through the listener and
                    // opens a new PracticeActivity for the same unit, practice and book title.
                    tv_repeat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            initShareState();
                            mListener.onBack();

                            Intent intent = new Intent(getActivity(), PracticeActivity.class);
                            intent.putExtra("unit", mUnit);
                            intent.putExtra("unitPractice",unitPractice);
                            intent.putExtra("book_title", bookTitle);
                            getActivity().startActivity(intent);
                        }
                    });
                    btn_score.setText(score+"分");
                    request(score,"100");
                }else{
                    // Each question's score string is added to the total, and to get_score only
                    // when the question is answered right. For example, three 5-point questions
                    // with two right give a total of 15, a score of 10, 2 right and 1 wrong.
                    for (int i = 0;i < mList.size();i++){
                        Practice p = mList.get(i);
                        total_score += Integer.parseInt(p.getScore());
                        if (p.isRight() == true){
                            get_score += Integer.parseInt(p.getScore());
                            right_count++;
                            WLog.printe("第"+i+"答对");
                        }else{
                            WLog.printe("第"+i+"答错");
                        }
                    }
                    // Here the ring's maximum is the summed question scores rather than 100, and
                    // the stars count questions.
                    round_p.setMax(total_score);
                    round_p.setProgress(get_score);
                    rt.setMax(mList.size());
                    rt.setProgress(right_count);
                    btn_score.setText(get_score+"分");
                    tv_total.setText(""+mList.size());
                    tv_right.setText(""+right_count);
                    tv_error.setText(""+(mList.size()-right_count));
                    tv_repeat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            initShareState();
                            mListener.onBack();

                            Intent intent = new Intent(getActivity(), PracticeActivity.class);
                            intent.putExtra("unit", mUnit);
                            intent.putExtra("unitPractice",unitPractice);
                            intent.putExtra("book_title", bookTitle);
                            getActivity().startActivity(intent);
                        }
                    });
                    // Sends the earned score with the summed total, for example "10" and "15".
                    request(""+get_score,""+total_score);
                }

            } catch (Exception e) {
            }

    }
    /**
     * 删除临时保存的截屏图片
     */
    public void initShareState() {
        if (screenShotsList != null) {
            screenShotsList.clear();
        }
        try {
            // Failures while deleting are ignored, so retry and onDestroy carry on either way.
            if (!TextUtils.isEmpty("shareScreenShots")) {
                CutPhoneUtil.delete("shareScreenShots");
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_complete;
    }

    @Override
    public void OnSubmit(Practice practice) {

    }
    /**
     * Each call builds a new dialog, reads the current user and creates a ShareControl tied to
     * share_handler. The dialog ignores back presses and outside taps, so only its share or close
     * button closes it.
     */
    private void initDialog(){
       sp = new UserSP(getActivity());
        mUser = sp.get();
        shareControl = new ShareControl(share_handler, getActivity());
        alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        share_layout = LayoutInflater.from(getActivity()).inflate(R.layout.sharesdk_layout, null);
        alertDialog.setView(share_layout);
        imv_dadui = share_layout.findViewById(R.id.imv_dadui);
        btn_share =  share_layout.findViewById(R.id.btn_tankuang);
        dialog_cancle=share_layout.findViewById(R.id.dialog_cancle);
        re_home = share_layout.findViewById(R.id.re_home);
        smg.RelativeLayoutParams(re_home,0, 440,0,0,0,0);
        smg.RelativeLayoutParams(imv_dadui,0,440,10,0,10,0);
        smg.RelativeLayoutParams(btn_share,300,80,320,0,0,0);
        smg.RelativeLayoutParams(dialog_cancle,64,64,10,0,10,0);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog.isShowing()) {
                    alertDialog.cancel();
                }
                // The capture's path joins screenShotsList before any check, so even a capture
                // that is never sent is deleted later by initShareState.
                Bitmap cut_bitmap = cutPhoneUtil.activityShot(getActivity());
                cut_path = cutPhoneUtil.saveToSD(cut_bitmap);
                screenShotsList.add(cut_path);
                if (Config.checkNet(getActivity())) {
                    // If the saved file does not exist, the notice reports missing storage
                    // permission and the share button is enabled again.
                    if (new File(cut_path).exists()) {
                        showDialog("请稍等...");
                        // The waiting dialog shown here is dismissed by share_handler when the
                        // reply comes.
                        shareControl.submit(mUser.getId(), mUser.getLogin_id(), cut_path, screenShotsList);
                    } else {
                        Toast.makeText(getActivity(), "因为存储权限未开通，无法分享错题和成绩", Toast.LENGTH_SHORT).show();
                        tv_share.setEnabled(true);
                    }
                } else {
                    Config.tipNet(getActivity());
                    tv_share.setEnabled(true);
                }
            }
        });
        dialog_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog.isShowing()) {
                    alertDialog.cancel();
                }
                tv_share.setEnabled(true);
            }
        });
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }


    }
    //分享
    public Handler share_handler = new Handler() {//UI

        // Handles ShareControl's upload reply. After dismissing the waiting dialog, each of the
        // three handled outcomes turns the share button back on.
        @Override
        public void handleMessage(android.os.Message msg) {
            // A reply that comes after the page has gone is dropped: nothing is left to show it.
            if (getActivity() == null) return;
            dismissDialog();
            switch (msg.what) {
                case Config.JSON_EXACT:
                    ShareBean shareBean = (ShareBean) msg.obj;
                    // On success the share text names the user, book title, unit and practice. The
                    // link is the share host plus the page path from ShareBean, and both go to
                    // WxShareUtils.showAlert with a bundled image.
                    String subTitle="剑桥少儿英语_"+mUser.getName()+"的练习题分享";
                    String text = "剑桥少儿英语用户:"+ mUser.getName() + "("
                            + bookTitle + mUnit.getUnit() + unitPractice.getName() + ")";
                    String imageUrl = "http://share.example:9700" +shareTuBiao;
                    String pureUrl="http://share.example:9700" +shareBean.getHtml();
                    WxShareUtils.showAlert(getActivity(), pureUrl, subTitle, text
                            , BitmapFactory.decodeResource(getResources(), R.mipmap.share_lianxi), null);
                    tv_share.setEnabled(true);
                    break;
                // JSON_ERROR carries the message text that is shown.
                case Config.JSON_ERROR:
                    String tip = (String) msg.obj;
                    Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
                    tv_share.setEnabled(true);
                    break;
                case Config.CONNECT_ERROR:
                    Toast.makeText(getActivity(), "请求服务器失败,请查看网络!", Toast.LENGTH_SHORT).show();
                    tv_share.setEnabled(true);
                    break;
            }
        }
    };
    @Override
    public void onDestroy() {
        // Cancelling first stops a pending onFinish from building the dialog once the page is
        // gone; the saved screenshots are then deleted.
        timer.cancel();
        initShareState();
        super.onDestroy();
    }
}
