/*
 * Runs a vocabulary lesson for one topic: a grid of picture cards, each playing its word's sound
 * when tapped, with progress saved in shared preferences so that tapping every card once marks the
 * topic's vocabulary as done and pays ten coins. onCreate reads the topic and item count from the
 * intent, restores or resets the saved tap flags, and builds the grid, banner and sound pool. The
 * grid click listener records new taps and, on the last one, starts a timed chain of coin reward,
 * loading spinner and an end-of-lesson popup. The popup reads the topic's star levels from the
 * Statistics table and lets the child pick what comes next; its dismissal goes through
 * onPopupDismissed, which may first show an interstitial ad before launchNextScreen or
 * exitToTopics finishes the activity. The resumed and exitFlag fields, set in onResume and
 * onPause, gate delayed callbacks and record in preferences whether the screen was left by one of
 * its own exits.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

/**
 * Every shared-preference key this activity reads or writes for progress is prefixed with the
 * topic string, so forms such as topic+"_3_clickada" keep separate progress for each topic.
 */
public class Learn extends Activity {
    
	/**
	 * Topic key from the intent's "type" extra; it prefixes preference keys and builds resource
	 * names, such as drawable topic+"0" for the topic icon and topic+i for item i.
	 */
	private String topic;
	private ImageView loadingCircle;
    private ImageView minigameSpace;
	private Animation loadingAnimation;
	/**
	 * Set once exitToTopics starts the topics screen, so a later call does not start it a second
	 * time.
	 */
	private boolean navigated;
	private TextView loadingText;
	private GridView gridView;

    private ProgressBar progressBar;
	/**
	 * Coin total shown in the header; loaded from "num_monedas" and raised by one at each
	 * awardCoin step.
	 */
	private int coinCount;
    private TextView expText;
    private TextView coinText;
	
	private FrameLayout adContainer;
	private AdView bannerAd;
	
    private LinearLayout headBackground;
    private int coinSoundId;
    private int starSoundId;

	private Animation shakeAnimation;
	/**
	 * Holds the two shake animations; they are shuffled once in onCreate, so each visit uses one
	 * picked at random for every tap.
	 */
	private ArrayList<Integer> animIds = new ArrayList<Integer>();
	/**
	 * Suffix read from the "shape" preference and appended to "shape_square_grey" to pick the card
	 * background drawable.
	 */
	private String shape;
    private Typeface typeface;
   	private Typeface titleTypeface;
   	private TextView headText;
   	private double screenScale;
   	private double diagonalInches;
   	private Animation coinAnimation;
    /**
     * From the "mostrar_articulos" preference, default true; when set, titles and cards also show
     * the article string, the resource whose name ends in "_art".
     */
    private boolean showArticles;
    private LinearLayout loadingScreen;
    /**
     * Cards of this topic already tapped, persisted as topic+"_numclickados"; it carries over
     * between visits until the round completes.
     */
    private Integer clickedCount;
   	
   	/**
   	 * Interstitial loaded when the last card is tapped; null until it loads, after a failed load,
   	 * and once it has been shown.
   	 */
   	private AdLoader interstitialAd;
   	
  //***VARIABLES ELECCION MINIJUEGOS****    
  	
   	private boolean minigameChosen;
    /**
     * Action picked in the popup and matched with contains() in launchNextScreen; it stays empty
     * when the popup is closed without a choice.
     */
    private String selectedAction = "";
   	/**
   	 * Analytics name for the exam, set from the topic's star level when a popup is built, such as
   	 * "exam_2star"; it is logged if the exam is chosen.
   	 */
   	private String examType = "";
   	/**
   	 * Set by either popup when star3 is 1 or 2; passed to the exam as its "diamond" extra.
   	 */
   	private boolean hasDiamond;
   	
   	/**
   	 * New cards tapped in this visit only; it is not persisted and is compared with 2 in
   	 * onPopupDismissed.
   	 */
   	private int clickCount;
   	/**
   	 * Number of items in the topic, parsed from the "num" string extra; cards are numbered 1 to
   	 * itemCount.
   	 */
   	private int itemCount;
    
    private ImageView homeButton;
   	
  	/**
  	 * Called right after an interstitial is shown, so the lesson stays covered until the ad's
  	 * callback leaves this screen.
  	 */
  	private void showLoadingScreen()
    {
        loadingScreen.setVisibility(LinearLayout.VISIBLE);
    }
    
  	/**
  	 * Leaves to the topics list with the "envio" extra set to "learn". The sound pool is released
  	 * and exitFlag cleared first, so onPause treats the pause as in-app navigation. finish() runs
  	 * even when navigated was already set.
  	 */
  	private void exitToTopics(){
		
		 soundPool.release();
 	     exitFlag = false;
  	     Intent i = new Intent(Learn.this, Topics_new.class);
		 i.putExtra("envio", "learn");
		 if(!navigated)
		 {
			startActivity(i);
		 	navigated = true;
		 }
		 finish();
		 overridePendingTransition(R.anim.entrada, R.anim.salida);
		
	}
    
    /**
     * Pays one coin step and reschedules itself every 150 ms until coinsLeft reaches 0. Starting
     * from 10, the trophy image steps from coins_num9 down to coins_num0 and the header count
     * rises by 10 over about 1.35 s, which is nine 150 ms gaps. If the activity is paused, resumed
     * is false and the remaining steps are dropped.
     */
    private void awardCoin() {
    	
    	playCoinSound();
		coinsLeft = coinsLeft-1;
		// Builds the drawable name from the remaining count, so drawables named coins_num0 through
		// coins_num9 are needed for these steps.
		trophyImage.setImageResource(getResources().getIdentifier("@drawable/"+"coins_num"+coinsLeft, "drawable", getApplicationContext().getPackageName()));
    	coinText.setText(String.valueOf(++coinCount));
    	
    	if(coinsLeft>0)
		{
			new Handler().postDelayed(new Runnable() {

 				@Override
 				public void run() {
 					if(resumed)
 					{
 						awardCoin();
 					}

 				}


 				}, 150);
		}
    }
    
    
    /**
     * Coin steps still to animate in awardCoin; it starts at 10 to match the 10 coins that
     * rewardCoins adds.
     */
    private int coinsLeft = 10;
	/**
	 * Set when the last card is tapped; it keeps the shake animation's end handler from enabling
	 * the grid again.
	 */
	private boolean lessonComplete = false;
	/**
	 * Marks that the round was completed in this visit; onResume uses it to reopen the popup if
	 * the timed chain skipped it while the screen was paused.
	 */
	public boolean allClicked = false;
    /**
     * Guards both popups; it is set and never cleared, so only one popup is built per activity
     * instance.
     */
    public boolean popupShown = false;
    /**
     * Clearing both flags makes the grid ignore taps while a card animates and after the round
     * ends.
     */
    private void disableGrid() {
        gridView.setEnabled(false);
        gridView.setClickable(false);
    }
	/**
	 * True between onResume and onPause; delayed runnables check it so they do nothing on a paused
	 * screen. It is null before the first onResume.
	 */
	private Boolean resumed;
	private void enableGrid() {
        gridView.setEnabled(true);
        gridView.setClickable(true);
    }
    
