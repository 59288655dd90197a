/*
 * Loads the app's four typefaces from the fonts asset folder once, in a lazily created singleton,
 * and serves them by FontType. It also returns the icon typeface for any label listed in the icon
 * string array. It keeps the application context, so the singleton does not hold a view's context.
 */
package com.sylato.fleksy.candy;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;

import java.util.HashMap;

public class FontManager {

	private final String fontDir = "fonts/";
	private final String fontExt = ".ttf";
	private static FontManager instance;
	private Context context;
	/**
	 * Static, yet filled in the constructor, which runs once because getInstance creates only one
	 * instance.
	 */
	private static HashMap<FontType, Typeface> typefaces;
	private final String[] iconNames;

	private FontManager(Context context) {
		this.context = context.getApplicationContext();
		AssetManager assets = this.context.getResources().getAssets();
		typefaces = new HashMap();
		// Each asset path is the folder, the enum's fontName and .ttf, so the file names must
		// match FontType exactly.
		typefaces.put(FontType.FLEKSY, Typeface.createFromAsset(assets, fontDir + FontType.FLEKSY.fontName + fontExt));
		typefaces.put(FontType.ANDROID, Typeface.createFromAsset(assets, fontDir + FontType.ANDROID.fontName + fontExt));
		typefaces.put(FontType.ICONS_KEYBOARD, Typeface.createFromAsset(assets, fontDir + FontType.ICONS_KEYBOARD.fontName + fontExt));
		typefaces.put(FontType.ICONS_SETTINGS, Typeface.createFromAsset(assets, fontDir + FontType.ICONS_SETTINGS.fontName + fontExt));
		iconNames = this.context.getResources().getStringArray(R.array.flicon_strings);
	}

	public static FontManager getInstance(Context context) {
		// Creation is locked on the class so that two threads cannot both build the instance and
		// load the fonts twice.
		synchronized (FontManager.class) {
			if (instance == null) {
				instance = new FontManager(context);
			}
		}
		return instance;
	}

	/**
	 * Matches the enum's fontName without regard to case and returns defaultValue when none match.
	 * For example, "FLICON" gives ICONS_KEYBOARD.
	 */
	public static FontType fromName(String fontName, FontType defaultValue) {
		FontType[] possibleFonts = FontType.values();
		for (FontType font : possibleFonts) {
			if (font.fontName.equalsIgnoreCase(fontName)) {
				defaultValue = font;
				break;
			}
		}
		return defaultValue;
	}

	public final Typeface getTypeface(FontType fontName) {
		Typeface font = typefaces.get(fontName);
		// A missing typeface is reported to analytics, but null is still returned to the caller.
		if (font == null) {
			AnalyticsTracker.init(context);
			AnalyticsTracker.logException(new Exception(fontName + " Font returned was null!"));
		}
		return font;
	}

	public final Typeface getTypefaceFor(String labelText, FontType fontType) {
		// Labels that match an icon string always use the keyboard icon font, whatever type was
		// asked for.
		for (String icon : iconNames) {
			if (icon.equals(labelText)) {
				return typefaces.get(FontType.ICONS_KEYBOARD);
			}
		}
		return getTypeface(fontType);
	}
}
