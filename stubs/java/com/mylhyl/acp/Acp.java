// Stand-in for com.mylhyl.acp (runtime permissions): small working replacement, members as the app calls them.
package com.mylhyl.acp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Permissions already granted answer onGranted at once; the others are asked through AcpActivity,
 * which hands the user's answer back to the pending request.
 */
public class Acp {

    private static AcpOptions sOptions;
    private static AcpListener sListener;

    private final Context mContext;

    private Acp(Context context) {
        mContext = context;
    }

    public static Acp getInstance(Context context) {
        // A new object is made on each call, whereas the library keeps a single instance.
        return new Acp(context);
    }

    public void request(AcpOptions options, AcpListener listener) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : options.mPermissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onGranted();
            return;
        }
        sOptions = options;
        sListener = listener;
        Intent intent = new Intent(mContext, AcpActivity.class);
        intent.putExtra("permissions", missing.toArray(new String[0]));
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    static String rationalMessage() {
        return sOptions == null ? null : sOptions.mRationalMessage;
    }

    static void onResult(Context context, List<String> denied) {
        AcpListener listener = sListener;
        AcpOptions options = sOptions;
        sOptions = null;
        sListener = null;
        if (listener == null) {
            return;
        }
        if (denied.isEmpty()) {
            listener.onGranted();
        } else {
            if (options.mDeniedMessage != null) {
                // A refusal gives only a toast of the denied message here, whereas the library
                // shows a dialog with its close and settings buttons.
                Toast.makeText(context.getApplicationContext(), options.mDeniedMessage, Toast.LENGTH_LONG).show();
            }
            listener.onDenied(denied);
        }
    }
}
