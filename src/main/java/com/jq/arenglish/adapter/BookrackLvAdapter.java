/*
 * Supplies the rows of a vertical shelf list. Each row holds two horizontal lists, one backed by
 * BookrackGvAdapter and one by BookNameAdapter, and both are built from the whole book list and
 * the row's position. Every row's BookrackGvAdapter receives the listener passed to the
 * constructor. The row count groups books in threes but never drops below three.
 */
package com.jq.arenglish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jq.arenglish.R;
import com.jq.arenglish.bean.Book;
import com.jq.arenglish.bean.User;
import com.jq.arenglish.config.ScreenManager;
import com.jq.arenglish.widget.HorizontalListView;

import java.util.List;

public class BookrackLvAdapter extends BaseAdapter {
	private Context context;
	private List<Book> list;
	private ScreenManager smg;
	private User user;
	private BookrackGvAdapter.OPListener opListener;
	private final int size=3;

	public BookrackLvAdapter(Context context, List<Book> list, User user, BookrackGvAdapter.OPListener opListener){
		this.context=context;
		smg=new ScreenManager(context);
		this.list=list;
		this.user=user;
		this.opListener=opListener;
	}
	
	@Override
	public int getCount() {
		// Rows are the book count divided by three and rounded up, then raised to at least three.
		// For example, 7 books give 3 rows, 10 give 4, and an empty list still gives 3.
		int count;
		if (list.size() % size == 0) {
			count = list.size() / size;
		} else {
			count = (list.size() / size) + 1;
		}
		if(count < 3){
			count = 3;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Rows have no item object; a row is known only by its position, which getItemId returns.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder=null;
		if(view==null){
			view=LayoutInflater.from(context).inflate(R.layout.activity_bookrack_item, null);
			holder=new ViewHolder(view);
			view.setTag(holder);
		}else{
			holder=(ViewHolder) view.getTag();
		}
		
		// Both child adapters are rebuilt on every call, recycled views included, so a reused row
		// takes its new position. Padding rows past the last book get the same list with a larger
		// index.
		BookrackGvAdapter gvAdapter=new BookrackGvAdapter(context, list,position,user);
		holder.lv_gv.setAdapter(gvAdapter);
		BookNameAdapter nameAdapter=new BookNameAdapter(context, list,position);
		holder.lv_gv_name.setAdapter(nameAdapter);
		
		gvAdapter.setOPListener(opListener);
		
		return view;
	}
	
	public class ViewHolder{
		private ImageView imv_table;
		private HorizontalListView lv_gv;
		private HorizontalListView lv_gv_name;
		
		public ViewHolder(View view){
			imv_table=(ImageView) view.findViewById(R.id.imv_table);
			lv_gv=(HorizontalListView) view.findViewById(R.id.lv_gv);
			lv_gv_name=(HorizontalListView) view.findViewById(R.id.lv_gv_name);
			
			setSceenManage();
		}
		
		private void setSceenManage(){
			smg.RelativeLayoutParams(imv_table, 703, 140,-48, 0, 0, 0);

			smg.RelativeLayoutParams(lv_gv, 624, 245,5, 0, 0, 0);
			
			smg.RelativeLayoutParams(lv_gv_name, 624, 90, -60, 90, 0, 0);
		}
	}

	
}
