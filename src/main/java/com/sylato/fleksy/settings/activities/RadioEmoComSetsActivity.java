/*
 * Lets the user pick one emoCommaSets option from a radio list built from two parallel string
 * arrays. The labels are shown on the buttons, and the values are what gets stored in preferences.
 * initViews checks the button whose value matches the stored preference, and onClick writes the
 * clicked button's value back under the same key. Kiwi lifecycle hooks run after each superclass
 * callback.
 */
package com.sylato.fleksy.settings.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.amazon.android.Kiwi;
import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.settings.activities.base.BaseSettingsActivity;
import com.sylato.fleksy.utils.FleksyUtils;

public class RadioEmoComSetsActivity extends BaseSettingsActivity implements View.OnClickListener {
    /**
     * Radio button ids are baseId plus the array index, so index 2 gets baseId + 2. This gives
     * each button a distinct id for RadioGroup.check.
     */
    private final int baseId;
    /**
     * values[i] is the preference value for labels[i]. Both arrays are filled in initViews and
     * read again in onClick.
     */
    private String[] values;
    private String[] labels;

    public RadioEmoComSetsActivity() {
        this.baseId = 94310;
    }

    @Override
    public final int getLayoutResId() {
        return com.sylato.fleksy.amazon.keyboard.R.layout.activity_layout;
    }

    @Override
    public final boolean shouldShowHomeUp() {
        return true;
    }

    @Override
    public final void initViews(Bundle savedInstanceState,
                                   LayoutInflater inflater, ViewGroup rootView) {
        final RadioGroup radios = new RadioGroup(this);
        radios.setOrientation(LinearLayout.VERTICAL);
        // When nothing is stored yet, the icon_smile string serves as the current value.
        final String settingValue = prefs.getString(getString(
                        com.sylato.fleksy.amazon.keyboard.R.string.emoCommaSets_key),
                getString(com.sylato.fleksy.amazon.keyboard.R.string.icon_smile));
        values = getResources().getStringArray(com.sylato.fleksy.amazon.keyboard.R.array.emoCommaSets_vals);
        labels = getResources().getStringArray(com.sylato.fleksy.amazon.keyboard.R.array.emoCommaSets_settings);

        // Stops at the shorter array, so each button has both a label and a value. For example, 5
        // values and 4 labels give 4 buttons.
        for (int i = 0; i < values.length && i < labels.length; i++) {
            final RadioButton button = new RadioButton(this);
            button.setText(labels[i]);
            button.setTextAppearance(this, R.style.Base_TextAppearance_AppCompat_Medium);
            button.setMinimumHeight((int) FleksyUtils.dpToPx(48));
            button.setId(baseId + i);
            button.setOnClickListener(this);
            final RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.FILL_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) FleksyUtils.dpToPx(16);
            params.rightMargin = params.leftMargin;
            radios.addView(button, params);

            // If the stored value matches no entry, no button starts checked.
            if (settingValue.equals(values[i])) {
                radios.check(button.getId());
            }
        }

        rootView.addView(radios, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched back to an entry by label text rather than by id. Because of the
        // break, two equal labels always resolve to the first one. commit writes the value
        // synchronously.
        if (v instanceof RadioButton) {
            final RadioButton b = (RadioButton) v;
            for (int i = 0; i < values.length && i < labels.length; i++) {
                if (b.getText().equals(labels[i])) {
                    prefs.edit().putString(
                                    getString(com.sylato.fleksy.amazon.keyboard.R.string.emoCommaSets_key),
                                    values[i])
                            .commit();
                    break;
                }
            }
        }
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
