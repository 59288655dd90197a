/*
 * Plays a scripted keyboard demo for the tutorial pages. setCandidates posts one KeyPressTask per
 * typed character on the main handler, a correction task for each changed word, and finally a
 * TutorialFinishTask. That task ends the run and calls onKeyAction, which animates two CircleView
 * markers showing the next gesture. getLayoutName steps through the suggestion list in candies,
 * which goes to the UIController through showSuggestionsOnly and showSuggestionsAt. The static
 * host and instance fields are shared with the tutorial pages. reset, refresh and show cancel
 * everything already posted to the main handler, so calling them mid-run stops the scripted
 * typing.
 */
package com.sylato.fleksy.candy;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.controller.UIController;
import com.sylato.fleksy.tutorial.activities.TutorActivity;
import com.sylato.fleksy.tutorial.pages.listener.TutorListener;
import com.sylato.fleksy.ui.indicator.CircleView;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.FLVars;
import com.sylato.fleksy.utils.KeyAction;
import com.sylato.fleksy.utils.KeyboardController;

import java.util.Arrays;
import java.util.List;

public final class TutorialManager implements KeyboardController {

    /**
     * Set by the most recent constructor, so a new TutorialManager replaces the earlier one here
     * and in TutorActivity.
     */
    public static KeyboardController instance = null;
    public static TutorListener host = null;

    public final String      tag = "TutorialManager";

    /**
     * Read once at construction, because the field is final.
     */
    private final int       screenWidth;
    /**
     * Callers set these public offsets; both default to 0, which places the markers exactly at the
     * third points and the centre.
     */
    public	int       candyOffset, centerOffset;

    private Handler mainHandler;
    Handler delayHandler;
    /**
     * Fixed-size list backed by the tutor_candies array: set works but the size never changes, and
     * setCandidates needs at least two entries.
     */
    private List<String> candies;
    /**
     * Index of the highlighted suggestion in candies; setLayoutMode resets it to 1.
     */
    private int candyIndex;
    /**
     * Flipped each time getLayoutName tries to move before index 0; isActive reports it.
     */
    private boolean reverseDirection;
    /**
     * Keeps only the last posted task; cancellation goes through removeCallbacksAndMessages
     * instead.
     */
    private KeyPressTask pendingTask;

    UIController keyboardController;
    public CircleView leftCandy, rightCandy;

    public  boolean   isRunning = false;
    /**
     * Reflects only the last word pair of the latest setCandidates call.
     */
    boolean   hasCorrection = false;

    /**
     * The current gesture animation; resetCandy cancels it before a new one starts.
     */
    AnimatorSet animatorSet = new AnimatorSet();
    private final float baseAlpha = 0.75F;

    public TutorialManager(UIController c, ViewGroup parent) {

        keyboardController = c;

        Context context = parent.getContext();

        mainHandler  = new Handler(context.getMainLooper());
        delayHandler = new Handler(context.getMainLooper());
        screenWidth = DeviceUtils.getDisplayWidth(context);

        leftCandy = new CircleView(context);
        rightCandy = new CircleView(context);

        // Both markers start fully transparent and become visible only while an animation runs.
        leftCandy.setAlpha(0F);
        rightCandy.setAlpha(0F);

        parent.addView(leftCandy);
        parent.addView(rightCandy);

        candies = Arrays.asList(context.getResources().getStringArray(R.array.tutor_candies));

        instance = this;
        TutorActivity.setController(this);

    }

    /*
     * Returns whether the Presenter is idle and not running a tutorial routine.
     */
    public static boolean isIdle() {
        // With no host registered the tutorial counts as idle, and so does the last page (or a
        // page that finishes a section).
        return host == null || host.isOnLastPage();
    }

    @Override
    public final void hide() {
        keyboardController.applyKeyboardType(true, 5);
    }

