/*
 * Turns touches on the validator view into keyboard actions by overriding the stroke hooks of
 * TouchGestureHandler and forwarding the results to a UIController. Each TouchTrack carries a
 * StrokeState in its data field. Its type is the control key under the stroke and its action is
 * the KeyAction that stroke will fire; computeKey sets both, and advanceStroke, snapStroke,
 * unwrapStroke and markStroke rewrite them through mapKeyGesture, mapKeyAction and mapSwipeAction.
 * Three rectangles set through setRect or resetRects mark edge zones whose swipes drive the shift,
 * enter and toggle animations. Per-sequence fields such as pendingLabel, touchActive and
 * swipeConsumed are cleared by resetState. Long-press and update runnables are posted on a shared
 * Handler, and endRepeat and onCancelled remove them.
 */
package com.sylato.fleksy.candy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.sylato.fleksy.SDKImpl.KeyImpl;
import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.api.TempKeyboardOrder;
import com.sylato.fleksy.controller.UIController;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.FLVars;
import com.sylato.fleksy.utils.FleksyUtils;
import com.sylato.fleksy.utils.KeyAction;
import com.sylato.fleksy.utils.KeyType;
import com.sylato.fleksy.utils.TouchTrack;
import com.sylato.fleksy.gesture.SwipeDirection;
import com.sylato.fleksy.gesture.TouchGestureHandler;

import java.util.Arrays;

@SuppressLint({"ClickableViewAccessibility", "RtlHardcoded"})
public final class SwipeGestureListener extends TouchGestureHandler {
    private final int minPointers = 2;
    final UIController controller;
    // Timeouts that getTimeout returns for letter-area strokes. setLeftHanded picks 150 when its
    // flag is true and 105 otherwise.
    private final int swipeThresholdLarge = 150;
    private final int swipeThresholdSmall = 105;
    private final CursorMover cursorMover;
    // Created with no argument, so it posts to the looper of the thread that builds the listener.
    // The long-press and update runnables go here, and endRepeat and onCancelled clear it with
    // removeCallbacksAndMessages(null).
    private final Handler handler = new Handler();
    // Stays 0 until setLeftHanded first runs, which isCompleteStroke does for every stroke it
    // sees.
    private int swipeThreshold;
    // Row last highlighted by snapStroke in move mode. resetState sets it to -1, which never
    // matches a real row.
    private int lastKeyIndex;
    // Label of the letter key currently under the finger in move mode. When it changes, the old
    // label goes to cursorMover.moveDown. It must be non-null, because snapStroke calls isEmpty
    // and equals on it.
    private String pendingLabel;
    // Label found once per touch sequence by cancelStroke, or the literal "null" when no key was
    // found.
    private String heldLabel;
    // Last label tapped by markStroke. It blocks a cancelled track from tapping the same key again
    // within one dispatch.
    private String lastLabel;
    // Makes snapStroke use getKeyAt instead of getNearestKey, and makes endRepeat read the first
    // point instead of the last. resetState clears it.
    boolean multiTouch;
    // Result of the last commitWord call in toggleTap. collectStrokes schedules the long-press
    // runnable only while it is true.
    private boolean canLongPress;
    // Move mode, set by collectStrokes from its move argument. While it is set, snapStroke
    // highlights rows and can switch a stroke onto a pressed mode button, and endRepeat restores
    // the layout.
    private boolean touchActive;
    // Set only through setLeftHanded. matchesDirection allows RIGHT only while it is true.
    private boolean leftHanded;
    // Result of the last shouldDeferEdge call, read by isEdgeBlocked to decide whether an edge
    // swipe fires its action.
    private boolean swipeConsumed;
    // Edge zones matched with RectF.equals, which compares coordinates. After resetRects all three
    // are the same empty rectangle, so every edge hook that tests leftRect first takes the left
    // branch.
    private RectF topRect;
    private RectF leftRect;
    private RectF rightRect;
    // Control key pressed when collectStrokes entered move mode. snapStroke asks
    // controller.isButtonPressed about it before it lets the stroke switch to another button.
    private KeyType lastModeType = KeyType.UNDEFINED;
    // Reused for every long press. collectStrokes gives it the current track before each post.
    private final LongPressRunnable longPressRunnable = new LongPressRunnable(this);

    // Passes the device check and one dp in pixels to the base handler, then registers itself on
    // validator, so every touch on that view reaches onTouch.
    public SwipeGestureListener(UIController controller, View validator) {
        super(DeviceUtils.isKnownDevice(), FleksyUtils.dpToPx(1));
        this.cursorMover = new CursorMover(controller, this);
        this.controller = controller;
        validator.setOnTouchListener(this);
    }

    // Reports touchActive and changes nothing.
    public final boolean reset() {
        return touchActive;
    }

    // Reports multiTouch and cancels nothing.
    public final boolean cancelLongPress() {
        return multiTouch;
    }

    // Sets the flag and the threshold together, so getTimeout and matchesDirection agree. For
    // example, true gives a letter-stroke timeout of 150 and lets multi-touch RIGHT swipes pass.
    public final void setLeftHanded(boolean left) {
        leftHanded = left;
        swipeThreshold = (left ? swipeThresholdLarge : swipeThresholdSmall);
    }

    public final void resetRects() {
        topRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        leftRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        rightRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
    }

    // Only TOP, LEFT and RIGHT are handled. Any other Anchor value leaves all three rectangles as
    // they are. Each call stores a new RectF, so earlier rectangles are not mutated.
    public final void setRect(Anchor anchor, float x1, float y1, float x2, float y2) {
        switch (anchor) {
            case TOP:
                topRect = new RectF(x1, y1, x2, y2);
                break;
            case LEFT:
                leftRect = new RectF(x1, y1, x2, y2);
                break;
            case RIGHT:
                rightRect = new RectF(x1, y1, x2, y2);
        }

    }

