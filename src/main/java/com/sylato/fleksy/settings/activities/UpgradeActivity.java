/*
 * Builds an upgrade screen entirely in code, with no layout resource. From top to bottom it shows
 * a logo bar, a trial-expired notice shown only after the trial ends, a day count, three usage
 * statistics, an upgrade prompt and two buttons. The statistics are read once at creation from
 * TrialManager and UserStatsManager and formatted into plural string resources. The yes button's
 * listener opens the app store and finishes; the no button's listener only finishes. Kiwi is
 * notified in each lifecycle callback after the base class.
 */
package com.sylato.fleksy.settings.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;

import com.amazon.android.Kiwi;
import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.candy.FontManager;
import com.sylato.fleksy.candy.FontType;
import com.sylato.fleksy.ui.indicator.LoadingDotsLayout;
import com.sylato.fleksy.ui.widgets.AutoScaleTextView;
import com.sylato.fleksy.utils.BaseActivity;
import com.sylato.fleksy.utils.FleksyUtils;
import com.sylato.fleksy.utils.MathUtils;
import com.sylato.fleksy.utils.TrialManager;
import com.sylato.fleksy.utils.UserStatsManager;

@SuppressLint("NewApi")
public class UpgradeActivity extends BaseActivity  {
    /**
     * Set once during creation; each value both picks the plural form of its label and fills the
     * label text.
     */
    private int trialDaysLeft, efficiencyPercent, typoCount, keystrokeCount;

    /**
     * Calls super.onCreate itself, so onCreate runs it first and only then notifies Kiwi.
     */
    private void onCreateUpgradeActivity(Bundle savedInstance) {

        super.onCreate(savedInstance);
        // Every view below is created with the application context, not with the activity.
        Context context = getApplicationContext();

        /** SETUP DATA */
        trialDaysLeft = TrialManager.getInstance(context).getDaysSinceInstall() + 1;

        // The cast drops the fraction, so an accuracy of 87.9 becomes 87.
        efficiencyPercent = (int) UserStatsManager.getInstance(context).getAccuracyPercent();

        // The typo count comes from the "numOfCC" stat and the keystroke count from
        // "totalNumberOfSwipes".
        typoCount = UserStatsManager.getInstance(context).getStat("numOfCC");
        keystrokeCount = UserStatsManager.getInstance(context).getStat("totalNumberOfSwipes");

        /** SETUP VIEW */
        ScrollView scrollView = new ScrollView(context);
        // Fill viewport stretches the content to the screen height when it is shorter than the
        // screen; the over-scroll effect is disabled.
        scrollView.setFillViewport(true);
        scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        layout.setBackgroundColor(getResources().getColor(R.color.flwhite));
        FleksyUtils.setPaddingDp(layout, 30, 0, 30, 0);

        // Logo

        LinearLayout logoBar = new LinearLayout(context);
        FleksyUtils.setPaddingDp(logoBar, 0, 30, 0, 30);
        logoBar.setOrientation(LinearLayout.HORIZONTAL);
        logoBar.setGravity(Gravity.CENTER);
        logoBar.setWeightSum(1f);

        LoadingDotsLayout dots = new LoadingDotsLayout(context, getResources().getColor(R.color.flblue));

        AutoScaleTextView fleksyText = new AutoScaleTextView(context);
        FleksyUtils.setPaddingDp(fleksyText, 10, 0, 0, 0);
        fleksyText.setText(getString(R.string.app_name));
        fleksyText.setGravity(Gravity.CENTER);
        fleksyText.setTextColor(getResources().getColor(R.color.flblack_darkest));
        fleksyText.setSingleLine();
        fleksyText.setTypeface(FontManager.getInstance(context).getTypeface(FontType.FLEKSY));
        fleksyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FleksyUtils.getScaledSize(48.0F));

        // The loading dots take a fixed 90 dp width and the full bar height; the app name follows
        // with default layout params.
        logoBar.addView(dots, new ViewGroup.LayoutParams((int)FleksyUtils.dpToPx(90), ViewGroup.LayoutParams.MATCH_PARENT));
        logoBar.addView(fleksyText);
        layout.addView(logoBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Text

        AutoScaleTextView text = new AutoScaleTextView(context);
        text.setGravity(Gravity.CENTER);
        text.setText(getString(R.string.trial_expired));
        text.setTextColor(getResources().getColor(R.color.flblack_darkest));
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FleksyUtils.getScaledSize(20.0F));
        text.setTypeface(FontManager.getInstance(context).getTypeface(FontType.ANDROID));
        // GONE removes the notice from layout entirely, so no blank gap remains when the trial has
        // not expired.
        text.setVisibility(TrialManager.getInstance(context).isTrialExpired() ? View.VISIBLE : View.GONE);
        layout.addView(text);

