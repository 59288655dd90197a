/*
 * An ImageButton that swaps its background on press: while pressed it uses the resource set by
 * setPressedBackgroundResourceID (holo_red_light until then), and otherwise a transparent
 * background.
 */
package com.sylato.fleksy.settings.ui;

import android.content.Context;
import android.widget.ImageButton;

public final class PressedBackgroundButton extends ImageButton {
    private int pressedBackgroundResource;

    public PressedBackgroundButton(Context context, int imageResource) {
        super(context);
        this.pressedBackgroundResource = android.R.color.holo_red_light;
    }

    @Override
    protected final void drawableStateChanged() {
        // drawableStateChanged runs on every drawable-state change, so the background follows each
        // press and release.
        if (isPressed()) {
            setBackgroundResource(this.pressedBackgroundResource);
        } else {
            setBackgroundResource(android.R.color.transparent);
        }
        super.drawableStateChanged();
    }

    public final void setPressedBackgroundResourceID(int pressedBackgroundResource) {
        this.pressedBackgroundResource = pressedBackgroundResource;
    }
}
