/*
 * Builds an internal debug screen that shows license, mode, partner and package details, and
 * exposes switches that write boolean flags to the preferences. populateSections builds a
 * seven-row table, each row pairing a status text with a control, and attaches a handler object to
 * each control. Each handler receives the views and preferences it needs. The table, the package
 * line and the typing debug checkbox are added straight to sectionLayout. Below them come checkbox
 * sections, each tagged with its preference key: six typing debug ones only when the typing debug
 * flag is on, then twelve more every time. onSectionSelected saves a checked state under the row's
 * tag. onDestroy reloads the language manager's preference flags before teardown.
 */
package com.sylato.fleksy.settings.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.sylato.licensing.verify.LicenseStatus;
import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.settings.activities.base.SectionListActivity;
import com.sylato.fleksy.settings.languagepacks.sections.SettingsItem;
import com.sylato.fleksy.settings.languagepacks.LanguagePacksManager;
import com.sylato.fleksy.utils.DefaultFlags;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.LicenseManager;
import com.sylato.fleksy.utils.TrialManager;

public class DebugActivity extends SectionListActivity {

    public DebugActivity() {

    }

    @Override
    final public boolean shouldShowHomeUp() {
        return true;
    }

    @Override
    final public int getLayoutResId() {
        return R.layout.activity_sections_layout;
    }

