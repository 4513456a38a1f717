/*
 * Singleton that reports whether the permission notice was confirmed by reading the boolean
 * PermissionActivity stores under PermissionInfo; a missing value reads as false.
 */
package daldelio.lusoft.android.core;

import android.content.Context;

import daldelio.lusoft.android.util.Util;

public class Config {

    public static final String PermissionInfo = "permissionInfo";

    private static final Config mShared = new Config();

    public static Config shared() {
        return mShared;
    }

    /**
     * True once the user has confirmed the permission screen.
     */
    public boolean isPermissionInfo(Context context) {
        return Util.sharedPrefs(context).getBoolean(PermissionInfo, false);
    }
}
