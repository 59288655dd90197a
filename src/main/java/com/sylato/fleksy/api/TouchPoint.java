package com.sylato.fleksy.api;

/**
 * Coordinates are public and writable. timestamp is set only by the four-argument constructor.
 */
public final class TouchPoint {

    private long timestamp;
    private int state;
    public float posX;
    public float posY;

    /**
     * Creates a TouchPoint with state 0
     * @param posX the x coordinate
     * @param posY the y coordinate
     */
    public TouchPoint(float posX, float posY) {
        // timestamp and state keep their default of 0 here.
        this.posX = posX;
        this.posY = posY;
    }

    /**
     * Creates a TouchPoint with specified state.
     * @param posX the x coordinate
     * @param posY the y coordinate
     */
    public TouchPoint(int state, float posX, float posY, long timestamp) {
        this.state = state;
        this.posX = posX;
        this.posY = posY;
        this.timestamp = timestamp;
    }

    public final float getPosX() {
        return posX;
    }

    public final float getPosY() {
        return posY;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    /**
     * Sets state to 0;
     */
    public final void resetState(int state) {
        this.state = 0;
    }

    public final int getState() {
        return state;
    }

}
