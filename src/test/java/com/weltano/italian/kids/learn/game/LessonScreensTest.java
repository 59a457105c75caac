/*
 * Drives each of the five lesson screens through Robolectric. Each screen is opened with the same
 * string extras the topic popup uses, and the tests check words, sounds, the progress counter, the
 * coin reward, the follow-on popup, interstitial and banner ads, and navigation. open() records
 * every ActivityController in a list, so closeAll(), which runs before each new screen and after
 * each test, can pause, stop and destroy them in lifecycle order. Shared preferences named
 * MisPreferencias carry state between visits: seen flags, click counts, coins, premium and banner
 * settings. finishLesson() writes those flags before opening a screen, so the screen starts with
 * earlier progress already stored. Time moves only through idle(), which advances the main looper
 * so delayed sounds, popups and spinners run.
 */
package com.weltano.italian.kids.learn.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.core.GameDatabaseHelper;
import app.core.WordCategories;
import app.loader.AdLoader;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.ResponseInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The five lesson screens, started as Topics_new starts them (extras "type" and "num" as Strings):
 * words shown, a tap plays and marks a word, all seen pays 10 coins once and opens the popup that
 * leads on, with the interstitial (app.loader.AdLoader) in between.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class LessonScreensTest {

    /**
     * Each row holds the screen class, the resource prefix of its topic and its item count. Tiles
     * are items 1..count and item 0 is the header word, so Learn_Abc with 26 expects letter_1 up
     * to letter_26 as tiles and letter_0 in the header.
     */
    static final Object[][] SCREENS = {
            {Learn.class, "pet", 9}, {Learn_Abc.class, "letter_", 26}, {Learn_Numbers.class, "numero", 37},
            {Learn_Daysweek.class, "daysweek", 7}, {Learn_Months.class, "month", 16}};

    /**
     * Controllers of the screens opened in the current test, in start order; last() returns the
     * newest one.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /**
     * Mode 0 is private mode; the file name must match the one the screens read and write, or the
     * seeded flags and coins would go unseen.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferencias", 0);
    }

    /**
     * Runs the main-looper tasks due within the given time; without this, posted delays such as
     * sound playback, the reward and the popup never fire.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Resolves a resource by name at run time; the result is 0 when no such resource exists, which
     * the resource test checks against.
     */
    static int id(String name, String type) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, type, RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Starts a screen as the topic popup does; screens from earlier steps are closed first. */
    @SuppressWarnings("unchecked")
    Activity open(Object[] screen) {
        // Closing first keeps only one live screen, so the latest popup and the next started
        // intent always belong to the screen just opened.
        closeAll();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), (Class<? extends Activity>) screen[0]);
        intent.putExtra("type", (String) screen[1]);
        // num goes in as a String, for example "9" for pets, because the screens read both extras
        // as strings.
        intent.putExtra("num", String.valueOf(screen[2]));
        // setup() runs create, start, post-create, resume and visible, so the layout exists before
        // the test looks up views.
        opened.add(Robolectric.buildActivity((Class<? extends Activity>) screen[0], intent).setup());
        return last().get();
    }

    ActivityController<? extends Activity> last() {
        return opened.get(opened.size() - 1);
    }

    @After
    public void closeAll() {
        // The list is cleared after teardown, so a second call, such as @After following open(),
        // finds nothing left to destroy twice.
        for (ActivityController<? extends Activity> c : opened) c.pause().stop().destroy();
        opened.clear();
    }

    /** The tile of item n (1-based): a grid cell (scrolled into view) or the layout's ll<n>. */
    static View tile(Activity a, int n) {
        // Screens with a gridview build their tiles from an adapter; the others have one fixed
        // view per item, named ll1, ll2 and so on.
        GridView grid = a.findViewById(R.id.gridview);
        if (grid == null) return a.findViewById(id("ll" + n, "id"));
        // A grid only holds views for rows on screen, so the item is scrolled in and the looper
        // idled to lay it out. The child index is the position minus the first visible position:
        // item 30 with first visible 24 is child 5.
        grid.setSelection(n - 1);
        idle(20);
        return grid.getChildAt(n - 1 - grid.getFirstVisiblePosition());
    }

    static void tap(Activity a, int n) {
        // Grid cells are clicked through the grid's item click with position and id n-1, because a
        // grid screen listens on the grid rather than on the cell.
        GridView grid = a.findViewById(R.id.gridview);
        View tile = tile(a, n);
        if (grid == null) tile.performClick();
        else grid.performItemClick(tile, n - 1, n - 1);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static View part(Activity a, View tile, int n, String kind) {
        // The tile's text (tv) or image (iv). Inside a grid cell the ids are plain; in fixed
        // layouts they carry the item number, as tv5.
        return a.findViewById(R.id.gridview) != null ? tile.findViewById(id(kind, "id")) : a.findViewById(id(kind + n, "id"));
    }

    static View choice(String name) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails when the newest popup is not showing, so a popup that never opened or was already
        // dismissed shows up as a failed assertion rather than a null view.
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id(name, "id"));
    }

    static Intent next(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // When nothing was started an empty Intent is returned, so screenOf reports "none" instead
        // of failing on null.
        return next == null ? new Intent() : next;
    }

    static String screenOf(Intent next) {
        // Keeps only what follows the last dot, so both ".Minigame_2" and a fully qualified name
        // give "Minigame_2".
        return next.getComponent() == null ? "none" : next.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** One whole lesson with articles shown, then the popup choice given. */
    void lesson(Object[] screen, String choice, String nextScreen) {
        String topic = (String) screen[1];
        int num = (Integer) screen[2];
        // Starting from 50 coins makes the single 10-coin reward visible as 60.
        prefs().edit().putInt("num_monedas", 50).commit();
        Activity a = open(screen);
        // Waits past the start delay so the header word's sound has already played.
        idle(1100);
        // Learn_Daysweek keeps its SoundPool in a field named sp; the other screens use soundPool.
        SoundPool pool = ReflectionHelpers.getField(a, screen[0] == Learn_Daysweek.class ? "sp" : "soundPool");
        assertTrue(shadowOf(pool).wasResourcePlayed(id(topic + "0", "raw")));
        // With articles on, which is the default, the header is the article, a space, then the
        // word of item 0.
        assertEquals(a.getString(id(topic + "0_art", "string")) + " " + a.getString(id(topic + "0", "string")),
                text(a.findViewById(R.id.tv_head)));
        TextView progress = a.findViewById(R.id.tvExp);
        assertEquals("0/" + num, text(progress));
        // Each tap must play that item's sound, store <topic>_<n>_clickada as true and advance the
        // counter; after the third pet it reads 3/9.
        for (int n = 1; n <= num; n++) {
            View t = tile(a, n);
            assertEquals(a.getString(id(topic + n + "_art", "string")) + "\n" + a.getString(id(topic + n, "string")),
                    text(part(a, t, n, "tv")));
            assertEquals(id(topic + n, "drawable"),
                    shadowOf(((ImageView) part(a, t, n, "iv")).getDrawable()).getCreatedFromResId());
            tap(a, n);
            idle(400);
            assertTrue(topic + n, shadowOf(pool).wasResourcePlayed(id(topic + n, "raw")));
            assertTrue(prefs().getBoolean(topic + "_" + n + "_clickada", false));
            assertEquals(n + "/" + num, text(progress));
        }
        // With every item seen, one more tap on item 1 triggers the reward, and the popup appears
        // after the delay.
        tap(a, 1);
        idle(3000);
        // 50 + 10 = 60, both in preferences and in the on-screen coin counter.
        assertEquals(60, prefs().getInt("num_monedas", 0));
        assertEquals("60", text(a.findViewById(R.id.tv_num_monedas)));
        // The popup title ends with the topic's item-0 word.
        assertTrue(text(choice("tv_topic_select")).endsWith(a.getString(id(topic + "0", "string"))));
        choice(choice).performClick();
        Intent next = next(a);
        assertEquals(nextScreen, screenOf(next));
        assertEquals(topic, next.getStringExtra("type"));
        assertEquals(String.valueOf(num), next.getStringExtra("num"));
        // The screen finishes itself when it starts the next one.
        assertTrue(a.isFinishing());
        // Paid once: the next visit starts a new round and pays nothing for it.
        assertEquals("0/" + num, text(open(screen).findViewById(R.id.tvExp)));
        assertEquals(60, prefs().getInt("num_monedas", 0));
    }

    @Test
    public void learnShowsATopicsWordsAndPaysWhenAllAreSeen() {
        // Each lesson test takes a different popup choice, so together they cover several routes
        // out of a lesson.
        lesson(SCREENS[0], "reading", "Minigame_2");
    }

    @Test
    public void learnAbcShowsTheLettersAndPaysWhenAllAreSeen() {
        // On the Abc screen, choosing learn starts the same Learn_Abc screen again.
        lesson(SCREENS[1], "learn", "Learn_Abc");
    }

    @Test
    public void learnNumbersShowsTheNumbersAndPaysWhenAllAreSeen() {
        lesson(SCREENS[2], "exam_lineal", "Exam");
    }

    @Test
    public void learnDaysweekShowsTheDaysAndPaysWhenAllAreSeen() {
        lesson(SCREENS[3], "listening", "Minigames");
    }

    @Test
    public void learnMonthsShowsTheMonthsAndPaysWhenAllAreSeen() {
        lesson(SCREENS[4], "memory", "Minigames");
    }

    /** Items 1..num-newTaps were seen on an earlier visit; this visit taps the rest and waits for the popup. */
    Activity finishLesson(Object[] screen, int newTaps, boolean pauseAtOnce) {
        String topic = (String) screen[1];
        int num = (Integer) screen[2];
        // Pets with newTaps 1: numclickados is 8, flags 1..8 are true and flag 9 is false, so only
        // item 9 is tapped.
        SharedPreferences.Editor e = prefs().edit().putInt(topic + "_numclickados", num - newTaps);
        for (int n = 1; n <= num; n++) e.putBoolean(topic + "_" + n + "_clickada", n <= num - newTaps);
        // Set to 0 before every call, so each run starts from the same coin record for the topic.
        e.putInt(topic + "vocabulary_check_coins", 0).commit();
        Activity a = open(screen);
        for (int n = num - newTaps + 1; n <= num; n++) tap(a, n);
        // Pausing right after the last tap checks that the delayed reward and popup still happen
        // across the lifecycle change.
        if (pauseAtOnce) last().pause();
        // 3100 ms covers the delay before the popup appears.
        idle(3100);
        return a;
    }

    @Test
    public void popupChoicesStartTheNextScreenWithTopicAndCount() {
        // Each row holds the popup button id, the screen it must start and the minigame extra. A
        // null screen means the same lesson screen starts again.
        String[][] choices = {{"learn", null, null}, {"listening", "Minigames", "1"}, {"reading", "Minigame_2", null},
                {"memory", "Minigames", "4"}, {"writing", "Minigames", "5"}, {"exam_lineal", "Exam", null},
                {"close", "Topics_new", null}};
        for (Object[] screen : SCREENS) {
            String topic = (String) screen[1];
            for (String[] ch : choices) {
                Activity a = finishLesson(screen, 1, false);
                // Without three stars, the diamond-exam button named stars stays hidden.
                assertEquals(View.GONE, choice("stars").getVisibility());
                choice(ch[0]).performClick();
                Intent next = next(a);
                // The message names the topic and the choice, so a failure points to the exact
                // pair.
                assertEquals(topic + " " + ch[0], ch[1] == null ? a.getClass().getSimpleName() : ch[1], screenOf(next));
                if (ch[0].equals("close")) {
                    // close returns to Topics_new with envio=learn and carries no topic extras, so
                    // the remaining checks are skipped.
                    assertEquals("learn", next.getStringExtra("envio"));
                    continue;
                }
                assertEquals(topic, next.getStringExtra("type"));
                assertEquals(String.valueOf(screen[2]), next.getStringExtra("num"));
                assertEquals(ch[2], next.getStringExtra("minigame"));
                // The exam reached from the popup without stars starts with diamond false.
                if (ch[1] != null && ch[1].equals("Exam")) assertFalse(next.getBooleanExtra("diamond", true));
            }
            // With three stars (star3 = 1, as the exam writes it) the popup offers the diamond exam and the plain one.
            try (GameDatabaseHelper db = new GameDatabaseHelper(RuntimeEnvironment.getApplication(), "db_LearnItalian", null, 2)) {
                // Writes star3 straight into the app's SQLite database (version 2), so later
                // popups for this topic see three stars; try-with-resources closes the helper.
                db.getWritableDatabase().execSQL("UPDATE Statistics SET star3=1 WHERE topic=?", new Object[]{topic});
            }
            // Per the asserted extra, exam_lineal now starts the diamond exam (diamond true) and
            // stars starts the plain one (diamond false).
            for (String ch : new String[]{"exam_lineal", "stars"}) {
                Activity a = finishLesson(screen, 1, false);
                assertEquals(View.VISIBLE, choice("stars").getVisibility());
                choice(ch).performClick();
                Intent next = next(a);
                assertEquals(topic + " " + ch, "Exam", screenOf(next));
                assertEquals(topic, next.getStringExtra("type"));
                assertEquals(ch.equals("exam_lineal"), next.getBooleanExtra("diamond", false));
            }
        }
    }

    @Test
    public void rewardAndPopupSurviveAPauseRightAfterTheLastTap() {
        for (Object[] screen : SCREENS) {
            // Coins are reset so the 10 paid here can be checked alone.
            prefs().edit().putInt("num_monedas", 0).commit();
            Activity a = finishLesson(screen, 1, true);
            // The reward was already paid while the screen was paused.
            assertEquals(screen[1] + " paid while paused", 10, prefs().getInt("num_monedas", 0));
            last().resume();
            // After resuming, the loading spinner must not be left showing.
            assertEquals(screen[1] + " spinner", View.INVISIBLE, a.findViewById(R.id.loading_circle_pb).getVisibility());
            choice("close").performClick();
            assertEquals("Topics_new", screenOf(next(a)));
        }
    }

    /** An interstitial as the ad SDK hands it over once loaded; it records what the screen asks of it. */
    static class LoadedAd extends AdLoader {
        /**
         * Null until the screen calls show(); stays null when no interstitial is shown.
         */
        Activity shownOn;
        FullScreenContentCallback callback;
        public ResponseInfo getResponseInfo() { return null; }
        public void setCallback(FullScreenContentCallback c) { callback = c; }
        public void setImmersiveMode(boolean z) { }
        public void show(Activity activity) { shownOn = activity; }
    }

    /** The stand-in answered no fill (the field is null); then an ad arrives. */
    static LoadedAd adArrives(Activity a) {
        LoadedAd ad = new LoadedAd();
        // Every field of type AdLoader declared on the screen must still be null, meaning no ad
        // has loaded yet, and each then receives this one ad.
        for (Field f : a.getClass().getDeclaredFields()) {
            if (f.getType() == AdLoader.class) {
                assertNull(ReflectionHelpers.getField(a, f.getName()));
                ReflectionHelpers.setField(a, f.getName(), ad);
            }
        }
        return ad;
    }

    @Test
    public void interstitialComesAfterThreeNewTapsUnlessPremiumAndTheChildGoesOnAfterIt() {
        for (Object[] screen : SCREENS) {
            String topic = (String) screen[1];
            for (boolean failsToShow : new boolean[]{false, true}) {
                Activity a = finishLesson(screen, 3, false);
                // After three new taps, the banner container holds one ad view.
                assertEquals(1, ((ViewGroup) a.findViewById(R.id.ad_view_container)).getChildCount());
                LoadedAd ad = adArrives(a);
                // With an ad loaded, the choice shows the interstitial on this screen and starts
                // nothing yet; the loading overlay covers the wait until the callback fires.
                choice("reading").performClick();
                assertEquals(topic, a, ad.shownOn);
                assertEquals("none", screenOf(next(a)));
                assertEquals(View.VISIBLE, a.findViewById(R.id.pantalla_loading).getVisibility());
                // Both outcomes must lead on: a failed show, or a show followed by dismissal, each
                // starts the chosen screen.
                if (failsToShow) {
                    ad.callback.onAdFailedToShowFullScreenContent(new AdError(0, "not shown"));
                } else {
                    ad.callback.onAdShowedFullScreenContent();
                    ad.callback.onAdDismissedFullScreenContent();
                }
                assertEquals(topic + (failsToShow ? " failed to show" : " dismissed"), "Minigame_2", screenOf(next(a)));
            }
            // Two new taps stay below the threshold, so no interstitial is shown and the next
            // screen starts at once.
            Activity a = finishLesson(screen, 2, false);
            LoadedAd ad = adArrives(a);
            choice("reading").performClick();
            assertNull(ad.shownOn);
            assertEquals("Minigame_2", screenOf(next(a)));
            // isPremium is set only by a purchase; here the test sets it to see what it hides.
            prefs().edit().putBoolean("isPremium", true).commit();
            // With premium on, neither the banner nor the interstitial appears, even after three
            // new taps.
            a = finishLesson(screen, 3, false);
            assertEquals(0, ((ViewGroup) a.findViewById(R.id.ad_view_container)).getChildCount());
            ad = adArrives(a);
            choice("close").performClick();
            assertNull(ad.shownOn);
            assertEquals("Topics_new", screenOf(next(a)));
            // Premium is turned back off so the next screen in the loop starts as non-premium.
            prefs().edit().putBoolean("isPremium", false).commit();
        }
    }

    /** Remote Config's banner_inline: 2 puts a banner into the choice popup, 3 opens the popup that only closes. */
    @Test
    public void bannerInlineVariantsOfThePopupOpenAndLeadBackToTopics() {
        for (Object[] screen : SCREENS) {
            // Value 2 puts the banner inside the popup and leaves the screen's own container
            // invisible.
            prefs().edit().putInt("banner_inline", 2).commit();
            Activity a = finishLesson(screen, 1, false);
            // The extra idle lets the inline banner be added to the popup.
            idle(600);
            assertEquals(1, ((ViewGroup) choice("ad_view_container_bannerinline")).getChildCount());
            assertEquals(View.INVISIBLE, a.findViewById(R.id.ad_view_container).getVisibility());
            choice("writing").performClick();
            assertEquals(screen[1] + " 2", "Minigames", screenOf(next(a)));
            // Value 3 gives the popup that shows iv_type_minigame, where close leads back to
            // topics.
            prefs().edit().putInt("banner_inline", 3).commit();
            a = finishLesson(screen, 1, false);
            assertEquals(View.VISIBLE, choice("iv_type_minigame").getVisibility());
            choice("close").performClick();
            assertEquals(screen[1] + " 3", "Topics_new", screenOf(next(a)));
            // banner_inline is still 3 here: after three new taps the interstitial shows before
            // close, and a failed show still leads to Topics_new.
            a = finishLesson(screen, 3, false);
            LoadedAd ad = adArrives(a);
            choice("close").performClick();
            assertEquals(a, ad.shownOn);
            ad.callback.onAdFailedToShowFullScreenContent(new AdError(0, "not shown"));
            assertEquals(screen[1] + " 3 failed to show", "Topics_new", screenOf(next(a)));
        }
    }

    @Test
    public void homeButtonAndBackLeadToTopics() {
        for (Object[] screen : SCREENS) {
            Activity a = open(screen);
            // The home button returns to Topics_new with envio=learn.
            a.findViewById(R.id.home).performClick();
            Intent next = next(a);
            assertEquals(screen[1] + " home", "Topics_new", screenOf(next));
            assertEquals("learn", next.getStringExtra("envio"));
            a = open(screen);
            // Back also returns to topics and finishes the screen.
            a.onBackPressed();
            assertEquals(screen[1] + " back", "Topics_new", screenOf(next(a)));
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void withArticlesOffTilesAndHeaderShowTheWordAlone() {
        // With articles off, the last item, the one furthest down in grids, and the header both
        // show the word alone.
        prefs().edit().putBoolean("mostrar_articulos", false).commit();
        for (Object[] screen : SCREENS) {
            String topic = (String) screen[1];
            int num = (Integer) screen[2];
            Activity a = open(screen);
            assertEquals(a.getString(id(topic + num, "string")), text(part(a, tile(a, num), num, "tv")));
            assertEquals(a.getString(id(topic + "0", "string")), text(a.findViewById(R.id.tv_head)));
        }
    }

    /** Every topic the topic screen offers has, for items 0..count, a word, an article, a picture and a sound. */
    @Test
    public void everyTopicHasWordArticlePictureAndSoundForEachItem() {
        int topics = 0;
        // LEVEL_ITEMS_A holds topic prefixes in rows of three; LEVEL_TIMES_A holds each topic's
        // item count as a string, and a count of 0 marks an empty slot.
        for (int r = 0; r < WordCategories.LEVEL_ITEMS_A.length; r++) {
            for (int col = 0; col < 3; col++) {
                int num = Integer.parseInt(WordCategories.LEVEL_TIMES_A[r][col]);
                if (num == 0) continue;
                topics++;
                // n runs from 0 to num inclusive, so each topic needs num+1 items, the header item
                // 0 included.
                for (int n = 0; n <= num; n++) {
                    String name = WordCategories.LEVEL_ITEMS_A[r][col] + n;
                    for (String[] res : new String[][]{{name, "string"}, {name + "_art", "string"}, {name, "drawable"}, {name, "raw"}}) {
                        assertTrue(res[0] + " " + res[1], id(res[0], res[1]) != 0);
                    }
                }
            }
        }
        // 36 non-empty slots are expected, so a topic that is added or removed also fails the
        // test.
        assertEquals(36, topics);
    }
}
