/*
 * Shows a row of category icons in a RecyclerView. Each tap acts on the entry's type: "list" opens
 * a goods list with the name and value, "detail" opens goods detail with the value, and "link"
 * opens a web view with the value as the address and the name as the title. The last cell always
 * shows a bundled "more" image in place of its remote picture, while its tap still uses that
 * entry's own type and value.
 */
package com.garmenia.caifuquan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmenia.abase.ui.WebviewActivity;
import com.garmenia.abase.utils.ImageLoadOptions;
import com.garmenia.abase.views.SquareImageView;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.bean.CategoryImage;
import com.garmenia.caifuquan.ui.goods.GoodsDetailActivity;
import com.garmenia.caifuquan.ui.goods.GoodsListActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomeTypeAdapter extends RecyclerView.Adapter<HomeTypeAdapter.ViewHolder>{
    private List<CategoryImage> lists;
    public HomeTypeAdapter(List<CategoryImage> lists) {
        this.lists = lists;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hometype, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // With one entry the only cell is also the last, so it shows the bundled image.
        if(position==lists.size()-1){
            // the last cell shows a fixed local image resource
            String url="drawable://"+R.mipmap.home_more;
            ImageLoader.getInstance().displayImage(url,holder.iv_image, ImageLoadOptions.getInstance().getRoundImageOption());
        }else{
            ImageLoader.getInstance().displayImage(lists.get(position).getSquare_avatar(),holder.iv_image, ImageLoadOptions.getInstance().getRoundImageOption());
        }
        // The tap handler captures this entry, so the last cell still acts on its data entry even
        // though its image is replaced.
        final CategoryImage categoryImage=lists.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any type other than these three strings, including null, makes the tap do
                // nothing.
                if("list".equals(categoryImage.getType())){
                    GoodsListActivity.startActivity(holder.itemView.getContext(),categoryImage.getName(),categoryImage.getValue());
                }else if("detail".equals(categoryImage.getType())){
                    GoodsDetailActivity.startActivity(holder.itemView.getContext(),categoryImage.getValue());
                }else if("link".equals(categoryImage.getType())){
                    WebviewActivity.startActivity(holder.itemView.getContext(),categoryImage.getValue(),categoryImage.getName(),false);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return lists!=null?lists.size():0;
    }

    /**
     * Replaces the list reference and redraws every cell. Passing null empties the view.
     */
    public void setLists(List<CategoryImage> list) {
        lists=list;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends  RecyclerView.ViewHolder{
        private SquareImageView iv_image;
        public ViewHolder(View itemView) {
            super(itemView);
            iv_image= itemView.findViewById(R.id.iv_image);
        }
    }
}
