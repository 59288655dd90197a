package com.sylato.fleksy.settings.languagepacks;

import java.util.ArrayList;
import java.util.List;

public final class KeyboardLayouts {
    final LanguagePack owner;
    public List<String> names;
    public String suffix;

    /**
     * names stays empty and suffix stays "" until LanguagePack.loadKeyboardNames fills them.
     */
    public KeyboardLayouts(LanguagePack owner) {
        this.owner = owner;
        this.names = new ArrayList<>();
        this.suffix = "";
    }
}
