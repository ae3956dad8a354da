/*
 * Builds an Alipay order string from the constructor's values, signs it with SHA1withRSA under a
 * Base64 PKCS#8 private key, and runs the SDK's PayTask on a new thread. The SDK's result string
 * is posted back to the main thread, where a resultStatus of 9000 calls the callback and any other
 * status shows a failure toast. If the signature can't be made, an error toast is shown and no
 * payment starts. The callback is read only when the result arrives, so it must be set before
 * then.
 */
package com.pellalia.pictoword.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.hjq.toast.ToastUtils;
import com.pellalia.pictoword.R;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝支付：拼订单，用订单的私钥（RSA）签名，在后台线程交给支付宝
 */
public class AlipayPayment {

    public interface AlipayPaymentCallback {
        void onPaySuccess();
    }

    private Activity activity;
    private String privateKey;
    private String partner;
    private String seller;
    private String subject;
    private String orderId;
    private String price;
    /**
     * May stay null; a successful payment then ends without any callback.
     */
    private AlipayPaymentCallback payCallback;

    public AlipayPayment(Activity activity, String privateKey, String partner, String seller,
                         String subject, String orderId, String price) {
        this.activity = activity;
        this.privateKey = privateKey;
        this.partner = partner;
        this.seller = seller;
        this.subject = subject;
        this.orderId = orderId;
        this.price = price;
    }

    public void setPayCallback(AlipayPaymentCallback callback) {
        payCallback = callback;
    }

    public void pay() {
        final String payInfo;
        try {
            String orderInfo = buildOrderInfo();
            // The Base64 signature is URL-encoded so its '+', '/' and '=' don't clash with the
            // form-style order string, then sign and sign_type are appended to make the string
            // PayTask receives.
            payInfo = orderInfo + "&sign=\"" + URLEncoder.encode(sign(orderInfo), "UTF-8")
                    + "\"&sign_type=\"RSA\"";
        } catch (Exception e) {
            // 私钥不能用
            e.printStackTrace();
            ToastUtils.show(R.string.text_error);
            return;
        }
        // Bound to the main looper so the worker thread can post the result back to the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until the Alipay flow ends, which is why it runs on its own
                // thread rather than the main one.
                final String result = new PayTask(activity).pay(payInfo, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, so the toast and the callback are safe to touch
                        // views.
                        onPayResult(result);
                    }
                });
            }
        }).start();
    }

    private void onPayResult(String result) {
        // 9000: 支付成功
        if ("9000".equals(resultStatus(result))) {
            if (payCallback != null) {
                payCallback.onPaySuccess();
            }
        } else {
            ToastUtils.show(R.string.alipay_pay_failed);
        }
    }

    /**
     * Returns the text between "resultStatus={" and the next '}'; for
     * "resultStatus={9000};memo={}" that is "9000". A null result or one without the tag gives "",
     * which counts as a failure.
     */
    private static String resultStatus(String result) {
        String tag = "resultStatus={";
        int start = result == null ? -1 : result.indexOf(tag);
        if (start < 0) {
            return "";
        }
        start += tag.length();
        return result.substring(start, result.indexOf('}', start));
    }

    private String buildOrderInfo() {
        // Each value is wrapped in double quotes and joined with '&'; the subject is sent as both
        // subject and body.
        return "partner=\"" + partner + "\"&seller_id=\"" + seller + "\"&out_trade_no=\"" + orderId
                + "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + price
                + "\"&notify_url=\"http://notify.example/notify_url_ali.aspx\""
                + "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
    }

    private String sign(String content) throws Exception {
        // A key that isn't valid Base64 PKCS#8 throws here or in generatePrivate, and pay turns
        // that into the error toast.
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
        Signature signature = Signature.getInstance("SHA1WithRSA");
        signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(keySpec));
        signature.update(content.getBytes("UTF-8"));
        // NO_WRAP keeps the signature on one line, so no line breaks end up in the order string.
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }
}
