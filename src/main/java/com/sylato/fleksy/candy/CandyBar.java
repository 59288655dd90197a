/*
 * Drives the candy strip under the keyboard: a pager of candies with a hint view behind it that
 * draws learned/forgot feedback or a fading hint. The constructor puts both views in a
 * RelativeLayout and adds that plus a spacer to the caller's parent, and updateLayout sizes them.
 * Package fields such as currentColor, alpha, hintActive and feedbackShown are written here and by
 * the updater listeners and read by CandyHintView.onDraw. animateFocus runs a 1500 ms set of four
 * keyframe animators; showHint fades the hint over 200 ms after a 2000 ms delay.
 */
package com.sylato.fleksy.candy;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Space;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.gifs.CandyPager;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.FLVars;

import java.util.ArrayList;
import java.util.List;

public final class CandyBar implements OnPageChangeListener {
    private final int keyframeCount = 11;
    private RelativeLayout container;
    /**
     * Hint text opacity from 0 to 1; showHint sets it to 1, CandyFadeUpdater lowers it,
     * CandyHintView scales it to 0-255.
     */
    float alpha;
    CandyPager candyPager;
    int currentColor;
    boolean feedbackShown = false;
    /**
     * While true, hide(), onPageScrolled and reset leave the hint view's visibility and
     * translation untouched.
     */
    boolean hintActive = false;
    String hintText;
    CandyHintView hintView;
    boolean learned = false;
    ThemeManager themeHelper;
    /**
     * Starts as an empty animator so showHint and stopHintAnimation can cancel or end it before
     * any hint has been shown.
     */
    private ValueAnimator hintAnimator = new ValueAnimator();
    /**
     * Replaced on every animateFocus; showCandies and a forward selectPage call end() so its
     * animators jump to their final values.
     */
    private AnimatorSet animatorSet = new AnimatorSet();
    private Space spacer;

    public CandyBar(Context context, ViewGroup parent) {
        this.themeHelper = ThemeManager.getInstance(context);
        this.candyPager = new CandyPager(context);
        this.candyPager.setOnPageChangeListener(this);
        this.hintView = new CandyHintView(this, context);
        this.container = new RelativeLayout(context);
        this.spacer = new Space(context);
        this.spacer.setId(64209);
        // The hint view is added first, so the pager is drawn over it.
        this.container.addView(this.hintView);
        this.container.addView(this.candyPager);
        parent.addView(this.container);
        parent.addView(this.spacer);
    }

    /**
     * Shifts the hint view left by half its width per page while no hint is shown. Example: width
     * 720 gives half 360; position 1 with offset 0.5 gives -(2*360) - 180 = -900.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int offset) {
        int i = position + 1;
        float width = this.hintView.getWidth() / 2;
        if (!this.hintActive) {
            this.hintView.setTranslationX(-(i * width) - width * positionOffset);
        }
        this.hintView.invalidate();
        this.candyPager.invalidate();
    }

    @Override
    public final void onPageSelected(int i) {
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    /**
     * Does nothing unless selected indexes into candies, so an empty list is ignored. The focus
     * animation is ended before loading so it is finished before the offset below is applied.
     */
    public final void showCandies(List<String> candies, int selected, boolean feedback, boolean learned, boolean enableHint) {
        if (selected >= 0 && selected < candies.size()) {
            boolean z;
            this.animatorSet.end();
            if (!feedback || learned) {
                z = false;
            } else {
                z = true;
            }
            this.feedbackShown = z;
            this.candyPager.loadCandies(candies, selected, learned);
            // Integer halving: width 720 gives -360, so with enableHint and selected 2 the offset
            // is -1080; without enableHint it is always -720.
            int i = (-this.hintView.getWidth()) / 2;
            float f;
            if (enableHint) {
                f = (float) (i * (selected + 1));
            } else {
                f = (float) (i * 2);
            }
            this.hintView.setTranslationX(f);
            this.hintView.invalidate();
        }
    }

