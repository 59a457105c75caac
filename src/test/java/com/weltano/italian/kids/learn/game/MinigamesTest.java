/*
 * Drives the Minigames activity under Robolectric by launching it with string extras, advancing
 * virtual time on the paused main looper, and tapping real views to play the listening ("1"),
 * memory ("4") and writing ("5") games. Views, drawables, strings and raw sounds are looked up by
 * built names through getIdentifier, so game state is read back from view tags, backgrounds and
 * the sounds the SoundPool shadow recorded. The tests write settings and read coin totals and
 * check flags in the "MisPreferencias" preferences. The end popup is taken as the application's
 * latest popup window, and the next started intent is used to check where each icon leads.
 */
package com.weltano.italian.kids.learn.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.core.GameDatabaseHelper;
import com.google.android.gms.ads.AdError;

/**
 * The three minigames Minigames hosts, started with the extras the topic popup (Topics_new) sends
 * and played through their real views up to the end popup, and the end popup's ways on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class MinigamesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The assertions on coins, per-game check flags and settings such as num_preguntas and
     * banner_inline all go through this preferences file.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
    /**
     * Reassigned by every start call, so only the most recently started activity can be paused or
     * resumed through it.
     */
    private ActivityController<Minigames> controller;

    /** Starts Minigames as Topics_new does: "type", and "num" and "minigame" as Strings. */
    private Minigames start(String type, String num, String minigame) {
        Intent intent = new Intent(app, Minigames.class);
        intent.putExtra("type", type);
        intent.putExtra("num", num);
        intent.putExtra("minigame", minigame);
        controller = Robolectric.buildActivity(Minigames.class, intent).setup();
        // The short idle lets work posted during setup run before the caller inspects views.
        idle(100);
        return controller.get();
    }

    private static void idle(long millis) {
        // idleFor moves the looper clock forward and runs every task that falls due in that span,
        // so idle(3000) runs anything posted with a delay of up to 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger's tap: it reaches the view only if it is shown, enabled and takes touches. */
    private static void touch(View view) {
        // dispatchTouchEvent on the view itself skips the visibility check a parent would make, so
        // the test asserts visibility here instead.
        assertEquals(View.VISIBLE, view.getVisibility());
        // A down followed by an up at the same point is what a clickable, enabled view treats as a
        // click; a disabled or non-clickable view ignores it.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Runs tasks that are already due, including a click the view may have posted on the up
        // event.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean shows(View image, int drawable) {
        // Drawables loaded separately are different objects, but those from the same resource
        // share a ConstantState, which is what is compared.
        return ((ImageView) image).getDrawable().getConstantState().equals(app.getDrawable(drawable).getConstantState());
    }

    private boolean hasBackground(View view, int drawable) {
        return view.getBackground().getConstantState().equals(app.getDrawable(drawable).getConstantState());
    }

    private View view(Minigames activity, String name) {
        return activity.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
    }

    private int drawable(String name) {
        return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }

    private String word(String type, Object number) {
        // The string resource is named type plus number, so word("pet", 3) reads the string named
        // pet3.
        return app.getString(app.getResources().getIdentifier(type + number, "string", app.getPackageName()));
    }

    /** The word the game spoke since the last call: the N of the raw sound type+N it played. */
    private int spokenWord(Minigames activity, String type, int num) {
        int found = 0;
        // Checks every sound from 1 to num; if several were played, the highest number wins, and 0
        // means none was played.
        for (int n = 1; n <= num; n++) {
            if (shadowOf(activity.soundPool).wasResourcePlayed(app.getResources().getIdentifier(type + n, "raw", app.getPackageName()))) {
                found = n;
            }
        }
        // Clearing the record makes the next call see only sounds played after this one.
        shadowOf(activity.soundPool).clearPlayed();
        return found;
    }

    private PopupWindow endPopup() {
        // The latest popup of the whole application is taken, so the end popup must be the newest
        // one opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the end popup opened", popup);
        assertTrue(popup.isShowing());
        return popup;
    }

    /** Taps an icon of the end popup and gives the screen started next. */
    private Intent choose(Minigames activity, int icon) {
        touch(endPopup().getContentView().findViewById(icon));
        // Every end-popup icon tested here finishes the activity before the next screen starts.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertTopicExtras(Intent next, Class<?> screen) {
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals("pet", next.getStringExtra("type"));
        assertEquals("9", next.getStringExtra("num"));
    }

    @Test
    public void listeningGameSpeaksTheWordCountsRightPicturesMarksWrongOnesAndEndsWithThePopup() {
        Minigames activity = start("pet", "9", "1");
        ProgressBar bar = activity.findViewById(R.id.pBExp);
        // With num_preguntas unset the listening goal is 10 rounds; the goal test shows it drops
        // when the setting changes.
        assertEquals(10, bar.getMax());
        for (int round = 1; round <= 10; round++) {
            // Three seconds lets the round's word be played before the sound record is read.
            idle(3000);
            int word = spokenWord(activity, "pet", 9);
            assertTrue("a word is spoken", word > 0);
            View right = null;
            View wrong = null;
            // Each of the four options carries the number of the word it pictures as its tag; the
            // one matching the spoken word is the right answer, and any other serves as the wrong
            // one.
            for (int o = 1; o <= 4; o++) {
                View option = view(activity, "opcion" + o);
                assertTrue(shows(view(activity, "opcion" + o + "_iv"), drawable("pet" + option.getTag())));
                if ((int) option.getTag() == word) right = option; else wrong = option;
            }
            // A wrong tap turns the option red, back to grey after 500 ms, and leaves the progress
            // unchanged.
            touch(wrong);
            assertTrue(hasBackground(wrong, R.drawable.shape_red_incorrect));
            idle(500);
            assertTrue(hasBackground(wrong, R.drawable.shape_square_grey));
            assertEquals(round - 1, bar.getProgress());
            touch(right);
            assertEquals(round, bar.getProgress());
            assertEquals(round + "/10", ((TextView) activity.findViewById(R.id.tvExp)).getText().toString());
            // Sounds played after the right tap are cleared so the next round's spokenWord sees
            // only its new word.
            shadowOf(activity.soundPool).clearPlayed();
        }
        // The wait lets the end of the game run, which saves the check flag named type plus game
        // plus "_check" and adds 10 coins to the starting 0.
        idle(5000);
        assertEquals(1, prefs.getInt("petlistening_check", 0));
        assertEquals(10, prefs.getInt("num_monedas", 0));
        assertEquals("10", ((TextView) activity.findViewById(R.id.tv_num_monedas)).getText().toString());
        // The end popup is checked only after a further 1100 ms.
        idle(1100);
        View listening = endPopup().getContentView().findViewById(R.id.listening);
        assertTrue(shows(listening, R.drawable.popup_minigames_new2_listening_check));
        // The writing icon restarts Minigames for the same topic with minigame "5".
        Intent next = choose(activity, R.id.writing);
        assertTopicExtras(next, Minigames.class);
        assertEquals("5", next.getStringExtra("minigame"));
    }

    @Test
    public void memoryGameKeepsMatchedPairsTurnsOthersBackAndEndsWithThePopup() {
        Minigames activity = start("pet", "9", "4");
        ProgressBar bar = activity.findViewById(R.id.pBExp);
        // The memory game holds 12 picture cards and 12 word cards, one pair per progress step.
        assertEquals(12, bar.getMax());
        for (int pair = 1; pair <= 12; pair++) {
            ImageView image = null;
            TextView match = null;
            TextView other = null;
            // Takes the first picture card still visible and clickable; matched cards are made
            // unclickable, so each pass finds an unsolved one.
            for (int i = 0; i < 12; i++) {
                View iv = view(activity, "iv" + i);
                if (image == null && iv.getVisibility() == View.VISIBLE && iv.isClickable()) image = (ImageView) iv;
            }
            for (int i = 0; i < 12; i++) {
                TextView tv = (TextView) view(activity, "tv" + i);
                if (tv.getVisibility() != View.VISIBLE || !tv.isClickable()) continue;
                // A word card matches when its tag equals the picture's tag; the last non-matching
                // card becomes the decoy.
                if (tv.getTag().equals(image.getTag())) match = tv; else other = tv;
            }
            assertTrue(shows(image, drawable("pet" + image.getTag())));
            assertTrue(match.getText().toString().endsWith(word("pet", image.getTag())));
            // On the last pair only the matching word card is left, so no mismatch is tried.
            if (other != null) {
                touch(image);
                touch(other);
                // A mismatch marks the word card red; after 500 ms the picture goes back to grey
                // and the word card to orange, with no progress.
                assertTrue(hasBackground(other, R.drawable.shape_red_incorrect));
                idle(500);
                assertTrue(hasBackground(image, R.drawable.shape_square_grey));
                assertTrue(hasBackground(other, R.drawable.shape_square_orange));
                assertEquals(pair - 1, bar.getProgress());
            }
            // The match is tapped word card first, the reverse of the mismatch order, so both
            // orders are exercised.
            touch(match);
            touch(image);
            assertEquals(pair, bar.getProgress());
            // The sixth pair gets a longer wait and no fade check; every other matched pair ends
            // at about 0.2 alpha and unclickable.
            idle(pair == 6 ? 1300 : 800);
            if (pair != 6) {
                assertEquals(0.2f, image.getAlpha(), 0.01);
                assertFalse(image.isClickable() || match.isClickable());
            }
        }
        idle(3100);
        assertEquals(1, prefs.getInt("petmemory_check", 0));
        assertEquals(10, prefs.getInt("num_monedas", 0));
        // The memory icon replays the same game, again with minigame "5" replaced by "4".
        Intent again = choose(activity, R.id.memory);
        assertTopicExtras(again, Minigames.class);
        assertEquals("4", again.getStringExtra("minigame"));
    }

    @Test
    public void writingGameTakesTheWordsLettersRefusesAWrongSpellingAndEndsWithThePopup() {
        Minigames activity = start("pet", "9", "5");
        ProgressBar bar = activity.findViewById(R.id.pBExp);
        assertEquals(10, bar.getMax());
        for (int round = 1; round <= 10; round++) {
            // One second lets the round's word be played; its string is then read by the sound's
            // number.
            idle(1000);
            String word = word("pet", spokenWord(activity, "pet", 9));
            for (int b = 1; b <= 10; b++) {
                // All ten letter buttons show exactly one letter each at the start of a round.
                assertEquals("each letter button holds a letter", 1, ((Button) view(activity, "button_letra_" + b)).getText().length());
            }
            if (round == 1) {
                // In the first round the word is first spelled backwards, a four-letter word
                // giving its letters in reverse order, and the board's first slot turns red with
                // no progress.
                spell(activity, new StringBuilder(word).reverse().toString());
                assertTrue(hasBackground(view(activity, "button_elegido_1"), R.drawable.shape_red_incorrect_minigame5));
                assertEquals(0, bar.getProgress());
                idle(500);
                // Tapping the board's letters gives them back to their buttons.
                for (int slot = 1; slot <= word.length(); slot++) touch(view(activity, "button_elegido_" + slot));
            }
            spell(activity, word);
            assertEquals(round, bar.getProgress());
            // A right spelling advances the progress by one and marks the first slot green.
            assertTrue(hasBackground(view(activity, "button_elegido_1"), R.drawable.shape_green_correct_minigame5));
            idle(1500);
        }
        idle(3500);
        assertEquals(1, prefs.getInt("petwriting_check", 0));
        assertEquals(10, prefs.getInt("num_monedas", 0));
        // The close icon leads to Topics_new with the "envio" extra set to "exam1".
        Intent topics = choose(activity, R.id.close);
        assertEquals(Topics_new.class.getName(), topics.getComponent().getClassName());
        assertEquals("exam1", topics.getStringExtra("envio"));
    }

    /** Taps, for each letter of the text, a letter button that shows it, and checks the board took it. */
    private void spell(Minigames activity, String text) {
        for (int i = 0; i < text.length(); i++) {
            String letter = String.valueOf(text.charAt(i));
            Button button = null;
            // Stops at the first of the ten buttons showing the letter, so a repeated letter uses
            // the lowest-numbered button still holding it.
            for (int b = 1; b <= 10 && button == null; b++) {
                Button candidate = (Button) view(activity, "button_letra_" + b);
                if (candidate.getText().toString().equals(letter)) button = candidate;
            }
            assertNotNull("a letter button shows " + letter, button);
            touch(button);
            // A used button is emptied and its letter lands in slot i+1, so the board fills from
            // left to right.
            assertEquals("", button.getText().toString());
            assertEquals(letter, ((TextView) view(activity, "button_elegido_" + (i + 1))).getText().toString());
        }
    }

    /** Ends the game as the hosted fragments do: last progress, the coins, then the end. */
    private Minigames finishedGame(String minigame) {
        Minigames activity = start("pet", "9", minigame);
        // Calls the activity's own hooks instead of playing, then waits 600 ms so the end popup
        // can open.
        activity.reportProgress(true, 10);
        activity.rewardCoins();
        activity.finishGame(true);
        idle(600);
        return activity;
    }

    @Test
    public void endPopupLeadsToLearnReadingAndTheExamItsStarsCallFor() {
        assertTopicExtras(choose(finishedGame("1"), R.id.learn), Learn.class);
        assertTopicExtras(choose(finishedGame("5"), R.id.reading), Minigame_2.class);
        Intent exam = choose(finishedGame("1"), R.id.exam_lineal);
        assertTopicExtras(exam, Exam.class);
        // Without stars saved for the topic, the exam is started with "diamond" false.
        assertFalse(exam.getBooleanExtra("diamond", true));

        // Opens the game database as version 2 and sets star3 for topic "pet", after which the
        // popup shows its stars view and the exam gets "diamond" true.
        SQLiteDatabase db = new GameDatabaseHelper(app, "db_LearnItalian", null, 2).getWritableDatabase();
        ContentValues threeStars = new ContentValues();
        threeStars.put("star3", 1);
        db.update("Statistics", threeStars, "topic=?", new String[] {"pet"});
        db.close();
        Minigames activity = finishedGame("4");
        assertEquals(View.VISIBLE, endPopup().getContentView().findViewById(R.id.stars).getVisibility());
        exam = choose(activity, R.id.exam_lineal);
        assertTopicExtras(exam, Exam.class);
        assertTrue(exam.getBooleanExtra("diamond", false));
    }

    @Test
    public void singleBadgePopupShowsTheGameDoneAndLeadsBackToTheTopics() {
        // With banner_inline at 3 the popup's iv_type_minigame shows the memory game's check
        // picture, and close leads back to Topics_new.
        prefs.edit().putInt("banner_inline", 3).commit();
        Minigames activity = finishedGame("4");
        idle(1100);
        assertTrue(shows(endPopup().getContentView().findViewById(R.id.iv_type_minigame), R.drawable.popup_minigames_new2_memory_check));
        assertEquals(Topics_new.class.getName(), choose(activity, R.id.close).getComponent().getClassName());
    }

    @Test
    public void anInterstitialThatFailsToShowStillLeadsOn() {
        // Each case gives the banner_inline value, the icon to tap and the screen expected after
        // the ad fails.
        Object[][] cases = {{0, R.id.reading, Minigame_2.class}, {3, R.id.close, Topics_new.class}};
        for (Object[] c : cases) {
            prefs.edit().putInt("banner_inline", (Integer) c[0]).commit();
            Minigames activity = finishedGame("1");
            // The returned object records the activity the ad was shown on and the full-screen
            // callback given to it.
            LessonScreensTest.LoadedAd ad = LessonScreensTest.adArrives(activity);
            touch(endPopup().getContentView().findViewById((Integer) c[1]));
            assertSame(activity, ad.shownOn);
            // The loading screen is shown while the ad is up and before the next screen starts.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.pantalla_loading).getVisibility());
            // Reporting a failure to show must still start the screen the tapped icon leads to.
            ad.callback.onAdFailedToShowFullScreenContent(new AdError(0, "not shown"));
            assertEquals(((Class<?>) c[2]).getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void goalFollowsTheQuestionsSetting() {
        prefs.edit().putInt("num_preguntas", 1).commit();
        // With num_preguntas 1 the listening goal is 8 and the memory goal 6; with 2 the writing
        // goal is 6, against 10, 12 and 10 when the setting is unset.
        assertEquals(8, ((ProgressBar) start("pet", "9", "1").findViewById(R.id.pBExp)).getMax());
        assertEquals(6, ((ProgressBar) start("pet", "9", "4").findViewById(R.id.pBExp)).getMax());
        prefs.edit().putInt("num_preguntas", 2).commit();
        assertEquals(6, ((ProgressBar) start("pet", "9", "5").findViewById(R.id.pBExp)).getMax());
    }

    @Test
    public void coinsCountUpToTheSavedTotalThoughPausedMeanwhileAndStopAtTheCap() {
        prefs.edit().putInt("num_monedas", 5).commit();
        Minigames activity = start("pet", "9", "1");
        activity.reportProgress(true, 10);
        activity.rewardCoins();
        // The coins are saved at once: 5 plus 10 gives 15 before any counting shows on screen.
        assertEquals(15, prefs.getInt("num_monedas", 0));
        idle(400);
        // Pausing 400 ms into the count and resuming must still bring the shown total to the saved
        // 15.
        controller.pause();
        idle(2000);
        controller.resume();
        idle(2000);
        assertEquals("15", ((TextView) activity.findViewById(R.id.tv_num_monedas)).getText().toString());
        assertTrue("the popup opens on return, the goal being reached", endPopup().isShowing());

        // Starting from 9995, a reward of 10 would go past the cap, so the saved total stays 9995.
        prefs.edit().putInt("num_monedas", 9995).commit();
        start("pet", "9", "4").rewardCoins();
        assertEquals(9995, prefs.getInt("num_monedas", 0));
    }
}
