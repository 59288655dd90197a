package com.sylato.fleksy.tutorial.pages.model;

import com.sylato.fleksy.utils.KeyAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One page of the tutorial: the texts it shows, the demo words it plays, the action it waits for
 * and the actions the keyboard may perform while it is shown.
 */
public final class TutorPage {
    public String[] texts = null;
    // Demo words typed by the tutorial player and the words they are corrected to.
    public String[] typos = null;
    public String[] targetWords = null;
    public KeyAction expectedAction = null;
    // An empty list accepts every action.
    public List<KeyAction> allowedActions = new ArrayList<KeyAction>();
    // Actions (and their hints) expected one after another; null on pages with one action.
    public List<KeyAction> actionQueue = null;
    public List<String> hintQueue = null;
    public int showCount = 0;
    // Pause before the demo's correction is shown.
    public boolean candidateOption = false;
    public boolean finishesSection = false;
    // Shows the candidate words in the suggestion bar.
    public boolean shifted = false;
    public boolean resetsLayout = false;
    public boolean advanceOnEmptyText = false;
    public boolean waitsForLayoutReturn = false;
    public boolean keepsHintVisible = false;
    // Text written after the last word when the expected action is done.
    public String appendText = null;

    public TutorPage(String[] texts) {
        this.texts = texts;
    }

    public TutorPage(String[] texts, KeyAction expectedAction, KeyAction[] allowedActions, boolean finishesSection) {
        this(texts);
        this.expectedAction = expectedAction;
        this.allowedActions = new ArrayList<KeyAction>(Arrays.asList(allowedActions));
        this.finishesSection = finishesSection;
    }

    public TutorPage(String[] texts, KeyAction expectedAction, KeyAction[] allowedActions, boolean keepsHintVisible, boolean resetsLayout, boolean shifted) {
        this(texts, expectedAction, allowedActions, false);
        this.keepsHintVisible = keepsHintVisible;
        this.resetsLayout = resetsLayout;
        this.shifted = shifted;
    }

    public TutorPage(String[] texts, KeyAction expectedAction, KeyAction[] allowedActions, boolean keepsHintVisible, boolean resetsLayout, boolean shifted, String appendText) {
        this(texts, expectedAction, allowedActions, keepsHintVisible, resetsLayout, shifted);
        this.appendText = appendText;
    }

    public TutorPage(String[] texts, boolean advanceOnEmptyText, KeyAction expectedAction, KeyAction[] allowedActions, boolean shifted) {
        this(texts, expectedAction, allowedActions, false);
        this.advanceOnEmptyText = advanceOnEmptyText;
        this.shifted = shifted;
    }

    public TutorPage(String[] texts, String[] typos, String[] targetWords, KeyAction expectedAction, KeyAction[] allowedActions, boolean keepsHintVisible, boolean resetsLayout, boolean candidateOption, boolean waitsForLayoutReturn) {
        this(texts, expectedAction, allowedActions, false);
        this.typos = typos;
        this.targetWords = targetWords;
        this.keepsHintVisible = keepsHintVisible;
        this.resetsLayout = resetsLayout;
        this.candidateOption = candidateOption;
        this.waitsForLayoutReturn = waitsForLayoutReturn;
    }

    public TutorPage(String[] texts, KeyAction[] actionQueue, String[] hintQueue) {
        this(texts);
        this.actionQueue = new ArrayList<KeyAction>(Arrays.asList(actionQueue));
        this.hintQueue = new ArrayList<String>(Arrays.asList(hintQueue));
    }
}
