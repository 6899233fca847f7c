/*
 * Gathers dialog options through chained setters, each returning this, and applies them to a
 * platform AlertDialog.Builder only when create() is called. A button or item list is added only
 * when both its text and its listener are non-null. A message or view that was never set is left
 * out. Every call to create() builds a fresh dialog from the current fields and sets the window
 * animation style.
 */
package com.jq.arenglish.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.jq.arenglish.R;

public class MyDiaBuilder {
	private Context context;
	private String message;
	private String ptext, ntext;
	private DialogInterface.OnClickListener ponClickListener,nonClickListener;
	private CharSequence[] items;
	private DialogInterface.OnClickListener itemOnClickListener;
	private View view;
	/**
	 * Dialogs can be cancelled by default unless setCancelable(false) is called before create().
	 */
	private boolean cancle = true;
	public MyDiaBuilder(Context context){
		this.context = context;
	}
	public MyDiaBuilder setMessage(String message){
		this.message = message;
		return this;
	}
	public MyDiaBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener){
		this.ptext = text;
		ponClickListener = listener;
		return this;
	}
	public MyDiaBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener){
		this.ntext = text;
		nonClickListener = listener;
		return this;
	}
	public MyDiaBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener){
		this.items = items;
		itemOnClickListener = listener;
		return this;
	}
	public MyDiaBuilder setView(View view){
		this.view = view;
		return this;
	}
	public MyDiaBuilder setCancelable(boolean b){
		this.cancle = b;
		return this;
	}
	public AlertDialog create(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if(message != null){
			builder.setMessage(message);
		}
		
		// A button needs both text and a listener: setPositiveButton("OK", null) produces no
		// positive button at all.
		if(ptext != null && ponClickListener != null){
			builder.setPositiveButton(ptext, ponClickListener);
		}
		
		if(ntext != null && nonClickListener != null){
			builder.setNegativeButton(ntext, nonClickListener);
		}
		
		// Items are dropped unless a listener is also given, the same rule as for the buttons.
		if(items != null && itemOnClickListener != null){
			builder.setItems(items, itemOnClickListener);
		}
		
		if(view != null){
			builder.setView(view);
		}
		
		builder.setCancelable(cancle);
		
		AlertDialog aDialog = builder.create();
		// The window animation is set on the created dialog, because getWindow() is called on the
		// dialog rather than on the builder.
		aDialog.getWindow().setWindowAnimations(R.style.Dialog_Anim_Style);
		return aDialog;
	}
}
