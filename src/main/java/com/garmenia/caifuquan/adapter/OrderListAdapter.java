/*
 * Binds orders to list rows showing an image, order number, time, count, amount and a status label
 * colored by status code. getLayoutId names the row layout for the CommonAdapter base, and
 * bindView fills one row per entry.
 */
package com.garmenia.caifuquan.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.normelor.base.adapter.CommonAdapter;
import com.normelor.base.adapter.ViewHolder;
import com.normelor.base.util.TimeUtil;
import com.garmenia.abase.utils.ImageLoadOptions;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.bean.order.Order;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderListAdapter extends CommonAdapter<Order> {
    public OrderListAdapter(Context context, List<Order> datas) {
        super(context, datas);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_order_list;
    }

    @Override
    public void bindView(ViewHolder viewHolder, int position, Order item) {

        final ImageView itemImg = viewHolder.findViewById(R.id.order_img);
        // The avatar URL goes to the shared ImageLoader, which fills the view asynchronously with
        // the app's common display options.
        ImageLoader.getInstance().displayImage(item.getAvatar(), itemImg,
                ImageLoadOptions.getInstance().getDisPlayImgOption());

        // Every label is rewritten on each bind, so reused rows never keep a previous order's
        // text.
        TextView orderNoTv = viewHolder.findViewById(R.id.ordernoText);
        TextView state = viewHolder.findViewById(R.id.orderstateText);
        TextView timeTv = viewHolder.findViewById(R.id.timeText);
        TextView countTv = viewHolder.findViewById(R.id.countText);
        TextView acountTv = viewHolder.findViewById(R.id.amountText);

        // The labels are built by string concatenation, so a null order number shows as the text
        // "null" after the prefix.
        orderNoTv.setText("订单号: " + item.getOrderno());
        // The time is multiplied by 1000 as a long before formatting, so a seconds count like
        // 1500000000 becomes 1500000000000 milliseconds without int overflow.
        timeTv.setText("时间: " + TimeUtil.getMinTime(item.getTime() * 1000L));
        countTv.setText("数量: " + item.getCount());
        // The amount is shown as returned, with only a currency sign prepended and no formatting
        // or rounding.
        acountTv.setText("¥" + item.getAmount());


        // Status codes map to labels. Unknown codes fall through to the same "无效" as 6. Codes 0,
        // 1, 2, 7, 8 and 9 also turn the text yellow, the others keep the layout's gray (a reused
        // row is set back to it first). Codes 8 and 9 show the same label.
        state.setTextColor(context.getResources().getColor(R.color.gray));
        switch (item.getStatus()) {
            default:
            case 6:
                state.setText("无效");
                break;
            case 0:
                state.setText("未支付");
                state.setTextColor(context.getResources().getColor(R.color.yellow));
                break;
            case 1:
                state.setText("已付款,未发货");
                state.setTextColor(context.getResources().getColor(R.color.yellow));
                break;
            case 2:
                state.setText("已发货");
                state.setTextColor(context.getResources().getColor(R.color.yellow));
                break;
            case 3:
                state.setText("已收货");
                break;
            case 4:
                state.setText("已退货");
                break;
            case 5:
                state.setText("已取消");
                break;
            case 7:
                state.setText("申请退货中");
                state.setTextColor(context.getResources().getColor(R.color.yellow));
                break;
            case 8:
                state.setText("退货中");
                state.setTextColor(context.getResources().getColor(R.color.yellow));
                break;
            case 9:
                state.setText("退货中");
                state.setTextColor(context.getResources().getColor(R.color.yellow));
                break;
        }

    }
}
