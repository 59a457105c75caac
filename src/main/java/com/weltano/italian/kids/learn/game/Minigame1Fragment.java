package com.weltano.italian.kids.learn.game;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.GameCallback;
import app.core.ScreenMetrics;
import app.core.TextSizer;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Minigame1Fragment is the listening minigame: the word is spoken and the user has to tap the
 * option that shows it.
 * <p/>
 * Level 1 shows two options and any other level four, as in MinigameFragment.
 * The "difficult" argument (exam only) sets what an option shows: 1 the picture with its word
 * under it, 3 only the word, anything else (2, or no argument in practice) only the picture.
 * <p/>
 * In exam mode (Exam, Exam_trophy) there is one question, the word "num_word": a right tap calls
 * listener.finishGame(true), a wrong one listener.onWrongAnswer(true) after the right option is shown.
 * In practice mode (Minigames) the words of the topic are asked in a shuffled order until "goal"
 * words are right: each right word is reported with listener.reportProgress(true, count), the end
 * with listener.rewardCoins() and then listener.finishGame(true). In practice mode the fragment also
 * creates the sound pool of the Minigames host, as the other fragments Minigames hosts do.
 */
public class Minigame1Fragment extends Fragment implements View.OnTouchListener {

    private View rootView;

    private Animation introAnimation;
    private Animation soundAnimation;
    private Animation wrongAnimation;
    private Animation loadingAnimation;
    private Animation helpAnimation;

    private TextView coinHelpText;
    private TextView optionText1, optionText2, optionText3, optionText4;

    private LinearLayout levelTwoLayout;
    private LinearLayout correctOption;

    private LinearLayout option1Layout, option2Layout, option3Layout, option4Layout;

    private boolean diamond;
    private boolean showArticles;
    private boolean exam;
    private boolean helpUsed = false;
    /**
     * Starts true because startRound is first called from onCreateView, before onResume, and its
     * delayed step must still run directly.
     */
    private boolean resumed = true;
    /**
     * Read when the sound button animation ends, to decide whether the button comes back enabled.
     */
    private boolean optionsEnabled = false;

    //If a delayed action was due while the fragment was paused,
    // it is saved here and then executed in onResume
    //1 -> Wrong option was pressed in exam mode and the correct option has to be shown
    //2 -> The options have to be enabled again (after a wrong option outside exam mode, or after
    //     the word of a new question was spoken)
    //3 -> Right option was pressed outside exam mode and the next word has to be loaded
    //4 -> The word of a new question has still to be spoken
    private int pendingAction = 0;

    /**
     * The 1-based item number of the word being asked. It matches the number in the string,
     * drawable and raw resource names.
     */
    private int wordNumber;
    private int optionCount;
    private int level;
    private int difficulty;
    private int goal;
    /**
     * The count of right words in practice mode, compared with goal in nextRound.
     */
    private int roundIndex = 0;
    /**
     * A 1-based position in shuffledOrder. It is 0 until the first startRound.
     */
    private int wordIndex = 0;

    private ImageView optionImage1, optionImage2, optionImage3, optionImage4;
    private ImageView emptyImage1, emptyImage2;
    private ImageView soundButton;
    private ImageView loadingCircle;
    private ImageView helpIcon;
    private ImageView coinHelpIcon;

    private SharedPreferences preferences;

    private String shape;
    private String type;

    private Typeface typeface;

    private double screenScale;

    // Order in which the words are asked outside exam mode; the host's wordSoundIds holds the
    // sounds in this same order.
    ArrayList<Integer> shuffledOrder = new ArrayList<>();

    GameCallback listener;

    public Minigame1Fragment() {
    }

    /**
     * Plays the sound of the current word through the host activity.
     */
    private void playWordSound() {
        // The host activity must match the mode: Exam_trophy when "trofeo" is set, Exam in any
        // other exam, and Minigames outside exam mode. Any other host makes the cast throw
        // ClassCastException.
        if (exam) {
            if (getArguments().getBoolean("trofeo")) {
                ((Exam_trophy) getActivity()).playNumberSound(getArguments().getInt("posicion_array"));
            } else {
                ((Exam) getActivity()).playWordSound(wordNumber);
            }
        } else {
            ((Minigames) getActivity()).soundPool.play(((Minigames) getActivity()).wordSoundIds.get(shuffledOrder.indexOf(wordNumber)), 1, 1, 1, 0, 1);
        }
    }

