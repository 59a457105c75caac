/*
 * Shows the topic-selection screen of a vocabulary game. It is a grid of rows of three cells built
 * from the level tables in WordCategories, where a cell can be a topic card, a trophy, a level
 * badge, a link or a spacer. onCreate reads settings and the Statistics and Trophy tables
 * (loadStatistics, then loadTopicStatuses) into counters, trophy flags and a per-cell status
 * matrix, decides which topic groups are locked, and only then attaches GridAdapter, whose views
 * and click handlers read that shared state. Taps open popups built by the show…Popup methods, and
 * these may start a learn, minigame, exam or trophy-exam activity and finish this one a second
 * later. Lifecycle callbacks save the grid scroll position, keep a paused flag that delayed
 * runnables check, and keep a flag telling onPause whether the screen is being left through its
 * own navigation.
 */
package com.weltano.italian.kids.learn.game;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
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
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.core.GameDatabaseHelper;
import app.core.ScreenMetrics;
import app.core.WordCategories;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * Fields are shared by onCreate, the popups and the inner GridAdapter. onCreate fills them in a
 * fixed order (settings, sizes, statistics, statuses, locks) before the adapter is attached,
 * because the adapter's getView and the popups read them directly.
 */
@SuppressWarnings("deprecation")
public class Topics_new extends Activity implements OnClickListener {

	// DATA -------------->
	private SharedPreferences prefs;
	/**
	 * Read once in onCreate, with a default of true. When true, topic labels show the "_art"
	 * string resource on a line above the word itself.
	 */
	private Boolean showArticles;
	int cardWidth;
	/**
	 * Sum of Statistics rows with star1=1, star2=1, star3=1 and star3=2, so each topic contributes
	 * at most three. totalStars is the row count times three.
	 */
	int starCount;
	int totalStars;
	/**
	 * Number of Statistics rows with star3=2. totalDiamonds is the total row count, so each topic
	 * can give one diamond.
	 */
	int diamondCount;
	int totalDiamonds;
	/**
	 * Set from the Trophy table in loadStatistics. A row with complete=2 sets both the diamond
	 * flag and the plain flag of the same metal, so a diamond trophy always implies the plain one.
	 */
	private boolean bronzeEarned;
	private boolean silverEarned;
	private boolean goldEarned;
	private boolean bronzeDiamondEarned;
	private boolean silverDiamondEarned;
	private boolean goldDiamondEarned;
	/**
	 * Filled once by loadTopicStatuses. A topic goes into at most one of the three star lists, its
	 * highest tier. Diamond topics (star3=2) are kept separately, so every reader checks
	 * diamondTopics first.
	 */
	ArrayList<String> threeStarTopics = new ArrayList<String>();
	ArrayList<String> twoStarTopics = new ArrayList<String>();
	ArrayList<String> oneStarTopics = new ArrayList<String>();
	ArrayList<String> diamondTopics = new ArrayList<String>();
	private ProgressBar progressBar;
	private FrameLayout progressFrame;
	private ImageView homeButton;
	private Animation clickAnimation;
	private Animation starAnimation;
	private Animation diamondAnimation;
	ImageView starHead;
	ImageView diamondHead;
	ImageView coinsHead;
	TextView expText;
	TextView expDiamondText;
	TextView expCoinsText;
	private LinearLayout backgroundHead;
	private ImageView avatarHead;
	private TextView avatarNameHead;
	SoundPool soundPool;
	int diamondSoundId;
	int starSoundId;
	private Typeface regularTypeface;
	private Typeface comicTypeface;
	/**
	 * Suffix read from prefs and appended to the card background drawable names in getView.
	 */
	private String shape;
	private FirebaseAnalytics analytics;
	double screenRatio;
	private GridView gridView;

	/**
	 * Set to true in onResume and set to false just before this class navigates away itself.
	 * onPause uses it to decide whether to release the sounds and which exit_app value to store.
	 */
	private boolean returningFromActivity;
	/**
	 * Set in onPause and cleared in onResume. Delayed runnables return early while it is set, so
	 * popups are not opened over a screen that is in the background.
	 */
	private boolean paused;

	ReviewManager reviewManager;
	ReviewInfo reviewInfo;

	/**
	 * Tutorial step counter for the topic popup: set to 1 when the tutorial overlay appears and
	 * incremented by each tap on the overlay.
	 */
	private int explanationStep;

	/**
	 * Device width in pixels. It is narrowed for designs 13 and 14 on lower aspect ratios and then
	 * passed to GridAdapter, which uses it as the base for label text sizes.
	 */
	double screenWidth;
	/**
	 * Same shape as topicNames (rows × 3). 0 means no star, 1 to 3 is the highest star tier
	 * earned, and 4 means the diamond is earned.
	 */
	int topicStatuses[][];
	/**
	 * Parallel rows×3 tables: topicNames holds topic keys or cell markers (spacers, trophies,
	 * levels, link), and topicCodes holds the value passed as the "num" extra.
	 */
	String[][] topicNames;
	String[][] topicCodes;

	private AdView bannerView;
	private RewardedAd rewardedAd;
	/**
	 * True only for lockMode 3 or 4. It decides whether the unlock popup offers a rewarded video
	 * and whether onCreate preloads one.
	 */
	private boolean rewardedMode;
	
	/**
	 * Read from the "bloqueo_tematicas" pref. Values 1 to 4 pick the star thresholds and the
	 * rewarded mode. Any other value leaves the thresholds at 0 and clears both locks.
	 */
	private int lockMode;
	/**
	 * Topic keys whose cards are locked while the "topics_lock_silver" or "topics_lock_gold" pref
	 * is true. They are copied from two WordCategories arrays in onCreate.
	 */
	ArrayList<String> silverLockedTopics;
	ArrayList<String> goldLockedTopics;
	/**
	 * Star counts needed to clear each lock: 10/25 for lock modes 1 and 3, 15/30 for modes 2 and
	 * 4.
	 */
	private int silverThreshold;
	private int goldThreshold;
	private FrameLayout adContainer;
	
	/**
	 * Becomes true the first time a topic popup opens and is never reset, so from then on neither
	 * rate popup is shown for this activity instance.
	 */
	private boolean launchingActivity = false;
	
	/**
	 * Value of ScreenMetrics.getDiagonalPixels. The top bar and popups size their text as
	 * fractions of it, e.g. 0.014 × 2000 gives a 28 px counter label.
	 */
	private double scale;
	
	/**
	 * Sends a Firebase event carrying the chosen mode as its "name" parameter. The topic popup
	 * calls it once per icon tap.
	 */
	private void logMinigame(String name) {
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		this.analytics.logEvent("minijuegos", bundle);
	}

	/**
	 * Same as logMinigame but under a different event, with "topico_" prefixed to the name. It is
	 * also used for trophy taps and popup actions, not only for topics.
	 */
	private void logTopic(String name) {
		Bundle bundle = new Bundle();
		bundle.putString("name", "topico_" + name);
		this.analytics.logEvent("tematicas", bundle);
	}

