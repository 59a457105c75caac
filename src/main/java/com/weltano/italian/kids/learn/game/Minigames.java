/*
 * Runs one non-exam minigame for a topic inside a hosted fragment and manages the screen around
 * it: header, progress bar, coin counter and bottom banner. onCreate reads the topic, its number
 * and the minigame type from the intent, picks a goal from saved settings and adds the matching
 * fragment. The fragment then reports back through the GameCallback methods reportProgress,
 * rewardCoins and finishGame. Once the goal is reached, a popup shows the topic's star level, and
 * in one layout it also offers buttons for the next activity. Dismissing the popup goes through
 * continueAfterPopup, which either shows a preloaded interstitial and waits for its callback or
 * navigates at once. The resumed flag, set in onResume and cleared in onPause, gates every delayed
 * step so that none of them acts on a paused screen.
 */
package com.weltano.italian.kids.learn.game;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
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

import com.google.firebase.analytics.FirebaseAnalytics;

import app.core.GameCallback;
import app.core.GameDatabaseHelper;
import app.core.ScreenMetrics;

import app.loader.AdLoader;
import app.loader.InterstitialAdLoadCallback;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;

public class Minigames extends FragmentActivity implements GameCallback {
	
	/**
	 * Topic index parsed from the "num" extra. Every launched intent passes it back as a string,
	 * because this class reads it with Integer.parseInt when it is reopened for another minigame.
	 */
	private Integer topicNum;
	/**
	 * Fragment for the current minigame, chosen in onCreate from minigameType and added to the
	 * fl_fragment_dinamico container.
	 */
	private Fragment contentFragment;
	
	private TextView expText;
	private TextView loadingText;
	private TextView headText;
	private TextView coinsText;
	private LinearLayout backgroundLayout;
	private LinearLayout headBackground;
	private LinearLayout loadingScreen;
	private ProgressBar progressBar;
	private ImageView coinImage;
	private ImageView trophyImage;
	private ImageView minigameSpacer;
	private Animation coinAnimation;
	private FrameLayout adContainer;
	
	private SharedPreferences prefs;
	private String topic; 
	/**
	 * Steps needed to finish, 6 to 12 by the table in onCreate. It is also the progress bar's
	 * maximum.
	 */
	private int goal;
	/**
	 * Last value received through reportProgress. When it equals goal, onResume can open the end
	 * popup.
	 */
	private int progress;
	private int coins;
	/**
	 * Coins still to count up on screen after a reward. It starts at 10, the same amount
	 * rewardCoins adds to the stored total, and awardCoin runs it down to 0.
	 */
	private int coinsLeft = 10;
	/**
	 * Set when a pending awardCoin step finds the activity paused, so that onResume can restart
	 * the count from coinsLeft.
	 */
	private boolean coinChainPaused = false;
	/**
	 * Minigame kind from the "minigame" extra. The popups map 1 to listening, 2 to reading, 4 to
	 * memory and 5 to writing; reading itself is launched as Minigame_2 rather than through this
	 * class.
	 */
	int minigameType;
	
	/**
	 * Interstitial loaded near the end of the game by loadInterstitialAd. It is null until a load
	 * succeeds, after a failed load, and after the ad has been shown.
	 */
	private AdLoader interstitialAd;

	/**
	 * True between onResume and onPause. Delayed runnables check it so they do nothing on a paused
	 * screen, and isReady returns it.
	 */
	public boolean resumed; 
	/**
	 * Set true in onResume and false just before this class starts another screen. As a result,
	 * onPause stores exit_app true only when the app is left some other way, such as with the home
	 * button.
	 */
	public boolean leavingApp;
	
	private boolean showArticles;
	private Typeface regularFont;
	private Typeface boldFont;
	/**
	 * Value from ScreenMetrics.getDiagonalPixels. Text sizes are pixel fractions of it; for
	 * example, 0.023 × 2000 gives 46 px.
	 */
	private double screenSize;
	int sndCoin;
	int sndStar;
	int sndWellDone;
	int sndWrong;
	SoundPool soundPool;
	ArrayList<Integer> wordSoundIds = new ArrayList<Integer>();
	
	private FirebaseAnalytics analytics;
	/**
	 * Set only by the activity buttons of the topic popup. While it stays false, closing the popup
	 * leads back to the topics screen.
	 */
	private boolean popupChoiceMade = false;
	/**
	 * Tag of the pressed popup button, matched in startChosenActivity.
	 */
	private String choice = "";
	/**
	 * Analytics name for the exam, set from the star level when a popup opens and logged if the
	 * exam is chosen.
	 */
	private String examKey = "";
	private AdView bannerAd;

	/**
	 * True when star3 is 1 or 2. It makes startChosenActivity pass diamond=true to the lineal
	 * exam.
	 */
	private boolean hasDiamond = false;
	/**
	 * Guards both popups so that only one ever opens, and only once, even when finishGame and
	 * onResume both try to open it.
	 */
	public boolean popupShown = false;
	/**
	 * Lets goToTopics start the topics screen only on its first call, for example if back is
	 * pressed while the exit is already under way.
	 */
	private boolean exitStarted = false;	
	
	/**
	 * Called by continueAfterPopup right after the interstitial is shown. Navigation then follows
	 * from the ad's callback, so the loading screen stays up until this activity finishes.
	 */
	private void showLoading(){
		loadingScreen.setVisibility(View.VISIBLE);
	}

