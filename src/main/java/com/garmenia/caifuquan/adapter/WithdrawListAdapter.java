/*
 * Binds each withdrawal record to a row that shows the name and account, the amount, the apply
 * time formatted by TimeUtil, and a status label.
 */
package com.garmenia.caifuquan.adapter;

import android.content.Context;
import android.widget.TextView;

import com.normelor.base.adapter.CommonAdapter;
import com.normelor.base.adapter.ViewHolder;
import com.normelor.base.util.TimeUtil;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.bean.WithdrawBean;

import java.util.List;

/**
 * 提现列表适配器
 */
public class WithdrawListAdapter extends CommonAdapter<WithdrawBean> {
    public WithdrawListAdapter(Context context, List<WithdrawBean> datas) {
        super(context, datas);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_withdraw_list;
    }

    @Override
    public void bindView(ViewHolder viewHolder, int position, WithdrawBean item) {
        TextView account = viewHolder.findViewById(R.id.account);
        TextView money = viewHolder.findViewById(R.id.money);
        TextView time = viewHolder.findViewById(R.id.time);
        TextView status = viewHolder.findViewById(R.id.status);
        // Name and account are joined with a slash; name A with account 123 shows as "A/123".
        account.setText(item.getName() + "/" + item.getAccount());
        money.setText("金额:" + item.getAmount());
        time.setText(TimeUtil.getTime(item.getApplytime()));
        // Status codes map to labels: 0 is pending review, 1 is reviewed and awaiting payment, 2
        // is rejected, and 3 is paid. Any other code falls to the default and shows as invalid.
        switch (item.getStatus()) {
            case 0:
                status.setText("待审核");
                break;
            case 1:
                status.setText("已审核,待付款");
                break;
            case 2:
                status.setText("审核不通过");
                break;
            case 3:
                status.setText("已打款");
                break;
            default:
                status.setText("无效");
                break;
        }
    }
}
