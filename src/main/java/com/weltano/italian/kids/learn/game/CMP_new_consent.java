/*
 * Runs a startup screen that collects ad consent through the User Messaging Platform, may show an
 * app-open ad, and then starts Main once. onCreate starts a spinner and two timeouts, plus a
 * one-second delayed step that either goes straight to ad setup or asks for consent. Consent
 * callbacks lead to initializeMobileAds, which may load and show an app-open ad, and each branch
 * ends in navigateToMain or navigateToMainOnClose. The atomic flags mobileAdsInitialized and
 * mainNavigated make repeated callbacks harmless. The flags resumed and navigatePending hold back
 * a transition that arrives while the screen is in the background until onResume. The static
 * checks read the IAB TCF strings that the consent form stores in the default shared preferences.
 */
package com.weltano.italian.kids.learn.game;

import com.google.android.gms.ads.appopen.AppOpenAd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.ScreenMetrics;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class CMP_new_consent extends Activity {

    /**
     * Holds the loaded ad from onAdLoaded until it is shown, and is reset to null when the ad is
     * dismissed or fails to show; while it is non-null, loadAppOpenAd returns early.
     */
    private AppOpenAd appOpenAd = null;
    /**
     * True while a load is in flight, so a second loadAppOpenAd call returns without loading
     * again.
     */
    private boolean appOpenLoading = false;
    /**
     * True from show() until the dismiss or fail callback; while it is true, onShortTimeout does
     * not navigate and showAppOpenAd does not show again.
     */
    private boolean appOpenShowing = false;
    /**
     * Private file "MisPreferencias" holding the app's own flags: usuario_eumessage,
     * firstaccess_app_open_show, CMP_IABTCF_analytics, isPremium and tiempo_espera_maximo.
     */
    private SharedPreferences appPrefs;
    /**
     * Default shared preferences, read here for the IABTCF_* consent keys.
     */
    private SharedPreferences defaultPrefs;
    /**
     * AudioManager to change the volume on the activity
     */
    private AudioManager audioManager;
    private Typeface comicBoldFont;
    private TextView loadingText;
    private TextView companyText;
    /**
     * Screen diagonal in pixels; the text sizes are fractions of it.
     */
    private double screenScale;
    /**
     * Determinamos tiempo máximo de espera (ms)
     */
    private int shortTimeoutMs = 10000;
    /**
     * Replaced in onCreate by twice the stored tiempo_espera_maximo.
     */
    private int longTimeoutMs = 20000;
    /**
     * True between onResume and onPause; navigateToMain starts Main only while this is true.
     */
    private boolean resumed;
    /**
     * Becomes true once consent info has answered (success or failure) or earlier consent allows
     * ads; while it is still false, the short timeout can force navigation.
     */
    private boolean canRequestAds = false;
    private Handler shortTimeoutHandler;
    private Runnable shortTimeoutTask;
    private Handler longTimeoutHandler;
    private Runnable longTimeoutTask;
    /**
     * Set by showPlayButton; when true, showAppOpenAd neither shows an ad nor navigates, so a tap
     * on the play icon is the way forward.
     */
    private Boolean showingPlayIcon = false;
    private ConsentInformation consentInformation;
    private FirebaseAnalytics analytics;
    /**
     * Separates a resume after a pause from the first onResume that follows onCreate.
     */
    private boolean wasPaused = false;
    /**
     * Records a navigation asked for while not resumed, so that onResume can run it again.
     */
    private AtomicBoolean navigatePending = new AtomicBoolean(false);
    private ImageView loadingCircle;
    /**
     * getAndSet(true) lets only the first initializeMobileAds call go on.
     */
    private final AtomicBoolean mobileAdsInitialized = new AtomicBoolean(false);
    /**
     * getAndSet(true) in both navigation methods lets only one of them start Main.
     */
    private AtomicBoolean mainNavigated = new AtomicBoolean(false);

    /**
     * Run by the long timeout: it stops the spinner, swaps in the play image, hides the loading
     * text and makes the image a button. The tap still passes through the resumed and
     * mainNavigated checks in navigateToMain.
     */
    private void showPlayButton() {
        loadingCircle.clearAnimation();
        loadingCircle.setImageResource(R.drawable.icon_play_cmp);
        loadingText.setVisibility(View.INVISIBLE);
        showingPlayIcon = true;

        loadingCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToMain("Loading infinito");
                }

        });
    }

    /**
     * Función para realizar la transición hacia Main.java
     */
    private void navigateToMain(String from) {
        // The TCF analytics snapshot goes out at most once per install, and never for users
        // flagged usuario_eumessage.
        if (!appPrefs.getBoolean("usuario_eumessage", false) && !appPrefs.getBoolean("CMP_IABTCF_analytics", false)) { //No lo envio si ya lo he enviado, en el cierre-CMP
            // Creando un objeto de tipo SharedPreferences.Editor para poder guardar información en SharedPreferences de la App
            SharedPreferences.Editor mEditor = appPrefs.edit();

            mEditor.putBoolean("CMP_IABTCF_analytics", true);

            // commit writes synchronously, so a later call in this or the close variant reads the
            // flag already stored.
            mEditor.commit();

            //TODO: Verificar Valid Vendor Consents con nuestro Vendor-ID

            //Verifico el valor guardado cada vez que me paso por aquí (Loading o LoadingError)
            int gdprApplies = defaultPrefs.getInt("IABTCF_gdprApplies", 0);
            String IABTCF_PurposeConsents = defaultPrefs.getString("IABTCF_PurposeConsents", "");
            // Both checks return true whenever gdprApplies is not 1, so outside GDPR both values
            // log as "true".
            String IABTCF_canshowAds = String.valueOf(canShowAdsBasic(this));

            // The general event joins values with no separator: gdprApplies 1, basic true,
            // extended false and purposes "1101" give "1truefalse1101"; the canshowAds event would
            // be "true/false".
            String IABTCF_canshowPers = String.valueOf(canShowAdsExtended(this));

            //Información para Analytics
            logFirebaseEvent("CMP_IABTCF_GENERAL",String.valueOf(gdprApplies)+ IABTCF_canshowAds + IABTCF_canshowPers + IABTCF_PurposeConsents);
            logFirebaseEvent("CMP_IABTCF_gdprApplies",String.valueOf(gdprApplies));
            logFirebaseEvent("CMP_IABTCF_PurposeConsents",IABTCF_PurposeConsents);
            logFirebaseEvent("CMP_IABTCF_canshowAds",IABTCF_canshowAds+"/"+IABTCF_canshowPers);
        }
        logStep("NavigateToMain desde " + from);
        // When not resumed, mainNavigated is left untouched and navigatePending is set instead, so
        // the later call from onResume can still go through.
        if (resumed) {
            // Checking and marking happen in one atomic step, so of the timeout, consent
            // dismissal, ad failure and play tap, only the first to reach here starts Main.
            if (mainNavigated.getAndSet(true)) {
                logStep("navigateToMain llamado otra vez desde + " + from + " , no entramos");
                return;  // Ya se ha ejecutado navigateToMain, retornamos para evitar duplicaciones
            }
            logFirebaseEvent("CMP_navigateToMain","OK");
            logStep("Transicionamos a Main.class desde " + from);

            // Eliminar callbacks de timeout
            shortTimeoutHandler.removeCallbacks(shortTimeoutTask);
            // Removing both tasks stops onShortTimeout or showPlayButton from running on a screen
            // that is finishing.
            longTimeoutHandler.removeCallbacks(longTimeoutTask);

            // Detener animación y cambiar imagen
            loadingCircle.clearAnimation();
            // If the play icon was showing, the loading image is put back for the moment before
            // the screen closes.
            if(showingPlayIcon) {
                logFirebaseEvent("CMP_navigateToMain","play->loading");
                loadingCircle.setImageResource(R.drawable.loading);
            }
            // Iniciar actividad Main
            Intent intent = new Intent(this, Main.class);
            startActivity(intent);

            // Finalizar actividad actual
            finish();
        } else {
            //No estamos en primer plano: lo atrapamos luego en onResume.
            logFirebaseEvent("CMP_navigateToMain", "navigateToMain_but_notcalled");
            navigatePending.set(true);
        }
    }

    /**
     * Called when the app-open ad is dismissed. Unlike navigateToMain, its analytics block ignores
     * usuario_eumessage, and it has no resumed check, so Main starts even if the screen is not in
     * the foreground; mainNavigated still blocks a second transition.
     */
    private void navigateToMainOnClose() {

        if (!appPrefs.getBoolean("CMP_IABTCF_analytics", false)) { //No lo envio si ya lo he enviado
            // Creando un objeto de tipo SharedPreferences.Editor para poder guardar información en SharedPreferences de la App
            SharedPreferences.Editor mEditor = appPrefs.edit();

            mEditor.putBoolean("CMP_IABTCF_analytics", true);

            mEditor.commit();

            //TODO: Verificar Valid Vendor Consents con nuestro Vendor-ID

            //Verifico el valor guardado cada vez que me paso por aquí (Loading o LoadingError)
            int gdprApplies = defaultPrefs.getInt("IABTCF_gdprApplies", 0);
            String IABTCF_PurposeConsents = defaultPrefs.getString("IABTCF_PurposeConsents", "");
            String IABTCF_canshowAds = String.valueOf(canShowAdsBasic(this));

            String IABTCF_canshowPers = String.valueOf(canShowAdsExtended(this));

            //Información para Analytics
            logFirebaseEvent("CMP_IABTCF_GENERAL",String.valueOf(gdprApplies)+ IABTCF_canshowAds + IABTCF_canshowPers + IABTCF_PurposeConsents);
            logFirebaseEvent("CMP_IABTCF_gdprApplies",String.valueOf(gdprApplies));
            logFirebaseEvent("CMP_IABTCF_PurposeConsents",IABTCF_PurposeConsents);
            logFirebaseEvent("CMP_IABTCF_canshowAds",IABTCF_canshowAds+"/"+IABTCF_canshowPers);
        }
        logStep("NavigateToMainCloseAppOpen");

        if (mainNavigated.getAndSet(true)) {
            logStep("NavigateToMain llamado otra vez desde NavigateToMainCloseAppOpen");
            return;  // Ya se ha ejecutado NavigateToMainCloseAppOpen, retornamos para evitar duplicaciones
        }
        logFirebaseEvent("CMP_navigateToMain","OK");

        logStep("Transicionamos a Main.class desde NavigateToMainCloseAppOpen");

        // Eliminar callbacks de timeout
        shortTimeoutHandler.removeCallbacks(shortTimeoutTask);
        longTimeoutHandler.removeCallbacks(longTimeoutTask);

        // Detener animación y cambiar imagen
        loadingCircle.clearAnimation();
        if(showingPlayIcon) {
            logFirebaseEvent("CMP_navigateToMain","play->loading");
            loadingCircle.setImageResource(R.drawable.loading);
        }

        // Iniciar actividad Main
        Intent intent = new Intent(this, Main.class);
        startActivity(intent);

        // Finalizar actividad actual
        finish();
    }

    /**
     * Asks the platform to refresh consent info without the under-age tag. On success, the form is
     * loaded and shown only if required; on failure, the code navigates. Consent stored earlier is
     * checked right after the request is sent.
     */
    private void requestConsent() {
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // Setting this before the form loads stops onShortTimeout from navigating
                        // while the user is on the form; only the long timeout's play button is
                        // left then.
                        canRequestAds = true;
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                CMP_new_consent.this,
                                new ConsentForm.OnConsentFormDismissedListener() {
                                    @Override
                                    public void onConsentFormDismissed(FormError formError) {
                                        logStep("Formulario cerrado");
                                        // A form error is only logged; the flow still goes on to
                                        // the canRequestAds check, so it ends in ad setup or
                                        // navigation.
                                        if (formError != null) {
                                            Log.w(
                                                    "@@@CMP",
                                                    String.format("%s: %s",
                                                            formError.getErrorCode(),
                                                            formError.getMessage()));
                                            logStep("Formulario error al cerrar");
                                            logFirebaseEvent("CMP_consentInformation","loadAndShowError");
                                        }
                                        // Consent has been gathered.
                                        if (consentInformation.canRequestAds()) {
                                            // Dismissal with ads allowed goes to ad setup; if
                                            // earlier consent already started it,
                                            // mobileAdsInitialized turns this call into a no-op.
                                            logFirebaseEvent("CMP_consentInformation","onConsentFormDismissed()-canRequestAds()");
                                            initializeMobileAds("Cierre CMP: Permitir, ManagOpt, no es EEA, ...");
                                        } else {
                                            logFirebaseEvent("CMP_consentInformation","onConsentFormDismissed()-canNOTRequestAds()");
                                            // With ads not allowed, no ad is loaded and the app
                                            // continues straight to Main.
                                            navigateToMain("ConsentInformation-Cannot requestAds");
                                        }
                                    }
                                }
                        );
                    }

                }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError requestConsentError) {
                        logFirebaseEvent("CMP_consentInformation","onConsentInfoUpdateFailure()"
                                );
                        Log.w("@@@CMP", String.format("%s: %s",
                                requestConsentError.getErrorCode(),
                                requestConsentError.getMessage()));
                        // Marked true even on failure, so the short timeout no longer competes
                        // with the navigation below.
                        canRequestAds = true;
                        navigateToMain("requestConsentInfoUpdate_error");
                    }
                });

        // Obtine consentimiento anterior
        if (consentInformation.canRequestAds()) {
            // This runs right after the request is sent, before its callbacks, using consent
            // stored on an earlier launch; a returning consented user starts ad setup without
            // waiting for the form path.
            logFirebaseEvent("CMP_consentInformation","canRequestAds()");
            canRequestAds = true;
            initializeMobileAds("Ya ha dado consentimiento o no es necesario porque es outside EU");
        }
    }

    // Trazas de depuración desactivadas
    private void logStep(String message) {
    }

    /**
     * Spins loadingCircle until clearAnimation is called in showPlayButton or during navigation.
     */
    private void startLoadingAnimation() {
        Animation rotateAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.rotate_loading);
        loadingCircle.startAnimation(rotateAnimation);
    }
   
    
    /**
     * Returns true when gdprApplies is not 1. Under GDPR it needs a consent bit for purpose 1 plus
     * vendor consent at position 755. For each of purposes 2, 7, 9 and 10, it needs the purpose
     * and vendor legitimate-interest bits, or the purpose consent bit with vendor consent.
     */
    public static boolean canShowAdsBasic(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        // To get the vendor consents, from the shared preferences, use the IAB Europe defined string keys:
        String vendorConsents = sharedPref.getString("IABTCF_VendorConsents", "");
        String vendorLegInt = sharedPref.getString("IABTCF_VendorLegitimateInterests", "");
        String purposeConsents = sharedPref.getString("IABTCF_PurposeConsents", "");
        String purposesLegInt = sharedPref.getString("IABTCF_PurposeLegitimateInterests", "");
        // The default 0 means a device with no stored TCF data is treated as outside GDPR.
        int gdprApplies = sharedPref.getInt("IABTCF_gdprApplies", 0);

        // A vendor string shorter than 755 characters, including the empty default, gives false.
        boolean isVendorConsent = hasConsentBit(vendorConsents, 755);
        boolean isVendorLegInt = hasConsentBit(vendorLegInt, 755);

        List<Integer> consents = new ArrayList<>();
        consents.add(1);
        List<Integer> legitimateInterests = new ArrayList<>();
        legitimateInterests.add(2);
        legitimateInterests.add(7);
        legitimateInterests.add(9);
        legitimateInterests.add(10);

        // Example: purpose 1 consent bit '0' makes hasAllPurposeConsents log and return false, and
        // && then skips the legitimate-interest loop.
        if (gdprApplies == 1) {
            return hasAllPurposeConsents(consents, purposeConsents, isVendorConsent) && hasConsentOrLegitimateInterest(legitimateInterests, purposeConsents, purposesLegInt, isVendorConsent, isVendorLegInt);
        } else {
            return true;
        }
    }

    /**
     * Same as canShowAdsBasic, except purposes 1, 3 and 4 all need consent; the
     * legitimate-interest list is the same, so a true result here implies canShowAdsBasic is also
     * true.
     */
    public static boolean canShowAdsExtended(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        // To get the vendor consents, from the shared preferences, use the IAB Europe defined string keys:
        String vendorConsents = sharedPref.getString("IABTCF_VendorConsents", "");
        String vendorLegInt = sharedPref.getString("IABTCF_VendorLegitimateInterests", "");
        String purposeConsents = sharedPref.getString("IABTCF_PurposeConsents", "");
        String purposesLegInt = sharedPref.getString("IABTCF_PurposeLegitimateInterests", "");
        int gdprApplies = sharedPref.getInt("IABTCF_gdprApplies", 0);

        boolean isVendorConsent = hasConsentBit(vendorConsents, 755);
        boolean isVendorLegInt = hasConsentBit(vendorLegInt, 755);

        List<Integer> consents = new ArrayList<>();
		consents.add(1);
		consents.add(3);
		consents.add(4);
        List<Integer> legitimateInterests = new ArrayList<>();
        legitimateInterests.add(2);
        legitimateInterests.add(7);
        legitimateInterests.add(9);
        legitimateInterests.add(10);

        if (gdprApplies == 1) {
            return hasAllPurposeConsents(consents, purposeConsents, isVendorConsent) && hasConsentOrLegitimateInterest(legitimateInterests, purposeConsents, purposesLegInt, isVendorConsent, isVendorLegInt);
        } else {
            return true;
        }
    }

    /**
     * Registra un evento en Firebase Analytics
     */
    private void logFirebaseEvent(String pixel,String event) {
        // Logs an event named by pixel with a single string parameter "name" that holds event.
        Bundle bundle = new Bundle();
        bundle.putString("name", event);
        analytics.logEvent(pixel, bundle);
    }

    /**
     * position is 1-based: purpose 1 is charAt(0). null, empty or too-short strings return false,
     * never throw.
     */
    private static boolean hasConsentBit(String bitField, int position) {
        // Example: "0110" at position 2 reads charAt(1), '1', true; position 5 exceeds length 4
        // and gives false.
        if (bitField == null) {
            return (false);
        }
        if (bitField.length() < position) {
            return (false);
        }

        return (bitField.charAt(position - 1) == '1');
    }

    /**
     * Stops at the first purpose whose bit is not '1'; if every bit is set, the result is
     * vendorConsent, so an empty list returns vendorConsent alone.
     */
    private static boolean hasAllPurposeConsents(List<Integer> purposes, String bitField, boolean vendorConsent) {
        for (Integer it : purposes) {
            if (!hasConsentBit(bitField, it)) {
                Log.e("@@@CMP", "hasConsentFor: denied for purpose #" + it);
                return false;
            }
        }
        return vendorConsent;
    }

    /**
     * Each purpose passes through either the legitimate-interest path or the consent path, each
     * paired with its vendor flag; an empty list returns true.
     */
    private static boolean hasConsentOrLegitimateInterest(List<Integer> purposes, String purposeConsents, String purposesLegInt, boolean isVendorConsent, boolean isVendorLegInt) {
        for (Integer it : purposes) {
            boolean isPurposeLegInt = hasConsentBit(purposesLegInt, it) && isVendorLegInt;
            boolean isPurposeConsent = hasConsentBit(purposeConsents, it) && isVendorConsent;
            if (!(isPurposeLegInt || isPurposeConsent)) {
                Log.e("@@@CMP", "hasConsentOrLegitimateInterestFor: denied for #" + it);
                return false;
            }
        }
        return true;
    }

    /**
     * Initializes the ads SDK once and sets the ad volume to 0.3. Returning users load an app-open
     * ad. On first access the flag is committed and only a usuario_eumessage user before the
     * cutoff loads one; everyone else goes straight to Main, so a first launch otherwise shows no
     * app-open ad.
     */
    private void initializeMobileAds(String from) {

        if (mobileAdsInitialized.getAndSet(true)) {
            logStep("initializeMobileAdsSdk llamado otra vez desde " + from + ", no entramos");
            return;  // Ya se ha inicializado
        }
        logStep("InitializeMobileAdsSdk desde " + from);
        MobileAds.initialize(this);

        // Volumen de los anuncios al 30%
        MobileAds.setAppVolume(0.3f);
        if (appPrefs.getBoolean("firstaccess_app_open_show", false)) {
            logFirebaseEvent("CMP_initializeMobileAdsSdk","User_recurrente->cargaAppOpen");
            logStep("Usuario recurrente carga_AppOpen");
            loadAppOpenAd();
        } else {
            // Marcamos el primer acceso
            SharedPreferences.Editor mEditor = appPrefs.edit();
            mEditor.putBoolean("firstaccess_app_open_show", true);
            // Committed before branching, so every later launch takes the returning-user path.
            mEditor.commit();
            if (appPrefs.getBoolean("usuario_eumessage", false) && isBeforeCutoffDate()) {
                logFirebaseEvent("CMP_initializeMobileAdsSdk","User_updEU->cargaAppOpen");
                logStep("Primer acceso usuario actualizado, cargaAppOpen");
                loadAppOpenAd();
            } else {
                logFirebaseEvent("CMP_initializeMobileAdsSdk","User_New->ToMain");
                logStep("Primer acceso usuario nuevo");
                navigateToMain(from);
            }
        }
    }

    /**
     * Navigates only when no ad is on screen and consent info has not answered; once canRequestAds
     * is true, this does nothing and only the long timeout remains.
     */
    private void onShortTimeout() {
        // Solo si no se está mostrando el app open
        if (!appOpenShowing) {
            // y si aún no se pueden pedir anuncios
            if (!canRequestAds) {
                navigateToMain("tiempo_espera_maximo");
            }
        }

    }

    /**
     * Show the ad if one isn't already showing.
     */

    public void showAppOpenAd() {
        // Shows the ad only if none is showing, one is loaded, isPremium is false and the play
        // icon is hidden. Otherwise it navigates, unless the play icon is up, in which case it
        // does nothing and leaves the tap to decide.
        logStep("mostrar_app_open");

        if (!appOpenShowing && appOpenAd != null
                && !appPrefs.getBoolean("isPremium", false)
                && !showingPlayIcon) {

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
	                        public void onAdDismissedFullScreenContent() { //onAdDismissed
	                            logFirebaseEvent("CMP_mostrar_app_open","onAdDismissed");
	                            // Clearing the ad and the flag before navigating leaves no state
	                            // pointing at an ad that is gone.
	                            appOpenAd = null;
	                            appOpenShowing = false;
		                        navigateToMainOnClose();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            logFirebaseEvent("CMP_mostrar_app_open","onAdFailedToShow");

                            appOpenAd = null;
                            appOpenShowing = false;
                            navigateToMain("Error show AppOpen");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                        }

                    };

            logFirebaseEvent("CMP_mostrar_app_open","show()");


            // Set before show() so that onShortTimeout, if it fires while the ad is up, skips
            // navigation.
            appOpenShowing = true;
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(this);
        } else if (!showingPlayIcon) {
            // Covers a missing ad, one already on screen, or a premium user: the app moves on to
            // Main.
            logFirebaseEvent("CMP_mostrar_app_open","NoDisponible");
            navigateToMain("AppOpen no disponible");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cmp_new_consent);

        //////////////EFFECT TRANSITION////////////
        overridePendingTransition(R.anim.entrada, R.anim.salida);

        // Firebase Analytics
        analytics = FirebaseAnalytics.getInstance(this);

        // Loaded before the volume, timeout and consent steps, which all read it.
        appPrefs= this.getSharedPreferences("MisPreferencias", MODE_PRIVATE);

        //Init audio manager for control volume
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        Integer maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Integer currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Si la música está en silencio, la ponemos a la mitad
        if (currentVolume < 1) {
            // Integer division: a maximum of 15 with current volume 0 gives 7.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (maxVolume / 2), 0);
        }

        loadingCircle = findViewById(R.id.loading_circle);

        // Obtener el valor de la diagonal de la pantalla en pixels
        screenScale = ScreenMetrics.getDiagonalPixels(this);

        //initialize Typeface
        comicBoldFont = Typeface.createFromAsset(getAssets(), "fonts/comic_bold.ttf");
        loadingText = findViewById(R.id.loading_textview);
        // Example: a 2000-pixel diagonal gives 46-pixel text here and 40-pixel text for the
        // company line below.
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
        loadingText.setTypeface(comicBoldFont);

        companyText = findViewById(R.id.company_textview);
        companyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.020));

        // Read by navigateToMain and the consent checks.
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        startLoadingAnimation();

        // The delayed runnable is not removed in onDestroy, which is why it checks isFinishing
        // first.
        long delayMillis = 1000;  // Retraso de 1 segundo
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A screen left with back meanwhile asks for no consent.
                if (isFinishing()) return;
                // Users flagged usuario_eumessage before the cutoff skip the consent request and
                // go straight to ad setup.
                if (appPrefs.getBoolean("usuario_eumessage", false) && isBeforeCutoffDate()) {
                    // Realiza la acción deseada aquí después del retraso
                    initializeMobileAds("Usuario_actualizado ConsentEU.java");
                } else {
                    requestConsent();
                }
            }
        }, delayMillis);

        // timeouts
        shortTimeoutHandler = new Handler();
        shortTimeoutTask = this::onShortTimeout;
        // Both timeouts read the same key with different defaults: with nothing stored, they are
        // 10000 ms and 40000 ms; with 15000 stored, 15000 ms and 30000 ms.
        shortTimeoutMs = appPrefs.getInt("tiempo_espera_maximo", 10000);
        shortTimeoutHandler.postDelayed(shortTimeoutTask, shortTimeoutMs);

        longTimeoutHandler = new Handler();
        longTimeoutTask = this::showPlayButton;
        longTimeoutMs = appPrefs.getInt("tiempo_espera_maximo", 20000) * 2;
        longTimeoutHandler.postDelayed(longTimeoutTask, longTimeoutMs);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left before the timeouts came keeps none of them waiting.
        shortTimeoutHandler.removeCallbacks(shortTimeoutTask);
        longTimeoutHandler.removeCallbacks(longTimeoutTask);
    }

    /**
     * Pause of activity
     */
    @Override
    protected void onPause() {
        super.onPause();
        // With resumed false, any navigation that arrives becomes pending instead of starting
        // Main.
        resumed = false;
        wasPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // The first onResume after onCreate has wasPaused false, so only a return from the
        // background replays a pending navigation.
        if (wasPaused) {
            wasPaused = false;
            if (navigatePending.get()) {
                logFirebaseEvent("CMP_onResume","navigateToMain");
                // navigatePending is not cleared here; a later repeat is stopped by mainNavigated.
                navigateToMain("onResume");
            } else {
                logFirebaseEvent("CMP_onResume","Nothing");
            }
        }
    }

    /**
     * Load an ad.
     */

    public void loadAppOpenAd() {
        // Do not load ad if there is an unused ad or one is already loading.
        if (appOpenLoading) {
            return;
        } else if (appOpenAd != null) {
            return;
        }
        //Init flag to check that ad is already loading
        appOpenLoading = true;
        logFirebaseEvent("CMP_cargar_app_open","isLoadingAd");

        logStep("cargar_app_open");

        // On failure, the app navigates. A load while resumed stores the ad and shows it. A load
        // while not resumed drops the ad and calls navigateToMain, which then only marks the
        // navigation pending.
        AppOpenAd.load(
                this,
                "ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                        logFirebaseEvent("CMP_cargar_app_open","onAdFailedToLoad");

                        appOpenLoading = false;
                        navigateToMain("LoadingAppOpen error");
                    }

                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        logFirebaseEvent("CMP_cargar_app_open","onAdLoaded");

	                    if (resumed) {
	                        logFirebaseEvent("CMP_cargar_app_open","onAdLoaded_estoy_dentro");
	                        appOpenAd = ad;
	                        appOpenLoading = false;
	                        // Show the ad
	                        showAppOpenAd();
	                    } else {
	                        logFirebaseEvent("CMP_cargar_app_open","onAdLoaded_estoy_fuera");

	                        // No estamos en primer plano: no mostramos el anuncio y continuamos la app
	                        navigateToMain("onAdLoaded no estoy dentro");
	                    }
                    }
                });
    }

    /**
     * Compares the current moment with a fixed cutoff at midnight in the default time zone.
     */
    public boolean isBeforeCutoffDate() {
        // Crear un objeto Calendar para la fecha límite
        Calendar cutoffDate = Calendar.getInstance();
        cutoffDate.set(2024, Calendar.JANUARY, 16, 0, 0, 0);
        // getInstance carries the current milliseconds, and set(...) leaves them alone, so they
        // are cleared to make the cutoff exact.
        cutoffDate.set(Calendar.MILLISECOND, 0);

        // Obtener la fecha actual
        Calendar now = Calendar.getInstance();

        // Comparar la fecha actual con la fecha límite
        return now.before(cutoffDate);
    }
}
