/*
 * Builds the key descriptors for the keyboard's bottom rows and records which key is pressed or
 * held active. Each build method first zeroes the offsets and resets the toggle label. It then
 * picks keys from host state (secondary panel, active layer, personalization, plan) and passes a
 * top pair, a bottom row and a parallel array of theme names to host.setKeyRows. The key factories
 * read shared fields: the static enter glyph set by updateEnterIcon, the shift fields set by
 * setShiftState, and labelRes. Those setters therefore only show up on keys built after they run.
 * The two hit-test methods store the touched key type and rectangle, which the InputState queries
 * then read back.
 */
package com.sylato.fleksy.candy;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.api.FieldAction;
import com.sylato.fleksy.api.KeyboardID;
import com.sylato.fleksy.controller.InputState;
import com.sylato.fleksy.controller.UIController;
import com.sylato.fleksy.drawing.TextKeyDrawable;
import com.sylato.fleksy.gesture.KeyDisplay;
import com.sylato.fleksy.gesture.KeyState;
import com.sylato.fleksy.gesture.TouchGestureHandler;
import com.sylato.fleksy.keyboard.Fleksy;
import com.sylato.fleksy.utils.FLVars;
import com.sylato.fleksy.utils.KeyType;

import java.util.ArrayList;

/**
 * A class to house all the details for creating keys on various keyboards.
 */

public final class KeyboardLayoutBuilder implements InputState {
    /**
     * Static, so one updateEnterIcon call changes the enter glyph for every instance. It is read
     * only when an enter key is next created, so rows that are already built keep the old glyph.
     */
    private static int enterIconRes = R.string.icon_enter;

    // Info about the keys
    private int labelRes = R.string.icon_nums;
    /**
     * Passed as the width ratio of the top-row shift key when the secondary panel is hidden.
     * setShiftState sets it to 0 or 1 and forces it to 0 whenever its shifted argument is false.
     */
    private float shiftLit = 0.0f;
    /**
     * Width ratio of the top-row shift key when the secondary panel is shown. setShiftState sets
     * it to 0.5 or 1, and the shifted flag never changes it.
     */
    private float shiftLitWide = 0.0f;
    /**
     * Glyph for createShiftKey. It differs from shiftIconRes only in the plain shifting case,
     * where this shows the shifted glyph and the icon keeps the plain one.
     */
    private int shiftLabelRes = R.string.icon_shift;
    /**
     * Glyph for createShiftKeyForCaps; it switches to the shifted glyph only under caps lock.
     */
    private int shiftIconRes = R.string.icon_shift;
    /**
     * Lit flag handed to createShiftKey, copied straight from setShiftState's capsLatched
     * argument.
     */
    private boolean shiftLatched = false;


    /**
     * A single instance that is reused: setHitRect copies into it, so a caller's rectangle is
     * never held. getHitRect always returns this same object, and its contents change on every hit
     * test.
     */
    private RectF hitRect = new RectF();

    /**
     * Source of the label strings and theme colors used by every key factory.
     */
    private ThemeManager preferences;
    /**
     * Source of the typefaces: the icon font for most keys, or the font chosen by createStyledKey.
     */
    private FontManager themeStore;

    /**
     * Receives every built row and answers the layout questions (secondary panel, active layer,
     * icon text) that choose the keys.
     */
    private UIController host;

    private KeyType pressedKey = KeyType.UNDEFINED;
    /**
     * After clearActiveKeys it always holds UNDEFINED as its first entry, so
     * isKeyActive(UNDEFINED) is true while any other key is active only once added.
     */
    private final ArrayList<KeyType> activeKeys = new ArrayList<>();

    /**
     * These offsets are rewritten by every build method. baseY is nonzero only after
     * buildLetterLayout with the secondary panel shown, and baseX is written only by clearOffsets.
     */
    private float baseX;
    private float baseY;
    private float unitSize;


    /**
     * clearActiveKeys runs first so the UNDEFINED entry exists before any query arrives.
     */
    public KeyboardLayoutBuilder(Context context, UIController host) {
        this.clearActiveKeys();
        this.host = host;
        this.preferences = ThemeManager.getInstance(context);
        themeStore = FontManager.getInstance(context);
    }

