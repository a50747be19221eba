/*
 * Reads the app's own package info through the PackageManager of the context it was given.
 */
package jp.co.vellato.android.extension;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the installed package.
 */
public class SystemUtil {
    private Context mContext;

    public SystemUtil(Context context) {
        mContext = context;
    }

    /**
     * Returns the package's versionName, or "" when it can't be read.
     */
    public String getVersion() {
        try {
            String versionName = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0).versionName;
            // versionName is null when the manifest sets none, so callers always get a string.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
