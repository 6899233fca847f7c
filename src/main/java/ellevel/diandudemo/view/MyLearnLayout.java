/*
 * Lays out one page of selectable hotspots over a background image. setLayoutDate first works out
 * a scale and centring offset from the design size in Config to the display size in units. It then
 * clears the layout, loads the background file from a locally stored folder with Glide, and adds
 * one Button per ViewEntity at its scaled position. When a button gains focus or is clicked, the
 * focus effect is hidden and the button's ViewEntity and the background height go to the
 * OnViewClickListener.
 */
package ellevel.diandudemo.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.jq.arenglish.R;
import com.jq.arenglish.utils.SPUtils;

import java.io.File;
import java.util.List;

import ellevel.diandudemo.bean.PageEntity;
import ellevel.diandudemo.bean.ViewEntity;
import ellevel.diandudemo.focus.AbsFocusEffectView;
import ellevel.diandudemo.focus.FocusEffectViewUtil;
import ellevel.diandudemo.unit.Config;
import ellevel.diandudemo.unit.units;

/**
 * 点读基础控件。
 */

public class MyLearnLayout extends RelativeLayout implements View.OnFocusChangeListener, View.OnClickListener {
    private OnViewClickListener listener;
    private AbsFocusEffectView absFocusEffectView;

    /**
     * Design size of a page, from Config; entity sizes and positions are scaled from this space.
     */
    private float width = 0;
    private float height = 0;
    /**
     * Area the page is fitted into, copied from units when the view is built.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    private int mWidth1 = 1080;
    private int mHeight1 = 1920;


    /**
     * Centring offsets added to every button margin. offsetTop starts as Config.TOP and stays so
     * if initDate cannot compute a ratio.
     */
    private int offsetTop = 0;
    private int offsetLift = 0;
    /**
     * Scale from design to display; it stays 1 until initDate sets it.
     */
    private float ratio = 1;
    private ImageView imageView;

    private float ratioW;
    private float ratioH;

    /**
     * Folder that background file names are resolved against.
     */
    private String localpath = "";

    public MyLearnLayout(Context context) {
        this(context, null);
    }


    @Override
    public void onFocusChange(View view, boolean b) {
        // The background height is read before the checks and is sent to the listener.
        int img_h = imageView.getHeight();
        // Gaining focus on a hotspot button fires the same callback as a click, so moving focus
        // with keys selects a region. Losing focus and focus on the layout itself are ignored.
        if (b && !(view instanceof MyLearnLayout) && listener != null) {
            Object tag = view.getTag(R.id.focus_effect_data);
            if (tag != null) {
                FocusEffectViewUtil.hideFocusEffectView(this, true);
                listener.onClick(view, tag,img_h);
            }
        }
    }


