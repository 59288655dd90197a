/*
 * Gives PagerTabStrip a drawable resource id to show as image tabs.
 */
package com.sylato.fleksy.settings.ui;

public interface IconProvider {
	public int getIconResId();
}
