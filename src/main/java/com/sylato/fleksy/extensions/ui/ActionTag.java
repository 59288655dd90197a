/*
 * Tag object for one format button: the background drawable whose pressed state the touch handler
 * toggles, and the action string that selects what release does. isMoveAction matches the
 * cursor-drag action exactly.
 */
package com.sylato.fleksy.extensions.ui;

import com.sylato.fleksy.drawing.RoundKeyDrawable;

final class ActionTag
{
    final FormatExtensionView owner;
    RoundKeyDrawable background;
    String           action;

    public ActionTag(final FormatExtensionView owner,final RoundKeyDrawable drawable, final String action)
    {
        this.owner = owner;
        this.background = drawable;
        this.action = action;
    }

    public final boolean isMoveAction()
    {
        return this.action.equals("com.sylato.fleksy.extensions.format.action.move");
    }
}