	/**
	 * Common exit to the topics screen, used by the home button, back, and a popup closed without
	 * a choice. It releases the sounds and clears leavingApp first, so the coming onPause records
	 * exit_app false.
	 */
	private void goToTopics(){
		soundPool.release();
		leavingApp = false;

		Intent topics = new Intent(Minigames.this, Topics_new.class);
		topics.putExtra("envio", "exam1");

		// On later calls only finish and the transition run; Topics_new is not started again.
		if (!exitStarted){
			startActivity(topics);
			exitStarted = true;
		}
		finish();
		overridePendingTransition(R.anim.entrada, R.anim.salida);
	}
	
	/**
	 * Called once from rewardCoins, it then reposts itself every 150 ms until coinsLeft reaches 0: ten
	 * steps over about 1.5 s. The trophy image follows coins_num<coinsLeft>, 9 down to 0.
	 */
	private void awardCoin(){
		playCoinSound();
		coinsLeft--;	
		trophyImage.setImageResource(getResources().getIdentifier("@drawable/coins_num"+coinsLeft, "drawable", getApplicationContext().getPackageName()));
			
		// Only the displayed count grows here, one coin per step. rewardCoins has already saved
		// the whole +10 to num_monedas, so after ten steps the screen matches the stored total
		// unless the cap stopped the save.
		coins++;	
		coinsText.setText(String.valueOf(coins));
		if (coinsLeft>0){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// A pause stops the chain; onResume goes on with it from coinsLeft.
					if (resumed) awardCoin(); else coinChainPaused = true;
				}}, 150);
		}
	}
	
	/**
	 * Logs the activity picked from the popup under the "minijuegos" event. logMinigameFinish
	 * below logs a completed game under "minijuego_finish".
	 */
	private void logMinigameStart(String name){
		Bundle params = new Bundle();
	    params.putString("name", name);
	    analytics.logEvent("minijuegos", params);
	}
	
	private void logMinigameFinish(String name){
		Bundle params = new Bundle();
	    params.putString("name", name);
	    analytics.logEvent("minijuego_finish", params);
	}
	
    private AdSize getAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();        
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The adaptive banner API takes width in dp. For example, 1080 px at density 2.625 gives
        // 411 dp.
        int adWidth = (int)(widthPixels/ density);       

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

	/**
	 * Builds the full end-of-game popup: topic image and name, the star level from the Statistics
	 * table, a check on each activity already done, and buttons that record a choice and then
	 * dismiss. Closing it by any means runs the dismiss listener, which hands off to
	 * continueAfterPopup.
	 */
	private void showTopicPopup() {
		if (!popupShown) {
			popupShown  = true ;

			LayoutInflater layoutInflater
					= (LayoutInflater)getBaseContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);

			View popupView;
			// A banner_inline value of 2 picks the layout with an inline ad slot; any other value
			// uses the plain layout. A value of 3 never reaches this method, because finishGame
			// and onResume send it to showSimplePopup.
			if (prefs.getInt("banner_inline", 0) == 2) {
				popupView = layoutInflater.inflate(R.layout.popup_select_new2_banner, null);
			} else {
				popupView = layoutInflater.inflate(R.layout.popup_select_new2, null);
			}
			PopupWindow popupWindow = new PopupWindow(
					popupView,
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);

			// Semi-transparent black (alpha 0x9F) dims the game behind the popup. Focusable and
			// outside-touchable let a tap outside or back dismiss it, which takes the no-choice
			// path.
			int color = 0x9F000000;
			popupWindow.setBackgroundDrawable(new ColorDrawable(color));
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setAnimationStyle(R.style.Animation_Popup);

			if (prefs.getInt("banner_inline", 0) == 2) {
				final FrameLayout bannerInlineContainer = popupView.findViewById(R.id.ad_view_container_bannerinline);
				final TextView helpUsText = popupView.findViewById(R.id.tv_this_ad_help_us);

				// Premium users get the ad slot and its caption hidden. Other users get the bottom
				// banner hidden so only one banner shows; adContainer is set in onCreate only for
				// non-premium users.
				if (prefs.getBoolean("isPremium", false)) {
					bannerInlineContainer.setVisibility(View.INVISIBLE);
					helpUsText.setVisibility(View.INVISIBLE);
				} else {
					adContainer.setVisibility((View.INVISIBLE));

					// The slot's size is read after 500 ms, once the popup shown at the end of
					// this method has been laid out, and then converted from px to dp. For
					// example, 840 × 600 px at density 2 gives a 420 × 300 dp inline size.
					new Handler().postDelayed(new Runnable() {
						@Override public void run() {
							if (resumed) {

								// Create a new ad view.
								final float initialWidth = bannerInlineContainer.getWidth();
								final float initialHeight = bannerInlineContainer.getHeight();
								float density = getResources().getDisplayMetrics().density;

								final AdSize adSize = AdSize.getInlineAdaptiveBannerAdSize((int) (initialWidth / density), (int) (initialHeight / density));
								BaseAdView adView = new AdView(Minigames.this);
								adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
								adView.setAdSize(adSize);

								// Load the ad and add it to the inline container.
								AdRequest adRequest = new AdRequest.Builder().build();
								adView.loadAd(adRequest);
								bannerInlineContainer.addView(adView);


							}
						}}, 500);


					helpUsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenSize * 0.014));
				}
			}


			// Opens the game database (version 2) and runs three one-column queries on the topic's
			// Statistics row, one for each star flag. All three cursors and the database are
			// closed once the star level has been applied.
			SQLiteOpenHelper topicsDB = new GameDatabaseHelper(this, "db_LearnItalian", null, 2);		//Database
			SQLiteDatabase db = topicsDB.getWritableDatabase();
			Cursor stars1 = 	db.rawQuery("SELECT star1 FROM Statistics WHERE topic=? ", new String[] {topic});
			Cursor stars2 = 	db.rawQuery("SELECT star2 FROM Statistics WHERE topic=? ", new String[] {topic});
			Cursor stars3 = 	db.rawQuery("SELECT star3 FROM Statistics WHERE topic=? ", new String[] {topic});

			ImageView topicImageView = popupView.findViewById(R.id.iv_topic_select);
			// Resource names are built from the topic: "<topic>0" gives the image and name, and
			// "<topic>0_art" gives the article shown above the name when articles are on.
			topicImageView.setImageResource(getResources().getIdentifier("@drawable/"+topic+"0", "drawable", getApplicationContext().getPackageName()));

			TextView topicText = popupView.findViewById(R.id.tv_topic_select);
			topicText.setTypeface(boldFont);
			if (prefs.getInt("banner_inline", 0) == 2) {
				topicText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenSize * 0.019));
			} else {
				topicText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenSize * 0.023));
			}
			if (showArticles){
				String topicName = getString(getResources().getIdentifier("@string/"+topic+"0", "string", getApplicationContext().getPackageName()));
				SpannableString articleHead = new SpannableString(getString(getResources().getIdentifier("@string/"+topic+"0_art", "string", getApplicationContext().getPackageName())));

				topicText.setText(articleHead);
				topicText.append("\n" + topicName);
			}else{
				topicText.setText(getResources().getIdentifier("@string/"+topic+"0", "string", getApplicationContext().getPackageName()));
			}

			final ImageView stars = popupView.findViewById(R.id.iv_topic_stars_popup);
			final ImageView diamond = popupView.findViewById(R.id.iv_topic_diamond_popup);
			FrameLayout squareTopic = popupView.findViewById(R.id.frame_shape_square_topic);
			squareTopic.setBackgroundResource(R.drawable.shape_square_grey_2);


			final ImageView learn = popupView.findViewById(R.id.learn);
			final ImageView listening = popupView.findViewById(R.id.listening);
			final ImageView reading = popupView.findViewById(R.id.reading);
			final ImageView memory = popupView.findViewById(R.id.memory);
			final ImageView writing = popupView.findViewById(R.id.writing);
			final ImageView exam = popupView.findViewById(R.id.exam_lineal);
			final ImageView starsIcon = popupView.findViewById(R.id.stars);




			// Vocabulary counts as done under either of two keys. The other activities use
			// "<topic><name>_check". The activity just played keeps its plain icon even when done,
			// so the delayed animation below can switch it to checked.
			if ((prefs.getInt(topic+"vocabulary_check_coins_topics", 0) == 1) || (prefs.getInt(topic+"vocabulary_check", 0) == 1)) {
				learn.setImageResource(R.drawable.popup_minigames_new2_vocabulary_check);
			}
			if (prefs.getInt(topic+"listening_check", 0) == 1) {
				if (minigameType == 1) {
					listening.setImageResource(R.drawable.popup_minigames_new2_listening);
				}else{
					listening.setImageResource(R.drawable.popup_minigames_new2_listening_check);
				}
			}
			if (prefs.getInt(topic+"reading_check", 0) == 1) {
				if (minigameType == 2) {
					reading.setImageResource(R.drawable.popup_minigames_new2_reading);
				}else{
					reading.setImageResource(R.drawable.popup_minigames_new2_reading_check);
				}
			}
			if (prefs.getInt(topic+"memory_check", 0) == 1) {
				if (minigameType == 4) {
					memory.setImageResource(R.drawable.popup_minigames_new2_memory);
				}else{
					memory.setImageResource(R.drawable.popup_minigames_new2_memory_check);
				}
			}
			if (prefs.getInt(topic+"writing_check", 0) == 1) {
				if (minigameType == 5) {
					writing.setImageResource(R.drawable.popup_minigames_new2_writing);
				}else{
					writing.setImageResource(R.drawable.popup_minigames_new2_writing_check);
				}
			}

			// When the star animation starts, it swaps the current activity's icon to its checked
			// image and plays the star sound. It runs 1000 ms after the popup opens, and only if
			// the screen is still resumed.
			final Animation animationStars = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_minigame_conseguido);
			animationStars.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					if (minigameType == 1) {
						listening.setImageResource(R.drawable.popup_minigames_new2_listening_check);
					}else if(minigameType == 2){
						reading.setImageResource(R.drawable.popup_minigames_new2_reading_check);
					}else if(minigameType == 4){
						memory.setImageResource(R.drawable.popup_minigames_new2_memory_check);
					}else if(minigameType == 5){
						writing.setImageResource(R.drawable.popup_minigames_new2_writing_check);
					}
					playStarSound();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) { }

			});

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (resumed){
						if (minigameType == 1) {
							listening.startAnimation(animationStars);
						}else if(minigameType == 2){
							reading.startAnimation(animationStars);
						}else if(minigameType == 4){
							memory.startAnimation(animationStars);
						}else if(minigameType == 5){
							writing.startAnimation(animationStars);
						}
					}
				}}, 1000);

			// Because && short-circuits, stars2 moves to its first row only if stars3 had one, and
			// stars1 only if both did. The getInt(0) calls below read those first rows.
			if (stars3.moveToFirst() && stars2.moveToFirst()){
				stars1.moveToFirst();
			}

			// The highest flag wins. star3 = 2 gives four stars and a full diamond; star3 = 1
			// gives three stars and a grey diamond; then star2, then star1, else zero stars. For
			// example, star1 = 1, star2 = 1, star3 = 0 gives the 2-star image and examKey
			// "exam_2star". The 3-stars button is made visible only at the two diamond levels.
			if ((stars3.getInt(0) == 2)) {
				hasDiamond = true;
				stars.setImageResource(R.drawable.topic_4star);
				diamond.setImageResource(R.drawable.topic_diamond);
				exam.setImageResource(R.drawable.popup_minigames_new2_diamond_check);
				starsIcon.setVisibility(View.VISIBLE);
				examKey = "exam_diamond_2";
			}else if ((stars3.getInt(0) == 1)) {
				hasDiamond = true;
				stars.setImageResource(R.drawable.topic_3star);
				diamond.setImageResource(R.drawable.topic_diamond_grey);
				exam.setImageResource(R.drawable.popup_minigames_new2_diamond);
				starsIcon.setVisibility(View.VISIBLE);
				examKey = "exam_diamond";
			}
			else if (stars2.getInt(0) == 1) {
				stars.setImageResource(R.drawable.topic_2star);
				exam.setImageResource(R.drawable.popup_minigames_new2_exam);
				examKey = "exam_2star";
			}
			else if (stars1.getInt(0) == 1) {
				stars.setImageResource(R.drawable.topic_1star);
				exam.setImageResource(R.drawable.popup_minigames_new2_exam);
				examKey = "exam_1star";
			}else {
				stars.setImageResource(R.drawable.topic_0star);
				exam.setImageResource(R.drawable.popup_minigames_new2_exam);
				examKey = "exam";
			}

			stars1.close();
			stars2.close();
			stars3.close();
			db.close();
			topicsDB.close();

			// The 3-stars choice starts an exam with the "3stars" extra. Like every button below,
			// it sets popupChoiceMade and a tag before dismissing, so the dismiss path launches
			// it.
			starsIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popupChoiceMade = true;
					choice = "3stars";
					popupWindow.dismiss();
				}
			});

			learn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popupChoiceMade = true;
					choice = "learn";
					popupWindow.dismiss();
				}
			});

			listening.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popupChoiceMade = true;
					choice = "listening";
					popupWindow.dismiss();
				}
			});

			reading.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popupChoiceMade = true;
					choice = "reading";
					popupWindow.dismiss();
				}
			});

			memory.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popupChoiceMade = true;
					choice = "memory";
					popupWindow.dismiss();
				}

			}); 

			writing.setOnClickListener(new OnClickListener() {


				@Override
				public void onClick(View v) {
					popupChoiceMade = true;
					choice = "writing";
					popupWindow.dismiss();

				}
			});

			exam.setOnClickListener(new OnClickListener() {


				@Override
				public void onClick(View v) {
					popupChoiceMade = true;
					choice = "exam_lineal";
					popupWindow.dismiss();

				}
			});

			// The close button dismisses without a choice, so the dismiss path returns to topics.
			final ImageView icon = popupView.findViewById(R.id.close);
			icon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});

			// Button, close, outside tap and back all end in this listener, so continueAfterPopup
			// runs once per popup.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					continueAfterPopup();
					// The full-screen callback is attached only after continueAfterPopup has
					// called show(). Navigation waits for the ad's dismiss callback,
					// onAdDismissedFullScreenContent(), which repeats the choice-or-topics
					// decision.
					if (interstitialAd != null) {
						interstitialAd.setCallback(new FullScreenContentCallback() {
							@Override
							public void onAdDismissedFullScreenContent() {
								if (!popupChoiceMade) {
									goToTopics();
								} else {
									startChosenActivity();
								}
							}

							// A failed show falls back to the same navigation as a dismissed ad,
							// so the user is not left on the loading screen.
							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								onAdDismissedFullScreenContent();
							}

							// onAdShowedFullScreenContent() drops the reference so continueAfterPopup
							// cannot show the same interstitial a second time.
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
	 * Popup variant for banner_inline 3. It always uses the banner layout and shows a single icon
	 * for the activity just played, with only a close button. popupChoiceMade therefore stays
	 * false, and closing always leads to topics, after the interstitial if one is ready.
	 */
	private void showSimplePopup() {
		if (!popupShown) {
			popupShown  = true ;

			LayoutInflater layoutInflater
					= (LayoutInflater)getBaseContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);

			View popupView = layoutInflater.inflate(R.layout.popup_select_new3_banner, null);
			PopupWindow popupWindow = new PopupWindow(
					popupView,
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);

			int color = 0x9F000000;
			popupWindow.setBackgroundDrawable(new ColorDrawable(color));
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setAnimationStyle(R.style.Animation_Popup);

			final FrameLayout bannerInlineContainer = popupView.findViewById(R.id.ad_view_container_bannerinline);
			final TextView helpUsText = popupView.findViewById(R.id.tv_this_ad_help_us);

			if (prefs.getBoolean("isPremium", false)) {
				bannerInlineContainer.setVisibility(View.INVISIBLE);
				helpUsText.setVisibility(View.INVISIBLE);
			} else {
				adContainer.setVisibility((View.INVISIBLE));

				new Handler().postDelayed(new Runnable() {
					@Override public void run() {
						if (resumed) {

							// Create a new ad view.
							final float initialWidth = bannerInlineContainer.getWidth();
							final float initialHeight = bannerInlineContainer.getHeight();
							float density = getResources().getDisplayMetrics().density;

							final AdSize adSize = AdSize.getInlineAdaptiveBannerAdSize((int) (initialWidth / density), (int) (initialHeight / density));
							BaseAdView adView = new AdView(Minigames.this);
							adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
							adView.setAdSize(adSize);

							// Load the ad and add it to the inline container.
							AdRequest adRequest = new AdRequest.Builder().build();
							adView.loadAd(adRequest);
							bannerInlineContainer.addView(adView);


						}
					}}, 500);


				// The caption here is 0.023 of screenSize, larger than the 0.014 used in the topic
				// popup.
				helpUsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenSize * 0.023));

			}


			SQLiteOpenHelper topicsDB = new GameDatabaseHelper(this, "db_LearnItalian", null, 2);		//Database
			SQLiteDatabase db = topicsDB.getWritableDatabase();
			Cursor stars1 = 	db.rawQuery("SELECT star1 FROM Statistics WHERE topic=? ", new String[] {topic});
			Cursor stars2 = 	db.rawQuery("SELECT star2 FROM Statistics WHERE topic=? ", new String[] {topic});
			Cursor stars3 = 	db.rawQuery("SELECT star3 FROM Statistics WHERE topic=? ", new String[] {topic});

			ImageView topicImageView = popupView.findViewById(R.id.iv_topic_select);
			topicImageView.setImageResource(getResources().getIdentifier("@drawable/"+topic+"0", "drawable", getApplicationContext().getPackageName()));

			TextView topicText = popupView.findViewById(R.id.tv_topic_select);
			topicText.setTypeface(boldFont);
			topicText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenSize * 0.023));

			if (showArticles){
				String topicName = getString(getResources().getIdentifier("@string/"+topic+"0", "string", getApplicationContext().getPackageName()));
				SpannableString articleHead = new SpannableString(getString(getResources().getIdentifier("@string/"+topic+"0_art", "string", getApplicationContext().getPackageName())));

				topicText.setText(articleHead);
				topicText.append("\n" + topicName);
			}else{
				topicText.setText(getResources().getIdentifier("@string/"+topic+"0", "string", getApplicationContext().getPackageName()));
			}

			// Plain icon for types 1, 2, 4 and 5. The delayed animation switches it to its checked
			// image.
			final ImageView typeIcon = popupView.findViewById(R.id.iv_type_minigame);
			if (minigameType == 1) {
				typeIcon.setImageResource(R.drawable.popup_minigames_new2_listening);
			}else  if (minigameType == 2){
				typeIcon.setImageResource(R.drawable.popup_minigames_new2_reading);
			}else  if (minigameType == 4){
				typeIcon.setImageResource(R.drawable.popup_minigames_new2_memory);
			}else  if (minigameType == 5){
				typeIcon.setImageResource(R.drawable.popup_minigames_new2_writing);
			}

			final Animation animationStars = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_minigame_conseguido);
			animationStars.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					if (minigameType == 1) {
						typeIcon.setImageResource(R.drawable.popup_minigames_new2_listening_check);
					}else if(minigameType == 2){
						typeIcon.setImageResource(R.drawable.popup_minigames_new2_reading_check);
					}else if(minigameType == 4){
						typeIcon.setImageResource(R.drawable.popup_minigames_new2_memory_check);
					}else if(minigameType == 5){
						typeIcon.setImageResource(R.drawable.popup_minigames_new2_writing_check);
					}
					playStarSound();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) { }

			});

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (resumed){
						typeIcon.startAnimation(animationStars);
					}
				}}, 1000);

			final ImageView stars = popupView.findViewById(R.id.iv_topic_stars_popup);
			final ImageView diamond = popupView.findViewById(R.id.iv_topic_diamond_popup);
			FrameLayout squareTopic = popupView.findViewById(R.id.frame_shape_square_topic);
			squareTopic.setBackgroundResource(R.drawable.shape_square_grey_2);

			// Moves the cursors the same way as the topic popup and applies the same star order,
			// but there are no exam or 3-stars buttons to update.
			if (stars3.moveToFirst() && stars2.moveToFirst()){
				stars1.moveToFirst();
			}

			if ((stars3.getInt(0) == 2)) {
				hasDiamond = true;
				stars.setImageResource(R.drawable.topic_4star);
				diamond.setImageResource(R.drawable.topic_diamond);
				examKey = "exam_diamond_2";
			}else if ((stars3.getInt(0) == 1)) {
				hasDiamond = true;
				stars.setImageResource(R.drawable.topic_3star);
				diamond.setImageResource(R.drawable.topic_diamond_grey);
				examKey = "exam_diamond";
			}else if (stars2.getInt(0) == 1) {
				stars.setImageResource(R.drawable.topic_2star);
				examKey = "exam_2star";
			}
			else if (stars1.getInt(0) == 1) {
				stars.setImageResource(R.drawable.topic_1star);
				examKey = "exam_1star";
			}else {
				stars.setImageResource(R.drawable.topic_0star);
				examKey = "exam";
			}

			stars1.close();
			stars2.close();
			stars3.close();
			db.close();
			topicsDB.close();


			final ImageView icon = popupView.findViewById(R.id.close);
			icon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});

			// Same dismiss handling as the topic popup: when an interstitial is shown, navigation
			// waits for its callback, and the callback drops the ad once it is showing.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					continueAfterPopup();
					if (interstitialAd != null) {
						interstitialAd.setCallback(new FullScreenContentCallback() {
							@Override
							public void onAdDismissedFullScreenContent() {
								if (!popupChoiceMade) {
									goToTopics();
								} else {
									startChosenActivity();
								}
							}

							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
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
	 * Shows the count as "progress/goal", for example "7/10", on a bar whose maximum is goal.
	 */
	private void updateProgress() {
		progressBar.setProgress(progress);
		expText.setText(progress+"/"+goal);

	}
	
	/**
	 * Launches the activity named by choice. It is reached only when popupChoiceMade is true,
	 * either from continueAfterPopup or from the ad's dismiss callback. Listening, memory and
	 * writing reopen this class with minigame 1, 4 or 5, and reading opens Minigame_2.
	 */
	private void startChosenActivity() {

		soundPool.release();
		Intent minigames = new Intent(Minigames.this, Minigames.class);
		Intent minigame2 = new Intent(Minigames.this, Minigame_2.class);
		Intent exam = new Intent(Minigames.this, Exam.class);
		Intent learn = null;

		// Four topics have their own learn screens; every other topic uses Learn.
		if (topic.equals("letter_")){
			learn = new Intent(Minigames.this, Learn_Abc.class);
		}else if (topic.equals("numero")){
			learn = new Intent(Minigames.this, Learn_Numbers.class);
		}else if (topic.equals("daysweek")){
			learn = new Intent(Minigames.this, Learn_Daysweek.class);
		}else if (topic.equals("month")){
			learn = new Intent(Minigames.this, Learn_Months.class);
		}else{
			learn = new Intent(Minigames.this, Learn.class);
		}

		learn.putExtra("type", topic);
		learn.putExtra("num", String.valueOf(topicNum));
		minigames.putExtra("type", topic);
		minigame2.putExtra("type", topic);
		exam.putExtra("type", topic);
		minigames.putExtra("num", String.valueOf(topicNum));
		minigame2.putExtra("num", String.valueOf(topicNum));
		exam.putExtra("num", String.valueOf(topicNum));
		exam.putExtra("diamond", false);
		if (hasDiamond) exam.putExtra("diamond", true);


		// The tags are exact strings, so each contains test matches only its own button. The check
		// order is 3stars, learn, the four minigames, then the lineal exam.
		if (choice.contains("3stars")) {

			// The 3-star exam is always sent diamond false and 3stars true, whatever hasDiamond
			// holds.
			Intent exam3stars = new Intent(Minigames.this, Exam.class);
			exam3stars.putExtra("type", topic);
			exam3stars.putExtra("num", String.valueOf(topicNum));
			exam3stars.putExtra("diamond", false);
			exam3stars.putExtra("3stars", true);

			leavingApp = false;
			startActivity(exam3stars);
			logMinigameStart("exam_3star");
			finish();

		}else if (choice.contains("learn")) {
			leavingApp = false;
			logMinigameStart("learn");
			startActivity(learn);
			finish();
		} else if (choice.contains("listening")){
			leavingApp = false;
			minigames.putExtra("minigame", "1");
			startActivity(minigames);
			logMinigameStart("minijuego1");
			finish();
		} else if (choice.contains("reading")){
			leavingApp = false;
			logMinigameStart("minijuego2");
			startActivity(minigame2);
			finish();
		} else if (choice.contains("memory")) {
			leavingApp = false;
			minigames.putExtra("minigame", "4");
			logMinigameStart("minijuego4");
			startActivity(minigames);
			finish();

		} else if (choice.contains("writing")) {
			leavingApp = false;
			minigames.putExtra("minigame", "5");
			logMinigameStart("minijuego5");
			startActivity(minigames);
			finish();

		}else if (choice.contains("exam_lineal")) {
			leavingApp = false;
			// Logs the exam under its star-level name, for example "exam_1star".
			logMinigameStart(examKey);
			startActivity(exam);
			finish();

		}

		overridePendingTransition(R.anim.entrada, R.anim.salida);
	}

    /**
     * Requests an interstitial through AdLoader. Success stores it for continueAfterPopup; failure
     * leaves it null so the popup's exit navigates directly.
     */
    public void loadInterstitialAd(){
    	    
    	    AdRequest adRequest = new AdRequest.Builder().build();

    		
    		AdLoader.load(
		            this, 
		            "ca-app-pub-0000000000000000/1111111111", 
		            adRequest, 
		            new InterstitialAdLoadCallback() {
		                @Override
		                public void onAdLoaded(AdLoader ad) {
		                	interstitialAd = ad;
		                	
		     		    }
		
		                @Override
		                public void onAdFailedToLoad(LoadAdError loadAdError) {
		                	interstitialAd = null;
		                }
					}
		    );
    	}

	@Override
	public void finishGame(boolean finished) {
		if (finished){
			logMinigameFinish("minigame_"+minigameType);

			if (minigameType == 1) {
				Editor editor = prefs.edit();
				editor.putInt(topic+"listening_check", 1);
				editor.commit();
			}else if(minigameType==4){
				Editor editor = prefs.edit();
				editor.putInt(topic+"memory_check", 1);
				editor.commit();
			}else if(minigameType==5){
				Editor editor = prefs.edit();
				editor.putInt(topic+"writing_check", 1);
				editor.commit();
			}
			
			if (resumed){
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (resumed){
							if (prefs.getInt("banner_inline", 0) == 3) {
								showSimplePopup();
							} else {
								showTopicPopup();
							}
						}
					}}, 500);
			}
		}
	}
	
	/**
	 * Premium users never see the interstitial, even when one has loaded. Otherwise the ad is
	 * shown, and navigation is left to the callback that the popup's dismiss listener attaches.
	 */
	public void continueAfterPopup() {
		if (interstitialAd != null && !prefs.getBoolean("isPremium", false)) {
		    interstitialAd.show(Minigames.this);
			showLoading();
		}else {
			if (!popupChoiceMade) {
				goToTopics();
			} else {
				startChosenActivity();
			}
		}
	}
	
	/**
	 * Returns resumed, so the caller can tell whether the screen is in the foreground.
	 */
	@Override
	public boolean isReady() {
		return resumed;
	}

	@Override
	public void onWrongAnswer(boolean wrong) {
		
	}
	
	@Override
	public void spendHelpCoins(String minigame) {
		
	}
	
	public void playCoinSound(){
		soundPool.play(sndCoin, 1,1, 1, 0, 1f);	
	}
	
	public void playStarSound(){
		soundPool.play(sndStar, 1,1, 1, 0, 1f);	}
	
	public void playWrongSound(){
		soundPool.play(sndWrong, 1,1, 1, 0, 1f);	}

	/**
	 * Calls with changed false are ignored. The interstitial starts loading when progress lands
	 * exactly on goal − 5 for memory or goal − 3 otherwise. For example, goal 10 loads at 7, and
	 * memory with goal 12 loads at 7.
	 */
	@Override
	public void reportProgress(boolean changed, int newProgress) {
		if(changed){
			progress = newProgress;
			updateProgress();	
			if (minigameType==4){				
				 if (progress==(goal-5)){
					 loadInterstitialAd();
				 }
			}else{
				if (progress==(goal-3)){
					loadInterstitialAd();
				}
			}
		}
		
	}
	
	/**
	 * Back behaves like the home button and returns to topics.
	 */
	@Override
	public void onBackPressed() {
		goToTopics();
	}
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.minigames);
		 overridePendingTransition(R.anim.entrada, R.anim.salida);
		analytics = FirebaseAnalytics.getInstance(this);
				 
		 prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		 showArticles = prefs.getBoolean("mostrar_articulos", true);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
			
		 // The "num" and "minigame" extras must be integer strings; Integer.parseInt throws
		 // NumberFormatException on anything else, including null.
		 topic = this.getIntent().getStringExtra("type");
		 topicNum = Integer.parseInt(this.getIntent().getStringExtra("num"));
		 minigameType = Integer.parseInt(this.getIntent().getStringExtra("minigame"));
		 coins = prefs.getInt("num_monedas", 0);		
		 // Goal table from num_preguntas: 1 gives 8 (memory 6), 2 gives 6 (memory 6), and any
		 // other value gives 10 (memory 12).
		 int tipo = prefs.getInt("num_preguntas", 0);
		 progress = 0;
		
		 if (minigameType==4){
			 if ((tipo == 1 || tipo == 2)){
					goal = 6;
			 } else{
				goal = 12;
			 }
		 }	else {
			 if (tipo == 1){
				goal = 8;
			}
			 else if (tipo == 2){
				goal = 6;
			 } else{
				goal = 10;
			}
		 }	
		 
		 backgroundLayout = findViewById(R.id.background);
		 headBackground = findViewById(R.id.background_head);
		 loadingScreen = findViewById(R.id.pantalla_loading);
		 loadingText = findViewById(R.id.loading_text);
		 headText = findViewById(R.id.tv_head);
		 
	 	// tipografia 0 selects Quicksand for regular text, any other value Proxima Nova; the bold
	 	// font is always the same.
	 	if (prefs.getInt("tipografia", 0) == 0){
	 		regularFont = Typeface.createFromAsset(getAssets(), "fonts/quicksand.otf");
	 	}else{
	 		regularFont = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
	 	}
	 	boldFont = Typeface.createFromAsset(getAssets(), "fonts/comic_bold.ttf");	

	 	//dimensiones de la pantalla
	 	screenSize = ScreenMetrics.getDiagonalPixels(this);
	 	
	 	headText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenSize * 0.023));
	 	headText.setTypeface(boldFont);

		loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenSize * 0.023));
		loadingText.setTypeface(regularFont);
	 	
	 	// The header joins article and name with a space, while the popups use a newline.
	 	if (showArticles){
	 		String topicName = getString(getResources().getIdentifier("@string/"+topic+"0", "string", getApplicationContext().getPackageName()));
        	SpannableString articleHead = new SpannableString(getString(getResources().getIdentifier("@string/"+topic+"0_art", "string", getApplicationContext().getPackageName())));

        	headText.setText(articleHead);
	 		headText.append(" " + topicName);
		}else{
		 	headText.setText(getResources().getIdentifier("@string/"+topic+"0", "string", getApplicationContext().getPackageName()));
		}
		
		progressBar = findViewById(R.id.pBExp);
        expText = findViewById(R.id.tvExp);
		expText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenSize * 0.021));
		expText.setTypeface(regularFont);
	

		coinsText = findViewById(R.id.tv_num_monedas);
		coinImage = findViewById(R.id.iv_coin);


		trophyImage = findViewById(R.id.trophy);
		minigameSpacer = findViewById(R.id.espacio_minijuegos);
		
		minigameSpacer.setVisibility(View.GONE);
		trophyImage.setVisibility(View.VISIBLE);
		// The trophy starts at coins_num10, the full count that awardCoin runs down to coins_num0.
		trophyImage.setImageResource(R.drawable.coins_num10);
		
		coinsText.setTypeface(boldFont);
		coinsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenSize * 0.014));
		coinsText.setText(String.valueOf(coins));
		
		coinImage.setImageResource(R.drawable.coin);		
		coinAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_coin);
	    // The coin flashes while coinAnimation plays and returns to the plain image when it ends.
	    coinAnimation.setAnimationListener(new AnimationListener() {

	        @Override
	        public void onAnimationStart(Animation animation) {
	        	coinImage.setImageResource(R.drawable.coin_destello);
	        }

	        @Override
	        public void onAnimationRepeat(Animation animation) {}

	        @Override
	        public void onAnimationEnd(Animation animation) {
	        	coinImage.setImageResource(R.drawable.coin);
	        }
	    });
		
		findViewById(R.id.home).setOnClickListener(new OnClickListener(){
	    	public void onClick(View v){
	        	goToTopics();
			}
		});
		
		
		// Type 1 gets green with Minigame1Fragment, type 4 orange with MatchingGameFragment, and
		// any other type red with PictureWordFragment. Each fragment receives the topic, num as an
		// int, goal, exam false and the article setting.
		if (minigameType==1){
			headBackground.setBackgroundResource(R.drawable.shape_head_green);
			expText.setTextColor(0xFF3CC151);
			progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbgreen));
			backgroundLayout.setBackgroundResource(R.drawable.shape_background_green);
			
			contentFragment = new Minigame1Fragment();
			Bundle args1 = new Bundle();
			args1.putString("type", topic);
			args1.putInt("num", topicNum);
			args1.putInt("goal", goal);
			args1.putBoolean("exam", false);
		    args1.putBoolean("mostrar_articulos", prefs.getBoolean("mostrar_articulos", true));
			contentFragment.setArguments(args1);
			
		} else if (minigameType==4){
			headBackground.setBackgroundResource(R.drawable.shape_head_orange);
			expText.setTextColor(0xFFE68D00);
			progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pborange));
			backgroundLayout.setBackgroundResource(R.drawable.shape_background_orange);
					
			contentFragment = new MatchingGameFragment();
			Bundle args4 = new Bundle();
			args4.putString("type", topic);
			args4.putInt("num", topicNum);
			args4.putInt("goal", goal);
			args4.putBoolean("exam", false);
		    args4.putBoolean("mostrar_articulos", prefs.getBoolean("mostrar_articulos", true));
			contentFragment.setArguments(args4);
			
		}else{
			headBackground.setBackgroundResource(R.drawable.shape_head_red);
			expText.setTextColor(0xFFDC5348);
			progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbred));
			backgroundLayout.setBackgroundResource(R.drawable.shape_background_red);
					
			contentFragment = new PictureWordFragment();
			Bundle args2 = new Bundle();
			args2.putString("type", topic);
			args2.putInt("num", topicNum);
			args2.putInt("goal", goal);
			args2.putBoolean("exam", false);
		    args2.putBoolean("mostrar_articulos", prefs.getBoolean("mostrar_articulos", true));
			contentFragment.setArguments(args2);

		}
		
		// The maximum is set before the first update, so the bar opens at 0 of goal.
		progressBar.setMax(goal);
		updateProgress();
		
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.fl_fragment_dinamico, contentFragment);
		fragmentTransaction.commit();
		
		// For premium users no bottom banner is built and adContainer stays unset. The popups
		// touch adContainer only in their non-premium branch.
		if (!prefs.getBoolean("isPremium", false)) {
	        adContainer = findViewById(R.id.ad_view_container);
	        bannerAd = new AdView(this);
	        bannerAd.setAdUnitId(getString(R.string.banner_id_topics));
	        adContainer.addView(bannerAd);
	        
	        // Build the ad request
	        AdRequest adRequest = new AdRequest.Builder().build();
	
	        // Get ad size
	        AdSize adSize = getAdSize();
	
	        // Define where to show banner ad
	        bannerAd.setLayoutParams(
	                new FrameLayout.LayoutParams(
	                    FrameLayout.LayoutParams.MATCH_PARENT, 
	                    adSize.getHeightInPixels(this)));
	
	        // Set ad size
	        bannerAd.setAdSize(adSize);
	
	        // Start loading ad
	        bannerAd.loadAd(adRequest);
      	}
	 }
	 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the sounds also when the screen ends without one of its own exits, as
		// after home.
		soundPool.release();
	}

	 /**
	  * Writes exit_app from leavingApp, which is true only when no exit in this class ran first.
	  * Clearing resumed stops every pending delayed step.
	  */
	 @Override
	 protected void onPause() {
		 super.onPause();

		if(!leavingApp){
			Editor editor = prefs.edit();
			editor.putBoolean("exit_app", false);
			editor.commit();
		}else{
			Editor editor = prefs.edit();
			editor.putBoolean("exit_app", true);
			editor.commit();
		}

		 resumed = false;
	 }
	 
	 /**
	  * Each resume re-arms leavingApp and resets exit_app. resumed is set before the coin count
	  * restarts, so the next step of the count proceeds.
	  */
	 @Override
	 public void onResume() {
	     super.onResume();

		leavingApp = true;
		Editor editor = prefs.edit();
		editor.putBoolean("exit_app", false);
		editor.commit();

         resumed = true;
		if (coinChainPaused) {
			coinChainPaused = false;
			awardCoin();
		}
    	 // The end-of-game popup opens here only if the goal was reached while the activity was
    	 // paused, since finishGame skips the popup when resumed is false; popupShown keeps it from
    	 // opening twice.
    	 if (!popupShown && (goal == progress)) {

			 if (prefs.getInt("banner_inline", 0) == 3) {
				 showSimplePopup();
			 } else{
				 showTopicPopup();
			 }
         }
	 }
	
	/**
	 * Adds 10 to the stored total only while the result stays below 9999. For example, 9985 saves
	 * 9995, while 9990 would give 10000 and is not saved. The on-screen count runs in both cases.
	 */
	@Override
	public void rewardCoins() {
		int coinAux = prefs.getInt("num_monedas", 0)+10;
		if (coinAux < 9999) {
			Editor editor = prefs.edit();
			editor.putInt("num_monedas", coinAux);
			editor.commit();
		}
		
		awardCoin();
	}
}
