/*
 * Runs the settings home screen: a drawer of rows, a pager of store pages, an upgrade bar with the
 * trial countdown, a text field for testing the keyboard, and the billing and cloud-sync actions.
 * The base drawer class calls populateSections and setupMainView to fill the drawer and main view,
 * and routes row taps to onSectionSelected, which matches each row by its exact title. Each public
 * lifecycle override first runs a private helper that calls the matching super method and adds
 * this screen's own work, then hands the same event to Kiwi. The theme, keyboard size and spacebar
 * setters write shared preferences and restart the input view so the test field shows the change.
 */
package com.sylato.fleksy.settings.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;
import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.candy.ThemeManager;
import com.sylato.fleksy.launcher.FLLauncherActivity;
import com.sylato.fleksy.personalization.PersonalizationStore;
import com.sylato.fleksy.personalization.cloud.CloudSyncManager;
import com.sylato.fleksy.personalization.cloud.CloudUtils;
import com.sylato.fleksy.personalization.sources.facebook.FacebookSessions;
import com.sylato.fleksy.settings.languagepacks.sections.SettingsItem;
import com.sylato.fleksy.settings.activities.base.DrawerSectionActivity;
import com.sylato.fleksy.settings.ui.PagerTabStrip;
import com.sylato.fleksy.settings.ui.SpeechLayout;
import com.sylato.fleksy.tutorial.activities.TutorActivity;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.FleksyUtils;
import com.sylato.fleksy.utils.LicenseManager;
import com.sylato.fleksy.utils.TrialManager;
import com.sylato.fleksy.utils.achievements.Achievement;
import com.sylato.fleksy.utils.achievements.AchievementNotifier;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;
import com.sylato.fleksy.utils.billing.BillingHelper;
import com.sylato.fleksy.utils.billing.FreeItemPurchaseListener;
import com.sylato.fleksy.utils.billing.InventoryManager;
import com.sylato.fleksy.utils.billing.PaidItemPurchaseListener;
import com.sylato.fleksy.utils.billing.RestoreErrorTask;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;

import java.lang.reflect.Method;
import java.util.Random;

/**
 * Also listens for the Done action of the test field; the text typed there can unlock hidden
 * themes.
 */
public class MainActivity extends DrawerSectionActivity implements TextView.OnEditorActionListener {


    /**
     * Billing connection made in populateSections and replaced by purchaseProduct; it is disposed
     * and set to null in onDestroyMainActivity, and onActivityResultMainActivity checks it for
     * null.
     */
    private BillingHelper purchaseHelper;


    private ImageView userPhotoView;
    private TextView userNameView;
    private TextView subtitleView;
    /**
     * Application context set at the start of populateSections; handleIntent and the row handlers
     * rely on it, so they must not run before populateSections.
     */
    private Context appContext;
    /**
     * Kept for the reflective windowDismissed call made on destroy.
     */
    private InputMethodManager inputMethodManager2;
    private View upgradeBar;
    private View upgradeButton;
    private EditText inputText;
    /**
     * View id of the Debug drawer row, stored when populateSections adds it; stays -1 until then.
     */
    private int debugRowId = -1;

    /**
     * Number of store pages; setupMainView derives the pager's offscreen limit from it.
     */
    private final int tabCount = 3;
    /**
     * Taps on "Restore Purchases" so far in this activity.
     */
    private int restoreCount = 0;
    /**
     * The main content view given to setupMainView.
     */
    private View contentView;

