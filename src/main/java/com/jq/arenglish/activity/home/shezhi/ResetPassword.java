/*
 * Lets the logged-in user change the password. ResetPassWordControl is built in initData with
 * handler and mUser. A submit sends the trimmed old and new passwords along with mUser's account
 * code. On success handler copies the new password into mUser and sp, so the stored login, which
 * LoginActivity fills in, stays in step with the server.
 */
package com.jq.arenglish.activity.home.shezhi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jq.arenglish.R;
import com.jq.arenglish.activity.base.TitleActivity;
import com.jq.arenglish.config.Config;
import com.jq.arenglish.control.ResetPassWordControl;

/**
 * Changes the password of the logged-in account: old and new password are sent with the account
 * code and the server's tip is shown; the screen closes once the change is made.
 */
public class ResetPassword extends TitleActivity {
    private EditText et_old_pwd, et_new_pwd;
    private Button btn_submit;
    private ResetPassWordControl control;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        setTitle("修改密码");
        initData();
        // The control is created before the views get their listener, so a click always finds it.
        initView();
    }

    @Override
    public void initData() {
        control = new ResetPassWordControl(handler, mUser);
    }

    @Override
    public void initView() {
        et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_submit) {
            String oldpwd = et_old_pwd.getText().toString().trim();
            String newpwd = et_new_pwd.getText().toString().trim();
            if (TextUtils.isEmpty(oldpwd)) {
                Toast.makeText(activity, "请输入原密码", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(newpwd)) {
                Toast.makeText(activity, "请输入新密码", Toast.LENGTH_SHORT).show();
            } else if (Config.checkNet(activity)) {
                showDialog();
                control.get(activity, mUser.getCode(), oldpwd, newpwd);
            } else {
                Config.tipNet(activity);
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissDialog();
            switch (msg.what) {
                case Config.JSON_EXACT:
                    Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    // The new password is read from the field again when the answer arrives, then
                    // saved with the rest of mUser.
                    mUser.setPassword(et_new_pwd.getText().toString().trim());
                    sp.save(mUser);
                    finish();
                    break;
                case Config.REPEAT_LOGIN:
                    // This screen handles REPEAT_LOGIN through Config.tipUnLogin and does not
                    // close the screen itself.
                    Config.tipUnLogin(activity, application);
                    break;
                case Config.JSON_ERROR:
                    Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case Config.CONNECT_ERROR:
                    Toast.makeText(activity, Config.CONNECT_FAIL, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
