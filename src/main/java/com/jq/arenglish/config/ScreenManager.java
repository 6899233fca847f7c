/*
 * Scales view sizes, margins and coordinates from a 720x1280 design layout to the current screen,
 * and converts between dp, sp and pixels. The constructor reads the display metrics once into the
 * rate fields, and every later call reuses those rates; only getHeight reads the metrics again.
 * Width and height use the smaller of the two axis rates so views keep their proportions, while
 * margins and coordinates use the rate of their own axis.
 */
package com.jq.arenglish.config;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

/**
 * 用于适配屏幕
 * 
 */
public class ScreenManager {
	/**
	 * 标准的屏幕分辨率，换算比例使用
	 */
	private static int STANDARD_WIDTH = 720;
	private static int STANDARD_HEIGHT = 1280;

	private float WIDTH_RATE; // 宽度换算比例
	private float HEIGHT_RATE; // 高度换算比例
	private float ZOOM_RATE; // 屏幕缩放比例
	private float CHANGE_RATE; // dp分辨率适配比例

	public int DENSITYDPI;
	public float DENSITY; //密度
	private float fontScale; // 字体换算比例


	// 屏幕高度
	public int height;

	public ScreenManager(Context context) {
		init(context);
	}

	private void init(Context context) {
		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		// The larger side is always taken as height and the smaller as width, so a landscape
		// 1920x1080 screen gives the same rates as portrait 1080x1920.
		int h = (metric.widthPixels > metric.heightPixels) ? metric.widthPixels : metric.heightPixels;
		int w = (metric.widthPixels < metric.heightPixels) ? metric.widthPixels : metric.heightPixels;
		fontScale = metric.scaledDensity;
		// densityDpi over the 160 dpi baseline gives the dp-to-px factor computed below, e.g. 480
		// dpi gives 3.0.
		DENSITYDPI = metric.densityDpi;
		DENSITY = metric.density;

		// Example: 1080x2340 gives WIDTH_RATE 1080/720 = 1.5 and HEIGHT_RATE 2340/1280 ≈ 1.83, so
		// ZOOM_RATE is 1.5 and a 100x100 design view becomes 150x150 px.
		WIDTH_RATE = ((float) w) / STANDARD_WIDTH;
		HEIGHT_RATE = ((float) h) / STANDARD_HEIGHT;
		// 控件大小取宽、高换算比例中较小的一个
		ZOOM_RATE = WIDTH_RATE < HEIGHT_RATE ? WIDTH_RATE : HEIGHT_RATE;
		// 分辨率适配换算比例
		CHANGE_RATE = (float) DENSITYDPI / 160;
	}

	/**
	 * Rescales the view's LinearLayout.LayoutParams object in place, so the view must carry that
	 * params type or the cast throws ClassCastException. A zero argument leaves that property
	 * untouched, so this cannot set a size or margin to 0. Sizes use ZOOM_RATE, top and bottom
	 * margins HEIGHT_RATE, and left and right margins WIDTH_RATE, each truncated to int; e.g.
	 * topMargin 20 at HEIGHT_RATE 1.83 becomes 36.
	 */
	public void LinearLayoutParams(View view, float wight, float hight,
			float topMargin, float liftMargin, float rightMargin,
			float buttomMargin) {
		LinearLayout.LayoutParams lp;
		lp = (LinearLayout.LayoutParams) view.getLayoutParams();
		if (wight != 0)
			lp.width = (int) (wight * ZOOM_RATE);
		if (hight != 0)
			lp.height = (int) (hight * ZOOM_RATE);
		if (topMargin != 0)
			lp.topMargin = (int) (topMargin * HEIGHT_RATE);
		if (buttomMargin != 0)
			lp.bottomMargin = (int) (buttomMargin * HEIGHT_RATE);
		if (liftMargin != 0)
			lp.leftMargin = (int) (liftMargin * WIDTH_RATE);
		if (rightMargin != 0)
			lp.rightMargin = (int) (rightMargin * WIDTH_RATE);
	}

