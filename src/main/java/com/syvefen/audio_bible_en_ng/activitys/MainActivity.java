/*
 * Hosts four tabs with a player overlay above them. Selecting a tab builds a fresh fragment for
 * it, and the adapters call the public methods here to open a book, start a chapter, toggle a
 * favourite, or download or delete a chapter. The CustomMediaPlayer is made when the first book is
 * opened and reused after that, so the chapter methods that use it expect a book to have been
 * opened first. A download runs on a background thread and posts its result back to the UI thread,
 * where Util's stored entries and its downloading list are updated before the player's list is
 * refreshed.
 */
package com.syvefen.audio_bible_en_ng.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.syvefen.audio_bible_en_ng.AdManagerFullScreen;
import com.syvefen.audio_bible_en_ng.R;
import com.syvefen.audio_bible_en_ng.customViews.CustomMediaPlayer;
import com.syvefen.audio_bible_en_ng.fragments.BibleCategoryFragment;
import com.syvefen.audio_bible_en_ng.fragments.DownloadFragment;
import com.syvefen.audio_bible_en_ng.fragments.FavoriteFragment;
import com.syvefen.audio_bible_en_ng.models.Book;
import com.syvefen.audio_bible_en_ng.util.Default;
import com.syvefen.audio_bible_en_ng.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tabs of books, favorites and downloads, with the player laid over them once a book is opened.
 * The adapters call back into the public methods below.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The order of this array is the tab order: showTab sends positions 0 and 1 to
     * BibleCategoryFragment with that position, 2 to favourites and 3 to downloads.
     */
    private static final int[] TAB_TITLES = {R.string.old_testament, R.string.new_testament, R.string.favorites, R.string.downloads};

    CustomMediaPlayer customMediaPlayer;
    AdManagerFullScreen adManagerFullScreen;
    Fragment currentFragment;
    RelativeLayout mediaPlayerHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mediaPlayerHolder = findViewById(R.id.media_player_holder);

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // Each selection, or a tap on the selected tab, makes a new fragment, so a tab shows what is
        // stored when it is opened.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }
        });
        // The first tab added is selected, which shows the old testament.
        for (int title : TAB_TITLES) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }

        // The ad is shown as soon as it loads, over whatever tab is open; the click, cancel and
        // failure callbacks do nothing here.
        adManagerFullScreen = new AdManagerFullScreen(this);
        adManagerFullScreen.setAdListener(new AdManagerFullScreen.AdListener() {
            @Override
            public void onLoaded() {
                adManagerFullScreen.show();
            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onCanceled() {
            }

            @Override
            public void onFailed() {
            }
        });
        adManagerFullScreen.loadAd();
    }

    private void showTab(int position) {
        String title = getResources().getString(TAB_TITLES[position]);
        if (position < 2) {
            currentFragment = BibleCategoryFragment.newInstance(title, position);
        } else if (position == 2) {
            currentFragment = FavoriteFragment.newInstance(title);
        } else {
            currentFragment = DownloadFragment.newInstance(title);
        }
        // Using replace rather than add keeps a single fragment in the container. currentFragment
        // is remembered so that favourite changes can refresh the favourites list while that tab
        // is open.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, currentFragment).commit();
    }

    /**
     * Only the first book builds the player; later books only rebind its view, so one player and
     * its state last as long as the activity. The overlay is made visible in both cases.
     */
    public void onBookItemClicked(Book book) {
        if (customMediaPlayer == null) {
            customMediaPlayer = new CustomMediaPlayer(this, book);
        } else {
            customMediaPlayer.setUpPlayerView(book);
        }
        mediaPlayerHolder.setVisibility(View.VISIBLE);
    }

    /**
     * customMediaPlayer is set only in onBookItemClicked, so this expects a book to have been
     * opened first.
     */
    public void onChapterItemClicked(Book book, int chapter) {
        customMediaPlayer.initMediaPlayer(book, chapter);
        customMediaPlayer.showTopPlayPause(true);
    }

    /**
     * The player toggles the stored favourite. Only the favourites tab shows favourites, so only
     * that fragment is told to refresh its list.
     */
    public void onChapterFavoriteItemClicked(int bookId, int chapter) {
        customMediaPlayer.onFavoriteItemBtnClicked(bookId, chapter);
        if (currentFragment instanceof FavoriteFragment) {
            ((FavoriteFragment) currentFragment).onFavoriteRecyclerNotify();
        }
    }

    /**
     * Fetches the chapter on its own thread into filesDir/bookId/chapter.mp3. While it runs, the
     * key bookId + "/" + chapter is in the downloading list, so the row shows its loader.
     */
    public void onChapterDownlaodClicked(final Book book, final int chapter) {
        final Util util = Util.getInstance(this);
        // An already downloaded chapter returns at once, so a second tap never starts a second
        // request.
        if (util.isDownloaded(book.getId(), chapter)) {
            return;
        }
        // For book 1, chapter 2 this gives the key "1/2", the URL Default.wordProjectUrl +
        // "1/2.mp3" and the file filesDir/1/2.mp3.
        final String key = book.getId() + "/" + chapter;
        final String url = Default.wordProjectUrl + book.getId() + "/" + chapter + ".mp3";
        final File file = new File(getFilesDir(), book.getId() + "/" + chapter + ".mp3");
        // The key is listed before the thread starts, so a row that is rebound in the meantime
        // already shows the loader.
        util.addToDownloadingList(key);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // download blocks on network I/O, which is why it runs off the main thread.
                final boolean isDownloaded = download(url, file);
                // Util and the player's views are changed only on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success the chapter is recorded; on failure only the network Snackbar
                        // appears and nothing is recorded.
                        if (isDownloaded) {
                            util.addToDownload(book, chapter);
                        } else {
                            Snackbar.make(findViewById(R.id.main_activity_root), R.string.error_network, Snackbar.LENGTH_SHORT).show();
                        }
                        // The key is removed in both cases and the list is then refreshed, so a
                        // row's loader never stays on after the thread ends.
                        util.removeFromDownloading(key);
                        customMediaPlayer.notifyRecycler();
                    }
                });
            }
        }).start();
    }

    /**
     * Returns true only after the whole body has been written. A reply other than 200 returns
     * false before any file is made.
     */
    private boolean download(String url, File file) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // Creates the book's folder under filesDir the first time one of its chapters is
            // fetched.
            file.getParentFile().mkdirs();
            // try-with-resources closes both streams even when a read or write throws.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
            }
            return true;
        } catch (IOException e) {
            // Removes whatever part of the file was written, so a failed download leaves no file;
            // the failed-download test checks this.
            file.delete();
            return false;
        }
    }

    /**
     * Returns Util's result for the removal. The player list is refreshed only when a player
     * exists, because a chapter can be deleted from the downloads tab before any book has been
     * opened.
     */
    public boolean onDeleteChapterClicked(int bookId, int chapter) {
        boolean isDeleted = Util.getInstance(this).removeFromeDownload(bookId, chapter);
        if (customMediaPlayer != null) {
            customMediaPlayer.notifyRecycler();
        }
        return isDeleted;
    }

    /**
     * Back first closes the player; what is playing goes on.
     */
    @Override
    public void onBackPressed() {
        if (mediaPlayerHolder.getVisibility() == View.VISIBLE) {
            mediaPlayerHolder.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
