/*
 * Binds a list of notifications into a RecyclerView, one title per row. The adapter itself is the
 * click listener of every row it inflates. onBindViewHolder stores the row's position as the view
 * tag, and onClick reads that tag back and passes it to the MyOnItemClickListener given at
 * construction.
 */
package com.jq.arenglish.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jq.arenglish.R;
import com.jq.arenglish.activity.notification.MyOnItemClickListener;
import com.jq.arenglish.bean.notifi.Notification;

import java.util.List;

/**
 * 消息推送的适配器
 */

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> implements View.OnClickListener{

    private List<Notification> listNofifi;
    private Context context;
    private MyOnItemClickListener onItemClickListener;
    private final LayoutInflater inflater;

    public NotificationAdapter(Context context, List<Notification> listNofifi,MyOnItemClickListener onItemClickListener) {
        this.context=context;
        this.listNofifi=listNofifi;
        this.onItemClickListener=onItemClickListener;
        inflater=LayoutInflater.from(context);
    }

    //将item布局加载到View中。
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with no parent, so the layout parameters declared on the XML root are not
        // applied to the row.
        View itemLayoutView = inflater.inflate(R.layout.item_notification, null);
        //设置item的监听事件
        itemLayoutView.setOnClickListener(this);
        //将inflate的视图itemLayoutView作为item传入，生成ViewHolder对象。
        return new MyViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder( final MyViewHolder holder,final int position) {
        holder.tv_info.setText(listNofifi.get(position).getTitle());
        // Retagged on every bind, so a recycled row reports its current position, not the one it
        // was created for.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return listNofifi == null ? 0 : listNofifi.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_info;

        public MyViewHolder( View itemView) {
            super(itemView);
            tv_info = (TextView) itemView.findViewById(R.id.tv_notification);
        }
    }

    /**
     * The tag holds the adapter position from the last bind, and the listener receives it as an
     * int index into the list.
     */
    @Override
    public void onClick(View v) {
        //注意这里使用getTag方法获取数据
        onItemClickListener.myOnclick((Integer) v.getTag());
    }
}
