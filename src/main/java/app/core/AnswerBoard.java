/*
 * Keeps a row of sixteen answer tiles for a word game, with each tile's state held in an int array
 * alongside its button. setupBoard binds the buttons and masks the tiles past the answer's length.
 * After that, addLetter moves a letter from a source button into the next free tile, returnLetter
 * sends it back, and revealLetter locks a hint letter into a tile. getAnswerText reads the filled
 * and revealed tiles in order, and the mark and reset methods recolour those same tiles by looking
 * up drawables by name with the shape suffix appended. firstFreeIndex is the shared cursor that
 * addLetter, returnLetter and revealLetter move as tiles change state.
 */
package app.core;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

/**
 * setupBoard or bindButtons must run before any other method that touches tiles. slotButtons
 * starts with null entries, and every tile loop dereferences it.
 */
public class AnswerBoard {

    /**
     * All four arrays below are sized from this value when the object is built. bindButtons,
     * setupBoard and hideUnusedSlots hard-code sixteen tiles, so changing this value means
     * changing them as well.
     */
    private int slotCount = 16;
    /**
     * Per-tile state codes: 0 is empty, 1 holds a letter placed by addLetter, -1 is masked by
     * hideUnusedSlots, and -2 is a hint revealed by revealLetter. The restyle, mark and read
     * methods act only on states 1 and -2.
     */
    private int[] slotStates = new int[slotCount];
    private Button[] slotButtons = new Button[slotCount];
    /**
     * For each tile in state 1, this holds the button its letter came from, and returnLetter
     * writes the letter back there. Entries are not cleared when a tile empties, so they only mean
     * something while the tile is in state 1.
     */
    private Button[] sourceButtons = new Button[slotCount];
    /**
     * Holds the letterIdx that addLetter recorded for each tile. returnLetter hands it back so the
     * caller knows which source letter was freed.
     */
    private int[] sourceIndexes = new int[slotCount];
    /**
     * Index of the tile addLetter fills next, or slotCount when no empty tile is left after it.
     * addLetter and revealLetter push it forward past non-empty tiles, and returnLetter pulls it
     * back to a freed tile below it.
     */
    private int firstFreeIndex = 0;
    private int highlightColor = 0xffd4d0d0;


    private boolean examMode;
    private String trophyType;
    /**
     * Used only to resolve drawable ids by name in the application package.
     */
    private Context context;
    /**
     * Appended to every drawable name looked up in this class, so each lookup picks the variant
     * for this value.
     */
    private String shape;

    /**
     * The Boolean exam-mode flag is unboxed on assignment, so passing null throws a
     * NullPointerException.
     */
    public AnswerBoard(Boolean examMode, Context context, String trophyType, String shape) {
        this.examMode = examMode;
        this.context = context;
        this.trophyType = trophyType;
        this.shape = shape;
        // Starts every tile empty. Java already zeroes new int arrays, so this states the starting
        // state explicitly rather than changing it.
        for(int i = 0; i < slotCount; ++i) slotStates[i] = 0;
    }

    /**
     * Puts the grey background and black text back on tiles that markCorrect or markIncorrect
     * recoloured. Revealed tiles also lose the grey text that revealLetter gave them.
     */
    public void resetTileStyles() {
        for (int i = 0; i < slotCount; i++) {
            // Only filled and revealed tiles are restyled; empty and masked ones are skipped.
            if (slotStates[i] != 1 && slotStates[i] != -2) {
                continue;
            }
            // The drawable is looked up by name, with shape appended, in the application
            // package. An unknown name gives resource id 0.
            int drawResId = context.getResources().getIdentifier("@drawable/shape_square_grey_small" + shape, "drawable", context.getApplicationContext().getPackageName());
            // Resource id 0 removes the background instead of failing, so a missing drawable for
            // this shape shows as a tile with no background.
            slotButtons[i].setBackgroundResource(drawResId);
            slotButtons[i].setTextColor(Color.BLACK);
        }
    }

