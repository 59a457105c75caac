package app.core;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;

import com.weltano.italian.kids.learn.game.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Fills the ten letter buttons of the spelling minigame. Every letter of the word is put on one
 * button, in a shuffled position, and the buttons left over get random letters from A to Z. The
 * buttons are styled like the other controls of the current mode: the trophy colour, the diamond
 * or the yellow exam colour, or red in practice, each with the shape suffix.
 */
public class LetterGenerator {

    /**
     * The ten letters end up on b1 to b10 in this order, so this count must match the number of
     * button parameters of generate.
     */
    private static final int BUTTON_COUNT = 10;

    private static final char[] ALPHABET = {'A', 'B', 'C', 'D', 'E',
            'F', 'G', 'H', 'I', 'J',
            'K', 'L', 'M', 'N', 'O',
            'P', 'Q', 'R', 'S', 'T',
            'U', 'V', 'W', 'X', 'Y',
            'Z'};

    private boolean examMode;
    private boolean diamond;
    private Context context;
    private String trophyType;
    private String shape;

    private Random random = new Random();

    /**
     * @param trophyType "bronze", "silver" or "gold" in a trophy exam, else "" (or null)
     * @param shape      the shape suffix from the preferences ("" or "_2")
     */
    public LetterGenerator(boolean examMode, boolean diamond, Context context, String trophyType, String shape) {
        this.examMode = examMode;
        this.diamond = diamond;
        this.context = context;
        this.trophyType = trophyType;
        this.shape = shape;
    }

    /**
     * Puts one upper-case letter on each button and styles the buttons.
     *
     * @param word the word without spaces
     * @return the letters in button order (ten of them); when the word has more than ten letters,
     * the letters after the tenth follow, in the order of the word, since they have no button
     */
    public char[] generate(String word, Button b1, Button b2, Button b3, Button b4, Button b5, Button b6, Button b7, Button b8, Button b9, Button b10) {
        Button[] buttons = {b1, b2, b3, b4, b5, b6, b7, b8, b9, b10};
        // Every letter is made upper case, so the word's letters and the random fillers, which
        // come only from the A to Z table, look alike on the buttons.
        String upperWord = word.toUpperCase();

        // The first ten letters of the word, then random fillers up to ten letters, shuffled.
        ArrayList<Character> letters = new ArrayList<>();
        // A word of ten or more letters fills every button, so no random letter is added. For
        // example, a four-letter word gets six fillers.
        for (int i = 0; i < upperWord.length() && i < BUTTON_COUNT; i++) {
            letters.add(upperWord.charAt(i));
        }
        while (letters.size() < BUTTON_COUNT) {
            // Fillers are drawn with repetition and may repeat a letter of the word. An empty word
            // gives ten random letters.
            letters.add(ALPHABET[random.nextInt(ALPHABET.length)]);
        }
        Collections.shuffle(letters);

        // For example, a twelve-letter word gives extra 2 and a result of length 12, with the
        // word's eleventh and twelfth letters, unshuffled, at indexes 10 and 11.
        int extra = Math.max(0, upperWord.length() - BUTTON_COUNT);
        char[] result = new char[BUTTON_COUNT + extra];
        for (int i = 0; i < BUTTON_COUNT; i++) {
            result[i] = letters.get(i);
        }
        for (int i = 0; i < extra; i++) {
            result[BUTTON_COUNT + i] = upperWord.charAt(BUTTON_COUNT + i);
        }

        // The drawable is looked up once by name and shared by all ten buttons. If no drawable has
        // that name, getIdentifier returns 0.
        int background = context.getResources().getIdentifier("@drawable/" + getBackgroundName(), "drawable", context.getApplicationContext().getPackageName());
        int textColor = getTextColor();
        for (int i = 0; i < BUTTON_COUNT; i++) {
            buttons[i].setText(String.valueOf(result[i]));
            buttons[i].setBackgroundResource(background);
            buttons[i].setTextColor(textColor);
        }

        return result;
    }

    /**
     * Name of the button background: a trophy colour takes priority over the diamond and exam
     * variants, as in the rest of the minigame.
     */
    private String getBackgroundName() {
        if (trophyType != null && !trophyType.isEmpty()) {
            return "shape_square_" + trophyType + shape;
        } else if (examMode) {
            if (diamond) {
                return "shape_square_diamond" + shape;
            } else {
                return "shape_square_yellow" + shape;
            }
        } else {
            return "shape_square_red" + shape;
        }
    }

    /**
     * Dark text on the yellow exam colour, white text on the other colours.
     */
    @SuppressWarnings("deprecation")
    private int getTextColor() {
        // This is the same condition as the yellow branch of getBackgroundName, so dark text goes
        // only on the yellow background.
        if ((trophyType == null || trophyType.isEmpty()) && examMode && !diamond) {
            return context.getResources().getColor(R.color.black_grey);
        }
        return Color.WHITE;
    }
}
