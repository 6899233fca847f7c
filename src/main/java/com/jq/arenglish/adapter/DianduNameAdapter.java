/*
 * Supplies the book names shown under one shelf. Given a page number, it exposes up to three books
 * starting at index page*3 in the shared list and shows each name after fitName rewrites it.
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
import com.jq.arenglish.bean.Diandu;
import com.jq.arenglish.config.ScreenManager;

import java.util.List;

public class DianduNameAdapter extends BaseAdapter {

	private Context context;
	private List<Diandu> list;
	private int page;
	private ScreenManager smg;
	private final int size = 3;

	public DianduNameAdapter(Context context, List<Diandu> list, int page) {
		super();
		this.context = context;
		this.list = list;
		this.page = page;
		smg = new ScreenManager(context);
	}

	@Override
	public int getCount() {
		// The last page shows only the remainder: 7 books on page 2 give 7 - 6 = 1 name; the empty
		// shelves past the end give 0.
		return (list.size() - page * size) < size ? Math.max(list.size() - page * size, 0) : size;
	}

	@Override
	public Diandu getItem(int i) {
		// Converts the shelf index to a list index. For example, on page 2, i = 1 maps to 2 * 3 +
		// 1 = 7.
		int position = page * size + i;
		return list.get(position);
	}

	@Override
	public long getItemId(int i) {
		// The id is the absolute list index, the same one getItem reads.
		return page * size + i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		Diandu book = getItem(i);
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_bookname, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		String name = book.getName();
		holder.tv_bname.setText(fitName(name));
		return view;
	}
	/**
	 * Removes the first phrase wherever it appears and wraps every occurrence of the second
	 * character in parentheses. replace already acts on all matches, so the contains checks only
	 * skip needless work. name must be non-null, because contains is called on it.
	 */
	public String fitName(String name) {
		if(name.contains("剑桥英语")) {
			name=name.replace("剑桥英语", "");
		}
		if(name.contains("新")) {
			name=name.replace("新", "(新)");
		}
		return name;
	}

	/**
	 * Created once per inflated name view and kept in its tag, so the ScreenManager sizing runs
	 * only for new views, not for recycled ones.
	 */
	class ViewHolder {

		private TextView tv_bname;
		private RelativeLayout rl_tv;

		public ViewHolder(View view) {
			tv_bname = (TextView) view.findViewById(R.id.tv_bname);
			rl_tv = (RelativeLayout) view.findViewById(R.id.rl_tv);
			setSceenManage();
		}
		private void setSceenManage() {
			smg.RelativeLayoutParams(rl_tv, 208, 0, 0, 0, 0, 0);
		}
	}

}
