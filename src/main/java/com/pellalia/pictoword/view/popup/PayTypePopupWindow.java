package com.pellalia.pictoword.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pellalia.pictoword.R;

/**
 * 选择支付方式：支付宝，微信（wxPayFlag 为 1 时才显示）
 */
public class PayTypePopupWindow extends PopupWindow {

    public PayTypePopupWindow(Context context, int wxPayFlag, View.OnClickListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_pay_type, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.btn_alipay).setOnClickListener(listener);
        View wechatButton = view.findViewById(R.id.btn_wechat);
        wechatButton.setOnClickListener(listener);
        wechatButton.setVisibility(wxPayFlag == 1 ? View.VISIBLE : View.GONE);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }
}