    @Override
    final public void populateSections() {
        final Context context = this.getApplicationContext();
        // This instance, from the application context, supplies the typing debug flag and is
        // handed to two handlers. The section checkboxes below read and write through the
        // inherited prefs instead.
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        final boolean showDebugSettings = defaultPrefs.getBoolean(getString(R.string.debugSettingsEnabled_key), false);
        final TextView purchasedText = new TextView(context);
        purchasedText.setGravity(Gravity.CENTER);
        purchasedText.setPadding(0, 10, 0, 10);
        // The text joins the license status and the trial manager's purchased field with a slash.
        // The same view is passed to the purchase toggle handler.
        purchasedText.setText("Paid/Upg: " + LicenseStatus.getLicenseStatus(context) + "/" + TrialManager.getInstance(context).purchased);
        purchasedText.setTextSize(18.0f);
        purchasedText.setTextColor(Color.BLACK);
        final TextView licensedText = new TextView(context);
        licensedText.setGravity(Gravity.CENTER);
        licensedText.setPadding(0, 10, 0, 10);
        // "pass" or "fail" comes from the trial manager's licensed field, followed by the
        // LicenseManager status.
        licensedText.setText("LVL: " + (TrialManager.getInstance(context).licensed ? "pass" : "fail") + "/" + LicenseManager.getInstance(context).getLicenseStatus());
        licensedText.setTextSize(18.0f);
        licensedText.setTextColor(Color.BLACK);
        final TextView modeText = new TextView(context);
        modeText.setGravity(Gravity.CENTER);
        // The mode text is the language manager's resource prefix. The view is also given to
        // ModeCycleClickListener.
        modeText.setText("Mode: " + LanguagePacksManager.getInstance(context).getResourcePrefix());
        modeText.setTextSize(18.0f);
        modeText.setTextColor(Color.BLACK);
        final TextView prtrText = new TextView(context);
        prtrText.setGravity(Gravity.CENTER);
        prtrText.setText("Prtr: " + DeviceUtils.getPartnerName(context));
        prtrText.setTextSize(18.0f);
        prtrText.setTextColor(Color.BLACK);
        final TextView watchModeText = new TextView(context);
        watchModeText.setGravity(Gravity.CENTER);
        watchModeText.setText("WatchMode: " + DeviceUtils.isSmallScreen());
        watchModeText.setTextSize(18.0f);
        watchModeText.setTextColor(Color.BLACK);
        final TextView wrecPromo = new TextView(context);
        wrecPromo.setGravity(Gravity.CENTER);
        TrialManager.getInstance(context);
        // the promo state is always reported as false
        wrecPromo.setText("WREC Promo: " + false);
        wrecPromo.setTextSize(18.0f);
        wrecPromo.setTextColor(Color.BLACK);
        final TextView packageText = new TextView(context);
        packageText.setGravity(Gravity.CENTER);
        // The package name is followed by the version code in parentheses.
        packageText.setText("Pkg: " + DeviceUtils.getPackageName2(context) + " (" + DeviceUtils.getVersionCode(context) + ")");
        packageText.setTextSize(18.0f);
        packageText.setTextColor(Color.BLACK);
        final TextView langBase = new TextView(context);
        langBase.setGravity(Gravity.CENTER);
        // A fixed text that is not read from any source.
        langBase.setText("Lang Base: 3016.0");
        langBase.setTextSize(18.0f);
        langBase.setTextColor(Color.BLACK);
        // This checkbox is not saved anywhere here. It is passed to UnlockAllBadgesClickListener
        // together with the context.
        final CheckBox notifications = new CheckBox(context);
        notifications.setText("Notifications");
        notifications.setTextColor(Color.BLACK);
        final Button unlockAllBadges = new Button(context);
        unlockAllBadges.setText("Unlock Badges");
        unlockAllBadges.setOnClickListener(new UnlockAllBadgesClickListener(this, notifications, context));
        final CheckBox flogs = new CheckBox(context);
        flogs.setText("FLOGs");
        flogs.setTextColor(Color.BLACK);
        // The initial state comes from the static DefaultFlags.enabled2 field, not from
        // preferences.
        flogs.setChecked(DefaultFlags.enabled2);
        flogs.setOnCheckedChangeListener(new DebugFlagCheckListener(this));
        final CheckBox toggleTypingDebug = new CheckBox(context);
        toggleTypingDebug.setText("Enable typing debug");
        // The initial state is the flag read at the top of this method, which also decides below
        // whether the six typing debug sections are added.
        toggleTypingDebug.setChecked(showDebugSettings);
        toggleTypingDebug.setTextColor(Color.BLACK);
        toggleTypingDebug.setOnCheckedChangeListener(new DebugSettingsCheckListener(this, defaultPrefs, context));
        final Button abmode = new Button(context);
        abmode.setText("Change AB Mode");
        abmode.setOnClickListener(new ModeCycleClickListener(this, context, modeText));
        final Button clearPref = new Button(context);
        clearPref.setText("Clear prefs");
        clearPref.setOnClickListener(new ClearPreferencesClickListener(this, context));
        final Button toggleWREC = new Button(context);
        toggleWREC.setText("WREC");
        toggleWREC.setOnClickListener(new WrecPromoClickListener(this, wrecPromo, context));
        final Button togglePurchased = new Button(context);
        togglePurchased.setText("Upg toggle");
        togglePurchased.setOnClickListener(new PurchasedToggleClickListener(this, defaultPrefs, context, purchasedText));
        // Rows are created in one order but added in another. The display order is purchase, mode,
        // notifications, lang base, WREC, partner, then license and logs.
        final TableLayout textLayout = new TableLayout(context);
        textLayout.setGravity(Gravity.CENTER);
        final TableRow purchasedRow = new TableRow(context);
        purchasedRow.setGravity(Gravity.CENTER);
        purchasedRow.addView(purchasedText);
        purchasedRow.addView(togglePurchased);
        final TableRow modeRow = new TableRow(context);
        modeRow.setGravity(Gravity.CENTER);
        modeRow.addView(modeText);
        modeRow.addView(abmode);
        final TableRow prtrRow = new TableRow(context);
        prtrRow.setGravity(Gravity.CENTER);
        prtrRow.addView(prtrText);
        prtrRow.addView(watchModeText);
        final TableRow notificationsRow = new TableRow(context);
        notificationsRow.setGravity(Gravity.CENTER);
        notificationsRow.addView(notifications);
        notificationsRow.addView(unlockAllBadges);
        final TableRow langBaseRow = new TableRow(context);
        langBaseRow.setGravity(Gravity.CENTER);
        langBaseRow.addView(langBase);
        langBaseRow.addView(clearPref);
        final TableRow wrecPromoRow = new TableRow(context);
        wrecPromoRow.setGravity(Gravity.CENTER);
        wrecPromoRow.addView(wrecPromo);
        wrecPromoRow.addView(toggleWREC);
        final TableRow logRow = new TableRow(context);
        logRow.setGravity(Gravity.CENTER);
        logRow.addView(licensedText);
        logRow.addView(flogs);
        textLayout.addView(purchasedRow);
        textLayout.addView(modeRow);
        textLayout.addView(notificationsRow);
        textLayout.addView(langBaseRow);
        textLayout.addView(wrecPromoRow);
        textLayout.addView(prtrRow);
        textLayout.addView(logRow);
        textLayout.setBackgroundColor(Color.TRANSPARENT);
        // These views go straight into sectionLayout rather than through addSection, so they get
        // no section tag.
        sectionLayout.addView(textLayout);
        sectionLayout.addView(packageText);
        addSpace();
        sectionLayout.addView(toggleTypingDebug);
        addSpace();
        // This branch uses the flag as read when the screen was built, so a later change of the
        // checkbox does not add or remove these rows in this pass.
        if (showDebugSettings) {
            // Each tag is the preference key string, which onSectionSelected turns back into the
            // key with toString.
            addSection(addBoxSection("Display field types", getSavedFlag(getString(R.string.debugShowFields_key), false)).setTag(getString(R.string.debugShowFields_key)));
            addSection(addBoxSection("Disable underline", getSavedFlag(getString(R.string.debugHideUnderline_key), false)).setTag(getString(R.string.debugHideUnderline_key)));
            addSection(addBoxSection("Disable AC", getSavedFlag(getString(R.string.debugDisableAC_key), false)).setTag(getString(R.string.debugDisableAC_key)));
            addSection(addBoxSection("Everything is off(same as password field)", getSavedFlag(getString(R.string.debugEverythingOFF_key), false)).setTag(getString(R.string.debugEverythingOFF_key)));
            addSection(addBoxSection("Force: AC ON, CAP_SENTENCES, UNDERLINE, AS", getSavedFlag(getString(R.string.debugEverythingON_key), false)).setTag(getString(R.string.debugEverythingON_key)));
            addSection(addBoxSection("Speed Game AC ON/OFF", getSavedFlag(getString(R.string.debugSpeedGameAC_key), false)).setTag(getString(R.string.debugSpeedGameAC_key)));
        }
        addSection(addBoxSection("WebView Debug", getSavedFlag(getString(R.string.web_view_debug_key), false)).setTag(getString(R.string.web_view_debug_key)));
        // Unlike most flags here, this one and Warm up jet default to true when unset.
        addSection(addBoxSection("WebView From Assets", getSavedFlag(getString(R.string.assets_webview_debug_key), true)).setTag(getString(R.string.assets_webview_debug_key)));
        addSection(addBoxSection("Show Lang Versions", getSavedFlag(getString(R.string.showVersions_key), false)).setTag(getString(R.string.showVersions_key)));
        addSection(addBoxSection("Show Lang Codes", getSavedFlag(getString(R.string.showLangCodes_key), false)).setTag(getString(R.string.showLangCodes_key)));
        addSection(addBoxSection("Show Personalization Debug", getSavedFlag(getString(R.string.showPersonalizationDebug_key), false)).setTag(getString(R.string.showPersonalizationDebug_key)));
        addSection(addBoxSection("Show Auto-learned words", getSavedFlag(getString(R.string.showAutoLearnedWordsDebug_key), false)).setTag(getString(R.string.showAutoLearnedWordsDebug_key)));
        addSection(addBoxSection("More stats", getSavedFlag(getString(R.string.showMoreStatsDebug_key), false)).setTag(getString(R.string.showMoreStatsDebug_key)));
        addSection(addBoxSection("+Game Time", getSavedFlag(getString(R.string.extraGameTimeDebug_key), false)).setTag(getString(R.string.extraGameTimeDebug_key)));
        addSection(addBoxSection("Show Space Time", getSavedFlag(getString(R.string.showSpaceTimeDebug_key), false)).setTag(getString(R.string.showSpaceTimeDebug_key)));
        addSection(addBoxSection("Warm up jet", getSavedFlag(getString(R.string.warmUpJetDebug_key), true)).setTag(getString(R.string.warmUpJetDebug_key)));
        addSection(addBoxSection("Buy in Free", getSavedFlag(getString(R.string.buyInFree_key), false)).setTag(getString(R.string.buyInFree_key)));
        addSection(addBoxSection("Internal Data Collection", getSavedFlag(getString(R.string.internal_data_col_key), false)).setTag(getString(R.string.internal_data_col_key)));
    }

