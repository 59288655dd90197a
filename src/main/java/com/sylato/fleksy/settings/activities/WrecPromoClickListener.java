/*
 * Debug button that inverts the static FLVars.WREC flag, calls TrialManager.getInstance and
 * rewrites the WREC promo label.
 */
package com.sylato.fleksy.settings.activities;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sylato.fleksy.utils.FLVars;
import com.sylato.fleksy.utils.TrialManager;

final class WrecPromoClickListener implements View.OnClickListener
{
	final DebugActivity activity;
	final TextView wrecView;
	final Context context;

	WrecPromoClickListener(DebugActivity activity,TextView wrecView,Context context)
	{
		this.activity = activity;
		this.wrecView = wrecView;
		this.context = context;
	}

	@Override
	public void onClick(View v)
	{
		// The flag is toggled in memory only; nothing here stores it.
		FLVars.WREC = !FLVars.WREC;
		TrialManager.getInstance(this.context);
		this.wrecView.setText("WREC Promo: " + false);
	}
}
