/*
 * Robolectric tests that drive the chapter player through MainActivity and check both the views
 * and the MediaPlayer in AppHost.lastPlayer. Each test gets a fresh activity built after
 * AppHost.start. A test opens a book, plays a chapter by clicking its row, then presses buttons,
 * moves the seek bar or fires the audio-focus listener. The helpers turn 1-based chapter numbers
 * into 0-based rows and idle after each action, so the player has started by the time they return.
 * Streams are expected at Default.wordProjectUrl followed by "bookId/chapter.mp3".
 */
package com.syvefen.audio_bible_en_ng;

import static com.syvefen.audio_bible_en_ng.AppHost.CHAPTER_MS;
import static com.syvefen.audio_bible_en_ng.AppHost.count;
import static com.syvefen.audio_bible_en_ng.AppHost.icon;
import static com.syvefen.audio_bible_en_ng.AppHost.idle;
import static com.syvefen.audio_bible_en_ng.AppHost.idleFor;
import static com.syvefen.audio_bible_en_ng.AppHost.row;
import static com.syvefen.audio_bible_en_ng.AppHost.snackbar;
import static com.syvefen.audio_bible_en_ng.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.syvefen.audio_bible_en_ng.activitys.MainActivity;
import com.syvefen.audio_bible_en_ng.util.Default;
import com.syvefen.audio_bible_en_ng.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // The activity is created only after AppHost.start, so whatever that sets up is already in
        // place when the activity starts.
        activity = Robolectric.setupActivity(MainActivity.class);
        idle();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    private void openBook(int bookId) {
        // Skips the book list and hands the activity the book that Util's getSingleBook returns
        // for the id; id 1 is the book that row 0 shows as GENESIS.
        activity.onBookItemClicked(Util.getInstance(activity).getSingleBook(bookId));
        idle();
    }

    private View chapterRow(int chapter) {
        // Chapters count from 1 and rows from 0, so chapter 2 is row 1.
        return row(activity, R.id.recycler_media_player, chapter - 1);
    }

    private void play(int chapter) {
        chapterRow(chapter).performClick();
        idle();
    }

    private String source() {
        // Reads the source of the most recently created player; moving to another chapter replaces
        // that player, so this always reflects the current chapter.
        return shadowOf(AppHost.lastPlayer).getSourceUri().toString();
    }

    @Test
    public void bookRowOpensPlayerAndBackReturnsToTabsWhilePlaying() {
        row(activity, R.id.recycler_fragment_bible, 0).performClick();
        idle();
        View player = activity.findViewById(R.id.media_player_holder);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals("GENESIS", text(activity.getWindow().getDecorView(), R.id.book_title));
        assertEquals("Chapter 01 - Chapter 50", text(activity.getWindow().getDecorView(), R.id.book_length));
        // One row per chapter, 50 in all, matching the "Chapter 01 - Chapter 50" range above.
        assertEquals(50, count(activity, R.id.recycler_media_player));
        assertEquals("GENESIS Chapter - 2", text(chapterRow(2), R.id.txt_book_name_chapter));
        assertEquals("not downloaded", text(chapterRow(2), R.id.txt_is_downloaded));
        assertEquals(R.drawable.ic_heart, icon(chapterRow(2), R.id.btn_fav_recycler_item));

        play(1);
        // While the player panel is shown, back only hides it: the activity stays open and
        // playback goes on.
        activity.onBackPressed();
        assertEquals(View.GONE, player.getVisibility());
        assertFalse(activity.isFinishing());
        assertTrue(AppHost.lastPlayer.isPlaying());
    }

    @Test
    public void chapterRowStreamsTheChapterAndMarksItNowPlaying() {
        openBook(1);
        // This click is not followed by idle(), so the loading indicator can be seen before
        // preparation finishes; the idle() below lets playback start.
        chapterRow(2).performClick();
        assertEquals(Default.wordProjectUrl + "1/2.mp3", source());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.media_player_loading).getVisibility());
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.media_player_loading).getVisibility());
        assertTrue(AppHost.lastPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause_button, icon(activity.getWindow().getDecorView(), R.id.btn_play_pause_icon));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_top_play_pause).getVisibility());
        assertEquals(CHAPTER_MS, ((SeekBar) activity.findViewById(R.id.seek_audio)).getMax());
        // The full-length label is mm:ss, so "02:05" stands for 125 seconds.
        assertEquals("02:05", text(activity.getWindow().getDecorView(), R.id.txt_seek_full_length));
        // Only the playing row changes its status text; the other rows keep "not downloaded".
        assertEquals("now playing", text(chapterRow(2), R.id.txt_is_downloaded));
        assertEquals("not downloaded", text(chapterRow(1), R.id.txt_is_downloaded));
    }

    @Test
    public void playPauseButtonsSeekBarAndAudioFocusControlPlayback() throws Exception {
        openBook(1);
        play(1);
        // The bottom button pauses, and the top button's icon switches to play as well, so the two
        // controls stay in step; the top button then resumes playback.
        activity.findViewById(R.id.btn_play_pause).performClick();
        assertFalse(AppHost.lastPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_arrow, icon(activity.getWindow().getDecorView(), R.id.btn_top_play_pause_icon));
        activity.findViewById(R.id.btn_top_play_pause).performClick();
        assertTrue(AppHost.lastPlayer.isPlaying());

        SeekBar seek = activity.findViewById(R.id.seek_audio);
        seek.setProgress(60000);
        // setProgress from code does not simulate a drag, so onStopTrackingTouch is called by
        // hand; the player is expected to seek to 60000 ms, which shows as "01:00".
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        idle();
        assertEquals(60000, AppHost.lastPlayer.getCurrentPosition());
        // The player's timer thread posts the position every second; a post from before the seek
        // may still be queued, so wait for one made after it.
        AppHost.waitFor(() -> "01:00".equals(text(activity.getWindow().getDecorView(), R.id.txt_seek_current_length)));
        assertEquals("01:00", text(activity.getWindow().getDecorView(), R.id.txt_seek_current_length));

        // The listener is taken from the last focus request recorded by the shadow AudioManager: a
        // transient loss should pause playback, and a gain should resume it.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(AppHost.lastPlayer.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(AppHost.lastPlayer.isPlaying());
    }

    @Test
    public void nextPreviousAndTheEndOfAChapterMoveTheNowPlayingRow() {
        openBook(1);
        play(1);
        // A reference to the first player is kept so the test can check that moving on released
        // it, which in the MediaPlayer state model leaves it in END.
        MediaPlayer first = AppHost.lastPlayer;
        activity.findViewById(R.id.btn_next).performClick();
        idle();
        assertEquals(Default.wordProjectUrl + "1/2.mp3", source());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals("now playing", text(chapterRow(2), R.id.txt_is_downloaded));
        assertEquals("not downloaded", text(chapterRow(1), R.id.txt_is_downloaded));

        // Advancing the clock by one chapter length lets the completion fire; the idle() after it
        // runs the start of the next chapter, so chapter 2 gives way to chapter 3.
        idleFor(CHAPTER_MS);
        idle();
        assertEquals(Default.wordProjectUrl + "1/3.mp3", source());
        assertTrue(AppHost.lastPlayer.isPlaying());
        assertEquals("now playing", text(chapterRow(3), R.id.txt_is_downloaded));

        // Previous steps back one chapter from 3 to 2 and moves the now-playing mark with it.
        activity.findViewById(R.id.btn_previous).performClick();
        idle();
        assertEquals(Default.wordProjectUrl + "1/2.mp3", source());
        assertEquals("now playing", text(chapterRow(2), R.id.txt_is_downloaded));
        assertEquals("not downloaded", text(chapterRow(3), R.id.txt_is_downloaded));
    }

    @Test
    public void playlistEndsBeforeChapterOneAndAfterTheLastChapter() {
        openBook(1);
        // Next pressed before any chapter has played shows the network-error snackbar instead of
        // moving to chapter 2.
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals("Network error, please check your connection", snackbar(activity));

        play(1);
        // Previous on chapter 1 ends the playlist and leaves the source at 1/1.
        activity.findViewById(R.id.btn_previous).performClick();
        assertEquals("End of playlist", snackbar(activity));
        assertEquals(Default.wordProjectUrl + "1/1.mp3", source());

        // Book 40 + 17 = 57; the snackbar after next on its chapter 1 shows that chapter 1 is also
        // its last.
        openBook(40 + 17);
        play(1);
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals("End of playlist", snackbar(activity));
        assertEquals(Default.wordProjectUrl + "57/1.mp3", source());
    }

    @Test
    public void loopKeepsTheChapterAndTogglesOff() {
        openBook(1);
        play(1);
        ImageView loop = activity.findViewById(R.id.btn_loop);
        assertFalse(AppHost.lastPlayer.isLooping());
        // The loop button sets looping on the live player, so at the end of the chapter the same
        // source is kept and there is no move to chapter 2.
        loop.performClick();
        assertTrue(AppHost.lastPlayer.isLooping());
        idleFor(CHAPTER_MS);
        idle();
        assertEquals(Default.wordProjectUrl + "1/1.mp3", source());
        loop.performClick();
        assertFalse(AppHost.lastPlayer.isLooping());
    }

    @Test
    public void playerErrorShowsTheNetworkMessageAndStops() {
        openBook(1);
        // Chapter 5 is the case expected to end in a player error; a second of clock time lets the
        // error arrive.
        play(5);
        idleFor(1000);
        assertEquals("Network error, please check your connection", snackbar(activity));
        assertEquals(R.drawable.ic_play_arrow, icon(activity.getWindow().getDecorView(), R.id.btn_play_pause_icon));
        // After the error, the seek bar's maximum drops back to 0 and the icon shows play again.
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.seek_audio)).getMax());
        // Even after a full chapter length the source stays 1/5, so an error does not trigger a
        // move to the next chapter.
        idleFor(CHAPTER_MS);
        assertEquals(Default.wordProjectUrl + "1/5.mp3", source());
    }
}
