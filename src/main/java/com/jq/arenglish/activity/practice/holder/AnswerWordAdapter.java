/*
 * Draws each answer option as one of three row layouts, chosen by the Item's type: a plain word, a
 * text option with a letter badge, or a picture option with a letter badge. The adapter keeps the
 * list reference it is given. When a fragment changes an Item's selected flag and calls
 * notifyDataSetChanged, getView redraws that badge in its highlighted or plain image. Row views
 * are recycled through a ViewHolder stored in each view's tag.
 */
package com.jq.arenglish.activity.practice.holder;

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
import com.jq.arenglish.bean.Item;
import com.jq.arenglish.config.Config;
import com.jq.arenglish.config.ScreenManager;

import java.util.List;

/**
 * 答案选项 适配器
 */
public class AnswerWordAdapter extends BaseAdapter {

    private Context context;
    private List<Item> selects;
    private ScreenManager screenManager;

    /**
     * Stores the caller's list reference, so changes made to its items show on the next redraw.
     * The ScreenManager created here is used by ViewHolder for sizing.
     */
    public AnswerWordAdapter(Context context, List<Item> selects) {
        this.context = context;
        this.selects = selects;
        screenManager = new ScreenManager(context);
    }

    @Override
    public int getCount() {
        return selects.size();
    }

    @Override
    public Object getItem(int position) {
        return selects.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A row is inflated and sized only when no recycled view is offered. A recycled row reuses
        // the holder in its tag, so lookups and size calls are not repeated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_answer_word, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Item item = selects.get(position);
        // Each branch shows one container and hides the other two, because a recycled row may
        // still show the layout of the type it last held. A type that matches none of the three
        // cases leaves the row as it was.
        switch (item.getType()){
            // The empty type uses the plain word row, filled from getWord rather than getTitle.
            case "":
                viewHolder.rl_word.setVisibility(View.VISIBLE);
                viewHolder.rl_imv.setVisibility(View.GONE);
                viewHolder.rl_select_word.setVisibility(View.GONE);
                viewHolder.tv_answer.setText(item.getWord());
                break;
            case "文字": {
                viewHolder.rl_select_word.setVisibility(View.VISIBLE);
                viewHolder.rl_imv.setVisibility(View.GONE);
                viewHolder.rl_word.setVisibility(View.GONE);
                // Text options show their title as the option text.
                viewHolder.tv_select_word.setText(item.getTitle());
                // Letters A to D map to 0 to 3. Any other letter keeps -1, which matches no case
                // below and leaves the badge image unchanged.
                int index = -1;
                switch (item.getSelect()) {
                    case "A":
                        index = 0;
                        break;
                    case "B":
                        index = 1;
                        break;
                    case "C":
                        index = 2;
                        break;
                    case "D":
                        index = 3;
                        break;
                }
                // Each letter has two images: the 22x one for a selected row and the 2x one
                // otherwise. A C option with isSelected true loads c22x.
                switch (index){
                    case 0:
                        if (item.isSelected()) {
                            Glide.with(context).load(R.mipmap.a22x).into(viewHolder.tv_abc);
                        } else {
                            Glide.with(context).load(R.mipmap.a2x).into(viewHolder.tv_abc);
                        }
                        break;
                    case 1:
                        if (item.isSelected()) {
                            Glide.with(context).load(R.mipmap.b22x).into(viewHolder.tv_abc);
                        } else {
                            Glide.with(context).load(R.mipmap.b2x).into(viewHolder.tv_abc);
                        }
                        break;
                    case 2:
                        if (item.isSelected()) {
                            Glide.with(context).load(R.mipmap.c22x).into(viewHolder.tv_abc);
                        } else {
                            Glide.with(context).load(R.mipmap.c2x).into(viewHolder.tv_abc);
                        }
                        break;
                    case 3:
                        if (item.isSelected()) {
                            Glide.with(context).load(R.mipmap.d22x).into(viewHolder.tv_abc);
                        } else {
                            Glide.with(context).load(R.mipmap.d2x).into(viewHolder.tv_abc);
                        }
                        break;
                }
                break;
            }
            case "图片": {
                viewHolder.rl_imv.setVisibility(View.VISIBLE);
                viewHolder.rl_select_word.setVisibility(View.GONE);
                viewHolder.rl_word.setVisibility(View.GONE);
                // For picture options the title is a photo path resolved through
                // Config.GetRelPhotoUrl, not display text.
                Glide.with(context).load(Config.GetRelPhotoUrl(item.getTitle())).into(viewHolder.imv_select);

                String select = item.getSelect();
                int index = -1;
                switch (select) {
                    case "A":
                        index = 0;
                        break;
                    case "B":
                        index = 1;
                        break;
                    case "C":
                        index = 2;
                        break;
                    case "D":
                        index = 3;
                        break;
                }
                // Uses the same badge choice as the text layout, drawn into tv_abcd instead of
                // tv_abc.
                switch (index){
                    case 0:
                        if (item.isSelected()) {
                            Glide.with(context).load(R.mipmap.a22x).into(viewHolder.tv_abcd);
                        } else {
                            Glide.with(context).load(R.mipmap.a2x).into(viewHolder.tv_abcd);
                        }
                        break;
                    case 1:
                        if (item.isSelected()) {
                            Glide.with(context).load(R.mipmap.b22x).into(viewHolder.tv_abcd);
                        } else {
                            Glide.with(context).load(R.mipmap.b2x).into(viewHolder.tv_abcd);
                        }
                        break;
                    case 2:
                        if (item.isSelected()) {
                            Glide.with(context).load(R.mipmap.c22x).into(viewHolder.tv_abcd);
                        } else {
                            Glide.with(context).load(R.mipmap.c2x).into(viewHolder.tv_abcd);
                        }
                        break;
                    case 3:
                        if (item.isSelected()) {
                            Glide.with(context).load(R.mipmap.d22x).into(viewHolder.tv_abcd);
                        } else {
                            Glide.with(context).load(R.mipmap.d2x).into(viewHolder.tv_abcd);
                        }
                        break;
                }
                break;
            }
        }
        return convertView;
    }

