/*
 * Handles an incoming broadcast by reading its extras and updating the app badge count through
 * NotificationTools, but only when the activity manager reports a running task.
 */
package daldelio.lusoft.android.core.fcm;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import daldelio.lusoft.android.base.NotificationTools;

import java.util.List;

public class FCMReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle bundle = intent.getExtras();

        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most one task is requested, and a list of exactly one entry is what makes task
        // non-null.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo task = tasks.size() == 1 ? tasks.get(0) : null;

        if (task != null) {
            String sBadgeCount = bundle.getString("badge");
            bundle.getString("title");

            // A missing "badge" extra resets the count to 0; a present one is parsed as a decimal
            // integer, so "3" sets the badge to 3.
            if(sBadgeCount != null)
                NotificationTools.updateBadgeCount(context, Integer.parseInt(sBadgeCount));
            else
                NotificationTools.updateBadgeCount(context, 0);
        }
    }
}