    /**
     * Clears only the pressed key and hit rectangle; the active-key list survives until
     * clearActiveKeys.
     */
    public void reset() {
        this.pressedKey = KeyType.UNDEFINED;
        this.hitRect.setEmpty();
    }

    /**
     * Re-adding UNDEFINED right after the clear keeps the list from ever being empty.
     */
    public void clearActiveKeys() {
        activeKeys.clear();
        activeKeys.add(KeyType.UNDEFINED);
    }

    /**
     * Keys already present are skipped, so repeat calls cannot grow the list. Nothing here removes
     * one key; only clearActiveKeys empties the list.
     */
    public void addActiveKeys(KeyType... keyTypes) {
        for (KeyType type : keyTypes) {
            if (!activeKeys.contains(type)) {
                activeKeys.add(type);
            }
        }
    }

    public void setPressedKey(KeyType key) {
        pressedKey = key;
    }

    @Override
    public KeyType getPressedKey() {
        return pressedKey;
    }

    /**
     * set copies the values, so later changes to the argument do not move the stored hit area.
     */
    private void setHitRect(RectF area) {
        hitRect.set(area);
    }

    public RectF getHitRect() {
        return hitRect;
    }

    @Override
    public boolean isKeyActive(KeyType keyType) {
        return activeKeys.contains(keyType);
    }

    /**
     * Because UNDEFINED stays in the active list, this returns true for UNDEFINED whatever key is
     * pressed.
     */
    @Override
    public boolean isKeyPressedOrActive(KeyType keyType) {
        return pressedKey == keyType || isKeyActive(keyType);
    }

    /**
     * Scans keys in array order and stops at the first whose bounds contain the point, so
     * overlapping keys resolve to the earlier one. reset runs first, so a miss returns null and
     * leaves UNDEFINED with an empty rectangle.
     */
    public KeyDisplay hitTestKey(int x, int y, KeyDisplay[] keys) {
        reset();
        for (KeyDisplay key : keys) {
            // The bounds are wrapped in a one-element array to reuse the shared containment test.
            if (TouchGestureHandler.isPointInRects(x, y, new Rect[]{key.bounds})) {
                pressedKey = key.state.type;
                setHitRect(new RectF(key.bounds));
                return key;
            }
        }
        return null;
    }

    /**
     * rects and states are parallel arrays: the hit at index i records states[i].type, so states
     * must reach at least that index. A miss leaves the state that reset produced.
     */
    public void hitTestRects(int x, int y, RectF[] rects, KeyState[] states) {
        reset();
        for (int i = 0; i < rects.length; i++) {
            RectF rect = rects[i];
            if (TouchGestureHandler.isPointInRectFs(x, y, new RectF[]{rect})) {
                pressedKey = states[i].type;
                setHitRect(rect);
                break;
            }
        }
    }

    private void clearOffsets() {
        baseX = 0;
        baseY = 0;
        unitSize = 0;
    }

    /**
     * Inset by 5% of unitSize. For example, letter layout with the secondary panel gives 0 + 0.48
     * * 0.05 = 0.024.
     */
    public float getBaseX() {
        return baseX + unitSize * 0.05f;
    }

    /**
     * Same inset; in that letter layout it gives 0.115 + 0.024 = 0.139.
     */
    public float getBaseY() {
        return baseY + unitSize * 0.05f;
    }

    public float getUnitSize() {
        return unitSize;
    }

    /**
     * Both EMOTICON and any unlisted action fall back to the plain enter glyph. A null argument
     * throws, since Java switches on an enum cannot take null.
     */
    public static void updateEnterIcon(FieldAction enterType) {
        switch (enterType) {
            case FLFieldAction_SEARCH:
                enterIconRes = R.string.icon_search;
                break;
            case FLFieldAction_GO:
                enterIconRes = R.string.icon_go;
                break;
            case FLFieldAction_EMOTICON:
                enterIconRes = R.string.icon_enter;
                break;
            default:
                enterIconRes = R.string.icon_enter;
                break;
        }
    }

