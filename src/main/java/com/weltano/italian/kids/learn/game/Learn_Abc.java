/*
 * Runs one vocabulary round for a topic. A four-column grid of numbered tiles each shows a picture
 * and a word, and plays its own clip when tapped. Taps on tiles not yet seen are recorded in
 * SharedPreferences per topic, so progress survives leaving the screen. Once every tile has been
 * seen, the round is marked done, coins are paid with an animated count, and a popup shows the
 * topic's star level and, in one layout, the games to open next. Closing the popup may first show
 * a loaded interstitial, whose callback then routes onward. Delayed tasks check resumed, so a
 * pause stops them, and onResume reopens the popup if the round finished while paused.
 */
package com.weltano.italian.kids.learn.game;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import app.loader.AdLoader;
import app.loader.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.core.GameDatabaseHelper;
import app.core.ScreenMetrics;
import app.core.TextSizer;

import java.util.ArrayList;
import java.util.Collections;

public class Learn_Abc extends Activity{

    private FrameLayout adContainer;
    /**
     * Clip ids filled by loadSounds. Index 0 holds the topic's opening clip, and indexes 1 to
     * itemCount hold the tiles, so they match the 1-based tags that getView stores.
     */
    int[] soundIds;
    /**
     * Released by each navigation method here, by onPause when leaving through one of them, and by
     * onDestroy.
     */
    SoundPool soundPool;
    private GridView gridView;
    private LinearLayout headerBackground;
    private TextView titleView;
    /**
     * Both are boxed and stay null until onResume first sets them, so they must not be read
     * earlier. resumed gates every delayed task. inApp is cleared just before this screen starts
     * another one, which lets onPause tell its own exits from other pauses.
     */
    private Boolean inApp, resumed;
    private boolean showArticles;
    private int coinSoundId,starSoundId;
    private Typeface mainTypeface,boldTypeface;
    /**
     * coinsLeft counts down the ten steps of the coin animation and names each trophy frame.
     * coinCount is the shown total, seeded from the stored coins. itemCount is the tile count
     * taken from the intent.
     */
    private int coinsLeft=10,itemCount,coinCount;
    private ImageView coinIcon,trophyImage,minigameSpace,homeButton;
    private TextView expText,coinsText,loadingText;
    private ProgressBar progressBar;
    private Animation shakeAnimation,coinAnimation,rotateAnimation;
    private double screenScale,diagonalInches;
    private SharedPreferences prefs;
    /**
     * Number of distinct tiles seen this round, mirrored in the topic + "_numclickados" preference
     * after every new tap.
     */
    private Integer clickedCount;
    /**
     * allClicked marks a finished round. popupShown lets each popup method build a popup at most
     * once per screen, so the delayed task and onResume cannot both open one.
     */
    public boolean allClicked=false,popupShown=false;
    /**
     * gameRequested is set only by popup buttons that pick a game. gridLocked stops the
     * tap-animation listener from re-enabling the grid after the round is done. topicsStarted
     * guards the start in goToTopics.
     */
    private boolean topicsStarted,gameRequested,gridLocked=false;
    private AdLoader interstitialAd;
    /**
     * selectedAction holds the popup choice that openNextScreen matches. examType holds the star
     * level, used as the analytics name for the linear exam. shapeStyle is appended to the grey
     * tile drawable name.
     */
    private String topic,selectedAction="",examType="",shapeStyle;
    private FirebaseAnalytics analytics;
    private ImageView loadingCircle;
    private LinearLayout loadingLayout;
    private AdView bannerAd;
    /**
     * Holds two tap animations; onCreate shuffles them and uses the first, so each screen instance
     * picks one at random.
     */
    private ArrayList<Integer> animationIds = new ArrayList<>();
    /**
     * Set when star3 is 1 or 2. openNextScreen passes it to the exam as its diamond extra.
     */
    private boolean hasDiamond;
    /**
     * Counts the new tiles marked on this screen instance. The interstitial is shown only once
     * this exceeds 2.
     */
    private int clicksSinceAd;
    private int cellSize;


    /**
     * Shown just after an interstitial starts, so the grid stays covered until the ad callback
     * leaves the screen.
     */
    private void showLoadingScreen() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns to the topics list. inApp is cleared first, so the onPause that follows also
     * releases sounds and stores exit_app false.
     */
    private void goToTopics() {

        soundPool.release();
        inApp=false;
        Intent intentTopics = new Intent(this, Topics_new.class);
        intentTopics.putExtra("envio", "learn");




        // Starts the topics screen at most once even if this method runs again. finish and the
        // transition still run each time.
        if(!topicsStarted) {
            startActivity(intentTopics);
            topicsStarted=true;
        }

        finish();
        overridePendingTransition(R.anim.entrada, R.anim.salida);
    }

    /**
     * Back takes the same route as the home button. super is not called, so this route replaces
     * the default finish.
     */
    @Override
    public void onBackPressed(){

        soundPool.release();
        inApp=false;
        Intent intentTopics = new Intent(this, Topics_new.class);
        intentTopics.putExtra("envio", "learn");
        startActivity(intentTopics);
        finish();
        overridePendingTransition(R.anim.entrada, R.anim.salida);
    }