    /**
     * Logs a "minijuegos" analytics event whose "name" parameter says which activity was started.
     */
    private void logMinigameEvent(String eventName) {
        Bundle bundle = new Bundle();
        bundle.putString("name", eventName);
        analytics.logEvent("minijuegos", bundle);
    }

    /**
     * Anchored adaptive banner size for the screen width in dp. For example, 1080 px at density
     * 2.625 gives 411 dp, because the cast truncates 411.4.
     */
    private AdSize computeAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    /**
     * Builds and shows the end-of-lesson popup with one button per activity. It shows vocabulary
     * as just completed, marks the listening, reading, memory and writing games as passed from
     * their per-topic check preferences, and sets the exam button and star icon from the topic's
     * Statistics row. Each button stores its choice before dismissing. Any dismissal, from a
     * button, the close icon or a touch outside, runs the listener that moves on to the next
     * screen.
     */
    private void showPopupTwo() {
        if (popupShown) {
            return;
        }
        popupShown = true;

        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView;
        // A "banner_inline" value of 2 picks the layout variant that holds an inline banner.
        if(prefs.getInt("banner_inline", 0)==2) {
             popupView = inflater.inflate(R.layout.popup_select_new2_banner, null);
        }
        else
        {
            popupView = inflater.inflate(R.layout.popup_select_new2, null);
        }
        final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The backdrop drawable, together with outside-touchable, lets a tap outside the popup
        // dismiss it.
        popup.setBackgroundDrawable(new ColorDrawable(0x9F000000));
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(R.style.Animation_Popup);
        if(prefs.getInt("banner_inline", 0)==2)
        {
            FrameLayout frameLayout = popupView.findViewById(R.id.ad_view_container_bannerinline);
            TextView this_ad_text = popupView.findViewById(R.id.tv_this_ad_help_us);
            // Premium users keep the layout, but its ad frame and the note under it are hidden.
            if (prefs.getBoolean("isPremium",false))
            {
                frameLayout.setVisibility(View.INVISIBLE);
                this_ad_text.setVisibility(View.INVISIBLE);
            }
            else {
                // The main banner is hidden so that only the popup's inline banner is visible.
                adContainer.setVisibility(View.INVISIBLE);
                // The 500 ms delay lets the popup lay out first; before layout the frame reports a
                // width and height of 0, which would leave the banner with no size.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (resumed) {

                            float density = Learn.this.getResources().getDisplayMetrics().density;
                            float width_dp = frameLayout.getWidth();
                            float height_dp = frameLayout.getHeight();
                            // Converts pixels to dp for the inline size. For example, a 1000 × 600
                            // px frame at density 2.5 gives 400 × 240 dp.
                            width_dp = width_dp / density;
                            height_dp = height_dp / density;
                            AdSize adSize = AdSize.getInlineAdaptiveBannerAdSize((int) width_dp, (int) height_dp);

                            AdView adView = new AdView(Learn.this);
                            adView.setAdUnitId("YOUR_INLINE_BANNER_AD_UNIT_ID");
                            adView.setAdSize(adSize);

                            AdRequest request = new AdRequest.Builder().build();

                            adView.loadAd(request);
                            frameLayout.addView(adView);


                        }
                    }

                }, 500);

                // Text is sized as a fraction of the diagonal; for example, 0.014 × 2000 px gives
                // 28 px.
                this_ad_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale*0.014));
            }
        }


        // Opens the database once for each popup; all three cursors filter Statistics by topic and
        // are closed, with the database, before the popup is shown.
        final SQLiteOpenHelper dbh = new GameDatabaseHelper(this, "db_LearnItalian", null, 2);
        final SQLiteDatabase db = dbh.getWritableDatabase();
        final Cursor estrellas1 = db.rawQuery("SELECT star1 FROM Statistics"+" WHERE topic=? ", new String[]{topic});
        final Cursor estrellas2 = db.rawQuery("SELECT star2 FROM Statistics"+" WHERE topic=? ", new String[]{topic});
        final Cursor estrellas3 = db.rawQuery("SELECT star3 FROM Statistics"+" WHERE topic=? ", new String[]{topic});

        ImageView icono_topic = (ImageView) popupView.findViewById(R.id.iv_topic_select);
        // The topic icon and title use item number 0 of the topic's resources.
        icono_topic.setImageResource(getResources().getIdentifier("@drawable/"+topic+"0", "drawable", getApplicationContext().getPackageName()));
        TextView titulo_topic = (TextView) popupView.findViewById(R.id.tv_topic_select);
        titulo_topic.setTypeface(titleTypeface);
        // The title is smaller in the inline-banner layout: 0.019 of the diagonal instead of
        // 0.023, about 30 px instead of 37 px on a 1600 px diagonal.
        if(prefs.getInt("banner_inline", 0)==2){titulo_topic.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale*0.019));}
        else{titulo_topic.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale*0.023));}




        // With articles shown, the title has the article on its first line and the word on the
        // second.
        if(showArticles)
        {
            String topicName = getString(getResources().getIdentifier("@string/"+topic+"0", "string", getApplicationContext().getPackageName()));
            SpannableString articleName = new SpannableString(getString(getResources().getIdentifier("@string/"+topic+"0"+"_art", "string", getApplicationContext().getPackageName())));
            titulo_topic.setText(articleName);
            titulo_topic.append("\n"+topicName);
        }
        else{
            titulo_topic.setText(getResources().getIdentifier("@string/"+topic+"0", "string", getApplicationContext().getPackageName()));
        }
        ImageView icono_estrellaclicks = (ImageView) popupView.findViewById(R.id.iv_topic_stars_popup);

        ImageView icono_diamondestrellas1 = (ImageView) popupView.findViewById(R.id.iv_topic_diamond_popup);
        FrameLayout totalSquare = popupView.findViewById(R.id.frame_shape_square_topic);
        totalSquare.setBackgroundResource(R.drawable.shape_square_grey_2);
        final ImageView learnCheck = popupView.findViewById(R.id.learn);
        final ImageView listeningCheck = popupView.findViewById(R.id.listening);
        final ImageView readingCheck = popupView.findViewById(R.id.reading);
        final ImageView memoryCheck = popupView.findViewById(R.id.memory);
        final ImageView writingCheck = popupView.findViewById(R.id.writing);
        final ImageView examCheck = popupView.findViewById(R.id.exam_lineal);
        final ImageView starsCheck = popupView.findViewById(R.id.stars);
        // Each minigame keeps its own pass flag per topic; a value of 1 swaps in the checked
        // image.
        if (prefs.getInt(topic+"listening_check", 0) == 1){
            listeningCheck.setImageResource(R.drawable.popup_minigames_new2_listening_check);
        }
        if (prefs.getInt(topic+"reading_check", 0) == 1){
            readingCheck.setImageResource(R.drawable.popup_minigames_new2_reading_check);
        }
        if (prefs.getInt(topic+"memory_check", 0) == 1){
            memoryCheck.setImageResource(R.drawable.popup_minigames_new2_memory_check);
        }
        if (prefs.getInt(topic+"writing_check", 0) == 1){
            writingCheck.setImageResource(R.drawable.popup_minigames_new2_writing_check);
        }

        // Marks the vocabulary step as done: one second after the popup opens, and only if the
        // screen is still resumed, the vocabulary button animates. On the animation's first frame
        // it changes to the checked image and plays the star sound.
        final Animation animIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_minigame_conseguido);
        animIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                learnCheck.setImageResource(R.drawable.popup_minigames_new2_vocabulary_check);
                playStarSound();

            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation)
            {

            }
        });

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if(resumed)
                {
                    learnCheck.startAnimation(animIn);
                }


            }


        }, 1000);



        // Moves the cursors to their row; star1 is moved only when star3 and star2 both have a
        // row. The checks below read star3 first, so the highest level reached wins.
        if(estrellas3.moveToFirst() && estrellas2.moveToFirst()) {
            estrellas1.moveToFirst();
        }
        // Star levels: star3 of 2 gives four stars and a full diamond, star3 of 1 gives three
        // stars and a grey diamond, star2 of 1 gives two stars, star1 of 1 gives one star, and
        // anything else gives none. For example, star1 1, star2 1 and star3 0 show two stars and
        // name the exam "exam_2star".
        if(estrellas3.getInt(0)==2)
        {
            hasDiamond=true;
            icono_estrellaclicks.setImageResource(R.drawable.topic_4star);
            icono_diamondestrellas1.setImageResource(R.drawable.topic_diamond);
            examCheck.setImageResource(R.drawable.popup_minigames_new2_diamond_check);
            // The three-star exam button appears only once star3 is at least 1.
            starsCheck.setVisibility(View.VISIBLE);
            examType = "exam_diamond_2";
        }
        else if(estrellas3.getInt(0)==1)
        {
            hasDiamond=true;
            icono_estrellaclicks.setImageResource(R.drawable.topic_3star);
            icono_diamondestrellas1.setImageResource(R.drawable.topic_diamond_grey);
            examCheck.setImageResource(R.drawable.popup_minigames_new2_diamond);
            starsCheck.setVisibility(View.VISIBLE);
            examType = "exam_diamond";
        }
        else
        if(estrellas2.getInt(0)==1)
        {
            icono_estrellaclicks.setImageResource(R.drawable.topic_2star);
            examCheck.setImageResource(R.drawable.popup_minigames_new2_exam);
            examType = "exam_2star";

        }
        else
        if(estrellas1.getInt(0)==1)
        {
            icono_estrellaclicks.setImageResource(R.drawable.topic_1star);
            examCheck.setImageResource(R.drawable.popup_minigames_new2_exam);
            examType = "exam_1star";
        }
        else
        {
            icono_estrellaclicks.setImageResource(R.drawable.topic_0star);
            examCheck.setImageResource(R.drawable.popup_minigames_new2_exam);
            examType = "exam";
        }

        // Cursors and database are closed before any listener is set; the listeners use only
        // values already copied into fields and views.
        estrellas1.close();
        estrellas2.close();
        estrellas3.close();
        db.close();
        dbh.close();

            // Each activity button sets minigameChosen and its selectedAction before dismissing,
            // so the dismiss path starts that activity instead of returning to the topics list.
            starsCheck.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v) {
                    minigameChosen = true;
                    selectedAction = "3stars";
                    popup.dismiss();

                }
            });


            learnCheck.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v) {
                    minigameChosen = true;
                    selectedAction = "learn";
                    popup.dismiss();

                }
            });
            listeningCheck.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                minigameChosen = true;
                selectedAction = "listening";
                popup.dismiss();

            }
        });

        readingCheck.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v) {
                minigameChosen = true;
                selectedAction = "reading";
                popup.dismiss();


            }
        });

        memoryCheck.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                minigameChosen = true;
                selectedAction = "memory";
                popup.dismiss();

            }
        });


        writingCheck.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                minigameChosen = true;
                selectedAction = "writing";
                popup.dismiss();

            }
        });








        examCheck.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                minigameChosen = true;
                selectedAction = "exam_lineal";
                popup.dismiss();

            }
        });
        // Closing leaves minigameChosen false, so the dismiss path returns to the topics list.
        ImageView closePopup = (ImageView) popupView.findViewById(R.id.close);
        closePopup.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){popup.dismiss();}});

        // onPopupDismissed runs first and either starts the interstitial or leaves at once. The
        // callback set afterwards on a still-loaded ad makes the ad's closing, or its failure to
        // show, continue to the chosen activity or to the topics list.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onPopupDismissed();
                if(interstitialAd!=null) {
                    interstitialAd.setCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            if(!minigameChosen)
                            {
                                exitToTopics();
                            }
                            else
                            {
                                launchNextScreen();
                            }

                        }
                        @Override
                        public void onAdShowedFullScreenContent() {

                            // The ad is used once; clearing the field makes later checks of
                            // interstitialAd see no ad.
                            interstitialAd = null;

                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError e) {
                            // An ad that cannot show leaves the child to go on as after one.
                            onAdDismissedFullScreenContent();
                        }
                    });

                }
            }
        });
        // Shows the popup centred over the whole window.
        popup.showAtLocation(popupView, Gravity.CENTER, 0,0);



    }
    /**
     * Builds the single-activity variant of the end-of-lesson popup, used when "banner_inline" is
     * 3. It always has the inline banner frame and shows only the vocabulary check and the star
     * icon, with no activity buttons. minigameChosen therefore stays false, and every dismissal
     * ends in exitToTopics, either directly or after the interstitial. Star levels are read as in
     * showPopupTwo to set examType and hasDiamond.
     */
    private void showPopupThree() {
        if (popupShown) {
            return;
        }
        popupShown = true;

        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_select_new3_banner, null);
        final PopupWindow window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(new ColorDrawable(0x9F000000));
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setAnimationStyle(R.style.Animation_Popup);

        final FrameLayout frameLayout = popupView.findViewById(R.id.ad_view_container_bannerinline);
        final TextView this_ad_text = popupView.findViewById(R.id.tv_this_ad_help_us);
        if(prefs.getBoolean("isPremium",false))
        {
            frameLayout.setVisibility(View.INVISIBLE);
            this_ad_text.setVisibility(View.INVISIBLE);
        }
        else
        {
            adContainer.setVisibility(View.INVISIBLE);
            // Uses the same delayed inline-banner sizing as showPopupTwo, waiting 500 ms for the
            // frame to lay out.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if(resumed)
                    {

                        float density = Learn.this.getResources().getDisplayMetrics().density;
                        float width_dp = frameLayout.getWidth();
                        float height_dp = frameLayout.getHeight();
                        width_dp = width_dp/density;
                        height_dp = height_dp/density;
                        AdSize adSize = AdSize.getInlineAdaptiveBannerAdSize((int)width_dp, (int)height_dp);

                        AdView adView = new AdView(Learn.this);
                        adView.setAdUnitId("YOUR_INLINE_BANNER_AD_UNIT_ID");
                        adView.setAdSize(adSize);

                        AdRequest request = new AdRequest.Builder().build();

                        adView.loadAd(request);
                        frameLayout.addView(adView);


                    }
                }

            }, 500);

            // The ad note here uses 0.023 of the diagonal, larger than the 0.014 used in
            // showPopupTwo.
            this_ad_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale*0.023));
        }


        final SQLiteOpenHelper dbh = new GameDatabaseHelper(this, "db_LearnItalian", null, 2);
        final SQLiteDatabase db = dbh.getWritableDatabase();
        final Cursor estrellas1 = db.rawQuery("SELECT star1 FROM Statistics"+" WHERE topic=? ", new String[]{topic});
        final Cursor estrellas2 = db.rawQuery("SELECT star2 FROM Statistics"+" WHERE topic=? ", new String[]{topic});
        final Cursor estrellas3 = db.rawQuery("SELECT star3 FROM Statistics"+" WHERE topic=? ", new String[]{topic});

        ImageView icono_topic = (ImageView) popupView.findViewById(R.id.iv_topic_select);
        icono_topic.setImageResource(getResources().getIdentifier("@drawable/"+topic+"0", "drawable", getApplicationContext().getPackageName()));
        TextView titulo_topic = (TextView) popupView.findViewById(R.id.tv_topic_select);
        titulo_topic.setTypeface(titleTypeface);
        titulo_topic.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale*0.023));
        if(showArticles)
        {
            String topicName = getString(getResources().getIdentifier("@string/"+topic+"0", "string", getApplicationContext().getPackageName()));
            SpannableString articleName = new SpannableString(getString(getResources().getIdentifier("@string/"+topic+"0"+"_art", "string", getApplicationContext().getPackageName())));
            titulo_topic.setText(articleName);
            titulo_topic.append("\n"+topicName);
        }
        else{
            titulo_topic.setText(getResources().getIdentifier("@string/"+topic+"0", "string", getApplicationContext().getPackageName()));
        }
        final ImageView typeCheck = popupView.findViewById(R.id.iv_type_minigame);
        typeCheck.setImageResource(R.drawable.popup_minigames_new2_vocabulary);
        final Animation animIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_minigame_conseguido);
        animIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                typeCheck.setImageResource(R.drawable.popup_minigames_new2_vocabulary_check);
                playStarSound();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation)
            {

            }
        });


        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if(resumed)
                {
                    typeCheck.startAnimation(animIn);
                }


            }


        }, 1000);
        ImageView icono_estrellaclicks = (ImageView) popupView.findViewById(R.id.iv_topic_stars_popup);
        ImageView icono_diamondestrellas1 = (ImageView) popupView.findViewById(R.id.iv_topic_diamond_popup);
        FrameLayout cuadrado_total = popupView.findViewById(R.id.frame_shape_square_topic);
        cuadrado_total.setBackgroundResource(R.drawable.shape_square_grey_2);


        // Applies the same star-level rules as showPopupTwo, without the exam and three-star
        // buttons.
        if(estrellas3.moveToFirst() && estrellas2.moveToFirst()) {
            estrellas1.moveToFirst();
        }
        if(estrellas3.getInt(0)==2)
        {
            hasDiamond=true;
            icono_estrellaclicks.setImageResource(R.drawable.topic_4star);
            icono_diamondestrellas1.setImageResource(R.drawable.topic_diamond);
            examType = "exam_diamond_2";
        }
        else if(estrellas3.getInt(0)==1)
        {
            hasDiamond=true;
            icono_estrellaclicks.setImageResource(R.drawable.topic_3star);
            icono_diamondestrellas1.setImageResource(R.drawable.topic_diamond_grey);
            examType = "exam_diamond";
        }
        else
        if(estrellas2.getInt(0)==1)
        {
            icono_estrellaclicks.setImageResource(R.drawable.topic_2star);
            examType = "exam_2star";

        }
        else
        if(estrellas1.getInt(0)==1)
        {
            icono_estrellaclicks.setImageResource(R.drawable.topic_1star);
            examType = "exam_1star";
        }
        else
        {
            icono_estrellaclicks.setImageResource(R.drawable.topic_0star);
            examType = "exam";
        }

        estrellas1.close();
        estrellas2.close();
        estrellas3.close();
        db.close();
        dbh.close();

        ImageView closePopup = (ImageView) popupView.findViewById(R.id.close);
        closePopup.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){window.dismiss();}});

        // Uses the same dismiss handling as showPopupTwo; with minigameChosen false, both the
        // direct path and the ad callback lead to the topics list.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onPopupDismissed();
                if(interstitialAd!=null) {
                    interstitialAd.setCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            if(!minigameChosen)
                            {
                                exitToTopics();
                            }
                            else
                            {
                                launchNextScreen();
                            }

                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            interstitialAd = null;

                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            onAdDismissedFullScreenContent();
                        }
                    });

                }
            }
        });
        window.showAtLocation(popupView, Gravity.CENTER, 0,0);

    }
    
    private ImageView coinImage;
	private ImageView trophyImage;
    private int columnWidth;
    /**
     * The "MisPreferencias" preferences, opened in onCreate before anything reads them; progress,
     * coin and setting keys all live here.
     */
    private SharedPreferences prefs;
    
	/**
	 * Adapter for the card grid. Position p shows item p+1, so the topic's items 1 to itemCount
	 * fill positions 0 to itemCount-1. It reads the activity's preferences, shape, showArticles
	 * and diagonalInches directly.
	 */
	public class GridAdapter extends BaseAdapter
	{

	            private Context context;
	            private int columnWidth;
	            private Typeface typeface;
	            private LinearLayout.LayoutParams params;
	            private Integer count;
	            private String topic;
	            private Double screenWidth;
	 
	            /**
	             * Fixes one card size for every cell: width columnWidth, and height 1.1 times that
	             * with two columns or on screens over 7 inches, otherwise 1.25 times. For example,
	             * a width of 342 px gives a height of 376 or 427 px.
	             */
	            public GridAdapter(Context context, int columnWidth, Double screenWidthPixels,Typeface type, Integer cantidad, String tema)
	            {
	                                this.context = context;
	                                 this.screenWidth = screenWidthPixels;
	                                this.columnWidth = columnWidth;
	                                typeface = type;
	                                count = cantidad;
	                                topic = tema;
	                                if(prefs.getInt("num_columnas_learn", 3)==2)
                                    {
                                        params = new LinearLayout.LayoutParams(columnWidth, (int)(columnWidth*1.1));
                                    }
	                                else {
	                                      if(diagonalInches>7)
                                    {
                                        params = new LinearLayout.LayoutParams(columnWidth, (int)(columnWidth*1.1));
                                    }
                                        else {
                                            params = new LinearLayout.LayoutParams(columnWidth, (int)(columnWidth*1.25));
                                        }
	                                }
	            }
	 
	            @Override
	            public int getCount() {
	 
	                                // One cell per item; getItem and getItemId just return the
	                                // position.
	                                return count;
	            }
	 
	            @Override
	            public Object getItem(int position) {
	 
	                                return position;
	            }
	 
	            @Override
	            public long getItemId(int position) {
                    return position;
	 
	            }//getItemId
	 
	            @Override
	            public View getView(final int position, View convertView, ViewGroup parent) {
	                                View grid = convertView;
	                                
	                               
	                                int i = position+1;
	                                
	                                if(convertView == null)
	                                {
	                                                grid = new View(context);
	                                                grid = getLayoutInflater().inflate(R.layout.mygrid, parent, false);
	                                }
	                                final LinearLayout ll = (LinearLayout) grid.findViewById(R.id.llhijo);
	                                LinearLayout ll_nieto = (LinearLayout) grid.findViewById(R.id.llnieto);
	                                LinearLayout ll_shape = (LinearLayout) grid.findViewById(R.id.ll_shape);
	                                // Every cell starts grey and is switched to the blue check
	                                // below only if its item was tapped, which also resets
	                                // recycled cells.
	                                ll_shape.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey"+shape, "drawable", getApplicationContext().getPackageName()));


	                                

	                                
	                                ll_nieto.setLayoutParams(params);

									final ImageView imageView = (ImageView)grid.findViewById(R.id.iv);

									imageView.setImageResource(getResources().getIdentifier("@drawable/"+topic+i, "drawable", getApplicationContext().getPackageName()));

	                    // Uses the activity's topic in the key, the same value as the adapter's
	                    // topic, so it matches the key the click listener writes.
	                    if (prefs.getBoolean(Learn.this.topic + "_" + i + "_clickada", false))

	                    {

	                        ll_shape.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_blue_check", "drawable", getApplicationContext().getPackageName()));

	                    }


	                    	                                final TextView tv = (TextView) grid.findViewById(R.id.tv);
	                                if(showArticles)
	                                {
	                                    String topicName = getString(getResources().getIdentifier("@string/"+topic+i, "string", getApplicationContext().getPackageName()));
	                                    SpannableString articleName = new SpannableString(getString(getResources().getIdentifier("@string/"+topic+i+"_art", "string", getApplicationContext().getPackageName())));
	                                    // Gives the article its own colour so the word on the next
	                                    // line stands out.
	                                    articleName.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, articleName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	     	                                  tv.setText(articleName);
	     	                                   tv.append("\n"+topicName);
	                                }
	                                else{
	                                	tv.setText(getResources().getIdentifier("@string/"+topic+i, "string", getApplicationContext().getPackageName()));
	                                }

	                               // The tag holds the 1-based item number; the click listener
	                               // reads it for the preference key, and playItemAnimation reads
	                               // it as the sound index.
	                               ll.setTag(i);
	                                tv.setTypeface(typeface);
                                    if(prefs.getInt("num_columnas_learn", 3)==2)
                                    {
                                        // Two columns size the text from the screen diagonal;
                                        // the default path sizes it from the screen width.
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizer.scaleForText(Learn.this.screenScale, tv, "Minigame_1_fragment", showArticles));
                                    }
                                    else {
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizer.scaleForText(screenWidth, tv, "Learn", showArticles));
                                    }
	                                return grid;
	 
	                                
	            }
				         
	 
	}
    
    
    
	
	
	/**
	 * Sample ids returned by SoundPool.load; index i holds raw resource topic+i, so an item's tag
	 * indexes its sound directly.
	 */
	int soundIds[];
    SoundPool soundPool;


    /**
     * Creates a pool of at most 5 simultaneous streams and loads the topic sound, every item sound
     * and the coin and star effects, then schedules the topic sound. On Lollipop and later the
     * pool is built with game-usage attributes; earlier versions use the older constructor on the
     * music stream, the stream whose volume onCreate binds to the volume keys.
     */
    private void initSounds() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            AudioAttributes audioAttrib = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .build();
            SoundPool.Builder builder= new SoundPool.Builder();
            builder.setAudioAttributes(audioAttrib).setMaxStreams(5);

            this.soundPool = builder.build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }

		// Needs itemCount+1 slots, one for the topic and one per item; for example, 12 items load
		// 13 sounds.
		soundIds = new int[itemCount+1];
		for(int i=0; i<itemCount+1; i++)
		{
			// index 0 is the topic's own sound, the items start at 1
			soundIds[i] =soundPool.load(this, getResources().getIdentifier("@raw/"+topic+i, "raw", getApplicationContext().getPackageName()), 0);
		}
		coinSoundId = soundPool.load(this, R.raw.sound_coin, 0);
		starSoundId = soundPool.load(this, R.raw.star_sound, 0);
	  playStartSound();
	 }

	
	private void hideLoadingCircle()
	{
		loadingCircle.setVisibility(View.INVISIBLE);
		loadingCircle.clearAnimation();
	}
	private void showLoadingCircle()
    {
    	loadingCircle.setVisibility(View.VISIBLE);
        loadingCircle.startAnimation(loadingAnimation);
    }
    /**
     * Shows progress as a bar and as text, such as "7/12" after 7 of 12 cards; onCreate sets the
     * bar's maximum to itemCount before the first call.
     */
    private void updateProgress() {
        progressBar.setProgress(clickedCount);
        expText.setText(clickedCount + "/" + itemCount);
    }
	
	/**
	 * Starts the activity chosen in the popup and finishes this one. Every target gets the topic
	 * as "type" and itemCount as a string "num", the form onCreate parses back. Branches are tried
	 * in order with contains() on selectedAction, and each clears exitFlag before starting, so
	 * onPause treats the pause as in-app navigation.
	 */
	private void launchNextScreen() {
	    soundPool.release();

	    Intent i;

	    Intent i_minigame = new Intent(this, Minigames.class);
	    Intent i_minigame_2 = new Intent(this, Minigame_2.class);
	    Intent e = new Intent(this, Exam.class);


	    // Repeating the vocabulary lesson opens a dedicated screen for the letter, number, weekday
	    // and month topics, and this class for every other topic.
	    if (topic.equals("letter_")) {
	        i = new Intent(this, Learn_Abc.class);
	    } else if (topic.equals("numero")) {
	        i = new Intent(this, Learn_Numbers.class);
	    } else if (topic.equals("daysweek")) {
	        i = new Intent(this, Learn_Daysweek.class);
	    } else if (topic.equals("month")) {
	        i = new Intent(this, Learn_Months.class);
	    } else {
	        i = new Intent(this, Learn.class);
	    }
	    i.putExtra("type", topic);
	    i.putExtra("num", String.valueOf(itemCount));

	    i_minigame.putExtra("type", topic);
	    i_minigame_2.putExtra("type", topic);//type es la variable con que se recoge el topic en minigames
	    e.putExtra("type", topic);

	    i_minigame.putExtra("num", String.valueOf(itemCount));
	    i_minigame_2.putExtra("num", String.valueOf(itemCount));
	    e.putExtra("num", String.valueOf(itemCount));
	    // The diamond extra is true only for a topic whose star3 is 1 or 2.
	    e.putExtra("diamond", false);
	    if(hasDiamond)
        {
            e.putExtra("diamond", true);
        }
//THREE STARS****************************************************
        if(selectedAction.contains("3stars")) {
            // The three-star exam uses its own intent, with diamond false and the "3stars" flag
            // set.
            Intent e3 = new Intent(this, Exam.class);
            e3.putExtra("type", topic);
            e3.putExtra("num", String.valueOf(itemCount));
            e3.putExtra("diamond", false);
            e3.putExtra("3stars", true);

            exitFlag = false;
            startActivity(e3);
            logMinigameEvent("exam_3star");
            finish();
        }

	    else if(selectedAction.contains("learn"))
	    {

	        {
	            exitFlag = false;
	            logMinigameEvent("learn");
	            startActivity(i);
	            finish();
	        }
	    }

	   else if(selectedAction.contains("listening"))

	    {

	        {
	            exitFlag = false;


	            // Listening, memory and writing all start the Minigames screen and differ only in
	            // the "minigame" extra: 1, 4 or 5.
	            i_minigame.putExtra("minigame", "1");

	            startActivity(i_minigame);
	            logMinigameEvent("minijuego1");
	            finish();
	        }
	    }
	    else if(selectedAction.contains("reading"))
	    {

	        {
	            exitFlag = false;
	            logMinigameEvent("minijuego2");
	            startActivity(i_minigame_2);
	            finish();
	        }
	    }
	    else if(selectedAction.contains("memory"))
	    {

	        {
	            exitFlag = false;
	            i_minigame.putExtra("minigame", "4");
	            logMinigameEvent("minijuego4");
	            startActivity(i_minigame);
	            finish();
	        }
	    }
	    else if(selectedAction.contains("writing"))
	    {

	        {
	            exitFlag = false;
	            i_minigame.putExtra("minigame", "5");
	            logMinigameEvent("minijuego5");
	            startActivity(i_minigame);
	            finish();
	        }
	    }
	    else if(selectedAction.contains("exam_lineal"))
	    {

	        {
	            exitFlag = false;

	            // Logs the exam under examType, so the event name carries the star level, such as
	            // "exam_1star".
	            logMinigameEvent(examType);
	            startActivity(e);
	            finish();
	        }
	    }
	    // Applies the screen transition after whichever branch ran.
	    overridePendingTransition(R.anim.entrada, R.anim.salida);

	}


	/**
	 * Plays the tapped card's animation now and its word 200 ms later, using the tag as the index
	 * into soundIds; the animation's listener disables the grid while it runs.
	 */
	private void playItemAnimation(final LinearLayout lnr) {
        lnr.startAnimation(shakeAnimation);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

              soundPool.play(soundIds[(int)lnr.getTag()], 1, 1, 1, 0, 1);
            }


        }, 200);


    }
    /**
     * Plays the topic's own sound one second after loading starts; SoundPool loads asynchronously,
     * so the delay gives the sample time to be ready.
     */
    private void playStartSound() {
        new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				soundPool.play(soundIds[0], 1, 1, 1, 0, 1);
			}


    }, 1000);}



	/**
	 * Requests an interstitial. On success the field holds it for onPopupDismissed; on failure the
	 * field is set to null, so no ad is shown. It is called when the last card is tapped, so the
	 * ad loads while the coins and the popup are on screen.
	 */
	public void loadInterstitial() {
		AdLoader.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID",
				new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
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
	
    private FirebaseAnalytics analytics;
	/**
	 * Sets up the lesson from the intent's "type" topic and "num" item count, which must be a
	 * numeric string or parseInt throws. It then restores or resets saved progress and builds the
	 * header, grid, click handling, shake animation, banner and sounds. initSounds runs last, so
	 * soundPool is null until onCreate ends.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.learn);
		overridePendingTransition(R.anim.entrada, R.anim.salida);
        analytics = FirebaseAnalytics.getInstance(this);
    	
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        prefs = getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);

		Intent i = getIntent();
        topic = i.getStringExtra("type");//topic
        // The count arrives as a string; launchNextScreen sends it on the same way.
        itemCount = Integer.parseInt(i.getStringExtra("num"));//cantidad de items
        
        showArticles = prefs.getBoolean("mostrar_articulos", true);
        shape = prefs.getString("shape", "");
        if(prefs.getInt("tipografia", 0)==0)
        {typeface = Typeface.createFromAsset(getAssets(),  "fonts/quicksand.otf");}
        else
        {typeface = Typeface.createFromAsset(getAssets(),  "fonts/proxima_nova_regular.otf");}
        	  
		titleTypeface = Typeface.createFromAsset(getAssets(),  "fonts/comic_bold.ttf");
        // screenScale holds the diagonal in pixels and diagonalInches the diagonal in inches. Text
        // sizes below are fractions of that diagonal; for example 0.023 × 2000 px gives 46 px.
        screenScale = ScreenMetrics.getDiagonalPixels(this);
        diagonalInches = ScreenMetrics.getDiagonalInches(this);
        
        
        
        coinCount = prefs.getInt("num_monedas", 0);
       
        progressBar = (ProgressBar) findViewById(R.id.pBExp);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbblue));
        
        
        expText = (TextView) findViewById(R.id.tvExp);
        expText.setTextColor(0xFF0391F4);
        expText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale*0.021));
        expText.setTypeface(typeface);
        
        coinText = (TextView) findViewById(R.id.tv_num_monedas);
        coinText.setTypeface(titleTypeface);
        coinText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale*0.014));


        coinImage = (ImageView)findViewById(R.id.iv_coin);
        trophyImage = (ImageView) findViewById(R.id.trophy);
        loadingCircle = (ImageView) findViewById(R.id.loading_circle_pb);
        loadingCircle.setVisibility(View.INVISIBLE);
        loadingAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_loading_minigames);
        loadingScreen = (LinearLayout) findViewById(R.id.pantalla_loading);
        loadingText = (TextView) findViewById(R.id.loading_text);
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(screenScale*0.023));
        loadingText.setTypeface(typeface);
        coinImage.setImageResource(R.drawable.coin);

        coinText.setText(String.valueOf(coinCount));
		// A round whose coins were already paid starts over: the paid flag, the tap count and
		// every item's tapped flag are cleared, so each new visit can earn another 10 coins.
		if (prefs.getInt(topic + "vocabulary_check_coins", 0) == 1) {
           SharedPreferences.Editor ed= prefs.edit();
            ed.putInt(topic + "vocabulary_check_coins", 0);
            ed.commit();
            SharedPreferences.Editor clickados = prefs.edit();
            clickados.putInt(topic + "_numclickados", 0);
            clickados.commit();
            // Items are numbered from 1, so the loop covers 1 to itemCount and leaves index 0, the
            // topic itself, alone.
            for (int contclic = 1; contclic < itemCount + 1; contclic++) {
				SharedPreferences.Editor clik = prefs.edit();
                clik.putBoolean(topic+"_"+contclic+"_clickada", false);
                clik.commit();
            }
        }

        minigameSpace = (ImageView)findViewById(R.id.espacio_minijuegos);
		minigameSpace.setVisibility(View.GONE);
		trophyImage.setVisibility(View.VISIBLE);
		trophyImage.setImageResource(R.drawable.coins_num10);
                        clickedCount = prefs.getInt(topic+"_numclickados", 0);

                // Also resets when the saved count already covers every item without a paid round,
                // recording the vocabulary as done first. For example, 12 of 12 saved taps resets
                // the round, while 11 of 12 keeps the progress.
                if(itemCount<clickedCount+1)
                {

                    SharedPreferences.Editor check= prefs.edit();
                    check.putInt(topic+"vocabulary_check", 1);
                    check.commit();

					SharedPreferences.Editor ed= prefs.edit();
					ed.putInt(topic + "vocabulary_check_coins", 0);
					ed.commit();

                    SharedPreferences.Editor clickados = prefs.edit();
                    clickados.putInt(topic+"_numclickados", 0);
                    clickados.commit();

                    for (int contclic = 1; contclic < itemCount+1; contclic++) {//!!el menor es uno

                        SharedPreferences.Editor clik = prefs.edit();
                        clik.putBoolean(topic+"_"+contclic+"_clickada", false);
                        clik.commit();

                    }
                    clickedCount=0;
                }
		
            progressBar.setMax(itemCount);
            updateProgress();


		coinAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_coin);
		coinAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				coinImage.setImageResource(R.drawable.coin_destello);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation)
			{
				coinImage.setImageResource(R.drawable.coin);
			}
		});
		
		
		// Column width leaves a margin: 90% of the width over two columns or 95% over three, so a
		// width of 1080 gives 486 or 342.
		double width = ScreenMetrics.getScreenWidth(this);
		
		if(prefs.getInt("num_columnas_learn", 3)==2)
		{
			columnWidth = (int) ((width*0.90)/2);
		}
		else
        {
            columnWidth = (int) ((width*0.95)/3);
        }
        
         
		  
		// The home button leaves the same way as back, without the navigated guard that
		// exitToTopics uses.
		homeButton = (ImageView) findViewById(R.id.home) ;
	        homeButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

	               		    	  soundPool.release();
	                          exitFlag = false;
	                	  Intent i = new Intent(Learn.this, Topics_new.class);
	                	  i.putExtra("envio", "learn");
	                	  startActivity(i);
	                	  finish();
						  overridePendingTransition(R.anim.entrada, R.anim.salida);
	                }
	            });



		// The header joins article and word on one line with a space, unlike the popup titles,
		// which break the line.
		headText = (TextView)findViewById(R.id.tv_head);
		  if(showArticles)
          {
              String topicName = getString(getResources().getIdentifier("@string/"+topic+"0", "string", getApplicationContext().getPackageName()));
              SpannableString articleName = new SpannableString(getString(getResources().getIdentifier("@string/"+topic+"0"+"_art", "string", getApplicationContext().getPackageName())));
              headText.setText(articleName);
              headText.append(" "+topicName);
          }
          else{
              headText.setText(getResources().getIdentifier("@string/"+topic+"0", "string", getApplicationContext().getPackageName()));
          }
          headText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(screenScale*0.023));
          
          headText.setTypeface(titleTypeface);
		
		 headBackground = (LinearLayout)findViewById(R.id.background_head);
		headBackground.setBackgroundResource(R.drawable.shape_head_blue);
		
		
		
		gridView = (GridView) findViewById(R.id.gridview);
		   
		if(prefs.getInt("num_columnas_learn", 3)==2)
		{
		   gridView.setNumColumns(2);
		}
		else
		{
			   gridView.setNumColumns(3);
		}
		// The adapter gets the screen width, which it passes to TextSizer for the three-column
		// text, and the same columnWidth used for the card size.
		gridView.setAdapter(new GridAdapter(this, columnWidth, width,  typeface, itemCount, topic));
		
		gridView.setOnItemClickListener(new OnItemClickListener()
		{
            // Every tap animates the card and plays its word. A tap counts only while the round is
            // unpaid and only on the card's first tap: it marks the card blue, saves the card's
            // flag and the new count, and updates progress. Repeat taps, and taps after
            // completion, only replay the sound.
            public void onItemClick(AdapterView adapterView, View view, int pos, long id)
            {

				LinearLayout lnr = (LinearLayout) view;


                    playItemAnimation(lnr);

                // vocabulary_check_coins is 0 for an unpaid round; onCreate resets it to 0, and
                // the last new tap sets it to 1.
                if(prefs.getInt(topic + "vocabulary_check_coins", 0)==0 )
				{


				  Integer tag = (Integer)lnr.getTag();
                    if (!prefs.getBoolean(topic + "_"+tag + "_clickada", false)) {
                        clickCount++;

                        final LinearLayout ll_shape = (LinearLayout) view.findViewById(R.id.ll_shape);
                        ll_shape.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_blue_check", "drawable", getApplicationContext().getPackageName()));

                        SharedPreferences.Editor clik= prefs.edit();
                        clik.putBoolean(topic + "_"+tag + "_clickada", true);
                        clik.commit();
                        clickedCount++;

                        updateProgress();
                        SharedPreferences.Editor ed = prefs.edit();
                        ed.putInt(topic + "_numclickados", clickedCount);
                        ed.commit();

                        // The last new card completes the round. The paid flag and the vocabulary
                        // check are stored at once, before any coins are shown, so the next
                        // onCreate starts a fresh round whether or not the popup was reached.
                        if (clickedCount == itemCount)
                        {



                            SharedPreferences.Editor ed_check = prefs.edit();
                            ed_check.putInt(topic + "vocabulary_check_coins", 1);
                            ed_check.commit();
                            SharedPreferences.Editor check = prefs.edit();
                            check.putInt(topic + "vocabulary_check", 1);
                            check.commit();
                            lessonComplete = true;

                            allClicked = true;
                            showLoadingCircle();
                            // The interstitial starts loading now, while the spinner, the coins
                            // and the popup run.
                            Learn.this.loadInterstitial();
                            // Timed chain: after 1 s the coins are paid and the grid is disabled;
                            // 2 s later, if the screen is still resumed, the spinner hides and the
                            // popup matching "banner_inline" opens, showPopupThree for 3 and
                            // showPopupTwo for any other value.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // The coins are paid even if the activity was paused, as the
                                    // round is already marked paid; the popup step checks resumed,
                                    // and if it is skipped onResume reopens the popup through
                                    // allClicked.
                                    rewardCoins();
                                    disableGrid();
                                    if (resumed) {
                                        new Handler().postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (resumed) {
                                                    hideLoadingCircle();
                                                    if(prefs.getInt("banner_inline",0)==3) {
                                                        showPopupThree();
                                                    }
                                                    else
                                                    {
                                                        showPopupTwo();
                                                    }
                                                }


                                            }


                                        }, 2000);

                                    }


                                }


                            }, 1000);
                        }//aqui termina el if
                    }//aqui termina el if
                }//aqui termina el if

                }


		});
		
		// Only the first animation after the shuffle is loaded, so one of the two is used for the
		// whole visit.
		animIds.add(R.anim.vibrate2);
		animIds.add(R.anim.in_out2);
		
		Collections.shuffle(animIds);
		
		shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), animIds.get(0));
		// Disabling the grid during the animation and enabling it 100 ms after the end keeps taps
		// from overlapping; once lessonComplete is set, the grid stays disabled.
		shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				disableGrid();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation)
			{
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if(!lessonComplete){
	                    enableGrid();}

					}


				}, 100);

			}
		});







		// Premium users get no banner, and adContainer stays unset; the popups touch adContainer
		// only on their non-premium path.
		if (!prefs.getBoolean("isPremium",false)) {
            adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
            bannerAd = new AdView(this);
            bannerAd.setAdUnitId(getString(R.string.banner_id_topics));
            adContainer.addView(bannerAd);

            AdRequest adRequest = new AdRequest.Builder().build();

            AdSize adSize = computeAdSize();

            // The banner's height in pixels comes from the adaptive size, and its width fills the
            // container.
            FrameLayout.LayoutParams layoutParamsFrame = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(this));
            bannerAd.setLayoutParams(layoutParamsFrame);
            bannerAd.setAdSize(adSize);
            bannerAd.loadAd(adRequest);


        }
        // Sounds are loaded last; the delayed start sound plays one second after this.
        initSounds();

    }

  /**
   * Decides where the popup leads. With a loaded ad, a non-premium user and clickCount above 2, it
   * shows the interstitial, covers the screen and leaves navigation to the ad's callback.
   * Otherwise it leaves at once, to the chosen activity if a popup button was used and to the
   * topics list if not. For example, with 10 items of which 8 were tapped on an earlier visit,
   * clickCount is 2 and no ad is shown.
   */
  public void onPopupDismissed() {
         // The interstitial is only shown after more than two new items were clicked
         if(interstitialAd !=null && !prefs.getBoolean("isPremium",false) && clickCount >2 )
         {
             interstitialAd.show(this);
             showLoadingScreen();
         }
         else
         {
             if(!minigameChosen)
             {
                 exitToTopics();
             }
             else
             {
                 launchNextScreen();
             }
         }
    }

    /**
     * True from onResume until one of this screen's exits clears it; onPause stores it as
     * "exit_app". It is null before the first onResume.
     */
    private Boolean exitFlag;
    public void playCoinSound()
    {
    	soundPool.play(coinSoundId, 1, 1, 1, 0, 1);
    }


    public void playStarSound()
    {
        soundPool.play(starSoundId, 1, 1, 1, 0, 1);
    }
    /**
     * Adds the round's 10 coins to the stored total, then animates them one by one. The total is
     * saved only while the sum stays under 9999: 9980 becomes 9990, but 9990 stays 9990. The
     * header still counts up by 10 in either case.
     */
    public void rewardCoins()
    {
    	int num_monedas = prefs.getInt("num_monedas", 0);


    	num_monedas = num_monedas+10;

        if(num_monedas<9999) {
            SharedPreferences.Editor coins= prefs.edit();
            coins.putInt("num_monedas", num_monedas);
            coins.commit();
        }

        awardCoin();

    }

    /**
     * Back returns to the topics list rather than the previous screen, with the same release and
     * exitFlag steps as exitToTopics.
     */
    @Override
    public void onBackPressed() {
       soundPool.release();
       exitFlag = false;
  	  Intent i = new Intent(Learn.this, Topics_new.class);
  	  i.putExtra("envio", "learn");
  	  startActivity(i);
      finish();
    
        overridePendingTransition(R.anim.entrada, R.anim.salida);
    }
    

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the sounds also when the screen ends without one of its own exits, as
        // after home.
        soundPool.release();
    }

	/**
	 * A pause with exitFlag still true came without one of this screen's own exits, such as when
	 * another screen or app comes to the front, and is stored as "exit_app" true. An own exit has
	 * already cleared exitFlag; that path releases the sounds and stores false. resumed becomes
	 * false either way, which stops pending runnables.
	 */
	@Override
    protected void onPause() {
		super.onPause();
		if(!exitFlag)
        {
            soundPool.release();

            SharedPreferences.Editor exitapp = prefs.edit();
            exitapp.putBoolean("exit_app", false);
            exitapp.commit();
        }
        else
        {
             SharedPreferences.Editor exitapp = prefs.edit();
            exitapp.putBoolean("exit_app", true);
            exitapp.commit();
        }
        resumed = false;

    }
    /**
     * Sets exitFlag and resumed back to true, clears "exit_app", and reopens the popup when the
     * round finished while paused and the timed chain skipped it; popupShown keeps the popup from
     * opening twice.
     */
    @Override
    public void onResume() {
    	super.onResume();
        exitFlag = true;
    	
    	SharedPreferences.Editor exitapp = prefs.edit();
    	exitapp.putBoolean("exit_app", false);
		exitapp.commit();
		resumed = true;
		if(allClicked && !popupShown)
        {
            hideLoadingCircle();
            if(prefs.getInt("banner_inline",0)==3) {
                showPopupThree();
            }
            else
            {
                showPopupTwo();
            }

        }
       	                
    }
}
