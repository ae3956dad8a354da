/*
 * A BasePopupWindow with three share buttons that all send their clicks to one listener, which
 * must tell them apart by the clicked view's id.
 */
package com.pellalia.pictoword.view.popup;

import android.content.Context;
import android.view.View;

import com.pellalia.pictoword.R;

/**
 * 分享到：QQ，微信，朋友圈
 */
public class SharePopupWindow extends BasePopupWindow {

    public SharePopupWindow(Context context, View.OnClickListener listener) {
        super(context, R.layout.popup_share);
        View view = getContentView();
        view.findViewById(R.id.qqButton).setOnClickListener(listener);
        view.findViewById(R.id.wxButton).setOnClickListener(listener);
        view.findViewById(R.id.moonButton).setOnClickListener(listener);
    }
}
