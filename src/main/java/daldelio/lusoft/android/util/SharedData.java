/*
 * Holds a single instance that gives the app keyed string storage in the private "settings"
 * preferences, along with a few static session strings. init must receive an Activity first. It
 * stores the activity and opens the preferences that the readers, topic methods and context
 * getters use. Strings are written with saveData and read back with loadData or loadIntData, using
 * "" as the default for a missing key. Registered topics live as one string set under a private
 * key, and each change copies the stored set, edits the copy and writes it back.
 */
package daldelio.lusoft.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import daldelio.lusoft.android.base.BaseItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SharedData {

    /**
     * Preference key names shared with callers. The values they hold are plain strings.
     */
    public static final String HttpCookie = "HttpCookie";
    public static final String PlayListID = "PlayListID";
    public static final String PlayingIndex = "PlayingIndex";
    public static final String MemberID = "MemberID";
    public static final String MemberNick = "MemberNick";
    public static final String MemberLevel = "MemberLevel";
    public static final String MemberSku = "MemberSku";
    public static final String MemberDate = "MemberDate";
    public static final String LOGIN_STATE = "loginState";
    public static final String MemberEnd = "MemberEnd";
    public static final String MemberPurchase = "MemberPurchase";
    public static final String MemberMonth = "MemberMonth";

    private static final String registedTopicKey = "registedTopicKey";

    /**
     * Created when the class loads, so shared() always returns this same object.
     */
    private static SharedData mShared = new SharedData();

    private ArrayList<BaseItem> playing_list;
    /**
     * These static strings live only in memory; this class never writes them to preferences.
     */
    public static  String ssToken = "";
    public static  String ssId = "";
    public static String mode = "";
    public static SharedData shared(){
        return mShared;
    };

    private SharedData(){
    }

    private SharedPreferences preferences;
    private Activity activity = null;

    /**
     * Call this before loadData, loadIntData, the topic methods or getApplicationContext. They use
     * preferences or activity directly and throw NullPointerException until it runs. saveData
     * alone checks for null and skips the write.
     */
    public void init(Activity activity) {
        Util.checkLanguage(activity);
        this.activity = activity;
        preferences = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public Activity getActivity(){
        return activity;
    }

    public Context getApplicationContext(){
        return activity.getApplicationContext();
    }

    public String getVersion(){
        try {
            // Returns the versionName of the app's own package. Any exception, including one
            // raised before init, gives "".
            return getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }


    public void saveData(String key, String value){
        // TextUtils.isEmpty is true for both null and "", so neither is stored.
        if(TextUtils.isEmpty(key)){
            return;
        }

        if(preferences != null){
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.apply();
            editor.commit();
        }
    }

    public String loadData(String key){
        return preferences.getString(key, "");
    }

    public int loadIntData(String key){
        // A missing or empty value gives 0, and "12" gives 12. Text that is not a number makes
        // Integer.valueOf throw NumberFormatException.
        if (preferences.getString(key, "").isEmpty() ){
            return 0;
        }
        return Integer.valueOf(preferences.getString(key, ""));
    }


    public Set<String> getRegistedTopic() {
        // Gives an empty set when nothing is stored yet.
        return preferences.getStringSet(registedTopicKey, new HashSet<>());
    }

    public void addTopic(String topic) {
        // Copy, since the set returned by SharedPreferences must not be modified.
        Set<String> registedTopicSet = new HashSet<>(getRegistedTopic());
        // Adding a topic that is already present leaves the set unchanged, but it is still
        // written.
        registedTopicSet.add(topic);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(registedTopicKey, registedTopicSet);
        editor.apply();
        editor.commit();
    }

    public void removeAtTopic(String topic) {
        Set<String> registedTopicSet = new HashSet<>(getRegistedTopic());
        // Removing a topic that is absent writes back the same set.
        registedTopicSet.remove(topic);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(registedTopicKey, registedTopicSet);
        editor.apply();
        editor.commit();
    }

    // Clears every stored preference, not only the topics.
    public void removeAllTopic() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
        editor.commit();
    }
}