    /**
     * Cases are checked in order: skipCaseTransform beats capsLocked, which beats shifting. For
     * example, capsLocked with shifted false gives shifted glyphs, shiftLit 0 and shiftLitWide 1.
     * Only keys built after this call pick up the new values.
     */
    public void setShiftState(boolean shifting, boolean capsLocked, boolean shifted, boolean skipCaseTransform, boolean capsLatched) {
        if (skipCaseTransform) {
            shiftLabelRes = R.string.icon_shift;
            shiftIconRes = R.string.icon_shift;
            shiftLit = 0f;
            shiftLitWide = 0.5f;
        } else if (capsLocked) {
            shiftLabelRes = R.string.icon_shifted;
            shiftIconRes = R.string.icon_shifted;
            shiftLit = 1f;
            shiftLitWide = 1f;
        } else if (shifting) {
            shiftLabelRes = R.string.icon_shifted;
            shiftIconRes = R.string.icon_shift;
            shiftLit = 1f;
            shiftLitWide = 1f;
        } else {
            shiftLabelRes = R.string.icon_shift;
            shiftIconRes = R.string.icon_shift;
            shiftLit = 0f;
            shiftLitWide = 0.5f;
        }
        // This runs after the branch, so a false shifted zeroes shiftLit even under caps lock or
        // shifting.
        if (!shifted) {
            shiftLit = 0f;
        }
        shiftLatched = capsLatched;
    }

    /**
     * The top pair is shift plus a wide delete when the secondary panel shows, and shift plus
     * enter otherwise. The bottom row then has six or five keys.
     */
    public void buildLetterLayout() {
        clearOffsets();
        labelRes = R.string.icon_nums;

        KeyState[] bot1, bot2;
        if (host.isSecondaryPanelShown()) {
            bot1 = build_shiftDeleteRow();
        } else {
            bot1 = new KeyState[]{ createShiftKeyForCaps(), createEnterKeyWide() };
        }

        if (host.isSecondaryPanelShown()) {
            // Only this layout moves the base downward; every other build leaves baseY at the 0
            // from clearOffsets.
            baseY = 0.115f;
            unitSize = 0.48f;
            // Widths add to 1.0: 0.145 + 0.115 + 0.365 + 0.115 + 0.115 + 0.145. Adding or resizing
            // a key needs a matching change elsewhere in the row.
            bot2 = new KeyState[]{
                createToggleKey(false, 0.145f),
                createTempLayoutKey(0.115f, host.getIconText()),
                new KeyState(KeyType.SPACE, 0.365f),
                createStyledKey(KeyType.TEXT_AT, 0.115f, "@", FLVars.getMaxFontSize(), R.string.theme_letters, FontType.FLEKSY),

                createPeriodKey(0.115f),
                createEnterKey(0.145f),
            };
        } else {
            // 0.150 + 0.150 + 0.4 + 0.125 + 0.175 = 1.0. An active layer swaps enter and delete,
            // so delete takes the wider last slot and enter the narrower one.
            unitSize = 0.4f;
            bot2 = new KeyState[]{
                createShiftKey(0.150f),
                createToggleKey(true, 0.150f),
                new KeyState(KeyType.SPACE, 0.4f),

                host.isLayerActive() ? createEnterKey(0.125f) : createDeleteKey(0.125f),
                host.isLayerActive() ? createDeleteKey(0.175f) : createEnterKey(0.175f),
            };
        }

        // Each theme array entry pairs with the bottom key at the same index. The six-entry array
        // goes with the six-key secondary row and five entries otherwise, so the lengths must
        // change together.
        host.setKeyRows(bot1, bot2, host.isSecondaryPanelShown()
            ? new int[] {
                R.string.theme_outer_btn,
                R.string.theme_inner_btn,
                R.string.theme_homerow,
                R.string.theme_homerow,
                R.string.theme_inner_btn,
                R.string.theme_outer_btn }
            : new int[] {
                R.string.theme_outer_btn,
                R.string.theme_inner_btn,
                R.string.theme_homerow,
                R.string.theme_inner_btn,
                R.string.theme_outer_btn });
    }

    /**
     * Builds the same row as buildShiftDeleteRowAlt; getKeysForKeyboard uses it only for
     * QWERTY_AC_OFF.
     */
    private KeyState[] build_shiftDeleteRow() {
        return new KeyState[] { createShiftKeyForCaps(), createDeleteKeyWide() };
    }

