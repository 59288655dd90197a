/*
 * Returning true from onTouch consumes every touch event, so the view it is attached to never
 * reacts to the user.
 */
package com.sylato.fleksy.settings.activities;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener implements View.OnTouchListener
{
	final BadgesStatsAdapter adapter;

	ConsumeTouchListener(BadgesStatsAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		return true;
	}
}
