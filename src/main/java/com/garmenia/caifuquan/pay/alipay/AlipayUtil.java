/*
 * Each payment runs in two steps. alipay asks the server for the signed order string under a
 * progress dialog, and pay passes that string to the SDK on a worker thread. Failures at either
 * step end in a toast, and the listener runs only for the SDK's success status, on the UI thread.
 */
package com.garmenia.caifuquan.pay.alipay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.caifuquan.MyApplication;
import com.google.gson.JsonObject;
import com.normelor.base.util.ToastUtil;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * Fetches the signed Alipay order string from the business server (data.orderinfo), pays it with
 * the Alipay SDK, and calls the listener when the payment succeeded.
 */
public class AlipayUtil {

    /**
     * The callback takes no arguments, so the caller must remember which order it started; result
     * only says that the payment succeeded.
     */
    public interface AlipayListner {
        void result();
    }

    /**
     * Used for the progress dialog, the toast contexts, the SDK's PayTask and the switch back to
     * the UI thread, so it must stay alive for the whole flow.
     */
    private final Activity activity;
    private final AlipayListner listner;

    public AlipayUtil(Activity activity, AlipayListner listner) {
        this.activity = activity;
        this.listner = listner;
    }

    public void alipay(String orderno, double amount) {
        // An empty or null order number stops here with a toast, before any request is sent.
        if (TextUtils.isEmpty(orderno)) {
            ToastUtil.toastL(activity.getApplicationContext(), "当前订单不存在");
            return;
        }
        // A logged-out user gets no message; the call just returns.
        if (!MyApplication.getApplication().isLogined()) {
            return;
        }
        // Shown before the request and dismissed in onFinish, so it covers only the server step,
        // not the SDK step.
        final ProgressDialog dialog = ProgressDialog.show(activity, "提示", "正在获取预支付订单...");
        List<Param> params = new ArrayList<>();
        params.add(new Param("orderno", orderno));
        // The double is sent as Java prints it: 9.9 gives "9.9" and 10 gives "10.0".
        params.add(new Param("amount", String.valueOf(amount)));
        BcjmHttp.postAsyn(HttpUrls.aliPrepayUrl, CommonHttpParams.getSortParams(params),
                new ResultCallback<ResultBean<JsonObject>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtil.toasts(activity.getApplicationContext(), "获取支付数据失败");
                    }

                    @Override
                    public void onResponse(ResultBean<JsonObject> response) {
                        try {
                            // result 1 means success. If data has no orderinfo, get returns null
                            // and getAsString throws, and the catch below reports this as a parse
                            // error.
                            if (response.getResult() == 1) {
                                pay(response.getData().get("orderinfo").getAsString());
                            } else if (response.getError() != null) {
                                ToastUtil.toastL(activity.getApplicationContext(), response.getError().getMsg());
                            } else {
                                ToastUtil.toastL(activity.getApplicationContext(), "获取支付数据失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.toastL(activity.getApplicationContext(), "数据解析异常");
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dialog.dismiss();
                    }
                });
    }

    /** The SDK call blocks, so it runs off the main thread; its result comes back on it. */
    private void pay(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The second argument, true, lets the SDK show its own loading view while it
                // works.
                final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String status = result.get("resultStatus");
                        // 9000 is the SDK's success code and 6001 means the user cancelled; every
                        // other status, including a missing one, counts as a failure.
                        if ("9000".equals(status)) {
                            listner.result();
                        } else if ("6001".equals(status)) {
                            ToastUtil.toastL(activity.getApplicationContext(), "支付取消");
                        } else {
                            ToastUtil.toastL(activity.getApplicationContext(), "支付失败");
                        }
                    }
                });
            }
        }).start();
    }
}
