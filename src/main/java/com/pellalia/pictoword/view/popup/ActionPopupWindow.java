/*
 * A BasePopupWindow with camera and gallery buttons that share one click listener, so the listener
 * must tell them apart by the clicked view's id.
 */
package com.pellalia.pictoword.view.popup;

import android.content.Context;
import android.view.View;

import com.pellalia.pictoword.R;

/**
 * 扫描：拍照，从相册选择
 */
public class ActionPopupWindow extends BasePopupWindow {

    public ActionPopupWindow(Context context, View.OnClickListener listener) {
        super(context, R.layout.popup_action);
        View view = getContentView();
        view.findViewById(R.id.popup_camera_bn).setOnClickListener(listener);
        view.findViewById(R.id.popup_gallery_bn).setOnClickListener(listener);
    }
}
