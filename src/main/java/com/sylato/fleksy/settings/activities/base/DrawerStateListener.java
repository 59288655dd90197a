/*
 * Drawer listener for DrawerSectionActivity that hides the keyboard on every drawer movement and
 * refreshes the options menu when the drawer opens or closes. On Lollipop and later it also tints
 * the status bar. The bar is primary dark when closed, accent dark when open, and a blend of the
 * two while sliding, so the color follows the drawer continuously.
 */
package com.sylato.fleksy.settings.activities.base;

import android.animation.ArgbEvaluator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.utils.DeviceUtils;

final class DrawerStateListener extends ActionBarDrawerToggle {

	final DrawerSectionActivity activity;
	/**
	 * Blends the dark primary color into the dark accent color while the
	 * drawer slides. Used to change the status bar color.
	 */
	private ArgbEvaluator colorEvaluator = new ArgbEvaluator();

	DrawerStateListener(DrawerSectionActivity activity, Activity host,
			DrawerLayout drawerLayout, int openRes, int closeRes) {
		super(host, drawerLayout, R.string.nothing, R.string.nothing);
		this.activity = activity;
	}

	@SuppressLint("NewApi")
	@Override
	public final void onDrawerClosed(View drawerView) {
		super.onDrawerClosed(drawerView);
		// Only the closed transition writes drawerState; opening leaves it unchanged.
		activity.drawerState = 0;
		activity.hideKeyboard();
		activity.invalidateOptionsMenu();

		if (!DeviceUtils.isSdkBelow(Build.VERSION_CODES.LOLLIPOP)) {
			activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.settings_primaryDark));
		}
	}

	@SuppressLint("NewApi")
	@Override
	public final void onDrawerOpened(View drawerView) {
		super.onDrawerOpened(drawerView);
		activity.hideKeyboard();
		activity.invalidateOptionsMenu();

		if (!DeviceUtils.isSdkBelow(Build.VERSION_CODES.LOLLIPOP)) {
			activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.settings_accentDark));
		}
	}

	@SuppressLint("NewApi")
	@Override
	public final void onDrawerSlide(View drawerView, float slideOffset) {
		super.onDrawerSlide(drawerView, slideOffset);
		if (!DeviceUtils.isSdkBelow(Build.VERSION_CODES.LOLLIPOP)) {
			// slideOffset runs from 0 (closed) to 1 (open). At 0.5 each ARGB channel lies halfway
			// between primary dark and accent dark.
			activity.getWindow().setStatusBarColor((int) colorEvaluator.evaluate(slideOffset, activity.getResources().getColor(R.color.settings_primaryDark), activity.getResources().getColor(R.color.settings_accentDark)));
		}

		activity.hideKeyboard();
	}
}
