package ellevel.diandudemo;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jq.arenglish.R;
import com.jq.arenglish.activity.base.TitleFragmentActivity;
import com.jq.arenglish.bean.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ellevel.diandudemo.adapter.GalleryAdapter;
import ellevel.diandudemo.adapter.PageAdapter;
import ellevel.diandudemo.adapter.TuShuMuLuAdapter;
import ellevel.diandudemo.bean.PageEntity;
import ellevel.diandudemo.bean.ViewEntity;
import ellevel.diandudemo.unit.Config;
import ellevel.diandudemo.unit.CountDownTimer2;
import ellevel.diandudemo.unit.PopupWindowHelper;
import ellevel.diandudemo.unit.units;
import ellevel.diandudemo.view.MyLearnLayout;
import ellevel.diandudemo.view.MyView;

/**
 * 点读页面:解压后的点读书(upZipPath 下的 book.json)一页一页显示,下方是缩略图,
 * 标题栏右侧是目录;点击点读区域播放它的音频片段。
 */
public class PageActivity extends TitleFragmentActivity implements MyLearnLayout.OnViewClickListener {
    public static final String BOOK_FILE = "book.json";

    private String upZipPath;
    private ViewPager viewPager;
    private RecyclerView rv_gallery;
    private List<PageEntity> pages = new ArrayList<>();
    // 单元id(按书中顺序)及其标题
    private List<String> unitList = new ArrayList<>();
    private Map<String, String> muludata = new HashMap<>();
    private PopupWindowHelper mPopupWindowHelper;

    private MediaPlayer mediaPlayer;
    private String audioPath;
    private CountDownTimer2 countDownTimer;
    private MyView myView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        upZipPath = getIntent().getStringExtra("upZipPath");
        user = (User) getIntent().getSerializableExtra("user");
        setTitle(getIntent().getStringExtra("name"));
        showForwardText("目录", true);
        initData();
        initView();
    }

    @Override
    public void initData() {
        super.initData();
        try {
            readBook();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "图书内容有误,请删除后重新下载", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 读取 book.json:units 为目录(id、title),pages 为各页(imageUrl、unit、date 中的点读区域)。
     */
    private void readBook() throws IOException, JSONException {
        File file = new File(upZipPath, BOOK_FILE);
        byte[] buffer = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(buffer);
        } finally {
            in.close();
        }
        JSONObject book = new JSONObject(new String(buffer, "UTF-8"));
        JSONArray units = book.getJSONArray("units");
        for (int i = 0; i < units.length(); i++) {
            JSONObject unit = units.getJSONObject(i);
            unitList.add(unit.getString("id"));
            muludata.put(unit.getString("id"), unit.getString("title"));
        }
        JSONArray jpages = book.getJSONArray("pages");
        for (int i = 0; i < jpages.length(); i++) {
            JSONObject jpage = jpages.getJSONObject(i);
            JSONArray jviews = jpage.getJSONArray("date");
            List<ViewEntity> views = new ArrayList<>();
            for (int j = 0; j < jviews.length(); j++) {
                JSONObject v = jviews.getJSONObject(j);
                views.add(new ViewEntity(v.getString("title"), (float) v.getDouble("ratioX"),
                        (float) v.getDouble("ratioY"), (float) v.getDouble("ratioWidth"),
                        (float) v.getDouble("ratioHeight"), v.getString("audio"),
                        v.getString("start"), v.getString("end")));
            }
            pages.add(new PageEntity(jpage.getString("imageUrl"), jpage.getString("unit"), views));
        }
    }

    @Override
    public void initView() {
        super.initView();
        viewPager = (ViewPager) findViewById(R.id.vp_page);
        rv_gallery = (RecyclerView) findViewById(R.id.rv_gallery);
        rv_gallery.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        GalleryAdapter galleryAdapter = new GalleryAdapter(this, pages, upZipPath);
        galleryAdapter.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                viewPager.setCurrentItem(position);
            }
        });
        rv_gallery.setAdapter(galleryAdapter);
        // 页面区域的大小和页面图片的大小要在页面创建之前给出,MyLearnLayout 创建时读取它们
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                units.DISPLAY_WIDTH = viewPager.getWidth();
                units.DISPLAY_HEIGHT = viewPager.getHeight();
                if (pages.size() > 0) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(new File(upZipPath, pages.get(0).getImageUrl()).getPath(), options);
                    Config.WIDTH = options.outWidth;
                    Config.HEIGHT = options.outHeight;
                }
                viewPager.setAdapter(new PageAdapter(getSupportFragmentManager(), pages));
            }
        });
    }

    /**
     * 目录
     */
    @Override
    protected void onForward(View forwardView) {
        super.onForward(forwardView);
        RecyclerView rv_mulu = new RecyclerView(this);
        rv_mulu.setBackgroundColor(Color.WHITE);
        rv_mulu.setLayoutManager(new LinearLayoutManager(this));
        TuShuMuLuAdapter muLuAdapter = new TuShuMuLuAdapter(this, unitList, muludata);
        muLuAdapter.setOnItemClickLitener(new TuShuMuLuAdapter.MuLuOnItemClickLitener() {
            @Override
            public void onItemClick(View view, int Id, String unid, String Title) {
                // 跳到该单元的第一页
                for (int i = 0; i < pages.size(); i++) {
                    if (unid.equals(pages.get(i).getUnit())) {
                        viewPager.setCurrentItem(i);
                        break;
                    }
                }
                mPopupWindowHelper.dismiss();
            }
        });
        rv_mulu.setAdapter(muLuAdapter);
        mPopupWindowHelper = new PopupWindowHelper.PopupWindowBuilder(this)
                .setContentView(rv_mulu).setSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusable(true).setOutsideTouchable(true).create();
        mPopupWindowHelper.showAsDropDown(forwardView);
    }

    /**
     * 点读:播放该区域的音频片段,播放时框出该区域。
     */
    @Override
    public void onClick(View view, Object data, int img_height) {
        ViewEntity entity = (ViewEntity) data;
        stopAudio();
        try {
            String path = new File(upZipPath, entity.getAudio()).getPath();
            if (mediaPlayer == null || !path.equals(audioPath)) {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                audioPath = null;
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                audioPath = path;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "音频文件读取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        int start = units.by_time(entity.getStart());
        int end = units.by_time(entity.getEnd());
        myView = new MyView(this, view.getLeft(), view.getTop(), view.getWidth(), view.getHeight(), 0, false);
        ((ViewGroup) view.getParent()).addView(myView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mediaPlayer.seekTo(start);
        mediaPlayer.start();
        countDownTimer = new CountDownTimer2(end - start, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                stopAudio();
            }
        }.start();
    }

    /**
     * 停止正在播放的片段并去掉区域框。
     */
    private void stopAudio() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if (myView != null) {
            ViewGroup parent = (ViewGroup) myView.getParent();
            if (parent != null) {
                parent.removeView(myView);
            }
            myView = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopAudio();
    }

    @Override
    protected void onDestroy() {
        stopAudio();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