    /**
     * Gives every filled and revealed tile the green drawable for the current shape and black
     * text. Empty and masked tiles are untouched, so a partly filled answer shows only its placed
     * letters in green.
     */
    public void markCorrect() {
        for(int i = 0; i < slotCount; ++i) {
            if (slotStates[i] != 1 && slotStates[i] != -2) continue;
            // The name is resolved again on every pass of the loop. With shape set to, say,
            // "_round", the lookup is for shape_green_correct_minigame5_round.
            int drawResId = context.getResources().getIdentifier("@drawable/shape_green_correct_minigame5" + shape, "drawable", context.getApplicationContext().getPackageName());
            slotButtons[i].setBackgroundResource(drawResId);
            slotButtons[i].setTextColor(Color.BLACK);
        }
    }



    /**
     * Applies the same grey background as resetTileStyles but leaves the text colour alone.
     * Revealed tiles keep their grey hint text, and filled tiles keep whatever colour they had.
     */
    public void clearHighlights() {
        for (int i = 0; i < slotCount; ++i) {
            if (slotStates[i] != 1 && slotStates[i] != -2) {
                continue;
            }
            int drawResId = context.getResources().getIdentifier("@drawable/shape_square_grey_small" + shape, "drawable", context.getApplicationContext().getPackageName());
            slotButtons[i].setBackgroundResource(drawResId);
        }
    }


    /**
     * Order matters here. bindButtons must run first because hideUnusedSlots reads slotButtons,
     * and it makes all sixteen tiles visible so hiding starts from a full row. btn1 to btn16
     * become tiles 0 to 15.
     */
    public void setupBoard(String answer, Button btn1, Button btn2, Button btn3, Button btn4, Button btn5, Button btn6, Button btn7, Button btn8, Button btn9, Button btn10, Button btn11, Button btn12, Button btn13, Button btn14, Button btn15, Button btn16) {
        bindButtons(btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn10, btn11, btn12, btn13, btn14, btn15, btn16);
        hideUnusedSlots(answer);
    }

    public int getSlotCount() {
        return slotCount;
    }

    /**
     * Builds the player's answer by appending the text of each filled or revealed tile from left
     * to right. Empty tiles add nothing, so gaps close up: tiles C, empty, T give "CT". A revealed
     * space tile, although INVISIBLE, still adds one space.
     */
    public String getAnswerText() {
        String result = "";
        for (int i = 0; i < slotCount; ++i) {
            if (slotStates[i] != 1 && slotStates[i] != -2) {
                continue;
            }
            if (slotButtons[i].getText().toString().equals(" ")) {
                result += " ";
            } else {
                result += slotButtons[i].getText().toString();
            }
        }
        return result;
    }




    /**
     * Marks all filled and revealed slots as incorrect using a red background.
     */
    public void markIncorrect() {
        int drawResId;
        for (int i = 0; i < slotCount; i++) {
            // Skip unused tiles.
            if (slotStates[i] != 1 && slotStates[i] != -2) {
                continue;
            }
            // Unlike markCorrect, this leaves the text colour unchanged, so tiles keep their
            // current text colour against the red background.
            drawResId = context.getResources().getIdentifier("@drawable/shape_red_incorrect_minigame5" + shape, "drawable", context.getApplicationContext().getPackageName());
            slotButtons[i].setBackgroundResource(drawResId);
        }
    }

    /**
     * Moves the letter in tile buttonId back to the button it came from and empties the tile. It
     * returns the letterIdx that addLetter stored, or -1 when the tile is not in state 1, so
     * revealed, masked and empty tiles are refused. An index outside 0 to 15 throws
     * ArrayIndexOutOfBoundsException.
     */
    public int returnLetter(int buttonId) {
        if(slotStates[buttonId] != 1) return -1;
        slotStates[buttonId] = 0;
        // addLetter blanked the source button, so copying the tile text back restores it; this
        // must happen before the tile text is cleared on the next line.
        sourceButtons[buttonId].setText(slotButtons[buttonId].getText().toString());
        slotButtons[buttonId].setText("");
        // Moves the cursor down to a freed tile below it. With the cursor at 5, returning tile 2
        // moves it to 2, while returning tile 7 leaves it at 5.
        if(firstFreeIndex > buttonId) firstFreeIndex = buttonId;
        return sourceIndexes[buttonId];
    }


