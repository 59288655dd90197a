package com.sylato.fleksy.keyboard;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The keyboard's root view: holds the suggestion bar, the backdrop and the key tile layouts.
 */
public final class KeyboardContainer extends RelativeLayout {

    public KeyboardContainer(Context context) {
        super(context);
    }
}
