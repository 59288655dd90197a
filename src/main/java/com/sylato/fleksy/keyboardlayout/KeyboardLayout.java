/*
 * A RelativeLayout that paints the keyboard itself: a solid or vertical-gradient background from
 * the theme palette, an optional theme image, the swipe-area drawable, and the button drawable on
 * top. updateBounds sizes both drawables from UIController and FLVars, and it runs on every size
 * change and on refreshLayout. The package's small listener classes drive all animations; each
 * frame they write into swipeRenderer, buttonRenderer or targetColors, then call invalidate. A
 * theme change animates into targetColors, onDraw shows that array while colorAnimator runs, and
 * GradientAnimatorListener leaves the final palette in currentColors.
 */
package com.sylato.fleksy.keyboardlayout;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.api.FleksyAPI;
import com.sylato.fleksy.controller.UIController;
import com.sylato.fleksy.candy.EmojiPanel;
import com.sylato.fleksy.candy.GifPanel;
import com.sylato.fleksy.candy.ThemeManager;
import com.sylato.fleksy.drawing.ButtonsDrawable;
import com.sylato.fleksy.drawing.KeyboardDrawable;
import com.sylato.fleksy.gesture.KeyDisplay;
import com.sylato.fleksy.gesture.KeyState;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.FLVars;

import java.util.Arrays;

public final class KeyboardLayout extends RelativeLayout {

    public final String tag = "KeyboardLayout";
    /**
     * A fraction from 0 to 1 that onDraw scales to a 0–255 paint alpha for the theme image: 0.2 in
     * flat mode, otherwise the theme's image opacity.
     */
    private float bitmapAlpha = 0.0f;
    private ThemeManager theme;
    /**
     * A colour already resolved through the theme, stored by setCrackHighlight and pushed to the
     * renderer by applyCrackHighlight.
     */
    private int crackHighlightColor = 0;
    /**
     * The palette drawn when no transition runs. One entry gives a solid fill, two or more give a
     * gradient, and an empty array leaves the paint's previous colour in place.
     */
    int[] currentColors = new int[0];
    /**
     * The blended palette written slot by slot by GradientColorListener during a theme transition.
     */
    int[] targetColors = new int[0];

    /**
     * Both renderers are package-visible so the listener classes can set their values directly.
     */
    KeyboardDrawable swipeRenderer;
    ButtonsDrawable buttonRenderer;

    private final Paint paint;
    /**
     * The target rectangle for the theme image, recomputed in updateBounds from the keyboard
     * bounds.
     */
    private final Rect bitmapBounds = new Rect();
    private UIController layoutInfo;
    private Space spacer;

    /**
     * Replaced with a fresh set on every startCrack, animateCrack and cancelCrack call.
     */
    public AnimatorSet crackAnimator = new AnimatorSet();
    private AnimatorSet buttonAnimator = new AnimatorSet();
    private AnimatorSet colorAnimator = new AnimatorSet();
    /**
     * setSwipeState ends this animator early if it is running, so its FadeEndListener clears the
     * previous active key before a new one is activated.
     */
    private ValueAnimator fadeAnimator = new ValueAnimator();
    private ValueAnimator alphaAnimator = new ValueAnimator();

    public KeyboardLayout(Context context, FleksyAPI api, UIController layoutManager) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        layoutInfo = layoutManager;
        // The API receives the display width and the configured keyboard height before any drawing
        // happens.
        api.setPlatformKeyboardSize(DeviceUtils.getDisplayWidth(context), FLVars.getKeyboardSize());

        setClipChildren(false);
        setClipToPadding(false);
        // A ViewGroup skips onDraw by default; without this call, nothing in onDraw would be
        // painted.
        setWillNotDraw(false);

        theme = ThemeManager.getInstance(context);
        // The starting palette comes from the theme, so a later applyTheme with unchanged colours
        // does not animate.
        currentColors = theme.getThemeColors();

        swipeRenderer = new KeyboardDrawable(context);
        buttonRenderer = new ButtonsDrawable(context, layoutManager.getButtonController());

