/*
 * Shows one vocabulary topic as a grid of tiles, picked by the "type" and "num" intent extras, and
 * plays each word's sound when its tile is tapped; progress for the topic is kept in
 * SharedPreferences. onCreate either starts a new round or restores the tapped tiles, then builds
 * the tiles and loads the SoundPool. onClick marks each newly tapped tile, and once every tile is
 * tapped it pays 10 coins, loads an interstitial and opens a popup for choosing the next game.
 * Closing the popup goes through mostrarInter, which shows the ad first or goes straight to
 * comprobarVar (back to topics) or navegar (to the chosen game). The flags visible, exiting,
 * openPopup and popupOpened link the lifecycle callbacks to the delayed Handler tasks, so posted
 * work only touches the screen while it is showing.
 */
package com.weltano.italian.kids.learn.game;

import android.app.Activity;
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

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * Implements OnClickListener itself, so one onClick handles both the word tiles and the home icon;
 * the tiles are told apart by membership in the tiles list.
 */
public class Learn_Daysweek extends Activity implements View.OnClickListener{
    /**
     * Tile containers in order: index i holds the tile tagged i + 1. Filled in onCreate and read
     * by soundTrue, onClick and the enable/disable helpers.
     */
    private ArrayList<LinearLayout> tiles = new ArrayList<LinearLayout>();
    /**
     * Candidate tap animations; after shuffling, the first entry becomes anim2 for the whole
     * visit.
     */
    private ArrayList<Integer> anima = new ArrayList<Integer>();
    private ImageView home;
    /**
     * Topic prefix from the intent. It builds every resource name (strings type + i, drawables,
     * raw sounds) and every per-topic preference key.
     */
    private String type;
    /**
     * Screen diagonal in pixels from ScreenMetrics; text sizes are fixed fractions of it, e.g.
     * 0.023 of a 1000 px diagonal gives 23 px text.
     */
    private double screen;
    private TextView tvHead;
    private Typeface font;
    private FrameLayout adContainer;
    private ProgressBar pg;
    private TextView tvExp;
    private TextView tvNumCoins;
    /**
     * Number of word tiles, parsed from the "num" string extra; a missing or non-numeric extra
     * makes parseInt throw in onCreate.
     */
    private int num;
    /**
     * Count of distinct tiles tapped this round, mirrored in preference type + "_numclickados" so
     * progress survives leaving the screen.
     */
    private Integer numClics;
    private Typeface fontComic;
    private LinearLayout backgroundHead;
    /**
     * Set once every tile has been tapped; from then on anim2's end listener no longer re-enables
     * the tiles.
     */
    private boolean allClicked = false;
    /**
     * Set when the reward sequence starts, so onResume can open the popup if it was not shown
     * while the screen was hidden.
     */
    public boolean openPopup = false;
    /**
     * Guards both popup builders so at most one popup is created per activity instance.
     */
    public boolean popupOpened = false;
    /**
     * Choice made in the popup ("learn", "listening", "3stars" and so on); navegar matches it with
     * contains().
     */
    private String minigame = "";
    /**
     * Name logged to analytics for the exam choice, set from the star level read when the popup is
     * built.
     */
    private String exam_archivo = "";
    /**
     * Set by the popup when star3 is 1 or 2; navegar passes it to Exam as the "diamond" extra.
     */
    private boolean diamond = false;
    private AdView bannerAd;

    private ImageView imagenEspacio;
    private Animation anim2;
    /**
     * New tiles tapped during this activity instance only; mostrarInter shows the interstitial
     * only when this is above 2.
     */
    private int clickCounter = 0;

    private String shape;
    /**
     * When true, the header, tile and popup texts show the article string (resource suffix "_art")
     * before the word.
     */
    private Boolean mostrarArt;

