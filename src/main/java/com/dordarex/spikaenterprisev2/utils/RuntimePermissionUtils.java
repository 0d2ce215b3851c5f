package com.dordarex.spikaenterprisev2.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;

/**
 * Utils for handling runtime permission.
 */
public class RuntimePermissionUtils {

    private RuntimePermissionUtils() {
        // cannot be instantiated
    }

    /**
     * Check for having permission(s).
     *
     * @param context     context, cannot be null
     * @param permissions list of permissions to be checked, cannot be null
     * @return true if all specified permissions are granted, false otherwise
     */
    public static boolean hasSelfPermissions(@NonNull Context context, @NonNull String... permissions) {
        // Before API 23, permissions are granted at install time, so this returns true without
        // checking. An empty permissions list also returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Check results of permission granting.
     *
     * @param grantResults list of results, cannot be null or empty
     * @throws IllegalArgumentException if the list is empty
     * @return true if all results are PERMISSION_GRANTED, false otherwise
     */
    public static boolean checkGrantResults(@NonNull int... grantResults) {
        // An empty array throws instead of returning true, so a result with no answers is never
        // read as granted.
        if (grantResults.length == 0) {
            throw new IllegalArgumentException("grantResults is empty");
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

}
