/*
 * Decides whether a finished touch track is a tap or a swipe, and turns it into the list of tracks
 * to hand on. setSize must run first: it fills the per-direction tap limits and the scoring
 * thresholds that processStroke reads from the inherited state. processStroke first tries a tap
 * test on the track's angle span. If that fails, it walks the track segment by segment, building a
 * jumpScore penalty, and a score at or over a limit cancels the swipe so collectStrokes splits it
 * into tap tracks. Subclasses supply the hooks for extension, completion, direction matching and
 * the multi-tap timeout, while lastTapTime and wasTapped carry over from one call to the next.
 */
package com.sylato.fleksy.gesture;

import com.sylato.fleksy.api.TouchPoint;
import com.sylato.fleksy.utils.TouchTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class SwipeDetector extends SwipeChecker {
    Object target;
    private final int maxStrokes = 10;
    /**
     * End timestamp of the previous unmarked stroke; the next stroke's start is measured against
     * it. It starts at 0, so the first stroke's gap is its own start time.
     */
    private long lastTapTime = 0;
    /**
     * True after a tap, or after an accepted swipe that isCompleteStroke approves; a stroke counts
     * as multi-touch only when this was set by the stroke before it.
     */
    private boolean wasTapped = false;
    /**
     * Selects the smaller compact limits in setSize.
     */
    private boolean isCompact = false;

    protected abstract boolean canExtend(TouchTrack touchTrack);

    protected abstract boolean isCompleteStroke(TouchTrack touchTrack);

    protected abstract boolean matchesDirection(TouchTrack touchTrack, SwipeDirection swipeDirection);

    protected abstract int getTimeout(TouchTrack touchTrack);

    /**
     * Limit on angle span per direction, scaled by wheelOffset in isWithinThreshold; a direction
     * with no entry always passes.
     */
    private final HashMap<SwipeDirection, Float> directionThresholds = new HashMap<>();
    /**
     * Ten fixed slots, matching the bound in isOutOfRange.
     */
    final TouchTrack[] strokes = new TouchTrack[10];

    /**
     * Only stores the flag and passes size on; no threshold is filled until setSize runs.
     */
    public SwipeDetector(boolean isCompact, float size) {
        super(size);
        this.isCompact = isCompact;
    }

    /**
     * Call this before processStroke. Until directionThresholds is filled, isWithinThreshold passes every
     * direction, so every unmarked stroke is taken as a tap.
     */
    public final void setSize(float width, float height) {
        if (!this.directionThresholds.isEmpty()) {
            this.directionThresholds.clear();
        }
        // Compact mode gives all four directions height/12; otherwise UP gets twice the others.
        // With height 600: compact gives 50 each, normal gives UP 120 and the rest 60.
        if (this.isCompact) {
            this.directionThresholds.put(SwipeDirection.UP, Float.valueOf(height / 12.0f));
            this.directionThresholds.put(SwipeDirection.DOWN, Float.valueOf(height / 12.0f));
            this.directionThresholds.put(SwipeDirection.RIGHT, Float.valueOf(height / 12.0f));
            this.directionThresholds.put(SwipeDirection.LEFT, Float.valueOf(height / 12.0f));
        } else {
            this.directionThresholds.put(SwipeDirection.UP, Float.valueOf(height / 5.0f));
            this.directionThresholds.put(SwipeDirection.DOWN, Float.valueOf(height / 10.0f));
            this.directionThresholds.put(SwipeDirection.RIGHT, Float.valueOf(height / 10.0f));
            this.directionThresholds.put(SwipeDirection.LEFT, Float.valueOf(height / 10.0f));
        }
        // These two bound the sample positions used in direction tracking: only points strictly
        // inside 0..width and 0..height count.
        this.minRatio = width;
        this.maxSwipe = height;
        if (this.isCompact) {
            this.minDeltaRad = width / 8.0f;
            this.maxDeltaRad = height / 8.0f;
            this.minAvgLength = width / 3.0f;
        } else {
            this.minDeltaRad = width / 7.0f;
            this.maxDeltaRad = height / 2.0f;
            this.minAvgLength = (3.0f * width) / 8.0f;
        }
        // Average-segment-length limit, e.g. height 800 gives 20; it is stored as threshold entry
        // 11.
        this.goodSwipe = height / 40.0f;
        if (!this.thresholds.isEmpty()) {
            this.thresholds.clear();
        }
        // processStroke reads these by index: 0 against the zero-change run count, 2 as the
        // good/bad score limit, 4 and 5 as degree-error steps, 6 for the length deviation, 7 as
        // the bad-ending factor, 8 for sumDifferences, 9 as the smallest turn added to deltaSum,
        // 10 as the sharp-turn angle, 11 against average length and 13 as the redemption length.
        this.thresholds.put(thresholdNames[0], Float.valueOf(3.0f));
        this.thresholds.put(thresholdNames[1], Float.valueOf(250.0f));
        this.thresholds.put(thresholdNames[2], Float.valueOf(4.0f));
        this.thresholds.put(thresholdNames[3], Float.valueOf(0.785f));
        this.thresholds.put(thresholdNames[4], Float.valueOf(1.57f));
        this.thresholds.put(thresholdNames[5], Float.valueOf(3.14f));
        this.thresholds.put(thresholdNames[6], Float.valueOf(16.0f));
        this.thresholds.put(thresholdNames[7], Float.valueOf(0.9f));
        this.thresholds.put(thresholdNames[8], Float.valueOf(0.7f));
        this.thresholds.put(thresholdNames[9], Float.valueOf(0.174f));
        this.thresholds.put(thresholdNames[10], Float.valueOf(0.785f));
        this.thresholds.put(thresholdNames[11], Float.valueOf(this.goodSwipe));
        this.thresholds.put(thresholdNames[12], Float.valueOf(this.minAvgLength));
        this.thresholds.put(thresholdNames[13], Float.valueOf(this.maxDeltaRad));
        this.thresholds.put(thresholdNames[14], Float.valueOf(this.minDeltaRad));
    }

    /**
     * Index must be 0 to 9; unlike getStroke it is not range-checked, so other values throw
     * ArrayIndexOutOfBoundsException.
     */
    protected final boolean isSlotEmpty(int index) {
        return this.strokes[index] == null;
    }

    private static boolean isOutOfRange(int index) {
        return index < 0 || index >= 10;
    }

    /**
     * Returns null both for an index outside 0..9 and for an empty slot, so callers cannot tell
     * the two apart.
     */
    public final TouchTrack getStroke(int index) {
        if (isOutOfRange(index)) {
            return null;
        }
        return this.strokes[index];
    }

    /**
     * Writes outside 0..9 are ignored without error.
     */
    protected final void setStroke(int index, TouchTrack stroke) {
        if (!isOutOfRange(index)) {
            this.strokes[index] = stroke;
        }
    }

    protected final void setTarget(Object obj) {
        this.target = obj;
    }

    protected final List<TouchTrack> processStroke(TouchTrack stroke, float wheelOffset, boolean mirroredX) {
        List<TouchTrack> result;
        // isDoubleTap is set on tracks this class has already produced, whether tap tracks from
        // createStroke or accepted swipes. Such tracks skip classification and go straight to
        // collectStrokes.
        if (!stroke.isDoubleTap) {
            SwipeDirection direction = TouchGestureHandler.directionOf(stroke.getVelocityX(), stroke.getVelocityY(), mirroredX);
            // Example: lastTapTime 1000, new start 1150, timeout 200 gives a gap of 150 < 200, so
            // the stroke is multi-touch if wasTapped is also set.
            boolean isMultiTouch = TouchTrack.getPointTime(stroke.getPoint(0)) - this.lastTapTime < ((long) getTimeout(stroke));
            // This is updated before the tap test, so taps and swipes alike become the reference
            // for the next stroke.
            this.lastTapTime = TouchTrack.getPointTime(stroke.getLastPoint());
            stroke.isMultiTouch = isMultiTouch && this.wasTapped;
            if (isAcceptable(stroke, direction, stroke.getAngleSpan(), wheelOffset)) {
                stroke.state = SwipeDirection.TAP;
                this.wasTapped = true;
                result = collectStrokes(stroke, false);
            } else {
                // The scoring fields live in the inherited state and persist between calls, so
                // every one is cleared before a new swipe is scored.
                this.direction = SwipeDirection.UNDEFINED;
                this.lastDirection = SwipeDirection.UNDEFINED;
                this.verticalBlocked = false;
                this.ghosting = false;
                this.finished = false;
                this.tinyEnding = false;
                this.wtfCount = 0;
                this.comboCount = 0;
                this.jumpScore = 0.0f;
                this.deltaSum = 0.0d;
                this.totalError = 0.0d;
                this.meanError = 0.0d;
                this.ratioSum = 0.0d;
                this.stdDeviation = 0.0f;
                this.radiusSum = 0.0d;
                this.history.clear();
                this.log.setLength(0);
                if (this.debug) {
                    this.log.append("\n");
                }
                // A track of two points or fewer is cancelled without scoring.
                boolean tooShort = stroke.points.size() <= 2;
                this.tinyEnding = tooShort;
                if (tooShort) {
                    if (this.debug) {
                        super.log("BAD SWIPE/BAD FLPoints!");
                    }
                } else {
                    // Score the swipe path segment by segment; a higher jumpScore marks a worse swipe.
                    this.strokeTime = stroke.getLastPoint().getTimestamp() - stroke.getPoint(0).getTimestamp();
                    // Walks consecutive sample pairs. During the walk ratioSum, radiusSum and
                    // meanError hold the previous segment's angle, angle difference and length,
                    // copied forward at the end of each pass.
                    for (int i = 0; i < stroke.points.size() - 1; i++) {
                        this.lastSample = stroke.points.get(i);
                        this.currentSample = stroke.points.get(i + 1);
                        float dx = com.sylato.fleksy.utils.MathUtils.subtract(this.currentSample.getPosX(), this.lastSample.getPosX());
                        float dy = com.sylato.fleksy.utils.MathUtils.subtract(this.currentSample.getPosY(), this.lastSample.getPosY());
                        double hypot = com.sylato.fleksy.utils.MathUtils.hypot(dx, dy);
                        // dy is negated before the angle is taken, so vertical sign is flipped
                        // relative to the position values.
                        double angle = com.sylato.fleksy.utils.MathUtils.angle(dx, -dy);
                        double angleDifference = com.sylato.fleksy.utils.MathUtils.angleDifference(angle, this.ratioSum);
                        // Rounding to three decimals makes a tiny change such as 0.0004 count as
                        // no change for the lead-in test.
                        double roundedDelta = Math.round(angleDifference * 1000.0d) / 1000.0d;
                        // While the earlier sample is still in state 0 and the direction has not
                        // changed, segments count as lead-in. Their lengths go into history (if
                        // non-zero) and into the stdDeviation sum, and the next sample is reset to
                        // state 0 so the lead-in continues.
                        boolean earlySample = this.lastSample.getState() == 0 && roundedDelta <= 0.0d;
                        boolean zeroLength = hypot == 0.0d;
                        boolean skipSample;
                        if (earlySample) {
                            if (hypot > 0.0d) {
                                this.history.add(Double.valueOf(hypot));
                            } else if (this.debug) {
                                super.log("EARLY ZERO LENGTH");
                            }
                            this.stdDeviation = (float) (this.stdDeviation + hypot);
                            this.currentSample.resetState(0);
                            skipSample = true;
                        } else {
                            // After the lead-in, zero-length segments are dropped and never reach
                            // history.
                            if (zeroLength) {
                                if (this.debug) {
                                    super.log("LATE ZERO LENGTH");
                                }
                                skipSample = true;
                            } else {
                                skipSample = false;
                            }
                        }
                        if (!skipSample) {
                            this.history.add(Double.valueOf(hypot));
                            int state = this.lastSample.getState();
                            // deltaSum only collects turns above threshold 9 that start from a
                            // sample outside state 0.
                            if (angleDifference > this.thresholds.get(thresholdNames[9]).floatValue() && state != 0 && hypot > 0.0d) {
                                this.deltaSum += angleDifference;
                                if (this.debug) {
                                    super.log("Delta Err: " + this.deltaSum);
                                }
                            }
                            int sampleState = this.lastSample.getState();
                            double previousLength = this.meanError;
                            // The run, sharp-turn and short-segment checks apply only when the
                            // earlier sample is in state 1.
                            if (sampleState == 1) {
                                if (angleDifference == 0.0d) {
                                    this.wtfCount++;
                                    // The equality test fires once per run, when the run reaches
                                    // exactly three zero-change segments. A run of five still adds
                                    // only 0.5, and any non-zero change restarts the count.
                                    if (this.wtfCount == this.thresholds.get(thresholdNames[0]).floatValue()) {
                                        this.jumpScore += 0.5f;
                                        if (this.debug) {
                                            super.log(".:*PERFECT COMBO*:. " + this.jumpScore);
                                        }
                                    }
                                } else {
                                    this.wtfCount = 0;
                                }
                                // The first sharp turn between two segments longer than ghostSpeed
                                // sets finished. A second sharp turn right after clears it and
                                // discards deltaSum, while an ordinary segment after a single
                                // sharp turn costs 1.
                                if (angleDifference >= this.thresholds.get(thresholdNames[10]).floatValue() && hypot > this.ghostSpeed && previousLength > this.ghostSpeed) {
                                    this.finished = !this.finished;
                                    if (this.debug) {
                                        super.log("OVER " + Math.round(Math.toDegrees(this.thresholds.get(thresholdNames[10]).floatValue() * 100.0f) / 100.0d) + " ANGLE");
                                    }
                                    if (!this.finished) {
                                        this.deltaSum = 0.0d;
                                    }
                                } else if (this.finished) {
                                    this.jumpScore += 1.0f;
                                    this.finished = false;
                                    if (this.debug) {
                                        super.log("CRAZY ANGLE " + this.jumpScore);
                                    }
                                }
                                // A segment shorter than ghostSpeed that is not ghostSpeed longer
                                // than the one before is short. The first in a row only sets
                                // ghosting; each further one adds to comboCount.
                                if (hypot - previousLength < this.ghostSpeed && hypot < this.ghostSpeed && hypot > 0.0d) {
                                    if (!this.ghosting) {
                                        this.ghosting = true;
                                    } else {
                                        this.comboCount++;
                                        if (this.debug) {
                                            super.log("SMALL LENGTHS " + this.comboCount);
                                        }
                                    }
                                } else {
                                    this.ghosting = false;
                                }
                            }
                        }
                        // The direction comes from previous minus current position, never
                        // mirrored.
                        SwipeDirection segmentDirection = TouchGestureHandler.directionOf(com.sylato.fleksy.utils.MathUtils.subtract(this.lastSample.getPosX(), this.currentSample.getPosX()), com.sylato.fleksy.utils.MathUtils.subtract(this.lastSample.getPosY(), this.currentSample.getPosY()), false);
                        float posX = this.currentSample.getPosX();
                        float posY = this.currentSample.getPosY();
                        // Points on or beyond the bounds, or with no defined direction, leave the
                        // direction tracking untouched.
                        if (!(posX <= 0.0f || posX >= this.minRatio || posY <= 0.0f || posY >= this.maxSwipe || segmentDirection == SwipeDirection.UNDEFINED)) {
                            if (segmentDirection != this.lastDirection) {
                                this.strokeCount = 0;
                            }
                            // The settled direction changes only after three in-bounds segments in
                            // a row share a new direction; the count restarts whenever a segment's
                            // direction differs from the previous one's. Example: settled RIGHT,
                            // then DOWN, DOWN, DOWN reaches 3 and switches to DOWN.
                            if (segmentDirection != this.direction) {
                                this.strokeCount++;
                                if (this.strokeCount == 3) {
                                    // The first settled direction is free; each later switch costs
                                    // 1 and blocks length redemption.
                                    if (this.direction != SwipeDirection.UNDEFINED) {
                                        this.jumpScore += 1.0f;
                                        this.verticalBlocked = true;
                                        if (this.debug) {
                                            super.log("BAD DIRECTIONS");
                                        }
                                    }
                                    this.direction = segmentDirection;
                                    if (this.debug) {
                                        super.log("DIRECTION: " + this.direction);
                                    }
                                }
                            } else {
                                this.strokeCount = 0;
                            }
                        }
                        if (this.lastSample.getState() == 0) {
                            int startState = this.lastSample.getState();
                            double prevAngle = this.ratioSum;
                            double prevDelta = this.radiusSum;
                            float lastX = this.lastSample.getPosX();
                            float lastY = this.lastSample.getPosY();
                            double prevLength = this.meanError;
                            super.logStroke(startState, prevAngle, prevDelta, lastX, lastY, prevLength, SwipeDirection.UNDEFINED);
                        }
                        if (this.currentSample.getState() != 0) {
                            float currentX = this.currentSample.getPosX();
                            float currentY = this.currentSample.getPosY();
                            super.logStroke(i + 1, angle, angleDifference, currentX, currentY, hypot, segmentDirection);
                        }
                        // Carries this segment's length, angle, direction and angle difference
                        // into the next pass.
                        this.meanError = hypot;
                        this.ratioSum = angle;
                        this.lastDirection = segmentDirection;
                        this.radiusSum = angleDifference;
                    }
                    double degreeError = this.deltaSum;
                    // totalError is the summed length of every entry in history, lead-in lengths
                    // included.
                    this.totalError = com.sylato.fleksy.utils.MathUtils.sum(this.history);
                    // At least three lengths are needed, since the ending check reads the last two
                    // alongside the average.
                    if (this.history.size() > 2) {
                        float deltaV = com.sylato.fleksy.utils.MathUtils.sumDifferences(this.history, this.thresholds.get(thresholdNames[8]).floatValue());
                        double avgLength = com.sylato.fleksy.utils.MathUtils.divideDoubleByInt(this.totalError, this.history.size());
                        double standardDeviation = com.sylato.fleksy.utils.MathUtils.standardDeviation(this.history);
                        double length = this.totalError;
                        // Short-segment runs are charged only if one more sign is present: a high
                        // average length, a degree error above threshold 5, or a total length
                        // below threshold 13.
                        if ((avgLength > this.thresholds.get(thresholdNames[11]).floatValue() || degreeError > this.thresholds.get(thresholdNames[5]).floatValue() || length < this.thresholds.get(thresholdNames[13]).floatValue()) && this.comboCount > 0) {
                            this.jumpScore += this.comboCount;
                            if (this.debug) {
                                super.log("KILLIN ME SMALLS " + this.jumpScore);
                            }
                        }
                        // Example: degreeError 3.5 exceeds 1.57, adding 1. If average length also
                        // beats threshold 11, the excess 3.5 - 3.14 = 0.36 is added too, and the
                        // score is rounded to one decimal.
                        if (degreeError > this.thresholds.get(thresholdNames[4]).floatValue()) {
                            this.jumpScore += 1.0f;
                            if (this.debug) {
                                super.log("ERRORS " + this.jumpScore);
                            }
                            if (degreeError > this.thresholds.get(thresholdNames[5]).floatValue() && avgLength > this.thresholds.get(thresholdNames[11]).floatValue()) {
                                this.jumpScore = (float) ((degreeError - this.thresholds.get(thresholdNames[5]).floatValue()) + this.jumpScore);
                                this.jumpScore = Math.round(this.jumpScore * 10.0f) / 10.0f;
                                if (this.debug) {
                                    super.log("MAX ERRORS " + this.jumpScore);
                                }
                            }
                        }
                        super.countJumps(this.history);
                        // A non-zero lead-in length together with a large degree error adds 1, or
                        // 1 plus the whole lead-in length once the error passes threshold 5.
                        if (this.stdDeviation > 0.0f && degreeError > this.thresholds.get(thresholdNames[4]).floatValue()) {
                            this.jumpScore += 1.0f;
                            if (degreeError > this.thresholds.get(thresholdNames[5]).floatValue()) {
                                this.jumpScore += this.stdDeviation;
                                if (this.debug) {
                                    super.log("PHANTOM LINE! " + this.jumpScore);
                                }
                            } else if (this.debug) {
                                super.log("PHANTOM LINE? " + this.jumpScore);
                            }
                        }
                        int lastIndex = this.history.size() - 1;
                        // Example: average 10 and last two lengths 4 + 4 = 8, which is at most 0.9
                        // × 10 = 9, so 0.5 is added.
                        if (this.history.get(lastIndex).doubleValue() + this.history.get(lastIndex - 1).doubleValue() <= this.thresholds.get(thresholdNames[7]).floatValue() * avgLength) {
                            this.jumpScore += 0.5f;
                            if (this.debug) {
                                super.log("BAD ENDING " + this.jumpScore);
                            }
                        }
                        // Uses the spread of segment lengths computed by MathUtils, not the
                        // stdDeviation field.
                        if (standardDeviation >= this.thresholds.get(thresholdNames[6]).floatValue()) {
                            this.jumpScore += 1.0f;
                            if (this.debug) {
                                super.log("STD " + Math.round(standardDeviation) + " TERRIBLE SWIPE " + this.jumpScore);
                            }
                        }
                        super.checkVerticalSave(stroke.getAngle(), this.totalError);
                        double finalLength = this.totalError;
                        // A long path without a blocked direction change divides the score by how
                        // many times it exceeds threshold 13. With threshold 100, length 250 and
                        // score 5, the score drops to 2.
                        if (finalLength > this.thresholds.get(thresholdNames[13]).floatValue() && !this.verticalBlocked) {
                            this.jumpScore = (float) (this.jumpScore / (finalLength / this.thresholds.get(thresholdNames[13]).floatValue()));
                            if (this.debug) {
                                super.log("GOOD LENGTH REDEMPTION " + this.jumpScore);
                            }
                        }
                        // A score below threshold 2 (4.0) keeps the swipe; anything at or above it
                        // cancels it.
                        if (this.jumpScore < this.thresholds.get(thresholdNames[2]).floatValue()) {
                            this.tinyEnding = false;
                            if (this.debug) {
                                super.log("GOOD SWIPE: " + this.jumpScore);
                            }
                        } else {
                            this.tinyEnding = true;
                            if (this.debug) {
                                super.log("BAD SWIPE: " + this.jumpScore);
                            }
                        }
                        if (this.debug) {
                            super.log("DeltaV: " + deltaV + " Length: " + this.totalError);
                            super.log("N Std Dev: " + standardDeviation + " Avg L: " + avgLength);
                        }
                    } else {
                        // With two or fewer lengths, checkTinyEnding decides from the track's
                        // angle and total length.
                        super.checkTinyEnding(stroke.getAngle(), this.totalError);
                    }
                    if (this.debug) {
                        super.log("Deg Err: " + (Math.round(degreeError * 1000.0d) / 1000.0d));
                        super.log("Time Taken: " + this.strokeTime);
                    }
                }
                // tinyEnding carries the verdict from every scoring path onto the track.
                stroke.isCancelled = this.tinyEnding;
                if (stroke.isCancelled) {
                    // A cancelled swipe becomes tap tracks. It yields two taps only when canExtend
                    // allows it and the angle span exceeds the unscaled direction limit.
                    result = collectStrokes(stroke, canExtend(stroke) && !isWithinThreshold(stroke.getAngleSpan(), direction, 1.0f));
                } else {
                    // An accepted swipe takes the velocity direction and is returned alone;
                    // marking it makes a later pass send it to collectStrokes.
                    stroke.state = direction;
                    this.wasTapped = isCompleteStroke(stroke);
                    stroke.isDoubleTap = true;
                    result = new ArrayList();
                    result.add(stroke);
                }
            }
        } else {
            result = collectStrokes(stroke, false);
        }
        return result;
    }

    /**
     * A stroke passes as a tap if any of three tests holds: its span is within the scaled limit,
     * its direction is UNDEFINED, or the subclass matches it.
     */
    protected final boolean isAcceptable(TouchTrack stroke, SwipeDirection direction, double angleSpan, float wheelOffset) {
        return isWithinThreshold(angleSpan, direction, wheelOffset) || direction == SwipeDirection.UNDEFINED || matchesDirection(stroke, direction);
    }

    /**
     * Directions missing from the map, and every direction before setSize, pass. Example: height
     * 800, normal mode, UP limit 160 × wheelOffset 1.5 = 240, so a span of 200 passes.
     */
    private final boolean isWithinThreshold(double angleSpan, SwipeDirection direction, float wheelOffset) {
        if (!directionThresholds.containsKey(direction)) {
            return true;
        }
        return angleSpan <= ((double) (directionThresholds.get(direction).floatValue() * wheelOffset));
    }

    /**
     * The result lists the tap at the first point, then the optional second tap, then any children
     * when there is no parent.
     */
    private final List<TouchTrack> collectStrokes(TouchTrack touchTrack, boolean isExpanded) {
        List<TouchTrack> result = new ArrayList<>();
        if (touchTrack.parent != null) {
            touchTrack.parent.removeChild(touchTrack);
        }
        TouchTrack parent = touchTrack.parent;
        TouchPoint firstPt = touchTrack.getPoint(0);
        result.add(createStroke(firstPt, touchTrack, parent, isExpanded));
        if (isExpanded) {
            TouchPoint lastPt = touchTrack.getLastPoint();
            // The second tap sits at the sample closestSample picks from the first and last
            // points.
            TouchPoint lowest = TouchGestureHandler.closestSample(firstPt, lastPt, touchTrack.points);
            result.add(createStroke(lowest, touchTrack, parent, isExpanded));
        }
        flattenStrokes(parent, touchTrack, result);
        return result;
    }

    /**
     * isCancelled takes the expansion flag, so taps from a split carry true and a lone tap false.
     * isDoubleTap marks the track so a later pass does not reclassify it.
     */
    private static TouchTrack createStroke(TouchPoint point, TouchTrack source, TouchTrack parent, boolean isCancelled) {
        TouchTrack result = new TouchTrack(source.data, source.pointerId, point.getPosX(), point.getPosY(), point.getTimestamp(), parent);
        result.state = SwipeDirection.TAP;
        result.isDoubleTap = true;
        result.isCancelled = isCancelled;
        result.isLongPress = source.isLongPress;
        return result;
    }

    /**
     * With a parent, the children are moved onto that parent and not returned; without one, they
     * are taken from the source and appended to the output.
     */
    private static void flattenStrokes(TouchTrack parent, TouchTrack source, List<TouchTrack> out) {
        if (parent != null) {
            for (int i = 0; i < source.children.size(); i++) {
                TouchTrack child = source.children.get(i);
                child.parent = parent;
                parent.addChild(child);
            }
            source.children.clear();
            return;
        }
        for (TouchTrack child : source.takeChildren()) {
            out.add(child);
        }
    }
}
