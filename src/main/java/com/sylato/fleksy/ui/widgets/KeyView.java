/*
 * A keyboard key view that draws through a LabelKeyDrawable sized to the view. It animates the
 * drawable's label color, label alpha, label scale and tile (background) alpha, as well as the
 * view's own vertical translation. Small update listeners write each frame back into the key and
 * invalidate it. The press and popup methods add their animators to the shared animatorSet and
 * return it for the caller to start. cancelRunningAnimations swaps in a fresh set, as
 * animateOffset does before it builds a transition. Color fades use a separate colorAnimator,
 * which setTextColor and animateColor cancel.
 */
package com.sylato.fleksy.ui.widgets;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.os.IBinder;
import android.view.View;

import com.sylato.fleksy.candy.FontManager;
import com.sylato.fleksy.candy.FontType;
import com.sylato.fleksy.drawing.LabelKeyDrawable;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.FLVars;

public class KeyView extends View {
    /**
     * The shared set that the animate and popup methods add to and return. cancelRunningAnimations
     * replaces it rather than reusing it.
     */
    public AnimatorSet animatorSet;
    /**
     * Used only for label color fades, so cancelling animatorSet does not stop a color fade.
     */
    private ValueAnimator colorAnimator;
    public LabelKeyDrawable keyDrawable;
    public final String tag = "FLKeyView";

    public KeyView(Context context) {
        this(context, "");
    }

    public KeyView(Context context, String labelStr) {
        super(context);
        this.keyDrawable = new LabelKeyDrawable();
        this.colorAnimator = new ValueAnimator();
        this.animatorSet = new AnimatorSet();
        setText(labelStr);
    }

    /**
     * Multiplies by 1.33 and then 1.6, truncating toward zero: 10 gives 21 (21.28).
     */
    public static int scaleSmall(int size) {
        return (int) (((float) size) * 1.33f * 1.6f);
    }

    /**
     * Multiplies by 1.6 twice and truncates: 10 gives 25 (25.6).
     */
    public static int scaleLarge(int size) {
        return (int) (((float) size) * 1.6f * 1.6f);
    }

    /**
     * Picks a typeface for this particular label through FontManager, with FLEKSY as the base
     * type, so this also changes the font. Unlike updateText, it does not invalidate.
     */
    public final void setText(String label) {
        keyDrawable.setLabel(label);
        keyDrawable.setTypeface(FontManager.getInstance(getContext()).getTypefaceFor(label, FontType.FLEKSY));
    }

    public final String getText() {
        return keyDrawable.getLabel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        keyDrawable.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int width, int height, int previousWidth, int previousHeight) {
        super.onSizeChanged(width, height, previousWidth, previousHeight);
        this.keyDrawable.setBounds(0, 0, width, height);
    }

    /**
     * Changes only the label, keeps the current typeface, and requests a redraw.
     */
    public final void updateText(String h) {
        this.keyDrawable.setLabel(h);
        invalidate();
    }

