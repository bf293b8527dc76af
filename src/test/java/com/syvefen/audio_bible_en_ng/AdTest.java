/*
 * Runs MainActivity under Robolectric against a local ad server that reads a JSON file written by
 * each test, then checks the ad dialog shown at start. startWith writes the ads, starts AppHost,
 * launches the activity and idles the main looper until a dialog exists or the wait runs out, then
 * returns that dialog or null. The tests check which ad is chosen, its texts and where each tap
 * leads. They also check that an incomplete ad or a stopped server shows no dialog while the tabs
 * still work.
 */
package com.syvefen.audio_bible_en_ng;

import static com.syvefen.audio_bible_en_ng.AppHost.count;
import static com.syvefen.audio_bible_en_ng.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.syvefen.audio_bible_en_ng.activitys.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    MainActivity activity;

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /** Starts the app with the ad server serving these ads, and waits for the ad to show. */
    private Dialog startWith(String ads) throws Exception {
        File data = folder.newFile("ads.json");
        // The file holds one object with an "ads" array; the caller joins several ads with commas.
        Files.write(data.toPath(), ("{\"ads\":[" + ads + "]}").getBytes());
        AppHost.start(data.getPath());
        activity = Robolectric.setupActivity(MainActivity.class);
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Builds one ad object. A null button or pkg leaves that key out, which is how the third test
     * makes an incomplete ad.
     */
    private static String ad(String title, String button, String pkg) {
        return "{\"title\":\"" + title + "\",\"description\":\"d1\",\"description2\":\"d2\",\"image_path\":\"x\",\"image_path_promo\":\"y\","
                + "\"url\":\"https://example.org/" + title + "\"" + (button == null ? "" : ",\"button\":\"" + button + "\"")
                + (pkg == null ? "" : ",\"pkg\":\"" + pkg + "\"") + "}";
    }

    /**
     * Returns the next Intent the activity started, or null if it started none.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsTheLastAdAndItsButtonOpensItsUrl() throws Exception {
        // With two ads, the dialog must show the values of the last one, not the first.
        Dialog dialog = startWith(ad("first", "Get", "com.example.first") + "," + ad("last", "Visit", null));
        assertEquals("last", text(dialog.getWindow().getDecorView(), R.id.adTitle));
        assertEquals("d1", text(dialog.getWindow().getDecorView(), R.id.adDescription));
        assertEquals("d2", text(dialog.getWindow().getDecorView(), R.id.adDescription2));
        assertEquals("Visit", text(dialog.getWindow().getDecorView(), R.id.buttonAction));

        dialog.findViewById(R.id.buttonAction).performClick();
        assertEquals("https://example.org/last", started().getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aTapOnTheAdOpensTheStoreForItsPackageAndCloseOpensNothing() throws Exception {
        Dialog dialog = startWith(ad("app", "Install", "com.example.app"));
        // A tap on the ad body opens the store page for the ad's package and closes the dialog.
        // The dialog is then shown again so the cancel button can be tested separately.
        dialog.findViewById(R.id.adRoot).performClick();
        assertEquals("market://details?id=com.example.app", started().getDataString());
        assertFalse(dialog.isShowing());

        dialog.show();
        dialog.findViewById(R.id.buttonCancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(started());
    }

    @Test
    public void anAdMissingAFieldOrAServerDownShowsNothing() throws Exception {
        // An ad without a button and a pkg produces no dialog, so the wait in startWith runs out
        // and returns null.
        assertNull(startWith(ad("broken", null, null)));
        AppHost.stop();

        // With the ad server stopped the ad request fails, yet the old testament tab still lists
        // its 39 books.
        AppHost.start();
        AppHost.adServer.stop();
        activity = Robolectric.setupActivity(MainActivity.class);
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(39, count(activity, R.id.recycler_fragment_bible));
    }
}
