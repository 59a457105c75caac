/*
 * Runs one picture-to-word multiple-choice question. onCreateView reads the pool size, answer
 * number, level and mode flags from the arguments, styles the option boxes for the mode and calls
 * loadQuestion, which tags each option with a word number and slides in the picture for
 * wordNumber. onTouch passes each ACTION_DOWN on an option to onOptionPicked, which compares that
 * tag with wordNumber and reports to the GameCallback host: finishGame on a right pick, or
 * onWrongAnswer once the answer has been revealed in exam mode. disableOptions locks the options
 * during the slide-in and after a pick, and enableOptions unlocks them and restores their styling;
 * pendingState carries a delayed step across a pause so onResume can finish it. In exam mode with
 * at least five saved coins, a one-time help button calls spendHelpCoins and dims two options.
 */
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.weltano.italian.kids.learn.game.Exam;
import com.weltano.italian.kids.learn.game.Exam_trophy;
import com.weltano.italian.kids.learn.game.Minigame_2;
import com.weltano.italian.kids.learn.game.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * onCreateView registers this class as the touch listener of the four option views. The host
 * activity must implement GameCallback, which onAttach checks. onOptionPicked also casts the host
 * to Exam_trophy, Exam or Minigame_2, depending on the arguments, to play sounds.
 */
public class MinigameThreeFragment extends Fragment implements View.OnTouchListener {
    /**
     * loadQuestion sets these visibilities. On level 1 it hides emptyImage3 and emptyImage4 and
     * leaves the other two as the layout has them. On any other level it hides emptyImage1 and
     * emptyImage2 and shows emptyImage3 and emptyImage4.
     */
    private ImageView wordImage, emptyImage1, emptyImage2, emptyImage3, emptyImage4;
    /**
     * wordLayout holds the picture and is the view that slideInAnimation moves. level2Layout is
     * hidden on level 1.
     */
    private LinearLayout wordLayout, level2Layout;
    /**
     * Each option's tag holds the word number whose text it shows. correctOption points at
     * whichever option received wordNumber; the help button and showLoadingAndMarkCorrect act on
     * it.
     */
    private TextView option1, option2, option3, option4, correctOption;
    /**
     * Hidden at start and shown with a rotation by showLoadingCircle after a right pick or when
     * the answer is revealed. Nothing in this class hides it again.
     */
    private ImageView loadingCircle;
    /**
     * The slide-in listener locks the options while the picture moves and unlocks them at the end.
     * wrongAnimation shakes a wrongly picked option, and loadingAnimation spins loadingCircle.
     */
    private Animation slideInAnimation, wrongAnimation, loadingAnimation;
    /**
     * Set in onAttach from the host activity. It receives spendHelpCoins when help is used,
     * finishGame(true) on a right pick and onWrongAnswer(true) after the answer is revealed.
     */
    GameCallback callback;
    /**
     * Diagonal size of the screen in pixels from ScreenMetrics. Text sizes scale with it; for
     * example, 0.014 * 2000 gives a 28 px coin label.
     */
    private double screenScale;
    /**
     * Candidate word numbers run from 1 to optionCount, and wordNumber is the right one. A level
     * of exactly 1 gives two options; any other value gives four.
     */
    private int optionCount, wordNumber, level;
    /**
     * wordType prefixes every string and drawable name that is looked up for a word. shapeSuffix
     * comes from the "shape" preference and is appended to every shape drawable name; its default
     * of "" selects the base names.
     */
    private String wordType, shapeSuffix;
    /**
     * Preferences file "MisPreferencias", read here for "shape", "tipografia" and "num_monedas".
     * This class only reads it.
     */
    private SharedPreferences savedData;
    /**
     * diamondMode is assigned only in exam mode when there is no type_trophy argument, so it stays
     * false otherwise. With showArticles, each option shows the article string, a newline and then
     * the word, and its first three characters get their own colour span.
     */
    private boolean examMode, diamondMode, showArticles;
    /**
     * Chosen by the "tipografia" preference and applied to all four options.
     */
    private Typeface customFont;
    private View fragmentView;
    /**
     * helpIcon, coinIcon and coinTextView show the help button and its cost. The end of
     * helpAnimation hides the coin and swaps the icon.
     */
    private ImageView helpIcon;
    private ImageView coinIcon;
    private TextView coinTextView;
    private Animation helpAnimation;
    /**
     * Set on the first help tap and never cleared in this class, so help can be used once per
     * fragment instance.
     */
    private boolean helpUsed = false;

