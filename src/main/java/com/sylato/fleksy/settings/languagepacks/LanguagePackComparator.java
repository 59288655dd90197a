/*
 * Orders LanguagePack objects by display name with String.compareTo, which is case-sensitive;
 * LanguagePacksManager sorts its future placeholders and adjacent-language list with it.
 */
package com.sylato.fleksy.settings.languagepacks;

import java.util.Comparator;

final class LanguagePackComparator implements Comparator {
    final LanguagePacksManager manager;

    private LanguagePackComparator(LanguagePacksManager manager) {
        this.manager = manager;
    }

    /**
     * Package-level entry used by LanguagePacksManager; it delegates to the private constructor.
     */
    LanguagePackComparator(LanguagePacksManager lanpackman, byte b) {
        this(lanpackman);
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        LanguagePack packA = (LanguagePack) lhs; 
        LanguagePack packB = (LanguagePack) rhs;           
        return packA.getDisplayName().compareTo(packB.getDisplayName());
    }
}
