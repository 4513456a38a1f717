package daldelio.lusoft.android.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import daldelio.lusoft.android.util.Util;

public class InstallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("[InstallReceiver]", "Referrer is: " + intent.getExtras().getString("referrer"));
        SharedPreferences.Editor editor = Util.sharedPrefs(context).edit();
        // Each referrer broadcast removes every value in the shared preferences returned by
        // Util.sharedPrefs.
        editor.clear();
        editor.commit();
	}
}
