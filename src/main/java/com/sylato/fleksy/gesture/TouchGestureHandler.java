/*
 * Turns Android touch events into stroke tracks and drives three timed behaviours: a 200 ms
 * long-press timeout, key repeat, and edge swipes that start inside edge rects. onTouch creates a
 * TouchTrack on each down, appends samples on moves, and on up dispatches the finished stroke
 * through processStroke and processStrokes. Subclasses supply geometry, delays and reactions
 * through the abstract hooks. Both Handlers use the no-argument constructor, so the Runnable tasks
 * in this package run on the constructing thread's Looper and write this handler's unsynchronised
 * package fields. reset wipes the state when a new gesture begins or on cancelAll.
 */
package com.sylato.fleksy.gesture;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.sylato.fleksy.api.TouchPoint;
import com.sylato.fleksy.utils.MathUtils;
import com.sylato.fleksy.utils.TouchTrack;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"RtlHardcoded"})
public abstract class TouchGestureHandler extends SwipeDetector implements View.OnTouchListener {
    // Set by the repeat tick. While it is true, ups skip dispatch and moves skip edge handling
    // until reset.
    public boolean longPressed;
    private final Handler longPressHandler = new Handler();
    // -1 after reset; otherwise the pointer id of the latest down.
    private int activePointer;
    // Downs minus ups in the current gesture. A down at zero or below starts a fresh gesture
    // through reset.
    public int activeCount;
    public boolean repeating;
    // Pointer id whose stroke the repeat tasks read; -1 when there is none.
    int repeatStrokeId;
    final Handler repeatHandler = new Handler();
    public int repeatCount;
    // Pointer id of the last down that hit a side rect, which isGroupStroke compares against.
    private int groupStrokeId;
    int edgeStrokeId;
    private RectF edgeRect;
    public ArrayList<RectF> edgeRects = new ArrayList<>();
    public boolean outsideEdge;
    private boolean edgeBlocked;
    // Set once an EdgeDelayTask is posted and cleared only by an accepted edge swipe or reset, so
    // later deferrals in the gesture post no further task.
    private boolean edgePending;
    boolean edgeTriggered;
    public boolean secondTap;
    public boolean suppressed;
    // Set once a down finishes a parent that has two or more children. After that, new downs take
    // the highest occupied slot as parent.
    private boolean chained;
    // Latched from velocity on the first move that leaves the edge rect; UNDEFINED until then.
    private SwipeDirection swipeDirection;
    private final Runnable longPressTask = new LongPressTask(this);
    private final Runnable repeatTask = new RepeatStartTask(this);
    // Package-visible so RepeatStartTask and RepeatTickTask can repost it.
    final Runnable repeatTickTask = new RepeatTickTask(this);

    protected abstract RectF[] getEdgeRects();

    protected abstract RectF[] getSideRects();

    protected abstract Object getLongPressKey(TouchTrack touchTrack);

    protected abstract long getInitialDelay(TouchTrack touchTrack);

    protected abstract long getTickDelay(TouchTrack touchTrack);

    protected abstract long getRepeatDelay(TouchTrack touchTrack);

    protected abstract float getOffsetX();

    protected abstract float getOffsetY();

    protected abstract TouchTrack advanceStroke(TouchTrack touchTrack);

    protected abstract TouchTrack snapStroke(TouchTrack touchTrack, float f, float f2);

    protected abstract TouchTrack toggleTap(TouchTrack touchTrack);

    protected abstract TouchTrack unwrapStroke(TouchTrack touchTrack);

    protected abstract TouchTrack finishAll(TouchTrack touchTrack);

    protected abstract Object computeKey(float f, float f2, float f3, float f4);

    protected abstract boolean endRepeat(TouchTrack touchTrack);

    protected abstract boolean canRepeat(TouchTrack touchTrack);

    protected abstract boolean anyActive(TouchTrack[] touchTrackArr);

    protected abstract boolean isEdgeCandidate(TouchTrack touchTrack);