        spacer = new Space(context);
        spacer.setId(709946);
        addView(spacer);
    }

    public final Rect getButtonBounds() {
        return buttonRenderer.copyBounds();
    }

    public final KeyDisplay[] getButtons() {
        return buttonRenderer.getKeys();
    }

    /**
     * The spacer takes the top yOffset pixels, and the whole view gets keyboardHeight. The parent
     * is expected to be a FrameLayout, because FrameLayout.LayoutParams are set here.
     */
    public final void setLayoutSize(int yOffset, int keyboardHeight) {
        LayoutParams spacerParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, yOffset);
        spacerParams.alignWithParent = true;
        spacerParams.addRule(ALIGN_PARENT_TOP);
        spacer.setLayoutParams(spacerParams);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                keyboardHeight));
        invalidate();
    }

    /**
     * Drawing order is background, then theme image, then swipe area, then buttons. The image and
     * swipe area are skipped while the emoji or GIF panel is visible, but the buttons are always
     * drawn.
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        // The paint is shared across frames, so the alpha and shader left over from the previous
        // frame's image and gradient must be reset here.
        paint.setAlpha(0xff);
        paint.setShader(null);

        int[] colors = getGradient();

        if (colors.length > 0) {
            if (colors.length < 2) {
                paint.setColor(colors[0]);
            } else {
                // With null positions the colours are spaced evenly. For example, {A, B, C} puts A
                // at the top of the swipe bounds, B at the middle and C at the bottom, and CLAMP
                // extends the end colours beyond that range.
                LinearGradient linearGradient = new LinearGradient(
                        0, swipeRenderer.copyBounds().top, 0, swipeRenderer.copyBounds().bottom,
                        colors, null, Shader.TileMode.CLAMP);
                paint.setShader(linearGradient);
            }
        }

        canvas.drawRect(swipeRenderer.copyBounds(), paint);

        if (!EmojiPanel.visible && !GifPanel.visible) {
            if (theme.hasImage()) {
                // For example, a bitmapAlpha of 0.2 gives a paint alpha of 51.
                paint.setAlpha((int) (bitmapAlpha * 255));
                canvas.drawBitmap(theme.getImage(), null, bitmapBounds, paint);
            }

            swipeRenderer.draw(canvas);
        }

        buttonRenderer.draw(canvas);
    }

    // While a theme transition runs, the interpolated colours are drawn
    private int[] getGradient() {
        return colorAnimator.isRunning() ? targetColors : currentColors;
    }


    // CHANGE DISPLAY
    //--------------------------------------------------------------------

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        updateBounds(w, h);
    }

    /**
     * Does nothing until the view has been laid out with a nonzero size; onSizeChanged covers the
     * first sizing.
     */
    public final void refreshLayout() {
        int width = getWidth();
        int height = getHeight();

        if (width > 0 && height > 0) {
            updateBounds(width, height);
            invalidate();
        }
    }

    /**
     * The swipe drawable spans from the keyboard top to the view's full height. The button strip
     * is one row tall and starts at the keyboard bottom: with a bottom of 600 and a row height of
     * 120, it covers 600 to 720.
     */
    private void updateBounds(int width, int height) {
        int bottomBorderY = layoutInfo.getKeyboardBottom();

        int buttonHeight = FLVars.getRowSize();
        swipeRenderer.setRowHeight(buttonHeight);

        int swipeTopBorder = FLVars.getCandyPadding() + layoutInfo.getBarHeight();
        swipeRenderer.setTopOffset(swipeTopBorder);

        swipeRenderer.setBounds(0, layoutInfo.getKeyboardTop(), width, height);
        buttonRenderer.setBounds(0, bottomBorderY, width, bottomBorderY + buttonHeight);

        bitmapBounds.set(theme.fitImageRect(layoutInfo.getKeyboardBounds()));
    }

    /**
     * Flat mode switches to the ghost palette at once, with a dimmed image. Otherwise a changed
     * palette is animated over 500 ms when there is a previous palette and the theme is not
     * locked, and swapped in directly in all other cases.
     */
    public final void applyTheme(boolean flat, boolean shift, int duration) {
        if (flat) {
            currentColors = theme.getGhostColors(shift);
            bitmapAlpha = 0.2f;
            swipeRenderer.activateKey(duration, 0);
        } else {
            int[] newColors = theme.getThemeColors();
            if (!Arrays.equals(newColors, currentColors)) {
                if (currentColors.length != 0 && !theme.isLocked()) {
                    // Cancelling a running transition makes its GradientAnimatorListener copy the
                    // partly blended targetColors into currentColors, so the new transition starts
                    // from the colours currently shown.
                    colorAnimator.cancel();
                    colorAnimator = new AnimatorSet();

                    // If the new palette is empty here, no animation starts and currentColors
                    // keeps the old palette.
                    if (newColors.length > 0) {
                        // The shorter palette is padded by repeating its last colour. For example,
                        // current {A, B} and new {C, D, E} give three animators: A→C, B→D and B→E.
                        int highestIndex = Math.max(currentColors.length, newColors.length);
                        ValueAnimator[] animators = new ValueAnimator[highestIndex];
                        targetColors = new int[highestIndex];

                        for (int i = 0; i < highestIndex; i++) {
                            int col = currentColors[Math.min(i, currentColors.length - 1)];
                            int end = newColors[Math.min(i, newColors.length - 1)];
                            ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), col, end);
                            anim.addUpdateListener(new GradientColorListener(this, i));
                            animators[i] = anim;
                        }

                        colorAnimator.addListener(new GradientAnimatorListener(this, newColors));
                        colorAnimator.playTogether(animators);
                        colorAnimator.setDuration(500);
                        colorAnimator.start();
                    }
                } else {
                    currentColors = newColors;
                }
            }

            // Image opacity and the crack and home-row colours are reapplied even when the palette
            // did not change.
            bitmapAlpha = theme.getImageOpacity();
            swipeRenderer.setColors(R.string.theme_crack, R.string.theme_homerow);
            swipeRenderer.activateKey(duration, R.string.theme_homerow);
        }
    }


    // Button Control
    //--------------------------------------------------------------------

    public final void pulseButtons() {
        // A pulse already running is cancelled so two pulses do not both write the icon alpha.
        buttonAnimator.cancel();
        buttonAnimator = new AnimatorSet();

        // The icon fades in from its present alpha to 255 over 200 ms, stays for 1000 ms, then
        // fades to 0 over 200 ms.
        ValueAnimator in = ValueAnimator.ofInt(buttonRenderer.getIconAlpha(), 255).setDuration(200);
        in.addUpdateListener(new ButtonAlphaListener(this));

        ValueAnimator out = ValueAnimator.ofInt(255, 0).setDuration(200);
        out.setStartDelay(1000);
        out.addUpdateListener(new ButtonFadeListener(this));

        buttonAnimator.playSequentially(in, out);
        buttonAnimator.start();
    }

    public final void setButtonsVisible(boolean visible) {
        int icon = visible ? 255 : 0;

        if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }

        // The overlay alpha animates over 200 ms from its current value, so an interrupted show or
        // hide continues from where it stopped. Showing waits 400 ms first; hiding starts at once.
        alphaAnimator = ValueAnimator.ofInt(buttonRenderer.getOverlayAlpha(), icon).setDuration(200);

        if (visible) {
            alphaAnimator.setStartDelay(400);
        }

        alphaAnimator.addUpdateListener(new ButtonVisibilityListener(this));
        alphaAnimator.start();
    }


    // Swipe functionality
    //--------------------------------------------------------------------

    public final void setSwipeProgress(float value) {
        // No invalidate is called here; the value takes effect on the next redraw.
        swipeRenderer.setFadeAlpha(value);
    }

    public final void clearSwipe() {
        swipeRenderer.clearActiveKey();
    }

    public final void setSwipeState(int dur, float alpha) {
        // end() jumps the fade to its final value and fires FadeEndListener, which clears the old
        // active key before the new one is set.
        if (fadeAnimator.isRunning()) {
            fadeAnimator.end();
        }

        swipeRenderer.activateKey(dur, alpha);
        invalidate();
    }

    public final void fadeOutBitmap() {
        // The active alpha goes from 1.0 to 0.0 over 300 ms, and the active key is cleared when
        // the fade ends.
        fadeAnimator = ValueAnimator.ofFloat(1.0f, 0.0f).setDuration(300);
        fadeAnimator.addListener(new FadeEndListener(this));
        fadeAnimator.addUpdateListener(new BlurUpdateListener(this));
        fadeAnimator.start();
    }


    //--------------------------------------------------------------------

    public final void addButton(KeyState button) {
        buttonRenderer.updateKey(button);
        invalidate();
    }

    public final void addSwipeButton(KeyState button) {
        swipeRenderer.updateKeyState(button);
    }

    public final void updateButtons(KeyState[] newButton, int[] blank) {
        buttonRenderer.setKeys(newButton, blank);
        invalidate();
    }

    public final void setSwipeButtons(KeyState[] buttons) {
        swipeRenderer.setKeyStates(buttons);
    }

    public final void setSwipeColor(int color) {
        swipeRenderer.setGradientColors(color);
    }


    // Swipe Colouring
    //--------------------------------------------------------------------

    public final void cancelCrack(boolean gradual) {
        // cancel() stops the colours where they are, while end() jumps them to their target
        // values. Either way the set is then replaced, so the next crack call starts clean.
        if (gradual) {
            crackAnimator.cancel();
        } else {
            crackAnimator.end();
        }

        crackAnimator.removeAllListeners();
        crackAnimator = new AnimatorSet();
    }

    public final void applyCrackHighlight() {
        swipeRenderer.setCrackColors(crackHighlightColor);
        invalidate();
    }

    public final void showSwipe() {
        swipeRenderer.setGradientAlpha(255);
    }

    public final void hideSwipe() {
        swipeRenderer.setGradientAlpha(0);
        invalidate();
    }

    public final void setCrackColor(int color) {
        // Ignored while a crack animation runs, so a direct colour change does not fight the
        // animation's values.
        if (!crackAnimator.isRunning()) {
            swipeRenderer.setTopCrackColor(theme.getThemeColor(color));
            swipeRenderer.setBottomCrackColor(theme.getThemeColor(color));
        }
    }

    public final void setCrackHighlight(int color) {
        crackHighlightColor = theme.getThemeColor(color);
    }

    public final int getCrackHighlight() {
        return crackHighlightColor;
    }

    /**
     * Both crack colours and the gradient alpha animate together. The colour animators run for
     * two-thirds of duration through buildColorAnimator, and the alpha runs for the full duration:
     * with 300, colours take 200 ms and the alpha fades to 0 over 300 ms. The animator named
     * bottom reads and writes the top crack colour, and top handles the bottom colour.
     */
    public final void animateCrack(int color, int duration) {
        crackAnimator.removeAllListeners();
        crackAnimator = new AnimatorSet();
        color = theme.getThemeColor(color);

        ValueAnimator bottom = buildColorAnimator(false, duration,
                swipeRenderer.getTopCrackColor(), color);
        bottom.addUpdateListener(new CrackAlphaListener(this));

        ValueAnimator top = buildColorAnimator(false, duration,
                swipeRenderer.getBottomCrackColor(), color);
        top.addUpdateListener(new CrackColorListener(this));

        ValueAnimator alpha = ValueAnimator.ofInt(swipeRenderer.getGradientAlpha(), 0).setDuration(duration);
        alpha.addUpdateListener(new AlphaUpdateListener(this));

        crackAnimator.playTogether(alpha, bottom, top);
        crackAnimator.start();
    }

    /**
     * Like animateCrack, but the gradient alpha is left untouched and the base duration is fixed
     * at 200, giving 133 ms colour animators after integer division.
     */
    public final void startCrack(int color) {
        crackAnimator.removeAllListeners();
        crackAnimator = new AnimatorSet();
        color = theme.getThemeColor(color);

        ValueAnimator bottom = buildColorAnimator(false, 200,
                swipeRenderer.getTopCrackColor(), color);
        bottom.addUpdateListener(new ColorUpdateListener(this));

        ValueAnimator top = buildColorAnimator(false, 200,
                swipeRenderer.getBottomCrackColor(), color);
        top.addUpdateListener(new HighlightUpdateListener(this));

        crackAnimator.playTogether(bottom, top);
        crackAnimator.start();
    }


    // Swipe Animations
    //--------------------------------------------------------------------

    public final ValueAnimator animateSwipeProgress(float current, float end, int duration) {
        swipeRenderer.expand();
        ValueAnimator animation = ValueAnimator.ofFloat(current, end).setDuration(duration);
        animation.addUpdateListener(new WidthUpdateListener(this));
        return animation;
    }

    /**
     * The renderer is collapsed and the returned animator is unstarted. Each frame fixes shiftX at
     * 0.5 and animates shiftY.
     */
    public final ValueAnimator animateSwipeScale(float current, float end, int duration) {
        swipeRenderer.collapse();
        ValueAnimator animation = ValueAnimator.ofFloat(current, end).setDuration(duration);
        animation.addUpdateListener(new RadiusUpdateListener(this));
        return animation;
    }


    // Other Animations
    //--------------------------------------------------------------------

    public final ValueAnimator createColorAnimator(boolean invertDur, int colorDur, int inColor, int outColor) {
        ValueAnimator anim = buildColorAnimator(invertDur, colorDur, inColor, outColor);
        anim.addUpdateListener(new SwipeColorUpdateListener(this));
        return anim;
    }

    public final ValueAnimator createFadeColorAnimator(boolean invertDur, int colorDur, int inColor, int outColor) {
        ValueAnimator anim = buildColorAnimator(invertDur, colorDur, inColor, outColor);
        anim.addUpdateListener(new TrailColorUpdateListener(this));
        return anim;
    }

    /**
     * With invertDur, the animation runs for twice colorDur after a delay of colorDur/6; without
     * it, two-thirds of colorDur with no delay. With 300, that is 600 ms after 50 ms, or 200 ms,
     * all using integer division.
     */
    private static ValueAnimator buildColorAnimator(boolean invertDur, int colorDur, int inColor, int outColor) {
        ValueAnimator animation = ValueAnimator.ofObject(new ArgbEvaluator(), inColor, outColor);
        animation.setDuration(invertDur ? (colorDur * 2) : ((colorDur * 2) / 3));
        animation.setStartDelay(invertDur ? (colorDur / 6) : 0);
        return animation;
    }
}
