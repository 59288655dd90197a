/*
 * Declares the Java side of the native keyboard engine: every method is native, so its body and
 * any engine state live in the loaded library. Calling one before that library is loaded throws
 * UnsatisfiedLinkError. EngineLoader drives the load order, passing a resource file or a
 * descriptor slice through setResourceFile or setResourceFLFile before calling loadResources.
 * Modes, actions and field types cross the boundary as plain ints, and keyboards are addressed by
 * int page or ID numbers.
 */
package com.sylato.fleksy.api;

import java.io.FileDescriptor;

public class FleksyAPI {
    private String logTag = "FleksyAPI";

    public native boolean setSpaceBreaksEnabled(boolean enabled);

    public native void setDataFileHeader(String header);

    public native void startTypingSessionWithExtra(boolean enableLearning, int keyboardID1,
                                                   int charCount1, int keyboardID2, int charCount2);

    public native void endTypingSession();

    public native int getActiveKeyboardID();

    public native boolean warmUpJet();

    public native float[] getKeySizes(int keyboardPage);

    public native int getNumShiftKeyboards();

    public native FLKey[] getKeyPointsArrayForKeyboard(int keyboardPage);

    public native int getCapitalizationMode();

    public native int getDictionaryWordType(String word);

    public native int getFieldAction();

    public native String getLanguagePackVersion(String filename);

    /**
     * The FD variants take the same descriptor, offset and length triple that FileSlice carries,
     * in place of a path.
     */
    public native String getLanguagePackVersionFD(FileDescriptor fd, long offset, long len);

    public native boolean isValidLanguagePack(String filename);

    public native String[] getKeyboardNamesPath(String filename);

    public native String[] getKeyboardNamesFD(FileDescriptor fd, long offset, long len);

    public native void setKeyDistance2NE(float keyWidth, float keyHeight);

    public native void setKeyDistanceNE(float keyWidth, float keyHeight);

    public native void setRotationNE(float w, float h);

    /**
     * EngineLoader calls this only after checking that the descriptor is valid, then calls
     * loadResources; a throw here skips both loading and the listener callback.
     */
    public native void setResourceFLFile(FileDescriptor fd, long offset, long len,
                                         String targetFilename);

    public native void setResourceFile(String certifiedFile, String targetFile);

    public native void setIsTracking(boolean isTracking);

    public native boolean setActiveKeyboard(int keyboardPage, boolean isPhrase);

    public native void sendTap(float x, float y, long timestamp, int state, String tapWindowFile);

    public native void cursorSelectionChanged(int newSelStart, int newSelEnd);

    public native void backspace(float px_width);

    public native void space(float px_width);

    public native void processEventData(String fullFilePath);

    public native void nextSuggestion(float px_width);

    public native void setAutoLearning(boolean autoLearningOn);

    public native void previousSuggestion(float px_width);

    public native void enter(float px_width);

    /**
     * The setters for mode, action, field type and correction take ints, so callers supply an int
     * rather than an enum constant.
     */
    public native void setCapitalizationMode(int mode);

    public native void setFieldAction(int action);

    public native void setTextFieldType(int type);

    public native void setPunctuationSpaceMode(int type);

    public native void setCorrectionMode(int autoMode);

    public native String getNearestChar(float x, float y, int loadedKeyboardID, int loadedCapsID);

    public native void toggleShift();

    public native void setVoiceFeedback(boolean speakOn);

    public native String[] getWordsInTemporaryDictionary();

    public native void addWordsToDictionary(String fullFilePath);

    public native void removeWordsFromDictionary(String fullFilePath);

    public native void addWordShortcuts(Shortcut[] shortcutsArray);

    public native void removeWordShortcuts(Shortcut[] shortcutsArray);

    /**
     * EngineLoader catches any Exception from this call, prints it and leaves isLoaded false, but
     * still notifies its listener.
     */
    public native void loadResources();

    public native void setIsCollectingData(boolean isCollecting);

    public native void setDeleteMode(int mode);

    public native boolean isShifted();

    public native void setInvertSwipeUpAndDown(boolean flag);

    public native String getVersion();

    public native void makeSpaceForExternalButtons(boolean leftButton);

    public native void setWritableDataDirectory(String dirPath);

    public native void setPlatformKeyboardSize(float keyWidthPDU, float spaceBarHeightPDU);

    public native boolean getRightToLeft();

    public native boolean certificateSignatureMatch(String packageName, String declaredSignature, int flags);

    public native boolean doesLangUseCaps();

    public native boolean createTemporaryKeyboard(int tempKeyboardID, int rowNum, String keys,
                                                  int order);

}