	/**
	 * Builds an anchored adaptive banner size for the current orientation, which expects the width
	 * in density-independent pixels.
	 */
	private AdSize buildAdSize() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Divides pixels by density to get dp, e.g. 1080 px at density 2.625 gives 411 dp.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (dm.widthPixels / dm.density));
	}

	/**
	 * Builds the star lists and then the topicStatuses matrix from the Statistics table. The lists
	 * are only appended to, so this relies on being called once per activity instance, after
	 * topicNames has been chosen in onCreate.
	 */
	private void loadTopicStatuses() {
		GameDatabaseHelper conn = new GameDatabaseHelper(this, "db_LearnItalian", null, 2);
		SQLiteDatabase db = conn.getWritableDatabase();

		// One query per tier. A row can match several queries at once, such as star1=1 and
		// star2=1, so tiers are made exclusive below.
		Cursor cursor = db.rawQuery("SELECT topic FROM Statistics WHERE star1=1 ", null);
		Cursor cursor2 = db.rawQuery("SELECT topic FROM Statistics WHERE star2=1 ", null);
		Cursor cursor3 = db.rawQuery("SELECT topic FROM Statistics WHERE star3=1 ", null);
		Cursor cursor4 = db.rawQuery("SELECT topic FROM Statistics WHERE star3=2 ", null);
		// Reads the diamond rows first. They are not excluded from the star lists, which is why
		// the status loop below lets diamond override any star value.
		if (cursor4.moveToFirst()) {
			diamondTopics.add(cursor4.getString(0));
			while (cursor4.moveToNext()) {
				diamondTopics.add(cursor4.getString(0));
			}
		}

		// Three-star topics are gathered before the lower tiers, so the lower loops can skip them.
		if (cursor3.moveToFirst()) {
			threeStarTopics.add(cursor3.getString(0));
			while (cursor3.moveToNext()) {
				threeStarTopics.add(cursor3.getString(0));
			}
		}

		// A topic with star2=1 that already has three stars is left out, so each topic keeps only
		// its highest tier.
		if (cursor2.moveToFirst()) {
			if (!threeStarTopics.contains(cursor2.getString(0)))
				twoStarTopics.add(cursor2.getString(0));

			while (cursor2.moveToNext()) {
				if (!threeStarTopics.contains(cursor2.getString(0)))
					twoStarTopics.add(cursor2.getString(0));
			}

		}

		// Keeps a one-star topic only if it is in neither higher list. For a row with star1=1,
		// star2=1, star3=0 the topic ends up only in twoStarTopics.
		if (cursor.moveToFirst()) {
			if (!twoStarTopics.contains(cursor.getString(0)) && !threeStarTopics.contains(cursor.getString(0)))
				oneStarTopics.add(cursor.getString(0));

			while (cursor.moveToNext()) {
				if (!twoStarTopics.contains(cursor.getString(0)) && !threeStarTopics.contains(cursor.getString(0)))
					oneStarTopics.add(cursor.getString(0));
			}

		}

		// Every cursor is closed before the database and helper, and this happens before the
		// in-memory mapping so no connection stays open.
		cursor.close();
		cursor2.close();
		cursor3.close();
		cursor4.close();
		db.close();
		conn.close();

		// Maps every cell of every row. Marker cells such as spacers or trophies match no list and
		// get 0.
		for (int i = 0; i < topicNames.length; i++) {
			for (int j = 0; j < 3; j++) {

				if (oneStarTopics.contains(topicNames[i][j])) {
					topicStatuses[i][j] = 1;
				} else if (twoStarTopics.contains(topicNames[i][j])) {
					topicStatuses[i][j] = 2;
				} else if (threeStarTopics.contains(topicNames[i][j])) {
					topicStatuses[i][j] = 3;
				} else {
					topicStatuses[i][j] = 0;
				}

				// Overrides any star value, e.g. a topic in both twoStarTopics and diamondTopics
				// ends as 4.
				if (diamondTopics.contains(topicNames[i][j])) {
					topicStatuses[i][j] = 4;
				}

			}
		}
	}

	/**
	 * Launches the in-app review only if the asynchronous request started in onCreate has already
	 * stored a ReviewInfo. If that request failed or had not finished when the 2.5 s timer fired,
	 * nothing is shown.
	 */
	private void showReviewFlow() {
		if (reviewInfo != null) {
			Task<Void> flow = reviewManager.launchReviewFlow(this, reviewInfo);
			flow.addOnCompleteListener(new OnCompleteListener<Void>() {
				@Override
				public void onComplete(Task<Void> task) {

				}
			});
		}
	}

	// POPUP -------------->
	// POPUP LEVEL STATISTICS ------>
	private void showLevelPopup(String level) {
		// Shows the progress popup of one level cell: it collects the topics belonging to that
		// level, scores them from the star lists, and animates star and diamond bars and counters,
		// with the trophy images greyed out unless earned.
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(
				R.layout.popup_level,
				null);
		// The full-screen popup with a translucent background; being focusable and
		// outside-touchable lets the back key and taps outside its content dismiss it.
		final PopupWindow popup = new PopupWindow(layout, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		popup.setBackgroundDrawable(new ColorDrawable(0x5f000000));
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setAnimationStyle(R.style.Animation_Popup);
		// Logs the level key, e.g. "level2" is sent as "topico_level2".
		logTopic(level);

		ImageView level_image = (ImageView) layout.findViewById(R.id.iv_level);
		// The icon drawable is looked up by name, so a level key needs a matching "icon_"
		// drawable.
		level_image.setImageResource(getResources().getIdentifier("@drawable/icon_" + level, "drawable", getApplicationContext().getPackageName()));

		// CALCULATE LEVEL PROGRESS ---------->
		int num_exp = 0;
		// num_exp sums star points (3 for diamond or three-star, 2, 1) and num_diamond counts
		// diamond topics among the level's topics.
		int num_diamond = 0;
		ArrayList<String> levelItemsList = new ArrayList<String>();

		// Designs 13 and 14 add "body" to the first group and "city" to the second, which moves
		// those topics into lower levels.
		ArrayList<String> basicList1 = new ArrayList<String>(Arrays.asList(WordCategories.FIRST_CATEGORY_WORDS));
		if (prefs.getInt("topics_new_design", 0) == 13 || prefs.getInt("topics_new_design", 0) == 14)
			basicList1.add("body");

		ArrayList<String> basicList2 = new ArrayList<String>(Arrays.asList(WordCategories.BASIC_WORDS));
		if (prefs.getInt("topics_new_design", 0) == 13 || prefs.getInt("topics_new_design", 0) == 14)
			basicList2.add("city");

		ArrayList<String> allList = new ArrayList<String>(Arrays.asList(WordCategories.ALL_WORDS));

		// level1 is the first group, level2 is the second group minus the first, and any other
		// level key is all words minus both groups, so no topic counts in two levels.
		if (level.equals("level1")) {
			for (int i = 0; i < basicList1.size(); i++) {
				levelItemsList.add(basicList1.get(i));
			}
		} else if (level.equals("level2")) {
			for (int i = 0; i < basicList2.size(); i++) {
				if (!basicList1.contains(basicList2.get(i)))
					levelItemsList.add(basicList2.get(i));
			}
		} else {
			for (int i = 0; i < allList.size(); i++) {
				if (!basicList1.contains(allList.get(i)))
					if (!basicList2.contains(allList.get(i)))
						levelItemsList.add(allList.get(i));
			}
		}

		// Checks diamond first because diamond topics are not in threeStarTopics. A diamond topic
		// is worth 3 points and one diamond.
		for (int i = 0; i < levelItemsList.size(); i++) {

			String levelItemString = levelItemsList.get(i);
			if (diamondTopics.contains(levelItemString)) {
				num_exp = num_exp + 3;
				num_diamond++;
			} else if (threeStarTopics.contains(levelItemString)) {
				num_exp = num_exp + 3;
			} else if (twoStarTopics.contains(levelItemString)) {
				num_exp = num_exp + 2;
			} else if (oneStarTopics.contains(levelItemString)) {
				num_exp++;
			}

		}

		// PROGRESSBAR STARS ---------->
		ProgressBar pb_stars = (ProgressBar) layout.findViewById(R.id.pBExp_stars_popuplevel);
		// The star bar is scaled by 10 so the integer progress has finer steps. E.g. 10 topics
		// give starsTotal 30 and max 300, and num_exp 19 gives progress 190, animated over 950 ms.
		pb_stars.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbyellow));
		// TEXTVIEW STARS ---------->
		final TextView progresstext_stars = (TextView) layout.findViewById(R.id.tv_stars_popuplevel);
		progresstext_stars.setTypeface(comicTypeface);
		progresstext_stars.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.019*scale));

		// Three stars are possible for each topic of the level.
		final int starsTotal = levelItemsList.size() * 3;
		// SET MAX AND PROGRESS ---------->
		pb_stars.setMax(starsTotal * 10);
		int newProgress1 = num_exp * 10;
		int newDuration1 = num_exp * 50;
		// ANIMATION ---------->
		ObjectAnimator anim1 = ObjectAnimator.ofInt(pb_stars, "progress", newProgress1);
		// Duration grows with the score at 50 ms per point, so a level with no stars animates
		// instantly.
		anim1.setDuration(newDuration1);
		anim1.setInterpolator(new AccelerateDecelerateInterpolator());
		anim1.setStartDelay(500);
		anim1.start();
		// Starts the counter at 0 so the text does not show the final value before the 500 ms
		// delay ends.
		progresstext_stars.setText(0 + "/" + starsTotal);
		// Counts from 0 to num_exp with the same delay, duration and interpolator as the bar, so
		// the text follows the bar.
		ValueAnimator animator = new ValueAnimator();
		animator.setObjectValues(0, num_exp);
		animator.setDuration(newDuration1);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.setStartDelay(500);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				// Writes "current/total", e.g. "12/30" partway through.
				updateLevelProgressText(progresstext_stars, starsTotal, animation);
			}
		});
		animator.start();

		// PROGRESSBAR DIAMONDS ---------->
		ProgressBar pb_diamonds = (ProgressBar) layout.findViewById(R.id.pBExp_diamonds_popuplevel);
		// The diamond bar is scaled by 100: 10 topics give max 1000, and one diamond gives
		// progress 100 over 100 ms.
		pb_diamonds.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbdiamond));
		// TEXTVIEW DIAMONDS ---------->
		final TextView progresstext_diamonds = (TextView) layout.findViewById(R.id.tv_diamonds_popuplevel);
		progresstext_diamonds.setTypeface(comicTypeface);
		progresstext_diamonds.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.019*scale));

		// SET MAX AND PROGRESS ---------->
		final int diamondsTotal = levelItemsList.size();
		pb_diamonds.setMax(diamondsTotal * 100);
		int newProgress2 = num_diamond * 100;
		int newDuration2 = num_diamond * 100;
		// ANIMATION------
		ObjectAnimator anim2 = ObjectAnimator.ofInt(pb_diamonds, "progress", newProgress2);
		anim2.setDuration(newDuration2);
		anim2.setInterpolator(new AccelerateDecelerateInterpolator());
		// Starts after the star bar finishes. With num_exp 19 the star bar ends at 500 + 950 ms,
		// so diamonds start at 1450 ms.
		anim2.setStartDelay(newDuration1 + 500);
		anim2.start();
		progresstext_diamonds.setText(0 + "/" + diamondsTotal);
		ValueAnimator animator2 = new ValueAnimator();
		animator2.setObjectValues(0, num_diamond);
		animator2.setDuration(newDuration2);
		animator2.setInterpolator(new AccelerateDecelerateInterpolator());
		animator2.setStartDelay(newDuration1 + 500);
		animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				updateDiamondProgressText(progresstext_diamonds, diamondsTotal, animation);

			}
		});
		animator2.start();

		// TROPHYS ---------->
		final ImageView iv_trophy = (ImageView) layout.findViewById(R.id.iv_trophy_popuplevel);
		final ImageView iv_diamond = (ImageView) layout.findViewById(R.id.iv_diamond_popuplevel);
		// Grey trophy and diamond images are set first. The coloured trophy replaces the grey one
		// when the trophy is earned, and the coloured diamond only when both flags are set.
		if (level.equals("level1")) {
			iv_trophy.setImageResource(R.drawable.trophy_bronze_grey);
			iv_diamond.setImageResource(R.drawable.trophy_bronze_diamond_grey);
			if (bronzeEarned) {
				iv_trophy.setImageResource(R.drawable.trophy_bronze);
				if (bronzeDiamondEarned)
					iv_diamond.setImageResource(R.drawable.trophy_bronze_diamond);
			}

		} else if (level.equals("level2")) {
			iv_trophy.setImageResource(R.drawable.trophy_silver_grey);
			iv_diamond.setImageResource(R.drawable.trophy_silver_diamond_grey);
			if (silverEarned) {
				iv_trophy.setImageResource(R.drawable.trophy_silver);
				if (silverDiamondEarned)
					iv_diamond.setImageResource(R.drawable.trophy_silver_diamond);
			}

		} else if (level.equals("level3")) {
			iv_trophy.setImageResource(R.drawable.trophy_gold_grey);
			iv_diamond.setImageResource(R.drawable.trophy_gold_diamond_grey);
			if (goldEarned) {
				iv_trophy.setImageResource(R.drawable.trophy_gold);
				if (goldDiamondEarned)
					iv_diamond.setImageResource(R.drawable.trophy_gold_diamond);
			}

		}


		// Both outside areas and the close button only dismiss; no state changes.
		ImageView click_popup_level_02 = (ImageView) layout.findViewById(R.id.popup_outside1);
		click_popup_level_02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		ImageView click_popup_level_03 = (ImageView) layout.findViewById(R.id.popup_outside2);
		click_popup_level_03.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		ImageView close_popup_level = (ImageView) layout.findViewById(R.id.close);
		close_popup_level.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();

			}
		});

		// The popup is shown centred over the whole window, since it is full-screen.
		popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
	}

	// POPUP RATE ---->
	private void showRatePopup() {
		// Older rating prompt. "Rate" and "No" both store rate_googlePlay, which onCreate checks
		// to stop further prompts. "Later" and close store nothing, so the prompt can come back.
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout2 = inflater.inflate(R.layout.popup_rate,
				null);
		final PopupWindow popup2 = new PopupWindow(layout2, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		popup2.setBackgroundDrawable(new ColorDrawable(0x5f000000));
		popup2.setFocusable(true);
		popup2.setOutsideTouchable(true);

		TextView text_rate = (TextView) layout2.findViewById(R.id.rate_googleplay_tv);
		text_rate.setTypeface(regularTypeface);
		// Text sizes are fractions of the diagonal scale, with the main button largest (0.066).
		text_rate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale * 0.028));
		TextView rate_button = (TextView) layout2.findViewById(R.id.button_rate);
		rate_button.setTypeface(regularTypeface);
		rate_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale * 0.066));
		TextView no_button = (TextView) layout2.findViewById(R.id.button_no);
		no_button.setTypeface(regularTypeface);
		no_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale * 0.035));
		TextView later_button = (TextView) layout2.findViewById(R.id.button_later);
		later_button.setTypeface(regularTypeface);
		later_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale * 0.035));
		rate_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Editor editor = prefs.edit();
				// The flag is written before trying the store, so the prompt is suppressed even if
				// opening the store fails.
				editor.putBoolean("rate_googlePlay", true);
				editor.commit();
				try {
					// The intent is restricted to the Play Store package. Without that app
					// startActivity throws, and the empty catch just lets the popup close.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
					intent.setPackage("com.android.vending");
					startActivity(intent);
				} catch (Exception e) {
				}
				popup2.dismiss();
			}
		});
		no_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Editor editor = prefs.edit();
				editor.putBoolean("rate_googlePlay", true);
				editor.commit();
				popup2.dismiss();
			}
		});
		later_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup2.dismiss();
			}
		});
		ImageView close_popup_01 = (ImageView) layout2.findViewById(R.id.close);
		close_popup_01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup2.dismiss();
			}
		});

		// Skipped when a topic popup has already been opened, so the two do not stack.
		if (!launchingActivity)
			popup2.showAtLocation(layout2, Gravity.CENTER, 0, 0);
	}

	/**
	 * Five-star rating prompt. Choosing 1 to 3 stars shows a feedback box with a send button,
	 * while 4 or 5 stars show an emoji and a button that opens the store listing.
	 */
	private void showRateNewPopup() {
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_rate_new,
				null);
		final PopupWindow popup = new PopupWindow(layout, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		popup.setBackgroundDrawable(new ColorDrawable(0x5f000000));
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setAnimationStyle(R.style.Animation_Popup);

		// TITLE -------
		TextView text_rate = (TextView) layout.findViewById(R.id.rate_googleplay_tv);
		text_rate.setTypeface(comicTypeface);
		text_rate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.023*scale));
		// EMOJI ROUND ------
		final ImageView emoji_round = (ImageView) layout.findViewById(R.id.emoji_happy);
		// TEXT ----------
		final TextView text_after_stars = (TextView) layout.findViewById(R.id.text_after_stars);
		text_after_stars.setTypeface(comicTypeface);
		text_after_stars.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.023*scale));
		// BUTTONS --------
		final TextView no_button = (TextView) layout.findViewById(R.id.button_no);
		no_button.setTypeface(comicTypeface);
		no_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.023*scale));
		final TextView rate_button = (TextView) layout.findViewById(R.id.rate);
		rate_button.setTypeface(comicTypeface);
		rate_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.023*scale));
		final TextView send_feedback_button = (TextView) layout.findViewById(R.id.send_feedback);
		send_feedback_button.setTypeface(comicTypeface);
		send_feedback_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.023*scale));
		// EDITTEXT -------
		final EditText feedback = (EditText) layout.findViewById(R.id.edittext);
		feedback.setTypeface(comicTypeface);
		feedback.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.016*scale));
		// The feedback field and emoji row start hidden. Only the first star tap reveals one of
		// the two branches.
		feedback.setVisibility(View.INVISIBLE);
		// TEXT LAYOUT
		final LinearLayout llemoji_text = (LinearLayout) layout.findViewById(R.id.llemoji_text);
		llemoji_text.setVisibility(View.INVISIBLE);

		// Forces a square area as wide as the screen for the star row and its content.
		double width = (ScreenMetrics.getScreenWidth(this));
		final LinearLayout layoutparams = (LinearLayout) layout.findViewById(R.id.view_layoutparams);
		layoutparams.setLayoutParams(new LinearLayout.LayoutParams((int) width, (int) width));
		// STARS -----------
		final ImageView star1 = (ImageView) layout.findViewById(R.id.star1);
		final ImageView star2 = (ImageView) layout.findViewById(R.id.star2);
		final ImageView star3 = (ImageView) layout.findViewById(R.id.star3);
		final ImageView star4 = (ImageView) layout.findViewById(R.id.star4);
		final ImageView star5 = (ImageView) layout.findViewById(R.id.star5);
		star1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each star handler fills the stars up to itself and empties the rest, so tapping
				// star 2 after star 4 lowers the rating shown.
				star1.setImageResource(R.drawable.star_verde);
				star2.setImageResource(R.drawable.star_vacio);
				star3.setImageResource(R.drawable.star_vacio);
				star4.setImageResource(R.drawable.star_vacio);
				star5.setImageResource(R.drawable.star_vacio);
				feedback.setVisibility(View.VISIBLE);
				send_feedback_button.setVisibility(View.VISIBLE);
				no_button.setVisibility(View.VISIBLE);
				llemoji_text.setVisibility(View.INVISIBLE);
				rate_button.setVisibility(View.INVISIBLE);

			}
		});
		star2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				star1.setImageResource(R.drawable.star_verde);
				star2.setImageResource(R.drawable.star_verde);
				star3.setImageResource(R.drawable.star_vacio);
				star4.setImageResource(R.drawable.star_vacio);
				star5.setImageResource(R.drawable.star_vacio);
				feedback.setVisibility(View.VISIBLE);
				send_feedback_button.setVisibility(View.VISIBLE);
				no_button.setVisibility(View.VISIBLE);
				llemoji_text.setVisibility(View.INVISIBLE);
				rate_button.setVisibility(View.INVISIBLE);

			}
		});
		star3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				star1.setImageResource(R.drawable.star_verde);
				star2.setImageResource(R.drawable.star_verde);
				star3.setImageResource(R.drawable.star_verde);
				star4.setImageResource(R.drawable.star_vacio);
				star5.setImageResource(R.drawable.star_vacio);
				feedback.setVisibility(View.VISIBLE);
				send_feedback_button.setVisibility(View.VISIBLE);
				no_button.setVisibility(View.VISIBLE);
				llemoji_text.setVisibility(View.INVISIBLE);
				rate_button.setVisibility(View.INVISIBLE);


			}
		});
		star4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				star1.setImageResource(R.drawable.star_verde);
				star2.setImageResource(R.drawable.star_verde);
				star3.setImageResource(R.drawable.star_verde);
				star4.setImageResource(R.drawable.star_verde);
				star5.setImageResource(R.drawable.star_vacio);
				// For 4 and 5 stars the feedback branch is hidden and the store button shown.
				// no_button is hidden and then shown again two lines later, so it stays visible.
				feedback.setVisibility(View.INVISIBLE);
				send_feedback_button.setVisibility(View.INVISIBLE);
				no_button.setVisibility(View.INVISIBLE);
				llemoji_text.setVisibility(View.VISIBLE);
				emoji_round.setImageResource(R.drawable.emoji_happy);
				rate_button.setVisibility(View.VISIBLE);
				no_button.setVisibility(View.VISIBLE);
				
			}
		});
		star5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				star1.setImageResource(R.drawable.star_verde);
				star2.setImageResource(R.drawable.star_verde);
				star3.setImageResource(R.drawable.star_verde);
				star4.setImageResource(R.drawable.star_verde);
				star5.setImageResource(R.drawable.star_verde);
				feedback.setVisibility(View.INVISIBLE);
				send_feedback_button.setVisibility(View.INVISIBLE);
				no_button.setVisibility(View.INVISIBLE);
				llemoji_text.setVisibility(View.VISIBLE);
				// Five stars use a second emoji image. The rest of the handler matches star4.
				emoji_round.setImageResource(R.drawable.emoji_happy2);
				rate_button.setVisibility(View.VISIBLE);
				no_button.setVisibility(View.VISIBLE);
			}
		});
		no_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Declining also stores rate_googlePlay, so onCreate will not offer either prompt
				// again.
				Editor editor = prefs.edit();
				editor.putBoolean("rate_googlePlay", true);
				editor.commit();
				popup.dismiss();
			}
		});
		rate_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Editor editor = prefs.edit();
				editor.putBoolean("rate_googlePlay", true);
				editor.commit();
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
					intent.setPackage("com.android.vending");
					startActivity(intent);
				} catch (Exception e) {
					// Unlike the older prompt, a missing store app is reported to the user.
					showToast("Please install GooglePlay");
				}
				popup.dismiss();
			}
		});
		send_feedback_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the flag, shows a toast and disables every control, so the rating cannot
				// be changed during the 1.5 s before the popup closes.
				Editor editor = prefs.edit();
				editor.putBoolean("rate_googlePlay", true);
				editor.commit();
				showToast("Message sent!");
				no_button.setAlpha((float) 0.6);
				no_button.setEnabled(false);
				feedback.setAlpha((float) 0.8);
				feedback.setEnabled(false);
				send_feedback_button.setAlpha((float) 0.6);
				send_feedback_button.setEnabled(false);
				star1.setEnabled(false);
				star2.setEnabled(false);
				star3.setEnabled(false);
				star4.setEnabled(false);
				star5.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
                        // Skips dismissal while paused. The popup then stays until the user closes
                        // it.
                        if (paused) return;
						if (popup != null && popup.isShowing()) {
							popup.dismiss();
						}
					}
				}, 1500);
			}
		});

		ImageView close = (ImageView) layout.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});

		if (!launchingActivity)
			popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
	}

	// POPUP UNLOCK
	private void showUnlockPopup(final String silverOrGold) {
		// Tells the user a topic group is locked and shows current stars against the needed count.
		// It offers either playing a topic to earn stars or, in rewarded mode with a loaded ad,
		// watching a video that clears the lock.
		LayoutInflater inflater2 = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout2 = inflater2.inflate(R.layout.popup_unlock,
				null);
		final PopupWindow popup2 = new PopupWindow(layout2, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		popup2.setBackgroundDrawable(new ColorDrawable(0x5f000000));
		popup2.setFocusable(true);
		popup2.setOutsideTouchable(true);
		popup2.setAnimationStyle(R.style.Animation_Popup);

		// IMAGEVIEW ----------
		final ImageView unlock_image = (ImageView) layout2.findViewById(R.id.unlock_silver_gold_topics);
		// Any value other than "silver" is treated as gold here and in the reward handler.
		if (silverOrGold.equals("silver"))
			unlock_image.setImageResource(R.drawable.unlock_silver_topics);
		else
			unlock_image.setImageResource(R.drawable.unlock_gold_topics);

		// Shows progress toward the threshold, e.g. "7/10" for silver in lock mode 1.
		TextView num_stars_unlock = (TextView) layout2.findViewById(R.id.num_stars_popup_unlock);
		num_stars_unlock.setTypeface(regularTypeface);
		num_stars_unlock.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.028*scale));
		// set text
		if (silverOrGold.equals("silver"))
			num_stars_unlock.setText(starCount + "/" + silverThreshold);
		else
			num_stars_unlock.setText(starCount + "/" + goldThreshold);

		final ImageView division_rewarded = (ImageView) layout2.findViewById(R.id.division_rewarded_playtopics);

		final ImageView watch_rewarded_video = (ImageView) layout2.findViewById(R.id.click_open_video_rewarded);
		// The video option is hidden when no ad has loaded yet. A null rewardedAd means loading is
		// still in progress or has failed.
		if (rewardedMode) {
			if (rewardedAd == null) {
				watch_rewarded_video.setVisibility(View.GONE);
				division_rewarded.setVisibility(View.GONE);
			}
			
			// The click handler still checks for null, because the ad field can be cleared between
			// showing the popup and the tap.
			watch_rewarded_video.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle params = new Bundle();
					params.putString("name", "click_rewarded");
					analytics.logEvent("Rewarded", params);
					if (rewardedAd != null) {
						// The reward callback clears the matching lock pref and logs which lock
						// was bought.
						rewardedAd.show(Topics_new.this, new OnUserEarnedRewardListener() {
							@Override
							public void onUserEarnedReward(RewardItem rewardItem) {
								if (silverOrGold.equals("silver")) {
									Editor editor = prefs.edit();
									editor.putBoolean("topics_lock_silver", false);
									editor.commit();

									Bundle params = new Bundle();
									params.putString("name", "rewarded_completado_silver");
									analytics.logEvent("Rewarded", params);
								} else {
									Editor editor = prefs.edit();
									editor.putBoolean("topics_lock_gold", false);
									editor.commit();

									Bundle params = new Bundle();
									params.putString("name", "rewarded_completado_gold");
									analytics.logEvent("Rewarded", params);
								}
								// A new adapter rebuilds every row, so the lock overlays are
								// re-evaluated from the updated prefs. The scroll position comes
								// from the last onPause save, or the current first visible item if
								// none was saved.
								gridView.setAdapter(new GridAdapter(Topics_new.this, cardWidth, screenWidth, comicTypeface));
								gridView.setSelection(prefs.getInt("gv_position", gridView.getFirstVisiblePosition()));
								popup2.dismiss();
							}
						});
						// The callback is attached before the ad is presented, so closing or
						// failing is always handled.
						rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
							@Override
							public void onAdDismissedFullScreenContent() {
								Bundle params = new Bundle();
								params.putString("name", "rewarded_cerrado");
								analytics.logEvent("Rewarded", params);
								// A shown rewarded ad is not reused, so while either lock is still
								// set (missing keys count as locked) the old one is dropped and a
								// new one is requested.
								if (prefs.getBoolean("topics_lock_silver", true) || prefs.getBoolean("topics_lock_gold", true)) {
									rewardedAd = null;
									loadRewardedAd();
								}
								popup2.dismiss();
							}

							@Override
							public void onAdShowedFullScreenContent() {
							}

							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								Bundle params = new Bundle();
								params.putString("name", "rewarded_fail");
								analytics.logEvent("Rewarded", params);
								// Same recovery on a failure to show, so the button can work again
								// on the next popup.
								if (prefs.getBoolean("topics_lock_silver", true) || prefs.getBoolean("topics_lock_gold", true)) {
									rewardedAd = null;
									loadRewardedAd();
								}
								popup2.dismiss();
							}
						});
					}
				}
			});
		} else {
			// Without rewarded mode only the "play topics" path is offered.
			watch_rewarded_video.setVisibility(View.GONE);
			division_rewarded.setVisibility(View.GONE);
		}
		ImageView play_topics = (ImageView) layout2.findViewById(R.id.play_topics_get_stars);
		// Opens the topic popup for the first cell, in row-major order, that has fewer than three
		// stars and whose code is not "0". If there is none, it only closes this popup.
		play_topics.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle params = new Bundle();
				params.putString("name", "click_topics_get_stars");
				analytics.logEvent("Rewarded", params);

				// open the first topic that does not have three stars yet
				outer:
				for (int i = 0; i < topicNames.length; i++) {
					for (int j = 0; j < 3; j++) {
						// The labelled break leaves both loops after the first match, so only one
						// topic popup opens.
						if (topicStatuses[i][j] < 3 && !topicCodes[i][j].equals("0")) {
							showTopicSelectPopup(topicNames[i][j], topicCodes[i][j]);
							break outer;
						}
					}
				}
				// Dismisses this popup after the new one has been opened, so the topic popup stays
				// on screen.
				popup2.dismiss();
			}
		});
		ImageView close_popup_01 = (ImageView) layout2.findViewById(R.id.close);
		close_popup_01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle params = new Bundle();
				params.putString("name", "click_close");
				analytics.logEvent("Rewarded", params);

				popup2.dismiss();
			}
		});

		popup2.showAtLocation(layout2, Gravity.CENTER, 0, 0);
	}

	// POPUP EXPLANATION ---->
	private void showExplanationPopup(String topic) {
		// Shows a single explanation image used when a locked trophy cell is tapped. Tapping the
		// image, either outside area or close dismisses it.
		LayoutInflater inflater2 = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout2 = inflater2.inflate(R.layout.popup_explanation,
				null);
		final PopupWindow popup2 = new PopupWindow(layout2, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		popup2.setBackgroundDrawable(new ColorDrawable(0x5f000000));
		popup2.setFocusable(true);
		popup2.setOutsideTouchable(true);
		popup2.setAnimationStyle(R.style.Animation_Popup);

		// IMAGEVIEW ----------
		final ImageView explanation = (ImageView) layout2.findViewById(R.id.explanation);
		explanation.setImageResource(R.drawable.explanation_trophy);

		explanation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup2.dismiss();
			}
		});
		ImageView click_popup_topic_01 = (ImageView) layout2.findViewById(R.id.popup_outside1);
		click_popup_topic_01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup2.dismiss();
			}
		});
		ImageView click_popup_topic_02 = (ImageView) layout2.findViewById(R.id.popup_outside2);
		click_popup_topic_02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup2.dismiss();
			}
		});
		ImageView close_popup_01 = (ImageView) layout2.findViewById(R.id.close);
		close_popup_01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup2.dismiss();
			}
		});

		popup2.showAtLocation(layout2, Gravity.CENTER, 0, 0);
	}

	// POPUP TOPIC ---->
	private void showTopicSelectPopup(String topic, String topic_number) {
		// Set before anything else so a rate popup scheduled by onCreate will not open on top of
		// this one.
		launchingActivity = true;
		// Builds the launch intents, picks the learn activity, reads the topic's star columns and
		// shows a popup with one icon per mode. Each icon starts its activity and finishes this
		// screen a second later.
		logTopic(topic);
		final Intent minigames = new Intent(this, Minigames.class);
		final Intent minigame2 = new Intent(this, Minigame_2.class);
		final Intent exam = new Intent(this, Exam.class);

		final Intent learn;
		// Four topic keys have their own learn activities; every other topic uses the generic one.
		if (topic.equals("letter_")) {
			learn = new Intent(this, Learn_Abc.class);
		} else if (topic.equals("numero")) {
			learn = new Intent(this, Learn_Numbers.class);
		} else if (topic.equals("daysweek")) {
			learn = new Intent(this, Learn_Daysweek.class);
		} else if (topic.equals("month")) {
			learn = new Intent(this, Learn_Months.class);
		} else {
			learn = new Intent(this, Learn.class);
		}

		// Every intent carries the same "type" and "num" extras so the launched screen knows the
		// topic and its code.
		learn.putExtra("type", topic);
		learn.putExtra("num", topic_number);
		minigames.putExtra("type", topic);
		minigame2.putExtra("type", topic);

		exam.putExtra("type", topic);
		minigames.putExtra("num", topic_number);
		minigame2.putExtra("num", topic_number);
		exam.putExtra("num", topic_number);
		// Defaults to a normal exam. It is switched to diamond further down once the topic has
		// three stars.
		exam.putExtra("diamond", false);

		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_select_new2,
				null);
		final PopupWindow popup = new PopupWindow(layout, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		popup.setBackgroundDrawable(new ColorDrawable(0x5f000000));
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setAnimationStyle(R.style.Animation_Popup);

		// Three single-column queries for the same topic row. They are closed together after the
		// status branch below.
		GameDatabaseHelper conn = new GameDatabaseHelper(this, "db_LearnItalian", null, 2);
		SQLiteDatabase db = conn.getWritableDatabase();
		Cursor cursor1 = db.rawQuery("SELECT star1 FROM Statistics WHERE topic=? ", new String[]{topic});
		Cursor cursor2 = db.rawQuery("SELECT star2 FROM Statistics WHERE topic=? ", new String[]{topic});
		Cursor cursor3 = db.rawQuery("SELECT star3 FROM Statistics WHERE topic=? ", new String[]{topic});
		// TITLE And PHOTO IMAGEVIEW ----------
		ImageView pic = (ImageView) layout.findViewById(R.id.iv_topic_select);
		// Resources are found by name, so each topic key needs a drawable and a string named after
		// it with a trailing 0.
		pic.setImageResource(getResources().getIdentifier("@drawable/" + topic + 0, "drawable", getApplicationContext().getPackageName()));
		ImageView topicStars = (ImageView) layout.findViewById(R.id.iv_topic_stars_popup);
		ImageView diamond = (ImageView) layout.findViewById(R.id.iv_topic_diamond_popup);
		FrameLayout frameShapeView = (FrameLayout) layout.findViewById(R.id.frame_shape_square_topic);
		frameShapeView.setBackgroundResource(R.drawable.shape_square_grey_2);

		// MODE ICONS IMAGE VIEWS -------------
		final ImageView icon_learn = (ImageView) layout.findViewById(R.id.learn);
		final ImageView icon_listening = (ImageView) layout.findViewById(R.id.listening);
		final ImageView icon_reading = (ImageView) layout.findViewById(R.id.reading);
		final ImageView icon_memory = (ImageView) layout.findViewById(R.id.memory);
		final ImageView icon_writing = (ImageView) layout.findViewById(R.id.writing);
		final ImageView icon_exam = (ImageView) layout.findViewById(R.id.exam_lineal);

		ImageView visibile_star_exam = (ImageView) layout.findViewById(R.id.stars);
		// A mode icon shows its check variant when that mode's pref for this topic is 1. Learn
		// also accepts a second pref key.
		if (prefs.getInt(topic + "vocabulary_check_coins_topics", 0) == 1 || prefs.getInt(topic + "vocabulary_check", 0) == 1)
			icon_learn.setImageResource(R.drawable.popup_minigames_new2_vocabulary_check);
		if (prefs.getInt(topic + "listening_check", 0) == 1)
			icon_listening.setImageResource(R.drawable.popup_minigames_new2_listening_check);
		if (prefs.getInt(topic + "reading_check", 0) == 1)
			icon_reading.setImageResource(R.drawable.popup_minigames_new2_reading_check);
		if (prefs.getInt(topic + "memory_check", 0) == 1)
			icon_memory.setImageResource(R.drawable.popup_minigames_new2_memory_check);
		if (prefs.getInt(topic + "writing_check", 0) == 1)
			icon_writing.setImageResource(R.drawable.popup_minigames_new2_writing_check);

		final LinearLayout explanation = (LinearLayout) layout.findViewById(R.id.linear_explanation);
		final LinearLayout explanation_click = (LinearLayout) layout.findViewById(R.id.linear_explanation_click);
		final ImageView finger_learn = (ImageView) layout.findViewById(R.id.iv_finger_learn);
		final ImageView finger_minigames = (ImageView) layout.findViewById(R.id.iv_finger_minigames);
		final ImageView finger_coin = (ImageView) layout.findViewById(R.id.iv_finger_coin);
		final ImageView finger_test = (ImageView) layout.findViewById(R.id.iv_finger_test);
		final LinearLayout star_diamond = (LinearLayout) layout.findViewById(R.id.iv_finger_star_diamond);
		final ImageView star1 = (ImageView) layout.findViewById(R.id.iv_finger_star1);
		final ImageView star2 = (ImageView) layout.findViewById(R.id.iv_finger_star2);
		final ImageView star3 = (ImageView) layout.findViewById(R.id.iv_finger_star3);

		final Animation finger = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_finger);

		TextView tutorial = (TextView) layout.findViewById(R.id.tv_tutorial);
		// The tutorial overlay appears only on the first topic popup ever: no grid position has
		// been saved yet and the flag is unset. The flag is written at once so it shows only once.
		if (!prefs.contains("gv_position") && !prefs.getBoolean("explicacion_mostrada", false)) {
			tutorial.setTypeface(comicTypeface);
			tutorial.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.028*scale));

			explanation.setVisibility(View.VISIBLE);

			Editor editor = prefs.edit();
			editor.putBoolean("explicacion_mostrada", true);
			editor.commit();

			finger_learn.setVisibility(View.INVISIBLE);
			finger_learn.setImageResource(R.drawable.icon_finger_explanation1);
			icon_listening.setAlpha((float) 0.3);
			icon_reading.setAlpha((float) 0.3);
			icon_memory.setAlpha((float) 0.3);
			icon_writing.setAlpha((float) 0.3);
			icon_exam.setAlpha((float) 0.3);

			// Starts the finger animation after 500 ms, and only if the screen is not paused and
			// the popup is still showing.
			Handler handler6 = new Handler();
			handler6.postDelayed(new Runnable() {
				public void run() {
					if (paused) return;
					if (popup != null && popup.isShowing()) {
						finger_learn.startAnimation(finger);
					}
				}
			}, 500);
			explanationStep = 1;
		} else {
			// If a grid position exists but the flag was never written, the flag is set now so the
			// tutorial never appears later.
			explanation.setVisibility(View.GONE);
			if (!prefs.getBoolean("explicacion_mostrada", false)) {
				Editor editor = prefs.edit();
				editor.putBoolean("explicacion_mostrada", true);
				editor.commit();
			}
		}

		// Each tap on the overlay moves one step: step 2 highlights the four minigame icons, step
		// 3 the exam icon and the stars it gives, step 4 the diamond exam, and any later tap
		// restores the icons and hides the overlay.
		explanation_click.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				explanationStep++;
				if (explanationStep == 2) {
					finger_learn.clearAnimation();
					finger_learn.setVisibility(View.INVISIBLE);
					icon_learn.setAlpha((float) 0.3);
					finger_minigames.setVisibility(View.INVISIBLE);
					finger_minigames.setImageResource(R.drawable.icon_finger_explanation2);
					icon_listening.setAlpha((float) 1);
					icon_reading.setAlpha((float) 1);
					icon_memory.setAlpha((float) 1);
					icon_writing.setAlpha((float) 1);
					finger_minigames.startAnimation(finger);
					finger_coin.setImageResource(R.drawable.coin);
				} else if (explanationStep == 3) {
					finger_minigames.clearAnimation();
					finger_minigames.setVisibility(View.INVISIBLE);
					finger_coin.setVisibility(View.INVISIBLE);
					icon_learn.setAlpha((float) 0.3);
					icon_listening.setAlpha((float) 0.3);
					icon_reading.setAlpha((float) 0.3);
					icon_memory.setAlpha((float) 0.3);
					icon_writing.setAlpha((float) 0.3);
					star_diamond.setVisibility(View.VISIBLE);
					icon_exam.setAlpha((float) 1);
					finger_test.setVisibility(View.INVISIBLE);
					finger_test.setImageResource(R.drawable.icon_finger_explanation3);
					finger_test.startAnimation(finger);
				} else if (explanationStep == 4) {
					// Swaps the three demo stars for one diamond and the exam icon for its diamond
					// form, using the same finger animation.
					star1.setVisibility(View.INVISIBLE);
					star2.setImageResource(R.drawable.diamond);
					star3.setVisibility(View.INVISIBLE);
					icon_exam.setImageResource(R.drawable.popup_minigames_new2_diamond);
					finger_test.setImageResource(R.drawable.icon_finger_explanation4);
					finger_test.setRotation(90);
				} else {
					// The final step sets the exam icon back to the plain image, even if the topic
					// already has a diamond icon from the status branch.
					finger_test.clearAnimation();
					icon_learn.setAlpha((float) 1);
					icon_listening.setAlpha((float) 1);
					icon_reading.setAlpha((float) 1);
					icon_memory.setAlpha((float) 1);
					icon_writing.setAlpha((float) 1);
					icon_exam.setImageResource(R.drawable.popup_minigames_new2_exam);
					explanation.setVisibility(View.GONE);
				}
			}
		});

		// SET STARS AND EXAM ICON --------
		String stringEvent = "exam";
		// cursor1 is only positioned when both other cursors have a row. The branch below then
		// reads column 0 of whichever cursor it needs.
		if (cursor3.moveToFirst() == true && cursor2.moveToFirst() == true) {
			cursor1.moveToFirst();
		}
		// star3 = 2 means the diamond is already earned: four-star badge, coloured diamond,
		// checked diamond exam and the extra star-exam button.
		if (cursor3.getInt(0) == 2) {
			exam.putExtra("diamond", true);
			topicStars.setImageResource(R.drawable.topic_4star);

			diamond.setImageResource(R.drawable.topic_diamond);
			icon_exam.setImageResource(R.drawable.popup_minigames_new2_diamond_check);

			visibile_star_exam.setVisibility(View.VISIBLE);
			stringEvent = "exam_diamond_2";
		} else if (cursor3.getInt(0) == 1) {
			// star3 = 1: three stars earned, so the exam icon now starts the diamond exam, and the
			// separate star button replays the normal exam.
			exam.putExtra("diamond", true);
			topicStars.setImageResource(R.drawable.topic_3star);
			diamond.setImageResource(R.drawable.topic_diamond_grey);
			icon_exam.setImageResource(R.drawable.popup_minigames_new2_diamond);
			visibile_star_exam.setVisibility(View.VISIBLE);
			stringEvent = "exam_diamond";
		} else if (cursor2.getInt(0) == 1) {
			// Lower tiers keep the normal exam. The event name records the tier for logging when
			// the exam icon is tapped.
			topicStars.setImageResource(R.drawable.topic_2star);
			icon_exam.setImageResource(R.drawable.popup_minigames_new2_exam);
			stringEvent = "exam_2star";
		} else if (cursor1.getInt(0) == 1) {
			topicStars.setImageResource(R.drawable.topic_1star);
			icon_exam.setImageResource(R.drawable.popup_minigames_new2_exam);
			stringEvent = "exam_1star";
		} else {
			topicStars.setImageResource(R.drawable.topic_0star);
			icon_exam.setImageResource(R.drawable.popup_minigames_new2_exam);
		}

		// All reads are done, so cursors and the connection are closed before the rest of the
		// popup is built.
		cursor1.close();
		cursor2.close();
		cursor3.close();
		db.close();
		conn.close();

		TextView text = (TextView) layout.findViewById(R.id.tv_topic_select);
		text.setTypeface(comicTypeface);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.023*scale));
		// With articles on, the label is the article string, then a newline and the word.
		if (showArticles) {
			String transPalabra = getString(getResources().getIdentifier("@string/" + topic + 0, "string", getApplicationContext().getPackageName()));
			SpannableString translationArt = new SpannableString(getString(getResources().getIdentifier("@string/" + topic + 0 + "_art", "string", getApplicationContext().getPackageName())));
			text.setText(translationArt);
			text.append("\n" + transPalabra);
		} else {
			text.setText(getResources().getIdentifier("@string/" + topic + 0, "string", getApplicationContext().getPackageName()));
		}

		// A separate normal-exam intent for the star button, so it stays non-diamond even when the
		// exam icon launches the diamond exam.
		final Intent examIntent = new Intent(this, Exam.class);
		examIntent.putExtra("type", topic);
		examIntent.putExtra("num", topic_number);
		examIntent.putExtra("diamond", false);
		final String finalStringEvent = stringEvent;

		visibile_star_exam.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the flag makes onPause treat this as leaving the screen: it releases
				// the sounds and stores exit_app false.
				returningFromActivity = false;
				startActivity(examIntent);
				logMinigame("exam_3star");
				// After one second the popup is dismissed, if still showing, before finish(), so
				// its window does not outlive the activity.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (popup != null && popup.isShowing()) {
							popup.dismiss();
						}
						finish();
					}
				}, 1000);
			}
		});

		// The learn, minigame and exam handlers below follow the same pattern: clear the flag,
		// log, start the activity, and dismiss and finish after 1000 ms.
		icon_learn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				returningFromActivity = false;
				logMinigame("learn");
				startActivity(learn);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (popup != null && popup.isShowing()) {
							popup.dismiss();
						}
						finish();
					}
				}, 1000);
			}
		});

		icon_listening.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returningFromActivity = false;
				// The shared minigames intent gets the mode number just before it is launched: "1"
				// here, "4" for memory, "5" for writing.
				minigames.putExtra("minigame", "1");
				startActivity(minigames);
				logMinigame("minijuego1");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (popup != null && popup.isShowing()) {
							popup.dismiss();
						}
						finish();
					}
				}, 1000);
			}
		});

		// Reading mode uses its own activity class instead of a minigame number.
		icon_reading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returningFromActivity = false;
				logMinigame("minijuego2");
				startActivity(minigame2);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (popup != null && popup.isShowing()) {
							popup.dismiss();
						}
						finish();
					}
				}, 1000);
			}
		});

		icon_memory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returningFromActivity = false;
				minigames.putExtra("minigame", "4");
				logMinigame("minijuego4");
				startActivity(minigames);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (popup != null && popup.isShowing()) {
							popup.dismiss();
						}
						finish();
					}
				}, 1000);
			}
		});

		icon_writing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returningFromActivity = false;
				minigames.putExtra("minigame", "5");
				logMinigame("minijuego5");
				startActivity(minigames);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (popup != null && popup.isShowing()) {
							popup.dismiss();
						}
						finish();
					}
				}, 1000);
			}
		});

		icon_exam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returningFromActivity = false;
				// Logs the event chosen by the status branch, e.g. "exam_diamond" for a three-star
				// topic.
				logMinigame(finalStringEvent);
				startActivity(exam);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (popup != null && popup.isShowing()) {
							popup.dismiss();
						}
						finish();
					}
				}, 1000);
			}
		});

		ImageView close_popup_topic_03 = (ImageView) layout.findViewById(R.id.close);
		close_popup_topic_03.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});

		popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
	}

	// POPUP USER
	private void showUserPopup() {
		// Shows the profile popup: an edit panel for name and avatar, the star and diamond totals,
		// the trophy images, an overall percentage and the coin count. Saving also updates the
		// avatar and name in the header.
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_user,
				null);
		final PopupWindow popup = new PopupWindow(layout, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		popup.setBackgroundDrawable(new ColorDrawable(0x5f000000));
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setAnimationStyle(R.style.Animation_Popup);
		logTopic("popup_user_show");

		final LinearLayout linear_user_image_name = (LinearLayout) layout.findViewById(R.id.ll_popup_user_info);
		final LinearLayout linear_user_edit = (LinearLayout) layout.findViewById(R.id.ll_popup_user_edit);
		// On the first visit the edit panel is shown instead of the profile view. The ok handler
		// then sets the pref to 1.
		if (prefs.getInt("primer_accesso_popup_user", 0) == 0) {
			linear_user_edit.setVisibility(View.VISIBLE);
			linear_user_image_name.setVisibility(View.GONE);
		} else {
			linear_user_edit.setVisibility(View.GONE);
			linear_user_image_name.setVisibility(View.VISIBLE);
		}

		final ImageView user_image_edit = (ImageView) layout.findViewById(R.id.iv_avatar_popupuser_edit);
		user_image_edit.setImageResource(getResources().getIdentifier("@drawable/icon_avatar_" + prefs.getInt("imagen_avatar_numero", 0), "drawable", getApplicationContext().getPackageName()));

		// Wires 15 avatar images found by id "icon_avatar_1" to "icon_avatar_15". Each is tagged
		// with its number, and a tap copies that tag onto the preview so ok can store it.
		for (int i = 0; i < 15; i++) {
			final ImageView image = (ImageView) layout.findViewById(getResources().getIdentifier("icon_avatar_" + (i + 1), "id", getApplicationContext().getPackageName()));
			image.setTag(i + 1);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					user_image_edit.setImageResource(getResources().getIdentifier("@drawable/icon_avatar_" + image.getTag(), "drawable", getApplicationContext().getPackageName()));
					user_image_edit.setTag(image.getTag());
				}
			});
		}

		final EditText user_name_edit = (EditText) layout.findViewById(R.id.et_name_popupuser);
		user_name_edit.setTypeface(comicTypeface);
		user_name_edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.016*scale));
		// SET TEXT ----
		if (prefs.getInt("primer_accesso_popup_user", 0) == 0)
			user_name_edit.setHint("USER           ");
		else user_name_edit.setText(prefs.getString("nombre_avatar", "USER"));

		TextView max15 = (TextView) layout.findViewById(R.id.tv_max15);
		max15.setTypeface(comicTypeface);
		max15.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.014*scale));

		ImageView ok_button = (ImageView) layout.findViewById(R.id.iv_popupuser_ok);
		final ImageView user_image = (ImageView) layout.findViewById(R.id.iv_avatar_popupuser);
		final TextView user_name = (TextView) layout.findViewById(R.id.tv_name_popupuser);
		ok_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty name is not stored, so the earlier name (default "USER") is kept.
				if (!user_name_edit.getText().toString().isEmpty()) {
					Editor editor = prefs.edit();
					editor.putString("nombre_avatar", user_name_edit.getText().toString());
					editor.commit();
					logTopic("popup_user_ok_name");
				}
				// The preview has a tag only after an avatar tap, so pressing ok without choosing
				// keeps the stored avatar.
				if (user_image_edit.getTag() != null) {
					Editor editor = prefs.edit();
					editor.putInt("imagen_avatar_numero", (Integer) user_image_edit.getTag());
					editor.commit();
					logTopic("popup_user_ok_avatar");
				}
				// Sends IME "done" to the text field before the views are refreshed.
				user_name_edit.onEditorAction(EditorInfo.IME_ACTION_DONE);

				// Refreshes the popup view and the header from the stored prefs, so both show what
				// was saved.
				user_image.setImageResource(getResources().getIdentifier("@drawable/icon_avatar_" + prefs.getInt("imagen_avatar_numero", 0), "drawable", getApplicationContext().getPackageName()));
				user_name.setText(prefs.getString("nombre_avatar", "USER"));
				avatarHead.setImageResource(getResources().getIdentifier("@drawable/icon_avatar_" + prefs.getInt("imagen_avatar_numero", 0), "drawable", getApplicationContext().getPackageName()));
				avatarNameHead.setText(prefs.getString("nombre_avatar", "USER"));
				
				// The first save closes the popup; later saves return to the profile view inside
				// it.
				if (prefs.getInt("primer_accesso_popup_user", 0) == 0) {
					Editor editor = prefs.edit();
					editor.putInt("primer_accesso_popup_user", 1);
					editor.commit();
					popup.dismiss();
				} else {
					linear_user_edit.setVisibility(View.GONE);
					linear_user_image_name.setVisibility(View.VISIBLE);
				}
			}
		});

		// USER IMAGE AND NAME ------------------>
		user_image.setImageResource(getResources().getIdentifier("@drawable/icon_avatar_" + prefs.getInt("imagen_avatar_numero", 0), "drawable", getApplicationContext().getPackageName()));

		user_name.setTypeface(comicTypeface);
		user_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.016*scale));
		// SET TEXT ----
		user_name.setText(prefs.getString("nombre_avatar", "USER"));

		ImageView edit_user_name = (ImageView) layout.findViewById(R.id.iv_edit_name);
		edit_user_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				linear_user_edit.setVisibility(View.VISIBLE);
				linear_user_image_name.setVisibility(View.GONE);
			}
		});
		user_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				linear_user_edit.setVisibility(View.VISIBLE);
				linear_user_image_name.setVisibility(View.GONE);
			}
		});
		user_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				linear_user_edit.setVisibility(View.VISIBLE);
				linear_user_image_name.setVisibility(View.GONE);
			}
		});

		// DATA AND STATISTICS ---------------------------->
		// PROGRESSBAR USER ---------->
		ProgressBar progressbar_user = (ProgressBar) layout.findViewById(R.id.pBExp_popupuser);
		// The overall bar is a 0–100 percentage, computed from trophies and ratios below.
		progressbar_user.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbuser));
		progressbar_user.setMax(100);
		TextView text_users = (TextView) layout.findViewById(R.id.tv_percent_popupuser);
		text_users.setTypeface(comicTypeface);
		text_users.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.019*scale));

		// PROGRESSBAR STARS ---------->
		ProgressBar pb_stars = (ProgressBar) layout.findViewById(R.id.pBExp_stars_popupuser);
		pb_stars.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbyellow));
		// TEXTVIEW STARS ---------->
		final TextView progresstext_stars = (TextView) layout.findViewById(R.id.tv_stars_popupuser);
		progresstext_stars.setTypeface(comicTypeface);
		progresstext_stars.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.019*scale));

		// Uses the screen-wide totals from loadStatistics instead of one level's topics.
		final int starsTotal = totalStars;
		// SET MAX AND PROGRESS ---------->
		pb_stars.setMax(starsTotal * 10);
		int newProgress1 = starCount * 10;
		// 25 ms per star, e.g. 60 stars animate over 1500 ms after the 500 ms delay. The diamond
		// bar starts when the star bar ends.
		int newDuration1 = starCount * 25;
		// ANIMATION ---------->
		ObjectAnimator anim1 = ObjectAnimator.ofInt(pb_stars, "progress", newProgress1);
		anim1.setDuration(newDuration1);
		anim1.setInterpolator(new AccelerateDecelerateInterpolator());
		anim1.setStartDelay(500);
		anim1.start();
		progresstext_stars.setText(0 + "/" + starsTotal);
		ValueAnimator animator = new ValueAnimator();
		animator.setObjectValues(0, starCount);
		animator.setDuration(newDuration1);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.setStartDelay(500);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				updatePopupStarsText(progresstext_stars, starsTotal, animation);
			}
		});
		animator.start();

		// PROGRESSBAR DIAMONDS ---------->
		ProgressBar pb_diamonds = (ProgressBar) layout.findViewById(R.id.pBExp_diamonds_popupuser);
		pb_diamonds.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbdiamond));
		// TEXTVIEW DIAMONDS ---------->
		final TextView progresstext_diamonds = (TextView) layout.findViewById(R.id.tv_diamonds_popupuser);
		progresstext_diamonds.setTypeface(comicTypeface);
		progresstext_diamonds.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.019*scale));

		// SET MAX AND PROGRESS ---------->
		final int diamondsTotal = totalDiamonds;
		pb_diamonds.setMax(diamondsTotal * 100);
		int newProgress2 = diamondCount * 100;
		// 75 ms per diamond, on a bar scaled by 100 like the level popup.
		int newDuration2 = diamondCount * 75;
		// ANIMATION------
		ObjectAnimator anim2 = ObjectAnimator.ofInt(pb_diamonds, "progress", newProgress2);
		anim2.setDuration(newDuration2);
		anim2.setInterpolator(new AccelerateDecelerateInterpolator());
		anim2.setStartDelay(newDuration1 + 500);
		anim2.start();
		progresstext_diamonds.setText(0 + "/" + diamondsTotal);
		ValueAnimator animator2 = new ValueAnimator();
		animator2.setObjectValues(0, diamondCount);
		animator2.setDuration(newDuration2);
		animator2.setInterpolator(new AccelerateDecelerateInterpolator());
		animator2.setStartDelay(newDuration1 + 500);
		animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				updatePopupDiamondsText(progresstext_diamonds, diamondsTotal, animation);

			}
		});
		animator2.start();

		// TROPHYS ---------->
		final ImageView trophy_popup1 = (ImageView) layout.findViewById(R.id.iv_trophy_popupuserlevel1);
		final ImageView diamond_popup1 = (ImageView) layout.findViewById(R.id.iv_diamond_popupuserlevel1);
		final ImageView trophy_popup2 = (ImageView) layout.findViewById(R.id.iv_trophy_popupuserlevel2);
		final ImageView diamond_popup2 = (ImageView) layout.findViewById(R.id.iv_diamond_popupuserlevel2);
		final ImageView trophy_popup3 = (ImageView) layout.findViewById(R.id.iv_trophy_popupuserlevel3);
		final ImageView diamond_popup3 = (ImageView) layout.findViewById(R.id.iv_diamond_popupuserlevel3);

		// Trophy points: 2 for bronze, 3 for bronze diamond, 3 for silver, 4 for silver diamond, 4
		// for gold and 4 for gold diamond, 20 in total. A diamond trophy only counts when its
		// plain trophy is earned.
		float progress = 0;
		if (bronzeEarned) {
			trophy_popup1.setImageResource(R.drawable.trophy_bronze);
			progress = progress + 2;
			if (bronzeDiamondEarned) {
				diamond_popup1.setImageResource(R.drawable.trophy_bronze_diamond);
				progress = progress + 3;
			}
		}
		if (silverEarned) {
			trophy_popup2.setImageResource(R.drawable.trophy_silver);
			progress = progress + 3;
			if (silverDiamondEarned) {
				diamond_popup2.setImageResource(R.drawable.trophy_silver_diamond);
				progress = progress + 4;
			}
		}
		if (goldEarned) {
			trophy_popup3.setImageResource(R.drawable.trophy_gold);
			progress = progress + 4;
			if (goldDiamondEarned) {
				diamond_popup3.setImageResource(R.drawable.trophy_gold_diamond);
				progress = progress + 4;
			}
		}
		// Adds 40 points each for the diamond and star ratios, so the maximum is 100. E.g. bronze
		// with its diamond (5), 30 of 90 stars (13.3) and 5 of 30 diamonds (6.7) give 25.
		progress = progress + 40f / totalDiamonds * diamondCount + 40f / totalStars * starCount;

		// Truncates toward zero, so 24.9 shows as 24%.
		int prog = (int) progress;
		progressbar_user.setProgress(prog);
		text_users.setText(prog + "%");

		// COINS ---------
		TextView num_coins = (TextView) layout.findViewById(R.id.tv_coins_popupuser);
		num_coins.setTypeface(comicTypeface);
		num_coins.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.019*scale));
		num_coins.setText(String.valueOf(prefs.getInt("num_monedas", 0)));
		ImageView iv_coins = (ImageView) layout.findViewById(R.id.iv_coins_popupuser);

		ImageView click_popup_user_01 = (ImageView) layout.findViewById(R.id.popup_outside1);
		click_popup_user_01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		ImageView click_popup_user_02 = (ImageView) layout.findViewById(R.id.popup_outside2);
		click_popup_user_02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		ImageView close_popup_user = (ImageView) layout.findViewById(R.id.close);
		close_popup_user.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});


		popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
	}

	/**
	 * Shows a promotional popup whose image opens a store listing; the rest of the popup only
	 * dismisses.
	 */
	private void showNewAppPopup() {
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_newapp_link,
				null);
		final PopupWindow popup = new PopupWindow(layout, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		popup.setBackgroundDrawable(new ColorDrawable(0x5f000000));
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setAnimationStyle(R.style.Animation_Popup);
		logTopic("new_app_link");

		ImageView app_queen = (ImageView) layout.findViewById(R.id.link_app_king);
		app_queen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before the store intent is started. Any exception is
				// ignored, so the tap just closes the popup.
				try {
					logTopic("new_app_link_CLICK");
					popup.dismiss();
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.newapp"));
					intent.setPackage("com.android.vending");
					startActivity(intent);
				} catch (Exception e) {
				}
			}
		});

		ImageView click_popup_user_01 = (ImageView) layout.findViewById(R.id.popup_outside1);
		click_popup_user_01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		ImageView click_popup_user_02 = (ImageView) layout.findViewById(R.id.popup_outside2);
		click_popup_user_02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		ImageView close_popup_user = (ImageView) layout.findViewById(R.id.close);
		close_popup_user.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
	}

	/**
	 * Shared by the four counter animators: writes the animated value and the fixed total as
	 * "value/total".
	 */
	private static void updateLevelProgressText(TextView textView, int max, ValueAnimator valueAnimator) {
		textView.setText(valueAnimator.getAnimatedValue() + "/" + max);
	}

	private static void updateDiamondProgressText(TextView textView, int max, ValueAnimator valueAnimator) {
		textView.setText(valueAnimator.getAnimatedValue() + "/" + max);
	}

	private static void updatePopupStarsText(TextView textView, int max, ValueAnimator valueAnimator) {
		textView.setText(valueAnimator.getAnimatedValue() + "/" + max);
	}

	private static void updatePopupDiamondsText(TextView textView, int max, ValueAnimator valueAnimator) {
		textView.setText(valueAnimator.getAnimatedValue() + "/" + max);
	}

	// OVERRIDE METHODS -------------->
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: prefs, fonts and sizes first, then the level tables, scale, views,
		// statistics and statuses, then locks and the grid, and finally the rating prompts and
		// ads.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topics_new);
		// Applies the same enter/exit animations used when leaving via home or back.
		overridePendingTransition(R.anim.entrada, R.anim.salida);

		analytics = FirebaseAnalytics.getInstance(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// All settings and progress flags for this screen are in this one prefs file.
		prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		showArticles = prefs.getBoolean("mostrar_articulos", true);
		shape = prefs.getString("shape", "");

		// Typeface 0 selects one bundled font and any other value the second. The comic font is
		// always used for grid labels and counters.
		if (prefs.getInt("tipografia", 0) == 0)
			regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/quicksand.otf");
		else regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
		comicTypeface = Typeface.createFromAsset(getAssets(), "fonts/comic_bold.ttf");

		// Read before the design switch because some designs shrink it for their layout.
		screenWidth = ScreenMetrics.getScreenWidth(this);

		// The design number picks the level tables and the card width. Three-column designs use
		// 98% of the width split three ways, e.g. 1080 px gives 352 px cards.
		if (prefs.getInt("topics_new_design", 0) == 11) {
			topicNames = WordCategories.LEVEL_ITEMS_B;
			topicCodes = WordCategories.LEVEL_TIMES_B;
			topicStatuses = new int[topicNames.length][3];
			cardWidth = (int) (screenWidth * 0.98 / 3);
		} else if (prefs.getInt("topics_new_design", 0) == 12) {
			topicNames = WordCategories.LEVEL_ITEMS_C;
			topicCodes = WordCategories.LEVEL_TIMES_C;
			topicStatuses = new int[topicNames.length][3];
			cardWidth = (int) (screenWidth * 0.98 / 3);
		} else if (prefs.getInt("topics_new_design", 0) == 13) {
			topicNames = WordCategories.LEVEL_ITEMS_D;
			topicCodes = WordCategories.LEVEL_TIMES_D;
			topicStatuses = new int[topicNames.length][3];
			// Two-column designs size cards by aspect ratio. At 1080 px, a ratio above 1.8 gives
			// 405 px; above 1.4 gives 378 px and narrows screenWidth to 972; otherwise 324 px and
			// 810.
			if (ScreenMetrics.getScreenRatio(this) > 1.8) {
				cardWidth = (int) (screenWidth * 0.75 / 2);
			} else if (ScreenMetrics.getScreenRatio(this) > 1.4) {
				cardWidth = (int) (screenWidth * 0.7 / 2);
				screenWidth = screenWidth * 0.9;
			} else {
				cardWidth = (int) (screenWidth * 0.6 / 2);
				screenWidth = screenWidth * 0.75;
			}
		} else if (prefs.getInt("topics_new_design", 0) == 14) {
			topicNames = WordCategories.LEVEL_ITEMS_E;
			topicCodes = WordCategories.LEVEL_TIMES_E;
			topicStatuses = new int[topicNames.length][3];
			if (ScreenMetrics.getScreenRatio(this) > 1.8) {
				cardWidth = (int) (screenWidth * 0.75 / 2);
			} else if (ScreenMetrics.getScreenRatio(this) > 1.4) {
				cardWidth = (int) (screenWidth * 0.7 / 2);
				screenWidth = screenWidth * 0.9;
			} else {
				cardWidth = (int) (screenWidth * 0.6 / 2);
				screenWidth = screenWidth * 0.75;
			}
		} else {
			topicNames = WordCategories.LEVEL_ITEMS_A;
			topicCodes = WordCategories.LEVEL_TIMES_A;
			topicStatuses = new int[topicNames.length][3];
			cardWidth = (int) (screenWidth * 0.98 / 3);
		}
		
		// Must be set before loadStatistics, which sizes the top-bar text from it.
		scale = ScreenMetrics.getDiagonalPixels(this);

		backgroundHead = (LinearLayout) findViewById(R.id.background_head);
		backgroundHead.setBackgroundResource(R.drawable.shape_head_blue);
		avatarHead = (ImageView) findViewById(R.id.iv_avatar_head);
		avatarHead.setImageResource(getResources().getIdentifier("@drawable/icon_avatar_" + prefs.getInt("imagen_avatar_numero", 0), "drawable", getApplicationContext().getPackageName()));
		// Tapping the avatar, name, star or diamond in the header opens the same profile popup.
		avatarHead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showUserPopup();
			}
		});
		avatarNameHead = (TextView) findViewById(R.id.tv_avatar_name_head);
		avatarNameHead.setTypeface(comicTypeface);
		avatarNameHead.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.014*scale));
		avatarNameHead.setText(prefs.getString("nombre_avatar", "USER"));
		avatarNameHead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showUserPopup();
			}
		});

		starHead = (ImageView) findViewById(R.id.star_head);
		starHead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showUserPopup();
			}
		});
		diamondHead = (ImageView) findViewById(R.id.diamond_head);
		diamondHead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showUserPopup();
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressFrame = (FrameLayout) findViewById(R.id.FrameLayout_popup_progressBar);

		homeButton = (ImageView) findViewById(R.id.home);
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same exit path as onBackPressed: release the sounds, clear the flag so onPause
				// does not store exit_app true, and go to Main with "envio" set to "topics".
				soundPool.release();
				returningFromActivity = false;
				Intent mainIntent = new Intent(Topics_new.this, Main.class);
				mainIntent.putExtra("envio", "topics");
				startActivity(mainIntent);
				finish();
				overridePendingTransition(R.anim.entrada, R.anim.salida);
			}
		});
		// Statistics come before statuses and locks, because the lock decision below reads
		// starCount and the trophy flags.
		initSounds();
		loadStatistics();
		loadTopicStatuses();
		
		clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_click_topic);

		starAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_star_diamond);
		// The header star switches to its glowing image while the animation runs and back
		// afterwards. The diamond listener below does the same.
		starAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				starHead.setImageResource(R.drawable.star_color_brillo);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				starHead.setImageResource(R.drawable.star_color);
			}
		});
		diamondAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_star_diamond);
		diamondAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				diamondHead.setImageResource(R.drawable.diamond_brillo);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				diamondHead.setImageResource(R.drawable.diamond);
			}
		});

		// Maps the lock mode to thresholds and rewarded mode. Unknown modes, including the default
		// 0, fall into the last branch.
		lockMode = prefs.getInt("bloqueo_tematicas", 0);
		if (lockMode == 1) {
			silverThreshold = 10;
			goldThreshold = 25;
			rewardedMode = false;
		} else if (lockMode == 2) {
			silverThreshold = 15;
			goldThreshold = 30;
			rewardedMode = false;
		} else if (lockMode == 3) {
			silverThreshold = 10;
			goldThreshold = 25;
			rewardedMode = true;
		} else if (lockMode == 4) {
			silverThreshold = 15;
			goldThreshold = 30;
			rewardedMode = true;
		} else {
			silverThreshold = 0;
			goldThreshold = 0;
			rewardedMode = false;
		}

		// The lock lists are filled before the adapter, because getView and the cell click handler
		// look topics up in them.
		silverLockedTopics = new ArrayList<String>();
		goldLockedTopics = new ArrayList<String>();
		for (int i = 0; i < WordCategories.ANIMAL_AND_LIFE_CATEGORIES.length; i++) {
			silverLockedTopics.add(WordCategories.ANIMAL_AND_LIFE_CATEGORIES[i]);
		}
		for (int i = 0; i < WordCategories.PLACE_AND_THEME_CATEGORIES.length; i++) {
			goldLockedTopics.add(WordCategories.PLACE_AND_THEME_CATEGORIES[i]);
		}

		// Premium users and lock mode 0 get both locks cleared for good. Each pref is written only
		// if it is still set.
		if (prefs.getBoolean("isPremium", false) || lockMode == 0) {
			if (prefs.getBoolean("topics_lock_silver", true)) {
				Editor editor = prefs.edit();
				editor.putBoolean("topics_lock_silver", false);
				editor.commit();
			}
			if (prefs.getBoolean("topics_lock_gold", true)) {
				Editor editor = prefs.edit();
				editor.putBoolean("topics_lock_gold", false);
				editor.commit();
			}
		} else {
			// The silver lock clears at starCount ≥ threshold or once bronze is earned, and gold
			// at its threshold or once silver is earned. E.g. in lock mode 1, 10 stars clear
			// silver. Nothing here sets a lock back to true.
			if ((starCount > silverThreshold - 1) || bronzeEarned)
				if (prefs.getBoolean("topics_lock_silver", true)) {
					Editor editor = prefs.edit();
					editor.putBoolean("topics_lock_silver", false);
					editor.commit();
				}
			if ((starCount > goldThreshold - 1) || silverEarned)
				if (prefs.getBoolean("topics_lock_gold", true)) {
					Editor editor = prefs.edit();
					editor.putBoolean("topics_lock_gold", false);
					editor.commit();
				}
		}

		// Stored for later use; this file does not read it again.
		screenRatio = ScreenMetrics.getScreenRatio(this);
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(new GridAdapter(this, cardWidth, screenWidth, comicTypeface));
		// Restores the scroll position saved by onPause. With no saved value it falls back to the
		// current first visible position.
		gridView.setSelection(prefs.getInt("gv_position", gridView.getFirstVisiblePosition()));

		// Prompt modes 5 and 6 may show a rate popup at random when this screen is reached from
		// somewhere other than Main and the user has not yet answered the prompt.
		if (prefs.getInt("MessageRate0_InAppReview1", 0) == 5 || prefs.getInt("MessageRate0_InAppReview1", 0) == 6)

			if (getIntent().getStringExtra("envio") != null) {
				if (!getIntent().getStringExtra("envio").equals("main")) {
					if (!prefs.getBoolean("rate_googlePlay", false)) {
						Random rnd2 = new Random();
						int op1 = prefs.getInt("num_estrellas_valoracion", 20);
						// nextInt(op1) is uniform over 0..op1-1, so the chance is 1/op1, e.g. 1 in
						// 20 with the default. The op1 > 1 check keeps the bound at least 2, so 1
						// can be drawn and the bound is never zero.
						if (op1 > 1 && rnd2.nextInt(op1 - 1 + 1) == 1) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									// After 2.5 s the popup is shown only if the screen is still
									// in front. Mode 5 uses the older prompt and mode 6 the star
									// prompt.
									if (paused) return;
									if (!isFinishing()) {
										if (prefs.getInt("MessageRate0_InAppReview1", 0) == 5)
											showRatePopup();
										else
											showRateNewPopup();
									}
								}
							}, 2500);
						}
					}
				}
			}
		// The other prompt path needs the "usuario_contento" extra and a pref counter above the
		// threshold (default 20). The counter is reset to 0 when the prompt fires.
		if (getIntent().getBooleanExtra("usuario_contento", false)) {
			if (prefs.getInt("MessageRate0_InAppReview1", 0) == 1) {
				// Mode 1 uses the Play in-app review, only above API 21.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
					if (prefs.getInt("my_num_estrellas_valoracion", 0) > prefs.getInt("num_estrellas_valoracion", 20)) {
						reviewManager = ReviewManagerFactory.create(this);
						// The review request runs asynchronously. Its result is stored in
						// reviewInfo, which showReviewFlow reads 2.5 s later.
						Task<ReviewInfo> infoTask = reviewManager.requestReviewFlow();
						infoTask.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
							@Override
							public void onComplete(Task<ReviewInfo> request) {
								if (request.isSuccessful()) {
									// We can get the ReviewInfo object
									reviewInfo = request.getResult();
								}
							}
						});
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (paused) return;
								Editor editor = prefs.edit();
								editor.putInt("my_num_estrellas_valoracion", 0);
								editor.commit();
								showReviewFlow();
							}
						}, 2500);
					}
				}
			} else if (prefs.getInt("MessageRate0_InAppReview1", 0) == 0 || prefs.getInt("MessageRate0_InAppReview1", 0) == 2) {
				// Modes 0 and 2 use the older prompt, and only while the user has not answered a
				// prompt.
				if (prefs.getInt("my_num_estrellas_valoracion", 0) > prefs.getInt("num_estrellas_valoracion", 20) && !prefs.getBoolean("rate_googlePlay", false)) {
					new Handler().postDelayed(new Runnable() {
						public void run() {
                            if (paused) return;
							Editor editor = prefs.edit();
							editor.putInt("my_num_estrellas_valoracion", 0);
							editor.commit();
							if (!isFinishing()) {
								showRatePopup();
							}
						}
					}, 2500);
				}
			} else if ((prefs.getInt("MessageRate0_InAppReview1", 0) == 3 || prefs.getInt("MessageRate0_InAppReview1", 0) == 4)) {
				// Modes 3 and 4 use the star prompt under the same conditions.
				if (prefs.getInt("my_num_estrellas_valoracion", 0) > prefs.getInt("num_estrellas_valoracion", 20) && !prefs.getBoolean("rate_googlePlay", false)) {
					new Handler().postDelayed(new Runnable() {
						public void run() {
                            if (paused) return;
							Editor editor = prefs.edit();
							editor.putInt("my_num_estrellas_valoracion", 0);
							editor.commit();
							if (!isFinishing()) {
								showRateNewPopup();
							}
						}
					}, 2500);
				}
			}
		}

		// Non-premium users get an adaptive banner added in code to the container view.
		if (!prefs.getBoolean("isPremium", false)) {
			adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
			bannerView = new AdView(this);
			bannerView.setAdUnitId(getString(R.string.banner_id_topics));
			adContainer.addView(bannerView);
			// Request for Ads
			AdRequest adRequest = new AdRequest.Builder().build();
			// Get Ad Size and set that to AdView
			AdSize adSize = buildAdSize();
			// The height comes from the adaptive size, so the container does not reserve more
			// space than the banner uses.
			bannerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(this)));
			bannerView.setAdSize(adSize);
			bannerView.loadAd(adRequest);
		}

		// Preloads a rewarded ad only when it could be used: rewarded mode with at least one lock
		// still set.
		if (rewardedMode && (prefs.getBoolean("topics_lock_silver", true) || prefs.getBoolean("topics_lock_gold", true))) {
			loadRewardedAd();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the sounds also when the screen ends without one of its own exits, as after home.
		soundPool.release();
	}

	@Override
	protected void onPause() {
		// Saves the first visible grid position on every pause. onCreate, the reward handler and
		// the tutorial check read it.
		super.onPause();
		Editor editor = prefs.edit();
		editor.putInt("gv_position", gridView.getFirstVisiblePosition());
		editor.commit();
		paused = true;
		// ON PAUSE WHEN FINISH ACTIVITY
		if (!returningFromActivity) {
			// When this class started the navigation itself, the sounds are released and exit_app
			// is stored as false. Any other pause while the screen was resumed stores true, and
			// onResume sets it back to false.
			soundPool.release();
			Editor editor2 = prefs.edit();
			editor2.putBoolean("exit_app", false);
			editor2.commit();
		} else {
			Editor editor3 = prefs.edit();
			editor3.putBoolean("exit_app", true);
			editor3.commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks the screen as active: pauses from now on count as not started by this class until
		// a navigation handler clears the flag.
		returningFromActivity = true;
		paused = false;

		Editor editor = prefs.edit();
		editor.putBoolean("exit_app", false);
		editor.commit();
	}

	@Override
	public void onBackPressed() {
		// Back behaves exactly like the home button: it goes to Main and finishes this screen, not
		// the previous activity on the stack.
		soundPool.release();
		returningFromActivity = false;
		Intent mainIntent = new Intent(Topics_new.this, Main.class);
		mainIntent.putExtra("envio", "topics");
		startActivity(mainIntent);
		finish();
		overridePendingTransition(R.anim.entrada, R.anim.salida);
	}

	@Override
	public void onClick(View v) {


	}

	/**
	 * Adapter for the grid where each item is one row of three cells. getView fills every cell
	 * from topicNames, topicStatuses, the trophy flags and lock prefs, and attaches a click
	 * handler that sends the tap to a popup or a trophy exam.
	 */
	public class GridAdapter extends BaseAdapter {
		private Context context;
		private Typeface typeface;
		/**
		 * Holds the screenWidth passed in and hides the activity's diagonal scale, so label sizes
		 * inside the adapter are fractions of the width.
		 */
		private Double scale;
		private int cardSize;
		private LinearLayout.LayoutParams cardLayout;
		private LinearLayout.LayoutParams narrowLayout;
		private LinearLayout.LayoutParams trophyLayout;
		private LinearLayout.LayoutParams rowLayout;
		private LinearLayout.LayoutParams levelLayout;
		private LinearLayout.LayoutParams newAppLayout;

		public GridAdapter(Context context, int cardWidth, Double screenWidth, Typeface typeface) {
			this.context = context;
			this.scale = screenWidth;
			this.cardSize = cardWidth;
			this.typeface = typeface;
			// Layout presets in pixels. For 300 px cards: card 300×390 (or 300×420 in non-13/14
			// designs), spacer 90×390 (45×390 in 13/14), trophy 390×390 (360×360), row gap 300×45,
			// level 390×120 (330×120), link 600×300.
			cardLayout = new LinearLayout.LayoutParams(cardSize,
					(int) (cardSize * 1.3));
			narrowLayout = new LinearLayout.LayoutParams((int) (cardSize * 0.3),
					(int) (cardSize * 1.3));
			trophyLayout = new LinearLayout.LayoutParams((int) (cardSize * 1.3), (int) (cardSize * 1.3));
			rowLayout = new LinearLayout.LayoutParams(cardSize, (int) (cardSize * 0.15));
			levelLayout = new LinearLayout.LayoutParams((int) (cardSize * 1.3), (int) (cardSize * 0.4));
			newAppLayout = new LinearLayout.LayoutParams(cardSize * 2, cardSize);
			if (prefs.getInt("topics_new_design", 0) != 13 && prefs.getInt("topics_new_design", 0) != 14) {
				cardLayout = new LinearLayout.LayoutParams(cardSize,
						(int) (cardSize * 1.4));
			} else {
				narrowLayout = new LinearLayout.LayoutParams((int) (cardSize * 0.15),
						(int) (cardSize * 1.3));
				trophyLayout = new LinearLayout.LayoutParams((int) (cardSize * 1.2), (int) (cardSize * 1.2));
				levelLayout = new LinearLayout.LayoutParams((int) (cardSize * 1.1), (int) (cardSize * 0.4));
			}
		}

		@Override
		public int getCount() {
			// One item per row of the level table, not per cell.
			return topicNames.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View rowView;
			// Recycled row views are reused, which is why every cell's visibility, alpha and
			// images are reset below before use.
			if (convertView == null) {
				rowView = new View(this.context);
				rowView = getLayoutInflater().inflate(R.layout.mygrid_topics_new, parent, false);
			} else {
				rowView = convertView;
			}

			// The three cells of a row are found by ids with suffixes 1 to 3 and map to columns 0
			// to 2 of the tables.
			for (int i = 1; i < 4; i++) {
				final FrameLayout cell = (FrameLayout) rowView.findViewById(getResources().getIdentifier("llnieto" + i, "id", getPackageName()));
				// Captures the name and code for this cell, so the click handler uses the values
				// from when the row was bound.
				final String[] pair = {topicNames[position][i - 1], topicCodes[position][i - 1]};

				cell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cells whose name contains "vacio" ignore taps. Level cells and the link
						// cell play the click animation and open their popups.
						if (!pair[0].contains("vacio")) {
							if (pair[0].contains("level")) {
								cell.startAnimation(clickAnimation);
								showLevelPopup(pair[0]);
							} else if (pair[0].equals("newapplink")) {
								cell.startAnimation(clickAnimation);
								showNewAppPopup();
							} else if (pair[0].equals("verbtenses")) {

							} else if (pair[0].equals("bronze")) {
								// Trophy cells start the trophy exam and finish this screen. A
								// diamond trophy cell is only visible once its plain trophy is
								// earned, so it can only be tapped then.
								Intent intent = new Intent(Topics_new.this, Exam_trophy.class);
								intent.putExtra("type", "bronze");
								intent.putExtra("diamond", false);
								returningFromActivity = false;
								logTopic("bronze");
								startActivity(intent);
								finish();
							} else if (pair[0].equals("bronze_diamond")) {
								Intent intent = new Intent(Topics_new.this, Exam_trophy.class);
								intent.putExtra("type", "bronze");
								intent.putExtra("diamond", true);
								returningFromActivity = false;
								logTopic("bronze_diamond");
								startActivity(intent);
								finish();
							} else if (pair[0].equals("silver")) {
								// Silver can be attempted only after bronze, and gold only after
								// both. Otherwise the explanation popup is shown.
								if (bronzeEarned) {
									Intent intent = new Intent(Topics_new.this, Exam_trophy.class);
									intent.putExtra("type", "silver");
									intent.putExtra("diamond", false);
									returningFromActivity = false;
									logTopic("silver");
									startActivity(intent);
									finish();
								} else {
									logTopic("silver_blocked");
									showExplanationPopup(pair[0]);
								}
							} else if (pair[0].equals("silver_diamond")) {
								Intent intent = new Intent(Topics_new.this, Exam_trophy.class);
								intent.putExtra("type", "silver");
								intent.putExtra("diamond", true);
								returningFromActivity = false;
								logTopic("silver_diamond");
								startActivity(intent);
								finish();
							} else if (pair[0].equals("gold")) {
								if (bronzeEarned && silverEarned) {
									Intent intent = new Intent(Topics_new.this, Exam_trophy.class);
									intent.putExtra("type", "gold");
									intent.putExtra("diamond", false);
									returningFromActivity = false;
									logTopic("gold");
									startActivity(intent);
									finish();
								} else {
									logTopic("gold_blocked");
									showExplanationPopup(pair[0]);
								}
							} else if (pair[0].equals("gold_diamond")) {
								Intent intent = new Intent(Topics_new.this, Exam_trophy.class);
								intent.putExtra("type", "gold");
								intent.putExtra("diamond", true);
								returningFromActivity = false;
								logTopic("gold_diamond");
								startActivity(intent);
								finish();
							}  else {
								// Any other cell is a topic. Locked groups open the unlock popup
								// while their pref is still true; otherwise, and for topics in
								// neither group, the topic popup opens.
								cell.startAnimation(clickAnimation);
								if (silverLockedTopics.contains(pair[0])) {
									if (!prefs.getBoolean("topics_lock_silver", true)) {
										showTopicSelectPopup(pair[0], pair[1]);
									} else {
										showUnlockPopup("silver");
									}
								} else if (goldLockedTopics.contains(pair[0])) {
									if (!prefs.getBoolean("topics_lock_gold", true)) {
										showTopicSelectPopup(pair[0], pair[1]);
									} else {
										showUnlockPopup("gold");
									}
								} else {
									showTopicSelectPopup(pair[0], pair[1]);
								}
							}
						}
					}
				});

				LinearLayout background_shape = (LinearLayout) rowView.findViewById(getResources().getIdentifier("ll_background_shape" + i, "id", getPackageName()));

				// Every cell starts with the card layout; the branches below replace it for
				// spacers, trophies, levels and the link.
				cell.setLayoutParams(cardLayout);

				ImageView iv = (ImageView) rowView.findViewById(getResources().getIdentifier("iv" + i, "id", getPackageName()));
				TextView tv = (TextView) rowView.findViewById(getResources().getIdentifier("tv" + i, "id", getPackageName()));
				ImageView image_star = (ImageView) rowView.findViewById(getResources().getIdentifier("iv_topic_star" + i, "id", getPackageName()));
				ImageView image_diamond = (ImageView) rowView.findViewById(getResources().getIdentifier("iv_topic_diamond" + i, "id", getPackageName()));
				String topic = topicNames[position][i - 1];

				LinearLayout locked = (LinearLayout) rowView.findViewById(getResources().getIdentifier("tematica_bloqueada" + i, "id", getPackageName()));
				ImageView lock_silver_gold = (ImageView) rowView.findViewById(getResources().getIdentifier("lock_silver_gold" + i, "id", getPackageName()));

				ImageView espacio_trofeo1 = (ImageView) rowView.findViewById(getResources().getIdentifier("espacio_trofeo" + i + "_1", "id", getPackageName()));
				ImageView espacio_trofeo2 = (ImageView) rowView.findViewById(getResources().getIdentifier("espacio_trofeo" + i + "_2", "id", getPackageName()));
				ImageView espacio_level1 = (ImageView) rowView.findViewById(getResources().getIdentifier("espacio_level" + i + "_1", "id", getPackageName()));
				ImageView espacio_level2 = (ImageView) rowView.findViewById(getResources().getIdentifier("espacio_level" + i + "_2", "id", getPackageName()));

				ImageView check = (ImageView) rowView.findViewById(getResources().getIdentifier("iv_checktrophy" + i, "id", getPackageName()));

				// Resets state a recycled view may carry from another row, e.g. a hidden cell, a
				// lock overlay or a faded icon.
				cell.setVisibility(View.VISIBLE);
				tv.setVisibility(View.VISIBLE);
				image_star.setVisibility(View.INVISIBLE);
				image_diamond.setVisibility(View.INVISIBLE);
				locked.setVisibility(View.GONE);
				espacio_trofeo1.setVisibility(View.GONE);
				espacio_trofeo2.setVisibility(View.GONE);
				espacio_level1.setVisibility(View.GONE);
				espacio_level2.setVisibility(View.GONE);
				check.setVisibility(View.INVISIBLE);
				iv.setAlpha(1f);

				// Status 4 gets the diamond background, 3 the yellow one and anything else grey.
				// Trophy and level branches below replace it.
				if (topicStatuses[position][i - 1] == 4) {
					background_shape.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_diamond_topics" + shape, "drawable", getApplicationContext().getPackageName()));
				} else if (topicStatuses[position][i - 1] == 3) {
					background_shape.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_yellow_topics" + shape, "drawable", getApplicationContext().getPackageName()));
				} else background_shape.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey" + shape, "drawable", getApplicationContext().getPackageName()));

				// "vacio1" removes the cell, "vacio2" keeps an invisible narrow spacer and
				// "vacio3" an invisible row-gap spacer.
				if (topic.equals("vacio1")) {
					cell.setVisibility(View.GONE);
				} else if (topic.equals("vacio2")) {
					cell.setLayoutParams(narrowLayout);
					cell.setVisibility(View.INVISIBLE);
				} else if (topic.equals("vacio3")) {
					cell.setLayoutParams(rowLayout);
					cell.setVisibility(View.INVISIBLE);
				}else if (topic.equals("verbtenses")) {
					// This cell gets an image and a label but no stars, and its click branch does
					// nothing.
					int image_res = getResources().getIdentifier("@drawable/" + topic + 0, "drawable", getApplicationContext().getPackageName());
					iv.setImageResource(image_res);
					int translation_res = getResources().getIdentifier("@string/" + topic + 0, "string", getApplicationContext().getPackageName());
					tv.setText(translation_res);
					tv.setTypeface(typeface);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale * 0.035));
				}else if (topic.equals("newapplink")) {
					// The link cell is twice as wide as a card and has no label.
					int image_res = getResources().getIdentifier("@drawable/" + topic + "_ic_launcher", "drawable", getApplicationContext().getPackageName());
					iv.setImageResource(image_res);
					tv.setVisibility(View.GONE);
					cell.setLayoutParams(newAppLayout);
				} else if (topic.equals("bronze")) {
					// Earned trophies get a check mark and a coloured circle background. Unearned
					// ones are drawn at 80% alpha on a grey circle.
					if (bronzeEarned) {
						check.setVisibility(View.VISIBLE);
						check.setImageResource(R.drawable.trophy_bronze_check);
						iv.setImageResource(getResources().getIdentifier("@drawable/trophy_bronze", "drawable", getApplicationContext().getPackageName()));
						background_shape.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_bronze_topics" + shape + "_circle", "drawable", getApplicationContext().getPackageName()));
					} else {
						iv.setImageResource(getResources().getIdentifier("@drawable/trophy_bronze", "drawable", getApplicationContext().getPackageName()));
						iv.setAlpha(0.8f);
						background_shape.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey_circle" + shape, "drawable", getApplicationContext().getPackageName()));
					}
					tv.setVisibility(View.GONE);
					cell.setLayoutParams(trophyLayout);
					espacio_trofeo1.setVisibility(View.VISIBLE);
					espacio_trofeo2.setVisibility(View.VISIBLE);
				} else if (topic.equals("bronze_diamond")) {
					// A diamond trophy cell stays hidden until its plain trophy is earned. Then it
					// is shown checked if the diamond is also earned, or faded if not.
					if (!bronzeEarned) {
						cell.setVisibility(View.GONE);
					} else {
						if (bronzeDiamondEarned) {
							check.setVisibility(View.VISIBLE);
							check.setImageResource(R.drawable.trophy_bronze_check);
							iv.setImageResource(getResources().getIdentifier("@drawable/trophy_bronze_diamond", "drawable", getApplicationContext().getPackageName()));
							background_shape.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_bronze_topics" + shape + "_circle", "drawable", getApplicationContext().getPackageName()));
						} else if (bronzeEarned) {
							iv.setImageResource(getResources().getIdentifier("@drawable/trophy_bronze_diamond", "drawable", getApplicationContext().getPackageName()));
							iv.setAlpha(0.8f);
							background_shape.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey_circle" + shape, "drawable", getApplicationContext().getPackageName()));
						}
						tv.setVisibility(View.GONE);
						cell.setLayoutParams(trophyLayout);
						espacio_trofeo1.setVisibility(View.VISIBLE);
						espacio_trofeo2.setVisibility(View.VISIBLE);
					}
				} else if (topic.equals("silver")) {
					if (silverEarned) {
						check.setVisibility(View.VISIBLE);
						check.setImageResource(R.drawable.trophy_silver_check);
						iv.setImageResource(getResources().getIdentifier("@drawable/trophy_silver", "drawable", getApplicationContext().getPackageName()));
						background_shape.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_silver_topics" + shape + "_circle", "drawable", getApplicationContext().getPackageName()));
					} else {
						// An unearned silver trophy shows its normal image faded once bronze is
						// earned, and the lock image before that. Gold does the same with silver.
						if (bronzeEarned) {
							iv.setImageResource(getResources().getIdentifier("@drawable/trophy_silver", "drawable", getApplicationContext().getPackageName()));
							iv.setAlpha(0.8f);
						} else iv.setImageResource(getResources().getIdentifier("@drawable/trophy_silver_lock", "drawable", getApplicationContext().getPackageName()));
						background_shape.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey_circle" + shape, "drawable", getApplicationContext().getPackageName()));
					}
					tv.setVisibility(View.GONE);
					cell.setLayoutParams(trophyLayout);
					espacio_trofeo1.setVisibility(View.VISIBLE);
					espacio_trofeo2.setVisibility(View.VISIBLE);
				} else if (topic.equals("silver_diamond")) {
					if (!silverEarned) {
						cell.setVisibility(View.GONE);
					} else {
						if (silverDiamondEarned) {
							check.setVisibility(View.VISIBLE);
							check.setImageResource(R.drawable.trophy_silver_check);
							iv.setImageResource(getResources().getIdentifier("@drawable/trophy_silver_diamond", "drawable", getApplicationContext().getPackageName()));
							background_shape.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_silver_topics" + shape + "_circle", "drawable", getApplicationContext().getPackageName()));
						} else if (silverEarned) {
							iv.setImageResource(getResources().getIdentifier("@drawable/trophy_silver_diamond", "drawable", getApplicationContext().getPackageName()));
							iv.setAlpha(0.8f);
							background_shape.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey_circle" + shape, "drawable", getApplicationContext().getPackageName()));
						}
						tv.setVisibility(View.GONE);
						cell.setLayoutParams(trophyLayout);
						espacio_trofeo1.setVisibility(View.VISIBLE);
						espacio_trofeo2.setVisibility(View.VISIBLE);
					}
				} else if (topic.equals("gold")) {
					if (goldEarned) {
						check.setVisibility(View.VISIBLE);
						check.setImageResource(R.drawable.trophy_gold_check);
						iv.setImageResource(getResources().getIdentifier("@drawable/trophy_gold", "drawable", getApplicationContext().getPackageName()));
						background_shape.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_gold_topics" + shape + "_circle", "drawable", getApplicationContext().getPackageName()));
					} else {
						if (silverEarned) {
							iv.setImageResource(getResources().getIdentifier("@drawable/trophy_gold", "drawable", getApplicationContext().getPackageName()));
							iv.setAlpha(0.8f);
						} else iv.setImageResource(getResources().getIdentifier("@drawable/trophy_gold_lock", "drawable", getApplicationContext().getPackageName()));
						background_shape.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey_circle" + shape, "drawable", getApplicationContext().getPackageName()));
					}
					tv.setVisibility(View.GONE);
					cell.setLayoutParams(trophyLayout);
					espacio_trofeo1.setVisibility(View.VISIBLE);
					espacio_trofeo2.setVisibility(View.VISIBLE);
				} else if (topic.equals("gold_diamond")) {
					if (!goldEarned) {
						cell.setVisibility(View.GONE);
					} else {
						if (goldDiamondEarned) {
							check.setVisibility(View.VISIBLE);
							check.setImageResource(R.drawable.trophy_gold_check);
							iv.setImageResource(getResources().getIdentifier("@drawable/trophy_gold_diamond", "drawable", getApplicationContext().getPackageName()));
							background_shape.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_gold_topics" + shape + "_circle", "drawable", getApplicationContext().getPackageName()));
						} else if (goldEarned) {
							iv.setImageResource(getResources().getIdentifier("@drawable/trophy_gold_diamond", "drawable", getApplicationContext().getPackageName()));
							iv.setAlpha(0.8f);
							background_shape.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey_circle" + shape, "drawable", getApplicationContext().getPackageName()));
						}
						tv.setVisibility(View.GONE);
						cell.setLayoutParams(trophyLayout);
						espacio_trofeo1.setVisibility(View.VISIBLE);
						espacio_trofeo2.setVisibility(View.VISIBLE);
					}
				} else if (topic.contains("level")) {
					// Level badges use the level layout, a metal background matching the level
					// number and no label.
					if (topic.equals("level1")) {
						iv.setImageResource(getResources().getIdentifier("@drawable/icon_level1", "drawable", getApplicationContext().getPackageName()));
						background_shape.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_bronze_topics" + shape, "drawable", getApplicationContext().getPackageName()));
					} else if (topic.equals("level2")) {
						iv.setImageResource(getResources().getIdentifier("@drawable/icon_level2", "drawable", getApplicationContext().getPackageName()));
						background_shape.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_silver_topics" + shape, "drawable", getApplicationContext().getPackageName()));
					} else if (topic.equals("level3")) {
						iv.setImageResource(getResources().getIdentifier("@drawable/icon_level3", "drawable", getApplicationContext().getPackageName()));
						background_shape.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_gold_topics" + shape, "drawable", getApplicationContext().getPackageName()));
					}
					tv.setVisibility(View.GONE);
					cell.setLayoutParams(levelLayout);
					espacio_level1.setVisibility(View.VISIBLE);
					espacio_level2.setVisibility(View.VISIBLE);
				} else {
					// Topic cards: a lock overlay if the group is still locked, the topic image,
					// the star badge for its status and a diamond badge from three stars up.
					String tema = topic + 0;
					// A topic in a locked group shows the overlay image that matches the mode's
					// threshold: 10 or 25 for modes 1 and 3, 15 or 30 otherwise.
					if (prefs.getBoolean("topics_lock_silver", true))
						if (silverLockedTopics.contains(topic)) {
							locked.setVisibility(View.VISIBLE);
							locked.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey_blocked" + shape, "drawable", getApplicationContext().getPackageName()));
							if (lockMode == 1 || lockMode == 3)
								lock_silver_gold.setImageResource(R.drawable.unlock_lock10);
							else
								lock_silver_gold.setImageResource(R.drawable.unlock_lock15);
						}
					if (prefs.getBoolean("topics_lock_gold", true))
						if (goldLockedTopics.contains(topic)) {
							locked.setVisibility(View.VISIBLE);
							locked.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey_blocked" + shape, "drawable", getApplicationContext().getPackageName()));
							if (lockMode == 1 || lockMode == 3)
								lock_silver_gold.setImageResource(R.drawable.unlock_lock25);
							else
								lock_silver_gold.setImageResource(R.drawable.unlock_lock30);
						}

					iv.setImageResource(getResources().getIdentifier("@drawable/" + tema, "drawable", getApplicationContext().getPackageName()));
					image_star.setVisibility(View.VISIBLE);
					// The badge name comes from the status, so statuses 0 to 4 need drawables
					// "topic_0star" to "topic_4star".
					image_star.setImageResource(getResources().getIdentifier("@drawable/topic_" + topicStatuses[position][i - 1] + "star", "drawable",
							getApplicationContext().getPackageName()));
					// SET IMAGE STAR/ DIAMOND TOPIC
					if (topicStatuses[position][i - 1] == 3) {
						// Three stars show a grey diamond still to be earned, and status 4 a
						// coloured one.
						image_diamond.setVisibility(View.VISIBLE);
						image_diamond.setImageResource(R.drawable.topic_diamond_grey);
					} else if (topicStatuses[position][i - 1] == 4) {
						image_diamond.setVisibility(View.VISIBLE);
						image_diamond.setImageResource(R.drawable.topic_diamond);
					}

					// The article is drawn in grey over the whole span, then the word is added
					// after a newline in the default colour.
					if (showArticles) {
						String transPalabra = getString(getResources().getIdentifier("@string/" + topic + 0, "string", getApplicationContext().getPackageName()));
						SpannableString translationArt = new SpannableString(getString(getResources().getIdentifier("@string/" + topic + 0 + "_art", "string", getApplicationContext().getPackageName())));
						ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#6A6A6A"));
						translationArt.setSpan(foregroundColorSpan, 0, translationArt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tv.setText(translationArt);
						tv.append("\n" + transPalabra);
					} else {
						int translation = getResources().getIdentifier("@string/" + topic + 0, "string", getApplicationContext().getPackageName());
						tv.setText(translation);
					}

					tv.setTypeface(typeface);
					// Two-column designs use slightly larger labels: 0.038 of the width against
					// 0.035, e.g. 37 px against 34 px at 972 px.
					if (prefs.getInt("topics_new_design", 0) == 13 || prefs.getInt("topics_new_design", 0) == 14)
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale * 0.038000000000000006));
					else
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale * 0.035));
				}
			}
			return rowView;
		}
	}

	// INIT SOUNDS --------------->
	private void initSounds() {
		// A pool of up to five streams on the music stream, matching the volume stream set in
		// onCreate. The two load ids are kept in fields.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		diamondSoundId = soundPool.load(this, R.raw.sound_diamante, 0);
		starSoundId = soundPool.load(this, R.raw.sound_star1, 0);
	}

	// SAVE BESTSTATS --------------->
	private void saveBestStats(int num_estrellas, int num_diamonds) {
		// Stores only new highs, so the stored counts never go down. E.g. with 12 stored and 15
		// now, 15 is written and "stars_15" is logged.
		if (num_estrellas > prefs.getInt("num_estrellas", 0)) {  
			Editor editor = prefs.edit();
			editor.putInt("num_estrellas", num_estrellas);
			editor.commit();
			Bundle params = new Bundle();
			params.putString("name", "stars_" + num_estrellas);
			analytics.logEvent("Stars", params);
		}
		if (num_diamonds > prefs.getInt("num_diamonds", 0)) {
			Editor editor = prefs.edit();
			editor.putInt("num_diamonds", num_diamonds);
			editor.commit();
			Bundle params = new Bundle();
			params.putString("name", "diamonds_" + num_diamonds);
			analytics.logEvent("Diamonds", params);
		}
	}

	// SHOW TOAST ---------------------->
	private void showToast(String msg) {
		// Uses the application context, so the toast does not depend on the popup's window.
		Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	// LOAD STATISTICS ---------------->
	private void loadStatistics() {
		// Computes the star and diamond totals and the trophy flags, then sets up the top-bar
		// counters, logs a coin bucket and records best totals. scale and comicTypeface must be
		// set before this runs.
		GameDatabaseHelper conn = new GameDatabaseHelper(this, "db_LearnItalian", null, 2);
		SQLiteDatabase db = conn.getWritableDatabase();

		// Totals come from the row count: 25 topic rows give 75 possible stars and 25 possible
		// diamonds.
		Cursor cursor = db.rawQuery("SELECT * FROM Statistics", null);
		Cursor cursor2 = db.rawQuery("SELECT * FROM Statistics WHERE star1=1 ", null);
		Cursor cursor3 = db.rawQuery("SELECT * FROM Statistics WHERE star2=1 ", null);
		Cursor cursor4 = db.rawQuery("SELECT * FROM Statistics WHERE star3=1 ", null);
		Cursor cursor5 = db.rawQuery("SELECT * FROM Statistics WHERE star3=2 ", null);
		// TROPHYS CURSOR
		Cursor cursor6 = db.rawQuery("SELECT trophy FROM Trophy WHERE complete=1 ", null);
		Cursor cursor7 = db.rawQuery("SELECT trophy FROM Trophy WHERE complete=2 ", null);


		// STARS AND DIAMONDS COUNT
		starCount = 0;
		totalStars = 0;
		diamondCount = 0;
		totalDiamonds = 0;
		if (cursor.moveToFirst()) {
			totalStars = cursor.getCount() * 3;
			totalDiamonds = cursor.getCount();
		}

		// A topic with star1=1, star2=1 and star3=2 matches three star queries and adds 3 stars
		// and 1 diamond. With all cursors empty the counts stay 0.
		if (cursor2.moveToFirst() || cursor3.moveToFirst() || cursor4.moveToFirst() || cursor5.moveToFirst()) {
			starCount = cursor2.getCount() + cursor3.getCount() + cursor4.getCount() + cursor5.getCount();
			diamondCount = cursor5.getCount();
		}

		bronzeEarned = false;
		silverEarned = false;
		goldEarned = false;
		// Each complete=1 row sets one plain trophy flag. Names other than the three metals are
		// ignored.
		if (cursor6.moveToFirst()) {
			if (cursor6.getString(0).equals("bronze")) {
				bronzeEarned = true;
			} else if (cursor6.getString(0).equals("silver")) {
				silverEarned = true;
			} else if (cursor6.getString(0).equals("gold")) {
				goldEarned = true;
			}
			while (cursor6.moveToNext()) {
				if (cursor6.getString(0).equals("bronze")) {
					bronzeEarned = true;
				} else if (cursor6.getString(0).equals("silver")) {
					silverEarned = true;
				} else if (cursor6.getString(0).equals("gold")) {
					goldEarned = true;
				}
			}
		}

		bronzeDiamondEarned = false;
		silverDiamondEarned = false;
		goldDiamondEarned = false;

		// complete=2 rows set both the diamond flag and the plain flag of that metal.
		if (cursor7.moveToFirst()) {
			if (cursor7.getString(0).equals("bronze")) {
				bronzeDiamondEarned = true;
				bronzeEarned = true;
			} else if (cursor7.getString(0).equals("silver")) {
				silverDiamondEarned = true;
				silverEarned = true;
			} else if (cursor7.getString(0).equals("gold")) {
				goldEarned = true;
				goldDiamondEarned = true;
			}
			while (cursor7.moveToNext()) {
				if (cursor7.getString(0).equals("bronze")) {
					bronzeDiamondEarned = true;
					bronzeEarned = true;
				} else if (cursor7.getString(0).equals("silver")) {
					silverDiamondEarned = true;
					silverEarned = true;
				} else if (cursor7.getString(0).equals("gold")) {
					goldEarned = true;
					goldDiamondEarned = true;
				}
			}
		}

		cursor.close();
		cursor2.close();
		cursor3.close();
		cursor4.close();
		cursor5.close();
		cursor6.close();
		cursor7.close();
		db.close();
		conn.close();

		// TOP BAR STATS COUNT-------------->
		// EXP --- STARS------
		expText = (TextView) findViewById(R.id.tvExp);
		// The top-bar counters are sized from the diagonal scale, so scale must be assigned before
		// this method runs.
		expText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale * 0.014));
		expText.setTypeface(comicTypeface);
		// EXP --- DIAMONDS------
		expDiamondText = (TextView) findViewById(R.id.tvExp_diamond);
		expDiamondText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale * 0.014));
		expDiamondText.setTypeface(comicTypeface);
		// COINS--------
		coinsHead = (ImageView) findViewById(R.id.coins_head);
		// EXP --- COINS------
		expCoinsText = (TextView) findViewById(R.id.tvExp_coins);
		expCoinsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale * 0.014));
		expCoinsText.setTypeface(comicTypeface);

		// SET TEXT ---------------->
		expText.setText(String.valueOf(starCount));
		expDiamondText.setText(String.valueOf(diamondCount));
		expCoinsText.setText(String.valueOf(prefs.getInt("num_monedas", 0)));

		// Logs the coin total as a bucket: 60 coins gives "+50", and 1 to 5 coins give "0-5". A
		// negative value matches no branch and the event is sent without a name.
		int coins = prefs.getInt("num_monedas", 0);
		Bundle params = new Bundle();
		if (coins > 1000)
			params.putString("name", "+1000");
		else if (coins > 500)
			params.putString("name", "+500");
		else if (coins > 100)
			params.putString("name", "+100");
		else if (coins > 75)
			params.putString("name", "+75");
		else if (coins > 50)
			params.putString("name", "+50");
		else if (coins > 40)
			params.putString("name", "+40");
		else if (coins > 30)
			params.putString("name", "+30");
		else if (coins > 20)
			params.putString("name", "+20");
		else if (coins > 10)
			params.putString("name", "+10");
		else if (coins > 5)
			params.putString("name", "+5");
		else if (coins > 0)
			params.putString("name", "0-5");
		else if (coins == 0)
			params.putString("name", "0");
		analytics.logEvent("monedas", params);

		// Runs on every screen creation, so the stored best totals follow the database.
		saveBestStats(starCount, diamondCount);

	}

	// LOAD REWARDED VIDEO
	public void loadRewardedAd() {
		// Requests a rewarded ad asynchronously. The field is set on success and cleared on
		// failure, which is what the unlock popup checks before offering the video.
		RewardedAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
				new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
					@Override
					public void onAdLoaded(RewardedAd ad) {
						rewardedAd = ad;
					}

					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						rewardedAd = null;
					}
				});
	}
}
