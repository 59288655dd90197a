/*
 * Swipe outcomes; directionOf returns TAP when total motion is zero.
 */
package com.sylato.fleksy.gesture;

public enum SwipeDirection {
    UNDEFINED,
    LEFT,
    UP,
    RIGHT,
    DOWN,
    TAP
}
