package com.garmenia.caifuquan.adapter;

import android.content.Context;
import android.widget.TextView;

import com.normelor.base.adapter.CommonAdapter;
import com.normelor.base.adapter.ViewHolder;
import com.normelor.base.util.TimeUtil;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.bean.IncomeDetail;

import java.util.List;

/**
 * One income record per row: amount, description and time.
 */
public class IncomeDetailAdapter extends CommonAdapter<IncomeDetail> {
    public IncomeDetailAdapter(Context context, List<IncomeDetail> datas) {
        super(context, datas);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_cash_list;
    }

    @Override
    public void bindView(ViewHolder viewHolder, int position, IncomeDetail item) {
        TextView tv_money = viewHolder.findViewById(R.id.tv_money);
        TextView tv_desc = viewHolder.findViewById(R.id.tv_desc);
        TextView tv_time = viewHolder.findViewById(R.id.tv_time);

        tv_money.setText(item.getMoney());
        tv_desc.setText(item.getDesc());
        // The datetime is passed to getTime without scaling. If parsing fails, the exception is
        // printed and the time is left blank, not the one of the row's previous record.
        try {
            tv_time.setText(TimeUtil.getTime(Long.valueOf(item.getDatetime())));
        } catch (Exception e) {
            e.printStackTrace();
            tv_time.setText("");
        }

    }
}