    /**
     * Hides (GONE) all slots beyond the length of the answer and marks them as masked.
     *
     * @param answer The answer for the current round.
     */
    public void hideUnusedSlots(String answer) {
        // Each branch masks tiles answer.length() to 15 and resets the cursor to tile 0, which no
        // branch masks. A length of 0, or of 16 or more, matches no branch and changes nothing,
        // and a null answer throws NullPointerException. Tiles below the length keep whatever
        // state they already had.
        if (answer.length() == 1) { // 1 letter words
            slotStates[1] = -1;
            slotStates[2] = -1;
            slotStates[3] = -1;
            slotStates[4] = -1;
            slotStates[5] = -1;
            slotStates[6] = -1;
            slotStates[7] = -1;

            slotButtons[1].setVisibility(View.GONE);
            slotButtons[2].setVisibility(View.GONE);
            slotButtons[3].setVisibility(View.GONE);
            slotButtons[4].setVisibility(View.GONE);
            slotButtons[5].setVisibility(View.GONE);
            slotButtons[6].setVisibility(View.GONE);
            slotButtons[7].setVisibility(View.GONE);

            slotStates[8] = -1;
            slotStates[9] = -1;
            slotStates[10] = -1;
            slotStates[11] = -1;
            slotStates[12] = -1;
            slotStates[13] = -1;
            slotStates[14] = -1;
            slotStates[15] = -1;

            slotButtons[8].setVisibility(View.GONE);
            slotButtons[9].setVisibility(View.GONE);
            slotButtons[10].setVisibility(View.GONE);
            slotButtons[11].setVisibility(View.GONE);
            slotButtons[12].setVisibility(View.GONE);
            slotButtons[13].setVisibility(View.GONE);
            slotButtons[14].setVisibility(View.GONE);
            slotButtons[15].setVisibility(View.GONE);

            firstFreeIndex = 0;

        } else if (answer.length() == 2) { // 2 letter words
            slotStates[2] = -1;
            slotStates[3] = -1;
            slotStates[4] = -1;
            slotStates[5] = -1;
            slotStates[6] = -1;
            slotStates[7] = -1;

            slotButtons[2].setVisibility(View.GONE);
            slotButtons[3].setVisibility(View.GONE);
            slotButtons[4].setVisibility(View.GONE);
            slotButtons[5].setVisibility(View.GONE);
            slotButtons[6].setVisibility(View.GONE);
            slotButtons[7].setVisibility(View.GONE);

            slotStates[8] = -1;
            slotStates[9] = -1;
            slotStates[10] = -1;
            slotStates[11] = -1;
            slotStates[12] = -1;
            slotStates[13] = -1;
            slotStates[14] = -1;
            slotStates[15] = -1;

            slotButtons[8].setVisibility(View.GONE);
            slotButtons[9].setVisibility(View.GONE);
            slotButtons[10].setVisibility(View.GONE);
            slotButtons[11].setVisibility(View.GONE);
            slotButtons[12].setVisibility(View.GONE);
            slotButtons[13].setVisibility(View.GONE);
            slotButtons[14].setVisibility(View.GONE);
            slotButtons[15].setVisibility(View.GONE);

            firstFreeIndex = 0;

        } else if (answer.length() == 3) { // 3 letter words
            slotStates[3] = -1;
            slotStates[4] = -1;
            slotStates[5] = -1;
            slotStates[6] = -1;
            slotStates[7] = -1;

            slotButtons[3].setVisibility(View.GONE);
            slotButtons[4].setVisibility(View.GONE);
            slotButtons[5].setVisibility(View.GONE);
            slotButtons[6].setVisibility(View.GONE);
            slotButtons[7].setVisibility(View.GONE);

            slotStates[8] = -1;
            slotStates[9] = -1;
            slotStates[10] = -1;
            slotStates[11] = -1;
            slotStates[12] = -1;
            slotStates[13] = -1;
            slotStates[14] = -1;
            slotStates[15] = -1;

            slotButtons[8].setVisibility(View.GONE);
            slotButtons[9].setVisibility(View.GONE);
            slotButtons[10].setVisibility(View.GONE);
            slotButtons[11].setVisibility(View.GONE);
            slotButtons[12].setVisibility(View.GONE);
            slotButtons[13].setVisibility(View.GONE);
            slotButtons[14].setVisibility(View.GONE);
            slotButtons[15].setVisibility(View.GONE);

            firstFreeIndex = 0;

        } else if (answer.length() == 4) { // 4 letter words
            slotStates[4] = -1;
            slotStates[5] = -1;
            slotStates[6] = -1;
            slotStates[7] = -1;

            slotButtons[4].setVisibility(View.GONE);
            slotButtons[5].setVisibility(View.GONE);
            slotButtons[6].setVisibility(View.GONE);
            slotButtons[7].setVisibility(View.GONE);

            slotStates[8] = -1;
            slotStates[9] = -1;
            slotStates[10] = -1;
            slotStates[11] = -1;
            slotStates[12] = -1;
            slotStates[13] = -1;
            slotStates[14] = -1;
            slotStates[15] = -1;

            slotButtons[8].setVisibility(View.GONE);
            slotButtons[9].setVisibility(View.GONE);
            slotButtons[10].setVisibility(View.GONE);
            slotButtons[11].setVisibility(View.GONE);
            slotButtons[12].setVisibility(View.GONE);
            slotButtons[13].setVisibility(View.GONE);
            slotButtons[14].setVisibility(View.GONE);
            slotButtons[15].setVisibility(View.GONE);

            firstFreeIndex = 0;

        } else if (answer.length() == 5) { // 5 letter words
            slotStates[5] = -1;
            slotStates[6] = -1;
            slotStates[7] = -1;

            slotButtons[5].setVisibility(View.GONE);
            slotButtons[6].setVisibility(View.GONE);
            slotButtons[7].setVisibility(View.GONE);

            slotStates[8] = -1;
            slotStates[9] = -1;
            slotStates[10] = -1;
            slotStates[11] = -1;
            slotStates[12] = -1;
            slotStates[13] = -1;
            slotStates[14] = -1;
            slotStates[15] = -1;

            slotButtons[8].setVisibility(View.GONE);
            slotButtons[9].setVisibility(View.GONE);
            slotButtons[10].setVisibility(View.GONE);
            slotButtons[11].setVisibility(View.GONE);
            slotButtons[12].setVisibility(View.GONE);
            slotButtons[13].setVisibility(View.GONE);
            slotButtons[14].setVisibility(View.GONE);
            slotButtons[15].setVisibility(View.GONE);

            firstFreeIndex = 0;

        } else if (answer.length() == 6) { // 6 letter words
            slotStates[6] = -1;
            slotStates[7] = -1;

            slotButtons[6].setVisibility(View.GONE);
            slotButtons[7].setVisibility(View.GONE);

            slotStates[8] = -1;
            slotStates[9] = -1;
            slotStates[10] = -1;
            slotStates[11] = -1;
            slotStates[12] = -1;
            slotStates[13] = -1;
            slotStates[14] = -1;
            slotStates[15] = -1;

            slotButtons[8].setVisibility(View.GONE);
            slotButtons[9].setVisibility(View.GONE);
            slotButtons[10].setVisibility(View.GONE);
            slotButtons[11].setVisibility(View.GONE);
            slotButtons[12].setVisibility(View.GONE);
            slotButtons[13].setVisibility(View.GONE);
            slotButtons[14].setVisibility(View.GONE);
            slotButtons[15].setVisibility(View.GONE);

            firstFreeIndex = 0;

        } else if (answer.length() == 7) { // 7 letter words
            slotStates[7] = -1;

            slotButtons[7].setVisibility(View.GONE);

            slotStates[8] = -1;
            slotStates[9] = -1;
            slotStates[10] = -1;
            slotStates[11] = -1;
            slotStates[12] = -1;
            slotStates[13] = -1;
            slotStates[14] = -1;
            slotStates[15] = -1;

            slotButtons[8].setVisibility(View.GONE);
            slotButtons[9].setVisibility(View.GONE);
            slotButtons[10].setVisibility(View.GONE);
            slotButtons[11].setVisibility(View.GONE);
            slotButtons[12].setVisibility(View.GONE);
            slotButtons[13].setVisibility(View.GONE);
            slotButtons[14].setVisibility(View.GONE);
            slotButtons[15].setVisibility(View.GONE);

            firstFreeIndex = 0;

        } else if (answer.length() == 8) { // 8 letter words
            slotStates[8] = -1;
            slotStates[9] = -1;
            slotStates[10] = -1;
            slotStates[11] = -1;
            slotStates[12] = -1;
            slotStates[13] = -1;
            slotStates[14] = -1;
            slotStates[15] = -1;

            slotButtons[8].setVisibility(View.GONE);
            slotButtons[9].setVisibility(View.GONE);
            slotButtons[10].setVisibility(View.GONE);
            slotButtons[11].setVisibility(View.GONE);
            slotButtons[12].setVisibility(View.GONE);
            slotButtons[13].setVisibility(View.GONE);
            slotButtons[14].setVisibility(View.GONE);
            slotButtons[15].setVisibility(View.GONE);

            firstFreeIndex = 0;

        } else if (answer.length() == 9) { // 9 letter words
            slotStates[9] = -1;
            slotStates[10] = -1;
            slotStates[11] = -1;
            slotStates[12] = -1;
            slotStates[13] = -1;
            slotStates[14] = -1;
            slotStates[15] = -1;

            slotButtons[9].setVisibility(View.GONE);
            slotButtons[10].setVisibility(View.GONE);
            slotButtons[11].setVisibility(View.GONE);
            slotButtons[12].setVisibility(View.GONE);
            slotButtons[13].setVisibility(View.GONE);
            slotButtons[14].setVisibility(View.GONE);
            slotButtons[15].setVisibility(View.GONE);

            firstFreeIndex = 0;

        } else if (answer.length() == 10) { // 10 letter words
            slotStates[10] = -1;
            slotStates[11] = -1;
            slotStates[12] = -1;
            slotStates[13] = -1;
            slotStates[14] = -1;
            slotStates[15] = -1;

            slotButtons[10].setVisibility(View.GONE);
            slotButtons[11].setVisibility(View.GONE);
            slotButtons[12].setVisibility(View.GONE);
            slotButtons[13].setVisibility(View.GONE);
            slotButtons[14].setVisibility(View.GONE);
            slotButtons[15].setVisibility(View.GONE);

            firstFreeIndex = 0;

        } else if (answer.length() == 11) { // 11 letter words
            slotStates[11] = -1;
            slotStates[12] = -1;
            slotStates[13] = -1;
            slotStates[14] = -1;
            slotStates[15] = -1;

            slotButtons[11].setVisibility(View.GONE);
            slotButtons[12].setVisibility(View.GONE);
            slotButtons[13].setVisibility(View.GONE);
            slotButtons[14].setVisibility(View.GONE);
            slotButtons[15].setVisibility(View.GONE);

            firstFreeIndex = 0;

        } else if (answer.length() == 12) { // 12 letter words
            slotStates[12] = -1;
            slotStates[13] = -1;
            slotStates[14] = -1;
            slotStates[15] = -1;

            slotButtons[12].setVisibility(View.GONE);
            slotButtons[13].setVisibility(View.GONE);
            slotButtons[14].setVisibility(View.GONE);
            slotButtons[15].setVisibility(View.GONE);

            firstFreeIndex = 0;

        } else if (answer.length() == 13) { // 13 letter words
            slotStates[13] = -1;
            slotStates[14] = -1;
            slotStates[15] = -1;

            slotButtons[13].setVisibility(View.GONE);
            slotButtons[14].setVisibility(View.GONE);
            slotButtons[15].setVisibility(View.GONE);

            firstFreeIndex = 0;

        } else if (answer.length() == 14) { // 14 letter words
            slotStates[14] = -1;
            slotStates[15] = -1;

            slotButtons[14].setVisibility(View.GONE);
            slotButtons[15].setVisibility(View.GONE);

            firstFreeIndex = 0;

        } else if (answer.length() == 15) { // 15 letter words
            slotStates[15] = -1;
            slotButtons[15].setVisibility(View.GONE);

            firstFreeIndex = 0;
        }
    }

