/*
 * Splits hyphen-separated tags into language and country fragments and builds display labels from
 * them. parseLocale keeps only the language part. getLanguageLabel adds the country code when
 * LanguagePacksManager reports that the language is not unique. The tag "en-FL" is special-cased,
 * as a beta label and as country "US".
 */
package com.sylato.fleksy.utils;

import android.content.Context;

import com.sylato.fleksy.settings.languagepacks.LanguagePacksManager;

import java.util.Locale;

/**
 * Helpers for hyphen-separated language-country tags such as "en-US".
 */
public final class LocaleUtils {

	/**
	 * Only tags with exactly two fragments give a Locale, and it carries the language alone:
	 * "en-US" gives new Locale("en"), while "en" or "zh-Hant-TW" give null.
	 */
	public static Locale parseLocale(String localeTag) {
		Locale l = null;
		if (localeTag != null) {
			String[] langCountry = splitLocaleTag(localeTag);
			if (langCountry != null && langCountry.length == 2)
				l = new Locale(langCountry[0]);
		}
		return l;
	}

	private static String[] splitLocaleTag(String localeTag) {
		return (localeTag == null) ? null : localeTag.split("-");
	}

	public static String getDisplayName(Locale l) {
		String name = null;
		if (l != null) {
			// The name is written in its own language and its first letter is uppercased, so
			// Locale("es") gives "Español".
			name = l.getDisplayName(l);
			if (name.length() > 0)
				name = name.substring(0, 1).toUpperCase() + name.substring(1);
		}
		// A null locale, for example from an unparseable tag, shows as "n/a".
		if (name == null) name = "n/a";
		return name;
	}

	/**
	 * @return a label for the given Locale tag
	 */
	public static String getLanguageLabel(String langTag, Context context) {
		String sumName;
		if(langTag.equals("en-FL"))
			sumName = "Beta (US)";
		else {
			sumName = getDisplayName(LocaleUtils.parseLocale(langTag));
			if(!LanguagePacksManager.getInstance(context).isLanguageUnique(langTag)) {
				// For "en-GB" with another English pack present, the label becomes "English (GB)".
				sumName += " (" + LocaleUtils.getCountryCode(langTag) + ")";
			}
		}
		return sumName;
	}

	/**
	 * @return the country code for the given Locale tag (en-FL is reported as US)
	 */
	public static String getCountryCode(String langTag) {
		String[] fragments = splitLocaleTag(langTag);
		String countryCode = null;
		if(fragments != null && fragments.length == 2) {
			countryCode = fragments[1];
			if(countryCode != null && countryCode.equals("FL") && fragments[0].equals("en"))
				countryCode = "US";
		}
		return countryCode;
	}

	public static String getLanguageCode(String langTag) {
		String[] fragments = splitLocaleTag(langTag);
		String langCode = null;
		if(fragments != null && fragments.length == 2) {
			langCode = fragments[0];
		}
		return langCode;
	}

}
