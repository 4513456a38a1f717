/*
 * Builds and broadcasts a launcher badge-count intent that carries the count, the package name
 * and, when it can be found, the launch activity's class name.
 */
package daldelio.lusoft.android.base;

import android.content.Context;
import android.content.Intent;

public class NotificationTools {

    /**
     * Sends the launcher's badge-count broadcast for the app's launcher activity.
     */
    public static void updateBadgeCount(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        // The class name is added only when the package has a launch intent with a component;
        // otherwise the broadcast is sent without that extra.
        if (launch != null && launch.getComponent() != null) {
            intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        }
        context.sendBroadcast(intent);
    }
}
