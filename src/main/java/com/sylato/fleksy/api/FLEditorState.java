package com.sylato.fleksy.api;

/**
 * The field as the engine asks for it: its text and the selection in it.
 */
public class FLEditorState {

    public final String text;
    public final int selectionStart;
    public final int selectionEnd;

    public FLEditorState(String text, int selectionStart, int selectionEnd) {
        this.text = text;
        this.selectionStart = selectionStart;
        this.selectionEnd = selectionEnd;
    }
}
