/*
 * Names each bundled font and the asset file base name that FontManager loads it from.
 */
package com.sylato.fleksy.candy;

public enum FontType {
    FLEKSY("HelveticaNeue"),
    ANDROID("Roboto-Light"),
    ICONS_KEYBOARD("flicon"),
    ICONS_SETTINGS("fliconsettings");


    final String fontName;

    FontType(String fontName) {
        this.fontName = fontName;
    }
}
