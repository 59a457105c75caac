/*
 * Launches a bare Activity on a 300 by 400 dp mdpi screen, where one dp is one pixel, and checks
 * ScreenMetrics against the plain geometry.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w300dp-h400dp-port-mdpi")
public class ScreenMetricsTest {
    @Test
    public void measuresTheActivitysDisplay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The diagonal is sqrt(300² + 400²) = 500 pixels, or 500 / 160 inches at mdpi's 160 dpi.
        assertEquals(500.0, ScreenMetrics.getDiagonalPixels(activity), 0.001);
        assertEquals(400 / 300.0, ScreenMetrics.getScreenRatio(activity), 0.001);
        assertEquals(300.0, ScreenMetrics.getScreenWidth(activity), 0.001);
        assertEquals(500 / 160.0, ScreenMetrics.getDiagonalInches(activity), 0.01);
    }
}
