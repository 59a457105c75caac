/*
 * Runs one "learn" round for a topic: it shows a header word and a grid of tiles, and tapping a
 * tile plays its sound and animates it. Each tile, word, image and sound is found by building a
 * resource name from the "type" extra plus an index. onCreate reads the "type" and "num" extras,
 * resets saved progress when the last round was finished, builds the tiles and loads the sounds.
 * onClick saves which distinct tiles were tapped; once the last one is tapped it loads an
 * interstitial, counts ten coins up one by one and opens a popup of next activities. Closing the
 * popup goes through onPopupDismissed, which may show the interstitial before
 * startSelectedActivity or exitToTopics. The resumed flag gates every delayed step, and exitApp
 * decides what onPause does.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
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

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;

public class Learn_Months extends Activity implements OnClickListener {

	/**
	 * Key prefix for every per-topic preference and the base of every resource name, such as
	 * "month" giving "month1"; read from the "type" extra.
	 */
	private String topic;
	/**
	 * Number of tiles, from the "num" extra; tiles and their sounds use indexes 1..itemCount,
	 * while index 0 is the topic header.
	 */
	private int itemCount;
	private SharedPreferences prefs;
	/**
	 * Value from ScreenMetrics.getDiagonalPixels; text sizes are fractions of it, e.g. 0.023 of
	 * 1000 gives 23 px.
	 */
	private double screenScale;
	private Typeface titleTypeface;
	private Typeface bodyTypeface;
	/**
	 * Tiles in grid order: entry i is the tile tagged i+1, so playItemFeedback maps a tag back
	 * with index-1.
	 */
	private ArrayList<LinearLayout>itemLayouts=new ArrayList<LinearLayout>();
	/**
	 * Two tile animations, shuffled once in onCreate so that each visit uses one of them at
	 * random.
	 */
	private ArrayList<Integer>animIds=new ArrayList<Integer>();
	private Animation itemAnimation;
	private Animation coinAnimation;
	/**
	 * Count of distinct tiles tapped so far, mirrored in the preference topic+"_numclickados" so
	 * it survives leaving the screen.
	 */
	private Integer clickedCount;
	/**
	 * Coin steps still to show in the payout; each onCoinEarned step lowers it, and the trophy
	 * image is picked as "coins_num"+coinsLeft.
	 */
	private int coinsLeft=10;
	private ProgressBar progressBar;
	private TextView progressText;
	private TextView coinText;
	private ImageView coinIcon;
	private ImageView trophyIcon;
	private String shape;
	private TextView headText;
	private LinearLayout headLayout;
	/**
	 * Coin count on screen; loaded once in onCreate and then raised by one per payout step, apart
	 * from the stored total.
	 */
	private int coins;
	private LinearLayout loadingLayout;
	private TextView loadingText;
	private ImageView loadingCircle;
	private Animation loadingAnimation;
	/**
	 * Set on completion so the end of a tile animation no longer re-enables the tiles.
	 */
	private boolean allCompleted=false;
	/**
	 * Marks a finished round whose popup still has to appear; onResume reads it when the delayed
	 * popup step was skipped.
	 */
	public boolean rewardPending = false;
	/**
	 * Lets only one popup open even though both the delayed step and onResume can ask for it.
	 */
	public boolean popupShown = false;
	/**
	 * Set by a popup button; when it stays false, closing the popup returns to the topic list.
	 */
	private boolean selectionMade = false;
	/**
	 * Name of the chosen button; startSelectedActivity matches it with contains.
	 */
	private String selectedAction = "";
	/**
	 * Analytics name for the exam, set from the star level read in the popup.
	 */
	private String examType = "";
	/**
	 * True at the two highest star levels; passed to the exam as the "diamond" extra.
	 */
	private boolean diamond = false;
	private FrameLayout adContainer;
	private AdView bannerAd;
	private AdLoader interstitialAd;

	/**
	 * Number of new tiles marked in this instance only, unlike clickedCount; the interstitial
	 * needs more than 2.
	 */
	private int clickCount = 0;

	private FirebaseAnalytics analytics;
	/**
	 * Stops exitToTopics from starting the topic list twice, since both the popup dismissal and
	 * the ad callback can reach it.
	 */
	private boolean launched = false;

	/**
	 * True between onResume and onPause; delayed runnables check it so that no popup, ad or coin
	 * step runs while the screen is hidden.
	 */
	private Boolean resumed;
	private Boolean showArticles;
	private ImageView minigameSpace;
	private ImageView homeButton;

	/**
	 * True while in the foreground; each in-app exit sets it to false first, so onPause can tell
	 * its own navigation apart from the app going to the background.
	 */
	private Boolean exitApp;

    /**
     * Sound ids by index: 0 is the topic header, 1..itemCount are the tiles.
     */
    int[] soundIds;
    SoundPool soundPool;
    private int coinSoundId;

	/**
	 * Covers the screen after the interstitial is shown, until the next activity takes over.
	 */
	private void showLoadingScreen() {
		loadingLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		soundPool.release();
		exitApp=false;
		Intent intent=new Intent(this, Topics_new.class);
		intent.putExtra("envio", "learn");
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.entrada, R.anim.salida);
	}
	
	@Override
	public void onClick(View v) {
		// Tiles are recognised by being in itemLayouts; any other view is handled by id below.
		if(itemLayouts.contains(v)) {
			// Sound and animation play on every tap, even on tiles already marked or after the
			// round is done.
			playItemFeedback((Integer)v.getTag());
			final LinearLayout tile=(LinearLayout) v;
			// The coins flag becomes 1 when the round is done, so from then on taps give feedback
			// only and change no progress.
			if(prefs.getInt(topic+"vocabulary_check_coins", 0)==0) {
				Integer tag=(Integer)v.getTag();
				// The flag keeps each tile from counting twice, so clickedCount can reach
				// itemCount only after each distinct item has been tapped once.
				if(!prefs.getBoolean(topic+"_"+tag+"_clickada", false)) {
					clickCount++;
					// The checked background is set at once and again in onCreate from the saved
					// flag, so marked tiles stay marked after a restart.
					tile.setBackgroundResource(getResources().getIdentifier("@drawable/"+"shape_square_blue_check", "drawable", getApplicationContext().getPackageName()));
					SharedPreferences.Editor editPrefs2=prefs.edit();
					editPrefs2.putBoolean(topic+"_"+tag+"_clickada", true);
					editPrefs2.commit();
					clickedCount++;
					updateProgress();
					
					SharedPreferences.Editor editPrefs=prefs.edit();
					editPrefs.putInt(topic+"_numclickados", clickedCount);
					editPrefs.commit();
					
					// Last distinct tile: for 12 items this runs when clickedCount goes from 11 to
					// 12, and it can run at most once per round because the coins flag set here
					// blocks further counting.
					if(clickedCount==itemCount) {
						SharedPreferences.Editor editPrefs3=prefs.edit();
						// Coins flag 1 makes the next onCreate start a fresh round;
						// "vocabulary_check" records that this activity was finished.
						editPrefs3.putInt(topic+"vocabulary_check_coins", 1);
						editPrefs3.commit();

						SharedPreferences.Editor editPrefs4=prefs.edit();
						editPrefs4.putInt(topic+"vocabulary_check", 1);
						editPrefs4.commit();

						allCompleted=true;
						rewardPending=true;
						// The spinner covers the wait until the popup; the interstitial starts
						// loading now so it may be ready when the popup closes.
						showLoadingCircle();
						loadInterstitialAd();
						// One second passes before the coins count up, then two more before the
						// popup; the coins are paid even while the activity is paused, but the
						// popup step is skipped then, so onResume must show the popup.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								awardCoins();
								// Tiles stay disabled because allCompleted stops the animation
								// listener from enabling them again.
								disableItems();
								if (resumed) {
									new Handler().postDelayed(new Runnable() {
										public void run() {
											if (resumed) {
												hideLoadingCircle();
												// A "banner_inline" value of 3 selects the popup
												// with only the finished activity and an inline ad;
												// any other value selects the full choice popup.
												if (prefs.getInt("banner_inline", 0) == 3) {
													showVocabularyPopup();
												} else {
													showTopicPopup();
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
		} else {
			// Only the home button is wired to this listener besides the tiles.
			switch(v.getId()) {
				case R.id.home:
					soundPool.release();
					exitApp=false;
					Intent intent=new Intent(this, Topics_new.class);
					intent.putExtra("envio", "learn");
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.entrada, R.anim.salida);
					break;
				default:
					break;
			}
		}		
	}

	/**
	 * Loops over the first itemCount entries, which are all the tiles built in onCreate.
	 */
	private void enableItems() {
		for(int i=0; i<itemCount; i++) {
			itemLayouts.get(i).setEnabled(true);
		}
	}

	/**
	 * Used while a tile animates, so taps cannot pile up, and after completion.
	 */
	private void disableItems() {
		for(int i=0; i<itemCount; i++) {
			itemLayouts.get(i).setEnabled(false);
		}
	}

    /**
     * Star sound played when a popup animates the finished activity to its checked image.
     */
    public void playStarSound() {
    	soundPool.play(starSoundId, 1, 1, 1, 0, 1f);
    }

	public void playCoinSound() {
    	soundPool.play(coinSoundId, 1, 1, 1, 0, 1f);
    }

	private int starSoundId;

	/**
	 * Adds 10 to the stored total, but saves it only while the sum stays below 9999: 9995+10=10005
	 * is not saved, so the stored value stays 9995; the on-screen count-up runs either way.
	 */
	public void awardCoins() {
		int coins=prefs.getInt("num_monedas",0);
		coins+=10;
		if(coins<9999) {
			SharedPreferences.Editor editPrefs=prefs.edit();
			editPrefs.putInt("num_monedas",coins);
			editPrefs.commit();
		}
		// Starts the chain of ten coin steps, which raises the displayed count by one each time.
		onCoinEarned();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learn_months);
		// Entry transition; every exit in this class uses the same pair.
		overridePendingTransition(R.anim.entrada, R.anim.salida);

		analytics = FirebaseAnalytics.getInstance(this);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		prefs=getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		topic=getIntent().getStringExtra("type");
		// The "num" extra must be a decimal string; Integer.parseInt throws NumberFormatException
		// otherwise.
		itemCount=Integer.parseInt(getIntent().getStringExtra("num"));
		showArticles=prefs.getBoolean("mostrar_articulos", true);
		shape=prefs.getString("shape", "");

		// Preference "tipografia" 0 selects one body font and any other value the second one.
		if(prefs.getInt("tipografia", 0) == 0) {
			bodyTypeface=Typeface.createFromAsset(getAssets(), "fonts/quicksand.otf");
		} else {
			bodyTypeface=Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
		}
		titleTypeface=Typeface.createFromAsset(getAssets(), "fonts/comic_bold.ttf");
		screenScale= ScreenMetrics.getDiagonalPixels(this);
		
		// Displayed count starts from the stored total; the payout raises only this copy.
		coins=prefs.getInt("num_monedas",0);

		progressBar = findViewById(R.id.pBExp);
		progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbblue));
		progressText = findViewById(R.id.tvExp);
		progressText.setTextColor(0xFF0391F4);
		progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale*0.021));
		progressText.setTypeface(bodyTypeface);
		coinText = findViewById(R.id.tv_num_monedas);
		coinText.setTypeface(titleTypeface);
		coinText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale*0.014));
		coinIcon=findViewById(R.id.iv_coin);
		trophyIcon=findViewById(R.id.trophy);
		loadingCircle=findViewById(R.id.loading_circle_pb);
		loadingCircle.setVisibility(View.INVISIBLE);
		loadingAnimation=android.view.animation.AnimationUtils.loadAnimation(getApplicationContext(),R.anim.rotate_loading_minigames);
		loadingLayout=findViewById(R.id.pantalla_loading);
		loadingText = findViewById(R.id.loading_text);
		loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale*0.023));
		loadingText.setTypeface(bodyTypeface);

		coinIcon.setImageResource(R.drawable.coin);
		coinText.setText(String.valueOf(coins));

		// A round finished on an earlier visit is cleared here: coins flag, count and the flags of
		// keys 1..itemCount, so tapping counts again.
		if(prefs.getInt(topic+"vocabulary_check_coins", 0)==1) {
			SharedPreferences.Editor editPrefs=prefs.edit();
			editPrefs.putInt(topic+"vocabulary_check_coins", 0);
			editPrefs.commit();
			
			SharedPreferences.Editor editPrefs2=prefs.edit();
			editPrefs2.putInt(topic+"_numclickados", 0);
			editPrefs2.commit();
					
			for(int i=1; i<itemCount+1; i++) {
				SharedPreferences.Editor editPrefs3=prefs.edit();
				editPrefs3.putBoolean(topic+"_"+i+"_clickada", false);
				editPrefs3.commit();
			}					
		}		
		minigameSpace = findViewById(R.id.espacio_minijuegos);
		minigameSpace.setVisibility(View.GONE);
		trophyIcon.setVisibility(View.VISIBLE);
		trophyIcon.setImageResource(R.drawable.coins_num10);
		
		// Clamp for a stored count at or past the total, e.g. 12 of 12 items: the topic is marked
		// done and the round restarts from 0.
		clickedCount = prefs.getInt(topic+"_numclickados", 0);
		if(itemCount<clickedCount+1) {
			SharedPreferences.Editor editPrefs=prefs.edit();
			editPrefs.putInt(topic+"vocabulary_check", 1);
			editPrefs.commit();

			SharedPreferences.Editor editPrefs2=prefs.edit();
			editPrefs2.putInt(topic+"vocabulary_check_coins", 0);
			editPrefs2.commit();
			
			SharedPreferences.Editor editPrefs3=prefs.edit();
			editPrefs3.putInt(topic+"_numclickados", 0);
			editPrefs3.commit();
			
			for(int i=1; i<itemCount+1; i++) {
				SharedPreferences.Editor editPrefs4=prefs.edit();
				editPrefs4.putBoolean(topic+"_"+i+"_clickada", false);
				editPrefs4.commit();
			}
			
			clickedCount=0;
		}
		// Bar range equals the tile count, so progress is one step per distinct tile.
		progressBar.setMax(itemCount);
		updateProgress();
		
		coinAnimation=android.view.animation.AnimationUtils.loadAnimation(getApplicationContext(),R.anim.in_out_coin);
		// During the coin pulse the icon shows the sparkle image and returns to the plain coin at
		// the end.
		coinAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				coinIcon.setImageResource(R.drawable.coin);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}

			@Override
			public void onAnimationStart(Animation arg0) {
				coinIcon.setImageResource(R.drawable.coin_destello);
			}
			
		});

		double screenWidth = ScreenMetrics.getScreenWidth(this);

		homeButton=findViewById(R.id.home);
		homeButton.setOnClickListener(this);

		headText = findViewById(R.id.tv_head);
		// The header shows the article then the word on one line; tiles show them on two lines
		// with the article in grey.
		if(showArticles) {
			// Index 0 names the topic header string, e.g. "month0", with the article in
			// "month0_art".
			String text=this.getString(getResources().getIdentifier("@string/"+topic+0, "string", getApplicationContext().getPackageName()));
			SpannableString str = new SpannableString(getString(getResources().getIdentifier("@string/"+topic+0+"_art", "string", getApplicationContext().getPackageName())));
			headText.setText(str);
			headText.append(" "+text);
		} else {
			headText.setText(getResources().getIdentifier("@string/"+topic+0, "string", getApplicationContext().getPackageName()));
		}
		headText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale*0.023));
		headText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/comic_bold.ttf"));

		headLayout = findViewById(R.id.background_head);
		headLayout.setBackgroundResource(R.drawable.shape_head_blue);
		
		// For tile i the ids are "tv", "iv" and "ll" plus i+1, and the string and drawable are
		// topic plus i+1, e.g. i=0 with topic "month" uses "month1" and "month1_art".
		for(int i=0; i<itemCount; i++) {			
			TextView item = findViewById(getResources().getIdentifier("tv"+(i+1), "id", getPackageName()));
			if(showArticles) {
				String text=this.getString(getResources().getIdentifier("@string/"+topic+(i+1), "string", getApplicationContext().getPackageName()));
				SpannableString str = new SpannableString(getString(getResources().getIdentifier("@string/"+topic+(i+1)+"_art", "string", getApplicationContext().getPackageName())));
				str.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				item.setText(str);
				item.append("\n"+text);				
			} else {
				item.setText(getResources().getIdentifier("@string/"+topic+(i+1), "string", getApplicationContext().getPackageName()));
			}
			item.setTypeface(bodyTypeface);
			item.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizer.scaleForText(screenWidth,item,"Learn", showArticles));
			ImageView itemImage = findViewById(getResources().getIdentifier("iv"+(i+1), "id", getPackageName()));
			itemImage.setImageResource(getResources().getIdentifier("@drawable/"+topic+(i+1), "drawable", getApplicationContext().getPackageName()));
			LinearLayout layout = findViewById(getResources().getIdentifier("ll"+(i+1), "id", getPackageName()));
			// Unchecked background name carries the user's "shape" preference as a suffix.
			layout.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey"+shape, "drawable", getApplicationContext().getPackageName()));
			itemLayouts.add(layout);
			layout.setOnClickListener(this);
			// Tag i+1 is how onClick and playItemFeedback find the item's index and its sound.
			layout.setTag(i+1);
			// Tiles marked on an earlier visit of this round get their checked background back.
			if(prefs.getBoolean(topic+"_"+(i+1)+"_clickada", false)) {
				layout.setBackgroundResource(getResources().getIdentifier("@drawable/"+"shape_square_blue_check", "drawable", getApplicationContext().getPackageName()));
			}
		}
		
		animIds.add(R.anim.vibrate2);
		animIds.add(R.anim.in_out2);
		
		// After the shuffle, either animation may come first, and only the first is used for every
		// tile.
		Collections.shuffle(animIds);
		
		itemAnimation=android.view.animation.AnimationUtils.loadAnimation(getApplicationContext(),animIds.get(0));
		
		// One Animation object serves all tiles, so its listener disables all tiles while any tile
		// animates and enables them 100 ms after it ends unless the round is done.
		itemAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (!allCompleted)
							enableItems();
					}
				}, 100);
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}

			@Override
			public void onAnimationStart(Animation arg0) {
				disableItems();	
			}			
		});
		
		// Bottom banner only for non-premium users; adContainer stays null for premium, and the
		// popups touch it only on the non-premium path.
		if(!prefs.getBoolean("isPremium", false)) {
			adContainer=findViewById(R.id.ad_view_container);				
			bannerAd = new AdView(this);
			bannerAd.setAdUnitId(getString(R.string.banner_id_topics));				
			adContainer.addView(bannerAd);
			AdRequest adRequest = new AdRequest.Builder().build();
			AdSize adSize = getAdSize();
			// Banner height comes from the adaptive size, in pixels, with full width.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					adSize.getHeightInPixels(this));
			bannerAd.setLayoutParams(params);
			bannerAd.setAdSize(adSize);
			bannerAd.loadAd(adRequest);
		}
		initSounds();
	}

	@SuppressWarnings("deprecation") @SuppressLint("NewApi")
	private void initSounds() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attr = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_GAME).build();
            soundPool = new SoundPool.Builder().setMaxStreams(5).setAudioAttributes(attr).build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }

        // One slot more than the tiles, for the header sound at index 0, e.g. 12 tiles give 13
        // sounds named topic+"0" to topic+"12".
        soundIds=new int[itemCount + 1];

            for(int i=0; i<itemCount+1; i++) {
                soundIds[i]=soundPool.load(this, getResources().getIdentifier("@raw/"+topic+i, "raw", getApplicationContext().getPackageName()),0);
            }

            coinSoundId=soundPool.load(this, R.raw.sound_coin,0);
            starSoundId=soundPool.load(this, R.raw.star_sound,0);

            // The header sound plays 800 ms after loading starts, giving the pool time to decode
            // it; index 0 skips the tile animation.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    playItemFeedback(0);
                }
            }, 800);
	}

	private void showLoadingCircle() {
		loadingCircle.setVisibility(View.VISIBLE);
		loadingCircle.startAnimation(loadingAnimation);
	}

	private void hideLoadingCircle() {
		loadingCircle.setVisibility(View.INVISIBLE);
		loadingCircle.clearAnimation();
	}
	
	/**
	 * Shows the count both on the bar and as text, e.g. "3/12".
	 */
	private void updateProgress() {
		progressBar.setProgress(clickedCount);
		progressText.setText(clickedCount+"/"+itemCount);
	}

	/**
	 * Frees the sounds first, since this screen ends on every branch that matches.
	 */
	private void startSelectedActivity() {
		soundPool.release();
		final Intent intent = new Intent(this, Minigames.class);
		final Intent intent1 = new Intent(this, Minigame_2.class);
		final Intent intent2 = new Intent(this, Exam.class);
		final Intent intent3;
		// The "learn" choice reopens the learn screen that fits the topic; any topic not listed
		// uses the general Learn screen.
		if(topic.equals("letter_")) {
			intent3 = new Intent(this, Learn_Abc.class);
		} else if(topic.equals("numero")) {
			intent3 = new Intent(this, Learn_Numbers.class);
		} else if(topic.equals("daysweek")) {
			intent3 = new Intent(this, Learn_Daysweek.class);
		} else if(topic.equals("month")) {
			intent3 = new Intent(this, Learn_Months.class);
		} else {
			intent3 = new Intent(this, Learn.class);
		}
		intent3.putExtra("type", topic);
		intent3.putExtra("num", String.valueOf(itemCount));
		intent.putExtra("type", topic);
		intent1.putExtra("type", topic);
		intent2.putExtra("type", topic);
		intent.putExtra("num", String.valueOf(itemCount));
		intent1.putExtra("num", String.valueOf(itemCount));
		intent2.putExtra("num", String.valueOf(itemCount));
		intent2.putExtra("diamond", false);
		if(diamond) { intent2.putExtra("diamond", true); }
		// Matched in this order with contains, and "3stars" first; a name that matches no branch
		// starts nothing and only plays the transition.
		if(selectedAction.contains("3stars")) {
			Intent intent13 = new Intent(this, Exam.class);
			intent13.putExtra("type", topic);
			intent13.putExtra("num", String.valueOf(itemCount));
			intent13.putExtra("diamond", false);
			intent13.putExtra("3stars", true);
			exitApp = false;
			startActivity(intent13);
			// Star exam opened from the stars button always has "diamond" false and "3stars" true.
			logMinigameEvent("exam_3star");
			finish();
		} else if(selectedAction.contains("learn")) {
			exitApp = false;
			logMinigameEvent("learn");
			startActivity(intent3);
			finish();
		} else if(selectedAction.contains("listening")) {
			exitApp = false;
			intent.putExtra("minigame", "1");
			startActivity(intent);
			logMinigameEvent("minijuego1");
			finish();
		} else if(selectedAction.contains("reading")) {
			exitApp = false;
			logMinigameEvent("minijuego2");
			startActivity(intent1);
			finish();
		} else if(selectedAction.contains("memory")) {
			exitApp = false;
			intent.putExtra("minigame", "4");
			logMinigameEvent("minijuego4");
			startActivity(intent);
			finish();
		} else if(selectedAction.contains("writing")) {
			exitApp = false;
			intent.putExtra("minigame", "5");
			logMinigameEvent("minijuego5");
			startActivity(intent);
			finish();
		} else if(selectedAction.contains("exam_lineal")) {
			exitApp = false;
			logMinigameEvent(examType);
			startActivity(intent2);
			finish();
		}
		overridePendingTransition(R.anim.entrada, R.anim.salida);
	}

	/**
	 * Width is turned from pixels into dp for the anchored adaptive banner, e.g. 1080 px / 2.625 =
	 * 411 dp.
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
	 * Logs a "minijuegos" event whose "name" parameter tells which next step was taken.
	 */
	private void logMinigameEvent(String action) {
		Bundle params = new Bundle();
		params.putString("name", action);
		analytics.logEvent("minijuegos", params);
	}

	/**
	 * Popup showing only the finished activity, its star level and, for non-premium users, an
	 * inline ad.
	 */
	private void showVocabularyPopup() {
		if (!popupShown) {
			popupShown = true;
			LayoutInflater layoutInflater=(LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			View popupView=layoutInflater.inflate(R.layout.popup_select_new3_banner, null);
			final PopupWindow popup=new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			popup.setBackgroundDrawable(new ColorDrawable(0x9F000000));
			popup.setFocusable(true);
			popup.setOutsideTouchable(true);
			popup.setAnimationStyle(R.style.Animation_Popup);
			final FrameLayout inlineAdContainer = popupView.findViewById(R.id.ad_view_container_bannerinline);
			final TextView adHelpText = popupView.findViewById(R.id.tv_this_ad_help_us);
			if (prefs.getBoolean("isPremium", false)) {
				inlineAdContainer.setVisibility(View.INVISIBLE);
				adHelpText.setVisibility(View.INVISIBLE);
			} else {
				// The bottom banner is hidden while the popup carries its own ad.
				adContainer.setVisibility(View.INVISIBLE);
				// The inline ad is made after 500 ms so the container has been laid out; before
				// layout getWidth and getHeight return 0, and the pixel size is turned into dp for
				// the inline adaptive size.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (resumed) {
							int width = inlineAdContainer.getWidth();
							int height = inlineAdContainer.getHeight();
							float density = getResources().getDisplayMetrics().density;
							int adWidth = (int) (width / density);
							int adHeight = (int) (height / density);
							AdSize adSize = AdSize.getInlineAdaptiveBannerAdSize(adWidth, adHeight);
							BaseAdView adView = new AdView(Learn_Months.this);
							adView.setAdUnitId("YOUR_INLINE_BANNER_AD_UNIT_ID");
							adView.setAdSize(adSize);
							AdRequest adRequest = new AdRequest.Builder().build();
							adView.loadAd(adRequest);
							inlineAdContainer.addView(adView);
						}
					}
				}, 500);
				adHelpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
			}
			GameDatabaseHelper admin = new GameDatabaseHelper(Learn_Months.this, "db_LearnItalian", null, 2);
			final SQLiteDatabase db = admin.getWritableDatabase();
			// Three queries on the Statistics row of this topic, one per star column.
			Cursor stars1 = db.rawQuery("SELECT star1 FROM Statistics WHERE topic=? ", new String[]{topic});
			Cursor stars2 = db.rawQuery("SELECT star2 FROM Statistics WHERE topic=? ", new String[]{topic});
			Cursor stars3 = db.rawQuery("SELECT star3 FROM Statistics WHERE topic=? ", new String[]{topic});
			ImageView topicSelectImage=popupView.findViewById(R.id.iv_topic_select);
			topicSelectImage.setImageResource(getResources().getIdentifier("@drawable/"+topic+0, "drawable", getApplicationContext().getPackageName()));
			TextView topicSelectText=popupView.findViewById(R.id.tv_topic_select);
			topicSelectText.setTypeface(titleTypeface);
			topicSelectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale*0.023));
			if(showArticles) {
				String text=this.getString(getResources().getIdentifier("@string/"+topic+0, "string", getApplicationContext().getPackageName()));
				SpannableString str = new SpannableString(getString(getResources().getIdentifier("@string/"+topic+0+"_art", "string", getApplicationContext().getPackageName())));
				topicSelectText.setText(str);
				topicSelectText.append("\n"+text);
			} else {
				topicSelectText.setText(getResources().getIdentifier("@string/"+topic+0, "string", getApplicationContext().getPackageName()));
			}
			ImageView type = popupView.findViewById(R.id.iv_type_minigame);
			type.setImageResource(R.drawable.popup_minigames_new2_vocabulary);
			final Animation typeAnim=android.view.animation.AnimationUtils.loadAnimation(getApplicationContext(),R.anim.in_out_minigame_conseguido);
			typeAnim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
		
				}
		
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
		
				@Override
				public void onAnimationStart(Animation animation) {
					type.setImageResource(R.drawable.popup_minigames_new2_vocabulary_check);	
					playStarSound();
				}
				
			});
			// After 1 s the activity image animates; its start swaps in the checked image and
			// plays the star sound, skipped if the screen is paused.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (resumed)
						type.startAnimation(typeAnim);
				}			
			}, 1000);
			ImageView numStars = popupView.findViewById(R.id.iv_topic_stars_popup);
			ImageView diamondIcon = popupView.findViewById(R.id.iv_topic_diamond_popup);
			FrameLayout popupLayout=popupView.findViewById(R.id.frame_shape_square_topic);
			popupLayout.setBackgroundResource(R.drawable.shape_square_grey_2);
			// moveToFirst on stars1 runs only if both stars3 and stars2 found a row, because &&
			// stops at the first false.
			if (stars3.moveToFirst() && stars2.moveToFirst()) {
				stars1.moveToFirst();
			}
			// Highest level wins: star3 = 2 is the top level with the full diamond, star3 = 1
			// shows three stars and a grey diamond, then star2, then star1, else zero stars.
			if (stars3.getInt(0) == 2) {
				diamond = true;
				numStars.setImageResource(R.drawable.topic_4star);
				diamondIcon.setImageResource(R.drawable.topic_diamond);
				examType = "exam_diamond_2";
			} else if (stars3.getInt(0) == 1) {
				diamond = true;
				numStars.setImageResource(R.drawable.topic_3star);
				diamondIcon.setImageResource(R.drawable.topic_diamond_grey);
				examType = "exam_diamond";
			} else if (stars2.getInt(0) == 1) {
				numStars.setImageResource(R.drawable.topic_2star);
				examType = "exam_2star";
			} else if (stars1.getInt(0) == 1) {
				numStars.setImageResource(R.drawable.topic_1star);
				examType = "exam_1star";
			} else {
				numStars.setImageResource(R.drawable.topic_0star);
				examType = "exam";
			}
			stars1.close();
			stars2.close();
			stars3.close();
			db.close();
			admin.close();			
			ImageView close=popupView.findViewById(R.id.close);
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
				}				
			});
			// Every way of closing the popup goes through onPopupDismissed; when an interstitial
			// is loaded its callback sends the user to the chosen screen or the topic list once
			// the ad closes or fails to show.
			popup.setOnDismissListener(new PopupWindow.OnDismissListener() {			
				@Override
				public void onDismiss() {
					onPopupDismissed();
					if (interstitialAd != null) {
						interstitialAd.setCallback(new FullScreenContentCallback() {
							@Override
							public void onAdDismissedFullScreenContent() {
								if (!selectionMade) {
									exitToTopics();
								} else {
									startSelectedActivity();
								}
							}

							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								onAdDismissedFullScreenContent();
							}

							@Override
							public void onAdShowedFullScreenContent() {
								// Reference dropped once the ad shows, so it is not used again.
								interstitialAd = null;
							}
						});
					}
				}			
			});
			popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
		}
	}
	
	/**
	 * Full choice popup: every next activity, its check marks, the star level and, when
	 * "banner_inline" is 2, an inline ad with smaller text.
	 */
	private void showTopicPopup() {
		if (!popupShown) {
			popupShown = true;
			LayoutInflater layoutInflater=(LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			View popupView;
			if (prefs.getInt("banner_inline", 0) == 2) {
				popupView=layoutInflater.inflate(R.layout.popup_select_new2_banner, null);
			} else {
				popupView=layoutInflater.inflate(R.layout.popup_select_new2, null);
			}
			final PopupWindow popup=new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			popup.setBackgroundDrawable(new ColorDrawable(0x9F000000));
			popup.setFocusable(true);
			popup.setOutsideTouchable(true);
			popup.setAnimationStyle(R.style.Animation_Popup);
			if (prefs.getInt("banner_inline", 0) == 2) {
				final FrameLayout inlineAdContainer = popupView.findViewById(R.id.ad_view_container_bannerinline);
				final TextView adHelpText = popupView.findViewById(R.id.tv_this_ad_help_us);
				if (prefs.getBoolean("isPremium", false)) {
					inlineAdContainer.setVisibility(View.INVISIBLE);
					adHelpText.setVisibility(View.INVISIBLE);
				} else {
					adContainer.setVisibility(View.INVISIBLE);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if (resumed) {
								int width = inlineAdContainer.getWidth();
								int height = inlineAdContainer.getHeight();
								float density = getResources().getDisplayMetrics().density;
								int adWidth = (int) (width / density);
								int adHeight = (int) (height / density);
								AdSize adSize = AdSize.getInlineAdaptiveBannerAdSize(adWidth, adHeight);
								BaseAdView adView = new AdView(Learn_Months.this);
								adView.setAdUnitId("YOUR_INLINE_BANNER_AD_UNIT_ID");
								adView.setAdSize(adSize);
								AdRequest adRequest = new AdRequest.Builder().build();
								adView.loadAd(adRequest);
								inlineAdContainer.addView(adView);
							}
						}
					}, 500);
					adHelpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.014));
				}
			}
			GameDatabaseHelper admin = new GameDatabaseHelper(Learn_Months.this, "db_LearnItalian", null, 2);
			final SQLiteDatabase db = admin.getWritableDatabase();
			Cursor stars1 = db.rawQuery("SELECT star1 FROM Statistics WHERE topic=? ", new String[]{topic});
			Cursor stars2 = db.rawQuery("SELECT star2 FROM Statistics WHERE topic=? ", new String[]{topic});
			Cursor stars3 = db.rawQuery("SELECT star3 FROM Statistics WHERE topic=? ", new String[]{topic});
			ImageView topicSelectImage=popupView.findViewById(R.id.iv_topic_select);
			topicSelectImage.setImageResource(getResources().getIdentifier("@drawable/"+topic+0, "drawable", getApplicationContext().getPackageName()));
			TextView topicSelectText=popupView.findViewById(R.id.tv_topic_select);
			topicSelectText.setTypeface(titleTypeface);
			if (prefs.getInt("banner_inline", 0) == 2) {
				topicSelectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale*0.019));
			} else {
				topicSelectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale*0.023));
			}
			if(showArticles) {
				String text=this.getString(getResources().getIdentifier("@string/"+topic+0, "string", getApplicationContext().getPackageName()));
				SpannableString str = new SpannableString(getString(getResources().getIdentifier("@string/"+topic+0+"_art", "string", getApplicationContext().getPackageName())));
				topicSelectText.setText(str);
				topicSelectText.append("\n"+text);
			} else {
				topicSelectText.setText(getResources().getIdentifier("@string/"+topic+0, "string", getApplicationContext().getPackageName()));
			}
			ImageView numStars = popupView.findViewById(R.id.iv_topic_stars_popup);
			ImageView diamondIcon = popupView.findViewById(R.id.iv_topic_diamond_popup);
			FrameLayout popupLayout=popupView.findViewById(R.id.frame_shape_square_topic);
			popupLayout.setBackgroundResource(R.drawable.shape_square_grey_2);
			ImageView listening=popupView.findViewById(R.id.listening);
			ImageView learn = popupView.findViewById(R.id.learn);
			ImageView reading = popupView.findViewById(R.id.reading);
			ImageView memory = popupView.findViewById(R.id.memory);
			ImageView writing = popupView.findViewById(R.id.writing);
			ImageView exam = popupView.findViewById(R.id.exam_lineal);
			ImageView stars = popupView.findViewById(R.id.stars);
			// An activity already finished for this topic gets its checked image, read from
			// topic+"listening_check" and the others.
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
			final Animation learnAnim = android.view.animation.AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_minigame_conseguido);
			learnAnim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationStart(Animation arg0) {
					learn.setImageResource(R.drawable.popup_minigames_new2_vocabulary_check);
					playStarSound();
				}
			});
			// Same delayed animation as the other popup, on the vocabulary button.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (resumed)
						learn.startAnimation(learnAnim);
				}
			}, 1000);
			if (stars3.moveToFirst() && stars2.moveToFirst()) {
				stars1.moveToFirst();
			}
			// Same star order as the other popup; the two highest levels also show the stars
			// button and the diamond exam image.
			if (stars3.getInt(0) == 2) {
				diamond = true;
				numStars.setImageResource(R.drawable.topic_4star);
				diamondIcon.setImageResource(R.drawable.topic_diamond);
				exam.setImageResource(R.drawable.popup_minigames_new2_diamond_check);
				stars.setVisibility(View.VISIBLE);
				examType = "exam_diamond_2";
			} else if (stars3.getInt(0) == 1) {
				diamond = true;
				numStars.setImageResource(R.drawable.topic_3star);
				diamondIcon.setImageResource(R.drawable.topic_diamond_grey);
				exam.setImageResource(R.drawable.popup_minigames_new2_diamond);
				stars.setVisibility(View.VISIBLE);
				examType = "exam_diamond";
			} else if (stars2.getInt(0) == 1) {
				numStars.setImageResource(R.drawable.topic_2star);
				exam.setImageResource(R.drawable.popup_minigames_new2_exam);
				examType = "exam_2star";
			} else if (stars1.getInt(0) == 1) {
				numStars.setImageResource(R.drawable.topic_1star);
				exam.setImageResource(R.drawable.popup_minigames_new2_exam);
				examType = "exam_1star";
			} else {
				numStars.setImageResource(R.drawable.topic_0star);
				exam.setImageResource(R.drawable.popup_minigames_new2_exam);
				examType = "exam";
			}
			stars1.close();
			stars2.close();
			stars3.close();
			db.close();
			admin.close();
			// Each button stores its choice and closes the popup, so routing happens only in the
			// dismiss listener.
			stars.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectionMade = true;
					selectedAction = "3stars";
					popup.dismiss();
				}
			});
			learn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectionMade = true;
					selectedAction = "learn";
					popup.dismiss();
				}
			});
			listening.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectionMade = true;
					selectedAction = "listening";
					popup.dismiss();
				}
			});
			reading.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectionMade = true;
					selectedAction = "reading";
					popup.dismiss();
				}
			});
			memory.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectionMade = true;
					selectedAction = "memory";
					popup.dismiss();
				}
			});
			writing.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectionMade = true;
					selectedAction = "writing";
					popup.dismiss();
				}
			});
			exam.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectionMade = true;
					selectedAction = "exam_lineal";
					popup.dismiss();
				}
			});
			// Close leaves selectionMade false, which leads to the topic list.
			ImageView close = popupView.findViewById(R.id.close);
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
				}
			});
			popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					onPopupDismissed();
					if (interstitialAd != null) {
						interstitialAd.setCallback(new FullScreenContentCallback() {
							@Override
							public void onAdDismissedFullScreenContent() {
								if (!selectionMade) {
									exitToTopics();
								} else {
									startSelectedActivity();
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
			popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Frees the sounds and clears exitApp; finish and the transition run even when launched was
	 * already true.
	 */
	private void exitToTopics() {
		soundPool.release();
		exitApp=false;
		Intent intent = new Intent(Learn_Months.this, Topics_new.class);
		intent.putExtra("envio", "learn");
		if (!launched) {
			startActivity(intent);
			launched = true;
		}
		finish();
		overridePendingTransition(R.anim.entrada, R.anim.salida);
	}

	/**
	 * Loads asynchronously: interstitialAd is the ad on success and null on failure, so a popup
	 * closed before loading ends routes without an ad.
	 */
	public void loadInterstitialAd() {
		AdLoader.load(Learn_Months.this, "YOUR_INTERSTITIAL_AD_UNIT_ID",
				new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {

					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						interstitialAd = null;
					}

					@Override
					public void onAdLoaded(AdLoader ad) {
						interstitialAd = ad;
					}
				});
	}

	/**
	 * The ad shows only if loaded, the user is not premium and more than 2 new tiles were marked
	 * in this instance: finishing the last 2 tiles after coming back gives clickCount 2 and no ad.
	 */
	public void onPopupDismissed() {
		if (interstitialAd != null &&
				!prefs.getBoolean("isPremium", false) && clickCount >2) {
			interstitialAd.show(Learn_Months.this);
			showLoadingScreen();
		} else if (!selectionMade) {
			exitToTopics();
		} else {
			startSelectedActivity();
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
		if(!exitApp) {
			soundPool.release();
			SharedPreferences.Editor editPrefs=prefs.edit();
			editPrefs.putBoolean("exit_app", false);
			editPrefs.commit();
		} else {
			SharedPreferences.Editor editPrefs=prefs.edit();
			editPrefs.putBoolean("exit_app", true);
			editPrefs.commit();
		}
		// Cleared so pending delayed steps skip their work while hidden.
		resumed = false;
	}

	@Override
    public void onResume() {
        super.onResume();
		exitApp=true;
		SharedPreferences.Editor editPrefs=prefs.edit();
		editPrefs.putBoolean("exit_app", false);
		editPrefs.commit();
        resumed = true;
		// A round finished while paused still gets its popup here, as the delayed step skipped it.
		if (rewardPending && !popupShown) {
			hideLoadingCircle();
			if (prefs.getInt("banner_inline", 0) == 3) {
				showVocabularyPopup();
			} else {
				showTopicPopup();
			}
		}
	}

	/**
	 * Runs every 150 ms while coinsLeft is above 0, giving ten steps: the trophy goes from
	 * "coins_num9" down to "coins_num0" and the count rises by 10; a pause stops the chain and the
	 * stored total is not touched.
	 */
	private void onCoinEarned() {
		playCoinSound();
		coinsLeft--;
		trophyIcon.setImageResource(getResources().getIdentifier("@drawable/"+"coins_num"+coinsLeft, "drawable", getApplicationContext().getPackageName()));
		coins++;
		coinText.setText(String.valueOf(coins));
		if(coinsLeft>0) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (resumed)
						onCoinEarned();
				}
			}, 150);
		}
	}

	/**
	 * Index 0 plays only the header sound; other indexes animate tile index-1 and play the sound
	 * 200 ms later.
	 */
	private void playItemFeedback(final int index) {
        if(index!=0) {
            itemLayouts.get(index-1).startAnimation(itemAnimation);
        }

		new Handler().postDelayed(new Runnable() {
				public void run() {
					soundPool.play(soundIds[index], 1, 1, 1, 0, 1);
				}
			}, 200);
	}
}
