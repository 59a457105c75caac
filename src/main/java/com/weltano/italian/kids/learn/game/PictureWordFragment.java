/*
 * Runs a spelling round: the player sees a picture, hears a word, or both, then taps letter
 * buttons to fill answer slots and taps filled slots to take letters back. onCreateView reads the
 * fragment arguments and picks exam or practice mode; in practice mode it also shuffles word
 * numbers 1..num and loads every sound into the host's SoundPool. It then calls loadNextWord,
 * which finds the word's text, image and sound by category name, sizes the buttons and builds a
 * fresh AnswerBoard and LetterGenerator. When the last slot fills, the board text is compared with
 * the word and the result goes to the GameCallback host. In practice mode a solved word raises
 * roundIndex and, after a delay that waits for onResume if the fragment is paused, advanceRound
 * loads another word or ends the game once goal words are done. Exam mode handles the single word
 * given by num_word, offers a paid 50/50 hint instead of the letter hint, and reports at once.
 */
package com.weltano.italian.kids.learn.game;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.AnswerBoard;
import app.core.GameCallback;
import app.core.LetterGenerator;
import app.core.ScreenMetrics;

import java.util.ArrayList;
import java.util.Collections;

// Minijuego: escribir con letras la palabra de la imagen
public class PictureWordFragment extends Fragment {

    /**
     * Inflated layout; every findViewById in this class searches it, so onCreateView sets it
     * before any lookup or layout work.
     */
    private View rootView;
    /**
     * Host activity, cast in onAttach; it receives wrong answers, progress, coin spending, rewards
     * and the end of the game.
     */
    GameCallback listener;
    /**
     * Private preferences file "MisPreferencias", read for the frame shape, the font choice, the
     * stored layout height and the coin count.
     */
    private SharedPreferences preferences;
    /**
     * Value from ScreenMetrics.getDiagonalPixels; each text size in pixels is this times a fixed
     * fraction: 0.023 for slots and the correct-word text, 0.040 for letters, 0.014 for the coin
     * label.
     */
    private double screenScale;
    /**
     * Prefix for resource names: string, drawable and raw entries are looked up as this plus a
     * word number, so category "x" and word 3 give the name "x3".
     */
    private String category;
    /**
     * Suffix appended to drawable names and passed to the board and the letter generator, so one
     * preference switches the frame style; empty when the preference is unset.
     */
    private String shape;
    /**
     * Count of solved words, raised in onWordCompleted outside exam mode; words skipped for length
     * do not raise it.
     */
    private int roundIndex;
    /**
     * Characters revealed so far by the letter hint, each followed by a space; reset for every
     * word in setupLetterHint.
     */
    private String hintText;

    DisplayMetrics displayMetrics;

    private Animation vibrateAnimation;
    /**
     * Current word exactly as the string resource holds it, spaces included; the board, both hints
     * and the final equality check all use this text.
     */
    private String word;

    /**
     * Characters of word in order for the letter hint; answerPosition indexes the next one to
     * reveal.
     */
    private char[] wordChars;
    private int answerPosition;


    /**
     * Sixteen answer slots; slot n is bound to board index n-1 in layoutOptionButtons and handed
     * to AnswerBoard.setupBoard for each word.
     */
    private Button optionButton1;
    private Button optionButton2;
    private Button optionButton3;
    private Button optionButton4;
    private Button optionButton5;
    private Button optionButton6;
    private Button optionButton7;
    private Button optionButton8;
    private Button optionButton9;
    private Button optionButton10;
    private Button optionButton11;
    private Button optionButton12;
    private Button optionButton13;
    private Button optionButton14;
    private Button optionButton15;
    private Button optionButton16;

    // Botones de letras
    private Button letterButton1;
    /**
     * Ten letter choices, bound to indexes 0 to 9, which are also the indexes used in usedLetters.
     */
    private Button letterButton2;
    private Button letterButton3;
    private Button letterButton4;
    private Button letterButton5;
    private Button letterButton6;
    private Button letterButton7;
    private Button letterButton8;
    private Button letterButton9;
    private Button letterButton10;

    /**
     * Number of words in the category, from the "num" argument; in practice mode it sizes
     * shuffledOrder and the list of loaded word sounds.
     */
    private Integer wordCount;
    /**
     * Solved words needed to end practice mode, from "goal"; set to 1 in exam mode.
     */
    private int goal;
    /**
     * One-based position in shuffledOrder of the current word, used outside exam mode only; it
     * starts at 0 so the first loadNextWord moves it to 1.
     */
    private Integer wordIndex;
    /**
     * Word number from the "num_word" argument; in exam mode it is the only word asked.
     */
    private int examWordIndex;
    private boolean examMode;
    private TextView correctText;
    private ImageView photoView;
    private ImageView soundButton;
    private AnswerBoard puzzle;
    /**
     * One-based number of the current word, appended to category to find its text, image and
     * sound.
     */
    private int wordNumber;
    private LinearLayout photoLayout;
    /**
     * Exam flag from "diamond"; it picks the diamond icons and colours and the true second
     * argument for LetterGenerator.
     */
    private boolean diamondMode;
    private Typeface typeface;
    private ImageView loadingCircle;
    private ImageView helpIcon;
    private ImageView emptyHelpIcon;
    private ImageView help50Icon;
    private ImageView coinHelpIcon;
    private TextView coinHelpText;

    private Animation loadingAnimation;
    private Animation help50Animation;
    private Animation soundAnimation;

    /**
     * Selects one of the three presentations described below; both mode branches of onCreateView
     * set it to 1.
     */
    private int stage = 0;

    /**
     * Set on the first 50/50 tap and checked before anything else, so repeated taps neither charge
     * coins again nor restart the count.
     */
    private boolean help50Used = false;

    // Etapa 1. Imagen = si, Sonido = si
    // Etapa 2. Imagen = si, Sonido = no
    // Etapa 3. Imagen = no, Sonido = si

    final char alphabet[] = {'A', 'B', 'C', 'D', 'E',
            'F', 'G', 'H', 'I', 'J',
            'K', 'L', 'M', 'N', 'O',
            'P', 'Q', 'R', 'S', 'T',
            'U', 'V', 'W', 'X', 'Y',
            'Z'};
    final int alphabetSize = 26;

