/*
 * Covers how the app starts: a fresh install reaching StartActivity, the permission notice on the
 * first intro only, a launch with a task_id extra opening the notifications board, and the
 * keep-login choice kept in preferences. Logging in stores the session cookie, the login state and
 * the email, and from then on a launch goes straight to MainActivity.
 */
package daldelio.lusoft.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import daldelio.lusoft.android.login.IntroActivity;
import daldelio.lusoft.android.login.LoginActivity;
import daldelio.lusoft.android.login.PermissionActivity;
import daldelio.lusoft.android.login.StartActivity;
import daldelio.lusoft.android.more.MoreListActivity;
import daldelio.lusoft.android.ui.MainActivity;
import daldelio.lusoft.android.util.SharedData;
import daldelio.lusoft.android.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTest {

    @Test
    public void freshInstallLandsOnStartAndLoginOpensMain() throws Exception {
        Activity start = launch();
        assertTrue(start instanceof StartActivity);

        MainActivity main = logIn("member@example.com", "piano1234");
        // A successful login leaves the session cookie in SharedData with loginState 1, and keeps
        // the email in preferences.
        assertTrue(SharedData.shared().loadData("HttpCookie").contains("session_name"));
        assertEquals(1, SharedData.shared().loadIntData("loginState"));
        assertEquals("member@example.com", Util.getPrefsString("loginName"));
        assertTrue(!main.isFinishing());

        // With that stored login, a new launch skips the start screen.
        assertTrue(launch() instanceof MainActivity);
    }

    @Test
    public void permissionNoticeShowsOnFirstRunOnly() throws Exception {
        // afterIntro follows where IntroActivity leads. The first time it is the permission
        // notice, and confirming that leads on to StartActivity; a second intro goes straight to
        // StartActivity.
        PermissionActivity notice = afterIntro(Robolectric.buildActivity(IntroActivity.class).setup().get());
        notice.findViewById(R.id.base_right_text).performClick();
        assertTrue(afterIntro(next(notice)) instanceof StartActivity);
        assertTrue(afterIntro(Robolectric.buildActivity(IntroActivity.class).setup().get()) instanceof StartActivity);
    }

    @Test
    public void notificationLaunchOpensTheNotificationsBoard() throws Exception {
        logIn("member@example.com", "piano1234");
        Intent intent = new Intent().putExtra("task_id", "7");
        // The task_id extra makes the intro open MainActivity and, from there, the Notifications
        // board with two items.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
        MainActivity main = next(intro);
        MoreListActivity board = next(main, MoreListActivity.class);
        assertEquals(board.getString(R.string.Notifications), text(board, R.id.base_title));
        ListView list = board.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("New songs this week", text(row(list, 0), R.id.album_title));

        // Answering the first item and confirming the dialog removes it from the board, which
        // leaves the other item as row 0.
        row(list, 0).findViewById(R.id.text_answer).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Your inquiry was answered", text(row(list, 0), R.id.album_title));
    }

    @Test
    public void keepLoginBoxTogglesTheStoredChoice() throws Exception {
        Activity start = launch();
        start.findViewById(R.id.button_login).performClick();
        LoginActivity login = next(start);
        // The label and the box image toggle the same stored localLogin value, 1 when set and 0
        // when cleared.
        login.findViewById(R.id.text_check).performClick();
        assertEquals(1, Util.getPrefsIndex("localLogin"));
        login.findViewById(R.id.image_check).performClick();
        assertEquals(0, Util.getPrefsIndex("localLogin"));
    }
}
