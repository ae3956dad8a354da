/*
 * Sets up the toast library and LitePal once per process, before any activity uses ToastUtils or
 * stored documents.
 */
package com.pellalia.pictoword.application;

import android.app.Application;

import com.hjq.toast.ToastUtils;

import org.litepal.LitePal;

public class PictoWordApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtils.init(this);
        LitePal.initialize(this);
    }
}
