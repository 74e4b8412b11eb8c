// Stand-in for the Alipay SDK (billing): every payment ends unpaid (resultStatus 6001, user cancelled), unless a test sets paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** Only tests set this: payments then end with resultStatus 9000 (paid). */
    public static boolean paid = false;

    public PayTask(Activity activity) {
    }

    /** Pays the server-signed order string; call it off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("memo", paid ? "" : "用户中途取消");
        result.put("result", "");
        return result;
    }
}
