/*
 * Caches one badge row's child views. BadgesStatsAdapter fills it once at inflation, stores it as
 * the row's tag and reads it back on every rebind and row click.
 */
package com.sylato.fleksy.settings.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

final class BadgeViewHolder
{
	ImageView iconView;
	TextView nameView;
	ImageView shareView;
	SeekBar progressBar;
	TextView detailsView;
	View badgeExtras;
	final BadgesStatsAdapter adapter;

	BadgeViewHolder(BadgesStatsAdapter adapter)
	{
		this.adapter = adapter;
	}
}
