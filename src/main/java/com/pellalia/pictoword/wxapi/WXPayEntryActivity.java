/*
 * Reads the WeChat app id from the settings preferences, hands the launching intent to the WeChat
 * SDK so it can report the response to onResp, and then closes. A successful payment calls the
 * callback held by WechatPay, any other payment result shows a failure toast, and responses that
 * are not payments are ignored.
 */
package com.pellalia.pictoword.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.hjq.toast.ToastUtils;
import com.pellalia.pictoword.R;
import com.pellalia.pictoword.pay.WechatPay;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat hands a payment's result to this screen (the SDK finds it by this name); a paid one goes to the callback
 * that WechatPay keeps.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "" if the app id has never been stored in these preferences.
        String appId = getSharedPreferences("xml_setting", Context.MODE_PRIVATE).getString("key_wx_app_id", "");
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId);
        api.handleIntent(getIntent(), this);
        // Closes straight away, since the screen only exists to pass the result on.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only payment responses are handled here.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Any code other than ERR_OK, including a user cancelling, leads to the failure toast.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                WechatPay.getPayCallback().onPaySuccess();
            } else {
                ToastUtils.show(R.string.alipay_pay_failed);
            }
        }
    }
}
