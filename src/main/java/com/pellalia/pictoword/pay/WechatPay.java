/*
 * Runs a WeChat app payment in two steps. PrepayTask posts a signed XML unified-order request on a
 * background thread and parses the XML reply into a tag-to-text map. Back on the main thread, that
 * map is stored in prepayResult, and fillPayRequest builds and signs a PayReq from its prepay_id
 * and hands it to the WeChat API. pay() is the entry point and starts nothing unless the WeChat
 * app is installed. The static payCallback is only stored and returned here, never invoked.
 */
package com.pellalia.pictoword.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import com.pellalia.pictoword.R;
import com.pellalia.pictoword.util.AndroidUtils;
import com.hjq.toast.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.security.SecureRandom;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;

@SuppressLint("DefaultLocale")
public class WechatPay {
    /**
     * Registered through the static setter; nothing in this class calls onPaySuccess.
     */
    public interface PayCallback {
        public void onPaySuccess();
    }

    /**
     * Only doInBackground runs off the main thread; the pre and post hooks run on the main thread,
     * so the dialog and the follow-up PayReq are handled there.
     */
    private class PrepayTask extends AsyncTask<Void, Void, Map<String, String>> {

        private ProgressDialog progressDialog;

        @Override
        protected Map<String, String> doInBackground(Void... arg0) {
            String url = "https://api.mch.weixin.qq.com/pay/unifiedorder";
            String xml = buildUnifiedOrderXml();
            byte[] buf = HttpUtil.httpPost(url, xml);
            String content = new String(buf);
            Log.e("wxpay", content);
            // The map is null if the reply cannot be parsed.
            return parseXmlResponse(content);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            AndroidUtils.dismissDialogSafely(progressDialog, activity);
            // fillPayRequest reads prepay_id from this field, so it has to be assigned first.
            prepayResult = result;
            fillPayRequest();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = AndroidUtils.showProgressDialog(activity,
                    activity.getString(R.string.wait_please), false);
        }

    }

    private Activity activity;
    private String appId;
    private String mchId;
    private String apiKey;
    private String body;
    private String outTradeNo;
    private String totalFee;
    private boolean allowCredit;
    private IWXAPI api;
    PayReq payReq;
    /**
     * Tag-to-text map of the unified-order reply, assigned only when PrepayTask finishes.
     */
    Map<String, String> prepayResult;

    /**
     * Static, so a callback set once is shared by every WechatPay instance and outlives them.
     */
    private static PayCallback payCallback;

    public static PayCallback getPayCallback() {
        return payCallback;
    }

    public static void setPayCallback(PayCallback callback) {
        payCallback = callback;
    }

