package com.pellalia.pictoword.view.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pellalia.pictoword.R;

/**
 * 开启 / 关闭 选择弹窗（yes, no, 取消）
 */
public class SelectPopup extends PopupWindow {

    public SelectPopup(Context context, View.OnClickListener listener) {
        this(context, R.layout.popup_select, listener);
    }

    /**
     * Every child of the layout's root is a choice (or cancel) and gets the listener, which
     * dismisses the popup.
     */
    protected SelectPopup(Context context, int layoutId, View.OnClickListener listener) {
        super(LayoutInflater.from(context).inflate(layoutId, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ViewGroup view = (ViewGroup) getContentView();
        for (int i = 0; i < view.getChildCount(); i++) {
            view.getChildAt(i).setOnClickListener(listener);
        }
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }
}
