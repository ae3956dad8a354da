package com.pellalia.pictoword.application;

import android.app.Application;

import com.hjq.toast.ToastUtils;
import com.pellalia.pictoword.openudid.DeviceIdUtils;

import org.litepal.LitePal;

import java.io.File;

public class PictoWordApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtils.init(this);
        LitePal.initialize(this);
        DeviceIdUtils.init(this);
        new File(AppConfig.fileDir).mkdirs();
    }
}
