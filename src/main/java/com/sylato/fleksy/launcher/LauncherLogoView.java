/*
 * Shows a launcher countdown on top of the inherited loading dots. A centred label shows the
 * current step number, and four app logos wait hidden in the centre until the final step.
 * showCount sets the dots and hides the logos for a given step. animateIn returns an animator for
 * a step: below step 3 it advances the dots and swaps the label digit, and from step 3 on it pops
 * the logos out in four directions together with the collapse animator. Layout sizes the logos and
 * label only when the bounds change, so animateIn needs a layout pass to have run first to give
 * the logos a width.
 */
package com.sylato.fleksy.launcher;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.candy.FontManager;
import com.sylato.fleksy.candy.FontType;
import com.sylato.fleksy.ui.indicator.LoadingDotsLayout;
import com.sylato.fleksy.ui.widgets.AutoScaleTextView;
import com.sylato.fleksy.utils.FleksyUtils;

import java.util.ArrayList;
import java.util.List;

public final class LauncherLogoView extends LoadingDotsLayout {

    private final String tag = "LauncherLogo";

    /**
     * Number of logo slots; every loop over logos uses it, so it must match the four entries
     * filled in the constructor.
     */
    private final int logoCount = 4;
    private LogoItem[] logos = new LogoItem[logoCount];

    AutoScaleTextView label;
    private Paint textPaint;


    public LauncherLogoView(Context context, int howmany) {
        super(context, howmany);

        // Each logo moves along its axis by its own width, forward when mirrored and backward
        // otherwise: this one goes up, the next right, then down, then left.
        logos[0] = new LogoItem(this, new ImageView(context), R.drawable.l_gmail, false, "Y");
        logos[1] = new LogoItem(this, new ImageView(context), R.drawable.l_twitter, true, "X");
        logos[2] = new LogoItem(this, new ImageView(context), R.drawable.l_fb, true, "Y");
        logos[3] = new LogoItem(this, new ImageView(context), R.drawable.l_sms, false, "X");

        for (int i = 0; i < logoCount; i++) {
            ImageView iv = logos[i].image;
            // Logos start at zero scale and invisible; resetLogos restores this same state.
            iv.setScaleX(0.0f);
            iv.setScaleY(0.0f);
            iv.setVisibility(INVISIBLE);
            addView(iv);
        }

        // The logos are added after the dots, so without this they would draw over the first dot.
        dots[0].bringToFront();

        label = new AutoScaleTextView(context);
        label.setAlpha(0.0f);
        label.setGravity(Gravity.CENTER);

        Typeface tf = FontManager.getInstance(context).getTypeface(FontType.ANDROID);
        label.setTypeface(tf);
        int white = context.getResources().getColor(R.color.flwhite);
        label.setTextColor(white);
        addView(label);

        setClipChildren(false);
        setClipToPadding(false);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // All logos share the middle third cell and overlap there; e.g. width 300 puts each
            // one at 100..200 on both axes, because the vertical bounds also come from the width.
            int logoSize = getWidth() / 3;
            for (int i = 0; i < logoCount; i++) {
                ImageView iv = logos[i].image;
                iv.setImageResource(logos[i].resId);
                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iv.layout(logoSize, logoSize, 2 * logoSize, 2 * logoSize);
            }

            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FleksyUtils.getScaledSize(30.0f));
            Rect bounds = new Rect();
            textPaint = label.getPaint();
            // The height of a single digit sizes the label box to 1.5 times the glyph height
            // around the vertical centre; e.g. a 40 px glyph in a 400 px tall view gives top 170
            // and bottom 230.
            String text = "3";
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            int height = bounds.height();

            int center = getHeight() / 2;
            label.layout(0, center - 3 * height / 4, getWidth(), center + 3 * height / 4);
        }
    }


    public final void resetLogos() {
        for (int i = 0; i < logoCount; i++) {
            ImageView iv = logos[i].image;
            iv.setTranslationX(0.0f);
            iv.setTranslationY(0.0f);
            iv.setScaleX(0.0f);
            iv.setScaleY(0.0f);
            iv.setVisibility(INVISIBLE);
        }
    }


    /**
     * count is the 1-based step, and previousIndex turns it into the number of dots to fill; steps
     * of 3 or more fill none. E.g. 0 and 1 fill no dots, 2 fills dot 0, and 3 gives 2, which
     * becomes -1.
     */
    public final void showCount(int count) {

        count = previousIndex(count);

        // Convert progress to show on the logo
        if (count >= 2) {
            count = -1;
        }
        // Only the first three dots are touched, so dots must hold at least three.
        for (int i = 0; i < 3; i++) {
            dots[i].setScale(i < count ? maxCircleScale : 0.0f);
        }
        resetLogos();
    }


    /**
     * Builds the animator for step howmany but does not start it; the caller starts it. The same
     * previousIndex mapping as in showCount selects the branch.
     */
    public final AnimatorSet animateIn(int howmany) {

        AnimatorSet animSet = new AnimatorSet();
        howmany = previousIndex(howmany);

        if (howmany >= 2) {

            List<Animator> animations = new ArrayList<>();

            for (int i = 0; i < logoCount; i++) {
                LogoItem item = logos[i];
                AnimatorSet animSetItem = new AnimatorSet();

                item.image.setVisibility(VISIBLE);

                // Travel distance is the laid-out width, a third of this view's width, so before
                // the first layout it is zero and the logos only scale in place.
                int distance = item.image.getWidth();
                // The axis string completes the property name, giving translationX or
                // translationY.
                ObjectAnimator anim1 = ObjectAnimator.ofFloat(item.image, "translation" + item.axis, item.mirrored ? (float) distance : -distance);
                ObjectAnimator anim2 = ObjectAnimator.ofFloat(item.image, "scaleX", 1.0f);
                ObjectAnimator anim3 = ObjectAnimator.ofFloat(item.image, "scaleY", 1.0f);


                animSetItem.playTogether(anim1, anim2, anim3);
                // Logos start 75 ms apart, so with 500 ms each the last one finishes at 725 ms.
                animSetItem.setStartDelay(i * 75);
                animSetItem.setDuration(500);
                animations.add(animSetItem);
            }

            animations.add(createCollapseAnimator());
            animSet.playTogether(animations.toArray(new AnimatorSet[animations.size()]));
        } else {

            Animator dotsAnimation = createProgressAnimator(howmany);
            // Undoes the decrement so the label shows the step itself; e.g. animateIn(2) runs the
            // progress animator for index 1 and the label ends on "2". Input 0 is clamped to 0 and
            // so also shows 1.
            howmany += 1;

            AnimatorSet animSetText = new AnimatorSet();
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(label, "alpha", 0.0f);
            // The text changes when the fade-out ends, while the label is fully transparent, so
            // the new digit only appears during the fade-in.
            fadeOut.addListener(new LogoAnimationListener(this, howmany));
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(label, "alpha", 1.0f);
            animSetText.playSequentially(fadeOut, fadeIn);
            // The set's duration applies to each child, so the fade-out and fade-in take 1000 ms
            // in total.
            animSetText.setDuration(500);

            animSet.playTogether(dotsAnimation, animSetText);
        }
        return animSet;
    }

    /**
     * Converts a 1-based step to a 0-based index, clamped at zero: 3 gives 2, while 1, 0 and
     * negatives give 0.
     */
    private static int previousIndex(int currentIndex) {
        currentIndex--;
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        return currentIndex;
    }
}
