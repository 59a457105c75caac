/*
 * Runs a pairing game on twelve tile slots: each slot shows either a picture or a word, and the
 * player pairs a picture with the word that has the same tag. onCreateView reads the arguments and
 * preferences and binds the slot views. setupGame then shuffles item ids, builds image and text
 * orders for two rounds of six pairs, and has dealTiles lay out round one. onClick keeps at most
 * one selected image and one selected text; once both are set, equal tags go to handleMatch and
 * unequal ones to showMismatch. A match schedules endTurn, which fades the pair, deals round two
 * after six matches and calls completeGame at the goal; the resumed and pendingState fields hold
 * that step back until onResume while the fragment is paused.
 */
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
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.GameCallback;
import app.core.ScreenMetrics;
import app.core.TextSizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * The host must implement GameCallback, which onAttach checks. Training mode also casts the host
 * to Minigames; exam mode casts it to Exam_trophy when the argument trofeo is true, or to Exam
 * otherwise.
 */
public class MatchingGameFragment extends Fragment implements View.OnClickListener {

    /**
     * Set to 12 in onCreateView and must match the iv0..iv11 and tv0..tv11 view ids; each deal
     * shows half of the slots as images and half as text.
     */
    private int tileCount;
    /**
     * Image tile chosen in the current turn; it is null before the first pick and after endTurn or
     * a training mismatch clears it.
     */
    private ImageView selectedImage;
    private TextView selectedText;
    /**
     * Boxed flag that is true once an image has been picked this turn; onCreateView sets it to
     * false before any click, so unboxing in onClick never sees null.
     */
    private Boolean firstImageSelected;
    private Boolean firstTextSelected;
    /**
     * Index i holds the view with id "iv" + i, and textViews index i holds "tv" + i, so both lists
     * line up slot by slot.
     */
    private ArrayList<ImageView> imageViews;
    private ArrayList<TextView> textViews;
    private Animation wrongAnimation;
    private SharedPreferences preferences;
    /**
     * Number of matches that ends the game: 6 in exam mode, or the "goal" argument otherwise.
     */
    private int goal;
    /**
     * Counts matches across both rounds and is never reset, so endTurn compares it to tileCount/2
     * for the round change and to goal for the end.
     */
    private int matchCount;
    /**
     * When true, dealt tiles show question marks and reveal their content only while selected;
     * onCreateView sets it to false.
     */
    private boolean hidden;
    /**
     * Number of distinct items, from the "num" argument; setupGame shuffles ids 0..itemCount-1.
     */
    private int itemCount;
    private View rootView;
    private ImageView loadingView;
    private Animation rotateAnimation;
    /**
     * False between onPause and onResume; the match timer in handleMatch reads it to decide
     * whether endTurn may run now.
     */
    private boolean resumed = true;
    /**
     * Set to 1 when a match's 750 ms timer fires; endTurn resets it to 0, and onResume runs
     * endTurn if it is still 1.
     */
    private int pendingState = 0;
    private int imagePadding;
    private int textPadding;
    /**
     * Suffix appended to every tile background drawable name; it comes from the "shape" preference
     * and defaults to empty.
     */
    private String shape;
    private String type;
    private Typeface typeface;
    private double screenScale;
    /**
     * diamond is set only in exam mode and stays null otherwise, so every read of it sits inside
     * an examMode branch; unboxing it elsewhere would throw.
     */
    private Boolean examMode;
    private Boolean showArticles;
    private Boolean diamond;

    GameCallback listener;//objeto que implementa interfaz creada
    /**
     * Shuffled permutation of item ids 0..itemCount-1; position i also indexes the word sound
     * loaded for item shuffledIds.get(i) in setupGame.
     */
    ArrayList<Integer> shuffledIds;
    /**
     * The four order lists hold item ids (tag minus one); dealTiles consumes them with remove(0),
     * so each round's lists can be dealt only once.
     */
    ArrayList<Integer> firstImageOrder;
    ArrayList<Integer> firstTextOrder;
    ArrayList<Integer> secondImageOrder;
    ArrayList<Integer> secondTextOrder;

    //show loading icon and start rotating it
    private void showLoading(){
        // hideLoading undoes this; onPause clears the animation but leaves the view visible.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation(rotateAnimation);
    }

