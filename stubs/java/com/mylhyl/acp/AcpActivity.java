// Stand-in for com.mylhyl.acp (runtime permissions): small working replacement, members as the app calls them.
package com.mylhyl.acp;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

/**
 * Transparent screen that asks the platform for the missing permissions and reports the answer to
 * Acp.
 */
public class AcpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra("permissions");
        String rational = Acp.rationalMessage();
        for (String permission : permissions) {
            if (rational != null && ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                Toast.makeText(getApplicationContext(), rational, Toast.LENGTH_LONG).show();
                break;
            }
        }
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // No answer (the request was cancelled) counts as refused.
        String[] asked = getIntent().getStringArrayExtra("permissions");
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < asked.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(asked[i]);
            }
        }
        finish();
        Acp.onResult(this, denied);
    }
}