    /**
     * Locks currentChar into the tile reached after counting letterCount unmasked tiles, as a
     * disabled grey hint in state -2. The scan counts tiles not in state -1. With tile 1 masked
     * and letterCount 2, it counts tiles 0 and 2 and lands on tile 3; letterCount 0 lands on tile
     * 0.
     */
    public void revealLetter(char currentChar, int letterCount) {

        // Find the slot after the first letterCount slots that are not masked.
        int idx = 0;
        int counted = 0;
        while (idx < slotCount && counted != letterCount) {
            if (slotStates[idx] != -1) ++counted;
            ++idx;
        }
        // idx reaches slotCount when the row ends before letterCount unmasked tiles are counted,
        // for example letterCount 16 with no tile masked. In that case nothing is changed.
        if(idx == slotCount) return;
        slotStates[idx] = -2;
        // If the hint takes the tile addLetter would fill next, the cursor moves on to the next
        // empty tile, or to slotCount if none is left.
        if(firstFreeIndex == idx) {
            while(++firstFreeIndex < slotCount && slotStates[firstFreeIndex] != 0) continue;
        }
        slotButtons[idx].setText(currentChar + "");
        // A disabled button does not respond to clicks, and returnLetter refuses state -2 in any
        // case.
        slotButtons[idx].setEnabled(false);
        slotButtons[idx].setTextColor(Color.parseColor("#8f8f8f"));

        // A space hint is hidden with INVISIBLE rather than GONE, so it keeps its width in the row
        // and still counts in getAnswerText.
        if (slotButtons[idx].getText().toString().equals(" ")){
            slotButtons[idx].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Places btn's text in the current free tile, blanks btn, and records btn and letterIdx for
     * returnLetter. It returns the cursor after advancing, which is slotCount once the row is
     * full, or -1 when no tile was free on entry. For example, with tile 1 filled and tile 2
     * revealed, a letter placed at 0 returns 3.
     */
    public int addLetter(Button btn, int letterIdx) {

        if(firstFreeIndex < slotCount) {
            slotStates[firstFreeIndex] = 1;
            slotButtons[firstFreeIndex].setText(btn.getText().toString());
            sourceButtons[firstFreeIndex] = btn;
            btn.setText("");
            sourceIndexes[firstFreeIndex] = letterIdx;

            // The do-while always steps over the tile just filled before checking states. Masked
            // tiles are skipped as well, so once only masked tiles remain the cursor ends at
            // slotCount.
            do {
                ++firstFreeIndex;
            } while(firstFreeIndex < slotCount && slotStates[firstFreeIndex] != 0);



            return firstFreeIndex;
        }

        return -1;
    }



    /**
     * Binds the sixteen slot buttons, makes them visible and gives them
     * the grey default background.
     */
    public void bindButtons(Button btn1, Button btn2, Button btn3, Button btn4, Button btn5, Button btn6, Button btn7, Button btn8, Button btn9, Button btn10, Button btn11, Button btn12, Button btn13, Button btn14, Button btn15, Button btn16) {

        // Parameter order fixes tile order: btn1 is tile 0 and btn16 is tile 15. getAnswerText
        // reads tiles in this order, and hideUnusedSlots masks from the end of it.
        slotButtons[0] = btn1;
        slotButtons[1] = btn2;
        slotButtons[2] = btn3;
        slotButtons[3] = btn4;
        slotButtons[4] = btn5;
        slotButtons[5] = btn6;
        slotButtons[6] = btn7;
        slotButtons[7] = btn8;
        slotButtons[8] = btn9;
        slotButtons[9] = btn10;
        slotButtons[10] = btn11;
        slotButtons[11] = btn12;
        slotButtons[12] = btn13;
        slotButtons[13] = btn14;
        slotButtons[14] = btn15;
        slotButtons[15] = btn16;

        // Visibility is reset on every tile so that GONE left over from a shorter answer is
        // undone. Tile states are not reset here.
        btn1.setVisibility(View.VISIBLE);
        slotButtons[1].setVisibility(View.VISIBLE);
        slotButtons[2].setVisibility(View.VISIBLE);
        slotButtons[3].setVisibility(View.VISIBLE);
        slotButtons[4].setVisibility(View.VISIBLE);
        slotButtons[5].setVisibility(View.VISIBLE);
        slotButtons[6].setVisibility(View.VISIBLE);
        slotButtons[7].setVisibility(View.VISIBLE);
        slotButtons[8].setVisibility(View.VISIBLE);
        slotButtons[9].setVisibility(View.VISIBLE);
        slotButtons[10].setVisibility(View.VISIBLE);
        slotButtons[11].setVisibility(View.VISIBLE);
        slotButtons[12].setVisibility(View.VISIBLE);
        slotButtons[13].setVisibility(View.VISIBLE);
        slotButtons[14].setVisibility(View.VISIBLE);
        slotButtons[15].setVisibility(View.VISIBLE);

        for (int i = 0; i < slotButtons.length; ++i) {
                // The grey drawable goes on every tile, masked ones included, before any letter is
                // placed.
                int drawResId = context.getResources().getIdentifier("@drawable/shape_square_grey_small" + shape, "drawable", context.getApplicationContext().getPackageName());
                slotButtons[i].setBackgroundResource(drawResId);
        }
    }
}
