package com.sylato.fleksy.tutorial.views;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.tutorial.activities.TutorActivity;
import com.sylato.fleksy.ui.widgets.FontEditText;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.FleksyUtils;

/**
 * The tutorial's text field, which the keyboard types into.
 */
public final class TutorialInput extends FontEditText {

    public TutorialInput(TutorActivity activity) {
        super(activity);
        setHint(activity.getString(R.string.tutor_defaultHint));
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, FleksyUtils.getScaledSize(DeviceUtils.isCompactScreen() ? 20 : 24));
        setTextColor(activity.getResources().getColor(R.color.flblack));
        setHintTextColor(activity.getResources().getColor(R.color.flgrey));
        setBackgroundColor(activity.getResources().getColor(R.color.flgrey_lighter));
        // The page stays in view while the keyboard is up, in landscape too.
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        FleksyUtils.setPaddingDp(this, 5, 10, 5, 10);
    }

    /**
     * Puts the cursor after the text, where the keyboard goes on typing after the tutorial has
     * rewritten the text.
     */
    public final void resetInput() {
        setSelection(getText().length());
    }

    public final void focusInput() {
        requestFocus();
        resetInput();
    }
}
