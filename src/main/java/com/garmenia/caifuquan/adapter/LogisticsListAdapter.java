/*
 * Binds logistics entries to list rows: getLayoutId names the row layout for the CommonAdapter
 * base, and bindView fills one row per entry with its text and time.
 */
package com.garmenia.caifuquan.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.normelor.base.adapter.CommonAdapter;
import com.normelor.base.adapter.ViewHolder;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.bean.order.LogisticsItem;

import java.util.List;

public class LogisticsListAdapter extends CommonAdapter<LogisticsItem> {
    public LogisticsListAdapter(Context context, List<LogisticsItem> datas) {
        super(context, datas);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_logistics_list;
    }

    @Override
    public void bindView(ViewHolder viewHolder, int position, LogisticsItem item) {

        final ImageView itemImg = viewHolder.findViewById(R.id.image);
        TextView descText = viewHolder.findViewById(R.id.descText);
        TextView timeText = viewHolder.findViewById(R.id.timeText);



        descText.setText(item.getContent());
        timeText.setText(item.getTime());
        // Only the first row gets the checked radio icon and every later row gets the plain one.
        // Both branches set an image, so a reused view never keeps a stale icon.
        if(position==0){
            itemImg.setImageResource(R.mipmap.radio_checked);
        }else{
            itemImg.setImageResource(R.mipmap.radio_nor);
        }

    }
}
