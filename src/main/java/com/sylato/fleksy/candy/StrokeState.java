package com.sylato.fleksy.candy;

import com.sylato.fleksy.utils.KeyAction;
import com.sylato.fleksy.utils.KeyType;

/**
 * What one stroke started on and what it does: the button under it and the action it maps to.
 */
public final class StrokeState {
    public KeyType type = KeyType.UNDEFINED;
    public KeyAction action = KeyAction.UNDEFINED;
}
