/*
 * Package-private ViewHolder for a goods row that looks up its square icon, promotion label, name,
 * sales, price, sale info and price description views once per created view.
 */
package com.garmenia.caifuquan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garmenia.abase.views.SquareImageView;
import com.garmenia.caifuquan.R;

class Holder extends RecyclerView.ViewHolder {
    public SquareImageView ivIcon;
    public TextView img_promote;
    public TextView goodsNameTv, goodsSalesTv, goodsPriceTv,tv_saleinfo;
    public TextView tv_price_desc;

    public Holder(View itemView) {
        super(itemView);
        ivIcon = itemView.findViewById(R.id.row_icon);
        img_promote = itemView.findViewById(R.id.img_promote);
        goodsNameTv = itemView.findViewById(R.id.tv_goods_name);
        goodsSalesTv = itemView.findViewById(R.id.tv_goods_sales);
        goodsPriceTv = itemView.findViewById(R.id.tv_goods_price);
        tv_saleinfo = itemView.findViewById(R.id.tv_saleinfo);
        tv_price_desc= itemView.findViewById(R.id.tv_price_desc);
        // Switches off the square image's mask when the holder is created, so this runs once per
        // holder and not on every bind.
        ivIcon.setMaskEnable(false);

    }
}
