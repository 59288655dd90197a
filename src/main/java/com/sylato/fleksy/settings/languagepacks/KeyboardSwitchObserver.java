/*
 * Watches whatever content it is registered on and, on each change it did not cause itself, checks
 * the keyboard's input-method state through DeviceUtils. The first time the keyboard is enabled
 * but not the default, it brings FLLauncherActivity to the front and logs an added event. The
 * first time it is the default, it logs a switched event. Each branch runs at most once per
 * observer instance.
 */
package com.sylato.fleksy.settings.languagepacks;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.launcher.FLLauncherActivity;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;

/**
 * Observer that reacts when Fleksy is enabled or becomes the default input method.
 */
public final class KeyboardSwitchObserver extends ContentObserver {

	private Context context;
	/**
	 * Once-only guards that are never reset, so each event is reported at most once by this
	 * instance.
	 */
	private boolean fleksyAddedHandled = false, fleksySwitchHandled = false;

	public KeyboardSwitchObserver(Handler handler, Context context) {
		super(handler);
		this.context = context;
	}

	@Override
	public final boolean deliverSelfNotifications() {
		return super.deliverSelfNotifications();
	}

	@Override
	public final void onChange(boolean selfChange) {
		super.onChange(selfChange);
		if(DeviceUtils.isInputMethodEnabled(this.context) && !selfChange && !DeviceUtils.isDefaultInputMethod(this.context) && !this.fleksyAddedHandled) {
	    	Intent i = new Intent(this.context, FLLauncherActivity.class);
	    	// REORDER_TO_FRONT with CLEAR_TOP reuses an existing launcher activity rather than
	    	// stacking another copy.
	    	i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	this.context.startActivity(i);
	    	AnalyticsTracker.getInstance(this.context).trackEvent(R.string.analytics_event_added_fleksy);
	    	this.fleksyAddedHandled = true;
	    } else if(!selfChange && DeviceUtils.isDefaultInputMethod(this.context) && !this.fleksySwitchHandled) {
	    	AnalyticsTracker.getInstance(this.context).trackEvent(R.string.analytics_event_switched_to_fleksy);
	    	this.fleksySwitchHandled = true;
	    }
	}
}
