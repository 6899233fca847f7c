/*
 * Runs the home screen: it shows the stored user's profile, level and remaining card days, routes
 * taps on the feature tiles, and raises an unread-notification banner plus either a card-expiry
 * warning or an advertisement pop-up. onCreate loads mUser from UserSP first, because initData
 * reads its ids to ask NotificationControl for notifications. Those results come back as messages
 * to mhandler, which fills the banner views bound in initView. A local broadcast with
 * AdService.GET_AD_AFTER_ACTION starts the dialog path: the expiry warning, or playAd and showPop
 * fed by the first AdAfter row. onResume re-reads the user and refreshes the labels each time the
 * screen returns.
 */
package com.jq.arenglish.activity.home;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jq.arenglish.R;
import com.jq.arenglish.activity.ar.BookrackActivity;
import com.jq.arenglish.activity.base.BaseActivity;
import com.jq.arenglish.activity.diandu.DdShujiaActivity;
import com.jq.arenglish.activity.fudu.FuDuJiAudioActivity;
import com.jq.arenglish.activity.home.shezhi.InfoActivity;
import com.jq.arenglish.activity.home.shezhi.ResetPassword;
import com.jq.arenglish.activity.notification.NotificationActivity;
import com.jq.arenglish.activity.practice.BListActivity;
import com.jq.arenglish.activity.practice.OralActivity;
import com.jq.arenglish.activity.zidian.zidianActivity;
import com.jq.arenglish.bean.AdAfter;
import com.jq.arenglish.bean.User;
import com.jq.arenglish.bean.notifi.Notification;
import com.jq.arenglish.config.Config;
import com.jq.arenglish.config.UserSP;
import com.jq.arenglish.control.notifi.NotificationControl;
import com.jq.arenglish.dao.AdAfterDao;
import com.jq.arenglish.service.AdService;
import com.jq.arenglish.widget.GlideCircleTransform;
import com.jq.arenglish.widget.MyDiaBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.Query;

/**
 * One onClick switch handles every tile and label registered in initView. The dialog views are
 * inflated separately in initDialog and get their own anonymous listeners in showPop.
 */