    /**
     * One entry per letter button: 0 means free, 1 means placed on the board. Cleared for each new
     * word, and an entry goes back to 0 when a slot returns that letter.
     */
    private int[] usedLetters = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Word numbers 1 to num in random order, filled in onCreateView outside exam mode; the host's
     * wordSoundIds list is loaded in the same order.
     */
    ArrayList<Integer> shuffledOrder = new ArrayList<>();

    /**
     * False between onPause and onResume; the delayed next-word step checks it before touching any
     * view.
     */
    private boolean active = true;
    /**
     * Set to 1 when the delayed next-word step finds the fragment paused; onResume then runs
     * resetRound, which sets it back to 0.
     */
    private int pendingAction = 0;

    // Ocultar animación de cargar
    private void hideLoading() {
        // Clearing the animation stops the rotation as well as hiding the spinner.
        loadingCircle.setVisibility(View.INVISIBLE);
        loadingCircle.clearAnimation();
    }

    // Mostrar animación de cargar
    private void showLoading() {
        // Shown after each result that leads on to another word or to the host's next step.
        loadingCircle.setVisibility(View.VISIBLE);
        loadingCircle.startAnimation(loadingAnimation);
    }

    // Procesar acción pendiente al reanudar
    private void resetRound() {
        // Runs from the 1500 ms delay in onWordCompleted or from onResume; clearing pendingAction
        // first keeps a later onResume from running it a second time. resetTileStyles acts on the
        // solved word's board before advanceRound builds a new one.
        hideLoading();
        pendingAction = 0;
        puzzle.resetTileStyles();
        advanceRound();
    }


    public PictureWordFragment() {
    }


