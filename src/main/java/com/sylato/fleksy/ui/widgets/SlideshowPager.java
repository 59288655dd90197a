/*
 * A ViewPager that does not clip children or padding and shows no overscroll effect. For a
 * positive duration it swaps its internal scroller by reflection for a FixedDurationScroller, so
 * each page change takes that duration (600 ms by default). Touch handling is off by default.
 * While overrideTouches is true, both touch callbacks return false, so swipes neither move pages
 * nor get taken from children, and pages change only through code.
 */
package com.sylato.fleksy.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

@SuppressLint("ClickableViewAccessibility")
public class SlideshowPager extends ViewPager {
    private final String tag = "SlideshowView";
    private boolean overrideTouches = true;

    private SlideshowPager(Context context, int dur, boolean disableTouches) {
        super(context);
        this.overrideTouches = true;
        setClipChildren(false);
        setClipToPadding(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // A zero or negative duration keeps ViewPager's own scroller.
        if (dur > 0) {
            // Swap in a scroller with a fixed scroll duration.
            try {
                // Reads ViewPager's private mScroller and static sInterpolator fields. If either
                // field is missing or inaccessible, the exception is swallowed and the default
                // scroller stays.
                Field scroller = ViewPager.class.getDeclaredField("mScroller");
                scroller.setAccessible(true);
                Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
                interpolator.setAccessible(true);
                scroller.set(this, new FixedDurationScroller(this, context, (Interpolator) interpolator.get(null), dur));
            } catch (NoSuchFieldException e) {
            } catch (IllegalArgumentException e2) {
            } catch (IllegalAccessException e3) {
            }
        }
    }

    public SlideshowPager(Context context) {
        this(context, 600);
    }

    public SlideshowPager(Context context, int dur) {
        this(context, dur, true);
    }

    public void setOverrideTouches(boolean b) {
        this.overrideTouches = b;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.overrideTouches) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.overrideTouches) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
