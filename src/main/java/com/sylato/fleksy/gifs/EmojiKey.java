/*
 * A text key for emoji that plays a press animation and a release animation. A press lifts the key
 * by an eighth of its height and scales it from 1.0 to 1.2 over 25 ms. A release runs the lift
 * back to 0 over 300 ms and the scale back to 1.0 over 150 ms. The listeners apply each frame and
 * ask the UIController to redraw. emojiSize is the base text size that the scale factors multiply.
 */
package com.sylato.fleksy.gifs;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

import com.sylato.fleksy.controller.UIController;
import com.sylato.fleksy.ui.widgets.AutoScaleTextView;

public final class EmojiKey extends AutoScaleTextView {

	/**
	 * Every animation builds a new set in this field, so a new press or release stops the one
	 * already running.
	 */
	private AnimatorSet animator = new AnimatorSet();
	float emojiSize = 0f;

	private final float popScale = 1.2f;

	public EmojiKey(Context context) {
		super(context);
	}

	public final void setEmojiSize(float size) {
		this.emojiSize = size;
		getPaint().setTextSize(size);
	}

	public final void animatePress(UIController keyboard) {
		// cancel leaves the values where they are mid-animation. animateRelease uses end instead,
		// which jumps the press to its final lift and scale before the drop starts.
		animator.cancel();
		animator = new AnimatorSet();
		// The layer type is set to none for the animation. EmojiKeyDropListener switches the
		// hardware layer back on when the lift reaches 0, and resetAppearance does the same at
		// once.
		setLayerType(View.LAYER_TYPE_NONE, null);
		// The lift uses integer division, so a height of 100 gives -12.
		ObjectAnimator translate = ObjectAnimator.ofFloat(this, "translationY",
				-getHeight() / 8);
		ValueAnimator pop = ValueAnimator.ofFloat(1.0f, popScale);
		pop.addUpdateListener(new EmojiKeyPopListener(this, keyboard));
		animator.playTogether(translate, pop);
		animator.setDuration(25L);
		animator.start();
	}

	public final void animateRelease(UIController keyboard) {
		animator.end();
		animator = new AnimatorSet();
		setLayerType(View.LAYER_TYPE_NONE, null);
		// The drop starts from wherever the translation stands after end, usually the full lift.
		ValueAnimator drop = ValueAnimator.ofFloat(getTranslationY(), 0f);
		drop.addUpdateListener(new EmojiKeyDropListener(this, keyboard));
		drop.setDuration(300L);
		ValueAnimator release = ValueAnimator.ofFloat(popScale, 1.0f);
		release.addUpdateListener(new EmojiKeyReleaseListener(this, keyboard));
		release.setDuration(150L);
		animator.playTogether(drop, release);
		animator.start();
	}

	/**
	 * Puts back the unscaled, unlifted state at once, without animation, and invalidates the given
	 * view so the change shows.
	 */
	public final void resetAppearance(View thatEmojiPager) {
		animator.cancel();
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
		animator = new AnimatorSet();
		setScaleX(1.0f);
		setScaleY(1.0f);
		getPaint().setTextSize(emojiSize);
		setTranslationY(0.0f);
		thatEmojiPager.invalidate();
	}
}
