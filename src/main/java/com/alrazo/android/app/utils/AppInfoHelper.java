package com.alrazo.android.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfoHelper {

    /**
     * The installed version name, or null when the package cannot be read.
     */
    public static String getCurrentAppVersion(Context context) {
        try {
            // Looks up this app's own package, with flag 0 because only the version name is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
