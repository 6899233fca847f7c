package com.jq.arenglish.sharesdk.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 自定义分享菜单项的类
 */
public class CustomerLogo {

	/** logo图标 */
	public Bitmap logo;
	/** 菜单项名称 */
	public String label;
	/** 点击分享菜单项的事件监听器 */
	public View.OnClickListener listener;

}
