/*
 * Feeds a ListView of Zixun entries, each row showing an image and a name. getView reuses recycled
 * rows through a ViewHolder kept in the view tag. It loads the image with Glide from the URL that
 * Config.GetRelPhotoUrl builds from the entry's img value, and shows imv_bian on every row except
 * the first. The holder resizes rl_zixun through ScreenManager once per inflated row.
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

import com.bumptech.glide.Glide;
import com.jq.arenglish.R;
import com.jq.arenglish.bean.Zixun;
import com.jq.arenglish.config.Config;
import com.jq.arenglish.config.ScreenManager;

import java.util.List;

public class ZixunAdapter extends BaseAdapter {

    private Context context;
    private List<Zixun> list;
    private LayoutInflater layoutInflater;
    private ScreenManager smg;

    public ZixunAdapter(Context context,List<Zixun> list) {
        this.context=context;
        this.list=list;
        this.layoutInflater=LayoutInflater.from(context);
        this.smg=new ScreenManager(context);
    }

    @Override
    public int getCount() {
        // Read from the list on every call with no null check, so the list must be set.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Zixun bean=list.get(position);
        ViewHolder holder=null;
        if (convertView==null){
            convertView=layoutInflater.inflate(R.layout.item_zixun,null);
            holder=new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        // Visibility is set in both branches because a recycled row may come from another
        // position: row 0 hides imv_bian, and a row at position 3 shows it.
        if (position==0){
            holder.imv_bian.setVisibility(View.GONE);
        }else {
            holder.imv_bian.setVisibility(View.VISIBLE);
        }
        // Glide ties the request to the context and replaces any earlier load into the same
        // ImageView, so a recycled row does not keep the previous entry's picture.
        Glide.with(context).load(Config.GetRelPhotoUrl(bean.getImg())).into(holder.imv_zixun);
        holder.tv_zixun.setText(bean.getName());
        return convertView;
    }

    class ViewHolder{
        private ImageView imv_bian;
        private RelativeLayout rl_zixun;
        private ImageView imv_zixun;
        private TextView tv_zixun;

        public ViewHolder(View convertView) {
            imv_bian=(ImageView)convertView.findViewById(R.id.imv_bian);
            rl_zixun=convertView.findViewById(R.id.rl_zixun);
            imv_zixun=convertView.findViewById(R.id.imv_zixun);
            tv_zixun=convertView.findViewById(R.id.tv_zixun);
            // Runs once per holder, so the sizing is applied when the row is inflated and kept
            // when the row is reused.
            fitScreen();
        }

        private void fitScreen() {
            smg.LinearLayoutParams(rl_zixun,0,377,0,0,0,0);
        }
    }
}
