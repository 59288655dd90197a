/*
 * Public mutable fields for one key: label, coordinates, position and button flag;
 * FleksyAPI.getKeyPointsArrayForKeyboard returns arrays of these.
 */
package com.sylato.fleksy.api;

public class FLKey {

    public float x;
    public float y;
    public int position;
    public String label;
    public boolean isButton;

    public FLKey(String label, float x, float y, int position, boolean isButton) {
        this.x = x;
        this.y = y;
        this.position = position;
        this.label = label;
        this.isButton = isButton;
    }

}
