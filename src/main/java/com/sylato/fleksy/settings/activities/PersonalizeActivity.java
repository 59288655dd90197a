/*
 * Shows the personalization screen: a vertical list of learning sources inside a scroll view, with
 * a tutorial button added in tutorial mode. The sources are SMS when the device has telephony, the
 * user dictionary, Facebook, Twitter and Gmail. initViews builds the list and reads the launch
 * extras. After a cloud sign-in it also starts file sync, billing setup and a blocking spinner,
 * which the next rebuildSourceList dismisses. A local broadcast receiver for
 * "update_personalization_ui_action" is registered in initViews and unregistered in onDestroy.
 * Sign-in results from Facebook, Twitter and Google reach onActivityResult and are routed by
 * request code, but only when Kiwi returns false for them.
 */
package com.sylato.fleksy.settings.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.amazon.android.Kiwi;
import com.facebook.Session;
import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.candy.FontManager;
import com.sylato.fleksy.candy.FontType;
import com.sylato.fleksy.launcher.FLLauncherActivity;
import com.sylato.fleksy.personalization.TokenFetcher;
import com.sylato.fleksy.personalization.cloud.CloudSyncManager;
import com.sylato.fleksy.personalization.cloud.CloudUtils;
import com.sylato.fleksy.personalization.sources.facebook.FacebookSessions;
import com.sylato.fleksy.personalization.sources.twitter.TwitterAuthHelper;
import com.sylato.fleksy.settings.activities.base.BaseSettingsActivity;
import com.sylato.fleksy.tutorial.activities.TutorActivity;
import com.sylato.fleksy.ui.widgets.AutoScaleTextView;
import com.sylato.fleksy.utils.FleksyUtils;
import com.sylato.fleksy.utils.SubscriberSync;
import com.sylato.fleksy.utils.achievements.Achievement;
import com.sylato.fleksy.utils.achievements.AchievementNotifier;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;
import com.sylato.fleksy.utils.billing.BillingHelper;
import com.sylato.fleksy.utils.notifications.NotificationIntents;

import twitter4j.auth.RequestToken;

public class PersonalizeActivity extends BaseSettingsActivity {

    /**
     * Set in initViews and used for views, singletons and broadcasts, so it stays null until
     * initViews runs.
     */
    Context context;

    private LinearLayout contentLayout;
    /**
     * Non-null only from a cloud sign-in launch in initViews until the next rebuildSourceList or
     * onDestroy; either one dismisses it and sets it back to null.
     */
    private Dialog progressDialog;

    /**
     * True when the launch extras carry the launcher flag as false. It adds the tutorial button in
     * rebuildSourceList, and on Back it can send the user to the tutorial.
     */
    private boolean tutorialMode;

