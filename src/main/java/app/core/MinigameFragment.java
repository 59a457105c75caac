package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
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

import com.weltano.italian.kids.learn.game.Exam;
import com.weltano.italian.kids.learn.game.Exam_trophy;
import com.weltano.italian.kids.learn.game.Minigame_2;
import com.weltano.italian.kids.learn.game.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * MinigameFragment is a fragment that contains a minigame with following levels:
 * <p/>
 * Level1: A word is displayed on the screen. The user has to tap the right option between two,
 * which represents the word.
 * Level2: A word is displayed on the screen. The user has to tap the right option between four,
 * which represents the word.
 */
public class MinigameFragment extends Fragment implements View.OnTouchListener {

    private View rootView;

    private Animation upDownAnimation;
    private Animation wrongAnimation;
    private Animation loadingAnimation;
    private Animation helpAnimation;

    private TextView wordText;
    private TextView coinHelpText;

    private LinearLayout levelTwoLayout;
    private LinearLayout correctOption;

    private LinearLayout option1Layout, option2Layout, option3Layout, option4Layout;

    private boolean diamond;
    private boolean showArticles;
    private boolean exam;
    private boolean helpUsed = false;
    private boolean resumed = true;

    //If a delayed action was due while the fragment was paused,
    // it is saved here and then executed in onResume
    //1 -> Wrong option was pressed in exam mode and the correct option has to be shown
    //2 -> The options have to be enabled again: after a wrong option outside exam mode, or after
    //     the word has animated in
    private int pendingAction = 0;

    private int wordNumber;
    private int optionCount;
    private int level;

    private ImageView optionImage1, optionImage2, optionImage3, optionImage4;
    private ImageView emptyImage1, emptyImage2;
    private ImageView loadingCircle;
    private ImageView helpIcon;
    private ImageView coinHelpIcon;

    private SharedPreferences preferences;

    private String shape;
    private String type;

    private Typeface typeface;

    private double screenScale;

    GameCallback listener;

