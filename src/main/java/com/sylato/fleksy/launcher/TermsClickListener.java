/*
 * Click handler that opens the address in the pp string resource with a view intent, started from
 * the launcher activity given at construction.
 */
package com.sylato.fleksy.launcher;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.sylato.fleksy.amazon.keyboard.R;

/**
 * Handles the terms link: opens the privacy-policy address in the browser.
 */
final class TermsClickListener implements View.OnClickListener {

	final FLLauncherActivity launcher;

	TermsClickListener(FLLauncherActivity fLLauncherActivity) {
		launcher = fLLauncherActivity;
	}

	@Override
	public final void onClick(View view) {
		// The address is read through the launcher's resources at each click.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(launcher.getString(R.string.pp)));
		launcher.startActivity(intent);
	}
}
