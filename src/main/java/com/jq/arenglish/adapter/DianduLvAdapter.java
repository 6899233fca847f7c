/*
 * Lays books out as shelves of three. Each row of a vertical list holds a horizontal book list and
 * a horizontal name list, both built for the same slice of the shared book list. getView passes
 * the row position to DianduGvAdapter and DianduNameAdapter as a page number, so those child
 * adapters read items from page*3 onward. The OPListener given to the constructor is handed to
 * every book adapter created here.
 */
package com.jq.arenglish.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jq.arenglish.R;
import com.jq.arenglish.bean.Diandu;
import com.jq.arenglish.bean.User;
import com.jq.arenglish.config.ScreenManager;
import com.jq.arenglish.widget.HorizontalListView;

import java.util.List;

public class DianduLvAdapter extends BaseAdapter {

	private Context context;
	private List<Diandu> list;
	private User user;
	private ScreenManager smg;
	/**
	 * Books per shelf. This must match the page size in DianduNameAdapter so that each row and its
	 * name strip cover the same slice of the list.
	 */
	private final int size = 3;
	private DianduGvAdapter.OPListener OPListener;
	public DianduLvAdapter(Context context, List<Diandu> list, User user, DianduGvAdapter.OPListener OPListener) {
		super();
		this.context = context;
		smg = new ScreenManager(context);
		this.list = list;
		this.user = user;
		this.OPListener = OPListener;
	}

	@Override
	public int getCount() {
		// The row count is the book count divided by 3, rounded up, then raised to at least 3 so
		// the shelf never looks empty. For example, 7 books give 2 + 1 = 3 rows, 10 books give 4,
		// and no books give 3 blank shelves.
		int itemCount;
		if (list.size() % size == 0) {
			itemCount = list.size() / size;
		} else {
			itemCount = (list.size() / size + 1);
		}
		if (itemCount < size) {
			itemCount = size;
		}
		return itemCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("Testceshi", "getView");
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_bookrack_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Fresh child adapters are created on every bind, even when the row view is recycled, so a
		// reused view always shows this position's page.
		DianduGvAdapter adapter = new DianduGvAdapter(context,list, position, user);
		holder.lv_gv.setAdapter(adapter);
		DianduNameAdapter nameAdapter = new DianduNameAdapter(context, list, position);
		holder.lv_gv_name.setAdapter(nameAdapter);
		adapter.setOPListener(OPListener);
		return convertView;
	}

	/**
	 * The holder is built once per inflated row and stored in the row's tag, so the ScreenManager
	 * sizing runs only for new rows, not for recycled ones.
	 */
	public class ViewHolder {

		private ImageView imv_table;
		private HorizontalListView lv_gv;
		private HorizontalListView lv_gv_name;

		public ViewHolder(View view) {
			imv_table = (ImageView) view.findViewById(R.id.imv_table);
			lv_gv = (HorizontalListView) view.findViewById(R.id.lv_gv);
			lv_gv_name=(HorizontalListView) view.findViewById(R.id.lv_gv_name);
			setSceenManage();
		}
		private void setSceenManage() {
			smg.RelativeLayoutParams(imv_table, 703, 140, -48, 0, 0, 0);
			smg.RelativeLayoutParams(lv_gv, 624, 245, 5, 0, 0, 0);
			smg.RelativeLayoutParams(lv_gv_name, 624, 90, -60, 90, 0, 0);
		}
	}

}