    /**
     * On phones, hides the soft keyboard and shows the test field only in portrait; on tablets the
     * field is left as it is.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if(!DeviceUtils.isTablet()) {
            hideKeyboard();
            int orientation = newConfig.orientation;
            boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
            inputText.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final boolean shouldContinueAfterSetup() {
        // Resets the flag, then refuses to continue whenever the setup dialog had to be shown.
        dialogShowing = false;
        return !showSetupDialogIfNeeded();
    }

    /**
     * The base class handles its own clicks first; only the upgrade button is handled here.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if(view.equals(upgradeButton)) {
            Intent intent = new Intent(this, UpgradeActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Rows are matched by the literal titles given to addIconSection in populateSections, so a
     * renamed title there stops its action here; "Restore Purchases" is compared ignoring case,
     * the others exactly.
     */
    @Override
    public final void onSectionSelected(SettingsItem row) {
        if (row.getTitle().equals("Follow @fleksy")) {
            PackageManager pm = getPackageManager();
            boolean hasTwitter = false;
            // getPackageInfo throws when the package is not installed, leaving hasTwitter false.
            try {
                pm.getPackageInfo(getString(R.string.share_package_name_twitter), 0);
                hasTwitter = true;
            } catch (Exception ignore) {}
            // With the app installed, the badge is awarded and its profile screen is tried first,
            // falling back to the web profile page if that start fails.
            if(hasTwitter) {
                AchievementNotifier.notifyAchievement(appContext, Achievement.TWITTASTIC, 1, true);
                Intent intent = new Intent();
                intent.setClassName(getString(R.string.share_package_name_twitter),"com.twitter.android.ProfileActivity");
                intent.putExtra("screen_name","examplekeyboard");
                try {
                    startActivity(intent);
                } catch (Exception ignore) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/user?screen_name=examplekeyboard")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/user?screen_name=examplekeyboard")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (row.getTitle().equals("Help & Feedback")) {
            openFeedbackForm();
        } else if (row.getTitle().equals("Sync now")) {
            // Starts a default sync; the two flags are passed through to syncDefault as they
            // stand.
            CloudSyncManager.getInstance(appContext).syncDefault(true, false);
            FleksyUtils.showToast(appContext.getString(R.string.sync_now_toast), appContext);
        } else if (row.getTitle().equalsIgnoreCase("Restore Purchases")) {
            BillingHelper bh = new BillingHelper(MainActivity.this);
            bh.showErrors = true;
            // Only the first tap in this activity runs a full billing setup; every later tap shows
            // a progress dialog and posts a RestoreErrorTask to run 4000 ms later instead of
            // setting up again.
            if(restoreCount > 0) {
                bh.progressDialog = bh.showProgressDialog();
                new Handler().postDelayed(new RestoreErrorTask(bh), 4000);
            } else {
                bh.startSetup();
            }
            restoreCount++;
            FleksyUtils.showToast(appContext.getString(R.string.restore_purchases_toast), appContext);
        } else if (row.getTitle().equals("Sign out")) {
            Context context = appContext;
            PersonalizationStore.getInstance(context).clear();
            SharedPreferences.Editor prefsEditor;

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefsEditor = sharedPrefs.edit();
            prefsEditor.putBoolean(getResources().getString(R.string.dataCollect_key), false).apply();

            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefsEditor = sharedPrefs.edit();
            // Clear the personalization source preferences
            prefsEditor.remove(context.getString(R.string.personalization_prefs_cloud_key));
            prefsEditor.remove(context.getString(R.string.personalization_prefs_sms_key));
            prefsEditor.remove(context.getString(R.string.personalization_prefs_dictionary_key));
            prefsEditor.remove(context.getString(R.string.personalization_prefs_facebook_key));
            prefsEditor.remove(context.getString(R.string.personalization_prefs_twitter_key));
            prefsEditor.remove(context.getString(R.string.personalization_prefs_gmail_key));
            prefsEditor.apply();

            CloudUtils.setEmail(context, "");
            FacebookSessions.closeSession();
            setSubtitle(getString(R.string.personBtn));
            toggleAlternates();
            CloudSyncManager.getInstance(appContext).releaseClient();
        } else if (row.getTitle().equals("Personalize")) {
            // With a stored email the user goes to PersonalizeActivity; without one they go to the
            // launcher flow to sign in first.
            Class<?> activityClass = CloudUtils.hasEmail(appContext) ? PersonalizeActivity.class : FLLauncherActivity.class;
            launchActivity(activityClass);
        }
    }

    @Override
    public final void populateSections() {
        // Must be set first, since every step below and handleIntent use appContext.
        appContext = this.getApplicationContext();

        AnalyticsTracker.getInstance(appContext).trackEvent(getString(R.string.analytics_event_in_settings));

        inputMethodManager2 = (InputMethodManager) MainActivity.this.getSystemService(INPUT_METHOD_SERVICE);

        // refresh license
        LicenseManager.getInstance(appContext).verifyPurchases(this);

        //Setup billing connection
        this.purchaseHelper = new BillingHelper(MainActivity.this);
        this.purchaseHelper.startSetup();

        // Initialize UserVoice feedback
        Config config = new Config("examplekeyboard.uservoice.example");
        config.setTopicId(35172);
        config.setForumId(191809);
        UserVoice.init(config, getApplicationContext());


        userNameView = (TextView) findViewById(R.id.user_nome);
        subtitleView = (TextView) findViewById(R.id.user_email);
        userPhotoView = (ImageView) findViewById(R.id.user_photo);

        // Falls back to the app icon when no profile photo is stored.
        Bitmap imageBitmap = FleksyUtils.getProfilePhoto(appContext);
        if (imageBitmap == null) {
            imageBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.fleksy_icon);
        }

        // Crop the photo into a circle
        ImageView target = userPhotoView;
        // For a 200x150 photo, smallestSide is 150: a circle of radius 75 centered at (75,75) is
        // drawn, and under SRC_IN only the part of the photo's top-left 150x150 square that falls
        // inside that circle is kept.
        int smallestSide = Math.min(imageBitmap.getWidth(), imageBitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(smallestSide, smallestSide, Bitmap.Config.ARGB_8888 );

        Canvas canvas = new Canvas(output);
        Paint paint   = new Paint();
        Rect rect = new Rect(0, 0, smallestSide, smallestSide);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF424242);
        canvas.drawCircle(smallestSide / 2, smallestSide / 2, smallestSide / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(imageBitmap, rect, rect, paint);
        target.setImageBitmap(output);

        String nameString = getString(R.string.tutor_defaultName);


        // Only the first of the returned name parts is shown; the default name string is passed as
        // the fallback.
        String[] nameParts = DeviceUtils.getOwnerNameParts(appContext, nameString,"");
        String name = nameParts[0];

        userNameView.setText(name);
        setSubtitle(CloudUtils.hasEmail(appContext) ? CloudUtils.getEmail(appContext) : getString(R.string.personBtn));

        // The Debug row is always added, so debugRowId is always set, but it is visible only while
        // the debug preference is true; onResumeMainActivity updates the visibility again on each
        // resume.
        boolean showDebug = prefs.getBoolean(getString(R.string.showDebugFrag_key), false);
        debugRowId = addSection(addIconActivitySection("Debug", createIconDrawable(R.string.icon_settings_gear), DebugActivity.class).setVisible(showDebug));

        addSection(addIconSection("Personalize", createIconDrawable(R.string.icon_settings_cloud)));
        addSection(addIconActivitySection("Dictionary", createIconDrawable(R.string.icon_settings_book), DictionaryActivity.class));
        addSection(addIconActivitySection("Badges & Stats", createIconDrawable(R.string.icon_settings_badge), BadgesStatsActivity.class));


        // Runs at this point so any extra rows appear after "Badges & Stats" and before
        // "Tutorial".
        addExtraSections();

        addSection(addIconActivitySection("Tutorial", createIconDrawable(R.string.icon_settings_play), TutorActivity.class));
        addSection(addIconActivitySection("Languages", createIconDrawable(R.string.icon_settings_world), LanguagesActivity.class));
        addSection(addIconActivitySection("Settings", createIconDrawable(R.string.icon_settings_gear), SettingsActivity.class));
        addSection(addIconSection("Help & Feedback", createIconDrawable(R.string.icon_settings_speech)));
        addSection(addIconSection("Follow @fleksy", createIconDrawable(R.string.icon_settings_twitter)));

        // Alternate rows are the ones toggleAlternates switches in; their titles must match the
        // cases in onSectionSelected.
        addAlternate(addIconSection("Sync now", createIconDrawable(R.string.icon_settings_cloud)));
        addAlternate(addIconSection("Restore Purchases", createIconDrawable(R.string.icon_settings_restore)));
        addAlternate(addIconSection("Sign out", createIconDrawable(R.string.icon_settings_delete)));

        // Handles a child-screen request carried by the launch intent, once the drawer rows exist.
        handleIntent(getIntent());
    }

    @Override
    @SuppressLint("NewApi")
    public void setupMainView(View v) {
        // Kept so onDestroyMainActivity can pass its window token to the input method manager.
        contentView = v;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (prefs.getBoolean(getString(R.string.web_view_debug_key), false)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
        PagerAdapter adapter = new WebStorePagerAdapter(this, this);
        pager.setAdapter(adapter);
        // With three pages and a limit of 2, every page is within reach of any other, so all three
        // stay loaded while the user swipes.
        pager.setOffscreenPageLimit(tabCount-1);
        pager.setBackgroundColor(0xFFFFFFFF);

        upgradeBar = v.findViewById(R.id.upgrade_bar);
        PagerTabStrip tabStrip = (PagerTabStrip) v.findViewById(R.id.tabstrip);
        tabStrip.setBackgroundColor(getResources().getColor(R.color.settings_primary));
        tabStrip.setViewPager(pager);


        inputText = (EditText)v.findViewById(R.id.input_text);
        inputText.setOnEditorActionListener(this);


        // Needs upgradeBar, so it must come after the findViewById above.
        updateUpgradeBar();

        TextView upgradeText = (TextView) v.findViewById(R.id.upgrade_txt);
        TrialManager trialManager = TrialManager.getInstance(MainActivity.this);
        // Shows trialDays minus the days since install; for example, with a 30-day trial installed
        // 12 days ago the text is formatted with 18.
        String upgradeString = getString(R.string.expiresOn, trialManager.trialDays - trialManager.getDaysSinceInstall());
        upgradeText.setText(upgradeString);

        upgradeButton = v.findViewById(R.id.upgrade_btn);

        upgradeButton.setOnClickListener(this);
        applyElevation(findViewById(R.id.input_bar));
        applyElevation(tabStrip);
    }

    /**
     * Drawer rows added between "Badges & Stats" and "Tutorial". This build adds none.
     */
    protected void addExtraSections() {
    }

    @Override
    public final boolean shouldShowToolbar() {
        return false;
    }

    /**
     * Hides the bar when licensed; when purchased it also reports the MIDAS_TYPE badge, and it
     * does this on every call.
     */
    private void updateUpgradeBar() {
        TrialManager tm = TrialManager.getInstance(MainActivity.this);
        boolean licensed = tm.isLicensed();
        upgradeBar.setVisibility(licensed ? View.GONE : View.VISIBLE);

        if(tm.purchased)
            AchievementNotifier.notifyAchievement(MainActivity.this, Achievement.MIDAS_TYPE, 1, true);
    }

    /**
     * Closes the drawer before every launch, including launches made from handleIntent.
     */
    @Override
    public final void launchActivity(Class<?> activityClass, Bundle... extras) {
        closeDrawerIfOpen();
        super.launchActivity(activityClass, extras);
    }


    /**
     * Calls super.onResume before its own steps, since onResume hands this helper the super call.
     */
    private void onResumeMainActivity() {
        super.onResume();

        //Show toast on occasion
        if (!CloudUtils.hasEmail(appContext) && prefs.getBoolean(getString(R.string.ranLauncher),false)
                && !isDrawerOpen() && new Random().nextInt(10) == 0
                && prefs.getBoolean(getString(R.string.showedTutorial_key),false)) {
            // The bubble sits just below the action bar, with its pointer at half the bar's
            // height; it is stored in the inherited toast field so cancelToast can dismiss it.
            int y = getActionBarHeight();
            int origin = getActionBarHeight() / 2;
            String message = "Sign in to sync your words,\nthemes and badges!";
            if (message != null) {
                try {
                    Context c = getApplicationContext();
                    SpeechLayout customToastLayout = (SpeechLayout) getLayoutInflater().inflate(R.layout.layout_speech, null);
                    customToastLayout.setOrigin(origin);
                    TextView text = (TextView) customToastLayout.findViewById(R.id.toast_text);
                    text.setText(message);
                    toast = new Toast(c);
                    toast.setView(customToastLayout);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, y);
                    toast.show();
                } catch (Exception e) {
                    AnalyticsTracker.getInstance(this);
                    AnalyticsTracker.logException(e);
                }
            }
        }

        // Reapplies the debug preference each resume, so a change made in another screen shows up
        // on return.
        boolean showDebug = prefs.getBoolean(getString(R.string.showDebugFrag_key),false);
        try {
            findViewById(debugRowId).setVisibility(showDebug ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any sign-in bubble so it does not stay over other screens.
     */
    private void onPauseMainActivity() {
        super.onPause();
        cancelToast();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Refreshes the subtitle on every intent, then, if the intent asks for a child screen, opens
     * it with all of the intent's extras.
     */
    private void handleIntent(Intent intent) {
        setSubtitle(CloudUtils.hasEmail(appContext) ? CloudUtils.getEmail(appContext) : getString(R.string.personBtn));

        // The key is this class's full name plus ".child,name"; its value is compared, ignoring
        // case, against the full class names of six screens, and an unmatched value launches
        // nothing but still cancels the bubble.
        if(intent.hasExtra(MainActivity.class.getName()+".child,name")) {
            String name = intent.getStringExtra(MainActivity.class.getName()+".child,name");
            if (name.equalsIgnoreCase(PersonalizeActivity.class.getName())) {
                launchActivity(PersonalizeActivity.class, intent.getExtras());
            } else if (name.equalsIgnoreCase(DictionaryActivity.class.getName())) {
                launchActivity(DictionaryActivity.class,intent.getExtras());
            } else if (name.equalsIgnoreCase(BadgesStatsActivity.class.getName())) {
                launchActivity(BadgesStatsActivity.class,intent.getExtras());
            } else if (name.equalsIgnoreCase(TutorActivity.class.getName())) {
                launchActivity(TutorActivity.class,intent.getExtras());
            } else if (name.equalsIgnoreCase(LanguagesActivity.class.getName())) {
                launchActivity(LanguagesActivity.class,intent.getExtras());
            } else if (name.equalsIgnoreCase(SettingsActivity.class.getName())) {
                launchActivity(SettingsActivity.class,intent.getExtras());
            }

            cancelToast();
        }


    }

    private void setSubtitle(String email) {
        subtitleView.setText(email);
    }

    /**
     * Starts the purchase flow for the given product.
     */
    public final void purchaseProduct(String defaultSkuId, boolean subscription){
        if(defaultSkuId!=null) {
            //Trigger purchase flow with the given product
            this.purchaseHelper = new BillingHelper(MainActivity.this);
            this.purchaseHelper.showProgress=true;
            this.purchaseHelper.progressDialog = this.purchaseHelper.showProgressDialog();

            //Launch Purchase Flow
            if(subscription) {
                purchaseHelper.setUpAndCheckInventory(new FreeItemPurchaseListener(purchaseHelper, defaultSkuId), true);
            }else{
                purchaseHelper.setUpAndCheckInventory(new PaidItemPurchaseListener(purchaseHelper, defaultSkuId), false);
            }
        }
    }


    @Override
    public final int getLayoutResId() {
        return R.layout.activity_drawer_layout;
    }

    @Override
    public final boolean shouldShowHomeUp() {
        return false;
    }


    /**
     * @return true if KeyboardSize has been updated in SharedPreferences
     */
    public final boolean setKeyboardSize(String newSize){
        boolean changed = false;
        if (newSize.equals(getString(R.string.size_l))||newSize.equals(getString(R.string.size_m))||newSize.equals(getString(R.string.size_s))) {
            changed = prefs.edit().putString(getString(R.string.sizes_key_port), newSize).commit();
            AnalyticsTracker.getInstance(appContext).trackSetting("Keyboard Size", getString(R.string.sizes_key_port), newSize);
            // The input view is restarted only while the drawer is closed; its first argument is
            // true in portrait or on a tablet.
            if(!isDrawerOpen()) {
                restartInputView(!DeviceUtils.isLandscape()||DeviceUtils.isTablet(), inputText);
            }
        }
        return changed;
    }

    /**
     * @return true if theme has been updated in SharedPreferences
     */
    public final boolean applyTheme(String theme){
        boolean changed = prefs.edit().putString(getString(R.string.themes_key), theme).commit();
        if(!isDrawerOpen()) {
            restartInputView(!DeviceUtils.isLandscape()||DeviceUtils.isTablet(), inputText);
        }
        AnalyticsTracker.getInstance(appContext).trackSetting("Theme",getString(R.string.themes_key), theme);
        return changed;
    }

    /**
     * Stores 5 for true and 4 for false under the key-state preference, then restarts the input
     * view the same way as the other setters.
     */
    public final boolean setSpacebarState(boolean state){
        boolean changed = prefs.edit().putInt(getString(R.string.keyState_key), state?5:4).commit();
        AnalyticsTracker.getInstance(appContext).trackSetting("Spacebar",getString(R.string.keyState_key), String.valueOf(state));
        if(!isDrawerOpen()) {
            restartInputView(!DeviceUtils.isLandscape()||DeviceUtils.isTablet(), inputText);
        }
        return changed;
    }

    private void onActivityResultMainActivity(int requestCode, int resultCode, Intent data) {
        // Once a purchase helper exists, super.onActivityResult is never called, even when its
        // billingService is null. Only a null helper falls through to super.
        if (purchaseHelper != null) {
            if (purchaseHelper.billingService != null) {
                purchaseHelper.billingService.handleActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * When the launcher has not run yet and the screen is not small, this screen hands over to the
     * launcher and finishes.
     */
    private void onStartMainActivity() {
        super.onStart();


        if (!prefs.getBoolean(getString(R.string.ranLauncher),false) && !DeviceUtils.isSmallScreen()) {
            launchActivity(FLLauncherActivity.class);
            finish();
        }
    }

    /**
     * Disposes the billing helper, drops both inventory listeners, reflectively calls
     * windowDismissed on the input method manager with the content view's window token, then calls
     * super.onDestroy; a failure of the reflective call is only printed.
     */
    private void onDestroyMainActivity() {
        if (purchaseHelper != null) {
            purchaseHelper.dispose();
        }
        purchaseHelper = null;
        InventoryManager.getInstance(appContext).clearListener();
        InventoryManager.getInstance(appContext).clearSecondListener();
        try {
            final String methodName = "windowDismissed";
            final Class<?> inputMethodManagerClass = Class.forName("android.view.inputmethod.InputMethodManager");
            final Method method = inputMethodManagerClass.getMethod(methodName, IBinder.class);
            method.setAccessible( true );
            method.invoke( inputMethodManager2, new Object[] {contentView.getWindowToken() });
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Public way for other code to recheck the license and show or hide the upgrade bar.
     */
    public final void refreshUpgradeState() {
        updateUpgradeBar();
    }

    /**
     * Typing the current hint text itself and pressing Done unlocks a theme: from the look hint it
     * unlocks the classical theme and changes the hint to the classical one, and from there it
     * unlocks the specialty theme and returns the hint to the look hint. Typing the chameleon hint
     * text unlocks the chameleon theme.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        String text = v.getText().toString().trim();
        String hint = v.getHint().toString().trim();

         if (actionId == EditorInfo.IME_ACTION_DONE) {
             if(text.equals(hint)) {
                if(hint.equals(getString(R.string.look_hint))) {
                    // The last argument is true only while the earned key is still missing, that
                    // is, the first time this theme is unlocked.
                    AchievementNotifier.notifyAchievement(MainActivity.this, Achievement.TASTE_THE_RAINBOW, 1, !prefs.contains(getString(R.string.earned_CL)));
                    unlockThemeAndHint(v, R.string.earned_CL, R.string.theme_name_classical, R.string.cl_hint);
                } else if(hint.equals(appContext.getString(R.string.cl_hint))) {
                    AchievementNotifier.notifyAchievement(MainActivity.this, Achievement.TASTE_MORE_RAINBOW, 1, !prefs.contains(getString(R.string.earned_SP)));
                    unlockThemeAndHint(v, R.string.earned_SP, R.string.theme_name_specialty,R.string.look_hint);
                }
            } else if(text.equals(getString(R.string.chameleon_hint))) {
                 unlockTheme(R.string.earned_CX, R.string.theme_name_chameleon, true);
             }
            // Done always clears the field, and returning true consumes every editor action, not
            // only Done.
            v.setText("");
        }
        return true;
    }

    /**
     * After storing the theme, it moves the hint to the next code in the chain and tells the
     * inventory manager that free inventory changed.
     */
    private void unlockThemeAndHint(TextView v, int earnedStringId, int themeNameStringId, int hintStringId) {
        unlockTheme(earnedStringId,themeNameStringId,true);
        v.setHint(v.getContext().getString(hintStringId));
        InventoryManager.getInstance(appContext).notifyFreeInventory();
    }

    /**
     * Writes only when the earned key is missing, so a repeated unlock does not switch the current
     * theme again; the first unlock both marks it earned and makes it the selected theme.
     */
    private void unlockTheme(int earnedStringId, int themeNameStringId, boolean apply) {
        String earned = getString(earnedStringId);
        if(!prefs.contains(earned)) {
            String themeId = ThemeManager.getInstance(this).getThemeStringOrEmpty(themeNameStringId);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(earned, true);
            edit.putString(getString(R.string.themes_key),themeId);
            edit.commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //if it wasn't handled by Kiwi, then give it to the currently defined handler
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            onActivityResultMainActivity(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Kiwi.onCreate(this, true);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Kiwi gets the first chance to build the dialog; the base class builds it only when Kiwi
        // returns null.
        final Dialog kiwiDialog = Kiwi.onCreateDialog(this, id);
        if (kiwiDialog != null) {
            return kiwiDialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        // Kiwi receives only the id here; the args bundle goes only to the base class.
        final Dialog kiwiDialog = Kiwi.onCreateDialog(this, id);
        if (kiwiDialog != null) {
            return kiwiDialog;
        }
        return super.onCreateDialog(id, args);
    }

    @Override
    public void onDestroy() {
        // The helper ends with super.onDestroy, so Kiwi is told after the base class is destroyed.
        onDestroyMainActivity();
        Kiwi.onDestroy(this);
    }

    @Override
    public void onPause() {
        onPauseMainActivity();
        Kiwi.onPause(this);
    }

    @Override
    public void onResume() {
        // The helper calls super.onResume first, then this screen's own resume steps, and Kiwi
        // last.
        onResumeMainActivity();
        Kiwi.onResume(this);
    }

    @Override
    public void onStart() {
        // The helper may start the launcher and finish this activity; Kiwi.onStart still runs
        // afterwards.
        onStartMainActivity();
        Kiwi.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Kiwi.onStop(this);
    }
}
