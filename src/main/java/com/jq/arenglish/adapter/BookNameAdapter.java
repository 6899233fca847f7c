/*
 * Shows one page of up to three Book names from a shared list, where page picks which slice of
 * three is visible. getCount, getItem and getItemId all offset by page times three, so position 0
 * on page 1 is list index 3. Each row's text is the book name passed through fitName.
 */
package com.jq.arenglish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jq.arenglish.R;
import com.jq.arenglish.bean.Book;
import com.jq.arenglish.config.ScreenManager;

import java.util.List;

public class BookNameAdapter extends BaseAdapter {
	private Context context;
	private List<Book> list;
	private ScreenManager smg;
	private int page;
	private final int size = 3;
	public BookNameAdapter(Context context, List<Book> list, int page) {
		this.context = context;
		this.list = list;
		this.page = page;
		smg = new ScreenManager(context);
	}

	@Override
	public int getCount() {
		// Worked case with 7 books: page 0 gives 7 - 0 = 7, which is not under 3, so there are 3
		// rows; page 2 gives 7 - 6 = 1, so there is 1 row.
		return (list.size() - page * size < size) 
				? list.size() - page * size 
						: size;
	}

	@Override
	public Book getItem(int position) {
		return list.get(page * size + position);
	}

	@Override
	public long getItemId(int position) {
		return page * size + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Book book = getItem(position);
	     ViewHolder holder = null;
	        if (convertView == null){
	        	convertView = LayoutInflater.from(context).inflate(R.layout.item_bookname, null);
	        	holder = new ViewHolder(convertView);
	        	convertView.setTag(holder);
	        }else{
	        	holder = (ViewHolder) convertView.getTag();
	        }
		    String name = book.getBName();
	        holder.tv_bname.setText(fitName(name));
		return convertView;
	}
	
	/**
	 * String.replace changes every occurrence, so the first literal is removed everywhere and each
	 * occurrence of the second is wrapped in parentheses. s must be non-null.
	 */
	public String fitName(String s){
		if(s.contains("剑桥英语")) s= s.replace("剑桥英语", "");
		if(s.contains("新"))s = s.replace("新", "(新)");
		return s;
	}

	class ViewHolder {
		private TextView tv_bname;
		private RelativeLayout rl_tv;

		public ViewHolder(View convertView) {
			tv_bname = (TextView) convertView.findViewById(R.id.tv_bname);
			rl_tv = (RelativeLayout) convertView.findViewById(R.id.rl_tv);
			// Layout values are applied once per inflated row, since the holder is only built for
			// new views.
			setSceenManage();
		}

		private void setSceenManage() {
			smg.RelativeLayoutParams(rl_tv, 208.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
		}

	}
}
