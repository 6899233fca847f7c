/*
 * Lists table-of-contents entries in a RecyclerView. unitList fixes the row order with one key per
 * row, and muludata maps each key to the text shown. If a listener was set before binding, a click
 * reports the row view, its position, its key and its displayed text.
 */
package ellevel.diandudemo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jq.arenglish.R;

import java.util.List;
import java.util.Map;

public class TuShuMuLuAdapter extends RecyclerView.Adapter<TuShuMuLuAdapter.ViewHolder>{

    private LayoutInflater mInflater;
    private List<String> unitList;
    /**
     * Maps each key to its title; a key missing from the map gives a null title for that row.
     */
    Map<String,String> muludata;

    public interface MuLuOnItemClickLitener {
        /**
         * Id receives the adapter position, unid receives the row's key from unitList, and Title
         * receives the text from muludata.
         */
        void onItemClick(View view, int Id, String unid, String Title);
    }
    private MuLuOnItemClickLitener muLUOnItemClickLitener;
    public void setOnItemClickLitener(MuLuOnItemClickLitener muLUOnItemClickLitener){
        this.muLUOnItemClickLitener = muLUOnItemClickLitener;
    }
    public TuShuMuLuAdapter(Context context, List<String> unitList,Map<String,String> muludata){
        mInflater = LayoutInflater.from(context);
        this.unitList = unitList;
        this.muludata = muludata;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTxt;
        public ViewHolder(View view) {
            super(view);
        }
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.mulu_item, parent,
                false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mTxt = (TextView) view.findViewById(R.id.item_text);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The title is captured once at bind time, so a click reports the text that was shown
        // rather than reading the map again.
        final String unitName = muludata.get(unitList.get(position));
        holder.mTxt.setText(unitName);
        if (muLUOnItemClickLitener!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    muLUOnItemClickLitener.onItemClick(holder.itemView,position,unitList.get(position),unitName);
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return unitList==null?0:unitList.size();
    }
}
