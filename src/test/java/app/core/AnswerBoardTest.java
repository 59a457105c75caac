/*
 * Exercises AnswerBoard over sixteen slot buttons set up for the word "CANE". Letter buttons go
 * onto the board through addLetter, come back through returnLetter or are fixed through
 * revealLetter, and the tests read slot visibility, return codes and getAnswerText.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnswerBoardTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Button[] slots = new Button[16];
    private AnswerBoard board;

    /**
     * Builds a key button whose text is the letter addLetter takes from it.
     */
    private Button letter(String s) {
        Button b = new Button(context);
        b.setText(s);
        return b;
    }

    @Before
    public void setUp() {
        for (int i = 0; i < 16; i++) slots[i] = new Button(context);
        board = new AnswerBoard(false, context, "", "");
        board.setupBoard("CANE", slots[0], slots[1], slots[2], slots[3], slots[4], slots[5], slots[6], slots[7],
                slots[8], slots[9], slots[10], slots[11], slots[12], slots[13], slots[14], slots[15]);
    }

    @Test
    public void lettersFillTheWordsSlotsInOrder() {
        // Only as many slots as the word has letters stay visible, here four of sixteen.
        assertEquals(View.VISIBLE, slots[3].getVisibility());
        assertEquals(View.GONE, slots[4].getVisibility());
        assertEquals(View.GONE, slots[15].getVisibility());
        Button c = letter("C");
        board.addLetter(c, 0);
        board.addLetter(letter("A"), 1);
        board.addLetter(letter("N"), 2);
        // Filling the last visible slot returns 16, and the key's text is emptied once its letter
        // is placed.
        assertEquals(16, board.addLetter(letter("E"), 3));
        assertEquals("", c.getText().toString());
        assertEquals("CANE", board.getAnswerText());
        // With every visible slot taken, a further letter is refused with -1.
        assertEquals(-1, board.addLetter(letter("X"), 4));
    }

    @Test
    public void returnedLetterGoesBackAndTheGapIsFilledNext() {
        Button c = letter("C");
        board.addLetter(c, 0);
        board.addLetter(letter("A"), 1);
        // Returning slot 0 gives back its index and puts "C" back on its key; returning the now
        // empty slot gives -1.
        assertEquals(0, board.returnLetter(0));
        assertEquals("C", c.getText().toString());
        assertEquals(-1, board.returnLetter(0));
        // The gap at slot 0 is filled before any later slot, so the answer reads "XA".
        board.addLetter(letter("X"), 5);
        assertEquals("XA", board.getAnswerText());
    }

    @Test
    public void revealedLetterIsFixedAndSkippedByThePlayer() {
        // A revealed slot is disabled, cannot be returned, and addLetter passes over it to slot 1.
        board.revealLetter('C', 0);
        assertEquals(false, slots[0].isEnabled());
        assertEquals(-1, board.returnLetter(0));
        board.addLetter(letter("A"), 1);
        assertEquals("CA", board.getAnswerText());
    }
}
