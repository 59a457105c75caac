/*
 * Runs one reading-practice round for a topic, then sends the player onward. onCreate shuffles the
 * word numbers 1..wordCount into questionOrder, adds the first question fragment, preloads sounds
 * in that same order and sets the round length to 6, 8 or 10. Each finishGame(true) advances
 * answeredCount and wordIndex and swaps in the next fragment, alternating two fragment classes by
 * parity. After the last answer it stores the topic's reading_check flag, pays ten coins with a
 * stepped counter and opens one of two end popups, chosen by the banner_inline preference. The
 * visible, fragmentShown and popupShown flags let delayed Handler work be dropped while paused and
 * redone in onResume; closing the popup may first show an interstitial, and then choiceMade and
 * selectedAction pick the next activity.
 */
package com.weltano.italian.kids.learn.game;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.core.GameCallback;
import app.core.GameDatabaseHelper;
import app.core.MinigameFragment;
import app.core.MinigameThreeFragment;
import app.core.ScreenMetrics;

import app.loader.AdLoader;
import app.loader.InterstitialAdLoadCallback;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements GameCallback. finishGame drives the round and isReady reports visible.
 * spendHelpCoins, onWrongAnswer, rewardCoins and reportProgress have empty bodies, so those calls
 * have no effect on this screen.
 */
public class Minigame_2 extends FragmentActivity implements GameCallback {


    /**
     * Opened in onCreate on the "MisPreferencias" file. It holds num_monedas, isPremium,
     * banner_inline, num_preguntas, tipografia and mostrar_articulos, plus per-topic flags built
     * as topic + key, such as topic + "reading_check".
     */
    private SharedPreferences preferences;
    /**
     * Read from the "type" extra and used as a name prefix for raw sounds (topic + word number),
     * the header string and drawable (topic + 0), the Statistics query key and preference keys.
     * With topic "fruit", word 3's sound is raw/fruit3.
     */
    private String topic;
    /**
     * Written only by the option buttons of showStatsPopup and read by routeByChoice. It stays
     * empty when the round ends through the close button or the simple popup.
     */
    private String selectedAction = "";
    private FirebaseAnalytics analytics;
    private FrameLayout adContainer;
    private AdView bannerAd;
    /**
     * Null until an interstitial load succeeds. It is reset to null when the load fails and when
     * the ad is shown.
     */
    private AdLoader interstitialAd;


    private Typeface textTypeface, comicTypeface;
    private Animation coinAnimation;

    private ProgressBar progressBar;
    private TextView expText, headText, loadingText, coinsText;
    /**
     * level is fixed at 2 in onCreate and passed to every question fragment. coins is the
     * on-screen counter: it starts from the stored num_monedas and rises by one per awardCoin
     * step.
     */
    private int level, coins;
    private LinearLayout headLayout, loadingLayout;
    private ImageView coinImage, trophyImage, minigameSpaceImage;

    private MinigameFragment questionFragment;
    /**
     * A shuffled permutation of 1..wordCount. Position i holds the word number whose sound id is
     * wordSoundIds.get(i), so both lists must keep the same order.
     */
    private ArrayList<Integer> questionOrder;
    /**
     * totalQuestions is 6, 8 or 10, and answeredCount runs from 0 up to it. wordIndex cycles
     * 0..wordCount-1 through questionOrder. remainingCoins counts down from 10 and names the
     * coins_numN drawable on the trophy.
     */
    private int totalQuestions, answeredCount, wordIndex, remainingCoins = 10;
    /**
     * Parsed from the string extra "num". It sets the size of questionOrder and wordSoundIds and
     * is sent back as a string in the outgoing intents.
     */
    private Integer wordCount;
    /**
     * Screen diagonal in pixels from ScreenMetrics. Text sizes are fixed fractions of it: a 2000
     * px diagonal times 0.023 gives 46 px.
     */
    private double sizeScale;

    /**
     * Called right after the interstitial is shown, so the loading layout covers the screen behind
     * the ad until the next activity starts.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * True between onResume and onPause. Delayed runnables test it and skip their work while the
     * activity is not in front; isReady also returns it.
     */
    public boolean visible;

