package com.pellalia.pictoword.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.githang.statusbar.StatusBarCompat;
import com.pellalia.pictoword.R;

/**
 * Base of every screen without a toolbar: context, the two preference files, the user id and the bound phone.
 */
public class BaseSimpleActivity extends FragmentActivity {

    protected Context mContext;
    protected SharedPreferences mPreferences_setting;
    protected SharedPreferences mPreferences_userinfo;
    protected int mUserId;
    protected String mPhoneNum;
    /**
     * Colours the status bar when the content is set; a screen that colours it itself sets this false first.
     */
    protected boolean mIsStatusBar = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mPreferences_setting = getSharedPreferences("xml_setting", Context.MODE_PRIVATE);
        mPreferences_userinfo = getSharedPreferences("xml_userinfo", Context.MODE_PRIVATE);
        mUserId = mPreferences_userinfo.getInt("key_userid", 0);
        mPhoneNum = mPreferences_userinfo.getString("key_phone", "");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (mIsStatusBar) {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.mainColor));
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    public void onBack() {
        finish();
    }
}
