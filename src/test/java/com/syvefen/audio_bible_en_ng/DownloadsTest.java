/*
 * Drives chapter downloads through MainActivity with the local audio host. Each test starts the
 * host, launches the activity and opens book 1 in the player, so the player list holds that book's
 * chapters. download taps a row's download icon and waits until the downloading list is empty. The
 * tests follow a chapter from the tap to the file, the row's marks, the failure message, playback
 * from the file, the downloads tab and deletion, and check that Util needs both its entry and the
 * file.
 */
package com.syvefen.audio_bible_en_ng;

import static com.syvefen.audio_bible_en_ng.AppHost.count;
import static com.syvefen.audio_bible_en_ng.AppHost.icon;
import static com.syvefen.audio_bible_en_ng.AppHost.idle;
import static com.syvefen.audio_bible_en_ng.AppHost.idleFor;
import static com.syvefen.audio_bible_en_ng.AppHost.row;
import static com.syvefen.audio_bible_en_ng.AppHost.snackbar;
import static com.syvefen.audio_bible_en_ng.AppHost.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.syvefen.audio_bible_en_ng.activitys.MainActivity;
import com.syvefen.audio_bible_en_ng.util.Default;
import com.syvefen.audio_bible_en_ng.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    MainActivity activity;
    Util util;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        util = Util.getInstance(activity);
        // Opening book 1 creates the player that onChapterDownlaodClicked and its notifyRecycler
        // call rely on.
        activity.onBookItemClicked(util.getSingleBook(1));
        idle();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    private View chapterRow(int chapter) {
        // Rows are zero-based, so chapter n sits at position n - 1.
        return row(activity, R.id.recycler_media_player, chapter - 1);
    }

    private void download(int chapter) throws InterruptedException {
        chapterRow(chapter).findViewById(R.id.btn_download_recycler_item).performClick();
        // An empty downloading list means the background thread has posted its result and the UI
        // step has run.
        AppHost.waitFor(() -> Default.downloadingList.isEmpty());
    }

    private File file(int chapter) {
        return new File(activity.getFilesDir(), "1/" + chapter + ".mp3");
    }

    private void showDownloadsTab() {
        // Back first hides the player overlay so the tabs can be reached; selecting the tab then
        // builds a fresh fragment that reads the current downloads.
        activity.onBackPressed();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(3).select();
        idle();
    }

    @Test
    public void downloadIconFetchesTheChapterOnceAndMarksTheRow() throws Exception {
        View row = chapterRow(2);
        row.findViewById(R.id.btn_download_recycler_item).performClick();
        // Right after the tap, before the thread has finished, the key is already listed and the
        // loader is visible.
        assertEquals(View.VISIBLE, row.findViewById(R.id.downloading_loader).getVisibility());
        assertTrue(util.isDownloading("1/2"));
        AppHost.waitFor(() -> Default.downloadingList.isEmpty());

        // The stored file must match the host's bytes exactly, which shows the copy loop writes
        // every chunk.
        assertArrayEquals(Files.readAllBytes(new File("stubs/audio-host/1/2.mp3").toPath()), Files.readAllBytes(file(2).toPath()));
        assertTrue(util.isDownloaded(1, 2));
        assertEquals("downloaded", text(chapterRow(2), R.id.txt_is_downloaded));
        assertEquals(R.drawable.ic_download_filled, icon(chapterRow(2), R.id.btn_download_recycler_item));
        assertEquals(View.GONE, chapterRow(2).findViewById(R.id.downloading_loader).getVisibility());

        // With the host stopped, a tap that made a request would fail. Because isDownloaded
        // returns early, no key is listed and the chapter stays downloaded.
        AppHost.audioHost.stop();
        chapterRow(2).findViewById(R.id.btn_download_recycler_item).performClick();
        assertTrue(Default.downloadingList.isEmpty());
        assertTrue(util.isDownloaded(1, 2));
    }

    @Test
    public void failedDownloadShowsTheNetworkMessageAndStaysNotDownloaded() throws Exception {
        // The test relies on chapter 7 failing to download from the host, then checks the message,
        // that nothing was recorded, that no file remains and that the row still offers a
        // download.
        download(7);
        assertEquals("Network error, please check your connection", snackbar(activity));
        assertFalse(util.isDownloaded(1, 7));
        assertFalse(file(7).exists());
        assertEquals("not downloaded", text(chapterRow(7), R.id.txt_is_downloaded));
        assertEquals(View.VISIBLE, chapterRow(7).findViewById(R.id.btn_download_recycler_item).getVisibility());
    }

    @Test
    public void downloadedChapterPlaysFromTheFile() throws Exception {
        download(1);
        // Stopping the host shows that playback uses the file: a web source would count as missing
        // and get the scheduled error.
        AppHost.audioHost.stop();
        chapterRow(1).performClick();
        idle();
        assertEquals(file(1).getAbsolutePath(), shadowOf(AppHost.lastPlayer).getSourceUri().toString());
        assertTrue(AppHost.lastPlayer.isPlaying());
    }

    @Test
    public void downloadsTabListsNewestFirstAndItsRowPlaysFromTheFile() throws Exception {
        showDownloadsTab();
        // With nothing downloaded, the tab shows its empty holder.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.download_empity_holder).getVisibility());

        // The back press in showDownloadsTab hid the player, so the book is opened again to reach
        // its rows.
        activity.onBookItemClicked(util.getSingleBook(1));
        idle();
        download(1);
        download(3);
        showDownloadsTab();
        assertEquals(2, count(activity, R.id.recycler_fragment_download));
        // Newest first: chapter 3, downloaded last, is at position 0.
        assertEquals("Chapter - 3", text(row(activity, R.id.recycler_fragment_download, 0), R.id.chapter_name));
        assertEquals("GENESIS", text(row(activity, R.id.recycler_fragment_download, 1), R.id.book_name));

        row(activity, R.id.recycler_fragment_download, 0).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.media_player_holder).getVisibility());
        assertEquals(file(3).getAbsolutePath(), shadowOf(AppHost.lastPlayer).getSourceUri().toString());
        // The player row for the chapter started from the downloads tab shows it as now playing.
        assertEquals("now playing", text(chapterRow(3), R.id.txt_is_downloaded));
    }

    @Test
    public void deleteAsksFirstAndYesRemovesTheEntryFileAndRow() throws Exception {
        download(1);
        showDownloadsTab();
        View delete = row(activity, R.id.recycler_fragment_download, 0).findViewById(R.id.btn_download_recycler_item);

        delete.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GENESIS Chapter - 1 will be deleted.", shadowOf(dialog).getMessage().toString());
        // The negative button keeps the chapter stored.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(util.isDownloaded(1, 1));

        delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Advances the main looper by 300 ms before the checks, giving the removal time to reach
        // the list.
        idleFor(300);
        assertFalse(util.isDownloaded(1, 1));
        assertFalse(file(1).exists());
        assertEquals(0, count(activity, R.id.recycler_fragment_download));
    }

    @Test
    public void isDownloadedNeedsBothTheEntryAndTheFile() throws Exception {
        download(1);
        // Deleting the file without going through Util is enough to make isDownloaded false.
        assertTrue(file(1).delete());
        assertFalse(util.isDownloaded(1, 1));

        file(2).getParentFile().mkdirs();
        // A file on its own, with no Util entry, also counts as not downloaded until addToDownload
        // records it.
        Files.write(file(2).toPath(), new byte[] {1});
        assertFalse(util.isDownloaded(1, 2));
        util.addToDownload(util.getSingleBook(1), 2);
        assertTrue(util.isDownloaded(1, 2));
    }
}
