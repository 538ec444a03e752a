/*
 * Runs the app's real launch path once and reports on it instead of asserting. The launch goes
 * from the splash to MainActivity, is fed one location fix, and waits for that screen's data and
 * progress view to settle. It then prints the text counters and placemark counts and renders the
 * whole window into a PNG file.
 */
package com.sollera.icitizen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start under its host (the README's start command; the test command leaves it out):
 * the server replacement, the launcher activity with location granted, one fix near Moscow,
 * then what the map screen shows, and a screenshot in target/screenshot.png. It asserts nothing.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The host is started before any activity is set up, so requests made while the screens
        // are created already have somewhere to go.
        AppHost.start(true);
        Activity splash = Robolectric.setupActivity(Splash_f.class);
        // Five seconds of main-looper time covers the splash delay, which Splash_fTest bounds at
        // 5000 ms. MainActivity is then built from the exact intent that the splash started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();

        AppHost.fix(main, 55.7539, 37.6208);
        // An empty open collection means the problems around the fix have not arrived yet. The
        // wait ends once the first placemark is added.
        AppHost.waitFor(() -> !main.collectionOpen.getPlacemarks().isEmpty());
        // Extra looper time lets any UI updates posted after the placemarks arrive run before the
        // progress view is checked. The check accepts GONE or INVISIBLE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppHost.waitFor(() -> main.findViewById(R.id.progress).getVisibility() != View.VISIBLE);

        System.out.println("City: " + main.cityLoc.getText());
        System.out.println("Open: " + main.open.getText() + ", in progress: " + main.work.getText()
                + ", finished: " + main.end.getText() + ", services: " + main.services.getText());
        System.out.println("Placemarks: open " + main.collectionOpen.getPlacemarks().size()
                + ", in progress " + main.collectionIn_progress.getPlacemarks().size()
                + ", finished " + main.collectionFinished.getPlacemarks().size()
                + ", services " + main.collectionServices.getPlacemarks().size());

        View screen = main.getWindow().getDecorView();
        // The decor view is measured and laid out with EXACTLY specs at 1080 by 1920 so that its
        // size matches the bitmap it is drawn into. A smaller layout would leave blank areas, and
        // a larger one would be cut off.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory. FileOutputStream throws
        // FileNotFoundException if the target directory does not exist.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
