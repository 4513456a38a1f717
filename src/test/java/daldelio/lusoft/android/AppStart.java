package daldelio.lusoft.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import daldelio.lusoft.android.login.IntroActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: the host's part. Starts the server stand-in on this machine, points the app at it,
 * launches the launcher activity, lets the intro pass and prints the screen the app lands on (the
 * first-run notice), then confirms it and prints the screen after it.
 */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Activity notice = afterIntro(Robolectric.buildActivity(IntroActivity.class).setup().get());
        print(notice);
        notice.findViewById(R.id.base_right_text).performClick();
        print(afterIntro(next(notice)));
    }

    private static void print(Activity screen) {
        StringBuilder out = new StringBuilder("Screen: " + screen.getClass().getName() + "\n");
        out.append("Title: ").append(screen.getTitle()).append('\n');
        visibleTexts(screen.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    private static void visibleTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
