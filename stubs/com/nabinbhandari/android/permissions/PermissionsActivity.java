// Stand-in for the nabinbhandari Permissions library's activity (com.nabinbhandari.android.permissions): requests the missing permissions and reports to the PermissionHandler.
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

public class PermissionsActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 6739;
    static PermissionHandler permissionHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
            requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        finish();
        PermissionHandler handler = permissionHandler;
        permissionHandler = null;
        if (denied.isEmpty() && permissions.length > 0) {
            handler.onGranted();
        } else {
            // Every refusal lands here, including a cancelled request with an empty list; the
            // library also has onBlocked and onJustBlocked for permissions denied with "never ask
            // again", which this stub never calls.
            handler.onDenied(this, denied);
        }
    }
}
