/*
 * Runs the app's start screen. On creation it loads the layout and reads the shared preferences.
 * It starts a remote-config fetch that copies values into those preferences, wires every button
 * and may schedule an automatic rating prompt. The play and title buttons save the main layout's
 * size and hand off to the topics screen. The preferences file is the state shared with other
 * screens: premium status, article display, the rating choice and the remote-config settings all
 * live there. Purchases go through a billing client built when the premium button is tapped.
 * Delayed Handler work checks the paused and navigating flags so it does not act after the screen
 * is left or another action has begun.
 */
package com.weltano.italian.kids.learn.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.core.ScreenMetrics;
import app.core.WordCategories;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The activity is its own PurchasesUpdatedListener, so the billing client built in
 * setupBillingClient reports purchase results to onPurchasesUpdated below.
 */
public class Main extends Activity implements PurchasesUpdatedListener {
  /**
   * Set only asynchronously by queryInAppSkus after a successful billing connection. It is null
   * until then, and the purchase flow is launched only when it is non-null.
   */
  private SkuDetails skuDetails;
  /**
   * Rebuilt on each premium-button tap after ending the previous instance's connection. onDestroy
   * ends the connection of whichever instance is current.
   */
  private BillingClient billingClient;
  private ProgressBar progressBar;
  /**
   * Overlay holding the progress bar, shown for the fixed wait between a premium tap and the
   * billing flow.
   */
  private FrameLayout progressPopup;
  private ImageView inAppBillingButton;
  private ImageView derDieDasButton;
  private ImageView derDieDasInfoButton;
  private ImageView playButton;
  private FirebaseRemoteConfig remoteConfig;
  private Typeface typefaceRegular;
  private Typeface typefaceBold;
  /**
   * Screen diagonal in pixels from ScreenMetrics. Popup and promotion text sizes are fractions of
   * it; for example, a 2000 px diagonal times 0.023 gives 46 px text. It is assigned in onCreate
   * before setupMoreApps and before any popup can open.
   */
  private double screenScale;
  private ImageView moreAppsButton;
  private ImageView infoButton;
  private ImageView titleButton;
  /**
   * Private preferences file whose keys are shared with other screens. Every write in this class
   * uses commit, which writes synchronously before returning.
   */
  private SharedPreferences prefs;
  private FirebaseAnalytics analytics;
  /**
   * Pool of animation resource ids. playRandomAnimation appends the four ids, shuffles them and
   * uses the first.
   */
  private ArrayList<Integer> animationIds = new ArrayList<>();
  /**
   * Size of the main layout measured at the moment play or title is tapped; it is saved to
   * preferences for later screens.
   */
  private int llPrincipalHeight;
  private int llPrincipalWidth;
  /**
   * True from onPause until onResume. Every delayed Runnable in this class checks it before
   * touching the UI, so nothing animates or opens after the screen has gone to the background.
   */
  private boolean paused;
  /**
   * Set true in onResume and false only just before navigating to topics. onPause writes its value
   * into the exit_app preference, so leaving this screen any other way records exit_app as true.
   */
  private boolean exitApp;
  /**
   * Set when the user taps info, share, rate, article info or premium, and not reset in this
   * class. Once set, it blocks the delayed automatic rating popup for the rest of this activity's
   * life.
   */
  private boolean navigating = false;

