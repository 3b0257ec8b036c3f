package com.landavo.base.v5.global;

import android.content.pm.PackageManager;

public abstract class PermissionUtil {

    /**
     * Takes the grant results from a permission request and returns true only if every permission
     * was granted.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if (grantResults.length < 1) {
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
