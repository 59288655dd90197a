/*
 * Builds a tutorial page in code from the texts stored in its arguments. The first string becomes
 * a large blue title, the others go into a vertical fade view, and a hidden OK badge sits below
 * them. newInstance is the way to create one, because onCreateView reads the texts back from the
 * bundle under TEXTS_KEY. The fade view and exit button are held only while the view exists, and
 * onDestroyView clears them.
 */
package com.sylato.fleksy.tutorial.screens;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.ui.indicator.ColorBadgeView;
import com.sylato.fleksy.ui.widgets.AutoScaleTextView;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.FleksyUtils;

/**
 * One tutorial page in the pager: its first text as the title, the others below it in the fade
 * view, and the exit button the finish page shows.
 */
public final class TutorPageView extends Fragment {
    /**
     * Key under which newInstance stores the texts and onCreateView reads them back.
     */
    private static final String TEXTS_KEY = "tutor_page_texts";
    private LinearLayout fadeView = null;
    private ColorBadgeView exitButton = null;

    /**
     * Keeping the texts in the arguments bundle lets the fragment manager recreate the page with
     * them.
     */
    public static TutorPageView newInstance(String[] texts) {
        TutorPageView page = new TutorPageView();
        Bundle args = new Bundle();
        args.putStringArray(TEXTS_KEY, texts);
        page.setArguments(args);
        return page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // Without arguments or the key, the page has no texts and shows only the empty fade view
        // and the hidden button.
        String[] texts = getArguments() == null ? null : getArguments().getStringArray(TEXTS_KEY);
        boolean small = DeviceUtils.isCompactScreen();

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        FleksyUtils.setPaddingDp(layout, 10, 10, 10, 10);

        this.fadeView = new LinearLayout(context);
        this.fadeView.setOrientation(LinearLayout.VERTICAL);
        this.fadeView.setGravity(Gravity.CENTER);

        if (texts != null) {
            for (int i = 0; i < texts.length; i++) {
                AutoScaleTextView textView = new AutoScaleTextView(context);
                textView.setGravity(Gravity.CENTER);
                textView.setText(texts[i]);
                FleksyUtils.setPaddingDp(textView, 0, 5, 0, 5);
                if (i == 0) {
                    // The first text is the page's title; the rest fade while a candidate is chosen.
                    textView.setTextColor(context.getResources().getColor(R.color.flblue));
                    // Title is 24 sp before scaling on compact screens, 30 sp otherwise.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FleksyUtils.getScaledSize(small ? 24 : 30));
                    layout.addView(textView);
                } else {
                    textView.setTextColor(context.getResources().getColor(R.color.flblack));
                    // Body texts are 20 sp on compact screens and 22 sp otherwise.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FleksyUtils.getScaledSize(small ? 20 : 22));
                    this.fadeView.addView(textView);
                }
            }
        }
        // Added even when empty, so getFadeView has a view once the page exists.
        layout.addView(this.fadeView);

        this.exitButton = new ColorBadgeView(context, context.getResources().getColor(R.color.flblue_dark),
                context.getResources().getColor(R.color.flblue), small ? 30 : 26);
        this.exitButton.setText(getString(R.string.ok));
        this.exitButton.setTag("ExitButton");
        // GONE takes no space in the layout until showFinish reveals it.
        this.exitButton.setVisibility(View.GONE);
        FleksyUtils.setPaddingDp(this.exitButton, 20, 5, 20, 5);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 10 dp gap above the button is converted to pixels for the layout params.
        params.topMargin = (int) FleksyUtils.dpToPx(10);
        layout.addView(this.exitButton, params);
        return layout;
    }

    @Override
    public void onDestroyView() {
        // Dropped with the view, so getFadeView returns null and showFinish does nothing until the
        // next onCreateView.
        this.fadeView = null;
        this.exitButton = null;
        super.onDestroyView();
    }

    /**
     * Null before onCreateView and after onDestroyView.
     */
    public final View getFadeView() {
        return this.fadeView;
    }

    /**
     * Shows the exit button; its touches go to the listener, which leaves the tutorial on release.
     */
    public final void showFinish(View.OnTouchListener listener) {
        // Does nothing when the page's view does not exist.
        if (this.exitButton != null) {
            this.exitButton.setOnTouchListener(listener);
            // Starts transparent and fades in over 300 ms.
            this.exitButton.setAlpha(0.0f);
            this.exitButton.setVisibility(View.VISIBLE);
            this.exitButton.animate().alpha(1.0f).setDuration(300).start();
        }
    }
}
