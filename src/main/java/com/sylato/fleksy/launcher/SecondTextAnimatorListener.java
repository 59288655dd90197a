/*
 * Swaps the launcher title to the new status text when the fade-out it listens to ends;
 * updateStatus attaches it for the default-keyboard state, where the details fade in together with
 * the new title.
 */
package com.sylato.fleksy.launcher;

import android.animation.Animator;

final class SecondTextAnimatorListener implements Animator.AnimatorListener{
	final FLLauncherActivity launcher;
	final String text;
	 
	SecondTextAnimatorListener(FLLauncherActivity launcher, String text) {
		this.launcher = launcher;
		this.text = text;
	}
	
	@Override
	public final void onAnimationCancel(Animator animation) {
	}
	
	/**
	 * Also fires when the running set is ended early by animatorSet.end(), so the pending text is
	 * still applied.
	 */
	@Override
	public final void onAnimationEnd(Animator animation) {
		launcher.titleView.setText(text);
	}
	
	@Override
	public final void onAnimationRepeat(Animator animation) {
	}
	
	@Override
	public final void onAnimationStart(Animator animation) {
	}
}