    protected abstract void beginDispatch();

    protected abstract boolean isEdgeRelease(TouchTrack touchTrack);

    protected abstract void markStroke(TouchTrack touchTrack);

    protected abstract boolean isFlipped();

    protected abstract void prepareStroke(TouchTrack touchTrack);

    protected abstract boolean shouldDeferEdge(TouchTrack touchTrack, RectF rectF, SwipeDirection swipeDirection);

    protected abstract void removeStroke(TouchTrack touchTrack);

    protected abstract void resetState();

    protected abstract boolean shouldRepeat(TouchTrack touchTrack);

    protected abstract boolean isEdgeTriggered(RectF rectF);

    protected abstract boolean isEdgeBlocked(RectF rectF, SwipeDirection swipeDirection, boolean z);

    protected abstract boolean onEdgeSwipe(TouchTrack touchTrack, RectF rectF, float f, SwipeDirection swipeDirection);

    protected abstract void onEdgeEnd(RectF rectF);

    protected abstract void onRepeat(TouchTrack touchTrack);

    public abstract void onCancelled();

    protected abstract boolean hasSideRects();

    public TouchGestureHandler(boolean debug, float start) {
        super(debug, start);
    }

    // Calls the subclass hook first, then returns every field to its no-gesture value, with -1
    // stored for the pointer ids.
    private final void reset() {
        resetState();
        this.activePointer = -1;
        this.activeCount = 0;
        this.chained = false;
        this.secondTap = false;
        this.repeatStrokeId = -1;
        this.repeatCount = 0;
        this.repeating = false;
        this.longPressed = false;
        this.groupStrokeId = -1;
        this.edgeRects.clear();
        this.edgeStrokeId = -1;
        this.edgeRect = null;
        this.outsideEdge = false;
        this.edgeBlocked = false;
        this.edgePending = false;
        this.edgeTriggered = false;
        this.swipeDirection = SwipeDirection.UNDEFINED;
        this.suppressed = false;
    }