    // While the controller reports a highlighted gesture, the event is consumed without reaching
    // the base handler and without a redraw. Otherwise the base handler processes it and the
    // controller redraws afterwards.
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        boolean result;
        if (controller.isGestureHighlighted()) {
            result = true;
        } else {
            result = super.onTouch(v, event);
            controller.redrawIfNeeded();
        }
        return result;
    }

    // Only letter-area strokes refresh the buttons. A control-key stroke leaves its button state
    // to releaseButton in handleKey.
    @Override
    protected final void removeStroke(TouchTrack path) {
        StrokeState state = (StrokeState) path.data;
        if (state.type == KeyType.UNDEFINED) {
            controller.refreshButtons();
        }

    }

    @Override
    protected final void prepareStroke(TouchTrack track) {
        // The nearest key is searched at the first point, with the track's child count as depth.
        // handleKey then releases a control button or moves a selected letter key down.
        handleKey(controller.getNearestKey(TouchTrack.getPointX(track.getPoint(0)), TouchTrack.getPointY(track.getPoint(0)), track.children.size()), track);
    }

    @Override
    protected final RectF[] getEdgeRects() {
        return new RectF[]{leftRect, rightRect};
    }

    @Override
    protected final RectF[] getSideRects() {
        return new RectF[]{topRect};
    }

    @Override
    protected final float getOffsetX() {
        return controller.getLayerScale();
    }

    @Override
    protected final float getOffsetY() {
        return -controller.getTopInset();
    }

    // Returns the same controller flag that is passed to directionOf, and that swaps the
    // language-change directions in mapKeyGesture and mapKeyAction.
    @Override
    protected final boolean isFlipped() {
        return controller.isSwipeEnabled();
    }

    // Builds a fresh StrokeState for each call. During a long press the touched button is not
    // looked up, so type keeps the initial value StrokeState gives it.
    @Override
    protected final Object computeKey(float x1, float y1, float x2, float y2) {
        StrokeState state = new StrokeState();
        if (!this.longPressed) {
            state.type = controller.getTouchedButton(x1, y1, x2, y2);
        }
        return state;
    }

    // Only SHIFT strokes report a long-press key, and that key is the KeyType itself. Every other
    // stroke gives null.
    @Override
    protected final Object getLongPressKey(TouchTrack track) {
        StrokeState state = (StrokeState) track.data;
        return state.type == KeyType.SHIFT ? state.type : null;
    }

    // Classifies the stroke and keeps or drops its control key. The stroke counts as a TAP unless
    // its angle span exceeds the row size; otherwise it takes the velocity direction.
    // mapKeyGesture maps the key and direction to a new type. The key path is kept when the mapped
    // type and the action are both defined and the stroke is either a tap or changed the key type.
    // For example, SPACE swiped RIGHT with swipe disabled becomes CHANGE_LANG_R. SPACE swiped UP
    // maps to UNDEFINED, so the stroke becomes a letter-area swipe.
    @Override
    protected final TouchTrack advanceStroke(TouchTrack path) {
        StrokeState state = (StrokeState) path.data;
        SwipeDirection direction = TouchGestureHandler.directionOf(
                path.getVelocityX(), path.getVelocityY(), controller.isSwipeEnabled()
        );
        path.state = !(path.getAngleSpan() > (float) FLVars.getRowSize()) ? SwipeDirection.TAP : direction;
        KeyType type = mapKeyGesture(state.type, path.state);
        // The action is filled only once, from the swipe form of the starting key. Later calls
        // keep it unless the type changes below.
        if (state.action == KeyAction.UNDEFINED) {
            state.action = mapKeyAction(state.type, true);
        }

        if (type != KeyType.UNDEFINED && state.action != KeyAction.UNDEFINED && (path.state == SwipeDirection.TAP || type != state.type)) {
            if (type != state.type) {
                state.type = type;
                // A changed type takes its non-swipe action. For example, DELETE turned into ENTER
                // on the secondary panel gets ENTER or TOGGLE_EMOJI, depending on mapKeyAction's
                // ENTER rule.
                state.action = mapKeyAction(state.type, false);
            }
        } else {
            state.type = KeyType.UNDEFINED;
            // A letter-area stroke gets a swipe action in its swipe form. A TAP direction falls to
            // the default case and gives UNDEFINED.
            state.action = mapSwipeAction(path.state, true, isGroupStroke(path));
        }
        path.data = state;
        return path;
    }

    @Override
    protected final long getInitialDelay(TouchTrack track) {
        StrokeState state = (StrokeState) track.data;
        // TOGGLE strokes start at once (0). All others wait 200.
        return state.type == KeyType.TOGGLE ? 0L : 200L;
    }

    // Edge handling can start only for letter-area strokes. hasSideRects applies the same
    // conditions without the stroke type.
    @Override
    protected final boolean isEdgeCandidate(TouchTrack track) {
        StrokeState state = (StrokeState) track.data;
        return state.type == KeyType.UNDEFINED &&
                !longPressed && !hasEdgeRect() && !DeviceUtils.isSmallScreen() && !hasEdgeRects();
    }

    @Override
    protected final boolean hasSideRects() {
        return !longPressed && !hasEdgeRect() && !DeviceUtils.isSmallScreen() && !hasEdgeRects();
    }

    // finishStroke runs first. A stroke with an action then plays haptics, except for TOGGLE and
    // TEMP_LAYOUT. It enters move mode when it is a toggle action, a temp layout, or caps while
    // shift is on without caps lock, but only for a control key on the alpha layout when the
    // controller can send a tap. Then it performs the action with the angle span. A stroke without
    // an action enters repeat collection, in move mode only on larger screens with the alpha
    // layout.
    @Override
    protected final void onRepeat(TouchTrack track) {
        StrokeState state = (StrokeState) track.data;
        finishStroke(track);
        if (state.action != KeyAction.UNDEFINED) {
            if (state.type != KeyType.TOGGLE && state.type != KeyType.TEMP_LAYOUT) {
                controller.handleHaptics(state.type != KeyType.UNDEFINED, false);
            }
            if ((state.action == KeyAction.TOGGLE || state.type == KeyType.TEMP_LAYOUT || state.action == KeyAction.CAPS && controller.isShiftAndNoCaps()) && state.type != KeyType.UNDEFINED && controller.isAlphaLayout() && controller.canSendTap()) {
                collectStrokes(track, true);
            }
            controller.performAction(state.action, track.getAngleSpan());
            // CAPS also clears the crack state, except on keyboard type 5.
            if (state.action == KeyAction.CAPS && !controller.isKeyboardType(5)) {
                controller.resetCrackState();
            }
        } else {
            collectStrokes(track, !DeviceUtils.isSmallScreen() && controller.isAlphaLayout());
        }

    }

    @Override
    protected final TouchTrack snapStroke(TouchTrack track, float originX, float originY) {
        StrokeState state = (StrokeState) track.data;
        float x = TouchTrack.getPointX(track.getLastPoint());
        float y = TouchTrack.getPointY(track.getLastPoint());
        if (touchActive) {
            // Rows come from y only, so moving sideways within a row does not highlight it again.
            int row = controller.getRowAt(y);
            // lastKeyIndex starts at -1 after resetState(), so the first row seen while
            // touchActive is highlighted.
            if (row != lastKeyIndex) {
                controller.highlightRow(row, false, true);
                lastKeyIndex = row;
            }
        }
        KeyImpl key;
        if (multiTouch) {
            key = controller.getKeyAt(x, y);
        } else {
            key = controller.getNearestKey(x, y, track.children.size());
        }
        // Looks up the control button along the segment from the given origin to the last point.
        // collectStrokes passes the last point itself, with y converted by toLocal.
        KeyType type = controller.getTouchedButton(originX, originY, x, y);
        // In move mode, sliding onto a button while the mode button is still pressed moves the
        // stroke to that button. The pending letter is flushed once and the label is emptied, so a
        // later letter lookup always counts as a change.
        if (type != KeyType.UNDEFINED && controller.isButtonPressed(lastModeType) && touchActive) {
            handler.removeCallbacks(longPressRunnable);
            // pendingLabel must be non-null here, so resetState() has to run before the first
            // snap.
            if (!pendingLabel.isEmpty()) {
                cursorMover.moveDown(pendingLabel);
            }
            pendingLabel = "";
            if (type != state.type) {
                state.type = type;
                state.action = mapKeyAction(type, true);
            }
        } else if (key != null) {
            // For example, sliding from "a" to "s" sends moveDown("a"), stores "s" and turns the
            // stroke back into a letter-area stroke with no action. The popup below is shown on
            // every snap that finds a key, even when the label did not change.
            if (!pendingLabel.equals(key.label)) {
                controller.refreshButtons();
                handler.removeCallbacks(longPressRunnable);
                cursorMover.moveDown(pendingLabel);
                pendingLabel = key.label;
                state.type = KeyType.UNDEFINED;
                state.action = KeyAction.UNDEFINED;
            }
            showPopup(key);
        }
        track.data = state;
        return track;
    }

    @Override
    protected final boolean canRepeat(TouchTrack path) {
        StrokeState state = (StrokeState) path.data;
        // Only a left swipe or backspace repeats. getTickDelay sets the pace.
        return state.action == KeyAction.SWIPE_LEFT || state.action == KeyAction.BACKSPACE;
    }

    @Override
    protected final long getRepeatDelay(TouchTrack path) {
        StrokeState state = (StrokeState) path.data;
        long delay;
        // TOGGLE repeats at once, vertical swipes after 200, and CAPS at once only while shift is
        // on without caps lock. UNDEFINED and every other action use the controller's layer row
        // count as the delay value.
        switch (state.action) {
            case TOGGLE:
                delay = 0L;
                break;
            case SWIPE_DOWN:
            case SWIPE_UP:
                delay = 200L;
                break;
            case CAPS:
                delay = controller.isShiftAndNoCaps() ? 0L : 200L;
                break;
            case UNDEFINED:
                delay = controller.getLayerRowCount();
                break;
            default:
                delay = controller.getLayerRowCount();
        }

        return delay;
    }

    @Override
    protected final long getTickDelay(TouchTrack path) {
        StrokeState state = (StrokeState) path.data;
        // Backspace waits 600 before its second tick and 50 after that. Other actions speed up
        // with 600 divided by repeatCount, using integer division, with a floor of 25. For
        // example, counts 1, 4 and 30 give 600, 150 and 25. repeatCount must be at least 1 on this
        // path, or the division throws.
        return state.action == KeyAction.BACKSPACE ? this.repeatCount > 1 ? 50L : 600L : Math.max(600 / this.repeatCount, 25);
    }

    @Override
    protected final boolean shouldRepeat(TouchTrack path) {
        StrokeState state = (StrokeState) path.data;
        // Repeats stop during suppression, a long press or a touch outside the edge. A control-key
        // stroke also stops once its track has children.
        return !suppressed && !longPressed && !outsideEdge && (state.type == KeyType.UNDEFINED || !path.hasChildren());
    }

    // Clears every pending runnable on the handler before anything else, so a long press or update
    // never fires after release. Always returns true.
    @Override
    protected final boolean endRepeat(TouchTrack path) {
        this.handler.removeCallbacksAndMessages(null);
        if (this.repeating) {
            StrokeState state = (StrokeState) path.data;
            cursorMover.moveDown(this.pendingLabel);
            // Multi-touch sends the tap at the first point; single touch sends it where the finger
            // was lifted.
            float x = multiTouch ? TouchTrack.getPointX(path.getPoint(0)) : TouchTrack.getPointX(path.getLastPoint());
            float y = multiTouch ? TouchTrack.getPointY(path.getPoint(0)) : TouchTrack.getPointY(path.getLastPoint());
            controller.resetShift();
            // Uses the swipe form of the key's action. For example, SHIFT gives CAPS here. A
            // letter-area stroke gives UNDEFINED and goes to the icon or tap branches instead.
            KeyAction keyAction = mapKeyAction(state.type, true);
            if (state.type != KeyType.UNDEFINED) {
                controller.performAction( keyAction, path.getAngleSpan());
            } else if (controller.isTempKeyboardActive()) {
                controller.onIconClicked(this.pendingLabel);
            } else {
                this.sendRepeat(x, y, TouchTrack.getPointTime(path.getPoint(0)), path.children.size(), multiTouch);
            }
            // Leaves move mode by undoing what entered it: the temp layout clears its icon, TOGGLE
            // resets the layout, and anything else restores the letters.
            if (touchActive) {
                if (state.type == KeyType.TEMP_LAYOUT) {
                    controller.onIconClicked(null);
                } else if (state.type == KeyType.TOGGLE) {
                    controller.resetLayout();
                } else {
                    controller.restoreLetters();
                }
            }

        }

        return true;
    }

    // A control-key stroke gets key haptics. When that key is TEMP_LAYOUT, it also opens a temp
    // keyboard in forward order, centered on the selection bounds. A letter-area stroke outside
    // long press, edge and suppression commits the nearest key's label. The boolean that
    // commitWord returns decides whether collectStrokes may later schedule a long press. handleKey
    // runs only for tracks that have a parent.
    @Override
    protected final TouchTrack toggleTap(TouchTrack track) {
        StrokeState state = (StrokeState) track.data;
        if (state.type != KeyType.UNDEFINED) {
            RectF rect = controller.getSelectionBounds();
            if (state.type == KeyType.TEMP_LAYOUT) {
                controller.createTempKeyboard((int) rect.centerX(), (int) rect.centerY(), TempKeyboardOrder.FLTempKeyboardOrder_FORWARD, controller.getTempLayouts());
            }
            controller.handleHaptics(true, true);
        } else if (!longPressed && !outsideEdge && !suppressed && state.type == KeyType.UNDEFINED) {
            controller.handleHaptics(false, true);

            KeyImpl key = controller.getNearestKey(TouchTrack.getPointX(track.getPoint(0)), TouchTrack.getPointY(track.getPoint(0)), track.children.size());
            if (key != null) {
                this.canLongPress = controller.commitWord(key.label, TouchTrack.getPointY(track.getPoint(0)));
                showPopup(key);
                if (track.parent != null) {
                    handleKey(key, track);
                }
            }
        }

        return track;
    }

    @Override
    protected final TouchTrack finishAll(TouchTrack path) {
        // Cancels every pending effect and returns the same track.
        onCancelled();
        return path;
    }

    // The left rect reports a tap and clears the crack state. The right rect counts only on the
    // alpha layout: it enters the modal state and, in multi-touch, restores the letters first. Any
    // other rect returns false and changes nothing.
    @Override
    protected final boolean isEdgeTriggered(RectF rect) {
        boolean handled = true;
        if (rect.equals(leftRect)) {
            controller.onLeftEdgeTapped();
            controller.resetCrackState();
        } else if (rect.equals(rightRect) && controller.isAlphaLayout()) {
            if (multiTouch) {
                controller.restoreLetters();
            }
            controller.setModalState(true);
        } else {
            handled = false;
        }
        return handled;
    }

    // The edge handlers and swipe state are skipped while the controller is locked, but the edge
    // views are always reset.
    @Override
    protected final void onEdgeEnd(RectF rect) {
        if (!controller.isLocked()) {
            if (rect.equals(leftRect)) {
                controller.onLeftEdgePressed();
            } else if (rect.equals(rightRect)) {
                controller.onRightEdgePressed();
            }
            controller.updateSwipeState(rect.equals(leftRect), rect.equals(rightRect));
        }
        controller.resetEdgeViews();
    }

    // The animation progress is the distance divided by a span. For a left swipe UP that span is
    // leftRect.top minus the row size; with top 300 and row 100, a distance of 100 gives 0.5. For
    // a horizontal swipe toward the center it is three rect widths; with width 60, a distance of
    // 90 gives 0.5. cancelStroke runs before each animation. Returning true claims the swipe;
    // other directions, and left UP off the alpha layout, return false.
    @Override
    protected final boolean onEdgeSwipe(TouchTrack track, RectF rect, float distance, SwipeDirection direction) {
        if (rect.equals(leftRect)) {
            if (direction == SwipeDirection.UP) {
                if (controller.isAlphaLayout()) {
                    cancelStroke(track);
                    controller.animateShift(distance / (leftRect.top - FLVars.getRowSize()));
                    return true;
                }
            } else if (direction == SwipeDirection.RIGHT && !controller.isLocked()) {
                cancelStroke(track);
                controller.animateToggleLeft(distance / (leftRect.width() * 3.0F));
                return true;
            }
        } else if (rect.equals(rightRect)) {
            if (direction == SwipeDirection.UP) {
                cancelStroke(track);
                controller.animateEnter(distance / (rightRect.top - FLVars.getRowSize()));
                return true;
            }
            if (direction == SwipeDirection.LEFT && !controller.isLocked()) {
                cancelStroke(track);
                controller.animateToggleRight(distance / (rightRect.width() * 3.0F));
                return true;
            }
        }
        return false;
    }

    // Sets swipeConsumed for isEdgeBlocked and returns true only for the near-top case. With a row
    // size of 120 the limit is 90. A last point at or above that y, within one rect width beyond
    // the rect's inner side, counts as near top. An inward horizontal swipe is consumed once it
    // has moved at least 1.5 widths; with width 60 that is 90. Any other case is not consumed and
    // refreshes the swipe state right away.
    @Override
    protected final boolean shouldDeferEdge(TouchTrack track, RectF rect, SwipeDirection direction) {
        boolean nearTop = false;
        int limit = Math.round(FLVars.getRowSize() * 0.75F);
        if (rect.equals(leftRect) && TouchTrack.getPointY(track.getLastPoint()) <= limit
                && TouchTrack.getPointX(track.getLastPoint()) <= leftRect.right + leftRect.width()) {
            swipeConsumed = true;
            nearTop = true;
        } else if (rect.equals(rightRect) && TouchTrack.getPointY(track.getLastPoint()) <= limit
                && TouchTrack.getPointX(track.getLastPoint()) >= rightRect.left - rightRect.width()) {
            swipeConsumed = true;
            nearTop = true;
        } else if (rect.equals(leftRect) && direction == SwipeDirection.RIGHT) {
            swipeConsumed = Math.abs(TouchTrack.getPointX(track.getPoint(0)) - TouchTrack.getPointX(track.getLastPoint()))
                    >= rect.width() * 1.5F;
        } else if (rect.equals(rightRect) && direction == SwipeDirection.LEFT) {
            swipeConsumed = Math.abs(TouchTrack.getPointX(track.getPoint(0)) - TouchTrack.getPointX(track.getLastPoint()))
                    >= rect.width() * 1.5F;
        } else {
            swipeConsumed = false;
            controller.updateSwipeState(rect.equals(leftRect), rect.equals(rightRect));
        }
        return nearTop;
    }

    @Override
    protected final boolean isEdgeBlocked(RectF rect, SwipeDirection direction, boolean aborted) {
        // swipeConsumed comes from the last shouldDeferEdge() call. An unconsumed swipe only
        // resets the views, and the return value reports the same flag.
        if (rect.equals(leftRect)) {
            if (!swipeConsumed) {
                controller.resetEdgeViews();
                controller.updateSwipeState(true, false);
            } else if (aborted) {
                controller.updateSwipeState(true, false);
            } else if (direction == SwipeDirection.UP) {
                controller.updateSwipeState(true, false);
                // A consumed upward swipe on the left edge applies caps while shift is on without
                // caps lock, and shift otherwise.
                controller.performAction(controller.isShiftAndNoCaps() ? KeyAction.CAPS : KeyAction.SHIFT, -1.0);
                controller.resetCrackState();
            } else if (direction == SwipeDirection.RIGHT) {
                controller.resetEdgeViews();
                controller.performAction(KeyAction.TOGGLE_L, -1.0);
            }
        } else if (rect.equals(rightRect)) {
            if (!swipeConsumed) {
                controller.resetEdgeViews();
                controller.updateSwipeState(false, true);
            } else if (aborted) {
                // An aborted right-edge swipe also leaves the modal state entered by isEdgeTriggered.
                controller.updateSwipeState(false, true);
                controller.setModalState(false);
            } else if (direction == SwipeDirection.UP) {
                controller.updateSwipeState(false, true);
                controller.prepareEnter();
                // A consumed upward swipe on the right edge sends enter after prepareEnter.
                controller.performAction(KeyAction.ENTER, -1.0);
            } else if (direction == SwipeDirection.LEFT) {
                controller.resetEdgeViews();
                controller.performAction(KeyAction.TOGGLE_R, -1.0);
            }
        }
        return swipeConsumed;
    }

    @Override
    protected final boolean isEdgeRelease(TouchTrack track) {
        StrokeState state = (StrokeState) track.data;
        // Only letter-area strokes count as edge releases.
        return state.type == KeyType.UNDEFINED;
    }

    // Detects two-finger gestures, and only while exactly two tracks are active and input is not
    // suppressed. A null track stops the scan with no gesture. Tracks that isAcceptable passes
    // count as taps, and two taps make a TAP only on small screens. The other tracks are counted
    // by direction. Mixed results, such as one tap and one right swipe, leave the direction
    // UNDEFINED and return false.
    @Override
    protected final boolean anyActive(TouchTrack[] tracks) {
        SwipeDirection direction;
        if (activeCount == 2 && !suppressed) {
            int rightCount = 0;
            int leftCount = 0;
            int downCount = 0;
            int upCount = 0;
            int tapCount = 0;
            direction = SwipeDirection.UNDEFINED;
            for (int i = 0; i < activeCount; i++) {
                TouchTrack track = tracks[i];
                if (track == null) {
                    direction = SwipeDirection.UNDEFINED;
                    break;
                }
                SwipeDirection trackDirection = TouchGestureHandler.directionOf(
                        track.getVelocityX(), track.getVelocityY(), controller.isSwipeEnabled()
                );
                if (isAcceptable(track, trackDirection, track.getAngleSpan(), 1.0F)) {
                    tapCount++;
                    if (tapCount == 2 && DeviceUtils.isSmallScreen()) {
                        direction = SwipeDirection.TAP;
                    }
                } else {
                    // Two fingers swiping the same way make a two-finger gesture
                    switch (trackDirection) {
                        case RIGHT:
                            rightCount++;
                            if (rightCount == 2) {
                                direction = SwipeDirection.RIGHT;
                            }
                            break;
                        case DOWN:
                            downCount++;
                            if (downCount == 2) {
                                direction = SwipeDirection.DOWN;
                            }
                            break;
                        case LEFT:
                            leftCount++;
                            if (leftCount == 2) {
                                direction = SwipeDirection.LEFT;
                            }
                            break;
                        case UP:
                            upCount++;
                            if (upCount == 2) {
                                direction = SwipeDirection.UP;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            direction = SwipeDirection.UNDEFINED;
        }
        // Horizontal pairs map to UNDEFINED. Vertical pairs hide the keyboard or shift on small
        // screens, and change layout on larger ones. Two taps toggle.
        if (direction != SwipeDirection.UNDEFINED) {
            KeyAction action;
            switch (direction) {
                case RIGHT:
                    action = KeyAction.UNDEFINED;
                    break;
                case DOWN:
                    action = DeviceUtils.isSmallScreen() ? KeyAction.HIDE_KEYBOARD : KeyAction.CHANGE_LAY_DN;
                    break;
                case LEFT:
                    action = KeyAction.UNDEFINED;
                    break;
                case UP:
                    action = DeviceUtils.isSmallScreen() ? KeyAction.SHIFT : KeyAction.CHANGE_LAY_UP;
                    break;
                case TAP:
                    action = KeyAction.TOGGLE;
                    break;
                default:
                    action = KeyAction.UNDEFINED;
            }
            // When the controller accepts the action, both tracks are cancelled and all pending
            // effects are cleared before the resolved action runs. Returning true then claims the
            // touch.
            if (controller.canPerform(action)) {
                cancelStrokes(Arrays.asList(tracks));
                onCancelled();
                controller.performGesture(controller.resolveAction(action), -1.0);
                if (action == KeyAction.SHIFT || action == KeyAction.CAPS) {
                    controller.resetCrackState();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected final void beginDispatch() {
        // Clearing the label makes markStroke's duplicate-tap guard last only within one dispatch.
        lastLabel = "";
    }

    // Commits a finished stroke. mapKeyGesture turns the final direction into a key type. A
    // control key performs its non-swipe action with a span of 0. A letter-area tap, when no edge
    // direction is latched, sends a tap at the first point. Any other defined direction performs
    // the commit form of its swipe action, and RIGHT also plays haptic feedback. Locked tracks
    // skip the popup and handleKey.
    @Override
    protected final void markStroke(TouchTrack path) {
        StrokeState state = (StrokeState) path.data;
        float x = TouchTrack.getPointX(path.getPoint(0));
        float y = TouchTrack.getPointY(path.getPoint(0));

        int depth = path.children.size();
        KeyImpl key = controller.getNearestKey(x, y, depth);
        state.type = mapKeyGesture(state.type, path.state);
        if (state.type != KeyType.UNDEFINED) {
            state.action = mapKeyAction(state.type, false);
            controller.performAction(state.action, 0.0D);
        } else if (path.state == SwipeDirection.TAP && !hasDirection()) {
            // A tap is sent when the key differs from the last tapped label or the track was not
            // cancelled. This stops a cancelled track from repeating a tap on the same key.
            // beginDispatch() clears the label.
            if (key != null && (!key.label.equals(this.lastLabel) || !path.isCancelled)) {
                this.lastLabel = key.label;
                if (!path.isLocked) {
                    showPopup(key);
                }

                this.sendRepeat(x, y, TouchTrack.getPointTime(path.getPoint(0)), depth, false);
            }
        } else if (path.state != SwipeDirection.UNDEFINED) {
            controller.performAction(mapSwipeAction(path.state, false, isGroupStroke(path)), path.getAngleSpan());
            if (path.state == SwipeDirection.RIGHT) {
                HapticFeedback.perform();
            }
        }

        if (!path.isLocked) {
            handleKey(key, path);
        }
    }

    @Override
    protected final boolean canExtend(TouchTrack path) {
        StrokeState state = (StrokeState) path.data;
        // A cancelled swipe splits into two taps only for letter-area strokes, and only while no
        // edge direction is latched.
        return state.type == KeyType.UNDEFINED && !hasDirection();
    }

    @Override
    protected final TouchTrack unwrapStroke(TouchTrack path) {
        StrokeState state = (StrokeState) path.data;
        // Resets the action to the swipe form of the current type. For example, SHIFT becomes
        // CAPS, and a letter-area stroke becomes UNDEFINED.
        state.action = mapKeyAction(state.type, true);
        path.data = state;
        return path;
    }

    @Override
    protected final boolean isCompleteStroke(TouchTrack track) {
        StrokeState state = (StrokeState) track.data;
        // A stroke that starts on space sets the larger threshold and enables held right swipes in
        // matchesDirection. This always returns false, so it never claims the stroke.
        setLeftHanded(state.type == KeyType.SPACE);
        return false;
    }

    @Override
    protected final boolean matchesDirection(TouchTrack track, SwipeDirection direction) {
        // Only multi-touch tracks can match. RIGHT also needs leftHanded, which isCompleteStroke
        // sets for strokes that start on space. DOWN also needs the static
        // UIController.downSwipeBlocked to be false.
        boolean allowed;
        switch (direction) {
            case RIGHT:
                allowed = track.isMultiTouch && leftHanded;
                break;
            case DOWN:
                allowed = track.isMultiTouch && !UIController.downSwipeBlocked;
                break;
            default:
                allowed = track.isMultiTouch;
        }
        return allowed;
    }

    @Override
    protected final int getTimeout(TouchTrack track) {
        StrokeState state = (StrokeState) track.data;
        // Control keys use 105. Letter-area strokes use swipeThreshold, which is 105 or 150 after
        // setLeftHanded and 0 before it.
        return state.type != KeyType.UNDEFINED ? 105 : swipeThreshold;
    }

    // Clears every per-sequence field. Empty labels let cancelStroke look up heldLabel again and
    // let snapStroke treat the next key as new. It then refreshes the buttons, resets shift and
    // marks the gesture inactive.
    @Override
    protected final void resetState() {
        lastKeyIndex = -1;
        pendingLabel = "";
        heldLabel = "";
        lastLabel = "";
        multiTouch = false;
        canLongPress = false;
        touchActive = false;
        swipeConsumed = false;
        lastModeType = KeyType.UNDEFINED;
        controller.refreshButtons();
        controller.resetShift();
        controller.setGestureActive(false);
    }

    // Undoes every pending effect: queued runnables, cursor motion, crack color, the modal state,
    // the popup theme and button and shift state. It ends by reporting which edges still match.
    @Override
    public final void onCancelled() {
        this.handler.removeCallbacksAndMessages(null);
        cursorMover.stopMoving();
        controller.refreshCrackColor();
        controller.setModalState(false);
        controller.applyPopupTheme(-1, false, false);
        controller.refreshButtons();
        controller.resetShift();
        controller.updateSwipeState(matchesEdge(leftRect), matchesEdge(rightRect));
    }

    // Stops repeating and cursor motion only. Queued handler callbacks and controller visuals are
    // left as they are.
    public final void stop() {
        cancelRepeat();
        cursorMover.stopMoving();
    }

    // Starts repeat collection and sets move mode from move. In move mode the controller is told
    // about the key. A control key is remembered in lastModeType and pressed, so snapStroke can
    // check it later. A single touch outside a temp keyboard resets the buttons and posts an
    // update after 100.
    private void collectStrokes(TouchTrack track, boolean move) {
        StrokeState state = (StrokeState) track.data;
        repeating = true;
        touchActive = move;
        if (touchActive) {
            controller.onKeyAction(state.type, multiTouch);
            if (state.type != KeyType.UNDEFINED) {
                lastModeType = state.type;
                controller.pressButton(lastModeType);
            }
            if (!multiTouch && !controller.isTempKeyboardActive()) {
                controller.resetButtons();
                this.handler.postDelayed(new UpdateRunnable(this), 100L);
            }

            // Long press is scheduled after the tap & hold delay (600 ms unless set) only for
            // single-touch letter strokes when the last commitWord() allowed it. Small screens
            // schedule it outside move mode instead.
            if (!DeviceUtils.isSmallScreen() && !multiTouch && state.type == KeyType.UNDEFINED && canLongPress) {
                longPressRunnable.setTrack(track);
                handler.postDelayed(longPressRunnable, controller.getHeldTapDelay());
            }
        } else {
            controller.refreshKeyPopups();
            if (DeviceUtils.isSmallScreen() && canLongPress) {
                longPressRunnable.setTrack(track);
                handler.postDelayed(longPressRunnable, controller.getHeldTapDelay());
            }
        }

        float x, y;
        int depth;
        // A letter-area stroke takes its pending label from the key under its first point. The
        // snapStroke call then aligns the popup, the row highlight and the stroke state with the
        // current finger position.
        if (state.type == KeyType.UNDEFINED) {
            x = TouchTrack.getPointX(track.getPoint(0));
            y = TouchTrack.getPointY(track.getPoint(0));
            depth = track.children.size();
            KeyImpl key = controller.getNearestKey(x, y, depth);
            if (key != null) {
                this.pendingLabel = key.label;
            }
        }
        snapStroke(track,
                TouchTrack.getPointX(track.getLastPoint()) - 0.0F,
                toLocal(TouchTrack.getPointY(track.getLastPoint())));
    }

    private void cancelStroke(TouchTrack track) {
        // heldLabel is looked up once per touch sequence. The literal "null" records that no key
        // was found, so later edge swipes skip the lookup until resetState() empties it.
        if (this.heldLabel.isEmpty()) {
            KeyImpl key = controller.getNearestKey(TouchTrack.getPointX(track.getPoint(0)), TouchTrack.getPointY(track.getPoint(0)), track.children.size());
            if (key != null) {
                this.heldLabel = key.label;
                controller.showKeyPopupLower(key);
            } else {
                this.heldLabel = "null";
            }
        }

    }

    // Does nothing for a key that is already selected, or whose label the cursor mover's keyboard
    // cannot find. Any queued popup motion is cancelled. When there is no long press and no active
    // track, the key becomes the mover's target: it is shown at once on pre-Jelly Bean devices or
    // tablets, and otherwise the motion restarts with ticks and offset at 0. During a long press,
    // or with fingers down, the popup is shown directly.
    private void showPopup(KeyImpl key) {
        if (!key.isSelected()) {
            CursorMover mover = cursorMover;
            String label = key.label;
            KeyImpl popupKey = mover.keyboard.findKeyByLabel(label);
            if (popupKey != null) {
                mover.handler.removeCallbacks(mover.moveRunnable);
                if (!mover.owner.longPressed && mover.owner.activeCount <= 0) {
                    mover.target = popupKey;
                    if (DeviceUtils.isPreJellyBeanOrTablet()) {
                        mover.keyboard.showKeyPopup(mover.target);
                    } else {
                        mover.ticks = 0;
                        mover.offset = 0;
                        mover.handler.post(mover.moveRunnable);
                    }
                } else {
                    mover.keyboard.showKeyPopup(popupKey);
                }
            }
        }
    }

    // A null track does nothing. A control-key stroke releases its button. A letter-area stroke
    // moves a key down only when the key is non-null and selected.
    private void handleKey(KeyImpl key, TouchTrack track) {
        if (track != null) {
            StrokeState state = (StrokeState) track.data;
            if (state.type != KeyType.UNDEFINED) {
                controller.releaseButton(state.type);
            } else if (key != null && key.isSelected()) {
                cursorMover.moveDown(key.label);
            }
        }

    }

    private void sendRepeat(float x, float y, long run, int depth, boolean deps) {
        // The candidate bar is hidden before each tap is forwarded.
        controller.hideCandidateBar();
        controller.sendTap(x, y, run, depth, deps);
    }

    // advanceStroke passes swipe as true and markStroke passes false, so a direction can fire one
    // action while the stroke moves and another when it is committed. Example on a larger screen:
    // DOWN gives ALPHA_SUB while moving and SWIPE_DOWN at commit.
    private KeyAction mapSwipeAction(SwipeDirection dir, boolean swipe, boolean enabled) {
        KeyAction action;
        switch (dir) {
            case RIGHT:
                action = DeviceUtils.isSmallScreen() && swipe ? KeyAction.ENTER : KeyAction.SWIPE_RIGHT;
                break;
            case DOWN:
                if (swipe) {
                    if (DeviceUtils.isSmallScreen()) {
                        action = KeyAction.CHANGE_LAY_DN;
                    } else {
                        action = KeyAction.ALPHA_SUB;
                    }
                } else {
                    action = KeyAction.SWIPE_DOWN;
                }
                break;
            case UP:
                if (swipe) {
                    if (DeviceUtils.isSmallScreen()) {
                        // On small screens an upward swipe with exactly two active tracks gives
                        // CAPS.
                        action = activeCount == 2 ? KeyAction.CAPS : KeyAction.CHANGE_LAY_UP;
                    } else {
                        action = KeyAction.ALPHA_ADD;
                    }
                    break;
                }

                // At commit, an upward group stroke shows the extension only when the top rect is
                // among the edge rects and the controller has a clipboard. Otherwise it shows a
                // toast and falls back to SWIPE_UP.
                if (enabled) {
                    RectF rect = topRect;
                    if ((hasEdgeRects() ? edgeRects.contains(rect) : false) && controller.hasClipboard()) {
                        action = KeyAction.SHOW_EXT;
                    } else {
                        Context context = controller.getFleksy();
                        FleksyUtils.showToast(context.getString(R.string.no_extension_toast), context);
                        action = KeyAction.SWIPE_UP;
                    }
                } else {
                    action = KeyAction.SWIPE_UP;
                }
                break;
            case LEFT:
                action = KeyAction.SWIPE_LEFT;
                break;
            default:
                action = KeyAction.UNDEFINED;
        }
        return action;
    }

    // returnsSwipe is true for the swipe form, used by advanceStroke, unwrapStroke and endRepeat.
    // Types not listed map to UNDEFINED, so a letter-area stroke never gets a key action here.
    private KeyAction mapKeyAction(KeyType type, boolean returnsSwipe) {
        KeyAction action;
        switch (type) {
            case ENTER:
                // Evaluated as (not swipe form and not multi-touch) or (secondary panel shown and
                // no paid plan). For example, the swipe form with no secondary panel gives
                // TOGGLE_EMOJI, while the commit form in single touch gives ENTER.
                action = !returnsSwipe && !multiTouch || controller.isSecondaryPanelShown() && !controller.hasPaidPlan() ? KeyAction.ENTER : KeyAction.TOGGLE_EMOJI;
                break;
            case SPACE:
            case SPACE_BAR:
                action = KeyAction.SWIPE_RIGHT;
                break;
            case TEXT_AT:
                action = KeyAction.TEXT_AT;
                break;
            case TEXT_ZERO:
                action = KeyAction.TEXT_ZERO;
                break;
            case TEXT_PERIOD:
                action = KeyAction.TEXT_PERIOD;
                break;
            case TEXT_PLUS:
                action = KeyAction.TEXT_PLUS;
                break;
            case MIC:
                action = KeyAction.MIC;
                break;
            case EMOJI:
                action = KeyAction.TOGGLE_EMOJI;
                break;
            case SHIFT:
                // SHIFT gives CAPS on a second tap, in the swipe form, or while shift is on
                // without caps lock.
                action = !secondTap && !returnsSwipe && !controller.isShiftAndNoCaps() ? KeyAction.SHIFT : KeyAction.CAPS;
                break;
            case CHANGE_LANG_R:
                // Without suggestions, or while locked, a language key falls back to a plain swipe
                // whose direction flips with isSwipeEnabled.
                action = controller.isSuggestionsEnabled() && !controller.isLocked() ? KeyAction.CHANGE_LANG_R : (controller.isSwipeEnabled() ? KeyAction.SWIPE_LEFT : KeyAction.SWIPE_RIGHT);
                break;
            case CHANGE_LANG_L:
                action = controller.isSuggestionsEnabled() && !controller.isLocked() ? KeyAction.CHANGE_LANG_L : (controller.isSwipeEnabled() ? KeyAction.SWIPE_RIGHT : KeyAction.SWIPE_LEFT);
                break;
            case DELETE:
                action = KeyAction.BACKSPACE;
                break;
            case TOGGLE:
                action = KeyAction.TOGGLE;
                break;
            case TOGGLE_LEFT:
                action = KeyAction.TOGGLE_L;
                break;
            case TOGGLE_RIGHT:
                action = KeyAction.TOGGLE_R;
                break;
            case TEMP_LAYOUT:
                action = returnsSwipe ? KeyAction.TEMP_LAYOUT : controller.getIconAction();
                break;
            default:
                action = KeyAction.UNDEFINED;
        }
        return action;
    }

    // A TAP keeps the type unchanged. A swipe on SPACE picks a language direction that flips with
    // isSwipeEnabled; vertical swipes on SPACE give UNDEFINED.
    private KeyType mapKeyGesture(KeyType type, SwipeDirection dir) {
        KeyType result;
        if (!dir.equals(SwipeDirection.TAP)) {
            // Key-specific cases fall through to the default check when the panel is not shown
            switch (type) {
                case SPACE:
                    switch (dir) {
                        case RIGHT:
                            result = controller.isSwipeEnabled() ? KeyType.CHANGE_LANG_L : KeyType.CHANGE_LANG_R;
                            break;
                        case LEFT:
                            result = controller.isSwipeEnabled() ? KeyType.CHANGE_LANG_R : KeyType.CHANGE_LANG_L;
                            break;
                        default:
                            result = KeyType.UNDEFINED;
                    }
                    break;
                case SHIFT:
                    // SHIFT, TOGGLE_LEFT, TOGGLE_RIGHT and DELETE share the same guard. When it
                    // fails, control falls through each case to default, so on keyboard type 4
                    // without the secondary panel these keys keep their type.
                    if (controller.isSecondaryPanelShown() && controller.isKeyboardType(4)) {
                        switch (dir) {
                            case RIGHT:
                                result = KeyType.TOGGLE_RIGHT;
                                break;
                            case LEFT:
                                result = controller.isSwipeEnabled() ? KeyType.TOGGLE_RIGHT : KeyType.UNDEFINED;
                                break;
                            case UP:
                                result = controller.isPersonalized() ? KeyType.MIC : KeyType.UNDEFINED;
                                break;
                            default:
                                result = KeyType.UNDEFINED;
                        }
                        break;
                    }
                case TOGGLE_LEFT:
                    if (controller.isSecondaryPanelShown() && controller.isKeyboardType(4)) {
                        switch (dir) {
                            case UP:
                                result = controller.isPersonalized() ? KeyType.MIC : KeyType.UNDEFINED;
                                break;
                            default:
                                result = KeyType.UNDEFINED;
                        }
                        break;
                    }
                case TOGGLE_RIGHT:
                    if (controller.isSecondaryPanelShown() && controller.isKeyboardType(4)) {
                        switch (dir) {
                            case UP:
                                result = controller.isPersonalized() ? KeyType.MIC : KeyType.UNDEFINED;
                                break;
                            default:
                                result = KeyType.UNDEFINED;
                        }
                        break;
                    }
                case DELETE:
                    if (controller.isSecondaryPanelShown() && controller.isKeyboardType(4)) {
                        switch (dir) {
                            case RIGHT:
                                if (!controller.isSwipeEnabled()) {
                                    result = KeyType.UNDEFINED;
                                } else {
                                    // A rightward swipe on DELETE needs swipe enabled. It then
                                    // gives EMOJI on the alpha layout, TOGGLE_LEFT on numbers, and
                                    // TOGGLE_RIGHT otherwise.
                                    result = controller.isAlphaLayout() ? KeyType.EMOJI : (controller.isNumbersActive() ? KeyType.TOGGLE_LEFT : KeyType.TOGGLE_RIGHT);
                                }
                                break;
                            case LEFT:
                                result = controller.isAlphaLayout() ? KeyType.EMOJI : (controller.isNumbersActive() ? KeyType.TOGGLE_LEFT : KeyType.TOGGLE_RIGHT);
                                break;
                            case UP:
                                result = KeyType.ENTER;
                                break;
                            default:
                                result = KeyType.UNDEFINED;
                        }
                        break;
                    }
                default:
                    // A swipe on any other key keeps the key only on keyboard type 4. Every other
                    // keyboard type gives UNDEFINED, and advanceStroke then treats the stroke as
                    // letter-area.
                    if (!controller.isKeyboardType(4)) {
                        result = KeyType.UNDEFINED;
                    } else {
                        result = type;
                    }
            }
        } else {
            result = type;
        }

        return result;
    }


}
