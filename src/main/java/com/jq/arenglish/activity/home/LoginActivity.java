/*
 * Logs a user in through GetUserControl, which answers on login_handler. A tap on the login button
 * trims and checks the two fields, shows a progress dialog and starts the request. On a good
 * answer the user is saved to sp, the home screen is opened (with the First extra when the server
 * marks a first login) and this screen closes. On a refused answer the server's tip is shown; on
 * parse or network failures a fixed message is shown. mUser, sp, activity and the dialog helpers
 * come from BaseActivity.
 */
package com.jq.arenglish.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jq.arenglish.R;
import com.jq.arenglish.activity.base.BaseActivity;
import com.jq.arenglish.bean.User;
import com.jq.arenglish.config.Config;
import com.jq.arenglish.control.GetUserControl;
import com.jq.arenglish.widget.WToast;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {
    /**
     * Extra read by HomeIIActivity.userCheck; the value CHANGE_MIMA makes home offer a new password.
     */
    public static final String First = "first";
    public static final String CHANGE_MIMA = "change_mima";
    private EditText et_account;
    private EditText et_password;
    private Button btn_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Nobody is logged in here, so there is no user to refresh on resume.
        setLockFresh(true);
        initView();
    }

    @Override
    public void initView() {
        et_account = (EditText) findViewById(R.id.et_account);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        // Logging out keeps the account and password (UserSP.unLogin), so they are filled in again.
        et_account.setText(mUser.getCode());
        et_password.setText(mUser.getPassword());
        btn_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // Both fields are trimmed, so input of only spaces counts as empty. Only the first
                // failing check is reported: with both fields blank the user sees just "请输入账号".
                String zhanghao = et_account.getText().toString().trim();
                String mima = et_password.getText().toString().trim();
                if (TextUtils.isEmpty(zhanghao)) {
                    WToast.show(activity, "请输入账号");
                } else if (TextUtils.isEmpty(mima)) {
                    WToast.show(activity, "请输入密码");
                } else {
                    showDialog("正在登录...");
                    // The dialog shown here is closed by login_handler as its first step, whatever
                    // code the answer carries.
                    new GetUserControl(login_handler).get(activity, zhanghao, mima);
                }
                break;
        }
    }

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, the main
     * thread. Its callbacks can therefore touch the views directly.
     */
    private Handler login_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissDialog();
            switch (msg.what) {
                case Config.JSON_EXACT:
                    User user = (User) msg.obj;
                    // A parsed answer can still be a refusal; isok decides. On a refusal the
                    // screen stays open with the typed input.
                    if (user.isok()) {
                        // The user is saved before home starts, so home reads the new account.
                        sp.save(user);
                        // An open home screen below is closed and made anew, so it shows this user
                        // and reads the First extra in onCreate.
                        Intent intent = new Intent(activity, HomeIIActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Only the exact string "1" adds the extra. Any other value, null
                        // included, opens home without it.
                        if (TextUtils.equals(user.getIs_first(), "1")) {
                            intent.putExtra(First, CHANGE_MIMA);
                        }
                        startActivity(intent);
                        // Closing login means Back from home does not return here.
                        finish();
                    } else {
                        WToast.show(activity, user.getTip());
                    }
                    break;
                case Config.JSON_ERROR:
                    WToast.show(activity, Config.JSON_FAIL);
                    break;
                // Network failures and unreadable answers show fixed texts and leave the fields as
                // typed.
                case Config.CONNECT_ERROR:
                    WToast.show(activity, Config.CONNECT_FAIL);
                    break;
            }
        }
    };
}
