/*
 * Robolectric test that the main screen opens on the first testament tab and that picking the
 * second tab swaps the book list. AppHost.start runs before the activity is built, and
 * AppHost.stop runs after each test. The assertions read the shared book list by row index once
 * idle() has let queued work run.
 */
package com.syvefen.audio_bible_en_ng;

import static com.syvefen.audio_bible_en_ng.AppHost.count;
import static com.syvefen.audio_bible_en_ng.AppHost.idle;
import static com.syvefen.audio_bible_en_ng.AppHost.row;
import static com.syvefen.audio_bible_en_ng.AppHost.text;
import static org.junit.Assert.assertEquals;

import com.google.android.material.tabs.TabLayout;
import com.syvefen.audio_bible_en_ng.activitys.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void startsOnOldTestamentAndTabsListEachTestament() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The list is read only after idle(), so work queued while the activity was being set up
        // has run and the adapter rows exist.
        idle();
        assertEquals(39, count(activity, R.id.recycler_fragment_bible));
        // Row 0 carries both the book name and a chapter-range label built from its first and last
        // chapter, zero-padded to two digits.
        assertEquals("GENESIS", text(row(activity, R.id.recycler_fragment_bible, 0), R.id.book_name));
        assertEquals("Chapter 01 - Chapter 50", text(row(activity, R.id.recycler_fragment_bible, 0), R.id.book_upto));
        // Index 38 is the last of the 39 rows counted above.
        assertEquals("MALACHI", text(row(activity, R.id.recycler_fragment_bible, 38), R.id.book_name));

        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The tab at index 1 refills the same recycler, so idle() is needed again before counting;
        // the new names are title case, not upper case like the first list.
        idle();
        assertEquals(27, count(activity, R.id.recycler_fragment_bible));
        assertEquals("Matthew", text(row(activity, R.id.recycler_fragment_bible, 0), R.id.book_name));
        assertEquals("Revelation", text(row(activity, R.id.recycler_fragment_bible, 26), R.id.book_name));
    }
}
