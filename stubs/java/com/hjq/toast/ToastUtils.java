// Stand-in for com.hjq.toast (ToastUtils): small working replacement, members as the app calls them.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static void show(int id) {
        show(application.getText(id));
    }

    public static void show(final CharSequence text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Every toast is a new LENGTH_SHORT one here, whereas the library picks a longer
                // duration for long text.
                Toast.makeText(application, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
