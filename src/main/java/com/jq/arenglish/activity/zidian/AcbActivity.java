/*
 * Looks up an English word typed by the user and shows its translation, US and UK phonetics, and
 * explanation lines. A tap on btn_shousuo checks the network and the input, shows the loading
 * layer, and calls chaXun, which gives the word and mainhandler to a new AcbControl. Replies
 * arrive as messages on mainhandler: what 100 carries a Map<String, String> that display()
 * renders, and 200 and 300 carry a String shown as a toast. Each message hides the loading layer,
 * so it stays up from the click until a message comes back.
 */
package com.jq.arenglish.activity.zidian;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jq.arenglish.R;
import com.jq.arenglish.activity.base.TitleActivity;
import com.jq.arenglish.config.Config;
import com.jq.arenglish.control.AcbControl;

import java.util.Map;

/**
 *ACB字典
 */
public class AcbActivity extends TitleActivity {
    private RelativeLayout rs_shousuo,layout_video_loading;
    private ImageView imv_shousuo;
    private EditText et_shousuokuang;
    private FrameLayout btn_shousuo;
    private RelativeLayout rs_chaxunjieguo;
    private TextView  tv_translation,us_phonetic,uk_phonetic,tv_adj,tv_n,tv_vt,tv_vi;
    /**
     * Latest lookup result, replaced on each what=100 message; display() reads its keys
     * translation, usphonetic, ukphonetic and explains.
     */
    private Map<String, String> zdcxjieguo;
    /**
     * Application context set in onCreate and used for toasts, the network check and the
     * AcbControl instance.
     */
    private Context context;
    /**
     * initView runs before fitScreen because fitScreen passes the views it finds to smg; freshData
     * is inherited from TitleActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acb);
        setTitle("字典");
        context=getApplicationContext();
        initView();
        fitScreen();
        freshData();
    }
    /**
     * The no-argument Handler binds to the looper of the thread building this activity, the main
     * thread, so handleMessage may update views.
     */
    private Handler mainhandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 100:
                    // The sender must put a Map<String, String> in obj for what 100, or this
                    // unchecked cast throws ClassCastException.
                    zdcxjieguo= (Map<String, String>) msg.obj;
                    display();
                    break;
                case 200:
                    Toast.makeText(context, (String)msg.obj,Toast.LENGTH_LONG).show();
                    break;
                case 300:
                    Toast.makeText(context, (String)msg.obj,Toast.LENGTH_LONG).show();
                    break;
            }
            // Sits outside the switch, so any what value, even an unknown one, ends the loading
            // state.
            layout_video_loading.setVisibility(View.GONE);
        }
    };

    //查询
    private void chaXun(String sousuocontent){
        // A new control for each query; it gets mainhandler so its outcome reaches handleMessage
        // above.
        AcbControl control=new AcbControl(context,mainhandler);
        control.get(this,sousuocontent);
    }
    private void fitScreen(){
        smg.RelativeLayoutParams(rs_shousuo,550,0,29,32,0,0);
        smg.RelativeLayoutParams(btn_shousuo,0,0,29,0,0,0);
        smg.RelativeLayoutParams(rs_chaxunjieguo,0,0,107,32,0,0);
        smg.RelativeLayoutParams(us_phonetic,0,0,26,0,0,0);
        smg.RelativeLayoutParams(uk_phonetic,0,0,26,46,0,0);
        smg.RelativeLayoutParams(tv_adj,0,0,60,0,0,0);
    }
    @Override
    public void initView() {
        rs_shousuo= (RelativeLayout) findViewById(R.id.rs_shousuo);
        imv_shousuo= (ImageView) findViewById(R.id.imv_shousuo);
        et_shousuokuang= (EditText) findViewById(R.id.et_shousuokuang);
        btn_shousuo= (FrameLayout) findViewById(R.id.btn_shousuo);
        rs_chaxunjieguo= (RelativeLayout) findViewById(R.id.rs_chaxunjieguo);
        tv_translation= (TextView) findViewById(R.id.tv_translation);
        us_phonetic= (TextView) findViewById(R.id.us_phonetic);
        uk_phonetic= (TextView) findViewById(R.id.uk_phonetic);
        tv_adj= (TextView) findViewById(R.id.tv_adj);
        tv_n= (TextView) findViewById(R.id.tv_n);
        tv_vt= (TextView) findViewById(R.id.tv_vt);
        tv_vi= (TextView) findViewById(R.id.tv_vi);
        layout_video_loading= (RelativeLayout) findViewById(R.id.layout_video_loading);

        rs_chaxunjieguo.setVisibility(View.INVISIBLE);
        tv_translation.setVisibility(View.INVISIBLE);
        us_phonetic.setVisibility(View.INVISIBLE);
        uk_phonetic.setVisibility(View.INVISIBLE);
        tv_adj.setVisibility(View.INVISIBLE);
        tv_n.setVisibility(View.INVISIBLE);
        tv_vi.setVisibility(View.INVISIBLE);
        tv_vt.setVisibility(View.INVISIBLE);

        btn_shousuo.setOnClickListener(this);
    }

    /**
     * Only btn_shousuo is registered with this listener in initView; super.onClick still runs
     * first for every click.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_shousuo:
                // With no network the method stops before the loading layer appears or the text is
                // read.
                if(!Config.checkNet(context)){
                    Toast.makeText(context, "请检查网络连接...", Toast.LENGTH_LONG).show();
                    break;
                }
                layout_video_loading.setVisibility(View.VISIBLE);
                hideSoftKeyboard();//隐藏输入法面板
                String valu=et_shousuokuang.getText().toString();
                // Only whitespace-only input is rejected, and the word is then sent untrimmed,
                // e.g. " cat " is queried as " cat ".
                if("".equals(valu.trim())){
                    layout_video_loading.setVisibility(View.GONE);
                    Toast.makeText(context, "请输入你要搜索的单词", Toast.LENGTH_LONG).show();
                    break;
                }
                chaXun(valu);
                //重置状态
                rs_chaxunjieguo.setVisibility(View.INVISIBLE);
                tv_translation.setVisibility(View.INVISIBLE);
                us_phonetic.setVisibility(View.INVISIBLE);
                uk_phonetic.setVisibility(View.INVISIBLE);
                tv_adj.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }
    /**
     * Empty or missing values clear their TextView, so no text from the previous word is left
     * behind.
     */
    private void display(){
        //显示查询结果
        rs_chaxunjieguo.setVisibility(View.VISIBLE);
        tv_translation.setVisibility(View.VISIBLE);
        us_phonetic.setVisibility(View.VISIBLE);
        uk_phonetic.setVisibility(View.VISIBLE);
        tv_adj.setVisibility(View.VISIBLE);

        if(!TextUtils.isEmpty(zdcxjieguo.get("translation"))){
            String translation=zdcxjieguo.get("translation");
            // Brackets go first, then the outer quotes, e.g. ["hi"] becomes "hi" and then hi.
            tv_translation.setText(qu(translation.replace("[","").replace("]","")));
        }else {
            tv_translation.setText("");
        }
        if(!TextUtils.isEmpty(zdcxjieguo.get("usphonetic"))){
            us_phonetic.setText("[美]["+zdcxjieguo.get("usphonetic")+"]");
        }else {
            us_phonetic.setText("");
        }
        if(!TextUtils.isEmpty(zdcxjieguo.get("ukphonetic"))){
            uk_phonetic.setText("[英]["+zdcxjieguo.get("ukphonetic")+"]");
        }else {
            uk_phonetic.setText("");
        }
        StringBuffer sb=new StringBuffer();
        if(!TextUtils.isEmpty(zdcxjieguo.get("explains"))){
            String explains=zdcxjieguo.get("explains");
            // Both brackets are needed before splitting; e.g. ["adj. big","n. size"] gives two
            // lines, adj. big and n. size, each ending in a newline. Any other string clears
            // tv_adj.
            if(explains.contains("[")&&explains.contains("]")){
                String[] jies=explains.replace("[","").replace("]","").split(",");
                for(int i=0;i<jies.length;i++){
                    sb.append(qu(jies[i])+"\n");
                }
                tv_adj.setText(sb.toString());
            }else {
                tv_adj.setText("");
            }
        }else {
            tv_adj.setText("");
        }
        //显示搜索结果结束
    }
    public void hideSoftKeyboard() {
        // Hides the keyboard using the window token of the view that currently has focus; onClick
        // calls it before reading the input.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * 去掉开头和结尾的双引号
     */
    public static String qu(String old){
        // Removes one quote at each end only when both ends are quotes: "ab" gives ab and "" gives
        // an empty string, while "ab is returned unchanged. Without the length check a lone quote
        // would pass both tests and substring(0, -1) would throw.
        if(old.length()>=2) {
            if (old.startsWith("\"") && old.endsWith("\"")) {
                old = old.substring(1, old.length());
                old = old.substring(0, old.length() - 1);
            }
        }
        return old;
    }
}