    // Downs, ups, moves and cancels are consumed; any other action goes to the view. A null event
    // is consumed and ignored.
    public boolean onTouch(View v, MotionEvent event) {
        if (event == null) {
            return true;
        }
        TouchTrack touchTrack;
        boolean hit;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                int pointerId = actionPointerId(event);
                // A down with no active pointers begins a new gesture, so state left from the
                // previous one is dropped.
                if (this.activeCount <= 0) {
                    reset();
                }
                // By default the new stroke's parent is the stroke in the slot one below this
                // pointer id.
                TouchTrack parentTrack = getStroke(pointerId - 1);
                float evtX = event.getX(event.getActionIndex());
                float evtY = event.getY(event.getActionIndex());
                // Link to the most recent live stroke instead of the neighbouring slot
                if (this.chained || (pointerId == 0 && pointerId != this.activeCount)) {
                    touchTrack = null;
                    for (int i = 9; i >= 0; i--) {
                        if (this.strokes[i] != null) {
                            touchTrack = this.strokes[i];
                            break;
                        }
                    }
                    // When chaining, a double-tap stroke is not reused as a parent, so the new
                    // stroke starts without one.
                    if (this.chained && touchTrack != null && touchTrack.isDoubleTap) {
                        touchTrack = null;
                    }
                    parentTrack = touchTrack;
                }
                this.activePointer = pointerId;
                // The key is computed from view coordinates plus the Y shifted by getOffsetY. The
                // track stores the shifted Y, which toLocal undoes.
                TouchTrack ts = new TouchTrack(computeKey(evtX, evtY, evtX + 0.0f, getOffsetY() + evtY), pointerId, (evtX + 0.0f), (getOffsetY() + evtY), event.getEventTime(), parentTrack);
                // Only the first edge rect containing the first point is kept, with its pointer
                // recorded in edgeStrokeId. If none matches, edgeRect ends null while edgeStrokeId
                // keeps its previous value.
                if (isEdgeCandidate(ts)) {
                    this.edgeRect = null;
                    for (RectF r : getEdgeRects()) {
                        if (isPointInRectFs(TouchTrack.getPointX(ts.getPoint(0)), TouchTrack.getPointY(ts.getPoint(0)), r)) {
                            this.edgeRect = r;
                            this.edgeStrokeId = ts.pointerId;
                            break;
                        }
                    }
                }
                // Unlike the edge scan, every side rect containing the first point is collected,
                // and the last down to hit one becomes the group stroke.
                if (hasSideRects()) {
                    this.edgeRects.clear();
                    for (RectF r2 : getSideRects()) {
                        if (isPointInRectFs(TouchTrack.getPointX(ts.getPoint(0)), TouchTrack.getPointY(ts.getPoint(0)), r2)) {
                            this.edgeRects.add(r2);
                            this.groupStrokeId = ts.pointerId;
                        }
                    }
                }
                // A down whose long-press key equals the current target counts as a second tap:
                // the target is cleared and the track is unwrapped before toggleTap. Otherwise the
                // new key becomes the target.
                if (this.target != null) {
                    hit = this.target.equals(getLongPressKey(ts));
                } else {
                    hit = false;
                }
                if (hit) {
                    this.target = null;
                    this.secondTap = true;
                    ts = toggleTap(unwrapStroke(ts));
                } else {
                    this.target = getLongPressKey(ts);
                    ts = toggleTap(ts);
                }
                // Drops any earlier timeout or pending EdgeDelayTask, because both share
                // longPressHandler. A fresh 200 ms timeout is posted only when a key was found.
                cancelLongPress();
                if (this.target != null) {
                    this.longPressHandler.postDelayed(this.longPressTask, 200);
                }
                setStroke(ts.pointerId, ts);
                this.activeCount++;
                // cancelRepeat removes both the start task and the tick task, so a new repeating
                // key replaces any repeat already running.
                if (shouldRepeat(ts)) {
                    cancelRepeat();
                    this.repeatStrokeId = ts.pointerId;
                    this.repeatHandler.postDelayed(this.repeatTask, getInitialDelay(ts));
                }
                // When the parent already has two or more children, the new stroke is detached
                // from it. The parent's newest child, or the parent itself if no children remain,
                // is then finished and dispatched, and later downs switch to chained parent
                // lookup.
                if (parentTrack != null && parentTrack.children.size() >= 2) {
                    if (ts.parent != null) {
                        ts.parent.removeChild(ts);
                    }
                    ts.parent = null;
                    if (ts.parent != null) {
                        ts.parent.addChild(ts);
                    }
                    if (parentTrack.hasChildren()) {
                        parentTrack = parentTrack.children.get(parentTrack.children.size() - 1);
                    }
                    finishStroke(parentTrack);
                    this.chained = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // An up or move for an empty slot cancels the whole gesture, and the event is
                // still consumed.
                if (isSlotEmpty(actionPointerId(event))) {
                    return cancelAll();
                }
                touchTrack = getStroke(actionPointerId(event));
                // The release is stored as a type 3 sample with the Y offset applied, before any
                // hook reads the track.
                touchTrack.addPoint(new TouchPoint(3, event.getX(event.getActionIndex()) + 0.0f, event.getY(event.getActionIndex()) + getOffsetY(), event.getEventTime()));
                if (touchTrack.pointerId == this.repeatStrokeId) {
                    cancelRepeat();
                    endRepeat(touchTrack);
                }
                // edgeBlocked is sampled only when the edge stroke lifts, and then holds for later
                // ups in the gesture until reset.
                if (touchTrack.pointerId == this.edgeStrokeId) {
                    this.edgeBlocked = isEdgeBlocked(this.edgeRect, this.swipeDirection, this.edgeTriggered);
                }
                if (!this.longPressed && !this.edgeBlocked) {
                    // A release flagged by isEdgeRelease suppresses dispatch if any stroke is
                    // still active. Once set, suppressed stays true until reset and silences the
                    // remaining ups too.
                    if (isEdgeRelease(touchTrack)) {
                        this.suppressed = anyActive(this.strokes) || this.suppressed;
                    }
                    if (!(this.suppressed || touchTrack.isDoubleTap)) {
                        // Dispatches with handleChildren false, so processStrokes handles only
                        // double-tap roots and merely locks the other strokes.
                        processStrokes(processStroke(touchTrack, getOffsetX(), isFlipped()), false);
                    }
                }
                // The slot is cleared before the last-pointer check. When the count reaches zero,
                // pending repeats stop and finishAll closes the gesture.
                setStroke(touchTrack.pointerId, null);
                this.activeCount--;
                if (this.activeCount == 0) {
                    cancelRepeat();
                    finishAll(touchTrack);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isSlotEmpty(actionPointerId(event))) {
                    return cancelAll();
                }
                int historySize = event.getHistorySize();
                int pointerCount = event.getPointerCount();
                // Adds the historical samples oldest first for every pointer, then the current
                // sample, so each track stays in time order. Pointers with no stroke are skipped.
                for (int h = 0; h < historySize; h++) {
                    for (int i2 = 0; i2 < pointerCount; i2++) {
                        int id = event.getPointerId(i2);
                        TouchTrack ts3 = getStroke(id);
                        if (ts3 != null) {
                            ts3.addPoint(new TouchPoint(1, event.getHistoricalX(i2, h) + 0.0f, event.getHistoricalY(i2, h) + getOffsetY(), event.getHistoricalEventTime(h)));
                        }
                    }
                }
                for (int p = 0; p < pointerCount; p++) {
                    TouchTrack ts2 = getStroke(event.getPointerId(p));
                    if (ts2 != null) {
                        ts2.addPoint(new TouchPoint(1, event.getX(p) + 0.0f, event.getY(p) + getOffsetY(), event.getEventTime()));
                    }
                }
                // Edge tracking runs only while no repeat has fired and the edge stroke is live.
                // Otherwise a repeating stroke is re-snapped at its latest point, converted back
                // to view Y.
                if (this.longPressed || this.edgeRect == null || getStroke(this.edgeStrokeId) == null) {
                    if (!this.repeating || getStroke(this.repeatStrokeId) == null) {
                        return true;
                    }
                    TouchTrack ts4 = getStroke(this.repeatStrokeId);
                    setStroke(this.repeatStrokeId, snapStroke(ts4, TouchTrack.getPointX(ts4.getLastPoint()) - 0.0f, TouchTrack.getPointY(ts4.getLastPoint()) - getOffsetY()));
                    return true;
                }
                TouchTrack ts5 = getStroke(this.edgeStrokeId);
                RectF er = this.edgeRect;
                float evtX2 = TouchTrack.getPointX(ts5.getLastPoint());
                float evtY2 = TouchTrack.getPointY(ts5.getLastPoint());
                // Leaving the edge rect clears the long-press target and stops any repeat.
                this.outsideEdge = !isPointInRectFs(evtX2, evtY2, this.edgeRect);
                if (this.outsideEdge) {
                    // The direction is fixed from the velocity at the first outside sample and is
                    // not updated later in the gesture.
                    if (!hasDirection()) {
                        this.swipeDirection = directionOf(ts5.getVelocityX(), ts5.getVelocityY(), false);
                    }
                    this.target = null;
                    cancelRepeat();
                    // Distance the stroke has travelled past the edge rect in the swipe direction
                    float px;
                    switch (this.swipeDirection) {
                        // For example, with UP, er.top at 100 and a last Y of 80, px is 20.
                        case UP:
                            px = er.top - evtY2;
                            break;
                        case DOWN:
                            px = evtY2 - er.bottom;
                            break;
                        case LEFT:
                            px = er.left - evtX2;
                            break;
                        case RIGHT:
                            px = evtX2 - er.right;
                            break;
                        // TAP or UNDEFINED reports nothing.
                        default:
                            return true;
                    }
                    // A deferred swipe posts a single EdgeDelayTask after 300 ms on
                    // longPressHandler. While edgePending is set, later deferred moves just
                    // return.
                    if (shouldDeferEdge(ts5, er, this.swipeDirection)) {
                        if (!this.edgePending) {
                            this.edgePending = true;
                            this.longPressHandler.postDelayed(new EdgeDelayTask(this, er), 300);
                            return true;
                        }
                        return true;
                    }
                    // An accepted swipe clears edgePending and calls cancelLongPress, which also
                    // drops any pending EdgeDelayTask.
                    onEdgeSwipe(ts5, er, px, this.swipeDirection);
                    this.edgePending = false;
                    cancelLongPress();
                    return true;
                }
                // Back inside the rect, onEdgeEnd is called on every such move.
                onEdgeEnd(er);
                return true;
            case MotionEvent.ACTION_CANCEL:
                return cancelAll();
            default:
                return v.onTouchEvent(event);
        }
    }

