/*
 * Checks favourites through MainActivity and Util: the heart on a player row, the heart on the
 * player itself, the favourites tab, and keeping favourites after a restart. Each test starts the
 * local servers and launches the activity. openGenesis opens book 1 in the player so its chapter
 * rows exist. Rows use zero-based positions, so chapter n sits at n - 1, and each tap is followed
 * by an idle so posted view updates run before the assertions.
 */
package com.syvefen.audio_bible_en_ng;

import static com.syvefen.audio_bible_en_ng.AppHost.count;
import static com.syvefen.audio_bible_en_ng.AppHost.icon;
import static com.syvefen.audio_bible_en_ng.AppHost.idle;
import static com.syvefen.audio_bible_en_ng.AppHost.idleFor;
import static com.syvefen.audio_bible_en_ng.AppHost.row;
import static com.syvefen.audio_bible_en_ng.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.syvefen.audio_bible_en_ng.activitys.MainActivity;
import com.syvefen.audio_bible_en_ng.models.Book;
import com.syvefen.audio_bible_en_ng.util.Default;
import com.syvefen.audio_bible_en_ng.util.Util;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    MainActivity activity;
    Util util;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        util = Util.getInstance(activity);
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    private void openGenesis() {
        activity.onBookItemClicked(util.getSingleBook(1));
        idle();
    }

    private void tapRowHeart(int chapter) {
        row(activity, R.id.recycler_media_player, chapter - 1).findViewById(R.id.btn_fav_recycler_item).performClick();
        idle();
    }

    /**
     * Selecting a tab replaces its fragment, so the favourites list is rebuilt from what Util
     * holds at that moment.
     */
    private void showTab(MainActivity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(position).select();
        idle();
    }

    private View playerView() {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void rowHeartAndPlayerHeartToggleTheFavourite() {
        openGenesis();
        // Clicking position 1 plays chapter 2, so the player's own heart follows that chapter.
        row(activity, R.id.recycler_media_player, 1).performClick();
        idle();
        tapRowHeart(2);
        assertTrue(util.isFav(1, 2));
        assertEquals(R.drawable.ic_heart_filled, icon(row(activity, R.id.recycler_media_player, 1), R.id.btn_fav_recycler_item));
        assertEquals(R.drawable.ic_heart_filled, icon(playerView(), R.id.btn_fav));

        // The player's heart turns the same favourite off, and both icons go back to the empty
        // heart.
        activity.findViewById(R.id.btn_fav).performClick();
        idle();
        assertFalse(util.isFav(1, 2));
        assertEquals(R.drawable.ic_heart, icon(playerView(), R.id.btn_fav));
        assertEquals(R.drawable.ic_heart, icon(row(activity, R.id.recycler_media_player, 1), R.id.btn_fav_recycler_item));

        // Marking chapter 3 from its row leaves the player's heart empty, since the player is
        // still on chapter 2.
        tapRowHeart(3);
        assertTrue(util.isFav(1, 3));
        assertEquals(R.drawable.ic_heart, icon(playerView(), R.id.btn_fav));
    }

    @Test
    public void favoritesTabListsNewestFirstWhenNextOpened() {
        showTab(activity, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fav_empity_holder).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_fragment_favorite).getVisibility());

        openGenesis();
        tapRowHeart(1);
        tapRowHeart(3);
        // The tab was open before the favourites were added, so the test switches away and back to
        // get a list built after them; back hides the player first.
        activity.onBackPressed();
        showTab(activity, 0);
        showTab(activity, 2);
        assertEquals(2, count(activity, R.id.recycler_fragment_favorite));
        View first = row(activity, R.id.recycler_fragment_favorite, 0);
        assertEquals("GENESIS", text(first, R.id.book_name));
        assertEquals("Chapter - 3", text(first, R.id.chapter_name));
        assertEquals(R.drawable.ic_heart_filled, icon(first, R.id.btn_fav_recycler_item));
        assertEquals("Chapter - 1", text(row(activity, R.id.recycler_fragment_favorite, 1), R.id.chapter_name));
    }

    @Test
    public void favoritesTabHeartRemovesTheRowAndTappingARowPlaysIt() {
        Book genesis = util.getSingleBook(1);
        // Adding through Util sets up two rows without the UI. Chapter 2, added last, is at
        // position 0, so position 1 is chapter 1.
        util.addToFav(genesis, 1);
        util.addToFav(genesis, 2);
        showTab(activity, 2);
        row(activity, R.id.recycler_fragment_favorite, 1).findViewById(R.id.btn_fav_recycler_item).performClick();
        // Advances the looper by 300 ms so the removal reaches the list before it is counted.
        idleFor(300);
        assertFalse(util.isFav(1, 1));
        assertEquals(1, count(activity, R.id.recycler_fragment_favorite));

        row(activity, R.id.recycler_fragment_favorite, 0).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.media_player_holder).getVisibility());
        assertEquals("GENESIS", text(playerView(), R.id.book_title));
        // The chapter isn't downloaded, so the player's source is the audio host's URL for book 1,
        // chapter 2.
        assertEquals(Default.wordProjectUrl + "1/2.mp3", shadowOf(AppHost.lastPlayer).getSourceUri().toString());
        assertTrue(AppHost.lastPlayer.isPlaying());
        assertEquals("now playing", text(row(activity, R.id.recycler_media_player, 1), R.id.txt_is_downloaded));
    }

    @Test
    public void favouritesStayAfterTheAppStartsAgain() throws Exception {
        openGenesis();
        tapRowHeart(4);
        activity.finish();
        // Finishing the activity and dropping Util's singleton make the next launch read
        // favourites back from storage, as a fresh start would.
        AppHost.forgetUtil();
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        idle();
        showTab(again, 2);
        assertEquals(1, count(again, R.id.recycler_fragment_favorite));
        assertEquals("Chapter - 4", text(row(again, R.id.recycler_fragment_favorite, 0), R.id.chapter_name));
    }

    @Test
    public void utilStoresEachPairOnceRemovesOneEntryAndListsNewestFirst() throws Exception {
        Book genesis = util.getSingleBook(1);
        Book john = util.getSingleBook(43);
        assertTrue(util.addToFav(genesis, 1));
        assertTrue(util.addToFav(john, 1));
        // addToFav returns false for a pair that is already stored, so each book and chapter pair
        // is kept once.
        assertFalse(util.addToFav(genesis, 1));
        assertTrue(util.addToFav(genesis, 2));

        // removeFromeFav returns true only when an entry was there, and it removes only the
        // matching pair.
        assertTrue(util.removeFromeFav(43, 1));
        assertFalse(util.removeFromeFav(43, 1));
        assertTrue(util.isFav(1, 1));
        assertFalse(util.isFav(43, 1));

        // Favourites come back newest first, so book 1 chapter 2 comes before chapter 1, and
        // John's entry is gone.
        JSONArray favorites = util.getFavorites();
        assertEquals(2, favorites.length());
        assertEquals(2, favorites.getJSONObject(0).getInt("chapterId"));
        assertEquals(1, favorites.getJSONObject(1).getInt("chapterId"));
    }
}
