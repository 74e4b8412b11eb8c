/*
 * Shows collected goods in a RecyclerView grid and adds a selection mode on top of it. The
 * selection lives in a SparseBooleanArray keyed by adapter position, so it stays valid only while
 * the list order is unchanged. setCanCheck and checkedAll change the selection, and the click
 * handler in onBindViewHolder toggles single entries. Outside selection mode, a click opens the
 * goods detail screen for the entry's gid.
 */
package com.garmenia.caifuquan.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmenia.abase.utils.ImageLoadOptions;
import com.garmenia.abase.views.SquareImageView;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.bean.GoodsCollect;
import com.garmenia.caifuquan.ui.goods.GoodsDetailActivity;
import com.garmenia.caifuquan.utils.NumUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Class Note:
 * 商城收藏adapter
 */

public class MineSaveGridAdapter extends RecyclerView.Adapter<MineSaveGridAdapter.MyViewHolder> {
    private List<GoodsCollect> datas;
    private Context context;
    private boolean canCheck = false;
    /**
     * Maps a position to its checked flag; an absent key reads as false.
     */
    private SparseBooleanArray selected;

    public MineSaveGridAdapter(Context context, List<GoodsCollect> datas) {
        this.context = context;
        this.datas = datas;
        // The list size is used here only as an initial capacity, so datas must be non-null at
        // construction.
        selected = new SparseBooleanArray(datas.size());
    }

    //全选
    public void checkedAll(boolean isChecked) {
        // Marks every current position with the same flag and redraws, but checked icons appear
        // only while canCheck is true.
        for (int i = 0; i < getDatas().size(); i++) {
            selected.put(i, isChecked);
        }
        notifyDataSetChanged();
    }

    public SparseBooleanArray getSelected() {
        return selected;
    }

    public void setSelected(SparseBooleanArray selected) {
        this.selected = selected;
    }

    public boolean isCanCheck() {
        return canCheck;
    }

    public void setCanCheck(boolean canCheck) {
        // Entering or leaving selection mode always starts from an empty selection. Nothing is
        // notified here, so the caller redraws.
        selected.clear();
        this.canCheck = canCheck;
    }

    public List<GoodsCollect> getDatas() {
        return datas;
    }

    /**
     * Replaces the list without notifying or resizing the selection, so the caller must refresh
     * the view.
     */
    public void setDatas(List<GoodsCollect> datas) {
        this.datas = datas;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_goods_save, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final GoodsCollect item = getDatas().get(position);
        ImageLoader.getInstance().displayImage(item.getAvatar(), holder.itemImg,
                ImageLoadOptions.getInstance().getDisPlayImgOption());
        holder.tv_name.setText(item.getName());
        String price = "";
        // An empty or null price shows as "¥ 0", while the description below still gets the raw
        // price and wprice values.
        if (TextUtils.isEmpty(item.getPrice())) {
            price = "0";
        } else {
            price = item.getPrice();
        }
        holder.tv_price.setText("¥ " + price);
        holder.tv_price_desc.setText(NumUtils.getPriceDesc(item.getPrice(), item.getWprice()));

        // The check icon is set on both branches because views are recycled. It shows only when
        // selection mode is on and this position is selected.
        if (canCheck) {
            if (selected.get(position))
                holder.checkImg.setVisibility(View.VISIBLE);
            else
                holder.checkImg.setVisibility(View.GONE);
        } else {
            holder.checkImg.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canCheck) {
                    // Toggling updates the icon and the map directly rather than rebinding the
                    // row.
                    if (selected.get(position)) {
                        holder.checkImg.setVisibility(View.GONE);
                        selected.put(position, false);
                    } else {
                        holder.checkImg.setVisibility(View.VISIBLE);
                        selected.put(position, true);
                    }
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        GoodsDetailActivity.startActivity(context, item.getGid());
                    } else {
                        GoodsDetailActivity.startActivity(context, item.getGid());
                    }
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return getDatas() == null ? 0 : getDatas().size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView checkImg;
        public SquareImageView itemImg;
        public TextView tv_name;
        public TextView tv_price;
        public TextView tv_price_desc;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemImg = itemView.findViewById(R.id.goods_img);
            checkImg = itemView.findViewById(R.id.checkImg);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_price_desc = itemView.findViewById(R.id.tv_price_desc);
            itemImg.setMaskEnable(false);
        }
    }

}
