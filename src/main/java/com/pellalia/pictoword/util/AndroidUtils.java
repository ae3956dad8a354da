/*
 * Static helpers shared across the app's screens: file and package queries, number and color
 * formatting, display and keyboard handling, and themed dialogs. Dialog builders pick the Material
 * Light alert theme from Lollipop onward and the Holo Light theme below it. A progress dialog from
 * showProgressDialog is already showing on return and is left for the caller to close, e.g. with
 * dismissDialogSafely. None of the helpers keeps state.
 */
package com.pellalia.pictoword.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pellalia.pictoword.R;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public final class AndroidUtils {
    /**
     * Deletes depth first: a directory's children go before the directory itself, since a
     * non-empty directory cannot be removed. Null or missing files do nothing, and delete results
     * are ignored.
     */
    public static void deleteFile(File file, Context context) {
        if (file != null) {
            if (file.exists()) {
                if (file.isFile()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    File files[] = file.listFiles();
                    // listFiles gives null when the directory cannot be listed; deletion of the
                    // directory is still attempted.
                    if (files == null || files.length == 0) {
                        file.delete();
                    } else {
                        for (File f : files) {
                            deleteFile(f, context);
                        }
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Rounds to two decimals and drops the fraction when the result is whole. For example, 2.999
     * becomes 300 hundredths, then 3.0, printed as 3; 1.234 becomes 1.23; 1.5 stays 1.5 because
     * 1.5 minus round(1.5) is -0.5.
     */
    public static String formatDecimal(double value) {
        value = Math.round(value * 100);
        value = value / 100;
        double temp = value - Math.round(value);
        if (temp == 0) {
            return String.valueOf((long) value);
        } else {
            return String.valueOf(value);
        }
    }

    public static AlertDialog.Builder createAlertDialogBuilder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            return new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        }
    }

    /**
     * Parses hex with an optional leading # and always returns an opaque color, discarding any
     * alpha: #80FF0000 parses to 0x80FF0000 and comes back as 0xFFFF0000. Empty or unparsable
     * input returns 0x00ffffff.
     */
    public static int parseColor(String colorStr) {
        if (TextUtils.isEmpty(colorStr)) {
            return 0x00ffffff;
        }
        if (colorStr.charAt(0) == '#') {
            colorStr = colorStr.substring(1);
        }
        int color = 0x00ffffff;
        try {
            color = (int) Long.parseLong(colorStr, 16);
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);
            color = Color.rgb(r, g, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    public static int getVersionCode(Context context) {
        PackageInfo pinfo = null;
        // -1 marks that the package lookup failed.
        int versioncode = -1;
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versioncode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versioncode;
    }

    public static String getVersionName(Context context) {
        PackageInfo pinfo = null;
        String versionName = "";
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * For an Activity on API 17 and above, this is the real display width, which getRealMetrics
     * reports without subtracting system decorations; other contexts and older versions use the
     * default display's getWidth.
     */
    public static int getScreenWidth(Context context) {
        if (!(context instanceof Activity)) {
            return ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
            return displayMetrics.widthPixels;
        }
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    /**
     * 此方法用来 隐藏输入框的 软键盘
     */
    public static void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The context must be an Activity, since it is cast to reach the focused view; with no
        // focused view nothing happens.
        if (imm != null && ((Activity) context).getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 判断app是否安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // Scans every installed package linearly and compares names exactly.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                if (packageName.equals(packages.get(i).packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * cancelable only controls closing on an outside touch; the dialog is already showing when
     * returned.
     */
    public static ProgressDialog showProgressDialog(Context context, String msg, boolean cancelable) {
        ProgressDialog bar = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bar = new ProgressDialog(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            bar = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
        }
        bar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        bar.setIndeterminate(false);
        bar.setMessage(msg);
        bar.setCanceledOnTouchOutside(cancelable);
        bar.show();
        return bar;
    }

    /**
     * 创建dialog
     */
    public static Dialog createDialog(Context context) {
        Dialog dialog = new AlertDialog.Builder(context, R.style.AlertDialog).create();
        dialog.show();
        // The layout is set after show(), once the dialog's window exists; outside touches do not
        // close it.
        dialog.setContentView(R.layout.layout_dialog);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 延迟200ms弹起键盘
     */
    public static void showKeyboardDelayed(final EditText editText) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                // The timer cancels itself on its single run, so its background thread does not
                // linger.
                timer.cancel();
                InputMethodManager inputManager = (InputMethodManager) editText
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 200);

    }


    /**
     * 关闭dialog
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static void dismissDialogSafely(Dialog dialog, Activity activity) {
        // Dismissal is skipped when the activity is missing or finishing.
        if (dialog != null && activity != null && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }
}
