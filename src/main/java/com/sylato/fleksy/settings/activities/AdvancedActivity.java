/*
 * Builds the advanced keyboard settings screen and saves each change to the shared preferences. It
 * holds two sliders (tap and hold delay, stored as an int, and swipe length, stored as a float),
 * three checkbox rows, and a Magic Button row that opens RadioEmoComSetsActivity. The Legacy
 * layout checkbox decides which rows are live: with it on, the Swap Enter/Delete and Swipe Left
 * Deletes Words rows show; with it off, the Magic Button row shows. populateSections records the
 * ids of these three rows. updateLegacyLayoutVisibility and the resume handler find the rows again
 * through those ids.
 */
package com.sylato.fleksy.settings.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.android.Kiwi;
import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.settings.activities.base.ScrollToBottomRunnable;
import com.sylato.fleksy.settings.activities.base.SectionListActivity;
import com.sylato.fleksy.settings.languagepacks.sections.SettingsItem;
import com.sylato.fleksy.utils.MathUtils;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;

public class AdvancedActivity extends SectionListActivity {

    /**
     * Ids returned by addSection for the three rows whose visibility follows the legacy flag. They
     * stay -1 until populateSections has run.
     */
    private int swapEnterDelId;
    private int alwaysDeleteId;
    private int magicButtonId;

    public AdvancedActivity() {
        swapEnterDelId = -1;
        alwaysDeleteId = -1;
        magicButtonId = -1;
    }

    @Override
    final public boolean shouldShowHomeUp() {
        return true;
    }

    @Override
    final public int getLayoutResId() {
        return R.layout.activity_sections_input_layout;
    }

    @Override
    final public void populateSections() {
        final AdvancedSetting tapHoldSetting = new AdvancedSetting(this, R.string.heldTapDelay, 400, 0, 200);
        // The stored int is read with the setting's default as the fallback. Both the default and
        // the stored value are turned into slider percents with percentBetween over the setting's
        // min and max. The AdvancedSetting is set as the tag, so onSectionSelected can get the key
        // and range back from the row.
        addSection(addResetableSliderSection("Tap & hold delay",
                MathUtils.percentBetween((float) tapHoldSetting.intDefault, (float) tapHoldSetting.intMin, (float) tapHoldSetting.intMax),
                MathUtils.percentBetween((float) tapHoldSetting.activity.prefs.getInt(tapHoldSetting.key, tapHoldSetting.intDefault), (float) tapHoldSetting.intMin, (float) tapHoldSetting.intMax)).setTag(tapHoldSetting));
        addDivider();
        final AdvancedSetting swipeSetting = new AdvancedSetting(this, R.string.swipeFactor, 1.9f, 0.1f, 1.0f);
        // Same pattern as the tap and hold slider, but the stored value and its range are floats.
        addSection(addResetableSliderSection("Swipe length",
                MathUtils.percentBetween(swipeSetting.floatDefault, swipeSetting.floatMin, swipeSetting.floatMax),
                MathUtils.percentBetween(swipeSetting.activity.prefs.getFloat(swipeSetting.key, swipeSetting.floatDefault), swipeSetting.floatMin, swipeSetting.floatMax)).setTag(swipeSetting));
        // The same key backs the Legacy layout checkbox at the bottom. Opening the screen only
        // sets the dividers' visibility and the rows' enabled state from it. Row visibility is
        // applied later by updateLegacyLayoutVisibility during resume.
        final boolean simpleMode = prefs.getBoolean(getString(R.string.legacy_layout_key), false);
        final AdvancedSetting enterSetting = new AdvancedSetting(this, R.string.swapEnterDel_key, false);
        // updateLegacyLayoutVisibility later finds this header with findViewWithTag using this
        // same key, so the key string must not change between the two places.
        createDivider(enterSetting.key).setVisibility(simpleMode ? View.VISIBLE : View.GONE);
        swapEnterDelId = addSection(addBoxSection("Swap Enter/Delete Buttons", enterSetting.isEnabled()).setTag(enterSetting).setEnabled(simpleMode));
        final AdvancedSetting deleteSetting = new AdvancedSetting(this, R.string.alwaysDelete_key, true);
        createDivider(deleteSetting.key).setVisibility(simpleMode ? View.VISIBLE : View.GONE);
        alwaysDeleteId = addSection(addBoxSection("Swipe Left Deletes Words", deleteSetting.isEnabled()).setTag(deleteSetting).setEnabled(simpleMode));
        createDivider(getString(R.string.emoCommaSets_key)).setVisibility(!simpleMode ? View.VISIBLE : View.GONE);
        // The row first shows the raw stored value, or the smile icon string when nothing is
        // stored. onResumeAdvancedActivity replaces it with the matching readable label.
        magicButtonId = addSection(super.createSection("Magic Button", prefs.getString(getString(R.string.emoCommaSets_key), getString(R.string.icon_smile)),
                null, RadioEmoComSetsActivity.class, null, false, 0, 0, R.layout.list_section_activity_radio).setEnabled(!simpleMode));
        addDivider();
        final AdvancedSetting advancedSetting = new AdvancedSetting(this, R.string.legacy_layout_key, false);
        addSection(addBoxSection("Legacy layout", advancedSetting.isEnabled()).setTag(advancedSetting));
    }

