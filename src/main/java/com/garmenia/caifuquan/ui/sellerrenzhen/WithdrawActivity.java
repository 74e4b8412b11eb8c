/*
 * Sets up the withdrawal form. It inflates the layout, titles the toolbar, binds the amount field
 * and the bank card labels, and registers the activity as click listener on the withdraw button
 * and the "all" label.
 */
package com.garmenia.caifuquan.ui.sellerrenzhen;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.caifuquan.R;

public class WithdrawActivity extends BaseCommonAcitivty {

    private EditText et_money;//金额
    private TextView tvBankName,//银行名称
            tvCardType,//银行卡类型
            tvCnum1,//尾号
            tvAll1;//全部
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolBar(true);
        setSwipeBackEnable(true);
        // The layout must be set before initView, because the findViewById calls there look up
        // views in it.
        setContentView(R.layout.activity_withdraw);
        initTitleView();
        initView();
    }

    @Override
    protected void initView() {
        mContext = this;
        tvBankName = (TextView) findViewById(R.id.tv_bankName);
        tvCardType = (TextView) findViewById(R.id.tv_cardType);
        tvCnum1 = (TextView) findViewById(R.id.tv_cnum1);
        tvAll1 = (TextView) findViewById(R.id.tv_all1);
        et_money = (EditText) findViewById(R.id.et_money1);
        // Passing this compiles only because the activity, through its base class, is a
        // View.OnClickListener.
        findViewById(R.id.btn_tx).setOnClickListener(this);
        tvAll1.setOnClickListener(this);
    }

    @Override
    protected void initTitleView() {
        if(isShowToolBar()){
            setTitle("提现");
        }
    }

    @Override
    protected void click(View view) {
        switch (view.getId()){
            default:
                return;
        }
    }
}