    //set an image tile's resource to the image matching tag
    private void showImage(ImageView visible, int tagVal){
        // Resolves the drawable by name at runtime, for example tag 5 gives type + "5"; the lookup
        // uses the application package name.
        visible.setImageResource(getResources().getIdentifier("@drawable/" + type + String.valueOf(tagVal), "drawable", getActivity().getApplicationContext().getPackageName()));
    }

    //show a question mark instead of the correct image
    private void showQuestionImage(ImageView visible){
        visible.setImageResource(getResources().getIdentifier("@drawable/interrogante_negro", "drawable", getActivity().getApplicationContext().getPackageName()));
    }

    //set a text view's text to the name matching tag
    private void showText(TextView visible, int tagVal){
        // With articles, the text becomes the "_art" string, a line break, then the word, for
        // example strings type + "3_art" and type + "3" for tag 3.
        if (showArticles){
            String word = getString(getResources().getIdentifier("@string/" + type + String.valueOf(tagVal), "string", getActivity().getApplicationContext().getPackageName()));
            visible.setText(new SpannableString(getString(getResources().getIdentifier("@string/" + type + String.valueOf(tagVal) + "_art", "string", getActivity().getApplicationContext().getPackageName()))));
            visible.append("\n" + word);
        }
        else {
            // This setText overload takes the resource id itself, so no getString call is needed
            // here.
            visible.setText(getResources().getIdentifier("@string/" + type + String.valueOf(tagVal), "string", getActivity().getApplicationContext().getPackageName()));
        }

        // Training mode and diamond exams use white text, and plain exams use black_grey; with
        // articles, the first three characters get a separate fixed color span in each case.
        if (examMode){
            if (diamond){
                visible.setTextColor(Color.WHITE);
                if(showArticles) {
                    SpannableString word = new SpannableString(visible.getText());
                    word.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    visible.setText(word);
                }
            }
            else{
                visible.setTextColor(getResources().getColor(R.color.black_grey));
                if(showArticles) {
                    SpannableString word = new SpannableString(visible.getText());
                    word.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    visible.setText(word);
                }
            }
        }
        else{
            visible.setTextColor(Color.WHITE);
            if(showArticles) {
                SpannableString word = new SpannableString(visible.getText());
                word.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                visible.setText(word);
            }
        }
        // Size is given in pixels, computed by TextSizer from the screen diagonal, the view and
        // whether the article line is present.
        visible.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizer.scaleForText(screenScale, visible,"Minigame_4_fragment", showArticles));
    }

    //show a question mark instead of the correct answer
    private void showQuestionText(TextView visible){
        // Used only when hidden is true, both at deal time and when a selected text tile is put
        // back.
        visible.setText("____?____");
    }

    //reset an image tile to unselected
    private void resetImageTile(ImageView resetTile){
        // Styles the selectedImage field rather than the parameter; every caller passes that same
        // tile. Image tiles use the grey square in every mode.
        if (examMode){
            selectedImage.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
        }
        else {
            selectedImage.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
        }
        selectedImage.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
    }

    //reset a text tile to unselected
    private void resetTextTile(TextView resetTile){
        // Also works on the selectedText field. The background follows the mode (diamond or yellow
        // in exam, orange in training), matching the look dealTiles gives unselected text.
        if (examMode){
            if(diamond){
                selectedText.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_diamond"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
            }
            else{
                selectedText.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_yellow"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
            }
        }
        else {
            selectedText.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_orange"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
        }
        selectedText.setPadding(textPadding, textPadding, textPadding, textPadding);
        // Text color returns to white in training and diamond exams; plain exams keep the color
        // showText set, since selectTextTile does not change it there.
        if (examMode){
            if(diamond){
                selectedText.setTextColor(Color.WHITE);
                if(showArticles) {
                    SpannableString word = new SpannableString(selectedText.getText());
                    word.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    selectedText.setText(word);
                }
            }
        }
        else{
            selectedText.setTextColor(Color.WHITE);
            if(showArticles) {
                SpannableString word = new SpannableString(selectedText.getText());
                word.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                selectedText.setText(word);
            }
        }
    }

    //update match count and disable chosen tiles to remove them from play
    private void handleMatch(){
        // Tiles are disabled first so no further picks can be made during the 750 ms the green
        // pair stays visible.
        showLoading();
        disableTiles();
        matchCount++;
        // Both tiles turn green; in the modes that darkened the text on selection it stays dark
        // here so it reads on green.
        selectedText.setBackgroundResource(getResources().getIdentifier("@drawable/shape_green_correct"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
        selectedText.setPadding(textPadding, textPadding, textPadding, textPadding);
        if(examMode) {
            if(diamond){
                selectedText.setTextColor(getResources().getColor(R.color.black_grey));
                if(showArticles) {
                    SpannableString word = new SpannableString(selectedText.getText());
                    word.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    selectedText.setText(word);
                }
            }
        }
        else{
            selectedText.setTextColor(getResources().getColor(R.color.black_grey));
            if(showArticles) {
                SpannableString word = new SpannableString(selectedText.getText());
                word.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                selectedText.setText(word);
            }
        }
        selectedImage.setBackgroundResource(getResources().getIdentifier("@drawable/shape_green_correct"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
        selectedImage.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
        // Exam sounds come from the host: a number sound for the "posicion_array" argument in
        // trophy exams, otherwise the word sound for the text tag. In training, tag minus one is
        // the item id, and its index in shuffledIds is where its sound sits in wordSoundIds; for
        // example, shuffledIds [4,0,2,...] and tag 1 give id 0, index 1 and wordSoundIds.get(1),
        // loaded from raw type + "1".
        if (examMode){
            if(getArguments().getBoolean("trofeo")){
                ((Exam_trophy)getActivity()).playNumberSound(getArguments().getInt("posicion_array"));
            }else {
                ((Exam)getActivity()).playWordSound((Integer) selectedText.getTag());
            }
        }
        else {
            ((Minigames) getActivity()).soundPool.play(((Minigames) getActivity()).wordSoundIds.get(shuffledIds.indexOf((int) selectedText.getTag() - 1)), 1f, 1f, 1, 0, 1);
            //RUNNING TRAINING
        }
        // Progress is reported only in training, after matchCount has been incremented, so the
        // host receives the new total.
        if(!examMode) {
                listener.reportProgress(true, matchCount);
        }
        //check match status after noticeable delay
        new Handler().postDelayed(new Runnable(){
            public void run(){
                // The flag is set before checking resumed, so a timer that fires while paused
                // leaves pendingState at 1 and onResume completes the turn.
                pendingState = 1;
                if(resumed){
                    endTurn();
                }
            }
        }, 750);
    }

    //set view to default state after turn completes
    private void endTurn(){
        // Cleared first so a later onResume does not run the same turn twice.
        pendingState = 0;
        if(examMode) {
            selectedImage.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
        }
        else {
            selectedImage.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
        }
        selectedImage.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
        if(hidden){
            showQuestionImage(selectedImage);
        }
        if (examMode) {
            if (diamond) {
                selectedText.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_diamond"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
            } else {
                selectedText.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_yellow"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
            }
        }
            else {
                selectedText.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_orange" + shape, "drawable", getActivity().getApplicationContext().getPackageName()));
            }

        selectedText.setPadding(textPadding, textPadding, textPadding, textPadding);
        if(hidden){
            showQuestionText(selectedText);
        }
        // The matched text is disabled, made unclickable and faded to 0.2 alpha; enableTiles
        // restores only enabled, so unclickable tiles stay out of play until dealTiles sets
        // clickable again.
        selectedText.setEnabled(false);
        selectedText.setClickable(false);
        selectedText.setAlpha(0.2f);
        // The matched text tile ends on the grey background, the same as the matched image tile.
        selectedText.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
        selectedText = null;
        selectedImage.setEnabled(false);
        selectedImage.setClickable(false);
        selectedImage.setAlpha(0.2f);
        selectedImage.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
        selectedImage = null;
        // Clearing both flags lets the next click start a fresh pair.
        firstImageSelected = false;
        firstTextSelected = false;
        // The goal is checked before the round change; in exam mode goal 6 equals tileCount/2, so
        // exams finish after round one, while a training goal of 12 deals round two at six
        // matches.
        if (matchCount == goal) {
            completeGame();
        }
        else if(matchCount == tileCount/2){
            // Round two is dealt 500 ms later, with the loading icon still showing; the null check
            // skips the deal if the fragment has left its activity in the meantime.
            new Handler().postDelayed(new Runnable() {
                public void run(){
                    if (getActivity() == null) return;
                    dealTiles(2);
                    hideLoading();
                }
            }, 500);
        }
        else{
            hideLoading();
        }
        // This runs at once even when round two is pending, but by then every tile of the finished
        // round is unclickable, so nothing can be picked before dealTiles(2).
        enableTiles();
    }

    //disable tiles so user cannot choose during mismatch display or processing
    private void disableTiles(){
        // Covers all twelve slots of both lists, including views hidden with GONE.
        for(ImageView iv:imageViews){
            iv.setEnabled(false);
        }
        for(TextView tv:textViews){
            tv.setEnabled(false);
        }
    }

    /**
     * Works on selectedImage, which onClick sets to chosenTile just before calling this.
     */
    private void selectImageTile(ImageView chosenTile){
        selectedImage.setBackgroundResource(getResources().getIdentifier("@drawable/shape_orange"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
        selectedImage.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
    }

    private void selectTextTile(TextView chosenTile){
        // Besides the selected background, the text is darkened in training and diamond exams,
        // where the unselected text is white.
        selectedText.setBackgroundResource(getResources().getIdentifier("@drawable/shape_orange"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
        selectedText.setPadding(textPadding, textPadding, textPadding, textPadding);
        if (examMode){
            if (diamond){
                selectedText.setTextColor(getResources().getColor(R.color.black_grey));
                if(showArticles) {
                    SpannableString word = new SpannableString(selectedText.getText());
                    word.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    selectedText.setText(word);
                }

            }
        }
        else{
            selectedText.setTextColor(getResources().getColor(R.color.black_grey));
            if(showArticles) {
                SpannableString word = new SpannableString(selectedText.getText());
                word.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                selectedText.setText(word);
            }
        }
    }

    //re-enable tiles after mismatch is done processing
    private void enableTiles(){
        // Restores only the enabled state; clickable, which endTurn clears on matched tiles, is
        // left as it is.
        for(ImageView iv:imageViews){
            iv.setEnabled(true);
        }
        for(TextView tv:textViews){
            tv.setEnabled(true);
        }
    }

    //show mismatch and reset
    private void showMismatch(boolean imagePickedLast){
        // imagePickedLast tells which of the two tiles was chosen second: true when the image
        // completed the pair. That decides which correct partner exam mode reveals.
        disableTiles();
        // Both tiles shake with the same loaded animation and turn red before the mode-specific
        // follow-up.
        selectedText.startAnimation(wrongAnimation);
        selectedText.setBackgroundResource(getResources().getIdentifier("@drawable/shape_red_incorrect"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
        selectedText.setPadding(textPadding, textPadding, textPadding, textPadding);
        if (examMode){
            if (diamond){
                selectedText.setTextColor(getResources().getColor(R.color.black_grey));
                if(showArticles) {
                    SpannableString word = new SpannableString(selectedText.getText());
                    word.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    selectedText.setText(word);
                }
            }
        }
        else{
            selectedText.setTextColor(getResources().getColor(R.color.black_grey));
            if(showArticles) {
                SpannableString word = new SpannableString(selectedText.getText());
                word.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                selectedText.setText(word);
            }
        }
        selectedImage.startAnimation(wrongAnimation);
        selectedImage.setBackgroundResource(getResources().getIdentifier("@drawable/shape_red_incorrect"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
        selectedImage.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
        if (examMode){
            // In exam mode the tiles stay disabled and the loading icon keeps spinning; after the
            // reveal, what follows is left to the host through onWrongAnswer.
            showLoading();
            if(getArguments().getBoolean("trofeo")){
                ((Exam_trophy)getActivity()).playWrongSound();
            }
            else{
                ((Exam)getActivity()).playNoSound();
            }

            if(imagePickedLast){
                // After 500 ms, the image tile whose tag equals the picked text's tag is shown
                // green with the text; the null-tag check skips slots that were never dealt an
                // image.
                new Handler().postDelayed(new Runnable(){
                    public void run(){
                        for (ImageView iv:imageViews){//imageViews contiene 12 imagenes
                            if(iv.getTag() != null && iv.getTag().equals(selectedText.getTag())){
                                iv.setBackgroundResource(getResources().getIdentifier("@drawable/shape_green_correct"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
                                iv.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
                                selectedText.setBackgroundResource(getResources().getIdentifier("@drawable/shape_green_correct"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
                            }
                        }
                    }
                }, 500);
            }else{

                // The opposite case: the text tile carrying the picked image's tag turns green
                // with the image, and its text is darkened to read on green.
                new Handler().postDelayed(new Runnable(){
                    public void run(){
                        for (TextView tv:textViews){
                            if(tv.getTag() != null && tv.getTag().equals(selectedImage.getTag())){
                                tv.setBackgroundResource(getResources().getIdentifier("@drawable/shape_green_correct"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
                                tv.setPadding(textPadding, textPadding, textPadding, textPadding);

                                if(examMode){
                                    if (diamond){
                                        tv.setTextColor(getResources().getColor(R.color.black_grey));
                                        if(showArticles) {
                                            SpannableString word = new SpannableString(tv.getText());
                                            word.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            tv.setText(word);
                                        }
                                    }
                                }
                                else{
                                    tv.setTextColor(getResources().getColor(R.color.black_grey));
                                    if(showArticles) {
                                        SpannableString word = new SpannableString(tv.getText());
                                        word.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        tv.setText(word);
                                    }
                                }
                                selectedImage.setBackgroundResource(getResources().getIdentifier("@drawable/shape_green_correct"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
                            }
                        }
                    }
                }, 500);
            }
            //exam exam_trophy
            listener.onWrongAnswer(true);
        }
        else {
            ((Minigames) getActivity()).playWrongSound();
            //RUNNING TRAINING
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // A fragment whose screen was left meanwhile has no tiles to turn back.
                    if (getActivity() == null) return;
                    // Restores both tiles to the unselected look, the same steps endTurn uses
                    // without fading or disabling, so both stay in play for another try.
                    if(examMode) {
                        selectedImage.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
                    }
                    else {
                        selectedImage.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
                    }
                    selectedImage.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
                    if (hidden) {
                        showQuestionImage(selectedImage);
                    }
                    if (examMode) {
                        if (diamond) {
                            selectedText.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_diamond"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
                        } else {
                            selectedText.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_yellow"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
                        }
                    } else {
                        selectedText.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_orange"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
                    }

                    selectedText.setPadding(textPadding, textPadding, textPadding, textPadding);
                    if (examMode) {
                        if (diamond) {
                            selectedText.setTextColor(Color.WHITE);
                            if(showArticles) {
                                SpannableString word = new SpannableString(selectedText.getText());
                                word.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                selectedText.setText(word);
                            }
                        }
                    } else {
                        selectedText.setTextColor(Color.WHITE);
                        if (showArticles) {
                            SpannableString word = new SpannableString(selectedText.getText());
                            word.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            selectedText.setText(word);
                        }
                    }
                    if (hidden) {
                        showQuestionText(selectedText);
                    }
                    // Clearing the selection and flags before enableTiles means the next click
                    // starts a new pair.
                    selectedText = null;
                    selectedImage = null;
                    firstImageSelected = false;
                    firstTextSelected = false;
                    enableTiles();
                }
            }, 500);
        }
    }

    //update activity when goal completed
    private void completeGame(){
        //Exam
        if(examMode){
            // Exam mode reports completion at once, without the coin reward step.
            listener.finishGame(true);
        }
        //RUNNING TRAINING
        else {
            // rewardCoins runs 500 ms and finishGame 2500 ms after the last match, paused or not; the
            // host leaves its coin count-up and popup to onResume while paused.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    listener.rewardCoins();
                }
            }, 500);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    listener.finishGame(true);
                }
            }, 2500);
        }
    }

    //get order, shuffle for new game, replace tiles for new round
    private void dealTiles(int grouping){
        // grouping 1 deals round one and any other value deals round two; the temp lists alias the
        // fields, so remove(0) below empties them and a second deal of the same grouping would run
        // out of items.
        ArrayList<Integer> tempImages = new ArrayList<>();
        ArrayList<Integer> tempText = new ArrayList<>();
        if(grouping == 1){
            tempImages = firstImageOrder;
            tempText = firstTextOrder;
        }
        else{
            tempImages = secondImageOrder;
            tempText = secondTextOrder;
        }
        //show all tiles and reset alpha, clickability
        for(ImageView iv : imageViews){
            iv.setVisibility(View.VISIBLE);
            iv.setAlpha(1f);
            iv.setClickable(true);
            iv.setEnabled(true);
            if (examMode) {
                iv.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
            }
            else {
                iv.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
            }
        }
        for(TextView tv : textViews){
            tv.setVisibility(View.VISIBLE);
            tv.setAlpha(1f);
            tv.setClickable(true);
            tv.setEnabled(true);
            if (examMode) {
                if (diamond){
                    tv.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_diamond"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
                }
                else{
                    tv.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_yellow"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
                }
            }
            else {
                tv.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_orange"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
            }
        }
        // startingType is 0 or 1 and decides whether images take the even or odd slots.
        int startingType = new Random().nextInt(2)+0;//startingType=0 im tx im tx, startingType=1 tx im tx im
        //replace each tile, either image or text depending on index, selecting param from order list
        for(int i=0; i<tileCount; i++){
            ImageView current = imageViews.get(i);
            TextView currentT = textViews.get(i);
            if(i%2 == startingType) {
                // Tags are item id plus one, so they match the 1-based resource names; for
                // example, head id 4 gives tag 5 and drawable type + "5". The text view of this
                // slot is hidden.
                int tagVal = tempImages.get(0) + 1;
                tempImages.remove(0);
                current.setTag(tagVal);
                current.setOnClickListener(this);
                currentT.setVisibility(View.GONE);
                if(!hidden)
                    showImage(current, tagVal);
                else
                    showQuestionImage(current);
            }
            else{
                // Text slots take the next id from the text order, and the image view of the slot
                // is hidden; both orders hold the same ids, so each image has one text partner per
                // round.
                int tagVal = tempText.get(0) + 1;
                tempText.remove(0);
                currentT.setTag(tagVal);
                currentT.setOnClickListener(this);
                current.setVisibility(View.GONE);
                if(!hidden)
                    showText(currentT, tagVal);
                else
                    showQuestionText(currentT);
            }
        }
    }

    //grab a number of items and make pairs, setup sound resources
    private void setupGame(){
        // Ids 0..itemCount-1 are shuffled once per game, and the round orders below are drawn from
        // this sequence.
        shuffledIds = new ArrayList<Integer>();
        for (int i=0; i<itemCount; i++){
            shuffledIds.add(i);
        }
        Collections.shuffle(shuffledIds);
        //sound pool setup RUNNING TRAINING
        if(!examMode){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                AudioAttributes aa=new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build();
                ((Minigames)getActivity()).soundPool = new SoundPool.Builder()
                        .setMaxStreams(5)
                        .setAudioAttributes(aa)
                        .build();
            }else{
                ((Minigames)getActivity()).soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            }

            ((Minigames)getActivity()).sndCoin = ((Minigames)getActivity()).soundPool.load(getActivity(), R.raw.sound_coin, 0);
            ((Minigames)getActivity()).sndWrong = ((Minigames)getActivity()).soundPool.load(getActivity(), R.raw.no_no, 0);

            // One word sound is appended per item in shuffledIds order, so wordSoundIds position i
            // holds raw type + (shuffledIds.get(i) + 1); handleMatch depends on this order. The
            // list is appended to, not cleared, here.
            for(int i=0; i<itemCount; i++){
                ((Minigames)getActivity()).wordSoundIds.add(((Minigames)getActivity()).soundPool.load(getActivity(),
                        getResources().getIdentifier("@raw/" + type + (shuffledIds.get(i) + 1), "raw",
                                getActivity().getApplicationContext().getPackageName()), 0));
            }

            ((Minigames)getActivity()).sndWellDone = ((Minigames)getActivity()).soundPool.load(getActivity(), R.raw.well_done, 0);
            ((Minigames)getActivity()).sndStar = ((Minigames)getActivity()).soundPool.load(getActivity(), R.raw.star_sound, 0);
        }


        //get tile order for first and second round: orders based on the id numbers in shuffledIds
        firstImageOrder = new ArrayList<Integer>();
        firstTextOrder = new ArrayList<Integer>();
        secondImageOrder = new ArrayList<Integer>();
        secondTextOrder = new ArrayList<Integer>();
        // Slots 0..5 go to round one and 6..11 to round two; past itemCount the index wraps by
        // subtracting itemCount. For example, itemCount 8 gives round two shuffledIds[6], [7],
        // [0], [1], [2], [3]. a - itemCount stays a valid index only when itemCount is at least 6.
        for(int a=0; a<tileCount; a++){
            if(a<tileCount/2){//0,1,2,3,4,5
                if(a<itemCount){
                    firstImageOrder.add(shuffledIds.get(a));
                    firstTextOrder.add(shuffledIds.get(a));
                }
                else {
                    firstImageOrder.add(shuffledIds.get(a - itemCount));
                    firstTextOrder.add(shuffledIds.get(a - itemCount));
                }
            }
            else{//6,7,8,9,10,11
                if(a<itemCount)
                {
                    secondImageOrder.add(shuffledIds.get(a));
                    secondTextOrder.add(shuffledIds.get(a));
                }
                else
                {
                    secondImageOrder.add(shuffledIds.get(a - itemCount));
                    secondTextOrder.add(shuffledIds.get(a - itemCount));
                }
            }
        }

        // Image and text orders are shuffled separately so a pair's image and text land in
        // unrelated slots; each list still holds the same ids as its partner list.
        Collections.shuffle(firstImageOrder);
        Collections.shuffle(firstTextOrder);
        Collections.shuffle(secondImageOrder);
        Collections.shuffle(secondTextOrder);
        // Only round one is dealt now; round two is dealt from endTurn after tileCount/2 matches.
        dealTiles(1);
    }

    //hide loading icon and stop rotating it
    private void hideLoading(){
        loadingView.setVisibility(View.INVISIBLE);
        loadingView.clearAnimation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments must provide "type", "num", "exam" and "mostrar_articulos", plus "diamond" in
        // exam mode or "goal" in training.
        rootView = inflater.inflate(R.layout.minigame_4_fragment, container, false);

        imagePadding = getResources().getDimensionPixelSize(R.dimen.padding_minigame4_iv);
        textPadding = getResources().getDimensionPixelSize(R.dimen.padding_minigame4_tv);

        //get type image to be matches
        type = getArguments().getString("type");//tipo de elemento a pintar
        itemCount = getArguments().getInt("num");
        examMode=getArguments().getBoolean("exam");
        showArticles=getArguments().getBoolean("mostrar_articulos");

        //get shape preference
        preferences =  getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        // An empty default leaves the base drawable names without a suffix.
        shape = preferences.getString("shape","");


        if (examMode){
            goal = 6;
            // diamond must be set here, before the loop below and setupGame read it in exam mode.
            diamond = getArguments().getBoolean("diamond");
        }
        else{
            goal = getArguments().getInt("goal");
        }

        // Diagonal in pixels, used by showText to scale text.
        screenScale = ScreenMetrics.getDiagonalPixels(getActivity());
        // Value 0 selects the first bundled font asset and any other value the second; the chosen
        // typeface is applied to the text tiles only.
        int tipografia = preferences.getInt("tipografia", 0);
        if (tipografia == 0)
            typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/quicksand.otf");
        else
            typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proxima_nova_regular.otf");

        tileCount = 12;

        imageViews = new ArrayList<ImageView>();
        textViews = new ArrayList<TextView>();
        //assign image and text views, listeners, tags
        for(int i=0; i<tileCount; i++){
            // Slot views are found by the names "iv" + i and "tv" + i, so the layout must define
            // all twelve of each.
            ImageView tempImage = (ImageView) rootView.findViewById(getResources().getIdentifier("iv"+i, "id", getActivity().getPackageName()));
            imageViews.add(tempImage);
            TextView tempText = (TextView) rootView.findViewById(getResources().getIdentifier("tv"+i, "id", getActivity().getPackageName()));
            tempText.setTypeface(typeface);
            textViews.add(tempText);
            // Initial backgrounds match those dealTiles sets: grey for images, and diamond, yellow
            // or orange for text depending on the mode.
            if(examMode){
                if (diamond){
                    tempImage.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
                    tempText.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_diamond"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
                }
                else{
                    tempImage.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
                    tempText.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_yellow"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
                }
            }
            else {
                tempImage.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
                tempText.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_orange"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
            }
        }
        //load animations
        wrongAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.vibrate_wrong);
        // Both flags must be set before any click, since onClick unboxes them.
        firstTextSelected = false;
        firstImageSelected = false;
        //start with selections shown
        hidden = false;
        //get loading view
        loadingView = (ImageView)rootView.findViewById(R.id.loading_circle);
        // The loading icon starts hidden; showLoading and hideLoading toggle it during turns.
        loadingView.setVisibility(View.INVISIBLE);
        //get rotate animation for loading view
        rotateAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotate_loading_minigames);
        //setup choices
        setupGame();
        // setupGame has already dealt round one into rootView by the time it is returned.
        return rootView;
    }

    @Override
    public void onPause(){
        super.onPause();
        // Stops the spinner and marks the fragment paused, so a match timer that fires now leaves
        // endTurn for onResume.
        loadingView.clearAnimation();
        resumed = false;
    }

    @Override
    public void onResume(){
        super.onResume();
        resumed = true;
        // pendingState 1 means handleMatch's timer fired while paused, so the turn is completed
        // now; the spinner is not restarted here.
        if(pendingState == 1){
            endTurn();
        }
    }


    @Override
    public void onClick(View v) {
        // Clicks are told apart by list membership. The first pick of a kind selects that tile; a
        // second pick of the same kind replaces the selection; a pick that completes an image and
        // text pair is judged at once.
        if(imageViews.contains(v)){//contenedores en orden
            ImageView imageTile = (ImageView) v;//boton pulsado
            if(!firstImageSelected){
                firstImageSelected = true;
                selectedImage = imageTile;
                selectImageTile(imageTile);
                if(hidden){
                    showImage(selectedImage, (Integer)imageTile.getTag());
                }
                //check for a match if text also selected
                if(firstTextSelected){
                    resetImageTile(selectedImage);
                    resetTextTile(selectedText);
                    if(selectedText.getTag().equals(selectedImage.getTag())){
                        handleMatch();
                    }
                    else{
                        showMismatch(true);
                    }
                }

            }
            //image already selected, reset previous and show this one instead
            else{
                // Switching images: the old tile gets its unselected look (and its question mark
                // if hidden) before the new tile is selected.
                resetImageTile(selectedImage);
                if(hidden){
                    showQuestionImage(selectedImage);
                }
                selectedImage = imageTile;
                selectImageTile(imageTile);
                if(hidden){
                    showImage(selectedImage, (Integer)imageTile.getTag());
                }
            }
        }
        else if(textViews.contains(v)){
            TextView textTile = (TextView) v;
            // The text path mirrors the image path, with showMismatch told that the text was
            // picked last.
            if(!firstTextSelected){
                firstTextSelected = true;
                selectedText = textTile;
                selectTextTile(textTile);
                if(hidden){
                    showText(selectedText, (Integer)textTile.getTag());
                }
                //check for match if image also selected
                if(firstImageSelected){
                    resetTextTile(selectedText);
                    resetImageTile(selectedImage);
                    if(selectedText.getTag().equals(selectedImage.getTag())){
                        handleMatch();
                    }
                    else{
                        showMismatch(false);
                    }
                }

            }
            else{
                // Switching texts resets the old text tile, including its text color, before
                // selecting the new one.
                resetTextTile(selectedText);
                if(hidden){
                    showQuestionText(selectedText);
                }
                selectedText = textTile;
                selectTextTile(textTile);
                if(hidden){
                    showText(selectedText, (Integer)textTile.getTag());
                }
            }
        }
    }

    // ...setup communication
    @Override
    public void onAttach(Activity activity) {
        // The host is stored as listener; a host that does not implement GameCallback fails here
        // with a ClassCastException that names the activity.
        super.onAttach(activity);
        try {
            listener = (GameCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentListener");
        }
    }
}
