/*
 * Builds a loading indicator from three concentric CircleViews of falling opacity, laid out in a
 * square. The subclass-facing animator factories grow the circles one stage at a time up to
 * maxCircleScale, or shrink them all back to zero. Progress and collapse animations only change
 * scaleX and scaleY, so layout stays fixed while they run.
 */
package com.sylato.fleksy.ui.indicator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class LoadingDotsLayout extends FrameLayout {
	/**
	 * Opacities of dots 0, 1 and 2 in turn, from the innermost circle to the outermost.
	 */
	private float[] alphas;
	public final int count;
	/**
	 * The target scale for a dot that has reached its stage. Progress animators read it when they
	 * are created, so set it before building them.
	 */
	public float maxCircleScale;
	public CircleView[] dots;

	public LoadingDotsLayout(Context context, int color) {
		super(context);
		this.count = 3;
		this.maxCircleScale = 1.0f;
		this.alphas = new float[]{1.0f, 0.3f, 0.2f};
		this.dots = new CircleView[this.count];
		int i = 0;
		while (i < this.count) {
			this.dots[i] = new CircleView(context, color);
			this.dots[i].setAlpha(this.alphas[i]);
			addView(this.dots[i]);
			i++;
		}
		setFocusable(false);
		setClickable(false);
		// The layout itself has no drawing of its own; only its child circles draw.
		setWillNotDraw(true);
		setForegroundGravity(Gravity.CENTER);
	}

	/**
	 * Picks the smaller size unless it is zero. For example, width 100 and height 200 give 100,
	 * while width 0 and height 50 give 50.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size;
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		// Use the smaller positive dimension for a square
		if (width <= height) {
			size = width > 0 ? width : height;
		} else {
			size = height > 0 ? height : width;
		}
		setMeasuredDimension(size, size);
	}

	/**
	 * The circles are nested squares: for a width of 80, dot 2 spans 0–80, dot 1 spans 10–70 and
	 * dot 0 spans 20–60. Children added later draw on top, so the outer circle at 0.2 alpha covers
	 * the inner ones.
	 */
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (changed) {
			float circleFullSize = (float) getWidth();

			this.dots[2].layout(
					0,
					0,
					(int) (circleFullSize),
					(int) (circleFullSize));

			this.dots[1].layout(
					(int) (circleFullSize / 8.0f),
					(int) (circleFullSize / 8.0f),
					(int) (circleFullSize * 7.0f / 8.0f),
					(int) (circleFullSize * 7.0f / 8.0f));

			this.dots[0].layout(
					(int) (circleFullSize / 4.0f),
					(int) (circleFullSize / 4.0f),
					(int) (circleFullSize * 3.0f / 4.0f),
					(int) (circleFullSize * 3.0f / 4.0f));
		}
	}

	public void setMaxCircleScale(float scale) {
		this.maxCircleScale = scale;
	}

	/**
	 * Every dot shrinks to zero at the same time, but each one gets 0.8 times the previous
	 * duration: 800, 640 and 512 ms. The inner dot therefore takes longest.
	 */
	protected final AnimatorSet createCollapseAnimator() {
		AnimatorSet animator = new AnimatorSet();
		List<Animator> animatorList = new ArrayList<Animator>();
		int duration = 800;

		for (int i = 0; i < this.count; i++) {
			AnimatorSet circleAnimator = new AnimatorSet();
			CircleView dot = this.dots[i];
			ObjectAnimator scaleX = ObjectAnimator.ofFloat(dot, "scaleX", new float[]{0.0F});
			ObjectAnimator scaleY = ObjectAnimator.ofFloat(dot, "scaleY", new float[]{0.0F});
			circleAnimator.playTogether(new ObjectAnimator[]{scaleX, scaleY});
			circleAnimator.setDuration((long) duration);
			duration = (int) (0.8f * ((float) duration));
			animatorList.add(circleAnimator);
		}
		animator.playTogether(animatorList.toArray(new AnimatorSet[animatorList.size()]));
		return animator;
	}

	/**
	 * Dots before index jump to maxCircleScale and dots after it jump to 0. Only the dot at index
	 * animates to maxCircleScale, over 750 ms. For index 1, dot 0 snaps full, dot 1 grows and dot
	 * 2 hides.
	 */
	protected final AnimatorSet createProgressAnimator(int index) {
		AnimatorSet animator = new AnimatorSet();
		List<Animator> animatorList = new ArrayList<Animator>();
		int i = 0;

		while (i < this.count) {
			CircleView dot;
			AnimatorSet circleAnimator = new AnimatorSet();
			dot = this.dots[i];
			if (i == index) {
				ObjectAnimator scaleX = ObjectAnimator.ofFloat(dot, "scaleX", new float[]{this.maxCircleScale});
				ObjectAnimator scaleY = ObjectAnimator.ofFloat(dot, "scaleY", new float[]{this.maxCircleScale});
				circleAnimator.playTogether(new ObjectAnimator[]{scaleX, scaleY});
				circleAnimator.setDuration( 750 );
				animatorList.add(circleAnimator);
			} else if (i < index) {
				dot.setScaleX(this.maxCircleScale);
				dot.setScaleY(this.maxCircleScale);
			} else {
				dot.setScaleX(0.0f);
				dot.setScaleY(0.0f);
			}

			i++;
		}

		// An index outside 0..2 yields no animation, and null is returned. Callers must check for
		// null before starting it.
		if (animatorList.size() <= 0) {
			animator = null;
		} else {
			animator.playSequentially(animatorList.toArray(new AnimatorSet[animatorList.size()]));
		}
		return animator;
	}
}
