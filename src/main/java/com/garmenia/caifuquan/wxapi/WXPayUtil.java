/*
 * Drives a WeChat app payment in three steps. pay checks the order number, getPayParams asks the
 * business server for prepay parameters under a progress dialog, and sendPayReq copies the
 * returned WxBean into a PayReq and sends it through the WeChat API. The order number, amount,
 * request and bean are kept in fields so the asynchronous callback can reach them. pay must run
 * first, because it creates the PayReq that sendPayReq fills.
 */
package com.garmenia.caifuquan.wxapi;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.normelor.base.util.ToastUtil;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.caifuquan.MyApplication;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class WXPayUtil  {
    private final String TAG = WXPayUtil.class.getSimpleName();
    private String outTradNo;
    private PayReq request;
    private IWXAPI msgApi;
    private double total_fee;
    private WxBean wxBean;
    private Context context;
    private  ProgressDialog dialog;
    public WXPayUtil(Context context, String title) {
        this.context = context;
        init();
    }
    /**
     * Creates the API handle without an app id and registers Constants.APP_ID; sendPayReq
     * registers again before sending.
     */
    private void init(){
        msgApi = WXAPIFactory.createWXAPI(context, null);
        // 将该app注册到微信
        msgApi.registerApp(com.garmenia.caifuquan.wxapi.Constants.APP_ID);
    }
    /**
     * An empty or null order number only shows a toast; the amount is stored either way, and each
     * valid call makes a new PayReq.
     */
    public void pay(String tradNo, double total_fee1){
        total_fee=total_fee1;
        if (TextUtils.isEmpty(tradNo)) {
            ToastUtil.toastL(context.getApplicationContext(), "当前订单不存在");
        }else {
            outTradNo=tradNo;
            request = new PayReq();
            getPayParams();
        }
    }
    private void sendPayReq() {

        String mPrepayId=wxBean.getPrepayid();
        request.appId = wxBean.getAppid();

        request.partnerId = wxBean.getPartnerid();

        request.prepayId= mPrepayId;

        request.packageValue = wxBean.getPackage();

        request.nonceStr= wxBean.getNoncestr();

        request.timeStamp= wxBean.getTimestamp();

        request.sign= wxBean.getSign();

        // Registers with the app id from the server's response before the request is sent.
        msgApi.registerApp(wxBean.getAppid());
        msgApi.sendReq(request);
    }

    // 业务服务器发起微信的支付流程：
    // 1、客户端发送到业务服务器获取 “微信预支付的ID”  prepayid
    // 2、客户端通过微信提供的 开发包 “向微信发起支付”
    /**
     * 从业务服务器获取预支付参数，成功后发起支付
     */
    private void getPayParams(){
        // When not logged in this returns silently: no dialog, no request and no toast.
        if(!MyApplication.getApplication().isLogined()){
            return;
        }

          dialog = ProgressDialog.show(context,"提示","正在获取预支付订单...");
        List<Param> params = new ArrayList<>();
        params.add(new Param("orderno", outTradNo));
        // The amount is sent as String.valueOf of the double, so 10 becomes "10.0" and 12.5
        // becomes "12.5".
        params.add(new Param("amount", String.valueOf(total_fee)));

        BcjmHttp.postAsyn(HttpUrls.wxPrepayUrl,CommonHttpParams.getSortParams(params),
                new ResultCallback<ResultBean<WxBean>>(){
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtil.toasts(context.getApplicationContext(), "获取支付数据失败");
                    }

                    @Override
                    public void onResponse(ResultBean<WxBean> response) {
                        try {
                            // A result of 1 with data starts payment, while a null bean stops
                            // here. Any other result shows the server's message, or a generic one
                            // when no error is given.
                            if(response.getResult()==1){
                               wxBean = response.getData();
                                if(wxBean!=null){
                                    sendPayReq();
                                }
                            }else{
                                if(response.getError()!=null){
                                    ToastUtil.toastL(context.getApplicationContext(),response.getError().getMsg());
                                }else{
                                    ToastUtil.toastL(context.getApplicationContext(), "获取支付数据失败");
                                }
                            }
                        }catch(Exception e){
                            // The catch also covers exceptions thrown inside sendPayReq, which are
                            // reported with the same parsing message.
                            e.printStackTrace();
                            ToastUtil.toastL(context.getApplicationContext(), "数据解析异常");
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Dismisses the progress dialog opened before the request was posted.
                        if(dialog!=null) dialog.dismiss();
                    }
                });
    }
}