public class HomeIIActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_shezhi , rl_ver;
    private RelativeLayout announcementArea;
    private TextView tv_username, tv_level_ver,tv_time_ver,tv_yonghuming_ver;
    private RelativeLayout ls_main;
    private ImageView img_yonghutouxiang, imv_ar, imv_diandu,imv_fudu,imv_zidian;
    private ImageView imv_ad,imv_close;
    private ImageView imv_lianxi, imv_kouyu ;
    private ImageView qx;
    private Button btn_select_level;
    private ImageView imv_shezhi;
    private RelativeLayout rs_notification;
    private TextView tv_notification,tv_message;
    private List<Notification> listNotifi;
    private ImageView imv_shouye,imv_tz;
    //弹出广告
    private View ad_layout;
    /**
     * Hosts the advertisement. It is built once in initDialog and made non-cancelable, so besides
     * onDestroy only rl_close (through dismissPop) closes it.
     */
    private AlertDialog alertDialog;
    /**
     * Holds the card-expiry warning; displayerDialog replaces it with a freshly built dialog on
     * every call.
     */
    private AlertDialog alertDialog2;
    private RelativeLayout rl_close;
    /**
     * While true, playAd shows the stored advertisement again even when less than a day has passed
     * since it was last stamped.
     */
    private boolean repeat = true;
    private AdAfterDao adAfterDao;
    /**
     * Stays false until the first onPause, so the onResume right after onCreate does not fetch
     * notifications a second time; initData has already asked for them.
     */
    private boolean isRefresh = false;
    /**
     * Reacts only to AdService.GET_AD_AFTER_ACTION. The remaining days are compared as text, so
     * only the exact strings "7" and "3" replace the advertisement with a warning; for example "6"
     * or "07" fall through to checkAdBox.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("剩余天数",mUser.getRemaining_time());
            if (TextUtils.equals(intent.getAction(), AdService.GET_AD_AFTER_ACTION)) {
                Log.i("test116", "onReceive");
                if(TextUtils.equals(mUser.getRemaining_time(),"7" )){
                    displayerDialog("您当前AR卡还有7天就到期,请您备好新的AR卡。");
                }else if(TextUtils.equals(mUser.getRemaining_time(),"3" )){
                    displayerDialog("您当前AR卡还有3天就到期,请您备好新的AR卡。");
                }else {
                    checkAdBox();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_home_activity_ii);
        setIshome(true);
        // The receiver reads mUser, which is assigned just below.
        registerBoradcastReceiver();
        //刷新用户信息
        UserSP userSP = new UserSP(activity);
        mUser = userSP.get();
        // Must follow the mUser assignment, because getNotification reads mUser's id and login id.
        initData();
        initView();
        initDialog();
        // Runs after both initView and initDialog because it resizes views from the screen and
        // from the still-detached ad layout.
        fitScreen();
        userCheck();
    }

    /**
     * Inflates ad_layout with no parent and caches its child views. The layout is only placed into
     * the dialog window later, in showPop, but these fields must exist before fitScreen sizes
     * them.
     */
    private void initDialog(){
        alertDialog = new MyDiaBuilder(activity).create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        ad_layout = LayoutInflater.from(activity).inflate(R.layout.ad_layout,null);
        rl_close = (RelativeLayout) ad_layout.findViewById(R.id.rl_close);//关闭按钮区
        imv_ad = (ImageView) ad_layout.findViewById(R.id.imv_ad);
        imv_close = (ImageView) ad_layout.findViewById(R.id.imv_close);
        announcementArea = (RelativeLayout) ad_layout.findViewById(R.id.announcement_area);
    }

    @Override
    public void initData() {
        super.initData();
        // checkAdBox and playAd use this DAO, so it has to be set before any ad broadcast arrives.
        adAfterDao=mDaoSession.getAdAfterDao();
        getNotification();
    }



    /**
     * 获取通知列表
     */
    public void getNotification(){
        // The controller reports back through mhandler with Config.JSON_EXACT, JSON_ERROR or
        // CONNECT_ERROR messages.
        NotificationControl notifiControl=new NotificationControl(mhandler);
        notifiControl .get(HomeIIActivity.this,mUser.getId(),mUser.getLogin_id());
    }
    /**
     * 动态注册广播
     */
    private void registerBoradcastReceiver() {
        // The receiver is registered with the in-process LocalBroadcastManager and is removed from
        // it again in onDestroy.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(AdService.GET_AD_AFTER_ACTION);        // 添加动作，
        // A filter matches when every category on the intent is in the filter, so listing DEFAULT
        // still admits broadcasts that carry no category.
        myIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        //注册广播
        localBroadcastManager.registerReceiver(broadcastReceiver, myIntentFilter);
    }

    /**
     * Loads every stored AdAfter row but only ever uses the first one.
     */
    private void checkAdBox() {
        //广告
        Query<AdAfter> querya = adAfterDao.queryBuilder().build();
        List<AdAfter> temp_lista = querya.list();
        // With no stored advertisement, nothing is shown and the broadcast only leaves a log line.
        if (temp_lista.isEmpty()) {
            // 暂无数据的处理
            Log.e(tag, "暂无广告");
        } else {
            AdAfter after = temp_lista.get(0);
            // A row whose thumbnail url is exactly empty is skipped, so no pop-up appears for it.
            if (!TextUtils.equals(after.getAd_after_thumb_url(), "")) {
                    playAd(after);
            }
        }
    }
    /**
     * 弹出广告
     */
    private void showPop(final AdAfter after){
        // Any exception while loading or showing is printed and swallowed, leaving the dialog
        // unshown or partly set up rather than crashing the screen.
        try{
            // If the dialog is already visible, a repeated broadcast neither stacks a second
            // pop-up nor reloads the image.
            if(!alertDialog.isShowing()){
                Glide.with(activity).load(Config.GetRelPhotoUrl(after.getAd_after_thumb_url())).into(imv_ad);
                // show() comes before setContentView because an AlertDialog installs its own
                // layout when first shown, which would replace content set earlier.
                alertDialog.show();
                Window window = alertDialog.getWindow();
                window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
                // ad_layout and its two listeners are attached only when window.hasChildren()
                // returns false.
                if (window.hasChildren()==false){
                    window.setContentView(ad_layout);
                    // Tapping the image opens the advertisement page from the html url in
                    // WebViewActivity, while the dialog stays open behind it.
                    imv_ad.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent aboutus = new Intent(activity , WebViewActivity.class);
                            aboutus.putExtra("url", Config.getDownUrl(after.getAd_after_html_url()));
                            startActivity(aboutus);
                        }
                    });
                    // Because cancel and outside touches are disabled in initDialog, this close
                    // area is the user's way to dismiss the pop-up.
                    rl_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissPop();
                        }
                    });
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The null check matters for onDestroy, which calls this during teardown.
     */
    private void dismissPop(){
        if(alertDialog!=null&&alertDialog.isShowing()){
            alertDialog.dismiss();
        }
    }

    /**
     * 1广告控制
     * 2请第一次播放
     * 3如果点关闭，再进入该界面，再次弹出广告
     * 4过了一天再次弹出广告
     * @param ad_after
     */
    private void playAd(final AdAfter ad_after ){
        // AdService.init_time marks a row never shown. Each path that shows the pop-up stamps the
        // row with the current time and persists it with insertOrReplace, so the one-day window
        // starts from the last stamped show.
        if(ad_after.getTime()==AdService.init_time){
            showPop(ad_after);
            ad_after.setTime(System.currentTimeMillis());
            adAfterDao.insertOrReplace(ad_after);
        }else{
            // 1000*60*60*24 is 86,400,000 ms, which still fits in an int. Example: stamped at T, a
            // broadcast at T+25h gives 90,000,000 ms elapsed, so the ad shows and is restamped; at
            // T+2h the stamp is kept and only repeat decides.
            if((System.currentTimeMillis()-ad_after.getTime())>(1000*60*60*24)){
                showPop(ad_after);
                ad_after.setTime(System.currentTimeMillis());
                adAfterDao.insertOrReplace(ad_after);
            }else{
                // Showing here leaves the stored time unchanged, so the next full-day show is
                // still measured from the earlier stamp.
                if(repeat)
                    showPop(ad_after);
            }
        }
    }


    /**
     * 判断是否需要提示修改密码
     */
    private void userCheck(){
        // Checks only the intent that created the activity; onNewIntent does not call this, so
        // later intents never trigger the prompt.
        Intent intent = getIntent();
        if(intent!=null) {
            String first = intent.getStringExtra(LoginActivity.First);
            if (first != null && TextUtils.equals(first, LoginActivity.CHANGE_MIMA)) {
                // This local dialog shadows the alertDialog field, so the advertisement dialog is
                // left untouched. Confirming opens ResetPassword; giving up just cancels.
                AlertDialog alertDialog = new AlertDialog.Builder(activity)
                        .setMessage("首次登录，是否修改密码")
                        .setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(activity, ResetPassword.class);
                                startActivity(intent);
                            }
                        }).create();
                alertDialog.show();
            }
        }
    }

    /**
     * Reloads the user from UserSP and refreshes the name, account and avatar labels; the level
     * label is redrawn later by onResume.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        UserSP userSP = new UserSP(activity);
        mUser = userSP.get();
        showUser(mUser);
    }

    /**
     * Applies fixed sizes and margins through smg; the six feature tiles get identical values, so
     * changing one tile's size means changing all six lines to keep the grid even.
     */
    private void fitScreen() {


        smg.RelativeLayoutParams(rl_shezhi, 150, 150, 0, 0, 0, 0);                    //底板
        smg.RelativeLayoutParams(img_yonghutouxiang, 160, 160, 50, 55, 0, 0);
        smg.RelativeLayoutParams(imv_shezhi, 40 , 40, 0, 0, 0, 0);
        smg.RelativeLayoutParams(ls_main, 0, 0, 0, 47, 47, 75);   //选项banner
        smg.RelativeLayoutParams(imv_ar, 174 , 224, 0, 0, 0, 0);
        smg.RelativeLayoutParams(imv_fudu, 174 , 224, 0, 0, 0, 0);
        smg.RelativeLayoutParams(imv_kouyu , 174 , 224, 0, 0, 0, 0);
        smg.RelativeLayoutParams(imv_lianxi, 174 , 224, 0, 0, 0, 0);
        smg.RelativeLayoutParams(imv_diandu, 174 , 224, 0, 0, 0, 0);
        smg.RelativeLayoutParams(imv_zidian , 174 , 224, 0, 0, 0, 0);
        smg.RelativeLayoutParams(rl_close, 90, 90, 245, 0, 0, 0);
        smg.RelativeLayoutParams(imv_close, 50, 50, 0, 0, 0, 0);
        smg.RelativeLayoutParams(announcementArea, 440, 600, 250, 0, 0, 0); //弹出框
        smg.RelativeLayoutParams(rs_notification, 0, 80, 0, 0, 0, 0);                    //底板
        smg.RelativeLayoutParams(imv_tz, 55, 55, 0, 30, 0, 0);    //图标
        smg.RelativeLayoutParams(qx, 50, 50, 0, 0, 30, 0);
    }

    /**
     * Binds the screen views and registers this activity as the click listener for all of them, so
     * their ids must appear in the onClick switch to have any effect.
     */
    @Override
    public void initView() {
        rl_shezhi = (RelativeLayout) findViewById(R.id.rl_shezhi);
        rl_ver = (RelativeLayout) findViewById(R.id.rl_ver);
        ls_main = (RelativeLayout) findViewById(R.id.ls_main);
        img_yonghutouxiang = (ImageView) findViewById(R.id.img_yonghutouxiang);
        btn_select_level = (Button) findViewById(R.id.btn_select_level);
        tv_yonghuming_ver = (TextView) findViewById(R.id.tv_yonghuming_ver);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_time_ver = (TextView) findViewById(R.id.tv_time_ver);
        tv_level_ver = (TextView) findViewById(R.id.tv_level_ver);
        imv_shouye = (ImageView) findViewById(R.id.imv_shouye);
        Glide.with(activity).load(R.mipmap.mian_activity_bg).into(imv_shouye);
        imv_shezhi = (ImageView) findViewById(R.id.imv_shezhi);
        imv_ar = (ImageView) findViewById(R.id.imv_ar);
        imv_diandu = (ImageView) findViewById(R.id.imv_diandu);
        imv_fudu = (ImageView) findViewById(R.id.imv_fudu);
        imv_zidian = (ImageView) findViewById(R.id.imv_zidian);
        imv_lianxi = (ImageView) findViewById(R.id.imv_lianxi);
        imv_kouyu = (ImageView) findViewById(R.id.imv_kouyu);
        //list的控件
        rs_notification = (RelativeLayout) findViewById(R.id.rs_notification);
        tv_notification = (TextView) findViewById(R.id.tv_notification);
        imv_tz = (ImageView) findViewById(R.id.imv_tz);
        tv_message = (TextView) findViewById(R.id.tv_message);
        qx = (ImageView) findViewById(R.id.qx);

        rs_notification.setOnClickListener(this);
        qx.setOnClickListener(this);
        // The banner starts hidden; only mhandler makes it visible, once a reply contains unread
        // items.
        rs_notification.setVisibility(View.GONE);

        imv_ar.setOnClickListener(this);
        imv_fudu.setOnClickListener(this);
        rl_shezhi.setOnClickListener(this);
        imv_zidian.setOnClickListener(this);
        imv_diandu.setOnClickListener(this);
        imv_lianxi.setOnClickListener(this);
        imv_kouyu.setOnClickListener(this);
        img_yonghutouxiang.setOnClickListener(this);
        tv_level_ver.setOnClickListener(this);
        btn_select_level.setOnClickListener(this);
    }

    /**
     * One Intent object is reused by onClick and permissionSuccess. setClass replaces only its
     * target, while extras put for one screen stay on it for later launches.
     */
    Intent intents =new Intent();
    /**
     * Most tiles follow the same gate: no user id opens LoginActivity, an empty role opens
     * PickActivity, and otherwise the feature itself opens. Example: a logged-in user with role ""
     * who taps AR lands on PickActivity, not the bookrack.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.rl_shezhi:
                intent.setClass(activity, MeActivity.class);
                startActivity(intent);
                break;
            case R.id.img_yonghutouxiang:
                if(TextUtils.isEmpty(mUser.getId())){
                    toLogin();
                }else {
                    // Storage and camera are requested under code 2, and permissionSuccess opens
                    // HeadActivity for that code.
                    requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 2);
                }
                break;
            case R.id.btn_select_level:
                if(TextUtils.isEmpty(mUser.getId())){
                    toLogin();
                }else {
                    // For the level button and label, a user who already has a role gets no action
                    // at all.
                    if (TextUtils.equals(mUser.getRole(), "")) {
                        intent.setClass(activity, PickActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.tv_level_ver:
                if(TextUtils.isEmpty(mUser.getId())){
                    toLogin();
                }else {
                    if (TextUtils.equals(mUser.getRole(), "")) {
                        intent.setClass(activity, PickActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.imv_ar:
                if(TextUtils.isEmpty(mUser.getId())){
                    toLogin();
                }else {
                    if (TextUtils.equals(mUser.getRole(), "")) {
                        intent.setClass(activity, PickActivity.class);
                        startActivity(intent);
                    } else {

                        // The target screens are started through the shared intents object, not
                        // the local one.
                        intents.setClass(HomeIIActivity.this,BookrackActivity.class);
                        startActivity(intents);
                    }
                }

                break;
            case R.id.imv_kouyu:
                if(TextUtils.isEmpty(mUser.getId())){
                    toLogin();
                }else {
                    if (TextUtils.equals(mUser.getRole(), "")) {
                        intent.setClass(activity, PickActivity.class);
                        startActivity(intent);
                    } else {
                        intent.setClass(activity, OralActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.imv_fudu:
                if(TextUtils.isEmpty(mUser.getId())){
                    toLogin();
                }else {
                    if (TextUtils.equals(mUser.getRole(), "")) {
                        intent.setClass(activity, PickActivity.class);
                        startActivity(intent);
                    } else {
                        intents.setClass(HomeIIActivity.this,FuDuJiAudioActivity.class);
                        intents.putExtra("F","home");
                        startActivity(intents);
                    }
                }
                break;
            case R.id.imv_lianxi:
                if(TextUtils.isEmpty(mUser.getId())){
                    toLogin();
                }else {
                    if (TextUtils.equals(mUser.getRole(), "")) {
                        intent.setClass(activity, PickActivity.class);
                        startActivity(intent);
                    } else {
                        intents.setClass(HomeIIActivity.this,BListActivity.class);
                        startActivity(intents);
                    }
                }
                break;
            case R.id.imv_diandu:
                if(TextUtils.isEmpty(mUser.getId())){
                    toLogin();
                }else {
                    if (TextUtils.equals(mUser.getRole(), "")) {
                        intent.setClass(activity, PickActivity.class);
                        startActivity(intent);
                    } else {
                        intents.setClass(HomeIIActivity.this,DdShujiaActivity.class);
                        startActivity(intents);
                    }
                }
                break;
            // The dictionary opens without the login or role checks.
            case R.id.imv_zidian:
                intent.setClass(activity, zidianActivity.class);
                startActivity(intent);
                break;
            case R.id.rs_notification:
                intent.setClass(HomeIIActivity.this, NotificationActivity.class);
                startActivity(intent);
                break;
            case R.id.qx:
                // Hides the banner only until the next successful notification reply with unread
                // items shows it again.
                rs_notification.setVisibility(View.GONE);
                break;

            case R.id.tv_level:
                if(TextUtils.isEmpty(mUser.getId())){
                    toLogin();
                }else {
                    if (TextUtils.equals(mUser.getRole(), "")) {
                        intent.setClass(activity, PickActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing for a logged-out user whose id is "". With no role it shows the select button;
     * otherwise it hides the button and prints each comma-separated role value on its own line.
     */
    private void showLevel(User user) {
        Log.e(tag,"showLevel");

        if (!TextUtils.equals(user.getId(),"")){
            StringBuilder level=new StringBuilder();
            if(TextUtils.equals(user.getRole(),"")){//未选择层次
                Log.e(tag,"mUser.getRole()="+user.getRole());
                btn_select_level.setVisibility(View.VISIBLE);
                tv_level_ver.setVisibility(View.GONE);
                tv_level_ver.setTextColor(Color.RED);
            }else{//已选择层次
                btn_select_level.setVisibility(View.GONE);
                tv_level_ver.setVisibility(View.VISIBLE);
                // Concatenating with "" turns a null role value into the text null, so only a
                // value that is actually empty reaches freshData.
                String role= user.getRole_value()+"";
                if(TextUtils.equals(role,"")){//层次数据故障，未获取到层次数据
                    Log.e(tag,"mUser.getRole_value()="+role);
                    freshData();
                }else{//选择了层次
                    Log.e(tag,"mUser.getRole_value()="+role);
                    // Example: "A,B,C" is shown as A, B and C on three lines. A value such as ",,"
                    // splits into an empty array, so the label is set to empty text.
                    String[] rs=role.split(",");
                    if(rs.length>0){
                        for(int i=0;i<rs.length;i++){
                            String r=rs[i];
                            level.append(r);
                            if(i<rs.length-1){
                                level.append("\n");
                            }
                        }
                    }
                    tv_level_ver.setText(level.toString());
                }
            }
        }
    }


    /**
     * Refreshes the labels from the given user but does not store it in mUser; onResume reloads
     * mUser on its own.
     */
    @Override
    public void onHomeInfoFresh(User user) {
        Log.e(tag,"onHomeInfoFresh="+user.getRole_value());
        showUser(user);
        showLevel(user);
    }


    /**
     * A logged-out user only gets the login prompt; the other labels keep whatever they showed
     * before.
     */
    private void showUser(User user) {
        if (TextUtils.equals(user.getId(),"")) {
            tv_yonghuming_ver.setText("请登录");
        } else {
            tv_username.setText("用户名:" + user.getName());
            tv_yonghuming_ver.setText("账号:" + user.getCode());
            tv_time_ver.setText("剩余时间:" + user.getRemaining_time()+"天");
            // Both avatar paths are cropped to a circle; an empty image field uses the bundled
            // default picture.
            if (TextUtils.equals(user.getImage(), "")) {
                Glide.with(activity).load(R.mipmap.zhanghu2x).transform(new GlideCircleTransform(activity)).into(img_yonghutouxiang);
            } else {
                String head = Config.GetRelPhotoUrl(user.getImage());
                try {
                    // Glide rejects loads for a destroyed activity, so the remote avatar is
                    // requested only while this screen is not finishing.
                    if (activity != null && !activity.isFinishing()) {
                        Glide.with(activity).load(head).transform(new GlideCircleTransform(activity)).into(img_yonghutouxiang);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the login screen; onResume reloads and redraws the user when this screen comes back to
     * the front.
     */
    public void toLogin(){
        Intent intent = new Intent(activity,LoginActivity.class);
        startActivity(intent);
    }
    /**
     * A separate shared Intent, used only by the expiry dialog's button.
     */
    Intent intent = new Intent();
    /**
     * Fetches notifications only when the network check passes and the screen has been paused
     * before. It then reassigns mUser from sp.get() and redraws the user and level labels.
     */
    @Override
    protected void onResume() {
        if (Config.checkNet(activity)&&isRefresh) {
            getNotification();
        }
        mUser = sp.get();
        showUser(mUser);
        Log.e(tag, "onResume");
        showLevel(mUser);
        // contains matches substrings, so a role such as "15" also hides the practice tile. Type
        // "2" hides it too; other users get the read-along, oral and practice tiles set visible.
        if(TextUtils.equals(mUser.getType(),"2")|| mUser.getRole().contains("5") || mUser.getRole().contains("6")||mUser.getRole().contains("7") ||mUser.getRole().contains("8")){
            imv_lianxi.setVisibility(View.GONE);}
        else {
            imv_diandu.setVisibility(View.VISIBLE);
            imv_kouyu.setVisibility(View.VISIBLE);
            imv_lianxi.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    /**
     * Dismisses the advertisement before the window goes away and unregisters the receiver so
     * later broadcasts no longer reach this activity.
     */
    @Override
    protected void onDestroy() {
        dismissPop();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Maps request codes to screens: 1 bookrack, 2 avatar, 3 read-along shelf, 4 info with a From
     * extra, 5 practice list and 6 repeat audio with F set to home. Any other code starts nothing.
     */
    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        switch (requestCode) {
            case 1:
                intents.setClass(HomeIIActivity.this,BookrackActivity.class);
                startActivity(intents);
                break;
            case 2:
                intents.setClass(HomeIIActivity.this,HeadActivity.class);
                startActivity(intents);
                break;
            case 3:
                intents.setClass(HomeIIActivity.this,DdShujiaActivity.class);
                startActivity(intents);
                break;
            case 4:
                intents.setClass(HomeIIActivity.this,InfoActivity.class);
                intents.putExtra("From","HomeIIActivity");
                startActivity(intents);
                break;

            case 5:
                intents.setClass(HomeIIActivity.this,BListActivity.class);
                startActivity(intents);
                break;
            case 6:
                intents.setClass(HomeIIActivity.this,FuDuJiAudioActivity.class);
                intents.putExtra("F","home");
                startActivity(intents);
                break;
        }
    }

    /**
     * When a permission is refused, it shows the tips dialog and a short toast, and no screen is
     * opened.
     */
    @Override
    public void permissionFail(int requestCode) {
        super.permissionFail(requestCode);
        showTipsDialog();
        Toast.makeText(this, "未授权不可使用", Toast.LENGTH_SHORT).show();
    }

    public Handler share_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };
    /**
     * Holds the unread subset of the last reply. It is cleared in onPause and rebuilt on every
     * successful reply.
     */
    List<Notification> ydListNotifi = new ArrayList<>();
    /**
     * Runs on the main thread, so it may update the banner views directly.
     */
    public Handler mhandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case Config.JSON_EXACT:
                    listNotifi= (List<Notification>) msg.obj;
                    // Each 200 reply fills ydListNotifi anew with its unread items (is_read "0"),
                    // so a second reply in flight adds none twice; the banner shows their count
                    // and the first one's title, and is hidden when there are none.
                    ydListNotifi.clear();
                    for(int i=0;i<listNotifi.size();i++){
                        Notification notifi=listNotifi.get(i);
                        if(TextUtils.equals(notifi.getIs_read(),"0")){//未阅读
                            ydListNotifi.add(notifi);
                        }
                    }
                    // When there are no unread items, the banner is hidden even if the user never
                    // closed it.
                    if (ydListNotifi.size()==0){
                        rs_notification.setVisibility(View.GONE);
                    }else {
                        // The visibility check only avoids needlessly setting VISIBLE again; the
                        // texts below are refreshed either way.
                        if (rs_notification.getVisibility()==View.GONE){
                            rs_notification.setVisibility(View.VISIBLE );
                        }
                        // The count is turned into text first, because setText with an int would
                        // look it up as a string resource id.
                        tv_message.setText(""+ydListNotifi.size());
                        tv_notification.setText(ydListNotifi.get(0).getTitle());
                    }
                    break;
                // Both failure replies only show a toast; the banner keeps its previous state.
                case Config.JSON_ERROR:
                    Toast.makeText(activity, Config.JSON_FAIL, Toast.LENGTH_LONG).show();
                    break;
                case Config.CONNECT_ERROR:
                    Toast.makeText(activity, Config.CONNECT_FAIL, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Marks the screen for a notification refetch in the next onResume and drops the unread list
     * until a new reply arrives.
     */
    @Override
    protected void onPause() {
        isRefresh = true;
        ydListNotifi.clear();
        super.onPause();
    }

    //跳转对话框
    public void displayerDialog(String tip){
        // Builds a new non-cancelable warning each time the receiver finds 3 or 7 days left. The
        // details button opens PurchaseAccountActivity with a title and page url, and the cancel
        // button only closes the dialog.
        alertDialog2 = new MyDiaBuilder(activity).setMessage(tip)
                .setCancelable(false).setPositiveButton("了解详情",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                intent.setClass(activity, PurchaseAccountActivity.class);
                                intent.putExtra("title", "关于AR卡");
                                intent.putExtra("url", "http://app.example/aboutAccount.html");
                                startActivity(intent);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                }).create();
        alertDialog2 .show();
    }
}
