package com.sylato.fleksy.settings.languagepacks;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.utils.DeviceUtils;

/**
 * An undo bar.
 */
public final class UndoBar implements View.OnClickListener {

    /** Default duration */
    private static final long DEFAULT_DURATION = 5000;

    /** Listener for undo button clicks */
    private ParcelableCallback listener;


    /** Parcelable object with the data */
    Parcelable undoToken;
    /** Message to be shown */
    CharSequence undoMessage;

    /** Views */
    private TextView messageView;
    /**
     * When hidden, the view is transparent and moved half a display height down.
     */
    public View view;

    /** Animations */
    private AnimatorSet animatorSet = new AnimatorSet();

    /** Handler */
    private Handler handler = new Handler();

    /**
     * Create a new undo bar. Note that this constructor will automatically hide the {@code view}.
     */
    public UndoBar(View view, ParcelableCallback listener) {
        this.view = view;
        this.listener = listener;

        this.messageView = (TextView) this.view.findViewById(R.id.undobar_message);

        this.view.findViewById(R.id.undobar_button).setOnClickListener(this);

        // Hides immediately so the bar is not visible before showBar is called.
        hideBar(true);
    }


    @Override
    public final void onClick(View view) {
        hideBar(false);
        this.listener.onParcelableResult(undoToken);
    }


    /**
     * Show the undo bar.
     *
     * @param immediate
     *            Not used.
     * @param message
     *            Message to be shown in the undo bar.
     * @param token
     *            Parcelable with the undo token.
     *
     */
    public final void showBar(boolean immediate, CharSequence message, Parcelable token) {
        // Remove old hide runnable and animations first: cancelling a running hide ends it, and
        // its listener clears the token and message
        this.handler.removeCallbacks(this.hideRunnable);
        this.animatorSet.cancel();

        this.undoToken = token;
        this.undoMessage = message;
        this.messageView.setText(this.undoMessage);

        // Schedule hide
        final long duration = DEFAULT_DURATION;

        this.handler.postDelayed(this.hideRunnable, duration);

        // Show the bar
        this.animatorSet = new AnimatorSet();

        // The bar jumps back into place instantly, then fades in over 250 ms.
        ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(view, "translationY", 0).setDuration(0);
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(view, "alpha", 1.0f).setDuration(250);
        animatorSet.playSequentially(moveAnimator, fadeAnimator);

        animatorSet.start();

    }


    /**
     * Hide the undo bar.
     *
     * @param immediate
     *            If {@code true} the undo bar will be hidden immediately without any animation. If {@code false}, the undo bar will
     *            animate from view.
     */
    public final void hideBar(boolean immediate) {
        // Remove old hide runnable
        this.handler.removeCallbacks(this.hideRunnable);

        // Remove any currently running animation
        this.animatorSet.cancel();

        // Hide the view
        if (immediate) {
            view.setAlpha(0);
            view.setTranslationY(DeviceUtils.getDisplayHeight(view.getContext()) / 2);
            undoMessage = null;
            undoToken = null;
        } else {
            this.animatorSet = new AnimatorSet();

            // Fade out, then move out of view
            ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.0f).setDuration(500);
            ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(view, "translationY",
                    DeviceUtils.getDisplayHeight(view.getContext()) / 2).setDuration(0);

            // The 500 ms fade runs first, so the bar is invisible before it jumps off screen.
            animatorSet.playSequentially(fadeAnimator, moveAnimator);
            animatorSet.addListener(new UndoBarAnimationListener(this));
            animatorSet.start();

        }

    }


    /** Runnable to hide the view */
    private Runnable hideRunnable = new RefreshTask(this);
}
