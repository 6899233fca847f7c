/*
 * Edits the user's name, region and mobile, guarded by an SMS code. On entry, GetUserInfoControl
 * fills the three fields when online. The code button sends the typed mobile to GetCodeControl,
 * and code_handler keeps the id of the sent code. The submit button checks the input and passes
 * name, mobile, region, code id and typed code to InfoControl. submit_handler shows the server's
 * text and closes on success. The three handlers share one pattern: close the dialog, then act on
 * the answer code.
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
import com.jq.arenglish.bean.Sms;
import com.jq.arenglish.bean.yonghuxinxi.UInfoBean;
import com.jq.arenglish.config.Config;
import com.jq.arenglish.control.GetCodeControl;
import com.jq.arenglish.control.InfoControl;
import com.jq.arenglish.control.yonghuxinxi.GetUserInfoControl;

/**
 * The user's info (name, region, mobile) filled from the server; a change is sent with the SMS
 * code sent to the mobile number.
 */
public class InfoActivity extends TitleActivity {
    private EditText et_name, et_rogin, et_mobile, et_code;
    private Button btn_get_code, btn_submit;
    private GetUserInfoControl infoControl;
    private GetCodeControl codeControl;
    private InfoControl submitControl;
    /**
     * Id of the SMS code sent last; the server checks the typed code against it.
     */
    private String code_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        setTitle("个人信息");
        initData();
        initView();
        // Offline, the fields simply stay empty with no message. The buttons, by contrast, call
        // Config.tipNet.
        if (Config.checkNet(activity)) {
            showDialog();
            infoControl.get(activity, mUser);
        }
    }

    @Override
    public void initData() {
        infoControl = new GetUserInfoControl(info_handler);
        codeControl = new GetCodeControl(code_handler);
        submitControl = new InfoControl(submit_handler, activity);
    }

    @Override
    public void initView() {
        et_name = (EditText) findViewById(R.id.et_name);
        et_rogin = (EditText) findViewById(R.id.et_rogin);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_code = (EditText) findViewById(R.id.et_code);
        btn_get_code = (Button) findViewById(R.id.btn_get_code);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_get_code.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    private void tip(String tip) {
        Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // All four fields are read and trimmed on every click, whichever button was pressed.
        String name = et_name.getText().toString().trim();
        String rogin = et_rogin.getText().toString().trim();
        String mobile = et_mobile.getText().toString().trim();
        String code = et_code.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btn_get_code:
                // Requesting a code needs only the mobile. The name is checked at submit.
                if (TextUtils.isEmpty(mobile)) {
                    tip("请输入手机号");
                } else if (Config.checkNet(activity)) {
                    showDialog();
                    // The code goes to the mobile as typed now, which may differ from the number
                    // loaded from the server.
                    codeControl.get(activity, mUser, mobile);
                } else {
                    Config.tipNet(activity);
                }
                break;
            case R.id.btn_submit:
                if (TextUtils.isEmpty(name)) {
                    tip("请输入姓名");
                } else if (TextUtils.isEmpty(mobile)) {
                    tip("请输入手机号");
                } else if (TextUtils.isEmpty(code_id)) {
                    tip("请先获取验证码");
                } else if (TextUtils.isEmpty(code)) {
                    tip("请输入验证码");
                } else if (Config.checkNet(activity)) {
                    showDialog();
                    // code_id is set only by a successful code request in this screen instance, so
                    // a submit always carries an id from here.
                    submitControl.submit(activity, mUser, name, mobile, rogin, code_id, code);
                } else {
                    Config.tipNet(activity);
                }
                break;
        }
    }

    private Handler info_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissDialog();
            switch (msg.what) {
                case Config.JSON_EXACT:
                    UInfoBean info = (UInfoBean) msg.obj;
                    et_name.setText(info.getName());
                    et_rogin.setText(info.getRogin());
                    et_mobile.setText(info.getMobile());
                    break;
                case Config.JSON_ERROR:
                    // As in the other error branches that use it, msg.obj is expected to hold the
                    // server's message.
                    tip(msg.obj.toString());
                    break;
                case Config.CONNECT_ERROR:
                    tip(Config.CONNECT_FAIL);
                    break;
            }
        }
    };

    private Handler code_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissDialog();
            switch (msg.what) {
                case Config.JSON_EXACT:
                    // A later successful request overwrites the id. A failed request keeps the
                    // earlier one.
                    code_id = ((Sms) msg.obj).getId();
                    tip("验证码已发送");
                    break;
                case Config.JSON_ERROR:
                    tip(msg.obj.toString());
                    break;
                case Config.CONNECT_ERROR:
                    tip(Config.CONNECT_FAIL);
                    break;
            }
        }
    };

    private Handler submit_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissDialog();
            switch (msg.what) {
                case Config.JSON_EXACT:
                    // The server's success text is shown before the screen closes.
                    tip(msg.obj.toString());
                    finish();
                    break;
                case Config.JSON_ERROR:
                    // When the error has no message object, the fixed failure text is shown
                    // instead.
                    tip(msg.obj == null ? Config.JSON_FAIL : msg.obj.toString());
                    break;
                case Config.CONNECT_ERROR:
                    tip(Config.CONNECT_FAIL);
                    break;
            }
        }
    };
}
