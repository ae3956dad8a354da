package com.pellalia.pictoword.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pellalia.pictoword.R;

/**
 * 分享到：QQ，微信，朋友圈
 */
public class SharePopupWindow extends PopupWindow {

    public SharePopupWindow(Context context, View.OnClickListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_share, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.qqButton).setOnClickListener(listener);
        view.findViewById(R.id.wxButton).setOnClickListener(listener);
        view.findViewById(R.id.moonButton).setOnClickListener(listener);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }
}