    public final int getActivePointer() {
        return this.activePointer;
    }

    // Pointer id at the event's action index.
    private static int actionPointerId(MotionEvent event) {
        return event.getPointerId(event.getActionIndex());
    }

    public final boolean isLongPressed() {
        return this.longPressed;
    }

    public final int getActiveCount() {
        return this.activeCount;
    }

    public final boolean isRepeating() {
        return this.repeating;
    }

    public final boolean hasEdgeRect() {
        return this.edgeRect != null;
    }

    public final boolean hasDirection() {
        return this.swipeDirection != SwipeDirection.UNDEFINED;
    }

    // False when no edge rect was hit on down; otherwise compares rects by coordinates through
    // RectF.equals.
    protected final boolean matchesEdge(RectF r) {
        if (hasEdgeRect()) {
            return r.equals(this.edgeRect);
        }
        return false;
    }

    public final boolean hasEdgeRects() {
        return !this.edgeRects.isEmpty();
    }

    protected final boolean isGroupStroke(TouchTrack ts) {
        return ts.pointerId == this.groupStrokeId;
    }

    // Removes every message on longPressHandler, including a posted EdgeDelayTask, not only the
    // long-press timeout.
    private void cancelLongPress() {
        this.longPressHandler.removeCallbacksAndMessages(null);
    }