    /**
     * Must run after questionOrder is shuffled and wordCount is set, as onCreate does. Loads the
     * fixed effect sounds, plus one word sound per questionOrder entry, keeping the returned ids
     * in that order.
     */
    private void initSounds() {
        // API 21 and later use the builder with game and speech attributes; older versions use the
        // constructor on the music stream. Both allow five streams at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audiobAtributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(5)
                    .setAudioAttributes(audiobAtributes)
                    .build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }
        wrongSound = soundPool.load(this, R.raw.no_no, 0);
        coinSound = soundPool.load(this, R.raw.sound_coin, 0);
        for (int i = 0; i < wordCount; i++) {
            // Loads in shuffled order: with questionOrder [3, 1, 2] the ids come from topic3,
            // topic1 and topic2. playWordSound later finds a word's id by its position in
            // questionOrder.
            wordSoundIds.add(soundPool.load(this, getResources().getIdentifier("@raw/" + topic + questionOrder.get(i), "raw", getApplicationContext().getPackageName()), 0));
        }
        wellDoneSound = soundPool.load(this, R.raw.well_done, 0);
        starSound = soundPool.load(this, R.raw.star_sound, 0);
    }

    /**
     * Shows answered over total, e.g. "3/10". The bar's maximum was set to totalQuestions in
     * onCreate.
     */
    private void updateProgress() {
        progressBar.setProgress(answeredCount);
        expText.setText(answeredCount + "/" + totalQuestions);
    }

    /**
     * Shared by every play method and released by goToTopics, routeByChoice and onDestroy.
     */
    SoundPool soundPool;
    int wrongSound, coinSound, wellDoneSound, starSound;
    /**
     * Sound ids for the word sounds, kept parallel to questionOrder.
     */
    ArrayList<Integer> wordSoundIds = new ArrayList<Integer>();

    /**
     * Shows the next question 2000 ms later, so the answered question stays on screen for that
     * time. An id_fragment of 2 selects MinigameFragment and any other value selects
     * MinigameThreeFragment; questionToCheck is the word number and level is passed through.
     */
    private void showNextWordFragment(final int id_fragment, final Integer questionToCheck, final Integer level) {
        // fragmentShown stays false until the delayed swap actually runs; if the activity is
        // paused during the 2000 ms wait the swap is skipped and onResume re-posts it. A swap that
        // onResume re-posts while the first is still pending finds it done and does nothing.
        fragmentShown = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (visible && !fragmentShown) {
                    fragmentShown = true;
                    Fragment questionFragment = null;
                    if (id_fragment == 2) {
                        questionFragment = new MinigameFragment();
                    } else {
                        questionFragment = new MinigameThreeFragment();
                    }
                    // The bundle sets exam to false. It reads mostrar_articulos from preferences
                    // at this moment, not from the showArticles field set in onCreate.
                    Bundle bundleToFragment = new Bundle();
                    bundleToFragment.putString("type", topic);
                    bundleToFragment.putInt("num", wordCount);
                    bundleToFragment.putBoolean("exam", false);
                    bundleToFragment.putInt("num_word", questionToCheck);
                    bundleToFragment.putInt("level", level);
                    bundleToFragment.putBoolean("mostrar_articulos", preferences.getBoolean("mostrar_articulos", true));
                    questionFragment.setArguments(bundleToFragment);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fl_fragment_dinamico, questionFragment);
                    transaction.commit();
                }
            }
        }, 2000);
    }

    /**
     * Set to 2 for this screen. The popups use it to pick the reading icon and to animate that
     * icon from plain to checked.
     */
    private int minigameType = 2;

    /**
     * Adds 10 to the stored num_monedas and commits it only while the new total stays below 9999.
     * At 9995 the sum is 10005, so nothing is written and the old total stays. The on-screen
     * counter animation in awardCoin runs in both cases.
     */
    public void rewardTenCoins() {
        int coins = preferences.getInt("num_monedas", 0);
        coins += 10;
        if (coins >= 9999) {

        } else {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("num_monedas", coins);
            // commit writes synchronously, so the new total is stored before awardCoin starts.
            editor.commit();
        }

        awardCoin();

    }


    /**
     * Set to true only by the option buttons of showStatsPopup. When the popup closes without one,
     * the exit path goes to the topics screen.
     */
    private boolean choiceMade = false;
    /**
     * Analytics name for the exam choice. Either popup sets it from the topic's stars, and
     * routeByChoice logs it.
     */
    private String examKey = "";
    /**
     * Set when star3 is 1 or 2 and forwarded as the "diamond" extra to the exam activity.
     */
    private boolean diamondEarned = false;

    /**
     * Plays the coin sound, moves one coin from the trophy to the counter, and repeats every 150
     * ms while coins remain. Starting from remainingCoins 10 it runs ten times and ends at 0, with
     * the shown coins raised by 10. If the activity is paused midway the chain stops, but
     * rewardTenCoins has already written the stored total.
     */
    private void awardCoin() {

        playCoinSound();
        remainingCoins--;
        // Picks drawable coins_num + remainingCoins, e.g. coins_num7 after the third step.
        trophyImage.setImageResource(getResources().getIdentifier("@drawable/coins_num" + remainingCoins, "drawable", getApplicationContext().getPackageName()));
        coins++;
        coinsText.setText(String.valueOf(coins));

        if (remainingCoins > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (visible)
                        awardCoin();
                }
            }, 150);
        }

    }


    @Override
    public void finishGame(boolean finished) {
        // Only a true argument advances the round; false leaves every counter as it is.
        if (finished) {
            answeredCount++;

            // preload the interstitial a few questions before the end
            if (answeredCount == totalQuestions - 3) {
                // With 10 questions this fires after the 7th answer; with 6 questions, after the
                // 3rd.
                loadInterstitialAd();
            }

            // wordIndex wraps at wordCount, so a topic with fewer words than questions repeats
            // them. With 4 words and 10 questions the positions run 0,1,2,3,0,1,2,3,0,1.
            wordIndex++;
            if (wordIndex == wordCount) {
                wordIndex = 0;
            }
            updateProgress();
            if (answeredCount < totalQuestions) {

                // Odd counts show MinigameThreeFragment and even counts show MinigameFragment. The
                // first question (count 0) was the MinigameFragment from onCreate, the second is a
                // MinigameThreeFragment, and so on.
                if (answeredCount % 2 == 1) {
                    showNextWordFragment(3, questionOrder.get(wordIndex), level);
                } else {
                    showNextWordFragment(2, questionOrder.get(wordIndex), level);
                }
            } else {
                // The round is complete: this logs the finish event and stores topic +
                // "reading_check" = 1, which showStatsPopup reads to mark this minigame done.
                logMinigameFinish("minigame_2");
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(topic + "reading_check", 1);
                editor.commit();
                // The coin reward starts 1500 ms after the last answer and the popup at 3500 + 500
                // ms, so the ten 150 ms coin steps (about 1500 ms) end before the popup opens.
                // The coins are paid even if the activity is paused by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rewardTenCoins();
                    }
                }, 1500);
                // Each popup step checks visible; if the activity is paused when it fires the
                // popup is skipped, and onResume shows it instead because popupShown is still
                // false.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (visible) {

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (visible) {
                                        // banner_inline 3 selects the simple popup and any other
                                        // value the stats popup; onResume applies the same rule.
                                        if (preferences.getInt("banner_inline", 0) == 3){
                                            showSimplePopup();
                                        }else{
                                            showStatsPopup();
                                        }

                                    }
                                }
                            }, 500);


                        }
                    }
                }, 3500);
            }
        }
    }


    /**
     * Reports whether the activity is in front, using the same flag as the delayed runnables.
     */
    @Override
    public boolean isReady() {
        return visible;
    }

    @Override
    public void spendHelpCoins(String minigame) {

    }


    @Override
    public void onWrongAnswer(boolean wrong) {

    }

    /**
     * Leaves to Topics_new with envio=exam1. exitStarted lets only the first call start that
     * activity, but every call still finishes this one and sets the transition.
     */
    private void goToTopics() {
        soundPool.release();
        Intent intent_topics = new Intent(this, Topics_new.class);
        intent_topics.putExtra("envio", "exam1");
        if (!exitStarted) {
            startActivity(intent_topics);
            exitStarted = true;
        }

        finish();
        overridePendingTransition(R.anim.entrada, R.anim.salida);
    }

    public boolean fragmentShown;

    @Override
    public void rewardCoins() {

    }

    /**
     * If an interstitial is loaded and the premium flag is off, shows the ad and the loading
     * layout. Navigation then waits for the FullScreenContentCallback that the popup's dismiss
     * listener attaches after this call. Otherwise it navigates now: with no popup choice it goes
     * to the topics screen, and with a choice it goes through routeByChoice.
     */
    public void onPopupDismissed() {
        if (interstitialAd != null && !preferences.getBoolean("isPremium", false)) {
            interstitialAd.show(this);
            showLoading();
        } else if (!choiceMade) {
            goToTopics();
        } else {
            routeByChoice();
        }
    }
    /**
     * Back always leaves to the topics screen, whatever stage the round is in.
     */
    @Override
    public void onBackPressed() {
        goToTopics();
    }



    /**
     * showArticles is read once in onCreate and decides whether the article string appears before
     * the word in the header and popups.
     */
    private boolean showArticles, exitStarted = false;

    /**
     * Delay in ms before playWordSound plays; onCreate sets it to 200.
     */
    private int soundDelay;

    /**
     * Order matters here. Preferences and the extras come first because later steps read them.
     * questionOrder is shuffled before the first fragment is built and before initSounds loads
     * sounds in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.minigame_2);
        overridePendingTransition(R.anim.entrada, R.anim.salida);
        analytics = FirebaseAnalytics.getInstance(this);
        preferences = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        topic = getIntent().getStringExtra("type");
        // Integer.parseInt throws NumberFormatException when the "num" extra is missing or not a
        // number.
        wordCount = Integer.parseInt(getIntent().getStringExtra("num"));
        showArticles = preferences.getBoolean("mostrar_articulos", true);
        coins = preferences.getInt("num_monedas", 0);
        soundDelay = 200;

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Starts true so the onResume that follows onCreate does not post a second question; the
        // first fragment is added directly below.
        fragmentShown = true;

        progressBar = (ProgressBar) findViewById(R.id.pBExp);
        headLayout = (LinearLayout) findViewById(R.id.background_head);
        loadingLayout = (LinearLayout) findViewById(R.id.pantalla_loading);
        loadingText = (TextView) findViewById(R.id.loading_text);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbpurple));
        headLayout.setBackgroundResource(R.drawable.shape_head_purple);
        expText = (TextView) findViewById(R.id.tvExp);
        headText = (TextView) findViewById(R.id.tv_head);
        // A tipografia of 0 (also the default) picks quicksand; any other value picks
        // proxima_nova_regular.
        if (preferences.getInt("tipografia", 0) == 0) {
            textTypeface = Typeface.createFromAsset(getAssets(), "fonts/quicksand.otf");
        } else {
            textTypeface = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
        }
        comicTypeface = Typeface.createFromAsset(getAssets(), "fonts/comic_bold.ttf");

        sizeScale = ScreenMetrics.getDiagonalPixels(this);
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (sizeScale * 0.023));
        loadingText.setTypeface(textTypeface);
        expText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (sizeScale * 0.021));
        expText.setTypeface(textTypeface);
        expText.setTextColor(0xFFFB5FDA);

        headText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (sizeScale * 0.023));
        headText.setTypeface(comicTypeface);
        // The header shows the article string and then the word, from resources topic + "0_art"
        // and topic + "0". With topic "fruit" these are fruit0_art and fruit0.
        if (showArticles) {
            String word = getString(getResources().getIdentifier("@string/" + topic + 0, "string", getApplicationContext().getPackageName()));
            SpannableString ss = new SpannableString(getString(getResources().getIdentifier("@string/" + topic + 0 + "_art", "string", getApplicationContext().getPackageName())));
            headText.setText(ss);
            headText.append(" " + word);
        } else {
            // setText with an int treats it as a string resource id, so the word resource is shown
            // directly.
            headText.setText(getResources().getIdentifier("@string/" + topic + 0, "string", getApplicationContext().getPackageName()));
        }

        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToTopics();
            }
        });
        coinsText = (TextView) findViewById(R.id.tv_num_monedas);
        coinImage = (ImageView) findViewById(R.id.iv_coin);
        trophyImage = (ImageView) findViewById(R.id.trophy);
        minigameSpaceImage = (ImageView) findViewById(R.id.espacio_minijuegos);
        // The trophy slot replaces the minigame space and starts at coins_num10, the image that
        // awardCoin counts down to coins_num0.
        minigameSpaceImage.setVisibility(View.GONE);
        trophyImage.setVisibility(View.VISIBLE);
        trophyImage.setImageResource(R.drawable.coins_num10);
        coinsText.setTypeface(comicTypeface);
        coinsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (sizeScale * 0.014));
        coinsText.setText(String.valueOf(coins));
        coinImage.setImageResource(R.drawable.coin);

        coinAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_coin);
        // Swaps the minigame space image to coin_destello when the animation starts and back to
        // coin when it ends.
        coinAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                minigameSpaceImage.setImageResource(R.drawable.coin_destello);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                minigameSpaceImage.setImageResource(R.drawable.coin);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        level = 2;
        // num_preguntas 1 gives 8 questions and 2 gives 6. Any other value, including the default
        // 0, gives 10.
        int num_preguntas = preferences.getInt("num_preguntas", 0);
        if (num_preguntas == 1) {
            totalQuestions = 8;
        } else if (num_preguntas == 2) {
            totalQuestions = 6;
        } else {
            totalQuestions = 10;
        }
        answeredCount = 0;
        wordIndex = 0;
        progressBar.setMax(totalQuestions);

        updateProgress();
        // Builds 1..wordCount and shuffles it. With wordCount 5 the order might be [4, 2, 5, 1,
        // 3], so the first question is word 4.
        questionOrder = new ArrayList<Integer>();
        for (int i = 1; i < wordCount + 1; i++) {
            questionOrder.add(i);
        }
        Collections.shuffle(questionOrder);

        // The first question is always a MinigameFragment (the even-count type). Unlike later
        // bundles, its bundle has no "exam" entry.
        questionFragment = new MinigameFragment();
        Bundle bundleToQuestionFragment = new Bundle();
        bundleToQuestionFragment.putString("type", topic);
        bundleToQuestionFragment.putInt("num", wordCount);
        bundleToQuestionFragment.putInt("num_word", questionOrder.get(wordIndex));
        bundleToQuestionFragment.putInt("level", level);
        bundleToQuestionFragment.putBoolean("mostrar_articulos", preferences.getBoolean("mostrar_articulos", true));
        questionFragment.setArguments(bundleToQuestionFragment);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The first question is added (add) while later ones replace it (replace) in the
        // same container, keeping one question fragment at a time.
        transaction.add(R.id.fl_fragment_dinamico, questionFragment);
        transaction.commit();


        // Runs after the shuffle because word sounds are loaded in questionOrder order.
        initSounds();

        // Premium users get no banner. Otherwise an adaptive anchored banner is added to
        // ad_view_container.
        if (!preferences.getBoolean("isPremium", false)) {
            adContainer = findViewById(R.id.ad_view_container);
            bannerAd = new AdView(this);
            bannerAd.setAdUnitId(getString(R.string.banner_id_topics));
            adContainer.addView(bannerAd);

            AdRequest adRequest = new AdRequest.Builder().build();
            AdSize adSize = getAdSize();
            // The layout height is the adaptive size's height in pixels, so the container reserves
            // exactly the banner's space.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(this));
            bannerAd.setLayoutParams(params);

            bannerAd.setAdSize(adSize);
            bannerAd.loadAd(adRequest);
        }
    }

    /**
     * Logs the analytics event "minijuegos" with the chosen destination in the name parameter;
     * routeByChoice calls it when it starts the next activity.
     */
    private void logMinigameStart(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        analytics.logEvent("minijuegos", bundle);
    }


    /**
     * Logs "minijuego_finish". finishGame calls it once, when the last question is answered.
     */
    private void logMinigameFinish(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        analytics.logEvent("minijuego_finish", bundle);
    }

    /**
     * Loads asynchronously, and the result reaches interstitialAd only through these callbacks. It
     * may still be null when the popup closes, and then navigation happens without an ad.
     */
    public void loadInterstitialAd() {
        AdLoader.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(AdLoader ad) {
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
            }
        });
    }


    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the width to dp and truncates: 1080 px at density 2.75 gives 392.7, stored as
        // 392.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the sounds also when the screen ends without one of its own exits, as
        // after home.
        soundPool.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // visible gates every delayed runnable in this class but the coin reward, so work
        // scheduled before a pause is dropped rather than run on a hidden screen.
        visible = false;
    }

    /**
     * Re-posts a question dropped during a pause and shows a pending end popup. The re-post is
     * scheduled before visible is set, but it checks visible only when it fires 2000 ms later.
     */
    @Override
    public void onResume() {

        super.onResume();

        if (!fragmentShown) {

            // Uses the same parity rule as finishGame so a question skipped while paused is
            // re-shown with the type it would have had.
            if (answeredCount % 2 == 1) {
                showNextWordFragment(3, questionOrder.get(wordIndex), level);
            } else {
                showNextWordFragment(2, questionOrder.get(wordIndex), level);
            }
        }
        // Set before the popup calls because both popups schedule runnables that test visible.
        visible = true;
        // When every question is answered and no popup has been shown, the popup opens at once
        // here. This happens, for example, when the 3500 ms timer fired while the activity was
        // paused.
        if (!popupShown) {
            if (totalQuestions == answeredCount) {
                if (preferences.getInt("banner_inline", 0) == 3){
                    showSimplePopup();
                }else{
                    showStatsPopup();
                }            }
        }
    }

    // SOUND METHODS
    public void playCoinSound() {
        // Plays at full volume on both channels, priority 1, with no loop at normal rate; the
        // other play methods use the same arguments.
        soundPool.play(coinSound, 1, 1, 1, 0, 1f);
    }

    /**
     * Plays the sound for word number wordNumber after soundDelay ms, if the activity is still in
     * front. The id comes from the word's position in questionOrder: with order [4, 2, 5, 1, 3],
     * word 5 is at index 2, the id loaded from topic5.
     */
    public void playWordSound(final int wordNumber) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    soundPool.play(wordSoundIds.get(questionOrder.indexOf(wordNumber)), 1, 1, 1, 0, 1f);
                }
            }
        }, soundDelay);
    }

    public void playStarSound() {
        soundPool.play(starSound, 1, 1, 1, 0, 1f);
    }

    public void playWrongSound() {
        soundPool.play(wrongSound, 1, 1, 1, 0, 1f);
    }

    @Override
    public void reportProgress(boolean changed, int progress) {

    }


    /**
     * Releases the sounds, starts the activity named by selectedAction and finishes. The checks
     * run in the order 3stars, learn, listening, reading, memory, writing, exam_lineal. Each popup
     * button sets exactly one of these words and none contains another, so at most one branch
     * runs.
     */
    private void routeByChoice() {
        soundPool.release();
        Intent minigame_lauch = new Intent(this, Minigames.class);
        Intent minigame_lauch_second=new Intent(this, Minigame_2.class);
        Intent exam_lauch = new Intent(this, Exam.class);


        Intent lauch_learn = null;
        // Topics letter_, numero, daysweek and month each have their own learn activity; any other
        // topic uses Learn.
        if (topic.equals("letter_")) {
            lauch_learn = new Intent(this, Learn_Abc.class);
        } else if (topic.equals("numero")) {
            lauch_learn = new Intent(this, Learn_Numbers.class);
        } else if (topic.equals("daysweek")) {
            lauch_learn = new Intent(this, Learn_Daysweek.class);
        } else if (topic.equals("month")) {
            lauch_learn = new Intent(this, Learn_Months.class);
        } else {
            lauch_learn = new Intent(this, Learn.class);
        }
        lauch_learn.putExtra("type", topic);
        lauch_learn.putExtra("num", String.valueOf(wordCount));




        minigame_lauch.putExtra("type", topic);
        minigame_lauch_second.putExtra("type",topic);
        exam_lauch.putExtra("type", topic);
        minigame_lauch.putExtra("num", String.valueOf(wordCount));
        minigame_lauch_second.putExtra("num",String.valueOf(wordCount));
        exam_lauch.putExtra("num", String.valueOf(wordCount));
        // diamond starts false and becomes true when the star query found star3 of 1 or 2.
        exam_lauch.putExtra("diamond", false);
        if (diamondEarned) {
            exam_lauch.putExtra("diamond", true);
        }
        if (selectedAction.contains("3stars")) {
            // The 3stars exam gets its own intent with "3stars" true and "diamond" false, whatever
            // diamondEarned is.
            Intent exam_3stars_lauch = new Intent(this, Exam.class);
            exam_3stars_lauch.putExtra("type", topic);
            exam_3stars_lauch.putExtra("num", String.valueOf(wordCount));
            exam_3stars_lauch.putExtra("diamond", false);
            exam_3stars_lauch.putExtra("3stars", true);
            startActivity(exam_3stars_lauch);
            logMinigameStart("exam_3star");
            finish();
        } else if (selectedAction.contains("learn")) {
            logMinigameStart("learn");
            startActivity(lauch_learn);
            finish();
        } else if (selectedAction.contains("listening")) {
            // Listening, memory and writing share the Minigames activity and differ only in the
            // "minigame" extra: 1, 4 and 5.
            minigame_lauch.putExtra("minigame", "1");
            startActivity(minigame_lauch);

            logMinigameStart("minijuego1");
            finish();
        } else if (selectedAction.contains("reading")) {

            logMinigameStart("minijuego2");
            // Reading starts this same class again with the same topic and word count, so the new
            // round gets a fresh shuffle.
            startActivity(minigame_lauch_second);
            finish();
        } else if (selectedAction.contains("memory")) {
            minigame_lauch.putExtra("minigame", "4");
            logMinigameStart("minijuego4");
            startActivity(minigame_lauch);
            finish();
        } else if (selectedAction.contains("writing")) {
            minigame_lauch.putExtra("minigame", "5");
            logMinigameStart("minijuego5");
            startActivity(minigame_lauch);
            finish();
        } else if (selectedAction.contains("exam_lineal")) {
            logMinigameStart(examKey);
            startActivity(exam_lauch);
            finish();
        }

        overridePendingTransition(R.anim.entrada, R.anim.salida);


    }




    /**
     * Set at the start of either popup method, so the delayed call from finishGame and the call
     * from onResume open at most one popup.
     */
    public boolean popupShown = false;

    /**
     * End popup without option buttons: it shows the topic, its stars and the reading icon. Only
     * the close button is wired, so choiceMade stays false and closing leads to the topics screen,
     * possibly after an interstitial.
     */
    private void showSimplePopup() {
        if (!popupShown) {
            popupShown = true;


            LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            final View popupView = layoutInflater.inflate(R.layout.popup_select_new3_banner, null);
            final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            // A full-screen window over a translucent black background. It is focusable and
            // outside-touchable, so back or a touch outside dismisses it and runs the dismiss
            // listener.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x9F000000));
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setAnimationStyle(R.style.Animation_Popup);


            final FrameLayout bannerInlineContainer = popupView.findViewById(R.id.ad_view_container_bannerinline);
            final TextView helpUsText = popupView.findViewById(R.id.tv_this_ad_help_us);
            // Premium hides the inline ad area. Otherwise the bottom banner container from
            // onCreate is hidden, and an inline adaptive banner is built 500 ms later, once
            // showAtLocation below has put the popup on screen. Before layout, the container's
            // getWidth and getHeight return 0.
            if (preferences.getBoolean("isPremium", false)) {
                bannerInlineContainer.setVisibility(View.INVISIBLE);
                helpUsText.setVisibility(View.INVISIBLE);
            } else {
                adContainer.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (visible) {
                            float widthPixels = bannerInlineContainer.getWidth();
                            float heightPixels = bannerInlineContainer.getHeight();
                            float density = getResources().getDisplayMetrics().density;
                            // The container's size in dp sets the inline banner size: 1000 x 600
                            // px at density 2.5 gives 400 x 240 dp.
                            int widthDp = (int) (widthPixels / density);
                            int heightDp = (int) (heightPixels / density);
                            AdSize adSize = AdSize.getInlineAdaptiveBannerAdSize(widthDp, heightDp);
                            BaseAdView adView = new AdView(Minigame_2.this);
                            adView.setAdUnitId("YOUR_INLINE_BANNER_AD_UNIT_ID");
                            adView.setAdSize(adSize);
                            AdRequest adRequest = new AdRequest.Builder().build();
                            adView.loadAd(adRequest);
                            bannerInlineContainer.addView(adView);
                        }
                    }
                }, 500);

                helpUsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (sizeScale * 0.023));
            }

            // Opens db_LearnItalian at schema version 2 and queries star1, star2 and star3 for
            // this topic. The cursors, database and helper are all closed before the popup is
            // shown.
            SQLiteOpenHelper helper = new GameDatabaseHelper(this, "db_LearnItalian", null, 2);
            //Paso 1 - Abres la base de datos en modo escritura
            SQLiteDatabase db = helper.getWritableDatabase();
            //Paso 2 - Consulta
            Cursor consulta1 = db.rawQuery("SELECT star1 FROM Statistics WHERE topic=? ", new String[]{topic});
            Cursor consulta2 = db.rawQuery("SELECT star2 FROM Statistics WHERE topic=? ", new String[]{topic});
            Cursor consulta3 = db.rawQuery("SELECT star3 FROM Statistics WHERE topic=? ", new String[]{topic});

            ImageView topicSelect = (ImageView) popupView.findViewById(R.id.iv_topic_select);
            // The topic image is drawable topic + "0", named like the header string.
            topicSelect.setImageResource(getResources().getIdentifier("@drawable/" + topic + 0, "drawable", getApplicationContext().getPackageName()));
            TextView topicText = (TextView) popupView.findViewById(R.id.tv_topic_select);
            topicText.setTypeface(comicTypeface);
            topicText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (sizeScale * 0.023));

            if (showArticles) {
                String word = getString(getResources().getIdentifier("@string/" + topic + 0, "string", getApplicationContext().getPackageName()));
                SpannableString ss = new SpannableString(getString(getResources().getIdentifier("@string/" + topic + 0 + "_art", "string", getApplicationContext().getPackageName())));
                topicText.setText(ss);
                topicText.append("\n" + word);
            } else {
                topicText.setText(getResources().getIdentifier("@string/" + topic + 0, "string", getApplicationContext().getPackageName()));
            }
            final ImageView iv_type_minigame = (ImageView) popupView.findViewById(R.id.iv_type_minigame);

            // Shows the plain icon for the current minigame; with minigameType 2 that is the
            // reading icon.
            if (minigameType == 1) {
                iv_type_minigame.setImageResource(R.drawable.popup_minigames_new2_listening);
            } else if (minigameType == 2) {
                iv_type_minigame.setImageResource(R.drawable.popup_minigames_new2_reading);
            } else if (minigameType == 4) {
                iv_type_minigame.setImageResource(R.drawable.popup_minigames_new2_memory);
            } else if (minigameType == 5) {
                iv_type_minigame.setImageResource(R.drawable.popup_minigames_new2_writing);
            }
            Animation animationItem1 = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.in_out_minigame_conseguido);
            // When the animation starts, the icon switches to its checked form and the star sound
            // plays.
            animationItem1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (minigameType == 1) {
                        iv_type_minigame.setImageResource(R.drawable.popup_minigames_new2_listening_check);
                    } else if (minigameType == 2) {
                        iv_type_minigame.setImageResource(R.drawable.popup_minigames_new2_reading_check);
                    } else if (minigameType == 4) {
                        iv_type_minigame.setImageResource(R.drawable.popup_minigames_new2_memory_check);
                    } else if (minigameType == 5) {
                        iv_type_minigame.setImageResource(R.drawable.popup_minigames_new2_writing_check);
                    }
                    playStarSound();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Runs the check animation 1000 ms after the popup is built, and skips it if the
            // activity is no longer in front.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (visible) {
                        iv_type_minigame.startAnimation(animationItem1);
                    }
                }
            }, 1000);

            final ImageView topicStars = (ImageView) popupView.findViewById(R.id.iv_topic_stars_popup);
            final ImageView topicDiamond = (ImageView) popupView.findViewById(R.id.iv_topic_diamond_popup);
            final FrameLayout frameShapeView = (FrameLayout) popupView.findViewById(R.id.frame_shape_square_topic);
            frameShapeView.setBackgroundResource(R.drawable.shape_square_grey_2);


            if (consulta3.moveToFirst() && consulta2.moveToFirst()) {
                consulta1.moveToFirst();
            }


            int star3 = consulta3.getInt(0);
            int star2 = consulta2.getInt(0);
            int star1 = consulta1.getInt(0);


            // Stars are checked from the highest down. star3 2 shows four stars and a full
            // diamond, star3 1 shows three stars and a grey diamond, then star2 and star1 follow.
            // For example, star3 0 with star2 1 gives two stars and examKey exam_2star.
            if (star3 == 2) {
                diamondEarned = true;
                topicStars.setImageResource(R.drawable.topic_4star);
                topicDiamond.setImageResource(R.drawable.topic_diamond);

                examKey = "exam_diamond_2";
            } else if (star3 == 1) {
                diamondEarned = true;
                topicStars.setImageResource(R.drawable.topic_3star);
                topicDiamond.setImageResource(R.drawable.topic_diamond_grey);

                examKey = "exam_diamond";
            } else if (star2 == 1) {
                topicStars.setImageResource(R.drawable.topic_2star);
                examKey = "exam_2star";
            } else if (star1 == 1) {
                topicStars.setImageResource(R.drawable.topic_1star);
                examKey = "exam_1star";
            } else {
                topicStars.setImageResource(R.drawable.topic_0star);
                examKey = "exam";
            }
            consulta1.close();
            consulta2.close();
            consulta3.close();
            db.close();
            helper.close();

            ImageView closeButton = (ImageView) popupView.findViewById(R.id.close);
            // Closing only dismisses the popup; all follow-up happens in the dismiss listener.
            closeButton.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    popupWindow.dismiss();
                }
            });


            // onPopupDismissed runs first and either shows the interstitial or navigates. When an
            // ad exists, this callback then routes on dismissal or on show failure, just as
            // onPopupDismissed would without an ad. It also clears interstitialAd once the ad is
            // shown.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                    onPopupDismissed();

                    if (interstitialAd != null) {
                        interstitialAd.setCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                if (!choiceMade) {
                                    goToTopics();
                                } else {
                                    routeByChoice();
                                }

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                interstitialAd = null;
                            }
                        });
                    }


                }
            });

            popupWindow.showAtLocation(popupView,
                    Gravity.CENTER, 0, 0);

        }

    }

    /**
     * End popup with an option button for each activity of the topic, marked by stored check flags
     * and star results. A tap records the choice and dismisses the popup, and the dismiss listener
     * then routes.
     */
    private void showStatsPopup() {
        if (!popupShown) {
            popupShown = true;

            LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);

            //Inflate the view from a predefined XML layout
            final View popupView;
            // banner_inline 2 picks the layout with an inline ad slot; 3 is routed to
            // showSimplePopup from finishGame and onResume.
            if (preferences.getInt("banner_inline", 0) == 2) {
                popupView = layoutInflater.inflate(R.layout.popup_select_new2_banner, null);

            } else {
                popupView = layoutInflater.inflate(R.layout.popup_select_new2, null);

            }
            final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);


            popupWindow.setBackgroundDrawable(new ColorDrawable(0x9F000000));


            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setAnimationStyle(R.style.Animation_Popup);

            // Only the banner_inline 2 layout has an inline ad slot. It uses the same non-premium,
            // 500 ms delayed banner setup as showSimplePopup, with smaller hint text.
            if (preferences.getInt("banner_inline", 0) == 2) {
                final FrameLayout bannerInlineContainer = popupView.findViewById(R.id.ad_view_container_bannerinline);
                final TextView helpUsText = popupView.findViewById(R.id.tv_this_ad_help_us);
                if (preferences.getBoolean("isPremium", false)) {
                    bannerInlineContainer.setVisibility(View.INVISIBLE);
                    helpUsText.setVisibility(View.INVISIBLE);
                } else {
                    adContainer.setVisibility(View.INVISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (visible) {
                                float widthPixels = bannerInlineContainer.getWidth();
                                float heightPixels = bannerInlineContainer.getHeight();
                                float density = getResources().getDisplayMetrics().density;
                                int widthDp = (int) (widthPixels / density);
                                int heightDp = (int) (heightPixels / density);
                                AdSize adSize = AdSize.getInlineAdaptiveBannerAdSize(widthDp, heightDp);
                                BaseAdView adView = new AdView(Minigame_2.this);
                                adView.setAdUnitId("YOUR_INLINE_BANNER_AD_UNIT_ID");
                                adView.setAdSize(adSize);
                                AdRequest adRequest = new AdRequest.Builder().build();
                                adView.loadAd(adRequest);
                                bannerInlineContainer.addView(adView);
                            }
                        }
                    }, 500);

                    helpUsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (sizeScale * 0.014));
                }
            }


            // Same Statistics reads as in showSimplePopup; the three cursors are closed once the
            // star ladder below has read them.
            SQLiteOpenHelper helper = new GameDatabaseHelper(this, "db_LearnItalian", null, 2);
            //Paso 1 - Abres la base de datos en modo escritura
            SQLiteDatabase db = helper.getWritableDatabase();
            //Paso 2 - Consulta
            Cursor consulta1 = db.rawQuery("SELECT star1 FROM Statistics WHERE topic=? ", new String[]{topic});
            Cursor consulta2 = db.rawQuery("SELECT star2 FROM Statistics WHERE topic=? ", new String[]{topic});
            Cursor consulta3 = db.rawQuery("SELECT star3 FROM Statistics WHERE topic=? ", new String[]{topic});

            ImageView topicSelect = (ImageView) popupView.findViewById(R.id.iv_topic_select);
            topicSelect.setImageResource(getResources().getIdentifier("@drawable/" + topic + 0, "drawable", getApplicationContext().getPackageName()));
            TextView topicText = (TextView) popupView.findViewById(R.id.tv_topic_select);
            topicText.setTypeface(comicTypeface);
            // The banner layout uses smaller topic text: 0.019 of the diagonal instead of 0.023.
            if (preferences.getInt("banner_inline", 0) == 2) {
                topicText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (sizeScale * 0.019));
            } else {
                topicText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (sizeScale * 0.023));
            }
            if (showArticles) {
                String word = getString(getResources().getIdentifier("@string/" + topic + 0, "string", getApplicationContext().getPackageName()));
                SpannableString ss = new SpannableString(getString(getResources().getIdentifier("@string/" + topic + 0 + "_art", "string", getApplicationContext().getPackageName())));
                topicText.setText(ss);
                topicText.append("\n" + word);
            } else {
                topicText.setText(getResources().getIdentifier("@string/" + topic + 0, "string", getApplicationContext().getPackageName()));
            }
            final ImageView topicStars = (ImageView) popupView.findViewById(R.id.iv_topic_stars_popup);
            final ImageView topicDiamond = (ImageView) popupView.findViewById(R.id.iv_topic_diamond_popup);
            final FrameLayout frameShapeView = (FrameLayout) popupView.findViewById(R.id.frame_shape_square_topic);
            frameShapeView.setBackgroundResource(R.drawable.shape_square_grey_2);
            // Option images. Each gets a click listener below that sets selectedAction to one of
            // the words routeByChoice checks.
            final ImageView listeningImage = popupView.findViewById(R.id.listening);
            final ImageView readingImage = popupView.findViewById(R.id.reading);
            final ImageView memoryImage = popupView.findViewById(R.id.memory);
            final ImageView writingImage = popupView.findViewById(R.id.writing);
            final ImageView examImage = popupView.findViewById(R.id.exam_lineal);
            final ImageView followImage = popupView.findViewById(R.id.stars);
            final ImageView learnImage = popupView.findViewById(R.id.learn);
            // The vocabulary icon is checked if either of the two topic flags equals 1.
            if (preferences.getInt(topic + "vocabulary_check_coins_topics", 0) == 1 || preferences.getInt(topic + "vocabulary_check", 0) == 1) {

                learnImage.setImageResource(R.drawable.popup_minigames_new2_vocabulary_check);

            }

            // A stored flag of 1 shows the checked icon, except for the current minigame, whose
            // icon stays plain so the animation below can switch it to checked. finishGame has
            // just stored reading_check, so the reading icon starts plain and animates here.
            if (preferences.getInt(topic + "listening_check", 0) == 1) {
                if (minigameType == 1)
                    listeningImage.setImageResource(R.drawable.popup_minigames_new2_listening);
                else
                    listeningImage.setImageResource(R.drawable.popup_minigames_new2_listening_check);
            }
            if (preferences.getInt(topic + "reading_check", 0) == 1) {
                if (minigameType == 2)
                    readingImage.setImageResource(R.drawable.popup_minigames_new2_reading);
                else
                    readingImage.setImageResource(R.drawable.popup_minigames_new2_reading_check);

            }
            if (preferences.getInt(topic + "memory_check", 0) == 1) {
                if (minigameType == 4)
                    memoryImage.setImageResource(R.drawable.popup_minigames_new2_memory);
                else
                    memoryImage.setImageResource(R.drawable.popup_minigames_new2_memory_check);

            }
            if (preferences.getInt(topic + "writing_check", 0) == 1) {
                if (minigameType == 5)
                    writingImage.setImageResource(R.drawable.popup_minigames_new2_writing);
                else
                    writingImage.setImageResource(R.drawable.popup_minigames_new2_writing_check);

            }
            final Animation animationItem = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.in_out_minigame_conseguido);
            animationItem.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (minigameType == 1) {
                        listeningImage.setImageResource(R.drawable.popup_minigames_new2_listening_check);
                    } else if (minigameType == 2) {
                        readingImage.setImageResource(R.drawable.popup_minigames_new2_reading_check);
                    } else if (minigameType == 4) {
                        memoryImage.setImageResource(R.drawable.popup_minigames_new2_memory_check);
                    } else if (minigameType == 5) {
                        writingImage.setImageResource(R.drawable.popup_minigames_new2_writing_check);
                    }
                    playStarSound();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // After 1000 ms the current minigame's icon (reading here) plays the check animation,
            // which also plays the star sound.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (visible) {
                        if (minigameType == 1) {
                            listeningImage.startAnimation(animationItem);
                        } else if (minigameType == 2) {
                            readingImage.startAnimation(animationItem);
                        } else if (minigameType == 4) {
                            memoryImage.startAnimation(animationItem);
                        } else if (minigameType == 5) {
                            writingImage.startAnimation(animationItem);
                        }
                    }
                }
            }, 1000);


            if (consulta3.moveToFirst() && consulta2.moveToFirst()) {
                consulta1.moveToFirst();
            }
            // consigo mis estrellas para decidir el destino

            int star3 = consulta3.getInt(0);
            int star2 = consulta2.getInt(0);
            int star1 = consulta1.getInt(0);

            // Same star ladder as showSimplePopup, plus the exam icon: diamond_check for star3 2,
            // diamond for star3 1 and the plain exam icon otherwise. The 3-stars option
            // (R.id.stars) is made visible only in the two star3 branches.
            if (star3 == 2) {
                diamondEarned = true;
                examImage.setImageResource(R.drawable.popup_minigames_new2_diamond_check);
                topicStars.setImageResource(R.drawable.topic_4star);
                topicDiamond.setImageResource(R.drawable.topic_diamond);
                followImage.setVisibility(View.VISIBLE);
                examKey = "exam_diamond_2";
            } else if (star3 == 1) {
                diamondEarned = true;
                examImage.setImageResource(R.drawable.popup_minigames_new2_diamond);
                topicStars.setImageResource(R.drawable.topic_3star);
                topicDiamond.setImageResource(R.drawable.topic_diamond_grey);
                followImage.setVisibility(View.VISIBLE);
                examKey = "exam_diamond";
            } else if (star2 == 1) {
                examImage.setImageResource(R.drawable.popup_minigames_new2_exam);
                topicStars.setImageResource(R.drawable.topic_2star);

                examKey = "exam_2star";
            } else if (star1 == 1) {
                examImage.setImageResource(R.drawable.popup_minigames_new2_exam);
                topicStars.setImageResource(R.drawable.topic_1star);
                examKey = "exam_1star";
            } else {
                examImage.setImageResource(R.drawable.popup_minigames_new2_exam);
                topicStars.setImageResource(R.drawable.topic_0star);
                examKey = "exam";
            }
            consulta1.close();
            consulta2.close();
            consulta3.close();
            db.close();
            helper.close();

            // Each option sets choiceMade, stores its selectedAction word and dismisses the popup.
            // Navigation then runs through the dismiss listener and routeByChoice, after the
            // interstitial if one is shown.
            followImage.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    choiceMade = true;
                    selectedAction = "3stars";
                    popupWindow.dismiss();

                }
            });

            learnImage.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    choiceMade = true;
                    selectedAction = "learn";
                    popupWindow.dismiss();

                }
            });

            listeningImage.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    choiceMade = true;
                    selectedAction = "listening";
                    popupWindow.dismiss();

                }
            });

            readingImage.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    choiceMade = true;
                    selectedAction = "reading";
                    popupWindow.dismiss();

                }
            });

            memoryImage.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    choiceMade = true;
                    selectedAction = "memory";
                    popupWindow.dismiss();

                }
            });

            writingImage.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    choiceMade = true;
                    selectedAction = "writing";
                    popupWindow.dismiss();

                }
            });

            examImage.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    choiceMade = true;
                    selectedAction = "exam_lineal";
                    popupWindow.dismiss();

                }
            });
            // Closing without an option leaves choiceMade false, so the dismiss path goes to the
            // topics screen.
            ImageView closeButton = (ImageView) popupView.findViewById(R.id.close);
            closeButton.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    popupWindow.dismiss();
                }
            });

            // Same routing as in showSimplePopup, but here choiceMade may be true, so a closed ad
            // can lead to routeByChoice.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    onPopupDismissed();
                    if (interstitialAd != null) {
                        interstitialAd.setCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                if (!choiceMade) {
                                    goToTopics();
                                } else {
                                    routeByChoice();
                                }

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                interstitialAd = null;
                            }
                        });
                    }


                }
            });


            popupWindow.showAtLocation(popupView,
                    Gravity.CENTER, 0, 0);

        }

    }


}
