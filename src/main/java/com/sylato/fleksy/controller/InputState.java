package com.sylato.fleksy.controller;

import com.sylato.fleksy.utils.KeyType;

/**
 * What the drawing code asks about the bottom-row buttons: which one is pressed and which are lit.
 */
public interface InputState {

    KeyType getPressedKey();

    boolean isKeyActive(KeyType keyType);

    boolean isKeyPressedOrActive(KeyType keyType);
}
