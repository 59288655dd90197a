/*
 * Builds one settings row: a round icon badge on the left and a column holding a bold title, a
 * summary and, when endIndent is set, a thin divider. The summary is the string stored in default
 * shared preferences under the key named by prefKeyRes, falling back to the default summary, and
 * the same string chooses the badge glyph. Touch handling tints the row while pressed. On release
 * it calls the subclass's onTap, unless the row requires internet and no connection is up, in
 * which case a toast is shown instead. Sizes scale with the screen's dp width and height.
 */
package com.sylato.fleksy.personalization.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.candy.FontManager;
import com.sylato.fleksy.candy.FontType;
import com.sylato.fleksy.candy.ThemeManager;
import com.sylato.fleksy.drawing.TextKeyDrawable;
import com.sylato.fleksy.personalization.cloud.CloudUtils;
import com.sylato.fleksy.ui.widgets.AutoScaleTextView;
import com.sylato.fleksy.utils.FleksyUtils;

public abstract class PreferenceRow extends LinearLayout
{
    /**
     * Resource id of the preference key; the string stored under it is both the summary text and
     * the input to the checkmark test.
     */
    private int prefKeyId;
    private Context context;
    private AutoScaleTextView summaryView;
    private AutoScaleTextView titleView;
    /**
     * Only read when a touch is released, so the network is checked at tap time, not at
     * construction.
     */
    private boolean requiresInternet;

    public PreferenceRow(Context preferenceActivity, int titleRes, int prefKeyRes, boolean requiresInternet, boolean endIndent, int bgRes, int iconRes)
    {
        super(preferenceActivity);
        context = preferenceActivity;
        prefKeyId = prefKeyRes;
        this.requiresInternet = requiresInternet;
        setLayoutParams(new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The badge and the text column line up on their centres.
        setGravity(Gravity.CENTER_VERTICAL);

        // Get typeface for later
        Typeface typeface = FontManager.getInstance(context).getTypeface(FontType.ANDROID);

        // Get configuration for better sizing
        Configuration config = context.getResources().getConfiguration();
        // Sizes come from the screen in dp and are fixed here, so they change only when a new row
        // is built.
        int screenHeight = config.screenHeightDp;
        int screenWidth = config.screenWidthDp;

        // Set sizes
        int badgeSize = (int) FleksyUtils.dpToPx(screenHeight / 10);
        // Integer division: a 400 dp wide screen gives a 16 dp summary and a 20 dp title, a 360 dp
        // one gives 14 and 18; a 640 dp tall screen gives a badge of dpToPx(64).
        int summarySize = screenWidth / 25;
        int titleSize = screenWidth / 20;
        int padding = (int) FleksyUtils.dpToPx(10);

        // Handle icon badge
        float badgeRadius = (badgeSize / 2) * (float) 0.8;

        String summary = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(prefKeyId), context.getString(R.string.preference_default_summary));

        // Passed unless the stored summary is still the default or marks a failure
        boolean personalizationSettingsPassed = !summary.equals(context.getString(R.string.preference_failed_summary)) &&
                !summary.equals(context.getString(R.string.preference_default_summary));

        IconBadge badge;

        // Any stored text other than the failed and default summaries shows the checkmark from the
        // keyboard icon font; otherwise iconRes is looked up through ThemeManager and drawn with
        // the settings icon font.
        if (personalizationSettingsPassed) {
            // Show checkmark if pass
            badge = new IconBadge(
                    this,
                    context,
                    bgRes,
                    badgeRadius,
                    new TextKeyDrawable(
                            getResources().getColor(R.color.flwhite),
                            ThemeManager.getInstance(context).getString(R.string.icon_check),
                            badgeRadius,
                            FontManager.getInstance(context).getTypeface(FontType.ICONS_KEYBOARD))
            );
        } else {
            // Otherwise show the basic raw icon
            badge = new IconBadge(
                    this,
                    context,
                    bgRes,
                    badgeRadius,
                    new TextKeyDrawable(
                            getResources().getColor(R.color.flwhite),
                            ThemeManager.getInstance(context).getString(iconRes),
                            badgeRadius,
                            FontManager.getInstance(context).getTypeface(FontType.ICONS_SETTINGS))
            );
        }

        // Add to the view
        LayoutParams params = new LayoutParams(badgeSize, badgeSize);
        // The right margin is padding * 1.3 truncated, e.g. padding 20 gives 26, spacing the badge
        // from the text column.
        params.setMargins(0, 0, (int)(padding * 1.3), 0);
        // The badge view is badgeSize square, while IconBadge paints a circle of diameter 2 *
        // badgeRadius from its top-left corner; with badgeSize 128, badgeRadius is 64 * 0.8 =
        // 51.2, so the circle spans about 102 of the 128 pixels.
        addView(badge, params);


        // Build the vertically-aligned title container
        LinearLayout column = new LinearLayout(context);
        column.setGravity(Gravity.CENTER_VERTICAL);
        column.setOrientation(LinearLayout.VERTICAL);

        // Subview for title
        titleView = new AutoScaleTextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);
        titleView.setText(context.getString(titleRes));
        titleView.setTypeface(typeface, Typeface.BOLD);
        titleView.setTextColor(context.getResources().getColor(R.color.flblack));

        // Add to container
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The title gets a full padding above and half below, and the summary none above and a
        // full padding below, so the two sit close together.
        titleParams.setMargins(0, padding, 0, padding / 2);
        column.addView(titleView, titleParams);

        // Subview for summary
        summaryView = new AutoScaleTextView(context);
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, summarySize);
        // Reads the same preference as the badge test above, so text and badge agree when the row
        // is built; neither updates afterwards on its own.
        summaryView.setText(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(prefKeyId), context.getString(R.string.preference_default_summary)));
        summaryView.setTextColor(context.getResources().getColor(R.color.flblack));

        // Add to container
        LinearLayout.LayoutParams summaryParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        summaryParams.setMargins(0, 0, 0, padding);
        column.addView(summaryView, summaryParams);

        // Should we add a line divider?
        if (endIndent) {
            View divider = new View(context);
            // The pixel value is cast to int before halving, so dpToPx(1) of 3 gives a 1 pixel
            // line and 1 gives 0.
            divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)FleksyUtils.dpToPx(1) / 2));
            divider.setBackgroundColor(context.getResources().getColor(R.color.flgray_light));
            // The divider is added inside the text column, so it spans only the column's width,
            // not the badge.
            column.addView(divider);
        }

        // Add column to the layout
        addView(column, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Every action other than DOWN, UP and CANCEL leaves the highlight unchanged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionevent)
    {
        // getActionMasked drops the pointer index, so the cases match even while extra fingers are
        // down.
        int i = motionevent.getActionMasked();
        switch (i)
        {
            case MotionEvent.ACTION_DOWN:
                setBackgroundColor(context.getResources().getColor(R.color.flgrey_light));
                break;
            case MotionEvent.ACTION_CANCEL:
                // Colour 0 is fully transparent, removing the pressed tint.
                setBackgroundColor(0);
                break;
            case MotionEvent.ACTION_UP:
                // Any connected network passes here, not just WiFi; the condition reduces to
                // !requiresInternet or a network being available.
                if (!requiresInternet || (requiresInternet && CloudUtils.isNetworkAvailable(context, false))) {
                    onTap();
                } else {
                    FleksyUtils.showToastRes(R.string.no_internet_toast, context);
                }
                // The tint is cleared in both branches, after onTap or after the toast.
                setBackgroundColor(0);
                break;
        }

        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view; otherwise ACTION_UP would never arrive.
        return true;
    }

    public abstract void onTap();
}