    public final void updateVisibility(boolean forceHide, boolean shouldShow) {
        if (forceHide || !shouldShow) {
            hide();
        } else {
            resetAlpha();
            show();
        }
    }

    public final void reset() {
        this.candyPager.clearCandies();
        if (!this.hintActive) {
            // One full width left, e.g. -720 for a 720 px hint view.
            this.hintView.setTranslationX((float) (-this.hintView.getWidth()));
        }
        this.feedbackShown = false;
        this.hintView.invalidate();
    }

    public final void updateLayout() {
        this.currentColor = this.themeHelper.getThemeColor(R.string.theme_candy);
        int candyPadding = FLVars.getCandyPadding();
        // BELOW keeps both the spacer and the container under the keyboard.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, candyPadding);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.keyboard);
        this.spacer.setLayoutParams(layoutParams);
        candyPadding = FLVars.getCandybarSize(true);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, candyPadding);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.keyboard);
        this.container.setLayoutParams(layoutParams);
        this.candyPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float displayWidth = DeviceUtils.getDisplayWidth(this.container.getContext());
        // The hint view spans two thirds of the display width, e.g. 720 px on a 1080 px display,
        // and is aligned to the parent's left.
        layoutParams = new LayoutParams((int) (displayWidth * 0.6666667f), LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        this.hintView.setLayoutParams(layoutParams);
    }

    public final void notifyDataChanged() {
        this.candyPager.getAdapter().notifyDataSetChanged();
    }

    public final void selectPage(int position) {
        // Positions outside the adapter's count are ignored. The focus animation is ended only
        // when moving forward, and the move uses ViewPager's smooth scroll.
        if (position >= 0 && position < this.candyPager.getAdapter().getCount()) {
            if (position > this.candyPager.getCurrentItem()) {
                this.animatorSet.end();
            }
            resetAlpha();
            this.candyPager.setCurrentItem(position, true);
        }
    }

    public final void show() {
        this.container.setVisibility(View.VISIBLE);
    }

    public final void hide() {
        // Does nothing while a hint is active. INVISIBLE, unlike GONE, keeps the container's
        // layout space.
        if (!this.hintActive) {
            this.container.setVisibility(View.INVISIBLE);
        }
    }

    public final void resetAlpha() {
        this.candyPager.setAlpha(1.0f);
    }

    public final void showAndRefresh() {
        this.candyPager.showExpired();
        show();
    }

    public final void refreshAdapter() {
        this.candyPager.hideExpired();
    }

    public final void fadeOut() {
        if (!this.candyPager.isExpired()) {
            // Each call lowers pager alpha by 0.1 and clamps at 0, so about ten calls from 1.0
            // make it invisible; an expired pager is left alone.
            float alpha = this.candyPager.getAlpha() - 0.1f;
            if (alpha < 0.0f) {
                this.candyPager.setAlpha(0.0f);
            } else {
                this.candyPager.setAlpha(alpha);
            }
        }
    }

    /**
     * Four animators play together for 1500 ms over 11 evenly spaced keyframes: color to the focus
     * color and back to theme candy, candy alpha ratio to 0 then 1, pager translation to half the
     * hint width then 0, hint translation to 0 then minus half its width. The first and last
     * transitions each take a tenth of the animation fraction.
     */
    public final void animateFocus(boolean isFirstLetter) {
        this.learned = isFirstLetter;
        // Cancelling first stops the old set's updaters before the new set writes the same
        // properties.
        this.animatorSet.cancel();
        this.animatorSet = new AnimatorSet();
        ArrayList<Animator> arrayList = new ArrayList<>();
        int candybarBackgroundColor = this.currentColor;
        int candyBarActiveColor = this.themeHelper.getThemeColor(R.string.theme_candyfocus);
        int candyBarDefaultColor = this.themeHelper.getThemeColor(R.string.theme_candy);
        Object[] colorKeyframes = buildColorKeyframes(candybarBackgroundColor, candyBarActiveColor, candyBarDefaultColor);
        ValueAnimator ofObject = ValueAnimator.ofObject(new ArgbEvaluator(), colorKeyframes);
        ofObject.addUpdateListener(new CandyColorUpdater(this));
        arrayList.add(ofObject);
        float candyAlphaRatio = this.candyPager.getCandyAlphaRatio();
        float[] floatKeyframes = buildFloatKeyframes(candyAlphaRatio, 0.0f, 1.0f);
        ValueAnimator ofFloat = ValueAnimator.ofFloat(floatKeyframes);
        ofFloat.addUpdateListener(new CandyAlphaUpdater(this));
        arrayList.add(ofFloat);
        floatKeyframes = buildFloatKeyframes(this.candyPager.getTranslationX(), (float) (this.hintView.getWidth() / 2), 0.0f);
        ValueAnimator candyTranslation = ValueAnimator.ofFloat(floatKeyframes);
        candyTranslation.addUpdateListener(new CandyTranslationUpdater(this));
        arrayList.add(candyTranslation);
        floatKeyframes = buildFloatKeyframes(this.hintView.getTranslationX(), 0.0f, (float) ((-this.hintView.getWidth()) / 2));
        ValueAnimator hintTranslation = ValueAnimator.ofFloat(floatKeyframes);
        hintTranslation.addUpdateListener(new HintTranslationUpdater(this));
        arrayList.add(hintTranslation);
        this.animatorSet.playTogether(arrayList);
        this.animatorSet.setDuration(1500);
        this.animatorSet.setInterpolator(null);
        this.animatorSet.start();
    }

    public final int getCurrentPage() {
        return this.candyPager.getCurrentItem();
    }

    /**
     * Index 0 holds the start, index 10 the end and indices 1 to 9 the middle value.
     */
    private static Object[] buildColorKeyframes(int startColor, int midColor, int endColor) {
        Object[] keyframes = new Object[11];
        for (int i = 0; i < 11; i++) {
            if (i == 0) {
                keyframes[i] = Integer.valueOf(startColor);
            } else if (i == 10) {
                keyframes[i] = Integer.valueOf(endColor);
            } else {
                keyframes[i] = Integer.valueOf(midColor);
            }
        }
        return keyframes;
    }

    private static float[] buildFloatKeyframes(float startValue, float midValue, float endValue) {
        float[] keyframes = new float[11];
        for (int i = 0; i < 11; i++) {
            if (i == 0) {
                keyframes[i] = startValue;
            } else if (i == 10) {
                keyframes[i] = endValue;
            } else {
                keyframes[i] = midValue;
            }
        }
        return keyframes;
    }

    /**
     * end() finishes the fade at once; hintActive is cleared in finally after end() returns or
     * throws, so any hide() reached from the end callback still sees hintActive true.
     */
    public final void stopHintAnimation() {
        try {
            this.hintAnimator.end();
        } catch (NullPointerException npe) {
            return;
        } finally {
            this.hintActive = false;
        }
    }

    public final void showHint(String text) {
        this.hintText = text;
        float displayWidth = DeviceUtils.getDisplayWidth(this.hintView.getContext());
        // Example: a 1080 px display gives (int)(1080 * 0.3333333) = 359, halved by integer
        // division to 179.
        this.hintView.setTranslationX((float) (((int) (displayWidth * 0.3333333f)) / 2));
        this.hintActive = true;
        // Cancelling reports cancel to the old HideOnEndListener, so its end callback does not
        // hide the bar; its listeners are then removed.
        this.hintAnimator.cancel();
        this.hintAnimator.removeAllListeners();
        show();
        this.alpha = 1.0f;
        this.hintAnimator = ValueAnimator.ofFloat(new float[]{1.0f, 0.0f}).setDuration(200);
        this.hintAnimator.addUpdateListener(new CandyFadeUpdater(this));
        this.hintAnimator.addListener(new HideOnEndListener(this));
        // After a 2000 ms wait the hint fades from 1 to 0 over 200 ms; at the end
        // HideOnEndListener calls hide(), which acts only if hintActive is false by then.
        this.hintAnimator.setStartDelay(2000);
        this.hintAnimator.start();
    }
}
