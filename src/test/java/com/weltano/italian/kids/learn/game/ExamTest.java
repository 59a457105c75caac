/*
 * Drives Exam and Exam_trophy as a player would and reads results from views, popup windows and
 * the Statistics table. start launches an activity and lets it settle, and next takes the Intent
 * it started, so one screen's output feeds the next start. answer polls the fragment container for
 * each new question and answers it through tryAnswer. star, query and execSql open the game's own
 * database to seed or check star columns.
 */
package com.weltano.italian.kids.learn.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.core.GameDatabaseHelper;
import app.core.WordCategories;
import com.google.android.gms.ads.AdError;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The topic exam (Exam) as the topic popup of Topics_new starts it, answered through the question
 * fragments' own views. The helpers here are shared with TrophyExamTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ExamTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void examFromTheTopicPopupWithoutMistakesWritesThreeStarsThatTopicsShows() {
        Topics_new topics = start(Topics_new.class, new Intent().putExtra("envio", "main"));
        cell(topics, "color").performClick();
        popupView().findViewById(R.id.exam_lineal).performClick();
        Intent intent = next(topics);
        assertEquals(Exam.class.getName(), intent.getComponent().getClassName());
        // With the topic still at zero stars, the popup starts the ordinary exam.
        assertFalse(intent.getBooleanExtra("diamond", true));

        Exam exam = start(Exam.class, intent);
        // Without "num_preguntas" set, the exam has ten questions.
        assertEquals("0/10", ((TextView) exam.findViewById(R.id.tvExp)).getText().toString());
        assertEquals(View.VISIBLE, exam.findViewById(R.id.vidas).getVisibility());
        // Ten questions, one of each of the ten kinds, on ten different short words of the topic.
        List<String> kinds = new ArrayList<>();
        Set<Integer> words = new HashSet<>();
        Fragment question = null;
        for (int q = 0; q < 10; q++) {
            question = answer(exam, question, true);
            Bundle args = question.getArguments();
            assertTrue(args.getBoolean("exam"));
            assertEquals("color", args.getString("type"));
            assertEquals(15, args.getInt("num"));
            // Class name plus "difficult" names the question kind, for example
            // "PictureWordFragment1".
            kinds.add(question.getClass().getSimpleName() + args.getInt("difficult"));
            words.add(args.getInt("num_word"));
            String word = app.getString(app.getResources().getIdentifier("color" + args.getInt("num_word"), "string", app.getPackageName()));
            // indexOf and lastIndexOf agree only for zero or one space, so each word has at most
            // one.
            assertTrue(word, word.length() <= 10 && word.indexOf(' ') == word.lastIndexOf(' '));
        }
        // Sorting makes the check independent of question order.
        Collections.sort(kinds);
        assertEquals(Arrays.asList("Minigame1Fragment1", "Minigame1Fragment2", "Minigame1Fragment3",
                "MinigameFragment0", "MinigameFragment0", "MinigameThreeFragment0", "MinigameThreeFragment0",
                "PictureWordFragment1", "PictureWordFragment1", "PictureWordFragment1"), kinds);
        assertEquals(10, words.size());
        assertEquals("10/10", ((TextView) exam.findViewById(R.id.tvExp)).getText().toString());

        idle(3500);
        // No mistakes write 1 into all three star columns.
        assertEquals(Arrays.asList(1, 1, 1), stars("color"));
        assertEquals(View.VISIBLE, popupView().findViewById(R.id.diamond).getVisibility());
        popupView().findViewById(R.id.close).performClick();
        Intent back = next(exam);
        assertEquals(Topics_new.class.getName(), back.getComponent().getClassName());
        assertEquals("exam1", back.getStringExtra("envio"));
        assertTrue(back.getBooleanExtra("usuario_contento", false));

        // Topics_new shows the three stars and its exam button now starts the diamond run.
        topics = start(Topics_new.class, back);
        cell(topics, "color").performClick();
        assertEquals(View.VISIBLE, popupView().findViewById(R.id.stars).getVisibility());
        popupView().findViewById(R.id.exam_lineal).performClick();
        // With three stars the same button starts Exam with "diamond" true.
        assertTrue(next(topics).getBooleanExtra("diamond", false));
    }

    @Test
    public void twoMistakesGreyTwoLifeStarsAndWriteOneStar() {
        // "num_preguntas" 1 shortens the exam to eight questions, as the "0/8" counter shows.
        prefs().edit().putInt("num_preguntas", 1).commit();
        Exam exam = start(Exam.class, examIntent(false));
        assertEquals("0/8", ((TextView) exam.findViewById(R.id.tvExp)).getText().toString());
        // One wrong, six right and one wrong make eight answers with two mistakes.
        Fragment question = answer(exam, null, false);
        for (int q = 0; q < 6; q++) question = answer(exam, question, true);
        // A wrong last answer still ends the exam, with the stars its two mistakes earn.
        answer(exam, question, false);
        idle(3500);
        // Each mistake greys one life star from the left, so vida3 keeps its colour.
        assertEquals(R.drawable.star_gris_exam, image(exam.findViewById(R.id.vida1)));
        assertEquals(R.drawable.star_gris_exam, image(exam.findViewById(R.id.vida2)));
        assertEquals(R.drawable.star_color_exam, image(exam.findViewById(R.id.vida3)));
        assertTrue(popup().isShowing());
        // Two mistakes earn only the first star, and no diamond is offered.
        assertEquals(Arrays.asList(1, 0, 0), stars("color"));
        assertEquals(View.GONE, popupView().findViewById(R.id.diamond).getVisibility());
    }

    @Test
    public void thirdMistakeFailsAndTheRetryOffersTheStarBubble() {
        Exam exam = start(Exam.class, examIntent(false));
        Fragment question = null;
        for (int q = 0; q < 3; q++) question = answer(exam, question, false);
        idle(3500);
        assertTrue(popup().isShowing());
        // The failed exam leaves all three star columns at 0.
        assertEquals(Arrays.asList(0, 0, 0), stars("color"));
        popupView().findViewById(R.id.reload).performClick();
        Intent retry = next(exam);
        assertEquals(Exam.class.getName(), retry.getComponent().getClassName());
        assertTrue(retry.getBooleanExtra("exam_fallo_respuesta_incorrecta", false));
        assertFalse(retry.getBooleanExtra("diamond", true));
        assertEquals("15", retry.getStringExtra("num"));

        exam = start(Exam.class, retry);
        question = answer(exam, null, false);
        // One mistake does not bring the bubble; after the second and a 1 s wait it appears.
        assertEquals(View.GONE, exam.findViewById(R.id.icon_bubble_star).getVisibility());
        question = answer(exam, question, false);
        idle(1000);
        View bubble = exam.findViewById(R.id.icon_bubble_star);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        // Tapping the bubble gives back a life star, turning vida2 coloured again.
        bubble.performClick();
        assertEquals(R.drawable.star_color_exam, image(exam.findViewById(R.id.vida2)));
        // The star given back means a third mistake no longer fails the exam.
        question = answer(exam, question, false);
        answer(exam, question, true);
        assertFalse(popup().isShowing());
    }

    @Test
    public void diamondRunWritesTheDiamondThatTopicsShows() {
        // All three stars at 1 qualifies the topic for the diamond run that examIntent(true)
        // starts.
        execSql(app, "UPDATE Statistics SET star1=1, star2=1, star3=1 WHERE topic=?", "color");
        prefs().edit().putInt("num_preguntas", 1).commit();
        Exam exam = start(Exam.class, examIntent(true));
        // The diamond run shows a timer in place of the life stars.
        assertEquals(View.VISIBLE, exam.findViewById(R.id.timer).getVisibility());
        assertEquals(View.GONE, exam.findViewById(R.id.vidas).getVisibility());
        Fragment question = null;
        for (int q = 0; q < 8; q++) question = answer(exam, question, true);
        idle(3500);
        // A won diamond run sets star3 to 2, which Topics_new shows as the diamond.
        assertEquals(2, star(app, "color", 3));
        assertEquals(View.VISIBLE, popupView().findViewById(R.id.linear_diamond_final).getVisibility());
        popupView().findViewById(R.id.close).performClick();

        Topics_new topics = start(Topics_new.class, next(exam));
        cell(topics, "color").performClick();
        assertEquals(R.drawable.topic_diamond, image(popupView().findViewById(R.id.iv_topic_diamond_popup)));
    }

    @Test
    public void diamondRunFailsOnOneWrongAnswerOrOnItsTimer() {
        execSql(app, "UPDATE Statistics SET star1=1, star2=1, star3=1 WHERE topic=?", "color");
        Exam exam = start(Exam.class, examIntent(true));
        // A single wrong answer fails the diamond run and leaves star3 at 1.
        answer(exam, null, false);
        idle(3500);
        assertTrue(popup().isShowing());
        assertEquals(1, star(app, "color", 3));
        popupView().findViewById(R.id.reload).performClick();
        Intent retry = next(exam);
        assertTrue(retry.getBooleanExtra("diamond", false));
        assertTrue(retry.getBooleanExtra("diamond_fallo_respuesta_incorrecta", false));

        // The retry offers the extra life; left unanswered, it fails when its 60 s run out.
        exam = start(Exam.class, retry);
        assertEquals(View.VISIBLE, exam.findViewById(R.id.icon_extra_life).getVisibility());
        // start already idled 0.5 s, so at 58.5 s the run is still going; 5 s more reaches 63.5 s,
        // past the timer.
        idle(58000);
        assertFalse(popup().isShowing());
        idle(5000);
        assertTrue(popup().isShowing());
        assertEquals(1, star(app, "color", 3));
        popupView().findViewById(R.id.reload).performClick();
        assertTrue(next(exam).getBooleanExtra("diamond_fallo_por_tiempo", false));
    }

    @Test
    public void noFillInterstitialLeavesAtOnceAndPremiumHidesTheBanners() {
        execSql(app, "UPDATE Statistics SET star1=1, star2=1, star3=1 WHERE topic=?", "color");
        Exam exam = start(Exam.class, examIntent(true));
        // Without premium each exam screen holds one banner view.
        assertEquals(1, banners(exam));
        answer(exam, null, false);
        idle(3500);
        popupView().findViewById(R.id.close).performClick();
        // No ad is filled here, so close goes straight on and the loading screen stays hidden.
        assertEquals(Topics_new.class.getName(), next(exam).getComponent().getClassName());
        assertEquals(View.GONE, exam.findViewById(R.id.pantalla_loading).getVisibility());
        Intent trophy = new Intent().putExtra("type", "bronze").putExtra("diamond", false);
        assertEquals(1, banners(start(Exam_trophy.class, trophy)));

        // With "isPremium" set, both screens leave the banner container empty.
        prefs().edit().putBoolean("isPremium", true).commit();
        assertEquals(0, banners(start(Exam.class, examIntent(false))));
        assertEquals(0, banners(start(Exam_trophy.class, trophy)));
    }

    @Test
    public void anInterstitialThatFailsToShowStillLeavesOrRestarts() {
        Exam exam = start(Exam.class, examIntent(false));
        Fragment question = null;
        for (int q = 0; q < 3; q++) question = answer(exam, question, false);
        idle(3500);
        // The returned LoadedAd records which activity the ad is shown on and its full-screen
        // callback.
        LessonScreensTest.LoadedAd ad = LessonScreensTest.adArrives(exam);
        popupView().findViewById(R.id.close).performClick();
        assertSame(exam, ad.shownOn);
        // While the ad is showing, the loading screen covers the exam.
        assertEquals(View.VISIBLE, exam.findViewById(R.id.pantalla_loading).getVisibility());
        ad.callback.onAdFailedToShowFullScreenContent(new AdError(0, "not shown"));
        assertEquals(Topics_new.class.getName(), next(exam).getComponent().getClassName());

        Exam_trophy trophy = start(Exam_trophy.class, new Intent().putExtra("type", "bronze").putExtra("diamond", false));
        answer(trophy, null, false);
        idle(3500);
        ad = LessonScreensTest.adArrives(trophy);
        // On Exam_trophy, reload shows the ad, and a failure to show still restarts Exam_trophy.
        popupView().findViewById(R.id.reload).performClick();
        assertSame(trophy, ad.shownOn);
        ad.callback.onAdFailedToShowFullScreenContent(new AdError(0, "not shown"));
        assertEquals(Exam_trophy.class.getName(), next(trophy).getComponent().getClassName());
    }

    private static int banners(Activity activity) {
        return ((ViewGroup) activity.findViewById(R.id.ad_view_container)).getChildCount();
    }

    /** The exam intent of Topics_new's topic popup for the colours (15 words). */
    private static Intent examIntent(boolean diamond) {
        return new Intent().putExtra("type", "color").putExtra("num", "15").putExtra("diamond", diamond);
    }

    /**
     * Reads star1, star2 and star3 of a topic, in that order.
     */
    private List<Integer> stars(String topic) {
        return Arrays.asList(star(app, topic, 1), star(app, topic, 2), star(app, topic, 3));
    }

    // ---- helpers (also used by TrophyExamTest) ----

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
    }

    /**
     * Gives the drawable resource id the image was created from, to compare with R.drawable
     * values.
     */
    static int image(View imageView) {
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass points the intent at the wanted activity; setup takes it to visible, and the
        // 0.5 s idle runs posted start-up work.
        T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        idle(500);
        return activity;
    }

    static Intent next(Activity activity) {
        // Each call takes the oldest started Intent not yet taken, so a second call sees the next
        // start or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    static int id(String name) {
        Context c = RuntimeEnvironment.getApplication();
        // getIdentifier returns 0 for an unknown name.
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }

    /** The cell of the topic grid (layout A) that shows the named topic or trophy. */
    static View cell(Topics_new topics, String name) {
        GridView grid = topics.findViewById(R.id.gridview);
        // Finds the name in LEVEL_ITEMS_A and asks the adapter for that row's view; the cell id is
        // "llnieto" plus the column counted from 1, so column 0 gives "llnieto1".
        for (int row = 0; row < WordCategories.LEVEL_ITEMS_A.length; row++) {
            for (int col = 0; col < 3; col++) {
                if (WordCategories.LEVEL_ITEMS_A[row][col].equals(name)) {
                    return grid.getAdapter().getView(row, null, grid).findViewById(id("llnieto" + (col + 1)));
                }
            }
        }
        // A name missing from layout A fails the test with that name.
        throw new AssertionError(name);
    }

    static PopupWindow popup() {
        // The latest popup shown in the application, whichever activity opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static View popupView() {
        assertNotNull("no popup", popup());
        return popup().getContentView();
    }

    static int star(Context c, String topic, int column) {
        // column is pasted into the name, so only 1, 2 or 3 match star1 to star3.
        return query(c, "SELECT star" + column + " FROM Statistics WHERE topic=?", topic);
    }

    static int query(Context c, String sql, String arg) {
        // The database is opened and closed around each query, so each call sees what the activity
        // last wrote.
        GameDatabaseHelper helper = new GameDatabaseHelper(c, "db_LearnItalian", null, 2);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{arg});
        assertTrue(cursor.moveToFirst());
        int value = cursor.getInt(0);
        cursor.close();
        db.close();
        helper.close();
        return value;
    }

    static void execSql(Context c, String sql, Object... args) {
        GameDatabaseHelper helper = new GameDatabaseHelper(c, "db_LearnItalian", null, 2);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(sql, args);
        db.close();
        helper.close();
    }

    /**
     * Waits for the question after {@code previous} to be shown and ready, then answers it right
     * or wrong through its own views: a tap on an option, or the letters of the word (a wrong
     * first letter for a wrong answer). Returns the question's fragment.
     */
    static Fragment answer(FragmentActivity activity, Fragment previous, boolean right) {
        // Polls up to 40 times at 250 ms, about 10 s; previous is skipped so the question just
        // answered is not answered twice, and a false tryAnswer means polling again.
        for (int step = 0; step < 40; step++) {
            idle(250);
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_dinamico);
            if (f == null || f == previous || f.getView() == null) continue;
            if (tryAnswer(f, right)) return f;
        }
        throw new AssertionError("no question to answer");
    }

    private static boolean tryAnswer(Fragment f, boolean right) {
        View root = f.getView();
        int word = f.getArguments().getInt("num_word");
        if (f instanceof PictureWordFragment) {
            // The word is the string resource named by the topic type plus num_word; spaces are
            // dropped and letters upper-cased to match the key texts.
            String text = f.getString(f.getResources().getIdentifier(f.getArguments().getString("type") + word, "string", f.requireContext().getPackageName()));
            String letters = text.replace(" ", "").toUpperCase();
            for (int i = 0; i < letters.length(); i++) {
                String wanted = String.valueOf(letters.charAt(i));
                for (int b = 1; b <= 10; b++) {
                    Button button = root.findViewById(id("button_letra_" + b));
                    String letter = button.getText().toString();
                    // A wrong answer starts with another letter, then fills the board.
                    if (right ? letter.equals(wanted) : !letter.isEmpty() && (i > 0 || !letter.equals(wanted))) {
                        button.performClick();
                        break;
                    }
                }
            }
            // A picture-word question counts as answered once its letters are entered.
            return true;
        }
        for (String name : new String[]{"opcion1", "opcion2", "opcion3", "opcion4", "tv_opcion1", "tv_opcion2", "tv_opcion3", "tv_opcion4"}) {
            View option = root.findViewById(id(name));
            // A tagged option whose Integer tag equals num_word is the right one, so comparing
            // that match with right picks a right or wrong option.
            if (option != null && option.isShown() && option.isEnabled() && option.getTag() != null
                    && (((Integer) option.getTag()) == word) == right) {
                long t = SystemClock.uptimeMillis();
                // Only an ACTION_DOWN is sent; if the option does not handle it, false makes
                // answer poll again.
                return option.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            }
        }
        return false;
    }
}
