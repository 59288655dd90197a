/*
 * Listener on the label's fade-out in LauncherLogoView.animateIn; when that fade ends it writes
 * the stored step number into the label, so the digit changes while the label is invisible.
 */
package com.sylato.fleksy.launcher;

import android.animation.Animator;

final class LogoAnimationListener implements Animator.AnimatorListener {
    final LauncherLogoView logoView;
    final int howmany;

    LogoAnimationListener(LauncherLogoView logoView, int i) {
        this.logoView = logoView;
        this.howmany = i;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Android also calls onAnimationEnd after a cancel, so a cancelled fade still updates the
        // text.
        this.logoView.label.setText("" + this.howmany);
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }
}
