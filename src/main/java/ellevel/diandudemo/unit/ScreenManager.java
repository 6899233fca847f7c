/*
 * Scales layout sizes designed for a 720 by 1280 screen to the current display, and converts
 * between dp, sp and pixels. init reads DisplayMetrics once and treats the longer side as the
 * height-like side and the shorter as the width-like side, whatever the orientation. From these it
 * derives per-axis rates and one uniform rate. The four LayoutParams helpers rewrite a view's
 * existing params in place and differ only in the params type they cast to.
 */
package ellevel.diandudemo.unit;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

public class ScreenManager {
    private static int STANDARD_WIDTH = 720;
    private static int STANDARD_HEIGHT = 1280;
    public float DENSITY;
    public int DENSITYDPI;
    private float WIDTH_RATE;
    private float HEIGHT_RATE;
    private float ZOOM_RATE;
    private float fontScale;
    public int height;
    private float CHANGE_RATE;
    public ScreenManager(Context context){
        init(context);
    }

    private void init(Context context)
    {

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w_screen = 0;
        int h_screen = 0;
        if (dm.widthPixels > dm.heightPixels) {
            w_screen = dm.widthPixels;
        } else {
            w_screen = dm.heightPixels;
        }

        if (dm.widthPixels < dm.heightPixels) {
            h_screen = dm.widthPixels;
        } else {
            h_screen = dm.heightPixels;
        }
        fontScale = dm.scaledDensity;
        DENSITYDPI = dm.densityDpi;
        DENSITY = dm.density;
        // The shorter side is matched to the 720 design width and the longer side to 1280, so the
        // rates stay the same in landscape. For example, a 1080 by 2340 display gives 1.5 and
        // about 1.83.
        WIDTH_RATE = h_screen * 1.0f / STANDARD_WIDTH;
        HEIGHT_RATE = w_screen * 1.0f / STANDARD_HEIGHT;
        // The smaller rate is used for view sizes so scaled boxes keep their proportions and fit
        // on both axes; in the example above it is 1.5.
        ZOOM_RATE = WIDTH_RATE < HEIGHT_RATE ? WIDTH_RATE : HEIGHT_RATE;
        // Dots per inch divided by the 160 baseline; for example, 480 dpi gives 3.0.
        CHANGE_RATE = DENSITYDPI * 1.0f / 160f;
    }
    /**
     * The view's params must be LinearLayout.LayoutParams, or the cast throws. Sizes scale by the
     * uniform rate, vertical margins by the height rate and horizontal margins by the width rate.
     * An argument of zero leaves that value as it was, so zero cannot be set here.
     */
    public void LinearLayoutParams(View view, float width, float hight,
                                   float topMargin,float liftMargin,  float rightMargin, float buttomMargin)
    {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (width != 0)
            lp.width = (int) (ZOOM_RATE * width);
        if (hight != 0)
            lp.height = (int) (ZOOM_RATE * hight);
        if (topMargin != 0)
            lp.topMargin = (int) (HEIGHT_RATE * topMargin);
        if (buttomMargin != 0)
            lp.bottomMargin = (int) (HEIGHT_RATE * buttomMargin);
        if (liftMargin != 0)
            lp.leftMargin = (int) (WIDTH_RATE * liftMargin);
        if (rightMargin != 0)
            lp.rightMargin = (int) (WIDTH_RATE * rightMargin);
    }

    /**
     * Same rules as LinearLayoutParams, but the params must be RelativeLayout.LayoutParams.
     */
    public void RelativeLayoutParams(View view, float wight, float hight,
                                     float topMargin,float liftMargin,float rightMargin, float buttomMargin)
    {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (wight != 0)
            lp.width = (int) (ZOOM_RATE * wight);
        if (hight != 0)
            lp.height = (int) (ZOOM_RATE * hight);
        if (topMargin != 0)
            lp.topMargin = (int) (HEIGHT_RATE * topMargin);
        if (buttomMargin != 0)
            lp.bottomMargin = (int) (HEIGHT_RATE * buttomMargin);
        if (liftMargin != 0)
            lp.leftMargin = (int) ( WIDTH_RATE * liftMargin);
        if (rightMargin != 0)
            lp.rightMargin = (int) ( WIDTH_RATE * rightMargin);
    }
    /**
     * Same rules, for FrameLayout.LayoutParams.
     */
    public void FragmentLayoutParams(View view, float wight, float hight,
                                     float topMargin,float liftMargin,float rightMargin, float buttomMargin)
    {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (wight != 0)
            lp.width = (int) (ZOOM_RATE * wight);
        if (hight != 0)
            lp.height = (int) (ZOOM_RATE * hight);
        if (topMargin != 0)
            lp.topMargin = (int) (HEIGHT_RATE * topMargin);
        if (buttomMargin != 0)
            lp.bottomMargin = (int) (HEIGHT_RATE * buttomMargin);
        if (liftMargin != 0)
            lp.leftMargin = (int) ( WIDTH_RATE * liftMargin);
        if (rightMargin != 0)
            lp.rightMargin = (int) ( WIDTH_RATE * rightMargin);
    }
    /**
     * Same rules, for RadioGroup.LayoutParams.
     */
    public void RadioGroupLayoutParams(View view, float wight, float hight,
                                       float topMargin,float liftMargin,float rightMargin, float buttomMargin)
    {
        RadioGroup.LayoutParams lp = (RadioGroup.LayoutParams) view.getLayoutParams();
        if (wight != 0)
            lp.width = (int) (ZOOM_RATE * wight);
        if (hight != 0)
            lp.height = (int) (ZOOM_RATE * hight);
        if (topMargin != 0)
            lp.topMargin = (int) (HEIGHT_RATE * topMargin);
        if (buttomMargin != 0)
            lp.bottomMargin = (int) (HEIGHT_RATE * buttomMargin);
        if (liftMargin != 0)
            lp.leftMargin = (int) ( WIDTH_RATE * liftMargin);
        if (rightMargin != 0)
            lp.rightMargin = (int) ( WIDTH_RATE * rightMargin);
    }
    public float getRate()
    {
        return ZOOM_RATE;
    }

    public int changeHorizontal(int width)
    {
        return (int) (width * WIDTH_RATE);
    }

    public int changeVertical(int hight)
    {
        return (int) (hight * HEIGHT_RATE);
    }
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(float dpValue) {
        // Adding 0.5 before the cast rounds positive values to the nearest integer. At 480 dpi,
        // 10.5 dp gives 31.5 plus 0.5, which is 32 pixels.
        return (int) (dpValue * CHANGE_RATE + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public int px2dip(float pxValue) {
        return (int) (pxValue / CHANGE_RATE + 0.5f);
    }

    /**
     * 将px值转换为sp值，保证文字大小不变
     *
     *
     * @param pxValue
     * @return
     */
    public int px2sp(float pxValue) {
        // Divides by scaledDensity, which includes the user's font size setting, and rounds
        // positive values half up.
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * 将sp值转换为px值，保证文字大小不变
     *
     *
     * @param spValue
     * @return
     */
    public int sp2px(float spValue) {
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 获取屏幕的高度
     * @param context
     * @return
     */
    public int getHeight(Context context) {
        // Reads heightPixels for the current orientation, unlike init's orientation-free sides,
        // and stores it in the public height field.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        height = dm.heightPixels;
        return height;
    }
    //dp转化
    public static int dip2px(Context context, float dipValue) {
        // Uses DisplayMetrics.density directly, so no ScreenManager instance is needed.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
