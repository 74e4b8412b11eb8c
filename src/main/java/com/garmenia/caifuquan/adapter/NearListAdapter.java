/*
 * Shows each nearby shop as a row with picture, name, label, address and formatted distance.
 * Tapping a row starts the seller detail screen with the shop id as the "id" extra. The same
 * context is used to inflate rows, to format distances and to start the activity.
 */
package com.garmenia.caifuquan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmenia.abase.utils.ImageLoadOptions;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.bean.NearBean;
import com.garmenia.caifuquan.ui.seller.SellerDetailActivity;
import com.garmenia.caifuquan.utils.NumUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Shop rows of the nearby list and the seller search; a tap opens the shop's detail page.
 */
public class NearListAdapter extends RecyclerView.Adapter<NearListAdapter.ViewHolder> {
    private Context context;
    private ArrayList<NearBean> list;

    public NearListAdapter(Context context, ArrayList<NearBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context passed to the constructor, not the parent's.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_near_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The click listener captures this bean. Each rebind installs a new listener, so a
        // recycled row always opens the shop it currently shows.
        final NearBean bean = list.get(position);
        ImageLoader.getInstance().displayImage(bean.getAvatar(), holder.iv_avatar, ImageLoadOptions.getInstance().getDisPlayImgOption());
        holder.tv_name.setText(bean.getName());
        holder.tv_label.setText(bean.getLabel());
        holder.tv_address.setText(bean.getAddress());
        // A missing distance leaves the text empty, so a recycled row does not keep the previous
        // shop's value.
        holder.tv_distance.setText(bean.getDistance() == null ? "" : NumUtils.getDistanceDesc(context, bean.getDistance()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is started from the adapter's own context, so it must be one that
                // can start activities.
                Intent intent = new Intent(context, SellerDetailActivity.class);
                // The key "id" carries the shop id to the detail screen.
                intent.putExtra("id", bean.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_avatar;
        TextView tv_name;
        TextView tv_label;
        TextView tv_address;
        TextView tv_distance;

        ViewHolder(View itemView) {
            super(itemView);
            iv_avatar = itemView.findViewById(R.id.iv_avatar);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_label = itemView.findViewById(R.id.tv_label);
            tv_address = itemView.findViewById(R.id.tv_address);
            tv_distance = itemView.findViewById(R.id.tv_distance);
        }
    }
}
