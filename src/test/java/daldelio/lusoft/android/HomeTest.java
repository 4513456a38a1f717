/*
 * Drives the home, category and search tabs of MainActivity under Robolectric: each test logs in,
 * taps rows or cells and checks which screen opens and what it lists. Three private helpers wrap
 * the common waits. list waits for the shared base list to fill, tab clicks a tab and settles, and
 * songsShown waits until an album screen shows an exact song count. The same ListView object is
 * reused across tab and filter changes, so each test polls its adapter count with waitFor rather
 * than asserting straight after a click.
 */
package daldelio.lusoft.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import daldelio.lusoft.android.more.AboutActivity;
import daldelio.lusoft.android.ui.AlbumListActivity;
import daldelio.lusoft.android.ui.MainActivity;
import daldelio.lusoft.android.ui.PlayerActivity;
import daldelio.lusoft.android.ui.RecommendActivity;
import daldelio.lusoft.android.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTest {

    /**
     * Returns the shared list only once an adapter is set and holds at least one row, so callers
     * can read rows without racing the load.
     */
    private ListView list(MainActivity main) {
        ListView list = main.findViewById(R.id.base_list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /**
     * Settling after the click lets the tab's content switch before the caller looks up the list.
     */
    private void tab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        settle();
    }

    /**
     * Waits for an exact count rather than any count, so a half-filled or stale list fails the
     * wait instead of passing. It returns the same activity so calls can be chained.
     */
    private AlbumListActivity songsShown(AlbumListActivity album, int count) {
        ListView songs = album.findViewById(R.id.base_list_view);
        waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getCount() == count);
        return album;
    }

    @Test
    public void homeRowsOpenTheirScreens() throws Exception {
        MainActivity main = logIn("member@example.com", "piano1234");
        ListView list = list(main);
        // The home list has three section rows: row 0 recommended sets, row 1 newest songs and row
        // 2 most played, as the checks below show.
        assertEquals(3, list.getAdapter().getCount());
        View recommended = row(list, 0);
        // Each section row holds a cell_layout whose children are the single items of that
        // section.
        ViewGroup cells = recommended.findViewById(R.id.cell_layout);
        assertEquals("Morning Classics", text(cells.getChildAt(0), R.id.text_title));

        // A recommended-set cell opens an album list of that set's three songs.
        cells.getChildAt(0).performClick();
        AlbumListActivity album = songsShown(next(main), 3);
        assertEquals("Ave Maria", text(row(album.findViewById(R.id.base_list_view), 0), R.id.album_title));

        View newest = row(list, 1);
        assertEquals("그리운 금강산", text(((ViewGroup) newest.findViewById(R.id.cell_layout)).getChildAt(0), R.id.text_title));
        ((ViewGroup) newest.findViewById(R.id.cell_layout)).getChildAt(0).performClick();
        // A newest-song cell goes straight to the player instead of an album list.
        assertTrue(next(main) instanceof PlayerActivity);

        // The section's header image opens the full newest list, seven songs under the New
        // Releases title, and any of its rows also starts the player.
        newest.findViewById(R.id.image_title).performClick();
        AlbumListActivity releases = songsShown(next(main), 7);
        assertEquals("New Releases", text(releases, R.id.base_title));
        tapRow(releases.findViewById(R.id.base_list_view), 0);
        assertTrue(next(releases) instanceof PlayerActivity);

        // The recommended section's header image opens the recommendation screen rather than an
        // album.
        row(list, 0).findViewById(R.id.image_title).performClick();
        assertTrue(next(main) instanceof RecommendActivity);

        // Row 2 is built from a view already made for row 0, so the adapter must rebind a recycled
        // row. The check that there are exactly seven most-played cells fails if the old
        // recommended cells are kept or added to.
        View recycled = list.getAdapter().getView(2, list.getAdapter().getView(0, null, list), list);
        ViewGroup mostPlayed = recycled.findViewById(R.id.cell_layout);
        assertEquals(7, mostPlayed.getChildCount());
        assertEquals("Fly Me to the Moon", text(mostPlayed.getChildAt(0), R.id.text_title));
    }

    @Test
    public void koreanHomeShowsTheFooterToAbout() throws Exception {
        MainActivity first = logIn("member@example.com", "piano1234");
        // The language is changed through the first activity, and a new MainActivity is built so
        // that the home list is shown again under that setting.
        Util.setLanguage(first, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = list(main);
        // With this setting the list carries one footer after the three section rows, so the
        // footer is reached as row 3.
        assertEquals(1, list.getFooterViewsCount());
        View footer = row(list, 3);
        footer.findViewById(R.id.footer_name).performClick();
        AboutActivity about = next(main, AboutActivity.class);
        assertTrue(text(about, R.id.search_title).endsWith("v 1.3.1"));
    }

    @Test
    public void recommendedSetsShowTwoARow() throws Exception {
        MainActivity main = logIn("member@example.com", "piano1234");
        row(list(main), 0).findViewById(R.id.image_title).performClick();
        RecommendActivity recommend = next(main);
        ListView sets = recommend.findViewById(R.id.base_list_view);
        // Two sets fill the list's two rows: row 0 is headed by the first set, and row 1 holds the
        // last set in its first half.
        waitFor(() -> sets.getAdapter() != null && sets.getAdapter().getCount() == 2);
        View first = row(sets, 0), last = row(sets, 1);
        assertEquals("Evening Jazz", text(first, R.id.recommend_title));
        assertEquals("Korean Art Songs", text(last, R.id.list_name));
        // line_first is the left half of a row; here it opens the last set's album of two songs.
        last.findViewById(R.id.line_first).performClick();
        AlbumListActivity album = songsShown(next(recommend), 2);
        assertEquals("Korean Art Songs", text(album, R.id.base_title));

        // Binding the last row onto a view made for row 0 must hide line_second, because that row
        // has no second set; otherwise it would keep showing row 0's second set.
        View recycled = sets.getAdapter().getView(1, sets.getAdapter().getView(0, null, sets), sets);
        assertEquals("Korean Art Songs", text(recycled, R.id.list_name));
        assertEquals(View.INVISIBLE, recycled.findViewById(R.id.line_second).getVisibility());
    }

    @Test
    public void categoryTabsLoadTheirLists() throws Exception {
        MainActivity main = logIn("member@example.com", "piano1234");
        tab(main, R.id.tab_category);
        ListView list = list(main);
        // The category tab opens on its first filter, a three-row list; row 2 opens an album
        // titled with that category's name.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Classical", text(row(list, 0), R.id.list_title));
        tapRow(list, 2);
        AlbumListActivity album = songsShown(next(main), 2);
        assertEquals("가곡", text(album, R.id.base_title));

        // Filter buttons in the header are found by tag, and each tag is the filter's label
        // string, so the lookup follows the current language.
        View header = main.findViewById(R.id.category_header);
        header.findViewWithTag(main.getString(R.string.Composers)).performClick();
        // The Composers filter reloads the same list to twelve rows; this wait and the later ones
        // poll the count because the old rows stay until the reload lands.
        waitFor(() -> list.getAdapter().getCount() == 12);
        assertEquals("Schubert", text(row(list, 0), R.id.search_title));
        assertEquals("Schubert Lieder", text(row(list, 1), R.id.search_title));
        tapRow(list, 0);
        tapRow(list, 1);
        songsShown(next(main), 2);

        header.findViewWithTag(main.getString(R.string.Acc_Types)).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Orchestra", text(row(list, 1), R.id.list_title));

        // The Lists filter mixes targets: row 0 opens the recommendation screen, while row 2 opens
        // a screen that gets its title from a bundle extra named bundle.
        header.findViewWithTag(main.getString(R.string.Lists)).performClick();
        waitFor(() -> list.getAdapter().getCount() == 3);
        tapRow(list, 0);
        assertTrue(next(main) instanceof RecommendActivity);
        tapRow(list, 2);
        assertEquals("Most Played", next(main).getIntent().getBundleExtra("bundle").getString("title"));
    }

    @Test
    public void searchShowsTrendingMatchingAndNothing() throws Exception {
        MainActivity main = logIn("member@example.com", "piano1234");
        tab(main, R.id.tab_search);
        ListView list = list(main);
        assertEquals("Search", main.getBaseTitle());
        // The trending list sits under one header view, so its first item is at list position 1,
        // not 0.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals("Ave Maria", text(row(list, 1), R.id.search_title));
        tapRow(list, 1);
        AlbumListActivity found = songsShown(next(main), 1);
        assertEquals("Ave Maria", text(found, R.id.base_title));

        TextView box = main.findViewById(R.id.text_search);
        box.requestFocus();
        // The query takes effect once focus leaves the box. The wait checks both the title and the
        // count so that it does not read trending rows still left in the adapter. An upper-case
        // partial query still finds exactly one match.
        box.setText("SCHU");
        box.clearFocus();
        waitFor(() -> "Search Results".equals(main.getBaseTitle()) && list.getAdapter().getCount() == 1);
        assertEquals("Schubert", text(row(list, 0), R.id.search_title));
        tapRow(list, 0);
        songsShown(next(main), 2);

        box.requestFocus();
        box.setText("zzz");
        box.clearFocus();
        // A query with no match shows the no-data label instead of rows.
        waitFor(() -> main.findViewById(R.id.no_data_title).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.NotFound), text(main, R.id.no_data_title));

        // While results are shown, the navigation button reads Cancel. Clicking it empties the
        // box, brings back the trending list and hides the button.
        TextView cancel = main.getNaviButton();
        assertEquals(main.getString(R.string.Cancel), cancel.getText().toString());
        cancel.performClick();
        waitFor(() -> "Search".equals(main.getBaseTitle()) && list.getAdapter().getCount() > 1);
        assertEquals("", box.getText().toString());
        assertEquals(View.GONE, cancel.getVisibility());

        // Focusing the empty box and then leaving it drops the header view, so the first item
        // moves back to position 0 while the title stays Search.
        box.requestFocus();
        box.clearFocus();
        waitFor(() -> list.getHeaderViewsCount() == 0 && list.getAdapter().getCount() > 1);
        assertEquals("Search", main.getBaseTitle());
        tapRow(list, 0);
        assertEquals("Ave Maria", text(next(main), R.id.base_title));
    }
}
