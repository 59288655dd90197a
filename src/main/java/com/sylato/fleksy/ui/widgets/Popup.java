/*
 * Holds a content view that is shown as a separate application-panel window through the
 * WindowManager, placed from the top-left with a transparent pixel format. KeyView.showPopup sets
 * the position and window token, adds the view and marks it attached. detach removes the view only
 * when it is attached and non-null, then clears the mark.
 */
package com.sylato.fleksy.ui.widgets;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public final class Popup {
    public View contentView;
    private final String tag = "FLPopup";
    public boolean attached;
    WindowManager windowManager;

    public WindowManager.LayoutParams layoutParams;

    public Popup(Context context) {
        this.windowManager = (WindowManager) context.getSystemService("window");
        this.layoutParams = new WindowManager.LayoutParams();
        this.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        this.layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        this.layoutParams.format = PixelFormat.TRANSPARENT;
        this.layoutParams.softInputMode = 0;
        this.layoutParams.flags &= ~0x68218;
    }

    /**
     * Only makes the view invisible; the window stays attached until detach.
     */
    public final void hide() {
        this.contentView.setVisibility(View.INVISIBLE);
    }

    public final void detach() {
        if (this.attached && this.contentView != null) {
            this.windowManager.removeView(this.contentView);
            this.attached = false;
        }
    }
}
