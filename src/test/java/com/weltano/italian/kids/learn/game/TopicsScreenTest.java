/*
 * Exercises Topics_new under Robolectric, reached either through Main's play button or with the
 * intent Exam sends back. Each test seeds the Statistics and Trophy tables and the MisPreferencias
 * file, clicks grid cells and popup views as a player would, and reads back what was started
 * (intent class and extras), stored (preferences) and shown (drawable entry names, texts,
 * visibility and alpha). A shadow of FirebaseAnalytics records logged events in a static list that
 * setUp clears. The grid helpers find a topic's row in topicNames, scroll it on screen, and reach
 * its cell and sibling views through column-numbered ids.
 */
package com.weltano.italian.kids.learn.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.core.GameDatabaseHelper;
import app.core.WordCategories;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The topic screen as the app reaches it (Main's play button, or Exam's way back), clicked as a
 * player would; what it starts, stores and shows is read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = TopicsScreenTest.Analytics.class,
        instrumentedPackages = "com.google.firebase.analytics")
public class TopicsScreenTest {
    /** Records the events the screen logs ("event:name"). */
    @Implements(FirebaseAnalytics.class)
    public static class Analytics {
        /**
         * Static, because Robolectric creates the shadow instances; setUp empties it so each test
         * sees only its own events.
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle params) {
            // An event is stored as "event:name", for example "tematicas:topico_gold".
            events.add(name + ":" + params.getString("name"));
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Analytics.events.clear();
        prefs = app.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
    }

    // ---- helpers ----

    private Topics_new openFromMain() {
        Main main = Robolectric.buildActivity(Main.class, new Intent(app, Main.class)).setup().get();
        main.findViewById(R.id.play).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Topics_new.class.getName(), next.getComponent().getClassName());
        assertEquals("main", next.getStringExtra("envio"));
        return open(next);
    }

    /** The intent Exam sends back after a run (perfect or not). */
    private Topics_new openFromExam(boolean perfect) {
        // Exam adds usuario_contento only after a perfect run; both kinds of return carry envio
        // exam1.
        Intent back = new Intent(app, Topics_new.class).putExtra("envio", "exam1");
        if (perfect) back.putExtra("usuario_contento", true);
        return open(back);
    }

    private Topics_new open(Intent intent) {
        Topics_new topics = Robolectric.buildActivity(Topics_new.class, intent).setup().get();
        // idle(0) runs callbacks that are already due without moving virtual time.
        idle(0);
        return topics;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void stars(String topic, int star1, int star2, int star3) {
        sql("UPDATE Statistics SET star1=?, star2=?, star3=? WHERE topic=?", star1, star2, star3, topic);
    }

    private void trophy(String trophy, int complete) {
        sql("UPDATE Trophy SET complete=? WHERE trophy=?", complete, trophy);
    }

    private void sql(String statement, Object... args) {
        // Same database name and version as the app; closing the helper also closes the database
        // it opened.
        GameDatabaseHelper helper = new GameDatabaseHelper(app, "db_LearnItalian", null, 2);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(statement, args);
        helper.close();
    }

    /** The grid cell (llnieto) showing this name, scrolled on screen. */
    private static View cell(Topics_new topics, String name) {
        GridView grid = topics.findViewById(R.id.gridview);
        // topicNames holds one entry per grid row with three names per row, matching the three
        // llnieto cells of each row view.
        for (int row = 0; row < topics.topicNames.length; row++) {
            for (int col = 0; col < 3; col++) {
                if (topics.topicNames[row][col].equals(name)) {
                    // Scrolling makes the row view exist. Its child index is taken relative to the
                    // first visible position because the grid only holds views for rows on screen.
                    grid.setSelection(row);
                    idle(0);
                    View rowView = grid.getChildAt(row - grid.getFirstVisiblePosition());
                    return rowView.findViewById(res("llnieto" + (col + 1), "id"));
                }
            }
        }
        throw new AssertionError("no cell " + name);
    }

    private static int res(String name, String type) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    /** The view with this id prefix in the same column as the cell. */
    private static <T extends View> T part(View cell, String idPrefix) {
        // The column is the entry-name suffix after "llnieto". Example: cell llnieto2 with prefix
        // iv_topic_star finds iv_topic_star2 in the same row.
        String column = cell.getResources().getResourceEntryName(cell.getId()).substring("llnieto".length());
        return ((View) cell.getParent()).findViewById(res(idPrefix + column, "id"));
    }

    private void tap(Topics_new topics, String name) {
        cell(topics, name).performClick();
    }

    private PopupWindow popup() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        return popup;
    }

