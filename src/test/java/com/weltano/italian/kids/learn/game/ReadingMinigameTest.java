/*
 * Drives the reading game (Minigame_2) under Robolectric the way a player would. Each test starts
 * the activity with the topic and word-count extras, moves the paused main looper forward by set
 * amounts of virtual time, and taps the real option views of whichever question fragment sits in
 * fl_fragment_dinamico. The helpers build on each other: waitForOptions polls until a question's
 * options are enabled, option finds the right or wrong view by comparing each tag with the
 * fragment's num_word argument, and waitForNext waits for a new fragment to replace the old one.
 * playToEnd and playToPopup use these to reach the end-of-game choice popup, whose buttons later
 * tests click. Settings reach the game through the MisPreferencias file, and star counts through
 * the Statistics table.
 */
package com.weltano.italian.kids.learn.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.core.GameDatabaseHelper;
import app.core.MinigameFragment;
import app.core.MinigameThreeFragment;
import com.google.android.gms.ads.AdError;

/**
 * The reading minigame (Minigame_2 alternating MinigameFragment and MinigameThreeFragment), started
 * as Topics_new starts it, played with taps on the real option views to its choice popup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ReadingMinigameTest {
    /**
     * The game reads the same MisPreferencias file, so a test must write its settings before
     * start() for the new activity to see them on creation.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
    /**
     * Kept so a test can pause and resume the running activity; each startWith replaces both the
     * controller and game.
     */
    private ActivityController<Minigame_2> controller;
    private Minigame_2 game;

    /** Starts the game as Topics_new does: the topic key and its word count, both as Strings. */
    private void start(String topic, String num) {
        // Both extras are passed as Strings, as Topics_new passes them; the reading-again test
        // shows the question fragment later holds num as the int 15.
        Intent intent = new Intent(app, Minigame_2.class);
        intent.putExtra("type", topic);
        intent.putExtra("num", num);
        startWith(intent);
    }

    private void startWith(Intent intent) {
        // setup() runs create, start, resume and the first layout, so question() and the header
        // views can be read straight after this call.
        controller = Robolectric.buildActivity(Minigame_2.class, intent).setup();
        game = controller.get();
    }

    private static void idle(long ms) {
        // The main looper is paused, so posted callbacks and animations only advance when this
        // runs them for the given span of virtual time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private int res(String name, String type) {
        // getIdentifier returns 0 for an unknown name, so a wrong name shows up as a failed id
        // comparison, or as an exception in word().
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    private String word(String name) {
        return app.getString(res(name, "string"));
    }

    private static int resOf(Drawable drawable) {
        // The resource id the drawable was inflated from, which lets pictures and backgrounds be
        // compared by id instead of by pixels.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private Fragment question() {
        // A new fragment instance fills the container for each question, so callers compare
        // fragments by identity to tell when the question has changed.
        return game.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_dinamico);
    }

    private static int wordOf(Fragment f) {
        // num_word is the index of the word the question asks for; the option views carry word
        // indices in their tags, so the two can be compared.
        return f.getArguments().getInt("num_word");
    }

    private static View[] options(Fragment f) {
        // Picture questions (MinigameFragment) use opcion1..4, each a ViewGroup with the image as
        // its first child; any other fragment type is looked up by the text ids tv_opcion1..4.
        int[] ids = f instanceof MinigameFragment
                ? new int[]{R.id.opcion1, R.id.opcion2, R.id.opcion3, R.id.opcion4}
                : new int[]{R.id.tv_opcion1, R.id.tv_opcion2, R.id.tv_opcion3, R.id.tv_opcion4};
        View[] views = new View[4];
        for (int i = 0; i < 4; i++) views[i] = f.getView().findViewById(ids[i]);
        return views;
    }

    private static View option(Fragment f, boolean right) {
        for (View v : options(f)) {
            // The tag is unboxed and compared with num_word, and the first option whose match
            // result equals `right` is returned. Example: with num_word 3 and tags 7, 3, 1, 9,
            // right=true returns the second view and right=false returns the first.
            if (((Integer) v.getTag() == wordOf(f)) == right) return v;
        }
        // Reached when no option carries the asked word (right=true) or every option does
        // (right=false).
        throw new AssertionError("no such option");
    }

    /** A finger down on the view: the options answer to ACTION_DOWN only. */
    private static void tap(View v) {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, at (1,1) inside the view, because the options act on
        // ACTION_DOWN alone.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /** Waits for the question's entry animation, after which its options take taps. */
    private static void waitForOptions(Fragment f) {
        // At most 40 steps of 50 ms, that is 2 s of virtual time; the first option is taken to
        // stand for all four.
        for (int i = 0; i < 40 && !options(f)[0].isEnabled(); i++) idle(50);
        assertTrue(options(f)[0].isEnabled());
    }

    private Fragment waitForNext(Fragment f) {
        // 1900 ms covers most of the delay before the next question. Up to twenty further 50 ms
        // steps then wait until a different fragment instance fills the container.
        idle(1900);
        for (int i = 0; i < 20 && question() == f; i++) idle(50);
        assertNotEquals(f, question());
        return question();
    }

    private String progress() {
        // The progress text has the form "answered/total", for example "0/6" at the start of a
        // six-question game.
        return ((TextView) game.findViewById(R.id.tvExp)).getText().toString();
    }

    /** Answers every question right until the last one is answered. */
    private void playToEnd() {
        Fragment f = question();
        while (true) {
            waitForOptions(f);
            tap(option(f, true));
            // "6/6" splits into equal halves, so the loop stops right after the last right answer
            // instead of waiting for a next question that never comes.
            String[] p = progress().split("/");
            if (p[0].equals(p[1])) return;
            f = waitForNext(f);
        }
    }

    /** Plays six questions and waits for the choice popup. */
    private PopupWindow playToPopup(String topic, String num) {
        // As the tests show, num_preguntas 2 gives six questions, 1 gives eight, and no value
        // gives ten.
        prefs.edit().putInt("num_preguntas", 2).commit();
        start(topic, num);
        playToEnd();
        // Long enough for the end-of-game sequence after the last answer to bring up the choice
        // popup.
        idle(4200);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        return popup;
    }

    private void setStars(String topic, int star3) {
        // Opens the database under the same name and version the app uses; star1 and star2 are
        // always set to 1 and only star3 varies.
        SQLiteDatabase db = new GameDatabaseHelper(app, "db_LearnItalian", null, 2).getWritableDatabase();
        db.execSQL("UPDATE Statistics SET star1=1, star2=1, star3=? WHERE topic=?", new Object[]{star3, topic});
        db.close();
    }

    private static void assertOpens(Class<?> screen, String topic, String num, Intent next) {
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(topic, next.getStringExtra("type"));
        assertEquals(num, next.getStringExtra("num"));
    }

    private Intent choose(PopupWindow popup, int id) {
        // performClick returns true only when the view has a click listener. The 100 ms idle lets
        // the popup close and the activity finish, and getNextStartedActivity takes the started
        // intent off Robolectric's queue.
        assertTrue(popup.getContentView().findViewById(id).performClick());
        idle(100);
        assertFalse(popup.isShowing());
        assertTrue(game.isFinishing());
        return shadowOf(game).getNextStartedActivity();
    }

    // Job 1

    @Test
    public void questionsShowTheirWordOrPictureAndRightChoicesLeadToCoinsAndTheReadingCheck() {
        // Starting with 20 coins, the six right answers end the run at 30 coins, a gain of 10.
        prefs.edit().putInt("num_preguntas", 2).putInt("num_monedas", 20).commit();
        start("color", "15");
        // The header shows the topic's first word with its article, joined by one space.
        assertEquals(word("color0_art") + " " + word("color0"),
                ((TextView) game.findViewById(R.id.tv_head)).getText().toString());
        assertEquals("0/6", progress());
        Set<Integer> asked = new HashSet<>();
        Fragment f = question();
        for (int q = 0; q < 6; q++) {
            int n = wordOf(f);
            // add returns false on a repeat, so this fails if any word is asked twice in one game.
            assertTrue(asked.add(n));
            // Question types alternate: even-numbered questions are picture choices, odd-numbered
            // ones are word choices.
            assertEquals(q % 2 == 0 ? MinigameFragment.class : MinigameThreeFragment.class, f.getClass());
            waitForOptions(f);
            Set<Integer> offered = new HashSet<>();
            for (View o : options(f)) {
                int tag = (Integer) o.getTag();
                offered.add(tag);
                if (f instanceof MinigameFragment) {
                    // a picture for each option, the word above them
                    ImageView picture = (ImageView) ((ViewGroup) o).getChildAt(0);
                    assertEquals(res("color" + tag, "drawable"), resOf(picture.getDrawable()));
                } else {
                    assertEquals(word("color" + tag + "_art") + "\n" + word("color" + tag),
                            ((TextView) o).getText().toString());
                }
            }
            // Four distinct tags, one of which is the asked word, so the options are the answer
            // and three different distractors.
            assertEquals(4, offered.size());
            assertTrue(offered.contains(n));
            if (f instanceof MinigameFragment) {
                assertEquals(word("color" + n + "_art") + "\n" + word("color" + n),
                        ((TextView) f.getView().findViewById(R.id.tv_word)).getText().toString());
            } else {
                ImageView picture = f.getView().findViewById(R.id.iv_word);
                assertEquals(res("color" + n, "drawable"), resOf(picture.getDrawable()));
            }
            // A wrong tap is tried only on the first two questions, which covers one question of
            // each fragment type.
            if (q < 2) {
                // a wrong choice is marked and sounds wrong, and the same question stays
                View wrong = option(f, false);
                tap(wrong);
                idle(50);
                assertEquals(res("shape_red_incorrect", "drawable"),
                        resOf(wrong.getBackground()));
                assertTrue(shadowOf(game.soundPool).wasResourcePlayed(R.raw.no_no));
                // Clearing the record means the next wasResourcePlayed check sees only the sound
                // of the right answer.
                shadowOf(game.soundPool).clearPlayed();
                idle(600);
                assertTrue(wrong.isEnabled());
                assertSame(f, question());
                assertEquals(q + "/6", progress());
            }
            tap(option(f, true));
            idle(300);
            // The right answer plays the raw sound with the same name as the word, for example
            // color4 for word 4.
            assertTrue(shadowOf(game.soundPool).wasResourcePlayed(res("color" + n, "raw")));
            assertEquals((q + 1) + "/6", progress());
            if (q < 5) f = waitForNext(f);
        }
        // The reading-check flag is already stored right after the last answer, before the coins
        // are paid.
        assertEquals(1, prefs.getInt("colorreading_check", 0));
        // After 3300 ms the ten coins are both stored and shown in the header.
        idle(3300);
        assertEquals(30, prefs.getInt("num_monedas", 0));
        assertEquals("30", ((TextView) game.findViewById(R.id.tv_num_monedas)).getText().toString());
        idle(1500);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(res("popup_minigames_new2_reading_check", "drawable"),
                resOf(((ImageView) popup.getContentView().findViewById(R.id.reading)).getDrawable()));
        // Showing the popup adds no further coins.
        assertEquals(30, prefs.getInt("num_monedas", 0));
    }

    @Test
    public void theQuestionCountFollowsTheNumPreguntasSetting() {
        start("color", "15");
        assertEquals("0/10", progress());
        assertEquals(10, ((ProgressBar) game.findViewById(R.id.pBExp)).getMax());
        prefs.edit().putInt("num_preguntas", 1).commit();
        start("color", "15");
        assertEquals("0/8", progress());
    }

    @Test
    public void withArticlesOffTheHeaderWordsAndChoicesShowNoArticle() {
        // With articles off, the header, the asked word and the text options all show the bare
        // word, with no newline.
        prefs.edit().putBoolean("mostrar_articulos", false).commit();
        start("color", "15");
        assertEquals(word("color0"), ((TextView) game.findViewById(R.id.tv_head)).getText().toString());
        Fragment f = question();
        waitForOptions(f);
        assertEquals(word("color" + wordOf(f)),
                ((TextView) f.getView().findViewById(R.id.tv_word)).getText().toString());
        tap(option(f, true));
        f = waitForNext(f);
        for (View o : options(f)) {
            assertEquals(word("color" + o.getTag()), ((TextView) o).getText().toString());
        }
    }

    @Test
    public void aQuestionOrPopupDueWhilePausedComesOnResume() {
        // Pausing right after a right answer holds the next question: 3000 ms passes with the same
        // fragment, and the question only arrives after resume.
        prefs.edit().putInt("num_preguntas", 2).commit();
        start("color", "15");
        Fragment first = question();
        waitForOptions(first);
        tap(option(first, true));
        controller.pause();
        idle(3000);
        assertSame(first, question());
        controller.resume();
        Fragment next = waitForNext(first);
        assertTrue(next instanceof MinigameThreeFragment);
        assertNotEquals(wordOf(first), wordOf(next));

        playToEnd();
        idle(3300);
        // Pausing in the gap between the coin payout and the popup holds the popup back too; a
        // null latest popup means none was shown at any point, and resume brings it up.
        controller.pause();
        idle(1500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        controller.resume();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void optionsComeOnAfterAPauseDuringTheWordsEntry() {
        // A pause during the first question's entry must not leave its options disabled once the
        // activity resumes.
        start("color", "15");
        controller.pause();
        idle(1000);
        controller.resume();
        waitForOptions(question());
    }

    @Test
    public void homeAndBackLeaveForTopicsOnlyOnce() {
        start("color", "15");
        game.findViewById(R.id.home).performClick();
        // The first start is consumed here, so the null after back pressed means back started
        // nothing further.
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(Topics_new.class.getName(), next.getComponent().getClassName());
        assertEquals("exam1", next.getStringExtra("envio"));
        game.onBackPressed();
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    // Job 2

    @Test
    public void withNoAdFillClosingThePopupGoesStraightToTopics() {
        // With popup variant 3 and no ad loaded, close goes straight to Topics_new with envio
        // exam1, and the loading screen never appears.
        prefs.edit().putInt("banner_inline", 3).commit();
        PopupWindow popup = playToPopup("color", "15");
        assertNotNull(popup.getContentView().findViewById(R.id.iv_type_minigame));
        Intent next = choose(popup, R.id.close);
        assertEquals(Topics_new.class.getName(), next.getComponent().getClassName());
        assertEquals("exam1", next.getStringExtra("envio"));
        assertEquals(View.GONE, game.findViewById(R.id.pantalla_loading).getVisibility());
    }

    @Test
    public void anInterstitialThatFailsToShowStillLeavesForTopics() {
        // Both popup variants run in one test; each playToPopup starts a fresh game, which
        // replaces game and controller.
        for (int variant : new int[]{0, 3}) {
            prefs.edit().putInt("banner_inline", variant).commit();
            PopupWindow popup = playToPopup("color", "15");
            // The LessonScreensTest helper hands the game a loaded ad. The test expects close to
            // show that ad on this activity with the loading screen visible, and a failure to show
            // it to still start Topics_new.
            LessonScreensTest.LoadedAd ad = LessonScreensTest.adArrives(game);
            assertTrue(popup.getContentView().findViewById(R.id.close).performClick());
            assertSame(game, ad.shownOn);
            assertEquals(View.VISIBLE, game.findViewById(R.id.pantalla_loading).getVisibility());
            ad.callback.onAdFailedToShowFullScreenContent(new AdError(0, "not shown"));
            assertEquals(Topics_new.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void choosingReadingAgainStartsANewGameOfTheSameTopic() {
        prefs.edit().putInt("banner_inline", 2).commit(); // the popup with an inline banner slot
        PopupWindow popup = playToPopup("color", "15");
        assertNotNull(popup.getContentView().findViewById(R.id.ad_view_container_bannerinline));
        Intent next = choose(popup, R.id.reading);
        assertOpens(Minigame_2.class, "color", "15", next);
        // The returned intent is launched as a new game; num_preguntas is still 2, so it shows
        // 0/6, and its question carries the same topic with num as the int 15.
        startWith(next);
        assertEquals("0/6", progress());
        assertEquals("color", question().getArguments().getString("type"));
        assertEquals(15, question().getArguments().getInt("num"));
    }

    @Test
    public void learnAndMinigameChoicesOpenTheirScreensWithTheExtrasTheyRead() {
        assertOpens(Learn.class, "color", "15", choose(playToPopup("color", "15"), R.id.learn));
        // letter_ has its own learning screen, Learn_Abc, with 26 words.
        assertOpens(Learn_Abc.class, "letter_", "26", choose(playToPopup("letter_", "26"), R.id.learn));
        Intent next = choose(playToPopup("color", "15"), R.id.listening);
        assertOpens(Minigames.class, "color", "15", next);
        // The listening choice opens Minigames with the minigame extra "1".
        assertEquals("1", next.getStringExtra("minigame"));
    }

    @Test
    public void examChoicesFollowTheTopicsStars() {
        PopupWindow popup = playToPopup("color", "15");
        // With no stars stored, the star icon is hidden and the exam is the plain one (diamond
        // false).
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.stars).getVisibility());
        Intent next = choose(popup, R.id.exam_lineal);
        assertOpens(Exam.class, "color", "15", next);
        assertFalse(next.getBooleanExtra("diamond", true));

        // Once star3 is set for the topic, the exam choice becomes the diamond exam. The star icon
        // then replays the plain exam and also passes 3stars true.
        setStars("color", 1);
        next = choose(playToPopup("color", "15"), R.id.exam_lineal);
        assertOpens(Exam.class, "color", "15", next);
        assertTrue(next.getBooleanExtra("diamond", false));

        next = choose(playToPopup("color", "15"), R.id.stars);
        assertOpens(Exam.class, "color", "15", next);
        assertFalse(next.getBooleanExtra("diamond", true));
        assertTrue(next.getBooleanExtra("3stars", false));
    }

    // Job 3

    @Test
    public void wrongPicksInAnExamReachTheExamThroughSetVisible() {
        // Exam picks its question types at random: start it until both fragments came first.
        Set<Class<?>> seen = new HashSet<>();
        // Exam picks its first question type at random and may pick neither fragment type, so up
        // to 40 fresh Exam activities are built and each one is destroyed at the end of its pass.
        for (int tries = 0; tries < 40 && seen.size() < 2; tries++) {
            Intent intent = new Intent(app, Exam.class);
            intent.putExtra("type", "color");
            intent.putExtra("num", "15");
            intent.putExtra("diamond", false);
            ActivityController<Exam> exam = Robolectric.buildActivity(Exam.class, intent).setup();
            Fragment f = exam.get().getSupportFragmentManager().findFragmentById(R.id.fl_fragment_dinamico);
            if ((f instanceof MinigameFragment || f instanceof MinigameThreeFragment) && seen.add(f.getClass())) {
                waitForOptions(f);
                tap(option(f, false));
                idle(600);
                // In an exam, a wrong pick still counts as answered and moves the progress to
                // 1/10.
                assertEquals("1/10", ((TextView) exam.get().findViewById(R.id.tvExp)).getText().toString());
            }
            exam.pause().stop().destroy();
        }
        assertEquals(2, seen.size());
    }
}
