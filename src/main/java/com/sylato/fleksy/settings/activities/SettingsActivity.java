/*
 * Builds the main settings list: links to the sound and advanced screens, checkbox rows for typing
 * and learning options, and a version footer. Each checkbox row carries its preference key as its
 * tag, so onSectionSelected can write the new checked state straight under that key. Toggling
 * Import Contacts also adds or removes the stored contact words through the dictionary's
 * fleksyApi. Tapping the version footer seven times and then the Learning header three times opens
 * a code entry dialog. Two tap counters, kept across selections, track this sequence.
 */
package com.sylato.fleksy.settings.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.amazon.android.Kiwi;
import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.keyboard.UserWordDictionary;
import com.sylato.fleksy.settings.activities.base.SectionListActivity;
import com.sylato.fleksy.settings.languagepacks.DialogHelper;
import com.sylato.fleksy.settings.languagepacks.sections.SettingsItem;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.FleksyUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends SectionListActivity {
    /**
     * Counts taps on the version footer. It is reset only when the Learning sequence completes or
     * overshoots.
     */
    private int debugTapCount;
    /**
     * Counts taps on the Learning header; the reset rules are in onSectionSelected.
     */
    private int learningTapCount;

    public SettingsActivity() {
        this.debugTapCount = 0;
        this.learningTapCount = 0;
    }

    /**
     * Clears dialogShowing, then reports continue only when no setup dialog was
     * shown.
     */
    @Override
    public final boolean shouldContinueAfterSetup() {
        dialogShowing = false;
        return !showSetupDialogIfNeeded();
    }

    @Override
    public final void onSectionSelected(SettingsItem item) {
        try {
            if (item.hasCheckBox()) {
                // The tag holds the preference key set in populateSections, so the row's state is
                // written to the same key it was read from. A null tag makes toString throw, which
                // lands in the catch below.
                final String tag = item.getCheckBox().getTag().toString();
                prefs.edit().putBoolean(tag, item.isChecked()).commit();

                // Matched by title text, so this branch depends on "Import Contacts" appearing in
                // the row's title.
                if (item.getTitle().contains("Import Contacts")) {
                    if (item.isChecked()) {
                        final UserWordDictionary dictionary = UserWordDictionary.getInstance(item.getContext());
                        // The words are the keys of the contact preferences; an empty set skips
                        // the dictionary call.
                        final List<String> words = new ArrayList<String>(
                                dictionary.contactPrefs.getAll().keySet());
                        if (words.size() > 0) {
                            try {
                                // An UnsatisfiedLinkError from the dictionary call is caught and
                                // ignored, and the preference stays saved.
                                dictionary.fleksyApi.addWordsToDictionary(UserWordDictionary.joinWords(words));
                            } catch (UnsatisfiedLinkError loadError) {
                            }
                        }
                    } else {
                        final UserWordDictionary dictionary = UserWordDictionary.getInstance(item.getContext());
                        final List<String> words = new ArrayList<String>(
                                dictionary.contactPrefs.getAll().keySet());
                        if (words.size() > 0) {
                            try {
                                dictionary.fleksyApi.removeWordsFromDictionary(UserWordDictionary.joinWords(words));
                            } catch (UnsatisfiedLinkError loadError) {
                            }
                        }
                        // Contacts are cleared only after their words were read and removed,
                        // because the removal needs that list.
                        dictionary.clearContacts();
                    }
                }
            } else {
                // Only rows without a checkbox reach here. The version footer's title contains the
                // version name, so its taps count here.
                if (item.getTitle().contains(DeviceUtils.getVersionName(this))) {
                    debugTapCount++;

                    // Only the seventh tap shows the toast. An eighth tap moves past 7, and the
                    // unlock check below can no longer pass until the counters reset.
                    if (debugTapCount == 7) {
                        FleksyUtils.showToast(":D", this);
                    }
                } else if (item.getTitle().contains("Learning")) {
                    learningTapCount++;

                    // For example, 7 footer taps and then 3 Learning taps open the dialog and
                    // reset both counters. If the footer count is not 7, a fourth Learning tap
                    // resets both counters instead.
                    if ((debugTapCount == 7) && (learningTapCount == 3)) {
                        final AlertDialog.Builder b = DialogHelper.createDialogBuilder(
                                "Entering debug settings!",
                                R.drawable.fleksy_icon, this);
                        final CodePickerLayout picker = new CodePickerLayout(this,
                                this);
                        b.setView(picker);
                        b.setPositiveButton("Enter", new DebugUnlockDialogListener(this, picker));
                        DialogHelper.showDialog(this, b);
                        debugTapCount = 0;
                        learningTapCount = 0;
                    } else if (learningTapCount > 3) {
                        debugTapCount = 0;
                        learningTapCount = 0;
                    }
                }
            }
        } catch (final NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    @Override
    public final boolean shouldShowHomeUp() {
        return true;
    }

    @Override
    public final void populateSections() {
        // Sections appear in the order they are added. Every checkbox defaults to true except Case
        // sensitive layout, which defaults to false.
        addSection(addActivitySection("Sound & Vibration",
                SoundVibrationActivity.class));
        addSection(addActivitySection("Advanced", AdvancedActivity.class));
        addSpace();
        addSection(addTextSection("Typing"));
        final String autoKey = getString(R.string.autocorrect_key);
        // setTag stores the preference key that onSectionSelected writes back to.
        addSection(addBoxSection("Autocorrect Errors", getStoredBoolean(autoKey, true))
                .setTag(autoKey));
        addDivider();
        final String autoCaseKey = getString(R.string.autoCaseBox_key);
        addSection(addBoxSection("Case sensitive layout", getStoredBoolean(autoCaseKey, false))
                .setTag(autoCaseKey));
        addDivider();
        final String autoCapsKey = getString(R.string.autoCapsBox_key);
        addSection(addBoxSection("Auto-capitalization", getStoredBoolean(autoCapsKey, true))
                .setTag(autoCapsKey));
        addDivider();
        final String smartKey = getString(R.string.smartPunct_key);
        addSection(addBoxSection("Smart spacing", getStoredBoolean(smartKey, true))
                .setTag(smartKey));
        addSpace();
        addSection(addTextSection("Learning"));
        final String contactsKey = getString(R.string.importContacts_key);
        addSection(addBoxSection("Import Contacts", getStoredBoolean(contactsKey, true))
                .setTag(contactsKey));
        addDivider();
        final String learnKey = getString(R.string.auto_learn_key);
        addSection(addBoxSection("Auto-learn words",getStoredBoolean(learnKey, true))
                .setTag(learnKey));
        addSpace();
        // footer sections
        String versionName = "Version " + DeviceUtils.getVersionName(this);
        final SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(this);
        if (mPref != null) {
            // The stored API version text may span several lines; only the first line, trimmed, is
            // shown in parentheses. For example, "1.2\n3.4" gives "Version <name> (1.2)". An empty
            // value splits to one empty string and adds nothing.
            final String[] versions = mPref.getString(getString(R.string.apiVersion_key), "").split("\\r?\\n");
            if (versions.length > 0 && !versions[0].equals("")) {
                versionName = versionName + " (" + versions[0].trim()
                        + ")";
            }
        }

        addSection(addTextSection(versionName));
    }

    /**
     * Reads with the given default, so a key that was never written shows that default.
     */
    private boolean getStoredBoolean(final String key, final boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_sections_layout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Kiwi handles the result first; the superclass sees it only when Kiwi returns false.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Kiwi.onCreate(this, true);
    }

    @Override
    public Dialog onCreateDialog(int id) {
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
        super.onDestroy();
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
}
