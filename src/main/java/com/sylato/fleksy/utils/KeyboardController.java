/*
 * Contract between input logic and a keyboard view, covering layout and shift state, key handling,
 * word candidates, and the view's visibility and lifecycle.
 */
package com.sylato.fleksy.utils;

public interface KeyboardController
{
    void setLayoutMode(final int mode);

    void onKeyAction(final KeyAction keyAction);

    void setCandidates(final String[] words, final String[] extras, final KeyAction keyAction, final boolean autoPeck);

    void clearInput();

    void setShifted(final boolean enabled);

    String getLayoutName(boolean complete);

    boolean isActive();

    String getCurrentLayout();

    void refresh();

    void reset();

    void show();

    void hide();
}
