/*
 * Adds toolbar handling on top of the status bar and preference setup of BaseSimpleActivity.
 * Whenever a layout is set, the six toolbar views are looked up, and each one stays null when the
 * layout lacks it. Subclasses may use these fields only after setContentView.
 */
package com.pellalia.pictoword.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellalia.pictoword.R;

/**
 * Base of the screens with the toolbar (layout_toolbar): its views are bound when the content is set, and both
 * left views go back.
 */
public class BaseActivity extends BaseSimpleActivity {

    protected RelativeLayout rl_toolbar_panel;
    protected ImageView toolbar_iv_left;
    protected TextView toolbar_tv_left;
    protected TextView toolbar_title;
    protected TextView toolbar_tv_right;
    protected ImageView toolbar_iv_right;

    @Override
    public void setContentView(int layoutResID) {
        // The super call comes first so the layout exists before the lookups and the status bar is
        // coloured.
        super.setContentView(layoutResID);
        rl_toolbar_panel = (RelativeLayout) findViewById(R.id.rl_toolbar_panel);
        toolbar_iv_left = (ImageView) findViewById(R.id.toolbar_iv_left);
        toolbar_tv_left = (TextView) findViewById(R.id.toolbar_tv_left);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_tv_right = (TextView) findViewById(R.id.toolbar_tv_right);
        toolbar_iv_right = (ImageView) findViewById(R.id.toolbar_iv_right);
        // A layout that has the left icon is expected to have the left text view too; both call
        // onBack, which finishes unless a subclass overrides it.
        if (toolbar_iv_left != null) {
            View.OnClickListener back = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBack();
                }
            };
            toolbar_iv_left.setOnClickListener(back);
            toolbar_tv_left.setOnClickListener(back);
        }
    }
}