    /**
     * Fades from the current alpha, or from 0.75 when the view is hidden. Animators are built
     * before they play, so a marker that is hidden at build time fades from the value createPopOut
     * ends at.
     */
    private static ObjectAnimator createFadeOut(CircleView view) {
        float from = view.getAlpha() > 0 ? view.getAlpha() : 0.75F;
        float to = 0F;
        return ObjectAnimator.ofFloat(view, "alpha", from, to).setDuration(300);
    }

    private static ObjectAnimator createScaleIn(CircleView view) {
        float from = 0.65F;
        float to = 1.0F;
        return ObjectAnimator.ofFloat(view, "scale", from, to).setDuration(300);
    }

    /**
     * Grows the marker from 0.65 back to full scale while fading it out over 300 ms.
     */
    private AnimatorSet createPopIn(CircleView view) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(createScaleIn(view), createFadeOut(view));
        return set;
    }

    /**
     * The press half of a gesture: shrinks the marker to 0.65 and moves alpha from its build-time
     * value to baseAlpha over 300 ms.
     */
    private AnimatorSet createPopOut(CircleView view) {
        float fromAlpha = view.getAlpha();
        float toAlpha = baseAlpha;
        float fromScale = 1.0F;
        float toScale = 0.65F;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, "scale", fromScale, toScale).setDuration(300),
                ObjectAnimator.ofFloat(view, "alpha", fromAlpha, toAlpha).setDuration(300));
        return set;
    }

    public static void setPaused(boolean b) {
        if (host != null) {
            // A pause is applied only when the host allows it (on its first page); unpausing always
            // goes through. A paused host shows the keyboard without refreshing its page.
            host.showKeyboard(b && host.isOnFirstPage());
        }
    }

    /*
     * Schedules one task per typed character, a correction task where a word changes,
     * and finally the task that finishes the lesson step.
     */

    @Override
    public final void setCandidates(String[] from, String[] to, KeyAction nextAction, boolean doCorrection) {

        // Timing example: from {"hi"} and to {"hey"} with doCorrection post h at 500 ms, i at 700
        // ms, the correction at 1900 ms and the finish task at 2100 ms. Without doCorrection the
        // correction goes at 900 ms and the finish task at 1100 ms.
        keyboardController.clearSuggestions();

        isRunning = true;

        // reset removes callbacks still queued on mainHandler, so an earlier run is cancelled
        // before the new tasks are posted.
        reset();

        Handler handler = mainHandler;
        TutorialFinishTask next = new TutorialFinishTask(this, nextAction);

        int delay = 500;

        // Pairs stop at the shorter array, so trailing words in the longer one are ignored.
        for (int i = 0; i < from.length && i < to.length; i++) {

            String f = from[i];
            String t = to[i];

            for (char c : f.toCharArray()) {
                pendingTask = new KeyPressTask(this, Character.toString(c), null);
                mainHandler.postDelayed(pendingTask, delay);
                delay += 200;
            }

            hasCorrection = false;

            // Only a changed word triggers a correction; identical words get none.
            if (!f.equals(t)) {
                // AUTOCORRECT
                pendingTask = new KeyPressTask(this, f, t);
                delay = doCorrection ? delay + 1000 : delay;
                mainHandler.postDelayed(pendingTask, delay);
                delay += 200;
                hasCorrection = true;
            }

            // Slots 0 and 1 end up holding the last typed word and its correction.
            candies.set(0, f.trim());
            candies.set(1, t.trim());

        }

        // The finish task runs after every key and correction task because its delay is the
        // largest one posted.
        handler.postDelayed(next, delay);

    }

    @Override
    public final void setShifted(boolean isShifted) {
        // Shifting shows the candies with the current index highlighted; unshifting clears the
        // suggestions.
        if (isShifted) {
            keyboardController.showSuggestionsOnly(candies, candyIndex);
        } else {
            keyboardController.clearSuggestions();
        }
    }

    @Override
    public final void setLayoutMode(int keyboardState) {
        // The keyboardState argument is ignored: the index always becomes 1, the slot that
        // setCandidates fills with the corrected word.
        candyIndex = 1;
        reverseDirection = false;
        keyboardController.showSuggestionsOnly(candies, candyIndex);
    }

    /*
     * Processes KeyAction settings, responding accordingly.
     */

    @Override
    public final void onKeyAction(KeyAction key) {
        // Cancels running animations and queued callbacks first, so only one gesture plays at a
        // time.
        reset();

        float leftX, rightX;

        switch(key) {
            case SWIPE_RIGHT:
                // Example with a 1080 px screen and candyOffset 40: the marker starts at x 320 and
                // moves to 720; SWIPE_LEFT uses the same two points in reverse.
                leftX = screenWidth/3.0F;
                rightX = screenWidth*2.0F/3.0F;
                animatorSet = animateSwipe(leftX-candyOffset, candyOffset, rightX, "x", leftCandy);
                animatorSet.addListener(new RestartOnEndListener(this));
                animatorSet.start();
                break;
            case SWIPE_LEFT:
                leftX = screenWidth*2.0F/3.0F;
                rightX = screenWidth/3.0F;
                animatorSet = animateSwipe(leftX, candyOffset, rightX-candyOffset, "x", leftCandy);
                animatorSet.addListener(new RestartOnEndListener(this));
                animatorSet.start();
                break;
            case SWIPE_UP:
                // Vertical swipes centre one marker horizontally and move it between candyOffset*2
                // and 0 below the keyboard top.
                float centerX = screenWidth/2.0F - centerOffset;
                animatorSet = animateSwipe(centerX, candyOffset*2, 0, "y", leftCandy);
                animatorSet.addListener(new RestartOnEndListener(this));
                animatorSet.start();
                break;
            case SWIPE_DOWN:
                float center = screenWidth/2.0F - centerOffset;
                animatorSet = animateSwipe(center, 0, candyOffset*2, "y", leftCandy);
                animatorSet.addListener(new RestartOnEndListener(this));
                animatorSet.start();
                break;
            case TOGGLE:
                // TOGGLE pops both markers in place at the third points without moving them.
                AnimatorSet left = animateCandyIn(screenWidth/3.0F-candyOffset, candyOffset, leftCandy);
                AnimatorSet right = animateCandyIn(screenWidth*2.0F/3.0F, candyOffset, rightCandy);
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(left, right);
                animatorSet.addListener(new RestartOnEndListener(this));
                animatorSet.start();
                break;
            case CHANGE_LAY_UP:
                animateLayoutUp();
                break;
            case CHANGE_LAY_DN:
                animateLayoutDown();
                break;
            // HIDE_KEYBOARD shares the layout-down animation, and SHIFT shares the layout-up one.
            case HIDE_KEYBOARD:
                animateLayoutDown();
                break;
            case SHIFT:
                animateLayoutUp();
                break;
            case UNDEFINED:
                // UNDEFINED skips the current tutorial page instead of animating.
                if (host != null) host.skipCurrentPage();
                break;
            default: break;
        }

    }


    @Override
    public final String getLayoutName(boolean forward) {

        // Returns null while idle, without moving the index. Otherwise the index moves one step
        // and is clamped: past the end it stays on the last entry, and below 0 it stays at 0 while
        // reverseDirection flips and suggestion visibility follows it. Example: moving backward
        // from index 0 keeps 0 and turns reverseDirection on; doing it again turns it off.
        if (isIdle())
            return null;

        if (forward) {
            candyIndex++;
        } else {
            candyIndex--;
        }

        if (candyIndex >= candies.size()) {
            candyIndex--;
        } else if (candyIndex < 0) {
            candyIndex++;
            reverseDirection = !reverseDirection;
            keyboardController.setSuggestionsVisible(reverseDirection);
        }

        return candies.get(candyIndex);

    }


    @Override
    public final void clearInput() {
        keyboardController.showSuggestionsAt(candyIndex);
    }

    @Override
    public final boolean isActive() {
        // Reports the reverse flag toggled in getLayoutName, not whether a run is in progress.
        return reverseDirection;
    }


    @Override
    public final String getCurrentLayout() {
        return candies.get(candyIndex);
    }

    @Override
    public final void refresh() {
        reset();
        show();
    }

    @Override
    public final void reset() {
        resetCandy(leftCandy);
        resetCandy(rightCandy);
    }

    @Override
    public final void show() {
        // Cancels every task queued on both handlers and marks the run finished; it does not
        // change marker visibility.
        mainHandler.removeCallbacksAndMessages(null);
        if (delayHandler != null) delayHandler.removeCallbacksAndMessages(null);
        isRunning = false;
    }



    private void animateLayoutUp() {
        // Both markers rise together from candyOffset*2 to 0 below the keyboard top, at the two
        // third points.
        AnimatorSet left = animateSwipe(screenWidth/3.0F-candyOffset, candyOffset*2, 0, "y", leftCandy);
        AnimatorSet right = animateSwipe(screenWidth*2.0F/3.0F, candyOffset*2, 0, "y", rightCandy);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(left, right);
        animatorSet.addListener(new RestartOnEndListener(this));
        animatorSet.start();
    }

    private void animateLayoutDown() {
        AnimatorSet left = animateSwipe(screenWidth/3.0F-candyOffset, 0, candyOffset*2, "y", leftCandy);
        AnimatorSet right = animateSwipe(screenWidth*2.0F/3.0F, 0, candyOffset*2, "y", rightCandy);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(left, right);
        animatorSet.addListener(new RestartOnEndListener(this));
        animatorSet.start();
    }

    private void resetCandy(CircleView candy) {
        // Clears every callback queued on mainHandler, including pending key presses, and cancels
        // the current gesture animation.
        mainHandler.removeCallbacksAndMessages(null);
        animatorSet.cancel();

        // A visible marker fades out and is then scaled back up to full size; a hidden one just
        // gets alpha 0.
        if (candy.getAlpha() > 0) {
            AnimatorSet set = new AnimatorSet();
            set.playSequentially(createFadeOut(candy), createScaleIn(candy));
            set.start();
        } else {
            candy.setAlpha(0F);
        }
    }

    private AnimatorSet animateCandyIn(float x, float y, CircleView candy) {

        AnimatorSet innerSet = new AnimatorSet();
        // The marker is placed before the animation is built, so it plays at this spot: press,
        // release, then a one-second hold at alpha 0.
        candy.setX(x);
        candy.setY(y);

        // With a single target value the animation runs from the current alpha to 0; after the
        // pop-in the alpha is already 0, so this acts as a one-second pause before the set ends.
        ObjectAnimator setInvisible = ObjectAnimator.ofFloat(candy, "alpha", new float[] {0F});
        setInvisible.setDuration(1000);

        innerSet.playSequentially(createPopOut(candy), createPopIn(candy), setInvisible);

        return innerSet;

    }

    private AnimatorSet animateSwipe(float x, float fromY, float toY, String dir, CircleView candy) {

        candy.buildLayer();

        int height = keyboardController.getKeyboardTop();
        // Vertical positions are measured from the keyboard top plus the candy padding.
        int top = height + FLVars.getCandyPadding();

        AnimatorSet set = new AnimatorSet();

        // A zero-duration jump to the start point, so the marker always begins there wherever the
        // last animation left it.
        AnimatorSet preCaution = new AnimatorSet();
        preCaution.playTogether(
                ObjectAnimator.ofFloat(candy, "x", x),
                ObjectAnimator.ofFloat(candy, "y", fromY + top));
        preCaution.setDuration(0);

        // For horizontal moves toY is an absolute x, so the top offset is added only to vertical
        // targets.
        float targY = dir.equals("x") ? toY : toY + top;

        ObjectAnimator move = ObjectAnimator.ofFloat(candy, dir, targY);
        move.setDuration(dir.equals("x") ? 100 : 80);

        ObjectAnimator setInvisible = ObjectAnimator.ofFloat(candy, "alpha", new float[] {0F});
        setInvisible.setDuration(1000);

        set.playSequentially(preCaution,
                createPopOut(candy),
                move,
                createPopIn(candy),
                setInvisible);

        return set;

    }
}