    /**
     * Matches buildLetterLayout except the secondary row drops the @ key, space widens to 0.48 to
     * keep the total at 1.0, baseY stays 0, and the theme array always has five entries.
     */
    public void buildLetterLayoutCompact() {
        clearOffsets();
        labelRes = R.string.icon_nums;

        KeyState[] bot1, bot2;
        if (host.isSecondaryPanelShown()) {
            bot1 = buildShiftDeleteRowAlt();
        } else {
            bot1 = new KeyState[]{ createShiftKeyForCaps(), createEnterKeyWide() };
        }

        if (host.isSecondaryPanelShown()) {
            unitSize = 0.48f;
            bot2 = new KeyState[]{
                createToggleKey(false, 0.145f),
                createTempLayoutKey(0.115f, host.getIconText()),
                new KeyState(KeyType.SPACE, 0.48f),

                createPeriodKey(0.115f),
                createEnterKey(0.145f),
            };
        } else {
            unitSize = 0.4f;
            bot2 = new KeyState[]{
                createShiftKey(0.150f),
                createToggleKey(true, 0.150f),
                new KeyState(KeyType.SPACE, 0.4f),

                host.isLayerActive() ? createEnterKey(0.125f) : createDeleteKey(0.125f),
                host.isLayerActive() ? createDeleteKey(0.175f) : createEnterKey(0.175f),
            };
        }

        host.setKeyRows(bot1, bot2, new int[] {
            R.string.theme_outer_btn,
            R.string.theme_inner_btn,
            R.string.theme_homerow,
            R.string.theme_inner_btn,
            R.string.theme_outer_btn });
    }

    private KeyState[] buildShiftDeleteRowAlt() {
        return new KeyState[] { createShiftKeyForCaps(), createDeleteKeyWide() };
    }

    /**
     * The top pair is always blank. The first bottom slot holds either a mic key or an emoji key,
     * depending on the temporary-layout glyph.
     */
    public void buildMicLayout() {
        clearOffsets();
        labelRes = R.string.icon_nums;

        KeyState[] bot2;

        String icon = host.getIconText();
        // If the temporary-layout key already shows a mic glyph, the first slot becomes an emoji
        // key so two mic keys never appear.
        if (icon.equals(preferences.getString(R.string.icon_micOn)) || icon.equals(preferences.getString(R.string.icon_micOff))) {
            bot2 = new KeyState[]{
                createKey(KeyType.EMOJI, 0.145f, preferences.getString(R.string.icon_smile), FLVars.getMaxFontSize(), R.string.theme_letters),
                createTempLayoutKey(0.115f, icon),
                new KeyState(KeyType.SPACE, 0.48f),

                createPeriodKey(0.115f),
                createEnterKey(0.145f)
            };
        } else {
            bot2 = new KeyState[]{
                createMicKey(0.145f),
                createTempLayoutKey(0.115f, icon),
                new KeyState(KeyType.SPACE, 0.48f),

                createPeriodKey(0.115f),
                createEnterKey(0.145f)
            };
        }

        // unitSize is never set here, so it stays 0 from clearOffsets and getBaseX/getBaseY both
        // return 0.
        host.setKeyRows(buildEmptyKeys(), bot2, new int[]{
                R.string.theme_outer_btn,
                R.string.theme_inner_btn,
                R.string.theme_homerow,
                R.string.theme_inner_btn,
                R.string.theme_outer_btn });
    }

