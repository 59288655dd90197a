/*
 * Holds the state and thresholds used to score a swipe: jump counting, a vertical save that
 * softens the jump score, and detection of a tiny final segment, with debug messages collected in
 * a StringBuilder. Thresholds are looked up in a map under the names in thresholdNames, so the map
 * must be filled before any check runs. The helpers change jumpScore and tinyEnding in place.
 * checkTinyEnding may call checkVerticalSave, so one call can change both fields.
 */
package com.sylato.fleksy.gesture;

import com.sylato.fleksy.api.TouchPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class SwipeChecker {
    /**
     * Positions matter: countJumps uses entry 14 and checkVerticalSave uses entry 13 as map keys.
     */
    static final String[] thresholdNames = new String[]{"Max Combo", "Good Time", "Max WTF", "Min Total Err", "Mid Total Err", "Max Total Err", "Max Standard Deviation", "Avg Ratio", "Ghost Speed", "Min Delta Rad", "Max Delta Rad", "Min Avg Ln", "Max Swipe Ln", "Good Swipe Ln", "Jump Length"};
    boolean ghosting;
    boolean finished;
    boolean verticalBlocked;
    float minRatio;
    float maxSwipe;
    float goodSwipe;
    float minAvgLength;
    float maxDeltaRad;
    float minDeltaRad;
    boolean debug;
    boolean tinyEnding;
    TouchPoint lastSample;
    TouchPoint currentSample;
    int comboCount;
    int wtfCount;
    SwipeDirection lastDirection;
    SwipeDirection direction;
    int strokeCount;
    long strokeTime;
    float jumpScore;
    double totalError;
    double meanError;
    float stdDeviation;
    double deltaSum;
    double ratioSum;
    double radiusSum;
    public final String tag = "SwipeChecker";
    List<Double> history = new ArrayList<>();
    private final float minWtf = 3.0f;
    private final float goodTimeLimit = 250.0f;
    private final float maxCombo = 4.0f;
    private final float angleQuarter = 0.785f;
    private final float angleHalf = 1.57f;
    private final float anglePi = 3.14f;
    private final float maxStdDeviation = 16.0f;
    final float ghostSpeed = 0.9f;
    private final float tinyRatio = 0.7f;
    private final float angleTenDegrees = 0.174f;
    private final float angleSlice = 0.785f;
    /**
     * Must hold entries for every name the checks read. A missing key makes get return null, and
     * the unboxing then throws NullPointerException.
     */
    HashMap<String, Float> thresholds = new HashMap<>();
    StringBuilder log = new StringBuilder();
    final float scale;

    public SwipeChecker(float scale) {
        this.scale = scale;
    }

    /**
     * Adds one to jumpScore for each sample strictly above the jump threshold, accumulating across
     * calls. For example, threshold 10 with samples 4, 12 and 15 adds 2.
     */
    void countJumps(List<Double> samples) {
        for (int i = 0; i < samples.size(); i++) {
            if (samples.get(i).doubleValue() > this.thresholds.get(thresholdNames[14]).floatValue()) {
                this.jumpScore += 1.0f;
                if (this.debug) {
                    log("JUMPER " + this.jumpScore);
                }
            }
        }
    }

    boolean checkVerticalSave(double deltaX, double deltaY) {
        // Both deltaX ranges are open, deltaY must strictly exceed the threshold, and
        // verticalBlocked vetoes the save. On success jumpScore is divided by 1.5, so 3 becomes 2.
        if (((deltaX > 4.3f && deltaX < 5.1f) || (deltaX > 0.8f && deltaX < 2.4f)) && !this.verticalBlocked && deltaY > ((double) this.thresholds.get(thresholdNames[13]).floatValue())) {
            this.jumpScore = (float) (((double) this.jumpScore) / 1.5d);
            if (this.debug) {
                log("VERTICAL SAVE! " + this.jumpScore);
            }
            return true;
        }
        return false;
    }

    void checkTinyEnding(double dx, double dy) {
        if (this.history.size() > 0) {
            float total = 0.0f;
            for (Double d : this.history) {
                total = (float) (((double) total) + d.doubleValue());
            }
            // Flags a tiny ending when the last history value is under a quarter of the sum. For
            // example, 10, 10 and 2 sum to 22, and 2 is less than 5.5. The vertical save, with its
            // jumpScore change, is tried only in that case, and an empty history does nothing.
            if (this.history.get(this.history.size() - 1).doubleValue() < ((double) (0.25f * total)) && !checkVerticalSave(dx, dy)) {
                this.tinyEnding = true;
                if (this.debug) {
                    log("TINY ENDING");
                }
            }
        }
    }

    void logStroke(int pointerId, double deltaX, double deltaY, float radius, float length, double avgLength, SwipeDirection direction) {
        // A negative deltaX is wrapped by adding 6.28 for display only, since the change stays in
        // this local parameter. The output rounds deltaX to two decimals and deltaY and avgLength
        // to three, and is built only when debug is set.
        if (deltaX < 0.0d) {
            deltaX += 6.28d;
        }
        if (this.debug) {
            log(pointerId + " d" + (Math.round(100.0d * deltaX) / 100.0d) + "b [" + (Math.round(1000.0d * deltaY) / 1000.0d) + "] <" + Math.round(radius) + ", " + Math.round(length) + "> l: " + (Math.round(1000.0d * avgLength) / 1000.0d) + " Dir: " + direction);
        }
    }

    void log(String message) {
        this.log.append(message + "\n");
    }
}