    // Cambiar la posición y el tamaño de los botones
    public void layoutOptionButtons() {
        // Tamaño de texto: huecos elegidos (0.023) y botones de letras (0.040)
        displayMetrics = new DisplayMetrics();
        // Measures the screen each time a word loads. Slot width is 9% of screen width; the height
        // budget is 80% of 30% of the layout height stored as altura_ll_principal, or of the
        // display height when it is missing. If two widths exceed the budget, slots get half the
        // budget as height, otherwise they are square. Example: width 1080 and height 1800 give 97
        // wide with a budget of 432, so 97 by 97; a stored height of 300 gives a budget of 72, so
        // 97 by 36.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        double heightScreen = preferences.getInt("altura_ll_principal", displayMetrics.heightPixels);
        double widthScreen = displayMetrics.widthPixels;

        int optionsWidth = (int) (widthScreen * 0.9 / 10.0);
        double optionsHeight = 0.8 * (int) (heightScreen * 0.3);

        ViewGroup.MarginLayoutParams MLP;

        if (2 * optionsWidth > optionsHeight) {
            MLP = new LinearLayout.LayoutParams(optionsWidth, (int) (optionsHeight / 2.0));
            MLP.setMargins(2, 0, 0, 0);
        } else {
            MLP = new LinearLayout.LayoutParams(optionsWidth, optionsWidth);
            MLP.setMargins(2, 0, 0, 0);
        }

        optionButton1 = (Button) rootView.findViewById(R.id.button_elegido_1);
        optionButton1.setTypeface(typeface);
        // Each slot starts empty and enabled, and all sixteen share one layout params object, so
        // they always end up the same size.
        optionButton1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
        optionButton1.setText("");
        optionButton1.setEnabled(true);
        // Rebinding on every word is harmless: setOnClickListener replaces the previous listener
        // instead of adding one.
        bindOptionButton(optionButton1, 0);
        optionButton1.setLayoutParams(MLP);

        optionButton2 = (Button) rootView.findViewById(R.id.button_elegido_2);
        optionButton2.setTypeface(typeface);
        optionButton2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
        optionButton2.setText("");
        optionButton2.setEnabled(true);
        bindOptionButton(optionButton2, 1);
        optionButton2.setLayoutParams(MLP);

        optionButton3 = (Button) rootView.findViewById(R.id.button_elegido_3);
        optionButton3.setTypeface(typeface);
        optionButton3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
        optionButton3.setText("");
        optionButton3.setEnabled(true);
        bindOptionButton(optionButton3, 2);
        optionButton3.setLayoutParams(MLP);

        optionButton4 = (Button) rootView.findViewById(R.id.button_elegido_4);
        optionButton4.setTypeface(typeface);
        optionButton4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
        optionButton4.setText("");
        optionButton4.setEnabled(true);
        bindOptionButton(optionButton4, 3);
        optionButton4.setLayoutParams(MLP);

        optionButton5 = (Button) rootView.findViewById(R.id.button_elegido_5);
        optionButton5.setTypeface(typeface);
        optionButton5.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
        optionButton5.setText("");
        optionButton5.setEnabled(true);
        bindOptionButton(optionButton5, 4);
        optionButton5.setLayoutParams(MLP);

        optionButton6 = (Button) rootView.findViewById(R.id.button_elegido_6);
        optionButton6.setTypeface(typeface);
        optionButton6.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
        optionButton6.setText("");
        optionButton6.setEnabled(true);
        bindOptionButton(optionButton6, 5);
        optionButton6.setLayoutParams(MLP);

        optionButton7 = (Button) rootView.findViewById(R.id.button_elegido_7);
        optionButton7.setTypeface(typeface);
        optionButton7.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
        optionButton7.setText("");
        optionButton7.setEnabled(true);
        bindOptionButton(optionButton7, 6);
        optionButton7.setLayoutParams(MLP);

        optionButton8 = (Button) rootView.findViewById(R.id.button_elegido_8);
        optionButton8.setTypeface(typeface);
        optionButton8.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
        optionButton8.setText("");
        optionButton8.setEnabled(true);
        bindOptionButton(optionButton8, 7);
        optionButton8.setLayoutParams(MLP);

        optionButton9 = (Button) rootView.findViewById(R.id.button_elegido_9);
        optionButton9.setTypeface(typeface);
        optionButton9.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
        optionButton9.setText("");
        optionButton9.setEnabled(true);
        bindOptionButton(optionButton9, 8);
        optionButton9.setLayoutParams(MLP);

        optionButton10 = (Button) rootView.findViewById(R.id.button_elegido_10);
        optionButton10.setTypeface(typeface);
        optionButton10.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
        optionButton10.setText("");
        optionButton10.setEnabled(true);
        bindOptionButton(optionButton10, 9);
        optionButton10.setLayoutParams(MLP);

        optionButton11 = (Button) rootView.findViewById(R.id.button_elegido_11);
        optionButton11.setTypeface(typeface);
        optionButton11.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
        optionButton11.setText("");
        optionButton11.setEnabled(true);
        bindOptionButton(optionButton11, 10);
        optionButton11.setLayoutParams(MLP);

        optionButton12 = (Button) rootView.findViewById(R.id.button_elegido_12);
        optionButton12.setTypeface(typeface);
        optionButton12.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
        optionButton12.setText("");
        optionButton12.setEnabled(true);
        bindOptionButton(optionButton12, 11);
        optionButton12.setLayoutParams(MLP);

        optionButton13 = (Button) rootView.findViewById(R.id.button_elegido_13);
        optionButton13.setTypeface(typeface);
        optionButton13.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
        optionButton13.setText("");
        optionButton13.setEnabled(true);
        bindOptionButton(optionButton13, 12);
        optionButton13.setLayoutParams(MLP);

        optionButton14 = (Button) rootView.findViewById(R.id.button_elegido_14);
        optionButton14.setTypeface(typeface);
        optionButton14.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
        optionButton14.setText("");
        optionButton14.setEnabled(true);
        bindOptionButton(optionButton14, 13);
        optionButton14.setLayoutParams(MLP);

        optionButton15 = (Button) rootView.findViewById(R.id.button_elegido_15);
        optionButton15.setTypeface(typeface);
        optionButton15.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
        optionButton15.setText("");
        optionButton15.setEnabled(true);
        bindOptionButton(optionButton15, 14);
        optionButton15.setLayoutParams(MLP);

        optionButton16 = (Button) rootView.findViewById(R.id.button_elegido_16);
        optionButton16.setTypeface(typeface);
        optionButton16.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
        optionButton16.setText("");
        optionButton16.setEnabled(true);
        bindOptionButton(optionButton16, 15);
        optionButton16.setLayoutParams(MLP);

        // Letter buttons keep their layout size; only font and click binding are set here, and the
        // buttons are later passed to LetterGenerator.generate.
        letterButton1 = (Button) rootView.findViewById(R.id.button_letra_1);
        letterButton1.setTypeface(typeface);
        letterButton1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.040));
        bindLetterButton(letterButton1, 0);

        letterButton2 = (Button) rootView.findViewById(R.id.button_letra_2);
        letterButton2.setTypeface(typeface);
        letterButton2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.040));
        bindLetterButton(letterButton2, 1);

        letterButton3 = (Button) rootView.findViewById(R.id.button_letra_3);
        letterButton3.setTypeface(typeface);
        letterButton3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.040));
        bindLetterButton(letterButton3, 2);

        letterButton4 = (Button) rootView.findViewById(R.id.button_letra_4);
        letterButton4.setTypeface(typeface);
        letterButton4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.040));
        bindLetterButton(letterButton4, 3);

        letterButton5 = (Button) rootView.findViewById(R.id.button_letra_5);
        letterButton5.setTypeface(typeface);
        letterButton5.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.040));
        bindLetterButton(letterButton5, 4);

        letterButton6 = (Button) rootView.findViewById(R.id.button_letra_6);
        letterButton6.setTypeface(typeface);
        letterButton6.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.040));
        bindLetterButton(letterButton6, 5);

        letterButton7 = (Button) rootView.findViewById(R.id.button_letra_7);
        letterButton7.setTypeface(typeface);
        letterButton7.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.040));
        bindLetterButton(letterButton7, 6);

        letterButton8 = (Button) rootView.findViewById(R.id.button_letra_8);
        letterButton8.setTypeface(typeface);
        letterButton8.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.040));
        bindLetterButton(letterButton8, 7);

        letterButton9 = (Button) rootView.findViewById(R.id.button_letra_9);
        letterButton9.setTypeface(typeface);
        letterButton9.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.040));
        bindLetterButton(letterButton9, 8);

        letterButton10 = (Button) rootView.findViewById(R.id.button_letra_10);
        letterButton10.setTypeface(typeface);
        letterButton10.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.040));
        bindLetterButton(letterButton10, 9);
    }


    // Asignar listeners a botones de letras elegidas
    public void bindOptionButton(final Button button, final int index) {
        // A slot tap asks the board to give its letter back. The board answers with the index of
        // the letter button to free, or -1, and only a real index clears that entry of
        // usedLetters.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Devolver letra
                Log.e("ObtenerFoto", "liberando " + index);
                int update = puzzle.returnLetter(index);
                Log.e("ObtenerFoto", "liberado = " + update);
                if (update != -1) {
                    usedLetters[update] = 0;
                }

            }
        });
    }


    // Asignar listeners a botones de letras
    public void bindLetterButton(final Button button, final int index) {
        // A tap on a free letter asks the board to place it. The code reads -1 from addLetter as
        // not placed and any other value as a position; when that position equals getSlotCount the
        // last slot has just been filled, and only then is the answer checked.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // usedLetters is indexed by letter button, not by board slot: 0 means the letter
                // is still free and 1 means it is placed.
                if (usedLetters[index] == 0) { //Si no usado...
                    int position = puzzle.addLetter(button, index);
                    if (position != -1) {
                        usedLetters[index] = 1;
                    }
                    // Si acabo de rellenar última celda...
                    if (position == puzzle.getSlotCount()) {
                        // With the board full, a match with word goes to onWordCompleted; any
                        // other text is a wrong answer that freezes input and marks the letters.
                        if (isAnswerComplete()) {
                            onWordCompleted();
                        } else {
                            // Bloquear botones
                            disableButtons();

                            // Marcar letras incorrectas
                            puzzle.markIncorrect();

                        /*
                        Если это пробное задание, то...
                        */
                            if (examMode) {


                                // Sonido de fallo
                                if (getArguments().getBoolean("trofeo"))
                                    ((Exam_trophy) getActivity()).playWrongSound();
                                else
                                    ((Exam) getActivity()).playNoSound();

                                // Waits 500 ms so the wrong sound and the marks are seen first,
                                // then shows the word in green, shows the spinner and tells the
                                // host, which takes over from here.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Mostrar palabra
                                        correctText.setText(word);
                                        correctText.setBackgroundResource(R.drawable.shape_green_correct);
                                        correctText.setVisibility(View.VISIBLE);


                                        // In stage 3 the picture was hidden behind a question
                                        // mark; it is restored so the answer is shown with its
                                        // image.
                                        if (stage == 3) {
                                            photoView.setImageResource(getResources().getIdentifier("@drawable/" + category + wordNumber, "drawable", getActivity().getApplicationContext().getPackageName()));
                                        }

                                        showLoading();

                                        // Llamar listener
                                        listener.onWrongAnswer(true);

                                    }
                                }, 500);


                            } else {

                                // Practice mode reports the error at once and lets the player
                                // retry. After 500 ms the marks are cleared and the controls work
                                // again; usedLetters is not touched, so placed letters stay marked
                                // as used until their slots are tapped.
                                listener.onWrongAnswer(true);
                                ((Minigames) (getActivity())).playWrongSound();


                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Quitar marcas de las letras
                                        puzzle.clearHighlights();

                                        // Reactivar
                                        enableButtons();


                                    }
                                }, 500);

                            }
                        }

                    }


                }
            }
        });
    }


    /**
     * Order matters here: preferences, arguments, speaker and image views, screenScale, typeface,
     * correctText and the two hint icons must all exist before loadNextWord, which uses each of
     * them. The 50/50 views are looked up after it because only their own listeners and the exam
     * branch below use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.minigame_5_fragment, container, false);

        preferences = getActivity().getSharedPreferences("MisPreferencias", android.content.Context.MODE_PRIVATE);

        category = getArguments().getString("type");
        wordCount = getArguments().getInt("num");
        examMode = getArguments().getBoolean("exam");

        shape = preferences.getString("shape", "");

        // Exam mode works on one given word, so goal is 1 and nothing is shuffled or loaded here;
        // exam sounds are played through the Exam or Exam_trophy host.
        if (examMode) {
            goal = 1;
            stage = 1;
            roundIndex = 0;


            examWordIndex = getArguments().getInt("num_word");
            diamondMode = getArguments().getBoolean("diamond");

        } else {
            goal = getArguments().getInt("goal");
            stage = 1;
            roundIndex = 0;

            // Builds the list 1..num and then shuffles it; with num 4 the result could be [3, 1,
            // 4, 2], which is the order the words are asked in.
            for (int i = 1; i < wordCount + 1; i++) {
                shuffledOrder.add(i);
            }

            Collections.shuffle(shuffledOrder);

            // Загрузить звуки для игры
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // API 21 and above build the pool with speech and game attributes, and older
                // versions use the legacy constructor; both allow five streams at once. The pool
                // is stored on the host, so in practice mode the host must be a Minigames or the
                // cast throws.
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .build();
                ((Minigames) (getActivity())).soundPool = new SoundPool.Builder()
                        .setMaxStreams(5)
                        .setAudioAttributes(audioAttributes)
                        .build();
            } else {
                ((Minigames) (getActivity())).soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            }

            ((Minigames) (getActivity())).sndCoin = ((Minigames) (getActivity())).soundPool.load(getActivity(), R.raw.sound_coin, 0);

            ((Minigames) (getActivity())).sndWrong = ((Minigames) (getActivity())).soundPool.load(getActivity(), R.raw.no_no, 0);

            // Sounds are loaded in shuffled order. The sound for wordNumber therefore sits at
            // shuffledOrder.indexOf(wordNumber) in wordSoundIds, and every play call looks it up that
            // way.
            for (int i = 0; i < wordCount; i++) {
                ((Minigames) (getActivity())).wordSoundIds.add(((Minigames) (getActivity())).soundPool.load(getActivity(), getResources().getIdentifier("@raw/" + category + String.valueOf(shuffledOrder.get(i)), "raw", getActivity().getApplicationContext().getPackageName()), 0));
            }

            ((Minigames) (getActivity())).sndWellDone = ((Minigames) (getActivity())).soundPool.load(getActivity(), R.raw.well_done, 0);

            ((Minigames) (getActivity())).sndStar = ((Minigames) (getActivity())).soundPool.load(getActivity(), R.raw.star_sound, 0);

            // Por donde iremos el juego
            wordIndex = 0;

        }


        soundAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.animation_sound);

        vibrateAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.vibrate3);

        /* КНОПКА "ДИНАМИК" */
        soundButton = (ImageView) rootView.findViewById(R.id.sound);

        // Слушатель анимации для кнопки "Динамик"
        soundAnimation.setAnimationListener(new Animation.AnimationListener() {
            // While the speaker animation runs, the speaker and the image are both disabled, so a
            // second tap cannot replay the word until the animation ends.
            @Override
            public void onAnimationEnd(Animation animation) {
                soundButton.setEnabled(true);
                // Разблокировать изображение слова
                photoView.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                soundButton.setEnabled(false);
                // Блокировать изображение слова
                photoView.setEnabled(false);
            }
        });

        // Слушатель анимации вибрации
        vibrateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Same locking as the speaker animation, applied for the shake animation.
                soundButton.setEnabled(true);
                photoView.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                soundButton.setEnabled(false);
                photoView.setEnabled(false);
            }
        });


        // Слушатель кнопки "Динамик"
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Воспроизвести анимацию для кнопки
                soundButton.startAnimation(soundAnimation);

                // Воспроизвести звук
                if (examMode) {

                    // Three sound paths: trophy exams ask Exam_trophy for the sound at
                    // posicion_array, other exams ask Exam for wordNumber, and practice plays the
                    // preloaded sound from the host's pool.
                    if (getArguments().getBoolean("trofeo"))
                        ((Exam_trophy) getActivity()).playNumberSound(getArguments().getInt("posicion_array"));
                    else

                        ((Exam) (getActivity())).playWordSound(wordNumber);

                } else
                    ((Minigames) (getActivity())).soundPool.play(((Minigames) (getActivity())).wordSoundIds.get(shuffledOrder.indexOf(wordNumber)), 1, 1, 1, 0, 1);

            }
        });


        /* ИЗОБРАЖЕНИЕ СЛОВА */
        photoView = (ImageView) rootView.findViewById(R.id.viewFotoRecibida);

        // Tapping the image behaves like the speaker: same animation and same choice of sound.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Воспроизвести анимацию для кнопки
                soundButton.startAnimation(soundAnimation);

                // Воспроизвести звук
                if (examMode) {

                    if (getArguments().getBoolean("trofeo"))
                        ((Exam_trophy) getActivity()).playNumberSound(getArguments().getInt("posicion_array"));

                    else

                        ((Exam) (getActivity())).playWordSound(wordNumber);

                } else
                    ((Minigames) (getActivity())).soundPool.play(((Minigames) (getActivity())).wordSoundIds.get(shuffledOrder.indexOf(wordNumber)), 1, 1, 1, 0, 1);

            }
        });

        /* ОБОРАМЛЕНИЕ ИЗОБРАЖЕНИЯ СЛОВА */
        photoLayout = (LinearLayout) rootView.findViewById(R.id.ll_viewFotoRecibida);

        // The frame drawable is found by name with the shape preference as suffix, so each shape
        // value needs its own shape_square_grey_small drawable.
        photoLayout.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey_small" + shape, "drawable", getActivity().getApplicationContext().getPackageName()));

        screenScale = ScreenMetrics.getDiagonalPixels(getActivity());

        // Загрузить шрифт для приложения
        if (preferences.getInt("tipografia", 0) == 0) { // шрифт Quicksand
            typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/quicksand.otf");
        } else { // шрифт ProximaNova
            typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proxima_nova_regular.otf");
        }

        // "Правильный" текст (ранее скрыт) - для показа подсказки
        correctText = (TextView) rootView.findViewById(R.id.tv_option_correct);
        correctText.setVisibility(View.INVISIBLE);
        correctText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
        correctText.setTypeface(typeface);
        correctText.setVisibility(View.INVISIBLE);

        // Animación de cargando
        loadingCircle = (ImageView) rootView.findViewById(R.id.loading_circle);
        loadingCircle.setVisibility(View.INVISIBLE);

        loadingAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.rotate_loading_minigames);


        // Botón de pista
        helpIcon = (ImageView) rootView.findViewById(R.id.icon_help_minigame);
        // Empty variant of the help icon; both are shown for practice words and removed when the
        // 50/50 hint is offered.
        emptyHelpIcon = (ImageView) rootView.findViewById(R.id.icon_help_minigame_vacio);


        // Загрузить первое слово
        loadNextWord();


        /* HELP X2 */
        help50Icon = (ImageView) rootView.findViewById(R.id.icon_help_50);

        // Анимация подсказки
        help50Animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.in_out_help50);

        // When the 50/50 animation ends, the coin price is hidden and the icon switches to its "2"
        // variant for trophy or exam, which shows the hint as spent.
        help50Animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                coinHelpIcon.setVisibility(View.INVISIBLE);
                coinHelpText.setVisibility(View.INVISIBLE);

                // Сделать значок подсказки неактивным
                if (getArguments().containsKey("type_trophy")) {
                    String typeOfTrophy = getArguments().getString("type_trophy");
                    help50Icon.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_" + typeOfTrophy + "2", "drawable", getActivity().getApplicationContext().getPackageName()));

                } else if (examMode) {
                    if (diamondMode) {
                        help50Icon.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_diamond2", "drawable", getActivity().getApplicationContext().getPackageName()));
                    } else {
                        help50Icon.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_exam2", "drawable", getActivity().getApplicationContext().getPackageName()));
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });

        // Монета для подсказки
        coinHelpIcon = (ImageView) rootView.findViewById(R.id.iv_coin_help);

        coinHelpText = (TextView) rootView.findViewById(R.id.tv_coin_help);
        coinHelpText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/comic_bold.ttf"));
        coinHelpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.014));
        // Price label starting at 5; during the spend the timer below rewrites it on each tick.
        coinHelpText.setText(String.valueOf(5));

        help50Icon.setVisibility(View.INVISIBLE);

        coinHelpIcon.setVisibility(View.INVISIBLE);
        coinHelpText.setVisibility(View.INVISIBLE);

        // Кнопка подсказки 50/50 неактивна по умолчанию
        help50Icon.setEnabled(false);


        // Для экзамена есть шанс на использование подсказок X2 (если коинов больше 4)
        if (examMode == true) {
            // More than 4 coins, so at least 5, are needed to offer the hint; with fewer, the icon
            // stays hidden and disabled as set just above.
            if (preferences.getInt("num_monedas", 0) > 4) {
                help50Icon.setVisibility(View.VISIBLE);
                coinHelpIcon.setVisibility(View.VISIBLE);
                coinHelpText.setVisibility(View.VISIBLE);

                // Сделать значок подсказки активным
                help50Icon.setEnabled(true);


                // Записать соответствующий значок в зависимости от трофея или алмазов
                if (getArguments().containsKey("type_trophy")) {
                    String typeOfTrophy = getArguments().getString("type_trophy");
                    help50Icon.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_" + typeOfTrophy, "drawable", getActivity().getApplicationContext().getPackageName()));

                } else if (examMode) {
                    if (diamondMode) {
                        help50Icon.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_diamond", "drawable", getActivity().getApplicationContext().getPackageName()));
                    } else {
                        help50Icon.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_exam", "drawable", getActivity().getApplicationContext().getPackageName()));
                    }
                }


                // When the paid hint is offered, the free letter-hint icons are removed from the
                // layout entirely.
                helpIcon.setVisibility(View.GONE);
                emptyHelpIcon.setVisibility(View.GONE);
            }
        }


        help50Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!help50Used) {

                    help50Used = true;

                    // The host is charged under the key minigame5 before any animation, so the
                    // cost applies even if the fragment leaves before the count finishes.
                    listener.spendHelpCoins("minigame5");

                    final CountDownTimer timer = new CountDownTimer(750, 10) {


                        public void onTick(long millisUntilFinished) {
                            //обратный отсчет
                            if (getActivity() != null) {
                                // Integer division makes the label 5 - remaining/150: with 749 ms
                                // left it shows 1, with 300 ms it shows 3, and below 150 ms it
                                // reaches 5. The getActivity check skips ticks once the fragment
                                // has left its activity.
                                coinHelpText.setText(String.valueOf(5 - millisUntilFinished / 150));

                            }

                        }

                        public void onFinish() {
                            if (getActivity() != null) {

                                // Воспроизвести анимацию
                                help50Icon.startAnimation(help50Animation);


                                // Определить случайное слово длиной из слова
                                ArrayList<Integer> randomValues = new ArrayList<>();


                                // Even positions get 0 and odd positions 1, so half the positions
                                // rounded up are shown: a 5-letter word gives three 0s and two 1s,
                                // and after shuffling three letters show and two become
                                // underscores.
                                for (int i = 0; i < word.length(); i++) {
                                    if (i % 2 == 0)
                                        randomValues.add(0);
                                    else randomValues.add(1);
                                }


                                Collections.shuffle(randomValues);


                                String newWord = "";

                                // Each position adds two spaces and then either its letter or "_",
                                // so "CANE" with the mask [0, 1, 1, 0] reads "  C  _  _  E". A
                                // space in the word counts as a position too.
                                for (int i = 0; i < word.length(); i++) {
                                    if (randomValues.get(i) == 0) {
                                        newWord = newWord + "  " + word.charAt(i);
                                    } else newWord = newWord + "  " + "_";
                                }


                                correctText.setText(newWord);
                                correctText.setVisibility(View.VISIBLE);


                            }

                        }
                    };


                    // The timer starts 300 ms after the tap, paused or not. The checks here and in
                    // the timer callbacks only skip a fragment that has left its screen.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Запустить таймер
                            if (getActivity() != null) {
                                // The icon and label colour change as the count begins; onFinish
                                // then starts help50Animation and writes the masked word.
                                timer.start();


                                coinHelpIcon.setImageResource(R.drawable.icon_help_coin);
                                coinHelpText.setTextColor(getResources().getColor(R.color.black_grey));

                            }


                        }
                    }, 300);


                }


            }
        });


        return rootView;
    }


    // Загрузить следующее слово
    public void loadNextWord() {


        // Deseleccionar todas las casillas
        for (int i = 0; i < usedLetters.length; i++) {
            // All letters are freed before the new board is built, because usedLetters is indexed
            // by letter button and the buttons are filled again for the new word.
            usedLetters[i] = 0;
        }

        if (examMode) {
            // Exam mode reads examWordIndex, so every call here loads the same word.
            wordNumber = examWordIndex;
        } else { // Load next random word

            // Steps through shuffledOrder and wraps after the last word. Example: num 3 and order
            // [2, 3, 1] give words 2, 3 and 1; the next call makes wordIndex 4, which becomes 1,
            // so word 2 comes again.
            wordIndex++;

            // Если дошли до "клинического предела",
            // то начинаем с самого начала
            if (wordIndex > wordCount) wordIndex = 1;

            // Нужное нам слово
            wordNumber = shuffledOrder.get(wordIndex - 1);


        }


        // The text is the string resource named category plus wordNumber; the image and the sound
        // use the same name under drawable and raw.
        word = getResources().getString(getResources().getIdentifier("@string/" + category + wordNumber, "string", getActivity().getApplicationContext().getPackageName()));


        // Preparar la ayuda (excepto en modo examen)
        setupLetterHint();


        // oneWord is true when the first and last space are at the same index, which means no
        // space (both -1) or exactly one. Words over 10 characters or with two or more spaces take
        // the skip branch below.
        int indexOfFirstSpace = word.indexOf(" ");
        int indexOfLastSpace = word.lastIndexOf(" ");
        boolean oneWord = (indexOfFirstSpace == indexOfLastSpace);

        if (word.length() <= 10 && oneWord) {

            // Mostrar imagen de la palabra
            photoView.setImageResource(getResources().getIdentifier("@drawable/" + category + wordNumber, "drawable", getActivity().getApplicationContext().getPackageName()));


            // Leer palabra al abrir pregunta
            if (stage == 1) {


                // Stage 1 plays the word 750 ms after it loads; each branch checks getActivity
                // again because the fragment may have left its activity by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Воспроизвести анимацию для кнопки
                        soundButton.startAnimation(soundAnimation);

                        // Воспроизвести звук
                        if (examMode) {
                            if (getArguments().getBoolean("trofeo")) {
                                if (getActivity() != null)

                                    ((Exam_trophy) (getActivity())).playNumberSound(getArguments().getInt("posicion_array"));
                            } else {
                                if (getActivity() != null)
                                    ((Exam) (getActivity())).playWordSound(wordNumber);
                            }

                        } else {
                            if (getActivity() != null)
                                ((Minigames) (getActivity())).soundPool.play(((Minigames) (getActivity())).wordSoundIds.get(shuffledOrder.indexOf(wordNumber)), 1, 1, 1, 0, 1);
                        }


                    }
                }, 750);


                // Fondo del botón de sonido según trofeo o modo
                if (getArguments().containsKey("type_trophy")) {

                    String typeOfTrophy = getArguments().getString("type_trophy");
                    // Trophy exams pick the speaker background by trophy name, other exams pick
                    // diamond or yellow with a matching icon colour, and practice uses red.
                    soundButton.setBackgroundResource(getResources().getIdentifier("@drawable/shape_circle_withshadow_" + typeOfTrophy, "drawable", getActivity().getApplicationContext().getPackageName()));


                } else if (examMode) {
                    if (diamondMode) {
                        soundButton.setBackgroundResource(R.drawable.shape_circle_withshadow_diamond);
                        soundButton.setImageResource(R.drawable.sound_icon_white);
                    } else {
                        soundButton.setBackgroundResource(R.drawable.shape_circle_withshadow_yellow);
                        soundButton.setImageResource(R.drawable.sound_icon_black);
                    }

                } else {
                    soundButton.setBackgroundResource(R.drawable.shape_circle_withshadow_red);
                }


                // Разблокировать кнопку "Динамик"
                soundButton.setEnabled(true);
                photoView.setEnabled(true);
            }


            // Evitar sonido al abrir pregunta
            if (stage == 2) {
                // Stage 2 greys out and disables the speaker and the image, so the word is not
                // heard before a correct answer plays it.
                soundButton.setBackgroundResource(R.drawable.shape_circle_grey);


                // Блокировать кнопку "Динамик"
                soundButton.setEnabled(false);
                // Блокировать изображение слова
                photoView.setEnabled(false);
            }


            // No mostrar imagen al abrir pregunta
            if (stage == 3) {


                // Leer palabra al abrir pregunta
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Воспроизвести анимацию для кнопки
                        soundButton.startAnimation(soundAnimation);

                        // Воспроизвести звук
                        if (examMode) {
                            if (getArguments().getBoolean("trofeo")) {
                                if (getActivity() != null)

                                    ((Exam_trophy) (getActivity())).playNumberSound(getArguments().getInt("posicion_array"));
                            } else {
                                if (getActivity() != null)
                                    ((Exam) (getActivity())).playWordSound(wordNumber);
                            }

                        } else {
                            if (getActivity() != null)
                                ((Minigames) (getActivity())).soundPool.play(((Minigames) (getActivity())).wordSoundIds.get(shuffledOrder.indexOf(wordNumber)), 1, 1, 1, 0, 1);
                        }


                    }
                }, 500);


                // Fondo del botón de sonido según trofeo o modo
                if (getArguments().containsKey("type_trophy")) {

                    String typeOfTrophy = getArguments().getString("type_trophy");
                    soundButton.setBackgroundResource(getResources().getIdentifier("@drawable/shape_circle_withshadow_" + typeOfTrophy, "drawable", getActivity().getApplicationContext().getPackageName()));
                    // Stage 3 shows a question mark in place of the picture in every branch; the
                    // real image is set again by a correct answer or, in exams, after a wrong one.
                    photoView.setImageResource(R.drawable.interrogante_grey);


                } else if (examMode) {
                    if (diamondMode) {
                        soundButton.setBackgroundResource(R.drawable.shape_circle_withshadow_diamond);
                        soundButton.setImageResource(R.drawable.sound_icon_white);
                    } else {
                        soundButton.setBackgroundResource(R.drawable.shape_circle_withshadow_yellow);
                        soundButton.setImageResource(R.drawable.sound_icon_black);
                    }
                    photoView.setImageResource(R.drawable.interrogante_grey);


                } else {
                    soundButton.setBackgroundResource(R.drawable.shape_circle_withshadow_red);
                    photoView.setImageResource(R.drawable.interrogante_grey);


                }


                // Разблокировать кнопку "Динамик"
                soundButton.setEnabled(true);
                // Разблокировать изображение слова
                photoView.setEnabled(true);
            }


            // Определить размеры кнопок выбора букв
            layoutOptionButtons();


            // Fill the next round letters
            fillLetterSlots();


        } else {
            // Пропустить это слово
            Log.e("Palabra muy larga", "Palabra: " + word);
            // In practice mode a skipped word does not raise roundIndex, so advanceRound simply
            // loads another word in its place.
            advanceRound();

        }


    }


    // Прогрессируем по игре
    public void advanceRound() {

        // Если дошли до нужного "рубежа"
        if (roundIndex > goal - 1) {
            // Только если это не пробный режим
            if (!examMode) {
                // rewardCoins runs at 500 ms and finishGame at 2500 ms, paused or not; the host
                // leaves its coin count-up and popup to onResume while paused.
                new Handler().postDelayed(new Runnable() {
                    // roundIndex > goal - 1 is the same as roundIndex >= goal, so with goal 5 the
                    // fifth solved word ends the game. Exam mode does nothing on this path.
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
            }


        } else {
            // Следующее слово
            loadNextWord();
        }
    }


    @Override
    public void onPause() {
        // Marking the fragment inactive makes the delayed next-word step leave its work to
        // onResume; the spinner's animation is stopped as well.
        super.onPause();
        // Ocultar loading
        loadingCircle.clearAnimation();

        // Marcar como inactivo
        active = false;

    }

    @Override
    public void onResume() {
        super.onResume();

        // Marcar como activo
        active = true;

        // Si había proceso de carga pendiente...
        if (pendingAction == 1) {
            // A next-word step that fired while the fragment was paused runs now.
            resetRound();
        }

    }


    // Configurar ayuda de pista por letra empezando por 1ª
    public void setupLetterHint() {
        // Si es modo examen se usa ayuda 50/50
        if (!examMode) {


            // Separar por letras la palabra para mostrarla
            wordChars = new char[word.length()];
            // Runs for every word; outside exam mode it resets the hint to nothing shown, shows
            // both help icons and binds the help tap again for the new word.
            for (int i = 0; i < word.length(); i++) {
                wordChars[i] = word.charAt(i);
            }

            // Посмотреть, сколько букв уже открыто
            answerPosition = 0;

            // Заготовить новое слово
            hintText = "";

            // Limpiar texto correcto
            correctText.setText("");
            correctText.setVisibility(View.VISIBLE);

            // Mostrar ayuda
            helpIcon.setVisibility(View.VISIBLE);
            emptyHelpIcon.setVisibility(View.VISIBLE);

            // Слушатель кнопки "Помощь"
            helpIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap shows one more character followed by a space, so "CANE" reads "C ",
                    // then "C A ", and taps after the whole word is shown change nothing.
                    if (answerPosition < word.length()) {
                        // Теперь сформировать новое слово
                        hintText = hintText + wordChars[answerPosition] + " ";

                        correctText.setText(hintText);

                        answerPosition++;

                    }


                }
            });
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement GameCallback; otherwise a ClassCastException naming the host
            // stops the attach.
            listener = (GameCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentListener");
        }
    }


    public boolean isAnswerComplete() {
        // Exact, case-sensitive comparison of the whole word, spaces included, with the board's
        // text; any difference in case or spacing counts as wrong.
        if (word.equals(puzzle.getAnswerText())) {
            return true;
        } else {
            return false;
        }


    }


    // Блокировать кнопки выбора букв
    public void disableButtons() {
        // Stops slot taps while a result is shown, so no letter can be taken back; the speaker and
        // the image are disabled too, and in exams the 50/50 icon as well.
        optionButton1.setClickable(false);
        optionButton2.setClickable(false);
        optionButton3.setClickable(false);
        optionButton4.setClickable(false);
        optionButton5.setClickable(false);
        optionButton6.setClickable(false);
        optionButton7.setClickable(false);
        optionButton8.setClickable(false);
        optionButton9.setClickable(false);
        optionButton10.setClickable(false);
        optionButton11.setClickable(false);
        optionButton12.setClickable(false);
        optionButton13.setClickable(false);
        optionButton14.setClickable(false);
        optionButton15.setClickable(false);
        optionButton16.setClickable(false);

        // Блокировать кнопку "Динамик"
        soundButton.setEnabled(false);
        // Блокировать изображение слова
        photoView.setEnabled(false);

        // En exámen se limita el uso a 1 ayuda por pregunta
        if (examMode) {
            // Блокировать кнопку "Помощь"
            help50Icon.setEnabled(false);

        }

    }


    // Заполнить слоты соответствующим словом
    public void fillLetterSlots() {
        // Puede ser necesario filtrar palabra con espacios
        String wordNoSpaces = "";
        // Builds the word without spaces for the letter generator; the board still receives the
        // full word.
        if (word.contains(" ")) {
            char[] wordChars = word.toCharArray();
            for (int i = 0; i < word.length(); i++) {
                if (wordChars[i] != ' ') wordNoSpaces = wordNoSpaces + wordChars[i];
            }
        } else wordNoSpaces = word;

        LetterGenerator generator;
        // A new generator and a new board are made for each word, styled by trophy name, by the
        // diamond flag, or plainly; only diamond exams pass true as the generator's second
        // argument.
        if (getArguments().containsKey("type_trophy")) {
            String typeOfTrophy = getArguments().getString("type_trophy");
            generator = new LetterGenerator(examMode, false, getActivity().getApplicationContext(), typeOfTrophy, shape);
            puzzle = new AnswerBoard(examMode, getActivity().getApplicationContext(), typeOfTrophy, shape);


        } else if (examMode) {
            if (diamondMode) {
                generator = new LetterGenerator(examMode, true, getActivity().getApplicationContext(), "", shape);
                puzzle = new AnswerBoard(examMode, getActivity().getApplicationContext(), "", shape);
            } else {
                generator = new LetterGenerator(examMode, false, getActivity().getApplicationContext(), "", shape);
                puzzle = new AnswerBoard(examMode, getActivity().getApplicationContext(), "", shape);
            }

        } else {
            generator = new LetterGenerator(examMode, false, getActivity().getApplicationContext(), "", shape);
            puzzle = new AnswerBoard(examMode, getActivity().getApplicationContext(), "", shape);
        }

        // generate receives the ten letter buttons and returns an array; when it is longer than
        // 10, the entries from index 10 up to the spaceless word length minus one have no button
        // and are revealed on the board below.
        char[] optionLetters = generator.generate(wordNoSpaces, letterButton1, letterButton2, letterButton3, letterButton4, letterButton5, letterButton6, letterButton7, letterButton8, letterButton9, letterButton10);

        // The board gets the full word with its space, so board positions match indexes in word.
        puzzle.setupBoard(word, optionButton1, optionButton2, optionButton3, optionButton4, optionButton5, optionButton6, optionButton7, optionButton8, optionButton9, optionButton10, optionButton11, optionButton12, optionButton13, optionButton14, optionButton15, optionButton16);


        // Para el caso de que haya espacios
        // Si hay espacios siempre estaban ya revelados
        int spaceIndex = word.toUpperCase().indexOf(" ");
        // Only the first space is revealed; the length filter in loadNextWord already allows at
        // most one space.
        if (spaceIndex != -1) {
            puzzle.revealLetter(' ', spaceIndex);
        }


        // Marks word positions already revealed, so a repeated letter goes to a different slot
        // each time. The for loop below is the single statement governed by the length check.
        int filledLetters[] = new int[word.length()];
        // Revelar las letras que no caben en los 10 botones
        if (optionLetters.length > 10)


            for (int i = 11; i <= wordNoSpaces.length(); i++) {
                Log.e(null, "palabra = " + word + ". Buscando [" + optionLetters[i - 1] + "]");
                // Positions are searched in the upper-cased full word, space included, so they
                // match the board positions.
                int position = word.toUpperCase().indexOf("" + optionLetters[i - 1]);

                // Comprobar espacios ocultos con la misma letra
                if (filledLetters[position] != 0) {
                    // If the first match is taken, the search restarts one past it until it
                    // reaches a free match. Example: with A at positions 0 and 2 and 0 already
                    // filled, the position moves to 1 and indexOf then finds 2.
                    while (filledLetters[position] == 1) {
                        position++;
                        position = word.toUpperCase().indexOf("" + optionLetters[i - 1], position);
                    }
                    // Anotar que está rellena
                    filledLetters[position] = 1;
                    Log.e("obtenerFoto", "Poniendo letra: " + optionLetters[i - 1] + " en hueco " + position);
                    puzzle.revealLetter(optionLetters[i - 1], position);
                } else {
                    // Marcar con un 1 que la letra del hueco ha sido rellenada
                    filledLetters[position] = 1;
                    Log.e("obtenerFoto", "Poniendo letra: " + optionLetters[i - 1] + " en hueco " + position);
                    puzzle.revealLetter(optionLetters[i - 1], position);
                }
            }
    }


    /**
     * Undoes disableButtons after a practice mistake; in exams it also enables the 50/50 icon
     * again, and help50Used still blocks a second use.
     */
    public void enableButtons() {
        optionButton1.setClickable(true);
        optionButton2.setClickable(true);
        optionButton3.setClickable(true);
        optionButton4.setClickable(true);
        optionButton5.setClickable(true);
        optionButton6.setClickable(true);
        optionButton7.setClickable(true);
        optionButton8.setClickable(true);
        optionButton9.setClickable(true);
        optionButton10.setClickable(true);
        optionButton11.setClickable(true);
        optionButton12.setClickable(true);
        optionButton13.setClickable(true);
        optionButton14.setClickable(true);
        optionButton15.setClickable(true);
        optionButton16.setClickable(true);


        // Разблокировать кнопку "Динамик"
        soundButton.setEnabled(true);
        // Разблокировать изображение слова
        photoView.setEnabled(true);

        // En exámen se limita el uso a 1 ayuda por pregunta
        if (examMode) {
            // Разблокировать кнопку "Помощь"
            help50Icon.setEnabled(true);

        }


    }


    /**
     * Marks the board correct and freezes input. Stage 2 then plays the sound that was held back
     * and stage 3 shows the hidden picture, so a correct answer is always confirmed by sound or
     * image.
     */
    public void onWordCompleted() {
        puzzle.markCorrect();

        // Bloquear botones
        disableButtons();


        if (stage == 2) {
            if (examMode) {

                if (getArguments().getBoolean("trofeo"))
                    ((Exam_trophy) getActivity()).playNumberSound(getArguments().getInt("posicion_array"));
                else
                    ((Exam) (getActivity())).playWordSound(wordNumber);
            } else
                ((Minigames) (getActivity())).soundPool.play(((Minigames) (getActivity())).wordSoundIds.get(shuffledOrder.indexOf(wordNumber)), 1, 1, 1, 0, 1);


        }
        if (stage == 3) {
            photoView.setImageResource(getResources().getIdentifier("@drawable/" + category + wordNumber, "drawable", getActivity().getApplicationContext().getPackageName()));


        }


        // An exam word ends at once: the spinner shows and the host gets finishGame.
        if (examMode) {

            showLoading();

            listener.finishGame(true);

        } else {

            showLoading();

            // Следующий раунд
            ++roundIndex;


            // The host receives the new count, for example 3 after the third solved word.
            listener.reportProgress(true, roundIndex);

            // Retardo antes de la siguiente palabra
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Получить следующее слово
                    pendingAction = 1;
                    // After 1500 ms the next word loads only if the fragment is active; otherwise
                    // pendingAction stays at 1 and onResume loads it.
                    if (active) {
                        resetRound();
                    }

                }
            }, 1500);

        }
    }


}
