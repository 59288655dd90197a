package com.sylato.fleksy.settings.languagepacks.listeners;

/**
 * Told by LanguagePacksManager when the recorded language packs changed, so the list is built
 * again.
 */
public interface LanguageChangeListener {
    void refreshLanguages();
}
