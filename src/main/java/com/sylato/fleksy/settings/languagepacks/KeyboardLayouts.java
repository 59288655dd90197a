package com.sylato.fleksy.settings.languagepacks;

import java.util.ArrayList;
import java.util.List;

public final class KeyboardLayouts {
    final LanguagePack owner;
    public List<String> names;
    public String suffix;
    /** The pack's first layout, used while no layout was chosen for the language. */
    public String defaultLayout;

    /**
     * names stays empty and suffix and defaultLayout stay "" until LanguagePack.loadKeyboardNames
     * fills them.
     */
    public KeyboardLayouts(LanguagePack owner) {
        this.owner = owner;
        this.names = new ArrayList<>();
        this.suffix = "";
        this.defaultLayout = "";
    }
}
