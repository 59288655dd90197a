/*
 * Shares static values across the app. Keyboard measures are recomputed from the system display
 * metrics on every call, so they follow rotation. The keyboard height is the base, a row is a
 * quarter of it, and the bar, font and pop sizes all scale from the row. Each emoji category
 * method builds a new array on every call.
 */
package com.sylato.fleksy.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide values: the keyboard's sizes, taken from the screen each time they are asked for, the
 * built-in emoji sets and the language lists.
 */
public final class FLVars {

    /**
     * Shows the world record badge; toggled from the debug screen.
     */
    public static boolean WREC = false;

    /**
     * Stat key of the keyboard size in use, counted with every engine event.
     */
    public static String currentSize = "normal";

    public static String[] outOFbetaLanguages = new String[0];
    public static String[] futureLanguages = new String[0];
    public static String[] availableOnCloud = new String[0];

    /**
     * Lower-case manufacturers whose devices come licensed. None are known here.
     */
    public static String[] partnerDevices = new String[0];

    /**
     * System resources describe the whole display, not this app's window or its resource
     * overrides.
     */
    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /**
     * Orientation is read from the system configuration, which matches the display metrics used
     * for the sizes.
     */
    private static boolean isLandscape() {
        return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The keyboard's height: 40% of the display height in portrait, half of it in landscape.
     */
    public static int getKeyboardSize() {
        // A 1920 px tall portrait display gives 768; a 1080 px tall landscape display gives 540.
        return Math.round(metrics().heightPixels * (isLandscape() ? 0.5f : 0.4f));
    }

    /**
     * One row of keys: the keyboard holds four.
     */
    public static int getRowSize() {
        // Integer division: 768 / 4 gives 192.
        return getKeyboardSize() / 4;
    }

    /**
     * The suggestion bar's height above the keys.
     */
    public static int getCandyPadding() {
        // 80% of a row, rounded: 192 gives 154.
        return Math.round(getRowSize() * 0.8f);
    }

    public static int getCandybarSize(boolean withPadding) {
        // With padding this returns the shorter 0.8-row height; without it returns a full row.
        return withPadding ? getCandyPadding() : getRowSize();
    }

    /**
     * Each of these bars is one row high.
     */
    public static int getExtensionbarSize() {
        return getRowSize();
    }

    public static int getEmojibarSize() {
        return getRowSize();
    }

    /**
     * The key label size; a key tile is KeyView.scaleLarge of it, about one row high.
     */
    public static int getMaxFontSize() {
        // A 192 px row gives 192 / 2.56 = 75.
        return Math.round(getRowSize() / 2.56f);
    }

    public static int getMidFontSize() {
        // Three quarters of the max: 75 gives 56.
        return Math.round(getMaxFontSize() * 0.75f);
    }

    public static int getMinFontSize() {
        // 55% of the max: 75 gives 41.
        return Math.round(getMaxFontSize() * 0.55f);
    }

    /**
     * The gap between keys.
     */
    public static int getCrackSize() {
        // Density rounded, never below 1 px: 0.75 gives 1 and 2.625 gives 3.
        return Math.max(1, Math.round(metrics().density));
    }

    /**
     * A quarter of a row: 48 for a 192 px row.
     */
    public static int getMinPopSize() {
        return getRowSize() / 4;
    }

    /**
     * Half a row: 96 for a 192 px row.
     */
    public static int getMaxPopSize() {
        return getRowSize() / 2;
    }

    /**
     * The tail of the store's public key. No key is held here.
     */
    public static String getLastPartOfPublicKey(Context context) {
        return "";
    }

    /**
     * Returned as one concatenated string. Most emoji here take two or more chars (surrogate
     * pairs, some followed by U+FE0F), so splitting it needs code points, not chars.
     */
    public static String getDefaultEmoji() {
        return "\uD83D\uDE00\uD83D\uDE02\uD83D\uDE0D\uD83D\uDE09\uD83D\uDE0E\uD83D\uDE22\uD83D\uDE21\uD83D\uDC4D\uD83D\uDC4F\u2764\uFE0F\uD83C\uDF89\uD83D\uDD25";
    }

    /**
     * Emoji that older systems cannot draw. None are left out.
     */
    public static List<String> getBlackListEmojis() {
        // A new list on each call, so a caller that adds to it does not affect other callers.
        return new ArrayList<String>();
    }

    /**
     * One emoji per entry, written as escape sequences; a fresh array is built on each call, so
     * callers may change it.
     */
    public static String[] createFaceEmojiCategory() {
        return new String[]{
                "\uD83D\uDE00", "\uD83D\uDE01", "\uD83D\uDE02", "\uD83D\uDE03", "\uD83D\uDE04", "\uD83D\uDE05", "\uD83D\uDE06",
                "\uD83D\uDE07", "\uD83D\uDE08", "\uD83D\uDE09", "\uD83D\uDE0A", "\uD83D\uDE0B", "\uD83D\uDE0C", "\uD83D\uDE0D",
                "\uD83D\uDE0E", "\uD83D\uDE0F", "\uD83D\uDE10", "\uD83D\uDE12", "\uD83D\uDE13", "\uD83D\uDE14", "\uD83D\uDE16",
                "\uD83D\uDE18", "\uD83D\uDE1A", "\uD83D\uDE1C", "\uD83D\uDE1D", "\uD83D\uDE1E", "\uD83D\uDE20", "\uD83D\uDE21",
                "\uD83D\uDE22", "\uD83D\uDE23", "\uD83D\uDE24", "\uD83D\uDE25", "\uD83D\uDE28", "\uD83D\uDE29", "\uD83D\uDE2A",
                "\uD83D\uDE2B", "\uD83D\uDE2D", "\uD83D\uDE30", "\uD83D\uDE31", "\uD83D\uDE32", "\uD83D\uDE33", "\uD83D\uDE35",
                "\uD83D\uDE37"
        };
    }

    /**
     * Same form as the face set: one emoji per entry, new array per call.
     */
    public static String[] createCrownEmojiCategory() {
        return new String[]{
                "\uD83D\uDC51", "\uD83D\uDC52", "\uD83C\uDFA9", "\uD83C\uDF93", "\uD83D\uDC53", "\uD83D\uDC54", "\uD83D\uDC55",
                "\uD83D\uDC56", "\uD83D\uDC57", "\uD83D\uDC58", "\uD83D\uDC59", "\uD83D\uDC5A", "\uD83D\uDC5B", "\uD83D\uDC5C",
                "\uD83D\uDC5D", "\uD83D\uDC5E", "\uD83D\uDC5F", "\uD83D\uDC60", "\uD83D\uDC61", "\uD83D\uDC62", "\uD83D\uDC84",
                "\uD83D\uDC8D", "\uD83D\uDC8E", "\uD83D\uDC4D", "\uD83D\uDC4E", "\uD83D\uDC4C", "\uD83D\uDC4A", "\u270C\uFE0F",
                "\uD83D\uDC4B", "\uD83D\uDC4F", "\uD83D\uDE4F", "\uD83D\uDCAA", "\uD83D\uDC76", "\uD83D\uDC66", "\uD83D\uDC67",
                "\uD83D\uDC68", "\uD83D\uDC69", "\uD83D\uDC74", "\uD83D\uDC75", "\uD83D\uDC6E", "\uD83D\uDC77", "\uD83D\uDC78"
        };
    }

    /**
     * One emoji per entry; the entries with U+FE0F keep that selector as part of the string.
     */
    public static String[] createFlowerEmojiCategory() {
        return new String[]{
                "\uD83C\uDF38", "\uD83C\uDF37", "\uD83C\uDF39", "\uD83C\uDF3A", "\uD83C\uDF3B", "\uD83C\uDF3C", "\uD83C\uDF31",
                "\uD83C\uDF32", "\uD83C\uDF33", "\uD83C\uDF34", "\uD83C\uDF35", "\uD83C\uDF3E", "\uD83C\uDF3F", "\uD83C\uDF40",
                "\uD83C\uDF41", "\uD83C\uDF42", "\uD83C\uDF43", "\uD83C\uDF44", "\uD83D\uDC36", "\uD83D\uDC31", "\uD83D\uDC2D",
                "\uD83D\uDC39", "\uD83D\uDC30", "\uD83D\uDC3B", "\uD83D\uDC3C", "\uD83D\uDC28", "\uD83D\uDC2F", "\uD83E\uDD81",
                "\uD83D\uDC2E", "\uD83D\uDC37", "\uD83D\uDC38", "\uD83D\uDC35", "\uD83D\uDC14", "\uD83D\uDC27", "\uD83D\uDC26",
                "\uD83D\uDC1D", "\uD83D\uDC1E", "\uD83D\uDC22", "\uD83D\uDC0D", "\uD83D\uDC19", "\uD83D\uDC20", "\uD83D\uDC33",
                "\u2600\uFE0F", "\uD83C\uDF19", "\u2B50", "\u2601\uFE0F", "\u26A1", "\u2744\uFE0F", "\uD83C\uDF08"
        };
    }

    /**
     * Same form: one emoji per entry, new array per call.
     */
    public static String[] createCarEmojiCategory() {
        return new String[]{
                "\uD83D\uDE97", "\uD83D\uDE95", "\uD83D\uDE99", "\uD83D\uDE8C", "\uD83D\uDE8E", "\uD83D\uDE93", "\uD83D\uDE91",
                "\uD83D\uDE92", "\uD83D\uDE9A", "\uD83D\uDE9B", "\uD83D\uDE9C", "\uD83D\uDEB2", "\uD83D\uDEA8", "\uD83D\uDE94",
                "\uD83D\uDE8D", "\uD83D\uDE98", "\uD83D\uDE96", "\uD83D\uDEA1", "\uD83D\uDEA0", "\uD83D\uDE9F", "\uD83D\uDE83",
                "\uD83D\uDE8B", "\uD83D\uDE9D", "\uD83D\uDE84", "\uD83D\uDE85", "\uD83D\uDE88", "\uD83D\uDE82", "\u2708\uFE0F",
                "\uD83D\uDE80", "\uD83D\uDEA2", "\u26F5", "\uD83D\uDEA4", "\u2693", "\u26FD", "\uD83D\uDEA7", "\uD83D\uDEA6",
                "\uD83D\uDEA5", "\uD83C\uDFE0", "\uD83C\uDFE2", "\uD83C\uDFE5", "\uD83C\uDFEB", "\uD83C\uDFF0", "\uD83D\uDDFD"
        };
    }

    /**
     * Several entries pair a base symbol with U+FE0F, so an entry can be two chars long even
     * without a surrogate pair.
     */
    public static String[] createTriangleEmojiCategory() {
        return new String[]{
                "\uD83D\uDD3A", "\uD83D\uDD3B", "\uD83D\uDD37", "\uD83D\uDD36", "\uD83D\uDD35", "\uD83D\uDD34", "\u26AA",
                "\u26AB", "\u2B1C", "\u2B1B", "\u25B6\uFE0F", "\u25C0\uFE0F", "\u2B06\uFE0F", "\u2B07\uFE0F", "\u27A1\uFE0F",
                "\u2B05\uFE0F", "\u2194\uFE0F", "\u2195\uFE0F", "\uD83D\uDD04", "\u2714\uFE0F", "\u2716\uFE0F", "\u274C",
                "\u2795", "\u2796", "\u2797", "\u2753", "\u2757", "\u203C\uFE0F", "\u2049\uFE0F", "\u2665\uFE0F", "\u2666\uFE0F",
                "\u2663\uFE0F", "\u2660\uFE0F", "\u2122\uFE0F", "\u00A9\uFE0F", "\u00AE\uFE0F", "\uD83D\uDD1D", "\uD83C\uDD97",
                "\uD83C\uDD95", "\uD83C\uDD92", "\uD83D\uDCAF", "\uD83D\uDD1E", "\u267B\uFE0F"
        };
    }

    /**
     * Last built-in set, in the same form as the others.
     */
    public static String[] createSmileyEmojiCategory() {
        return new String[]{
                "\u263A\uFE0F", "\uD83D\uDE42", "\uD83D\uDE43", "\uD83D\uDE0A", "\uD83D\uDE0C", "\uD83D\uDE1B", "\uD83D\uDE1C",
                "\uD83D\uDE1D", "\uD83D\uDE3A", "\uD83D\uDE38", "\uD83D\uDE39", "\uD83D\uDE3B", "\uD83D\uDE3C", "\uD83D\uDE3D",
                "\uD83D\uDE40", "\uD83D\uDE3F", "\uD83D\uDE3E", "\uD83D\uDE48", "\uD83D\uDE49", "\uD83D\uDE4A", "\uD83D\uDCA9",
                "\uD83D\uDC7B", "\uD83D\uDC7D", "\uD83D\uDC7E", "\uD83E\uDD16", "\uD83D\uDC80", "\uD83D\uDE08", "\uD83D\uDC7F",
                "\uD83D\uDC79", "\uD83D\uDC7A", "\uD83D\uDC8B", "\uD83D\uDC98", "\u2764\uFE0F", "\uD83D\uDC94", "\uD83D\uDC95",
                "\uD83D\uDC96", "\uD83D\uDC97", "\uD83D\uDC99", "\uD83D\uDC9A", "\uD83D\uDC9B", "\uD83D\uDC9C", "\uD83D\uDCAB"
        };
    }
}
