/*
 * Checks single app components directly under Robolectric rather than through screens: the push
 * receiver's launcher-badge broadcasts, the install-referrer receiver, the wheel adapter, cookie
 * serialization, cover download, the media notification channel, the string and time helpers, the
 * language switch and BaseActivity's back-stack closing. Each test builds its own input and reads
 * the result back from Android shadows, shared preferences or plain return values.
 */
package daldelio.lusoft.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import daldelio.lusoft.android.base.BaseActivity;
import daldelio.lusoft.android.base.InstallReceiver;
import daldelio.lusoft.android.core.fcm.FCMReceiver;
import daldelio.lusoft.android.fragment.ArrayWheelAdapter;
import daldelio.lusoft.android.login.ConfirmActivity;
import daldelio.lusoft.android.login.LoginActivity;
import daldelio.lusoft.android.login.StartActivity;
import daldelio.lusoft.android.manager.HttpManager;
import daldelio.lusoft.android.manager.PlayerManager;
import daldelio.lusoft.android.manager.SerializableHttpCookie;
import daldelio.lusoft.android.notification.NotificationCenter;
import daldelio.lusoft.android.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpCookie;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PartsTest extends AppTest {

    /**
     * The Robolectric application, used as the Context by the receiver, preference and channel
     * tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Two pushes arrive, the first with badge "5" and the second with none. Broadcasts are read in
     * send order, so index 0 must report 5 for the IntroActivity class name. Index 1 shows that a
     * missing badge extra is still broadcast, as a count of 0, rather than skipped.
     */
    @Test
    public void pushBadgeIsBroadcastForTheLauncher() {
        ActivityManager manager = app.getSystemService(ActivityManager.class);
        // Gives the shadow ActivityManager a single running task before any push is delivered.
        shadowOf(manager).setTasks(Collections.singletonList(new ActivityManager.RunningTaskInfo()));
        new FCMReceiver().onReceive(app, new Intent().putExtra("badge", "5").putExtra("title", "New"));
        new FCMReceiver().onReceive(app, new Intent().putExtra("title", "Read"));
        // The shadow application records every broadcast the app sent, in order.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", sent.get(0).getAction());
        assertEquals(5, sent.get(0).getIntExtra("badge_count", -1));
        assertEquals("daldelio.lusoft.android.login.IntroActivity", sent.get(0).getStringExtra("badge_count_class_name"));
        assertEquals(0, sent.get(1).getIntExtra("badge_count", -1));
    }

    @Test
    public void installReferrerClearsThePrefs() {
        // The values are written with commit() so they are stored before the receiver runs; the
        // assertion then requires the preferences to hold no entries at all, not merely to lack
        // these two keys.
        Util.sharedPrefs(app).edit().putString("loginState", "1").putInt("localLogin", 1).commit();
        new InstallReceiver().onReceive(app, new Intent().putExtra("referrer", "utm_source=store"));
        assertTrue(Util.sharedPrefs(app).getAll().isEmpty());
    }

    @Test
    public void wheelAdapterGivesItemsByIndex() throws Exception {
        // The array holds two items, so the valid indices are 0 and 1; index 2, just past the end,
        // and -1 both come back as an empty string instead of throwing.
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(new JSONArray("[\"82\",\"1\"]"));
        assertEquals(2, adapter.getItemsCount());
        assertEquals("1", adapter.getItem(1));
        assertEquals("", adapter.getItem(2));
        assertEquals("", adapter.getItem(-1));
    }

    @Test
    public void cookieSurvivesSerialization() throws Exception {
        HttpCookie cookie = new HttpCookie("session_name", "abc");
        cookie.setPath("/");
        cookie.setMaxAge(600);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // java.net.HttpCookie is not Serializable, so the wrapper is what gets written; value,
        // path and max age must all be rebuilt when it is read back from the bytes.
        new ObjectOutputStream(bytes).writeObject(new SerializableHttpCookie(cookie));
        SerializableHttpCookie back = (SerializableHttpCookie) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("abc", back.getCookie().getValue());
        assertEquals("/", back.getCookie().getPath());
        assertEquals(600, back.getCookie().getMaxAge());
    }

    @Test
    public void coverImageIsDecodedFromTheServer() {
        // The host is read from the system property whose key is HttpManager.HostSetting, and
        // "img/song1.png" is appended to it directly, so that value has to end with a slash. The
        // 64 by 64 size shows the bytes were decoded into a Bitmap, not just fetched.
        Bitmap cover = PlayerManager.getUrlImage(System.getProperty(HttpManager.HostSetting) + "img/song1.png");
        assertEquals(64, cover.getWidth());
        assertEquals(64, cover.getHeight());
    }

    @Test
    public void mediaChannelIsCreatedAndDeleted() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // createChannel must register channel_1_ID with badges off, and deleteChannel with the
        // same id must remove it so the lookup returns null.
        NotificationCenter.createChannel(app);
        assertNotNull(manager.getNotificationChannel(NotificationCenter.channel_1_ID));
        assertFalse(manager.getNotificationChannel(NotificationCenter.channel_1_ID).canShowBadge());
        NotificationCenter.deleteChannel(app, NotificationCenter.channel_1_ID);
        assertNull(manager.getNotificationChannel(NotificationCenter.channel_1_ID));
    }

    @Test
    public void serverValuesAreDecodedAndTimesFormatted() throws Exception {
        // "name" is percent-encoded UTF-8 with '+' standing for a space and must decode to the
        // expected text; "raw" holds a bare '%' that is not a valid escape and must come back
        // unchanged. A missing key yields an empty string.
        JSONObject json = new JSONObject().put("name", "%EA%B0%80%EA%B3%A1+Songs").put("raw", "50%");
        assertEquals("가곡 Songs", Util.getDecodingStr(json, "name"));
        assertEquals("50%", Util.getDecodingStr(json, "raw"));
        assertEquals("", Util.getDecodingStr(json, "missing"));
        // getTime takes milliseconds and prints minutes:seconds with two-digit seconds: 83000 ms
        // is 83 s, that is 1 min 23 s. 5999 ms gives 0:05, so partial seconds are cut off rather
        // than rounded up to 0:06.
        assertEquals("1:23", Util.getTime(83000));
        assertEquals("0:05", Util.getTime(5999));
    }

    @Test
    public void languageIndexTwoIsEnglishAnythingElseKorean() {
        // The activity's resources start out Korean. setLanguage with index 2 switches the same
        // context's strings to English, and index 1 returns them to Korean.
        Context context = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals("로그인", context.getString(R.string.ButtonLogin));
        Util.setLanguage(context, 2);
        assertEquals("Log in", context.getString(R.string.ButtonLogin));
        Util.setLanguage(context, 1);
        assertEquals("로그인", context.getString(R.string.ButtonLogin));
    }

    @Test
    public void backToClosesOnlyTheScreensAbove() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // As with the other screens in these tests, ConfirmActivity takes its arguments as a
        // Bundle under the "bundle" extra; an empty one is given here.
        ConfirmActivity confirm = Robolectric.buildActivity(ConfirmActivity.class,
                new Intent().putExtra("bundle", new android.os.Bundle())).setup().get();
        // backTo(StartActivity.class) finishes the screens opened after StartActivity and leaves
        // that screen open, so closing it takes a separate finishActivity call.
        BaseActivity.backTo(StartActivity.class);
        assertFalse(start.isFinishing());
        assertTrue(login.isFinishing() && confirm.isFinishing());
        start.finishActivity();
        assertTrue(start.isFinishing());
    }
}