    /**
     * The parameter hides the shiftLit field. In the row without the secondary panel, true gives
     * shift plus mic and false gives mic plus a latched toggle.
     */
    public void buildSymbolLayout(boolean shiftLit) {
        clearOffsets();
        labelRes = R.string.icon_nums;

        // The language keys appear only when host.hasPaidPlan() and host.isKeyboardType(4) both
        // hold. Otherwise blank KeyStates keep the pair at two entries.
        final KeyState[] top = host.isSecondaryPanelShown()
                ? new KeyState[] {
                    (host.hasPaidPlan() && host.isKeyboardType(4))
                    ?   createKeyWithWidth(KeyType.CHANGE_LANG_L, 0.0f, preferences.getString(R.string.icon_lang_L), FLVars.getMaxFontSize(), R.string.theme_letters, 0.5f)
                    :   new KeyState(),
                    (host.hasPaidPlan() && host.isKeyboardType(4))
                    ?   createKeyWithWidth(KeyType.CHANGE_LANG_R, 0.0f, preferences.getString(R.string.icon_lang_R), FLVars.getMaxFontSize(), R.string.theme_letters, 0.5f)
                    :   new KeyState()
                }
                : buildEmptyKeys();

        // When personalized, the second slot is a mic key instead of the temporary-layout key;
        // widths still sum to 1.0.
        KeyState[] bot2;
        if (host.isSecondaryPanelShown()) {
            unitSize = 0.48f;
            bot2 = new KeyState[]{
                createToggleKey(false, 0.145f),
                host.isPersonalized()
                ?   createMicKey(0.115f)
                :   createTempLayoutKey(0.115f, host.getIconText()),
                new KeyState(KeyType.SPACE, 0.48f),

                createPeriodKey(0.115f),
                createEnterKey(0.145f),
            };
        } else {
            unitSize = 0.4f;
            bot2 = new KeyState[]{
                shiftLit ? createShiftKey(0.150f) : createMicKey(0.150f),
                shiftLit ? createMicKey(0.150f) : createToggleKey(true, 0.150f),
                new KeyState(KeyType.SPACE, 0.4f),

                host.isLayerActive() ? createEnterKey(0.125f) : createDeleteKey(0.125f),
                host.isLayerActive() ? createDeleteKey(0.175f) : createEnterKey(0.175f),
            };
        }

        host.setKeyRows(top, bot2, new int[] {
            R.string.theme_outer_btn,
            R.string.theme_inner_btn,
            R.string.theme_homerow,
            R.string.theme_inner_btn,
            R.string.theme_outer_btn });
    }

    /**
     * Pairs the syms toggle row (TOGGLE_RIGHT) with an abc key typed TOGGLE_LEFT.
     * buildNextPrevLayout mirrors both the types and the label.
     */
    public void buildPrevNextLayout() {
        clearOffsets();
        labelRes = R.string.icon_nums;

        KeyState[] top;
        if (host.isSecondaryPanelShown()) {
            top = getSymsToggleRow();
        } else {
            top = buildEmptyKeys();
        }

        KeyState[] bot2;
        if (host.isSecondaryPanelShown()) {
            unitSize = 0.48f;
            bot2 = new KeyState[] {
                createAbcKey(KeyType.TOGGLE_LEFT, 0.145f),
                host.isPersonalized()
                    ? createMicKey(0.115f)
                    : createTempLayoutKey(0.115f, host.getIconText()),
                new KeyState(KeyType.SPACE, 0.48f),

                createPeriodKey(0.115f),
                createEnterKey(0.145f),
            };
        } else {
            unitSize = 0.4f;
            bot2 = new KeyState[] {
                createPrevKey(0.150f),
                createNextKey(0.150f),
                new KeyState(KeyType.SPACE, 0.4f),

                host.isLayerActive() ? createEnterKey(0.125f) : createDeleteKey(0.125f),
                host.isLayerActive() ? createDeleteKey(0.175f) : createEnterKey(0.175f),
            };
        }

        // Unlike the letter layouts, the second slot uses the outer-button theme, matching the
        // prev key that sits beside the next key.
        host.setKeyRows(top, bot2, new int[] {
            R.string.theme_outer_btn,
            R.string.theme_outer_btn,
            R.string.theme_homerow,
            R.string.theme_inner_btn,
            R.string.theme_outer_btn });
    }

    /**
     * Top pair for the numbers keyboard: a half-width syms toggle and a half-width delete.
     */
    private KeyState[] getSymsToggleRow() {
        return new KeyState[] {
            createKeyWithWidth(KeyType.TOGGLE_RIGHT, 0.0f, preferences.getString(R.string.icon_syms), FLVars.getMaxFontSize(), R.string.theme_letters, 0.5f),
            createDeleteKeyWide()
        };
    }

