/*
 * Handles the Not now button: a press highlights it, a cancel restores it, and a release restores
 * it and closes the launcher. On the first release while the ranLauncher preference is unset it
 * also marks the launcher as run, opens the tutorial or the main settings screen, and records an
 * analytics event; releases after that only finish.
 */
package com.sylato.fleksy.launcher;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.settings.activities.MainActivity;
import com.sylato.fleksy.tutorial.activities.TutorActivity;
import com.sylato.fleksy.utils.achievements.Achievement;
import com.sylato.fleksy.utils.achievements.AchievementNotifier;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;
import com.sylato.fleksy.utils.notifications.NotificationIntents;

final class NotNowTouchListener implements View.OnTouchListener{

	final FLLauncherActivity launcher;
	
	NotNowTouchListener(FLLauncherActivity fLLauncherActivity)
	{
		launcher = fLLauncherActivity;
	}
	
	@Override
	public final boolean onTouch(View view, MotionEvent motionevent)
	{
		switch(motionevent.getActionMasked())
		{
		default:
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_DOWN:
			launcher.notNowButton.highlight();
			break;
		case MotionEvent.ACTION_UP:
			launcher.notNowButton.resetColor();
			
			// The preference is committed before the next screen starts, so later launches skip
			// this block and only close the launcher.
			if (!PreferenceManager.getDefaultSharedPreferences(launcher.context).getBoolean(FLLauncherActivity.ranLauncherKey, false)) {
				PreferenceManager.getDefaultSharedPreferences(launcher.context).edit().putBoolean(FLLauncherActivity.ranLauncherKey, true).commit();
				
				//if the tutorial hasn't been shown and the expert achievement isn't unlocked, show the tutorial
				if (!launcher.prefs.getBoolean(launcher.getString(R.string.showedTutorial_key), false) 
						    && !AchievementNotifier.isUnlocked(launcher.context, Achievement.FLEKSY_EXPERT)) {
					//start tutorial view
                	Intent intent = NotificationIntents.createIntent(launcher.context, TutorActivity.class);
                	launcher.startActivity(intent);
				} else {
					//otherwise go to mainActivity
					Intent intent = new Intent(launcher.context,MainActivity.class);
					launcher.startActivity(intent);
				}

				AnalyticsTracker.getInstance(launcher.context).trackEvent(R.string.analytics_event_sign_in, R.string.analytics_event_prop_action, R.string.analytics_event_prop_label_not_now);
			}
	        
	        // Finishes on every release, first run or not, using the slide chosen in
	        // FLLauncherActivity.finish.
	        launcher.finish();
			
			break;
		// Last case, so it needs no break.
		case MotionEvent.ACTION_CANCEL:
			launcher.notNowButton.resetColor();
		}
		// Consuming DOWN keeps the UP and CANCEL events coming to this listener.
		return true;
	}
}
