package com.telsatix.toolconnect.android;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks.
 */
public final class Permissions {

    private Permissions() {
    }

    /**
     * True only when every one of the permissions is granted; an empty list counts as granted.
     */
    public static boolean checkSelfPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
