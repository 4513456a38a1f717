package daldelio.lusoft.android.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import daldelio.lusoft.android.R;

public class NotificationCenter {
    /**
     * Notifications must be posted with this ID to land in the channel created below.
     */
    public static final String channel_1_ID = "channel1";

    public static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            String name = context.getString(R.string.app_name);
            String description = "HEY";
            // Low importance means the notification is shown without sound. The badge is turned
            // off as well.
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel channel = new NotificationChannel(channel_1_ID, name, importance);
            channel.setDescription(description);
            channel.setShowBadge(false);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // Calling this again with the same ID does not add a second channel.
            notificationManager.createNotificationChannel(channel);
        }
    }

    private static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * This is a no-op below API 26, where notification channels do not exist.
     */
    public static void deleteChannel(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getManager(context).deleteNotificationChannel(channelId);
        }
    }
}
