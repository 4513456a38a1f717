/*
 * Covers the My page tab and the screens behind it: nickname and password changes, logout, account
 * deletion, song requests, playlists and the membership store. Tests log in, open the tab through
 * mine, then reach each screen by row position through account, pick or buy, which pair a row tap
 * with next. Name prompts are answered by answerName, which builds the InputView from the intent
 * that the caller started for a result and hands the result back by hand, because Robolectric
 * records such a start without running the round trip. Several tests read or blank SharedData keys
 * such as the cookie, the login state and the member level to check what the screens stored.
 */
package daldelio.lusoft.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import daldelio.lusoft.android.login.StartActivity;
import daldelio.lusoft.android.manager.IAPManager;
import daldelio.lusoft.android.more.InputView;
import daldelio.lusoft.android.ui.AccountActivity;
import daldelio.lusoft.android.ui.AlbumListActivity;
import daldelio.lusoft.android.ui.BuyActivity;
import daldelio.lusoft.android.ui.CommonListActivity;
import daldelio.lusoft.android.ui.MainActivity;
import daldelio.lusoft.android.ui.MusicListActivity;
import daldelio.lusoft.android.util.SharedData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MineTest extends AppTest {

    /**
     * Clicks the My tab and drains the main looper so the tab's list is bound. Unlike the home
     * helper, it does not wait for rows to arrive.
     */
    private ListView mine(MainActivity main) {
        main.findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.base_list_view);
    }

    /**
     * Works for any TextView subclass, so the same call fills plain and editable fields.
     */
    private void type(View row, int id, String value) {
        ((TextView) row.findViewById(id)).setText(value);
    }

    /**
     * Presses the positive button of the most recently shown alert, so a confirm dialog must have
     * just been opened. Draining the looper afterwards lets the confirmed action run before the
     * caller checks its effect.
     */
    private void confirmDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AccountActivity account(MainActivity main) throws Exception {
        // Row 1 of the My list opens the account screen.
        tapRow(mine(main), 1);
        return next(main);
    }

    /**
     * Generic in the expected screen type, so a wrong row fails with a ClassCastException where
     * the caller assigns the result.
     */
    private <T extends Activity> T pick(Activity account, int position) throws Exception {
        tapRow(account.findViewById(R.id.base_list_view), position);
        return next(account);
    }

    /** Answers a name screen (InputView) the activity opened for a result. */
    private void answerName(Activity from, String expectedPrefill, String name) {
        // The request intent is the only trace of the prompt: Robolectric records it without
        // launching a screen, so the test builds the InputView from it.
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        InputView input = Robolectric.buildActivity(InputView.class, request).setup().get();
        TextView box = input.findViewById(R.id.input_text);
        // The prefill shows the mode: empty for a new playlist, and the current name for a rename.
        assertEquals(expectedPrefill, box.getText().toString());
        box.setText(name);
        input.findViewById(R.id.input_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        // Passing back the same request intent lets Robolectric find the matching request code, so
        // the opener's result handler runs as it would on a device.
        shadowOf(from).receiveResult(request, Activity.RESULT_OK, shadowOf(input).getResultIntent());
    }

    private BuyActivity buy(String email, String password) throws Exception {
        MainActivity main = logIn(email, password);
        // Row 2 of the My list is the membership store.
        tapRow(mine(main), 2);
        return next(main);
    }

    private void rows(ListView list, int count) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    @Test
    public void myPageShowsMembershipAndOpensRows() throws Exception {
        MainActivity main = logIn("member@example.com", "piano1234");
        ListView list = mine(main);
        assertEquals("Pianist", text(main, R.id.header_nickname));
        // A paying member's header shows the nickname, a level line formatted with a month count
        // of 3, and the membership period.
        assertEquals(String.format(main.getString(R.string.MineStandard), 3), text(main, R.id.header_title));
        assertEquals("2026-12-01 ~ 2027-03-01", text(main, R.id.header_time));
        // Rows 2, 3 and 4 open the store, the song request form and the playlists.
        tapRow(list, 2);
        assertTrue(next(main) instanceof BuyActivity);
        tapRow(list, 3);
        CommonListActivity request = next(main);
        assertEquals(main.getString(R.string.MineRequest), text(request, R.id.base_title));
        tapRow(list, 4);
        assertTrue(next(main) instanceof MusicListActivity);
    }

    @Test
    public void freeMemberHasNoPlaylist() throws Exception {
        MainActivity main = logIn("free@example.com", "listen1234");
        ListView list = mine(main);
        // A free member gets the preset level and date strings, and the playlist row is refused
        // with a level toast instead of opening a screen.
        assertEquals(main.getString(R.string.SettingNormal), text(main, R.id.header_title));
        assertEquals(main.getString(R.string.SettingDate), text(main, R.id.header_time));
        tapRow(list, 4);
        assertEquals(main.getString(R.string.TextCheckLevel), toast());
    }

    @Test
    public void nicknameAndPasswordChangeThenLogout() throws Exception {
        MainActivity main = logIn("member@example.com", "piano1234");
        AccountActivity account = account(main);
        // Account row 0 is the nickname form; its single row is prefilled with the current
        // nickname.
        CommonListActivity nick = pick(account, 0);
        View row = row(nick.findViewById(R.id.list_view), 0);
        assertEquals("Pianist", text(row, R.id.cell_text));
        type(row, R.id.cell_text, "Maestro");
        nick.findViewById(R.id.text_create).performClick();
        waitFor(nick::isFinishing);
        // Blanking the stored nickname before requestData means the wait passes only if the new
        // name comes back from the reload, not from a value left in storage.
        SharedData.shared().saveData("MemberNick", "");
        MainActivity.requestData();
        waitFor(() -> "Maestro".equals(SharedData.shared().loadData("MemberNick")));

        CommonListActivity change = pick(account, 1);
        // After layOut the form rows can be reached as list children: row 0 holds the current
        // password, and row 1 holds the new one and its confirmation.
        ListView list = layOut(change.findViewById(R.id.list_view));
        type(list.getChildAt(0), R.id.cell_text, "wrong");
        type(list.getChildAt(1), R.id.cell_text, "organ5678");
        type(list.getChildAt(1), R.id.cell_confirm, "organ5678");
        change.findViewById(R.id.text_create).performClick();
        // A wrong current password keeps the form open with a toast; only the corrected password
        // lets it finish.
        waitFor(() -> "The current password is wrong.".equals(toast()));
        type(list.getChildAt(0), R.id.cell_text, "piano1234");
        change.findViewById(R.id.text_create).performClick();
        waitFor(change::isFinishing);

        // Account row 3 is logout, behind a confirm dialog. It finishes both screens, starts the
        // start screen and clears the login state and the stored cookie.
        tapRow(account.findViewById(R.id.base_list_view), 3);
        confirmDialog();
        assertTrue(next(account) instanceof StartActivity);
        assertTrue(account.isFinishing() && main.isFinishing());
        assertEquals(0, SharedData.shared().loadIntData("loginState"));
        assertEquals("", SharedData.shared().loadData("HttpCookie"));

        // Logging in with the new password shows that the change took effect.
        assertTrue(logIn("member@example.com", "organ5678") instanceof MainActivity);
    }

    @Test
    public void deletedAccountCanNoLongerLogIn() throws Exception {
        MainActivity main = logIn("free@example.com", "listen1234");
        CommonListActivity delete = pick(account(main), 2);
        ListView list = layOut(delete.findViewById(R.id.list_view));
        // In the deletion form, row 0 takes a reason, row 1 shows the account email and row 2
        // takes the password.
        assertEquals("free@example.com", text(list.getChildAt(1), R.id.cell_text));
        type(list.getChildAt(0), R.id.text_view, "Too busy");
        type(list.getChildAt(2), R.id.cell_text, "nope");
        delete.findViewById(R.id.text_create).performClick();
        // A wrong password is refused with a toast; the right one finishes the form and returns to
        // the start screen logged out.
        waitFor(() -> "The password is wrong.".equals(toast()));
        type(list.getChildAt(2), R.id.cell_text, "listen1234");
        delete.findViewById(R.id.text_create).performClick();
        waitFor(delete::isFinishing);
        assertTrue(next(delete) instanceof StartActivity);
        assertEquals(0, SharedData.shared().loadIntData("loginState"));

        // Logging in again through the start and login screens must now fail, which shows the
        // account is gone and not just logged out.
        Activity start = launch();
        start.findViewById(R.id.button_login).performClick();
        Activity login = next(start);
        submit(login, "free@example.com", "listen1234");
        waitFor(() -> "The email or password is wrong.".equals(toast()));
    }

    @Test
    public void songRequestIsStored() throws Exception {
        MainActivity main = logIn("member@example.com", "piano1234");
        tapRow(mine(main), 3);
        CommonListActivity request = next(main);
        ListView list = layOut(request.findViewById(R.id.list_view));
        type(list.getChildAt(0), R.id.cell_text, "Debussy");
        request.findViewById(R.id.text_create).performClick();
        // With only the composer filled, the form refuses to send; the composer and the title are
        // both required, while the link and memo are not checked here.
        waitFor(() -> "Please enter the composer and the title.".equals(toast()));
        type(list.getChildAt(1), R.id.cell_text, "Clair de lune");
        type(list.getChildAt(2), R.id.cell_text, "https://example.com/clair");
        type(list.getChildAt(3), R.id.text_view, "Piano please");
        request.findViewById(R.id.text_create).performClick();
        waitFor(request::isFinishing);
        assertEquals("Your request has been received.", toast());
        // The request reaches the server's record, memo included.
        assertEquals("Clair de lune", server.songRequests().getJSONObject(0).getString("title"));
        assertEquals("Piano please", server.songRequests().getJSONObject(0).getString("memo"));
    }

    @Test
    public void playlistsAreCreatedRenamedSearchedAndEmptied() throws Exception {
        MainActivity main = logIn("member@example.com", "piano1234");
        tapRow(mine(main), 4);
        MusicListActivity playlists = next(main);
        ListView names = playlists.findViewById(R.id.base_list_view);
        // The member starts with one playlist.
        rows(names, 1);

        playlists.findViewById(R.id.add_edit).performClick();
        // An empty name is refused with a toast and adds no row.
        answerName(playlists, "", "");
        waitFor(() -> "Please enter a playlist name.".equals(toast()));
        playlists.findViewById(R.id.add_edit).performClick();
        answerName(playlists, "", "Road trip");
        // The new playlist is added after the existing one, at row 1.
        rows(names, 2);
        assertEquals("Road trip", text(row(names, 1), R.id.list_title));

        // base_right_text switches to edit mode, where a tap selects a row. Deleting the selected
        // playlist after confirming brings the list back to one row.
        playlists.findViewById(R.id.base_right_text).performClick();
        tapRow(names, 1);
        playlists.findViewById(R.id.text_delete).performClick();
        confirmDialog();
        rows(names, 1);

        tapRow(names, 0);
        AlbumListActivity album = next(playlists);
        ListView songs = album.findViewById(R.id.base_list_view);
        // The remaining playlist opens as an album of three songs under its own name.
        rows(songs, 3);
        assertEquals("Favorites", text(album, R.id.base_title));

        album.findViewById(R.id.text_search).requestFocus();
        ((TextView) album.findViewById(R.id.text_search)).setText("moon");
        // Typing into the album's search box filters the shown songs; emptying it brings back all
        // three.
        rows(songs, 1);
        assertEquals("Fly Me to the Moon", text(row(songs, 0), R.id.album_title));
        ((TextView) album.findViewById(R.id.text_search)).setText("");
        rows(songs, 3);

        // In edit mode add_edit renames the playlist. The prompt is prefilled with the current
        // name, and a name holding an ampersand and a percent sign must come back unchanged as the
        // title.
        album.findViewById(R.id.base_right_text).performClick();
        tapRow(songs, 1);
        album.findViewById(R.id.add_edit).performClick();
        answerName(album, "Favorites", "Jazz & Lieder 100%");
        waitFor(() -> "Jazz & Lieder 100%".equals(text(album, R.id.base_title)));

        album.findViewById(R.id.base_right_text).performClick();
        tapRow(songs, 0);
        album.findViewById(R.id.text_delete).performClick();
        confirmDialog();
        // Deleting the selected first song leaves two, now led by Autumn Leaves.
        rows(songs, 2);
        assertEquals("Autumn Leaves", text(row(songs, 0), R.id.album_title));

        // Row 0 is selected, text_all selects all, and tapping row 0 again deselects it. Only the
        // other song is then deleted, so Autumn Leaves remains.
        album.findViewById(R.id.base_right_text).performClick();
        tapRow(songs, 0);
        album.findViewById(R.id.text_all).performClick();
        tapRow(songs, 0);
        album.findViewById(R.id.text_delete).performClick();
        confirmDialog();
        rows(songs, 1);
        assertEquals("Autumn Leaves", text(row(songs, 0), R.id.album_title));

        // With the cookie blanked, the next search is answered with a log-in toast and an empty
        // list.
        SharedData.shared().saveData("HttpCookie", "");
        ((TextView) album.findViewById(R.id.text_search)).setText("moon");
        waitFor(() -> "Please log in.".equals(toast()));
        assertEquals(0, songs.getCount());
        // Cycling pause and resume makes the playlist screen reload, and without a session the
        // reload leaves it empty.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(playlists);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(playlists);
        waitFor(() -> names.getAdapter().getCount() == 0);
        assertEquals(0, names.getCount());
    }

    @Test
    public void membershipListExpandsAndTheStoreAnswersUnpaid() throws Exception {
        BuyActivity buy = buy("free@example.com", "listen1234");
        assertFalse(IAPManager.isIAB(buy));
        ListView products = buy.findViewById(R.id.base_list_view);
        // The product list starts collapsed at three rows; tapping row 0 expands it to seven.
        assertEquals(3, products.getCount());
        tapRow(products, 0);
        assertEquals(7, products.getCount());
        // A price is shown as a currency symbol view followed by a value view, so both are joined
        // before comparing.
        assertEquals("￦14,000", text(row(products, 2), R.id.buy_symbol) + text(row(products, 2), R.id.buy_value));
        tapRow(products, 1);
        settle();
        // Picking row 1 of the expanded list changes the stored member level without any store
        // callback.
        assertEquals("1", SharedData.shared().loadData("MemberLevel"));
        tapRow(products, 0);
        // Tapping row 0 again collapses the list back to three rows.
        assertEquals(3, products.getCount());

        List<String> results = new ArrayList<>();
        // A second IAPManager on the same screen logs every listener callback in order, so the
        // joined list shows the exact sequence.
        IAPManager store = new IAPManager(buy);
        store.setOnResultListener(new IAPManager.OnResultListener() {
            public void onPrepare(boolean setup, String error) { results.add("prepare " + setup); }
            public void onConnectState(int error) { results.add("connect " + error); }
            public void onBillingResult(boolean paid, String error) { results.add("paid " + paid); }
            public void onBillingSuccessResult(boolean paid, String code, String orderId) { results.add("success"); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, store.getSkuList().size());
        store.buyIABItem("daldelio.lusoft.android_4900");
        shadowOf(Looper.getMainLooper()).idle();
        // The purchase connects with code 0 and prepares, but is reported unpaid, and the success
        // callback never fires.
        assertEquals("[connect 0, prepare true, paid false]", results.toString());
    }

    @Test
    public void recordedPaymentRaisesTheLevel() throws Exception {
        BuyActivity buy = buy("free@example.com", "listen1234");
        ListView products = buy.findViewById(R.id.base_list_view);
        tapRow(products, 0);
        tapRow(products, 2);
        // the store stand-in never takes a payment: the test plays a paid purchase's answer
        java.lang.reflect.Field field = BuyActivity.class.getDeclaredField("resultListener");
        field.setAccessible(true);
        ((IAPManager.OnResultListener) field.get(buy)).onBillingSuccessResult(true, "token-1", "order-1");
        waitFor(() -> SharedData.shared().loadIntData("MemberLevel") == 2);
        // Row 2 of the expanded list raises a free member to level 2 for three months once the
        // payment is recorded.
        assertEquals(3, SharedData.shared().loadIntData("MemberMonth"));
    }

    @Test
    public void paidMemberIsToldToKeepTheirMembership() throws Exception {
        BuyActivity buy = buy("member@example.com", "piano1234");
        ListView products = buy.findViewById(R.id.base_list_view);
        tapRow(products, 1);
        tapRow(products, 2);
        // A member who already pays is stopped with a toast when picking a product.
        assertEquals(buy.getString(R.string.TextBuy), toast());
    }
}
