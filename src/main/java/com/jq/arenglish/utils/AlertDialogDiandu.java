/*
 * Wraps an AlertDialog that each constructor creates and shows at once, then fills the dialog's
 * window with different content. The single-argument constructor loads a layout with title,
 * message and button area and keeps references to all three. The message constructor loads a
 * progress layout and keeps only the message view. The View and layout-id constructors keep no
 * view references. The title and button methods therefore work only after the single-argument
 * constructor, and setMessage only after the first two; otherwise the view field they use is null.
 */
package com.jq.arenglish.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jq.arenglish.R;

public class AlertDialogDiandu {
	private Window window;
	private AlertDialog ad;
	private TextView titleView;
	private TextView messageView;
	private LinearLayout buttonLayout;
	private Context context;
	public AlertDialogDiandu(Context context) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		ad.setCanceledOnTouchOutside(false);		
		try{
		// The dialog is shown before its window content is set, so the content set below replaces
		// the layout AlertDialog installs when it is created. An exception from show is swallowed
		// here, and the window is still fetched and filled.
		ad.show();
		}catch (Exception e) {
		}
		window = ad.getWindow();
		window.setContentView(R.layout.alertdialog);
		titleView = (TextView) window.findViewById(R.id.title);
		messageView = (TextView) window.findViewById(R.id.message);
		buttonLayout = (LinearLayout) window.findViewById(R.id.buttonLayout);
	}
	
	public AlertDialogDiandu(Context context,String message) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		ad.setCanceledOnTouchOutside(false);
		try{
		ad.show();
		}catch (Exception e) {
		}
		window = ad.getWindow();
		window.setContentView(R.layout.progressdialog);
		messageView = (TextView) window.findViewById(R.id.dialog_textview);
		// A null or empty message leaves the text the progress layout already defines.
		if (!TextUtils.isEmpty(message)) {
			messageView.setText(message);
		}
	}
	
	public AlertDialogDiandu(Context context, View view) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		ad.setCanceledOnTouchOutside(false);
		// Unlike the first two constructors, a failure in show here is not caught and reaches the
		// caller.
		ad.show();
		window = ad.getWindow();
		window.setContentView(view);
	}

	public AlertDialogDiandu(Context context, int layoutId) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		ad.setCanceledOnTouchOutside(false);
		ad.show();
		window = ad.getWindow();
		window.setContentView(layoutId);
	}

	public void setTitle(int resID) {
		titleView.setText(resID);
	}

	public void setTitle(String text) {
		titleView.setText(text);
	}

	public void setMessage(int resID) {
		messageView.setText(resID);
	}

	public void setMessage(String text) {
		messageView.setText(text);
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener cListener) {
		ad.setOnCancelListener(cListener);
	}
	
	public void setOnDismissListener(DialogInterface.OnDismissListener dListener) {
		ad.setOnDismissListener(dListener);
	}

	/**
	 * The button is appended after any buttons already present, at a fixed 100 by 35 pixel size,
	 * with white 13sp text.
	 */
	public void setPositiveButton(String text, View.OnClickListener listener) {
		Button button = new Button(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				100, 35);
		button.setLayoutParams(layoutParams);
		button.setBackgroundResource(R.mipmap.yes_no);
		button.setText(text);
		button.setTextColor(0xffffffff);
		button.setTextSize(13);
		button.setOnClickListener(listener);
		buttonLayout.addView(button);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		Button button = new Button(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				100, 35);
		button.setLayoutParams(layoutParams);
		button.setBackgroundResource(R.mipmap.yes_no);
		button.setText(text);
		button.setTextColor(0xffffffff);
		button.setTextSize(13);
		button.setOnClickListener(listener);

		// 判断按钮个数，依次排列
		if (buttonLayout.getChildCount() > 0) {
			layoutParams.setMargins(20, 0, 0, 0); // 设置按钮之间的距离
			button.setLayoutParams(layoutParams);
			buttonLayout.addView(button, 1);
		} else {
			button.setLayoutParams(layoutParams);
			buttonLayout.addView(button);
		}
	}
	
	public void setCancelable(boolean iscancelabel){
		if(ad !=null){
			ad.setCancelable(iscancelabel);
		}
	}

	public boolean isShowing() {
		// Reports false when there is no dialog rather than failing.
		return ad != null ? ad.isShowing() : false;
	}

	public void dismiss() {
		// Dismisses only a showing dialog, so calling this twice is harmless.
		if (ad != null && ad.isShowing()) {
			ad.dismiss();
		}
	}

}
