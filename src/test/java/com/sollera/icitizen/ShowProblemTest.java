/*
 * Robolectric tests cover ShowProblem, the screen MainActivity starts for a problem. open reads
 * the problems/get answer for an id and stores it before creating the activity, which then shows
 * it. The tests check the problem details, its comment rows, the share intent, and the image
 * slider together with back navigation.
 */
package com.sollera.icitizen;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

@RunWith(AppTestRunner.class)
public class ShowProblemTest {

    /** The screen as MainActivity opens it: the problems/get answer saved under "responceProblem". */
    private static ShowProblem open(String id) throws Exception {
        AppHost.start(false);
        // The body is read whole as UTF-8 and saved with commit, which writes synchronously, so it
        // is in place before setupActivity builds the screen.
        try (InputStream in = new URL("https://api.service.example/api/problems/get?id=" + id).openStream()) {
            RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", 0).edit()
                    .putString("responceProblem", new String(in.readAllBytes(), UTF_8)).commit();
        }
        ShowProblem s = Robolectric.setupActivity(ShowProblem.class);
        // A short idle runs the work the screen posts during setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return s;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheProblemMainActivitySaved() throws Exception {
        ShowProblem s = open("1");
        View v = s.getWindow().getDecorView();
        assertEquals("Яма у перехода", text(v, R.id.text));
        assertEquals("Москва, Тверская ул., 12", text(v, R.id.adr));
        assertTrue(text(v, R.id.description_text).startsWith("Глубокая яма на проезжей части"));
        assertEquals("Ямы на дороге", text(v, R.id.tag));
        assertEquals("2", text(v, R.id.count));
        assertEquals("Комментарии (2)", text(v, R.id.countComent));
        assertEquals(View.VISIBLE, s.image.getVisibility());
        // pointProblem holds the problem's latitude 55.764, the same spot as LAT in the map tests.
        assertEquals(55.764, s.pointProblem.getLatitude(), 1e-9);
    }

    @Test
    public void commentsShowWithTheirPhotoAndVideoCounts() throws Exception {
        ShowProblem s = open("1");
        // Comment rows are added asynchronously, so the test waits for both.
        AppHost.waitFor(() -> s.comentList.getChildCount() == 2);
        View first = s.comentList.getChildAt(0), second = s.comentList.getChildAt(1);
        assertEquals("Анна", text(first, R.id.nameComent));
        assertEquals("Яма стала ещё больше после дождей.", text(first, R.id.titleComent));
        assertEquals("1 фото", text(first, R.id.countPhoto));
        assertEquals("1 YouTube", text(first, R.id.countVideo));
        assertEquals("Кузнецов", text(second, R.id.nameComent));
        // A comment with no photos or videos hides those counts instead of showing zero.
        assertEquals(View.GONE, second.findViewById(R.id.countPhoto).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.countVideo).getVisibility());
    }

    @Test
    public void shareSendsTheProblemLink() throws Exception {
        ShowProblem s = open("1");
        s.sendSocial.performClick();
        // The share click starts a chooser wrapping an ACTION_SEND whose text is the problem's
        // link built from its id.
        Intent chooser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://civic-app.example/problems/1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theSliderPagesTheProblemImages() throws Exception {
        ShowProblem s = open("1");
        s.main_src.performClick();
        assertEquals(View.VISIBLE, s.viewImageShow.getVisibility());
        // Two images give two adapter pages and two indicator dots.
        assertEquals(2, s.slidingImageAdapter.getItemCount());
        assertEquals(2, s.indicator.getChildCount());
        s.close_image_slider.performClick();
        assertEquals(View.GONE, s.viewImageShow.getVisibility());
    }

    @Test
    public void backClosesTheSliderBeforeTheScreen() throws Exception {
        ShowProblem s = open("1");
        s.main_src.performClick();
        // The first back closes the open slider and keeps the screen; only the second back
        // finishes it.
        s.onBackPressed();
        assertEquals(View.GONE, s.viewImageShow.getVisibility());
        assertFalse(s.isFinishing());
        s.onBackPressed();
        assertTrue(s.isFinishing());
    }
}
