package com.sylato.fleksy.api;

/**
 * A text shortcut: the typed key and the text it expands to.
 */
public final class Shortcut {

    private final String key;
    private final String value;

    public Shortcut(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }
}