        AutoScaleTextView textDays = new AutoScaleTextView(context);
        textDays.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // trialDaysLeft is days since install plus one, so on the install day it is 0 + 1 = 1;
        // that number selects the plural form and fills the text, and Html.fromHtml renders any
        // markup in the resource.
        textDays.setText(Html.fromHtml(getResources().getQuantityString(R.plurals.in_days,  trialDaysLeft, trialDaysLeft)));
        textDays.setTextColor(getResources().getColor(R.color.flblack_darkest));
        textDays.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FleksyUtils.getScaledSize(20.0F));
        textDays.setTypeface(FontManager.getInstance(context).getTypeface(FontType.ANDROID));
        layout.addView(textDays);

        // The horizontal row centers a vertical column whose three lines keep left gravity, so the
        // lines align with each other while the block sits in the middle.
        LinearLayout statsLayout = new LinearLayout(context);

        statsLayout.setOrientation(LinearLayout.HORIZONTAL);
        statsLayout.setGravity(Gravity.CENTER);

        LinearLayout centeringLayout = new LinearLayout(context);
        centeringLayout.setOrientation(LinearLayout.VERTICAL);
        centeringLayout.setGravity(Gravity.CENTER);

        AutoScaleTextView accuracyText = new AutoScaleTextView(context);
        accuracyText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // The percent sign is appended before formatting, so 87 is shown as "87%", while the
        // plural form is still chosen by the int 87.
        accuracyText.setText(Html.fromHtml(getResources().getQuantityString(R.plurals.efficient, efficiencyPercent, efficiencyPercent + "%")));
        accuracyText.setTextColor(getResources().getColor(R.color.flblack_darkest));
        accuracyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FleksyUtils.getScaledSize(20.0F));
        accuracyText.setTypeface(FontManager.getInstance(context).getTypeface(FontType.ANDROID));

        AutoScaleTextView typosText = new AutoScaleTextView(context);
        typosText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // The plural form is chosen by the raw count, while the text shows MathUtils.formatCount
        // of that count; the keystroke line below works the same way.
        typosText.setText(Html.fromHtml(getResources().getQuantityString(R.plurals.typos, typoCount, MathUtils.formatCount(typoCount))));
        typosText.setTextColor(getResources().getColor(R.color.flblack_darkest));
        typosText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FleksyUtils.getScaledSize(20.0F));
        typosText.setTypeface(FontManager.getInstance(context).getTypeface(FontType.ANDROID));

        AutoScaleTextView keystrokesText = new AutoScaleTextView(context);
        keystrokesText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        keystrokesText.setText(Html.fromHtml(getResources().getQuantityString(R.plurals.keystrokes, keystrokeCount, MathUtils.formatCount(keystrokeCount))));
        keystrokesText.setTextColor(getResources().getColor(R.color.flblack_darkest));
        keystrokesText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FleksyUtils.getScaledSize(20.0F));
        keystrokesText.setTypeface(FontManager.getInstance(context).getTypeface(FontType.ANDROID));

        centeringLayout.addView(accuracyText);
        centeringLayout.addView(typosText);
        centeringLayout.addView(keystrokesText);

        statsLayout.addView(centeringLayout);

        layout.addView(statsLayout);

        AutoScaleTextView textUpgrade = new AutoScaleTextView(context);
        textUpgrade.setGravity(Gravity.CENTER);
        String upgradeString = getString(R.string.upgrade_now);
        // The prompt passes through Html.fromHtml, so markup in the resource is rendered.
        textUpgrade.setText(Html.fromHtml(upgradeString));
        textUpgrade.setTextColor(getResources().getColor(R.color.flblack_darkest));
        textUpgrade.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FleksyUtils.getScaledSize(20.0F));
        textUpgrade.setTypeface(FontManager.getInstance(context).getTypeface(FontType.ANDROID));
        layout.addView(textUpgrade);

        // Uses flblue_dark when pressed and flblue when released; its listener opens the app store
        // on a lift.
        UpgradeActionButton yesBtn = new UpgradeActionButton(this, context, getResources().getColor(R.color.flblue_dark), getResources().getColor(R.color.flblue));
        yesBtn.setText(getString(R.string.upgrade_yes));
        yesBtn.setOnTouchListener(new UpgradeButtonTouchListener(this, yesBtn, context));
        layout.addView(yesBtn);

        Space space = new Space(context);
        // A 20 dp spacer separates the two buttons.
        layout.addView(space, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) FleksyUtils.dpToPx(20)));

        // Uses flgrey when pressed and flgrey_light when released; its listener only closes the
        // screen.
        UpgradeActionButton noBtn = new UpgradeActionButton(this, context, getResources().getColor(R.color.flgrey), getResources().getColor(R.color.flgrey_light));
        noBtn.setText(getString(R.string.upgrade_no));
        noBtn.setOnTouchListener(new CancelButtonTouchListener(this, noBtn));
        layout.addView(noBtn);

        // The scroll view wraps the column, so content taller than the screen can scroll.
        scrollView.addView(layout);

        setContentView(scrollView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Kiwi sees the result first; the base class handles it only when Kiwi returns false.
        if(!Kiwi.onActivityResult(this, requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Base creation and view setup finish inside this helper before Kiwi is notified.
        onCreateUpgradeActivity (savedInstanceState);
        Kiwi.onCreate(this, true);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // A null from Kiwi means it has no dialog for this id, so the base class builds one.
        final Dialog dialog = Kiwi.onCreateDialog(this, id);
        return dialog != null ? dialog : super.onCreateDialog(id);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        // Kiwi receives only the id; the args go only to the base class.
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