    /**
     * Declared as an inner class so its constructor can reach the adapter's screenManager. The
     * sizes are applied once per inflated row.
     */
    class ViewHolder {
        RelativeLayout rl_word;
        TextView tv_answer;

        RelativeLayout rl_imv;
        ImageView tv_abcd;
        ImageView imv_select;
        TextView tv_title;

        RelativeLayout rl_select_word;
        ImageView tv_abc;
        TextView tv_select_word;

        public ViewHolder(View itemView) {
            rl_word = itemView.findViewById(R.id.rl_word);
            tv_answer= itemView.findViewById(R.id.tv_answer);

            rl_imv = itemView.findViewById(R.id.rl_imv);
            tv_abcd = itemView.findViewById(R.id.tv_abcd);
            imv_select = itemView.findViewById(R.id.imv_select);
            tv_title = itemView.findViewById(R.id.tv_title);

            rl_select_word = itemView.findViewById(R.id.rl_select_word);
            tv_abc = itemView.findViewById(R.id.tv_abc);
            tv_select_word= itemView.findViewById(R.id.tv_select_word);

            // Fixed numbers go to ScreenManager.RelativeLayoutParams here. The picture gets 190
            // and 190, both badges get 55 and 55, and tv_abc also gets 100 as its fourth argument.
            screenManager.RelativeLayoutParams(rl_word,160, 0,0,0,0,0);
            screenManager.RelativeLayoutParams(rl_imv,0,0,30,0,0,0);
            screenManager.RelativeLayoutParams(rl_select_word,0,0,30,10,0,0);
            screenManager.RelativeLayoutParams(imv_select,190,190,0,0,0,0);
            screenManager.RelativeLayoutParams(tv_abc,55,55,0,100,0,0);
            screenManager.RelativeLayoutParams(tv_abcd,55,55,0,0,0,0);
        }
    }
}
