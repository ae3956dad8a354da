package com.pellalia.pictoword.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pellalia.pictoword.R;

/**
 * 扫描：拍照，从相册选择
 */
public class ActionPopupWindow extends PopupWindow {

    public ActionPopupWindow(Context context, View.OnClickListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_action, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.popup_camera_bn).setOnClickListener(listener);
        view.findViewById(R.id.popup_gallery_bn).setOnClickListener(listener);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }
}
