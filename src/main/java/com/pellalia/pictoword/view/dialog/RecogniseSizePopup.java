/*
 * A SelectPopup over the recognise-size layout; each child of its root gets the given listener,
 * which receives the clicked view.
 */
package com.pellalia.pictoword.view.dialog;

import android.content.Context;
import android.view.View;

import com.pellalia.pictoword.R;

/**
 * 字体大小选择弹窗（no_limit 标准, recognise_200 大, recognise_400 特大）
 */
public class RecogniseSizePopup extends SelectPopup {

    public RecogniseSizePopup(Context context, View.OnClickListener listener) {
        super(context, R.layout.popup_recognise_size, listener);
    }
}