    /**
     * Pays one step of the animated coin count and reschedules itself every 150 ms until coinsLeft
     * reaches 0. From 10, the calls show coins_num9 down to coins_num0 and raise the shown
     * coinCount by 10 in all, even when rewardCoins stored nothing. Each step first checks
     * resumed, so a pause ends the chain and nothing restarts it. coinsLeft is never reset, so the
     * chain runs once per screen.
     */
    private void awardCoin() {
        playCoinSound();
        coinsLeft--;
        trophyImage.setImageResource(getResources().getIdentifier("@drawable/coins_num" + coinsLeft, "drawable", getApplicationContext().getPackageName()));
        coinCount++;
        coinsText.setText(String.valueOf(coinCount));

        if (coinsLeft > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (resumed)
                        awardCoin();
                }
            }, 150);
        }
    }

    /**
     * Disabling the grid is what stops item clicks while a tile animates and after the round is
     * paid.
     */
    private void disableGrid() {
        gridView.setEnabled(false);
        gridView.setClickable(false);
    }

    /**
     * Called only from the tap-animation listener, and only while gridLocked is false.
     */
    private void enableGrid() {
        gridView.setEnabled(true);
        gridView.setClickable(true);
    }

    /**
     * Every game choice and exam level is logged under the one event "minijuegos", with the choice
     * in its name parameter.
     */
    private void logMinigameEvent(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        analytics.logEvent("minijuegos", bundle);
    }


    /**
     * Converts the screen width from pixels to dp for the anchored adaptive banner. For example,
     * 1080 px at density 2.625 gives 411 dp after truncation.
     */
    private AdSize computeAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);

        // Get the ad size for the screen width in dp and return it for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Builds the end-of-round popup. It shows the topic picture and title, the star and diamond
     * level read from the database, a badge for each game already passed, and one button per game.
     * Each button records its choice and dismisses. The dismiss listener does all navigation, so
     * close, outside taps and game buttons all pass through onPopupClosed.
     */
    @SuppressLint("SetTextI18n")
    private void showPopupWithBanner() {
        if (!popupShown) {
            popupShown = true;

            int layout;
            LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);

            // A banner_inline value of 2 picks the layout with an inline ad slot. Any other value
            // uses the plain layout, where adFrame stays unassigned and is never read.
            if(prefs.getInt("banner_inline",0)==2)
            {
                layout = R.layout.popup_select_new2_banner;
            }
            else {
                layout = R.layout.popup_select_new2;
            }

            View popupView = inflater.inflate(layout, null);
            // create the popup window
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Full-screen popup over a translucent dark backdrop. Being focusable and
            // outside-touchable, a tap outside it dismisses it, which runs the same dismiss
            // listener as close.
            final PopupWindow popup = new PopupWindow(popupView, width, height);
            popup.setBackgroundDrawable(new ColorDrawable(0x9F000000));
            popup.setFocusable(true);

            // dismiss the popup window when touched outside
            popup.setOutsideTouchable(true);
            popup.setAnimationStyle(R.style.Animation_Popup);
            final FrameLayout adFrame;

            if(prefs.getInt("banner_inline",0)==2)
            {
                adFrame =  popupView.findViewById(R.id.ad_view_container_bannerinline);
                final TextView adHelpUs = popupView.findViewById(R.id.tv_this_ad_help_us);

                if(prefs.getBoolean("isPremium",false)) {
                    adFrame.setVisibility(View.INVISIBLE);
                    adHelpUs.setVisibility(View.INVISIBLE);
                }

                else {
                    // Hides the screen's bottom banner while the inline one shows. adContainer is
                    // assigned in onCreate only for non-premium users, the same test as this
                    // branch.
                    adContainer.setVisibility(View.INVISIBLE);
                    // Measures the frame 500 ms later, after showAtLocation at the end of this
                    // method has placed the popup. Nothing is built if the screen was paused by
                    // then.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (resumed) {
                                // These are pixel sizes; dividing by density
                                // gives dp for the inline ad size, e.g. 960 px at density 3.0
                                // gives 320 dp.
                                float widthPixels = adFrame.getWidth();
                                float heightPixels = adFrame.getHeight();

                                // Get the screen's density scale
                                float scale = getResources().getDisplayMetrics().density;
                                // Convert the pixels to dps, based on density scale
                                AdSize adSize = AdSize.getInlineAdaptiveBannerAdSize((int) (widthPixels / scale), (int) (heightPixels / scale));

                                BaseAdView adView = new AdView(Learn_Abc.this);
                                adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
                                adView.setAdSize(adSize);
                                AdRequest adRequest = new AdRequest.Builder()
                                        .build();

                                adView.loadAd(adRequest);

                                adFrame.addView(adView);
                            }
                        }
                    }, 500);

                    // Sized from the screen diagonal like the other texts. A 2000 px diagonal
                    // gives 28 px here.
                    adHelpUs.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.014));
                }

            }

            // Opens db_LearnItalian at version 2 through the helper. The three star columns of the
            // topic's Statistics row are read as separate queries, with the topic as a bound
            // argument.
            GameDatabaseHelper db = new GameDatabaseHelper(this, "db_LearnItalian", null, 2);
            SQLiteDatabase BD = db.getWritableDatabase();

            Cursor cursor = BD.rawQuery("SELECT star1 FROM Statistics WHERE topic=? ", new String[]{topic});
            Cursor cursor2 = BD.rawQuery("SELECT star2 FROM Statistics WHERE topic=? ", new String[]{topic});
            Cursor cursor3 = BD.rawQuery("SELECT star3 FROM Statistics WHERE topic=? ", new String[]{topic});

            ImageView topicSelect = popupView.findViewById(R.id.iv_topic_select);
            // Image and string names are topic plus an index. Index 0 is the topic's own picture
            // and name, and 1 to itemCount are the tiles.
            topicSelect.setImageResource(getResources().getIdentifier("@drawable/" + topic + "0", "drawable", getApplicationContext().getPackageName()));


            TextView topicTitle = popupView.findViewById(R.id.tv_topic_select);
            topicTitle.setTypeface(boldTypeface);
            // With banner_inline 2 the title is 1.9% of the diagonal, for example 38 px on a 2000
            // px diagonal, against 46 px otherwise.
            if(prefs.getInt("banner_inline",0)==2)
            {
                // The banner layout leaves less room, so the title is sized at 1.9% of screenScale
                // instead of 2.3%.
                topicTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.019));
            }
            else {
                topicTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
            }


            // With articles on, the title shows the article string, then the name on the next
            // line.
            if (showArticles) {
                String topicName = getString(getResources().getIdentifier("@string/" + topic + "0", "string", getApplicationContext().getPackageName()));
                SpannableString articleName = new SpannableString(getString(getResources().getIdentifier("@string/" + topic + "0_art", "string", getApplicationContext().getPackageName())));

                topicTitle.setText(articleName);
                topicTitle.append("\n" + topicName);
            } else {
                topicTitle.setText(getResources().getIdentifier("@string/" + topic + "0", "string", getApplicationContext().getPackageName()));
            }

            ImageView stars = popupView.findViewById(R.id.iv_topic_stars_popup);
            ImageView diamond = popupView.findViewById(R.id.iv_topic_diamond_popup);

            FrameLayout fl = popupView.findViewById(R.id.frame_shape_square_topic);
            fl.setBackgroundResource(R.drawable.shape_square_grey_2);


            final ImageView learn = popupView.findViewById(R.id.learn);
            final ImageView listening = popupView.findViewById(R.id.listening);
            final ImageView reading = popupView.findViewById(R.id.reading);
            final ImageView memory = popupView.findViewById(R.id.memory);
            final ImageView writing = popupView.findViewById(R.id.writing);
            final ImageView exam = popupView.findViewById(R.id.exam_lineal);
            final ImageView exam_stars = popupView.findViewById(R.id.stars);
            final ImageView close = popupView.findViewById(R.id.close);

            // A game already passed for this topic, stored as 1 under topic plus its check key,
            // shows its checked icon instead of the plain one.
            if (prefs.getInt(topic + "listening_check", 0) == 1) {
                listening.setImageResource(R.drawable.popup_minigames_new2_listening_check);
            }
            if (prefs.getInt(topic + "reading_check", 0) == 1) {
                reading.setImageResource(R.drawable.popup_minigames_new2_reading_check);
            }
            if (prefs.getInt(topic + "memory_check", 0) == 1) {
                memory.setImageResource(R.drawable.popup_minigames_new2_memory_check);
            }
            if (prefs.getInt(topic + "writing_check", 0) == 1) {
                writing.setImageResource(R.drawable.popup_minigames_new2_writing_check);
            }

            // Starting this animation swaps the vocabulary icon to its checked form and plays the
            // star sound, marking this round as passed. It is started one second after the popup
            // opens, and only if the screen is still resumed.
            final Animation in_out_minigame_conseguido = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_minigame_conseguido);

            in_out_minigame_conseguido.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    learn.setImageResource(R.drawable.popup_minigames_new2_vocabulary_check);
                    playStarSound();
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (resumed) {
                        learn.startAnimation(in_out_minigame_conseguido);
                    }
                }
            }, 1000);


            // The reads below expect one Statistics row for the topic. cursor is positioned only
            // when both the star3 and star2 cursors have a first row, because && short-circuits.
            if (cursor3.moveToFirst() && cursor2.moveToFirst()) {
                cursor.moveToFirst();
            }

            // Checks the highest level first. For example, star1 1, star2 1 and star3 0 fall
            // through to the star2 branch: two stars, the plain exam icon, and examType
            // "exam_2star". Only star3 values 1 or 2 set hasDiamond and show the three-star exam
            // button.
            if (cursor3.getInt(0) == 2) {
                hasDiamond = true;
                stars.setImageResource(R.drawable.topic_4star);
                diamond.setImageResource(R.drawable.topic_diamond);
                exam.setImageResource(R.drawable.popup_minigames_new2_diamond_check);
                exam_stars.setVisibility(View.VISIBLE);
                examType = "exam_diamond_2";
            } else if (cursor3.getInt(0) == 1) {
                hasDiamond = true;
                stars.setImageResource(R.drawable.topic_3star);
                diamond.setImageResource(R.drawable.topic_diamond_grey);
                exam.setImageResource(R.drawable.popup_minigames_new2_diamond);
                exam_stars.setVisibility(View.VISIBLE);
                examType = "exam_diamond";
            } else if (cursor2.getInt(0) == 1) {
                stars.setImageResource(R.drawable.topic_2star);
                exam.setImageResource(R.drawable.popup_minigames_new2_exam);
                examType = "exam_2star";
            } else if (cursor.getInt(0) == 1) {
                stars.setImageResource(R.drawable.topic_1star);
                exam.setImageResource(R.drawable.popup_minigames_new2_exam);
                examType = "exam_1star";
            } else {
                stars.setImageResource(R.drawable.topic_0star);
                exam.setImageResource(R.drawable.popup_minigames_new2_exam);
                examType = "exam";
            }


            // All three cursors are closed before the database and the helper, once the level has
            // been read.
            cursor.close();
            cursor2.close();
            cursor3.close();
            BD.close();
            db.close();

            // This button is visible only at star3 1 or 2. It opens the exam with its 3stars extra
            // set.
            exam_stars.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gameRequested = true;
                    selectedAction = "3stars";
                    popup.dismiss();
                }
            });

            // Each game button stores its choice and only dismisses. Navigation waits for the
            // dismiss listener, so an interstitial can be shown first.
            learn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gameRequested = true;
                    selectedAction = "learn";
                    popup.dismiss();
                }
            });

            listening.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gameRequested = true;
                    selectedAction = "listening";
                    popup.dismiss();
                }
            });


            reading.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gameRequested = true;
                    selectedAction = "reading";
                    popup.dismiss();
                }
            });


            memory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gameRequested = true;
                    selectedAction = "memory";
                    popup.dismiss();
                }
            });


            writing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gameRequested = true;
                    selectedAction = "writing";
                    popup.dismiss();
                }
            });

            exam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gameRequested = true;
                    selectedAction = "exam_lineal";
                    popup.dismiss();
                }
            });

            // Close leaves gameRequested false, so the route from here ends at the topics list.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });


            // onPopupClosed runs first and may show the interstitial. The callback attached
            // afterwards routes with the same gameRequested test once the ad is closed, or
            // immediately if it fails to show.
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    onPopupClosed();

                    AdLoader interstitialAd = Learn_Abc.this.interstitialAd;
                    if (interstitialAd != null) {
                        interstitialAd.setCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                if (!gameRequested) {
                                    goToTopics();
                                } else {
                                    openNextScreen();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Clears the field once the ad is on screen, so the same ad is not
                                // shown again.
                                Learn_Abc.this.interstitialAd = null;
                            }
                        });
                    }
                }
            });
            popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Variant popup used when banner_inline is 3. It always uses the inline-banner layout and
     * shows only the vocabulary badge and the star level, with close as its only button. Nothing
     * here sets gameRequested, so leaving leads back to topics, either directly or after the
     * interstitial.
     */
    @SuppressLint("SetTextI18n")
    private void showPopupVariant() {
        if (!popupShown) {
            popupShown = true;

            LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);


            int layout = R.layout.popup_select_new3_banner;


            View popupView = inflater.inflate(layout, null);
            // create the popup window
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            final PopupWindow popup = new PopupWindow(popupView, width, height);
            popup.setBackgroundDrawable(new ColorDrawable(0x9F000000));
            popup.setFocusable(true);

            // dismiss the popup window when touched outside
            popup.setOutsideTouchable(true);
            popup.setAnimationStyle(R.style.Animation_Popup);


            // The layout is fixed, so the inline ad frame and its label are looked up without a
            // banner_inline check.
            final FrameLayout adFrame = popupView.findViewById(R.id.ad_view_container_bannerinline);
            final TextView adHelpUs = popupView.findViewById(R.id.tv_this_ad_help_us);

            if (prefs.getBoolean("isPremium", false)) {
                adFrame.setVisibility(View.INVISIBLE);
                adHelpUs.setVisibility(View.INVISIBLE);
            } else {
                adContainer.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (resumed) {
                            float widthPixels = adFrame.getWidth();
                            float heightPixels = adFrame.getHeight();

                            // Get the screen's density scale
                            float scale = getResources().getDisplayMetrics().density;
                            // Convert the pixels to dps, based on density scale
                            AdSize adSize = AdSize.getInlineAdaptiveBannerAdSize((int) (widthPixels / scale), (int) (heightPixels / scale));

                            BaseAdView adView = new AdView(Learn_Abc.this);
                            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
                            adView.setAdSize(adSize);
                            AdRequest adRequest = new AdRequest.Builder()
                                    .build();

                            adView.loadAd(adRequest);

                            adFrame.addView(adView);
                        }
                    }
                }, 500);

                // This layout uses 2.3% of the diagonal for the ad label, against 1.4% in the
                // other popup.
                adHelpUs.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
            }

            GameDatabaseHelper db = new GameDatabaseHelper(this, "db_LearnItalian", null, 2);
            SQLiteDatabase BD = db.getWritableDatabase();

            Cursor cursor = BD.rawQuery("SELECT star1 FROM Statistics WHERE topic=? ", new String[]{topic});
            Cursor cursor2 = BD.rawQuery("SELECT star2 FROM Statistics WHERE topic=? ", new String[]{topic});
            Cursor cursor3 = BD.rawQuery("SELECT star3 FROM Statistics WHERE topic=? ", new String[]{topic});

            ImageView topicSelect = popupView.findViewById(R.id.iv_topic_select);
            topicSelect.setImageResource(getResources().getIdentifier("@drawable/" + topic + "0", "drawable", getApplicationContext().getPackageName()));


            TextView topicTitle = popupView.findViewById(R.id.tv_topic_select);
            topicTitle.setTypeface(boldTypeface);
            topicTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));


            if (showArticles) {
                String topicName = getString(getResources().getIdentifier("@string/" + topic + "0", "string", getApplicationContext().getPackageName()));
                SpannableString articleName = new SpannableString(getString(getResources().getIdentifier("@string/" + topic + "0_art", "string", getApplicationContext().getPackageName())));

                topicTitle.setText(articleName);
                topicTitle.append("\n" + topicName);
            } else {
                topicTitle.setText(getResources().getIdentifier("@string/" + topic + "0", "string", getApplicationContext().getPackageName()));
            }

            // Shows a single vocabulary badge. The delayed animation below switches it to its
            // checked form.
            final ImageView minigame_imagen = popupView.findViewById(R.id.iv_type_minigame);

            minigame_imagen.setImageResource(R.drawable.popup_minigames_new2_vocabulary);


            final Animation in_out_minigame_conseguido = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_minigame_conseguido);

            in_out_minigame_conseguido.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    minigame_imagen.setImageResource(R.drawable.popup_minigames_new2_vocabulary_check);
                    playStarSound();

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (resumed) {
                        minigame_imagen.startAnimation(in_out_minigame_conseguido);
                    }
                }
            }, 1000);


            ImageView stars = popupView.findViewById(R.id.iv_topic_stars_popup);
            ImageView diamond = popupView.findViewById(R.id.iv_topic_diamond_popup);

            FrameLayout fl = popupView.findViewById(R.id.frame_shape_square_topic);
            fl.setBackgroundResource(R.drawable.shape_square_grey_2);


            // Same row expectation and positioning as in the other popup.
            if (cursor3.moveToFirst() && cursor2.moveToFirst()) {
                cursor.moveToFirst();
            }

            // Same star ladder as the other popup, without the exam icons. examType and hasDiamond
            // are still set as there.
            if (cursor3.getInt(0) == 2) {
                hasDiamond = true;
                stars.setImageResource(R.drawable.topic_4star);
                diamond.setImageResource(R.drawable.topic_diamond);
                examType = "exam_diamond_2";
            } else if (cursor3.getInt(0) == 1) {
                hasDiamond = true;
                stars.setImageResource(R.drawable.topic_3star);
                diamond.setImageResource(R.drawable.topic_diamond_grey);
                examType = "exam_diamond";
            } else if (cursor2.getInt(0) == 1) {
                stars.setImageResource(R.drawable.topic_2star);
                examType = "exam_2star";
            } else if (cursor.getInt(0) == 1) {
                stars.setImageResource(R.drawable.topic_1star);
                examType = "exam_1star";
            } else {
                stars.setImageResource(R.drawable.topic_0star);
                examType = "exam";
            }


            cursor.close();
            cursor2.close();
            cursor3.close();
            BD.close();
            db.close();


            final ImageView close = popupView.findViewById(R.id.close);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });


            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    onPopupClosed();

                    AdLoader interstitialAd = Learn_Abc.this.interstitialAd;
                    if (interstitialAd != null) {
                        interstitialAd.setCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                if (!gameRequested) {
                                    goToTopics();
                                } else {
                                    openNextScreen();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Learn_Abc.this.interstitialAd = null;
                            }
                        });
                    }
                }
            });
            popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Builds the sound pool with up to five streams, loads one clip per tile plus the opening,
     * coin and star clips, then schedules the opening clip.
     */
    private void loadSounds() {

        // SoundPool.Builder and AudioAttributes need API 21. Older devices use the deprecated
        // constructor on the music stream, the one whose volume keys onCreate binds.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
        {

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .build();

            soundPool = new SoundPool.Builder()
                    .setMaxStreams(5)
                    .setAudioAttributes(audioAttributes)
                    .build();

        }
        else
        {

            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }


        // One slot more than the tiles, so the array can be indexed by tile number. With itemCount
        // 26, topic0 to topic26 are loaded into 27 entries.
        soundIds=new int[itemCount+1];


        for(int i=0;i<itemCount+1;i++)
        {
            soundIds[i] = soundPool.load(this, getResources().getIdentifier("@raw/"+topic+i, "raw", getApplicationContext().getPackageName()), 0);
        }

        // Loaded after the topic clips. The returned ids are what playCoinSound and playStarSound
        // pass to play.
        coinSoundId= soundPool.load(this,R.raw.sound_coin,0);
        starSoundId= soundPool.load(this,R.raw.star_sound,0);
        playStartSound();
    }

    /**
     * Stops the spinner's rotation as well as hiding it.
     */
    private void hideSpinner() {
        loadingCircle.setVisibility(View.INVISIBLE);
        loadingCircle.clearAnimation();
    }

    private void showSpinner() {
        loadingCircle.setVisibility(View.VISIBLE);
        loadingCircle.startAnimation(rotateAnimation);
    }


    /**
     * The bar's max is itemCount, set in onCreate. The text reads, for example, 12/26.
     */
    private void updateProgress() {
        progressBar.setProgress(clickedCount);
        expText.setText(clickedCount + "/" + itemCount);
    }


    /**
     * Leaves for the game chosen in the popup. It is called only when gameRequested is true, and
     * each setter of gameRequested also sets a non-empty selectedAction.
     */
    private void openNextScreen() {
        soundPool.release();
        Intent intentMinigames = new Intent(this, Minigames.class);
        Intent intentMinigame2 = new Intent(this, Minigame_2.class);
        Intent intentExam = new Intent(this, Exam.class);
        Intent intentLearn;

        // Each of four topics has its own learn screen. "letter_" reopens this class, and any
        // other topic uses the generic Learn.
        if (topic.equals("letter_")) {
            intentLearn = new Intent(this, Learn_Abc.class);
        } else if (topic.equals("numero")) {
            intentLearn = new Intent(this, Learn_Numbers.class);
        } else if (topic.equals("daysweek")) {
            intentLearn = new Intent(this, Learn_Daysweek.class);
        } else if (topic.equals("month")) {
            intentLearn = new Intent(this, Learn_Months.class);
        } else {
            intentLearn = new Intent(this, Learn.class);
        }

        intentLearn.putExtra("type", topic);
        intentLearn.putExtra("num", String.valueOf(itemCount));

        intentMinigames.putExtra("type", topic);
        intentMinigame2.putExtra("type", topic);
        intentExam.putExtra("type", topic);

        intentMinigames.putExtra("num", String.valueOf(itemCount));
        intentMinigame2.putExtra("num", String.valueOf(itemCount));
        intentExam.putExtra("num", String.valueOf(itemCount));
        // The exam gets its diamond extra as false, turned true when the star3 level set
        // hasDiamond.
        intentExam.putExtra("diamond", false);

        if(hasDiamond)
        {
            intentExam.putExtra("diamond", true);
        }


        // Choices are matched in order with contains, three-star exam first. Each branch clears
        // inApp before starting, so onPause treats the pause as this screen's own exit.
        if (selectedAction.contains("3stars")) {
            Intent intentExam3Stars = new Intent(this, Exam.class);
            intentExam3Stars.putExtra("type", topic);
            intentExam3Stars.putExtra("num", String.valueOf(itemCount));
            intentExam3Stars.putExtra("diamond", false);
            intentExam3Stars.putExtra("3stars", true);
            inApp = false;

            startActivity(intentExam3Stars);
            logMinigameEvent("exam_3star");
            finish();
        } else if (selectedAction.contains("learn")) {
            inApp = false;
            logMinigameEvent("learn");
            startActivity(intentLearn);
            finish();
        } else if (selectedAction.contains("listening")) {
            inApp = false;
            intentMinigames.putExtra("minigame", "1");

            startActivity(intentMinigames);
            logMinigameEvent("minijuego1");
            finish();
        } else if (selectedAction.contains("reading")) {
            inApp = false;
            logMinigameEvent("minijuego2");
            startActivity(intentMinigame2);
            finish();
        } else if (selectedAction.contains("memory")) {
            inApp = false;
            intentMinigames.putExtra("minigame", "4");
            logMinigameEvent("minijuego4");
            startActivity(intentMinigames);
            finish();
        } else if (selectedAction.contains("writing")) {
            inApp = false;
            intentMinigames.putExtra("minigame", "5");
            logMinigameEvent("minijuego5");
            startActivity(intentMinigames);
            finish();
        } else if (selectedAction.contains("exam_lineal")) {
            inApp = false;
            logMinigameEvent(examType);
            startActivity(intentExam);
            finish();
        }
        // The transition is applied after whichever branch ran.
        overridePendingTransition(R.anim.entrada, R.anim.salida);
    }


    /**
     * Plays the tap animation, then the tile's clip 200 ms later. The clip index is the tag
     * getView stores on llhijo, position + 1.
     */
    private void playTileFeedback(final LinearLayout tile) {
        // Trigger the animation on the tile that was clicked
        tile.startAnimation(shakeAnimation);

        // Play the tile's sound after a small delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                soundPool.play(soundIds[(int)tile.getTag()], 1f, 1f, 1, 0, 1f);
            }
        }, 200);
    }

    // Sound code


    private void playStartSound() {
        // Play the topic's first sound after a small delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                soundPool.play(soundIds[0], 1f, 1f, 1, 0, 1f);
            }
        }, 1000);
    }


    /**
     * Loaded only when the round finishes, so an ad may be ready by the time the popup closes. A
     * failed load leaves the field null, and onPopupClosed then navigates without an ad.
     */
    public void loadInterstitial() {
        AdLoader.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID",
                new AdRequest.Builder()
                        .build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AdLoader interstitialAd) {
                        // The interstitialAd reference stays null until
                        // an ad is loaded.
                        Learn_Abc.this.interstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Learn_Abc.this.interstitialAd = null;
                    }
                }
        );
    }


    /**
     * Shows the interstitial only when one is loaded, the user is not premium, and more than two
     * new tiles were marked on this screen. For example, resuming at 24 of 26 and tapping the last
     * two gives clicksSinceAd 2, so no ad is shown. Without an ad, it goes straight to topics or
     * to the chosen game. With an ad, the dismiss callback decides later.
     */
    public void onPopupClosed() {
        if (interstitialAd != null && !prefs.getBoolean("isPremium", false) && clicksSinceAd>2) {
            interstitialAd.show(this);
            showLoadingScreen();
        } else if (!gameRequested) {
            goToTopics();
        } else {
            openNextScreen();
        }
    }

    /**
     * Both sound methods rely on the ids from loadSounds and on the pool not having been released
     * yet.
     */
    public void playCoinSound() {
        soundPool.play(coinSoundId, 1f, 1f, 1, 0, 1f);
    }

    public void playStarSound() {
        soundPool.play(starSoundId, 1f, 1f, 1, 0, 1f);
    }


    /**
     * Adds ten coins to the stored total only while the sum stays below 9999. 9980 becomes 9990,
     * but 9990 would give 10000 and is not stored. The animated count runs either way.
     */
    public void rewardCoins() {
        int oldCoins = prefs.getInt("num_monedas", 0);
        int newCoins = oldCoins + 10;

        if (newCoins < 9999) {
            SharedPreferences.Editor editor_monedas = prefs.edit();
            editor_monedas.putInt("num_monedas", newCoins);
            editor_monedas.commit();

        }
        awardCoin();

    }


    /**
     * Reads the topic and tile count, restores or resets the round's progress from preferences,
     * builds the header, grid, tap handling and bottom banner, and loads sounds last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.learn);
        overridePendingTransition(R.anim.entrada, R.anim.salida);


        analytics = FirebaseAnalytics.getInstance(this);

        //Sonido
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

        Intent intentLR = getIntent();

        // The intent must carry the topic as "type" and the tile count as a numeric "num" string;
        // Integer.parseInt throws otherwise.
        topic = intentLR.getStringExtra("type");
        itemCount=Integer.parseInt(intentLR.getStringExtra("num"));
        showArticles=prefs.getBoolean("mostrar_articulos",true);
        shapeStyle=prefs.getString("shape","");

        // A tipografia value of 0 selects one regular font and any other value the second. Titles
        // and the coin count always use the bold font.
        if(prefs.getInt("tipografia",0)==0)
        {
            mainTypeface = Typeface.createFromAsset(getAssets(),"fonts/quicksand.otf");
        }
        else {
            mainTypeface = Typeface.createFromAsset(getAssets(),"fonts/proxima_nova_regular.otf");
        }

        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/comic_bold.ttf");
        // screenScale is the screen diagonal in pixels. The text sizes on this screen are
        // fractions of it, for example 0.023 × 2000 = 46 px.
        screenScale=ScreenMetrics.getDiagonalPixels(this);
        diagonalInches = ScreenMetrics.getDiagonalInches(this);
        coinCount=prefs.getInt("num_monedas",0);

        progressBar = (ProgressBar) findViewById(R.id.pBExp);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbblue));
        expText = (TextView) findViewById(R.id.tvExp);
        expText.setTextColor(0xff0391f4);
        expText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.021));
        expText.setTypeface(mainTypeface);

        coinsText=findViewById(R.id.tv_num_monedas);
        coinsText.setTypeface(boldTypeface);
        coinsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.014));
        coinIcon=findViewById(R.id.iv_coin);

        trophyImage=findViewById(R.id.trophy);

        loadingCircle = findViewById(R.id.loading_circle_pb);
        loadingCircle.setVisibility(View.INVISIBLE);
        rotateAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_loading_minigames);
        loadingLayout = findViewById(R.id.pantalla_loading);
        loadingText=findViewById(R.id.loading_text);
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale*0.023));
        loadingText.setTypeface(mainTypeface);

        coinIcon.setImageResource(R.drawable.coin);
        coinsText.setText(String.valueOf(coinCount));


        // A value of 1 means the last round on this topic was completed and paid. Opening the
        // screen clears that flag, the click count and every tile flag from 1 to itemCount, so a
        // new round starts.
        if(prefs.getInt(topic+"vocabulary_check_coins",0)==1)
        {
            SharedPreferences.Editor editor_minijuegos_coins = prefs.edit();
            editor_minijuegos_coins.putInt(topic+"vocabulary_check_coins",0);
            editor_minijuegos_coins.commit();

            SharedPreferences.Editor editor4 = prefs.edit();
            editor4.putInt(topic + "_numclickados", 0);
            editor4.commit();
            for (int j = 1; j < itemCount +1; j++) {
                SharedPreferences.Editor editor3 = prefs.edit();
                editor3.putBoolean(topic + "_" + j + "_clickada", false);
                editor3.commit();
            }
        }


        minigameSpace = findViewById(R.id.espacio_minijuegos);

        minigameSpace.setVisibility(View.GONE);
        trophyImage.setVisibility(View.VISIBLE);
        trophyImage.setImageResource(R.drawable.coins_num10);


        // Restores how many tiles were already seen in an unfinished round.
        clickedCount = prefs.getInt(topic + "_numclickados", 0);


        // True when the stored count already reaches itemCount. For example, 26 seen of 26 gives
        // 26 < 27. The topic is then marked passed and the round is reset to zero without paying
        // coins.
        if (itemCount < (clickedCount + 1)) {
            SharedPreferences.Editor editor5 = prefs.edit();
            editor5.putInt(topic + "vocabulary_check", 1);
            editor5.commit();

            SharedPreferences.Editor editor_minijuegos_coins = prefs.edit();
            editor_minijuegos_coins.putInt(topic + "vocabulary_check_coins", 0);
            editor_minijuegos_coins.commit();

            SharedPreferences.Editor editor4 = prefs.edit();
            editor4.putInt(topic + "_numclickados", 0);
            editor4.commit();

            for (int j = 1; j < itemCount + 1; j++) {
                SharedPreferences.Editor editor3 = prefs.edit();
                editor3.putBoolean(topic + "_" + j + "_clickada", false);
                editor3.commit();
            }
            clickedCount = 0;
        }

        progressBar.setMax(itemCount);
        updateProgress();

        coinAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.in_out_coin);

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


        // Four columns share 95% of the screen width. A 1080 px screen gives cells of (int)(0.95 ×
        // 1080 / 4) = 256 px.
        double gridWidth= ScreenMetrics.getScreenWidth(this);
        cellSize= (int) (0.95*gridWidth/4);


        homeButton=findViewById(R.id.home);
        // Leaves for the topics list the same way goToTopics does, but without the topicsStarted
        // guard.
        homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                soundPool.release();
                inApp=false;
                Intent intentTopics = new Intent(Learn_Abc.this, Topics_new.class);
                intentTopics.putExtra("envio", "learn");
                startActivity(intentTopics);
                finish();
                overridePendingTransition(R.anim.entrada, R.anim.salida);
            }
        });



        titleView=findViewById(R.id.tv_head);

        // Same article rule as the popups, but on one line, with a space instead of a newline.
        if (showArticles) {
            String topicName = getString(getResources().getIdentifier("@string/" + topic + "0", "string", getApplicationContext().getPackageName()));
            SpannableString articleName = new SpannableString(getString(getResources().getIdentifier("@string/" + topic + "0_art", "string", getApplicationContext().getPackageName())));

            titleView.setText(articleName);
            titleView.append(" " + topicName);
        } else {
            titleView.setText(getResources().getIdentifier("@string/" + topic + "0", "string", getApplicationContext().getPackageName()));
        }

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(screenScale*0.023));
        titleView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/comic_bold.ttf"));


        headerBackground =(LinearLayout) findViewById(R.id.background_head);
        headerBackground.setBackgroundResource(R.drawable.shape_head_blue);

        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setNumColumns(4);
        gridView.setAdapter(new GridAdapter(this, cellSize,gridWidth,mainTypeface,itemCount,topic));
        {

            // Every tap plays feedback. Counting happens only while the topic's paid flag is 0 and
            // the tapped tile was not seen before.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    //Playing feedback


                    LinearLayout tile=(LinearLayout)view;

                    playTileFeedback(tile);
                    if(prefs.getInt(topic+"vocabulary_check_coins",0)==0) {
                        Integer spotId = (Integer) tile.getTag();

                        if (!prefs.getBoolean(topic + "_" + spotId + "_clickada", false)) {

                            // Counts only first taps on a tile, so repeated taps never add to the
                            // interstitial threshold.
                            clicksSinceAd++;
                            final LinearLayout ll_shape = (LinearLayout) tile.findViewById(R.id.ll_shape);
                            // Marks the tile blue at once. getView applies the same drawable from
                            // the stored flag when the view is rebuilt.
                            ll_shape.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_blue_check", "drawable", getApplicationContext().getPackageName()));


                            // The per-tile flag is written before the count, so the flag and topic
                            // + "_numclickados" stay in step after each new tile.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean(topic + "_" + spotId + "_clickada", true);
                            editor.commit();

                            {
                                clickedCount = clickedCount + 1;
                                updateProgress();


                                SharedPreferences.Editor editor4 = prefs.edit();
                                editor4.putInt(topic + "_numclickados", clickedCount);
                                editor4.commit();

                                // Reached once per round, when the last unseen tile is tapped.
                                // Both flags are written at once, so reopening the screen resets
                                // the round as shown above.
                                if (clickedCount == itemCount) {

                                    SharedPreferences.Editor editor_minijuegos_coins = prefs.edit();
                                    editor_minijuegos_coins.putInt(topic + "vocabulary_check_coins", 1);
                                    editor_minijuegos_coins.commit();

                                    SharedPreferences.Editor editor5 = prefs.edit();
                                    editor5.putInt(topic + "vocabulary_check", 1);
                                    editor5.commit();


                                    // gridLocked keeps the tap listener from turning the grid back
                                    // on. The spinner covers the wait while the interstitial
                                    // loads.
                                    gridLocked = true;
                                    allClicked = true;
                                    showSpinner();
                                    loadInterstitial();
                                    // The 1000 ms wait lets the interstitial load before coins are
                                    // paid; the nested 2000 ms wait gives the coin run time to
                                    // play before the popup opens. The coins are paid even if the
                                    // activity was paused meanwhile; the popup step is then
                                    // skipped, and onResume shows the popup through allClicked.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            rewardCoins();
                                            disableGrid();
                                            if (resumed) {

                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (resumed) {
                                                            hideSpinner();
                                                            if(prefs.getInt("banner_inline",0)==3)
                                                            {
                                                                showPopupVariant();
                                                            }
                                                            else {
                                                                showPopupWithBanner();
                                                            }
                                                        }
                                                    }
                                                }, 2000);
                                            }
                                        }
                                    }, 1000);
                                }
                            }
                        }
                    }
                }
            });
        }



        // Only two tap animations are offered. After the shuffle, one of them is used for every
        // tile on this screen.
        animationIds.add(R.anim.vibrate2);
        animationIds.add(R.anim.in_out2);
        
        Collections.shuffle(animationIds);

        shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),animationIds.get(0));

        // The grid is off for the whole animation, so only one tile animates and sounds at a time.
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Disable the grid immediately as there is already some animation happening.
                disableGrid();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Re-enables taps 100 ms after the animation ends, unless the round has finished
                // in the meantime.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!gridLocked)
                        { enableGrid();
                        }
                               }
                }, 100);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The bottom banner is built only for non-premium users. That is also the only case where
        // adContainer is assigned.
        if (!prefs.getBoolean("isPremium", false)) {
            adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
            bannerAd = new AdView(this);
            bannerAd.setAdUnitId(getString(R.string.banner_id_topics));
            adContainer.addView(bannerAd);
            AdRequest adRequest = new AdRequest.Builder().build();
            AdSize adSize = computeAdSize();
            // The frame height is set to the adaptive size's pixel height, so the layout reserves
            // room before the ad loads.
            bannerAd.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(this)));
            bannerAd.setAdSize(adSize);
            bannerAd.loadAd(adRequest);
        }

        // Needs topic and itemCount set above. It also schedules the opening clip.
        loadSounds();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the sounds also when the screen ends without one of its own exits, as
        // after home.
        soundPool.release();
    }

    /**
     * When inApp is still true, the pause came from something other than this screen's own
     * navigation, and exit_app is stored as true. Otherwise sounds are released and it is stored
     * as false. Clearing resumed stops pending delayed work.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if(!inApp)
        {
            soundPool.release();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("exit_app", false);
            editor.commit();
        }
        else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("exit_app", true);
            editor.commit();
        }
        resumed=false;
    }

    /**
     * Marks the screen active again and resets exit_app. If the round finished while paused, so
     * the delayed task skipped the popup, the popup is opened here instead, with the same
     * banner_inline choice.
     */
    @Override
    public void onResume() {
        super.onResume();
        inApp=true;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("exit_app", false);
        editor.commit();
        resumed = true;
        if(allClicked && !popupShown)
        {
            hideSpinner();
            if(prefs.getInt("banner_inline",0)==3)
            {
                showPopupVariant();
            }
            else {
                showPopupWithBanner();
            }

        }
    }

    /**
     * Adapter for the tile grid. It builds one tile per item from the mygrid layout, with its
     * picture, word, seen state and 1-based tag, all looked up by topic and position.
     */
    public class GridAdapter extends BaseAdapter
    {
        private Context context;
        private int cellSize;
        private Double screenWidth;
        private Typeface typeface;
        private LinearLayout.LayoutParams params;
        private Integer count;
        private String topic;

        public GridAdapter(Context context, int cellSize,Double pixels,Typeface typeface,Integer count,String topic) {

            this.context=context;
            this.screenWidth=pixels;
            this.cellSize=cellSize;
            this.typeface=typeface;
            this.count=count;
            this.topic=topic;

            // Each tile is cellSize wide and 1.35 times as tall. With cells of 256 px the height
            // is (int)345.6 = 345 px.
            this.params = new LinearLayout.LayoutParams(cellSize,(int) (1.35*cellSize));
        }

        @Override
        public int getCount() {
            // The item count comes from the intent's num extra. Position p shows item p + 1.
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Items are plain positions. Tile data is looked up by name in getView.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled tile views are reused when the grid supplies one.
            View grid = convertView;
            if(grid == null)
            {


                grid = new View(context);
                grid = getLayoutInflater().inflate(R.layout.mygrid, parent, false);
            }

            final LinearLayout llhijo = (LinearLayout) grid.findViewById(R.id.llhijo);
            final LinearLayout llnieto = (LinearLayout) grid.findViewById(R.id.llnieto);

            final LinearLayout ll_shape = (LinearLayout) grid.findViewById(R.id.ll_shape);
            // The grey shape is set first on every call, so a recycled view that showed a seen
            // tile does not keep its blue check.
            ll_shape.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey"+shapeStyle, "drawable", getApplicationContext().getPackageName()));
            llnieto.setLayoutParams(params);


            ImageView imageView = (ImageView) grid.findViewById(R.id.iv);
            TextView textView = (TextView) grid.findViewById(R.id.tv);

            // Drawables and strings for position p are named topic plus p + 1, for example
            // position 0 uses topic + "1".
            imageView.setImageResource(getResources().getIdentifier("@drawable/" + topic+(position + 1), "drawable", getApplicationContext().getPackageName()));


            if(prefs.getBoolean(topic+"_"+(position+1)+"_clickada",false))
            {
                ll_shape.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_blue_check", "drawable", getApplicationContext().getPackageName()));
            }

            if(showArticles) {
                String topicName = getString(getResources().getIdentifier("@string/" + topic+(position + 1), "string", getApplicationContext().getPackageName()));
                SpannableString articleName = new SpannableString(getString(getResources().getIdentifier("@string/" + topic + (position + 1) + "_art", "string", getApplicationContext().getPackageName())));


                // Only the article is drawn in grey. The span covers exactly its length, and the
                // name appended after it keeps the default color.
                articleName.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, articleName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                textView.setText(articleName);
                textView.append("\n" + topicName);
            }
            else {
                textView.setText(getResources().getIdentifier("@string/" + topic+(position + 1), "string", getApplicationContext().getPackageName()));
            }


            // Stores the 1-based tile number. The click handler reads it to find the tile's
            // preference key and clip.
            llhijo.setTag(position+1);

            textView.setTypeface(typeface);

            // TextSizer computes the size in pixels from the screen width, the text view and the
            // article setting.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizer.scaleForText(screenWidth,textView,"Learn",showArticles));


            return grid;

        }
    }
}
