/*
 * Walks the account screens as a user would: signing up through the consent screen and the
 * registration form, refusing an email already in use, resetting a forgotten password, and opening
 * the terms and privacy texts. Two helpers drive the phone check: pickCountry chooses from the
 * picker that the phone row opens, and certify has the server send a code, reads it back from the
 * test server and enters it. Form rows are read from the ListView by position after layOut. After
 * the adapter is notified, a row is fetched again, because rebinding can hand back a different
 * view.
 */
package daldelio.lusoft.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import daldelio.lusoft.android.login.ConfirmActivity;
import daldelio.lusoft.android.login.LoginActivity;
import daldelio.lusoft.android.login.ResultActivity;
import daldelio.lusoft.android.more.InformationActivity;
import daldelio.lusoft.android.ui.CommonListActivity;
import daldelio.lusoft.android.ui.MainActivity;

import org.junit.Test;

public class SignUpTest extends AppTest {

    /**
     * Fills one field of a form row, located by id inside that row.
     */
    private void type(View row, int id, String value) {
        ((TextView) row.findViewById(id)).setText(value);
    }

    /** Picks the country at position from the phone row's picker. */
    private void pickCountry(Activity activity, View phoneRow, int position) {
        View picker = phoneRow.findViewById(R.id.cell_picker);
        // The picker responds only once the phone row has bound its click listener, so the test
        // waits for that and settles before clicking.
        waitFor(picker::hasOnClickListeners);
        settle();
        picker.performClick();
        View finish = activity.findViewById(R.id.tv_finish);
        // The country list is the second child of the finish button's grandparent; it offers three
        // countries, with United States at position 1.
        ListView choices = (ListView) ((ViewGroup) finish.getParent().getParent()).getChildAt(1);
        assertEquals(3, choices.getAdapter().getCount());
        assertEquals("United States", choices.getAdapter().getItem(1).toString());
        // The choice is applied with the finish button, which also removes the picker, so
        // tv_finish can no longer be found in the activity.
        choices.performItemClick(null, position, position);
        finish.performClick();
        assertEquals(null, activity.findViewById(R.id.tv_finish));
    }

    /** Sends the code, reads the server's "SMS" and checks the code. */
    private void certify(View phoneRow, String phoneCode, String phone) {
        // The send button makes the server issue a code for the given country code and number.
        // sentCode returns null until that has happened, hence the wait, and the same code is then
        // typed into the confirm field.
        phoneRow.findViewById(R.id.button_get).performClick();
        waitFor(() -> server.sentCode(phoneCode, phone) != null);
        type(phoneRow, R.id.cell_confirm, server.sentCode(phoneCode, phone));
        phoneRow.findViewById(R.id.button_confirm).performClick();
        waitFor(() -> "Your phone is verified.".equals(toast()));
    }

    /**
     * Next is refused with the AllConsent toast until both the terms and the privacy boxes are
     * ticked. Ticking both also ticks the all box (tag "1"); tapping all clears every box (terms
     * tag "0"), and tapping it again ticks them all, after which next closes the consent screen
     * and opens the form.
     */
    private CommonListActivity signUpForm() throws Exception {
        Activity start = launch();
        start.findViewById(R.id.button_signup).performClick();
        ConfirmActivity confirm = next(start);
        assertEquals(confirm.getString(R.string.ButtonSignUp), text(confirm, R.id.base_title));

        confirm.findViewById(R.id.text_next).performClick();
        assertEquals(confirm.getString(R.string.AllConsent), toast());
        confirm.findViewById(R.id.image_terms).performClick();
        confirm.findViewById(R.id.image_info).performClick();
        assertEquals("1", confirm.findViewById(R.id.iv_all).getTag());
        confirm.findViewById(R.id.iv_all).performClick();
        assertEquals("0", confirm.findViewById(R.id.image_terms).getTag());
        confirm.findViewById(R.id.iv_all).performClick();
        confirm.findViewById(R.id.text_next).performClick();
        assertTrue(confirm.isFinishing());
        return next(confirm);
    }

