/*
 * Launches MainActivity with the local servers running, waits for the ad dialog the way AdTest
 * does, then saves PNG pictures of the main window and of the ad if it appeared. Native graphics
 * mode makes the drawing produce real pixels. It asserts nothing and only writes the pictures and
 * prints their paths.
 */
package com.syvefen.audio_bible_en_ng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.syvefen.audio_bible_en_ng.activitys.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric with the stand-ins up, as README says (mvn test -Dtest=AppStart),
 * and writes target/screen.png (the tabs) and target/ad.png (the house ad shown over them).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.start("stubs/ad-server/ads.json");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Polls up to 100 times, 50 ms apart, running main-looper tasks so the ad's callbacks can
        // show it.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        save(activity.getWindow().getDecorView(), "target/screen.png");
        Dialog ad = ShadowDialog.getLatestDialog();
        if (ad != null) {
            save(ad.getWindow().getDecorView(), "target/ad.png");
        }
        AppHost.stop();
    }

    private static void save(View view, String path) throws Exception {
        // The bitmap takes the view's laid-out size, so the view must already be measured when
        // this runs.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + path);
    }
}