    /**
     * Mirror of buildPrevNextLayout: the top pair toggles left with the nums label, and the abc
     * key is typed TOGGLE_RIGHT.
     */
    public void buildNextPrevLayout() {
        clearOffsets();
        labelRes = R.string.icon_nums;

        KeyState[] top;
        if (host.isSecondaryPanelShown()) {
            top = getNumsToggleRow();
        } else {
            top = buildEmptyKeys();
        }

        KeyState[] bot2;
        if (host.isSecondaryPanelShown()) {
            unitSize = 0.48f;
            bot2 = new KeyState[] {
                createAbcKey(KeyType.TOGGLE_RIGHT, 0.145f),
                host.isPersonalized()
                    ? createMicKey(0.115f)
                    : createTempLayoutKey(0.115f, host.getIconText()),
                new KeyState(KeyType.SPACE, 0.48f),

                createPeriodKey(0.115f),
                createEnterKey(0.145f),
            };
        } else {
            unitSize = 0.4f;
            bot2 = new KeyState[] {
                createPrevKey(0.150f),
                createNextKey(0.150f),
                new KeyState(KeyType.SPACE, 0.4f),

                host.isLayerActive() ? createEnterKey(0.125f) : createDeleteKey(0.125f),
                host.isLayerActive() ? createDeleteKey(0.175f) : createEnterKey(0.175f),
            };
        }

        host.setKeyRows(top, bot2, new int[] {
            R.string.theme_outer_btn,
            R.string.theme_outer_btn,
            R.string.theme_homerow,
            R.string.theme_inner_btn,
            R.string.theme_outer_btn });
    }

    /**
     * Top pair for the symbols keyboard: a half-width nums toggle and a half-width delete.
     */
    private KeyState[] getNumsToggleRow() {
        return new KeyState[] {
                createKeyWithWidth(KeyType.TOGGLE_LEFT, 0.0f, preferences.getString(R.string.icon_nums), FLVars.getMaxFontSize(), R.string.theme_letters, 0.5f),
                createDeleteKeyWide()
        };
    }

    /**
     * With the secondary panel, delete and enter keep a fixed order and equal 0.145 widths, and
     * isLayerActive is ignored. The four keys plus space 0.42 sum to 1.0.
     */
    public void buildNumpadLayout() {
        clearOffsets();
        labelRes = R.string.icon_nums;

        final KeyState[] top = buildEmptyKeys();

        KeyState[] bot2;
        if (host.isSecondaryPanelShown()) {
            unitSize = 0.42f;
            bot2 = new KeyState[] {
                createPrevKey(0.145f),
                createNextKey(0.145f),
                new KeyState(KeyType.SPACE, 0.42f),

                createDeleteKey(0.145f),
                createEnterKey(0.145f),
            };
        } else {
            unitSize = 0.4f;
            bot2 = new KeyState[] {
                createPrevKey(0.150f),
                createNextKey(0.150f),
                new KeyState(KeyType.SPACE, 0.4f),

                host.isLayerActive() ? createEnterKey(0.125f) : createDeleteKey(0.125f),
                host.isLayerActive() ? createDeleteKey(0.175f) : createEnterKey(0.175f),
            };
        }

        host.setKeyRows(top, bot2, new int[] {
            R.string.theme_outer_btn,
            R.string.theme_outer_btn,
            R.string.theme_homerow,
            R.string.theme_inner_btn,
            R.string.theme_outer_btn });
    }

    /**
     * Takes effect at once, because it rebuilds the numpad row. Any later build method resets
     * labelRes to the nums icon.
     */
    public void setLabelRes(int labelRes) {
        this.labelRes = labelRes;
        rebuildNumpadKeys();
    }

    /**
     * Unlike the other builds, this leaves labelRes alone, so the toggle key shows the label set
     * by setLabelRes.
     */
    public void rebuildNumpadKeys() {
        clearOffsets();
        final KeyState[] top = buildEmptyKeys();
        unitSize = 0.4f;
        // The 0.4 centre slot, where other layouts put space, holds "+" while the label is the
        // nums icon and "0" for any other label.
        final KeyState[] bot2 = new KeyState[] {
            createToggleKey(false, 0.150f),
            createPeriodKey(0.150f),
            (labelRes == R.string.icon_nums)
                ? createStyledKey(KeyType.TEXT_PLUS, 0.4f, "+", FLVars.getMaxFontSize(), R.string.theme_letters, FontType.FLEKSY)
                : createStyledKey(KeyType.TEXT_ZERO, 0.4f, "0", FLVars.getMaxFontSize(), R.string.theme_letters, FontType.FLEKSY),
            host.isLayerActive() ? createEnterKey(0.125f) : createDeleteKey(0.125f),
            host.isLayerActive() ? createDeleteKey(0.175f) : createEnterKey(0.175f),
        };

        // All five slots use the outer-button theme, unlike every other layout.
        host.setKeyRows(top, bot2, new int[] {
            R.string.theme_outer_btn,
            R.string.theme_outer_btn,
            R.string.theme_outer_btn,
            R.string.theme_outer_btn,
            R.string.theme_outer_btn });
    }

