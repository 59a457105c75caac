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
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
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

/**
 * The reading minigame (Minigame_2 alternating MinigameFragment and MinigameThreeFragment), started
 * as Topics_new starts it, played with taps on the real option views to its choice popup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ReadingMinigameTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
    private ActivityController<Minigame_2> controller;
    private Minigame_2 game;

    /** Starts the game as Topics_new does: the topic key and its word count, both as Strings. */
    private void start(String topic, String num) {
        Intent intent = new Intent(app, Minigame_2.class);
        intent.putExtra("type", topic);
        intent.putExtra("num", num);
        startWith(intent);
    }

    private void startWith(Intent intent) {
        controller = Robolectric.buildActivity(Minigame_2.class, intent).setup();
        game = controller.get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private int res(String name, String type) {
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    private String word(String name) {
        return app.getString(res(name, "string"));
    }

    private static int resOf(android.graphics.drawable.Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private Fragment question() {
        return game.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_dinamico);
    }

    private static int wordOf(Fragment f) {
        return f.getArguments().getInt("num_word");
    }

    private static View[] options(Fragment f) {
        int[] ids = f instanceof MinigameFragment
                ? new int[]{R.id.opcion1, R.id.opcion2, R.id.opcion3, R.id.opcion4}
                : new int[]{R.id.tv_opcion1, R.id.tv_opcion2, R.id.tv_opcion3, R.id.tv_opcion4};
        View[] views = new View[4];
        for (int i = 0; i < 4; i++) views[i] = f.getView().findViewById(ids[i]);
        return views;
    }

    private static View option(Fragment f, boolean right) {
        for (View v : options(f)) {
            if (((Integer) v.getTag() == wordOf(f)) == right) return v;
        }
        throw new AssertionError("no such option");
    }

    /** A finger down on the view: the options answer to ACTION_DOWN only. */
    private static void tap(View v) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /** Waits for the question's entry animation, after which its options take taps. */
    private static void waitForOptions(Fragment f) {
        for (int i = 0; i < 40 && !options(f)[0].isEnabled(); i++) idle(50);
        assertTrue(options(f)[0].isEnabled());
    }

    private Fragment waitForNext(Fragment f) {
        idle(1900);
        for (int i = 0; i < 20 && question() == f; i++) idle(50);
        assertNotSame(f);
        return question();
    }

    private void assertNotSame(Fragment f) {
        assertNotEquals(f, question());
    }

    private String progress() {
        return ((TextView) game.findViewById(R.id.tvExp)).getText().toString();
    }

    /** Answers every question right until the last one is answered. */
    private void playToEnd() {
        Fragment f = question();
        while (true) {
            waitForOptions(f);
            tap(option(f, true));
            String[] p = progress().split("/");
            if (p[0].equals(p[1])) return;
            f = waitForNext(f);
        }
    }

    /** Plays six questions and waits for the choice popup. */
    private PopupWindow playToPopup(String topic, String num) {
        prefs.edit().putInt("num_preguntas", 2).commit();
        start(topic, num);
        playToEnd();
        idle(4200);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        return popup;
    }

    private Intent choose(PopupWindow popup, int id) {
        assertTrue(popup.getContentView().findViewById(id).performClick());
        idle(100);
        assertFalse(popup.isShowing());
        assertTrue(game.isFinishing());
        return shadowOf(game).getNextStartedActivity();
    }

    // Job 1

    @Test
    public void questionsShowTheirWordOrPictureAndRightChoicesLeadToCoinsAndTheReadingCheck() {
        prefs.edit().putInt("num_preguntas", 2).putInt("num_monedas", 20).commit();
        start("color", "15");
        assertEquals(word("color0_art") + " " + word("color0"),
                ((TextView) game.findViewById(R.id.tv_head)).getText().toString());
        assertEquals("0/6", progress());
        Set<Integer> asked = new HashSet<>();
        Fragment f = question();
        for (int q = 0; q < 6; q++) {
            int n = wordOf(f);
            assertTrue(asked.add(n));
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
            assertEquals(4, offered.size());
            assertTrue(offered.contains(n));
            if (f instanceof MinigameFragment) {
                assertEquals(word("color" + n + "_art") + "\n" + word("color" + n),
                        ((TextView) f.getView().findViewById(R.id.tv_word)).getText().toString());
            } else {
                ImageView picture = f.getView().findViewById(R.id.iv_word);
                assertEquals(res("color" + n, "drawable"), resOf(picture.getDrawable()));
            }
            if (q < 2) {
                // a wrong choice is marked and sounds wrong, and the same question stays
                View wrong = option(f, false);
                tap(wrong);
                idle(50);
                assertEquals(res("shape_red_incorrect", "drawable"),
                        resOf(wrong.getBackground()));
                assertTrue(shadowOf(game.soundPool).wasResourcePlayed(R.raw.no_no));
                shadowOf(game.soundPool).clearPlayed();
                idle(600);
                assertTrue(wrong.isEnabled());
                assertSame(f, question());
                assertEquals(q + "/6", progress());
            }
            tap(option(f, true));
            idle(300);
            assertTrue(shadowOf(game.soundPool).wasResourcePlayed(res("color" + n, "raw")));
            assertEquals((q + 1) + "/6", progress());
            if (q < 5) f = waitForNext(f);
        }
        assertEquals(1, prefs.getInt("colorreading_check", 0));
        idle(3300);
        assertEquals(30, prefs.getInt("num_monedas", 0));
        assertEquals("30", ((TextView) game.findViewById(R.id.tv_num_monedas)).getText().toString());
        idle(1500);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(res("popup_minigames_new2_reading_check", "drawable"),
                resOf(((ImageView) popup.getContentView().findViewById(R.id.reading)).getDrawable()));
        assertEquals(30, prefs.getInt("num_monedas", 0));
    }
}