    /**
     * If the right option was chosen, it is marked green, the loading circle is shown and the listener is notified.
     * Else, the option is marked red. In exam mode the right option is then shown and the listener is notified;
     * otherwise the options are enabled again to choose between the same words.
     */
    private void checkAnswer(LinearLayout layout) {
        // The tag holds the image number set in setupOptions, so a tap is correct exactly when the
        // tag equals the word number.
        if (wordNumber == (int) layout.getTag()  ) {
            //Tap the right option
            if (exam) {
                if (getArguments().getBoolean("trofeo")) {
                    ((Exam_trophy) getActivity()).playNumberSound(getArguments().getInt("posicion_array"));
                } else {
                    ((Exam) getActivity()).playWordSound(wordNumber);
                }
            } else {
                ((Minigame_2) getActivity()).playWordSound(wordNumber);
            }
            layout.setBackgroundResource(getResources().getIdentifier("@drawable/shape_green_correct" + shape, "drawable", getActivity().getApplicationContext().getPackageName()));
            // Options are disabled on both branches so that a second tap cannot be scored while
            // the feedback is showing.
            disableOptions();
            showLoading();
            // The listener is notified only after the right option is tapped; in exam mode a wrong
            // tap reaches it through onWrongAnswer after 500 ms.
            listener.finishGame(true);

        }else {
            //Tap the wrong option
            disableOptions();
            if (exam) {
                if (getArguments().getBoolean("trofeo")) {
                    ((Exam_trophy) getActivity()).playWrongSound();
                } else {
                    ((Exam) getActivity()).playNoSound();
                }
            } else {
                ((Minigame_2) getActivity()).playWrongSound();
            }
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
                            correctOption.setBackgroundResource(getResources().getIdentifier(("@drawable/shape_green_correct" + shape), "drawable", getActivity().getApplicationContext().getPackageName()));
                            listener.onWrongAnswer(true);
                            showLoading();
                        }
                    }
                }, 500);
            } else {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Same pattern as the exam branch: if paused now, onResume re-enables the
                        // options and clears the red background instead of this runnable.
                        pendingAction = 2;
                        if(resumed) {
                            pendingAction = 0;
                            enableOptions();
                            resetOptionBackgrounds();
                        }
                    }
                }, 400);
            }
        }
    }

    private void disableOptions() {
        option1Layout.setEnabled(false);
        option2Layout.setEnabled(false);
        option3Layout.setEnabled(false);
        option4Layout.setEnabled(false);
        // The help icon is only toggled in exam mode, the only mode where it is shown.
        if(exam)
        helpIcon.setEnabled(false);
    }

    private void enableOptions() {
        option1Layout.setEnabled(true);
        option2Layout.setEnabled(true);
        option3Layout.setEnabled(true);
        option4Layout.setEnabled(true);
        if(exam)
        helpIcon.setEnabled(true);
    }


    /**
     * Function to setup the level 1 or level 2 of the minigame.
     * In case of level 1, set the correct option and one wrong option, calculated randomly.
     * In case of level 2, set the correct option and three wrong options, calculated randomly.
     * As the number of the option image is the name of the file,
     * it is setted as the tag of the option. In this way, by checking the tag of the clicked
     * option the answer can be checked in  a really easy way.
     */
    private void setupOptions() {
        //Array to save all the options
        ArrayList<Integer> optionList = new ArrayList<>();

        //Fill the optionList array with all the possible options
        for (int i = 1; i < optionCount + 1; i++) {
            if (i != wordNumber)
                optionList.add(i);
        }

        //Shuffle the array so we get a random option
        Collections.shuffle(optionList);

        // Any level other than 1 is treated as the four-option layout.
        if (level == 1) {
            //The level two layout is invisible
            levelTwoLayout.setVisibility(View.GONE);
            ArrayList<Integer> chosenArray = new ArrayList<>();

            //Put the right option and the first value of the arrayList
            chosenArray.add(wordNumber);
            // After the shuffle, index 0 is a random wrong option.
            chosenArray.add(optionList.get(0));

            //Shuffle the chosen array
            Collections.shuffle(chosenArray);

            //Animate the word
            wordText.startAnimation(upDownAnimation);

            // The Integer from the list is compared with an int, so it is unboxed and compared by
            // value. Exactly one slot matches, because the wrong options never include wordNumber.
            if (chosenArray.get(0) == wordNumber) {
                correctOption = option1Layout;
            }
            option1Layout.setTag(chosenArray.get(0));
            optionImage1.setImageResource(getResources().getIdentifier(("@drawable/" + type + chosenArray.get(0)), "drawable", getActivity().getApplicationContext().getPackageName()));

            if (chosenArray.get(1) == wordNumber) {
                correctOption = option2Layout;
            }
            option2Layout.setTag(chosenArray.get(1));
            optionImage2.setImageResource(getResources().getIdentifier("@drawable/" + type + chosenArray.get(1), "drawable", getActivity().getApplicationContext().getPackageName()));
        } else {
            //The two empty layouts are invisible
            emptyImage1.setVisibility(View.GONE);
            emptyImage2.setVisibility(View.GONE);
            ArrayList<Integer> chosenArray = new ArrayList<>();


            //Put right option and the first three values of the arrayList
            chosenArray.add(wordNumber);
            chosenArray.add(optionList.get(0));
            chosenArray.add(optionList.get(1));
            chosenArray.add(optionList.get(2));

            //Shuffle the chosen array
            Collections.shuffle(chosenArray);

            //Animate the word
            wordText.startAnimation(upDownAnimation);

            if (chosenArray.get(0) == wordNumber) {
                correctOption = option1Layout;
            }
            option1Layout.setTag(chosenArray.get(0));
            optionImage1.setImageResource(getResources().getIdentifier("@drawable/" + type + chosenArray.get(0), "drawable", getActivity().getApplicationContext().getPackageName()));

            if (chosenArray.get(1) == wordNumber) {
                correctOption = option2Layout;
            }
            option2Layout.setTag(chosenArray.get(1));
            optionImage2.setImageResource(getResources().getIdentifier("@drawable/" + type + chosenArray.get(1), "drawable", getActivity().getApplicationContext().getPackageName()));

            if (chosenArray.get(2) == wordNumber) {
                correctOption = option3Layout;
            }
            option3Layout.setTag(chosenArray.get(2));
            optionImage3.setImageResource(getResources().getIdentifier("@drawable/" + type + chosenArray.get(2), "drawable", getActivity().getApplicationContext().getPackageName()));

            if (chosenArray.get(3) == wordNumber) {
                correctOption = option4Layout;
            }
            option4Layout.setTag(chosenArray.get(3));
            optionImage4.setImageResource(getResources().getIdentifier("@drawable/" + type + chosenArray.get(3), "drawable", getActivity().getApplicationContext().getPackageName()));
        }
    }

    private void showLoading() {
        loadingCircle.setVisibility(View.VISIBLE);
        loadingCircle.startAnimation(loadingAnimation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.minigame_2_fragment, container, false);

        // Get the arguments
        type = getArguments().getString("type");
        optionCount = getArguments().getInt("num");
        exam = getArguments().getBoolean("exam");
        diamond = getArguments().getBoolean("diamond");
        wordNumber = getArguments().getInt("num_word");
        // These argument keys are read without defaults, so missing keys give 0, false or null.
        level = getArguments().getInt("level");
        showArticles = getArguments().getBoolean("mostrar_articulos");


        // Get the shape preference
        preferences = getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        // With no stored shape the suffix is empty and the base drawable names are used.
        shape = preferences.getString("shape","");

        //Set up  the typeface
        if (preferences.getInt("tipografia", 0) == 0){
            typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/quicksand.otf");
        } else {
            typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proxima_nova_regular.otf");
        }


        // Get the screen size used to scale the texts
        screenScale = ScreenMetrics.getDiagonalPixels(getActivity());

        // Get the option layouts
        option1Layout = rootView.findViewById(R.id.opcion1);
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
        levelTwoLayout = rootView.findViewById(R.id.level2);
        emptyImage1 = rootView.findViewById(R.id.vacio1);
        emptyImage2 = rootView.findViewById(R.id.vacio2);
        helpIcon = rootView.findViewById(R.id.icon_help_50);
        wordText = rootView.findViewById(R.id.tv_word);
        wordText.setTypeface(typeface);


        /**
         * Reset the option backgrounds
         */
        resetOptionBackgrounds();


        /**
         * Load the animation
         */
        upDownAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.up_down);
        upDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // With articles on, the article string is drawn in grey on the first line and the
                // bare word goes on the second.
                if (showArticles) {
                    String wordName = getString(getResources().getIdentifier("@string/" + type + wordNumber, "string", getActivity().getApplicationContext().getPackageName()));
                    Spannable spannable = new SpannableString(getString(getResources().getIdentifier("@string/" + type + wordNumber + "_art", "string", getActivity().getApplicationContext().getPackageName())));
                    spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    wordText.setText(spannable);
                    wordText.append("\n" + wordName);
                } else {
                    wordText.setText(getResources().getIdentifier("@string/" + type + wordNumber, "string", getActivity().getApplicationContext().getPackageName()));
                }
                wordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizer.scaleForText(screenScale, wordText, "Minigame_2_fragment", showArticles));
                // Options stay disabled while the word animates in and are enabled 100 ms after it
                // ends, or by onResume if the fragment is paused then.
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
        wrongAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.vibrate_wrong);
        loadingCircle = rootView.findViewById(R.id.loading_circle);
        loadingCircle.setVisibility(View.INVISIBLE);
        loadingAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.rotate_loading_minigames);

        //Setup the options
        setupOptions();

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
                    if(diamond) {
                        helpIcon.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_diamond2", "drawable", getActivity().getApplicationContext().getPackageName()));
                    }else{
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
                } else if (exam) {
                    if (diamond) {
                        helpIcon.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_diamond", "drawable", getActivity().getApplicationContext().getPackageName()));
                    } else {
                        helpIcon.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_exam", "drawable", getActivity().getApplicationContext().getPackageName()));
                    }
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
                    listener.spendHelpCoins("minigame2");
                    final CountDownTimer timer = new CountDownTimer(750, 10) {
                        public void onTick(long millisUntilFinished) {
                            if (getActivity() != null)
                                coinHelpText.setText(String.valueOf(5 - millisUntilFinished / 150));

                        }

                        public void onFinish() {
                            if (getActivity() != null) {
                                helpIcon.startAnimation(helpAnimation);

                                // The halving keeps the correct option plus one neighbour: with
                                // the correct option in slot 1 or 4, slots 2 and 3 are dimmed;
                                // otherwise slots 1 and 4 are dimmed. This assumes level 2 with
                                // four filled slots, since correctOption must have been set by
                                // setupOptions.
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

        // Return the root layout
        return rootView;
    }


    @Override
    public void onPause() {
        super.onPause();
        // The loading rotation is cleared while paused; onResume does not restart it.
        loadingCircle.clearAnimation();
        resumed=false;
    }

    @Override
    public void onResume(){
        super.onResume();
        resumed=true;
        // Runs a delayed step that came due while paused. Unlike the direct path, action 1 here
        // does not start the loading circle.
        if (pendingAction == 1){
            pendingAction=0;
            correctOption.setBackgroundResource(getResources().getIdentifier(("@drawable/shape_green_correct" + shape), "drawable", getActivity().getApplicationContext().getPackageName() ));
            listener.onWrongAnswer(true);
        }else if (pendingAction == 2){
            pendingAction=0;
            enableOptions();
            resetOptionBackgrounds();
        }
    }


    //Check which word was tapped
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
        return true;
    }

    /**
     * All four slots are reset, including slots hidden at level 1.
     */
    public void resetOptionBackgrounds() {
        option1Layout.setBackgroundResource(getResources().getIdentifier(("@drawable/shape_square_grey" + shape), "drawable", getActivity().getApplicationContext().getPackageName() ));
        option2Layout.setBackgroundResource(getResources().getIdentifier(("@drawable/shape_square_grey" + shape), "drawable", getActivity().getApplicationContext().getPackageName() ));
        option3Layout.setBackgroundResource(getResources().getIdentifier(("@drawable/shape_square_grey" + shape), "drawable", getActivity().getApplicationContext().getPackageName() ));
        option4Layout.setBackgroundResource(getResources().getIdentifier(("@drawable/shape_square_grey" + shape), "drawable", getActivity().getApplicationContext().getPackageName() ));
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
            listener = (GameCallback) activity;
        } catch (ClassCastException castException) {
            throw new ClassCastException(activity.toString() + " must implement FragmentListener");
        }
    }

}
