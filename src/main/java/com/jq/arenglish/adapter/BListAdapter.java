/*
 * Feeds a list widget with one row per PBook from the given list, and each row shows only the
 * book's title. Rows are inflated from item_p_book once and then recycled. The ViewHolder kept in
 * the row's tag caches the child views and applies fixed ScreenManager values when it is built, so
 * a recycled row only gets its title text rebound.
 */
package com.jq.arenglish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jq.arenglish.R;
import com.jq.arenglish.bean.PBook;
import com.jq.arenglish.config.ScreenManager;

import java.util.List;

public  class BListAdapter extends BaseAdapter{
	private Context context;
	private List<PBook> list;
	private  ScreenManager smg;
	public BListAdapter(Context context,	List<PBook> list){
		this.context=context;
		this.list=list;
		// One ScreenManager per adapter, reached by every ViewHolder through the enclosing
		// instance; it is set before any getView can build a holder.
		smg=new ScreenManager(context);
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot and not the book when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Only a newly inflated row gets a holder; a recycled row reuses the holder stored in
			// its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_p_book, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PBook book=(PBook)getItem(position);
			holder.tv_bookname.setText(book.getTitle());
			return convertView;
		}
	
	
	     class ViewHolder {
		private RelativeLayout rl_div;
		private RelativeLayout rl_book;
		private ImageView imv_wenjian;
		private ImageView imv_qianjin;
		private TextView tv_bookname;
		public ViewHolder(View convertView) {
			rl_div=(RelativeLayout)convertView.findViewById(R.id.rl_div);
			rl_book=(RelativeLayout)convertView.findViewById(R.id.rl_book);
			imv_wenjian=(ImageView)convertView.findViewById(R.id.imv_wenjian);
			imv_qianjin=(ImageView)convertView.findViewById(R.id.imv_qianjin);
			tv_bookname=(TextView)convertView.findViewById(R.id.tv_bookname);
			// These layout values are applied once per inflated row, not on each rebind, because
			// the holder is only built for new views.
			smg.LinearLayoutParams(rl_div, 0.0f, 22.0f, 0.0f, 0.0f, 0.0f, 0.0f);
			smg.LinearLayoutParams(rl_book, 0.0f, 134.0f, 0.0f, 0.0f, 0.0f, 0.0f);
			smg.RelativeLayoutParams(imv_wenjian, 44.0f, 41.0f, 0.0f, 35.0f, 0.0f, 0.0f);
			smg.RelativeLayoutParams(imv_qianjin, 16.0f, 28.0f, 0.0f, 0.0f, 38.0f, 0.0f);
		}
		
	}
	
	
}
