/*
 * Robolectric tests drive the trophy exam end to end through the ExamTest helpers, answering each
 * question through the fragment's own views and then checking the screen and the Trophy table. A
 * pass writes Trophy.complete. The result popup's close or reload button builds the next intent,
 * and the test starts a fresh activity with it, so the later steps depend on the earlier ones. The
 * tests share the application's database and preferences, which earlier steps change before later
 * ones read them.
 */
package com.weltano.italian.kids.learn.game;

import static com.weltano.italian.kids.learn.game.ExamTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.WordCategories;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The trophy exam (Exam_trophy) as the trophy cells of Topics_new start it, answered through the
 * question fragments' own views (helpers in ExamTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class TrophyExamTest {

    /**
     * Application context for the direct database reads and writes in complete and in the diamond
     * test's UPDATE.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void bronzeFromItsCellPassedWritesTheTrophyAndUnlocksSilver() {
        Topics_new topics = start(Topics_new.class, new Intent().putExtra("envio", "main"));
        // Silver is still locked here, so clicking its cell must start no activity.
        cell(topics, "silver").performClick();
        assertNull(shadowOf(topics).getNextStartedActivity());
        cell(topics, "bronze").performClick();
        Intent intent = next(topics);
        assertEquals(Exam_trophy.class.getName(), intent.getComponent().getClassName());

        Exam_trophy exam = start(Exam_trophy.class, intent);
        // The counter starts at zero out of the question total, which is 15 for a non-diamond
        // exam.
        assertEquals("0/15", ((TextView) exam.findViewById(R.id.tvExp)).getText().toString());
        // Fifteen questions on the bronze topics; the first nine are one of each of the nine kinds.
        List<String> kinds = new ArrayList<>();
        // Words and codes are parallel arrays, so a question's num must be the code at the same
        // index as its type.
        List<String> topicsAsked = Arrays.asList(WordCategories.FIRST_CATEGORY_WORDS);
        // Null for the first question; afterwards each answer call gets the previous fragment and
        // returns the next question.
        Fragment question = null;
        for (int q = 0; q < 15; q++) {
            question = answer(exam, question, true);
            Bundle args = question.getArguments();
            assertTrue(args.getBoolean("exam") && args.getBoolean("trofeo"));
            assertEquals("bronze", args.getString("type_trophy"));
            int topic = topicsAsked.indexOf(args.getString("type"));
            assertTrue(args.getString("type"), topic >= 0);
            assertEquals(Integer.parseInt(WordCategories.FIRST_CATEGORY_CODES[topic]), args.getInt("num"));
            // posicion_array is 1-based: the first question (q=0) carries 1 and the fifteenth
            // carries 15.
            assertEquals(q + 1, args.getInt("posicion_array"));
            // The key joins the class name and difficulty, so Minigame1Fragment at difficulty 2
            // gives "Minigame1Fragment2".
            if (q < 9) kinds.add(question.getClass().getSimpleName() + args.getInt("difficult"));
        }
        // Sorting makes the check ignore the order in which the kinds were asked.
        Collections.sort(kinds);
        assertEquals(Arrays.asList("Minigame1Fragment1", "Minigame1Fragment2", "Minigame1Fragment3",
                "MinigameFragment0", "MinigameFragment0", "MinigameThreeFragment0", "MinigameThreeFragment0",
                "PictureWordFragment1", "PictureWordFragment1"), kinds);

        idle(3500);
        // 1 marks a passed non-diamond trophy; the diamond test expects 2.
        assertEquals(1, complete("bronze"));
        assertEquals(View.VISIBLE, popupView().findViewById(R.id.play_diamond).getVisibility());
        popupView().findViewById(R.id.close).performClick();
        // Close returns an intent tagged as coming from the trophy exam, and it is reused below to
        // restart Topics_new.
        Intent back = next(exam);
        assertEquals("exam_trophy", back.getStringExtra("envio"));
        assertTrue(back.getBooleanExtra("usuario_contento", false));

        // Topics_new now shows the bronze diamond cell and opens the silver trophy exam.
        topics = start(Topics_new.class, back);
        assertEquals(View.VISIBLE, cell(topics, "bronze_diamond").getVisibility());
        cell(topics, "silver").performClick();
        Intent silver = next(topics);
        assertEquals(Exam_trophy.class.getName(), silver.getComponent().getClassName());
        assertEquals("silver", silver.getStringExtra("type"));
    }

    @Test
    public void oneWrongAnswerFailsAndTheRetryOffersAnExtraLife() {
        Exam_trophy exam = start(Exam_trophy.class, trophyIntent(false));
        answer(exam, null, false);
        idle(3500);
        assertTrue(popup().isShowing());
        // A single wrong answer with no extra life ends the exam and leaves complete at 0.
        assertEquals(0, complete("bronze"));
        popupView().findViewById(R.id.reload).performClick();
        Intent retry = next(exam);
        // The retry carries the wrong-answer flag, which makes the next exam show the extra-life
        // icon.
        assertTrue(retry.getBooleanExtra("fallo_respuesta_incorrecta", false));
        assertEquals("bronze", retry.getStringExtra("type"));

        exam = start(Exam_trophy.class, retry);
        View extraLife = exam.findViewById(R.id.icon_extra_life);
        assertEquals(View.VISIBLE, extraLife.getVisibility());
        // Using the life hides its icon, so it can be spent only once.
        extraLife.performClick();
        assertEquals(View.GONE, extraLife.getVisibility());
        // With the extra life a wrong answer leads on to the next question.
        Fragment question = answer(exam, null, false);
        answer(exam, question, true);
        idle(3500);
        // No popup after a wrong answer and a right one shows that the exam carried on.
        assertFalse(popup().isShowing());
    }

    @Test
    public void diamondTrophyWritesCompleteTwoAndFailsOnItsTimer() {
        // Bronze is marked as passed before its diamond form is tried.
        execSql(app, "UPDATE Trophy SET complete=1 WHERE trophy=?", "bronze");
        prefs().edit().putInt("num_preguntas", 1).commit();
        Exam_trophy exam = start(Exam_trophy.class, trophyIntent(true));
        // The diamond form has 10 questions and a visible timer.
        assertEquals("0/10", ((TextView) exam.findViewById(R.id.tvExp)).getText().toString());
        assertEquals(View.VISIBLE, exam.findViewById(R.id.timer).getVisibility());
        Fragment question = null;
        for (int q = 0; q < 10; q++) question = answer(exam, question, true);
        idle(3500);
        assertEquals(2, complete("bronze"));
        assertEquals(View.VISIBLE, popupView().findViewById(R.id.linear_diamond_final).getVisibility());
        popupView().findViewById(R.id.close).performClick();

        exam = start(Exam_trophy.class, trophyIntent(true));
        // No popup at 58 s but one by 63 s, so the time limit falls between the two.
        idle(58000);
        assertFalse(popup().isShowing());
        idle(5000);
        assertTrue(popup().isShowing());
        popupView().findViewById(R.id.reload).performClick();
        Intent retry = next(exam);
        assertTrue(retry.getBooleanExtra("fallo_por_tiempo", false));
        // The retry keeps the diamond flag, so the timed form is offered again.
        assertTrue(retry.getBooleanExtra("diamond", false));
    }

    @Test
    public void halfHelpIsOfferedFromFiveCoinsAndCostsFive() {
        // Seven coins pay for one 5-coin help and leave 2, which is below the threshold.
        prefs().edit().putInt("num_monedas", 7).commit();
        Exam_trophy exam = start(Exam_trophy.class, trophyIntent(false));
        // Lets the first question fragment attach before it is looked up.
        idle(1500);
        Fragment question = exam.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_dinamico);
        View help = question.getView().findViewById(R.id.icon_help_50);
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        idle(1500);
        assertEquals(2, prefs().getInt("num_monedas", 0));
        assertEquals("2", ((TextView) exam.findViewById(R.id.tv_num_monedas)).getText().toString());
        // With 2 coins left the next question does not offer it.
        question = answer(exam, answer(exam, null, true), true);
        assertEquals(View.INVISIBLE, question.getView().findViewById(R.id.icon_help_50).getVisibility());
    }

    /** The intent of Topics_new's bronze (or bronze diamond) cell. */
    private static Intent trophyIntent(boolean diamond) {
        // The diamond extra selects the timed 10-question form of the bronze exam.
        return new Intent().putExtra("type", "bronze").putExtra("diamond", diamond);
    }

    /**
     * Reads Trophy.complete for the named row: 0 when not passed, 1 when passed, 2 when the
     * diamond form is passed.
     */
    private int complete(String trophy) {
        return query(app, "SELECT complete FROM Trophy WHERE trophy=?", trophy);
    }
}
