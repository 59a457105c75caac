/*
 * Turns a base size into a text size for one TextView by multiplying it with a factor chosen from
 * the asking screen's name, whether the text has a space, and an adjusted character count. The
 * count starts at the text length and is shifted by the many-groups flag and by certain words. It
 * is then checked against falling thresholds, so longer text gets a smaller factor. Every result
 * is multiplied by 1.1, and an unknown screen name gives zero.
 */
package app.core;

import android.widget.TextView;

public class TextSizer {

    // Picks a text size from the given size, the text length and the screen that shows the text.
    public static float scaleForText(double size, TextView textview, String receivedActivity, Boolean showTypeManyGroups) {
        // The text is read again from the view for every check below, so the view must already
        // hold its final text when this is called.
        int scale = textview.getText().toString().length();

        // showTypeManyGroups is a boxed Boolean, so null throws here on unboxing. With the flag
        // on, the count drops by 3, then by 5 more for text containing ZAHL or by 6 more for
        // FARBE; ZAHL wins if both appear. Example: a 20-character text containing ZAHL ends at 20
        // - 3 - 5 = 12.
        if (showTypeManyGroups) {
            scale -= 3;
            if (textview.getText().toString().contains("ZAHL")) {
                scale -= 5;
            } else if (textview.getText().toString().contains("FARBE")) {
                scale -= 6;
            }
        } else {
            // With the flag off the count is one above the length, so a 12-character text counts
            // as 13.
            scale += 1;
        }

        // Screen names must match exactly and case-sensitively; a null name throws here.
        if (receivedActivity.equals("Topics")) {
            // Spaced text takes the largest factor only when the flag is off; with the flag on it
            // goes through the length thresholds like any other text.
            if (textview.getText().toString().contains(" ") && !showTypeManyGroups) {
                size *= 0.035;
            } else {
                // Thresholds are tried from the top down and the first one the count exceeds wins.
                // Example: a count of 15 fails >16 and >15 and passes >14, giving 0.0305.
                if (scale > 16) {
                    size *= 0.027000000000000003;
                } else if (scale > 15) {
                    size *= 0.029000000000000005;
                } else if (scale > 14) {
                    size *= 0.030500000000000003;
                } else if (scale > 13) {
                    size *= 0.032;
                } else if (scale > 12) {
                    size *= 0.0335;
                } else {
                    size *= 0.035;
                }
            }
        } else if (receivedActivity.equals("Learn_Numbers")) {
            if (textview.getText().toString().contains(" ") && !showTypeManyGroups) {
                size *= 0.016;
            } else {
                // Here any count above 15 already takes the smallest factor, 0.0125, and the bands
                // end at >11.
                if (scale > 15) {
                    size *= 0.0125;
                } else if (scale > 14) {
                    size *= 0.013000000000000001;
                } else if (scale > 13) {
                    size *= 0.014;
                } else if (scale > 12) {
                    size *= 0.0145;
                } else if (scale > 11) {
                    size *= 0.015;
                } else {
                    // At a count of 11 or less the factor depends on the text itself: QUATTRO gets
                    // 0.013, CINQUE 0.015 and anything else 0.016, checked in that order.
                    if (textview.getText().toString().contains("QUATTRO")) {
                        size *= 0.013000000000000001;
                    } else if (textview.getText().toString().contains("CINQUE")) {
                        size *= 0.015;
                    } else {
                        size *= 0.016;
                    }
                }
            }
        } else if (receivedActivity.equals("Learn")) {
            if (textview.getText().toString().contains(" ") && !showTypeManyGroups) {
                size *= 0.035;
            } else {
                // Learn has one more band than Topics, so a count of 13 gives 0.032 here but
                // 0.0335 in Topics.
                if (scale > 16) {
                    size *= 0.025100000000000004;
                } else if (scale > 15) {
                    size *= 0.027000000000000003;
                } else if (scale > 14) {
                    size *= 0.029000000000000005;
                } else if (scale > 13) {
                    size *= 0.030500000000000003;
                } else if (scale > 12) {
                    size *= 0.0320;
                } else if (scale > 11) {
                    size *= 0.0335;
                } else {
                    size *= 0.035;
                }
            }
        } else if (receivedActivity.equals("Minigame_1_fragment") || receivedActivity.equals("Minigame_4_fragment")) {
            // Both fragment names in the condition above share this whole table.
            if (textview.getText().toString().contains(" ") && !showTypeManyGroups) {
                size *= 0.021;
            } else {
                if (scale > 16) {
                    size *= 0.015000000000000001;
                } else if (scale > 15) {
                    size *= 0.016;
                } else if (scale > 14) {
                    size *= 0.017;
                } else if (scale > 13) {
                    size *= 0.018000000000000002;
                } else if (scale > 12) {
                    size *= 0.019000000000000003;
                } else if (scale > 11) {
                    size *= 0.020;
                } else {
                    size *= 0.021;
                }
            }
        } else if (receivedActivity.equals("Minigame_2_fragment")) {
            if (textview.getText().toString().contains(" ") && !showTypeManyGroups) {
                size *= 0.05;
            } else {
                if (scale > 16) {
                    size *= 0.038000000000000006;
                } else if (scale > 15) {
                    size *= 0.04;
                } else if (scale > 14) {
                    size *= 0.042;
                } else if (scale > 13) {
                    size *= 0.044000000000000004;
                } else if (scale > 12) {
                    size *= 0.046;
                } else if (scale > 11) {
                    size *= 0.048;
                } else {
                    size *= 0.05;
                }
            }
        } else if (receivedActivity.equals("Minigame_3_fragment")) {
            if (textview.getText().toString().contains(" ") && !showTypeManyGroups) {
                size *= 0.023;
            } else {
                if (scale > 16) {
                    size *= 0.016;
                } else if (scale > 15) {
                    size *= 0.017;
                } else if (scale > 14) {
                    size *= 0.018;
                } else if (scale > 13) {
                    size *= 0.019;
                } else if (scale > 12) {
                    size *= 0.020;
                } else if (scale > 11) {
                    size *= 0.020999999999999998;
                } else {
                    size *= 0.023;
                }
            }
        } else {
            // Any other screen name gives 0, so 0 is returned.
            size = 0;
        }

        // size is cast to float before the multiply by 1.1. Example: base 1000 on
        // Minigame_2_fragment, flag off, text of up to 10 characters with no space: 1000 × 0.05 ×
        // 1.1 ≈ 55.
        return (float) size * 1.1F;
    }
}
