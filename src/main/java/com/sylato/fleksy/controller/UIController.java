package com.sylato.fleksy.controller;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import com.sylato.fleksy.SDKImpl.KeyImpl;
import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.api.DeleteMode;
import com.sylato.fleksy.api.FLKey;
import com.sylato.fleksy.api.FieldAction;
import com.sylato.fleksy.api.FleksyAPI;
import com.sylato.fleksy.api.KeyboardID;
import com.sylato.fleksy.api.TempKeyboardOrder;
import com.sylato.fleksy.candy.Anchor;
import com.sylato.fleksy.candy.CandyBar;
import com.sylato.fleksy.candy.EmojiPanel;
import com.sylato.fleksy.candy.ExtensionPanel;
import com.sylato.fleksy.candy.HapticFeedback;
import com.sylato.fleksy.candy.KeyboardCallback;
import com.sylato.fleksy.candy.KeyboardLayoutBuilder;
import com.sylato.fleksy.candy.KeyboardLayoutManager;
import com.sylato.fleksy.candy.SuggestionPager;
import com.sylato.fleksy.candy.SwipeGestureListener;
import com.sylato.fleksy.candy.ThemeManager;
import com.sylato.fleksy.candy.TutorialManager;
import com.sylato.fleksy.gesture.KeyState;
import com.sylato.fleksy.gesture.KeyboardLayout;
import com.sylato.fleksy.gifs.TileLayout;
import com.sylato.fleksy.gifs.TileView;
import com.sylato.fleksy.keyboard.Fleksy;
import com.sylato.fleksy.keyboard.KeyboardContainer;
import com.sylato.fleksy.settings.languagepacks.LanguagePacksManager;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.FLVars;
import com.sylato.fleksy.utils.KeyAction;
import com.sylato.fleksy.utils.KeyType;
import com.sylato.fleksy.utils.TrialManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard's parts and what they do on a key, a button or a gesture: builds the input view
 * (backdrop, suggestion bar, language strip, key tiles), hands taps and actions to the engine and
 * the engine's answers to the views.
 */
public final class UIController implements KeyboardCallback {

    /** Runnables posted by the tutorial act only while this is set. */
    private static boolean gesturesActive = true;
    public static boolean downSwipeBlocked = false;

    private final Fleksy fleksy;
    private final FleksyAPI api;
    private final FrameLayout rootView;
    private final KeyboardContainer container;
    private final com.sylato.fleksy.keyboardlayout.KeyboardLayout backdrop;
    private final KeyboardLayoutBuilder buttonController;
    private final KeyboardLayoutManager layoutManager;
    private final CandyBar candyBar;
    private final SuggestionPager suggestionPager;
    private final SwipeGestureListener gestureListener;
    private final ThemeManager theme;
    private final ExtensionPanel extensionPanel;
    private final EmojiPanel emojiPanel;

    private boolean capsLocked = false;
    private boolean modalState = false;
    private boolean gestureHighlighted = false;
    private int keyboardType = 0;
    private int sessionKeyCount = 0;
    private long sessionStart = SystemClock.elapsedRealtime();
    private List<String> shownSuggestions = new ArrayList<>();
    private int shownSelected = 0;