    // Removes both RepeatStartTask and RepeatTickTask, since both are posted to repeatHandler.
    protected final void cancelRepeat() {
        this.repeatHandler.removeCallbacksAndMessages(null);
    }

    // Dispatches a list depth-first and calls beginDispatch at each level. A root double-tap
    // stroke has its children taken and processed, with markStroke called first unless it is a
    // long press. Other strokes are prepared and reprocessed only when handleChildren is true.
    // Every visited stroke ends up locked, whether or not it was dispatched.
    private void processStrokes(List<TouchTrack> strokes, boolean handleChildren) {
        beginDispatch();
        for (int i = 0; i < strokes.size(); i++) {
            TouchTrack ts = strokes.get(i);
            if (ts.parent == null && ts.isDoubleTap) {
                if (ts.isLongPress) {
                    processStrokes(ts.takeChildren(), handleChildren);
                } else {
                    markStroke(ts);
                    processStrokes(ts.takeChildren(), handleChildren);
                }
            } else if (handleChildren) {
                prepareStroke(ts);
                processStrokes(processStroke(ts, getOffsetX(), isFlipped()), handleChildren);
            }
            ts.isLocked = true;
        }
    }

    // Stops both timers and empties every slot before onCancelled runs, then resets. It returns
    // true so onTouch can return it and consume the event.
    public final boolean cancelAll() {
        cancelRepeat();
        cancelLongPress();
        for (int i = 0; i < this.strokes.length; i++) {
            this.strokes[i] = null;
        }
        onCancelled();
        reset();
        return true;
    }

