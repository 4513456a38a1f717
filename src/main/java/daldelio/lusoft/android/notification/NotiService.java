/*
 * Started service that turns notification button intents into player commands on the shared
 * PlayerManager and keeps no state of its own between starts.
 */
package daldelio.lusoft.android.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import daldelio.lusoft.android.manager.PlayerManager;
import daldelio.lusoft.android.ui.MainActivity;

public class NotiService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String input = intent.getStringExtra("inputExtra");

        Intent notificationIntent = new Intent(this, MainActivity.class);

        handleIncomingActions(intent);

        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

    /**
     * The action is compared case-insensitively against three fixed strings for pause, next and
     * previous. A null intent, a missing action or any other action string does nothing.
     */
    private void handleIncomingActions(final Intent intent) {
        if (intent != null && intent.getAction() != null) {
            final PlayerManager manager = PlayerManager.shared();
            String action = intent.getAction();
            if (action.equalsIgnoreCase("daldelio.lusoft.android.ACTION_PAUSE_MUSIC")) {
                manager.actionPauseMusic();
            } else if (action.equalsIgnoreCase("daldelio.lusoft.android.ACTION_NEXT_MUSIC")) {
                manager.actionNextMusic();
            } else if (action.equalsIgnoreCase("daldelio.lusoft.android.ACTION_PREV_MUSIC")) {
                manager.actionPrevMusic();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returning null means clients cannot bind, so the service is reached through start commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
