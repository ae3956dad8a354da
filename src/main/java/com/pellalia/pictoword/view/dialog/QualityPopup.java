/*
 * A SelectPopup over the quality layout, in which each child of the root view gets the given
 * listener.
 */
package com.pellalia.pictoword.view.dialog;

import android.content.Context;
import android.view.View;

import com.pellalia.pictoword.R;

/**
 * 识别质量选择弹窗（简易, 快速, 精准）
 */
public class QualityPopup extends SelectPopup {

    public QualityPopup(Context context, View.OnClickListener listener) {
        super(context, R.layout.popup_quality, listener);
    }
}
