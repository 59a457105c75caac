/*
 * Exercises Main, the home screen, under Robolectric. Each test builds a fresh Main through
 * startMain, clicks its views or popups, and checks the intent it starts, the toast it shows and
 * the shared preferences it writes. Remote Config values come from a properties file whose path
 * goes in the system property remoteconfig.file; that property is cleared after each test, so
 * tests that set no file start offline. Billing is driven either by calling onPurchasesUpdated
 * directly or by swapping the billingClient field for a BillingClient subclass through reflection.
 * Preferences persist within a test across several Main starts, which the rating and experiment
 * tests rely on.
 */
package com.weltano.italian.kids.learn.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The home screen: its buttons, popups, Remote Config and the premium purchase. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class MainScreenTest {
    /**
     * Store page prefix; appending a package name gives that app's page, as used in the share text
     * and the store intents.
     */
    private static final String PLAY_STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    @After
    public void clearRemoteConfigFile() {
        // Without this, a config file set by one test would also feed the tests after it.
        System.clearProperty("remoteconfig.file");
    }

    private static SharedPreferences prefs() {
        // Same preferences file the screens use, so values checked here are the ones Main wrote.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts Main as CMP_new_consent does (no extras), or as Topics_new does (envio). */
    private static Main startMain(String envio) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main.class);
        // With no envio, Main starts like a plain launch; "topics" marks a return from the topic
        // screen.
        if (envio != null) intent.putExtra("envio", envio);
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        // Runs the start-up work Main posts, so views, popups and prefs are settled before the
        // test acts.
        idle(100);
        return main;
    }

    private static View click(Main main, int id) {
        View view = main.findViewById(id);
        // Fails when the view has no click listener; the view is returned for later checks.
        assertTrue(view.performClick());
        return view;
    }

    private static PopupWindow popup() {
        // Newest popup the app has shown, or null if it has shown none yet.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void clickInPopup(int id) {
        assertTrue(popup().getContentView().findViewById(id).performClick());
    }

    private static void assertOpensPlayStore(Intent intent, String packageName) {
        // A store intent must be a VIEW intent aimed at the Play Store package, opening the given
        // app's store page.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.android.vending", intent.getPackage());
        assertEquals(PLAY_STORE_PAGE + packageName, intent.getDataString());
    }

    private static void useRemoteConfig(String text) throws Exception {
        // Writes the properties text to a temporary file deleted on exit and points
        // remoteconfig.file at it; it must run before startMain so the start-up fetch sees it.
        File file = File.createTempFile("remoteconfig", ".properties");
        file.deleteOnExit();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        System.setProperty("remoteconfig.file", file.getPath());
    }

    @Test
    public void playAndTitleOpenTopicsWithEnvioMain() {
        // Both play and the title lead to Topics_new with envio=main and finish Main. The measured
        // height of the main layout is also saved as altura_ll_principal.
        for (int id : new int[] {R.id.play, R.id.titulo}) {
            Main main = startMain(null);
            click(main, id);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(Topics_new.class.getName(), next.getComponent().getClassName());
            assertEquals("main", next.getStringExtra("envio"));
            assertTrue(main.isFinishing());
            int height = main.findViewById(R.id.llPrincipal).getHeight();
            assertTrue(height > 0);
            assertEquals(height, prefs().getInt("altura_ll_principal", 0));
        }
    }

    @Test
    public void shareAndEmailOpenChoosers() {
        Main main = startMain(null);
        click(main, R.id.share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is share_title, a newline, then this package's store page.
        assertEquals(main.getString(R.string.share_title) + "\n" + PLAY_STORE_PAGE + main.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));

        // The email action lives inside the info popup.
        click(main, R.id.info);
        clickInPopup(R.id.iv_email);
        chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // A mailto URI keeps the address in its scheme-specific part.
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("hello@kidslanguage.example", email.getData().getSchemeSpecificPart());
        assertEquals(main.getString(R.string.app_name), email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void infoPopupOpensPrivacyPolicyAndHidesManagePrivacyWhenNotRequired() {
        Main main = startMain(null);
        click(main, R.id.info);
        PopupWindow info = popup();
        assertTrue(info.isShowing());
        // The consent stand-in answers NOT_REQUIRED.
        assertEquals(View.GONE, info.getContentView().findViewById(R.id.manage_privacy).getVisibility());
        // info6 opens the privacy page with a VIEW intent.
        clickInPopup(R.id.info6);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.kidslanguage.example/privacy/index.html", browser.getDataString());
        // close dismisses the info popup.
        clickInPopup(R.id.close);
        assertFalse(info.isShowing());
    }

    @Test
    public void ratePopupLaterForgetsNoAndRateRememberRateGooglePlay() {
        Main main = startMain(null);
        // Later closes the popup without storing an answer, so the prompt can come back.
        click(main, R.id.rate);
        clickInPopup(R.id.button_later);
        assertFalse(popup().isShowing());
        assertFalse(prefs().getBoolean("rate_googlePlay", false));

        click(main, R.id.rate);
        // No stores the answer as rate_googlePlay true but opens nothing.
        clickInPopup(R.id.button_no);
        assertFalse(popup().isShowing());
        assertTrue(prefs().getBoolean("rate_googlePlay", false));
        assertNull(shadowOf(main).getNextStartedActivity());

        // Cleared so Rate is tried again from an unanswered state.
        prefs().edit().clear().commit();
        click(main, R.id.rate);
        clickInPopup(R.id.button_rate);
        assertTrue(prefs().getBoolean("rate_googlePlay", false));
        assertOpensPlayStore(shadowOf(main).getNextStartedActivity(), main.getPackageName());
    }

    @Test
    public void newRatePopupStarsChooseFeedbackOrRate() {
        // Value 3 gives the rating popup with star buttons that the rest of this test taps.
        prefs().edit().putInt("MessageRate0_InAppReview1", 3).commit();
        Main main = startMain(null);
        click(main, R.id.rate);
        View content = popup().getContentView();
        // star3 shows the feedback box and the send button and hides rate; star4 then switches to
        // the emoji text with the rate and no buttons.
        clickInPopup(R.id.star3);
        assertEquals(View.VISIBLE, content.findViewById(R.id.edittext).getVisibility());
        assertEquals(View.VISIBLE, content.findViewById(R.id.send_feedback).getVisibility());
        assertEquals(View.INVISIBLE, content.findViewById(R.id.rate).getVisibility());
        clickInPopup(R.id.star4);
        assertEquals(View.VISIBLE, content.findViewById(R.id.llemoji_text).getVisibility());
        assertEquals(View.VISIBLE, content.findViewById(R.id.rate).getVisibility());
        assertEquals(View.VISIBLE, content.findViewById(R.id.button_no).getVisibility());
        assertEquals(View.INVISIBLE, content.findViewById(R.id.send_feedback).getVisibility());
        clickInPopup(R.id.rate);
        assertFalse(popup().isShowing());
        assertTrue(prefs().getBoolean("rate_googlePlay", false));
        assertOpensPlayStore(shadowOf(main).getNextStartedActivity(), main.getPackageName());

        // Removing the answer lets the rating popup run again in the same Main.
        prefs().edit().remove("rate_googlePlay").commit();
        click(main, R.id.rate);
        clickInPopup(R.id.star1);
        clickInPopup(R.id.send_feedback);
        // Sending feedback shows a toast and counts as an answer; the popup closes after a delay,
        // covered by the 1600 ms idle.
        assertEquals("Message sent!", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("rate_googlePlay", false));
        idle(1600);
        assertFalse(popup().isShowing());

        prefs().edit().remove("rate_googlePlay").commit();
        click(main, R.id.rate);
        clickInPopup(R.id.button_no);
        assertFalse(popup().isShowing());
        assertTrue(prefs().getBoolean("rate_googlePlay", false));
    }

    @Test
    public void backFromTopicsAsksForARatingUntilTheUserAnswered() {
        // envio=topics means a return from the topic screen: no popup at once, then the rating
        // popup after a delay.
        Main main = startMain("topics");
        assertNull(popup());
        idle(2500);
        assertTrue(popup().isShowing());
        assertNotNull(popup().getContentView().findViewById(R.id.button_later));
        clickInPopup(R.id.button_no);

        // After answering no, another return opens no new popup, so the latest popup is still the
        // one already answered.
        PopupWindow answered = popup();
        main = startMain("topics");
        idle(3000);
        assertEquals(answered, popup());
    }

    @Test
    public void moreAppsSlotsShowTheOtherAppsAndOpenTheirStorePages() {
        Main main = startMain(null);
        // Package name and string-resource name of each other app that may appear in a slot.
        String[][] others = {
                {"com.weltano.learngerman", "learngerman"},
                {"com.weltano.learnspanish", "learnspanish"},
                {"com.weltano.learnfrenchfree.game", "learnfrench"},
                {"com.weltano.learnportuguesefree.game", "learnportuguese"},
                {"com.weltano.learnchineseforbeginners", "learnchinese"}};
        Set<String> shown = new HashSet<>();
        int[][] slots = {
                {R.id.moreapps_button1, R.id.moreapps_iv1, R.id.moreapps_tv1},
                {R.id.moreapps_button2, R.id.moreapps_iv2, R.id.moreapps_tv2},
                {R.id.moreapps_button3, R.id.moreapps_iv3, R.id.moreapps_tv3},
                {R.id.moreapps_button4, R.id.moreapps_iv4, R.id.moreapps_tv4},
                {R.id.moreapps_button5, R.id.moreapps_iv5, R.id.moreapps_tv5}};
        // Each slot must show an icon and a label matching one of those apps, and clicking it must
        // open that app's store page.
        for (int[] slot : slots) {
            assertNotNull(((ImageView) main.findViewById(slot[1])).getDrawable());
            String text = ((TextView) main.findViewById(slot[2])).getText().toString();
            shown.add(text);
            click(main, slot[0]);
            String opened = shadowOf(main).getNextStartedActivity().getDataString();
            boolean matched = false;
            for (String[] app : others) {
                if (text.equals(main.getString(main.getResources().getIdentifier(app[1], "string", main.getPackageName())))) {
                    assertEquals(PLAY_STORE_PAGE + app[0], opened);
                    matched = true;
                }
            }
            assertTrue(text, matched);
        }
        // Five distinct labels, none of them this app's own name.
        assertEquals(5, shown.size());
        assertFalse(shown.contains(main.getString(R.string.learnitalian)));
    }

    @Test
    public void premiumStaysOffWithUnpaidBillingUntilAPurchasedPurchaseArrives() throws Exception {
        // Billing in this test is not paid: tapping premium shows the progress overlay, which
        // hides after about 4 s with an ERROR toast and no purchase.
        Main main = startMain(null);
        ImageView premium = (ImageView) click(main, R.id.in_app_billing);
        assertEquals(View.VISIBLE, main.findViewById(R.id.FrameLayout_popup_progressBar).getVisibility());
        idle(4100);
        assertEquals(View.GONE, main.findViewById(R.id.FrameLayout_popup_progressBar).getVisibility());
        assertEquals("ERROR", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(prefs().getBoolean("isPremium", false));
        assertTrue(premium.isEnabled());

        // A cancelled result, and an OK result whose purchase has state 4, both leave premium off.
        main.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);
        main.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK),
                Arrays.asList(new Purchase("{\"purchaseState\":4,\"purchaseToken\":\"t\"}", "")));
        assertFalse(prefs().getBoolean("isPremium", false));
        assertTrue(premium.isEnabled());

        // A purchase with state 1, not yet acknowledged, turns premium on, disables the button and
        // swaps its image.
        main.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK),
                Arrays.asList(new Purchase("{\"purchaseState\":1,\"purchaseToken\":\"t\",\"acknowledged\":false}", "")));
        idle(100);
        assertTrue(prefs().getBoolean("isPremium", false));
        assertFalse(premium.isEnabled());
        assertEquals(R.drawable.premium_ads_2, shadowOf(premium.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aStoreThatListsNoProductLeavesNothingToBuy() {
        Main main = startMain(null);
        // Reflection replaces the client and runs the private product query against it.
        ReflectionHelpers.setField(main, "billingClient", new StoreWithoutProducts());
        ReflectionHelpers.callInstanceMethod(main, "queryInAppSkus");
        // An empty product list leaves skuDetails null and premium off.
        assertNull(ReflectionHelpers.getField(main, "skuDetails"));
        assertFalse(prefs().getBoolean("isPremium", false));
    }

    /** A store that is reached but lists no product: the product query answers OK with an empty list. */
    static class StoreWithoutProducts extends BillingClient {
        /**
         * Answers the product query at once with OK and an empty list.
         */
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
            listener.onSkuDetailsResponse(result(BillingResponseCode.OK), new ArrayList<>());
        }
        // Nothing else is called.
        public boolean isReady() { return false; }
        public int getConnectionState() { return ConnectionState.DISCONNECTED; }
        public BillingResult isFeatureSupported(String feature) { return null; }
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) { return null; }
        public Purchase.PurchasesResult queryPurchases(String type) { return null; }
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) { }
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) { }
        public void endConnection() { }
        public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) { }
        public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) { }
        public void queryPurchasesAsync(String type, PurchasesResponseListener listener) { }
        public void startConnection(BillingClientStateListener listener) { }
    }

    private static BillingResult result(int code) {
        // Builds a BillingResult that carries only a response code.
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Test
    public void remoteConfigValuesGoToPrefsAndTipografiaShapePicksFontAndShape() throws Exception {
        // Each case holds tipografia_shape from the config, the expected tipografia and the
        // expected shape. For example, 3 gives font 1 with shape _2, and 7 gives font 0 with an
        // empty shape.
        String[][] cases = {{"1", "0", "_2"}, {"7", "0", ""}, {"2", "1", ""}, {"3", "1", "_2"}};
        for (String[] c : cases) {
            // Cleared each round so every value comes only from this round's config.
            prefs().edit().clear().commit();
            useRemoteConfig("MessageRate0_InAppReview1=2\ntimemax_interstitial_entrada=15000\n"
                    + "num_estrellas_valoracion=7\nnum_columnas_learn=4\ntopics_new_design=12\n"
                    + "num_preguntas=9\nbanner_inline=1\ntipografia_shape=" + c[0] + "\n");
            startMain(null);
            SharedPreferences p = prefs();
            assertEquals(2, p.getInt("MessageRate0_InAppReview1", -1));
            // timemax_interstitial_entrada is stored under the key tiempo_espera_maximo.
            assertEquals(15000, p.getInt("tiempo_espera_maximo", -1));
            assertEquals(7, p.getInt("num_estrellas_valoracion", -1));
            // editor_GUI is stored as true once the values have been applied.
            assertTrue(p.getBoolean("editor_GUI", false));
            assertEquals(4, p.getInt("num_columnas_learn", -1));
            // bloqueo_tematicas is written as 0 even though the config does not name it.
            assertEquals(0, p.getInt("bloqueo_tematicas", -1));
            assertEquals(12, p.getInt("topics_new_design", -1));
            assertEquals(9, p.getInt("num_preguntas", -1));
            assertEquals(1, p.getInt("banner_inline", -1));
            assertEquals(c[0], Integer.parseInt(c[1]), p.getInt("tipografia", -1));
            assertEquals(c[0], c[2], p.getString("shape", null));
        }
        // The next start writes its text in the font tipografia chose (here 1: proxima nova).
        Main main = startMain(null);
        // The rate popup's question shows up in the proxima nova font picked by the last case.
        click(main, R.id.rate);
        TextView question = popup().getContentView().findViewById(R.id.rate_googleplay_tv);
        assertEquals(Typeface.createFromAsset(main.getAssets(), "fonts/proxima_nova_regular.otf"), question.getTypeface());
    }

    @Test
    public void remoteConfigAssignsExperimentsOnlyToNewUsersOnTheirFirstFetch() throws Exception {
        useRemoteConfig("num_columnas_learn=4\ntopics_new_design=12\nnum_estrellas_valoracion=7\n");
        // A stored gv_position marks a user who is not new: num_columnas_learn is applied on this
        // first fetch, but topics_new_design is not.
        prefs().edit().putInt("gv_position", 3).commit();
        startMain(null);
        assertEquals(4, prefs().getInt("num_columnas_learn", -1));
        assertFalse(prefs().contains("topics_new_design"));

        // On a later fetch num_columnas_learn keeps its first value, while
        // num_estrellas_valoracion follows the new config.
        useRemoteConfig("num_columnas_learn=2\nnum_estrellas_valoracion=5\n");
        startMain(null);
        assertEquals(4, prefs().getInt("num_columnas_learn", -1));
        assertEquals(5, prefs().getInt("num_estrellas_valoracion", -1));
    }

    @Test
    public void offlineStartMarksTheGuiAssignedAndWritesNoRemoteValues() throws Exception {
        // With no config file, editor_GUI is still set, but no remote value reaches preferences.
        startMain(null);
        assertTrue(prefs().getBoolean("editor_GUI", false));
        assertFalse(prefs().contains("tiempo_espera_maximo"));
        assertFalse(prefs().contains("num_columnas_learn"));
        assertFalse(prefs().contains("tipografia"));
    }
}
