/*
 * Checks that NativeAdMapper.getExtras returns the same Bundle on each call, so a value put
 * through one call reads back through the next.
 */
package app.mediation;

import static org.junit.Assert.assertEquals;

import android.view.View;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAdMapperTest {
    @Test
    public void extrasAreOneLiveBundle() {
        // An anonymous subclass with an empty trackViews gives a mapper to test.
        NativeAdMapper mapper = new NativeAdMapper() {
            @Override
            public void trackViews(View view, Map<String, View> clickViews, Map<String, View> impressionViews) {
            }
        };
        mapper.getExtras().putString("key", "value");
        assertEquals("value", mapper.getExtras().getString("key"));
    }
}
