/*
 * Runs one vocabulary exam for a topic. It shuffles the topic's word numbers and ten minigame
 * slots, puts one minigame fragment per question into the fragment container, and reacts to the
 * fragments' GameCallback calls by moving the progress bar, counting mistakes and loading the next
 * question after a delay. Normal mode allows three mistakes, shown as star icons. Diamond mode
 * allows one mistake (two after the extra-life help) and runs a CountDownTimer whose budget covers
 * the whole exam. At the end, saveResults writes stars to the Statistics table and showResultPopup
 * shows the outcome; closing the popup returns to Topics_new or restarts this screen. The flags
 * activo, popupShown, preguntaCargada and resultadoExamen let onPause and onResume cancel and
 * rebuild the timer, reload a pending question and show the popup again.
 */
package com.weltano.italian.kids.learn.game;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import app.loader.AdLoader;
import app.loader.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.core.GameCallback;
import app.core.GameDatabaseHelper;
import app.core.MinigameFragment;
import app.core.MinigameThreeFragment;
import app.core.ScreenMetrics;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements GameCallback so the hosted minigame fragments can report right and wrong answers, ask
 * through isReady whether the screen is active, and charge help coins through spendHelpCoins.
 */
public class Exam extends FragmentActivity implements GameCallback {

    /**
     * Created in loadSounds at the end of onCreate, and released by exitToTopics, restartActivity
     * and onDestroy.
     */
    SoundPool soundPool;
    /**
     * One sound ID per word, in questionOrder order: index k holds the sound of word
     * questionOrder.get(k). playWordSound uses indexOf to map a word number back to its index.
     */
    ArrayList<Integer> soundIds = new ArrayList<>();
    int coinsSound;
    int coinSound;
    int starSound;
    int wrongSound;
    int wellDoneSound;
    int noSound;
    int star1Sound;
    int star2Sound;
    int star3Sound;
    int diamondSound;

