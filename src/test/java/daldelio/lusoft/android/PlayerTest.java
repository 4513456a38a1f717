/*
 * Drives the music player end to end through its screens. A logged-in member goes from the
 * category tab to a genre, opens a song and lands on PlayerActivity, whose versions list, speed
 * buttons, play button and seek bar are checked against PlayerManager's shared MediaPlayer.
 * Further tests cover the free-member level notice, adding a version to a playlist, and the mini
 * player bar and media notification stepping through a playlist and being restored after
 * MainActivity restarts. Play state is read from the play views' tags, "1" while playing and "0"
 * when paused, and asynchronous loads are awaited with waitFor before any assertion.
 */
package daldelio.lusoft.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import daldelio.lusoft.android.manager.PlayerManager;
import daldelio.lusoft.android.notification.NotiService;
import daldelio.lusoft.android.ui.AlbumListActivity;
import daldelio.lusoft.android.ui.MainActivity;
import daldelio.lusoft.android.ui.MusicListActivity;
import daldelio.lusoft.android.ui.PlayerActivity;
import daldelio.lusoft.android.util.SharedData;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PlayerTest extends AppTest {

    /** Opens the player for a song of the Jazz genre, as a person would. */
    private PlayerActivity player(MainActivity main, int song) throws Exception {
        // Opening the category tab posts work to the main looper, which is idled so that work runs
        // before the test waits on the genre list.
        main.findViewById(R.id.tab_category).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView genres = main.findViewById(R.id.base_list_view);
        // Each list is awaited until it holds its expected row count, 3 genres and then 2 songs,
        // so that every tap lands on a loaded row.
        waitFor(() -> genres.getAdapter() != null && genres.getAdapter().getCount() == 3);
        tapRow(genres, 1);
        AlbumListActivity album = next(main);
        ListView songs = album.findViewById(R.id.base_list_view);
        waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getCount() == 2);
        // song is a row index in the genre's two-song list, so 0 and 1 are the values that reach a
        // song.
        tapRow(songs, song);
        PlayerActivity player = next(album);
        ListView versions = player.findViewById(R.id.play_list_view);
        // Returns as soon as the versions adapter exists; callers read its rows right away.
        waitFor(() -> versions.getAdapter() != null);
        return player;
    }

    @Test
    public void playerListsVersionsAndPlays() throws Exception {
        // Song row 1 of the genre is Fly Me to the Moon, with nine versions; row 0 starts at
        // Normal speed.
        PlayerActivity player = player(logIn("member@example.com", "piano1234"), 1);
        ListView versions = player.findViewById(R.id.play_list_view);
        assertEquals("Fly Me to the Moon", text(player, R.id.play_title));
        assertEquals("Howard", text(player, R.id.play_composer));
        assertTrue(text(player, R.id.text_lyrics).startsWith("Fly me"));
        assertEquals(9, versions.getAdapter().getCount());
        assertEquals("Normal", text(row(versions, 0), R.id.speed_detail));

        // The speed buttons relabel the rows in place: after faster, row 0 reads Fast and its
        // title gains the (♯4) suffix; after slower, the last row, index 8, reads Slow.
        player.findViewById(R.id.button_faster).performClick();
        assertEquals("Fast", text(row(versions, 0), R.id.speed_detail));
        assertEquals("Fly Me to the Moon (♯4)", text(row(versions, 0), R.id.speed_title));
        player.findViewById(R.id.button_slower).performClick();
        assertEquals("Slow", text(row(versions, 8), R.id.speed_detail));

        View play = player.findViewById(R.id.play_image);
        // The click starts playback asynchronously, so the test waits for tag "1" before asking
        // the MediaPlayer whether it is playing.
        play.performClick();
        waitFor(() -> "1".equals(play.getTag()));
        assertTrue(PlayerManager.getMediaPlayer().isPlaying());
        // The end time is the song's length as minutes:seconds, here 60 s.
        assertEquals("1:00", text(player, R.id.play_end));
        SeekBar seek = player.findViewById(R.id.seek_bar_time);
        // Calls the seek bar's listener directly, as a user drag to 30000. Progress is in
        // milliseconds, so this is 0:30, and the test waits for the MediaPlayer to reach that
        // position.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 30000, true);
        waitFor(() -> PlayerManager.getMediaPlayer().getCurrentPosition() == 30000);
        // A second tap pauses at once: the tag and the MediaPlayer state change without waiting,
        // unlike starting.
        play.performClick();
        assertEquals("0", play.getTag());
        assertTrue(!PlayerManager.getMediaPlayer().isPlaying());

        // Tapping version row 2 switches the title to the (♯2) version and starts it; the end of
        // the playing URL shows which file PlayerManager loaded.
        tapRow(versions, 2);
        assertEquals("Fly Me to the Moon (♯2)", text(player, R.id.base_title));
        waitFor(() -> "1".equals(play.getTag()));
        assertTrue(PlayerManager.shared().getPlayingUrl().endsWith("5_s2.wav"));

        // While a song plays, exactly one progress thread runs. Pausing the activity must stop
        // that thread and pause playback, and resuming must start exactly one new thread and play
        // again, so threads do not pile up across pause and resume.
        waitFor(() -> progressThreads() == 1);
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(player);
        waitFor(() -> progressThreads() == 0 && "0".equals(play.getTag()));
        host.callActivityOnResume(player);
        waitFor(() -> progressThreads() == 1 && "1".equals(play.getTag()));
        // Two seconds of main-looper time must move the seek bar to at least 2000, the progress in
        // milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> seek.getProgress() >= 2000);
    }

    /** The player screen's progress threads still running. */
    private long progressThreads() {
        // Counts only live threads whose class is MusicThread. The result is a snapshot taken at
        // the moment of the call, which is why callers poll it with waitFor.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getSimpleName().equals("MusicThread") && thread.isAlive()).count();
    }

    @Test
    public void songWithFewerVersionsListsEachGroup() throws Exception {
        // Song row 0, Autumn Leaves, lists five versions rather than nine. After faster, the last
        // row, index 4, is the Fast one, and tapping it plays the file ending in 4_f4.wav while
        // the title carries the (0) suffix.
        PlayerActivity player = player(logIn("member@example.com", "piano1234"), 0);
        ListView versions = player.findViewById(R.id.play_list_view);
        assertEquals(5, versions.getAdapter().getCount());
        player.findViewById(R.id.button_faster).performClick();
        assertEquals("Fast", text(row(versions, 4), R.id.speed_detail));
        tapRow(versions, 4);
        assertEquals("Autumn Leaves (0)", text(player, R.id.base_title));
        assertTrue(PlayerManager.shared().getPlayingUrl().endsWith("4_f4.wav"));
    }

    @Test
    public void freeMemberGetsTheLevelNotice() throws Exception {
        // A free account that taps version row 3 gets an AlertDialog titled with the TextLevel
        // string, and its add button answers with the TextCheckLevel toast.
        PlayerActivity player = player(logIn("free@example.com", "listen1234"), 1);
        tapRow(player.findViewById(R.id.play_list_view), 3);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(player.getString(R.string.TextLevel), shadowOf(notice).getTitle().toString());
        player.findViewById(R.id.image_add).performClick();
        assertEquals(player.getString(R.string.TextCheckLevel), toast());
    }

    @Test
    public void addingToAPlaylistStoresTheVersion() throws Exception {
        PlayerActivity player = player(logIn("member@example.com", "piano1234"), 1);
        // The add button opens the playlist picker, which lists one playlist; tapping it closes
        // the picker and confirms with a toast.
        player.findViewById(R.id.image_add).performClick();
        MusicListActivity picker = next(player);
        ListView lists = picker.findViewById(R.id.base_list_view);
        waitFor(() -> lists.getAdapter() != null && lists.getAdapter().getCount() == 1);
        tapRow(lists, 0);
        waitFor(picker::isFinishing);
        assertEquals("The song has been added.", toast());

        // Opening playlist 1 through AlbumListActivity with type PlayingList must now show four
        // songs, the added one last at row 3.
        Bundle bundle = new Bundle();
        bundle.putString("type", "PlayingList");
        bundle.putString("idx", "1");
        AlbumListActivity favorites = Robolectric.buildActivity(AlbumListActivity.class,
                new Intent().putExtra("bundle", bundle)).setup().get();
        ListView songs = favorites.findViewById(R.id.base_list_view);
        waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getCount() == 4);
        assertEquals("Fly Me to the Moon", text(row(songs, 3), R.id.album_title));

        // A picker whose bundle has system set and names playlist 99 is refused by the server,
        // which answers with the "does not exist" toast.
        Bundle gone = new Bundle();
        gone.putBoolean("system", true);
        gone.putString("idx", "99");
        gone.putString("tag", "n4");
        MusicListActivity refused = Robolectric.buildActivity(MusicListActivity.class,
                new Intent().putExtra("bundle", gone)).setup().get();
        ListView names = refused.findViewById(R.id.base_list_view);
        waitFor(() -> names.getAdapter() != null && names.getAdapter().getCount() == 1);
        tapRow(names, 0);
        waitFor(() -> "The playlist or the song does not exist.".equals(toast()));
        // A second tap, followed by settle, leaves the single row in place, so a refused add does
        // not change the list.
        tapRow(names, 0);
        settle();
        assertEquals(1, names.getAdapter().getCount());
    }

    @Test
    public void miniPlayerAndNotificationMoveThroughThePlaylist() throws Exception {
        MainActivity main = logIn("member@example.com", "piano1234");
        Bundle bundle = new Bundle();
        bundle.putString("idx", "1");
        bundle.putString("type", "playlist");
        AlbumListActivity favorites = Robolectric.buildActivity(AlbumListActivity.class,
                new Intent().putExtra("bundle", bundle)).setup().get();
        ListView songs = favorites.findViewById(R.id.base_list_view);
        // Playlist 1 holds three songs; tapping row 1 starts Autumn Leaves in the player bar at
        // the bottom of the list screen.
        waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getCount() == 3);
        tapRow(songs, 1);
        View bar = favorites.findViewById(R.id.base_player_view);
        assertEquals("Autumn Leaves", text(bar, R.id.player_title));
        waitFor(() -> "1".equals(bar.findViewById(R.id.player_play).getTag()));
        waitFor(() -> PlayerManager.shared().getPlayingBitmap().getWidth() != 32);

        // The playlist order is Ave Maria, Autumn Leaves, Fly Me to the Moon: from row 1, next
        // moves to row 2, and last twice moves back to row 0.
        bar.findViewById(R.id.player_next).performClick();
        assertEquals("Fly Me to the Moon", text(bar, R.id.player_title));
        bar.findViewById(R.id.player_last).performClick();
        bar.findViewById(R.id.player_last).performClick();
        assertEquals("Ave Maria", text(bar, R.id.player_title));
        waitFor(() -> PlayerManager.getMediaPlayer().isPlaying());
        bar.findViewById(R.id.player_play).performClick();
        assertTrue(!PlayerManager.getMediaPlayer().isPlaying());

        // Lets 300 ms of main-looper time pass before reading the posted notification. It carries
        // the current title and three actions, with index 1 pausing and index 2 moving to the next
        // song.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        NotificationManager manager = main.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Ave Maria", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(3, notification.actions.length);
        // Each action's saved intent is replayed by starting NotiService with it, as the system
        // does when an action is tapped. Next moves from Ave Maria at row 0 to Autumn Leaves at
        // row 1, and pause stops the MediaPlayer again.
        Intent next = shadowOf(notification.actions[2].actionIntent).getSavedIntent();
        Robolectric.buildService(NotiService.class, next).create().startCommand(0, 1);
        assertEquals("Autumn Leaves", text(bar, R.id.player_title));
        Intent pause = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        waitFor(() -> PlayerManager.getMediaPlayer().isPlaying());
        Robolectric.buildService(NotiService.class, pause).create().startCommand(0, 2);
        assertTrue(!PlayerManager.getMediaPlayer().isPlaying());

        // With the in-memory playlist emptied, a new MainActivity must rebuild its bar from saved
        // data: Autumn Leaves comes back, and the saved PlayListID is still "1".
        PlayerManager.shared().setPlayingList(new java.util.ArrayList<>());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "Autumn Leaves".equals(text(restarted.findViewById(R.id.player_view), R.id.player_title)));
        assertEquals("1", SharedData.shared().loadData("PlayListID"));
        assertNotNull(restarted);

        View restored = restarted.findViewById(R.id.player_view);
        settle();
        restored.findViewById(R.id.player_next).performClick();
        waitFor(() -> PlayerManager.getMediaPlayer().isPlaying());
        // Next from Autumn Leaves plays Fly Me to the Moon, whose end time read 1:00 on the player
        // screen. 61 s of looper time runs past its end, after which PlayerManager has released
        // its MediaPlayer and returns null. Tapping play in the bar then starts the same song
        // again with a new MediaPlayer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(null, PlayerManager.getMediaPlayer());
        restored.findViewById(R.id.player_play).performClick();
        waitFor(() -> PlayerManager.getMediaPlayer().isPlaying());
        assertEquals("Fly Me to the Moon", text(restored, R.id.player_title));
    }
}