    private void updateLegacyLayoutVisibility() {
        // Any row or header that can't be found gives a null and a NullPointerException. That is
        // caught below, and every step after the failing one is skipped.
        try {
            final boolean legacyLayout = prefs.getBoolean(getString(R.string.legacy_layout_key), false);
            final View magicHeader = sectionLayout.findViewWithTag(getString(R.string.emoCommaSets_key));
            magicHeader.setVisibility(!legacyLayout ? View.VISIBLE : View.GONE);
            final View magicButton = sectionLayout.findViewById(magicButtonId);
            magicButton.setVisibility(!legacyLayout ? View.VISIBLE : View.GONE);
            setRowEnabled(magicButton, !legacyLayout);
            final View enterHeader = sectionLayout.findViewWithTag(getString(R.string.swapEnterDel_key));
            enterHeader.setVisibility(legacyLayout ? View.VISIBLE : View.GONE);
            final View enterButton = sectionLayout.findViewById(swapEnterDelId);
            enterButton.setVisibility(legacyLayout ? View.VISIBLE : View.GONE);
            setRowEnabled(enterButton, legacyLayout);
            final View deleteHeader = sectionLayout.findViewWithTag(getString(R.string.alwaysDelete_key));
            deleteHeader.setVisibility(legacyLayout ? View.VISIBLE : View.GONE);
            final View deleteButton = sectionLayout.findViewById(alwaysDeleteId);
            // This must be read before the visibility changes on the next line. isShown is true
            // only if the row and all its ancestors are visible. If the row is already in the
            // wanted state, expanded is true and no scroll is posted.
            final boolean expanded = deleteButton.isShown() == legacyLayout;
            deleteButton.setVisibility(legacyLayout ? View.VISIBLE : View.GONE);
            setRowEnabled(deleteButton, legacyLayout);
            // scroll down when the visibility of the legacy options changed
            if (!expanded && scrollView != null) {
                scrollView.post(new ScrollToBottomRunnable(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enables a row shown by the legacy switch, or disables a hidden one, with its checkbox, as
     * populateSections does on opening.
     */
    private static void setRowEnabled(final View row, final boolean enabled) {
        row.setEnabled(enabled);
        // Recurses through child views at any depth, so a checkbox nested inside the row follows
        // the row's enabled state.
        if (row instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                setRowEnabled(((ViewGroup) row).getChildAt(i), enabled);
            }
        }
    }

    @Override
    final public boolean shouldContinueAfterSetup() {
        // Clears the inherited dialog flag, then continues only when showSetupDialogIfNeeded
        // reports that it showed no setup dialog.
        dialogShowing = false;
        return (!super.showSetupDialogIfNeeded());
    }

    @Override
    final public void onSectionSelected(final SettingsItem item) {
        try {
            // Each row's view tag is read as an AdvancedSetting. A tag of another type throws
            // ClassCastException, which the catch below absorbs, so nothing is saved for that row.
            AdvancedSetting setting = (AdvancedSetting) item.getView().getTag();
            if (item.isToggle()) {
                if (setting.key != null) {
                    // commit writes synchronously, so the value is stored before resetInput(false)
                    // runs.
                    prefs.edit().putBoolean(setting.key, item.isChecked()).commit();
                    resetInput(false);
                    // The legacy row is recognised by its title text, so renaming the row in
                    // populateSections would stop the visibility update and the analytics
                    // property.
                    if (item.getTitle().contains("Legacy layout")) {
                        updateLegacyLayoutVisibility();
                        AnalyticsTracker.getInstance(item.getContext()).trackPeopleProperty(R.string.analytics_people_prop_legacy_btn_layout, String.valueOf(item.isChecked()));
                    }
                }
            }
            if (item.isSlider()) {
                if (setting.key != null) {
                    // The storage type is chosen by which default is positive. A setting with
                    // neither default above zero is never saved. The slider percent is mapped
                    // back with the inverse of the percentBetween used to show the stored value.
                    if (setting.intDefault > 0) {
                        // The (int) cast drops any fraction of the interpolated value. For
                        // example, 212.8 is stored as 212.
                        prefs.edit().putInt(setting.key, (int) MathUtils.lerpFromPercent(item.getSliderValue(), setting.intMin, setting.intMax)).commit();
                    } else if (setting.floatDefault > 0) {
                        prefs.edit().putFloat(setting.key, MathUtils.lerpFromPercent(item.getSliderValue(), setting.floatMin, setting.floatMax)).commit();
                    }
                    resetInput(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onResumeAdvancedActivity() {
        // The base onResume is called here rather than in onResume itself, so it runs before the
        // label and visibility updates.
        super.onResume();
        try {
            // The Magic Button row's view tag holds its SettingsItem, which is used to change the
            // shown value text.
            SettingsItem magicButton = (SettingsItem) sectionLayout.findViewById(magicButtonId).getTag();
            final String emoCommaSetPref = prefs.getString(getString(R.string.emoCommaSets_key), getString(R.string.icon_smile));
            final String[] valueSet = getResources().getStringArray(R.array.emoCommaSets_vals);
            final String[] valueText = getResources().getStringArray(R.array.emoCommaSets_settings);
            // The two arrays are matched by index, and the loop stops at the shorter one. If no
            // stored value matches, the row keeps its current text.
            for (int i = 0; i < valueSet.length && i < valueText.length; i++) {
                if (emoCommaSetPref.equals(valueSet[i])) {
                    magicButton.setValueText(valueText[i]);
                    break;
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // This sits outside the try, so visibility is still updated when the label lookup fails.
        updateLegacyLayoutVisibility();
    }

    // @from Activity
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Kiwi gets the result first. The base class handles it only when Kiwi returns false.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Kiwi.onCreate(this, true);
    }
    @Override
    public Dialog onCreateDialog(final int id) {
        // A dialog from Kiwi wins; null falls back to the base dialog for that id.
        final Dialog dialog = Kiwi.onCreateDialog(this, id);
        return dialog != null ? dialog : super.onCreateDialog(id);
    }
    @Override
    public Dialog onCreateDialog(final int id, final Bundle args) {
        final Dialog dialog = Kiwi.onCreateDialog(this, id);
        return dialog != null ? dialog : super.onCreateDialog(id, args);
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
        // Goes through onResumeAdvancedActivity, which calls the base onResume itself, and then
        // notifies Kiwi.
        onResumeAdvancedActivity();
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
