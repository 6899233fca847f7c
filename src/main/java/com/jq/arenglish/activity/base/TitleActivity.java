/*
 * Adds a title bar over BaseActivity: onCreate sets activity_title as content, finds the bar, back
 * controls, right button and inner content frame, and sizes them through smg. After that, all
 * three setContentView overloads swap views inside the inner frame, so the title bar stays in
 * place. Taps on the back button or back area call onBackward, which finishes by default, and taps
 * on button_1 call onForward, which is empty. Subclasses override both.
 */
package com.jq.arenglish.activity.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jq.arenglish.R;
import com.jq.arenglish.utils.CutPhoneUtil;

public class TitleActivity extends BaseActivity {

	/**
	 * Values handed to smg's layout calls in loadTitleAndFrame and the show methods.
	 */
	public static final int TITLE_HEIGHT = 90;
	public static final int BACK_LEFT = 30;
	public static final int BACK_WIDTH = 53;
	public static final int BACK_HEIGHT = 53;
	public static final int IMV_RIGHT = 40;

	private RelativeLayout rl_title;
	private TextView tv_title_text;
	private FrameLayout frameLayout;
	private Button btn_back;
	public Button button_1;
	private RelativeLayout rl_back;

	/**
	 * Subclasses must call setContentView only after super.onCreate, since frameLayout stays null
	 * until loadTitleAndFrame runs.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cutPhoneUtil=new CutPhoneUtil();
		loadTitleAndFrame();
	}
	public CutPhoneUtil cutPhoneUtil;

	protected void showBackwardView(boolean isvisible) {
		if (btn_back != null) {
			if (isvisible)
				btn_back.setVisibility(View.VISIBLE);
			else
				btn_back.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Besides toggling visibility, this also sets the background and resizes the back button
	 * through smg with the given width and height.
	 */
	protected void showBackwardView(int resid, boolean isvisible, int wight,
			int height) {
		if (btn_back != null) {
			if (isvisible) {
				btn_back.setVisibility(View.VISIBLE);
				btn_back.setBackgroundResource(resid);
				smg.RelativeLayoutParams(btn_back, wight, height, 0, BACK_LEFT,
						0, 0);
			} else
				btn_back.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * 显示右侧的图片
	 */
	protected void showForwardImg(int resid, boolean isvisible, int wight,
			int height) {
		// The button is first set GONE, then ends VISIBLE or INVISIBLE; INVISIBLE still keeps its
		// space in the bar.
		button_1.setVisibility(View.GONE);
		if (isvisible) {
			button_1.setVisibility(View.VISIBLE);
			button_1.setBackgroundResource(resid);
			smg.RelativeLayoutParams(button_1, wight, height, 0, 0, IMV_RIGHT,
					0);
		} else
			button_1.setVisibility(View.INVISIBLE);
	}

	protected void showForwardText(String type, boolean isvisible) {
		button_1.setVisibility(View.GONE);
		if (isvisible) {
			button_1.setVisibility(View.VISIBLE);
			button_1.setText(type);
		} else
			button_1.setVisibility(View.INVISIBLE);
	}

	protected void onBackward(View backwardView) {
		finish();
	}

	protected void onForward(View forwardView) {

	}

	@Override
	public void setTitle(int titleId) {
		tv_title_text.setText(titleId);
	}

	@Override
	public void setTitle(CharSequence title) {
		tv_title_text.setText(title);
	}

	@Override
	public void setTitleColor(int textColor) {
		tv_title_text.setTextColor(textColor);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Only the inner frame's children are replaced; the title bar views found in
		// loadTitleAndFrame remain valid.
		frameLayout.removeAllViews();
		View.inflate(this, layoutResID, frameLayout);
		onContentChanged();
	}

	@Override
	public void setContentView(View view) {
		frameLayout.removeAllViews();
		frameLayout.addView(view);
		onContentChanged();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		frameLayout.removeAllViews();
		frameLayout.addView(view, params);
		onContentChanged();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// rl_back and button_backward both go to onBackward, so a tap anywhere on the wider back
		// area goes back.
		switch (v.getId()) {
		case R.id.button_backward:
			onBackward(v);
			break;
		case R.id.rl_back:
			onBackward(v);
			break;
		case R.id.button_1:
			onForward(v);
			break;
		}
	}

	private void loadTitleAndFrame() {
		// Goes through BaseActivity's override, so the title layout lands inside the base frame.
		super.setContentView(R.layout.activity_title);
		rl_title = (RelativeLayout) findViewById(R.id.StatusBar);
		tv_title_text = (TextView) findViewById(R.id.text_title);
		frameLayout = (FrameLayout) findViewById(R.id.layout_content);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		btn_back = (Button) findViewById(R.id.button_backward);
		button_1 = (Button) findViewById(R.id.button_1);
		rl_back.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		button_1.setOnClickListener(this);
		smg.LinearLayoutParams(rl_title, 0, TITLE_HEIGHT, 0, 0, 0, 0);
		smg.RelativeLayoutParams(btn_back, BACK_WIDTH, BACK_HEIGHT, 0,
				BACK_LEFT, 0, 0);
		// Gives the clickable back area a width of 153 through smg.
		smg.RelativeLayoutParams(rl_back, 153, 0, 0, 0, 0, 0);
	}

	public void hideTitleBar() {
		// GONE, not INVISIBLE, so the content frame can take the bar's space.
		rl_title.setVisibility(View.GONE);
	}

	public void showTitleBar() {
		rl_title.setVisibility(View.VISIBLE);
	}

}