    /**
     * Reads from the inherited prefs with the given fallback, matching where onSectionSelected
     * writes.
     */
    private boolean getSavedFlag(String key, boolean flag) {
        return prefs.getBoolean(key, flag);
    }

    @Override
    final public boolean shouldContinueAfterSetup() {
        dialogShowing = false;
        return (!super.showSetupDialogIfNeeded());
    }

    @Override
    final public void onSectionSelected(final SettingsItem item) {
        // Only checkbox sections are saved. The tag must be non-null, or toString throws. commit
        // writes synchronously.
        if (item.isToggle()) {
            final String key = item.getView().getTag().toString();
            prefs.edit().putBoolean(key, item.isChecked()).commit();
        }
    }

    private void onDestroyDebugActivity() {
        // The language manager's preference flags are reloaded before the base teardown runs.
        LanguagePacksManager.getInstance(this).reloadPreferenceFlags();
        super.onDestroy();
    }

    // @from Activity
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Kiwi may handle the result. Only a false return passes it on to the base class.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kiwi is told of creation after the base activity and its sections are set up.
        Kiwi.onCreate(this, true);
    }
    @Override
    public Dialog onCreateDialog(final int id) {
        final Dialog dialog = Kiwi.onCreateDialog(this, id);
        return dialog != null ? dialog : super.onCreateDialog(id);
    }
    @Override
    public Dialog onCreateDialog(final int id, final Bundle args) {
        // Only the id reaches Kiwi. The Bundle is used only by the base fallback.
        final Dialog dialog = Kiwi.onCreateDialog(this, id);
        return dialog != null ? dialog : super.onCreateDialog(id, args);
    }
    @Override
    public void onDestroy() {
        // Teardown goes through the helper, so the flag reload and the base onDestroy happen
        // before Kiwi is notified.
        onDestroyDebugActivity();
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
        // Base resume runs first, then Kiwi is notified.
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
        // Kiwi is notified of stop after the base class.
        Kiwi.onStop(this);
    }

}
