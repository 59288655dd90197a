/*
 * Debug control that steps LanguagePacksManager's resource prefix through a fixed cycle and shows
 * the stored result.
 */
package com.sylato.fleksy.settings.activities;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sylato.fleksy.settings.languagepacks.LanguagePacksManager;

final class ModeCycleClickListener implements View.OnClickListener
{
	final DebugActivity activity;
	final Context context;
	final TextView modeView;

	ModeCycleClickListener(DebugActivity debugActivity, Context context, TextView modeView)
	{
		this.activity = debugActivity;
		this.context = context;
		this.modeView = modeView;
	}

	@Override
	public void onClick(View v)
	{
		String mode = LanguagePacksManager.getInstance(context).getResourcePrefix();
		// The cycle goes R to A to B and back to R. Any other stored value restarts the cycle at
		// R.
		if (mode.equals("R"))
		{
			mode = "A";
		}
		else if (mode.equals("A"))
		{
			mode = "B";
		}
		else
		{
			mode = "R";
		}
		LanguagePacksManager.getInstance(context).setResourcePrefix(mode);
		// The label is read back from the manager rather than from mode, so it shows the prefix
		// actually stored.
		modeView.setText("Mode: " + LanguagePacksManager.getInstance(context).getResourcePrefix());
	}
}
