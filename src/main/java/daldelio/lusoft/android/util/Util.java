/*
 * Static helpers shared across screens. They cover access to the "settings" preferences that
 * SharedData also uses, decoding of server JSON strings, image loading through Glide, margins,
 * time and date formatting, language switching and logout cleanup.
 */
package daldelio.lusoft.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import daldelio.lusoft.android.R;
import daldelio.lusoft.android.manager.PlayerManager;

import com.bumptech.glide.Glide;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class Util {

    private static final String TAG = "lusoft";

    /**
     * The app's preferences, the same "settings" file SharedData uses.
     */
    public static SharedPreferences sharedPrefs(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Reaches the preferences through SharedData's application context, so getPrefsIndex and
     * getPrefsString need no Context argument.
     */
    private static SharedPreferences prefs() {
        return sharedPrefs(SharedData.shared().getApplicationContext());
    }

    public static int getPrefsIndex(String key) {
        return prefs().getInt(key, 0);
    }

    public static String getPrefsString(String key) {
        return prefs().getString(key, "");
    }

    public static void saveData(String key, String value) {
        SharedData.shared().saveData(key, value);
    }

    /**
     * Reads a string value that the server sends URL-encoded as UTF-8; a missing key reads as "".
     */
    public static String getDecodingStr(JSONObject json, String key) {
        // optString returns "" for a missing key. decode turns %XX sequences and '+' into
        // characters, e.g. "a%20b+c" becomes "a b c". A malformed escape such as "%zz" throws
        // IllegalArgumentException, and the raw value is returned instead.
        String value = json.optString(key);
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    public static void log(String text) {
        Log.d(TAG, text);
    }

    /**
     * Loads only values that hold "http"; a failed load shows no_image.
     */
    public static void loadImageUrl(String url, ImageView imageView) {
        // A null value, or one without "http", leaves the ImageView as it was, without even the
        // placeholder.
        if (url == null || !url.contains("http")) {
            return;
        }
        Glide.with(imageView.getContext()).load(url).placeholder(R.drawable.no_image)
                .error(R.drawable.no_image).into(imageView);
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Views whose layout params hold no margins are left unchanged.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name; returns 0 when that
        // resource is absent.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static String getTodayDate() {
        // Locale.US keeps the digits ASCII. The string stays equal throughout one local calendar
        // day, which is what requestPopup compares against.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static void jumpWebUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is needed when the context is not an Activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String getVersionName() {
        return SharedData.shared().getVersion();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Milliseconds as m:ss, for example 83000 gives "1:23".
     */
    public static String getTime(int millis) {
        // Integer division truncates, e.g. 83999 ms is 83 s, giving 1:23. Minutes do not roll over
        // into hours, so 3723000 gives 62:03.
        int seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Stores the language index (2 English, anything else Korean) and applies it.
     */
    public static void setLanguage(Context context, int language) {
        sharedPrefs(context).edit().putInt("localLanguage", language).apply();
        checkLanguage(context);
    }

    public static void checkLanguage(Context context) {
        // The default 0 and any value other than 2 select Korean, so index 1 also gives Korean.
        Locale locale = sharedPrefs(context).getInt("localLanguage", 0) == 2 ? Locale.ENGLISH : Locale.KOREAN;
        // Updates both the given context's resources and the application's, so strings loaded
        // later through either one use the new locale.
        apply(context.getResources(), locale);
        apply(context.getApplicationContext().getResources(), locale);
    }

    private static void apply(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Clears the stored login, session, member values and playlist, and stops the player.
     */
    public static void logoutSetting(Context context) {
        SharedPreferences.Editor editor = sharedPrefs(context).edit();
        String[] keys = {SharedData.LOGIN_STATE, SharedData.HttpCookie, SharedData.MemberID,
                SharedData.MemberNick, SharedData.MemberLevel, SharedData.MemberDate, SharedData.MemberEnd,
                SharedData.MemberMonth, SharedData.PlayListID, SharedData.PlayingIndex};
        for (String key : keys) {
            editor.remove(key);
        }
        // commit writes synchronously, so the keys are removed from disk before the player is
        // released.
        editor.commit();
        PlayerManager.shared().releasePlayer();
        // Releasing the player and then setting an empty list leaves no song queued for a later
        // play.
        PlayerManager.shared().setPlayingList(new ArrayList<>());
    }
}
