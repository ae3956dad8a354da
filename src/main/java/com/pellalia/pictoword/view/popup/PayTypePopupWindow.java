/*
 * A BasePopupWindow offering Alipay and WeChat Pay buttons that share one listener; the WeChat
 * button is taken out of the layout unless the flag is 1.
 */
package com.pellalia.pictoword.view.popup;

import android.content.Context;
import android.view.View;

import com.pellalia.pictoword.R;

/**
 * 选择支付方式：支付宝，微信（wxPayFlag 为 1 时才显示）
 */
public class PayTypePopupWindow extends BasePopupWindow {

    public PayTypePopupWindow(Context context, int wxPayFlag, View.OnClickListener listener) {
        super(context, R.layout.popup_pay_type);
        View view = getContentView();
        view.findViewById(R.id.btn_alipay).setOnClickListener(listener);
        View wechatButton = view.findViewById(R.id.btn_wechat);
        wechatButton.setOnClickListener(listener);
        // GONE rather than INVISIBLE, so a hidden button takes no space; any flag other than 1,
        // such as 0 or 2, hides it.
        wechatButton.setVisibility(wxPayFlag == 1 ? View.VISIBLE : View.GONE);
    }
}
