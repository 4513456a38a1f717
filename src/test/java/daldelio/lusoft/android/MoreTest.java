/*
 * Covers the More tab: settings, the notice, FAQ and inquiry boards, the two information pages and
 * the start-up popup. Each test logs in; open taps a row of the More list and returns the screen
 * it started, and rows waits on a screen's list_view for an exact count. Inquiry checks go from
 * the board to a detail, through a write form and an edit form and back, rebuilding screens by
 * hand where fresh content is needed. Popup checks rely on the date stored in prefs when the check
 * button is ticked.
 */
package daldelio.lusoft.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import daldelio.lusoft.android.more.InformationActivity;
import daldelio.lusoft.android.more.MoreDetailActivity;
import daldelio.lusoft.android.more.MoreListActivity;
import daldelio.lusoft.android.more.PopupView;
import daldelio.lusoft.android.more.SettingActivity;
import daldelio.lusoft.android.ui.CommonListActivity;
import daldelio.lusoft.android.ui.MainActivity;
import daldelio.lusoft.android.util.SharedData;
import daldelio.lusoft.android.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MoreTest extends AppTest {

    private ListView more(MainActivity main) {
        // Clicks the More tab and drains the looper so the menu list is bound before it is
        // returned.
        main.findViewById(R.id.tab_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.base_list_view);
    }

    private <T extends Activity> T open(MainActivity main, int position) throws Exception {
        tapRow(more(main), position);
        return next(main);
    }

    /**
     * Boards and forms keep their rows in list_view, not the base_list_view used by the tabs.
     */
    private ListView rows(Activity activity, int count) {
        ListView list = activity.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void moreMenuOpensEveryRow() throws Exception {
        MainActivity main = logIn("member@example.com", "piano1234");
        assertTrue(open(main, 0) instanceof SettingActivity);
        String[] boards = {main.getString(R.string.MoreNotice), main.getString(R.string.MoreFaq), main.getString(R.string.MoreInquiry)};
        // Rows 1 to 3 open the same board screen, and the boards differ only in the title they are
        // given.
        for (int i = 1; i <= 3; i++) {
            MoreListActivity board = open(main, i);
            assertEquals(boards[i - 1], text(board, R.id.base_title));
        }
        // Rows 4 and 5 open the information screen with two different documents; the waits check
        // only the start of each text.
        InformationActivity terms = open(main, 4);
        waitFor(() -> text(terms, R.id.search_title).startsWith("제1조"));
        InformationActivity privacy = open(main, 5);
        waitFor(() -> text(privacy, R.id.search_title).startsWith("수집하는"));
    }

    @Test
    public void settingsStorePushAndSwitchToEnglish() throws Exception {
        MainActivity main = logIn("member@example.com", "piano1234");
        SettingActivity setting = open(main, 0);
        assertEquals("v 1.3.1", text(setting, R.id.text_version));
        // Turning push off writes false to the notifications pref at once.
        setting.findViewById(R.id.text_off).performClick();
        assertFalse(Util.sharedPrefs(setting).getBoolean("notifications", true));
        // Choosing English stores language index 2 and finishes both the settings and main
        // screens. It then starts a new main screen whose More list is shown in English.
        setting.findViewById(R.id.text_english).performClick();
        assertTrue(main.isFinishing() && setting.isFinishing());
        assertEquals(2, Util.getPrefsIndex("localLanguage"));
        MainActivity english = next(setting);
        assertEquals("More", text(english, R.id.base_title));
        assertEquals("Settings", text(row(english.findViewById(R.id.base_list_view), 0), R.id.list_title));
    }

    @Test
    public void noticeAndFaqShowPostsByCategory() throws Exception {
        MainActivity main = logIn("member@example.com", "piano1234");
        MoreListActivity notice = open(main, 1);
        tapRow(rows(notice, 1), 0);
        MoreDetailActivity detail = next(notice);
        waitFor(() -> text(detail, R.id.detail_title).equals("Service opens"));
        assertEquals("The music service is open.", text(detail, R.id.text_content));
        // A notice detail shows its body with the answer area and the edit area hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.detail_layout).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.edit_view).getVisibility());

        MoreListActivity faq = open(main, 2);
        ListView list = rows(faq, 1);
        ViewGroup tabs = faq.findViewById(R.id.list_layout);
        // FAQ category tabs are added only after loading, so the test waits for two tabs and
        // settles before reading the second tab's label.
        waitFor(() -> tabs.getChildCount() == 2);
        settle();
        assertEquals("결제", text(tabs.getChildAt(1), R.id.search_title));
        assertEquals("How do I play a song?", text(row(list, 0), R.id.album_title));
        // Tapping the second tab reloads the same list with that category's question.
        tabs.getChildAt(1).performClick();
        waitFor(() -> "How do I pay?".equals(text(row(list, 0), R.id.album_title)));
    }

    @Test
    public void inquiryIsWrittenEditedAndDeleted() throws Exception {
        MainActivity main = logIn("member@example.com", "piano1234");
        MoreListActivity board = open(main, 3);
        ListView list = rows(board, 1);
        // The existing inquiry has been answered: its row shows text_finish, and its detail shows
        // the reply.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.text_finish).getVisibility());
        tapRow(list, 0);
        MoreDetailActivity answered = next(board);
        waitFor(() -> text(answered, R.id.text_replay).equals("We added them, thank you."));

        // cancel_edit on the board opens the write form, with row 0 for the title and row 1 for
        // the body.
        board.findViewById(R.id.cancel_edit).performClick();
        CommonListActivity write = next(board);
        ListView form = layOut(write.findViewById(R.id.list_view));
        ((TextView) form.getChildAt(0).findViewById(R.id.cell_text)).setText("Slow tempo");
        ((TextView) form.getChildAt(1).findViewById(R.id.text_view)).setText("Please add slower versions.");
        write.findViewById(R.id.text_create).performClick();
        waitFor(write::isFinishing);
        assertEquals("Your inquiry has been saved.", toast());

        MoreListActivity again = open(main, 3);
        // The new inquiry is listed first, ahead of the answered one.
        tapRow(rows(again, 2), 0);
        MoreDetailActivity detail = next(again);
        waitFor(() -> text(detail, R.id.detail_title).equals("Slow tempo"));
        // An inquiry of the user's own shows the edit area.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.edit_view).getVisibility());

        // Update opens the form prefilled from the post, and only the title is changed.
        detail.findViewById(R.id.button_update).performClick();
        CommonListActivity edit = next(detail);
        form = layOut(edit.findViewById(R.id.list_view));
        assertEquals("Please add slower versions.", text(form.getChildAt(1), R.id.text_view));
        ((TextView) form.getChildAt(0).findViewById(R.id.cell_text)).setText("Slower tempo");
        edit.findViewById(R.id.text_create).performClick();
        waitFor(edit::isFinishing);
        // A new detail is built from the old one's intent so the post is loaded again after the
        // edit.
        MoreDetailActivity reloaded = Robolectric.buildActivity(MoreDetailActivity.class, detail.getIntent()).setup().get();
        waitFor(() -> text(reloaded, R.id.detail_title).equals("Slower tempo"));

        // Delete asks for confirmation; accepting finishes the detail, and the board is back to
        // one post.
        reloaded.findViewById(R.id.button_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(reloaded::isFinishing);
        MoreListActivity shown = open(main, 3);
        ListView mine = rows(shown, 1);
        // Blanking the cookie and cycling pause and resume makes the board reload without a
        // session, which leaves the list empty.
        SharedData.shared().saveData("HttpCookie", "");
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(shown);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(shown);
        waitFor(() -> mine.getAdapter().getCount() == 0);
        assertEquals(0, mine.getCount());
    }

    @Test
    public void popupShowsUntilNotTodayIsTicked() throws Exception {
        logIn("member@example.com", "piano1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A main screen built after login starts the popup, so the test polls until some screen
        // has been started.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        PopupView popup = next(main, PopupView.class);
        ImageView image = popup.findViewById(R.id.image_popup);
        assertNotNull(image.getDrawable());
        // Ticking the check stores today's date under the popup's id key; tapping the image then
        // closes the popup and opens its link.
        popup.findViewById(R.id.button_check).performClick();
        assertEquals(Util.getTodayDate(), Util.getPrefsString("popup_winter"));
        image.performClick();
        assertTrue(popup.isFinishing());
        Intent web = shadowOf(popup).getNextStartedActivity();
        assertEquals("https://example.com/winter-event", web.getDataString());

        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // A main screen built on the same day starts nothing, because the stored date suppresses
        // the popup.
        assertEquals(null, shadowOf(later).getNextStartedActivity());

        // A popup built directly from a single json item with only an id and a title still stores
        // the date under that id when ticked.
        Intent single = new Intent().putExtra("json", "{\"pp_idx\":\"popup_spring\",\"pp_title\":\"Spring :]\"}");
        PopupView spring = Robolectric.buildActivity(PopupView.class, single).setup().get();
        spring.findViewById(R.id.button_check).performClick();
        assertEquals(Util.getTodayDate(), Util.getPrefsString("popup_spring"));
    }
}
