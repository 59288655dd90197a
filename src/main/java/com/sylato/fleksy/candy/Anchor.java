package com.sylato.fleksy.candy;

/**
 * The edge a touch area of the gesture listener lies along.
 */
public enum Anchor {
    TOP, LEFT, RIGHT
}
