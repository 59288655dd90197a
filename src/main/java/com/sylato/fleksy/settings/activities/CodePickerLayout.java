/*
 * Builds a centered horizontal row of four NumberPickers and reads their current values back as
 * one string of digits.
 */
package com.sylato.fleksy.settings.activities;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

final class CodePickerLayout extends LinearLayout {
    private List<NumberPicker> pickers;
    final SettingsActivity activity;

    public CodePickerLayout(SettingsActivity activity, Context context) {
        super(context);
        this.activity = activity;
        setOrientation(LinearLayout.HORIZONTAL);
        pickers = new ArrayList<NumberPicker>();
        for (int i = 0; i < 4; i++) {
            NumberPicker currentPicker = new NumberPicker(context);
            // With a maximum of 10, a picker can show 10, which getCode appends as two characters,
            // so the string can be longer than four characters.
            currentPicker.setMaxValue(10);
            currentPicker.setMinValue(0);
            pickers.add(currentPicker);
            this.addView(currentPicker);
        }
        this.setGravity(Gravity.CENTER);
    }

    /**
     * Appends each picker's value from left to right; for example, pickers at 6, 6, 0 and 5 give
     * "6605".
     */
    public final String getCode() {
        StringBuilder builder = new StringBuilder();
        for (NumberPicker picker : pickers) {
            builder.append(picker.getValue());
        }
        return builder.toString();
    }
}