    /**
     * If the right option was chosen, it is marked green, the loading circle is shown and the listener is notified.
     * Else, the option is marked red. In exam mode the right option is then shown and the listener is notified;
     * otherwise the options are enabled again to choose again for the same word.
     */
    private void checkAnswer(LinearLayout layout) {
        // The tag holds the item number set in setupOptions, so a tap is correct exactly when the
        // tag equals the word number.
        if (wordNumber == (int) layout.getTag()) {
            //Tap the right option
            playWordSound();
            // A right tap also says the word again. The drawable name carries the shape suffix,
            // for example "shape_green_correct_2" when shape is "_2".
            layout.setBackgroundResource(getResources().getIdentifier("@drawable/shape_green_correct" + shape, "drawable", getActivity().getApplicationContext().getPackageName()));
            // The options are disabled before any delay is posted. A disabled view does not pass
            // touches to its OnTouchListener, so no further tap is scored while the answer is
            // shown.
            disableOptions();
            showLoading();
            if (exam) {
                listener.finishGame(true);
            } else {
                // roundIndex is incremented first, so the listener receives the count that
                // includes the word just found.
                ++roundIndex;
                listener.reportProgress(true, roundIndex);
                // The green option and the loading circle stay for 1500 ms. If the fragment is
                // paused when the delay ends, pendingAction 3 leaves nextRound to onResume.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        pendingAction = 3;
                        if (resumed) {
                            pendingAction = 0;
                            nextRound();
                        }
                    }
                }, 1500);
            }

        } else {
            //Tap the wrong option
            disableOptions();
            if (exam) {
                if (getArguments().getBoolean("trofeo")) {
                    ((Exam_trophy) getActivity()).playWrongSound();
                } else {
                    ((Exam) getActivity()).playNoSound();
                }
            } else {
                ((Minigames) getActivity()).playWrongSound();
            }
            // The shake and the red background apply only to the tapped option. The correct option
            // is not revealed at this point.
            layout.startAnimation(wrongAnimation);
            layout.setBackgroundResource(getResources().getIdentifier(("@drawable/shape_red_incorrect" + shape), "drawable", getActivity().getApplicationContext().getPackageName()));
            if (exam) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // The flag is set before checking resumed so that, if the fragment is
                        // paused when the delay runs out, onResume can still show the correct
                        // option.
                        pendingAction = 1;
                        if (resumed) {
                            pendingAction = 0;
                            showCorrectOption();
                        }
                    }
                }, 500);
            } else {
                // In practice mode wordNumber is unchanged, so after 400 ms the same word can be
                // tried again on grey options.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        pendingAction = 2;
                        if (resumed) {
                            pendingAction = 0;
                            enableOptions();
                            resetOptionBackgrounds();
                        }
                    }
                }, 400);
            }
        }
    }

    /**
     * Exam mode only: after a wrong tap the right option turns green and the listener is told.
     */
    private void showCorrectOption() {
        // correctOption is the layout that setupOption marked for the current question.
        correctOption.setBackgroundResource(getResources().getIdentifier(("@drawable/shape_green_correct" + shape), "drawable", getActivity().getApplicationContext().getPackageName()));
        listener.onWrongAnswer(true);
        showLoading();
    }

    /**
     * The sound button is disabled too, so the word cannot be replayed while an answer is being
     * handled.
     */
    private void disableOptions() {
        optionsEnabled = false;
        option1Layout.setEnabled(false);
        option2Layout.setEnabled(false);
        option3Layout.setEnabled(false);
        option4Layout.setEnabled(false);
        soundButton.setEnabled(false);
        // The help icon is only toggled in exam mode, the only mode where it is shown.
        if (exam)
            helpIcon.setEnabled(false);
    }

    private void enableOptions() {
        optionsEnabled = true;
        option1Layout.setEnabled(true);
        option2Layout.setEnabled(true);
        option3Layout.setEnabled(true);
        option4Layout.setEnabled(true);
        soundButton.setEnabled(true);
        if (exam)
            helpIcon.setEnabled(true);
    }

    /**
     * Loads a question: the options are set up, and 750 ms later the word is spoken while the
     * sound button animates. The options are enabled when that animation ends.
     */
    private void startRound() {
        if (!exam) {
            // Next word of the shuffled order; it starts again from the first one after the last.
            wordIndex++;
            // Wrapping around matters when goal is larger than optionCount. For example, with
            // optionCount 3 and goal 5, the order is s1 s2 s3 s1 s2, where s is shuffledOrder.
            if (wordIndex > optionCount) wordIndex = 1;
            wordNumber = shuffledOrder.get(wordIndex - 1);
        }

        // The backgrounds are reset first, so a green or red slot from the previous word is not
        // carried over. The options are set up before the disabled state is applied.
        resetOptionBackgrounds();
        setupOptions();
        disableOptions();

        // If the fragment is paused when the 750 ms run out, pendingAction 4 makes onResume speak
        // the word.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pendingAction = 4;
                if (resumed) {
                    pendingAction = 0;
                    speakWord();
                }
            }
        }, 750);
    }

    private void speakWord() {
        soundButton.startAnimation(introAnimation);
        playWordSound();
    }

    /**
     * Practice mode: after a right word, the next one is loaded, or, when goal words are right,
     * the listener is told to give the coins and then that the game is finished.
     */
    private void nextRound() {
        hideLoading();
        // This is true when roundIndex is at least goal. For example, with goal 5 the game ends
        // after the fifth right word, when roundIndex is 5.
        if (roundIndex > goal - 1) {
            // rewardCoins runs at 500 ms and finishGame at 2500 ms, paused or not; the host
            // leaves its coin count-up and popup to onResume while paused.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.rewardCoins();
                }
            }, 500);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.finishGame(true);
                }
            }, 2500);
        } else {
            startRound();
        }
    }

    /**
     * Function to setup the level 1 or level 2 of the minigame.
     * In case of level 1, set the correct option and one wrong option, calculated randomly.
     * In case of level 2 (any other level), set the correct option and three wrong options,
     * calculated randomly. The item number of each option is set as its tag, so the answer is
     * checked by comparing the tag with the word number.
     */
    private void setupOptions() {
        //Array to save all the options
        ArrayList<Integer> optionList = new ArrayList<>();

        //Fill the optionList array with all the possible options
        for (int i = 1; i < optionCount + 1; i++) {
            // optionList holds optionCount - 1 distractors. Level 1 needs optionCount of at least
            // 2; any other level reads three of them and needs at least 4, or get throws
            // IndexOutOfBoundsException.
            if (i != wordNumber)
                optionList.add(i);
        }

        //Shuffle the array so we get random options
        Collections.shuffle(optionList);

        ArrayList<Integer> chosenArray = new ArrayList<>();
        chosenArray.add(wordNumber);
        // Only level 1 shows two options. Every other value, 0 included, shows four.
        if (level == 1) {
            //The level two layout is invisible
            levelTwoLayout.setVisibility(View.GONE);
            chosenArray.add(optionList.get(0));
        } else {
            //The two empty layouts are invisible
            emptyImage1.setVisibility(View.GONE);
            emptyImage2.setVisibility(View.GONE);
            chosenArray.add(optionList.get(0));
            chosenArray.add(optionList.get(1));
            chosenArray.add(optionList.get(2));
        }

        //Shuffle the chosen array
        Collections.shuffle(chosenArray);

        // After the shuffle the right answer can be in any slot. correctOption is set by whichever
        // setupOption call receives wordNumber.
        setupOption(option1Layout, optionImage1, optionText1, chosenArray.get(0));
        setupOption(option2Layout, optionImage2, optionText2, chosenArray.get(1));
        // At level 1 slots 3 and 4 keep the tags and content of an earlier setup, if any; they are
        // not refreshed.
        if (level != 1) {
            setupOption(option3Layout, optionImage3, optionText3, chosenArray.get(2));
            setupOption(option4Layout, optionImage4, optionText4, chosenArray.get(3));
        }
    }

    /**
     * Shows item number itemNumber of the topic on one option: its picture, its word, or both,
     * depending on the difficulty.
     */
    private void setupOption(LinearLayout layout, ImageView image, TextView text, int itemNumber) {
        if (itemNumber == wordNumber) {
            correctOption = layout;
        }
        // The Integer tag is unboxed by checkAnswer, so every option that can be tapped needs a
        // tag set here.
        layout.setTag(itemNumber);

        if (difficulty == 3) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            // The drawable name is type followed by the number. For example, type "colour" and
            // item 3 give "colour3".
            image.setImageResource(getResources().getIdentifier("@drawable/" + type + itemNumber, "drawable", getActivity().getApplicationContext().getPackageName()));
        }

        if (difficulty == 1 || difficulty == 3) {
            text.setVisibility(View.VISIBLE);
            // With articles on, the article is drawn in grey on the first line and the word goes
            // on the second.
            if (showArticles) {
                String wordName = getString(getResources().getIdentifier("@string/" + type + itemNumber, "string", getActivity().getApplicationContext().getPackageName()));
                // The article string uses the same name with "_art" appended, for example
                // "colour3_art". Both strings must exist, or getString fails on the 0 id.
                Spannable spannable = new SpannableString(getString(getResources().getIdentifier("@string/" + type + itemNumber + "_art", "string", getActivity().getApplicationContext().getPackageName())));
                // Only the article, the first line, gets the grey span. The word is appended
                // afterwards without a span.
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setText(spannable);
                text.append("\n" + wordName);
            } else {
                text.setText(getResources().getIdentifier("@string/" + type + itemNumber, "string", getActivity().getApplicationContext().getPackageName()));
            }
            // The size depends on the text just set, so it is computed after setText.
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizer.scaleForText(screenScale, text, "Minigame_1_fragment", showArticles));
        } else {
            text.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        loadingCircle.setVisibility(View.VISIBLE);
        loadingCircle.startAnimation(loadingAnimation);
    }

    private void hideLoading() {
        loadingCircle.setVisibility(View.INVISIBLE);
        loadingCircle.clearAnimation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.minigame_1_fragment, container, false);

        // Get the arguments
        type = getArguments().getString("type");
        // The number of items in the topic. Item numbers run from 1 to this value.
        optionCount = getArguments().getInt("num");
        exam = getArguments().getBoolean("exam");
        diamond = getArguments().getBoolean("diamond");
        level = getArguments().getInt("level");
        // Any value other than 1 or 3, including 0 when the argument is absent, shows only the
        // picture.
        difficulty = getArguments().getInt("difficult");
        showArticles = getArguments().getBoolean("mostrar_articulos");

        // Get the shape preference
        preferences = getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        // With no stored shape the suffix is empty and the base drawable names are used.
        shape = preferences.getString("shape", "");

        //Set up  the typeface
        if (preferences.getInt("tipografia", 0) == 0) {
            typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/quicksand.otf");
        } else {
            typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proxima_nova_regular.otf");
        }

        // Get the screen size used to scale the texts
        screenScale = ScreenMetrics.getDiagonalPixels(getActivity());

        if (exam) {
            // One question: the word chosen by the host.
            wordNumber = getArguments().getInt("num_word");
        } else {
            goal = getArguments().getInt("goal");

            // The numbers start at 1 to match the numbered string, drawable and raw resources.
            for (int i = 1; i < optionCount + 1; i++) {
                shuffledOrder.add(i);
            }
            Collections.shuffle(shuffledOrder);

            // Minigames has no sound pool of its own: the fragment it hosts creates it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .build();
                ((Minigames) getActivity()).soundPool = new SoundPool.Builder()
                        .setMaxStreams(5)
                        .setAudioAttributes(audioAttributes)
                        .build();
            } else {
                ((Minigames) getActivity()).soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            }

            ((Minigames) getActivity()).sndCoin = ((Minigames) getActivity()).soundPool.load(getActivity(), R.raw.sound_coin, 0);

            ((Minigames) getActivity()).sndWrong = ((Minigames) getActivity()).soundPool.load(getActivity(), R.raw.no_no, 0);

            // Sounds are loaded in shuffled order, so the sound of wordNumber sits at
            // shuffledOrder.indexOf(wordNumber) in wordSoundIds.
            for (int i = 0; i < optionCount; i++) {
                ((Minigames) getActivity()).wordSoundIds.add(((Minigames) getActivity()).soundPool.load(getActivity(), getResources().getIdentifier("@raw/" + type + shuffledOrder.get(i), "raw", getActivity().getApplicationContext().getPackageName()), 0));
            }

            ((Minigames) getActivity()).sndWellDone = ((Minigames) getActivity()).soundPool.load(getActivity(), R.raw.well_done, 0);

            ((Minigames) getActivity()).sndStar = ((Minigames) getActivity()).soundPool.load(getActivity(), R.raw.star_sound, 0);
        }

        // Get the option layouts
        option1Layout = rootView.findViewById(R.id.opcion1);
        // Touch listeners are used instead of click listeners so that the answer is checked on
        // press.
        option1Layout.setOnTouchListener(this);
        option2Layout = rootView.findViewById(R.id.opcion2);
        option2Layout.setOnTouchListener(this);
        option3Layout = rootView.findViewById(R.id.opcion3);
        option3Layout.setOnTouchListener(this);
        option4Layout = rootView.findViewById(R.id.opcion4);
        option4Layout.setOnTouchListener(this);

        optionImage1 = rootView.findViewById(R.id.opcion1_iv);
        optionImage2 = rootView.findViewById(R.id.opcion2_iv);
        optionImage3 = rootView.findViewById(R.id.opcion3_iv);
        optionImage4 = rootView.findViewById(R.id.opcion4_iv);
        optionText1 = rootView.findViewById(R.id.opcion1_tv);
        optionText2 = rootView.findViewById(R.id.opcion2_tv);
        optionText3 = rootView.findViewById(R.id.opcion3_tv);
        optionText4 = rootView.findViewById(R.id.opcion4_tv);
        optionText1.setTypeface(typeface);
        optionText2.setTypeface(typeface);
        optionText3.setTypeface(typeface);
        optionText4.setTypeface(typeface);
        levelTwoLayout = rootView.findViewById(R.id.level2);
        emptyImage1 = rootView.findViewById(R.id.vacio1);
        emptyImage2 = rootView.findViewById(R.id.vacio2);
        helpIcon = rootView.findViewById(R.id.icon_help_50);

        /**
         * The sound button: its colour follows the trophy or mode, and a tap says the word again.
         */
        soundButton = rootView.findViewById(R.id.sound);
        // The presence of the "type_trophy" key, not the mode, decides the trophy colour. In that
        // branch the sound icon image keeps its layout default.
        if (getArguments().containsKey("type_trophy")) {
            String trophyID = getArguments().getString("type_trophy");
            soundButton.setBackgroundResource(getResources().getIdentifier("@drawable/shape_circle_withshadow_" + trophyID, "drawable", getActivity().getApplicationContext().getPackageName()));
        } else if (exam) {
            if (diamond) {
                soundButton.setBackgroundResource(R.drawable.shape_circle_withshadow_diamond);
                soundButton.setImageResource(R.drawable.sound_icon_white);
            } else {
                soundButton.setBackgroundResource(R.drawable.shape_circle_withshadow_yellow);
                soundButton.setImageResource(R.drawable.sound_icon_black);
            }
        } else {
            soundButton.setBackgroundResource(R.drawable.shape_circle_withshadow_green);
        }
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is soundAnimation, not introAnimation, so a replay does not disable the
                // options or re-enable them afterwards.
                soundButton.startAnimation(soundAnimation);
                playWordSound();
            }
        });

        /**
         * Load the animations
         */
        // The first reading of the word: the options stay disabled until it ends, and are enabled
        // 100 ms after it, if resumed.
        introAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.animation_sound);
        introAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The options stay disabled while the word is first spoken, so a tap cannot come
                // before the word is heard.
                disableOptions();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //Enable options after animation completes
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pendingAction = 2;
                        if (resumed) {
                            pendingAction = 0;
                            enableOptions();
                        }
                    }
                }, 100);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Any later reading, from the sound button: the button is disabled while it animates.
        soundAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.animation_sound);
        soundAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                soundButton.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Enabled again only if the options still are, that is, no option was tapped
                // meanwhile.
                soundButton.setEnabled(optionsEnabled);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        wrongAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.vibrate_wrong);
        loadingCircle = rootView.findViewById(R.id.loading_circle);
        loadingCircle.setVisibility(View.INVISIBLE);
        loadingAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.rotate_loading_minigames);

        /**
         * Setup the minus 50% help button. It is only shown in exam mode
         * if you have 5 or more coins.
         */
        helpAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.in_out_help50);
        helpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                coinHelpIcon.setVisibility(View.INVISIBLE);
                coinHelpText.setVisibility(View.INVISIBLE);
                // After the help animation ends, the icon changes to the "2" variant of the image
                // that was set when the icon was shown.
                if (getArguments().containsKey("type_trophy")) {
                    String trophyID = getArguments().getString("type_trophy");
                    helpIcon.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_" + trophyID + "2", "drawable", getActivity().getApplicationContext().getPackageName()));
                } else if (exam) {
                    if (diamond) {
                        helpIcon.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_diamond2", "drawable", getActivity().getApplicationContext().getPackageName()));
                    } else {
                        helpIcon.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_exam2", "drawable", getActivity().getApplicationContext().getPackageName()));
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        coinHelpIcon = rootView.findViewById(R.id.iv_coin_help);
        coinHelpText = rootView.findViewById(R.id.tv_coin_help);
        coinHelpText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/comic_bold.ttf"));
        // For example, a diagonal of 2000 px gives a text size of 28 px.
        coinHelpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.014));
        // The 5 shown here is the coin cost of the help; the button only appears when the stored
        // coin count is above 4, that is 5 or more.
        coinHelpText.setText(String.valueOf(5));
        helpIcon.setVisibility(View.INVISIBLE);
        coinHelpIcon.setVisibility(View.INVISIBLE);
        coinHelpText.setVisibility(View.INVISIBLE);
        helpIcon.setEnabled(false);

        // The help button starts hidden and disabled outside exam mode, or with fewer than 5
        // coins.
        if (exam) {
            //If it is exam mode and you have more than 4 coins, enable the help button
            if (preferences.getInt("num_monedas", 0) > 4) {
                helpIcon.setVisibility(View.VISIBLE);
                coinHelpIcon.setVisibility(View.VISIBLE);
                coinHelpText.setVisibility(View.VISIBLE);
                helpIcon.setEnabled(true);
                if (getArguments().containsKey("type_trophy")) {
                    String trophyID = getArguments().getString("type_trophy");
                    helpIcon.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_" + trophyID, "drawable", getActivity().getApplicationContext().getPackageName()));
                } else if (diamond) {
                    helpIcon.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_diamond", "drawable", getActivity().getApplicationContext().getPackageName()));
                } else {
                    helpIcon.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_exam", "drawable", getActivity().getApplicationContext().getPackageName()));
                }
            }
        }
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // helpUsed allows only one use of the help for each fragment instance.
                if (!helpUsed) {
                    helpUsed = true;
                    //Show the help message
                    listener.spendHelpCoins("minigame1");
                    // The timer runs 750 ms in 10 ms ticks and shows 5 - remaining / 150 in
                    // integer division. For example, 750 remaining shows 0, 450 shows 2, and under
                    // 150 shows 5.
                    final CountDownTimer timer = new CountDownTimer(750, 10) {
                        public void onTick(long millisUntilFinished) {
                            // The fragment can be detached before the timer or the delay ends;
                            // getActivity is then null and the views are left alone.
                            if (getActivity() != null)
                                coinHelpText.setText(String.valueOf(5 - millisUntilFinished / 150));

                        }

                        public void onFinish() {
                            if (getActivity() != null) {
                                helpIcon.startAnimation(helpAnimation);

                                // The halving keeps the correct option plus one neighbour: with
                                // the correct option in slot 1 or 4, slots 2 and 3 are dimmed;
                                // otherwise slots 1 and 4 are dimmed. The help is only shown in
                                // exam mode, where the hosts always ask for level 2 (four
                                // options).
                                if (correctOption.equals(option1Layout) || correctOption.equals(option4Layout)) {
                                    option2Layout.setAlpha((float) 0.2);
                                    option2Layout.setEnabled(false);
                                    option3Layout.setAlpha((float) 0.2);
                                    option3Layout.setEnabled(false);
                                } else {
                                    option1Layout.setAlpha((float) 0.2);
                                    option1Layout.setEnabled(false);
                                    option4Layout.setAlpha((float) 0.2);
                                    option4Layout.setEnabled(false);
                                }
                            }
                        }
                    };
                    //Wait for the message (300 milliseconds) to change the image of the help button
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // The timer starts only after the 300 ms delay, so the counting begins
                            // after the coin image and text colour change.
                            if (getActivity() != null) {
                                timer.start();
                                coinHelpIcon.setImageResource(R.drawable.icon_help_coin);
                                coinHelpText.setTextColor(getResources().getColor(R.color.black_grey));
                            }
                        }
                    }, 300);

                }
            }
        });

        //Load the first question
        startRound();

        // Return the root layout
        return rootView;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Clearing here stops the rotation while paused. onResume restarts it if the circle is
        // still visible.
        loadingCircle.clearAnimation();
        // With resumed false, every delayed step stores its pendingAction instead of running.
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Runs a delayed step that came due while paused.
        if (pendingAction == 1) {
            pendingAction = 0;
            showCorrectOption();
        } else if (pendingAction == 2) {
            pendingAction = 0;
            enableOptions();
            resetOptionBackgrounds();
        } else if (pendingAction == 3) {
            pendingAction = 0;
            nextRound();
        } else if (pendingAction == 4) {
            pendingAction = 0;
            speakWord();
        } else if (loadingCircle.getVisibility() == View.VISIBLE) {
            // The rotation was cleared in onPause while an answer was being shown.
            loadingCircle.startAnimation(loadingAnimation);
        }
    }


    //Check which option was tapped
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_DOWN triggers a check, so each press is scored once. Returning true keeps
        // the rest of the gesture from reaching other handlers.
        switch (view.getId()) {

            case R.id.opcion1:
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    checkAnswer(option1Layout);
                break;

            case R.id.opcion2:
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    checkAnswer(option2Layout);
                break;

            case R.id.opcion3:
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    checkAnswer(option3Layout);
                break;

            case R.id.opcion4:
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    checkAnswer(option4Layout);
                break;
        }
        // The touch is consumed for every view, including a press that is not ACTION_DOWN.
        return true;
    }

    /**
     * All four slots are reset, including slots hidden at level 1.
     */
    public void resetOptionBackgrounds() {
        // Every slot uses the grey drawable with the same shape suffix as the green and red ones.
        option1Layout.setBackgroundResource(getResources().getIdentifier(("@drawable/shape_square_grey" + shape), "drawable", getActivity().getApplicationContext().getPackageName()));
        option2Layout.setBackgroundResource(getResources().getIdentifier(("@drawable/shape_square_grey" + shape), "drawable", getActivity().getApplicationContext().getPackageName()));
        option3Layout.setBackgroundResource(getResources().getIdentifier(("@drawable/shape_square_grey" + shape), "drawable", getActivity().getApplicationContext().getPackageName()));
        option4Layout.setBackgroundResource(getResources().getIdentifier(("@drawable/shape_square_grey" + shape), "drawable", getActivity().getApplicationContext().getPackageName()));
    }

    /**
     * The activity must implement GameCallback; otherwise attaching fails at once instead of on
     * the first callback.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The listener is set before onCreateView, which uses it through the taps and delays
            // it starts.
            listener = (GameCallback) activity;
        } catch (ClassCastException castException) {
            throw new ClassCastException(activity.toString() + " must implement GameCallback");
        }
    }

}
