/*
 * Lists goods items in a RecyclerView, each showing an image, name, struck-through market price,
 * current price and a price description derived from two further price fields. Tapping a row opens
 * the goods detail screen for that item's id, using the Context passed to the constructor for both
 * inflation and navigation.
 */
package com.garmenia.caifuquan.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmenia.abase.utils.ImageLoadOptions;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.bean.CategoryItem;
import com.garmenia.caifuquan.ui.goods.GoodsDetailActivity;
import com.garmenia.caifuquan.utils.NumUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomeCategoryAdapter extends RecyclerView.Adapter<HomeCategoryAdapter.CateViewHolder> {
    private List<CategoryItem> list;
    private Context context;


    public HomeCategoryAdapter(Context context, List<CategoryItem> list) {
        this.list = list;
        this.context = context;

    }

    @Override
    public CateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with no parent, so the root layout's own layout params are not applied from a
        // parent.
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_category, null);
        return new CateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CateViewHolder holder, final int position) {
        final CategoryItem categoryItem = list.get(position);
        ImageLoader.getInstance().displayImage(categoryItem.getAvatar(), holder.imageView, ImageLoadOptions.getInstance().getDisPlayImgOption());
        holder.tv_name.setText(categoryItem.getName());
        // Both prices are shown as the raw field value prefixed with the yuan sign.
        holder.tv_oldprice.setText("¥"+categoryItem.getMprice());
        holder.tv_newprice.setText("¥"+categoryItem.getTprice());
        // ORs the strike-through flag into the paint's existing flags so other flags such as
        // anti-aliasing are kept. Repeating it on a recycled holder changes nothing.
        holder.tv_oldprice.getPaint().setFlags(holder.tv_oldprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The description text comes from NumUtils using the price and wprice fields.
        holder.tv_price_desc.setText(NumUtils.getPriceDesc(categoryItem.getPrice(),categoryItem.getWprice()));

        // On every API level the click opens the detail screen for the item's id.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    GoodsDetailActivity.startActivity(context,categoryItem.getId());
                }else{
                    GoodsDetailActivity.startActivity(context,categoryItem.getId());
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items.
        return list == null ? 0 : list.size();
    }

    public class CateViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView tv_name, tv_oldprice, tv_newprice;
        public TextView tv_price_desc;

        public CateViewHolder(View itemView) {
            super(itemView);


            imageView = itemView.findViewById(R.id.imageView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_newprice = itemView.findViewById(R.id.tv_newprice);
            tv_oldprice = itemView.findViewById(R.id.tv_oldprice);
            tv_price_desc= itemView.findViewById(R.id.tv_price_desc);
        }
    }

}
