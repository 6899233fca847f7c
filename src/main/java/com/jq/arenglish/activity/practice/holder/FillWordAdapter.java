/*
 * Shows each word of a fill-in sentence as a row with an EditText. Words stored with a leading
 * underscore are blanks the learner can type into; all others are fixed text. Typing is written
 * straight back into the Item list passed to the constructor, through a TextWatcher attached once
 * per inflated row.
 */
package com.jq.arenglish.activity.practice.holder;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.jq.arenglish.R;
import com.jq.arenglish.activity.practice.fragment.FillAudioFragment;
import com.jq.arenglish.bean.Item;
import com.jq.arenglish.config.ScreenManager;
import com.jq.arenglish.utils.WLog;
import com.jq.arenglish.widget.RelativeLayoutC;

import java.util.List;

/**
 * 主观选项 适配器（填空）
 */
public class FillWordAdapter extends BaseAdapter {

    private Context context;
    private List<Item> selects;
    private ScreenManager screenManager;
    InputMethodManager imm;

    public FillWordAdapter(Context context, List<Item> selects) {
        this.context = context;
        this.selects = selects;
        screenManager = new ScreenManager(context);
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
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
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_fill_word, null);
            viewHolder = new ViewHolder(convertView);
            // One watcher per row view; it reads the bound position from the tag.
            viewHolder.etv_select_word.addTextChangedListener(new MyTextWatcher(viewHolder));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The position tag must be set before setText, because setText fires the watcher, which
        // reads this tag to pick the Item it writes to.
        viewHolder.etv_select_word.setTag(position);
        Item item = selects.get(position);
        WLog.printe("position=" + position + ";word=" + item.getWord());
        String word;
        // Blank words are enabled and get a bound. Every underscore is stripped for display, so
        // _cat shows as cat.
        if (item.getWord().startsWith("_")) {
            viewHolder.rl_select.setHas_bound(true);
            viewHolder.etv_select_word.setEnabled(true);
            word = item.getWord().replace("_", "");
        } else {
            // Fixed words are disabled and given a transparent background.
            viewHolder.rl_select.setHas_bound(false);
            viewHolder.rl_select.setBackgroundColor(Color.TRANSPARENT);
            viewHolder.etv_select_word.setEnabled(false);
            word = item.getWord();
        }
        WLog.printe("position=" + position + ";word=" + word);
        viewHolder.etv_select_word.setText(word);
        return convertView;
    }


    class MyTextWatcher implements TextWatcher {

        private ViewHolder holder;

        public MyTextWatcher(ViewHolder holder) {
            super();
            this.holder = holder;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null) {
                int position = (int)holder.etv_select_word.getTag();
                Item item = selects.get(position);
                // Keeps the leading underscore on blanks so the row is still drawn as a blank on
                // later redraws. Typing dog into a blank stores _dog, while a fixed word stores
                // the text as it is.
                if (item.getWord().startsWith("_")) {
                    item.setWord("_" + s.toString());
                } else {
                    item.setWord(s.toString());
                }
            }
        }
    }

    class ViewHolder {
        EditText etv_select_word;
        RelativeLayoutC rl_select;

        public ViewHolder(View itemView) {
            rl_select = itemView.findViewById(R.id.rl_select);
            etv_select_word= itemView.findViewById(R.id.etv_select_word);

            // The width comes from FillAudioFragment.zhai and the height is 65.
            screenManager.RelativeLayoutParams(rl_select,FillAudioFragment.zhai,65,0,2,0,0);
        }
    }
}
