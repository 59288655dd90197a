/*
 * Base class for engine callbacks: the constructor can load the native library, by name when
 * libraryPath is null or else from that absolute path, and then always calls native Init.
 * Subclasses implement the four abstract editor hooks; the rest do nothing, and
 * onRequestTextBeforeCursor returns an empty string.
 */
package com.sylato.fleksy.api;

public abstract class FleksyListenerInterface {

    public FleksyListenerInterface(String libraryPath, boolean loadLibary) {
        if (loadLibary) {
            if (libraryPath == null) {
                System.loadLibrary("Fleksy");
            } else {
                System.load(libraryPath);
            }
        }

        // Init runs before any subclass constructor body, so subclass fields are still unset if
        // the native side calls back at once.
        Init();
    }


    /**
     * Used to Initiate the listener on JNI side
     */
    public native void Init();

    public void onSpeak(String str) {
    }

    public abstract void onChangeSelection(int start, int end);

    public abstract void onSetComposingText(String text);

    public abstract void onSetComposingRegion(int begin, int end);

    public abstract FLEditorState onRequestEditorState();

    public String onRequestTextBeforeCursor(int n) {
        return "";
    }

    public void onBeginBatchEdit() {
    }

    public void onEndBatchEdit() {
    }

    public void onCaseChanged(boolean isShifted) {
    }

    public void onCapitalizationModeChanged(int capsType) {
    }

    public void onReceiveSuggestions(String[] suggestionList, int numItems, int offset) {
    }

    public void onSelectedSuggestionChanged(int selectedItem) {
    }

    public void onMessageReceived(int messageType, String message) {
    }

    public void onDictionaryModified(int eventType, String word) {
    }

    public void onChangeKeyboardLayout(int spaceBarState) {
    }

}
