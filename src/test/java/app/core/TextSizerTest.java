/*
 * Checks TextSizer.scaleForText, which turns a screen measure, a TextView's text, a screen name
 * and an articles flag into a text size. Each expected value is the measure, 1000 here, times a
 * band factor times 1.1.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextSizerTest {
    private static TextView text(String s) {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setText(s);
        return view;
    }

    @Test
    public void shortWordGetsTheScreensLargestFactor() {
        // Five letters on "Learn" fall in the band with factor 0.035.
        assertEquals(1000 * 0.035 * 1.1, TextSizer.scaleForText(1000, text("GATTO"), "Learn", false), 0.01);
    }

    @Test
    public void longerWordsGetSmallerSizes() {
        float shortWord = TextSizer.scaleForText(1000, text("CANE"), "Minigame_2_fragment", false);
        float longWord = TextSizer.scaleForText(1000, text("ARCOBALENOROSSO"), "Minigame_2_fragment", false);
        assertTrue(longWord < shortWord);
    }

    @Test
    public void textWithASpaceKeepsTheLargestFactorUnlessArticlesShow() {
        // The largest factor depends on the screen: 0.021 for "Minigame_1_fragment" with articles
        // off.
        assertEquals(1000 * 0.021 * 1.1, TextSizer.scaleForText(1000, text("PESCE ROSSO GRANDE"), "Minigame_1_fragment", false), 0.01);
        // With articles on, the score drops by 3: 18 characters score 15, the band above 14.
        assertEquals(1000 * 0.017 * 1.1, TextSizer.scaleForText(1000, text("PESCE ROSSO GRANDE"), "Minigame_4_fragment", true), 0.01);
    }

    @Test
    public void unknownScreenGivesZero() {
        // A screen name the method does not handle, such as "Exam", yields 0.
        assertEquals(0f, TextSizer.scaleForText(1000, text("GATTO"), "Exam", false), 0f);
    }
}
