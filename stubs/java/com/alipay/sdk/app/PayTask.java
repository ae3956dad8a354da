// Stand-in for Alipay's SDK pay call (com.alipay.sdk): small working replacement that never takes payment and answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Answers in Alipay's result form with status 4000 (order not paid). */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={4000};memo={no payment service here};result={}";
    }
}
