/*
 * Settings screen for typing sounds, key and spacebar vibration, and voice feedback, built as a
 * section list. populateSections creates a SoundSetting for each row and attaches it as the row's
 * tag; onSectionSelected reads that tag back to learn which preference keys to write. A checkbox
 * saves a boolean, and a slider saves an integer level converted from its percentage into the
 * setting's range; each save is followed by resetInput(false). Each lifecycle, dialog and
 * activity-result override also forwards to Kiwi.
 */
package com.sylato.fleksy.settings.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.android.Kiwi;
import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.settings.activities.base.SectionListActivity;
import com.sylato.fleksy.settings.languagepacks.sections.SettingsItem;
import com.sylato.fleksy.utils.MathUtils;

public class SoundVibrationActivity extends SectionListActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kiwi is notified only after the base class has finished its own creation.
        Kiwi.onCreate(this, true);
    }

    @Override
    public final boolean shouldShowHomeUp() {
        return true;
    }
    
    @Override
    public final int getLayoutResId() {
        return R.layout.activity_sections_input_layout;
    }

    /**
     * This has a side effect: it clears dialogShowing. It reports continue only when no setup
     * dialog was shown.
     */
    @Override
    public final boolean shouldContinueAfterSetup() {
        dialogShowing = false;
        return !showSetupDialogIfNeeded();
    }
    
    @Override
    public final void onSectionSelected(SettingsItem item) {
        try {
            // If the view or the tag is null, the field accesses below throw NullPointerException
            // once hasCheckBox or hasSlider is true; the catch logs the exception and skips the
            // save.
            SoundSetting setting = (SoundSetting) item.getView().getTag();
            // The two checks are independent, so an item that reports both a checkbox and a slider
            // saves both values, with a commit and a resetInput(false) after each.
            if (item.hasCheckBox() && setting.key != null) {
                prefs.edit().putBoolean(setting.key, item.isChecked()).commit();
                resetInput(false);
            }
            if (item.hasSlider() && setting.intKey != null) {
                // Maps the slider percentage back into the setting's range, with max passed before
                // min as in getStoredValue; the int cast truncates toward zero.
                int value = (int) MathUtils.lerpFromPercent(item.getSliderValue(), setting.maxValue, setting.minValue);
                prefs.edit().putInt(setting.intKey, value).commit();
                resetInput(false);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public final void populateSections() {
        // Sound

        SoundSetting setting = new SoundSetting(SoundVibrationActivity.this, R.string.soundBox_key, true, R.string.soundInt_key, 70, 0, 35);
        SettingsItem item = addSliderSection("Typing Sounds", setting.isEnabled(), setting.getStoredValue())
                .withTag(setting);
        addSection(item);

        addDivider();

        // Vibrate on key

        setting = new SoundSetting(SoundVibrationActivity.this, R.string.vibrateKeysBox_key, true, R.string.vibrateKeysInt_key, 40, 0, 6);
        item = addSliderSection("Keypress Vibration", setting.isEnabled(), setting.getStoredValue()).withTag(setting);
        addSection(item);

        addDivider();

        // Vibrate on button

        setting = new SoundSetting(SoundVibrationActivity.this, R.string.vibrateBtnsBox_key, true, R.string.vibrateBtnsInt_key, 40, 0, 6);
        item = addSliderSection("Spacebar Vibration", setting.isEnabled(), setting.getStoredValue()).withTag(setting);
        addSection(item);

        addDivider();

        // Voice feedback uses the short constructor, so it has no intKey and gets only a checkbox
        // row, off by default.
        setting = new SoundSetting(SoundVibrationActivity.this, R.string.voiceBox_key, false);
        item = addBoxSection("Voice Feedback", setting.isEnabled()).withTag(setting);
        addSection(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Kiwi sees the result first; the base class handles it only when Kiwi returns false.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // A null from Kiwi means Kiwi has no dialog for this id, so the base class builds it.
        final Dialog dialog = Kiwi.onCreateDialog(this, id);
        return dialog != null ? dialog : super.onCreateDialog(id);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        // Kiwi is asked with the id alone; the args reach only the base class.
        final Dialog dialog = Kiwi.onCreateDialog(this, id);
        return dialog != null ? dialog : super.onCreateDialog(id, args);
    }

    /**
     * In each lifecycle callback from here on, the base class runs before Kiwi.
     */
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