    public WechatPay(Activity activity, String merchantId, String apiKey,
                     String body, String outTradeNo, String totalFee, boolean allowCredit) {
        this.activity = activity;
        // The app id comes from the private xml_setting preferences rather than from the
        // constructor arguments, and it is used both for registration and in both signed field
        // sets.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("xml_setting",
                Context.MODE_PRIVATE);
        appId = sharedPreferences.getString("key_wx_app_id", "");
        mchId = merchantId;
        this.apiKey = apiKey;
        this.body = body;
        this.outTradeNo = outTradeNo;
        this.totalFee = totalFee;
        this.allowCredit = allowCredit;
        api = WXAPIFactory.createWXAPI(activity, null);
        payReq = new PayReq();
        api.registerApp(appId);
    }

    /**
     * Joins the pairs as name=value& in list order, appends key= and the API key, and digests the
     * result; e.g. [(a,1),(b,2)] gives a=1&b=2&key=<apiKey> before digesting. Nothing sorts the
     * pairs here, so callers add them in name order, as both callers do.
     */
    private String buildSign(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append(apiKey);
        String sign = DigestUtil.getMessageDigest(sb.toString().getBytes());
        Log.e("wxpay", sign);
        return sign;
    }

    /**
     * A fresh SecureRandom long, rendered in decimal and digested, gives the nonce for each
     * signature.
     */
    private String generateNonce() {
        SecureRandom random = new SecureRandom();
        return DigestUtil.getMessageDigest(String.valueOf(random.nextLong()).getBytes());
    }

    /**
     * Builds the same string as buildSign but upper-cases the digest; it is used for the
     * unified-order request, while the PayReq uses the unchanged form.
     */
    private String buildSignUpper(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append(apiKey);
        String sign = DigestUtil.getMessageDigest(sb.toString().getBytes()).toUpperCase();
        Log.e("wxpay", sign);
        return sign;
    }

    private void fillPayRequest() {
        payReq.appId = appId;
        payReq.partnerId = mchId;
        payReq.prepayId = prepayResult.get("prepay_id");
        payReq.packageValue = "prepay_id=" + prepayResult.get("prepay_id");
        payReq.nonceStr = generateNonce();
        payReq.timeStamp = String.valueOf(currentTimestamp());
        // The six PayReq fields are signed in name order; sign itself is set afterwards and is not
        // part of its own input.
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("appid", payReq.appId));
        params.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
        params.add(new BasicNameValuePair("package", payReq.packageValue));
        params.add(new BasicNameValuePair("partnerid", payReq.partnerId));
        params.add(new BasicNameValuePair("prepayid", payReq.prepayId));
        params.add(new BasicNameValuePair("timestamp", payReq.timeStamp));
        payReq.sign = buildSign(params);
        sendRequest();
    }

    private String buildUnifiedOrderXml() {
        try {
            String nonceStr = generateNonce();
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("appid", appId));
            params.add(new BasicNameValuePair("body", body));
            params.add(new BasicNameValuePair("input_charset", "UTF-8"));
            // limit_pay is added only when credit is not allowed; its position still keeps the
            // list in name order.
            if (!allowCredit) {
                params.add(new BasicNameValuePair("limit_pay", "no_credit"));
            }
            params.add(new BasicNameValuePair("mch_id", mchId));
            params.add(new BasicNameValuePair("nonce_str", nonceStr));
            params.add(new BasicNameValuePair("notify_url",
                    "http://notify.example/notify_url_wx.aspx"));
            params.add(new BasicNameValuePair("out_trade_no", outTradeNo));
            params.add(new BasicNameValuePair("spbill_create_ip", "127.0.0.1"));
            params.add(new BasicNameValuePair("total_fee", totalFee));
            params.add(new BasicNameValuePair("trade_type", "APP"));
            // Signed before the sign pair is appended, so the signature never covers itself.
            String sign = buildSignUpper(params);
            params.add(new BasicNameValuePair("sign", sign));

            String xmlstring = toXml(params);

            // The XML is encoded with the platform default charset, and those bytes are read back
            // as ISO-8859-1, one char per byte.
            return new String(xmlstring.getBytes(), "ISO8859-1");
        } catch (Exception e) {
            return null;
        }

    }

    private long currentTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    private void sendRequest() {
        api.sendReq(payReq);
    }

    /**
     * Wraps each pair as <name>value</name> inside one <xml> root, in list order; e.g.
     * [(a,1),(b,2)] gives <xml><a>1</a><b>2</b></xml>.
     */
    private String toXml(List<NameValuePair> params) {
        StringBuilder sbuilder = new StringBuilder();
        sbuilder.append("<xml>");
        for (int i = 0; i < params.size(); i++) {
            sbuilder.append("<" + params.get(i).getName() + ">");
            sbuilder.append(params.get(i).getValue());
            sbuilder.append("</" + params.get(i).getName() + ">");
        }
        sbuilder.append("</xml>");
        Log.e("wxpay", sbuilder.toString());
        return sbuilder.toString();
    }

    /**
     * Flattens the reply into tag-to-text pairs, skipping only the root xml tag; a repeated tag
     * keeps its last value. Any exception, including nextText on an element with child tags,
     * returns null instead of a partial map.
     */
    public Map<String, String> parseXmlResponse(String xml) {
        try {
            Map<String, String> respMap = new HashMap<String, String>();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int event = parser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                String key = parser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if (!"xml".equals(key)) {
                            // nextText moves the parser to the matching end tag, so the following
                            // next() continues after this element.
                            respMap.put(key, parser.nextText());
                        }
                        break;
                }
                event = parser.next();
            }
            return respMap;
        } catch (Exception e) {
        }
        return null;
    }

    public void pay() {
        // Without WeChat installed, only a toast is shown and no order is created.
        if (!api.isWXAppInstalled()) {
            ToastUtils.show(R.string.wechat_tip1);
        } else {
            new PrepayTask().execute();
        }
    }

}