    /**
     * Cancels any running color fade, then fades from the label's current color to c over 200 ms.
     * When c already equals that color nothing starts, and the cancelled fade leaves the color
     * wherever it stopped.
     */
    public final void animateColor(int c) {
        this.colorAnimator.cancel();
        int oc = keyDrawable.getLabelColor();
        if (c != oc) {
            this.colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), oc, c);
            this.colorAnimator.addUpdateListener(new ColorUpdateListener(this));
            this.colorAnimator.setDuration(200);
            this.colorAnimator.start();
        }
    }

    /**
     * Tile alpha runs from its current value to targetAlpha, and each frame passes
     * updateAlphaRatio on to setTileAlpha.
     */
    private ValueAnimator animateTileAlpha(float targetAlpha, boolean updateAlphaRatio) {
        return createAlphaAnimator(keyDrawable.getBackgroundAlpha(), targetAlpha, updateAlphaRatio);
    }

    private ValueAnimator createAlphaAnimator(float minAlpha, float maxAlpha, boolean updateAlphaRatio) {
        ValueAnimator animator = ValueAnimator.ofFloat(minAlpha, maxAlpha);
        animator.addUpdateListener(new TileAlphaUpdateListener(this, updateAlphaRatio));
        return animator;
    }

    /**
     * Runs from the current label alpha to targetAlpha; its listener always passes true as the
     * alpha-ratio flag.
     */
    private ValueAnimator animateTextAlpha(float targetAlpha, boolean b) {
        ValueAnimator animator = ValueAnimator.ofFloat(keyDrawable.getLabelAlpha(), targetAlpha);
        animator.addUpdateListener(new TextAlphaUpdateListener(this, true));
        return animator;
    }

    private ValueAnimator createScaleAnimator(float targetScale) {
        return createFloatAnimator(keyDrawable.getLabelScale(), targetScale);
    }

    /**
     * Drives the label scale from minScale to maxScale, because each frame goes to setTextScale.
     */
    private ValueAnimator createFloatAnimator(float minScale, float maxScale) {
        ValueAnimator animator = ValueAnimator.ofFloat(minScale, maxScale);
        animator.addUpdateListener(new TextScaleUpdateListener(this));
        return animator;
    }

    public void setKeySize(float size) {
        keyDrawable.setFixedTextSize(size);
    }

    public void setTextSizeRatio(float textSizeRatio) {
        keyDrawable.setLabelRatio(textSizeRatio);
    }

    public void setTextScale(float scale) {
        keyDrawable.setLabelScale(scale);
    }

    public float getTextAlphaRatio() {
        return keyDrawable.getLabelAlpha();
    }

    public final void setTextAlpha(float alpha, boolean updatingAlphaRatio) {
        keyDrawable.setLabelAlpha(alpha, updatingAlphaRatio);
    }

    public int getTextColor() {
        return keyDrawable.getLabelColor();
    }

    /**
     * Cancels a running color fade first, so a later frame cannot overwrite this color.
     */
    public void setTextColor(int color) {
        this.colorAnimator.cancel();
        applyTextColor(color);
    }

    public void setOutlineColor(int outlineColor) {
        this.keyDrawable.setLabelAltColor(outlineColor);
    }

    public float getTileAlphaRatio() {
        return keyDrawable.getBackgroundAlpha();
    }

    public final void setTileAlpha(float alpha, boolean updatingAlphaRatio) {
        keyDrawable.setBackgroundAlpha(alpha, updatingAlphaRatio);
    }

    public float getTileColor() {
        return keyDrawable.getBackgroundColor();
    }

    public void setTileColor(int color) {
        keyDrawable.setBackgroundColor(color);
    }

    /**
     * Called by ColorUpdateListener on each frame; unlike setTextColor, it leaves colorAnimator
     * running.
     */
    final void applyTextColor(int color) {
        keyDrawable.setLabelColor(color);
    }

    public final void highlight() {
        keyDrawable.setShowLabel(true);
    }

    public final void unhighlight() {
        keyDrawable.setShowLabel(false);
    }

    /**
     * Resets the shared set and starts a transition with leftEdge false and tile alpha 1. If a set
     * was running, the key returns from the pop offset with its tile reset to full alpha;
     * otherwise it returns from its current translation.
     */
    public final void animateOffset(float offset) {
        animateTransition(false, cancelRunningAnimations(), offset, 1.0f, false).start();
    }

    /**
     * Shows the background tile; the tile alpha listener calls this on every frame, and release
     * hides the tile once alpha reaches 0.
     */
    public final void press() {
        keyDrawable.setShowBackground(true);
    }

    public final void release() {
        keyDrawable.setShowBackground(false);
    }

    /**
     * Cancels the shared set, drops its listeners and installs a new empty set. It reports whether
     * the old set was running, and animateOffset passes that result as rightEdge.
     */
    public final boolean cancelRunningAnimations() {
        boolean wasRunning = this.animatorSet.isRunning();
        this.animatorSet.cancel();
        this.animatorSet.removeAllListeners();
        this.animatorSet = new AnimatorSet();
        return wasRunning;
    }

    /**
     * Builds the pop-up of a pressed key. Tile alpha is cut to 35% when pinnedEdge. On devices
     * where DeviceUtils reports pre-Jelly Bean or tablet, the alpha is set at once and no
     * animators are added. Otherwise the tile alpha, the translation to the pop offset plus
     * offset, and the label scale (1.4125 when pinnedEdge, else 1.6) animate together over 100 ms
     * when scaled and 25 ms when not.
     */
    public final AnimatorSet animateTranslation(boolean pinnedEdge, float offset, float tileAlpha, boolean scaled) {
        // With a maximum pop size of 80, scaled and pinnedEdge both true give -40 + offset; when
        // scaled is false the minimum pop size is used instead.
        float fullYOffset = (computePopOffset(scaled, pinnedEdge) + offset);
        press();
        if (DeviceUtils.isPreJellyBeanOrTablet()) {
            if (pinnedEdge) {
                tileAlpha *= 0.35f;
            }
            setTileAlpha(tileAlpha, scaled);
            invalidate();
        } else {
            if (pinnedEdge) {
                tileAlpha *= 0.35f;
            }
            ValueAnimator tileAnimator = animateTileAlpha(tileAlpha, scaled);
            ValueAnimator tAnimator = ValueAnimator.ofFloat(getTranslationY(), fullYOffset);
            tAnimator.addUpdateListener(new TranslationUpdateListener(this));
            ValueAnimator sAnimator = createScaleAnimator(pinnedEdge ? 1.4125f : 1.6f);
            this.animatorSet.playTogether(sAnimator, tAnimator, tileAnimator);
            this.animatorSet.setDuration(scaled ? 100 : 25);
        }
        return this.animatorSet;
    }

    /**
     * Builds a key's return to rest. The tile alpha always fades to 0. Except on pre-Jelly Bean
     * devices or tablets, the translation also moves to offset and the label scale shrinks to 1 in
     * half the time. The duration is 200 ms when consistent and 300 ms otherwise; the tile-only
     * path takes a third of that by integer division, so 66 or 100 ms.
     */
    public final AnimatorSet animateTransition(boolean leftEdge, boolean rightEdge, float offset, float alphaRatio, boolean consistent) {
        // Only when leftEdge is false and rightEdge is true does the start come from
        // computePopOffset, with the tile alpha first reset to alphaRatio.
        boolean exitingMinimalPop = !leftEdge && rightEdge;
        float startingTranslation = exitingMinimalPop ? computePopOffset(consistent, leftEdge) : getTranslationY();
        int d = consistent ? 200 : 300;
        press();
        if (exitingMinimalPop) {
            setTileAlpha(alphaRatio, consistent);
            invalidate();
        }
        if (DeviceUtils.isPreJellyBeanOrTablet()) {
            ValueAnimator tileAnimator = animateTileAlpha(0.0f, consistent);
            tileAnimator.setDuration(d / 3);
            this.animatorSet.play(tileAnimator);
        } else {
            ValueAnimator tileAnimator = animateTileAlpha(0.0f, consistent);
            tileAnimator.setDuration(d);
            if (exitingMinimalPop) {
                // The pop offset is measured from offset, so the start is shifted by it: a pop
                // offset of -40 with offset 10 starts at -30 and ends at 10.
                startingTranslation += offset;
            }
            ValueAnimator tAnimator = ValueAnimator.ofFloat(startingTranslation, offset);
            tAnimator.addUpdateListener(new PopTranslationListener(this));
            tAnimator.setDuration(d);
            // Scale starts at the popped size, 1.4125 for leftEdge and 1.6 otherwise, the same
            // sizes animateTranslation pops to.
            ValueAnimator sAnimator = createFloatAnimator(leftEdge ? 1.4125f : 1.6f, 1.0f);
            sAnimator.setDuration(d / 2);
            this.animatorSet.playTogether(tAnimator, sAnimator, tileAnimator);
        }
        return this.animatorSet;
    }

    /**
     * When b is true, shows the popped label in one of two places. With expandedKeyPopup, its
     * content view is attached once to the parent's window at the last touch point, raised by the
     * maximum pop size. Without it, the label shows on this key, moved up by that size. The chosen
     * key's text and tile then fade to 0.5 (leftHandKeyboard) or 1 over 100 ms. When b is false,
     * only the tile alpha animates to alphaRatio over 25 ms.
     */
    public final AnimatorSet showPopup(boolean leftHandKeyboard, float y, float alphaRatio, Popup expandedKeyPopup, KeyView parentKeyView, int lastKeyEventX, int lastKeyEventY, boolean b) {
        press();
        KeyView targetKeyView;
        if (b) {
            float f = (float) (-FLVars.getMaxPopSize());
            // If the key already sits at y, its text and tile alpha are cleared to 0, so the
            // fade-in below starts from invisible.
            if (getTranslationY() == y) {
                setTileAlpha(0.0f, true);
                setTextAlpha(0.0f, true);
                invalidate();
            }

            if (expandedKeyPopup != null) {
                View contentView = expandedKeyPopup.contentView;
                // The popup window borrows the parent view's window token; without a token, or
                // when the popup is already attached, no view is added.
                IBinder panelToken = ((View) getParent()).getWindowToken();

                // Popup y is the last touch y minus the maximum pop size, rounded: touch y 300
                // with a maximum pop of 80 gives 220.
                int deviceY = Math.round(f + lastKeyEventY);
                if (contentView != null && panelToken != null && !expandedKeyPopup.attached) {
                    Popup popup = expandedKeyPopup;
                    popup.layoutParams.x = lastKeyEventX;
                    expandedKeyPopup.layoutParams.y = deviceY;
                    popup = expandedKeyPopup;
                    popup.layoutParams.token = panelToken;
                    expandedKeyPopup.windowManager.addView(contentView, expandedKeyPopup.layoutParams);
                    expandedKeyPopup.attached = true;
                }
                // The popup path drives parentKeyView, so this scale and the alpha fades below
                // apply to parentKeyView, not this key.
                parentKeyView.setTextScale(leftHandKeyboard ? 1.4125f : 1.6f);
                if (contentView != null) {
                    contentView.setVisibility(VISIBLE);
                }
                targetKeyView = parentKeyView;
            } else {
                highlight();
                setTextScale(leftHandKeyboard ? 1.4125f : 1.6f);
                setTranslationY(f + y);
                targetKeyView = this;
            }
            ValueAnimator textAlphaAnimator = targetKeyView.animateTextAlpha(leftHandKeyboard ? 0.5f : 1.0f, true);
            ValueAnimator tileAlphaAnimator = targetKeyView.animateTileAlpha(leftHandKeyboard ? 0.5f : 1.0f, true);
            this.animatorSet.playTogether(textAlphaAnimator, tileAlphaAnimator);
            this.animatorSet.setDuration(100);
        } else {
            ValueAnimator alphaAnimator = animateTileAlpha(alphaRatio, false);
            this.animatorSet.play(alphaAnimator);
            this.animatorSet.setDuration(25);
        }
        return this.animatorSet;
    }

    /**
     * When b is true, fades the text and tile of parentKeyView (or of this key when parentKeyView
     * is null) to 0 over 66 ms. Zero-duration animators then snap this key back to yOffset and
     * scale 1. On the right-handed path, its text alpha is also set to tileAlpha. When b is false,
     * the tile alpha fades from tileAlpha to 0 over 200 ms.
     */
    public final AnimatorSet animateHidePopup(boolean leftHandedKeyboard, KeyView parentKeyView, float yOffset, float tileAlpha, boolean b) {
        press();
        if (b) {
            KeyView targetKeyView = parentKeyView;
            if (targetKeyView == null) {
                targetKeyView = this;
            }
            ValueAnimator alphaAnimator = targetKeyView.animateTextAlpha(0.0f, true).setDuration(66);
            ValueAnimator bAnimator = targetKeyView.animateTileAlpha(0.0f, true).setDuration(66);

            if (leftHandedKeyboard) {
                AnimatorSet translationAndSizeAnimatorSet = new AnimatorSet();

                ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(this, "translationY", new float[]{yOffset});
                translationAnimator.setDuration(0);
                ValueAnimator scaleAnimator = createScaleAnimator(1.0f);
                scaleAnimator.setDuration(0);
                translationAndSizeAnimatorSet.playTogether(translationAnimator, scaleAnimator);
                // Chaining after twice makes the snap wait for both 66 ms fades.
                this.animatorSet.play(translationAndSizeAnimatorSet).after(alphaAnimator).after(bAnimator);
            } else {
                ValueAnimator textAlphaAnimator = animateTextAlpha(tileAlpha, true);
                textAlphaAnimator.setDuration(0);
                ObjectAnimator bobjanim = ObjectAnimator.ofFloat(this, "translationY", new float[]{yOffset});
                bobjanim.setDuration(0);
                ValueAnimator scaleAnimator = createScaleAnimator(1.0f);
                scaleAnimator.setDuration(0);

                AnimatorSet as = new AnimatorSet();
                as.playTogether(textAlphaAnimator, bobjanim, scaleAnimator);

                this.animatorSet.play(as).after(alphaAnimator).after(bAnimator);
            }
        } else {
            ValueAnimator alphaAnimator = createAlphaAnimator(tileAlpha, 0.0f, false);
            this.animatorSet.setDuration(200);
            this.animatorSet.play(alphaAnimator);
        }
        return this.animatorSet;
    }

    // Negative pop height: the maximum or minimum pop size, optionally halved.
    private static float computePopOffset(boolean useMaxSize, boolean halved) {
        // With a minimum of 40 and a maximum of 80, useMaxSize with halved gives -40, and
        // useMaxSize alone gives -80.
        float f = (float) FLVars.getMinPopSize();
        float h = (float) FLVars.getMaxPopSize();
        f = useMaxSize ? h : f;
        if (halved) {
            f *= 0.5f;
        }
        return -f;
    }

    /**
     * Both translation listeners call this after each frame; it is empty here, and subclasses may
     * override it.
     */
    protected void onTranslationChanged() {
    }
}
