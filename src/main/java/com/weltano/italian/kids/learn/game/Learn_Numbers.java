/*
 * Shows one topic's vocabulary as a grid of numbered cells, plays each cell's sound when tapped,
 * and keeps track in shared preferences of which cells have been checked. onCreate reads the topic
 * and cell count from the launching intent, restores or resets saved progress, builds the cells
 * and the banner, then loadSounds fills a SoundPool and plays the title sound. The first tap on
 * each cell marks it and advances the progress bar. Once every cell is checked, the screen pays a
 * coin reward and opens a popup that offers the next activity. Closing the popup goes through
 * showAdOrNavigate, sometimes by way of an interstitial, to openSelected or exitToTopics. The
 * visible flag, set in onResume and cleared in onPause, keeps delayed handler steps from touching
 * the screen once it is in the background.
 */
package com.weltano.italian.kids.learn.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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

import com.google.firebase.analytics.FirebaseAnalytics;

import app.core.GameDatabaseHelper;
import app.core.ScreenMetrics;
import app.core.TextSizer;

import app.loader.AdLoader;
import app.loader.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Collections;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * Acts as the click listener for every cell and for the home button; onClick tells them apart by
 * checking membership in cells, then by view id.
 */
public class Learn_Numbers extends Activity implements View.OnClickListener {

    /*DECLARACIÓN DE VARIABLES*/
    private AdView bannerAd;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Holds the loaded interstitial. It is null until loadInterstitial succeeds, again after a
     * load failure, and again once the ad has been shown.
     */
    private AdLoader interstitialAd;

    private String topic;
    /**
     * Number of cells, parsed from the "num" extra. Cell tags, cell resources and preference keys
     * use 1..total, and index 0 is reserved for the topic title.
     */
    private int total;
    /**
     * Cell layouts in tag order, so cells.get(t - 1) is the cell tagged t.
     */
    private ArrayList<LinearLayout> cells = new ArrayList<LinearLayout>();
    /**
     * Shuffled once in onCreate; the first entry becomes the wobble animation.
     */
    private ArrayList<Integer> animationIds = new ArrayList<Integer>();
    private TextView headText;
    private LinearLayout headBackground;
    private Animation wobbleAnimation;
    private Boolean showArticles;
    private Typeface bodyTypeface;
    private Typeface boldTypeface;
    private String squareShape;


    /**
     * Screen size from ScreenMetrics, used as the base for every text size; for example 2000 *
     * 0.023 gives 46 px.
     */
    private double tamPantalla;
    private TextView expText;
    private ProgressBar progressBar;
    private int coins;
    private TextView coinsText;
    /**
     * Counts down from 10 as awardCoin pays each coin, and selects the trophy drawable
     * coins_num<coinsLeft>.
     */
    private int coinsLeft = 10;
    private Animation coinAnimation;
    private ImageView coinIcon;
    private ImageView trophyIcon;
    /**
     * Once set, the end of the wobble animation no longer re-enables the cells, so they stay
     * disabled after the reward.
     */
    private boolean rewardGiven = false;
    /**
     * Tells onResume that the reward has run, so it can open the popup if the delayed step was
     * skipped.
     */
    public boolean vocabularyComplete = false;
    /**
     * Guards both popup methods, so at most one popup opens per screen instance.
     */
    public boolean popupShown = false;
    private ImageView minigameSpace;
    /**
     * Set by the popup's mode buttons before they dismiss it; decides whether dismissal leads to
     * openSelected or exitToTopics.
     */
    private boolean goToGame = false;
    private String selectedMode = "";
    /**
     * Derived from the star columns while a popup is built, and logged as the analytics name when
     * the linear exam opens.
     */
    private String examType = "";
    /**
     * Set when star3 is 1 or 2; passed on to Exam as the "diamond" extra.
     */
    private boolean hasDiamond = false;
    /**
     * Counts only the cells newly checked in this screen instance and is never saved;
     * showAdOrNavigate shows an interstitial only when it exceeds 2.
     */
    private int clickCount = 0;


    private ImageView loadingCircle;
    private LinearLayout loadingScreen;
    private TextView loadingText;
    private Animation loadingAnimation;
    private int coinSoundId;
    private int starSoundId;

    private FrameLayout adContainer;
    /**
     * Saved count of checked cells for the topic, stored under topic + "_numclickados", so
     * progress survives leaving the screen.
     */
    private Integer clickedCount;
    private SharedPreferences prefs;
    /**
     * True between onResume and onPause. Delayed runnables check it before changing views or
     * scheduling the next coin.
     */
    private Boolean visible;
    private Boolean exitApp;
    /**
     * Makes exitToTopics start Topics_new at most once per instance, even when it is called again.
     */
    private boolean navigated = false;
    SoundPool soundPool;
    /**
     * Sound ids by index: 0 is the topic title and 1..total are the cells with matching tags.
     */
    int[] soundIds;
    private ImageView homeButton;

    /**
     * Covers the screen while the interstitial is up. Nothing in this class hides it again,
     * because the ad callbacks go on to leave the screen.
     */
    private void showLoadingScreen() {
        loadingScreen.setVisibility(View.VISIBLE);
    }

    /**
     * Releases the sounds and clears exitApp, so onPause treats this as in-app navigation, then
     * returns to Topics_new with envio set to learn. finish and the transition run on every call,
     * but the activity starts only once.
     */
    private void exitToTopics() {
        soundPool.release();
        exitApp = false;
        Intent intent = new Intent(Learn_Numbers.this, Topics_new.class);
        intent.putExtra("envio", "learn");
        if (!navigated) {
            startActivity(intent);
            navigated = true;
        }
        finish();
        overridePendingTransition(R.anim.entrada, R.anim.salida);
    }