    /**
     * Set false in onPause and true in onResume. The delayed tasks of a pick check it before
     * touching views, and pendingState lets the skipped work run again in onResume; the help's
     * steps run paused or not.
     */
    private boolean isResumed = true; //controla si este fragmento esta [resumed] o no
    /**responsable de mantener el mensaje guardado para que una vez volvamos a resumed se finalice la accion correspondiente*/
    private int pendingState = 0;
    /**
     * 0 none
     * 1 mostrar respuesta correcta
     * 2 activar opciones
     */

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.minigame_3_fragment, container, false); //inflar
        fragmentView = v;
        // Leer parametros
        wordType = getArguments().getString("type");
        // All of these arguments must be supplied by whoever creates the fragment. getInt and
        // getBoolean return 0 or false for missing keys, so a missing "level" takes the
        // four-option branch.
        optionCount = getArguments().getInt("num");
        wordNumber = getArguments().getInt("num_word");
        examMode = getArguments().getBoolean("exam");
        level = getArguments().getInt("level");
        showArticles = getArguments().getBoolean("mostrar_articulos");

        // Assigns savedData and reads "shape" in one expression. savedData must be set here
        // because the font choice on the next lines reads it.
        shapeSuffix = (savedData = getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE)).getString("shape", "");

        // A value of 0, or a missing key, selects the quicksand font; any other value selects
        // proxima nova.
        if (savedData.getInt("tipografia", 0) == 0) {
            customFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/quicksand.otf");
        } else {
            customFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proxima_nova_regular.otf");
        }

        // Fijar valor del tamano de letra
        screenScale = ScreenMetrics.getDiagonalPixels(getActivity());

        // Asignar referencias a la pantalla y configurarlas
        wordImage = (ImageView) v.findViewById(R.id.iv_word);
        wordLayout = (LinearLayout) v.findViewById(R.id.ll_iv_word);
        emptyImage1 = (ImageView) v.findViewById(R.id.vacio1);
        emptyImage2 = (ImageView) v.findViewById(R.id.vacio2);
        emptyImage3 = (ImageView) v.findViewById(R.id.vacio3);
        emptyImage4 = (ImageView) v.findViewById(R.id.vacio4);
        option1 = (TextView) v.findViewById(R.id.tv_opcion1);
        // Every option uses onTouch. Disabling an option stops its touch listener from running,
        // and that is how disableOptions blocks picks.
        option1.setOnTouchListener(this);
        option2 = (TextView) v.findViewById(R.id.tv_opcion2);
        option2.setOnTouchListener(this);
        option3 = (TextView) v.findViewById(R.id.tv_opcion3);
        option3.setOnTouchListener(this);
        option4 = (TextView) v.findViewById(R.id.tv_opcion4);
        option4.setOnTouchListener(this);
        level2Layout = (LinearLayout) v.findViewById(R.id.level2);

        helpIcon = (ImageView) v.findViewById(R.id.icon_help_50);

        option1.setTypeface(customFont);
        option2.setTypeface(customFont);
        option3.setTypeface(customFont);
        option4.setTypeface(customFont);

        // Asignar colores y texturas segun modo
        wordLayout.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey_small" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));

        // This mode priority is repeated across the class. The presence of type_trophy beats
        // examMode, and its value is the colour part of "shape_square_<colour><suffix>". Otherwise
        // an exam uses diamond or yellow boxes, and any other mode uses purple.
        if (getArguments().containsKey("type_trophy")) {
            String color = getArguments().getString("type_trophy");
            option1.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_" + color + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
            option2.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_" + color + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
            option3.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_" + color + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
            option4.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_" + color + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
        } else if (examMode) {
            // The only assignment of diamondMode. Trophy and normal modes never read it, because
            // their branches are checked first.
            diamondMode = getArguments().getBoolean("diamond");
            if (diamondMode) {
                option1.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_diamond" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                option2.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_diamond" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                option3.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_diamond" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                option4.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_diamond" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
            } else {
                option1.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_yellow" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                option2.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_yellow" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                option3.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_yellow" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                option4.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_yellow" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
            }
        } else {
            option1.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_purple" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
            option2.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_purple" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
            option3.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_purple" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
            option4.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_purple" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
        }

        // loadQuestion starts this animation, so the listener must be attached before the
        // loadQuestion call below. enableOptions at the end also rewrites backgrounds and text
        // colours, not just the enabled flag.
        slideInAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.minigame7);
        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                disableOptions();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                enableOptions();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Played on a wrongly picked option in onOptionPicked. The red background is set at the
        // same moment, not after the shake.
        wrongAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.vibrate_wrong);

        loadingCircle = (ImageView) v.findViewById(R.id.loading_circle);
        loadingCircle.setVisibility(View.INVISIBLE);
        // loadQuestion comes next and needs the option views, slideInAnimation and its listener,
        // all set up above. The coin views are looked up after it, and only the help callbacks use
        // them.
        loadingAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotate_loading_minigames);

        //cargar la primera pregunta:
        loadQuestion();

        //animacion ayuda:
        helpAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.in_out_help50);
        // When the in-out animation ends, the coin and cost label disappear and the icon switches
        // to the drawable whose name ends in "2". In trophy mode the name follows the trophy
        // colour, and in exam mode it follows diamond or plain exam.
        helpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // coinIcon and coinTextView are assigned further down in onCreateView, which
                // finishes before this animation can run.
                coinIcon.setVisibility(View.INVISIBLE);
                coinTextView.setVisibility(View.INVISIBLE);
                if (getArguments().containsKey("type_trophy")) {
                    String color = getArguments().getString("type_trophy");
                    helpIcon.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_" + color + "2", "drawable", getActivity().getApplicationContext().getPackageName()));
                } else if (examMode) {
                    if (diamondMode) {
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
        // Looked up after loadQuestion because nothing in it touches the coin views.
        coinIcon = (ImageView) v.findViewById(R.id.iv_coin_help);
        coinTextView = (TextView) v.findViewById(R.id.tv_coin_help);
        coinTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/comic_bold.ttf"));
        // The cost label size scales with the screen diagonal. For example, a diagonal of 2000 px
        // gives 0.014 * 2000 = 28 px.
        coinTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.014 * screenScale));
        // Shows a cost of 5, which matches the "more than 4 coins" condition below.
        coinTextView.setText(String.valueOf(5));
        // Help starts hidden and disabled, and is shown only when the condition below holds.
        helpIcon.setVisibility(View.INVISIBLE);
        coinIcon.setVisibility(View.INVISIBLE);
        coinTextView.setVisibility(View.INVISIBLE);
        helpIcon.setEnabled(false);
        // num_monedas > 4 means at least five coins. With 4 coins the button stays hidden; with 5
        // it appears.
        if (examMode && savedData.getInt("num_monedas", 0) > 4) {
            helpIcon.setVisibility(View.VISIBLE);
            coinIcon.setVisibility(View.VISIBLE);
            coinTextView.setVisibility(View.VISIBLE);
            helpIcon.setEnabled(true);
            // The inner examMode test is always true here, because the outer condition already
            // requires exam mode.
            if (getArguments().containsKey("type_trophy")) {
                String color = getArguments().getString("type_trophy");
                helpIcon.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_" + color, "drawable", getActivity().getApplicationContext().getPackageName()));
            } else if (examMode) {
                if (diamondMode) {
                    helpIcon.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_diamond", "drawable", getActivity().getApplicationContext().getPackageName()));
                } else {
                    helpIcon.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_exam", "drawable", getActivity().getApplicationContext().getPackageName()));
                }
            }
        }
        // A tap dims two options after a 300 ms wait and a 750 ms countdown. spendHelpCoins is
        // called at the very start, before any of that.
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!helpUsed) {
                    // Set before the callback so that a second tap during the wait or the
                    // countdown skips this whole block and no second charge is made.
                    helpUsed = true;
                    // CALLBACK 2. Usar el Callback para comunicarnos con la clase principal
                    callback.spendHelpCoins("minigame3");
                    // Runs for 750 ms with ticks every 10 ms. onTick updates the cost label, and
                    // onFinish removes two options.
                    final CountDownTimer helpTimer = new CountDownTimer(750, 10) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // getActivity() becomes null once the fragment is detached. The check
                            // stops the timer from touching views or resources after that.
                            if (getActivity() != null) {
                                // The value is 5 minus the whole 150 ms steps left. With 740 ms
                                // left: 740 / 150 = 4, so it shows 1. With 300 ms left it shows 3.
                                // With 100 ms left it shows 5.
                                coinTextView.setText(String.valueOf(5 - millisUntilFinished / 150));
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Plays helpAnimation on the icon, whose end handler hides the coin
                            // and swaps the icon, and then dims a pair of options.
                            if (getActivity() != null) {
                                helpIcon.startAnimation(helpAnimation);
                                // In the four-option layout, if the right answer is option1 or
                                // option4, options 2 and 3 are dimmed; otherwise options 1 and 4
                                // are dimmed. Disabling also stops their touch listeners.
                                // enableOptions later sets the enabled flag again but never
                                // changes alpha.
                                if (correctOption.equals(option1) || correctOption.equals(option4)) {
                                    option2.setAlpha(0.2f);
                                    option2.setEnabled(false);
                                    option3.setAlpha(0.2f);
                                    option3.setEnabled(false);
                                } else {
                                    option1.setAlpha(0.2f);
                                    option1.setEnabled(false);
                                    option4.setAlpha(0.2f);
                                    option4.setEnabled(false);
                                }
                            }
                        }
                    };
                    // Waits 300 ms before starting the countdown and switching the coin icon and
                    // text colour. This happens paused or not, unless the fragment has left its
                    // screen by then.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The same detach check as the timer callbacks. Without it,
                            // getResources() would throw once the fragment has left its activity.
                            if (getActivity() != null) {
                                helpTimer.start();
                                coinIcon.setImageResource(R.drawable.icon_help_coin);
                                coinTextView.setTextColor(getResources().getColor(R.color.black_grey));
                            }
                        }
                    }, 300);
                }
            }
        });

        return v;
    }

    /**
     * Builds the only question of this fragment instance; it is called once, from onCreateView. It
     * picks distractors, shuffles them with the answer into the option slots, records
     * correctOption, writes each slot's text and colours, and finally starts the slide-in of the
     * picture for wordNumber.
     */
    private void loadQuestion() { //cargar pregunta en base al nivel, o si es examen

        // Collects every word number from 1 to optionCount except wordNumber, so none of these
        // choices can equal the answer. Level 1 reads one of them and other levels read three.
        // That means optionCount must be at least 2 or at least 4 respectively, or number.get
        // throws IndexOutOfBoundsException.
        ArrayList<Integer> number = new ArrayList<>();
        // Worked example: with optionCount 6 and wordNumber 3, the list is [1, 2, 4, 5, 6]. If
        // optionCount is 1 and wordNumber is 1, the list is empty.
        for (int i = 1; i < optionCount + 1; i++) {
            if (i != wordNumber) {
                number.add(i);
            }
        }
        // After shuffling, the first entries are random distractors. Level 1 takes number.get(0),
        // and other levels take the first three.
        Collections.shuffle(number); //aleatoriza las opciones

        // Only a level of exactly 1 gets this layout. Any other value, including 0 or 3, takes the
        // four-option branch.
        if (level == 1) { //caso especial de nivel 1, las opciones los muestran en 1 linea

            // Options 3 and 4 get no tag or text in this branch.
            emptyImage3.setVisibility(View.GONE);
            emptyImage4.setVisibility(View.GONE);

            level2Layout.setVisibility(View.GONE);


            // The answer plus one choice from the list, shuffled. Since wordNumber appears
            // exactly once, exactly one of option1 and option2 becomes correctOption.
            ArrayList<Integer> options = new ArrayList<>();
            options.add(wordNumber);
            options.add(number.get(0));
            Collections.shuffle(options);
            // wordNumber is an int, so the Integer from the list is unboxed and compared by
            // value, not by reference.
            if (options.get(0) == wordNumber) {
                correctOption = option1;
            }
            // The tag is what onOptionPicked compares against wordNumber, so it must hold the
            // same number used to build the text below.
            option1.setTag(options.get(0));
            // Text and article are looked up by name. For example, with wordType "w" and option
            // number 5, the names are "@string/w5" and "@string/w5_art".
            if (showArticles) {

                // getIdentifier returns 0 for a missing name, and getString(0) throws
                // Resources.NotFoundException. So both strings must exist for every number that
                // can be drawn.
                String word = getString(getResources().getIdentifier("@string/" + wordType + options.get(0), "string", getActivity().getApplicationContext().getPackageName()));
                SpannableString art = new SpannableString(getString(getResources().getIdentifier("@string/" + wordType + options.get(0) + "_art", "string", getActivity().getApplicationContext().getPackageName())));

                // The article goes first so that the three-character colour span applied below
                // lands on it.
                option1.setText(art);
                option1.append("\n" + word);

            } else {
                // The id form of setText resolves the string itself. As before, a name that does
                // not resolve gives id 0.
                option1.setText(getResources().getIdentifier("@string/" + wordType + options.get(0), "string", getActivity().getApplicationContext().getPackageName()));
            }

            //cambiar color del texto segun modo:
            if (getArguments().containsKey("type_trophy")) { //color segun trofeo

                // Text is white here. The article span copies the current text into a
                // SpannableString and colours characters 0 to 2, because the end index 3 is
                // exclusive. The text must be at least three characters long, or setSpan throws
                // IndexOutOfBoundsException.
                option1.setTextColor(Color.WHITE);
                if (showArticles) {
                    SpannableString art = new SpannableString(option1.getText());
                    art.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    option1.setText(art);
                }

            } else if (examMode) {
                if (diamondMode) {
                    option1.setTextColor(Color.WHITE);
                    if (showArticles) {
                        SpannableString art = new SpannableString(option1.getText());
                        art.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        option1.setText(art);
                    }
                } else {
                    // In a yellow exam the text is dark grey and the article is #6A6A6A. In every
                    // other mode the text is white and the article is #F0F0F0.
                    option1.setTextColor(getResources().getColor(R.color.black_grey));
                    if (showArticles) {
                        SpannableString art = new SpannableString(option1.getText());
                        art.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        option1.setText(art);
                    }
                }
            } else {
                option1.setTextColor(Color.WHITE);
                if (showArticles) {
                    SpannableString art = new SpannableString(option1.getText());
                    art.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    option1.setText(art);
                }
            }
            // The size is computed after the text is final. The "Minigame_3_fragment" key and
            // showArticles are passed so TextSizer can pick the sizing for this screen.
            option1.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizer.scaleForText(screenScale, option1, "Minigame_3_fragment", showArticles));



            // The same steps as option1. Because the two entries hold the answer and one
            // distractor, exactly one of the two checks assigns correctOption.
            if (options.get(1) == wordNumber) {
                correctOption = option2;
            }
            option2.setTag(options.get(1));
            if (showArticles) {

                String word = getString(getResources().getIdentifier("@string/" + wordType + options.get(1), "string", getActivity().getApplicationContext().getPackageName()));
                SpannableString art = new SpannableString(getString(getResources().getIdentifier("@string/" + wordType + options.get(1) + "_art", "string", getActivity().getApplicationContext().getPackageName())));

                option2.setText(art);
                option2.append("\n" + word);

            } else {
                option2.setText(getResources().getIdentifier("@string/" + wordType + options.get(1), "string", getActivity().getApplicationContext().getPackageName()));
            }

            //cambiar color del texto segun modo:
            if (getArguments().containsKey("type_trophy")) { //color segun trofeo
                option2.setTextColor(Color.WHITE);
                if (showArticles) {
                    SpannableString art = new SpannableString(option2.getText());
                    art.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    option2.setText(art);
                }

            } else if (examMode) {
                if (diamondMode) {
                    option2.setTextColor(Color.WHITE);
                    if (showArticles) {
                        SpannableString art = new SpannableString(option2.getText());
                        art.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        option2.setText(art);
                    }
                } else {
                    option2.setTextColor(getResources().getColor(R.color.black_grey));
                    if (showArticles) {
                        SpannableString art = new SpannableString(option2.getText());
                        art.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        option2.setText(art);
                    }
                }
            } else {
                option2.setTextColor(Color.WHITE);
                if (showArticles) {
                    SpannableString art = new SpannableString(option2.getText());
                    art.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    option2.setText(art);
                }
            }
            option2.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizer.scaleForText(screenScale, option2, "Minigame_3_fragment", showArticles));

            // The slide-in listener disables the options when the animation starts and re-enables
            // them when it ends, so taps during the slide are ignored. The image is chosen by
            // wordNumber, not by any option.
            wordLayout.startAnimation(slideInAnimation); //animar y cargar imagen
            // The picture always comes from wordNumber; for example, "@drawable/w3" for wordType
            // "w" and wordNumber 3.
            wordImage.setImageResource(getResources().getIdentifier("@drawable/" + wordType + wordNumber, "drawable", getActivity().getApplicationContext().getPackageName()));


        } else { //el resto de los niveles: las opciones salen en 2 filas

            // The two-row layout uses the third and fourth spacer images instead of the first two.
            emptyImage1.setVisibility(View.GONE);
            emptyImage2.setVisibility(View.GONE);
            emptyImage3.setVisibility(View.VISIBLE);
            emptyImage4.setVisibility(View.VISIBLE);

            // Worked example: if the shuffled pool starts with 5, 1, 6, the list is [3, 5, 1, 6].
            // Shuffled to [6, 3, 5, 1], it sets correctOption to option2 and gives the options the
            // tags 6, 3, 5 and 1.
            ArrayList<Integer> options = new ArrayList<Integer>();
            options.add(wordNumber);
            options.add(number.get(0));
            options.add(number.get(1));
            options.add(number.get(2));
            Collections.shuffle(options);
            // Each of the four checks below compares one slot. Since wordNumber appears once in
            // the list, exactly one of them assigns correctOption.
            if (options.get(0) == wordNumber) {
                correctOption = option1;
            }
            option1.setTag(options.get(0));
            if (showArticles) {

                String word = getString(getResources().getIdentifier("@string/" + wordType + options.get(0), "string", getActivity().getApplicationContext().getPackageName()));
                SpannableString art = new SpannableString(getString(getResources().getIdentifier("@string/" + wordType + options.get(0) + "_art", "string", getActivity().getApplicationContext().getPackageName())));

                option1.setText(art);
                option1.append("\n" + word);

            } else {
                option1.setText(getResources().getIdentifier("@string/" + wordType + options.get(0), "string", getActivity().getApplicationContext().getPackageName()));
            }

            //colores del texto según modo:
            if (getArguments().containsKey("type_trophy")) { //color segun trofeo
                option1.setTextColor(Color.WHITE);
                if (showArticles) {
                    SpannableString art = new SpannableString(option1.getText());
                    art.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    option1.setText(art);
                }
            } else if (examMode) {
                if (diamondMode) {
                    option1.setTextColor(Color.WHITE);
                    if (showArticles) {
                        SpannableString art = new SpannableString(option1.getText());
                        art.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        option1.setText(art);
                    }
                } else {
                    option1.setTextColor(getResources().getColor(R.color.black_grey));
                    if (showArticles) {
                        SpannableString art = new SpannableString(option1.getText());
                        art.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        option1.setText(art);
                    }
                }
            } else {
                option1.setTextColor(Color.WHITE);
                if (showArticles) {
                    SpannableString art = new SpannableString(option1.getText());
                    art.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    option1.setText(art);
                }
            }
            // Each option is sized separately, so the four options can get different text sizes.
            option1.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizer.scaleForText(screenScale, option1, "Minigame_3_fragment", showArticles));




            if (options.get(1) == wordNumber) {
                correctOption = option2;
            }
            option2.setTag(options.get(1));
            if (showArticles) {

                String word = getString(getResources().getIdentifier("@string/" + wordType + options.get(1), "string", getActivity().getApplicationContext().getPackageName()));
                SpannableString art = new SpannableString(getString(getResources().getIdentifier("@string/" + wordType + options.get(1) + "_art", "string", getActivity().getApplicationContext().getPackageName())));

                option2.setText(art);
                option2.append("\n" + word);

            } else {
                option2.setText(getResources().getIdentifier("@string/" + wordType + options.get(1), "string", getActivity().getApplicationContext().getPackageName()));
            }

            //colores del texto según modo:
            if (getArguments().containsKey("type_trophy")) { //color segun trofeo
                option2.setTextColor(Color.WHITE);
                if (showArticles) {
                    SpannableString art = new SpannableString(option2.getText());
                    art.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    option2.setText(art);
                }

            } else if (examMode) {
                if (diamondMode) {
                    option2.setTextColor(Color.WHITE);
                    if (showArticles) {
                        SpannableString art = new SpannableString(option2.getText());
                        art.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        option2.setText(art);
                    }
                } else {
                    option2.setTextColor(getResources().getColor(R.color.black_grey));
                    if (showArticles) {
                        SpannableString art = new SpannableString(option2.getText());
                        art.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        option2.setText(art);
                    }
                }
            } else {
                option2.setTextColor(Color.WHITE);
                if (showArticles) {
                    SpannableString art = new SpannableString(option2.getText());
                    art.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    option2.setText(art);
                }
            }
            option2.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizer.scaleForText(screenScale, option2, "Minigame_3_fragment", showArticles));



            // The third slot follows the same steps; it exists only in this branch.
            if (options.get(2) == wordNumber) {
                correctOption = option3;
            }
            option3.setTag(options.get(2));
            if (showArticles) {

                String word = getString(getResources().getIdentifier("@string/" + wordType + options.get(2), "string", getActivity().getApplicationContext().getPackageName()));
                SpannableString art = new SpannableString(getString(getResources().getIdentifier("@string/" + wordType + options.get(2) + "_art", "string", getActivity().getApplicationContext().getPackageName())));

                option3.setText(art);
                option3.append("\n" + word);

            } else {
                option3.setText(getResources().getIdentifier("@string/" + wordType + options.get(2), "string", getActivity().getApplicationContext().getPackageName()));
            }

            //colores del texto según modo:
            if (getArguments().containsKey("type_trophy")) { //color segun trofeo
                option3.setTextColor(Color.WHITE);
                if (showArticles) {
                    SpannableString art = new SpannableString(option3.getText());
                    art.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    option3.setText(art);
                }

            } else if (examMode) {
                if (diamondMode) {
                    option3.setTextColor(Color.WHITE);
                    if (showArticles) {
                        SpannableString art = new SpannableString(option3.getText());
                        art.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        option3.setText(art);
                    }
                } else {
                    option3.setTextColor(getResources().getColor(R.color.black_grey));
                    if (showArticles) {
                        SpannableString art = new SpannableString(option3.getText());
                        art.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        option3.setText(art);
                    }
                }
            } else {
                option3.setTextColor(Color.WHITE);
                if (showArticles) {
                    SpannableString art = new SpannableString(option3.getText());
                    art.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    option3.setText(art);
                }
            }
            option3.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizer.scaleForText(screenScale, option3, "Minigame_3_fragment", showArticles));



            // The fourth slot follows the same steps. After it, every option has a tag, text,
            // colour and size.
            if (options.get(3) == wordNumber) {
                correctOption = option4;
            }
            option4.setTag(options.get(3));
            if (showArticles) {

                String word = getString(getResources().getIdentifier("@string/" + wordType + options.get(3), "string", getActivity().getApplicationContext().getPackageName()));
                SpannableString art = new SpannableString(getString(getResources().getIdentifier("@string/" + wordType + options.get(3) + "_art", "string", getActivity().getApplicationContext().getPackageName())));

                option4.setText(art);
                option4.append("\n" + word);

            } else {
                option4.setText(getResources().getIdentifier("@string/" + wordType + options.get(3), "string", getActivity().getApplicationContext().getPackageName()));
            }

            //colores del texto según modo:
            if (getArguments().containsKey("type_trophy")) { //color segun trofeo
                option4.setTextColor(Color.WHITE);
                if (showArticles) {
                    SpannableString art = new SpannableString(option4.getText());
                    art.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    option4.setText(art);
                }

            } else if (examMode) {
                if (diamondMode) {
                    option4.setTextColor(Color.WHITE);
                    if (showArticles) {
                        SpannableString art = new SpannableString(option4.getText());
                        art.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        option4.setText(art);
                    }
                } else {
                    option4.setTextColor(getResources().getColor(R.color.black_grey));
                    if (showArticles) {
                        SpannableString art = new SpannableString(option4.getText());
                        art.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        option4.setText(art);
                    }
                }
            } else {
                option4.setTextColor(Color.WHITE);
                if (showArticles) {
                    SpannableString art = new SpannableString(option4.getText());
                    art.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    option4.setText(art);
                }
            }
            option4.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizer.scaleForText(screenScale, option4, "Minigame_3_fragment", showArticles));

            // Starting the slide-in calls disableOptions through the listener, and its end calls
            // enableOptions. That is when the options first become pickable.
            wordLayout.startAnimation(slideInAnimation);
            wordImage.setImageResource(getResources().getIdentifier("@drawable/" + wordType + wordNumber, "drawable", getActivity().getApplicationContext().getPackageName()));

        }
    }

    /**
     * Called at the start of the slide-in and at the start of every pick. The help button is
     * locked too, but only in exam mode, the only mode where it can be shown.
     */
    private void disableOptions() { //desactivar opciones
        option1.setEnabled(false);
        option2.setEnabled(false);
        option3.setEnabled(false);
        option4.setEnabled(false);
        if (examMode) {
            helpIcon.setEnabled(false);
        }
    }

    /**
     * Called at the end of the slide-in, and after a wrong pick in normal mode, either from the
     * delayed task or from onResume through pendingState 2. Resetting the backgrounds is what
     * clears a red mark from the last pick.
     */
    private void enableOptions() { //activar opciones y restaurar su formato
        option1.setEnabled(true);
        option2.setEnabled(true);
        option3.setEnabled(true);
        option4.setEnabled(true);
        if (examMode) {
            helpIcon.setEnabled(true);
        }

        // The same mode priority as onCreateView. Text colours are reset as well, because a pick
        // may have turned an option's text dark grey.
        if (getArguments().containsKey("type_trophy")) { //formato opciones segun trofeo
            String color = getArguments().getString("type_trophy");
            option1.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_" + color + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
            option2.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_" + color + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
            option3.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_" + color + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
            option4.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_" + color + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
            option1.setTextColor(Color.WHITE);
            option2.setTextColor(Color.WHITE);
            option3.setTextColor(Color.WHITE);
            option4.setTextColor(Color.WHITE);
            // The article span is applied again over the copied text. Options 3 and 4 get it only
            // when level equals 2.
            if(showArticles) {
                SpannableString art = new SpannableString(option1.getText());
                art.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                option1.setText(art);

                art = new SpannableString(option2.getText());
                art.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                option2.setText(art);

                if(level==2) {
                    art = new SpannableString(option3.getText());
                    art.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    option3.setText(art);

                    art = new SpannableString(option4.getText());
                    art.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    option4.setText(art);
                }
            }

        } else if (examMode) { //formato opciones y colores de texto segun examen “diamante”

            // Diamond exam boxes use white text with a #F0F0F0 article.
            if (diamondMode) {
                option1.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_diamond" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                option2.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_diamond" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                option3.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_diamond" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                option4.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_diamond" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                option1.setTextColor(Color.WHITE);
                option2.setTextColor(Color.WHITE);
                option3.setTextColor(Color.WHITE);
                option4.setTextColor(Color.WHITE);

                if(showArticles) {
                    SpannableString art = new SpannableString(option1.getText());
                    art.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    option1.setText(art);

                    art = new SpannableString(option2.getText());
                    art.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    option2.setText(art);

                    if(level==2) {
                        art = new SpannableString(option3.getText());
                        art.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        option3.setText(art);

                        art = new SpannableString(option4.getText());
                        art.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        option4.setText(art);
                    }
                }
            } else {
                // The yellow exam boxes are the only case with dark grey text and a #6A6A6A
                // article.
                option1.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_yellow" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                option2.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_yellow" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                option3.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_yellow" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                option4.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_yellow" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                option1.setTextColor(getResources().getColor(R.color.black_grey));
                option2.setTextColor(getResources().getColor(R.color.black_grey));
                option3.setTextColor(getResources().getColor(R.color.black_grey));
                option4.setTextColor(getResources().getColor(R.color.black_grey));
                if(showArticles) {
                    SpannableString art = new SpannableString(option1.getText());
                    art.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    option1.setText(art);

                    art = new SpannableString(option2.getText());
                    art.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    option2.setText(art);

                    if(level==2) {
                        art = new SpannableString(option3.getText());
                        art.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        option3.setText(art);

                        art = new SpannableString(option4.getText());
                        art.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        option4.setText(art);
                    }
                }
            }
        } else { //en modo normal:
            // Normal mode uses purple boxes with white text.
            option1.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_purple" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
            option2.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_purple" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
            option3.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_purple" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
            option4.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_purple" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
            option1.setTextColor(Color.WHITE);
            option2.setTextColor(Color.WHITE);
            option3.setTextColor(Color.WHITE);
            option4.setTextColor(Color.WHITE);

            if(showArticles) {
                SpannableString art = new SpannableString(option1.getText());
                art.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                option1.setText(art);

                art = new SpannableString(option2.getText());
                art.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                option2.setText(art);

                if(level==2) {
                    art = new SpannableString(option3.getText());
                    art.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    option3.setText(art);

                    art = new SpannableString(option4.getText());
                    art.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    option4.setText(art);
                }
            }
        }
    }


    /**
     * Clears pendingState first so that onResume cannot run the reveal a second time. Both the
     * delayed task of a wrong exam pick and onResume call this.
     */
    private void showCorrectAnswer() {
        pendingState = 0;
        showLoadingAndMarkCorrect();
    }

    /**
     * Shows the loading circle and turns the correct option green. Text turns dark only in trophy
     * mode, diamond exam mode or normal mode; in a yellow exam it keeps its dark text. Finally it
     * tells the activity through callback.onWrongAnswer(true).
     */
    private void showLoadingAndMarkCorrect() { //marcar la opcion correcta tras una respuesta incorrecta
        showLoadingCircle();
        // correctOption was set in loadQuestion; this marks it green even though a different
        // option was picked.
        correctOption.setBackgroundResource(getResources().getIdentifier("@drawable/shape_green_correct" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));

        // The branches mirror the right-pick styling in onOptionPicked. In a yellow exam the text
        // is already dark grey, so only the background changes.
        if (getArguments().containsKey("type_trophy")) { //formato de la opcion correcta segun trofeo

            correctOption.setTextColor(getResources().getColor(R.color.black_grey));
            if(showArticles) {

                SpannableString art = new SpannableString(correctOption.getText());
                art.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                correctOption.setText(art);

            }

        } else if (examMode) {
            if (diamondMode) { //o segun modo examen... ("diamante")
                correctOption.setTextColor(getResources().getColor(R.color.black_grey));
                if(showArticles) {
                    SpannableString art = new SpannableString(correctOption.getText());
                    art.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    correctOption.setText(art);
                }
            }
        } else { //en modo normal:
            correctOption.setTextColor(getResources().getColor(R.color.black_grey));
            if(showArticles) {
                SpannableString art = new SpannableString(correctOption.getText());
                art.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                correctOption.setText(art);
            }
        }
        // CALLBACK 3. Avisar a la actividad de que se ha mostrado la respuesta correcta
        callback.onWrongAnswer(true);
    }

    /**
     * Shows the circle and starts it spinning. onPause stops the animation, and onResume does not
     * start it again.
     */
    private void showLoadingCircle() { //animar circulo de carga
        loadingCircle.setVisibility(View.VISIBLE);
        loadingCircle.startAnimation(loadingAnimation);
    }

    /**
     * Marks the fragment as not resumed so the delayed tasks of a pick only record their work in
     * pendingState. The loading circle keeps its visibility, but it stops spinning.
     */
    @Override
    public void onPause() {
        super.onPause();
        loadingCircle.clearAnimation();
        isResumed = false;
    }

    /**
     * Finishes any step that a delayed task recorded while the fragment was paused. pendingState 0
     * does nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;

        switch (pendingState) {
            case 1:
                // showCorrectAnswer resets pendingState itself before revealing the answer.
                showCorrectAnswer();
                break;
            case 2:
                // The state is reset before enableOptions, matching the resumed path of the
                // delayed task.
                pendingState = 0;
                enableOptions();
                break;

        }
    }

    /**
     * Uses the Activity overload of onAttach. The cast fails at attach time when the host does not
     * implement GameCallback.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // CALLBACK 4. Setting Callback. Si no funciona es por que no se ha añadido
            // escuchador en la actividad principal

            callback = (GameCallback) activity;
        } catch (ClassCastException e) {
            // Rethrows with the activity's description so the failing host is named in the error.
            throw new ClassCastException(activity.toString() + " must implement FragmentListener");

        }
    }
    /**
     * Called only from onTouch, on ACTION_DOWN, while the option is enabled. The tag cast assumes
     * loadQuestion gave the option a tag.
     */
    private void onOptionPicked(TextView option) {
        // The tag set in loadQuestion holds the word number shown on this option, so comparing it
        // with wordNumber decides right or wrong. A right pick marks the option green, starts the
        // loading circle, locks every option and calls callback.finishGame(true), leaving it to the
        // activity to move on. A wrong pick locks the options, shakes and reddens the chosen one,
        // and then either reveals the answer (exam) or unlocks the options again (normal mode).
        if (wordNumber == (Integer) option.getTag()) {//	 if correct

            // The sound host is chosen by the boolean "trofeo" argument, while the colours depend
            // on whether the "type_trophy" key is present. The arguments must keep the two
            // consistent.
            if (examMode) {
                if(getArguments().getBoolean("trofeo")) {
                    ((Exam_trophy)getActivity()).playNumberSound(getArguments().getInt("posicion_array"));
                } else {
                    ((Exam)getActivity()).playWordSound(wordNumber);
                }
            } else {
                ((Minigame_2)getActivity()).playWordSound(wordNumber);
            }

            // The green mark stays because a right pick never calls enableOptions again.
            option.setBackgroundResource(getResources().getIdentifier("@drawable/shape_green_correct" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));

            // Trophy and diamond modes switch to dark text on the green box. A yellow exam already
            // has dark text, and normal mode switches as well.
            if (getArguments().containsKey("type_trophy")) {
                //formato color seleccionado segun trofeo
                option.setTextColor(getResources().getColor(R.color.black_grey));
                if(showArticles) {

                    SpannableString art = new SpannableString(option.getText());
                    art.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    option.setText(art);

                }

            } else if (examMode) {
                if (diamondMode) { //o segun modo examen... ("diamante")
                    option.setTextColor(getResources().getColor(R.color.black_grey));
                    if(showArticles) {

                        SpannableString art = new SpannableString(option.getText());
                        art.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        option.setText(art);

                    }
                }
            } else { //en modo normal:
                option.setTextColor(getResources().getColor(R.color.black_grey));
                if(showArticles) {

                    SpannableString art = new SpannableString(option.getText());
                    art.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    option.setText(art);

                }
            }

            // All options are locked before finishGame is called, so nothing in this fragment can
            // be picked while the host handles the result.
            showLoadingCircle();
            disableOptions();

            // CALLBACK 5. Usar el Callback para comunicarnos con la clase principal

            callback.finishGame(true);
        } else { //si es incorrecta

            // Locks first, so taps during the shake and the delay cannot start a second pick.
            disableOptions();

            if (examMode) {
                if(getArguments().getBoolean("trofeo")) {
                    ((Exam_trophy)getActivity()).playWrongSound();
                } else {
                    ((Exam)getActivity()).playNoSound();
                }
            } else {
                ((Minigame_2)getActivity()).playWrongSound();
            }

            // The shake and the red background start together. In normal mode enableOptions
            // removes the red 400 ms later.
            option.startAnimation(wrongAnimation); //efecto vibracion
            option.setBackgroundResource(getResources().getIdentifier("@drawable/shape_red_incorrect" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));

            if (getArguments().containsKey("type_trophy")) {
                //formato color seleccionado segun trofeo
                option.setTextColor(getResources().getColor(R.color.black_grey));
                if(showArticles) {

                    SpannableString art = new SpannableString(option.getText());
                    art.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    option.setText(art);

                }

            } else if (examMode) {
                if (diamondMode) { //o segun modo examen... ("diamante")
                    option.setTextColor(getResources().getColor(R.color.black_grey));
                    if(showArticles) {

                        SpannableString art = new SpannableString(option.getText());
                        art.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        option.setText(art);

                    }
                }
            } else { //en modo normal:
                option.setTextColor(getResources().getColor(R.color.black_grey));
                if(showArticles) {

                    SpannableString art = new SpannableString(option.getText());
                    art.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    option.setText(art);

                }
            }

            // Exam mode does not allow a second try: after 500 ms the right answer is shown and
            // onWrongAnswer is sent.
            if (examMode) { //en examen:
                //esperar y enseñar la respuesta correcta:

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Recording the step before checking isResumed means a pause leaves it for
                        // onResume. If the fragment is resumed, showCorrectAnswer sets it back to
                        // 0 at once.
                        pendingState =1;
                        if (isResumed) {
                            showCorrectAnswer();
                        }
                    }
                }, 500);
            } else { //en modo normal: esperar y reactivar las opciones
                // Normal mode allows retries: after 400 ms the options unlock and the red mark is
                // cleared.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Recorded first for the paused case. Otherwise it is cleared straight
                        // away and the options unlock immediately.
                        pendingState =2;
                        if (isResumed) {
                            pendingState =0;
                            enableOptions();
                        }
                    }
                }, 400);


            }
        }
    }
    /**
     * Only ACTION_DOWN counts, so one press makes at most one pick. Views other than the four
     * options fall through the switch unhandled.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.tv_opcion1:
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    onOptionPicked(option1);
                }
                break;
            case R.id.tv_opcion2:
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    onOptionPicked(option2);
                }
                break;
            case R.id.tv_opcion3:
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    onOptionPicked(option3);
                }
                break;
            case R.id.tv_opcion4:
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    onOptionPicked(option4);
                }
                break;
        }
        // Always returns true, so the whole touch sequence is consumed even when no pick is made.
        return true;
    }

}
