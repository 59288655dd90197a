/*
 * Shows the language packs, lets the user pick the active language, download, refresh or delete
 * packs, and choose keyboard layouts and swipe direction. initViews places a ListView backed by
 * LanguagesAdapter inside a SwipeRefreshLayout. refreshLanguages then fills it from
 * LanguagePacksManager, reading each available pack's saved layouts and version. onStart registers
 * the download receiver and this activity as the manager's listener and may start an update check.
 * onDestroy clears the listener and unregisters the receiver. Picking a language stores its code
 * in shared preferences and sets changingLanguage; finishLanguageChange applies the LanguageConfig
 * on pause or destroy only while that flag is set.
 */
package com.sylato.fleksy.settings.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.amazon.android.Kiwi;
import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.keyboard.Fleksy;
import com.sylato.fleksy.settings.activities.base.BaseMenuActivity;
import com.sylato.fleksy.settings.languagepacks.DialogHelper;
import com.sylato.fleksy.settings.languagepacks.KeyboardLayouts;
import com.sylato.fleksy.settings.languagepacks.LanguagePack;
import com.sylato.fleksy.settings.languagepacks.LanguagePacksManager;
import com.sylato.fleksy.settings.languagepacks.adapters.LanguagesAdapter;
import com.sylato.fleksy.settings.languagepacks.items.LanguageItem;
import com.sylato.fleksy.settings.languagepacks.listeners.LanguageChangeListener;
import com.sylato.fleksy.settings.languagepacks.config.LanguageConfig;
import com.sylato.fleksy.ui.widgets.AutoScaleTextView;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.FLVars;
import com.sylato.fleksy.utils.FleksyUtils;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class LanguagesActivity extends BaseMenuActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, LanguageChangeListener {
    Context context;
    LanguagesAdapter languageAdapter;
    private BroadcastReceiver languageReceiver;
    SwipeRefreshLayout refreshLayout;
    /**
     * A language choice is waiting to be applied. It is set by item clicks or setChangingLanguage,
     * and cleared on resume or once the config is applied.
     */
    private boolean changingLanguage;
    private SharedPreferences preferences;

    @Override
    public final void initViews(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
        this.context = getApplicationContext();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.refreshLayout = new SwipeRefreshLayout(this.context);
        this.refreshLayout.setOnRefreshListener(this);
        TypedValue tv = new TypedValue();
        // The action bar height is resolved from the theme so the pull-to-refresh spinner comes to
        // rest below the bar.
        getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
        this.refreshLayout.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(tv.resourceId));
        ListView list = new ListView(this.context);
        AutoScaleTextView infoLabel = new AutoScaleTextView(this.context);
        LinearLayout infoLayout = new LinearLayout(this.context);
        infoLayout.setOrientation(LinearLayout.HORIZONTAL);
        infoLayout.addView(infoLabel);
        // The adapter starts empty; refreshLanguages fills it. refreshLayout must already exist at
        // that call, because refreshLanguages ends by stopping its spinner.
        this.languageAdapter = new LanguagesAdapter(new ArrayList(), this.context, 0, this);
        list.setAdapter(this.languageAdapter);
        list.setOnItemClickListener(this);
        refreshLanguages();
        this.refreshLayout.addView(list);
        container.addView(this.refreshLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The receiver is only created here; onStart registers it.
        this.languageReceiver = new LanguageDownloadReceiver(this);
        this.changingLanguage = false;
        this.languageAdapter.setShowToasts(true);
    }

    public final SharedPreferences getLanguagePrefs() {
        return this.preferences;
    }

    public final void loadCurrentLanguage() {
        try {
            // "en-US" is used when no code has been stored. Any exception from the adapter is
            // swallowed, leaving the current selection and order as they were.
            String currentCode = this.preferences.getString(getString(R.string.languageCode_key), "en-US");
            this.languageAdapter.selectCurrentLanguage(currentCode);
            this.languageAdapter.sortItems();
        } catch (Exception e) {
        }
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_layout;
    }

    @Override
    public final int getMenuResource() {
        return R.menu.menu_trash_refresh;
    }

    @Override
    public final boolean handleMenuItem(int itemId) {
        boolean result = true;
        switch (itemId) {
            case R.id.menu_delete:
                // Delete mode toggles only when at least two packs are on the device; with one or
                // none, a toast is shown instead.
                if (LanguagePacksManager.getInstance(this.context).getOnDeviceCount() > 1) {
                    setDeleteMode(!this.languageAdapter.isSelectionMode());
                    break;
                }
                FleksyUtils.showToast("Must have more than one language to delete", this.context);
                break;
            case R.id.menu_refresh:
                // A forced check skips the 24-hour limit, and delete mode is always left.
                checkForUpdates(true);
                setDeleteMode(false);
                break;
            default:
                // Returning false tells the base class that this menu item was not handled.
                result = false;
                break;
        }
        return result;
    }

    @Override
    public final void refreshLanguages() {
        for (LanguagePack languagePack : LanguagePacksManager.getInstance(this.context).getAllPacks()) {
            // Items are matched by language code, so a pack already listed is updated in place
            // rather than added twice. Each new item's delete button reports to onClick.
            LanguageItem item = this.languageAdapter.findItemByCode(languagePack.languageCode);
            if (item == null) {
                LanguageItem item2 = new LanguageItem(languagePack, this);
                item = item2;
                item2.itemView.setDeleteButtonListener(this);
                this.languageAdapter.addLanguage(item);
            } else {
                item.pack = languagePack;
                item.itemView.setDisplayText(languagePack.getDisplayName());
            }
            // Every pack, new or existing, gets its layouts and version refreshed.
            updateLanguageItem(item);
        }
        loadCurrentLanguage();
        this.refreshLayout.setRefreshing(false);
    }

    public final void updateLanguageItem(LanguageItem languageItem) {
        if (this.context != null) {
            LanguagePack pack = languageItem.pack;
            // Unavailable items keep their current layouts, version and label.
            if (languageItem.available) {
                String layoutPrefKey = this.context.getString(R.string.kb_layouts);
                // Saved layout names are stored under the kb_layouts string followed by the
                // language code. When fewer than two names are saved, or none at all, the names
                // are reloaded from the pack; a single saved name such as "QWERTY" therefore
                // triggers loadKeyboardNames.
                if (this.preferences.contains(layoutPrefKey + languageItem.pack.languageCode)) {
                    Set<String> savedLayouts = this.preferences.getStringSet(layoutPrefKey + languageItem.pack.languageCode, new HashSet());
                    String[] keyboardNames = new String[savedLayouts.size()];
                    savedLayouts.toArray(keyboardNames);
                    pack.layouts = new KeyboardLayouts(pack);
                    // The order of the names follows the stored set's iteration, which a set does
                    // not fix.
                    pack.layouts.names = Arrays.asList(keyboardNames);
                    if (pack.layouts.names.size() < 2) {
                        pack.loadKeyboardNames(this.context, this.preferences);
                    }
                } else {
                    pack.loadKeyboardNames(this.context, this.preferences);
                }
                // Bundled packs are read from the assets, downloaded ones from the resources directory
                if (LanguagePacksManager.getInstance(this.context).isAvailableInAssets(pack.languageCode)) {
                    AssetFileDescriptor fileDescriptor = null;
                    try {
                        // An asset descriptor refers to a region inside the app package, so the
                        // version is read using its start offset and length, not the whole file.
                        fileDescriptor = this.context.getAssets().openFd("encrypted/" + pack.jetFileName);
                        pack.subtype = pack.api.getLanguagePackVersionFD(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                        // Each path closes the descriptor. On an IOException, subtype keeps its
                        // old value; an UnsatisfiedLinkError is printed; any other throwable is
                        // rethrown after the close.
                        if (fileDescriptor != null) {
                            try {
                                fileDescriptor.close();
                            } catch (IOException e) {
                            }
                        }
                    } catch (IOException e2) {
                        if (fileDescriptor != null) {
                            try {
                                fileDescriptor.close();
                            } catch (IOException e3) {
                            }
                        }
                    } catch (UnsatisfiedLinkError e4) {
                        e4.printStackTrace();
                        if (fileDescriptor != null) {
                            try {
                                fileDescriptor.close();
                            } catch (IOException e5) {
                            }
                        }
                    } catch (Throwable th) {
                        if (fileDescriptor != null) {
                            try {
                                fileDescriptor.close();
                            } catch (IOException e6) {
                            }
                        }
                        throw th;
                    }
                } else {
                    try {
                        // Downloaded packs are read by path: the manager's resources directory
                        // plus the pack's file name.
                        pack.subtype = pack.api.getLanguagePackVersion(LanguagePacksManager.getInstance(this.context).getResourcesDir() + pack.jetFileName);
                    } catch (UnsatisfiedLinkError e7) {
                        e7.printStackTrace();
                    }
                }
                // The label is set again only after subtype has been read.
                languageItem.itemView.setDisplayText(pack.getDisplayName());
            }
        }
    }

    public final void onDownloadProgress(String languageCode, int fileCount, double progress, int status) {
        // Progress arriving before the views exist is dropped. Otherwise the update is posted to
        // the main looper, so the list is touched on the UI thread.
        if (this.context != null && this.languageAdapter != null) {
            new Handler(this.context.getMainLooper()).post(new LanguageProgressRunnable(this, languageCode, fileCount, progress, status));
        }
    }

    private void onDestroyLanguagesActivity() {
        // The base class is destroyed first; then any pending language change is applied, and the
        // manager listener and download receiver are released.
        super.onDestroy();
        finishLanguageChange();
        LanguagePacksManager.getInstance(this.context).clearListener();
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.languageReceiver);
    }

    private void onPauseLanguagesActivity() {
        super.onPause();
        // Leaving the screen applies any language picked while it was shown.
        finishLanguageChange();
    }

    private void onResumeLanguagesActivity() {
        super.onResume();
        // Each visible period starts with no pending language change.
        this.changingLanguage = false;
    }

    private void onStartLanguagesActivity() {
        super.onStart();
        // onStop leaves the receiver registered, so it is unregistered first so that a repeated
        // onStart does not register it twice.
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.languageReceiver);
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this.languageReceiver, new IntentFilter(DeviceUtils.getFileDownloadAction(this)));
        LanguagePacksManager.getInstance(this.context).setListener(this);
        // The check is forced while the pack index is not loaded; otherwise it runs at most once
        // every 24 hours.
        checkForUpdates(!LanguagePacksManager.getInstance(this.context).isIndexLoaded());
        this.languageAdapter.requestDownloadUpdates();
        AnalyticsTracker.getInstance(this.context).trackScreen("Languages");
    }

    public final void setChangingLanguage(boolean newValue) {
        this.changingLanguage = newValue;
    }

    private void finishLanguageChange() {
        // Toasts are turned off every time this runs, even when no change is pending.
        this.languageAdapter.setShowToasts(false);
        LanguageConfig config = Fleksy.getLanguageConfig();
        // The flag is cleared before apply, so each choice is applied once.
        if (config != null && this.changingLanguage) {
            this.changingLanguage = false;
            config.apply();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        LanguageItem item = (LanguageItem) this.languageAdapter.getItem(position);
        String code = item.pack.languageCode;
        // Packs with no version cannot be selected. Codes in the cloud list get a refresh dialog;
        // the rest get an under-development dialog with a vote button and an analytics event. Both
        // cases force an update check.
        if (item.pack.hasNoVersion()) {
            String name = item.pack.getDisplayName();
            if (Arrays.asList(FLVars.availableOnCloud).contains(item.pack.languageCode)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(name);
                builder.setIcon(R.drawable.fleksy_icon);
                builder.setMessage(name + " " + getString(R.string.languageAvailable));
                builder.setPositiveButton("Refresh", new LanguageRefreshDialogListener(this));
                DialogHelper.showDialog(this, builder);
            } else {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(name);
                dialogBuilder.setIcon(R.drawable.fleksy_icon);
                dialogBuilder.setMessage(name + " " + getString(R.string.underDev));
                dialogBuilder.setPositiveButton(getString(R.string.voteForLang) + " " + name, new OpenLanguagesSiteDialogListener(this, name));
                DialogHelper.showDialog(this, dialogBuilder);
                AnalyticsTracker.getInstance(this.context).trackUnderDevelopment(name, false);
            }
            checkForUpdates(true);
        } else if (item.available && !item.downloading && !this.languageAdapter.isSelectionMode()) {
            AnalyticsTracker instance = AnalyticsTracker.getInstance(this.context);
            String string = this.context.getString(R.string.languages);
            String string2 = this.context.getString(R.string.languageCode_key);
            instance.trackSetting(string, string2, item.pack.getDisplayName());
            this.preferences.edit().putString(this.context.getString(R.string.languageCode_key), code).commit();
            this.languageAdapter.selectCurrentLanguage(code);
            this.changingLanguage = true;
        } else if (!item.available || item.pack.compatible) {
            this.languageAdapter.startDownload(item, false);
            this.languageAdapter.setSelectionMode(false);
        }
    }

    private void checkForUpdates(boolean force) {
        long time = System.currentTimeMillis();
        if (!force) {
            // The elapsed hours are whole hours, from milliseconds divided by 3600000. A check 30
            // hours ago gives 108000000 / 3600000 = 30 and proceeds; 23.9 hours truncates to 23
            // and returns. With no stored time the default 0 makes the gap huge, so the check
            // runs.
            long hoursSinceLastCheck = (time - this.preferences.getLong(this.context.getString(R.string.lastLangUpdateCheck_key), 0)) / 3600000;
            if (hoursSinceLastCheck < 24) {
                return;
            }
        }
        // The spinner turned on here is switched off at the end of refreshLanguages.
        this.refreshLayout.setRefreshing(true);
        LanguagePacksManager.getInstance(this.context).requestLanguagePackUpdate();
    }

    private void setDeleteMode(boolean deleteMode) {
        this.languageAdapter.setSelectionMode(deleteMode);
    }

    public final void showLayoutChooser(String[] names, int checkedItem, String layoutPrefKey, SharedPreferences.Editor prefsEditor) {
        AlertDialog.Builder builder = DialogHelper.createDialogBuilder("Layout", R.drawable.fleksy_icon, this);
        // The listener receives the editor, key and names so the chosen layout can be saved.
        builder.setSingleChoiceItems(names, checkedItem, new LanguageChoiceDialogListener(this, prefsEditor, layoutPrefKey, names));
        DialogHelper.showDialog(this, builder);
    }

    public final void showInvertSwipesDialog(boolean wasInverted, SharedPreferences.Editor prefsEditor) {
        Context appContext = getApplicationContext();
        AlertDialog.Builder builder = DialogHelper.createDialogBuilder("Layout", R.drawable.fleksy_icon, this);
        String swipesPrefKey = appContext.getString(R.string.invertSwipes);
        LinearLayout checkBoxLayout = new LinearLayout(appContext);
        FleksyUtils.setPaddingDp(checkBoxLayout, 10, 10, 10, 10);
        checkBoxLayout.setGravity(Gravity.CENTER);
        CheckBox invertSwipesToggle = new CheckBox(appContext);
        invertSwipesToggle.setChecked(wasInverted);
        // Toggling the box writes through the given editor under the invertSwipes key.
        invertSwipesToggle.setOnCheckedChangeListener(new LanguageToggleCheckListener(this, prefsEditor, swipesPrefKey));
        AutoScaleTextView swipesLabel = new AutoScaleTextView(appContext);
        swipesLabel.setText("Invert Swipes");
        swipesLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, FleksyUtils.getScaledSize(20.0f));
        checkBoxLayout.addView(swipesLabel);
        checkBoxLayout.addView(invertSwipesToggle);
        builder.setView(checkBoxLayout);
        DialogHelper.showDialog(this, builder);
    }

    @Override
    public void onClick(View btn) {
        // Each delete button carries its pack's language code as its tag, which links the click to
        // the list item.
        String languageCode = btn.getTag().toString();
        LanguageItem lang = this.languageAdapter.findItemByCode(languageCode);
        this.languageAdapter.deleteLanguage(lang);
    }

    @Override
    public void onRefresh() {
        checkForUpdates(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Kiwi.onCreate(this, true);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog result = Kiwi.onCreateDialog(this, id);
        if (result == null) {
            result = super.onCreateDialog(id);
        }
        return result;
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        Dialog result = Kiwi.onCreateDialog(this, id);
        if (result == null) {
            result = super.onCreateDialog(id, args);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        // The activity's own teardown runs before Kiwi's.
        onDestroyLanguagesActivity();
        Kiwi.onDestroy(this);
    }

    @Override
    public void onPause() {
        onPauseLanguagesActivity();
        Kiwi.onPause(this);
    }

    @Override
    public void onResume() {
        onResumeLanguagesActivity();
        Kiwi.onResume(this);
    }

    @Override
    public void onStart() {
        // Registration and the update check happen before Kiwi's start hook runs.
        onStartLanguagesActivity();
        Kiwi.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Kiwi.onStop(this);
    }
}
