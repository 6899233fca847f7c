/*
 * Lists the user's practice books with pull-to-refresh and opens a tapped book's units in
 * PListActivity. initData builds BookPraControl with other_handler and the same list the adapter
 * shows, and replies arrive in otherHandleMessage, which stops the spinner and redraws. request
 * shows the spinner and starts the fetch. onCreate calls it once, and each pull calls it again. If
 * the storage permissions are missing, a dialog that cannot be cancelled asks for them under
 * request code 5, and refusing closes the screen.
 */
package com.jq.arenglish.activity.practice;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jq.arenglish.R;
import com.jq.arenglish.activity.base.TitleActivity;
import com.jq.arenglish.adapter.BListAdapter;
import com.jq.arenglish.bean.PBook;
import com.jq.arenglish.config.Config;
import com.jq.arenglish.control.BookPraControl;

import java.util.ArrayList;
import java.util.List;

public class BListActivity extends TitleActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private BListAdapter adapter;
    private ListView lv;
    private BookPraControl control;
    private SwipeRefreshLayout swp;
    private List<PBook> list = new ArrayList<PBook>();
    /**
     * Explanation shown in the permission dialog of why file access is asked for and what is lost
     * without it.
     */
    private String disArgreen="        您好,做练习题时“剑桥少儿英语”需要申请访问您设备上的文件权限:\n\n" +
            "        做练习题时”剑桥少儿英语“会将答错的题和最后成绩截图保存您设备上,使用分享功能时您可以将您的成绩和错题截图分享给好友或者发布到朋友圈。所以需要申请访问相应权限。如果不同意授权,将无法使用分享功能。";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blist);
        setTitle("练习题");
        initView();
        initData();
        // Needs swp from initView and control from initData, so it has to come after both.
        request();
        if (!checkPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})) {
            initPermissionDialog();
        }
    }

    private void request() {
        if (Config.checkNet(activity)) {
            // Posted to the view's queue so the spinner is switched on after the current setup
            // work instead of during it.
            swp.post(new Runnable() {
                @Override
                public void run() {
                    swp.setRefreshing(true);
                }
            });
            control.get(activity, mUser);
        } else {
            Config.tipNet(activity);
        }
    }



    @Override
    public void initView() {
        super.initView();
        swp = (SwipeRefreshLayout) findViewById(R.id.swp);
        swp.setOnRefreshListener(this);
        lv = (ListView) findViewById(R.id.lv_download_audio);
        adapter = new BListAdapter(activity, list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        control = new BookPraControl(other_handler, activity, list);
    }

    @Override
    public void onRefresh() {
        request();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes list directly, the same list the adapter draws. The book is sent as
        // a Serializable under "book", the key PListActivity reads through its BOOK constant.
        PBook book = list.get(position);
        Intent intent = new Intent(this,PListActivity.class);
        intent.putExtra("book",book);
        startActivity(intent);
    }

    @Override
    public void otherHandleMessage(Message msg) {
        super.otherHandleMessage(msg);
        // Every result code, good or bad, ends the refresh. REPEAT_LOGIN also shows the login
        // prompt inside the same posted runnable.
        switch (msg.what) {
            case Config.JSON_EXACT:
            case Config.JSON_ERROR:
            case Config.CONNECT_ERROR:
            case Config.NOMOREJSON:
                swp.post(new Runnable() {
                    @Override
                    public void run() {
                        if (swp.isRefreshing()) {
                            swp.setRefreshing(false);
                        }
                    }
                });
                break;
            case Config.REPEAT_LOGIN://登录状态为非法
                swp.post(new Runnable() {
                    @Override
                    public void run() {
                        if (swp.isRefreshing()) {
                            swp.setRefreshing(false);
                        }
                        Config.tipUnLogin(activity, application);
                    }
                });
                break;
        }
        // Runs for every message, including codes not matched above, so the list always reflects
        // what the control holds.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        switch (requestCode) {
            // Code 5 matches the request made from initPermissionDialog.
            case 5:
                Toast.makeText(getApplicationContext(), "已授权", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void permissionFail(int requestCode) {
        super.permissionFail(requestCode);
        switch (requestCode) {
            case 5:
                // A refusal shows the dialog again, so the user keeps facing it until they grant
                // access or tap the button that closes the screen.
                initPermissionDialog();
                break;
            default:
                break;
        }
    }
    public void initPermissionDialog() {
        //权限不同意弹出警示框
        AlertDialog.Builder disagreenDialog = new AlertDialog.Builder(activity);
        // The dialog cannot be dismissed by back or outside taps, so the user must choose one of
        // the two buttons.
        disagreenDialog.setCancelable(false); //设置强制提醒
        disagreenDialog.setMessage(disArgreen);
        //设置按钮事件
        disagreenDialog.setPositiveButton("去授权", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Asks the system for both storage permissions under code 5, which
                // permissionSuccess and permissionFail match on.
                requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
                dialog.cancel();
            }
        });
        disagreenDialog.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Refusing closes the practice book screen entirely.
                finish();
            }
        });

        disagreenDialog.show();
    }
}
