/*
 * Shows page thumbnails in a RecyclerView. Each PageEntity's image name is joined to a local
 * folder path, and Glide loads that file into the row image. Holders are inflated once and sized
 * through ScreenManager's design-unit scaling. Binding sets the image and, if a listener was
 * registered before binding, a click handler that reports the row's adapter position.
 */
package ellevel.diandudemo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.jq.arenglish.R;

import java.io.File;
import java.util.List;

import ellevel.diandudemo.bean.PageEntity;
import ellevel.diandudemo.unit.ScreenManager;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder>{

    private LayoutInflater mInflater;
    /**
     * Page list behind the rows; a null list gives zero items instead of failing.
     */
    private List<PageEntity> mDate;
    private Context context;
    private final ScreenManager screenManager;

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
    private OnItemClickLitener mOnItemClickLitener;
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
    private String localpath;
    /**
     * localpath is the folder that holds the page images; binding appends "/" and the entity's
     * image name, so "pages" plus "1.png" becomes "pages/1.png".
     */
    public GalleryAdapter(Context context, List<PageEntity> mDate,String localpath) {
        screenManager = new ScreenManager(context);
        mInflater = LayoutInflater.from(context);
        this.mDate = mDate;
        this.context = context;
        this.localpath =  localpath;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;
        RelativeLayout item;
        public ViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item, parent,
                false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mImg = (ImageView) view.findViewById(R.id.id_index_gallery_item_image);
        viewHolder.item = (RelativeLayout) view.findViewById(R.id.item);
        // Scales the item to 97 by 135 design units with the smaller screen rate. A rate of 1.5
        // gives 145 by 202 pixels after truncation, and the zero margins leave the inflated
        // margins unchanged.
        screenManager.RelativeLayoutParams(viewHolder.item,97,135,0,0,0,0);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.itemView.setTag(position);
        File file = new File(localpath+"/"+mDate.get(position).getImageUrl());
        Glide.with(context).load(file).into(holder.mImg);
        // The click handler is attached only if a listener exists at bind time, so set the
        // listener before rows are bound.
        if (mOnItemClickLitener!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(holder.itemView,position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return mDate==null?0:mDate.size();
    }
}