    private static <T extends View> T in(PopupWindow popup, int id) {
        return popup.getContentView().findViewById(id);
    }

    private String image(ImageView view) {
        // Compared by entry name, for example "topic_3star", so a failure shows a readable
        // resource name.
        return app.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private String background(View view) {
        return app.getResources().getResourceEntryName(shadowOf(view.getBackground()).getCreatedFromResId());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static Intent started(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The message names the expected screen when nothing was started; each call takes one
        // intent off the queue.
        assertNotNull("nothing started, expected " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    // ---- 1. grid ----

    @Test
    public void gridShowsEachTopicsStarsAndDiamondFromStatisticsAndTheTotalsInTheHeader() {
        // A star3 of 2 is the diamond: food (1,1,2) shows four stars, the diamond and the diamond
        // background. color (1,1,1) shows three stars and a grey diamond, and numero (1,0,0) shows
        // one star and hides its diamond.
        stars("food", 1, 1, 2);
        stars("color", 1, 1, 1);
        stars("numero", 1, 0, 0);
        trophy("bronze", 1);
        prefs.edit().putInt("num_monedas", 7).commit();

        Topics_new topics = openFromMain();

        // With 7 coins and one diamond (food's), the header shows 7, 1 and 7.
        assertEquals("7", text(topics.findViewById(R.id.tvExp)));
        assertEquals("1", text(topics.findViewById(R.id.tvExp_diamond)));
        assertEquals("7", text(topics.findViewById(R.id.tvExp_coins)));

        View food = cell(topics, "food");
        assertEquals("topic_4star", image(part(food, "iv_topic_star")));
        assertEquals("topic_diamond", image(part(food, "iv_topic_diamond")));
        assertEquals("shape_square_diamond_topics", background(part(food, "ll_background_shape")));
        View color = cell(topics, "color");
        assertEquals("topic_3star", image(part(color, "iv_topic_star")));
        assertEquals("topic_diamond_grey", image(part(color, "iv_topic_diamond")));
        assertEquals("shape_square_yellow_topics", background(part(color, "ll_background_shape")));
        assertEquals("topic_1star", image(part(cell(topics, "numero"), "iv_topic_star")));
        assertEquals(View.INVISIBLE, part(cell(topics, "numero"), "iv_topic_diamond").getVisibility());
        assertEquals("topic_0star", image(part(cell(topics, "letter_"), "iv_topic_star")));

        // trophies: bronze earned (check mark), its diamond cell shows; silver open, gold still locked
        assertEquals(View.VISIBLE, part(cell(topics, "bronze"), "iv_checktrophy").getVisibility());
        assertEquals(View.VISIBLE, cell(topics, "bronze_diamond").getVisibility());
        assertEquals("trophy_silver", image(part(cell(topics, "silver"), "iv")));
        assertEquals(View.GONE, cell(topics, "silver_diamond").getVisibility());
        assertEquals("trophy_gold_lock", image(part(cell(topics, "gold"), "iv")));
    }

    @Test
    public void everyDesignLaysOutItsTableOfTopicsTrophiesAndLevels() {
        // Each design value is paired by index with the table it lays out.
        int[] designs = {0, 11, 12, 13, 14};
        String[][][] tables = {WordCategories.LEVEL_ITEMS_A, WordCategories.LEVEL_ITEMS_B,
                WordCategories.LEVEL_ITEMS_C, WordCategories.LEVEL_ITEMS_D, WordCategories.LEVEL_ITEMS_E};
        Set<String> allTopics = Set.of(WordCategories.ALL_WORDS);
        for (int d = 0; d < designs.length; d++) {
            prefs.edit().putInt("topics_new_design", designs[d]).commit();
            Topics_new topics = openFromMain();
            GridView grid = topics.findViewById(R.id.gridview);
            assertEquals(tables[d].length, grid.getAdapter().getCount());
            int screenWidth = app.getResources().getDisplayMetrics().widthPixels;
            // three columns for A to C; two wider columns (0.75 of the width) for D and E on this tall screen
            int cardWidth = designs[d] < 13 ? (int) (screenWidth * 0.98 / 3) : (int) (screenWidth * 0.75 / 2);
            Set<String> shown = new HashSet<>();
            int levels = 0;
            for (int row = 0; row < tables[d].length; row++) {
                // getView with a null convertView builds every row fresh, including rows that are
                // off screen.
                View rowView = grid.getAdapter().getView(row, null, grid);
                for (int col = 1; col <= 3; col++) {
                    String name = tables[d][row][col - 1];
                    View cell = rowView.findViewById(res("llnieto" + col, "id"));
                    ImageView iv = part(cell, "iv");
                    if (allTopics.contains(name)) {
                        // add fails on a topic shown twice, and the check after the loop fails on
                        // a topic left out.
                        assertTrue(name, shown.add(name));
                        assertEquals(name + "0", image(iv));
                        assertEquals(app.getString(res(name + "0", "string")), text(part(cell, "tv")));
                        assertEquals(name, cardWidth, cell.getLayoutParams().width);
                    } else if (name.startsWith("level")) {
                        levels++;
                        assertEquals("icon_" + name, image(iv));
                    } else if (name.equals("bronze") || name.equals("silver") || name.equals("gold")) {
                        assertTrue(name, image(iv).startsWith("trophy_" + name));
                    }
                }
            }
            assertEquals("design " + designs[d], allTopics, shown);
            // Design 0 has no level cells; each of the other designs has three.
            assertEquals("design " + designs[d], designs[d] == 0 ? 0 : 3, levels);
        }
    }

    // ---- 2. topic popup ----

    @Test
    public void topicPopupStartsEachModeWithTheExtrasItsScreenReads() {
        Topics_new topics = openFromMain();
        tap(topics, "color");
        PopupWindow popup = popup();
        // The popup's title is the topic's first word, and the star icon is hidden while the topic
        // has no stars.
        assertEquals(app.getString(R.string.color0), text(in(popup, R.id.tv_topic_select)));
        assertEquals(View.GONE, in(popup, R.id.stars).getVisibility());

        in(popup, R.id.learn).performClick();
        Intent learn = started(topics, Learn.class);
        assertEquals("color", learn.getStringExtra("type"));
        assertEquals("15", learn.getStringExtra("num"));
        String[][] minigames = {{"listening", "1"}, {"memory", "4"}, {"writing", "5"}};
        // Several modes are started from the same popup; started() consumes one intent per click.
        for (String[] mode : minigames) {
            in(popup, res(mode[0], "id")).performClick();
            Intent game = started(topics, Minigames.class);
            assertEquals(mode[1], game.getStringExtra("minigame"));
            assertEquals("color", game.getStringExtra("type"));
        }
        in(popup, R.id.reading).performClick();
        Intent reading = started(topics, Minigame_2.class);
        assertEquals("color", reading.getStringExtra("type"));
        in(popup, R.id.exam_lineal).performClick();
        Intent exam = started(topics, Exam.class);
        assertEquals("15", exam.getStringExtra("num"));
        assertFalse(exam.getBooleanExtra("diamond", true));

        // After 1000 ms the popup has closed and the topic screen is finishing.
        idle(1000);
        assertFalse(popup.isShowing());
        assertTrue(topics.isFinishing());
    }

    @Test
    public void learnOpensTheTopicsOwnLearningScreen() {
        Topics_new topics = openFromMain();
        // Each row holds the topic, the learning screen it opens, and the num extra that screen
        // receives.
        Object[][] screens = {{"letter_", Learn_Abc.class, "26"}, {"numero", Learn_Numbers.class, "37"},
                {"daysweek", Learn_Daysweek.class, "7"}, {"month", Learn_Months.class, "16"}};
        for (Object[] screen : screens) {
            tap(topics, (String) screen[0]);
            in(popup(), R.id.learn).performClick();
            Intent learn = started(topics, (Class<?>) screen[1]);
            assertEquals(screen[0], learn.getStringExtra("type"));
            assertEquals(screen[2], learn.getStringExtra("num"));
        }
    }

    @Test
    public void examIsTheDiamondExamOnceTheTopicHasThreeStarsAndTheStarIconReplaysThePlainOne() {
        // color (1,1,1) has three stars, so it gets the diamond exam and a star icon for the plain
        // exam. food (1,1,2) already has its diamond and shows the checked diamond exam. numero
        // (1,1,0) has two stars and keeps the plain exam.
        stars("color", 1, 1, 1);
        stars("food", 1, 1, 2);
        stars("numero", 1, 1, 0);
        Topics_new topics = openFromMain();

        tap(topics, "color");
        PopupWindow popup = popup();
        assertEquals("topic_3star", image(in(popup, R.id.iv_topic_stars_popup)));
        assertEquals("popup_minigames_new2_diamond", image(in(popup, R.id.exam_lineal)));
        in(popup, R.id.exam_lineal).performClick();
        assertTrue(started(topics, Exam.class).getBooleanExtra("diamond", false));
        assertEquals(View.VISIBLE, in(popup, R.id.stars).getVisibility());
        in(popup, R.id.stars).performClick();
        Intent plain = started(topics, Exam.class);
        assertEquals("color", plain.getStringExtra("type"));
        assertFalse(plain.getBooleanExtra("diamond", true));

        tap(topics, "food");
        assertEquals("topic_diamond", image(in(popup(), R.id.iv_topic_diamond_popup)));
        assertEquals("popup_minigames_new2_diamond_check", image(in(popup(), R.id.exam_lineal)));
        in(popup(), R.id.exam_lineal).performClick();
        assertTrue(started(topics, Exam.class).getBooleanExtra("diamond", false));

        tap(topics, "numero");
        assertEquals("topic_2star", image(in(popup(), R.id.iv_topic_stars_popup)));
        assertEquals(View.GONE, in(popup(), R.id.stars).getVisibility());
        in(popup(), R.id.exam_lineal).performClick();
        assertFalse(started(topics, Exam.class).getBooleanExtra("diamond", true));
    }

    @Test
    public void firstTopicPopupWalksThroughTheTutorialOnlyOnce() {
        // The flag is stored as soon as the first popup opens; the steps that follow dim other
        // buttons to alpha 0.3 while one is explained.
        Topics_new topics = openFromMain();
        tap(topics, "color");
        PopupWindow popup = popup();
        View overlay = in(popup, R.id.linear_explanation);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(prefs.getBoolean("explicacion_mostrada", false));
        assertEquals(0.3f, in(popup, R.id.listening).getAlpha(), 0.01);

        View next = in(popup, R.id.linear_explanation_click);
        next.performClick(); // step 2: the games
        assertEquals(1f, in(popup, R.id.listening).getAlpha(), 0.01);
        assertEquals(0.3f, in(popup, R.id.learn).getAlpha(), 0.01);
        next.performClick(); // step 3: the exam and its stars
        assertEquals(View.VISIBLE, in(popup, R.id.iv_finger_star_diamond).getVisibility());
        assertEquals(1f, in(popup, R.id.exam_lineal).getAlpha(), 0.01);
        next.performClick(); // step 4: the diamond
        assertEquals("popup_minigames_new2_diamond", image(in(popup, R.id.exam_lineal)));
        next.performClick(); // end
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals("popup_minigames_new2_exam", image(in(popup, R.id.exam_lineal)));
        assertEquals(1f, in(popup, R.id.learn).getAlpha(), 0.01);

        // A later topic popup opens without the tutorial.
        tap(topics, "food");
        assertEquals(View.GONE, in(popup(), R.id.linear_explanation).getVisibility());
    }

    // ---- 3. trophies ----

    @Test
    public void trophyCellsStartExamTrophyWithTheTypeAndDiamondItReads() {
        trophy("bronze", 1);
        trophy("silver", 1);
        trophy("gold", 1);
        Topics_new topics = openFromMain();
        // Each row holds the cell name, the expected type extra and the expected diamond value;
        // the _diamond cells pass the same type as their trophy.
        String[][] cells = {{"bronze", "bronze", "false"}, {"bronze_diamond", "bronze", "true"},
                {"silver", "silver", "false"}, {"silver_diamond", "silver", "true"},
                {"gold", "gold", "false"}, {"gold_diamond", "gold", "true"}};
        for (String[] c : cells) {
            Analytics.events.clear();
            tap(topics, c[0]);
            Intent exam = started(topics, Exam_trophy.class);
            assertEquals(c[1], exam.getStringExtra("type"));
            assertTrue(c[0], exam.hasExtra("diamond"));
            // The default is the opposite of the expected value, so a missing or wrong extra
            // fails.
            assertEquals(c[0], Boolean.parseBoolean(c[2]), exam.getBooleanExtra("diamond", !Boolean.parseBoolean(c[2])));
            // Each tap logs exactly one event, named after the cell.
            assertEquals(List.of("tematicas:topico_" + c[0]), Analytics.events);
        }
        assertTrue(topics.isFinishing());
    }

    @Test
    public void silverAndGoldTrophyExamsNeedTheEarlierTrophyElseTheExplanation() {
        // With no trophy earned, silver is locked and the bronze diamond cell is hidden; tapping
        // silver starts nothing and shows the trophy explanation.
        Topics_new topics = openFromMain();
        assertEquals("trophy_silver_lock", image(part(cell(topics, "silver"), "iv")));
        assertEquals(View.GONE, cell(topics, "bronze_diamond").getVisibility());
        tap(topics, "silver");
        assertNull(shadowOf(topics).getNextStartedActivity());
        assertEquals("explanation_trophy", image(in(popup(), R.id.explanation)));
        in(popup(), R.id.close).performClick();

        // With bronze earned, gold is still blocked and logs topico_gold_blocked, while silver now
        // opens its exam.
        trophy("bronze", 1);
        topics = openFromMain();
        tap(topics, "gold");
        assertNull(shadowOf(topics).getNextStartedActivity());
        assertEquals("explanation_trophy", image(in(popup(), R.id.explanation)));
        assertEquals(List.of("tematicas:topico_gold_blocked"), Analytics.events.subList(Analytics.events.size() - 1, Analytics.events.size()));
        tap(topics, "silver");
        assertEquals("silver", started(topics, Exam_trophy.class).getStringExtra("type"));
    }

    // ---- 4. locks ----

    @Test
    public void lockModesLockSilverAndGoldTopicsUntilTheirStarCount() {
        // Lock mode 1 requires 10 stars for the silver topics and 25 for the gold ones; unlocked
        // topics such as color show no lock.
        prefs.edit().putInt("bloqueo_tematicas", 1).commit();
        Topics_new topics = openFromMain();
        View wild = cell(topics, "wildanimal");
        assertEquals(View.VISIBLE, part(wild, "tematica_bloqueada").getVisibility());
        assertEquals("unlock_lock10", image(part(wild, "lock_silver_gold")));
        assertEquals("unlock_lock25", image(part(cell(topics, "holidays"), "lock_silver_gold")));
        assertEquals(View.GONE, part(cell(topics, "color"), "tematica_bloqueada").getVisibility());
        tap(topics, "wildanimal");
        PopupWindow unlock = popup();
        assertEquals("unlock_silver_topics", image(in(unlock, R.id.unlock_silver_gold_topics)));
        assertEquals("0/10", text(in(unlock, R.id.num_stars_popup_unlock)));
        assertEquals(View.GONE, in(unlock, R.id.click_open_video_rewarded).getVisibility());
        tap(topics, "holidays");
        assertEquals("unlock_gold_topics", image(in(popup(), R.id.unlock_silver_gold_topics)));
        assertEquals("0/25", text(in(popup(), R.id.num_stars_popup_unlock)));

        // ten stars open the silver topics in mode 1, not yet in mode 2 (15/30)
        stars("letter_", 1, 1, 1);
        stars("numero", 1, 1, 1);
        stars("color", 1, 1, 1);
        stars("food", 1, 0, 0);
        prefs.edit().putInt("bloqueo_tematicas", 2).commit();
        topics = openFromMain();
        assertEquals("unlock_lock15", image(part(cell(topics, "wildanimal"), "lock_silver_gold")));
        assertEquals("unlock_lock30", image(part(cell(topics, "holidays"), "lock_silver_gold")));
        tap(topics, "wildanimal");
        assertEquals("10/15", text(in(popup(), R.id.num_stars_popup_unlock)));

        prefs.edit().putInt("bloqueo_tematicas", 1).commit();
        topics = openFromMain();
        // Reopening in mode 1 with those 10 stars stores the silver lock as off and leaves the
        // gold lock on.
        assertFalse(prefs.getBoolean("topics_lock_silver", true));
        assertTrue(prefs.getBoolean("topics_lock_gold", true));
        assertEquals(View.GONE, part(cell(topics, "wildanimal"), "tematica_bloqueada").getVisibility());
        tap(topics, "wildanimal");
        assertNotNull(in(popup(), R.id.tv_topic_select));
        tap(topics, "holidays");
        assertNotNull(in(popup(), R.id.unlock_silver_gold_topics));
    }

    @Test
    public void anEarnedTrophyUnlocksTheNextTopicsAndPremiumUnlocksAll() {
        // In mode 2 the bronze trophy unlocks the silver topics and the silver trophy unlocks the
        // gold ones.
        prefs.edit().putInt("bloqueo_tematicas", 2).commit();
        trophy("bronze", 1);
        Topics_new topics = openFromMain();
        assertEquals(View.GONE, part(cell(topics, "wildanimal"), "tematica_bloqueada").getVisibility());
        assertEquals(View.VISIBLE, part(cell(topics, "holidays"), "tematica_bloqueada").getVisibility());
        trophy("silver", 1);
        topics = openFromMain();
        assertEquals(View.GONE, part(cell(topics, "holidays"), "tematica_bloqueada").getVisibility());
        tap(topics, "holidays");
        assertNotNull(in(popup(), R.id.tv_topic_select));

        // a purchase (isPremium) clears both locks with no stars and no trophy, and hides the banner
        prefs.edit().clear().putInt("bloqueo_tematicas", 2).commit();
        trophy("bronze", 0);
        trophy("silver", 0);
        topics = openFromMain();
        assertEquals(1, ((FrameLayout) topics.findViewById(R.id.ad_view_container)).getChildCount());
        assertEquals(View.VISIBLE, part(cell(topics, "holidays"), "tematica_bloqueada").getVisibility());
        prefs.edit().putBoolean("isPremium", true).commit();
        topics = openFromMain();
        assertFalse(prefs.getBoolean("topics_lock_silver", true));
        assertFalse(prefs.getBoolean("topics_lock_gold", true));
        assertEquals(View.GONE, part(cell(topics, "holidays"), "tematica_bloqueada").getVisibility());
        assertEquals(View.GONE, part(cell(topics, "wildanimal"), "tematica_bloqueada").getVisibility());
        assertEquals(0, ((FrameLayout) topics.findViewById(R.id.ad_view_container)).getChildCount());
    }

    @Test
    public void unlockPopupHidesTheVideoWithoutALoadedAdAndLeadsToATopicToPlay() {
        // Lock mode 3 with no rewarded ad loaded hides the video offer and its divider.
        // play_topics_get_stars closes the unlock popup and opens a topic popup.
        prefs.edit().putInt("bloqueo_tematicas", 3).commit();
        stars("letter_", 1, 1, 1);
        Topics_new topics = openFromMain();
        tap(topics, "seanimals");
        PopupWindow unlock = popup();
        assertEquals(View.GONE, in(unlock, R.id.click_open_video_rewarded).getVisibility());
        assertEquals(View.GONE, in(unlock, R.id.division_rewarded_playtopics).getVisibility());
        in(unlock, R.id.play_topics_get_stars).performClick();
        assertFalse(unlock.isShowing());
        // letter_ already has three stars: the first topic still to play is numero
        assertEquals(app.getString(R.string.numero0), text(in(popup(), R.id.tv_topic_select)));
    }

    // ---- 5. level and user popups ----

    @Test
    public void levelPopupShowsItsLevelsStarsDiamondsAndTrophies() {
        // Design 11 has level cells. letter_ (1,1,2) gives three stars and the diamond and numero
        // (1,1,0) gives two, so level 1 shows 5 stars and 1 diamond; wildanimal's three stars fall
        // in level 2.
        prefs.edit().putInt("topics_new_design", 11).commit();
        stars("letter_", 1, 1, 2);
        stars("numero", 1, 1, 0);
        stars("wildanimal", 1, 1, 1);
        trophy("bronze", 2);
        Topics_new topics = openFromMain();

        tap(topics, "level1");
        PopupWindow popup = popup();
        assertEquals("icon_level1", image(in(popup, R.id.iv_level)));
        // The texts are read after 2000 ms.
        idle(2000);
        int level1 = WordCategories.FIRST_CATEGORY_WORDS.length;
        assertEquals("5/" + 3 * level1, text(in(popup, R.id.tv_stars_popuplevel)));
        assertEquals("1/" + level1, text(in(popup, R.id.tv_diamonds_popuplevel)));
        assertEquals("trophy_bronze", image(in(popup, R.id.iv_trophy_popuplevel)));
        assertEquals("trophy_bronze_diamond", image(in(popup, R.id.iv_diamond_popuplevel)));
        in(popup, R.id.close).performClick();
        assertFalse(popup.isShowing());

        tap(topics, "level2");
        idle(2000);
        // Level 2 covers the BASIC_WORDS topics beyond level 1; each topic can give at most three
        // stars and one diamond.
        int level2 = WordCategories.BASIC_WORDS.length - level1;
        assertEquals("3/" + 3 * level2, text(in(popup(), R.id.tv_stars_popuplevel)));
        assertEquals("0/" + level2, text(in(popup(), R.id.tv_diamonds_popuplevel)));
        assertEquals("trophy_silver_grey", image(in(popup(), R.id.iv_trophy_popuplevel)));
    }

    @Test
    public void userPopupSavesTheChosenAvatarAndNameAndShowsProgress() {
        // A bronze trophy of 2 means earned with its diamond, which sets the popup's diamond image
        // and the 5% progress.
        trophy("bronze", 2);
        prefs.edit().putInt("num_monedas", 12).commit();
        Topics_new topics = openFromMain();

        // The first opening of the user popup shows the edit panel; saving stores the name and
        // avatar number and updates the header.
        topics.findViewById(R.id.iv_avatar_head).performClick();
        PopupWindow popup = popup();
        assertEquals(View.VISIBLE, in(popup, R.id.ll_popup_user_edit).getVisibility());
        assertEquals(View.GONE, in(popup, R.id.ll_popup_user_info).getVisibility());
        in(popup, R.id.icon_avatar_5).performClick();
        ((EditText) in(popup, R.id.et_name_popupuser)).setText("Luca");
        in(popup, R.id.iv_popupuser_ok).performClick();
        assertFalse(popup.isShowing());
        assertEquals("Luca", prefs.getString("nombre_avatar", null));
        assertEquals(5, prefs.getInt("imagen_avatar_numero", 0));
        assertEquals("Luca", text(topics.findViewById(R.id.tv_avatar_name_head)));
        assertEquals("icon_avatar_5", image(topics.findViewById(R.id.iv_avatar_head)));

        // later visits open on the profile; bronze with its diamond is 2+3 of the 100 points
        topics.findViewById(R.id.star_head).performClick();
        popup = popup();
        assertEquals(View.VISIBLE, in(popup, R.id.ll_popup_user_info).getVisibility());
        assertEquals("Luca", text(in(popup, R.id.tv_name_popupuser)));
        assertEquals("5%", text(in(popup, R.id.tv_percent_popupuser)));
        assertEquals("12", text(in(popup, R.id.tv_coins_popupuser)));
        assertEquals("trophy_bronze_diamond", image(in(popup, R.id.iv_diamond_popupuserlevel1)));
        idle(1000);
        // With no stars stored the totals read 0/108 stars and 0/36 diamonds, that is 3 × 36
        // stars; they are read after 1000 ms.
        assertEquals("0/108", text(in(popup, R.id.tv_stars_popupuser)));
        assertEquals("0/36", text(in(popup, R.id.tv_diamonds_popupuser)));
        // an emptied name keeps the stored one
        in(popup, R.id.iv_edit_name).performClick();
        ((EditText) in(popup, R.id.et_name_popupuser)).setText("");
        in(popup, R.id.iv_popupuser_ok).performClick();
        assertEquals("Luca", prefs.getString("nombre_avatar", null));
        assertEquals(View.VISIBLE, in(popup, R.id.ll_popup_user_info).getVisibility());
    }

    // ---- 6. rating, review, home and back ----

    @Test
    public void homeAndBackReturnToMainWithEnvioTopics() {
        // Home and back both start Main with envio topics and finish this screen.
        Topics_new topics = openFromMain();
        topics.findViewById(R.id.home).performClick();
        assertEquals("topics", started(topics, Main.class).getStringExtra("envio"));
        assertTrue(topics.isFinishing());

        topics = openFromMain();
        // Back is sent as a down and up key pair, as the hardware key sends it.
        topics.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        topics.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("topics", started(topics, Main.class).getStringExtra("envio"));
        assertTrue(topics.isFinishing());
    }

    @Test
    public void perfectRunPromptsTheRatePopupOfItsModeOnceTheCounterPassesTheThreshold() {
        // In mode 0, a counter of 21 after a perfect run shows the rate popup and resets the
        // counter to 0. Answering no stores rate_googlePlay, after which the counter is no longer
        // used.
        prefs.edit().putInt("MessageRate0_InAppReview1", 0).putInt("my_num_estrellas_valoracion", 21).commit();
        openFromExam(true);
        idle(2500);
        PopupWindow rate = popup();
        assertEquals(0, prefs.getInt("my_num_estrellas_valoracion", -1));
        in(rate, R.id.button_no).performClick();
        assertTrue(prefs.getBoolean("rate_googlePlay", false));

        // once answered, no more prompts
        prefs.edit().putInt("my_num_estrellas_valoracion", 21).commit();
        openFromExam(true);
        idle(2500);
        // The same latest popup, now closed, means no new prompt was shown.
        assertSame(rate, shadowOf(app).getLatestPopupWindow());
        assertFalse(rate.isShowing());
        assertEquals(21, prefs.getInt("my_num_estrellas_valoracion", -1));

        // mode 3: the star popup; five stars offer the store page
        prefs.edit().putInt("MessageRate0_InAppReview1", 3).putBoolean("rate_googlePlay", false).commit();
        Topics_new topics = openFromExam(true);
        idle(2500);
        PopupWindow stars = popup();
        // Two stars show the feedback field and hide the rate button; five stars show rate, which
        // opens the store page through the Play Store app.
        in(stars, R.id.star2).performClick();
        assertEquals(View.VISIBLE, in(stars, R.id.edittext).getVisibility());
        assertEquals(View.INVISIBLE, in(stars, R.id.rate).getVisibility());
        in(stars, R.id.star5).performClick();
        assertEquals(View.VISIBLE, in(stars, R.id.rate).getVisibility());
        in(stars, R.id.rate).performClick();
        Intent store = shadowOf(topics).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(prefs.getBoolean("rate_googlePlay", false));

        // not past the threshold: no prompt, the counter stays
        prefs.edit().putBoolean("rate_googlePlay", false).putInt("my_num_estrellas_valoracion", 20).commit();
        openFromExam(true);
        idle(2500);
        assertSame(stars, shadowOf(app).getLatestPopupWindow());
        assertEquals(20, prefs.getInt("my_num_estrellas_valoracion", -1));
    }

    @Test
    public void perfectRunInReviewModeRequestsThePlayReviewWithoutAPopup() {
        // In mode 1 the review manager is created and the counter resets without any popup, and
        // the screen stays open.
        prefs.edit().putInt("MessageRate0_InAppReview1", 1).putInt("my_num_estrellas_valoracion", 21).commit();
        Topics_new topics = openFromExam(true);
        assertNotNull(topics.reviewManager);
        idle(2500);
        assertEquals(0, prefs.getInt("my_num_estrellas_valoracion", -1));
        assertNull(shadowOf(app).getLatestPopupWindow());
        assertFalse(topics.isFinishing());
    }

    @Test
    public void rateModesFiveAndSixPromptByChanceAfterAGameButNotFromMainNorWhileATopicOpens() {
        // Mode 6 prompts by chance, so up to 30 rounds run. Each round checks that no prompt comes
        // when the screen opens from Main or while a topic popup is open; a prompt may come after
        // a return from Exam.
        prefs.edit().putInt("MessageRate0_InAppReview1", 6).putInt("num_estrellas_valoracion", 2).commit();
        PopupWindow shown = null;
        for (int tries = 0; tries < 30 && shown == null; tries++) {
            PopupWindow before = shadowOf(app).getLatestPopupWindow();
            openFromMain();
            idle(2500);
            assertSame(before, shadowOf(app).getLatestPopupWindow());
            Topics_new topics = openFromExam(false);
            tap(topics, "color");
            PopupWindow topic = popup();
            idle(2500);
            assertSame(topic, shadowOf(app).getLatestPopupWindow());
            openFromExam(false);
            idle(2500);
            // A latest popup other than the topic popup means the prompt appeared; it is the star
            // popup, since it has star5.
            if (shadowOf(app).getLatestPopupWindow() != topic) shown = popup();
        }
        assertNotNull(shown);
        assertNotNull(in(shown, R.id.star5));
    }
}
