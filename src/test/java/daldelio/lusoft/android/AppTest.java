package daldelio.lusoft.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import daldelio.lusoft.android.login.IntroActivity;
import daldelio.lusoft.android.login.LoginActivity;
import daldelio.lusoft.android.login.PermissionActivity;
import daldelio.lusoft.android.manager.HttpManager;
import daldelio.lusoft.android.manager.PlayerManager;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/**
 * Runs the app from its launcher against the server stand-in on this machine. The media player's
 * device part (media info for each source) is the host's, given here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        server = new AppServer("stubs/server/seed.json");
        System.setProperty(HttpManager.HostSetting, server.begin());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        PlayerManager.shared().setPlayingList(new ArrayList<>());
        PlayerManager.shared().releasePlayer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the main looper run until the condition holds (requests answer on other threads). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets pending requests answer when nothing visible is waited for. */
    protected void settle() {
        long end = System.currentTimeMillis() + 400;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Opens the screen the activity started, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen was opened", intent != null);
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the screen of the given class among those the activity started. */
    protected <T extends Activity> T next(Activity from, Class<T> cls) {
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (intent.getComponent().getClassName().equals(cls.getName())) {
                return Robolectric.buildActivity(cls, intent).setup().get();
            }
        }
        throw new AssertionError(cls.getSimpleName() + " was not opened");
    }

    /** Launches the app as the launcher does, confirming the first-run notice where it shows. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch() throws Exception {
        Activity screen = afterIntro(Robolectric.buildActivity(IntroActivity.class).setup().get());
        if (screen instanceof PermissionActivity) {
            screen.findViewById(R.id.base_right_text).performClick();
            screen = afterIntro(next(screen));
        }
        return (T) screen;
    }

    /** Lets the intro's second pass and opens the screen it routes to. */
    protected <T extends Activity> T afterIntro(Activity intro) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return next(intro);
    }

    /** Logs in through the login screen and returns the main screen it opens. */
    protected <T extends Activity> T logIn(String email, String password) throws Exception {
        Activity start = launch();
        start.findViewById(R.id.button_login).performClick();
        LoginActivity login = next(start);
        submit(login, email, password);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        T main = next(login);
        settle();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the popup the main screen opens is left unopened here
        }
        return main;
    }

    /** Types the email and password on the login screen and taps Log in. */
    protected void submit(Activity login, String email, String password) {
        ((TextView) login.findViewById(R.id.text_email)).setText(email);
        ((TextView) login.findViewById(R.id.text_password)).setText(password);
        login.findViewById(R.id.text_login).performClick();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lays the list out so its rows are bound to views. */
    protected ListView layOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** Lays the list out and returns the row view at position. */
    protected View row(ListView list, int position) {
        return layOut(list).getChildAt(position - list.getFirstVisiblePosition());
    }

    protected void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
    }
}
