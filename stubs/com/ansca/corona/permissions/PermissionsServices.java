/*
 * Stand-in for the Corona runtime's permission services (the host engine is not rebuilt here).
 */
package com.ansca.corona.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Arrays;

/**
 * Tells the state of the app's permissions: whether its package requests them, and whether
 * they are granted to it.
 */
public class PermissionsServices {
    private final Context fContext;

    /**
     * @param context the app's context
     */
    public PermissionsServices(Context context) {
        fContext = context;
    }

    /**
     * @param permission the permission's name, as in android.Manifest.permission
     * @return MISSING when the manifest does not request it, else GRANTED or DENIED
     */
    public PermissionState getPermissionStateFor(String permission) {
        PackageManager packageManager = fContext.getPackageManager();
        String packageName = fContext.getPackageName();
        String[] requested;
        try {
            requested = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
                    .requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            return PermissionState.MISSING;
        }
        if (requested == null || !Arrays.asList(requested).contains(permission)) {
            return PermissionState.MISSING;
        }
        return fContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
                ? PermissionState.GRANTED : PermissionState.DENIED;
    }
}