    @Test
    public void newMemberSignsUpThenLogsIn() throws Exception {
        CommonListActivity form = signUpForm();
        ListView list = layOut(form.findViewById(R.id.list_view));
        // Row 0 is the email, row 1 the password with its confirm field, row 2 the nickname and
        // row 3 the phone.
        View email = list.getChildAt(0), password = list.getChildAt(1), nick = list.getChildAt(2), phone = list.getChildAt(3);
        // Asking for a code before a country and number are given only produces a toast.
        phone.findViewById(R.id.button_get).performClick();
        waitFor(() -> "Please select a country and enter your phone number.".equals(toast()));
        waitFor(phone.findViewById(R.id.cell_picker)::hasOnClickListeners);

        // Create reports the first missing step, in order. An empty form gives LoginName. With
        // email, password and nickname filled but no country, it gives LoginSelect. With a country
        // and number but no verified code, it gives LoginCode.
        form.findViewById(R.id.text_create).performClick();
        assertEquals(form.getString(R.string.LoginName), toast());

        type(email, R.id.cell_text, "new@example.com");
        type(password, R.id.cell_text, "secret99");
        type(password, R.id.cell_confirm, "secret99");
        type(nick, R.id.cell_text, "Newbie");
        form.findViewById(R.id.text_create).performClick();
        assertEquals(form.getString(R.string.LoginSelect), toast());

        // Country position 0 is chosen; the adapter is then notified and row 3 read again so the
        // test holds the view that shows the chosen country.
        pickCountry(form, phone, 0);
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        phone = row(list, 3);
        assertEquals("대한민국", text(phone, R.id.cell_picker));
        type(phone, R.id.cell_text, "01055556666");
        form.findViewById(R.id.text_create).performClick();
        assertEquals(form.getString(R.string.LoginCode), toast());

        // A wrong code is rejected by the server before certify enters the real one.
        type(phone, R.id.cell_confirm, "000000");
        phone.findViewById(R.id.button_confirm).performClick();
        waitFor(() -> "The code is wrong.".equals(toast()));

        certify(phone, "82", "01055556666");
        // With the phone verified, create registers the account, closes the form and opens the
        // result screen, whose login button leads to a login that succeeds with the new
        // credentials.
        form.findViewById(R.id.text_create).performClick();
        waitFor(form::isFinishing);
        ResultActivity result = next(form);
        assertEquals(result.getString(R.string.RegisterText), text(result, R.id.footer_name));

        result.findViewById(R.id.footer_login).performClick();
        LoginActivity login = next(result);
        submit(login, "new@example.com", "secret99");
        waitFor(login::isFinishing);
        assertTrue(next(login) instanceof MainActivity);
    }

    @Test
    public void takenEmailIsRefused() throws Exception {
        CommonListActivity form = signUpForm();
        ListView list = layOut(form.findViewById(R.id.list_view));
        type(list.getChildAt(0), R.id.cell_text, "member@example.com");
        type(list.getChildAt(1), R.id.cell_text, "secret99");
        type(list.getChildAt(1), R.id.cell_confirm, "secret99");
        type(list.getChildAt(2), R.id.cell_text, "Twin");
        pickCountry(form, list.getChildAt(3), 0);
        type(list.getChildAt(3), R.id.cell_text, "01099990000");
        certify(list.getChildAt(3), "82", "01099990000");
        // Every field is valid and the phone is verified, so the only failure left is the email,
        // which the server already has; the form must stay open.
        form.findViewById(R.id.text_create).performClick();
        waitFor(() -> "This email is already registered.".equals(toast()));
        assertTrue(!form.isFinishing());
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        Activity start = launch();
        start.findViewById(R.id.button_login).performClick();
        LoginActivity login = next(start);
        login.findViewById(R.id.button_find).performClick();
        CommonListActivity find = next(login);
        // The find-password form has the email at row 0 and the phone at row 1. After the email is
        // typed, the adapter is notified and row 1 is fetched anew before the country is picked.
        ListView list = layOut(find.findViewById(R.id.list_view));
        type(list.getChildAt(0), R.id.cell_text, "member@example.com");
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        View phone = row(list, 1);
        pickCountry(find, phone, 0);
        type(phone, R.id.cell_text, "01012345678");
        certify(phone, "82", "01012345678");
        find.findViewById(R.id.text_create).performClick();
        waitFor(find::isFinishing);

        CommonListActivity reset = next(find);
        assertEquals(reset.getString(R.string.TitleReset), text(reset, R.id.base_title));
        // The reset screen's single row holds the new password and its confirmation. A mismatch
        // (fresh5678 against fresh567) gives the TextPassword toast and keeps the screen open; a
        // match finishes it.
        View password = row(reset.findViewById(R.id.list_view), 0);
        type(password, R.id.cell_text, "fresh5678");
        type(password, R.id.cell_confirm, "fresh567");
        reset.findViewById(R.id.text_create).performClick();
        assertEquals(reset.getString(R.string.TextPassword), toast());
        type(password, R.id.cell_confirm, "fresh5678");
        reset.findViewById(R.id.text_create).performClick();
        waitFor(reset::isFinishing);
        ResultActivity result = next(reset);
        assertEquals(result.getString(R.string.ResetSuccess), text(result, R.id.footer_title));

        result.findViewById(R.id.footer_login).performClick();
        LoginActivity again = next(result);
        // After the reset, the old password is refused and only the new one logs in.
        submit(again, "member@example.com", "piano1234");
        waitFor(() -> "The email or password is wrong.".equals(toast()));
        submit(again, "member@example.com", "fresh5678");
        waitFor(again::isFinishing);
    }

    @Test
    public void termsAndPrivacyShowTheirTexts() throws Exception {
        Activity start = launch();
        start.findViewById(R.id.button_signup).performClick();
        ConfirmActivity confirm = next(start);
        // Both texts open from the consent screen, which stays underneath, so next(confirm) is
        // used twice. Their bodies load asynchronously and are matched by their opening words.
        confirm.findViewById(R.id.button_terms).performClick();
        InformationActivity terms = next(confirm);
        waitFor(() -> text(terms, R.id.search_title).startsWith("제1조"));
        confirm.findViewById(R.id.button_info).performClick();
        InformationActivity privacy = next(confirm);
        waitFor(() -> text(privacy, R.id.search_title).startsWith("수집하는"));
        assertNotNull(privacy);
    }
}