    // Removes and cancels the stroke and its descendants, then dispatches the root. A root already
    // marked double-tap has its children dispatched; otherwise the root is marked double-tap and
    // processed whole. Nothing is dispatched when the stroke is its own root, and a null stroke is
    // ignored.
    protected final void finishStroke(TouchTrack ts) {
        if (ts != null) {
            removeStroke(ts);
            cancelStroke(ts);
            TouchTrack root = ts.getRoot();
            if (!root.equals(ts)) {
                if (root.isDoubleTap) {
                    processStrokes(root.takeChildren(), true);
                    return;
                }
                root.isDoubleTap = true;
                processStrokes(processStroke(root, getOffsetX(), isFlipped()), true);
            }
        }
    }

    protected final void cancelStrokes(List<TouchTrack> strokes) {
        for (TouchTrack ts : strokes) {
            cancelStroke(ts);
        }
    }

    // Recursively prepares the stroke and every descendant, taking the children off each one as it
    // goes.
    private void cancelStroke(TouchTrack ts) {
        if (ts != null) {
            prepareStroke(ts);
            cancelStrokes(ts.takeChildren());
        }
    }

    // Inverse of the getOffsetY shift applied to stored Y values: with an offset of 40, a stored
    // 140 gives 100.
    protected final float toLocal(float screenY) {
        return screenY - getOffsetY();
    }

    // Edges are inclusive, so a point on a border counts: (10, 5) lies in the rect from (0, 0) to
    // (10, 10). Returns false for a null or empty array and stops at the first hit.
    public static boolean isPointInRects(int x, int y, Rect... rects) {
        boolean intersects = false;
        if (rects != null) {
            int j = 0;
            while (j < rects.length) {
                Rect r = rects[j];
                if (r.left > x || r.top > y || r.right < x || r.bottom < y) {
                    j++;
                } else {
                    intersects = true;
                    break;
                }
            }
        }
        return intersects;
    }

    // Same inclusive test as isPointInRects, for float rects.
    public static boolean isPointInRectFs(float x, float y, RectF... rects) {
        boolean intersects = false;
        if (rects != null) {
            int j = 0;
            while (j < rects.length) {
                RectF r = rects[j];
                if (r.left > x || r.top > y || r.right < x || r.bottom < y) {
                    j++;
                } else {
                    intersects = true;
                    break;
                }
            }
        }
        return intersects;
    }

    // The larger axis wins and ties go vertical, while flipped inverts the horizontal meaning. For
    // example, dx = -5 and dy = 2 give RIGHT unflipped and LEFT flipped; dx = 3 and dy = -3 give
    // DOWN; zero total motion gives TAP.
    public static SwipeDirection directionOf(float dx, float dy, boolean flipped) {
        if (Math.abs(dx) + Math.abs(dy) == 0.0f) {
            return SwipeDirection.TAP;
        }
        if (Math.abs(dx) > Math.abs(dy)) {
            if (flipped) {
                if (dx < 0.0f) {
                    return SwipeDirection.LEFT;
                }
                return SwipeDirection.RIGHT;
            } else if (dx < 0.0f) {
                return SwipeDirection.RIGHT;
            } else {
                return SwipeDirection.LEFT;
            }
        } else if (dy < 0.0f) {
            return SwipeDirection.DOWN;
        } else {
            return SwipeDirection.UP;
        }
    }

    // Returns the sample farthest from sp1, or last if none lies at a positive distance
    public static TouchPoint closestSample(TouchPoint sp1, TouchPoint last, List<TouchPoint> samples) {
        double max = 0.0d;
        for (TouchPoint sp2 : samples) {
            double distance = MathUtils.pointDistance(sp1, sp2);
            // The strict comparison keeps the earliest of equally distant samples, and an empty
            // list returns last unchanged.
            if (distance > max) {
                max = distance;
                last = sp2;
            }
        }
        return last;
    }
}
