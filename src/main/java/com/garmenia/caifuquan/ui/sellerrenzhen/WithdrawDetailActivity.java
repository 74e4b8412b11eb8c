/*
 * Shows the withdrawal detail page. It inflates the layout, titles the toolbar, binds the status
 * image and the title, content, time, card and amount views, and closes itself when the finish
 * button is tapped.
 */
package com.garmenia.caifuquan.ui.sellerrenzhen;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.caifuquan.R;

public class WithdrawDetailActivity extends BaseCommonAcitivty {

    private Context mContext;

    private ImageView ivStatus;
    private TextView tvTitle,tvContent,tvTime1,tvCard1,tvMoney1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolBar(true);
        setSwipeBackEnable(true);
        // Set before initView, whose findViewById calls look up views in this layout.
        setContentView(R.layout.activity_withdraw_detail);
        initTitleView();
        initView();
    }

    @Override
    protected void initView() {
        mContext = this;
        ivStatus = (ImageView) findViewById(R.id.iv_status);
        tvTitle= (TextView) findViewById(R.id.tv_title);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvTime1 = (TextView) findViewById(R.id.tv_time1);
        tvCard1 = (TextView) findViewById(R.id.tv_card1);
        tvMoney1 = (TextView) findViewById(R.id.tv_money1);
        findViewById(R.id.btn_finish).setOnClickListener(this);
    }

    @Override
    protected void initTitleView() {
        if(isShowToolBar()){
            setTitle("提现详情");
        }
    }

    @Override
    protected void click(View view) {
        switch (view.getId()){
            // The finish button is the only id handled here; clicks on any other view fall through
            // with no effect.
            case R.id.btn_finish:
                finish();
                break;
        }
    }
}
