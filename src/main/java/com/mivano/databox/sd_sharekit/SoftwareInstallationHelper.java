package com.mivano.databox.sd_sharekit;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether another app is installed. On Android 11 and later the package must be named in the
 * manifest's &lt;queries&gt; to be visible.
 */
public class SoftwareInstallationHelper {

    public static boolean isInstall(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