  /**
   * Starts one of four animations, chosen at random, on the play button after one second, unless
   * the screen has paused by then. onCreate calls this before playButton is assigned; that works
   * only because the start is deferred by the Handler until after onCreate has finished.
   */
  private void playRandomAnimation() {
    animationIds.add(R.anim.vibrate2);
    animationIds.add(R.anim.bounce);
    animationIds.add(R.anim.in_out);
    animationIds.add(R.anim.in_out2);

    // Shuffling and then taking index 0 gives each of the four animation ids an equal chance.
    Collections.shuffle(animationIds);
    final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),animationIds.get(0));
    // The Handler is created on the main thread, so the Runnable runs on the UI thread where
    // starting a view animation is allowed.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if(!paused){
          playButton.startAnimation(animation);
        }
      }
    }, 1000);
  }


  /**
   * Builds a mailto SENDTO intent whose subject is the app name, with a short greeting as the body
   * and the recipient repeated in EXTRA_EMAIL. The caller wraps it in a chooser and catches the
   * failure when no mail app is installed.
   */
  private Intent createEmailIntent() {
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "hello@kidslanguage.example", null));
    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
    intent.putExtra(Intent.EXTRA_TEXT, "Hi  \n");
    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"hello@kidslanguage.example"});
    return intent;
  }

  /**
   * Plain-text share intent: the share_title string, then a newline and the store listing URL
   * built from this app's own package name.
   */
  private Intent createShareIntent() {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_title)+"\nhttps://play.google.com/store/apps/details?id="+getPackageName());
    intent.setType("text/plain");
    return intent;
  }

  /**
   * Logs an ABTest event whose name parameter joins the experiment and the variant with an
   * underscore; for example, ("num_preguntas", 2) logs "num_preguntas_2".
   */
  private void logAbTestEvent(String experimentName, int variantId) {
    Bundle bundle = new Bundle();
    bundle.putString("name", experimentName + "_" + variantId);
    analytics.logEvent("ABTest", bundle);
  }

  /**
   * Inflates the info layout into a new full-screen popup over a translucent dark backdrop and
   * scales its texts to the screen. It wires the email, privacy-policy, privacy-options and close
   * actions, then shows the popup centred. Each call builds a fresh popup and listeners.
   */
  private void showInfoPopup() {
    LayoutInflater inflater = (LayoutInflater)
        getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
    View popupWindow_view = inflater.inflate(R.layout.popup_info, null);
    final PopupWindow popupInfo = new PopupWindow(popupWindow_view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    // ARGB colour with alpha 0x9F (159 of 255, about 62% opaque) black, which dims the screen
    // behind the popup.
    popupInfo.setBackgroundDrawable(new ColorDrawable(0x9F000000));
    // Focusable lets the popup take key events, such as back, away from the activity while it is
    // shown.
    popupInfo.setFocusable(true);
    popupInfo.setOutsideTouchable(true);
    TextView info1 = (TextView) popupWindow_view.findViewById(R.id.info1);
    TextView info2 = (TextView) popupWindow_view.findViewById(R.id.info2);
    ImageView email = (ImageView) popupWindow_view.findViewById(R.id.iv_email);
    TextView info4 = (TextView) popupWindow_view.findViewById(R.id.info4);
    TextView info5 = (TextView) popupWindow_view.findViewById(R.id.info5);
    TextView info6 = (TextView) popupWindow_view.findViewById(R.id.info6);
    TextView info7 = (TextView) popupWindow_view.findViewById(R.id.info7);
    TextView info8 = (TextView) popupWindow_view.findViewById(R.id.info8);
    TextView info9 = (TextView) popupWindow_view.findViewById(R.id.info9);

    // Sizes are set in raw pixels as fractions of the diagonal, so the text keeps the same
    // proportion on any screen. info4, info7 and info8 use the slightly smaller 0.021 factor.
    info1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(screenScale * 0.023));
    info2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(screenScale * 0.023));
    info4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(screenScale * 0.021));
    info5.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(screenScale * 0.023));
    info6.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(screenScale * 0.023));
    info7.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(screenScale * 0.021));
    info8.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(screenScale * 0.021));
    info9.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(screenScale * 0.023));

    ImageView manage_privacy = (ImageView) popupWindow_view.findViewById(R.id.manage_privacy);
    // The UMP SDK decides whether privacy options must be offered. Only when it reports REQUIRED
    // is the manage-privacy button shown and wired; otherwise it keeps its layout visibility. Each
    // branch logs which case applied under CMP_Main_Info.
    if (UserMessagingPlatform.getConsentInformation(Main.this).getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {

      Bundle bundle = new Bundle();
      bundle.putString("name", "EU");
      analytics.logEvent("CMP_Main_Info", bundle);


      manage_privacy.setVisibility(View.VISIBLE);
      manage_privacy.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Bundle bundle = new Bundle();
          bundle.putString("name", "Click_Manage_Privacy");
          analytics.logEvent("CMP_Main_Info", bundle);

          // The UMP SDK shows the privacy options form and calls back with a FormError, or with
          // null when the form closed normally.
          UserMessagingPlatform.showPrivacyOptionsForm(Main.this, e -> onPrivacyError(e));
        }
        private void onPrivacyError(FormError error) {
          // Only a non-null error is logged; a normal close records nothing more.
          if (error != null) {
            Bundle bundle = new Bundle();
            bundle.putString("name", "Click_Manage_Privacy_error");
            analytics.logEvent("CMP_Main_Info", bundle);
          }
        }
      });
    }else{

      Bundle bundle = new Bundle();
      bundle.putString("name", "NO_EU");
      analytics.logEvent("CMP_Main_Info", bundle);
    }

    // The chooser lets the user pick a mail app. Any exception, such as no app handling mailto, is
    // turned into a toast instead of crashing.
    email.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          startActivity(Intent.createChooser(createEmailIntent(), ""));
        } catch (Exception anfe) {
          showToast("Please install Email");
        }
      }
    });

    info4.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });

    // Logs the tap as a ui_action, then opens the privacy policy page in a browser. A toast is
    // shown when no app can view the URL.
    info6.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        Bundle bundle = new Bundle();
        bundle.putString("button_press", "button_privacypolicy");
        analytics.logEvent("ui_action", bundle);

        try {
          Intent browser_google = new Intent(Intent.ACTION_VIEW,  Uri.parse("http://www.kidslanguage.example/privacy/index.html"));
          startActivity(browser_google);

        } catch (Exception anfe) {
          showToast("Please install a webbrowser");
        }
      }
    });

    // Logs the close tap before dismissing, so analytics sees each explicit close.
    ImageView close = (ImageView) popupWindow_view.findViewById(R.id.close);
    close.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        Bundle bundle = new Bundle();
        bundle.putString("button_press", "button_infoCLOSE");
        analytics.logEvent("ui_action", bundle);

        popupInfo.dismiss();
      }
    });

    // Centred with no offset; with MATCH_PARENT width and height the popup covers the whole
    // window.
    popupInfo.showAtLocation(popupWindow_view, Gravity.CENTER, 0, 0);
  }

  /**
   * Older rating prompt. Rate opens this app's store listing, No declines, and Later or Close only
   * dismiss. Rate and No store rate_googlePlay as true, which stops onCreate from scheduling the
   * automatic prompt again. Later and Close leave that key unset, so the prompt can come back on a
   * later return from topics.
   */
  private void showRatePopup() {
    LayoutInflater inflater = (LayoutInflater)
        getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
    View popupWindow_view = inflater.inflate(R.layout.popup_rate, null);
    final PopupWindow popupRate = new PopupWindow(popupWindow_view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    popupRate.setBackgroundDrawable(new ColorDrawable(0x9F000000));
    popupRate.setFocusable(true);
    popupRate.setOutsideTouchable(true);


    TextView rate_googlePlay_tv = (TextView) popupWindow_view.findViewById(R.id.rate_googleplay_tv);
    rate_googlePlay_tv.setTypeface(typefaceRegular);
    rate_googlePlay_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(screenScale * 0.028));

    TextView button_rate = (TextView) popupWindow_view.findViewById(R.id.button_rate);
    button_rate.setTypeface(typefaceRegular);
    button_rate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(screenScale * 0.066));

    TextView button_no = (TextView) popupWindow_view.findViewById(R.id.button_no);
    button_no.setTypeface(typefaceRegular);
    button_no.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(screenScale * 0.035));

    TextView button_later = (TextView) popupWindow_view.findViewById(R.id.button_later);
    button_later.setTypeface(typefaceRegular);
    button_later.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(screenScale * 0.035));

    button_rate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The preference is marked before launching the store, so even if the launch fails the
        // user is not prompted automatically again.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("rate_googlePlay", true);
        editor.commit();
        try {
          Intent browser_google = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
          // Restricting the intent to the Play Store package makes startActivity throw when that
          // app is missing. The catch turns that into a toast.
          browser_google.setPackage("com.android.vending");
          startActivity(browser_google);
        } catch (Exception anfe) {
          showToast("Please install GooglePlay");
        }
        // Dismissed whether or not the store opened.
        popupRate.dismiss();
      }
    });

    button_no.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("rate_googlePlay", true);
        editor.commit();
        popupRate.dismiss();
      }
    });

    button_later.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popupRate.dismiss();
      }
    });

    ImageView close = (ImageView) popupWindow_view.findViewById(R.id.close);
    close.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        popupRate.dismiss();
      }
    });

    popupRate.showAtLocation(popupWindow_view, Gravity.CENTER, 0, 0);
  }

  /**
   * Fills five cross-promotion slots with sibling language apps in random order, after dropping
   * the entry whose package equals this app's. It also wires one fixed promotion button. Icons and
   * labels are looked up by resource name at runtime, so each entry's second and third fields must
   * name a drawable and a string that exist in this app's resources.
   */
  private void setupMoreApps() {

    LinearLayout learnusenglish_button = (LinearLayout) findViewById(R.id.learnusenglish_button);
    TextView learnusenglish_tv = (TextView) findViewById(R.id.learnusenglish_tv);

    // The font is loaded from assets once and reused for the fixed button and all five slot
    // labels. At 0.01 of the diagonal the labels are the smallest text on this screen.
    Typeface quicksand_bold = Typeface.createFromAsset(getAssets(), "fonts/quicksand.otf");
    learnusenglish_tv.setTypeface(quicksand_bold);
    learnusenglish_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(screenScale * 0.01));
    learnusenglish_button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The analytics event uses the standard SELECT_CONTENT event, with the tapped target
        // carried in CONTENT_TYPE.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ui_action");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "button_press");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,  "button_exit_learnusenglish");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        try {
          Intent browserGoogle = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.kidslanguage.learnamericanenglish.forkidsandbeginners"));
          browserGoogle.setPackage("com.android.vending");
          startActivity(browserGoogle);
        } catch (Exception anfe) {
          showToast("Please install GooglePlay");
        }
      }
    });

    LinearLayout moreapps_button1 = (LinearLayout) findViewById(R.id.moreapps_button1);
    LinearLayout moreapps_button2 = (LinearLayout) findViewById(R.id.moreapps_button2);
    LinearLayout moreapps_button3 = (LinearLayout) findViewById(R.id.moreapps_button3);
    LinearLayout moreapps_button4 = (LinearLayout) findViewById(R.id.moreapps_button4);
    LinearLayout moreapps_button5 = (LinearLayout) findViewById(R.id.moreapps_button5);
    LinearLayout moreapps_button6 = (LinearLayout) findViewById(R.id.moreapps_button6);

    ImageView moreapps_iv1 = (ImageView) findViewById(R.id.moreapps_iv1);
    ImageView moreapps_iv2 = (ImageView) findViewById(R.id.moreapps_iv2);
    ImageView moreapps_iv3 = (ImageView) findViewById(R.id.moreapps_iv3);
    ImageView moreapps_iv4 = (ImageView) findViewById(R.id.moreapps_iv4);
    ImageView moreapps_iv5 = (ImageView) findViewById(R.id.moreapps_iv5);
    ImageView moreapps_iv6 = (ImageView) findViewById(R.id.moreapps_iv6);

    TextView moreapps_tv1 = (TextView) findViewById(R.id.moreapps_tv1);
    TextView moreapps_tv2 = (TextView) findViewById(R.id.moreapps_tv2);
    TextView moreapps_tv3 = (TextView) findViewById(R.id.moreapps_tv3);
    TextView moreapps_tv4 = (TextView) findViewById(R.id.moreapps_tv4);
    TextView moreapps_tv5 = (TextView) findViewById(R.id.moreapps_tv5);
    TextView moreapps_tv6 = (TextView) findViewById(R.id.moreapps_tv6);

    // Index-aligned arrays: slot i gets icon ivs[i], label tvs[i] and click area layouts[i], all
    // filled from shuffled entry i.
    LinearLayout[] layouts = {moreapps_button1,moreapps_button2,moreapps_button3,moreapps_button4,moreapps_button5};
    ImageView[] ivs = {moreapps_iv1,moreapps_iv2,moreapps_iv3,moreapps_iv4,moreapps_iv5};
    TextView[] tvs = {moreapps_tv1,moreapps_tv2,moreapps_tv3,moreapps_tv4,moreapps_tv5};

    // Each entry holds a package name, a drawable resource name and a string resource name, in
    // that order.
    String[] learngerman = {"com.weltano.learngerman","ic_launcher_learngerman","learngerman"};
    String[] learnitalian = {"com.weltano.italian.kids.learn.game","ic_launcher_learnitalian","learnitalian"};
    String[] learnspanish = {"com.weltano.learnspanish","ic_launcher_learnspanish","learnspanish"};
    String[] learnfrench = {"com.weltano.learnfrenchfree.game","ic_launcher_learnfrench", "learnfrench"};
    String[] learnportuguese = {"com.weltano.learnportuguesefree.game","ic_launcher_learnportuguese", "learnportuguese"};
    String[] learnchinese = {"com.weltano.learnchineseforbeginners","ic_launcher_learnchinese", "learnchinese"};

    ArrayList<String[]> moreAppsPackageName = new ArrayList<String[]>();

    moreAppsPackageName.add(learngerman);
    moreAppsPackageName.add(learnitalian);
    moreAppsPackageName.add(learnspanish);
    moreAppsPackageName.add(learnfrench);
    moreAppsPackageName.add(learnportuguese);
    moreAppsPackageName.add(learnchinese);

    //Remove Current Packagename.
    for (int a=0;a<moreAppsPackageName.size();a++){
      if(moreAppsPackageName.get(a)[0].equals(getPackageName())){
        moreAppsPackageName.remove(a);
        break;
      }
    }

    // Reshuffled on each onCreate, so the order and, when six remain, the set of apps shown
    // changes between visits.
    Collections.shuffle(moreAppsPackageName);

    // Fixed count of five; the list always holds five or six entries here, so get(i) stays in
    // range.
    for(int i=0;i<5;i++){
      ImageView imageView = ivs[i];
      TextView tv = tvs[i];

      String[] currentPack = moreAppsPackageName.get(i);
      String IvID = currentPack[1];
      String TvID = currentPack[2];

      // getIdentifier resolves the "@drawable/name" form to a resource id within this package at
      // runtime.
      imageView.setImageResource(getResources().getIdentifier("@drawable/" + IvID, "drawable", getApplicationContext().getPackageName()));
      tv.setText(getResources().getIdentifier("@string/" + TvID, "string", getApplicationContext().getPackageName()));

      tv.setTypeface(quicksand_bold);
      tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.01));
    }

    // The package name is stored as the view's tag, and the listener reads it back from the
    // clicked view rather than from the loop variable.
    for(int i=0;i<5;i++){

      final String[] currentPack = moreAppsPackageName.get(i);
      String packageName = currentPack[0];
      layouts[i].setTag(packageName);
      layouts[i].setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The first substring that matches wins, in the order tested. For example, the tag
          // "com.weltano.italian.kids.learn.game" contains "italian" and gives "learnitalian". A
          // tag matching none keeps the single space, so the event becomes "button_exit_ ".
          String learnName = " ";
          if (v.getTag().toString().contains("italian")) {
            learnName = "learnitalian";
          }else if (v.getTag().toString().contains("spanish")) {
            learnName = "learnspanish";
          }else if (v.getTag().toString().contains("german")) {
            learnName = "learngerman";
          }else if (v.getTag().toString().contains("french")) {
            learnName = "learnfrench";
          }else if (v.getTag().toString().contains("portuguese")) {
            learnName = "learnportuguese";
          }else if (v.getTag().toString().contains("chinese")) {
            learnName = "learnchinese";
          }

          Bundle bundle = new Bundle();
          bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ui_action");
          bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "button_press");
          bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,  "button_exit_"+learnName);
          analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

          try {
            // The store URL is built from the tag, which is the package of the app shown in that
            // slot.
            Intent browserGoogle = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + v.getTag().toString()));
            browserGoogle.setPackage("com.android.vending");
            startActivity(browserGoogle);
          } catch (Exception anfe) {
            showToast("Please install GooglePlay");
          }
        }
      });
    }
  }

  /**
   * Asks the billing service for details of the single in-app product "premium_ads". The first
   * result is kept only when the response is OK and the list is non-empty; any other response
   * leaves skuDetails as it was.
   */
  private void queryInAppSkus() {
    List<String> skuList = new ArrayList<>();
    skuList.add("premium_ads");
    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
      @Override
      public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {
            skuDetails = skuDetailsList.get(0);
        }
      }
    });
  }

  /**
   * Ends any earlier connection, builds a new client with pending purchases enabled and this
   * activity as the purchase listener, then connects. Only a successful setup triggers the product
   * query. A failed setup shows an "ERROR" toast, and a disconnect is ignored.
   */
  private void setupBillingClient() {
    if (billingClient != null) billingClient.endConnection();
    billingClient = BillingClient.newBuilder(this)
        .enablePendingPurchases()
        .setListener(this)
        .build();

    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            queryInAppSkus();
        }else {
            Toast.makeText(Main.this,"ERROR",Toast.LENGTH_SHORT).show();
        }
      }

      @Override
      public void onBillingServiceDisconnected() {

      }
    });
  }

  /**
   * Uses the application context, so the toast does not depend on any popup or on the activity
   * window.
   */
  private void showToast(String text) {
    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
  }

  /**
   * Puts the premium button in the same disabled, already-bought state that onCreate restores when
   * isPremium is stored.
   */
  private void markPremiumUnlocked() {
    inAppBillingButton.setEnabled(false);
    inAppBillingButton.setImageResource(R.drawable.premium_ads_2);
  }

  /**
   * Grants premium only for a purchase in the PURCHASED state. Any other state, such as pending,
   * changes nothing here. The acknowledgement listener ignores its result.
   */
  void handlePurchase(Purchase purchase) {
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
      @Override
      public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
      }
    };

    // A compra foi realizada com sucesso
    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
      // Atualiza a preferência para indicar que o usuário é premium
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean("isPremium", true);
      editor.commit();
      markPremiumUnlocked();

      // Play Billing refunds purchases that are never acknowledged, so each new purchase is
      // acknowledged once. Already acknowledged purchases are skipped.
      if (!purchase.isAcknowledged()) {
        AcknowledgePurchaseParams build = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.acknowledgePurchase(build, acknowledgePurchaseResponseListener);
      }
    }
  }

  public void hideProgress() {
    progressPopup.setVisibility(View.GONE);
  }

  /**
   * Indeterminate mode gives an endless spinner, because the wait before the billing flow has no
   * measurable progress.
   */
  public void showProgress() {
      progressBar.setIndeterminate(true);
      progressPopup.setVisibility(View.VISIBLE);
  }


  /**
   * Called by the billing client with the outcome of a purchase flow. On OK with a list, each
   * purchase is handled. ITEM_ALREADY_OWNED grants premium directly, since no purchase object
   * comes with it. A cancellation or any other error leaves the stored state unchanged.
   */
  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
        for (Purchase purchase : purchases) {
          handlePurchase(purchase);
        }
    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
        // A compra já foi realizada
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isPremium", true);
        editor.commit();
        markPremiumUnlocked();
    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
        // O processo de pagamento foi cancelado.
    } else {
        // Ocorreu algum outro erro
    }
  }

  /**
   * Order matters here. Analytics and prefs are set before any listener can fire. screenScale and
   * the fonts are set before setupMoreApps and the popups use them. The progress views are found
   * before the premium button can call showProgress.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);

    // Replaces the default transition with this screen's own enter and exit animations.
    overridePendingTransition(R.anim.entrada, R.anim.salida);
    analytics = FirebaseAnalytics.getInstance(this);
    prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
    // Hardware volume keys change the media stream while this screen is in front, instead of the
    // ringer.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    remoteConfig = FirebaseRemoteConfig.getInstance();
    // Allows a real fetch at most every 60 seconds; calls within that window use cached values.
    FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(60).build();
    remoteConfig.setConfigSettingsAsync(configSettings);
    // The listener is bound to this activity, so it is removed when the activity stops. The stored
    // values affect the font and rating choices read later in onCreate only on a later creation,
    // because those reads happen before this fetch completes.
    remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
      @Override
      public void onComplete(Task<Boolean> task) {
        // On every successful fetch, the rating variant, the interstitial wait time and the star
        // threshold are copied into preferences.
        if (task.isSuccessful()) {

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("MessageRate0_InAppReview1", (int) remoteConfig.getLong("MessageRate0_InAppReview1"));
                    editor.commit();

                    SharedPreferences.Editor editor2 = prefs.edit();
                    editor2.putInt("tiempo_espera_maximo", (int) remoteConfig.getLong("timemax_interstitial_entrada"));
                    editor2.commit();

                    SharedPreferences.Editor editor3 = prefs.edit();
                    editor3.putInt("num_estrellas_valoracion", (int) remoteConfig.getLong("num_estrellas_valoracion"));
                    editor3.commit();

                    // editor_GUI makes this block run at most once per install. It is set before
                    // the block's other writes, and the failure branch below sets it too. So if
                    // the first fetch fails, these values are never copied and other readers fall
                    // back to their defaults.
                    if (!prefs.getBoolean("editor_GUI", false)) {

                        SharedPreferences.Editor editor4 = prefs.edit();
                        editor4.putBoolean("editor_GUI", true);
                        editor4.commit();

                        SharedPreferences.Editor editor5 = prefs.edit();
                        editor5.putInt("num_columnas_learn", (int) remoteConfig.getLong("num_columnas_learn"));
                        editor5.commit();

                        // When gv_position is absent, the user is treated as new. The experiment
                        // variants are stored once, a dated new-user event is logged and each
                        // variant is reported.
                        if(!prefs.contains("gv_position")){

                            SharedPreferences.Editor editor7 = prefs.edit();
                            // The topic-lock value is fixed at 0 for new users rather than taken
                            // from remote config.
                            editor7.putInt("bloqueo_tematicas", 0);
                            editor7.commit();

                            SharedPreferences.Editor editor8 = prefs.edit();
                            editor8.putInt("topics_new_design", (int) remoteConfig.getLong("topics_new_design"));
                            editor8.commit();

                            SharedPreferences.Editor editor9 = prefs.edit();
                            editor9.putInt("num_preguntas", (int) remoteConfig.getLong("num_preguntas"));
                            editor9.commit();

                            SharedPreferences.Editor editor11 = prefs.edit();
                            editor11.putInt("banner_inline", (int) remoteConfig.getLong("banner_inline"));
                            editor11.commit();

                            // The date is formatted as day/month/year in the device's default
                            // locale and sent as the new-user event's name.
                            String DateToStr = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());

                            Bundle bundle = new Bundle();
                            bundle.putString("name", DateToStr);
                            // The event name joins the prefix with 48, giving "usuario_nuevo_v48".
                            analytics.logEvent("usuario_nuevo_v"+48, bundle);

                            logAbTestEvent("topics_new_design", prefs.getInt("topics_new_design", 0));
                            logAbTestEvent("num_preguntas", prefs.getInt("num_preguntas", 0));
                            logAbTestEvent("bloqueo_tematicas", prefs.getInt("bloqueo_tematicas", 0));
                            // interstitial_openad is not written in this class; when the key is
                            // absent it reports variant 0.
                            logAbTestEvent("interstitial_openad", prefs.getInt("interstitial_openad", 0));
                            logAbTestEvent("banner_inline", prefs.getInt("banner_inline", 0));
                        }

                        // Maps the font-and-shape variant to two preferences: 1 gives font 0 and
                        // shape "_2", 2 gives font 1 and shape "", 3 gives font 1 and shape "_2",
                        // and any other value gives font 0 and shape "". onCreate uses tipografia
                        // to choose between the two regular fonts.
                        int tipografia_shape = (int) remoteConfig.getLong("tipografia_shape");
                        if (tipografia_shape == 1) {
                            SharedPreferences.Editor editor12 = prefs.edit();
                            editor12.putInt("tipografia", 0);
                            editor12.commit();

                            SharedPreferences.Editor editor13 = prefs.edit();
                            editor13.putString("shape", "_2");
                            editor13.commit();

                        } else if (tipografia_shape == 2) {
                            SharedPreferences.Editor editor12 = prefs.edit();
                            editor12.putInt("tipografia", 1);
                            editor12.commit();

                            SharedPreferences.Editor editor13 = prefs.edit();
                            editor13.putString("shape", "");
                            editor13.commit();

                        } else if (tipografia_shape == 3) {
                            SharedPreferences.Editor editor12 = prefs.edit();
                            editor12.putInt("tipografia", 1);
                            editor12.commit();

                            SharedPreferences.Editor editor13 = prefs.edit();
                            editor13.putString("shape", "_2");
                            editor13.commit();

                        } else {
                            SharedPreferences.Editor editor12 = prefs.edit();
                            editor12.putInt("tipografia", 0);
                            editor12.commit();

                            SharedPreferences.Editor editor13 = prefs.edit();
                            editor13.putString("shape", "");
                            editor13.commit();

                        }
                    }

                    // Unlike the once-only block, this is logged on every successful fetch, so the
                    // banner variant is reported for existing users too.
                    logAbTestEvent("banner_inline_allusers", prefs.getInt("banner_inline", 0));

        } else {
                        // A failed fetch still marks editor_GUI, so the once-only block cannot run
                        // on a later success.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("editor_GUI", true);
                        editor.commit();
        }




      }
    });

    derDieDasButton = (ImageView) findViewById(R.id.derdiedas);
    derDieDasInfoButton = (ImageView) findViewById(R.id.derdiedas_info);
    // When articles are enabled, the setting defaults to off, written only if it was never stored,
    // so the user's choice survives. When disabled, both buttons are hidden and the setting is
    // forced off each time.
    if (WordCategories.ARTICLES_ENABLED) {
      if (!prefs.contains("mostrar_articulos")) {
        SharedPreferences.Editor editor10 = prefs.edit();
        editor10.putBoolean("mostrar_articulos", false);
        editor10.commit();
      }
    }else{
      derDieDasButton.setVisibility(View.GONE);
      derDieDasInfoButton.setVisibility(View.GONE);
      SharedPreferences.Editor editor10 = prefs.edit();
      editor10.putBoolean("mostrar_articulos", false);
      editor10.commit();
    }

    // The key is always present by this point, so the true default is never used. The info button
    // is INVISIBLE rather than GONE, so it keeps its space and the layout does not shift when it
    // toggles.
    if(prefs.getBoolean("mostrar_articulos", true)){
      derDieDasButton.setImageResource(R.drawable.derdiedas_activado);
      derDieDasInfoButton.setImageResource(R.drawable.derdiedas_info);
      derDieDasInfoButton.setVisibility(View.VISIBLE);
    }else{
      derDieDasButton.setImageResource(R.drawable.derdiedas_desactivado);
      derDieDasInfoButton.setImageResource(R.drawable.derdiedas_info);
      derDieDasInfoButton.setVisibility(View.INVISIBLE);
    }

    // Flips the stored setting, swaps the icon, shows or hides the info button and logs the new
    // state.
    derDieDasButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(prefs.getBoolean("mostrar_articulos", true)){
          SharedPreferences.Editor editor = prefs.edit();
          editor.putBoolean("mostrar_articulos", false);
          editor.commit();

          derDieDasButton.setImageResource(R.drawable.derdiedas_desactivado);
          derDieDasInfoButton.setVisibility(View.INVISIBLE);

          Bundle bundle = new Bundle();
          bundle.putString("name", "articulo_desactivado");
          analytics.logEvent("mostrar_articulos", bundle);
        }else {
          SharedPreferences.Editor editor = prefs.edit();
          editor.putBoolean("mostrar_articulos", true);
          editor.commit();

          derDieDasButton.setImageResource(R.drawable.derdiedas_activado);
          derDieDasInfoButton.setVisibility(View.VISIBLE);

          Bundle bundle = new Bundle();
          bundle.putString("name", "articulo_activado");
          analytics.logEvent("mostrar_articulos", bundle);
        }
      }
    });

    derDieDasInfoButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
          // Marks navigation first, so a pending automatic rating popup will not open over the
          // article explanation.
          navigating = true;
          showDerDieDasPopup();
      }
    });

    moreAppsButton = (ImageView) findViewById(R.id.more_apps);

    moreAppsButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          // Opens the developer's page in the Play Store app; when that app is missing, the
          // exception becomes a toast.
          Intent browser_google = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
          browser_google.setPackage("com.android.vending");
          startActivity(browser_google);
        } catch (Exception anfe) {
          showToast("Please install GooglePlay");
        }
      }
    });

    ImageView share = (ImageView) findViewById(R.id.share);
    share.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
          // Set even if the chooser fails, so the automatic rating prompt stays blocked after any
          // share attempt.
          navigating = true;
          try {
              startActivity(Intent.createChooser(createShareIntent(), ""));
          } catch (Exception anfe) {
              showToast("Error");
          }
      }
    });

    ImageView rate = (ImageView) findViewById(R.id.rate);
    rate.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
          navigating = true;

          // The rating variant comes from remote config through preferences. Values 3, 4 and 6 use
          // the star popup, and any other value, including the default 0, uses the older popup.
          if (prefs.getInt("MessageRate0_InAppReview1", 0) == 3 || prefs.getInt("MessageRate0_InAppReview1", 0) == 4 || prefs.getInt("MessageRate0_InAppReview1", 0) == 6) {

              showRateNewPopup();
          } else {
              showRatePopup();
          }
      }
    });

    infoButton = (ImageView) findViewById(R.id.info);
    infoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          navigating = true;
          showInfoPopup();
      }
    });

    // A new user, with no gv_position, gets a finger hint animated after 500 ms instead of the
    // play-button animation.
    final ImageView finger = (ImageView) findViewById(R.id.iv_icon_finger);
    if(!prefs.contains("gv_position")) {

      finger.setVisibility(View.INVISIBLE);
      finger.setImageResource(R.drawable.icon_finger_play);
      final Animation animationFinger = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_finger);
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          if(!paused){
            finger.startAnimation(animationFinger);
          }
        }
      }, 500);
    }else {
      playRandomAnimation();
    }

    // Play stores the main layout's size measured at tap time, when layout is complete and the
    // size is real. It clears exitApp so onPause records a normal move to topics, starts
    // Topics_new tagged as coming from main and finishes this screen.
    playButton = (ImageView) findViewById(R.id.play);
    playButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        LinearLayout l = (LinearLayout) findViewById(R.id.llPrincipal);
        llPrincipalHeight = l.getHeight();
        llPrincipalWidth = l.getWidth();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("altura_ll_principal", llPrincipalHeight);
        editor.putInt("anchura_ll_principal", llPrincipalWidth);
        editor.commit();

        exitApp = false;
        Intent intent = new Intent(Main.this,Topics_new.class);
        intent.putExtra("envio","main");
        startActivity(intent);
        finish();
      }
    });

    // The title image behaves exactly like the play button.
    titleButton = (ImageView) findViewById(R.id.titulo);
    titleButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        LinearLayout l = (LinearLayout) findViewById(R.id.llPrincipal);
        llPrincipalHeight = l.getHeight();
        llPrincipalWidth = l.getWidth();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("altura_ll_principal", llPrincipalHeight);
        editor.putInt("anchura_ll_principal", llPrincipalWidth);
        editor.commit();

        exitApp = false;
        Intent intent = new Intent(Main.this,Topics_new.class);
        intent.putExtra("envio","main");
        startActivity(intent);
        finish();
      }
    });

    screenScale = ScreenMetrics.getDiagonalPixels(this);

    // Font 0 selects quicksand and any other value selects the second regular font. The value may
    // have been set by the remote-config mapping on an earlier run.
    if(prefs.getInt("tipografia", 0) == 0){
        typefaceRegular = Typeface.createFromAsset(getAssets(), "fonts/quicksand.otf");
    }else{
        typefaceRegular = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
    }

    typefaceBold = Typeface.createFromAsset(getAssets(), "fonts/comic_bold.ttf");

    setupMoreApps();

    paused = false;
    // An automatic rating prompt is scheduled only when returning from topics and the user has not
    // already rated or declined. Variants 0 and 5 schedule the older popup, 3 and 6 the star
    // popup, and every other variant none. For example, variant 4 still shows the star popup from
    // the rate button but never on its own.
    if((prefs.getInt("MessageRate0_InAppReview1", 0) != 0 && prefs.getInt("MessageRate0_InAppReview1", 0) != 5)) {

      // The null check comes first, so the equals call is only made on an existing extra.
      if ((prefs.getInt("MessageRate0_InAppReview1", 0) == 3 || prefs.getInt("MessageRate0_InAppReview1", 0) == 6) && getIntent().getStringExtra("envio") != null && getIntent().getStringExtra("envio").equals("topics")) {
        if(!prefs.getBoolean("rate_googlePlay", false)) {
          // After 2.5 seconds the popup opens only if the screen is still in front, no other
          // action was tapped and the activity is not finishing.
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              if (!paused && !navigating && !isFinishing()) showRateNewPopup();
            }
          }, 2500);
        }
      }
    }else {
      if (getIntent().getStringExtra("envio") != null && getIntent().getStringExtra("envio").equals("topics")) {
          if (!prefs.getBoolean("rate_googlePlay", false)) {
              new Handler().postDelayed(new Runnable() {
                  @Override
                  public void run() {
                      if (!paused && !navigating && !isFinishing()) showRatePopup();
                  }
              }, 2500);
          }
      }
    }

    progressBar = (ProgressBar)findViewById(R.id.progressBar);
    progressPopup = (FrameLayout) findViewById(R.id.FrameLayout_popup_progressBar);

    inAppBillingButton = (ImageView) findViewById(R.id.in_app_billing);
    // Restores the premium state saved by an earlier purchase, with the same disabled look
    // markPremiumUnlocked applies.
    if(!prefs.getBoolean("isPremium", false)){
      inAppBillingButton.setImageResource(R.drawable.premium_ads);
    }else {
      inAppBillingButton.setEnabled(false);
      inAppBillingButton.setImageResource(R.drawable.premium_ads_2);
    }
    // Shows the spinner, rebuilds the billing client, and after a fixed 4 seconds hides the
    // spinner. The purchase flow starts only if the screen is in front, the client is connected
    // and the product details have arrived. Otherwise the tap ends with just the spinner.
    inAppBillingButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          navigating = true;
          showProgress();
          setupBillingClient();

        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            hideProgress();
            if(!paused && billingClient.isReady() && skuDetails != null) {
              BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                      .setSkuDetails(skuDetails)
                      .build();

              billingClient.launchBillingFlow(Main.this, flowParams);
            }
          }
        }, 4000);
      }
    });
  }
  /**
   * Marks the screen paused for the delayed tasks, then stores whether the user left other than by
   * play or title.
   */
  @Override
  protected void onPause()
  {
    super.onPause();
    paused = true;

    // Both branches write the current exitApp value to exit_app: false after play or title, true
    // otherwise.
    if (!exitApp)
    {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean("exit_app", false);
      editor.commit();

    } else
    {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean("exit_app", true);
      editor.commit();
    }
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Closes the connection of the last client built, if the premium button was ever tapped.
    if (billingClient != null) billingClient.endConnection();
  }

  /**
   * Re-arms exitApp so any exit that does not go through play or title is recorded as leaving the
   * app. It also clears paused and resets the stored exit_app flag while the screen is visible.
   */
  @Override
  public void onResume()
  {
    super.onResume();
    exitApp = true;

    paused = false;
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("exit_app", false);
    editor.commit();

  }
  /**
   * Full-screen explanation of the article setting over the same dimmed backdrop; its only action
   * is close.
   */
  private void showDerDieDasPopup(){
    LayoutInflater inflater = (LayoutInflater)
        getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
    View popupWindow_view = inflater.inflate(R.layout.popup_derdiedas_exp, null);
    // create the popup window
    final PopupWindow popupInfo = new PopupWindow(popupWindow_view,LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    popupInfo.setBackgroundDrawable(new ColorDrawable(0x9F000000));
    popupInfo.setFocusable(true);
    popupInfo.setOutsideTouchable(true);

    ImageView close = (ImageView) popupWindow_view.findViewById(R.id.close);
    close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popupInfo.dismiss();
      }
    });

    popupInfo.showAtLocation(popupWindow_view, Gravity.CENTER, 0, 0);
  }

  /**
   * Star-rating prompt. Tapping star n fills stars 1 to n. One to three stars show a feedback box
   * with Send and No. Four or five stars show an emoji row with a rate link and No. Rate, No and
   * Send store rate_googlePlay as true; Close does not.
   */
  private void showRateNewPopup(){
    LayoutInflater inflater = (LayoutInflater)
        getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
    View popupWindow_view = inflater.inflate(R.layout.popup_rate_new, null);
    final PopupWindow popupRate = new PopupWindow(popupWindow_view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    popupRate.setBackgroundDrawable(new ColorDrawable(0x9F000000));
    popupRate.setFocusable(true);
    popupRate.setOutsideTouchable(true);
    // Applies the popup's custom enter and exit animation style.
    popupRate.setAnimationStyle(R.style.Animation_Popup);

    TextView rate_googlePlay_tv = (TextView) popupWindow_view.findViewById(R.id.rate_googleplay_tv);
    rate_googlePlay_tv.setTypeface(typefaceBold);
    rate_googlePlay_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(screenScale * 0.023));

    ImageView emoji_happy = (ImageView) popupWindow_view.findViewById(R.id.emoji_happy);

    TextView text_after_stars = (TextView) popupWindow_view.findViewById(R.id.text_after_stars);
    text_after_stars.setTypeface(typefaceBold);
    text_after_stars.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(screenScale * 0.023));

    final TextView button_no = (TextView) popupWindow_view.findViewById(R.id.button_no);
    button_no.setTypeface(typefaceBold);
    button_no.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(screenScale * 0.023));

    final TextView rate_text= (TextView) popupWindow_view.findViewById(R.id.rate);
    rate_text.setTypeface(typefaceBold);
    rate_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(screenScale * 0.023));

    final TextView send_feedback = (TextView) popupWindow_view.findViewById(R.id.send_feedback);
    send_feedback.setTypeface(typefaceBold);
    send_feedback.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(screenScale * 0.023));


    final EditText edittext = (EditText) popupWindow_view.findViewById(R.id.edittext);
    edittext.setTypeface(typefaceBold);
    edittext.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(screenScale * 0.016));
    // The feedback box and the emoji row start invisible until a star is tapped, but they keep
    // their space so the popup does not jump.
    edittext.setVisibility(View.INVISIBLE);

    final LinearLayout llemoji_text = (LinearLayout) popupWindow_view.findViewById(R.id.llemoji_text);
    llemoji_text.setVisibility(View.INVISIBLE);

    LinearLayout view_layoutparams = (LinearLayout) popupWindow_view.findViewById(R.id.view_layoutparams);
    // The square view is sized to the screen width in pixels, for example 1080 by 1080 on a 1080
    // px wide screen.
    double width = ScreenMetrics.getScreenWidth(Main.this);
    int diameter = (int)width;
    LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(diameter,diameter);
    view_layoutparams.setLayoutParams(parms);

    final ImageView star1 = (ImageView) popupWindow_view.findViewById(R.id.star1);
    final ImageView star2 = (ImageView) popupWindow_view.findViewById(R.id.star2);
    final ImageView star3 = (ImageView) popupWindow_view.findViewById(R.id.star3);
    final ImageView star4 = (ImageView) popupWindow_view.findViewById(R.id.star4);
    final ImageView star5 = (ImageView) popupWindow_view.findViewById(R.id.star5);

    star1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Each star handler repaints all five stars, so the display always matches the last star
        // tapped, whatever was tapped before.
        star1.setImageResource(R.drawable.star_verde);
          star2.setImageResource(R.drawable.star_vacio);
        star3.setImageResource(R.drawable.star_vacio);
        star4.setImageResource(R.drawable.star_vacio);
        star5.setImageResource(R.drawable.star_vacio);
        edittext.setVisibility(View.VISIBLE);
        send_feedback.setVisibility(View.VISIBLE);
        button_no.setVisibility(View.VISIBLE);
        llemoji_text.setVisibility(View.INVISIBLE);
        rate_text.setVisibility(View.INVISIBLE);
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
        edittext.setVisibility(View.VISIBLE);
        send_feedback.setVisibility(View.VISIBLE);
        button_no.setVisibility(View.VISIBLE);
        llemoji_text.setVisibility(View.INVISIBLE);
        rate_text.setVisibility(View.INVISIBLE);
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
        edittext.setVisibility(View.VISIBLE);
        send_feedback.setVisibility(View.VISIBLE);
        button_no.setVisibility(View.VISIBLE);
        llemoji_text.setVisibility(View.INVISIBLE);
        rate_text.setVisibility(View.INVISIBLE);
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
        // No is hidden and then shown again a few lines below, so after a four- or five-star tap
        // it ends up visible.
        edittext.setVisibility(View.INVISIBLE);
        send_feedback.setVisibility(View.INVISIBLE);
        button_no.setVisibility(View.INVISIBLE);
        llemoji_text.setVisibility(View.VISIBLE);
        // Four stars and five stars show different emoji images in the same row.
        emoji_happy.setImageResource(R.drawable.emoji_happy);
        rate_text.setVisibility(View.VISIBLE);
        button_no.setVisibility(View.VISIBLE);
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
        edittext.setVisibility(View.INVISIBLE);
        send_feedback.setVisibility(View.INVISIBLE);
        button_no.setVisibility(View.INVISIBLE);
        llemoji_text.setVisibility(View.VISIBLE);
        emoji_happy.setImageResource(R.drawable.emoji_happy2);
        rate_text.setVisibility(View.VISIBLE);
        button_no.setVisibility(View.VISIBLE);
      }
    });

    button_no.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Declining is stored so the automatic prompt is not scheduled again.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("rate_googlePlay", true);
        editor.commit();
        popupRate.dismiss();
      }
    });

    rate_text.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Marked before launching the store, so a failed launch still stops further automatic
        // prompts.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("rate_googlePlay", true);
        editor.commit();
        try {
          Intent browser_google = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
          browser_google.setPackage("com.android.vending");
          startActivity(browser_google);
        } catch (Exception anfe) {
          showToast("Please install GooglePlay");
        }
        popupRate.dismiss();
      }
    });

    send_feedback.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Marks the user as having responded, confirms with a toast and disables every control so
        // the popup cannot be used again. The popup closes itself after 1.5 seconds.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("rate_googlePlay", true);
        editor.commit();
        showToast("Message sent!");
        button_no.setAlpha((float) 0.6);
        button_no.setEnabled(false);
        edittext.setAlpha((float) 0.8);
        edittext.setEnabled(false);
        send_feedback.setAlpha((float) 0.6);
        send_feedback.setEnabled(false);
        star1.setEnabled(false);
        star2.setEnabled(false);
        star3.setEnabled(false);
        star4.setEnabled(false);
        star5.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            // The close is skipped if the screen has paused or the user already closed the popup.
            if (!paused && popupRate != null && popupRate.isShowing()) {
              popupRate.dismiss();
            }
          }
        }, 1500);
      }
    });

    ImageView close = (ImageView) popupWindow_view.findViewById(R.id.close);
    close.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Closing only dismisses the popup; rate_googlePlay stays unset, so the automatic prompt
        // can return on a later visit from topics.
        popupRate.dismiss();
      }
    });
    popupRate.showAtLocation(popupWindow_view, Gravity.CENTER, 0, 0);
  }



}
