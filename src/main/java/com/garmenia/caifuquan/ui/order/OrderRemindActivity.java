/*
 * Takes an order number, an amount and a payment method from the intent, shows the amount and
 * starts payment at once; a button can start it again. Success arrives through the payment
 * helper's callback or through a success_pay_back broadcast. Either way the detail screen opens
 * for a minimal Order and this screen closes. The receiver is registered in onCreate before
 * initData, so it is in place before the first payment starts, and it is unregistered in
 * onDestroy.
 */
package com.garmenia.caifuquan.ui.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.normelor.base.util.ToastUtil;
import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.bean.order.Order;
import com.garmenia.caifuquan.pay.alipay.AlipayUtil;
import com.garmenia.caifuquan.wxapi.WXPayUtil;

import java.math.BigDecimal;

public class OrderRemindActivity extends BaseCommonAcitivty {
    private TextView order_amount_tv;
    private Button pay_btn, see_detail_btn;
    private String orderSn, payCode;
    private double orderAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_order_remind);
        initView();
        registerBroad();
        initData();
    }

    private BroadcastReceiver backBroad = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("success_pay_back")) {
                ToastUtil.toastL(getApplicationContext(), "支付完成");
                gotoDetail();
                finish();
            }
        }
    };

    private void registerBroad() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("success_pay_back");
        registerReceiver(backBroad, myIntentFilter);
    }

    private void initData() {
        orderSn = getIntent().getStringExtra("orderSn");
        // A missing amount reads as 0. The value is rounded to two places before it is shown and
        // paid. For example, 9.999 becomes 10.0 and shows as "¥10.0", because the double's own
        // text form is used.
        orderAmount = getIntent().getDoubleExtra("amount", 0);
        orderAmount=switchTDouble(orderAmount);
        payCode = getIntent().getStringExtra("payCode");
        order_amount_tv.setText("¥" + orderAmount);
        payOrder();
    }

    @Override
    protected void initView() {
        order_amount_tv = (TextView) findViewById(R.id.order_amount_tv);
        pay_btn = (Button) findViewById(R.id.pay_btn);
        see_detail_btn = (Button) findViewById(R.id.see_detail_btn);
        pay_btn.setOnClickListener(this);
        see_detail_btn.setOnClickListener(this);
        initTitleView();
    }

    @Override
    protected void initTitleView() {
        if (isShowToolBar()) {
            toolbar.setTitle("订单提醒");
        }
    }

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.pay_btn:
                payOrder();
                break;
            case R.id.see_detail_btn:
                gotoDetail();
                finish();
                break;
            case R.id.btn_left:
                finish();
                break;
        }
    }

    private void gotoDetail() {
        // Only the amount and the order number are set, so the detail screen gets nothing else
        // about the order from here.
        Order order = new Order();
        order.setAmount(orderAmount);
        order.setOrderno(orderSn);
        Intent intent = new Intent(this, OrderDetailActivity.class);
        intent.putExtra("order", order);
        startActivity(intent);
    }

    private void payOrder() {
        // A payCode that matches neither known string, or a null one, makes this do nothing, and
        // the screen only shows the amount.
        if ("alipay".equals(payCode)) {
            AlipayUtil alipayUtil = new AlipayUtil(this, new AlipayUtil.AlipayListner() {
                @Override
                public void result() {
                    ToastUtil.toastL(getApplicationContext(), "支付完成");
                    gotoDetail();
                    finish();
                }
            });
            alipayUtil.alipay(orderSn, orderAmount);
        } else if ("wxpay".equals(payCode)) {
            // This path sets no callback here, so the screen learns of completion only through the
            // success_pay_back receiver.
            WXPayUtil wxPayUtil = new WXPayUtil(this, "支付");
            wxPayUtil.pay(orderSn, orderAmount);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(backBroad);
    }

    /**
     * 保留两位小数(四舍五入)
     */
    public static double switchTDouble(double money) {
        // The double is rounded half up at its exact binary value and then turned back into a
        // double, so trailing zeros drop: 3.10 comes back as 3.1.
        BigDecimal bigDec=new BigDecimal(money).setScale(2, BigDecimal.ROUND_HALF_UP);
        double twoDigits=bigDec.doubleValue();
        return twoDigits;
    }
}
