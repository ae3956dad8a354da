/*
 * Inflates one layout, with no parent, into a focusable popup that is as wide as its window and as
 * tall as its content, and that a tap outside closes.
 */
package com.pellalia.pictoword.view.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A full-width popup of one layout that an outside tap dismisses.
 */
public class BasePopupWindow extends PopupWindow {

    public BasePopupWindow(Context context, int layoutId) {
        // With a null parent the root's own layout params are dropped, so the popup's size comes
        // only from these arguments.
        super(LayoutInflater.from(context).inflate(layoutId, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        // Older Android versions dismiss a PopupWindow on an outside tap only when it has a
        // background; a transparent one leaves the layout's look unchanged.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
