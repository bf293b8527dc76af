/*
 * Supplies shared setup and view helpers for the Robolectric tests. start brings up a local audio
 * host and ad server, points Default's URLs at them, clears the app's static state and installs
 * MediaPlayer hooks; each test calls it before launching MainActivity and calls stop afterwards.
 * Every player source gets a fixed length, and a source found neither on disk nor on the audio
 * host gets an error just after it starts. The other helpers idle the main looper and read rows,
 * texts, icons and Snackbars for the assertions.
 */
package com.syvefen.audio_bible_en_ng;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvefen.audio_bible_en_ng.stubs.AdServerStub;
import com.syvefen.audio_bible_en_ng.stubs.AudioHostStub;
import com.syvefen.audio_bible_en_ng.util.Default;
import com.syvefen.audio_bible_en_ng.util.Util;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the app gets from its host under Robolectric: the stand-in servers, and a MediaPlayer that
 * knows each data source (a chapter plays when the host or the file has it, else the player
 * reports an error).
 */
public class AppHost {

    /**
     * Length in milliseconds given to every media source.
     */
    public static final int CHAPTER_MS = 125000;
    public static AudioHostStub audioHost;
    public static AdServerStub adServer;
    /**
     * Set by the create listener to the most recently made MediaPlayer, whose source and state the
     * tests inspect.
     */
    public static MediaPlayer lastPlayer;

    public static void start() throws Exception {
        start("stubs/ad-server/ads.json");
    }

    /** Starts the stand-ins from the given ad data and resets the app's static state. */
    public static void start(String adData) throws Exception {
        audioHost = new AudioHostStub(new File("stubs/audio-host"));
        Default.wordProjectUrl = audioHost.start();
        adServer = new AdServerStub(new File(adData));
        Default.adUrl = adServer.start();
        // Default's static fields outlive a single test in the same JVM, so the current chapter
        // and the downloads in progress are reset here.
        Default.currentPlaying = -1;
        Default.downloadingList.clear();
        forgetUtil();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> lastPlayer = player);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(CHAPTER_MS, 0);
            // A source that can't be found reports an error 1 ms in, instead of playing.
            if (!exists(source)) {
                info.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            return info;
        });
    }

    public static void stop() {
        audioHost.stop();
        adServer.stop();
    }

    /** Drops Util's singleton, as a new process would, so it takes the next context's files. */
    public static void forgetUtil() throws Exception {
        // Reflection sets the private static field util to null, so the next Util.getInstance call
        // builds a new instance.
        Field util = Util.class.getDeclaredField("util");
        util.setAccessible(true);
        util.set(null, null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds, for five seconds at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop does not fail when time runs out; the caller's own assertions decide, and
        // AdTest relies on this to expect no dialog.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Sleeping gives background threads time to progress, and idling runs what they posted
            // to the main thread.
            idle();
        }
    }

    /** The row at that position, laid out. */
    public static View row(Activity activity, int recyclerId, int position) {
        RecyclerView recycler = activity.findViewById(recyclerId);
        // Scrolling and then idling lays the row out; without this,
        // findViewHolderForAdapterPosition returns null for rows off screen.
        recycler.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    public static int count(Activity activity, int recyclerId) {
        return ((RecyclerView) activity.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The drawable resource an ImageView shows. */
    public static int icon(View parent, int id) {
        Drawable drawable = ((ImageView) parent.findViewById(id)).getDrawable();
        // Robolectric's shadow records the resource id the drawable was made from, so the tests
        // compare R.drawable ids.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** The text of the Snackbar on screen, or null. */
    public static String snackbar(Activity activity) {
        idle();
        // Looks anywhere in the window for the text view of the Material library's Snackbar.
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Reads DataSource's private dataSource string by reflection. A path that does not start with
     * "http" counts when it is a file; an HTTP path counts when a HEAD request answers 200. Any
     * exception, such as one from a stopped host, counts as missing.
     */
    private static boolean exists(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            String path = (String) field.get(source);
            if (!path.startsWith("http")) {
                return new File(path).isFile();
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
            connection.setRequestMethod("HEAD");
            return connection.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }
}