    public MyLearnLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyLearnLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.e("TestMyLearnLayout", "初始化=MyLearnLayout");
        SPUtils spUtils = new SPUtils(context);
        // Reads the stored folder under Config.DIANDU_KEY, defaulting to an empty string.
        localpath = (String)spUtils.get(Config.DIANDU_KEY,"");
        spUtils.apply();
        Log.e("TestMyLearnLayout", "localpath = "+localpath);
        initView();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
    }

    private void initView() {
        // The background is added first, so it sits beneath any later children.
        addView(getBackgroundView());
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(widthMeasureSpec, heightMeasureSpec);
        mHeight = units.DISPLAY_HEIGHT;
        mWidth = units.DISPLAY_WIDTH;
        width = Config.WIDTH;
        height = Config.HEIGHT;
        offsetTop = Config.TOP;
    }

    private ImageView getBackgroundView(){
        ImageView imageView = new ImageView(getContext());
        imageView.setTag(R.id.background_view,getResources().getString(R.string.tag_background));
        imageView.setId(R.id.background_view);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(lp);
        return imageView;
    }

    private Button getView(ViewEntity data) {
        Button button = new Button(getContext());
        button.setTag(R.id.focus_type, "focus_poster");
        button.setTag(R.id.focus_type_is_translate, true);
        button.setTag(R.id.focus_type_is_scale_anim, true);
        button.setTag(R.id.focus_effect_data, data);
        button.setText(data.getTitle());
        button.setFocusable(true);
        button.setFocusableInTouchMode(true);
        if (Config.ISHOW){
            button.setBackgroundColor(Color.TRANSPARENT);
        }else{
            button.setBackgroundColor(Color.parseColor("#704e5174"));
        }
        // Size and position are the entity's design values times ratio, plus the centring offset.
        // With ratio 1.08, offsetLift 0 and getRatioX 100, leftMargin is 108; the int casts
        // truncate.
        LayoutParams params = new LayoutParams((int) (data.getRatioWidth()*ratio), (int) (data.getRatioHeight()*ratio));
        params.topMargin = (int) ((data.getRatioY()*ratio)+offsetTop);
        params.leftMargin = (int) ((data.getRatioX()*ratio)+offsetLift);
        // The layout hears both focus and click events of every button it creates.
        button.setOnFocusChangeListener(this);
        button.setOnClickListener(this);
        button.setLayoutParams(params);
        return button;
    }

    public void setBackground(String url){
        // The background is found by the id getBackgroundView gives it, R.id.background_view; its
        // plain tag can't serve, as Glide keeps its request there.
        imageView = (ImageView) findViewById(R.id.background_view);
        if(imageView == null){
            imageView = getBackgroundView();
            addView(imageView);
        }
        File targetFile = new File(localpath+ "/" + url);
        Glide.with(this.getContext()).load(targetFile).into(imageView);
    }


    public void setLayoutDate(PageEntity data) {
        if (data == null) {
            return;
        }
        // Ratio and offsets must be set before getView places buttons. clear then removes every
        // child, the background included, so setBackground adds a new one ahead of the buttons and
        // it is drawn under them.
        initDate();
        clear();
        List<ViewEntity> date = data.getDate();
        setBackground(data.getImageUrl());
        for (int i = 0; i < date.size(); i++) {
            ViewEntity entity = date.get(i);
            View v = getView(entity);
            addView(v);
        }
    }

    private void initDate() {
        // Once ratio is above 1 it is kept and not recomputed; at 1 or below it is worked out
        // again for each page.
        if(ratio>1){
            return;
        }
        float ratioW = mWidth / width;
        float ratioH = mHeight / height;
        // Fits the design inside the display by the smaller scale and centres it on the other
        // axis. A 1080×1920 display and a 1000×1000 design give ratioW 1.08 and ratioH 1.92, so
        // ratio is 1.08 and offsetTop is (1920-1080)/2 = 420. A zero display size fails this check
        // and leaves ratio at 1.
        if (ratioH > 0 && ratioW > 0) {
            if (ratioH > ratioW) {
                offsetLift = 0;
                offsetTop = (int)((mHeight-(height*ratioW))/2);
                ratio = ratioW;
            } else {
                offsetTop = 0;
                offsetLift = (int)((mWidth-(width*ratioH))/2);
                ratio = ratioH;
            }

        }
    }

    /**
     * 绑定焦点效果View
     *
     * @param absFocusEffectView
     */
    public void bindFocusEffectView(AbsFocusEffectView absFocusEffectView) {
        this.absFocusEffectView = absFocusEffectView;
    }


    public void clear() {
        removeAllViews();
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // img_h is the background's current laid-out height.
        int img_h = imageView.getHeight();
        int img_w = imageView.getLayoutParams().width;
        Log.i("image_data","图片宽="+img_h);
        if (listener != null) {
            Object tag = view.getTag(R.id.focus_effect_data);
            if (tag != null) {
                FocusEffectViewUtil.hideFocusEffectView(this, true);
                listener.onClick(view, tag,img_h);
            }
        }
    }

    public void hideFocusEffectView() {
        // Passes false, where the focus and click paths pass true.
        FocusEffectViewUtil.hideFocusEffectView(this,false);
    }

    public interface OnViewClickListener {
        /**
         * data is the chosen button's ViewEntity tag; img_height is the background view's height
         * at that moment.
         */
        void onClick(View view, Object data,int img_height);
    }
}
