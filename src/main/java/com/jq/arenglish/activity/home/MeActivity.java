/*
 * Shows the logged-in account as the server reports it and leads on to the info and password
 * screens or to logging out. initData creates one GetUserInfoControl bound to handler. Each
 * onResume asks it for mUser's info when a network is present. handler then fills the labelled
 * text views and loads the avatar as a circle with Glide. Clicks start InfoActivity or
 * ResetPassword, or log out through the application object, which clears the saved login, opens
 * the login screen and finishes the tracked activities.
 */
package com.jq.arenglish.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jq.arenglish.R;
import com.jq.arenglish.activity.base.TitleActivity;
import com.jq.arenglish.activity.home.shezhi.InfoActivity;
import com.jq.arenglish.activity.home.shezhi.ResetPassword;
import com.jq.arenglish.bean.yonghuxinxi.UInfoBean;
import com.jq.arenglish.config.Config;
import com.jq.arenglish.control.yonghuxinxi.GetUserInfoControl;
import com.jq.arenglish.widget.GlideCircleTransform;

/**
 * Settings: the account as the server returns it, entries to the info and password screens, and
 * log out.
 */
public class MeActivity extends TitleActivity {
    private ImageView imv_head;
    private TextView tv_name, tv_code, tv_mobile, tv_level, tv_time;
    private TextView tv_info, tv_password;
    private Button btn_logout;
    private GetUserInfoControl infoControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);
        setTitle("设置");
        // initData has to run here, because onResume, which always follows onCreate, uses
        // infoControl.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each return, so a changed avatar or info shows.
        if (Config.checkNet(activity)) {
            infoControl.get(activity, mUser);
        }
    }

    @Override
    public void initData() {
        infoControl = new GetUserInfoControl(handler);
    }

    @Override
    public void initView() {
        imv_head = (ImageView) findViewById(R.id.imv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_level = (TextView) findViewById(R.id.tv_level);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_info = (TextView) findViewById(R.id.tv_info);
        tv_password = (TextView) findViewById(R.id.tv_password);
        btn_logout = (Button) findViewById(R.id.btn_logout);
        tv_info.setOnClickListener(this);
        tv_password.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_info:
                intent.setClass(activity, InfoActivity.class);
                intent.putExtra("From", "MeActivity");
                startActivity(intent);
                break;
            case R.id.tv_password:
                intent.setClass(activity, ResetPassword.class);
                startActivity(intent);
                break;
            case R.id.btn_logout:
                // MyApplication.unLogin finishes every activity it tracks, this one included.
                // Nothing after this call should rely on the screen staying open.
                application.unLogin(activity);
                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Config.JSON_EXACT:
                    UInfoBean info = (UInfoBean) msg.obj;
                    // Each value follows a fixed Chinese label. String concatenation turns a null
                    // value into the text "null".
                    tv_name.setText("用户名:" + info.getName());
                    tv_code.setText("账号:" + info.getCode());
                    tv_mobile.setText("手机:" + info.getMobile());
                    tv_level.setText("级别:" + info.getRole_value());
                    // The remaining time is shown as a count of days, e.g. 30 becomes "剩余时间:30天".
                    tv_time.setText("剩余时间:" + info.getRemaining_time() + "天");
                    // With an empty or null image path, the avatar view keeps its current image.
                    // Otherwise the path goes through Config.GetRelPhotoUrl before Glide loads it.
                    if (!TextUtils.isEmpty(info.getImageUrl())) {
                        Glide.with(activity).load(Config.GetRelPhotoUrl(info.getImageUrl())).transform(new GlideCircleTransform(activity)).into(imv_head);
                    }
                    break;
                case Config.JSON_ERROR:
                    // This branch calls toString on msg.obj, so it relies on the control putting a
                    // message object into every JSON_ERROR.
                    Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case Config.CONNECT_ERROR:
                    Toast.makeText(activity, Config.CONNECT_FAIL, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
