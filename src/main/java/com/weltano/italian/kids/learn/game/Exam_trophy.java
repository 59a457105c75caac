/*
 * Runs a trophy exam in which minigame fragments ask about words one at a time, counting right and
 * wrong answers until the run is won or lost. onCreate builds the question list from word tables
 * and string resources, the cycling sequence of minigame types, the sounds and the ads, then adds
 * the first fragment. Each fragment reports back through the GameCallback methods finishGame and
 * onWrongAnswer, which either move on through showNextQuestion or end the run. In a diamond run a
 * CountDownTimer built by createTimer also bounds the whole exam, and running out of time is a
 * loss. Each ending goes through showResultPopup, whose dismissal leads through onPopupDismissed
 * and an optional interstitial to exitToTopics or restart, while active, fragmentReady, endState
 * and popupShown let onResume redo delayed steps skipped during a pause.
 */
package com.weltano.italian.kids.learn.game;

import android.content.Context;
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
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.core.GameCallback;
import app.core.GameDatabaseHelper;
import app.core.MinigameFragment;
import app.core.MinigameThreeFragment;
import app.core.ScreenMetrics;
import app.core.WordCategories;

import app.loader.AdLoader;
import app.loader.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class Exam_trophy extends androidx.fragment.app.FragmentActivity implements GameCallback  {


    private ProgressBar progressBar;
    private TextView progressText, headText, loadingText;
    private LinearLayout loadingScreen, headBackground, bodyBackground, progressBackground;
    /**
     * Filled in parallel in onCreate: words.get(j) names a word and wordNumbers.get(j) is how many
     * variants of it exist, kept as text and parsed when the questions are built.
     */
    ArrayList<String> words, wordNumbers;
    /**
     * Each question is a three-item list holding the word, its variant count and the variant
     * chosen for this question; the word and the variant together name its string and raw sound
     * resources.
     */
    private ArrayList<ArrayList<String>> questions;
    /**
     * Three-slot buffer that advanceQuestion overwrites with the next question's items;
     * buildFragment reads it to fill the fragment arguments.
     */
    String[] currentQuestion;
    /**
     * Minigame type numbers consumed in order by advanceFragmentType; shuffleIndex points at the
     * next type and questionIndex at the next question, and both wrap to 0.
     */
    private ArrayList<Integer> shuffledNumbers;
    private int currentType, questionIndex, shuffleIndex;
    public boolean fragmentReady,exitApp;
    private SharedPreferences prefs;
    /**
     * lives is 1 at start and 2 once the extra life is taken, and a run is lost when wrongCount
     * reaches it. answeredCount counts right and wrong answers alike, so it can reach
     * totalQuestions with one wrong answer absorbed by the extra life.
     */
    private int questionsSetting, answeredCount, wrongCount, lives, coins;
    private String trophyType;
    private int totalQuestions;
    private Typeface regularFont, boldFont;
    private ImageView trophyImage, bubbleImage, extraLifeImage, coinIcon;
    private TextView coinsText;
    private ProgressBar timerProgress;
    private TextView timerText;
    private CountDownTimer timer;
    private FrameLayout timerLayout;
    /**
     * Both in milliseconds: timerTotal is the exam's whole budget and timerElapsed the part used,
     * so createTimer can rebuild a timer for just timerTotal - timerElapsed after a pause or an
     * added bonus.
     */
    private int timerTotal, timerElapsed;
    /**
     * Screen diagonal in pixels from ScreenMetrics; text sizes are set as fractions of it, e.g.
     * 0.023 * 2000 gives 46 px.
     */
    private double scale;
    private ImageView minigameSpace;
    private FrameLayout adContainer;
    private AdView adView;
    private AdLoader interstitialAd;
    /**
     * alreadyCompleted and alreadyDiamond mirror the Trophy table's complete value read in
     * onCreate; examEnded marks a diamond run as over so onResume does not restart its timer;
     * restartRequested picks restart over exitToTopics once the popup and any ad are dismissed.
     */
    private boolean alreadyCompleted = false, alreadyDiamond = false, examEnded, restartRequested = false;
    private Boolean diamond, extraTimeUsed = false ;
    private FirebaseAnalytics analytics;
    private Animation  bubbleAnimation, starAnimation, coinAnimation, coinSendAnimation;
    /**
     * failedByAnswer and failedByTime arrive in the intent that restart sends, so a retry after a
     * loss by answers offers the extra life and a retry after a loss by time offers extra time;
     * timerExpired marks that this run's timer ran out.
     */
    private boolean failedByAnswer, failedByTime, timerExpired = false;
    public boolean popupShown = false;
    /**
     * 0 while the run goes on, 1 after a loss and 2 after a win; onResume uses it to show the
     * result popup when the delayed call was skipped during a pause.
     */
    public int endState = 0;
    /**
     * False from onPause until the end of onResume; every delayed Runnable checks it so nothing
     * touches the UI or starts timers while the screen is away.
     */
    public boolean  active = true;
    private boolean timerWarning = false, timerStarted = false;
    SoundPool soundPool;
    int soundCoins, soundCoin, soundNoNo, soundStar, soundBamWrong, soundWellDone, soundDiamond;
    /**
     * Sound ids of the question words in the same order as the first totalQuestions entries of
     * questions; playNumberSound looks one up by a 1-based number.
     */
    ArrayList<Integer> soundIds = new ArrayList<>();
    /**
     * Delay in milliseconds before playNumberSound plays a word, set to 200 in onCreate.
     */
    private int answerDelayMs;
    /**
     * Set once exitToTopics or restart has launched its activity, so a second exit path reaching
     * either method does not start another screen.
     */
    private boolean finishing = false;

    /**
     * Picks the minigame fragment for a type number: 1 to 3 share one class with difficulty 1 to
     * 3, 4 and 5 use another, 6 and 7 a third, 8 to 10 a picture fragment with difficulty 1, and
     * any other number falls back to the type-6 setup. The sequence built in onCreate only holds 1
     * to 9. Every fragment also gets the word, variant count and chosen variant from
     * currentQuestion plus the exam flags.
     */
    private Fragment buildFragment(Bundle b, int type, String[] currentQuestion) {
        Fragment f;
        switch (type) {
            case 1: f = new Minigame1Fragment(); b.putInt("num_word", Integer.valueOf(currentQuestion[2])); b.putInt("level", 2); b.putInt("difficult", 1); break;
            case 2: f = new Minigame1Fragment(); b.putInt("num_word", Integer.valueOf(currentQuestion[2])); b.putInt("level", 2); b.putInt("difficult", 2); break;
            case 3: f = new Minigame1Fragment(); b.putInt("num_word", Integer.valueOf(currentQuestion[2])); b.putInt("level", 2); b.putInt("difficult", 3); break;
            case 4: f = new MinigameFragment(); b.putInt("num_word", Integer.valueOf(currentQuestion[2])); b.putInt("level", 2); break;
            case 5: f = new MinigameFragment(); b.putInt("num_word", Integer.valueOf(currentQuestion[2])); b.putInt("level", 2); break;
            case 6: f = new MinigameThreeFragment(); b.putInt("num_word", Integer.valueOf(currentQuestion[2])); b.putInt("level", 2); break;
            case 7: f = new MinigameThreeFragment(); b.putInt("num_word", Integer.valueOf(currentQuestion[2])); b.putInt("level", 2); break;
            case 8: f = new PictureWordFragment(); b.putInt("num_word", Integer.valueOf(currentQuestion[2])); b.putInt("difficult", 1); break;
            case 9: f = new PictureWordFragment(); b.putInt("num_word", Integer.valueOf(currentQuestion[2])); b.putInt("difficult", 1); break;
            case 10: f = new PictureWordFragment(); b.putInt("num_word", Integer.valueOf(currentQuestion[2])); b.putInt("difficult", 1); break;
            default: f = new MinigameThreeFragment(); b.putInt("num_word", Integer.valueOf(currentQuestion[2])); b.putInt("level", 2); break;
        }
        b.putString("type_trophy", trophyType);
        b.putString("type", currentQuestion[0]);
        // currentQuestion[1] is the variant count kept as text and parsed here, so it has to be a
        // plain decimal number.
        b.putInt("num", Integer.valueOf(currentQuestion[1]));
        b.putBoolean("exam", true);
        b.putBoolean("trofeo", true);
        // advanceQuestion has already moved questionIndex on, so this is the index after the
        // current question, or 0 when the current one was the last in the list.
        b.putInt("posicion_array", questionIndex);
        b.putBoolean("mostrar_articulos", prefs.getBoolean("mostrar_articulos", true));
        f.setArguments(b);
        return f;
    }

    /**
     * Leaves the exam for the topics screen; home, back, and the popup or ad without a restart
     * request all end here. A run with every question answered and none wrong adds 3 to
     * my_num_estrellas_valoracion and flags usuario_contento, e.g. 10 of 10 with wrongCount 0
     * qualifies, but 10 of 10 with one wrong covered by the extra life does not.
     */
    private void exitToTopics() {
        // The sound pool is released before leaving; onDestroy releases it again when the activity
        // goes away.
        soundPool.release();
        exitApp = false;
        Intent intent = new Intent(this,Topics_new.class);
        intent.putExtra("envio", "exam_trophy");
        if (answeredCount == totalQuestions && wrongCount == 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("my_num_estrellas_valoracion", prefs.getInt("my_num_estrellas_valoracion", 0) + 3);
            editor.commit();
            intent.putExtra("usuario_contento",true);
        }
        // Repeated calls still finish and run the transition, but only the first one starts the
        // topics activity.
        if (!finishing) {
            startActivity(intent);
            finishing = true;
        }
        finish();
        overridePendingTransition(R.anim.entrada, R.anim.salida);
    }

    /**
     * Builds, without starting, a countdown over the remaining timerTotal - timerElapsed ms that
     * ticks every 10 ms; callers cancel any old timer first and call start themselves. Example:
     * bronze has 60000 ms, and after 25000 ms used a rebuilt timer covers 35000 ms. It resets
     * timerWarning so the red warning can appear once per timer.
     */
    private void createTimer() {
        timerWarning = false;
        timer = new CountDownTimer(timerTotal - timerElapsed, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The ring's max is timerTotal, set in resetTimer, so progress here is the
                // remaining time and the ring empties as time runs down.
                timerProgress.setProgress((int) millisUntilFinished);
                // Shows whole seconds left plus one: 4 + 59 - 3 = 60 when 59500 ms remain, and 1
                // during the last second.
                timerText.setText(String.valueOf(4 + (millisUntilFinished / 1000)-3));
                // Kept up to date so a timer rebuilt after a pause or a bonus resumes where this
                // one stopped.
                timerElapsed = timerTotal - (int) millisUntilFinished;
                // Below 10 seconds left, text color, size and ring switch to the red warning
                // style, once per timer because timerWarning stays true until createTimer or the
                // bonus tap resets it.
                if (millisUntilFinished < 10000 && !timerWarning) {
                    timerText.setTextColor(Color.RED);
                    timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.023 * scale));
                    timerProgress.setProgressDrawable(getResources().getDrawable(R.drawable.shape_ring_timer_red));
                    timerWarning = true;
                    // Extra time is only offered after a previous attempt ran out of time
                    if (failedByTime && !extraTimeUsed) {
                        extraTimeUsed = true;
                        bubbleImage.setEnabled(true);
                        bubbleImage.setVisibility(View.VISIBLE);
                        // The bubble appears 200 ms later with its animation, skipped if the
                        // screen is paused by then; tapping it runs the handler below.
                        bubbleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bubble_star);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (active) {
                                    bubbleImage.startAnimation(bubbleAnimation);
                                }
                            }
                        }, 200);
                        bubbleImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (timer != null) {
                                    timer.cancel();
                                }
                                // Adds 20 seconds to the budget; with timerElapsed unchanged the
                                // new timer covers the old remainder plus 20000 ms, e.g. 8000 ms
                                // left becomes 28000 ms.
                                timerTotal += (20 * 1000);
                                createTimer();
                                // createTimer only builds the timer, so start() is needed here to
                                // run it.
                                timer.start();
                                // Restores the trophy's own color, ring and the smaller text size,
                                // undoing the red warning style.
                                if (trophyType.equals("bronze")) {
                                    timerText.setTextColor(0xFFE55E21);
                                    timerProgress.setProgressDrawable(getResources().getDrawable(R.drawable.shape_ring_timer_bronze));
                                } else if (trophyType.equals("silver")) {
                                    timerText.setTextColor(0xFF626D7F);
                                    timerProgress.setProgressDrawable(getResources().getDrawable(R.drawable.shape_ring_timer_silver));
                                } else {
                                    timerText.setTextColor(0xFFFF9801);
                                    timerProgress.setProgressDrawable(getResources().getDrawable(R.drawable.shape_ring_timer_gold));
                                }
                                timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.016 * scale));
                                timerWarning = false;
                                playStarSound();
                                bubbleImage.setVisibility(View.GONE);
                                bubbleImage.setEnabled(false);
                                bubbleImage.clearAnimation();
                                Bundle bundle = new Bundle();
                                bundle.putString("name", "TIEMPO_EXTRA_diamond_" + trophyType);
                                analytics.logEvent("ayuda_extra", bundle);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFinish() {
                // Disables every view inside the minigame container so no answer can be given
                // after time is up.
                setEnabledRecursive(false, ((FrameLayout) findViewById(R.id.fl_fragment_dinamico)));
                timerExpired = true;
                timerProgress.setProgress(timerTotal);
                examEnded = true;
                trophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_diamond_grey", "drawable", getApplicationContext().getPackageName()));
                timerText.setText(String.valueOf(0));
                bubbleImage.setVisibility(View.GONE);
                bubbleImage.setEnabled(false);
                bubbleImage.clearAnimation();
                extraLifeImage.setVisibility(View.GONE);
                extraLifeImage.setEnabled(false);
                extraLifeImage.clearAnimation();
                // Passed on by restart, so a retry of this exam offers the extra-time bubble.
                failedByTime = true;
                soundPool.play(soundBamWrong, 1, 1, 1, 0, 1);
                Bundle bundle = new Bundle();
                bundle.putString("name", trophyType + "_fallo_tiempo");
                analytics.logEvent("exam_trophy", bundle);
                // Recorded so onResume can still show the loss popup if the screen is paused
                // before the 2-second delay ends.
                endState = 1;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (active) {
                            showResultPopup(false);
                        }
                    }
                }, 2000);
            }
        };
    }

    /**
     * Walks the view tree below the given group depth-first and sets the enabled state on every
     * descendant, but not on the group itself.
     */
    private void setEnabledRecursive(boolean enabled, ViewGroup view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup) {
                setEnabledRecursive(enabled, (ViewGroup) child);
            }
        }
    }

    /**
     * Converts the display width from pixels to density-independent units for the adaptive banner,
     * e.g. 1080 px at density 3.0 gives 360.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Builds and shows the full-screen result popup at most once per screen, as popupShown keeps
     * the delayed calls and onResume from stacking popups. It shows totals of stars, diamonds and
     * coins and picks buttons and animations by diamond and won: a won normal run offers a diamond
     * attempt and a reload, while a won diamond run shows the diamond layout. Every way of closing
     * it leads to onPopupDismissed.
     */
    private void showResultPopup(boolean won) {
        if (!popupShown) {
            popupShown = true;
            LayoutInflater inflater = getLayoutInflater();
            View popupView = inflater.inflate(R.layout.popup_finishtrophy, null);
            final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x9F000000));
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            final LinearLayout diamondStarsCoins = (LinearLayout) popupView.findViewById(R.id.ll_diamond_stars_coins);
            TextView starsText1 = (TextView) popupView.findViewById(R.id.tv_stars);
            TextView starsText2 = (TextView) popupView.findViewById(R.id.tv_stars2);
            TextView diamondsText1 = (TextView) popupView.findViewById(R.id.tv_diamonds);
            TextView diamondsText2 = (TextView) popupView.findViewById(R.id.tv_diamonds2);
            ImageView coinImage1 = (ImageView) popupView.findViewById(R.id.iv_coins);
            ImageView coinImage2 = (ImageView) popupView.findViewById(R.id.iv_coins2);
            TextView coinsText1 = (TextView) popupView.findViewById(R.id.tv_coins);
            TextView coinsText2 = (TextView) popupView.findViewById(R.id.tv_coins2);
            starsText1.setTypeface(boldFont);
            starsText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.023 * scale));
            starsText2.setTypeface(boldFont);
            starsText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.023 * scale));
            diamondsText1.setTypeface(boldFont);
            diamondsText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.023 * scale));
            diamondsText2.setTypeface(boldFont);
            diamondsText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.023 * scale));
            coinsText1.setTypeface(boldFont);
            coinsText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.023 * scale));
            coinsText2.setTypeface(boldFont);
            coinsText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.023 * scale));
            GameDatabaseHelper adminStarTrophy = new GameDatabaseHelper(Exam_trophy.this, "db_LearnItalian", null, 2);
            SQLiteDatabase BD = adminStarTrophy.getWritableDatabase();
            // Each Statistics row with star1, star2 or star3 equal to 1 counts as a star, and each
            // row with star3 equal to 2 counts as both a star and a diamond.
            Cursor cursorStar1 = BD.rawQuery("SELECT * FROM Statistics WHERE star1=1 ", null);
            Cursor cursorStar2 = BD.rawQuery("SELECT * FROM Statistics WHERE star2=1 ", null);
            Cursor cursorStar3 = BD.rawQuery("SELECT * FROM Statistics WHERE star3=1 ", null);
            Cursor cursorstar4 = BD.rawQuery("SELECT * FROM Statistics WHERE star3=2 ", null);
            int num_estrellas;
            int num_diamantes;
            // Example: 3 rows with star1=1, 2 with star2=1, 1 with star3=1 and 1 with star3=2 give
            // 7 stars and 1 diamond; when all four queries are empty both totals are 0.
            if (cursorStar1.moveToFirst() || cursorStar2.moveToFirst() || cursorStar3.moveToFirst() || cursorstar4.moveToFirst()) {
                num_estrellas = cursorStar1.getCount() + cursorStar2.getCount() + cursorStar3.getCount()+cursorstar4.getCount();
                num_diamantes = cursorstar4.getCount();
            } else {
                num_estrellas = 0;
                num_diamantes = 0;
            }
            cursorStar1.close();
            cursorStar2.close();
            cursorStar3.close();
            cursorstar4.close();
            BD.close();
            adminStarTrophy.close();
            starsText1.setText(String.valueOf(num_estrellas));
            diamondsText1.setText(String.valueOf(num_diamantes));
            coinsText1.setText(String.valueOf(prefs.getInt("num_monedas", 0)));
            starsText2.setText(String.valueOf(num_estrellas));
            diamondsText2.setText(String.valueOf(num_diamantes));
            coinsText2.setText(String.valueOf(prefs.getInt("num_monedas", 0)));
            ImageView close = (ImageView) popupView.findViewById(R.id.close);
            ImageView reload = (ImageView) popupView.findViewById(R.id.reload);
            ImageView playDiamond = (ImageView) popupView.findViewById(R.id.play_diamond);
            final ImageView trophy_popup = (ImageView) popupView.findViewById(R.id.iv_trophy_popup);
            ImageView confetti = (ImageView) popupView.findViewById(R.id.imageview_confetti);
            final ImageView diamond_popup = (ImageView) popupView.findViewById(R.id.iv_diamond_final);
            final LinearLayout diamond_popup_linear = (LinearLayout) popupView.findViewById(R.id.linear_diamond_final);
            ImageView star_popup1 = (ImageView) popupView.findViewById(R.id.oculto_diamante_conseguido1);
            ImageView star_popup2 = (ImageView) popupView.findViewById(R.id.oculto_diamante_conseguido2);
            trophy_popup.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_grey", "drawable", getApplicationContext().getPackageName()));
            reload.setImageResource(getResources().getIdentifier("@drawable/popup_button_reload_" + trophyType, "drawable", getApplicationContext().getPackageName()));
            diamond_popup.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_diamond_grey", "drawable", getApplicationContext().getPackageName()));
            // A won diamond run hides the plain trophy and the reload button and shows the diamond
            // trophy with its decorations; a lost one shows the greyed diamond trophy.
            if (diamond) {
                if (won) {
                    trophy_popup.setVisibility(View.INVISIBLE);
                    reload.setVisibility(View.INVISIBLE);
                    diamond_popup_linear.setVisibility(View.VISIBLE);
                    star_popup1.setVisibility(View.VISIBLE);
                    star_popup2.setVisibility(View.VISIBLE);
                    diamondStarsCoins.setVisibility(View.INVISIBLE);
                } else {
                    if (timerExpired) {
                        trophy_popup.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_diamond_grey", "drawable", getApplicationContext().getPackageName()));
                    } else {
                        trophy_popup.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_diamond_grey", "drawable", getApplicationContext().getPackageName()));
                    }
                }
            }
            // After a won normal run this button restarts the exam with diamond set to true, which
            // restart passes on in its intent.
            if (!diamond && won) {
                playDiamond.setVisibility(View.VISIBLE);
                playDiamond.setImageResource(getResources().getIdentifier("@drawable/popup_button_diamond_" + trophyType, "drawable", getApplicationContext().getPackageName()));
                reload.setVisibility(View.VISIBLE);
                playDiamond.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        restartRequested = true;
                        diamond = true;
                        popupWindow.dismiss();
                    }
                });
            }
            // Swaps in the colored trophy as the animation starts, so the grey image turns colored
            // together with the diamond sound half a second after the popup appears.
            final Animation in_out_star_diamond_popup = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_star_diamond_popup);
            in_out_star_diamond_popup.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    trophy_popup.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType, "drawable", getApplicationContext().getPackageName()));
                    playDiamondSound();
                }

                public void onAnimationRepeat(Animation animation) {

                }

                public void onAnimationEnd(Animation animation) {

                }
            });
            if (!diamond && won) {
                confetti.setImageResource(R.drawable.popup_confetti);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (active) {
                            trophy_popup.startAnimation(in_out_star_diamond_popup);
                        }
                    }
                }, 500);
            }
            // The same kind of animation for the diamond image, started only after a won diamond
            // run.
            final Animation in_out_star_diamond_popup2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_star_diamond_popup);
            in_out_star_diamond_popup2.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    diamond_popup.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_diamond", "drawable", getApplicationContext().getPackageName()));
                    playDiamondSound();
                }

                public void onAnimationRepeat(Animation animation) {

                }

                public void onAnimationEnd(Animation animation) {

                }
            });
            if (diamond && won) {
                confetti.setImageResource(R.drawable.popup_confetti);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (active) {
                            diamond_popup.startAnimation(in_out_star_diamond_popup2);
                        }
                    }
                }, 500);
            }
            // Reload marks a restart; close leaves restartRequested as it was, so the dismissal
            // exits to topics unless a restart was already asked for.
            reload.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    restartRequested = true;
                    popupWindow.dismiss();
                }
            });
            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    onPopupDismissed();
                    if (interstitialAd != null) {
                        // When an interstitial is shown, leaving or restarting happens in its
                        // dismissed callback onAdDismissedFullScreenContent(), and restartRequested
                        // chooses which one.
                        interstitialAd.setCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                if (!restartRequested) {
                                    exitToTopics();
                                } else {
                                    restart();
                                }
                            }

                            // A failed show takes the same exit or restart path as a dismissed ad.
                            @Override
                            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError error) {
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
            popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Zeroes the used time and sets the ring's max to the full budget; onCreate calls it once
     * before the first timer is built.
     */
    private void resetTimer() {
        timerElapsed = 0;
        timerProgress.setMax(timerTotal);
        timerProgress.setProgress(timerElapsed);
    }

    /**
     * Creates a pool of at most five streams and loads one word sound per exam question, then the
     * effect sounds. The sound for question i is the raw resource named by the word plus its
     * chosen variant, so soundIds lines up with the first totalQuestions entries of questions.
     */
    private void loadSounds() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(5)
                    .setAudioAttributes(audioAttributes)
                    .build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }

        for (int i = 0; i < totalQuestions; i++) {
            String name_photo = questions.get(i).get(0);
            String position_sound = questions.get(i).get(2);
            soundIds.add(soundPool.load(this,getResources().getIdentifier("@raw/" + name_photo + position_sound, "raw", getApplicationContext().getPackageName()),0));
       }
        soundCoins = soundPool.load(this,R.raw.sound_coins,0);
        soundCoin = soundPool.load(this,R.raw.sound_coin,0);
        soundNoNo = soundPool.load(this,R.raw.no_no,0);
        soundStar = soundPool.load(this,R.raw.star_sound,0);
        soundBamWrong = soundPool.load(this,R.raw.bam_wrong,0);
        soundWellDone = soundPool.load(this,R.raw.well_done,0);
        soundDiamond = soundPool.load(this,R.raw.sound_diamante,0);
    }

    /**
     * Takes the next type number from shuffledNumbers and wraps to the start after the last one;
     * with 36 entries the 37th call gets the first entry again.
     */
    private void advanceFragmentType() {
        int type = shuffledNumbers.get(shuffleIndex);
        shuffleIndex++;
        if (shuffleIndex == shuffledNumbers.size()) {
            shuffleIndex = 0;
        }
        currentType = type;
    }

    /**
     * Copies the next question into the shared currentQuestion array and moves questionIndex on,
     * wrapping to 0 after the last question.
     */
    private void advanceQuestion() {
        currentQuestion[0] = questions.get(questionIndex).get(0);
        currentQuestion[1] = questions.get(questionIndex).get(1);
        currentQuestion[2] = questions.get(questionIndex).get(2);
        questionIndex++;
        if (questionIndex == questions.size()) {
            questionIndex = 0;
        }
    }

    /**
     * The bar's max is totalQuestions, so 4 answered out of 10 shows 4/10 and a bar 40 percent
     * full.
     */
    private void updateProgress() {
        progressBar.setProgress(answeredCount);
        progressText.setText(answeredCount + "/" + totalQuestions);
    }

    /**
     * Shows the trophy in color only when the extra life was taken (lives 2) and exactly one
     * answer is wrong, grey otherwise, using the diamond images in a diamond run. Example: with
     * lives 2 the first wrong answer keeps it colored and the second greys it as the run ends;
     * with lives 1 the first wrong answer greys it.
     */
    private void updateTrophyImage() {
        if (diamond) {
            if (lives == 2) {
                if (wrongCount == 1) {
                    trophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_diamond", "drawable", getApplicationContext().getPackageName()));
                } else {
                    trophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_diamond_grey", "drawable", getApplicationContext().getPackageName()));
                }
            } else {
                trophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_diamond_grey", "drawable", getApplicationContext().getPackageName()));
            }
        } else {
            if (lives == 2) {
                if (wrongCount == 1) {
                    trophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType, "drawable", getApplicationContext().getPackageName()));
                } else {
                    trophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_grey", "drawable", getApplicationContext().getPackageName()));
                }

            } else {
                trophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_grey", "drawable", getApplicationContext().getPackageName()));
            }

        }
    }

    /**
     * Starts a fresh copy of this screen with the trophy type, diamond mode and how the last run
     * was lost, then finishes this one; the finishing flag keeps it to one launch, as in
     * exitToTopics.
     */
    private void restart() {
        soundPool.release();
        Intent intent = new Intent(this, Exam_trophy.class);
        intent.putExtra("type", trophyType);
        intent.putExtra("diamond", diamond);
        intent.putExtra("fallo_respuesta_incorrecta", failedByAnswer);
        intent.putExtra("fallo_por_tiempo", failedByTime);
        if (!finishing) {
            startActivity(intent);
            finishing = true;
        }
        finish();
        overridePendingTransition(R.anim.entrada, R.anim.salida);
    }

    /**
     * Marks the trophy done in the Trophy table: complete=2 after a diamond run, and complete=1
     * after a normal run unless it already holds 2, so a diamond result is never lowered. Each
     * outcome is also logged to analytics.
     */
    private void saveResult() {
        GameDatabaseHelper adminComplete = new GameDatabaseHelper(Exam_trophy.this, "db_LearnItalian", null, 2);
        SQLiteDatabase BD = adminComplete.getWritableDatabase();
        if (diamond) {
            BD.execSQL("UPDATE Trophy SET complete=2 where trophy=?", new Object[]{trophyType});
            Bundle bundle = new Bundle();
            bundle.putString("name", trophyType + "_diamond");
            analytics.logEvent("exam_trophy", bundle);
        } else {
            if (!alreadyDiamond) {
                BD.execSQL("UPDATE Trophy SET complete=1 where trophy=?", new Object[]{trophyType});
            }
            Bundle bundle = new Bundle();
            bundle.putString("name", trophyType);
            analytics.logEvent("exam_trophy", bundle);
        }
        BD.close();
        adminComplete.close();
    }

    /**
     * Shown while the interstitial ad is up and left visible until the screen is left or
     * restarted.
     */
    private void showLoading() {
        loadingScreen.setVisibility(View.VISIBLE);
    }

    /**
     * Clears fragmentReady and, after delay ms, replaces the minigame container's fragment with a
     * new one of the given type. If the screen is paused when the delay ends nothing happens and
     * fragmentReady stays false, which makes onResume call this again. In a diamond run a new
     * timer for the remaining time is built and started here.
     */
    private void showNextQuestion(final int type, final String[] currentQuestion, int delay) {
        fragmentReady = false;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (active) {
                    if (diamond) {
                        if (timer != null) {
                            timer.cancel();
                        }
                        createTimer();
                        timer.start();
                    }
                    fragmentReady = true;
                    exitApp = false;
                    Bundle b = new Bundle();
                    Fragment f = createFragment(Exam_trophy.this, b, type, currentQuestion);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.fl_fragment_dinamico, f);
                    ft.commit();

                }
            }
        }, delay);
    }

    /**
     * Requests an interstitial and keeps it in interstitialAd when loaded; a failure leaves it
     * null, and onPopupDismissed then exits or restarts without an ad.
     */
    public void loadInterstitial() {
        String adUnitId = "ca-app-pub-0000000000000000/0000000000";
        AdRequest adRequest = new AdRequest.Builder().build();
        AdLoader.load(this, adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(AdLoader ad) {
                interstitialAd = ad;
            }
        });
    }

    /**
     * With an ad loaded and no premium flag it shows the ad and the loading screen, and the ad's
     * dismissed or failed callback later exits or restarts; otherwise it exits or restarts at
     * once, chosen by restartRequested.
     */
    public void onPopupDismissed() {
        if (interstitialAd != null && !prefs.getBoolean("isPremium", false)) {
            interstitialAd.show(this);
            showLoading();
        } else {

            if (!restartRequested) {
                exitToTopics();
            } else {
                restart();
            }
        }
    }

    public void playCoinsSound(){
        soundPool.play(soundCoins,1,1,1,0,1);
    }

    /**
     * Plays the word sound for a 1-based question number after answerDelayMs, e.g. number 1 plays
     * soundIds.get(0), unless the screen is paused by then.
     */
    public void playNumberSound(final int number) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (active && soundIds != null) {
                    soundPool.play(soundIds.get(number-1),1,1,1,0,1);
                }
            }
        }, answerDelayMs);
    }

    public void playWrongSound() {
        soundPool.play(soundNoNo,1,1,1,0,1);
    }

    public void playDiamondSound() {
        soundPool.play(soundDiamond,1,1,1,0,1);
    }

    public void playStarSound() {
        soundPool.play(soundStar,1,1,1,0,1);
    }

    /// INTERFAZ



    @Override
    public void finishGame(boolean correct) {
        // Only correct answers act here; wrong ones arrive through onWrongAnswer. A correct last
        // answer stops the timer, clears the failure flags so a later restart offers no help,
        // saves the result and shows the win popup after 2.5 s; any other correct answer brings
        // the next type and question after 2 s.
        if (correct) {
            answeredCount++;
            updateProgress();
            if (answeredCount == totalQuestions) {
                if (diamond) {
                    examEnded = true;
                    if (timer != null) {
                        timer.cancel();
                    }
                    failedByTime = false;
                    failedByAnswer = false;
                } else {
                    failedByAnswer = false;
                }
                bubbleImage.setVisibility(View.GONE);
                bubbleImage.setEnabled(false);
                bubbleImage.clearAnimation();
                extraLifeImage.setVisibility(View.GONE);
                extraLifeImage.setEnabled(false);
                extraLifeImage.clearAnimation();
                saveResult();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        soundPool.play(soundWellDone, 1, 1, 1, 0, 1);
                    }
                }, 500);
                // Recorded so onResume can still show the win popup if the screen is paused during
                // the delay.
                endState = 2;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (active) {
                            showResultPopup(true);
                        }
                    }
                }, 2500);
            } else {
                // The diamond timer stops between questions and showNextQuestion rebuilds it from
                // the remaining time, so the 2-second gap is not counted.
                if (diamond) {
                    if (timer != null) {
                        timer.cancel();
                    }
                }
                advanceFragmentType();
                advanceQuestion();
                showNextQuestion(currentType, currentQuestion, 2000);
            }

        }
    }

    @Override
    public void reportProgress(boolean changed, int progress) {

    }

    @Override
    public boolean isReady() {
        // Fragments use this to know whether the screen is in the foreground.
        return active;
    }

    @Override
    public void rewardCoins() {

    }

    /**
     * Logs the help purchase and takes 5 coins: 150 ms after the coin animation starts, a 750 ms
     * count lowers the shown coins one per 150 ms, and only at its end is the new total stored in
     * num_monedas.
     */
    @Override
    public void spendHelpCoins(String minigame) {
        if (diamond) {
            Bundle bundle = new Bundle();
            bundle.putString("name", minigame + "_diamond_" + trophyType);
            analytics.logEvent("monedas_ayuda", bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("name", minigame + "_trophy_" + trophyType);
            analytics.logEvent("monedas_ayuda", bundle);
        }
        CountDownTimer restarCoinsTimer = new CountDownTimer(750, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                // millisUntilFinished / 150 is whole-number division, so the amount shown as taken
                // is 0 at 750 ms, 1 at 600 ms, 4 at 150 ms and 5 below 150 ms.
                coinsText.setText(String.valueOf(coins - (5 - (millisUntilFinished / 150))));
            }

            @Override
            public void onFinish() {
                coins = coins - 5;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("num_monedas", coins);
                editor.commit();
            }
        };
        coinIcon.startAnimation(coinSendAnimation);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (active) {
                    restarCoinsTimer.start();
                    playCoinsSound();
                }
            }
        }, 150);
    }

    @Override
    public void onWrongAnswer(boolean wrong) {
        // Each wrong answer also counts as answered. When wrongCount reaches lives the run is
        // lost: helps are hidden, a diamond timer stops, failedByAnswer is set for restart, and
        // the loss popup follows after 2.5 s. Otherwise the run goes on, with the next question
        // after 2.5 s.
        if (wrong) {
            wrongCount++;
            answeredCount++;
            updateTrophyImage();
            updateProgress();
            if (wrongCount == lives) {
                bubbleImage.setVisibility(View.GONE);
                bubbleImage.setEnabled(false);
                bubbleImage.clearAnimation();
                extraLifeImage.setVisibility(View.GONE);
                extraLifeImage.setEnabled(false);
                extraLifeImage.clearAnimation();
                if (diamond) {
                    examEnded = true;
                    if (timer != null) {
                        timer.cancel();
                    }
                    failedByAnswer = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("name", trophyType + "_diamond_fallo");
                    analytics.logEvent("exam_trophy", bundle);
                } else {
                    failedByAnswer = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("name", trophyType + "_fallo");
                    analytics.logEvent("exam_trophy", bundle);
                }
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        soundPool.play(soundBamWrong, 1, 1, 1, 0, 1);
                    }
                }, 500);
                endState = 1;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (active) {
                            showResultPopup(false);
                        }
                    }
                }, 2500);
            } else {
                // A wrong answer that leaves lives unused still ends the exam when it is the last
                // one, so the run is saved and treated as won, e.g. lives 2 with one wrong out of
                // 10.
                if (answeredCount == totalQuestions) {
                    saveResult();
                    if (diamond) {
                        examEnded = true;
                        if (timer != null) {
                            timer.cancel();
                        }
                        failedByTime = false;
                        failedByAnswer = false;
                    } else {
                        failedByAnswer = false;
                    }
                    bubbleImage.setVisibility(View.GONE);
                    bubbleImage.setEnabled(false);
                    bubbleImage.clearAnimation();
                    extraLifeImage.setVisibility(View.GONE);
                    extraLifeImage.setEnabled(false);
                    extraLifeImage.clearAnimation();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (active) {
                                soundPool.play(soundWellDone, 1, 1, 1, 0, 1);
                            }
                        }
                    }, 200);
                    endState = 2;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (active) {
                                showResultPopup(true);
                            }
                        }
                    }, 2500);
                } else {
                    if (diamond) {
                        if (timer != null) {
                            timer.cancel();
                        }
                    }
                    advanceFragmentType();
                    advanceQuestion();
                    showNextQuestion(currentType, currentQuestion, 2500);
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves for topics at once, without the result popup or an interstitial.
        exitToTopics();
    }

    //INTERFAZ

    /// GETTER AND SETTERS

    static Fragment createFragment(Exam_trophy outer, Bundle b, int type, String[] currentQuestion) {

        // These static helpers let code holding an Exam_trophy reach its private methods and
        // fields.
        return outer.buildFragment(b, type, currentQuestion);
    }

    static void exitFromHome(Exam_trophy outer) { outer.exitToTopics();}

    static void restartFromTimer(Exam_trophy outer) {
        outer.restart();
    }

    static void createTimerStatic(Exam_trophy outer) { outer.createTimer();}

    static void setEnabledStatic(Exam_trophy outer, boolean enabled, ViewGroup group) { outer.setEnabledRecursive(enabled, group);}

    static void showResultPopupStatic(Exam_trophy outer, boolean won) {outer.showResultPopup(won);}

    static String getTrophyType (Exam_trophy e) {
        return e.trophyType;
    }

    static int getCoins (Exam_trophy e) {
        return e.coins;
    }

    static Animation getBubbleAnimation (Exam_trophy e) {
        return e.bubbleAnimation;
    }

    static Animation getStarAnimation (Exam_trophy e) {
        return e.starAnimation;
    }

    static ImageView getBubbleImage (Exam_trophy e) {
        return e.bubbleImage;
    }

    static ImageView getExtraLifeImage (Exam_trophy e) {
        return e.extraLifeImage;
    }

    static TextView getTimerText (Exam_trophy e) {
        return e.timerText;
    }

    static TextView getCoinsText (Exam_trophy e) {
        return e.coinsText;
    }

    static SharedPreferences getPrefs (Exam_trophy e) {
        return e.prefs;
    }

    static ImageView getTrophyImage (Exam_trophy e) {
        return e.trophyImage;
    }

    static ImageView getCoinImage (Exam_trophy e) {
        return e.coinIcon;
    }

    static AdLoader getInterstitialAd (Exam_trophy e) {
        return e.interstitialAd;
    }

    static int getTimerTotal (Exam_trophy e) {
        return e.timerTotal;
    }

    static boolean isRestartRequested (Exam_trophy e) {
        return e.restartRequested;
    }

    static FirebaseAnalytics getAnalytics (Exam_trophy e) {
        return e.analytics;
    }

    static Boolean getExtraTimeUsed (Exam_trophy e) {
        return e.extraTimeUsed;
    }

    static Boolean isDiamond (Exam_trophy e) {
        return e.diamond;
    }

    static ProgressBar getTimerBar (Exam_trophy e) {
        return e.timerProgress;
    }

    static double getScale (Exam_trophy e) {
        return e.scale;
    }

    static CountDownTimer getTimer (Exam_trophy e) {
        return e.timer;
    }

    static boolean isFailedByTime (Exam_trophy e) {
        return e.failedByTime;
    }

    static boolean isTimerWarning (Exam_trophy e) {
        return e.timerWarning;
    }

    static void setBubbleAnimation (Exam_trophy e, Animation animation) {
        e.bubbleAnimation = animation;
    }

    static void setTimerWarning (Exam_trophy e, boolean warningTime) {
        e.timerWarning = warningTime;
    }

    static void setDiamond (Exam_trophy e, Boolean diamondV) {
        e.diamond = diamondV;
    }

    static void setTimeFailed (Exam_trophy e, boolean failedTime) {
        e.failedByTime = failedTime;
    }

    static void setInterstitialAd (Exam_trophy e, AdLoader ad) {
        e.interstitialAd = ad;
    }

    static void setRestartRequested (Exam_trophy e, boolean restart) {
        e.restartRequested = restart;
    }

    static void setCoins (Exam_trophy e, int cns) {
        e.coins = cns;
    }

    static void setLives (Exam_trophy e, int lv) {
        e.lives = lv;
    }

    static void setTimerElapsed (Exam_trophy e, int elapsed) {
        e.timerElapsed = elapsed;
    }

    /**
     * Writes examEnded, which onResume checks before restarting a diamond timer.
     */
    static void setTimerFinished (Exam_trophy e, boolean examEnded) {
        e.examEnded = examEnded;
    }

    static void setTimerTotal (Exam_trophy e, int total) {
        e.timerTotal = total;
    }

    static void setExtraTimeUsed (Exam_trophy e, Boolean extraTime) {
        e.extraTimeUsed = extraTime;
    }

    static void setTimerExpired (Exam_trophy e, boolean expired) {
        e.timerExpired = expired;
    }

    /// GETTER AND SETTERS

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup runs in a fixed order: settings and intent extras, Trophy status, questions, the
        // type sequence, views, the first fragment, the timer, then ads and sounds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_trophy);
        overridePendingTransition(R.anim.entrada, R.anim.salida);
        analytics = FirebaseAnalytics.getInstance(this);
        prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        answerDelayMs = 200;
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // num_preguntas sets the exam length: bronze has 15 questions, or 10 when it is 1 or 2;
        // silver has 25, or 20 when it is 2; any other type has 50.
        questionsSetting = prefs.getInt("num_preguntas", 0);
        trophyType = getIntent().getStringExtra("type");
        if (trophyType.equals("bronze")) {
            totalQuestions = 15;
            if (questionsSetting == 1 || questionsSetting == 2) {
                totalQuestions = totalQuestions - 5;
            }
        } else if (trophyType.equals("silver")) {
            totalQuestions = 25;
            if (questionsSetting == 2) {
                totalQuestions = totalQuestions - 5;
            }
        } else {
            totalQuestions = 50;
        }
        failedByAnswer = getIntent().getBooleanExtra("fallo_respuesta_incorrecta", false);
        failedByTime = getIntent().getBooleanExtra("fallo_por_tiempo", false);
        coins = prefs.getInt("num_monedas", 0);
        GameDatabaseHelper adminTrophy = new GameDatabaseHelper(Exam_trophy.this, "db_LearnItalian", null, 2);
        SQLiteDatabase BD = adminTrophy.getWritableDatabase();
        // complete is 1 for a finished trophy and 2 for a diamond one; with no row, both flags
        // stay false.
        Cursor cursor = BD.rawQuery("SELECT complete FROM Trophy WHERE trophy=? ", new String[]{trophyType});
        if (cursor.moveToFirst()) {
            if (cursor.getInt(0) == 1) {
                alreadyCompleted = true;
            }
            if (cursor.getInt(0) == 2) {
                alreadyDiamond = true;
                alreadyCompleted = true;
            }
        }
        cursor.close();
        BD.close();
        adminTrophy.close();
        loadingScreen = (LinearLayout) findViewById(R.id.pantalla_loading);
        words = new ArrayList<String>();
        wordNumbers = new ArrayList<String>();
        if (trophyType.equals("bronze")) {
            for (int i = 0; i < WordCategories.FIRST_CATEGORY_WORDS.length; i++) {
                words.add(WordCategories.FIRST_CATEGORY_WORDS[i]);
                wordNumbers.add(WordCategories.FIRST_CATEGORY_CODES[i]);
            }
        } else if (trophyType.equals("silver")) {
            for (int i = 0; i < WordCategories.BASIC_WORDS.length; i++) {
                words.add(WordCategories.BASIC_WORDS[i]);
                wordNumbers.add(WordCategories.BASIC_CODES[i]);
            }
        } else {
            for (int i = 0; i < WordCategories.ALL_WORDS.length; i++) {
                words.add(WordCategories.ALL_WORDS[i]);
                wordNumbers.add(WordCategories.ALL_CODES[i]);
            }
        }
        ArrayList<ArrayList<String>> list1 = new ArrayList<>();
        ArrayList<ArrayList<String>> list2 = new ArrayList<>();
        ArrayList<ArrayList<String>> list3 = new ArrayList<>();
        ArrayList<ArrayList<String>> list4 = new ArrayList<>();
        // For each word four questions share the word and count but use four different variants
        // drawn from 1 to the count; each while loop redraws until it gets a value not yet in
        // randomNumberList.
        for (int j = 0; j < words.size(); j++) {
            ArrayList<String> question1 = new ArrayList<>();
            ArrayList<String> question2 = new ArrayList<>();
            ArrayList<String> question3 = new ArrayList<>();
            ArrayList<String> question4 = new ArrayList<>();
            question1.add(words.get(j));
            question2.add(words.get(j));
            question3.add(words.get(j));
            question4.add(words.get(j));
            int wordNumberInt = Integer.parseInt(wordNumbers.get(j));
            question1.add(String.valueOf(wordNumberInt));
            question2.add(String.valueOf(wordNumberInt));
            question3.add(String.valueOf(wordNumberInt));
            question4.add(String.valueOf(wordNumberInt));
            // Four distinct random word variants between 1 and wordNumberInt
            ArrayList<Integer> randomNumberList = new ArrayList<>();
            Random randomGenerator = new Random();
            int min = 1;
            int max = wordNumberInt;
            int range = max - min + 1;
            // nextInt(range) + min gives 1 to max inclusive, e.g. a count of 6 gives 1 to 6.
            int randomNumber = randomGenerator.nextInt(range) + min;
            question1.add(String.valueOf(randomNumber));
            randomNumberList.add(randomNumber);
            while (randomNumberList.contains(randomNumber)) {
                randomNumber = randomGenerator.nextInt(range) + min;
            }
            question2.add(String.valueOf(randomNumber));
            randomNumberList.add(randomNumber);
            while (randomNumberList.contains(randomNumber)) {
                randomNumber = randomGenerator.nextInt(range) + min;
            }
            question3.add(String.valueOf(randomNumber));
            randomNumberList.add(randomNumber);
            while (randomNumberList.contains(randomNumber)) {
                randomNumber = randomGenerator.nextInt(range) + min;
            }
            question4.add(String.valueOf(randomNumber));
            list1.add(question1);
            list2.add(question2);
            list3.add(question3);
            list4.add(question4);
        }
        // Each list is shuffled on its own and the four are joined, so all first-drawn variants
        // come before all second-drawn ones, and so on.
        Collections.shuffle(list1);
        Collections.shuffle(list2);
        Collections.shuffle(list3);
        Collections.shuffle(list4);
        questions = new ArrayList<>();
        questions.addAll(list1);
        questions.addAll(list2);
        questions.addAll(list3);
        questions.addAll(list4);

        // Keep only short words with at most one space
        for (int i = 0; i < questions.size(); i++) {
            String name_photo = questions.get(i).get(0);
            String position_sound = questions.get(i).get(2);
            // The word's text is the string resource named by word plus variant, the same name as
            // its sound.
            String wordTranslated = getResources().getString(getResources().getIdentifier("@string/" + name_photo + position_sound, "string", getApplicationContext().getPackageName()));
            boolean oneSpace = false;
            // lastIndexOf and indexOf agree only with no space (both -1) or exactly one, e.g.
            // "casa rossa" keeps oneSpace true while "la casa rossa" does not.
            if (wordTranslated.lastIndexOf(" ") == wordTranslated.indexOf(" ")) {
                oneSpace = true;
            }
            // Kept when at most 10 characters long with at most one space; otherwise it is removed
            // and i stepped back so the item shifted into slot i is checked next.
            if (wordTranslated.length() <= 10 && oneSpace) {

            } else {
                questions.remove(i);
                i--;
            }
        }

        // Four shuffled runs of 1..9 give 36 question types in which each type appears four times,
        // and advanceFragmentType cycles through them in that order.
        shuffledNumbers = new ArrayList<>();
        ArrayList<Integer> numbers1_9 = new ArrayList<Integer>();
        ArrayList<Integer> numbers1_9_bis = new ArrayList<Integer>();
        ArrayList<Integer> numbers1_9_tris = new ArrayList<Integer>();
        ArrayList<Integer> numbers1_9_quadris = new ArrayList<Integer>();
        for (int i = 1; i < 10; i++) {
            numbers1_9.add(i);
        }
        for (int i = 1; i < 10; i++) {
            numbers1_9_bis.add(i);
        }
        for (int i = 1; i < 10; i++) {
            numbers1_9_tris.add(i);
        }
        for (int i = 1; i < 10; i++) {
            numbers1_9_quadris.add(i);
        }
        Collections.shuffle(numbers1_9);
        Collections.shuffle(numbers1_9_bis);
        Collections.shuffle(numbers1_9_tris);
        Collections.shuffle(numbers1_9_quadris);
        shuffledNumbers.addAll(numbers1_9);
        shuffledNumbers.addAll(numbers1_9_bis);
        shuffledNumbers.addAll(numbers1_9_tris);
        shuffledNumbers.addAll(numbers1_9_quadris);
        questionIndex = 0;
        shuffleIndex = 0;
        progressBar = (ProgressBar) findViewById(R.id.pBExp);
        progressText = (TextView) findViewById(R.id.tvExp);
        headText = (TextView) findViewById(R.id.tv_head);
        headBackground = (LinearLayout) findViewById(R.id.background_head);
        bodyBackground = (LinearLayout) findViewById(R.id.background_exam_trophy);
        progressBackground = (LinearLayout) findViewById(R.id.background_pbexperience);
        // tipografia 0 picks one regular font and any other value the other.
        if (prefs.getInt("tipografia", 0) == 0) {
            regularFont = Typeface.createFromAsset(getAssets(), "fonts/quicksand.otf");
        } else {
            regularFont = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");

        }
        boldFont = Typeface.createFromAsset(getAssets(), "fonts/comic_bold.ttf");
        scale = ((ScreenMetrics.getDiagonalPixels(this)));
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.021 * scale));
        progressText.setTypeface(regularFont);
        loadingText = (TextView) findViewById(R.id.loading_text);
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.023 * scale));
        loadingText.setTypeface(regularFont);
        headText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.023 * scale));
        headText.setTypeface(boldFont);
        headText.setText(getResources().getIdentifier("@string/" + trophyType, "string", getApplicationContext().getPackageName()));
        headBackground.setBackgroundResource(getResources().getIdentifier("@drawable/shape_head_" + trophyType, "drawable", getApplicationContext().getPackageName()));
        bodyBackground.setBackgroundResource(getResources().getIdentifier("@drawable/shape_background_" + trophyType, "drawable", getApplicationContext().getPackageName()));
        minigameSpace = (ImageView) findViewById(R.id.espacio_minijuegos);
        minigameSpace.setVisibility(View.GONE);
        coinsText = (TextView) findViewById(R.id.tv_num_monedas);
        coinIcon = (ImageView) findViewById(R.id.iv_coin);
        // Read from the intent and passed on again by restart, so a diamond attempt stays timed on
        // retry.
        diamond = getIntent().getBooleanExtra("diamond", false);
        bubbleImage = (ImageView) findViewById(R.id.icon_bubble_star);
        extraLifeImage = (ImageView) findViewById(R.id.icon_extra_life);
        if (diamond) {
            bubbleImage.setImageResource(getResources().getIdentifier("@drawable/icon_bubble_time_" + trophyType, "drawable", getApplicationContext().getPackageName()));
        }
        extraLifeImage.setImageResource(getResources().getIdentifier("@drawable/icon_extra_life_" + trophyType, "drawable", getApplicationContext().getPackageName()));
        bubbleImage.setVisibility(View.GONE);
        bubbleImage.setEnabled(false);
        extraLifeImage.setVisibility(View.GONE);
        extraLifeImage.setEnabled(false);
        // Only a retry after losing by wrong answers shows the extra-life star; tapping it raises
        // lives from 1 to 2 so one wrong answer is absorbed, and hides the star so it works once.
        if (failedByAnswer) {
            extraLifeImage.setEnabled(true);
            extraLifeImage.setVisibility(View.VISIBLE);
            starAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.star_infinite);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (active) {
                        extraLifeImage.startAnimation(starAnimation);
                    }
                }
            }, 200);
            extraLifeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (diamond) {
                        trophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_diamond_extralife", "drawable", getApplicationContext().getPackageName()));
                        Bundle bundle = new Bundle();
                        bundle.putString("name", "EXTRA_LIFE_diamond_" + trophyType);
                        analytics.logEvent("ayuda_extra", bundle);
                    } else {
                        trophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_extralife", "drawable", getApplicationContext().getPackageName()));
                        Bundle bundle = new Bundle();
                        bundle.putString("name", "EXTRA_LIFE_trophy_" + trophyType);
                        analytics.logEvent("ayuda_extra", bundle);
                    }
                    lives = 2;
                    playStarSound();
                    extraLifeImage.setVisibility(View.GONE);
                    extraLifeImage.setEnabled(false);
                    extraLifeImage.clearAnimation();
                }
            });
        }
        coinsText.setText(String.valueOf(coins));
        coinsText.setTypeface(boldFont);
        coinsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.014 * scale));
        coinsText.setTextColor(Color.WHITE);
        coinIcon.setImageResource(R.drawable.coin);
        // Swaps in the shining coin while the animation runs and the plain coin at its end.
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
        coinSendAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_coin_send);
        (findViewById(R.id.home)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitToTopics();
            }
        });
        // The first type and question are taken before the first fragment is built, and it is
        // added rather than replaced since the container is still empty.
        currentQuestion = new String[3];
        Bundle b = new Bundle();
        advanceFragmentType();
        advanceQuestion();
        Fragment f = buildFragment(b, currentType, currentQuestion);
        fragmentReady = true;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fl_fragment_dinamico, f);
        ft.commit();
        // Counters start at zero with one life before any answer is reported.
        answeredCount = 0;
        wrongCount = 0;
        lives = 1;
        progressBar.setMax(totalQuestions);
        updateProgress();
        // Only diamond runs show and set up the timer: bronze has 60 s, silver 100 s and gold 200
        // s, and the first timer starts one second after creation if the screen is still active.
        if (diamond) {
            timerLayout = (FrameLayout) findViewById(R.id.timer);
            timerLayout.setVisibility(View.VISIBLE);
            timerProgress = (ProgressBar) findViewById(R.id.progressbar_timer);
            timerText = (TextView) findViewById(R.id.tv_timer);
            timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.016 * scale));
            timerText.setTypeface(regularFont);
            if (trophyType.equals("bronze")) {
                timerProgress.setProgressDrawable(getResources().getDrawable(R.drawable.shape_ring_timer_bronze));
                timerTotal = 60000;
            } else if (trophyType.equals("silver")) {
                timerProgress.setProgressDrawable(getResources().getDrawable(R.drawable.shape_ring_timer_silver));
                timerTotal = 100000;
            } else if (trophyType.equals("gold")) {
                timerProgress.setProgressDrawable(getResources().getDrawable(R.drawable.shape_ring_timer_gold));
                timerTotal = 200000;
            }
            examEnded = false;
            resetTimer();
            timerStarted = true;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (active) {
                        createTimer();
                        timer.start();
                    }
                }
            }, 1000);
        }
        // Picks the trophy image, progress colors and, in diamond runs, the timer text color by
        // trophy type; any type other than bronze or silver gets the gold look.
        trophyImage = (ImageView) findViewById(R.id.trophy);
        if (trophyType.equals("bronze")) {
            if (diamond) {
                trophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_bronze_diamond", "drawable", getApplicationContext().getPackageName()));
                timerText.setTextColor(0xFFE55E21);
            } else {
                trophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_bronze", "drawable", getApplicationContext().getPackageName()));
            }
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbbronze));
            progressText.setTextColor(0xFFE55E21);
        } else if (trophyType.equals("silver")) {
            if (diamond) {
                trophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_silver_diamond", "drawable", getApplicationContext().getPackageName()));
                timerText.setTextColor(0xFF626D7F);
            } else {
                trophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_silver", "drawable", getApplicationContext().getPackageName()));
            }
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbsilver));
            progressText.setTextColor(0xFF626D7F);
        } else {
            if (diamond) {
                trophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_gold_diamond", "drawable", getApplicationContext().getPackageName()));
                timerText.setTextColor(0xFFFF9801);
            } else {
                trophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_gold", "drawable", getApplicationContext().getPackageName()));
            }
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbgold));
            progressText.setTextColor(0xFFFF9801);
        }
        trophyImage.setVisibility(View.VISIBLE);
        // Without the premium flag a banner sized by getAdSize is added to the ad container.
        if (!prefs.getBoolean("isPremium", false)) {
            adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.banner_id_topics));
            adContainer.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            AdSize adSize = getAdSize();
            adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(this)));
            adView.setAdSize(adSize);
            adView.loadAd(adRequest);
        }
        // loadSounds reads questions and totalQuestions, so it runs after both are set.
        loadInterstitial();
        loadSounds();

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
        // Copies exitApp into the exit_app preference; onResume sets exitApp to true, and
        // exitToTopics and showNextQuestion set it to false.
        if (!exitApp) {
            SharedPreferences.Editor spe = prefs.edit();
            spe.putBoolean("exit_app", false);
            spe.commit();
        } else {
            SharedPreferences.Editor spe = prefs.edit();
            spe.putBoolean("exit_app", true);
            spe.commit();
        }
        // Stops a diamond timer while away; timerElapsed keeps the time used, so onResume can
        // rebuild the timer for the rest.
        if (diamond) {
            if (timer != null) {
                timer.cancel();
            }
        }
        // Clearing active makes every pending delayed step skip its work until onResume.
        active = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A question that came due while paused is placed after 1.5 s, using the type and question
        // already chosen.
        if (!fragmentReady) {
            showNextQuestion(currentType, currentQuestion, 1500);
        }
        // A result reached while paused is shown now, since its delayed popup call was skipped.
        if (!popupShown) {
            if (endState == 1) {
                showResultPopup(false);
            } else if (endState == 2) {
                showResultPopup(true);
            }
        }
        // active starts true, so the first resume after onCreate skips this and onCreate's own
        // delayed start runs; after a pause active is still false here, and an unfinished diamond
        // run gets a new timer for the remaining time after 1 s.
        if (diamond) {
            if (!active) {
                if (!examEnded) {
                    if (timerStarted) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (active) {
                                    if (timer != null) {
                                        timer.cancel();
                                    }
                                    createTimer();
                                    timer.start();
                                }
                            }
                        }, 1000);
                    }
                }
            }
        }
        // exitApp becomes true and exit_app is cleared; active is set last because the checks
        // above rely on its value from onPause.
        exitApp = true;
        SharedPreferences.Editor spe = prefs.edit();
        spe.putBoolean("exit_app", false);
        spe.commit();
        active = true;
    }
}