    private Typeface bodyTypeface;
    private Typeface comicTypeface;
    /**
     * Minigame slot from 1 to 10, set by advanceFragmentType and turned into a fragment by
     * createFragment.
     */
    private int fragmentType;
    /**
     * Screen diagonal in pixels; every text size here is a fraction of it, for example 0.023 of a
     * 2000 px diagonal gives 46 px.
     */
    private double scale;
    /**
     * Word number, from 1 to wordCount, of the question being loaded; only pickNextWord sets it,
     * and only to a word that passes its length filter.
     */
    private int wordNumber;
    /**
     * Topic key from the "type" extra. Resource names are built from it plus a number: 0 is the
     * topic's own name and icon, and 1 to wordCount are its words and word sounds.
     */
    private String topic;
    private ProgressBar progressBar;
    private TextView expText;
    private TextView headText;
    private TextView loadingText;
    private TextView coinsText;
    private LinearLayout background;
    private FrameLayout adContainer;
    private AdView adView;
    private LinearLayout livesLayout;
    protected ImageView life1;
    protected ImageView life2;
    protected ImageView life3;
    protected ImageView homeButton;
    protected ImageView trophy;
    private LinearLayout headBackground;
    protected ImageView minigameSpace;
    /**
     * Questions answered so far, right or wrong; the exam ends when it reaches totalQuestions,
     * unless mistakes reach lives first.
     */
    private int answeredCount;
    /**
     * Shuffled permutation of 1..wordCount that pickNextWord walks with wordIndex, wrapping to the
     * start after the last entry.
     */
    private ArrayList<Integer> questionOrder;
    /**
     * Shuffled permutation of 1..10 that advanceFragmentType walks cyclically, so each run of ten
     * questions uses every minigame slot once.
     */
    private ArrayList<Integer> shuffledOrder;
    private int wordIndex;
    private int shuffleIndex;
    /**
     * Milliseconds playWordSound waits before it plays a word's sound.
     */
    private int soundDelay;
    /**
     * Copied into the "exit_app" preference on each onPause. onResume sets it true and
     * loadFragment and exitToTopics set it false.
     */
    public boolean exiting;
    private FirebaseAnalytics analytics;
    private SharedPreferences prefs;
    /**
     * Number of words in the topic, parsed from the "num" extra; it bounds questionOrder, soundIds
     * and the wrap in pickNextWord.
     */
    private Integer wordCount;
    /**
     * Set by the load callback, cleared when loading fails and again once the ad has been shown,
     * so a shown ad is never shown twice.
     */
    private AdLoader interstitialAd;
    /**
     * Set by the popup's reload and diamond buttons; on dismiss it chooses between restartActivity
     * (true) and exitToTopics (false).
     */
    private boolean restartRequested;
    /**
     * True when the previous normal exam ended on mistakes. It makes updateHearts offer the
     * bubble-star help at the second mistake, and restartActivity passes it on.
     */
    private boolean examFailed;
    /**
     * True when the previous diamond exam ended on a wrong answer. It makes onCreate offer the
     * extra-life icon, and restartActivity passes it on.
     */
    private boolean diamondFailed;
    /**
     * True when the previous diamond exam ran out of time. It makes the timer offer the +20 s
     * bubble once less than 10 s remain; onFinish sets it for the next restart.
     */
    private boolean diamondTimeout;
    /**
     * Guard that keeps showResultPopup from building a second popup, whether it is called from a
     * delayed task or from onResume.
     */
    public boolean popupShown = false;
    /**
     * False from onPause until the end of onResume. Nearly every delayed task checks it, so
     * nothing posted before a pause acts while the screen is hidden.
     */
    public boolean activo = true;
    //Variables para animaciones
    private Animation coinAnimation;
    private Animation coinSendAnimation;
    private Animation starAnimation;
    private Animation bubbleAnimation;
    private ImageView coinIcon;
    private ImageView bubbleStarIcon;
    private ImageView extraLifeIcon;
    /**
     * Lets the time bonus bubble appear at most once during this activity, even though later
     * timers cross the 10 s mark again.
     */
    private Boolean timeBonusUsed = false;
    /**
     * Lets the bubble-star help appear at most once during this activity.
     */
    private Boolean bubbleShown = false;
    //Variables para el modo diamante y cronometro
    private int timerTotal;
    /**
     * Milliseconds spent so far across the whole exam. It is updated on every tick and kept
     * through pauses and between questions, so a new timer counts only what is left.
     */
    private int timeElapsed;
    /**
     * Makes the red low-time styling apply once per timer run, and not on every tick under 10 s.
     */
    private boolean timeWarning;
    private FrameLayout timerFrame;
    private ProgressBar timerBar;
    private TextView timerText;
    private CountDownTimer countDown;
    /**
     * Set when the countdown ends, so the popup shows the grey diamond with a clock instead of the
     * plain grey diamond.
     */
    private boolean timedOut = false;
    /**
     * Set when the exam ends or time runs out, so onResume does not start the countdown again.
     */
    private boolean timerStopped;
    /**
     * Set in diamond mode during onCreate; onResume only restarts the countdown after it is set.
     */
    private boolean timerStarted;
    //Variable para saber si se usa el modo diamante
    private Boolean diamond;
    //Variable para saber las estrellas hasta el momento
    private int stars;
    //Variables para las monedas
    private int coins;
    private boolean showArticles;
    /**
     * Questions in this exam: 10, or 8 when the "num_preguntas" preference is 1 or 2.
     */
    private int totalQuestions;
    /**
     * Wrong answers so far. The bubble-star help can lower it by one, and saveResults turns it
     * into 3, 2 or 1 stars.
     */
    protected int mistakes;
    /**
     * Mistakes allowed: 3 in normal mode, 1 in diamond mode, and 2 after the extra-life help.
     */
    private int lives;
    //Estado del resultado del examen: 0=nada 1=falloFinal 2=acierto
    public int resultadoExamen = 0;
    private LinearLayout loadingScreen;
    /**
     * Makes restartActivity and exitToTopics start at most one next activity, even if both are
     * reached, for example from the dismiss path and again from the ad callback.
     */
    private boolean navigated = false;
    /**
     * False between a loadFragment call and the commit of its fragment. onResume checks it to
     * reload a question whose delayed load was skipped during a pause.
     */
    public boolean preguntaCargada;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam);

        // Same enter and exit animations as restartActivity and exitToTopics use when leaving.
        overridePendingTransition(R.anim.entrada, R.anim.salida);

        analytics = FirebaseAnalytics.getInstance(this);
        // Holds coins, font choice, article display, premium state, question count and the exit
        // flag used across this screen.
        prefs = getSharedPreferences("MisPreferencias", MODE_PRIVATE);

        soundDelay = 200;
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        topic = getIntent().getStringExtra("type");
        // Integer.parseInt throws NumberFormatException if "num" is missing or not a number, so
        // callers must always send it as a decimal string.
        wordCount = Integer.parseInt(getIntent().getStringExtra("num"));
        showArticles = prefs.getBoolean("mostrar_articulos", true);
        // These three flags come from a previous run through restartActivity; when they are true
        // they unlock the matching help in this run.
        examFailed = getIntent().getBooleanExtra("exam_fallo_respuesta_incorrecta", false);
        diamondFailed = getIntent().getBooleanExtra("diamond_fallo_respuesta_incorrecta", false);
        diamondTimeout = getIntent().getBooleanExtra("diamond_fallo_por_tiempo", false);

        // queryStars filters by topic, so it must run after topic is read above.
        stars = queryStars();
        coins = prefs.getInt("num_monedas", 0);


        //Generamos un orden aleatorio del array de preguntas con los números del 1 al número de preguntas del topic
        questionOrder = new ArrayList<>();
        // Word numbers run from 1 to wordCount inclusive, matching resource names such as
        // topic + "1".
        for (int i = 1; i < wordCount + 1; i++) {
            questionOrder.add(i);
        }
        // The shuffle gives each exam a different word order; pickNextWord then takes words from
        // this list one after another.
        Collections.shuffle(questionOrder);

        //Generamos un orden aleatorio del array de minijuegos con los números del 1 al 10
        shuffledOrder = new ArrayList<>();
        // Slots 1 to 10 match the cases of createFragment.
        for (int i = 1; i < 11; i++) {
            shuffledOrder.add(i);
        }
        Collections.shuffle(shuffledOrder);
        // Both walk indices start at the beginning of their shuffled lists.
        wordIndex = 0;
        shuffleIndex = 0;

        headBackground = (LinearLayout) this.findViewById(R.id.background_head);
        background = (LinearLayout) this.findViewById(R.id.background);
        progressBar = (ProgressBar) this.findViewById(R.id.pBExp);
        homeButton = (ImageView) this.findViewById(R.id.home);
        expText = (TextView) this.findViewById(R.id.tvExp);
        headText = (TextView) this.findViewById(R.id.tv_head);
        loadingScreen = (LinearLayout) this.findViewById(R.id.pantalla_loading);
        loadingText = (TextView) this.findViewById(R.id.loading_text);

        // Font preference 0 picks the first body font; any other value picks the second.
        if (prefs.getInt("tipografia", 0) == 0) {
            bodyTypeface = Typeface.createFromAsset(getAssets(), "fonts/quicksand.otf");
        } else {
            bodyTypeface = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
        }
        comicTypeface = Typeface.createFromAsset(getAssets(), "fonts/comic_bold.ttf");

        // Text sizes below are multiples of this value, so they follow the physical screen size
        // and not the density.
        scale = ScreenMetrics.getDiagonalPixels(this);

        expText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale * 0.021));
        expText.setTypeface(bodyTypeface);
        headText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale * 0.023));
        headText.setTypeface(comicTypeface);
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale * 0.023));
        loadingText.setTypeface(bodyTypeface);

        diamond = getIntent().getBooleanExtra("diamond", false);

        // With articles on, the header shows the article string (topic + "0_art"), a space, then
        // the name string (topic + "0").
        if (showArticles) {
            String topicEng = getString(getResources().getIdentifier("@string/" + topic + "0", "string", getApplicationContext().getPackageName()));
            String topicArt = getString(getResources().getIdentifier("@string/" + topic + "0_art", "string", getApplicationContext().getPackageName()));
            SpannableString topicArtSpanned = new SpannableString(topicArt);
            headText.setText(topicArtSpanned);
            headText.append(" " + topicEng);
        } else {
            // This passes the resource ID, so TextView looks up the string itself.
            headText.setText(getResources().getIdentifier("@string/" + topic + "0", "string", getApplicationContext().getPackageName()));
        }

        coinsText = (TextView) findViewById(R.id.tv_num_monedas);
        coinIcon = (ImageView) this.findViewById(R.id.iv_coin);

        minigameSpace = (ImageView) this.findViewById(R.id.espacio_minijuegos);
        minigameSpace.setVisibility(View.GONE);

        // Diamond mode: purple styling, the trophy stands for the single life, and the ring timer
        // is shown.
        if (diamond == true) {
            headBackground.setBackgroundResource(R.drawable.shape_head_diamond);
            headText.setTextColor(Color.WHITE);
            homeButton.setImageResource(R.drawable.back);
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbdiamond));
            trophy = (ImageView) this.findViewById(R.id.trophy);
            trophy.setVisibility(View.VISIBLE);
            trophy.setImageResource(getResources().getIdentifier("@drawable/" + "diamond", "drawable", getApplicationContext().getPackageName()));
            expText.setTextColor(0xff922bd0);
            background.setBackgroundResource(R.drawable.shape_background_diamond);
            // A single life: the first wrong answer ends the exam unless the extra-life help
            // raises it to 2.
            lives = 1;

            //Inicializamos el timerBar
            timerFrame = (FrameLayout) this.findViewById(R.id.timer);
            timerFrame.setVisibility(View.VISIBLE);
            timerBar = (ProgressBar) this.findViewById(R.id.progressbar_timer);
            timerText = (TextView) this.findViewById(R.id.tv_timer);
            timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale * 0.016));
            timerText.setTypeface(bodyTypeface);
            timerText.setTextColor(0xff922bd0);
            // timerTotal must be set before resetTimerBar, which uses it as the ring's maximum.
            timerTotal = 60000;
            timerStopped = false;
            resetTimerBar();
            // The first question is added directly below and not through loadFragment, so this
            // delayed task starts its countdown. The 1 s wait only starts it if the screen is
            // still active.
            timerStarted = true;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activo) {
                        createTimer();
                        countDown.start();
                    }

                }
            }, 1000);

        } else {
            // Normal mode: yellow styling and three star lives.
            headBackground.setBackgroundResource(R.drawable.shape_head_yellow);
            headText.setTextColor(0xff353535);
            homeButton.setImageResource(R.drawable.back_black);
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbyellow));
            livesLayout = (LinearLayout) this.findViewById(R.id.vidas);
            livesLayout.setVisibility(View.VISIBLE);
            life1 = (ImageView) this.findViewById(R.id.vida1);
            life2 = (ImageView) this.findViewById(R.id.vida2);
            life3 = (ImageView) this.findViewById(R.id.vida3);
            expText.setTextColor(0xfff0c507);
            background.setBackgroundResource(R.drawable.shape_background_yellow);
            // Three lives: the exam ends at the third mistake.
            lives = 3;
        }

        bubbleStarIcon = (ImageView) this.findViewById(R.id.icon_bubble_star);
        extraLifeIcon = (ImageView) this.findViewById(R.id.icon_extra_life);


        // In diamond mode both help icons use their diamond artwork.
        if (diamond == true) {

            bubbleStarIcon.setImageResource(R.drawable.icon_bubble_time_diamond);
            extraLifeIcon.setImageResource(R.drawable.icon_extra_life_diamond);
        }

        // Both helps start hidden and disabled; only a failure flag from the previous run or the
        // timer reveals them.
        bubbleStarIcon.setVisibility(View.GONE);
        bubbleStarIcon.setEnabled(false);
        extraLifeIcon.setVisibility(View.GONE);
        extraLifeIcon.setEnabled(false);

        // After a diamond run lost on a wrong answer, an extra life is offered; it pulses after
        // 200 ms.
        if (diamondFailed) {

            extraLifeIcon.setEnabled(true);
            extraLifeIcon.setVisibility(View.VISIBLE);
            starAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.star_infinite);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activo) {
                        extraLifeIcon.startAnimation(starAnimation);
                    }

                }
            }, 200);

            extraLifeIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    trophy.setImageResource(R.drawable.diamond_extralife);
                    // With two lives, updateHearts keeps the trophy coloured after one mistake and
                    // onWrongAnswer ends the exam at the second.
                    lives = 2;
                    playStarSound();
                    extraLifeIcon.setVisibility(View.GONE);
                    extraLifeIcon.setEnabled(false);
                    extraLifeIcon.clearAnimation();
                    // The extra-life icon is only revealed by diamondFailed, so the analytics name
                    // depends on the current mode.
                    if (diamond == true) {
                        Bundle bundle = new Bundle();
                        bundle.putString("name", "EXTRA_LIFE_diamond");
                        analytics.logEvent("ayuda_extra", bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("name", "EXTRA_LIFE_exam");
                        analytics.logEvent("ayuda_extra", bundle);
                    }

                }
            });

        }

        // The counter shows the stored balance; spendHelpCoins animates it down later.
        coinsText.setText(String.valueOf(coins));
        coinsText.setTypeface(comicTypeface);
        coinsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale * 0.014));
        coinsText.setTextColor(0xff353535);
        if (diamond) {
            coinsText.setTextColor(Color.WHITE);
        }

        coinIcon.setImageResource(R.drawable.coin);
        // Swaps the coin to its sparkle image while the animation runs and back to the plain coin
        // when it ends.
        coinAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_coin);
        coinAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                coinIcon.setImageResource(R.drawable.coin_destello);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                coinIcon.setImageResource(R.drawable.coin);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Played on the coin icon when spendHelpCoins charges for a help.
        coinSendAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_coin_send);

        // Home goes straight to the topics list, like the back key.
        homeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitToTopics();
            }
        });

        // An empty argument bundle that createFragment fills for the first question.
        Bundle bundle = new Bundle();

        //Generamos un minijuego de los 10 posibles dependiendo del intervalo cíclico aleatorio
        advanceFragmentType();

        //Seleccionamos la siguiente palabra
        pickNextWord();
        //Creamos el fragment con los argumentos pasados y con el número de minijuego
        Fragment myFragment = createFragment(bundle, fragmentType, wordNumber);
        // The first question is committed at once, so nothing is pending for onResume to reload.
        preguntaCargada = true;

        //Lanzamos el fragment con el minijuego correspondiente
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // add is used because the container is empty at creation; later questions use replace in
        // loadFragment.
        ft.add(R.id.fl_fragment_dinamico, myFragment);
        ft.commit();

        //Ajustamos el progressBar a las preguntas
        totalQuestions = 10;
        answeredCount = 0;
        mistakes = 0;
        int cuestiones = prefs.getInt("num_preguntas", 0);
        if (cuestiones == 1 || cuestiones == 2) {
            totalQuestions -= 2;
        }
        // The bar's maximum matches the question count, so one step is one answered question.
        progressBar.setMax(totalQuestions);
        //Actualizamos el ProgressBar
        updateProgress();

        //Inicializamos el adView y cargamos el anuncio si no es usuario Premium
        if (!prefs.getBoolean("isPremium", false)) {
            adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.banner_id_topics));
            adContainer.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            // The adaptive banner's height depends on the width, so the layout height is taken
            // from the size object.
            AdSize adSize = getAdSize();
            adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(this)));
            adView.setAdSize(adSize);
            adView.loadAd(adRequest);


        }
        //Precargamos el anuncio interstitial
        loadInterstitial();
        //Cargamos los sonidos
        loadSounds();
    }


    /**
     * Converts the screen width from pixels to dp for an adaptive banner: 1080 px at density 2.75
     * gives (int) 392.7 = 392 dp.
     */
    private AdSize getAdSize() {
        // Ancho de la pantalla en dp para el banner adaptativo
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Reads the topic's three star columns from Statistics and turns them into one level: star3 =
     * 2 gives 4 (diamond), star3 = 1 gives 3, star2 = 1 gives 2, star1 = 1 gives 1, otherwise 0.
     * It expects a row for the topic.
     */
    private int queryStars() {
        int stars = 0;

        GameDatabaseHelper stats = new GameDatabaseHelper(this, "db_LearnItalian", null, 2);
        SQLiteDatabase db = stats.getWritableDatabase();

        Cursor star1 = db.rawQuery("SELECT star1 FROM Statistics WHERE topic=? ", new String[]{topic});
        Cursor star2 = db.rawQuery("SELECT star2 FROM Statistics WHERE topic=? ", new String[]{topic});
        Cursor star3 = db.rawQuery("SELECT star3 FROM Statistics WHERE topic=? ", new String[]{topic});

        // Moves each cursor to its first row before the getInt calls below read column 0.
        if (star3.moveToFirst() && star2.moveToFirst()) {

            star1.moveToFirst();

        }

        int stars3 = star3.getInt(0);

        // The checks go from highest to lowest, so the best level recorded wins; star1 is only
        // read when star3 and star2 do not decide the result.
        if (stars3 == 2) {
            stars = 4;
        } else if (stars3 == 1) {
            stars = 3;
        } else if (star2.getInt(0) == 1) {
            stars = 2;
        } else if (star1.getInt(0) == 1) {
            stars = 1;
        }

        // Cursors, database and helper are all closed before returning; the level is the only
        // thing kept.
        star1.close();
        star2.close();
        star3.close();
        db.close();
        stats.close();

        return stars;
    }

    @Override
    public void finishGame(boolean correct) {

        // A false argument is ignored; wrong answers arrive through onWrongAnswer.
        if (correct == true) {
            answeredCount++;
            updateProgress();

            // Last question answered correctly: stop the clock, clear this mode's failure flag so
            // a restart offers no help, hide the helps, save, play the well-done sound after 500
            // ms and show the popup after 2500 ms.
            if (answeredCount == totalQuestions) {
                if (diamond) {
                    timerStopped = true;
                    if (countDown != null) {
                        countDown.cancel();
                    }
                    diamondFailed = false;

                } else {

                    examFailed = false;
                }

                bubbleStarIcon.setVisibility(View.GONE);
                bubbleStarIcon.setEnabled(false);
                bubbleStarIcon.clearAnimation();
                extraLifeIcon.setVisibility(View.GONE);
                extraLifeIcon.setEnabled(false);
                extraLifeIcon.clearAnimation();

                // Results are saved before the popup is built, so the popup's totals include this
                // exam.
                saveResults();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activo) {
                            soundPool.play(wellDoneSound, 1, 1, 1, 0, 1);
                        }

                    }
                }, 500);

                // Recorded so onResume can show the popup if a pause made the delayed task below
                // skip.
                resultadoExamen = 2;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activo) {
                            if (diamond == true) {
                                // Diamond success always passes 3. Normal mode passes 3 -
                                // mistakes, for example 1 mistake gives 2 stars.
                                showResultPopup(stars, 3);
                            } else {
                                showResultPopup(stars, 3 - mistakes);
                            }
                        }

                    }
                }, 2500);
            } else {
                // The countdown is cancelled during the 2000 ms pause between questions;
                // loadFragment builds a new one from timeElapsed, so this pause costs no time.
                if (diamond) {
                    if (countDown != null) {

                        countDown.cancel();

                    }
                }
                advanceFragmentType();
                pickNextWord();
                loadFragment(fragmentType, wordNumber, 2000);
            }
        }
    }

    @Override
    public void onWrongAnswer(boolean wrong) {

        // A false argument is ignored.
        if (wrong == true) {
            // answeredCount counts answered questions, not right answers. A wrong answer also
            // advances the progress bar, so the exam ends after totalQuestions answers unless
            // mistakes reach lives first.
            answeredCount++;
            mistakes++;
            updateHearts();
            updateProgress();

            // The exam ends when mistakes reach lives: the third mistake in normal mode, the first
            // in diamond mode, or the second after the extra-life help.
            if (mistakes == lives) {

                bubbleStarIcon.setVisibility(View.GONE);
                bubbleStarIcon.setEnabled(false);
                bubbleStarIcon.clearAnimation();
                extraLifeIcon.setVisibility(View.GONE);
                extraLifeIcon.setEnabled(false);
                extraLifeIcon.clearAnimation();

                if (diamond) {
                    timerStopped = true;
                    if (countDown != null) {
                        countDown.cancel();
                    }
                    // A restart after this failure will offer the extra life.
                    diamondFailed = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("name", "diamond_fallo");
                    analytics.logEvent("exam", bundle);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activo) {
                                soundPool.play(wrongSound, 1, 1, 1, 0, 1);
                            }

                        }
                    }, 500);

                } else {
                    // A restart after this failure will offer the bubble-star help at the second
                    // mistake.
                    examFailed = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("name", "exam_fallo");
                    analytics.logEvent("exam", bundle);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activo) {
                                soundPool.play(wrongSound, 1, 1, 1, 0, 1);
                            }

                        }
                    }, 500);

                }

                // Recorded so onResume can show the failure popup if the delayed task below skips.
                resultadoExamen = 1;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activo) {
                            if (diamond == true) {
                                // A failed diamond run earns nothing. A failed normal run passes 3
                                // - mistakes, which is 0 at the third mistake.
                                showResultPopup(stars, 0);
                            } else {
                                showResultPopup(stars, 3 - mistakes);
                            }
                        }

                    }
                }, 2500);


            } else if (answeredCount == totalQuestions) {
                // Results are saved before the timer is stopped and the helps are hidden, which is
                // the opposite order from the all-correct path in finishGame.
                saveResults();

                if (diamond) {
                    timerStopped = true;
                    if (countDown != null) {
                        countDown.cancel();
                    }
                    // A pass clears this mode's failure flag, so a restart from the popup offers
                    // no help.
                    diamondFailed = false;

                } else {
                    examFailed = false;
                }

                bubbleStarIcon.setVisibility(View.GONE);
                bubbleStarIcon.setEnabled(false);
                bubbleStarIcon.clearAnimation();
                extraLifeIcon.setVisibility(View.GONE);
                extraLifeIcon.setEnabled(false);
                extraLifeIcon.clearAnimation();

                // The well-done sound plays after 200 ms here, not 500 ms as in finishGame.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activo) {
                            soundPool.play(wellDoneSound, 1, 1, 1, 0, 1);
                        }

                    }
                }, 200);

                // Recorded so onResume can show the pass popup if the delayed task below skips.
                resultadoExamen = 2;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activo) {
                            if (diamond == true) {
                                showResultPopup(stars, 3);
                            } else {
                                showResultPopup(stars, 3 - mistakes);
                            }
                        }


                    }
                }, 2500);


            } else {
                // Wrong but not final: the clock is stopped and the next question loads after 2500
                // ms, 500 ms later than after a right answer.
                if (diamond) {
                    if (countDown != null) {
                        countDown.cancel();
                    }
                }
                advanceFragmentType();
                pickNextWord();
                loadFragment(fragmentType, wordNumber, 2500);
            }
        }
    }

    private void createTimer() {
        // Each new timer starts without the low-time warning; onTick sets it again if less than 10
        // s remain.
        timeWarning = false;
        // The timer only runs for the time that is still unspent. With timerTotal 60000 and
        // timeElapsed 15000 it counts 45000 ms. Because timeElapsed is not reset between
        // questions, the 60 s budget covers the whole exam, not each question.
        countDown = new CountDownTimer((long) (timerTotal - timeElapsed), 10) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The ring shows milliseconds left against the maximum set in resetTimerBar.
                timerBar.setProgress((int) millisUntilFinished);
                // Shows seconds rounded up: 9500 ms left shows 10, and 999 ms shows 1.
                timerText.setText(String.valueOf((millisUntilFinished / 1000L) + 1L));
                // millisUntilFinished counts down from timerTotal - timeElapsed, so timerTotal minus
                // it gives the total time spent. A tick at 44000 with timerTotal 60000 gives 16000.
                timeElapsed = timerTotal - (int) millisUntilFinished;

                // Below 10 s the timer turns red and larger; timeWarning makes this happen once
                // per timer.
                if (millisUntilFinished < 10000 && timeWarning == false) {

                    timerText.setTextColor(Color.RED);
                    timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale * 0.023));
                    timerBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_ring_timer_red));

                    timeWarning = true;

                    // The +20 s bubble is only offered if the previous diamond run ran out of
                    // time, and only once in this activity.
                    if (diamondTimeout && timeBonusUsed == false) {

                        timeBonusUsed = true;
                        bubbleStarIcon.setEnabled(true);
                        bubbleStarIcon.setVisibility(View.VISIBLE);
                        bubbleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bubble_star);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (activo) {
                                    bubbleStarIcon.startAnimation(bubbleAnimation);
                                }

                            }
                        }, 200);

                        // Taking the bonus replaces the timer. With 8000 ms left on a 60000
                        // budget, timeElapsed is 52000, timerTotal becomes 80000, and the new
                        // timer counts 28000 ms.
                        bubbleStarIcon.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                if (countDown != null) {
                                    countDown.cancel();
                                }
                                //Añadimos 20s
                                timerTotal = timerTotal + 20000;
                                createTimer();
                                countDown.start();

                                timerText.setTextColor(0xff922bd0);
                                timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale * 0.016));
                                timerBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_ring_timer));

                                // Resetting the warning lets the red styling come back if time
                                // runs low again; the bubble does not return because timeBonusUsed
                                // stays true.
                                timeWarning = false;

                                playStarSound();

                                bubbleStarIcon.setVisibility(View.GONE);
                                bubbleStarIcon.setEnabled(false);
                                bubbleStarIcon.clearAnimation();

                                Bundle bundle = new Bundle();
                                bundle.putString("name", "TIEMPO_EXTRA_DIAMOND");
                                analytics.logEvent("ayuda_extra", bundle);

                            }
                        });

                    }

                }
            }

            @Override
            public void onFinish() {

                // Disables every view inside the fragment container, so the minigame takes no more
                // answers after time runs out.
                FrameLayout frameLayoutFragment = (FrameLayout) findViewById(R.id.fl_fragment_dinamico);
                setEnabledRecursive(false, frameLayoutFragment);
                timedOut = true;
                // Fills the ring once time runs out, because its maximum was set to timerTotal in
                // resetTimerBar.
                timerBar.setProgress(timerTotal);
                timerStopped = true;
                // A grey trophy shows the lost diamond. The exam ends without saveResults, so
                // nothing is written to Statistics.
                trophy.setImageResource(R.drawable.diamond_grey);
                timerText.setText(String.valueOf((0)));

                bubbleStarIcon.setVisibility(View.GONE);
                bubbleStarIcon.setEnabled(false);
                bubbleStarIcon.clearAnimation();
                extraLifeIcon.setVisibility(View.GONE);
                extraLifeIcon.setEnabled(false);
                extraLifeIcon.clearAnimation();

                //Si el tiempo se ha agotado
                diamondTimeout = true;

                soundPool.play(wrongSound, 1, 1, 1, 0, 1);

                Bundle bundle = new Bundle();
                bundle.putString("name", "diamond_fallo_tiempo");
                analytics.logEvent("exam", bundle);

                // Recorded so onResume can show the failure popup if the delayed task below skips.
                resultadoExamen = 1;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activo) {
                            // A timeout always passes 0 future stars.
                            showResultPopup(stars, 0);
                        }

                    }
                }, 2000);
            }
        };
    }

    /**
     * Walks the tree depth first and sets every descendant; the group passed in is left as it is.
     */
    private void setEnabledRecursive(boolean enabled, ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup) {
                setEnabledRecursive(enabled, (ViewGroup) child);
            }
        }
    }

    /**
     * Sets the ring scale in milliseconds from the timerTotal in effect when it is called.
     */
    private void resetTimerBar() {
        // A fresh budget: the first createTimer then counts the full timerTotal.
        timeElapsed = 0;
        timerBar.setMax(timerTotal);
        timerBar.setProgress(timeElapsed);

    }

    public void loadInterstitial() {

        String adUnitId = "ca-app-pub-0000000000000000/0000000000";

        AdRequest adRequest = new AdRequest.Builder().build();

        // The callback keeps the loaded ad, or clears the field on failure so finishOrExit
        // navigates without an ad.
        AdLoader.load(this, adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(AdLoader loadedAd) {
                interstitialAd = loadedAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;

            }

        });

    }

    /**
     * Covers the screen while the interstitial is up; the activity is then left through the ad
     * callback.
     */
    private void showLoading(){
        loadingScreen.setVisibility(View.VISIBLE);

    }

    /**
     * stars_now is the level before this exam (0 to 4), stars_future is the result of this exam (0
     * to 3). The popup shows totals from Statistics, the topic badge, staged star or diamond
     * animations and buttons that pick what happens on dismiss.
     */
    private void showResultPopup(final int stars_now, int stars_future) {

        // Only the first call builds a popup; calls from onResume and from delayed tasks can
        // overlap.
        if (popupShown == false) {

            popupShown = true;
            LayoutInflater inflater = getLayoutInflater();
            View popupView = inflater.inflate(R.layout.popup_finishexam, null);
            // Fills the window with a dim background, so the popup covers the whole exam screen.
            final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x9f000000));
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);

            LinearLayout superior = (LinearLayout) popupView.findViewById(R.id.ll_diamond_stars_coins);
            TextView starsEarned = (TextView) popupView.findViewById(R.id.tv_stars);
            TextView starsEarned2 = (TextView) popupView.findViewById(R.id.tv_stars2);
            TextView diamondsEarned = (TextView) popupView.findViewById(R.id.tv_diamonds);
            TextView diamondsEarned2 = (TextView) popupView.findViewById(R.id.tv_diamonds2);
            ImageView coinIcon = (ImageView) popupView.findViewById(R.id.iv_coins);
            ImageView coinIcon2 = (ImageView) popupView.findViewById(R.id.iv_coins2);
            TextView coinsEarned = (TextView) popupView.findViewById(R.id.tv_coins);
            TextView coinsEarned2 = (TextView) popupView.findViewById(R.id.tv_coins2);

            starsEarned.setTypeface(comicTypeface);
            starsEarned.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale * 0.023));
            starsEarned2.setTypeface(comicTypeface);
            starsEarned2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale * 0.023));
            diamondsEarned.setTypeface(comicTypeface);
            diamondsEarned.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale * 0.023));
            diamondsEarned2.setTypeface(comicTypeface);
            diamondsEarned2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale * 0.023));
            coinsEarned.setTypeface(comicTypeface);
            coinsEarned.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale * 0.023));
            coinsEarned2.setTypeface(comicTypeface);
            coinsEarned2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale * 0.023));

            //Contamos las estrellas y diamantes totales
            GameDatabaseHelper stats = new GameDatabaseHelper(this, "db_LearnItalian", null, 2);
            SQLiteDatabase mostrardatos = stats.getWritableDatabase();

            Cursor star1Amount = mostrardatos.rawQuery("SELECT * FROM Statistics WHERE star1=1 ", null);
            Cursor star2Amount = mostrardatos.rawQuery("SELECT * FROM Statistics WHERE star2=1 ", null);
            Cursor star3Amount = mostrardatos.rawQuery("SELECT * FROM Statistics WHERE star3=1 ", null);
            Cursor diamondAmount = mostrardatos.rawQuery("SELECT * FROM Statistics WHERE star3=2 ", null);

            int starCount;
            int diamondCount;

            // If no cursor has a row, every count is 0, so both totals are set to 0 directly.
            if (star1Amount.moveToFirst() || star2Amount.moveToFirst() || star3Amount.moveToFirst() || diamondAmount.moveToFirst()) {
                starCount = star1Amount.getCount() + star2Amount.getCount() + star3Amount.getCount() + diamondAmount.getCount();
                diamondCount = diamondAmount.getCount();
            } else {
                starCount = 0;
                diamondCount = 0;
            }

            star1Amount.close();
            star2Amount.close();
            star3Amount.close();
            diamondAmount.close();
            mostrardatos.close();
            stats.close();

            //Introducimos los valores en los botones de Monedas, Estrellas y Diamantes
            starsEarned.setText(String.valueOf(starCount));
            diamondsEarned.setText(String.valueOf(diamondCount));
            // Coins are read back from preferences, which hold spendHelpCoins' balance once its
            // coin timers have finished.
            coinsEarned.setText(String.valueOf(prefs.getInt("num_monedas", 0)));
            starsEarned2.setText(String.valueOf(starCount));
            diamondsEarned2.setText(String.valueOf(diamondCount));
            coinsEarned2.setText(String.valueOf(prefs.getInt("num_monedas", 0)));

            final ImageView topicIcon = (ImageView) popupView.findViewById(R.id.iv_topic_select);
            final ImageView starEarned = (ImageView) popupView.findViewById(R.id.iv_topic_stars_popup);
            final ImageView diamondStars = (ImageView) popupView.findViewById(R.id.iv_topic_diamond_popup);
            FrameLayout topicBg = (FrameLayout) popupView.findViewById(R.id.frame_shape_square_topic);
            topicBg.setBackgroundResource(R.drawable.shape_square_grey_2);
            TextView topicName = (TextView) popupView.findViewById(R.id.tv_topic_select);
            ImageView reloadButton = (ImageView) popupView.findViewById(R.id.reload);
            ImageView diamondButton = (ImageView) popupView.findViewById(R.id.diamond);
            ImageView confeti = (ImageView) popupView.findViewById(R.id.imageview_confetti);

            // The topic icon is the drawable named topic + "0", like the topic's name string.
            int resId = getResources().getIdentifier("@drawable/" + topic + "0", "drawable", getApplicationContext().getPackageName());
            topicIcon.setImageResource(resId);

            topicName.setTypeface(comicTypeface);
            topicName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale * 0.023));

            if (showArticles) {
                String topicEng = getString(getResources().getIdentifier("@string/" + topic + "0", "string", getApplicationContext().getPackageName()));
                String topicArt = getString(getResources().getIdentifier("@string/" + topic + "0_art", "string", getApplicationContext().getPackageName()));
                SpannableString topicArtSpanned = new SpannableString(topicArt);
                topicName.setText(topicArtSpanned);
                topicName.append("\n" + topicEng);

            } else {
                topicName.setText(getResources().getIdentifier("@string/" + topic + "0", "string", getApplicationContext().getPackageName()));
            }

            // Picks the badge for the level before the exam, for example stars_now 2 shows
            // "topic_2star".
            int resIdStar = getResources().getIdentifier("@drawable/" + "topic_" + stars_now + "star", "drawable", getApplicationContext().getPackageName());
            starEarned.setImageResource(resIdStar);

            // Level 3 shows a grey diamond slot, because the diamond is still to win; level 4
            // shows it coloured.
            if (stars_now == 3) {
                diamondStars.setImageResource(R.drawable.topic_diamond_grey);
            } else if (stars_now == 4) {
                diamondStars.setImageResource(R.drawable.topic_diamond);
            }

            final ImageView star1 = (ImageView) popupView.findViewById(R.id.star1_popup);
            final ImageView star2 = (ImageView) popupView.findViewById(R.id.star2_popup);
            final ImageView star3 = (ImageView) popupView.findViewById(R.id.star3_popup);
            LinearLayout linearDiamondFinal = (LinearLayout) popupView.findViewById(R.id.linear_diamond_final);
            final ImageView diamondFinal = (ImageView) popupView.findViewById(R.id.iv_diamond_final);
            final ImageView oculto1 = (ImageView) popupView.findViewById(R.id.oculto_diamante_conseguido1);
            final ImageView oculto2 = (ImageView) popupView.findViewById(R.id.oculto_diamante_conseguido2);

            // Diamond mode uses only the middle slot, as a grey diamond, with a clock if time ran
            // out. A diamond win replaces it with the diamond layout and hides the reload button
            // and the totals bar.
            if (diamond) {
                star1.setVisibility(View.GONE);
                if (timedOut) {
                    star2.setImageResource(R.drawable.diamond_grey_time);
                } else {
                    star2.setImageResource(R.drawable.diamond_grey);
                }

                star3.setVisibility(View.GONE);
                reloadButton.setImageResource(R.drawable.popup_button_reload_diamond);

                if (stars_future == 3) {
                    star2.setVisibility(View.INVISIBLE);
                    reloadButton.setVisibility(View.INVISIBLE);
                    linearDiamondFinal.setVisibility(View.VISIBLE);
                    oculto1.setVisibility(View.VISIBLE);
                    oculto2.setVisibility(View.VISIBLE);
                    superior.setVisibility(View.INVISIBLE);
                }

            }

            // Normal mode offers the diamond run once the topic has 3 stars from this exam or
            // before. The click turns diamond on, so restartActivity starts the next run in
            // diamond mode.
            if (!diamond && (stars_future == 3 || stars_now == 3)) {
                diamondButton.setVisibility(View.VISIBLE);
                diamondButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        restartRequested = true;
                        diamond = true;
                        popupWindow.dismiss();
                    }
                });
            }

            // Each reveal animation switches its image to the glowing version and plays its own
            // sound when it starts, then sets the plain image when it ends.
            final Animation animacionMostrar = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_star_diamond_popup);
            animacionMostrar.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    star1.setImageResource(R.drawable.star_color_brillo);
                    playStar1Sound();

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    star1.setImageResource(R.drawable.star_color);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            final Animation animacionMostrarStar2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_star_diamond_popup);
            animacionMostrarStar2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    star2.setImageResource(R.drawable.star_color_brillo);
                    playStar2Sound();

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    star2.setImageResource(R.drawable.star_color);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            final Animation animacionMostrarStar3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_star_diamond_popup);
            animacionMostrarStar3.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    star3.setImageResource(R.drawable.star_color_brillo);
                    playStar3Sound();

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    star3.setImageResource(R.drawable.star_color);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            final Animation animacionMostrarDiamond = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_star_diamond_popup);
            animacionMostrarDiamond.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    diamondFinal.setImageResource(R.drawable.diamond_brillo);
                    playDiamondSound();

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    diamondFinal.setImageResource(R.drawable.diamond);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // Stars appear one after another, 500, 1000 and 1500 ms after the popup opens. For
            // example, stars_future 2 reveals star1 at 500 ms and star2 at 1000 ms.
            if (!diamond) {
                //Animación si el usuario ha pasado a Estrella 1
                if (stars_future == 1 || stars_future == 2 || stars_future == 3) {
                    confeti.setImageResource(R.drawable.popup_confetti);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activo) {
                                star1.startAnimation(animacionMostrar);
                            }

                        }
                    }, 500);
                }
                //Animación si el usuario ha pasado a Estrella 2
                if (stars_future == 2 || stars_future == 3) {
                    confeti.setImageResource(R.drawable.popup_confetti);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activo) {
                                star2.startAnimation(animacionMostrarStar2);
                            }

                        }
                    }, 1000);
                }
                //Animación si el usuario ha pasado a Estrella 3
                if (stars_future == 3) {
                    confeti.setImageResource(R.drawable.popup_confetti);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activo) {
                                star3.startAnimation(animacionMostrarStar3);
                            }
                        }
                    }, 1500);
                }
            }
            // A diamond win reveals the diamond at 500 ms.
            if (diamond && stars_future == 3) {

                confeti.setImageResource(R.drawable.popup_confetti);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activo) {
                            diamondFinal.startAnimation(animacionMostrarDiamond);
                        }

                    }
                }, 500);

            }
            // Updates the topic badge to the new star count when the animation starts.
            final Animation animacionMostrarStars = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_sound);
            animacionMostrarStars.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                    if (stars_future == 1) {
                        starEarned.setImageResource(R.drawable.topic_1star);

                    } else if (stars_future == 2) {
                        starEarned.setImageResource(R.drawable.topic_2star);

                    } else if (stars_future == 3) {
                        starEarned.setImageResource(R.drawable.topic_3star);

                    }

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            final Animation animacionMostrarSound = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_star_diamond_popup);
            animacionMostrarSound.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    playStar1Sound();
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // After 2500 ms in normal mode, the badge is updated only if the result beats the old
            // level. For example, 1 old star and 3 new gives the 3-star badge, a grey diamond slot
            // and a pulsing diamond button.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activo) {
                        //Animación si las estrellas pasan de 0 a 1,2 o 3
                        if (!diamond && stars_future > stars_now) {

                            starEarned.startAnimation(animacionMostrarStars);
                            if (stars_future == 3) {
                                diamondStars.setImageResource(R.drawable.topic_diamond_grey);
                                if (stars_future == 3) {
                                    diamondButton.startAnimation(animacionMostrarSound);
                                }
                            }
                        }

                    }

                }
            }, 2500);

            // Colours the diamond slot only when stars_future is 3, so a failed run (0) animates
            // without changing the image.
            final Animation animacionMostrarDiamondStar = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_sound);
            animacionMostrarDiamondStar.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                    if (stars_future == 3) {
                        diamondStars.setImageResource(R.drawable.topic_diamond);

                    }

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // In diamond mode a win passes 3, so with stars_now 3 the diamond slot turns coloured
            // after 1500 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (activo) {

                        //Animación de subida de un diamante a valor mayor
                        if (diamond && stars_now == stars_future) {

                            diamondStars.startAnimation(animacionMostrarDiamondStar);

                        }

                    }

                }
            }, 1500);

            // Reload restarts the exam in the current mode through the dismiss listener.
            reloadButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    restartRequested = true;
                    popupWindow.dismiss();
                }
            });

            // Close leaves restartRequested as it is, so after a plain pass or failure the dismiss
            // leads to the topics list.
            ImageView cancelA = (ImageView) popupView.findViewById(R.id.close);
            cancelA.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Shows the interstitial if one is loaded and the user is not premium;
                    // otherwise it navigates right away. restartRequested chooses between restarting
                    // the exam and returning to the topics list.
                    finishOrExit();
                    // When an ad is shown, this callback does the navigation once the ad is closed
                    // or fails to show, using the same restartRequested choice that finishOrExit
                    // makes when no ad is shown.
                    if (interstitialAd != null) {
                        interstitialAd.setCallback(new FullScreenContentCallback() {

                            @Override
                            public void onAdDismissedFullScreenContent() {

                                if (!restartRequested) {
                                    exitToTopics();
                                } else {
                                    restartActivity();
                                }

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Clears the reference once the ad has shown, so it is not shown a
                                // second time.
                                interstitialAd = null;
                            }
                        });
                    }
                }
            });

            // Centred over the whole exam screen.
            popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * answeredCount is the number of answered questions, so a 10-question exam shows "3/10" after
     * three answers, right or wrong.
     */
    private void updateProgress() {
        progressBar.setProgress(answeredCount);
        expText.setText(answeredCount + "/" + totalQuestions);
    }

    private void updateHearts() {

        // In diamond mode the trophy is the life: after the extra life, one mistake keeps it
        // coloured and the next turns it grey; with a single life any mistake greys it.
        if (diamond) {

            if (lives == 2) {

                if (mistakes == 1) {

                    int dimondColor = getResources().getIdentifier("@drawable/" + "diamond", "drawable", getApplicationContext().getPackageName());

                    trophy.setImageResource(dimondColor);
                } else {

                    trophy.setImageResource(R.drawable.diamond_grey);
                }
            } else {
                trophy.setImageResource(R.drawable.diamond_grey);
            }

        } else {

            // Normal mode greys the star that matches the mistake count: the first mistake greys
            // life1, the second life2 and the third life3.
            if (mistakes == 1) {
                life1.setImageResource(R.drawable.star_gris_exam);

            } else if (mistakes == 2) {
                life2.setImageResource(R.drawable.star_gris_exam);

                // After an earlier normal failure, the second mistake offers the bubble star once.
                if (examFailed && bubbleShown == false) {

                    bubbleShown = true;
                    bubbleStarIcon.setImageResource(R.drawable.icon_bubble_star);
                    bubbleStarIcon.setEnabled(true);
                    bubbleStarIcon.setVisibility(View.VISIBLE);
                    bubbleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bubble_star);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activo) {
                                bubbleStarIcon.startAnimation(bubbleAnimation);
                            }

                        }
                    }, 200);
                    bubbleStarIcon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Taking the help undoes one mistake and recolours life2. The next
                            // mistake brings the count back to 2, so the exam then ends at the
                            // fourth wrong answer, and saveResults scores the lower count.
                            mistakes--;
                            life2.setImageResource(R.drawable.star_color_exam);
                            playStarSound();
                            bubbleStarIcon.setVisibility(View.GONE);
                            bubbleStarIcon.setEnabled(false);
                            bubbleStarIcon.clearAnimation();

                            Bundle bundle = new Bundle();
                            bundle.putString("name", "STAR_EXTRA");
                            analytics.logEvent("ayuda_extra", bundle);

                        }
                    });

                }

            } else if (mistakes == 3) {
                life3.setImageResource(R.drawable.star_gris_exam);
            }

        }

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
        // Writes exiting into "exit_app"; onResume sets exiting to true, so a later pause without
        // a new question writes true.
        if (exiting == false) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("exit_app", false);
            editor.commit();
        } else if (exiting == true) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("exit_app", true);
            editor.commit();
        }

        // The countdown stops while paused; timeElapsed keeps the last tick, so onResume resumes
        // from the time that was left.
        if (diamond == true) {
            if (countDown != null) {
                countDown.cancel();
            }
        }

        // From here on, delayed tasks posted earlier do nothing until onResume.
        activo = false;
    }

    @Override
    public void onBackPressed() {
        // Back acts like the home button and goes to the topics list.
        exitToTopics();
    }

    public void onResume() {
        super.onResume();

        // If a pause came during loadFragment's delay, its task skipped the commit. It is posted
        // again here, and activo is set true at the end of this method, before the 1500 ms pass.
        if (!preguntaCargada) {
            loadFragment(fragmentType, wordNumber, 1500);
        }
        // If the exam ended but the popup task skipped during a pause, the popup is built now with
        // the same star values.
        if (popupShown == false) {
            if (resultadoExamen == 1) {
                if (diamond == true) {
                    showResultPopup(stars, 0);
                } else {
                    showResultPopup(stars, 3 - mistakes);
                }
            } else if (resultadoExamen == 2) {

                if (diamond == true) {
                    showResultPopup(stars, 3);
                } else {
                    showResultPopup(stars, 3 - mistakes);
                }
            }

        }
        // activo is still false here only when resuming after onPause; on the first resume after
        // onCreate it is true and the delayed start from onCreate runs instead.
        if (diamond == true) {
            // The countdown was cancelled in onPause. It is rebuilt from timerTotal - timeElapsed,
            // so the time left carries over the pause, but only if the timer had started and had
            // not stopped.
            if (!activo) {
                if (!timerStopped && timerStarted) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activo) {
                                if (countDown != null) {
                                    countDown.cancel();
                                }
                                createTimer();
                                countDown.start();
                            }

                        }
                    }, 1000);
                }
            }
        }

        // Marks the screen active again and stores false in "exit_app"; exiting stays true until
        // loadFragment or exitToTopics clears it.
        exiting = true;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("exit_app", false);
        editor.commit();
        activo = true;
    }

    /**
     * Writes the exam outcome to Statistics and adds the stars earned to a preference counter.
     * Flags are only ever set to 1 or 2, never cleared, so a weaker result does not lower a
     * topic's level.
     */
    private void saveResults() {

        GameDatabaseHelper stats = new GameDatabaseHelper(this, "db_LearnItalian", null, 2);
        SQLiteDatabase db = stats.getWritableDatabase();

        // A diamond pass sets star3 to 2 and adds 3 to the counter.
        if (diamond == true) {

            db.execSQL("UPDATE Statistics SET star3=2 where topic=?", new Object[]{topic});
            SharedPreferences.Editor editor = prefs.edit();
            int ratingStars = prefs.getInt("my_num_estrellas_valoracion", 0);
            ratingStars = ratingStars + 3;
            editor.putInt("my_num_estrellas_valoracion", ratingStars);
            editor.commit();
            Bundle bundle = new Bundle();
            bundle.putString("name", "diamond");
            analytics.logEvent("exam", bundle);

        } else if (stars < 4) {

            // 0 mistakes sets all three stars (+3), 1 mistake sets two (+2), 2 mistakes sets one
            // (+1). A third mistake ends the exam as a failure, so it never reaches this method.
            if (mistakes == 0) {
                db.execSQL("UPDATE Statistics SET star1=1 where topic=?", new Object[]{topic});
                db.execSQL("UPDATE Statistics SET star2=1 where topic=?", new Object[]{topic});
                db.execSQL("UPDATE Statistics SET star3=1 where topic=?", new Object[]{topic});
                SharedPreferences.Editor editor = prefs.edit();
                int ratingStars = prefs.getInt("my_num_estrellas_valoracion", 0);
                ratingStars = ratingStars + 3;
                editor.putInt("my_num_estrellas_valoracion", ratingStars);
                editor.commit();
                Bundle bundle = new Bundle();
                bundle.putString("name", "exam_3stars");
                analytics.logEvent("exam", bundle);

            } else if (mistakes == 1) {
                db.execSQL("UPDATE Statistics SET star1=1 where topic=?", new Object[]{topic});
                db.execSQL("UPDATE Statistics SET star2=1 where topic=?", new Object[]{topic});
                SharedPreferences.Editor editor = prefs.edit();
                int ratingStars = prefs.getInt("my_num_estrellas_valoracion", 0);
                ratingStars = ratingStars + 2;
                editor.putInt("my_num_estrellas_valoracion", ratingStars);
                editor.commit();
                Bundle bundle = new Bundle();
                bundle.putString("name", "exam_2stars");
                analytics.logEvent("exam", bundle);

            } else if (mistakes == 2) {
                db.execSQL("UPDATE Statistics SET star1=1 where topic=?", new Object[]{topic});
                SharedPreferences.Editor editor = prefs.edit();
                int ratingStars = prefs.getInt("my_num_estrellas_valoracion", 0);
                ratingStars = ratingStars + 1;
                editor.putInt("my_num_estrellas_valoracion", ratingStars);
                editor.commit();
                Bundle bundle = new Bundle();
                bundle.putString("name", "exam_1stars");
                analytics.logEvent("exam", bundle);
            }

        }

        db.close();
        stats.close();
    }

    private void loadSounds() {

        // SoundPool.Builder and AudioAttributes exist from API 21; older devices use the
        // deprecated constructor.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .build();

            // At most five sounds play at the same time; SoundPool stops a stream if more are
            // started.
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(5)
                    .setAudioAttributes(audioAttributes)
                    .build();

        } else {

            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }

        // Loads the sound of each word in questionOrder order, from the raw resource topic + word
        // number, so soundIds.get(q) is the sound of questionOrder.get(q).
        for (int q = 0; q < wordCount; q++) {
            soundIds.add(soundPool.load(this, getResources().getIdentifier("@raw/" + topic + String.valueOf(questionOrder.get(q)), "raw", getApplicationContext().getPackageName()), 0));
        }
        // SoundPool loads in the background; a play call made before its sound has finished
        // loading plays nothing.
        coinsSound = soundPool.load(this, R.raw.sound_coins, 0);
        coinSound = soundPool.load(this, R.raw.sound_coin, 0);
        noSound = soundPool.load(this, R.raw.no_no, 0);
        starSound = soundPool.load(this, R.raw.star_sound, 0);
        wrongSound = soundPool.load(this, R.raw.bam_wrong, 0);
        wellDoneSound = soundPool.load(this, R.raw.well_done, 0);
        star1Sound = soundPool.load(this, R.raw.sound_star1, 0);
        star2Sound = soundPool.load(this, R.raw.sound_star2, 0);
        star3Sound = soundPool.load(this, R.raw.sound_star3, 0);
        diamondSound = soundPool.load(this, R.raw.sound_diamante, 0);
    }

    public void playCoinsSound() {
        // Every play call uses full volume on both channels, priority 1, no loop and normal speed.
        soundPool.play(coinsSound, 1, 1, 1, 0, 1);
    }

    /**
     * Plays word numPal after soundDelay ms. For example, with questionOrder [4, 1, 3, 2], word 3
     * is at index 2, so soundIds.get(2) is played, which was loaded from topic + "3".
     */
    public void playWordSound(final int numPal) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activo) {
                    if (soundIds != null) {
                        soundPool.play(soundIds.get(questionOrder.indexOf(numPal)), 1, 1, 1, 0, 1);
                    }

                }
            }
        }, soundDelay);


    }

    public void playNoSound() {
        soundPool.play(noSound, 1, 1, 1, 0, 1);
    }

    public void playDiamondSound() {
        soundPool.play(diamondSound, 1, 1, 1, 0, 1);
    }

    public void playStar1Sound() {
        soundPool.play(star1Sound, 1, 1, 1, 0, 1);
    }

    public void playStar2Sound() {
        soundPool.play(star2Sound, 1, 1, 1, 0, 1);
    }

    public void playStar3Sound() {
        soundPool.play(star3Sound, 1, 1, 1, 0, 1);
    }

    public void playStarSound() {
        soundPool.play(starSound, 1, 1, 1, 0, 1);
    }


    @Override
    public boolean isReady() {
        return activo;
    }

    @Override
    public void spendHelpCoins(String minigame) {

        // Logs which minigame's help was paid for, with a suffix for the mode.
        if (diamond) {

            Bundle bundle = new Bundle();
            bundle.putString("name", minigame + "_diamond");
            analytics.logEvent("monedas_ayuda", bundle);

        } else {

            Bundle bundle = new Bundle();
            bundle.putString("name", minigame + "_examen");
            analytics.logEvent("monedas_ayuda", bundle);

        }

        // Counts the display down one coin every 150 ms over 750 ms. With 600 ms left it shows
        // coins - 1, with 149 ms left coins - 5. onFinish then stores the balance minus 5.
        CountDownTimer countDown2 = new CountDownTimer(750, 10) {

            @Override
            public void onTick(long millisUntilFinished) {

                coinsText.setText(String.valueOf(coins - (5 - (millisUntilFinished / 150L))));

            }

            @Override
            public void onFinish() {

                coins = coins - 5;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("num_monedas", coins);
                editor.commit();
            }
        };

        // The coin animation starts at once; the counter and the sound start 150 ms later, and
        // only if the screen is still active.
        coinIcon.startAnimation(coinSendAnimation);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activo) {
                    countDown2.start();
                    playCoinsSound();
                }

            }
        }, 150);

    }

    @Override
    public void rewardCoins() {

    }

    @Override
    public void reportProgress(boolean changed, int progress) {

    }


    /**
     * Loads the next question after delay ms. The fields passed in are captured now, so later
     * changes do not affect this load. preguntaCargada stays false until the commit, so onResume
     * can tell that a load is pending.
     */
    private void loadFragment(final int fragmentType, final Integer wordNumber, int delay) {

        preguntaCargada = false;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activo) {

                    // Each question gets a new countdown built from timerTotal - timeElapsed, so
                    // the budget carries on from the previous question.
                    if (diamond) {
                        if (countDown != null) {
                            countDown.cancel();
                        }
                        createTimer();
                        countDown.start();
                    }

                    preguntaCargada = true;
                    exiting = false;
                    Bundle bundle = new Bundle();
                    Fragment myFragment = createFragment(bundle, fragmentType, wordNumber);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    // replace swaps out the previous question's fragment in the container.
                    ft.replace(R.id.fl_fragment_dinamico, myFragment);
                    ft.commit();

                }

            }
        }, delay);
    }

    /**
     * Starts a new Exam for the same topic and mode and passes the three failure flags, so the new
     * run can offer the matching help.
     */
    private void restartActivity() {
        soundPool.release();

        Intent intent = new Intent(this, Exam.class);
        intent.putExtra("type", topic);
        intent.putExtra("num", String.valueOf(wordCount));
        // Carries a diamond value set to true by the popup's diamond button, so that restart runs
        // in diamond mode.
        intent.putExtra("diamond", diamond);
        intent.putExtra("exam_fallo_respuesta_incorrecta", examFailed);
        intent.putExtra("diamond_fallo_respuesta_incorrecta", diamondFailed);
        intent.putExtra("diamond_fallo_por_tiempo", diamondTimeout);

        if (!navigated) {
            startActivity(intent);
            navigated = true;
        }

        // This screen finishes even when navigated was already set and no new activity was
        // started.
        finish();
        overridePendingTransition(R.anim.entrada, R.anim.salida);
    }

    public void finishOrExit() {

        // Non-premium users see the loaded ad first, and the ad callback does the navigation
        // later. Otherwise restartRequested chooses between restarting and the topics list right
        // away.
        if (interstitialAd != null && prefs.getBoolean("isPremium", false) == false) {
            interstitialAd.show(this);
            showLoading();
        } else {
            if (!restartRequested) {
                exitToTopics();
            } else {
                restartActivity();
            }
        }
    }

    /**
     * Releases the sounds and goes to the topics list, marking the visit with "envio" = "exam1".
     */
    private void exitToTopics() {
        soundPool.release();

        exiting = false;

        Intent i = new Intent(this, Topics_new.class);

        i.putExtra("envio", "exam1");

        // "usuario_contento" is sent only when every question was answered with no mistakes, for
        // example 10/10 with 0 mistakes.
        if (answeredCount == totalQuestions && mistakes == 0) {
            i.putExtra("usuario_contento", true);
        }


        if (!navigated) {
            startActivity(i);
            navigated = true;
        }

        finish();
        overridePendingTransition(R.anim.entrada, R.anim.salida);
    }

    /**
     * Returns slots in shuffled order and wraps after the tenth. The list is not shuffled again,
     * so questions 11 to 20 repeat the slots of questions 1 to 10.
     */
    private void advanceFragmentType() {
        int nextFragmentType = shuffledOrder.get(shuffleIndex);
        shuffleIndex++;
        if (shuffleIndex == shuffledOrder.size()) {
            shuffleIndex = 0;
        }
        fragmentType = nextFragmentType;

    }

    /**
     * Takes the next word in questionOrder, wrapping at wordCount, and skips items longer than 10
     * characters or with more than one space. A 7-character item with one space passes; a skipped
     * word still uses up its place in the walk.
     */
    private void pickNextWord() {
        int numPal = questionOrder.get(wordIndex);
        wordIndex++;

        if (wordIndex == wordCount) {
            wordIndex = 0;
        }

        String item = getResources().getString(getResources().getIdentifier("@string/" + topic + numPal, "string", getApplicationContext().getPackageName()));
        boolean onlyOneSpace;

        // indexOf and lastIndexOf only differ when there are two or more spaces; with no space
        // both are -1, and with one space both are equal.
        if (item.lastIndexOf(" ") != item.indexOf(" ")) {
            onlyOneSpace = false;
        } else {
            onlyOneSpace = true;
        }

        // A rejected word calls the method again, which moves on to the next entry of
        // questionOrder.
        if (item.length() > 10 || onlyOneSpace == false) {
            pickNextWord();
        } else {
            wordNumber = numPal;
        }

    }

    private Fragment createFragment(Bundle bundle, int fragmentType, int wordNumber) {

        Fragment myFragment;

        // Slots 1, 5 and 9 are Minigame1Fragment at difficulty 1, 2 and 3. Slots 2 and 6 are
        // MinigameFragment, 3 and 7 are MinigameThreeFragment, and 4, 8 and 10 are
        // PictureWordFragment. Any other value falls back to slot 1's setup.
        switch (fragmentType) {
            case 1:
                myFragment = new Minigame1Fragment();
                bundle.putInt("num_word", wordNumber);
                bundle.putInt("level", 2);
                bundle.putInt("difficult", 1);
                break;
            case 2:
                myFragment = new MinigameFragment();
                bundle.putInt("num_word", wordNumber);
                bundle.putInt("level", 2);
                break;
            case 3:
                myFragment = new MinigameThreeFragment();
                bundle.putInt("num_word", wordNumber);
                bundle.putInt("level", 2);
                break;
            case 4:
                myFragment = new PictureWordFragment();
                bundle.putInt("num_word", wordNumber);
                bundle.putInt("difficult", 1);
                break;
            case 5:
                myFragment = new Minigame1Fragment();
                bundle.putInt("num_word", wordNumber);
                bundle.putInt("level", 2);
                bundle.putInt("difficult", 2);
                break;
            case 6:
                myFragment = new MinigameFragment();
                bundle.putInt("num_word", wordNumber);
                bundle.putInt("level", 2);
                break;
            case 7:
                myFragment = new MinigameThreeFragment();
                bundle.putInt("num_word", wordNumber);
                bundle.putInt("level", 2);
                break;
            case 8:
                myFragment = new PictureWordFragment();
                bundle.putInt("num_word", wordNumber);
                bundle.putInt("difficult", 1);
                break;
            case 9:
                myFragment = new Minigame1Fragment();
                bundle.putInt("num_word", wordNumber);
                bundle.putInt("level", 2);
                bundle.putInt("difficult", 3);
                break;
            case 10:
                myFragment = new PictureWordFragment();
                bundle.putInt("num_word", wordNumber);
                bundle.putInt("difficult", 1);
                break;
            default:
                myFragment = new Minigame1Fragment();
                bundle.putInt("num_word", wordNumber);
                bundle.putInt("level", 2);
                bundle.putInt("difficult", 1);
                break;
        }
        // Poner datos necesarios
        bundle.putString("type", topic);
        // Every minigame gets the topic, its word count and the article setting; "exam" is always
        // true here, and only "diamond" depends on the mode.
        bundle.putInt("num", wordCount);
        bundle.putBoolean("mostrar_articulos", prefs.getBoolean("mostrar_articulos", true));


        if (diamond) {

            bundle.putBoolean("exam", true);
            bundle.putBoolean("diamond", true);


        } else {
            bundle.putBoolean("exam", true);
            bundle.putBoolean("diamond", false);
        }

        // Arguments are attached before the fragment is committed, so the fragment can read them
        // as soon as it is created.
        myFragment.setArguments(bundle);

        return myFragment;
    }

}
