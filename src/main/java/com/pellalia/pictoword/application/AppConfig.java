package com.pellalia.pictoword.application;

import android.os.Environment;

public class AppConfig {

    /**
     * VIP flag of this device, cached under key_is_vip and refreshed from PWGetMeCount.ashx.
     */
    public static boolean isVip = false;

    public static String ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + "/PictoWord/";

    /**
     * Folder of the photos and crops, ending in "/".
     */
    public static String fileDir = ROOT_PATH;

    public static String shareText = "拍图识字：拍张照片就能把图片里的文字变成可编辑的文本。下载：http://app.example/";
}