    public UIController(Fleksy fleksy, FleksyAPI api) {
        this.fleksy = fleksy;
        this.api = api;
        Context context = fleksy;
        this.theme = ThemeManager.getInstance(context);

        rootView = new FrameLayout(context);
        buttonController = new KeyboardLayoutBuilder(context, this);
        // The backdrop tells the engine the keyboard's size, so it comes before the key layouts.
        backdrop = new com.sylato.fleksy.keyboardlayout.KeyboardLayout(context, api, this);
        rootView.addView(backdrop);

        container = new KeyboardContainer(context);
        // The extension bar is the topmost part; it starts hidden.
        extensionPanel = new ExtensionPanel(context, this, container);
        extensionPanel.onExtensionsChanged(0, null);
        extensionPanel.setShowMode(true, false);
        // The suggestion bar sits below R.id.keyboard, the top edge of the keyboard, which is
        // below the extension bar while that shows.
        Space top = new Space(context);
        top.setId(R.id.keyboard);
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        topParams.addRule(RelativeLayout.BELOW, R.id.extension_panel);
        container.addView(top, topParams);
        candyBar = new CandyBar(context, container);
        // The language strip sits below the view with id 38061946, the top of the suggestion bar.
        Space stripAnchor = new Space(context);
        stripAnchor.setId(38061946);
        RelativeLayout.LayoutParams anchorParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        anchorParams.addRule(RelativeLayout.BELOW, R.id.keyboard);
        container.addView(stripAnchor, anchorParams);
        suggestionPager = new SuggestionPager(context, container);
        layoutManager = new KeyboardLayoutManager(context, api, container, this);
        // The emoji panel (with its GIF grid) draws over the suggestion bar and the letters.
        emojiPanel = new EmojiPanel(context, this, container);
        rootView.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getViewHeight()));
        gestureListener = new SwipeGestureListener(this, container);

        // The side keys built with the first layout show the shift key as the engine's case has it.
        resetShift();
        layoutViews();
        // The language strip shows only while a language key or swipe changes the language.
        suggestionPager.setVisible(false);
        // The tutorial's player draws its hints over the keyboard and becomes the tutorial's controller.
        new TutorialManager(this, rootView);
    }

    public final ViewGroup getView() {
        return rootView;
    }

    private int getViewHeight() {
        return getTopInset() + FLVars.getKeyboardSize();
    }

    /** Sizes every part for the current screen and shows the letters. */
    public final void layoutViews() {
        float width = DeviceUtils.getDisplayWidth(fleksy);
        backdrop.setLayoutSize(getTopInset(), getViewHeight());
        container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getViewHeight()));
        candyBar.updateLayout();
        suggestionPager.layoutPager(width, 1.0f, 0.0f, 0.0f);
        emojiPanel.updateLayout();
        // Both tile layouts hold a keyboard before they are laid out: the letters and their neighbour.
        layoutManager.setQwertyVisible(false);
        layoutManager.layoutKeyboard(width, getKeyboardBottom() - getKeyboardTop(), true, false, false);
        layoutManager.switchKeyboard(layoutManager.alphaKey, false, false);
        layoutManager.inactiveView().hideView();
        applyTheme();
        float height = getKeyboardBottom() - getKeyboardTop();
        // Swipe thresholds follow the letter area's size; without them every stroke is a tap.
        gestureListener.setSize(width, height);
        gestureListener.resetRects();
        // In the letters' coordinates: the suggestion bar above them, and a narrow strip along
        // each side of the lower letter rows for the edge taps and swipes; an edge swipe up
        // counts once it leaves the strip's top, which must lie below the first row.
        float edgeWidth = width / 20.0f;
        float edgeTop = height - 1.5f * FLVars.getRowSize();
        gestureListener.setRect(Anchor.TOP, 0.0f, -getTopInset(), width, 0.0f);
        gestureListener.setRect(Anchor.LEFT, 0.0f, edgeTop, edgeWidth, height);
        gestureListener.setRect(Anchor.RIGHT, width - edgeWidth, edgeTop, width, height);
        gestureListener.setLeftHanded(false);
        refreshButtons();
    }

    /** The engine loaded a language: its keys replace the old ones. */
    public final void reloadKeys() {
        layoutManager.attachApi(api);
        layoutViews();
    }

    private void applyTheme() {
        for (KeyboardLayout layout : layoutManager.allKeys) {
            layoutManager.styleKey(layout, theme, false, false);
        }
        backdrop.applyTheme(false, false, 0);
        backdrop.setCrackColor(R.string.theme_crack);
        backdrop.refreshLayout();
    }

    /** Another theme was chosen: every part takes its colours again. */
    public final void onThemeChanged() {
        applyTheme();
        candyBar.updateLayout();
        emojiPanel.updateLayout();
        onKeyboardSelected(layoutManager.activeView().getData());
        onKeyboardSelected(layoutManager.inactiveView().getData());
        refreshButtons();
    }

    /** The active extensions changed in the settings: the extension bar follows. */
    public final void onExtensionsChanged() {
        extensionPanel.onExtensionsChanged(0, null);
        emojiPanel.updateLayout();
    }

    public final Fleksy getFleksy() {
        return fleksy;
    }

    public final InputState getButtonController() {
        return buttonController;
    }

    // Editor
    //--------------------------------------------------------------------

    /** A new field: its action on the enter key, and a fresh typing session. */
    public final void startInput(EditorInfo info) {
        int action = info.imeOptions & EditorInfo.IME_MASK_ACTION;
        FieldAction fieldAction;
        switch (action) {
            case EditorInfo.IME_ACTION_SEARCH:
                fieldAction = FieldAction.FLFieldAction_SEARCH;
                break;
            case EditorInfo.IME_ACTION_GO:
                fieldAction = FieldAction.FLFieldAction_GO;
                break;
            case EditorInfo.IME_ACTION_NEXT:
                fieldAction = FieldAction.FLFieldAction_NEXT;
                break;
            case EditorInfo.IME_ACTION_SEND:
                fieldAction = FieldAction.FLFieldAction_SEND;
                break;
            case EditorInfo.IME_ACTION_DONE:
                fieldAction = FieldAction.FLFieldAction_DONE;
                break;
            default:
                fieldAction = FieldAction.FLFieldAction_NEW_LINE;
                break;
        }
        if ((info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0
                || (info.inputType & EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE) != 0) {
            fieldAction = FieldAction.FLFieldAction_NEW_LINE;
        }
        api.setFieldAction(fieldAction.ordinal());
        KeyboardLayoutBuilder.updateEnterIcon(fieldAction);
        api.startTypingSessionWithExtra(true, KeyboardID.FLKeyboardID_QWERTY_AC_OFF.ordinal(), 0,
                KeyboardID.FLKeyboardID_QWERTY_UPPER.ordinal(), 0);
        sessionKeyCount = 0;
        sessionStart = SystemClock.elapsedRealtime();
        candyBar.reset();
        // GIFs are shared to the app of the field.
        emojiPanel.setSharePackage(info.packageName);
        // Once the trial has expired the suggestion bar holds the trial message instead.
        if (TrialManager.getInstance(fleksy).isTrialExpired()) {
            candyBar.showAndRefresh();
        } else {
            candyBar.refreshAdapter();
        }
        capsLocked = false;
        // The SIZE page's spacebar choice, and the extension bar as the user left it.
        applyKeyboardType(false, getPreferences().getInt(fleksy.getString(R.string.keyState_key), 5));
        if (getPreferences().getBoolean(fleksy.getString(R.string.extState_key), false) && !extensionPanel.isVisible()) {
            extensionPanel.setShowMode(false, true);
            layoutViews();
        }
        hideEmoji();
        restoreLetters();
    }

    public final int getSessionKeyCount() {
        return sessionKeyCount;
    }

    /** Seconds since the field was entered. */
    public final int getSessionDuration() {
        return (int) ((SystemClock.elapsedRealtime() - sessionStart) / 1000L);
    }

    private InputConnection getInputConnection() {
        return fleksy.getActiveInputConnection();
    }

    public final void sendText(int deleteBefore, int deleteAfter, String text) {
        InputConnection ic = getInputConnection();
        if (ic != null) {
            ic.finishComposingText();
            if (deleteBefore > 0 || deleteAfter > 0) {
                ic.deleteSurroundingText(deleteBefore, deleteAfter);
            }
            ic.commitText(text, 1);
        }
    }

    /** Types the key with this label on the given keyboard, or the text itself if it has none. */
    public final void sendTextWithLayout(String text, int keyboardId) {
        KeyImpl key = layoutManager.keyById(keyboardId).getKey(text);
        if (key == null) {
            sendText(0, 0, text);
            return;
        }
        api.setActiveKeyboard(keyboardId, false);
        api.sendTap(key.x, key.y, SystemClock.uptimeMillis(), 0, null);
        // The tap may have used up the shift: the engine goes back to the layout that shows now.
        api.setActiveKeyboard(activeLayout().keyboardId, false);
    }

    public final void sendTap(float x, float y, long time, int depth, boolean multiTouch) {
        sessionKeyCount++;
        api.sendTap(x, y, time, depth, null);
    }

    /** The field's action on enter when it has one, otherwise a new line from the engine. */
    private void performEnter() {
        int fieldAction = api.getFieldAction();
        InputConnection ic = getInputConnection();
        EditorInfo info = fleksy.getCurrentInputEditorInfo();
        if (fieldAction != FieldAction.FLFieldAction_NEW_LINE.ordinal()
                && fieldAction != FieldAction.FLFieldAction_NONE.ordinal()
                && fieldAction != FieldAction.FLFieldAction_EMOTICON.ordinal()
                && ic != null && info != null) {
            ic.finishComposingText();
            ic.performEditorAction(info.imeOptions & EditorInfo.IME_MASK_ACTION);
        } else {
            api.enter(DeviceUtils.getDisplayWidth(fleksy));
        }
    }

    public final void prepareEnter() {
        KeyboardLayoutBuilder.updateEnterIcon(FieldAction.values()[api.getFieldAction()]);
    }

    // Actions
    //--------------------------------------------------------------------

    public final boolean canPerform(KeyAction action) {
        return action != KeyAction.UNDEFINED;
    }

    public final KeyAction resolveAction(KeyAction action) {
        return action;
    }

    public final void performGesture(KeyAction action, double angle) {
        performAction(action, angle);
    }

    public final void executeAction(KeyAction action, double angle) {
        performAction(action, angle);
    }

    public final void performAction(KeyAction action, double angle) {
        // While the tutorial runs, an action its page does not allow is dropped.
        if (TutorialManager.host != null && !TutorialManager.host.handleGesture(action, 0)) {
            return;
        }
        // The magic key opens its temporary keyboard as it goes down; a tap's own action closes it.
        if (isTempKeyboardActive() && action != KeyAction.TEMP_LAYOUT) {
            restoreLetters();
        }
        float width = DeviceUtils.getDisplayWidth(fleksy);
        switch (action) {
            case SWIPE_RIGHT:
                // The tutorial writes its own space or mark after the word.
                if (TutorialManager.isIdle()) {
                    api.space(width);
                }
                break;
            case SWIPE_LEFT:
            case BACKSPACE:
                // A left swipe deletes a word when the settings say so, the delete key a character.
                api.setDeleteMode((action == KeyAction.SWIPE_LEFT && getPreferences().getBoolean(fleksy.getString(R.string.alwaysDelete_key), true)
                        ? DeleteMode.FLDeleteMode_WHOLE_WORD : DeleteMode.FLDeleteMode_VARIABLE).ordinal());
                api.backspace(width);
                break;
            case SWIPE_DOWN:
                // The tutorial puts its own suggestions in place of the word.
                if (TutorialManager.isIdle()) {
                    api.nextSuggestion(width);
                }
                break;
            case SWIPE_UP:
                if (TutorialManager.isIdle()) {
                    api.previousSuggestion(width);
                }
                break;
            case ENTER:
                performEnter();
                break;
            case SHIFT:
                capsLocked = false;
                api.toggleShift();
                break;
            case CAPS:
                capsLocked = !capsLocked;
                if (capsLocked != api.isShifted()) {
                    api.toggleShift();
                } else {
                    switchShiftLayout(capsLocked, capsLocked);
                }
                break;
            case TOGGLE:
                if (isAlphaLayout()) {
                    switchKeyboard(layoutManager.numbersKey);
                } else {
                    restoreLetters();
                }
                break;
            case TOGGLE_L:
                switchNeighbour(activeLayout().leftLayout);
                break;
            case TOGGLE_R:
                switchNeighbour(activeLayout().rightLayout);
                break;
            case TEMP_LAYOUT:
                switchKeyboard(layoutManager.tempKey);
                break;
            // The engine types these from its numbers keyboard, so they end the word being typed.
            case TEXT_AT:
                sendTextWithLayout("@", layoutManager.numbersKey.keyboardId);
                break;
            case TEXT_PERIOD:
                sendTextWithLayout(".", layoutManager.numbersKey.keyboardId);
                break;
            case TEXT_COMMA:
                sendTextWithLayout(",", layoutManager.numbersKey.keyboardId);
                break;
            case TEXT_ZERO:
                sendText(0, 0, "0");
                break;
            case TEXT_PLUS:
                sendText(0, 0, "+");
                break;
            case CHANGE_LANG_L:
                suggestionPager.setVisible(true);
                suggestionPager.advancePage(true, this);
                break;
            case CHANGE_LANG_R:
                suggestionPager.setVisible(true);
                suggestionPager.advancePage(false, this);
                break;
            case HIDE_KEYBOARD:
                fleksy.requestHideSelf(0);
                break;
            case TOGGLE_EMOJI:
                if (emojiPanel.isVisible()) {
                    hideEmoji();
                    restoreLetters();
                } else {
                    showEmoji();
                }
                break;
            case SHOW_EXT:
                extensionPanel.setShowMode(false, true);
                // The letters move below or back up; they keep the engine's case.
                layoutViews();
                restoreLetters();
                break;
            case HIDE_EXT:
                extensionPanel.setShowMode(true, false);
                // The letters move below or back up; they keep the engine's case.
                layoutViews();
                restoreLetters();
                break;
            case CHANGE_LAY_UP:
                // Up brings the extension bar above the suggestion bar.
                if (!extensionPanel.isVisible()) {
                    performAction(KeyAction.SHOW_EXT, angle);
                }
                break;
            case CHANGE_LAY_DN:
                // Down takes the extension bar away, then the keyboard itself.
                if (extensionPanel.isVisible()) {
                    performAction(KeyAction.HIDE_EXT, angle);
                } else {
                    fleksy.requestHideSelf(0);
                }
                break;
            case MIC:
                fleksy.toggleVoiceInput();
                break;
            default:
                break;
        }
        refreshButtons();
    }

    // Layouts
    //--------------------------------------------------------------------

    private KeyboardLayout activeLayout() {
        return layoutManager.activeView().getData();
    }

    private void switchKeyboard(KeyboardLayout layout) {
        layoutManager.switchKeyboard(layout, false, false);
        api.setActiveKeyboard(layout.keyboardId, false);
        // The manager binds only a layout neither view holds; the side keys take the new shift state either way.
        onKeyboardSelected(layout);
    }

    /** Prev and next go round letters, numbers and symbols; the letters come back in the engine's case. */
    private void switchNeighbour(KeyboardLayout layout) {
        if (layout == layoutManager.alphaKey || layout == layoutManager.upperKey) {
            restoreLetters();
        } else {
            switchKeyboard(layout);
        }
    }

    @Override
    public void onKeyboardSelected(KeyboardLayout layout) {
        TileLayout view = layoutManager.inactiveView().getData() == layout
                ? layoutManager.inactiveView() : layoutManager.activeView();
        KeyState[] sideKeys = buttonController.getKeysForKeyboard(layout.keyboardId, false);
        view.setButtons(sideKeys, sideKeys);
        // The tiles take the theme's colours for this layout's keys: a tile no earlier layout filled has none yet.
        layoutManager.styleKey(layout, theme, false, false);
        // Letters follow the shift state only with "Case sensitive layout" (Fleksy.lowercaseEnabled).
        if (layout == layoutManager.alphaKey || layout == layoutManager.upperKey) {
            layout.setKeysVisible(layout == layoutManager.upperKey, false);
        }
    }

    /** The engine changed case; caps lock keeps it upper after a letter. */
    public final void onCaseChanged(boolean shifted) {
        if (!shifted && capsLocked) {
            api.toggleShift();
        } else if (emojiPanel.isVisible()) {
            // An emoji moved the cursor: the panel stays, and ABC brings the letters back.
            resetShift();
        } else {
            switchShiftLayout(shifted, capsLocked);
        }
    }

    /** Letters in the case the engine is in: upper while shifted or locked. */
    public final void switchShiftLayout(boolean shifted, boolean locked) {
        capsLocked = locked;
        // The emoji panel's ABC tab comes here: the letters return.
        if (emojiPanel.isVisible()) {
            hideEmoji();
        }
        buttonController.setShiftState(shifted, locked, shifted, false, locked);
        if (isAlphaLayout() || layoutManager.activeView().getData() == null) {
            switchKeyboard(shifted ? layoutManager.upperKey : layoutManager.alphaKey);
        }
        refreshButtons();
    }

    /** The emoji panel replaces the suggestion bar and the letters until ABC or the emoji key. */
    private void showEmoji() {
        emojiPanel.updateLayout();
        EmojiPanel.visible = true;
        emojiPanel.show();
        candyBar.hide();
        layoutManager.activeView().setVisibility(View.INVISIBLE);
        redrawIfNeeded();
    }

    private void hideEmoji() {
        emojiPanel.reset();
        candyBar.show();
        layoutManager.activeView().setVisibility(View.VISIBLE);
        redrawIfNeeded();
    }

    public final void restoreLetters() {
        boolean shifted = api.isShifted();
        buttonController.setShiftState(shifted, capsLocked, shifted, false, capsLocked);
        switchKeyboard(shifted ? layoutManager.upperKey : layoutManager.alphaKey);
        refreshButtons();
    }

    public final void resetLayout() {
        restoreLetters();
    }

    public final void resetShift() {
        boolean shifted = api.isShifted();
        buttonController.setShiftState(shifted, capsLocked, shifted, false, capsLocked);
    }

    public final void updateButtonShift() {
        resetShift();
        refreshButtons();
    }

    public final boolean isAlphaLayout() {
        KeyboardLayout layout = activeLayout();
        return layout == layoutManager.alphaKey || layout == layoutManager.upperKey
                || layout == layoutManager.compactKey || layout == layoutManager.shiftKey;
    }

    public final boolean isNumbersActive() {
        return activeLayout() == layoutManager.numbersKey;
    }

    public final boolean isTempKeyboardActive() {
        return activeLayout() == layoutManager.tempKey;
    }

    public final boolean isShiftAndNoCaps() {
        return api.isShifted() && !capsLocked;
    }

    public final int getActiveKeyboardId() {
        return api.getActiveKeyboardID();
    }

    public final boolean isKeyboardType(int type) {
        return keyboardType == type;
    }

    public final void applyKeyboardType(boolean relayout, int type) {
        keyboardType = type;
        if (relayout) {
            layoutViews();
        }
    }

    public final String[] getNumberLabels() {
        return rowLabels(layoutManager.numbersKey).toArray(new String[0]);
    }

    public final List<String> getSymbolLabels() {
        return rowLabels(layoutManager.symbolsKey);
    }

    private static List<String> rowLabels(KeyboardLayout layout) {
        List<String> labels = new ArrayList<>();
        if (!layout.rows.isEmpty()) {
            for (KeyImpl key : layout.rows.get(0)) {
                labels.add(key.label);
            }
        }
        return labels;
    }

    // Temporary keyboard
    //--------------------------------------------------------------------

    public final String getTempLayouts() {
        return ".,?!'\"-:;()";
    }

    public final void createTempKeyboard(int x, int y, TempKeyboardOrder order, String keys) {
        if (api.createTemporaryKeyboard(KeyboardID.FLKeyboardID_TEMP.ordinal(), 1, keys, order.ordinal())) {
            layoutManager.tempKey.loadKeys(api);
            layoutManager.tempKey.layout(DeviceUtils.getDisplayWidth(fleksy), getKeyboardBottom() - getKeyboardTop());
            switchKeyboard(layoutManager.tempKey);
        }
    }

    public final RectF getSelectionBounds() {
        return buttonController.getHitRect();
    }

    /** The Magic Button setting: the smiley, the mic or a comma. */
    private String getMagicButton() {
        return getPreferences().getString(fleksy.getString(R.string.emoCommaSets_key), fleksy.getString(R.string.icon_smile));
    }

    /** The magic key's label; the mic shows whether voice input is on. */
    public final String getIconText() {
        if (isPersonalized()) {
            return theme.getString(Fleksy.micEnabled ? R.string.icon_micOn : R.string.icon_micOff);
        }
        return getMagicButton();
    }

    public final KeyAction getIconAction() {
        if (isPersonalized()) {
            return KeyAction.MIC;
        }
        return getMagicButton().equals(fleksy.getString(R.string.icon_smile)) ? KeyAction.TOGGLE_EMOJI : KeyAction.TEXT_COMMA;
    }

    /** A key of the temporary keyboard was picked: the engine types it, then the letters return. */
    public final void onIconClicked(String label) {
        KeyImpl key = label == null ? null : layoutManager.tempKey.getKey(label);
        if (key != null) {
            api.sendTap(key.x, key.y, SystemClock.uptimeMillis(), 0, null);
        }
        restoreLetters();
    }

    // Keys
    //--------------------------------------------------------------------

    public final KeyImpl getNearestKey(float x, float y, int depth) {
        KeyImpl nearest = null;
        float best = Float.MAX_VALUE;
        for (List<KeyImpl> row : activeLayout().rows) {
            for (KeyImpl key : row) {
                float dx = key.x - x;
                float dy = key.y - y;
                float distance = dx * dx + dy * dy;
                if (distance < best) {
                    best = distance;
                    nearest = key;
                }
            }
        }
        return nearest;
    }

    /** The key under the point: the nearest one, if the point is within a key's size of it. */
    public final KeyImpl getKeyAt(float x, float y) {
        KeyImpl key = getNearestKey(x, y, 0);
        float size = Math.max(activeLayout().keySize, FLVars.getRowSize());
        if (key != null && Math.abs(key.x - x) <= size && Math.abs(key.y - y) <= size) {
            return key;
        }
        return null;
    }

    public final int getRowAt(float y) {
        return activeLayout().getIndexAt(y);
    }

    public final KeyImpl findKeyByLabel(String label) {
        KeyImpl key = activeLayout().getKey(label);
        if (key == null) {
            for (KeyboardLayout layout : layoutManager.allKeys) {
                for (List<KeyImpl> row : layout.rows) {
                    for (KeyImpl candidate : row) {
                        if (candidate.label.equalsIgnoreCase(label)) {
                            return candidate;
                        }
                    }
                }
            }
        }
        return key;
    }

    /** A long press may follow on a key that has a popup. */
    public final boolean commitWord(String label, float y) {
        KeyImpl key = findKeyByLabel(label);
        return key != null && key.isShowPopup();
    }

    public final void highlightRow(int row, boolean animate, boolean pressed) {
        activeLayout().highlightRow = row;
    }

    public final void showKeyPopup(KeyImpl key) {
        layoutManager.activeView().animateTile(true, true, false, key);
    }

    public final void showKeyPopupLower(KeyImpl key) {
        layoutManager.activeView().animateTileGroup(false, false, false, false, key);
    }

    /** The labels the engine places on a long press of this key, after the key itself. */
    public final String getAlternates(KeyImpl key) {
        StringBuilder alternates = new StringBuilder();
        for (FLKey point : api.getKeyPointsArrayForKeyboard(activeLayout().keyboardId)) {
            if (point.position > 0 && point.x == key.x && point.y == key.y) {
                alternates.append(point.label);
            }
        }
        return alternates.toString();
    }

    public final void refreshKeyPopups() {
        activeLayout().resetAll();
    }

    public final void applyPopupTheme(int color, boolean dimmed, boolean animate) {
        layoutManager.styleKey(activeLayout(), theme, dimmed, animate);
    }

    // Buttons
    //--------------------------------------------------------------------

    public final void setKeyRows(KeyState[] top, KeyState[] bottom, int[] themes) {
        backdrop.updateButtons(bottom, themes);
        backdrop.setSwipeButtons(top);
    }

    public final void refreshButtons() {
        if (isAlphaLayout()) {
            buttonController.buildLetterLayout();
        } else if (activeLayout() == layoutManager.numberPadKey
                || activeLayout() == layoutManager.numberPadSymbolsKey) {
            buttonController.buildNumpadLayout();
        } else if (isNumbersActive()) {
            buttonController.buildPrevNextLayout();
        } else if (activeLayout() == layoutManager.symbolsKey) {
            buttonController.buildNextPrevLayout();
        } else {
            buttonController.buildSymbolLayout(false);
        }
        backdrop.refreshLayout();
        redrawIfNeeded();
    }

    /** The button a stroke starts on: a bottom-row button or one beside the letter rows. */
    public final KeyType getTouchedButton(float x1, float y1, float x2, float y2) {
        if (buttonController.hitTestKey((int) x1, (int) y1, backdrop.getButtons()) != null) {
            return buttonController.getPressedKey();
        }
        TileLayout view = layoutManager.activeView();
        buttonController.hitTestRects((int) x2, (int) y2, view.getBounds(), view.getButtons());
        return buttonController.getPressedKey();
    }

    public final void pressButton(KeyType type) {
        buttonController.setPressedKey(type);
        redrawIfNeeded();
    }

    public final void releaseButton(KeyType type) {
        buttonController.setPressedKey(KeyType.UNDEFINED);
        redrawIfNeeded();
    }

    public final boolean isButtonPressed(KeyType type) {
        return buttonController.getPressedKey() == type;
    }

    public final void lockButton(KeyType type) {
        buttonController.clearActiveKeys();
        buttonController.addActiveKeys(type);
        redrawIfNeeded();
    }

    public final void resetButtons() {
        buttonController.reset();
        redrawIfNeeded();
    }

    public final void clearInputState() {
        buttonController.reset();
        buttonController.clearActiveKeys();
    }

    public final void onKeyAction(KeyType type, boolean multiTouch) {
        if (type != KeyType.UNDEFINED) {
            handleHaptics(true, false);
        }
    }

    /** A button vibrates as the spacebar vibration setting says, a letter key as the keypress one; a key going down clicks. */
    public final void handleHaptics(boolean button, boolean strong) {
        if (button) {
            HapticFeedback.performButton();
        } else {
            HapticFeedback.perform();
        }
        if (strong) {
            HapticFeedback.playKeySound();
        }
    }

    public final void vibrateKey() {
        HapticFeedback.perform();
    }

    public final void redrawIfNeeded() {
        backdrop.invalidate();
        container.invalidate();
    }

    // Edges and swipes
    //--------------------------------------------------------------------

    public final void onLeftEdgeTapped() {
        performAction(isShiftAndNoCaps() ? KeyAction.CAPS : KeyAction.SHIFT, -1.0);
    }

    public final void onLeftEdgePressed() {
        backdrop.startCrack(R.string.theme_crack);
    }

    public final void onRightEdgePressed() {
        backdrop.startCrack(R.string.theme_crack);
    }

    public final void resetEdgeViews() {
        backdrop.clearSwipe();
        backdrop.hideSwipe();
    }

    public final void updateSwipeState(boolean left, boolean right) {
        if (left || right) {
            backdrop.showSwipe();
        } else {
            backdrop.hideSwipe();
        }
    }

    public final void animateShift(float progress) {
        backdrop.setSwipeProgress(progress);
    }

    public final void animateEnter(float progress) {
        backdrop.setSwipeProgress(progress);
    }

    public final void animateToggleLeft(float progress) {
        backdrop.setSwipeProgress(progress);
    }

    public final void animateToggleRight(float progress) {
        backdrop.setSwipeProgress(progress);
    }

    public final void resetCrackState() {
        backdrop.cancelCrack(false);
        backdrop.setCrackColor(R.string.theme_crack);
    }

    public final void refreshCrackColor() {
        backdrop.setCrackColor(R.string.theme_crack);
    }

    public final void setModalState(boolean modal) {
        modalState = modal;
    }

    public final boolean isLocked() {
        return modalState;
    }

    public final boolean isGestureHighlighted() {
        return gestureHighlighted;
    }

    public final void setGestureActive(boolean active) {
        gesturesActive = active;
    }

    public static boolean isGesturesActive() {
        return gesturesActive;
    }

    // Settings of the keyboard
    //--------------------------------------------------------------------

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(fleksy);
    }

    /** Horizontal swipes turn round for a language written right to left. */
    public final boolean isSwipeEnabled() {
        return api.getRightToLeft();
    }

    /** The language keys and space swipes change the language only while another pack is on the device. */
    public final boolean isSuggestionsEnabled() {
        return LanguagePacksManager.getInstance(fleksy).getOnDeviceCount() > 1;
    }

    /** The bottom row with the magic key, unless Advanced's legacy layout is on. */
    public final boolean isSecondaryPanelShown() {
        return !getPreferences().getBoolean(fleksy.getString(R.string.legacy_layout_key), false);
    }

    /** Enter and delete swap places when the settings say so. */
    public final boolean isLayerActive() {
        return getPreferences().getBoolean(fleksy.getString(R.string.swapEnterDel_key), false);
    }

    /** A purchase check: the app's own licence state. */
    public final boolean hasPaidPlan() {
        return TrialManager.getInstance(fleksy).isLicensed();
    }

    /** Voice input is the Magic Button: the mic takes the magic key's place on every layout. */
    public final boolean isPersonalized() {
        return getMagicButton().equals(fleksy.getString(R.string.icon_micOn));
    }

    /** Advanced's tap & hold delay in ms. */
    public final long getHeldTapDelay() {
        return getPreferences().getInt(fleksy.getString(R.string.heldTapDelay), 600);
    }

    public final boolean canSendTap() {
        return true;
    }

    public final boolean hasClipboard() {
        ClipboardManager clipboard = (ClipboardManager) fleksy.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard != null && clipboard.hasPrimaryClip();
    }

    // Geometry
    //--------------------------------------------------------------------

    /** The letter area starts below the suggestion bar and the extension bar. */
    public final int getTopInset() {
        return FLVars.getCandyPadding() + getBarHeight();
    }

    /** Advanced's swipe length: a factor on how far a stroke goes before it is a swipe. */
    public final float getLayerScale() {
        return getPreferences().getFloat(fleksy.getString(R.string.swipeFactor), 1.0f);
    }

    public final int getLayerRowCount() {
        return activeLayout().rows.size();
    }

    /** The extension bar's height while it shows. */
    public final int getBarHeight() {
        return extensionPanel == null ? 0 : extensionPanel.getBarSize();
    }

    public final int getKeyboardTop() {
        return getTopInset();
    }

    /** Three letter rows; the button row lies below. */
    public final int getKeyboardBottom() {
        return getTopInset() + FLVars.getKeyboardSize() - FLVars.getRowSize();
    }

    public final Rect getKeyboardBounds() {
        return new Rect(0, getKeyboardTop(), DeviceUtils.getDisplayWidth(fleksy),
                getKeyboardBottom() + FLVars.getRowSize());
    }

    // Suggestions
    //--------------------------------------------------------------------

    public final void showSuggestions(List<String> suggestions, int selected) {
        shownSuggestions = suggestions;
        shownSelected = selected;
        candyBar.updateVisibility(false, true);
        candyBar.showCandies(suggestions, selected, false, false, true);
    }

    public final void selectSuggestion(int index) {
        shownSelected = index;
        candyBar.selectPage(index);
    }

    /** The engine learned or forgot the word: the suggestion bar says which beside it. */
    public final void showDictionaryFeedback(boolean learned) {
        candyBar.showCandies(shownSuggestions, shownSelected, true, false, true);
        candyBar.animateFocus(learned);
    }

    public final void showSuggestionsOnly(List<String> candies, int selected) {
        candyBar.showCandies(candies, selected, false, false, true);
    }

    public final void showSuggestionsAt(int index) {
        candyBar.selectPage(index);
    }

    public final void clearSuggestions() {
        candyBar.reset();
    }

    public final void setSuggestionsVisible(boolean visible) {
        candyBar.updateVisibility(false, visible);
    }

    public final void hideCandidateBar() {
        suggestionPager.setVisible(false);
    }

    /** The language strip picked another language: the engine loads it. */
    public final void release() {
        candyBar.reset();
        fleksy.onLanguageChanged();
    }
}
