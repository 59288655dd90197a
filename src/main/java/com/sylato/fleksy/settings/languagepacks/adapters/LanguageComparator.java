/*
 * Orders language items for LanguagesAdapter.sortItems: available items come before unavailable
 * ones. Among unavailable items, packs with a version come before packs without one, and among
 * versioned packs compatible ones come before incompatible ones. Every remaining tie is settled by
 * String.compareTo on display names, so each group is alphabetical and case-sensitive.
 */
package com.sylato.fleksy.settings.languagepacks.adapters;

import java.util.Comparator;

import com.sylato.fleksy.settings.languagepacks.LanguagePack;
import com.sylato.fleksy.settings.languagepacks.items.LanguageItem;

final class LanguageComparator implements Comparator {

    final LanguagesAdapter adapter;

    private LanguageComparator(LanguagesAdapter languagesAdapter) {
        adapter = languagesAdapter;
    }

    LanguageComparator(LanguagesAdapter languagesAdapter, byte b) {
        this(languagesAdapter);
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // Starting at -1 covers the one case the branches below skip: an available first item
        // against an unavailable second one.
        int i = -1;
        LanguageItem languageItem = (LanguageItem) obj;
        LanguageItem languageItem2 = (LanguageItem) obj2;
        LanguagePack packA = languageItem.pack;
        LanguagePack packB = languageItem2.pack;
        if (!languageItem.available || languageItem2.available) {
            if (!languageItem.available && languageItem2.available) {
                i = 1;
            } else if (!languageItem.available && !languageItem2.available) {
                // Both unavailable: a pack without a version sorts after one with a version.
                if (packA.hasNoVersion() || packB.hasNoVersion()) {
                    if (!packA.hasNoVersion() && packB.hasNoVersion()) {
                        i = -1;
                    } else if (packA.hasNoVersion() && !packB.hasNoVersion()) {
                        i = 1;
                    } else {
                        i = packA.getDisplayName().compareTo(packB.getDisplayName());
                    }
                } else if (!packA.compatible || !packB.compatible) {
                    if (!packA.compatible && packB.compatible) {
                        i = 1;
                    } else if (packA.compatible && !packB.compatible) {
                        i = -1;
                    } else {
                        i = packA.getDisplayName().compareTo(packB.getDisplayName());
                    }
                } else {
                    i = packA.getDisplayName().compareTo(packB.getDisplayName());
                }
            } else {
                i = packA.getDisplayName().compareTo(packB.getDisplayName());
            }
        }
        return i;
    }
}
