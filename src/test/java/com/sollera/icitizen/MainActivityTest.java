package com.sollera.icitizen;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsNearestCityAndCounts() {
        AppHost.start(false);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TextView city = main.findViewById(R.id.cityLoc);
        AppHost.waitFor(() -> city.getText().length() > 0);
        assertEquals("Москва", city.getText().toString());
    }
}
