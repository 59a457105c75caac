/*
 * Checks the static tables of WordCategories. ALL_WORDS and ALL_CODES run in parallel over 36
 * topics, and each of the five level layouts pairs an item grid with a same-shaped grid of
 * three-cell rows. The trophy word and code lists are leading runs of the full lists.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class WordCategoriesTest {
    /**
     * Every row of both grids must have three cells. A cell whose item is a topic must hold that
     * topic's ALL_CODES entry, while items outside ALL_WORDS get -1 from indexOf and are not
     * checked.
     */
    private static void checkLayout(String[][] items, String[][] times) {
        List<String> words = Arrays.asList(WordCategories.ALL_WORDS);
        assertEquals(items.length, times.length);
        for (int row = 0; row < items.length; row++) {
            assertEquals(3, items[row].length);
            assertEquals(3, times[row].length);
            for (int col = 0; col < 3; col++) {
                int topic = words.indexOf(items[row][col]);
                if (topic >= 0) {
                    // The item name is the failure message, so a mismatch names its cell.
                    assertEquals(items[row][col], WordCategories.ALL_CODES[topic], times[row][col]);
                }
            }
        }
    }

    @Test
    public void everyLayoutGivesEachTopicItsWordCount() {
        checkLayout(WordCategories.LEVEL_ITEMS_A, WordCategories.LEVEL_TIMES_A);
        checkLayout(WordCategories.LEVEL_ITEMS_B, WordCategories.LEVEL_TIMES_B);
        checkLayout(WordCategories.LEVEL_ITEMS_C, WordCategories.LEVEL_TIMES_C);
        checkLayout(WordCategories.LEVEL_ITEMS_D, WordCategories.LEVEL_TIMES_D);
        checkLayout(WordCategories.LEVEL_ITEMS_E, WordCategories.LEVEL_TIMES_E);
    }

    @Test
    public void trophySetsAreThePrefixesOfAllTopicsWithTheirCounts() {
        assertEquals(36, WordCategories.ALL_WORDS.length);
        assertEquals(36, WordCategories.ALL_CODES.length);
        assertEquals(Arrays.asList(WordCategories.ALL_WORDS).subList(0, 21), Arrays.asList(WordCategories.BASIC_WORDS));
        assertEquals(Arrays.asList(WordCategories.ALL_CODES).subList(0, 21), Arrays.asList(WordCategories.BASIC_CODES));
        assertEquals(Arrays.asList(WordCategories.ALL_WORDS).subList(0, 9), Arrays.asList(WordCategories.FIRST_CATEGORY_WORDS));
        assertEquals(Arrays.asList(WordCategories.ALL_CODES).subList(0, 9), Arrays.asList(WordCategories.FIRST_CATEGORY_CODES));
    }
}
