/*
 * Base for the keyboard's extension panels: a full-size RelativeLayout, tagged with a string
 * resource's text, that listens to its own touches. onTouch records the press point and, on
 * movement, detects a downward swipe that calls onSwipeDown and asks the keyboard to hide the
 * extension. Subclasses route their own and their children's touches through it and check
 * gestureTriggered to skip the tap action after such a swipe.
 */
package com.sylato.fleksy.extensions.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.sylato.fleksy.controller.UIController;
import com.sylato.fleksy.candy.ThemeManager;
import com.sylato.fleksy.gifs.ExtensionPager;
import com.sylato.fleksy.utils.FLVars;
import com.sylato.fleksy.utils.KeyAction;

@SuppressLint("ClickableViewAccessibility")
public abstract class BaseExtensionView extends RelativeLayout implements View.OnTouchListener
{
    protected  float lastX;
    protected  float lastY;
    /**
     * Set by onSwipeDown at most once per gesture and cleared on every ACTION_DOWN.
     */
    boolean          gestureTriggered;
    protected  UIController   keyboard;
    protected  ThemeManager   themes;
    private float          downX;
    private    float          downY;
    protected  ExtensionPager host;

    public BaseExtensionView(final Context context, final int keyId, final UIController uiController, final ExtensionPager extensionPager)
    {
        super(context);
        this.gestureTriggered = false;
        this.keyboard = uiController;
        this.host = extensionPager;
        this.themes = ThemeManager.getInstance(context);
        this.setTag(context.getString(keyId));
        this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Lets children draw outside their own and this view's bounds.
        this.setClipChildren(false);
        this.setClipToPadding(false);
        this.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent)
    {
        switch (motionEvent.getAction())
        {
            default:
                break;
            case MotionEvent.ACTION_DOWN:
                this.downX = motionEvent.getX();
                this.lastX = this.downX;
                this.downY = motionEvent.getY();
                this.lastY = this.downY;
                this.gestureTriggered = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A mostly vertical downward swipe longer than a row hides the extension
                final float abs = Math.abs(motionEvent.getX() - this.downX);
                // With a row size of 100 px, moving 150 px down and 40 px sideways fires. Moving
                // 150 down and 120 sideways does not, and nothing fires after the first firing in
                // a gesture.
                if (!this.gestureTriggered && motionEvent.getY() - this.downY > FLVars.getRowSize() && abs < FLVars.getRowSize()) {
                    this.onSwipeDown(view);
                    this.keyboard.executeAction(KeyAction.HIDE_EXT, -1.0);
                    break;
                }
        }
        // Always consumes the event so the rest of the gesture keeps arriving here.
        return true;
    }

    protected void onSwipeDown(final View view)
    {
        this.gestureTriggered = true;
    }
}