    /**
     * Blank placeholder pair, used wherever a layout has no top keys; each call returns new
     * objects.
     */
    private static KeyState[] buildEmptyKeys() {
        return new KeyState[]{ new KeyState(), new KeyState() };
    }

    /**
     * Always built at 0.150 width, with the label and lit flag last set by setShiftState.
     */
    public KeyState createShiftKey(float width) {
        return createLatchedKey(KeyType.SHIFT, 0.150f, preferences.getString(shiftLabelRes), FLVars.getMaxFontSize(), R.string.theme_letters, shiftLatched);
    }
    /**
     * Uses the ratio constructor: shiftLitWide with the secondary panel shown, shiftLit otherwise.
     * With shiftLit 0, the ratio passed is 0.
     */
    public KeyState createShiftKeyForCaps() {
        return host.isSecondaryPanelShown()
                ? createKeyWithWidth(KeyType.SHIFT, 0.0f, preferences.getString(shiftIconRes), FLVars.getMaxFontSize(), R.string.theme_letters, shiftLitWide)
                : createKeyWithWidth(KeyType.SHIFT, 0.0f, preferences.getString(shiftIconRes), FLVars.getMaxFontSize(), R.string.theme_letters, shiftLit);
    }
    /**
     * The glyph follows the static Fleksy.micEnabled flag at build time, so a later change needs a
     * rebuild to show.
     */
    private KeyState createMicKey(float width) {
        return createKey(KeyType.MIC, width, preferences.getString(Fleksy.micEnabled ? R.string.icon_micOn : R.string.icon_micOff), FLVars.getMaxFontSize(), R.string.theme_letters);
    }
    public KeyState createMicKeyFull() {
        return createKey(KeyType.MIC, 0.0f, preferences.getString(Fleksy.micEnabled ? R.string.icon_micOn : R.string.icon_micOff), FLVars.getMaxFontSize(), R.string.theme_letters);
    }
    /**
     * The label comes from labelRes, so the same toggle shows whatever setLabelRes or the last
     * build method chose.
     */
    private KeyState createToggleKey(boolean latched, float width) {
        return createLatchedKey(KeyType.TOGGLE, width, preferences.getString(labelRes), FLVars.getMaxFontSize(), R.string.theme_letters, latched);
    }
    private KeyState createPrevKey(float width) {
        return createKey(KeyType.TOGGLE_LEFT, width, preferences.getString(R.string.icon_prev), FLVars.getMaxFontSize(), R.string.theme_letters);
    }
    private KeyState createNextKey(float width) {
        return createKey(KeyType.TOGGLE_RIGHT, width, preferences.getString(R.string.icon_next), FLVars.getMaxFontSize(), R.string.theme_letters);
    }
    private KeyState createDeleteKey(float width) {
        return createKey(KeyType.DELETE, width, preferences.getString(R.string.icon_delete), FLVars.getMaxFontSize(), R.string.theme_letters);
    }
    private KeyState createDeleteKeyWide() {
        return createKeyWithWidth(KeyType.DELETE, 0.0f, preferences.getString(R.string.icon_delete), FLVars.getMaxFontSize(), R.string.theme_letters, 0.5f);
    }
    public KeyState createEnterKey(float width) {
        return createKey(KeyType.ENTER, width, preferences.getString(enterIconRes), FLVars.getMaxFontSize(), R.string.theme_letters);
    }
    /**
     * Built through createKey with width 0, not through the ratio constructor that the wide delete
     * and shift keys use.
     */
    public KeyState createEnterKeyWide() {
        return createKey(KeyType.ENTER, 0.0f, preferences.getString(enterIconRes), FLVars.getMaxFontSize(), R.string.theme_letters);
    }
    /**
     * Always built at 0.145 width, which matches what every caller passes.
     */
    private KeyState createAbcKey(KeyType type, float width) {
        return createKey(type, 0.145f, preferences.getString(R.string.icon_abcs), FLVars.getMaxFontSize(), R.string.theme_letters);
    }
    /**
     * Always latched and 0.115 wide; the label is the caller's text, normally host.getIconText().
     */
    private KeyState createTempLayoutKey(float width, String label) {
        return createLatchedKey(KeyType.TEMP_LAYOUT, 0.115f, label, FLVars.getMaxFontSize(), R.string.theme_letters, true);
    }
    private KeyState createPeriodKey(float width) {
        return createStyledKey(KeyType.TEXT_PERIOD, width, ".", FLVars.getMaxFontSize(), R.string.theme_letters, FontType.FLEKSY);
    }

