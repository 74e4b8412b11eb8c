/*
 * Binds withdrawal history rows: each CashHistory item fills the amount, description and time text
 * views of the item_cash_list layout.
 */
package com.garmenia.caifuquan.adapter;

import android.content.Context;
import android.widget.TextView;

import com.normelor.base.adapter.CommonAdapter;
import com.normelor.base.adapter.ViewHolder;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.bean.CashHistory;

import java.util.List;

/**
 * 提现记录列表
 */
public class CashListAdapter extends CommonAdapter<CashHistory> {

    public CashListAdapter(Context context, List<CashHistory> datas) {
        super(context, datas);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_cash_list;
    }

    @Override
    public void bindView(ViewHolder viewHolder, int position, CashHistory item) {
        final TextView tv_money = viewHolder.findViewById(R.id.tv_money);
        final TextView tv_desc = viewHolder.findViewById(R.id.tv_desc);
        final TextView tv_time = viewHolder.findViewById(R.id.tv_time);
        tv_money.setText(item.getAmount());
        tv_desc.setText(item.getDesc());
        tv_time.setText(item.getTime());

    }


}