	/**
	 * Same rules as LinearLayoutParams, for a view carrying RelativeLayout.LayoutParams.
	 */
	public void RelativeLayoutParams(View view, float wight, float hight,
			float topMargin, float liftMargin, float rightMargin,
			float buttomMargin) {
		RelativeLayout.LayoutParams relativeParams;
		relativeParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		if (wight != 0)
			relativeParams.width = (int) (wight * ZOOM_RATE);
		if (hight != 0)
			relativeParams.height = (int) (hight * ZOOM_RATE);
		if (topMargin != 0)
			relativeParams.topMargin = (int) (topMargin * HEIGHT_RATE);
		if (buttomMargin != 0)
			relativeParams.bottomMargin = (int) (buttomMargin * HEIGHT_RATE);
		if (liftMargin != 0)
			relativeParams.leftMargin = (int) (liftMargin * WIDTH_RATE);
		if (rightMargin != 0)
			relativeParams.rightMargin = (int) (rightMargin * WIDTH_RATE);
	}

	/**
	 * Same rules, for a view carrying FrameLayout.LayoutParams.
	 */
	public void FragmentLayoutParams(View view, float wight, float hight,
			float topMargin, float liftMargin, float rightMargin,
			float buttomMargin) {
		FrameLayout.LayoutParams fragmentlayoutParams;
		fragmentlayoutParams = (FrameLayout.LayoutParams) view
				.getLayoutParams();
		if (wight != 0)
			fragmentlayoutParams.width = (int) (wight * ZOOM_RATE);
		if (hight != 0)
			fragmentlayoutParams.height = (int) (hight * ZOOM_RATE);
		if (topMargin != 0)
			fragmentlayoutParams.topMargin = (int) (topMargin * HEIGHT_RATE);
		if (buttomMargin != 0)
			fragmentlayoutParams.bottomMargin = (int) (buttomMargin * HEIGHT_RATE);
		if (liftMargin != 0)
			fragmentlayoutParams.leftMargin = (int) (liftMargin * WIDTH_RATE);
		if (rightMargin != 0)
			fragmentlayoutParams.rightMargin = (int) (rightMargin * WIDTH_RATE);
	}

	/**
	 * Same rules, for a view carrying RadioGroup.LayoutParams.
	 */
	public void RadioGroupLayoutParams(View view, float wight, float hight,
			float topMargin, float liftMargin, float rightMargin,
			float buttomMargin) {
		RadioGroup.LayoutParams RadioGrouplayoutParams;
		RadioGrouplayoutParams = (RadioGroup.LayoutParams) view
				.getLayoutParams();
		if (wight != 0)
			RadioGrouplayoutParams.width = (int) (wight * ZOOM_RATE);
		if (hight != 0)
			RadioGrouplayoutParams.height = (int) (hight * ZOOM_RATE);
		if (topMargin != 0)
			RadioGrouplayoutParams.topMargin = (int) (topMargin * HEIGHT_RATE);
		if (buttomMargin != 0)
			RadioGrouplayoutParams.bottomMargin = (int) (buttomMargin * HEIGHT_RATE);
		if (liftMargin != 0)
			RadioGrouplayoutParams.leftMargin = (int) (liftMargin * WIDTH_RATE);
		if (rightMargin != 0)
			RadioGrouplayoutParams.rightMargin = (int) (rightMargin * WIDTH_RATE);
	}

	public float getRate() {
		return ZOOM_RATE;
	}

	// 坐标适配
	public int changeHorizontal(int number) {
		// Truncates rather than rounds, so 7 at rate 1.5 gives 10, not 11.
		return (int) (number * WIDTH_RATE);
	}

	public int changeVertical(int number) {
		return (int) (number * HEIGHT_RATE);
	}

	// 分辨率适配
	public int dip2px(float dpValue) {
		// Adding 0.5 before the int cast rounds a positive result to the nearest pixel: 7 dp at
		// CHANGE_RATE 1.5 is 10.5 + 0.5, which gives 11 px.
		return (int) (dpValue * CHANGE_RATE + 0.5f);
	}

	public int px2dip(float pxValue) {
		return (int) (pxValue / CHANGE_RATE + 0.5f);
	}

	public int px2sp(float pxValue) {
		return (int) (pxValue / fontScale + 0.5f);
	}

	public int sp2px(float spValue) {
		return (int) (spValue * fontScale + 0.5f);
	}

	public int getHeight(Context ctx) {
		// Unlike the cached rates, this reflects the current orientation, and it also stores the
		// value in the public height field.
		DisplayMetrics metric = ctx.getResources().getDisplayMetrics();
		height = metric.heightPixels; // 屏幕高度（像素）
		return height;
	}

	public static int dip2px(Context ctx, float dpValue) {
		final float scale = ctx.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}



}
