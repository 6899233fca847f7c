/*
 * Grid adapter that shows one shop entry per cell, with its picture loaded by Glide and its name,
 * and opens the entry's shop link in a browser when the cell is tapped. getView binds the ScBean
 * at each position, and openBrowser first checks that some activity can handle web links before
 * launching one.
 */
package com.jq.arenglish.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jq.arenglish.R;
import com.jq.arenglish.bean.ScBean;
import com.jq.arenglish.config.Config;
import com.jq.arenglish.config.ScreenManager;

import java.util.List;

public class MarketGvAdapter extends BaseAdapter {

    private List<ScBean> list;
    private Context context;

    private String tag = MarketGvAdapter.class.getSimpleName();
    private ScreenManager smg;
    private LayoutInflater inflater;

    public MarketGvAdapter(Context context, List<ScBean> list) {
        this.context = context;
        this.list = list;
        smg = new ScreenManager(context);
        inflater = LayoutInflater.from(context);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ScBean bean = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.market_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A missing image clears any Glide load on the recycled view, so the cell does not keep
        // the previous item's picture.
        String face_url = bean.getImage();
        if (face_url != null) {
            Glide.with(context)
                    .load(Config.GetRelPhotoUrl(face_url))
                    .into(holder.imv_book);
        } else {
            Glide.clear(holder.imv_book);
        }
        holder.tv_sc_name.setText(bean.getName());


        // The listener is set on every bind so it uses this position's bean, not the one the
        // recycled view showed before.
        holder.rl_market_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBrowser(bean.getShop_url());
            }
        });

        return convertView;
    }

    private void openBrowser(String url) {
        // A null or empty URL only shows a toast.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, "未找到链接", Toast.LENGTH_SHORT)
                    .show();
        } else {
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse("http://"));
            List<ResolveInfo> list = pm.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            int size;
            if (list == null) {
                size = 0;
            } else {
                size = list.size();
            }

            if (size > 0) {
                Uri content_url = Uri.parse(url);
                Intent intent_opbrow = new Intent(
                        "android.intent.action.VIEW", content_url);
                // NEW_TASK lets the activity start from a context that is not an Activity.
                intent_opbrow.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_opbrow
                        .addCategory("android.intent.category.BROWSABLE");
                intent_opbrow.setData(content_url);
                context.startActivity(intent_opbrow);
            } else {
                Toast.makeText(context,
                        "未找到浏览器，请下载安装浏览器", Toast.LENGTH_SHORT)
                        .show();

            }
        }
    }

    private class ViewHolder {
        LinearLayout rl_market_all;
        ImageView imv_book;
        TextView tv_sc_name;

        ViewHolder(View view) {
            imv_book = (ImageView) view.findViewById(R.id.imv_book);
            tv_sc_name = (TextView) view.findViewById(R.id.tv_sc_name);

            rl_market_all = (LinearLayout) view.findViewById(R.id.rl_market_all);

            setSceenManage();
        }

        private void setSceenManage() {

            smg.LinearLayoutParams(imv_book, 327, 213, 0, 0, 0, 0);
        }
    }
}
