/*
 * Shows the WeChat payment result that the SDK delivers to this activity. onCreate and onNewIntent
 * both pass the intent to the IWXAPI handle, which calls back onResp. onResp writes a message into
 * the result view. On success it also broadcasts within the app, sets the result code and closes.
 * The api field is set in onCreate and reused by onNewIntent.
 */
package com.garmenia.caifuquan.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.caifuquan.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 支付完成后，微信会把支付结果回调到WXPayEntryActivity，您可以在WXPayEntryActivity中对支付结果进行校验。
 *
 * **/
public class WXPayEntryActivity extends BaseCommonAcitivty implements IWXAPIEventHandler {
    /**
     * Result code set only on success, so a caller can tell a completed payment from other
     * outcomes.
     */
    public static final int WXPAY_FINISH = 99;
    private static final String TAG = WXPayEntryActivity.class.getSimpleName();

    private IWXAPI api;
    private ImageView back;
    private TextView payResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        initTitleView();
        initView();

        // Bound before handleIntent because the response callback writes into this view.
        payResult = (TextView) findViewById(R.id.result);

        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);

        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initTitleView() {
       if(isShowToolBar()){
           toolbar.setTitle("微信支付结果");
       }
    }

    @Override
    protected void click(View v) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the newest payment callback.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e(TAG, "onResp, errCode = " + resp.errCode);
        Log.e(TAG, "onResp, errStr = " + resp.errStr);

        int errorCode = resp.errCode;
        // 5: 微信支付的回调类型
        if (resp.getType() == 5) {
            if (errorCode == 0) {
                payResult.setText("支付成功!");
                // Limiting the broadcast to this package means only receivers inside the app get
                // the success signal.
                Intent payBack = new Intent("success_pay_back");
                payBack.setPackage(getPackageName());
                sendBroadcast(payBack);
                setResult(WXPAY_FINISH);
                finish();
            } else if (errorCode == -1) {
                // Failure and cancel outcomes only update the text; the activity stays open and no
                // result code is set.
                payResult.setText("调用微信支付失败!");
            } else if (errorCode == -2) {
                payResult.setText("支付取消!");
            } else {
                payResult.setText("支付失败!");
            }
        }
    }
}
