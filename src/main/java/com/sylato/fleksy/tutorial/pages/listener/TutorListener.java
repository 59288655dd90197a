package com.sylato.fleksy.tutorial.pages.listener;

import com.sylato.fleksy.utils.KeyAction;

/**
 * The tutorial screen as the keyboard and the tutorial player (TutorialManager.host) reach it.
 */
public interface TutorListener {
    void replaceText(String oldString, String newString);

    boolean handleGesture(KeyAction action, int layoutMode);

    void replaceLastWord(String newWord);

    void skipCurrentPage();

    void showKeyboard(boolean keepVisible);

    boolean isOnLastPage();

    boolean isOnFirstPage();
}