    /**
     * The plain factory: theme color plus the icon typeface, with width and theme name passed
     * straight to KeyState.
     */
    private KeyState createKey(KeyType type, float width, String label, float textSize, int colorRes) {
        return new KeyState(type, new TextKeyDrawable(preferences.getThemeColor(colorRes), label, textSize, themeStore.getTypeface(FontType.ICONS_KEYBOARD)), width, colorRes);
    }

    /**
     * Passes widthRatio along with a 0 to a different KeyState constructor; the width argument is
     * not forwarded.
     */
    private KeyState createKeyWithWidth(KeyType type, float width, String label, float textSize, int colorRes, float widthRatio) {
        return new KeyState(type, new TextKeyDrawable(preferences.getThemeColor(colorRes), label, textSize, themeStore.getTypeface(FontType.ICONS_KEYBOARD)), widthRatio, 0.0f, colorRes);
    }

    /**
     * Like createKey, but also passes the lit flag to the KeyState constructor that shows a
     * latched state.
     */
    private KeyState createLatchedKey(KeyType type, float width, String label, float textSize, int colorRes, boolean lit) {
        return new KeyState(type, new TextKeyDrawable(preferences.getThemeColor(colorRes), label, textSize, themeStore.getTypeface(FontType.ICONS_KEYBOARD)), lit, width, colorRes);
    }

    /**
     * The only factory that picks a font other than the icon typeface; it is used for the "@",
     * ".", "+" and "0" text keys.
     */
    private KeyState createStyledKey(KeyType type, float width, String label, float textSize, int colorRes, FontType fontType) {
        return new KeyState(type, new TextKeyDrawable(preferences.getThemeColor(colorRes), label, textSize, themeStore.getTypeface(fontType)), width, colorRes);
    }

    /**
     * Maps a keyboard ordinal to its top key pair, building fresh KeyStates on each call. Any
     * ordinal not listed, including out-of-range values, falls through to the shift/delete row.
     */
    public KeyState[] getKeysForKeyboard(int keyboardId, boolean uppercase) {
        KeyState[] newKeys;
        // uppercase is checked before the id, so it blanks the pair for every keyboard.
        if (uppercase || keyboardId == KeyboardID.FLKeyboardID_TEMP.ordinal()) {
            newKeys = new KeyState[] { new KeyState(), new KeyState() };
        } else if (keyboardId == KeyboardID.FLKeyboardID_QWERTY_AC_OFF.ordinal()) {
            newKeys = build_shiftDeleteRow();
        } else if (keyboardId == KeyboardID.FLKeyboardID_QWERTY_UPPER.ordinal()) {
            // QWERTY_UPPER, SHIFT_1 and the fallback all produce the same shift/delete row as
            // QWERTY_AC_OFF.
            newKeys = buildShiftDeleteRowAlt();
        } else if (keyboardId == KeyboardID.FLKeyboardID_NUMBERS.ordinal()) {
            // Each keyboard gets the toggle that switches to the other: numbers shows syms, and
            // symbols shows nums.
            newKeys = getSymsToggleRow();
        } else if (keyboardId == KeyboardID.FLKeyboardID_SYMBOLS.ordinal()) {
            newKeys = getNumsToggleRow();
        } else if (keyboardId == KeyboardID.FLKeyboardID_SHIFT_1.ordinal()) {
            newKeys = buildShiftDeleteRowAlt();
        } else if (
            keyboardId == KeyboardID.FLKeyboardID_NUMBER_PAD.ordinal() ||
            keyboardId == KeyboardID.FLKeyboardID_NUMBER_PAD_SYMBOLS.ordinal()
        ) {
            newKeys = buildEmptyKeys();
        } else {
            newKeys = buildShiftDeleteRowAlt();
        }
        return newKeys;
    }
}