    /**
     * Loaded interstitial, or null. Set by cargarInterstitial's callback and cleared when loading
     * fails or the ad has been shown.
     */
    private AdLoader mInterstitialAd;
    private int sound_coin_id;
    private Animation anim;
    private Animation anim_loading_minigames;
    private ImageView coinIV;
    private int sound_id_star;
    /**
     * True between onResume and onPause and null before the first onResume; delayed tasks read it
     * before touching views or starting ads.
     */
    private Boolean visible;
    private FirebaseAnalytics analytics;
    private int numCoins;
    // Coins still to be counted in the reward animation
    private int coins_activo = 10;
    private SharedPreferences prefs;
    /**
     * Sound ids by index: 0 is the topic header's sound and i is tile i's sound, so there are num
     * + 1 entries.
     */
    int[] sound_ids;
    /**
     * Created in sound() and released on each exit this class starts, in onPause after those
     * exits, and in onDestroy.
     */
    SoundPool sp;
    private ImageView mImagemarcoInter;
    private ImageView trofeo;
    /**
     * Full-screen loading view, shown while the interstitial is up.
     */
    private LinearLayout view_loading;
    private TextView tv_loading;
    /**
     * Makes comprobarVar start Topics_new only once, even if both the dismiss handler and the ad
     * callback reach it.
     */
    private boolean navegar = false;
    /**
     * Set true in onResume and false just before each exit this class starts; onPause uses it to
     * tell those exits apart from being hidden some other way.
     */
    private Boolean exiting;
    /**
     * True once a game button in the popup is tapped; after the popup closes it selects navegar
     * (play the game) instead of comprobarVar (back to topics).
     */
    private boolean jugarad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.learn_daysweek);

        overridePendingTransition(R.anim.entrada, R.anim.salida);

        analytics = FirebaseAnalytics.getInstance(this);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // All progress and settings in this screen are read from and written to the
        // "MisPreferencias" file.
        prefs = getSharedPreferences("MisPreferencias", MODE_PRIVATE);

        type = getIntent().getStringExtra("type");
        // The count arrives as a string extra; navegar sends it back the same way with
        // String.valueOf(num).
        num = Integer.parseInt(getIntent().getStringExtra("num"));

        mostrarArt = prefs.getBoolean("mostrar_articulos", true);

        shape = prefs.getString("shape", "");

        // A "tipografia" value of 0 selects Quicksand for body text; any other value selects
        // Proxima Nova.
        if (prefs.getInt("tipografia", 0) == 0) {
            font = Typeface.createFromAsset(getAssets(), "fonts/quicksand.otf");
        } else {
            font = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
        }

        fontComic = Typeface.createFromAsset(getAssets(), "fonts/comic_bold.ttf");

        screen = ScreenMetrics.getDiagonalPixels(this);
        // Local copy of the coin total; setDinero adds to this copy one coin at a time instead of
        // reading preferences again.
        numCoins = prefs.getInt("num_monedas", 0);

        pg = (ProgressBar) findViewById(R.id.pBExp);
        pg.setProgressDrawable(this.getResources().getDrawable(R.drawable.shape_pbblue));

        tvExp = (TextView) findViewById(R.id.tvExp);
        tvExp.setTextColor(0xFF0391F4);
        tvExp.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screen * 0.021));
        tvExp.setTypeface(font);

        tvNumCoins = (TextView) findViewById(R.id.tv_num_monedas);
        tvNumCoins.setTypeface(fontComic);
        tvNumCoins.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screen * 0.014));
        coinIV = (ImageView) findViewById(R.id.iv_coin);
        trofeo = (ImageView) findViewById(R.id.trophy);

        mImagemarcoInter = (ImageView) findViewById(R.id.loading_circle_pb);
        // The spinning circle stays hidden until the last tile is tapped.
        mImagemarcoInter.setVisibility(View.INVISIBLE);
        anim_loading_minigames = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_loading_minigames);
        view_loading = (LinearLayout) findViewById(R.id.pantalla_loading);
        tv_loading = (TextView) findViewById(R.id.loading_text);
        tv_loading.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screen * 0.023));

        tv_loading.setTypeface(font);
        coinIV.setImageResource(R.drawable.coin);
        tvNumCoins.setText(String.valueOf(numCoins));

        // A flag of 1 means the previous visit finished the topic and paid its coins. Clearing it,
        // the count and every tile's tapped flag starts a new round in which coins can be earned
        // again; e.g. for type "daysweek" the keys are "daysweekvocabulary_check_coins" and
        // "daysweek_3_clickada" for tile 3.
        if (prefs.getInt(type + "vocabulary_check_coins", 0) == 1) {
            SharedPreferences.Editor editor2 = prefs.edit();
            editor2.putInt(type + "vocabulary_check_coins", 0);
            editor2.commit();

            SharedPreferences.Editor editor3 = prefs.edit();
            editor3.putInt(type + "_numclickados", 0);
            editor3.commit();

            // Tile keys run from 1 to num, matching the tags set on the tiles below.
            for (int i = 1; i < num + 1; i++) {
                SharedPreferences.Editor editor1 = prefs.edit();
                editor1.putBoolean(type + "_" + i + "_clickada", false);
                editor1.commit();
            }
        }

        imagenEspacio = (ImageView) findViewById(R.id.espacio_minijuegos);
        imagenEspacio.setVisibility(View.GONE);
        trofeo.setVisibility(View.VISIBLE);
        trofeo.setImageResource(R.drawable.coins_num10);
        numClics = prefs.getInt(type + "_numclickados", 0);

        // Handles a stored count that has reached num without the coin flag, e.g. num 7 with a
        // stored 7: the topic is marked done, the count and tapped flags are cleared, and the
        // round restarts at 0.
        if (num < (numClics + 1)) {
            SharedPreferences.Editor editor2 = prefs.edit();
            editor2.putInt(type + "vocabulary_check", 1);
            editor2.commit();

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(type + "vocabulary_check_coins", 0);
            editor.commit();

            SharedPreferences.Editor editor2a = prefs.edit();
            editor2a.putInt(type + "_numclickados", 0);
            editor2a.commit();

            for (int i = 1; i < num + 1; i++) {
                SharedPreferences.Editor editor1 = prefs.edit();
                editor1.putBoolean(type + "_" + i + "_clickada", false);
                editor1.commit();
            }
            numClics = 0;
        }

        // The bar runs from 0 to num, one step per distinct tile; setCP also shows the text, e.g.
        // "3/7".
        pg.setMax(num);
        setCP();

        anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_coin);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                coinIV.setImageResource(R.drawable.coin_destello);
            }

            public void onAnimationEnd(Animation animation) {
                coinIV.setImageResource(R.drawable.coin);
            }
        });

        double width = ScreenMetrics.getScreenWidth(this);

        this.home = (ImageView) findViewById(R.id.home);
        this.home.setOnClickListener(this);
        this.tvHead = (TextView) findViewById(R.id.tv_head);

        // The header uses resource index 0 (type + "0"), which is the topic name; the tiles use 1
        // to num.
        if (mostrarArt) {
            int resId = getResources().getIdentifier("@string/" + type + "0", "string", getApplicationContext().getPackageName());
            String word = getString(resId);
            SpannableString art = new SpannableString(getString(getResources().getIdentifier("@string/" + type + "0_art", "string", getApplicationContext().getPackageName())));
            this.tvHead.setText(art);
            this.tvHead.append(" " + word);

        } else {
            // Without articles, setText(int) resolves the looked-up identifier as a string
            // resource.
            tvHead.setText(getResources().getIdentifier("@string/" + type + "0", "string", getApplicationContext().getPackageName()));
        }

        this.tvHead.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.screen * 0.023));
        this.tvHead.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/comic_bold.ttf"));
        this.backgroundHead = (LinearLayout) findViewById(R.id.background_head);
        this.backgroundHead.setBackgroundResource(R.drawable.shape_head_blue);

        // Tiles are square with sides of 40% of the screen width, e.g. a 1080 px wide screen gives
        // 432 px tiles.
        double h = (0.4 * width);

        // Views are found by generated ids tv1.., iv1.., ll1.., so the layout needs at least num
        // of each; getIdentifier returns 0 for an unknown name, and findViewById then finds
        // nothing.
        for (int i = 0; i < num; i++) {
            TextView tv = (TextView) findViewById(getResources().getIdentifier("tv" + (i + 1), "id", getPackageName()));

            if (mostrarArt) {
                int resId = getResources().getIdentifier("@string/" + type + (i + 1), "string", getApplicationContext().getPackageName());
                String word = getString(resId);

                SpannableString art = new SpannableString(getString(getResources().getIdentifier("@string/" + type + (i + 1) + "_art", "string", getApplicationContext().getPackageName())));

                // The article is drawn grey so the word on the next line stands out.
                art.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")),0,art.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(art);
                tv.append("\n" + word);
            } else {
                tv.setText(getResources().getIdentifier("@string/" + type + (i + 1), "string", getApplicationContext().getPackageName()));
            }

            tv.setTypeface(font);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizer.scaleForText(width, tv, "Learn", mostrarArt));

            ImageView iv = (ImageView) findViewById(getResources().getIdentifier("iv" + (i + 1), "id", getPackageName()));
            iv.setImageResource(getResources().getIdentifier("@drawable/" + type + (i + 1), "drawable", getApplicationContext().getPackageName()));

            LinearLayout ll = (LinearLayout) findViewById(getResources().getIdentifier("ll" + (i + 1), "id", getPackageName()));
            ll.setLayoutParams(new LinearLayout.LayoutParams((int) h, (int) h));
            // The grey drawable name takes the "shape" preference as a suffix, so each shape
            // setting needs a matching drawable.
            ll.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey" + shape, "drawable", getApplicationContext().getPackageName()));

            this.tiles.add(ll);
            ll.setOnClickListener(this);
            // The tag is the 1-based tile number; onClick uses it both as the sound index and in
            // the tapped-flag key.
            ll.setTag((i + 1));

            // Tiles already tapped in the current round get the checked background again.
            if (prefs.getBoolean(type + "_" + (i + 1) + "_clickada", false)) {
                ll.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_blue_check", "drawable", getApplicationContext().getPackageName()));
            }
        }

        this.anima.add(R.anim.vibrate2);
        this.anima.add(R.anim.in_out2);

        // With two entries, shuffle picks either animation with equal odds; that one is then used
        // for every tap.
        Collections.shuffle(anima);

        anim2 = AnimationUtils.loadAnimation(getApplicationContext(), anima.get(0));
        // All tiles are disabled while a tile animates, and enabled again 100 ms after the
        // animation ends unless every tile has been tapped, so the board stays locked once the
        // reward starts.
        anim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (!allClicked) {
                            ativarTiles();
                        }
                    }
                }, 100);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                desactivarTiles();
            }
        });

        // adContainer is assigned only here, for non-premium users; the popups touch it only in
        // their non-premium branches as well.
        if (!(prefs.getBoolean("isPremium", false))) {
            this.adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
            bannerAd = new AdView(this);
            bannerAd.setAdUnitId(getString(R.string.banner_id_topics));
            this.adContainer.addView(bannerAd);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            // The banner's height is taken from the adaptive size computed for the current screen
            // width.
            AdSize adSize = getAdSize();
            bannerAd.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(this)));
            bannerAd.setAdSize(adSize);
            bannerAd.loadAd(adRequest);
        }
        // Must run after type and num are set, because it loads num + 1 sounds whose names are
        // built from them.
        sound();
    }

    /**
     * Requests an interstitial. The result arrives later through the callback into
     * mInterstitialAd, which mostrarInter checks when the popup closes; if the load is slow or
     * fails, no ad is shown.
     */
    public void cargarInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        AdLoader.load(
                this,
                "YOUR_INTERSTITIAL_AD_UNIT_ID",
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AdLoader ad) {
                        mInterstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Both helpers loop up to num, so tiles must hold num entries by the time anim2's listeners
     * run.
     */
    private void desactivarTiles() {
        for (int i = 0; i < num; i++) {
            tiles.get(i).setEnabled(false);
        }
    }

    private void ativarTiles() {
        for (int i = 0; i < num; i++) {
            tiles.get(i).setEnabled(true);
        }
    }

    /**
     * Runs when the popup closes. The ad is shown only if one has loaded, the user is not premium
     * and more than 2 new tiles were tapped on this visit; e.g. finishing a round with 1 new tap
     * shows no ad. Otherwise it navigates at once: back to topics if no game was chosen, else to
     * the chosen game.
     */
    public void mostrarInter() {

        if (mInterstitialAd != null
                && !(prefs.getBoolean("isPremium", false))
                && !(clickCounter <= 2)) {
            mInterstitialAd.show(Learn_Daysweek.this);
            // The loading screen covers the activity behind the ad until the ad's callback
            // navigates away.
            mostrarPantallaLoading();

        } else {
            if (jugarad == false) {
                comprobarVar();
            } else {
                navegar();
            }
        }
    }

    private void mostrarPantallaLoading() {
        view_loading.setVisibility(View.VISIBLE);
    }

    /**
     * Returns to Topics_new with "envio" = "learn". exiting is cleared first so onPause treats
     * this as the screen's own exit.
     */
    private void comprobarVar() {
        sp.release();
        exiting = false;
        Intent inti2 = new Intent(Learn_Daysweek.this, Topics_new.class);
        inti2.putExtra("envio", "learn");

        // Both the dismiss handler and the ad callback can lead here; the flag lets only the first
        // call start Topics_new, while finish is called either way.
        if (navegar == false) {
            Learn_Daysweek.this.startActivity(inti2);
            navegar = true;
        }

        finish();
        overridePendingTransition(R.anim.entrada, R.anim.salida);
    }

    /**
     * Builds intents for every destination but starts only the one matching minigame. Each carries
     * type and num as strings, in the same form onCreate here reads them.
     */
    private void navegar() {
        sp.release();
        Intent inti = new Intent(Learn_Daysweek.this, Minigames.class);
        Intent inti2 = new Intent(Learn_Daysweek.this, Minigame_2.class);
        Intent inti3 = new Intent(Learn_Daysweek.this, Exam.class);
        Intent inti4 = new Intent(Learn_Daysweek.this, Learn.class);

        // The learn screen is chosen per topic type: "daysweek" reopens this activity, and types
        // not listed go to Learn.
        if (type.equals("letter_")) inti4 = new Intent(Learn_Daysweek.this, Learn_Abc.class);
        else if (type.equals("numero")) inti4 = new Intent(Learn_Daysweek.this, Learn_Numbers.class);
        else if (type.equals("daysweek")) inti4 = new Intent(Learn_Daysweek.this, Learn_Daysweek.class);
        else if (type.equals("month")) inti4 = new Intent(Learn_Daysweek.this, Learn_Months.class);

        inti4.putExtra("type", type);
        inti4.putExtra("num", String.valueOf(num));

        inti.putExtra("type", type);
        inti2.putExtra("type", type);
        inti3.putExtra("type", type);

        inti.putExtra("num", String.valueOf(num));
        inti2.putExtra("num", String.valueOf(num));
        inti3.putExtra("num", String.valueOf(num));

        inti3.putExtra("diamond", false);

        if (diamond) {
            inti3.putExtra("diamond", true);
        }

        // "3stars" opens Exam with diamond false and the extra "3stars" true. Every branch logs
        // its choice under the analytics event "minijuegos" and finishes this screen.
        if (minigame.contains("3stars")) {
            Intent inti5 = new Intent(Learn_Daysweek.this, Exam.class);
            inti5.putExtra("type", type);
            inti5.putExtra("num", String.valueOf(num));
            inti5.putExtra("diamond", false);
            inti5.putExtra("3stars", true);

            exiting = false;

            Learn_Daysweek.this.startActivity(inti5);

            Bundle bundle = new Bundle();
            bundle.putString("name", "exam_3star");
            analytics.logEvent("minijuegos", bundle);

            finish();

        } else if (minigame.contains("learn")) {
            exiting = false;

            Bundle bundle = new Bundle();
            bundle.putString("name", "learn");
            analytics.logEvent("minijuegos", bundle);

            Learn_Daysweek.this.startActivity(inti4);
            finish();

        } else if (minigame.contains("listening")) {
            exiting = false;

            // Minigames hosts several games picked by the "minigame" extra: 1 for listening, 4 for
            // memory and 5 for writing; reading goes to Minigame_2 instead.
            inti.putExtra("minigame", "1");
            Learn_Daysweek.this.startActivity(inti);

            Bundle bundle = new Bundle();
            bundle.putString("name", "minijuego1");
            analytics.logEvent("minijuegos", bundle);

            finish();

        } else if (minigame.contains("reading")) {
            exiting = false;

            Bundle bundle = new Bundle();
            bundle.putString("name", "minijuego2");
            analytics.logEvent("minijuegos", bundle);

            Learn_Daysweek.this.startActivity(inti2);
            finish();

        } else if (minigame.contains("memory")) {
            exiting = false;

            inti.putExtra("minigame", "4");

            Bundle bundle = new Bundle();
            bundle.putString("name", "minijuego4");
            analytics.logEvent("minijuegos", bundle);

            Learn_Daysweek.this.startActivity(inti);
            finish();

        } else if (minigame.contains("writing")) {
            exiting = false;

            inti.putExtra("minigame", "5");

            Bundle bundle = new Bundle();
            bundle.putString("name", "minijuego5");
            analytics.logEvent("minijuegos", bundle);

            Learn_Daysweek.this.startActivity(inti);
            finish();

        } else if (minigame.contains("exam_lineal")) {
            // The exam gets the diamond flag and the analytics name that the popup set from the
            // star levels.
            exiting = false;

            Bundle bundle = new Bundle();
            bundle.putString("name", exam_archivo);
            analytics.logEvent("minijuegos", bundle);

            Learn_Daysweek.this.startActivity(inti3);
            finish();
        }
        overridePendingTransition(R.anim.entrada, R.anim.salida);
    }

    private void sound(){
        // From API 21 the pool is built with game-usage speech attributes; older versions use the
        // stream constructor. Both allow 5 sounds at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .build();

            sp = new SoundPool.Builder()
                    .setMaxStreams(5)
                    .setAudioAttributes(audioAttributes)
                    .build();
        }

        else {
            sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }

        // Index 0 holds the header sound (raw resource type + "0") and 1 to num hold the tile
        // sounds, matching the tile tags.
        sound_ids = new int[num+1];

        for(int i = 0; i < num+1; i++) {
            sound_ids[i] = sp.load(this, getResources().getIdentifier("@raw/" + type + i, "raw", getApplicationContext().getPackageName()), 0);
        }

        sound_coin_id = sp.load(this, R.raw.sound_coin, 0);
        sound_id_star = sp.load(this, R.raw.star_sound, 0);

        // After 800 ms the topic name is spoken; the delay gives the asynchronous loads time to
        // finish.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                soundTrue(0);
            }
        }, 800);
    }

    // Animates tile n (0 is the topic header) and plays its word
    private void soundTrue(int n){
        // n 0 only plays the header sound. n of 1 or more also animates tiles.get(n - 1), e.g. tag
        // 3 animates the third tile, and the sound starts 200 ms after the animation.
        if (n != 0) {
            tiles.get(n - 1).startAnimation(anim2);
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                sp.play(sound_ids[n], 1, 1, 1, 0, 1);
            }
        }, 200);
    }
    public void soundCoin(){
        sp.play(sound_coin_id, 1, 1, 1, 0, 1);
    }
    public void soundStar(){
        sp.play(sound_id_star, 1, 1, 1, 0, 1);
    }

    /**
     * Converts the screen width from pixels to dp, e.g. 1080 px at density 2.75 gives 392 dp, and
     * asks for an anchored adaptive banner of that width.
     */
    private AdSize getAdSize() {
        android.view.Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Keeps the progress bar and the "count/num" text in step with numClics.
     */
    private void setCP() {
        pg.setProgress(this.numClics);
        tvExp.setText(this.numClics + "/" + num);
    }

    @Override
    public void onBackPressed(){
        sp.release();
        exiting = false;
        Intent intent = new Intent(this, Topics_new.class);
        intent.putExtra("envio", "learn");
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.entrada, R.anim.salida);
    }

    @Override
    public void onClick(View v) {
        // A tile tap always replays the word. Progress changes only while the coin flag is 0, i.e.
        // during an unfinished round, and only for a tile not yet tapped in that round.
        if(this.tiles.contains(v)) {
            soundTrue((Integer) v.getTag());
            LinearLayout ll = (LinearLayout)v;
            if(prefs.getInt(type+"vocabulary_check_coins",0) == 0){
                if(!(prefs.getBoolean(type + "_" + v.getTag() + "_clickada", false))){
                    clickCounter ++;
                    ll.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_blue_check", "drawable", getApplicationContext().getPackageName()));
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(type + "_" + v.getTag() + "_clickada", true);
                    editor.commit();
                    // The count is saved after each new tile, so leaving midway resumes at the
                    // same number.
                    numClics++;
                    this.setCP();

                    SharedPreferences.Editor editor2 = prefs.edit();
                    editor2.putInt(type + "_numclickados", numClics);
                    editor2.commit();

                    // On the last new tile the topic is marked done and the coin flag is set
                    // before edit() pays; the next onCreate sees the flag and starts a fresh
                    // round.
                    if(numClics == num){
                        SharedPreferences.Editor editor2a = prefs.edit();
                        editor2a.putInt(type + "vocabulary_check_coins", 1);
                        editor2a.commit();

                        SharedPreferences.Editor editor2b = prefs.edit();
                        editor2b.putInt(type + "vocabulary_check", 1);
                        editor2b.commit();

                        // Reward sequence: the loading circle spins and the interstitial starts
                        // loading; after 1 s the coins are paid, and after 2 s more, if the screen
                        // is visible, the popup opens. A "banner_inline" value of 3 selects the
                        // rectangle variant.
                        allClicked = true;
                        openPopup = true;
                        mostrarPantallaCarga();
                        cargarInterstitial();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // The coins are paid even while the activity is hidden; the
                                // popup step runs only while it is visible. If the popup is
                                // skipped here, onResume opens it later through openPopup.
                                edit();
                                // The tiles stay disabled from here on; allClicked already stops
                                // anim2's listener from enabling them.
                                desactivarTiles();
                                if(visible) {
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            if(visible) {
                                                quitarMostrarPantallaCarga();
                                                if (prefs.getInt("banner_inline",0) == 3) {
                                                    mostrarPopupBannerRectangle();
                                                } else {
                                                    mostrarPopupBanner();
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

        } else if(v.getId() == R.id.home) {
            // The home icon leaves the same way as back, to Topics_new with "envio" = "learn".
            Intent inti = new Intent(Learn_Daysweek.this, Topics_new.class);
            inti.putExtra("envio", "learn");

            sp.release();
            exiting = false;
            Learn_Daysweek.this.startActivity(inti);
            finish();
            overridePendingTransition(R.anim.entrada, R.anim.salida);
        }

    }

    /**
     * Stops the loading circle's rotation and hides it once the popup is about to show.
     */
    private void quitarMostrarPantallaCarga() {
        mImagemarcoInter.setVisibility(View.INVISIBLE);
        mImagemarcoInter.clearAnimation();
    }

    private void mostrarPantallaCarga() {
        mImagemarcoInter.setVisibility(View.VISIBLE);
        mImagemarcoInter.startAnimation(anim_loading_minigames);
    }

    // Adds the 10 reward coins and starts counting them on screen
    public void edit() {

        SharedPreferences.Editor editor = prefs.edit();

        // The stored total is saved only when the new total stays under 9999, e.g. 9995 + 10 is
        // not saved, but the on-screen count still runs.
        int dinero = prefs.getInt("num_monedas",0) + 10;
        if(dinero<9999) {
            editor.putInt("num_monedas", dinero);
            editor.commit();
        }
        setDinero();
    }

    /**
     * Counts one coin per call: plays the coin sound, steps the trofeo image down from coins_num10
     * through coins_num9 to coins_num0, and adds one to the shown total. It repeats every 150 ms
     * while coins_activo is above 0 and the screen is visible, so the 10 calls take about 1.35 s;
     * if the screen is hidden mid-count, no code here resumes it.
     */
    private void setDinero(){
        soundCoin();
        coins_activo--;
        trofeo.setImageResource(getResources().getIdentifier("@drawable/coins_num"+coins_activo,"drawable", getApplicationContext().getPackageName()));
        numCoins++;
        tvNumCoins.setText(String.valueOf(numCoins));

        if(coins_activo>0){
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if(visible) {
                        setDinero();
                    }
                }
            }, 150);
        }
    }

    /**
     * Builds the full game chooser. A "banner_inline" value of 2 selects the layout with an inline
     * banner slot. The popup fills the screen over a translucent black backdrop and is focusable
     * and outside-touchable, so back or a tap outside dismisses it, which runs onDismiss just like
     * the close button.
     */
    private void mostrarPopupBanner() {
        if (popupOpened == false) {
            popupOpened = true;

            LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView;

            if (prefs.getInt("banner_inline", 0) == 2) {
                popupView = layoutInflater.inflate(R.layout.popup_select_new2_banner, null);
            } else {
                popupView = layoutInflater.inflate(R.layout.popup_select_new2, null);
            }

            final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x9f000000));
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);

            popupWindow.setAnimationStyle(R.style.Animation_Popup);

            if (prefs.getInt("banner_inline", 0) == 2) {
                FrameLayout adContainerBanner = (FrameLayout) popupView.findViewById(R.id.ad_view_container_bannerinline);
                TextView tvThisAdHelpUs = (TextView) popupView.findViewById(R.id.tv_this_ad_help_us);

                if (prefs.getBoolean("isPremium", false)) {
                    adContainerBanner.setVisibility(View.INVISIBLE);
                    tvThisAdHelpUs.setVisibility(View.INVISIBLE);
                } else {
                    // The bottom banner is hidden while the popup shows its own ad.
                    adContainer.setVisibility(View.INVISIBLE);
                    // Waits 500 ms so the container has been laid out and has a size. The size is
                    // converted to dp for an inline adaptive banner, e.g. 960 × 600 px at density
                    // 3 gives 320 × 200 dp.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(visible) {
                                float width = adContainerBanner.getWidth();
                                float height = adContainerBanner.getHeight();
                                float density = getResources().getDisplayMetrics().density;
                                int adWidth = (int) (width / density);
                                int adHeight = (int) (height / density);

                                AdSize adSize = AdSize.getInlineAdaptiveBannerAdSize(adWidth, adHeight);

                                BaseAdView smallBannerAd = new AdView(Learn_Daysweek.this);
                                smallBannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
                                smallBannerAd.setAdSize(adSize);

                                AdRequest adRequest = new AdRequest.Builder()
                                        .build();
                                smallBannerAd.loadAd(adRequest);
                                adContainerBanner.addView(smallBannerAd);
                            }
                        }
                    }, 500);
                    tvThisAdHelpUs.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.screen * 0.014));
                }
            }

            ImageView imageView = (ImageView) popupView.findViewById(R.id.iv_topic_select);

            // Star levels come from the Statistics table; each of the three queries reads one
            // column of the row whose topic equals type.
            SQLiteOpenHelper admin = new GameDatabaseHelper(this, "db_LearnItalian", null, 2);
            SQLiteDatabase db = admin.getWritableDatabase();

            Cursor cursor1 = db.rawQuery("SELECT star1 FROM Statistics WHERE topic=? ", new String[]{type});
            Cursor cursor2 = db.rawQuery("SELECT star2 FROM Statistics WHERE topic=? ", new String[]{type});
            Cursor cursor3 = db.rawQuery("SELECT star3 FROM Statistics WHERE topic=? ", new String[]{type});

            imageView.setImageResource(getResources().getIdentifier("@drawable/" + type + "0", "drawable", getApplicationContext().getPackageName()));

            TextView tv = (TextView) popupView.findViewById(R.id.tv_topic_select);
            tv.setTypeface(fontComic);

            if (prefs.getInt("banner_inline", 0) == 2) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.screen * 0.019));
            } else {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.screen * 0.023));
            }

            if (mostrarArt) {
                int resId = getResources().getIdentifier("@string/" + type + "0", "string", getApplicationContext().getPackageName());
                String word2 = getString(resId);
                SpannableString art2 = new SpannableString(getString(getResources().getIdentifier("@string/" + type + "0_art", "string", getApplicationContext().getPackageName())));

                tv.setText(art2);
                tv.append("\n" + word2);

            } else {
                tv.setText(getResources().getIdentifier("@string/" + type + "0", "string", getApplicationContext().getPackageName()));
            }

            ImageView ivStars = (ImageView) popupView.findViewById(R.id.iv_topic_stars_popup);
            ImageView ivDiamond = (ImageView) popupView.findViewById(R.id.iv_topic_diamond_popup);
            FrameLayout ll = (FrameLayout) popupView.findViewById(R.id.frame_shape_square_topic);
            ll.setBackgroundResource(R.drawable.shape_square_grey_2);

            ImageView btn_s1 = (ImageView) popupView.findViewById(R.id.learn);
            ImageView btn_s2 = (ImageView) popupView.findViewById(R.id.listening);
            ImageView btn_s3 = (ImageView) popupView.findViewById(R.id.reading);
            ImageView btn_s4 = (ImageView) popupView.findViewById(R.id.memory);
            ImageView btn_s5 = (ImageView) popupView.findViewById(R.id.writing);
            ImageView btn_exam = (ImageView) popupView.findViewById(R.id.exam_lineal);
            ImageView btn_stars = (ImageView) popupView.findViewById(R.id.stars);

            // Games already completed for this topic, flagged by keys such as type +
            // "listening_check", get their checked image.
            if (prefs.getInt(type + "listening_check", 0) == 1) {
                btn_s2.setImageResource(R.drawable.popup_minigames_new2_listening_check);
            }

            if (prefs.getInt(type + "reading_check", 0) == 1) {
                btn_s3.setImageResource(R.drawable.popup_minigames_new2_reading_check);
            }

            if (prefs.getInt(type + "memory_check", 0) == 1) {
                btn_s4.setImageResource(R.drawable.popup_minigames_new2_memory_check);
            }

            if (prefs.getInt(type + "writing_check", 0) == 1) {
                btn_s5.setImageResource(R.drawable.popup_minigames_new2_writing_check);
            }

            // After 1 s the vocabulary button animates; when the animation starts, the button
            // switches to its checked image and the star sound plays, marking this screen's game
            // as done.
            Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_minigame_conseguido);
            ani.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                    btn_s1.setImageResource(R.drawable.popup_minigames_new2_vocabulary_check);
                    soundStar();
                }

                public void onAnimationEnd(Animation animation) {
                }
            });

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if(visible) {
                        btn_s1.startAnimation(ani);
                    }
                }
            }, 1000);

            // moveToFirst is called on cursor3 and cursor2, and on cursor1 only if both found a
            // row. The highest level wins: star3 of 2 means the diamond is earned (4 stars), star3
            // of 1 means 3 stars with a grey diamond, then star2, then star1, else 0 stars.
            if (cursor3.moveToFirst() && cursor2.moveToFirst()) {
                cursor1.moveToFirst();
            }
            if (cursor3.getInt(0) == 2) {
                diamond = true;
                ivStars.setImageResource(R.drawable.topic_4star);
                ivDiamond.setImageResource(R.drawable.topic_diamond);
                btn_exam.setImageResource(R.drawable.popup_minigames_new2_diamond_check);
                // The 3-stars button appears only at the two star3 levels.
                btn_stars.setVisibility(View.VISIBLE);
                exam_archivo = "exam_diamond_2";
            } else if (cursor3.getInt(0) == 1) {
                diamond = true;
                ivStars.setImageResource(R.drawable.topic_3star);
                ivDiamond.setImageResource(R.drawable.topic_diamond_grey);
                btn_exam.setImageResource(R.drawable.popup_minigames_new2_diamond);
                btn_stars.setVisibility(View.VISIBLE);
                exam_archivo = "exam_diamond";
            } else if (cursor2.getInt(0) == 1) {
                ivStars.setImageResource(R.drawable.topic_2star);
                btn_exam.setImageResource(R.drawable.popup_minigames_new2_exam);
                exam_archivo = "exam_2star";
            } else if (cursor1.getInt(0) == 1) {
                ivStars.setImageResource(R.drawable.topic_1star);
                btn_exam.setImageResource(R.drawable.popup_minigames_new2_exam);
                exam_archivo = "exam_1star";
            } else {
                ivStars.setImageResource(R.drawable.topic_0star);
                btn_exam.setImageResource(R.drawable.popup_minigames_new2_exam);
                exam_archivo = "exam";
            }

            // The cursors, database and helper are closed here; no listener below reads them.
            cursor1.close();
            cursor2.close();
            cursor3.close();
            db.close();
            admin.close();

            // Each game button only records jugarad and minigame and closes the popup; the
            // navigation itself happens in onDismiss.
            btn_stars.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jugarad = true;
                    minigame = "3stars"; //Minijuego escogido
                    popupWindow.dismiss();
                }
            });

            btn_s1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jugarad = true;
                    minigame = "learn"; //Minijuego escogido
                    popupWindow.dismiss();
                }
            });

            btn_s2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jugarad = true;
                    minigame = "listening"; //Minijuego escogido
                    popupWindow.dismiss();
                }
            });

            btn_s3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jugarad = true;
                    minigame = "reading"; //Minijuego escogido
                    popupWindow.dismiss();
                }
            });

            btn_s4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jugarad = true;
                    minigame = "memory"; //Minijuego escogido
                    popupWindow.dismiss();
                }
            });

            btn_s5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jugarad = true;
                    minigame = "writing"; //Minijuego escogido
                    popupWindow.dismiss();
                }
            });

            btn_exam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jugarad = true;
                    minigame = "exam_lineal"; //Minijuego escogido
                    popupWindow.dismiss();
                }
            });

            final ImageView close = (ImageView) popupView.findViewById(R.id.close);

            // Closing without a choice leaves jugarad false, so the screen returns to Topics_new.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            // mostrarInter runs first and either shows the ad or navigates at once; the callback
            // is then attached to the ad. When the ad is shown, the reference is cleared, and if
            // the ad fails to show or is dismissed, navigation continues as it would without an
            // ad.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mostrarInter();

                    if (mInterstitialAd != null) {
                        mInterstitialAd.setCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                mInterstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                if (jugarad == false) {
                                    comprobarVar();
                                } else {
                                    navegar();
                                }
                            }
                        });
                    }
                }
            });

            popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        }
    }

    /**
     * Variant used when "banner_inline" is 3: a single vocabulary icon and no game buttons. Close
     * and dismissal are its only ways out, so jugarad stays false and the screen returns to
     * topics.
     */
    private void mostrarPopupBannerRectangle() {
        if (popupOpened == false) {
            popupOpened = true;

            LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.popup_select_new3_banner, null);

            final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x9f000000));
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);

            popupWindow.setAnimationStyle(R.style.Animation_Popup);

            FrameLayout adContainerBanner = (FrameLayout) popupView.findViewById(R.id.ad_view_container_bannerinline);
            TextView tvThisAdHelpUs = (TextView) popupView.findViewById(R.id.tv_this_ad_help_us);

            if (prefs.getBoolean("isPremium", false)) {
                adContainerBanner.setVisibility(View.INVISIBLE);
                tvThisAdHelpUs.setVisibility(View.INVISIBLE);
            } else {
                // As in the other popup, the bottom banner is hidden and the inline banner is
                // built 500 ms later from the laid-out container size in dp.
                adContainer.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(visible) {
                            float width = adContainerBanner.getWidth();
                            float height = adContainerBanner.getHeight();
                            float density = getResources().getDisplayMetrics().density;
                            int adWidth = (int) (width / density);
                            int adHeight = (int) (height / density);

                            AdSize adSize = AdSize.getInlineAdaptiveBannerAdSize(adWidth, adHeight);

                            BaseAdView smallBannerAd = new AdView(Learn_Daysweek.this);
                            smallBannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
                            smallBannerAd.setAdSize(adSize);

                            AdRequest adRequest = new AdRequest.Builder()
                                    .build();
                            smallBannerAd.loadAd(adRequest);
                            adContainerBanner.addView(smallBannerAd);
                        }
                    }
                }, 500);
                tvThisAdHelpUs.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.screen * 0.023));
            }

            ImageView imageView = (ImageView) popupView.findViewById(R.id.iv_topic_select);

            // Reads the same star columns as the other popup; here they only set the star images,
            // the diamond flag and the exam name.
            SQLiteOpenHelper admin = new GameDatabaseHelper(this, "db_LearnItalian", null, 2);
            SQLiteDatabase db = admin.getWritableDatabase();

            Cursor cursor1 = db.rawQuery("SELECT star1 FROM Statistics WHERE topic=? ", new String[]{type});
            Cursor cursor2 = db.rawQuery("SELECT star2 FROM Statistics WHERE topic=? ", new String[]{type});
            Cursor cursor3 = db.rawQuery("SELECT star3 FROM Statistics WHERE topic=? ", new String[]{type});

            imageView.setImageResource(getResources().getIdentifier("@drawable/" + type + "0", "drawable", getApplicationContext().getPackageName()));

            TextView tv = (TextView) popupView.findViewById(R.id.tv_topic_select);
            tv.setTypeface(fontComic);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.screen * 0.023));

            if (mostrarArt) {
                int resId = getResources().getIdentifier("@string/" + type + "0", "string", getApplicationContext().getPackageName());
                String word2 = getString(resId);
                SpannableString art2 = new SpannableString(getString(getResources().getIdentifier("@string/" + type + "0_art", "string", getApplicationContext().getPackageName())));

                tv.setText(art2);
                tv.append("\n" + word2);

            } else {
                tv.setText(getResources().getIdentifier("@string/" + type + "0", "string", getApplicationContext().getPackageName()));
            }

            ImageView btn_s1 = (ImageView) popupView.findViewById(R.id.iv_type_minigame);
            btn_s1.setImageResource(R.drawable.popup_minigames_new2_vocabulary);

            Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_minigame_conseguido);
            ani.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                    btn_s1.setImageResource(R.drawable.popup_minigames_new2_vocabulary_check);
                    soundStar();
                }

                public void onAnimationEnd(Animation animation) {
                }
            });

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if(visible) {
                        btn_s1.startAnimation(ani);
                    }
                }
            }, 1000);

            ImageView ivStars = (ImageView) popupView.findViewById(R.id.iv_topic_stars_popup);
            ImageView ivDiamond = (ImageView) popupView.findViewById(R.id.iv_topic_diamond_popup);
            FrameLayout ll = (FrameLayout) popupView.findViewById(R.id.frame_shape_square_topic);
            ll.setBackgroundResource(R.drawable.shape_square_grey_2);

            // Uses the same level order as the other popup: star3 of 2, star3 of 1, star2, star1,
            // else 0 stars.
            if (cursor3.moveToFirst() && cursor2.moveToFirst()) {
                cursor1.moveToFirst();
            }
            if (cursor3.getInt(0) == 2) {
                diamond = true;
                ivStars.setImageResource(R.drawable.topic_4star);
                ivDiamond.setImageResource(R.drawable.topic_diamond);
                exam_archivo = "exam_diamond_2";
            } else if (cursor3.getInt(0) == 1) {
                diamond = true;
                ivStars.setImageResource(R.drawable.topic_3star);
                ivDiamond.setImageResource(R.drawable.topic_diamond_grey);
                exam_archivo = "exam_diamond";
            } else if (cursor2.getInt(0) == 1) {
                ivStars.setImageResource(R.drawable.topic_2star);
                exam_archivo = "exam_2star";
            } else if (cursor1.getInt(0) == 1) {
                ivStars.setImageResource(R.drawable.topic_1star);
                exam_archivo = "exam_1star";
            } else {
                ivStars.setImageResource(R.drawable.topic_0star);
                exam_archivo = "exam";
            }

            cursor1.close();
            cursor2.close();
            cursor3.close();
            db.close();
            admin.close();

            final ImageView close = (ImageView) popupView.findViewById(R.id.close);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            // Dismissal leads the same way through mostrarInter and the ad callback; since no game
            // can be picked here, the path ends in comprobarVar.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mostrarInter();

                    if (mInterstitialAd != null) {
                        mInterstitialAd.setCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                mInterstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                if (jugarad == false) {
                                    comprobarVar();
                                } else {
                                    navegar();
                                }
                            }
                        });
                    }
                }
            });

            popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the sounds also when the screen ends without one of its own exits, as
        // after home.
        sp.release();
    }

    @Override
    protected void onPause(){
        super.onPause();
        if(!exiting){
            sp.release();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("exit_app", false);
            editor.commit();
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("exit_app", true);
            editor.commit();
        }

        // Cleared so delayed tasks stop touching views and starting ads while the screen is
        // hidden.
        visible = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reset each time the screen shows, so a later pause that was not started by one of this
        // screen's exits counts as leaving it.
        exiting = true;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("exit_app", false);
        editor.commit();

        visible = true;

        // If the reward started while the screen was hidden and the popup has not been built, it
        // opens now without the 2 s wait, and the loading circle is cleared first.
        if (openPopup) {
            if (popupOpened == false) {
                quitarMostrarPantallaCarga();
                if (prefs.getInt("banner_inline", 0) == 3) {
                    mostrarPopupBannerRectangle();
                } else {
                    mostrarPopupBanner();
                }
            }
        }
    }
}