    /**
     * Token fetcher built with the given OAuth2 scope string. refreshSources and the Google result
     * branch clear its token and fetch a new one for the cloud account email.
     */
    private TokenFetcher gmailSource = new GmailTokenCallback(this, "oauth2:https://mail.google.com/");

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_layout;
    }

    @Override
    public final boolean shouldShowHomeUp() {
        return true;
    }

    @Override
    public final void initViews(Bundle savedInstanceState,
                             LayoutInflater inflater, ViewGroup rootView) {
        // The views and singletons below are built on the application context. The billing helper,
        // progress dialog and spinner take the activity itself.
        context = this.getApplicationContext();

        // Build the inner layout that holds the sources
        contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        contentLayout.setBackgroundColor(Color.TRANSPARENT);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        // tutorialMode and progressDialog are only set further down, so this first build never
        // adds the tutorial button and has no spinner to dismiss. The list is rebuilt once
        // tutorialMode is set, and the spinner is dismissed on a later rebuild.
        this.rebuildSourceList();

        // wrap the content in a scroll view
        final ScrollView scrollView = new ScrollView(context);
        scrollView.addView(contentLayout);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // 20 dp of padding in pixels; the left side gets 80% of it. At 2 px per dp that is 40 px
        // on top, right and bottom, and (int)(40 * 0.8) = 32 px on the left.
        final int mainPadding = (int) FleksyUtils.dpToPx(20);
        final int hideOffset = (int) (mainPadding * 0.8);
        scrollView.setPadding(hideOffset, mainPadding, mainPadding, mainPadding);

        rootView.addView(scrollView);

        // Extras are null when the screen is opened without any. Then tutorial mode stays false
        // and no sync, spinner or subscription starts.
        final Bundle extras = getIntent().getExtras();

        if (extras != null && extras.containsKey(FLLauncherActivity.ranLauncherKey)) {
            // tutorialMode is the inverse of the stored flag: false gives tutorial mode and true
            // gives none.
            this.tutorialMode = !extras.getBoolean(FLLauncherActivity.ranLauncherKey, true);
            if (tutorialMode) {
                this.rebuildSourceList();
            }

            // The mere presence of the email key marks a cloud sign-in; its value is never read
            // here.
            if (extras.containsKey("email_bundle_key")) {
                // One sync call for the five named JSON files, issued before the periodic
                // scheduler is enabled.
                CloudSyncManager.getInstance(context).syncFiles(true, false,
                        new String[]{"achievements.json",
                                "store.json",
                                "user_dictionary.json",
                                "auto_learned.json",
                                "personalization_dictionary.json"});
                // Signed in from here on, so the scheduled sync starts too.
                CloudSyncManager.getInstance(context).setSchedulerEnabled(true);
                CloudSyncManager.getInstance(context).scheduleSync();

                // showErrors is cleared before startSetup, so the flag is already in place when
                // setup begins.
                final BillingHelper helper = new BillingHelper(this);
                helper.showErrors = false;
                helper.startSetup();

                // An untitled, non-cancelable dialog holding only a large spinner on a transparent
                // window. Back cannot close it, so it stays until rebuildSourceList or onDestroy
                // dismisses it.
                progressDialog = new Dialog(this);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                final ProgressBar progressSpinner = new ProgressBar(this, null,
                        android.R.attr.progressBarStyleLarge);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                progressDialog.setContentView(progressSpinner);
                progressDialog.setCancelable(false);
                progressDialog.show();

                AnalyticsTracker.getInstance(context).trackCloudSignIn();
                AchievementNotifier.notifyAchievement(context, Achievement.CLOUD_LIFE, 1, true);
            }

            // Checked apart from the email branch. It subscribes with whatever email CloudUtils
            // reports for the current account.
            if (extras.getBoolean("subscription_bundle_key", false)) {
                SubscriberSync.subscribe(this, CloudUtils.getEmail(context));
            }
        }

        // Registered after contentLayout and the first builds exist. onDestroyPersonalizeActivity
        // removes this same receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(uiUpdateReceiver, new IntentFilter("update_personalization_ui_action"));
    }

    /**
     * Clears the stored Gmail token, then requests a new one for the cloud account email with a
     * null last argument. The Google permission result branch repeats these two steps.
     */
    public final void refreshSources() {
        // re-fetch the token for the gmail service
        gmailSource.clearToken(context);
        gmailSource.fetchToken(this, CloudUtils.getEmail(context), null);
    }

    public final void rebuildSourceList() {
        // Clearing first lets this run any number of times without duplicating rows.
        contentLayout.removeAllViews();

        // If the device supports telephony add sms personalization option
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            final SmsPersonalizationItem smsSource = new SmsPersonalizationItem(
                    this,
                    context,
                    R.string.sms_preference_title,
                    R.string.personalization_prefs_sms_key,
                    R.drawable.l_sms,
                    false,
                    true,
                    R.color.black_personalization,
                    R.string.icon_personalization_sms);
            contentLayout.addView(smsSource);
        }

        // add user dictionary personalization option
        final UserDictionaryPersonalizationItem userDictionarySource = new UserDictionaryPersonalizationItem(
                this,
                context,
                R.string.user_dictionary_preference_title,
                R.string.personalization_prefs_dictionary_key,
                R.drawable.l_device,
                false,
                true,
                R.color.green_personalization,
                R.string.icon_personalization_device);
        contentLayout.addView(userDictionarySource);

        // add facebook personalization option
        final FacebookPersonalizationItem facebookSource = new FacebookPersonalizationItem(
                this,
                context,
                R.string.facebook_preference_title,
                R.string.personalization_prefs_facebook_key,
                R.drawable.l_fb,
                true,
                true,
                R.color.blue_personalization1,
                R.string.icon_personalization_facebook);
        contentLayout.addView(facebookSource);

        // add twitter personalization option
        final TwitterPersonalizationItem twitterSource = new TwitterPersonalizationItem(
                this,
                context,
                R.string.twitter_preference_title,
                R.string.personalization_prefs_twitter_key,
                R.drawable.l_twitter,
                true,
                true,
                R.color.blue_personalization2,
                R.string.icon_settings_twitter);
        contentLayout.addView(twitterSource);

        // add gmail personalization option
        final GmailPersonalizationItem gmailSource = new GmailPersonalizationItem(
                this,
                context,
                R.string.gmail_preference_title,
                R.string.personalization_prefs_gmail_key,
                R.drawable.l_gmail,
                true,
                false,
                R.color.red_personalization,
                R.string.icon_personalization_gmail);
        contentLayout.addView(gmailSource);

        // add tutorial button
        if (tutorialMode) {
            final AutoScaleTextView tutorialButton = new AutoScaleTextView(context);
            tutorialButton.setGravity(Gravity.CENTER);
            tutorialButton.setTypeface(FontManager.getInstance(context).getTypeface(FontType.ANDROID));
            tutorialButton.setTextColor(context.getResources().getColor(R.color.flblack));
            tutorialButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FleksyUtils.getScaledSize(26.0F));

            tutorialButton.setOnTouchListener(new PersonalizeTouchListener(this));

            tutorialButton.setText(getString(R.string.personalization_tutorial_button_title));
            final LinearLayout.LayoutParams buttonParams  = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            buttonParams.setMargins(0, (int) FleksyUtils.dpToPx(30), 0, 0);

            contentLayout.addView(tutorialButton, buttonParams);
        }

        // Any rebuild after a sign-in launch closes the spinner. Setting the field to null keeps
        // onDestroy from dismissing it a second time.
        if (progressDialog!= null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Built once with the activity, so register and unregister both use the same receiver
     * instance.
     */
    private BroadcastReceiver uiUpdateReceiver = new PersonalizationUpdateReceiver(this);

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back in tutorial mode, before FLEKSY_EXPERT is unlocked, starts the tutorial screen. The
        // key event is still passed to the superclass in every case.
        if ((keyCode == KeyEvent.KEYCODE_BACK) &&
                tutorialMode && !AchievementNotifier.isUnlocked(context, Achievement.FLEKSY_EXPERT)) {
            final Intent intent = NotificationIntents.getIntent(context, TutorActivity.class);
            startActivity(intent);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Kiwi sees every result first; the personalization handler runs only when Kiwi returns
        // false.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
            onActivityResultPersonalizeActivity(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Kiwi.onCreate(this, true);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Kiwi gets the first chance to build a dialog for the id, and the superclass builds it
        // only when Kiwi returns null. The two-argument version below passes Kiwi only the id; the
        // args go to the superclass alone.
        Dialog dialog = Kiwi.onCreateDialog(this, id);
        if (dialog != null)
            return dialog;
        return super.onCreateDialog(id);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = Kiwi.onCreateDialog(this, id);
        if (dialog != null)
            return dialog;
        return super.onCreateDialog(id, args);
    }

    @Override
    public void onDestroy() {
        // The superclass onDestroy, spinner dismissal and receiver removal all run inside the
        // helper, before Kiwi's hook.
        onDestroyPersonalizeActivity();
        Kiwi.onDestroy(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Kiwi.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Kiwi.onResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Kiwi.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Kiwi.onStop(this);
    }

    private void onDestroyPersonalizeActivity() {
        super.onDestroy();
        if (progressDialog!= null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Pairs with the register call in initViews and relies on the context set there.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(uiUpdateReceiver);
    }

    private void onActivityResultPersonalizeActivity(int requestCode, int resultCode, Intent data) {
        // The superclass receives the result before the sign-in branches below.
        super.onActivityResult(requestCode, resultCode, data);

        // facebook login
        if (requestCode == 12345) {
            // On success the active Facebook session consumes the result; any other result code
            // closes the session through FacebookSessions.
            if (resultCode == RESULT_OK) {
                // success connecting with facebook
                Session.getActiveSession().onActivityResult(this, requestCode, resultCode,
                        data);
            } else {
                // the login was not completed
                FacebookSessions.closeSession();
            }
        } else if (requestCode == 24690) { // on result for twitter login
            if (resultCode == RESULT_OK) {
                // A successful Twitter result is expected to carry extras with the verifier string
                // and the serialized request token. Both go to TwitterAuthHelper together.
                final String oAuthVerifier = data.getExtras().getString("oauth_verifier");
                final RequestToken requestToken = (RequestToken) data.getExtras().getSerializable("requestToken");
                TwitterAuthHelper.sendTokenToService(this, requestToken, oAuthVerifier);
            } else {
                // the sign-in page was left without signing in
                TwitterAuthHelper.reportFailure(context);
            }
        } else if (requestCode == 49380) { // oauth2 permissions on result for google
            // Only RESULT_OK refreshes the Gmail token; any other result leaves it as it was.
            if (resultCode == RESULT_OK) {
                // refresh token
                gmailSource.clearToken(this);
                gmailSource.fetchToken(this, CloudUtils.getEmail(context), null);
            }
        }

    }
}
