package com.weltano.italian.kids.learn.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The consent screen (launcher): consent, ads, app-open attempt, then Main exactly once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ConsentScreenTest {

    /**
     * Advances the main looper clock, running every task that falls due.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Started with the launcher intent, as the app itself is opened.
     */
    private static ActivityController<CMP_new_consent> launch() {
        Context app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(CMP_new_consent.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Asserts Main was started once, with no extras, and nothing after it, even past both timeouts. */
    private static void assertMainOpenedOnce(CMP_new_consent consent) {
        Intent next = shadowOf(consent).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertNull(next.getExtras());
        assertTrue(consent.isFinishing());
        // Idling 45 s passes both timeouts. The next-started list is consumed, so any second start
        // of Main would show here.
        idle(45);
        assertNull(shadowOf(consent).getNextStartedActivity());
    }

    @Test
    public void firstStartRunsConsentInitialisesAdsAndOpensMainOnce() {
        CMP_new_consent consent = launch().setup().get();
        // After one second, the first start has stored firstaccess_app_open_show as true, so later
        // starts try the app-open ad.
        idle(1);
        assertTrue(consent.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE)
                .getBoolean("firstaccess_app_open_show", false));
        assertMainOpenedOnce(consent);
    }

    @Test
    public void returningUserOpensMainWhenTheAppOpenAdFailsToLoad() {
        // commit, not apply, so the flag is written before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE)
                .edit().putBoolean("firstaccess_app_open_show", true).commit();
        CMP_new_consent consent = launch().setup().get();
        // Consent already allows ads, so only the failed load can lead on before the timeouts.
        idle(2);
        assertMainOpenedOnce(consent);
    }

    @Test
    public void userWhoLeavesTheSplashGetsMainOnReturnNotWhileAway() {
        // Left before the window was drawn (drawing the spinner runs the looper about a second).
        ActivityController<CMP_new_consent> controller = launch().create().start().postCreate(null).resume().pause();
        // While paused, no timeout starts Main, even after 45 s.
        idle(45);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // Returning to the front replays the waiting step and opens Main.
        controller.resume();
        assertMainOpenedOnce(controller.get());
    }

    @Test
    public void playIconAfterTheLongTimeoutOpensMain() {
        // The consent answer comes before the screen is in front: it is parked, and a first
        // resume replays nothing, so after the long timeout the play icon is the way on.
        ActivityController<CMP_new_consent> controller = launch().create().start();
        // Forty seconds passes the long timeout, which switches the spinner to the play icon.
        idle(40);
        ImageView circle = controller.get().findViewById(R.id.loading_circle);
        assertEquals(R.drawable.icon_play_cmp, shadowOf(circle.getDrawable()).getCreatedFromResId());
        controller.postCreate(null).resume().visible();
        // Being resumed and visible alone does not start Main; only the tap does.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertFalse(controller.get().isFinishing());
        circle.performClick();
        assertMainOpenedOnce(controller.get());
    }
}
