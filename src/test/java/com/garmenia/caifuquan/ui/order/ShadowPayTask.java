/*
 * Robolectric shadow for the Alipay PayTask: payV2 calls through to the real method while the
 * static flag is false, and once the flag is true it returns a fixed map whose resultStatus is
 * 9000, with empty memo and result.
 */
package com.garmenia.caifuquan.ui.order;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.alipay.sdk.app.PayTask;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Test code alone: once a test sets paid, an Alipay payment ends paid (9000); until then the unpaid stand-in answers. */
@Implements(PayTask.class)
public class ShadowPayTask {
    /**
     * Static, so every shadowed PayTask sees the same value; nothing in this class clears it.
     */
    static boolean paid;

    @RealObject
    private PayTask realPayTask;

    @Implementation
    protected Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        // The Direct reflector reaches the real payV2 rather than this shadow's own method again.
        if (!paid) return reflector(PayTaskReflector.class, realPayTask).payV2(orderInfo, isShowPayLoading);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        result.put("memo", "");
        result.put("result", "");
        return result;
    }

    @ForType(PayTask.class)
    interface PayTaskReflector {
        @Direct
        Map<String, String> payV2(String orderInfo, boolean isShowPayLoading);
    }
}
