package com.pellalia.pictoword.view.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pellalia.pictoword.R;
import com.pellalia.pictoword.view.popup.BasePopupWindow;

/**
 * 开启 / 关闭 选择弹窗（yes, no, 取消）
 */
public class SelectPopup extends BasePopupWindow {

    public SelectPopup(Context context, View.OnClickListener listener) {
        this(context, R.layout.popup_select, listener);
    }

    /**
     * Every child of the layout's root is a choice (or cancel) and gets the listener, which
     * dismisses the popup.
     */
    protected SelectPopup(Context context, int layoutId, View.OnClickListener listener) {
        super(context, layoutId);
        ViewGroup view = (ViewGroup) getContentView();
        for (int i = 0; i < view.getChildCount(); i++) {
            view.getChildAt(i).setOnClickListener(listener);
        }
    }
}
