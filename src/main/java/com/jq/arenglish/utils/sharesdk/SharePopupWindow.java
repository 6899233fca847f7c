/*
 * Shows a full-width, focusable popup holding a grid of share platforms and a cancel button. The
 * constructor stores its arguments and then calls init, which inflates the layout and wires the
 * listeners, before setPopupWindow, which configures the window around that root view. Tapping a
 * grid item passes that item's platform string to the listener, if one is set, and then dismisses
 * the popup. Cancel dismisses the popup, re-enables the view passed in, and deletes the file at
 * cut_path. Releasing a touch above the grid also dismisses it.
 */
package com.jq.arenglish.utils.sharesdk;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.jq.arenglish.R;
import com.jq.arenglish.utils.CutPhoneUtil;

import java.util.ArrayList;
import java.util.List;

public class SharePopupWindow extends PopupWindow {
	private Context context;
	private List<SSDKItem> list;
	private String cut_path;
	private SSDKListener listener;
	private View rootView;
	public SharePopupWindow(Context context, List<SSDKItem> list, String cut_path, SSDKListener listener, final View view) {
		super(context);
		this.context = context;
		this.list = list;
		// A null list becomes an empty list, so the adapter always gets a list and the grid simply
		// shows nothing.
		if(list == null){
			this.list = new ArrayList<SSDKItem>();
		}
		this.cut_path = cut_path;
		this.listener = listener;
		// The order matters: setPopupWindow uses rootView as content, and rootView is only
		// assigned inside init.
		init(context, view);
		setPopupWindow();
	}
	private void init(Context context, final View view){
		rootView = LayoutInflater.from(context).inflate(R.layout.sharesdk_dialog_layout, null);
		GridView gridView = (GridView) rootView.findViewById(R.id.sharesdk_dialog_gridview);
		SSDKAdapter adapter = new SSDKAdapter(context, list);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				if(listener != null){
					// The adapter is read back from the clicked AdapterView, so the item comes
					// from whatever adapter the grid holds at click time.
					SSDKAdapter adapter = (SSDKAdapter)parent.getAdapter();
					SSDKItem item = (SSDKItem)adapter.getItem(pos);
					listener.result(item.getPlatForm());
				}
				// The popup dismisses even without a listener; item clicks neither re-enable the
				// view nor delete the file.
				dismiss();
			}
			
		});
		Button cancleBtn = (Button) rootView.findViewById(R.id.sharesdk_dialog_cancle_btn);
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				view.setEnabled(true);
				try{
					// A null or empty path skips deletion, and any exception is swallowed, because
					// the popup is already dismissed and the view already re-enabled.
					if(!TextUtils.isEmpty(cut_path)){
						CutPhoneUtil.deleteFile(cut_path);
					}
				}catch(Exception e){
					
				}
			}
		});
	}
	private void setPopupWindow(){
		setContentView(rootView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.mypopwindow_anim_style);
		// A translucent black background fills the area behind the popup content.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		// Dismiss when the touch is released above the grid
		rootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The grid's top is measured within rootView, and the listener sits on rootView,
				// so event.getY() uses the same coordinates.
				int height =rootView.findViewById(R.id.sharesdk_dialog_gridview).getTop();
				int y = (int) event.getY();
				if(event.getAction() == MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}
				// Returning true consumes every touch on the root view, including those that do
				// not dismiss.
				return true;
			}

		});
	}
	public interface SSDKListener{
		void result(String platform);
	}
}
