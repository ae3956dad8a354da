/*
 * Extends the web view screen with two visible entries: the right toolbar text opens
 * MyFeedBackActivity, and the advice row opens AdviceActivity. Each tap only starts its activity.
 */
package com.pellalia.pictoword.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.pellalia.pictoword.R;

public class HelpAndFeedbackActivity extends WebViewActivity {

    private LinearLayout adviceEntry;

    private void findById() {
        toolbar_tv_right.setText(R.string.mine_feedback_title);
        toolbar_tv_right.setVisibility(View.VISIBLE);
        adviceEntry = (LinearLayout) findViewById(R.id.advice_entry);
        adviceEntry.setVisibility(View.VISIBLE);
    }

    private void onClickListener() {
        toolbar_tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyFeedBackActivity.class);
                startActivity(intent);
            }
        });

        adviceEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AdviceActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lookups run after super.onCreate, and listeners are attached only after the lookups,
        // since onClickListener uses adviceEntry.
        findById();
        onClickListener();
    }

}