    /**
     * Pays one coin per call and schedules itself again after 150 ms while coinsLeft stays
     * positive and the screen is visible. Starting from 10, the calls show coins_num9 down to
     * coins_num0 and raise the displayed count by 10 in all, the last one 1350 ms after the first.
     * Only coinsText changes here; the stored total is handled by addCoinsReward.
     */
    private void awardCoin() {
        playCoinSound();
        coinsLeft--;
        int res = getResources().getIdentifier("@drawable/coins_num" + coinsLeft, "drawable", getApplicationContext().getPackageName());
        trophyIcon.setImageResource(res);
        coins++;
        coinsText.setText(String.valueOf(coins));

        // Ends the chain once the tenth coin has been paid.
        if (coinsLeft <= 0) {
            return;
        }

        // If the screen is hidden, the chain stops early, leaving fewer than 10 coins animated.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    awardCoin();
                }
            }
        }, 150);
    }

    /**
     * Loops over 0..total-1, so it expects cells to already hold total entries, as built in
     * onCreate.
     */
    private void disableCells() {
        for (int i = 0; i < total; i++) {
            cells.get(i).setEnabled(false);
        }
    }

    private void enableCells() {
        for (int i = 0; i < total; i++) {
            cells.get(i).setEnabled(true);
        }
    }

    /**
     * Logs a "minijuegos" analytics event whose name parameter records which mode was opened.
     */
    private void logMinigameEvent(String idMinigame) {
        Bundle bundle = new Bundle();
        bundle.putString("name", idMinigame);
        mFirebaseAnalytics.logEvent("minijuegos", bundle);
    }

    /**
     * Converts the display width from pixels to dp for the anchored adaptive banner; for example
     * 1080 px at density 2.625 gives 411 dp after truncation.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Builds the full-screen popup shown after the reward. It shows the topic picture and name,
     * the topic's star and diamond status read from the Statistics table, and a button for each
     * mode, with the vocabulary button animating to its checked image. Each mode button records
     * goToGame and selectedMode before dismissing, and the dismiss listener then navigates.
     */
    private void showBannerPopup() {

        if (!popupShown) {
            popupShown = true;

            // Popup definitions
            LayoutInflater inflater = (LayoutInflater) getBaseContext()
                    .getSystemService(LAYOUT_INFLATER_SERVICE);

            View popupView;

            // A banner_inline value of 2 picks the layout with an inline banner slot; any other
            // value uses the plain layout.
            if (prefs.getInt("banner_inline", 0) == 2) {
                popupView = inflater.inflate(R.layout.popup_select_new2_banner, null);
            } else {
                popupView = inflater.inflate(R.layout.popup_select_new2, null);
            }
            final PopupWindow popupWindow = new PopupWindow(popupView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Set the popup window background
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x9F000000));
            popupWindow.setFocusable(true);
            // Taps outside the popup dismiss it, which runs the same dismiss listener as the close
            // button.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setAnimationStyle(R.style.Animation_Popup);


            // Inline banner inside the popup, only if user no premium
            if (prefs.getInt("banner_inline", 0) == 2) {
                final FrameLayout bannerContainer = popupView.findViewById(R.id.ad_view_container_bannerinline);
                final TextView tvThisAdHelpUs = popupView.findViewById(R.id.tv_this_ad_help_us);
                // Premium users get the inline slot and its caption hidden.
                if (prefs.getBoolean("isPremium", false)) {
                    bannerContainer.setVisibility(View.INVISIBLE);
                    tvThisAdHelpUs.setVisibility(View.INVISIBLE);
                } else {
                    // Hides the main anchored banner while the popup covers the screen.
                    // adContainer is assigned in onCreate only for non-premium users, which
                    // matches this branch.
                    adContainer.setVisibility(View.INVISIBLE);
                    // The container size is read 500 ms later, after the popup has been laid out.
                    // For example, 900 x 600 px at density 3 gives a 300 x 200 dp inline banner.
                    new Handler().postDelayed(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      if (visible) {
                                                          float wPixels = bannerContainer.getWidth();
                                                          float hPixels = bannerContainer.getHeight();
                                                          float density = getResources().getDisplayMetrics().density;
                                                          int wInDp = (int) (wPixels / density);
                                                          int hInDp = (int) (hPixels / density);
                                                          AdSize adSize = AdSize.getInlineAdaptiveBannerAdSize(wInDp, hInDp);
                                                          BaseAdView inlineBanner = new AdView(Learn_Numbers.this);
                                                          inlineBanner.setAdUnitId("YOUR_INLINE_BANNER_AD_UNIT_ID");
                                                          inlineBanner.setAdSize(adSize);
                                                          AdRequest adRequest = new AdRequest.Builder().build();
                                                          inlineBanner.loadAd(adRequest);
                                                          bannerContainer.addView(inlineBanner);
                                                      }
                                                  }
                                              },
                            500);
                    tvThisAdHelpUs.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (tamPantalla * 0.014));

                }
            }

            // Opens the database only to read the topic's star1, star2 and star3 columns; the
            // cursors, the database and the helper are all closed below once the values are read.
            SQLiteOpenHelper admin = new GameDatabaseHelper(this, "db_LearnItalian", null, 2);
            SQLiteDatabase db = admin.getWritableDatabase();

            Cursor fila1 = db.rawQuery("SELECT star1 FROM Statistics WHERE topic=? ", new String[]{topic});
            Cursor fila2 = db.rawQuery("SELECT star2 FROM Statistics WHERE topic=? ", new String[]{topic});
            Cursor fila3 = db.rawQuery("SELECT star3 FROM Statistics WHERE topic=? ", new String[]{topic});

            ImageView iv_topic = (ImageView) popupView.findViewById(R.id.iv_topic_select);
            // Resources for the topic itself use the suffix 0, as in topic + 0, while cells use
            // 1..total.
            int idTopic = getResources().getIdentifier("@drawable/" + topic + 0, "drawable", getApplicationContext().getPackageName());
            iv_topic.setImageResource(idTopic);

            TextView tv = (TextView) popupView.findViewById(R.id.tv_topic_select);
            tv.setTypeface(boldTypeface);
            // The banner layout gets a smaller title (0.019) than the plain layout (0.023) to
            // leave room for the ad.
            if (prefs.getInt("banner_inline", 0) == 2) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (tamPantalla * 0.019));
            } else {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (tamPantalla * 0.023));
            }

            // With articles on, the article string topic + "0_art" takes the first line and the
            // topic name the second.
            if (showArticles) {
                int idName = getResources().getIdentifier("@string/" + topic + 0, "string", getApplicationContext().getPackageName());
                String nombreTopic = getString(idName);
                SpannableString articulo = new SpannableString(getString(getResources().getIdentifier("@string/" + topic + 0 + "_art", "string", getApplicationContext().getPackageName())));
                tv.setText(articulo);
                tv.append("\n" + nombreTopic);
            } else {
                int idName1 = getResources().getIdentifier("@string/" + topic + 0, "string", getApplicationContext().getPackageName());
                tv.setText(idName1);
            }


            /*DISEÑO PANTALLA*/
            final ImageView iv_exam3stars;
            final ImageView iv_starsTopic, iv_diamondTopic;
            final FrameLayout fl = (FrameLayout) popupView.findViewById(R.id.frame_shape_square_topic);
            fl.setBackgroundResource(R.drawable.shape_square_grey_2);
            ImageView iv_vocabulary = popupView.findViewById(R.id.learn);
            ImageView iv_listening = popupView.findViewById(R.id.listening);
            ImageView iv_reading = popupView.findViewById(R.id.reading);
            ImageView iv_memory = popupView.findViewById(R.id.memory);
            ImageView iv_writing = popupView.findViewById(R.id.writing);
            ImageView iv_exam = popupView.findViewById(R.id.exam_lineal);
            iv_starsTopic = popupView.findViewById(R.id.iv_topic_stars_popup);
            iv_diamondTopic = popupView.findViewById(R.id.iv_topic_diamond_popup);
            iv_exam3stars = popupView.findViewById(R.id.stars);
            // Each minigame button switches to its checked image when its topic + mode + "_check"
            // preference is 1.
            if (prefs.getInt(topic + "listening_check", 0) == 1) {
                iv_listening.setImageResource(R.drawable.popup_minigames_new2_listening_check);
            }
            if (prefs.getInt(topic + "reading_check", 0) == 1) {
                iv_reading.setImageResource(R.drawable.popup_minigames_new2_reading_check);
            }
            if (prefs.getInt(topic + "memory_check", 0) == 1) {
                iv_memory.setImageResource(R.drawable.popup_minigames_new2_memory_check);
            }
            if (prefs.getInt(topic + "writing_check", 0) == 1) {
                iv_writing.setImageResource(R.drawable.popup_minigames_new2_writing_check);
            }
            // The vocabulary button switches to its checked image and plays the star sound when
            // this animation starts, 1 s after the popup opens and only if the screen is still
            // visible.
            final Animation animIn = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.in_out_minigame_conseguido);
            animIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                    // start
                    iv_vocabulary.setImageResource(R.drawable.popup_minigames_new2_vocabulary_check);
                    playStarSound();

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                    // repeat
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // end
                }
            });
            new Handler().postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                              if (visible) {
                                                  iv_vocabulary.startAnimation(animIn);
                                              }
                                          }
                                      },
                    1000);

            //VER ESTRELLAS Y DIAMANTE
            if (fila3.moveToFirst() && fila2.moveToFirst()) {
                fila1.moveToFirst();
            }

            // Status order: star3 equal to 2 gives 4 stars and a full diamond, star3 equal to 1
            // gives 3 stars and a grey diamond, then star2 and star1 give 2 and 1 stars, and
            // otherwise 0. examType follows the same order, and the 3-star exam button appears
            // only in the two star3 cases.
            if (fila3.getInt(0) == 2) {
                hasDiamond = true;
                iv_starsTopic.setImageResource(R.drawable.topic_4star);
                iv_diamondTopic.setImageResource(R.drawable.topic_diamond);
                iv_exam.setImageResource(R.drawable.popup_minigames_new2_diamond_check);
                iv_exam3stars.setVisibility(View.VISIBLE);
                examType = "exam_diamond_2";
            } else if (fila3.getInt(0) == 1) {
                hasDiamond = true;
                iv_starsTopic.setImageResource(R.drawable.topic_3star);
                iv_diamondTopic.setImageResource(R.drawable.topic_diamond_grey);
                iv_exam.setImageResource(R.drawable.popup_minigames_new2_diamond);
                iv_exam3stars.setVisibility(View.VISIBLE);
                examType = "exam_diamond";
            } else {
                if (fila2.getInt(0) == 1) {
                    iv_starsTopic.setImageResource(R.drawable.topic_2star);
                    iv_exam.setImageResource(R.drawable.popup_minigames_new2_exam);
                    examType = "exam_2star";
                } else if (fila1.getInt(0) == 1) {
                    iv_starsTopic.setImageResource(R.drawable.topic_1star);
                    iv_exam.setImageResource(R.drawable.popup_minigames_new2_exam);
                    examType = "exam_1star";
                } else {
                    iv_starsTopic.setImageResource(R.drawable.topic_0star);
                    iv_exam.setImageResource(R.drawable.popup_minigames_new2_exam);
                    examType = "exam";
                }
            }

            fila1.close();
            fila2.close();
            fila3.close();

            db.close();
            admin.close();

            // Mode buttons only record the choice. Navigation happens in the dismiss listener, so
            // closing with the close button or an outside tap leaves goToGame false and returns to
            // the topics screen.
            iv_exam3stars.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    goToGame = true;
                    selectedMode = "3stars";
                    popupWindow.dismiss();
                }
            });
            iv_vocabulary.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    goToGame = true;
                    selectedMode = "learn";
                    popupWindow.dismiss();
                }
            });
            iv_listening.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    goToGame = true;
                    selectedMode = "listening";
                    popupWindow.dismiss();
                }
            });
            iv_reading.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    goToGame = true;
                    selectedMode = "reading";
                    popupWindow.dismiss();
                }
            });
            iv_memory.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    goToGame = true;
                    selectedMode = "memory";
                    popupWindow.dismiss();
                }
            });
            iv_writing.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    goToGame = true;
                    selectedMode = "writing";
                    popupWindow.dismiss();
                }
            });
            iv_exam.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    goToGame = true;
                    selectedMode = "exam_lineal";
                    popupWindow.dismiss();
                }
            });

            // Close button
            ImageView close = (ImageView) popupView.findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });


            // On Dismiss
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    showAdOrNavigate();

                    if (interstitialAd != null) {
                        interstitialAd.setCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                if (!goToGame) {
                                    exitToTopics();
                                } else {
                                    openSelected();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Dropping the reference after the ad shows means a later
                                // showAdOrNavigate call takes the direct path.
                                interstitialAd = null;
                            }
                        });
                    }
                }
            });

            // Show the popup menu.
            popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Popup variant used when banner_inline is 3. It shows the same topic header, star and diamond
     * status and inline banner as showBannerPopup, but a single vocabulary image and no mode
     * buttons. Only the close button or an outside tap dismisses it, so goToGame stays false and
     * the flow returns to Topics_new. It still sets hasDiamond and examType, which only
     * openSelected reads.
     */
    private void showTopicPopup() {

        if (!popupShown) {
            popupShown = true;

            // Popup definitions
            LayoutInflater inflater = (LayoutInflater) getBaseContext()
                    .getSystemService(LAYOUT_INFLATER_SERVICE);

            final View popupView = inflater.inflate(R.layout.popup_select_new3_banner, null);

            final PopupWindow popupWindow = new PopupWindow(popupView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Set the popup window background
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x9F000000));
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setAnimationStyle(R.style.Animation_Popup);


            // Inline banner inside the popup, only if user no premium
            final FrameLayout bannerContainer = popupView.findViewById(R.id.ad_view_container_bannerinline);
            final TextView tvThisAdHelpUs = popupView.findViewById(R.id.tv_this_ad_help_us);
            if (prefs.getBoolean("isPremium", false)) {
                bannerContainer.setVisibility(View.INVISIBLE);
                tvThisAdHelpUs.setVisibility(View.INVISIBLE);
            } else {
                adContainer.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                                              @Override
                                              public void run() {
                                                  if (visible) {
                                                      float wPixels = bannerContainer.getWidth();
                                                      float hPixels = bannerContainer.getHeight();
                                                      float density = getResources().getDisplayMetrics().density;
                                                      int wInDp = (int) (wPixels / density);
                                                      int hInDp = (int) (hPixels / density);
                                                      AdSize adSize = AdSize.getInlineAdaptiveBannerAdSize(wInDp, hInDp);
                                                      BaseAdView inlineBanner = new AdView(Learn_Numbers.this);
                                                      inlineBanner.setAdUnitId("YOUR_INLINE_BANNER_AD_UNIT_ID");
                                                      inlineBanner.setAdSize(adSize);
                                                      AdRequest adRequest = new AdRequest.Builder().build();
                                                      inlineBanner.loadAd(adRequest);
                                                      bannerContainer.addView(inlineBanner);
                                                  }
                                              }
                                          },
                        500);
                // The caption here uses a larger factor (0.023) than in showBannerPopup (0.014).
                tvThisAdHelpUs.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (tamPantalla * 0.023));

            }

            SQLiteOpenHelper admin = new GameDatabaseHelper(this, "db_LearnItalian", null, 2);
            SQLiteDatabase db = admin.getWritableDatabase();

            Cursor fila1 = db.rawQuery("SELECT star1 FROM Statistics WHERE topic=? ", new String[]{topic});
            Cursor fila2 = db.rawQuery("SELECT star2 FROM Statistics WHERE topic=? ", new String[]{topic});
            Cursor fila3 = db.rawQuery("SELECT star3 FROM Statistics WHERE topic=? ", new String[]{topic});

            ImageView iv_topic = (ImageView) popupView.findViewById(R.id.iv_topic_select);
            int idTopic = getResources().getIdentifier("@drawable/" + topic + 0, "drawable", getApplicationContext().getPackageName());
            iv_topic.setImageResource(idTopic);

            TextView tv = (TextView) popupView.findViewById(R.id.tv_topic_select);
            tv.setTypeface(boldTypeface);

            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (tamPantalla * 0.023));

            if (showArticles) {
                int idName = getResources().getIdentifier("@string/" + topic + 0, "string", getApplicationContext().getPackageName());
                String nombreTopic = getString(idName);
                SpannableString articulo = new SpannableString(getString(getResources().getIdentifier("@string/" + topic + 0 + "_art", "string", getApplicationContext().getPackageName())));
                tv.setText(articulo);
                tv.append("\n" + nombreTopic);
            } else {
                int idName1 = getResources().getIdentifier("@string/" + topic + 0, "string", getApplicationContext().getPackageName());
                tv.setText(idName1);
            }


            /*DISEÑO PANTALLA*/

            final ImageView iv_vocabulary = popupView.findViewById(R.id.iv_type_minigame);
            // Starts from the unchecked image so the animation below can show it switching to
            // checked.
            iv_vocabulary.setImageResource(R.drawable.popup_minigames_new2_vocabulary);

            final Animation animIn = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.in_out_minigame_conseguido);
            animIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                    // start
                    iv_vocabulary.setImageResource(R.drawable.popup_minigames_new2_vocabulary_check);
                    playStarSound();

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                    // repeat
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // end
                }
            });
            new Handler().postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                              if (visible) {
                                                  iv_vocabulary.startAnimation(animIn);
                                              }
                                          }
                                      },
                    1000);

            ImageView iv_starsTopic, iv_diamondTopic;
            iv_starsTopic = popupView.findViewById(R.id.iv_topic_stars_popup);
            iv_diamondTopic = popupView.findViewById(R.id.iv_topic_diamond_popup);
            final FrameLayout fl = (FrameLayout) popupView.findViewById(R.id.frame_shape_square_topic);
            fl.setBackgroundResource(R.drawable.shape_square_grey_2);

            //VER ESTRELLAS Y DIAMANTE
            if (fila3.moveToFirst() && fila2.moveToFirst()) {
                fila1.moveToFirst();
            }

            if (fila3.getInt(0) == 2) {
                hasDiamond = true;
                iv_starsTopic.setImageResource(R.drawable.topic_4star);
                iv_diamondTopic.setImageResource(R.drawable.topic_diamond);

                examType = "exam_diamond_2";
            } else if (fila3.getInt(0) == 1) {
                hasDiamond = true;
                iv_starsTopic.setImageResource(R.drawable.topic_3star);
                iv_diamondTopic.setImageResource(R.drawable.topic_diamond_grey);

                examType = "exam_diamond";
            } else {
                if (fila2.getInt(0) == 1) {
                    iv_starsTopic.setImageResource(R.drawable.topic_2star);

                    examType = "exam_2star";
                } else if (fila1.getInt(0) == 1) {
                    iv_starsTopic.setImageResource(R.drawable.topic_1star);

                    examType = "exam_1star";
                } else {
                    iv_starsTopic.setImageResource(R.drawable.topic_0star);

                    examType = "exam";
                }
            }

            fila1.close();
            fila2.close();
            fila3.close();

            db.close();
            admin.close();

            // Close button
            ImageView close = (ImageView) popupView.findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });


            // On Dismiss
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    showAdOrNavigate();

                    if (interstitialAd != null) {
                        interstitialAd.setCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                if (!goToGame) {
                                    exitToTopics();
                                } else {
                                    openSelected();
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

            // Show the popup menu.
            popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Creates a SoundPool with up to 5 streams at once, using the builder on API 21 and later and
     * the older constructor below that. It loads total + 1 topic sounds from the raw resources
     * topic0..topicN, plus the coin and star effects. Loading is asynchronous, which is why
     * playback waits for the delayed call at the end.
     */
    private void loadSounds() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttrib = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .build();

            soundPool = new SoundPool.Builder()
                    .setMaxStreams(5)
                    .setAudioAttributes(audioAttrib)
                    .build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }

        // sounds
        soundIds = new int[total + 1];
        for (int i = 0; i < total + 1; i++) {
            soundIds[i] = soundPool.load(this,
                    getResources().getIdentifier("@raw/" + topic + i,
                            "raw", getApplicationContext().getPackageName()),
                    0);
        }
        // Coin sound, used only when minigame is completed
        coinSoundId = soundPool.load(this, R.raw.sound_coin, 0);
        // Star sound, used only when minigame is completed
        starSoundId = soundPool.load(this, R.raw.star_sound, 0);

        // Play the topic's title sound once the sounds have had time to load
        new Handler().postDelayed(new Runnable() {
                                      @Override
                                      public void run() {
                                          animateCell(0);
                                      }
                                  },
                800);
    }

    private void hideLoadingCircle() {
        loadingCircle.setVisibility(View.INVISIBLE);
        // clearAnimation stops the rotation started in showLoadingCircle.
        loadingCircle.clearAnimation();
    }

    private void showLoadingCircle() {
        loadingCircle.setVisibility(View.VISIBLE);
        loadingCircle.startAnimation(loadingAnimation);
    }

    /**
     * Shows clickedCount against total; 3 of 10 fills the bar to 3 out of a max of 10 and prints
     * 3/10. The bar's max is set to total in onCreate.
     */
    private void updateProgress() {
        progressBar.setProgress(clickedCount);
        expText.setText(clickedCount + "/" + total);
    }

    /**
     * Releases the sounds, starts the activity for selectedMode with the topic as "type" and total
     * as the string "num", then finishes. Modes are tested with contains in the order below, so
     * "3stars" is checked before any of the others.
     */
    private void openSelected() {
        soundPool.release();
        // Crear un Intent para comenzar la nueva actividad
        Intent minigames = new Intent(this, Minigames.class);
        Intent minigame_2 = new Intent(this, Minigame_2.class);
        Intent exam = new Intent(this, Exam.class);
        Intent teacher;
        // The learn mode reopens the topic's own learning screen: four topic keys map to fixed
        // classes and every other topic goes to Learn, so the topic numero restarts this class.
        if (topic.equals("letter_")) {
            teacher = new Intent(this, Learn_Abc.class);
        } else if (topic.equals("numero")) {
            teacher = new Intent(this, Learn_Numbers.class);
        } else if (topic.equals("daysweek")) {
            teacher = new Intent(this, Learn_Daysweek.class);
        } else if (topic.equals("month")) {
            teacher = new Intent(this, Learn_Months.class);
        } else {
            teacher = new Intent(this, Learn.class);
        }
        teacher.putExtra("type", topic);
        teacher.putExtra("num", String.valueOf(total));
        minigames.putExtra("type", topic);
        minigame_2.putExtra("type", topic);
        exam.putExtra("type", topic);
        minigames.putExtra("num", String.valueOf(total));
        minigame_2.putExtra("num", String.valueOf(total));
        exam.putExtra("num", String.valueOf(total));
        // diamond is true only when the popup found a star3 value of 1 or 2.
        exam.putExtra("diamond", false);
        if (hasDiamond) {
            exam.putExtra("diamond", true);
        }


        // The 3-star exam is an Exam launch with diamond false and 3stars true, whatever
        // hasDiamond is.
        if (selectedMode.contains("3stars")) {
            Intent exam_3Stars = new Intent(this, Exam.class);
            exam_3Stars.putExtra("type", topic);
            exam_3Stars.putExtra("num", String.valueOf(total));
            exam_3Stars.putExtra("diamond", false);
            exam_3Stars.putExtra("3stars", true);
            exitApp = false;
            startActivity(exam_3Stars);
            logMinigameEvent("exam_3star");
            finish();

        } else if (selectedMode.contains("learn")) {

            exitApp = false;

            logMinigameEvent("learn");
            startActivity(teacher);
            finish();

        } else if (selectedMode.contains("listening")) {

            //Minijuego 1
            exitApp = false;

            // Listening, memory and writing all use Minigames and are told apart by the minigame
            // extra 1, 4 or 5. Reading uses Minigame_2, which gets no minigame extra.
            minigames.putExtra("minigame", "1");
            startActivity(minigames);
            logMinigameEvent("minijuego1");
            finish();

        } else if (selectedMode.contains("reading")) {

            exitApp = false;
            // Minijuego 2
            logMinigameEvent("minijuego2");
            startActivity(minigame_2);
            finish();

        } else if (selectedMode.contains("memory")) {

            exitApp = false;
            // Minijuego 4
            minigames.putExtra("minigame", "4");
            logMinigameEvent("minijuego4");
            startActivity(minigames);
            finish();

        } else if (selectedMode.contains("writing")) {

            exitApp = false;
            // Minijuego 5

            minigames.putExtra("minigame", "5");

            logMinigameEvent("minijuego5");
            startActivity(minigames);
            finish();

        } else if (selectedMode.contains("exam_lineal")) {

            exitApp = false;

            // The analytics name for the linear exam is examType, for example exam_2star when
            // star3 is 0 and star2 is 1.
            logMinigameEvent(examType);

            startActivity(exam);
            finish();
        }

        overridePendingTransition(R.anim.entrada, R.anim.salida);
    }

    /**
     * Starts the wobble on the matching cell and plays soundIds[index] 200 ms later. Index 0 is
     * the topic title and has no cell; for tag t the cell is cells.get(t - 1). The wobble listener
     * disables every cell while it runs.
     */
    private void animateCell(final int index) {
        if (index != 0) {
            cells.get(index - 1).startAnimation(wobbleAnimation);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                soundPool.play(soundIds[index], 1, 1, 1, 0, 1);
            }
        }, 200);
    }

    /**
     * Requests an interstitial through AdLoader; success stores it in interstitialAd and failure
     * clears it. It is called only when the last cell is checked, so it has the reward delay and
     * the popup's lifetime to load before showAdOrNavigate checks for it.
     */
    public void loadInterstitial() {
        // CONFIGURACIÓN ANUNCIO INTERSTITIAL
        AdLoader.load(this,
                "YOUR_INTERSTITIAL_AD_UNIT_ID",
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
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
     * Shows the interstitial only when one is loaded, the user is not premium and more than 2
     * cells were newly checked in this instance; a clickCount of 3 qualifies but 2 does not. In
     * that case it covers the screen with the loading screen and leaves navigation to the ad
     * callback. Otherwise it goes straight to openSelected or exitToTopics, depending on goToGame.
     */
    public void showAdOrNavigate() {
        if (interstitialAd != null && !prefs.getBoolean("isPremium", false)) {
            if (clickCount > 2) {
                interstitialAd.show(this);
                showLoadingScreen();
            } else if (!goToGame) {
                exitToTopics();
            } else {
                openSelected();
            }
        } else {
            if (!goToGame) {
                exitToTopics();
            } else {
                openSelected();
            }
        }
    }

    public void playCoinSound() {
        soundPool.play(coinSoundId, 1, 1, 1, 0, 1);
    }

    public void playStarSound() {
        soundPool.play(starSoundId, 1, 1, 1, 0, 1);
    }

    /**
     * Adds 10 to the stored num_monedas and saves it only if the sum stays below 9999. For
     * example, 9980 becomes 9990 and is saved, while 9995 would give 10005 and the stored value
     * stays as it was. The coin animation in awardCoin runs either way, counting up from the coins
     * value read in onCreate.
     */
    public void addCoinsReward() {
        int coins = prefs.getInt("num_monedas", 0);
        coins += 10;
        if (coins < 9999) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("num_monedas", coins);
            editor.commit();
        }

        awardCoin();
    }


    /*OPCIONES:SI SE PRESIONA EL BOTON FISICO ATRÁS*/
    @Override
    public void onBackPressed() {
        soundPool.release();
        exitApp = false;
        Intent intent = new Intent(Learn_Numbers.this, Topics_new.class);
        intent.putExtra("envio", "learn");
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.entrada, R.anim.salida);

    }

    /*OPCIONES:SI SE PULSA EL BOTÓN VIRTUAL*/
    public void onClick(View view) {

        if (cells.contains(view)) {
            // Cell tags are the Integers 1..total set in onCreate, matching the sound slots and
            // preference keys.
            animateCell((Integer) view.getTag());
            LinearLayout updatedCell = (LinearLayout) view;

            if (prefs.getInt(topic + "vocabulary_check_coins", 0) == 0) {
                Integer tag = (Integer) view.getTag();
                if (!prefs.getBoolean(topic + "_" + tag + "_" + "clickada", false)) {

                    clickCount++;

                    updatedCell.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_blue_check", "drawable", getApplicationContext().getPackageName()));
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(topic + "_" + tag + "_" + "clickada", true);
                    editor.commit();

                    // Both counters grow together here, but clickedCount was restored from
                    // preferences while clickCount started at 0; for example, 4 cells checked
                    // earlier plus 3 now gives clickedCount 7 and clickCount 3.
                    clickedCount++;
                    updateProgress();
                    SharedPreferences.Editor editor2 = prefs.edit();
                    editor2.putInt(topic + "_" + "numclickados", clickedCount);
                    editor2.commit();

                    // Reaching total starts the reward sequence. Loading circle and interstitial
                    // load happen at once, coins after 1 s, and the popup 2 s later. The coins are
                    // paid even if the screen is no longer visible; the popup step is then skipped
                    // and onResume shows the popup.
                    if (clickedCount == total) {
                        // Setting vocabulary_check_coins to 1 stops further counting for the rest
                        // of this instance and makes the next onCreate reset the topic's progress.
                        // Setting vocabulary_check to 1 marks the vocabulary mode as done.
                        SharedPreferences.Editor editor3 = prefs.edit();
                        editor3.putInt(topic + "vocabulary_check_coins", 1);
                        editor3.commit();
                        SharedPreferences.Editor editor4 = prefs.edit();
                        editor4.putInt(topic + "vocabulary_check", 1);
                        editor4.commit();

                        rewardGiven = true;
                        vocabularyComplete = true;
                        showLoadingCircle();
                        // Load the interstitial
                        loadInterstitial();
                        new Handler().postDelayed(new Runnable() {
                                                      @Override
                                                      public void run() {
                                                          addCoinsReward();
                                                          // The cells stay disabled from here on, because
                                                          // rewardGiven keeps the end of the wobble from
                                                          // re-enabling them.
                                                          disableCells();
                                                          if (visible) {
                                                              new Handler().postDelayed(new Runnable() {
                                                                                            @Override
                                                                                            public void run() {
                                                                                                if (visible) {
                                                                                                    hideLoadingCircle();
                                                                                                    if (prefs.getInt("banner_inline", 0) == 3) {
                                                                                                        showTopicPopup();
                                                                                                    } else {
                                                                                                        showBannerPopup();
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        },
                                                                    2000);
                                                          }
                                                      }
                                                  },
                                1000);
                    }

                }
            }
        } else if (view.getId() == R.id.home) {

            // Home leaves for Topics_new the same way as the back key.
            soundPool.release();
            exitApp = false;
            Intent intent = new Intent(this, Topics_new.class);
            intent.putExtra("envio", "learn");
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.entrada, R.anim.salida);

        }
    }

    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.learn_numbers);
        overridePendingTransition(R.anim.entrada, R.anim.salida);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        prefs = this.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

        Intent intent = getIntent();
        topic = intent.getStringExtra("type");
        total = Integer.parseInt(intent.getStringExtra("num"));

        // Articles are shown by default. The shape suffix picks the grey cell drawable, so an
        // empty value gives shape_square_grey.
        showArticles = prefs.getBoolean("mostrar_articulos", true);
        squareShape = prefs.getString("shape", "");

        // A tipografia value of 0 picks one body font and any other value picks the other.
        if (prefs.getInt("tipografia", 0) == 0) {
            bodyTypeface = Typeface.createFromAsset(getAssets(), "fonts/quicksand.otf");
        } else {
            bodyTypeface = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
        }
        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/comic_bold.ttf");


        tamPantalla = ScreenMetrics.getDiagonalPixels(this);

        // The starting value that awardCoin counts up from on screen.
        coins = prefs.getInt("num_monedas", 0);

        progressBar = (ProgressBar) findViewById(R.id.pBExp);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbblue));
        expText = (TextView) findViewById(R.id.tvExp);
        expText.setTextColor(0xFF0391F4);
        expText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (tamPantalla * 0.021));
        expText.setTypeface(bodyTypeface);
        coinsText = (TextView) findViewById(R.id.tv_num_monedas);
        coinsText.setTypeface(boldTypeface);
        coinsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (tamPantalla * 0.014));
        coinIcon = (ImageView) findViewById(R.id.iv_coin);
        trophyIcon = (ImageView) findViewById(R.id.trophy);
        loadingCircle = (ImageView) findViewById(R.id.loading_circle_pb);
        loadingCircle.setVisibility(View.INVISIBLE);
        loadingAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.rotate_loading_minigames);
        loadingScreen = (LinearLayout) findViewById(R.id.pantalla_loading);
        loadingText = (TextView) findViewById(R.id.loading_text);
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (tamPantalla * 0.023));
        loadingText.setTypeface(bodyTypeface);


        coinIcon.setImageResource(R.drawable.coin);
        coinsText.setText(String.valueOf(coins));

        // A reward paid in an earlier visit (flag 1) starts the topic over: the flag, numclickados
        // and every clickada flag for 1..total are cleared, so a finished vocabulary can be played
        // again for coins.
        if (prefs.getInt(topic + "vocabulary_check_coins", 0) == 1) {
            SharedPreferences.Editor editor3 = prefs.edit();
            editor3.putInt(topic + "vocabulary_check_coins", 0);
            editor3.commit();
            SharedPreferences.Editor editor5 = prefs.edit();
            editor5.putInt(topic + "_" + "numclickados", 0);
            editor5.commit();
            for (int j = 1; j < (total + 1); j++) {
                SharedPreferences.Editor editor2 = prefs.edit();
                editor2.putBoolean(topic + "_" + j + "_" + "clickada", false);
                editor2.commit();
            }
        }

        minigameSpace = (ImageView) findViewById(R.id.espacio_minijuegos);
        minigameSpace.setVisibility(View.GONE);

        trophyIcon.setVisibility(View.VISIBLE);
        trophyIcon.setImageResource(R.drawable.coins_num10);
        clickedCount = prefs.getInt(topic + "_" + "numclickados", 0);
        // Also resets when the stored count already reaches total; for example, a total of 10 and
        // a clickedCount of 10 gives 10 < 11. vocabulary_check is then set to 1 and counting
        // restarts from 0.
        if (total < (clickedCount + 1)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(topic + "vocabulary_check", 1);
            editor.commit();
            SharedPreferences.Editor editor2 = prefs.edit();
            editor2.putInt(topic + "vocabulary_check_coins", 0);
            editor2.commit();
            SharedPreferences.Editor editor6 = prefs.edit();
            editor6.putInt(topic + "_" + "numclickados", 0);
            editor6.commit();
            for (int j = 1; j < (total + 1); j++) {
                SharedPreferences.Editor editor3 = prefs.edit();
                editor3.putBoolean(topic + "_" + j + "_" + "clickada", false);
                editor3.commit();
            }
            clickedCount = 0;
        }

        // The max must be set before updateProgress, so the bar's fill is measured against total.
        progressBar.setMax(total);
        updateProgress();
        coinAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.in_out_coin);
        // Swaps the coin icon to its flash image while the animation runs and back again when it
        // ends.
        coinAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                // start
                coinIcon.setImageResource(R.drawable.coin_destello);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
                // repeat
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // end
                coinIcon.setImageResource(R.drawable.coin);
            }
        });

        //DESIGNS
        homeButton = (ImageView) findViewById(R.id.home);
        homeButton.setOnClickListener(this);

        headText = (TextView) findViewById(R.id.tv_head);
        if (showArticles) {
            int idName = getResources().getIdentifier("@string/" + topic + 0, "string", getApplicationContext().getPackageName());
            String nombreTopic = getString(idName);
            SpannableString articulo = new SpannableString(getString(getResources().getIdentifier("@string/" + topic + 0 + "_art", "string", getApplicationContext().getPackageName())));
            headText.setText(articulo);
            headText.append(" " + nombreTopic);

        } else {
            int idName1 = getResources().getIdentifier("@string/" + topic + 0, "string", getApplicationContext().getPackageName());
            headText.setText(idName1);

        }
        headText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (tamPantalla * 0.023));
        headText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/comic_bold.ttf"));
        headBackground = (LinearLayout) findViewById(R.id.background_head);
        headBackground.setBackgroundResource(R.drawable.shape_head_blue);


        // Builds cell i + 1 from the views tv, iv and ll numbered i + 1 and from resources named
        // topic + (i + 1). When articles are shown, the article is grey (#6A6A6A) and sits above
        // the name.
        for (int i = 0; i < total; i++) {

            TextView tv = (TextView) findViewById(getResources().getIdentifier("tv" + (i + 1), "id", getPackageName()));
            if (showArticles) {
                int idName = getResources().getIdentifier("@string/" + topic + (i + 1), "string", getApplicationContext().getPackageName());
                String nombreTopic = getString(idName);
                SpannableString articulo = new SpannableString(getString(getResources().getIdentifier("@string/" + topic + (i + 1) + "_art", "string", getApplicationContext().getPackageName())));
                articulo.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, articulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(articulo);
                tv.append("\n" + nombreTopic);
            } else {
                int idName1 = getResources().getIdentifier("@string/" + topic + (i + 1), "string", getApplicationContext().getPackageName());
                tv.setText(idName1);
            }

            tv.setTypeface(bodyTypeface);

            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizer.scaleForText(tamPantalla, tv, "Learn_Numbers", showArticles));

            ImageView iv = (ImageView) findViewById(getResources().getIdentifier("iv" + (i + 1), "id", getPackageName()));
            int idColor = getResources().getIdentifier("@drawable/" + topic + (i + 1), "drawable", getApplicationContext().getPackageName());
            iv.setImageResource(idColor);

            LinearLayout ll = (LinearLayout) findViewById(getResources().getIdentifier("ll" + (i + 1), "id", getPackageName()));
            int idColor2 = getResources().getIdentifier("@drawable/shape_square_grey" + squareShape, "drawable", getApplicationContext().getPackageName());
            ll.setBackgroundResource(idColor2);

            // Adding cells in loop order keeps cells.get(i) tagged i + 1, which animateCell relies
            // on.
            cells.add(ll);
            ll.setOnClickListener(this);
            ll.setTag(i + 1);

            // Cells checked in an earlier visit come back blue. This key uses the char '_', which
            // adds the same text as the String "_" used in onClick.
            if (prefs.getBoolean(topic + '_' + (i + 1) + '_' + "clickada", false)) {
                ll.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_blue_check", "drawable", getApplicationContext().getPackageName()));
            }
        }

        // One of two animations is picked at random per screen instance and used for every cell
        // wobble.
        int animid[] = new int[2];
        animid[0] = R.anim.vibrate2;
        animid[1] = R.anim.in_out2;


        for (int i = 0; i < animid.length; i++) {
            animationIds.add(animid[i]);
        }
        Collections.shuffle(animationIds);


        wobbleAnimation =
                AnimationUtils.loadAnimation(getApplicationContext(), animationIds.get(0));
        // Disabling every cell when the animation starts blocks taps while any cell is wobbling or
        // its sound is about to play.
        wobbleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                // start
                disableCells();
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
                // repeat
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Re-enable cells shortly after the animation ends, unless the reward was given
                new Handler().postDelayed(new Runnable() {
                                              @Override
                                              public void run() {

                                                  if (!rewardGiven) {
                                                      enableCells();
                                                  }
                                              }
                                          },
                        100);
            }
        });

        // ####################### SHOW BANNERS #############################

        if (!prefs.getBoolean("isPremium", false)) {
            // Non-premium users get an anchored adaptive banner sized by getAdSize, with its pixel
            // height fixed on the layout params before loading.
            adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
            bannerAd = new AdView(this);
            bannerAd.setAdUnitId(getString(R.string.banner_id_topics));
            adContainer.addView(bannerAd);

            // Start loading the ad in the background.
            AdRequest adRequest = new AdRequest.Builder().build();
            AdSize adSize = getAdSize();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(this)
            );
            bannerAd.setLayoutParams(params);
            bannerAd.setAdSize(adSize);
            bannerAd.loadAd(adRequest);
        }


        // Runs last because it reads topic and total, and its delayed title sound plays through
        // animateCell without a cell.
        loadSounds();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the sounds also when the screen ends without one of its own exits, as
        // after home.
        soundPool.release();
    }

    /*CUANDO LA APP SE EJECUTA*/

    @Override
    protected void onPause() {
        // When a navigation method is leaving, exitApp is false, so the sounds are released and
        // exit_app is stored as false. Otherwise exit_app is stored as true and the SoundPool is
        // kept. Clearing visible makes pending runnables skip their view work.
        super.onPause();

        if (!exitApp) {
            soundPool.release();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("exit_app", false);
            editor.commit();
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("exit_app", true);
            editor.commit();
        }
        visible = false;

    }


    @Override
    public void onResume() {
        super.onResume();
        // exitApp is true while the screen is in front. Navigation methods set it to false
        // before leaving so onPause can tell an in-app exit from leaving the app.
        exitApp = true;

        SharedPreferences.Editor editor9 = prefs.edit();
        editor9.putBoolean("exit_app", false);
        editor9.commit();

        visible = true;

        // SHOW BANNER POPUP
        if (vocabularyComplete) {
            if (!popupShown) {
                hideLoadingCircle();
                if (prefs.getInt("banner_inline", 0) == 3) {
                    showTopicPopup();
                } else {
                    showBannerPopup();
                }
            }
        }
    }

}
