/*
 * Binds unread notifications into a RecyclerView, each row showing a title and a time in the
 * item_wdnotification layout. The adapter is the click listener of every row it inflates. The bind
 * step stores the position as the row's tag, and onClick hands that position to
 * WdOnItemClickListener.wdOnclick.
 */
package com.jq.arenglish.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jq.arenglish.R;
import com.jq.arenglish.activity.notification.WdOnItemClickListener;
import com.jq.arenglish.bean.notifi.Notification;

import java.util.List;

/**
 * 未读的消息推送的适配器
 */

public class WdNotificationAdapter extends RecyclerView.Adapter<WdNotificationAdapter.MyViewHolder> implements View.OnClickListener{

    private List<Notification> listNofifi;
    private Context context;
    private WdOnItemClickListener onItemClickListener;
    private final LayoutInflater inflater;

    public WdNotificationAdapter(Context context, List<Notification> listNofifi,WdOnItemClickListener onItemClickListener) {
        this.context=context;
        this.listNofifi=listNofifi;
        this.onItemClickListener=onItemClickListener;
        inflater=LayoutInflater.from(context);
    }

    //将item布局加载到View中。
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without a parent, so the layout parameters declared on the XML root are not
        // applied.
        View itemLayoutView = inflater.inflate(R.layout.item_wdnotification, null);
        //设置item的监听事件
        itemLayoutView.setOnClickListener(this);
        //将inflate的视图itemLayoutView作为item传入，生成ViewHolder对象。
        return new MyViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder( final MyViewHolder holder,final int position) {
        holder.tv_info.setText(listNofifi.get(position).getTitle());
        // The time is shown exactly as the string getTime() returns.
        holder.tv_data.setText(listNofifi.get(position).getTime());
        // Reset on each bind so a recycled row reports its current position.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return listNofifi == null ? 0 : listNofifi.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_info;
        TextView tv_data;

        public MyViewHolder( View itemView) {
            super(itemView);
            tv_info = (TextView) itemView.findViewById(R.id.tv_notification);
            tv_data = (TextView) itemView.findViewById(R.id.tv_data);
        }
    }

    /**
     * Unboxes the Integer tag set in onBindViewHolder, so the receiver gets the position of the
     * tapped row in listNofifi.
     */
    @Override
    public void onClick(View v) {
        //注意这里使用getTag方法获取数据
        onItemClickListener.wdOnclick((Integer) v.getTag());
    }
}
