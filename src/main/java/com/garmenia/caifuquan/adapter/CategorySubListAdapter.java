/*
 * Shows categories in a RecyclerView, drawing entries whose flag is 1 as header rows with a name
 * and all other entries as image tiles with a caption. When the list sits in a GridLayoutManager,
 * headers with a non-empty name span the whole row, and other positions keep whatever span the
 * grid's earlier lookup gave them. Tile images are sized from three quarters of the window width,
 * minus 41 dp, split into three columns. Taps on tiles go to an optional listener along with the
 * category and its position.
 */
package com.garmenia.caifuquan.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normelor.base.util.DensityUtil;
import com.garmenia.abase.views.SquareImageView;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.bean.Category;
import com.bumptech.glide.Glide;

import java.util.List;

public class CategorySubListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference and never copied here. A null list yields zero items.
     */
    private List<Category> mDatas;

    private OnItemClickListener onItemClickListener;

    /**
     * Worked example for the tile size: a 1080 px window gives sW = 810. At density 3, 41 dp is
     * 123 px, so Width = (810 - 123) / 3 = 229 px, using integer division.
     */
    public CategorySubListAdapter(List<Category> lists) {
        this.mDatas = lists;

        int sW= DensityUtil.getInstance(MyApplication.getApplication().getApplicationContext()).getWindowWidth();
        sW=sW*3/4;
        Width=(sW-DensityUtil.dipToPixels(MyApplication.getApplication().getApplicationContext(),41))/3;
    }

    /**
     * Callback for tile taps only. Header rows never raise it.
     */
    public interface OnItemClickListener{
        public void onItemClick(Category bean,int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    /**
     * Pixel edge length for tile images. Field initializers run before the constructor body, so
     * the value set in the constructor is the one that stays.
     */
    private int Width=0;


    @Override
    public int getItemViewType(int position) {
        // Flag 1 maps to view type 1. Every other entry gets the base class default type, 0.
        if (mDatas.get(position).getFlag() == 1){
            return 1;
        }else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 1 inflates the header layout and any other type inflates the tile layout. Both are
        // inflated unattached, because RecyclerView adds the view itself.
        if (viewType == 1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subcategory_2, parent, false);
            holder = new HeadViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subcategory, parent, false);
            holder = new ViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager){
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            // The current lookup is captured before it is replaced, so non-header positions still
            // get the span it gave them, or 1 if there was none.
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridManager.getSpanSizeLookup();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (mDatas != null && mDatas.size() >= 0){
                        if (position < mDatas.size()){
                            // A flag-1 entry with an empty name does not span the row. It falls
                            // through to the earlier lookup, and at bind time its name view is
                            // hidden.
                            if (mDatas.get(position).getFlag() == 1 && !TextUtils.isEmpty(mDatas.get(position).getName())){
                                return gridManager.getSpanCount();

                            }else
                            {
                                return spanSizeLookup != null ? spanSizeLookup.getSpanSize(position) : 1;
                            }
                        }else {
                            // Positions past the end of the list take a single span.
                            return 1;
                        }

                    }else {
                        return 1;
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeadViewHolder){
            HeadViewHolder headViewHolder = (HeadViewHolder) holder;
            // An empty name hides the text with GONE so it takes no space. VISIBLE is set again in
            // the other branch because holders are recycled between rows.
            if (TextUtils.isEmpty(mDatas.get(position).getName())){
                headViewHolder.tv_name.setVisibility(View.GONE);
            }else{
                headViewHolder.tv_name.setVisibility(View.VISIBLE);
                headViewHolder.tv_name.setText(mDatas.get(position).getName());
            }

        }else if (holder instanceof ViewHolder){
            ViewHolder itemHolder = (ViewHolder) holder;

            // Falls back to computing the size from the item's own context if the width is still
            // zero at bind time.
            if(Width==0){
                int sW= DensityUtil.getInstance(itemHolder.itemView.getContext()).getWindowWidth();
                sW=sW*3/4;
                Width=(sW-DensityUtil.dipToPixels(itemHolder.itemView.getContext(),41))/3;
            }
            // Crops the picture to a Width by Width square and shows the default image both while
            // loading and on failure. Glide is given the application context, so the request
            // follows the application lifecycle.
            Glide
                    .with(itemHolder.itemView.getContext().getApplicationContext())
                    .load(mDatas.get(position).getPicture())
                    .error(R.drawable.default_image)
                    .placeholder(R.drawable.default_image)
                    .centerCrop()
                    .override(Width,Width)
                    .into(itemHolder.iv_icon)
            ;
            itemHolder.tv_name.setText(mDatas.get(position).getName());
            // A new listener is set on every bind and captures the bound position.
            // onItemClickListener is read at click time, so a listener set later still applies.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null){
                        onItemClickListener.onItemClick(mDatas.get(position),position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public static class HeadViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_name;

        public HeadViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Tile holder whose icon and caption use the ids iv_icons and tv_name1.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SquareImageView iv_icon;
        public TextView tv_name;
        public ViewHolder(View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_icons);
            tv_name = itemView.findViewById(R.id.tv_name1);
        }
    }
}
