/*
 * Package manager lookups: whether a package is installed, and reading a string from the app's
 * manifest meta-data.
 */
package com.tinypiece.android.common.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class FAppUtil {

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, and that exception is the
     * false result.
     */
    public static boolean isPackageInstalled(Context ctx, String packageName) {
        try {
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The value of the manifest's application meta-data under key, or null when there is none.
     */
    public static String getMetaData(Context ctx, String key) {
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none, and Bundle.getString gives null
            // for a missing key or a non-string value.
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
