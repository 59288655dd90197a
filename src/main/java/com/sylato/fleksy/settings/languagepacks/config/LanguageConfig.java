package com.sylato.fleksy.settings.languagepacks.config;

import java.util.List;

/**
 * The running keyboard's side of the language settings: the settings screens and the pack
 * downloads reach it through Fleksy.getLanguageConfig() (null while no keyboard runs).
 * A pack that was picked or downloaded again is loaded through the keyboard's language change;
 * words added in the dictionary screen go to the keyboard's dictionary.
 */
public abstract class LanguageConfig {

    public abstract void onLanguageChanged();

    public abstract void onAddedWordsToDictionary(List<String> words);

    /** The current language's pack was downloaded again: load it anew. */
    public void reload() {
        onLanguageChanged();
    }

    /** A language was picked in the settings: switch the keyboard to it. */
    public void apply() {
        onLanguageChanged();
    }

    public void addUserWords(List<String> words) {
        onAddedWordsToDictionary(words);
    }
}
