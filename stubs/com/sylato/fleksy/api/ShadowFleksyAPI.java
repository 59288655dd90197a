// Stand-in for the native typing engine (library "Fleksy", not in the tree): a Robolectric shadow of FleksyAPI.
package com.sylato.fleksy.api;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileDescriptor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the native typing engine (the library "Fleksy"), which is not in the tree: a
 * Robolectric shadow of FleksyAPI's native methods, registered in robolectric.properties.
 * A plain engine: built-in QWERTY letter, number and symbol layouts as FLKey points laid out on
 * the size given by setPlatformKeyboardSize (one y per row, alternates right after their key);
 * a tap takes the nearest key of the active keyboard and grows the composing word, which goes to
 * the listener (onSetComposingText) with suggestions (the typed word, then the dictionary words
 * that start with it); space commits the word (a shortcut's expansion where one matches), and
 * just after a word's space puts a period in its place (down and up swap it for other marks),
 * backspace (a whole word in FLDeleteMode_WHOLE_WORD) and enter edit, toggleShift changes case
 * (onCaseChanged), next/previousSuggestion cycle the suggestions (swapped when inverted), and up
 * past the typed word learns or forgets it (onDictionaryModified), without a capital the sentence
 * start gave. In sentence mode a sentence start shifts the next letter, worked out again when the
 * cursor moves; smart spacing moves a space from before a mark to after it; the
 * swipes, words and corrections go to the stats (onMessageReceived). Added and removed words and shortcuts change its
 * lists. Pack calls accept any file. certificateSignatureMatch always answers false.
 * The engine's state is one per process, as the native library's is, so every FleksyAPI shares it.
 */
@Implements(FleksyAPI.class)
public class ShadowFleksyAPI {

    private static final String[] LOWER = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};
    private static final String[] UPPER = {"QWERTYUIOP", "ASDFGHJKL", "ZXCVBNM"};
    private static final String[][] NUMBERS = {
            {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"},
            {"-", "/", ":", ";", "(", ")", "$", "&", "@", "\""},
            {".", ",", "?", "!", "'"}};
    private static final String[][] SYMBOLS = {
            {"[", "]", "{", "}", "#", "%", "^", "*", "+", "="},
            {"_", "\\", "|", "~", "<", ">", "€", "£", "¥", "•"},
            {".", ",", "?", "!", "'"}};
    private static final String[][] NUMBER_PAD = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}};
    private static final String[][] NUMBER_PAD_SYMBOLS = {{"(", ")", "-"}, {"*", "#", "+"}, {",", ";", "/"}};
    /** Alternates offered on a long press, placed right after their key. */
    private static final Map<String, String[]> ALTERNATES = new LinkedHashMap<>();
    private static final String[] BASE_WORDS = {
            "a", "about", "after", "again", "all", "also", "an", "and", "any", "are", "as", "at",
            "back", "be", "because", "been", "but", "by", "can", "come", "could", "day", "do",
            "even", "first", "for", "from", "get", "give", "go", "good", "had", "has", "have",
            "he", "hello", "help", "her", "here", "hi", "him", "his", "how", "i", "if", "in",
            "into", "is", "it", "its", "just", "keyboard", "know", "like", "look", "make", "me",
            "more", "most", "my", "new", "no", "not", "now", "of", "on", "one", "only", "or",
            "other", "our", "out", "over", "people", "say", "see", "she", "so", "some", "take",
            "than", "thank", "thanks", "that", "the", "their", "them", "then", "there", "these",
            "they", "think", "this", "time", "to", "two", "up", "us", "use", "want", "way", "we",
            "well", "what", "when", "which", "who", "will", "with", "word", "work", "world",
            "would", "year", "yes", "you", "your"};

    static {
        ALTERNATES.put("a", new String[]{"à", "á", "â", "ä"});
        ALTERNATES.put("e", new String[]{"è", "é", "ê", "ë"});
        ALTERNATES.put("i", new String[]{"ì", "í", "î", "ï"});
        ALTERNATES.put("o", new String[]{"ò", "ó", "ô", "ö"});
        ALTERNATES.put("u", new String[]{"ù", "ú", "û", "ü"});
        ALTERNATES.put("n", new String[]{"ñ"});
        ALTERNATES.put("c", new String[]{"ç"});
        ALTERNATES.put("s", new String[]{"ß"});
    }

    static float width = 320f;
    static float height = 188f;
    static int activeKeyboard = KeyboardID.FLKeyboardID_QWERTY_AC_OFF.ordinal();
    static boolean shifted = false;
    /** The shift is the sentence start's, not the user's; and the word being typed took its capital from it. */
    static boolean autoShifted = false;
    static boolean autoCapital = false;
    static boolean voiceFeedback = false;
    static int fieldAction = FieldAction.FLFieldAction_NEW_LINE.ordinal();
    static int capitalizationMode = CapitalizationMode.FLCapitalizationMode_CAP_SENTENCES.ordinal();
    static int textFieldType = TextFieldType.FLTextFieldType_REGULAR_TEXT.ordinal();
    static int deleteMode = DeleteMode.FLDeleteMode_VARIABLE.ordinal();
    static int correctionMode = CorrectionMode.FLCorrectionMode_ALWAYS.ordinal();
    static int punctuationSpaceMode = PunctuationSpaceMode.FLPunctuationSpaceMode_DEFAULT.ordinal();
    static boolean invertUpDown = false;
    static String dataDirectory;
    static final StringBuilder composing = new StringBuilder();
    static final List<String> suggestions = new ArrayList<>();
    static int selectedSuggestion = 0;
    static final List<String> userWords = new ArrayList<>();
    static final List<String> removedWords = new ArrayList<>();
    static final Map<String, String> shortcuts = new LinkedHashMap<>();
    static final Map<Integer, String[][]> tempKeyboards = new LinkedHashMap<>();

    /** The listener whose native Init ran last: the engine calls it back. */
    static FleksyListenerInterface listener;

    // Layouts and keys
    //--------------------------------------------------------------------

    private static String[][] rowsOf(String[] rows) {
        String[][] out = new String[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            out[i] = new String[rows[i].length()];
            for (int j = 0; j < rows[i].length(); j++) {
                out[i][j] = String.valueOf(rows[i].charAt(j));
            }
        }
        return out;
    }

    static String[][] layoutFor(int keyboardId) {
        if (keyboardId == KeyboardID.FLKeyboardID_QWERTY_LOWER.ordinal()
                || keyboardId == KeyboardID.FLKeyboardID_QWERTY_AC_OFF.ordinal()) {
            return rowsOf(LOWER);
        } else if (keyboardId == KeyboardID.FLKeyboardID_QWERTY_UPPER.ordinal()
                || keyboardId == KeyboardID.FLKeyboardID_SHIFT_1.ordinal()
                || keyboardId == KeyboardID.FLKeyboardID_SHIFT_2.ordinal()
                || keyboardId == KeyboardID.FLKeyboardID_SHIFT_3.ordinal()) {
            return rowsOf(UPPER);
        } else if (keyboardId == KeyboardID.FLKeyboardID_NUMBERS.ordinal()
                || keyboardId == KeyboardID.FLKeyboardID_NUMBERS_IOS.ordinal()) {
            return NUMBERS;
        } else if (keyboardId == KeyboardID.FLKeyboardID_SYMBOLS.ordinal()
                || keyboardId == KeyboardID.FLKeyboardID_SYMBOLS_IOS.ordinal()) {
            return SYMBOLS;
        } else if (keyboardId == KeyboardID.FLKeyboardID_NUMBER_PAD.ordinal()) {
            return NUMBER_PAD;
        } else if (keyboardId == KeyboardID.FLKeyboardID_NUMBER_PAD_SYMBOLS.ordinal()) {
            return NUMBER_PAD_SYMBOLS;
        } else if (keyboardId == KeyboardID.FLKeyboardID_TEMP.ordinal()) {
            String[][] temp = tempKeyboards.get(keyboardId);
            return temp != null ? temp : new String[][]{NUMBERS[0]};
        }
        return new String[0][];
    }

    /** Key width: the widest layout has ten keys a row. */
    static float keyWidth(int keyboardId) {
        int columns = 10;
        for (String[] row : layoutFor(keyboardId)) {
            columns = Math.max(columns, row.length);
        }
        if (keyboardId == KeyboardID.FLKeyboardID_NUMBER_PAD.ordinal()
                || keyboardId == KeyboardID.FLKeyboardID_NUMBER_PAD_SYMBOLS.ordinal()) {
            columns = 3;
        }
        return width / columns;
    }

    /** The three letter rows share the height with the button row: four rows in all. */
    static float rowHeight() {
        return height / 4f;
    }

    static List<FLKey> keysFor(int keyboardId) {
        List<FLKey> keys = new ArrayList<>();
        String[][] rows = layoutFor(keyboardId);
        float keyWidth = keyWidth(keyboardId);
        for (int r = 0; r < rows.length; r++) {
            float y = rowHeight() * (r + 0.5f);
            float left = (width - rows[r].length * keyWidth) / 2f;
            for (int c = 0; c < rows[r].length; c++) {
                float x = left + keyWidth * (c + 0.5f);
                String label = rows[r][c];
                keys.add(new FLKey(label, x, y, 0, false));
                String[] alternates = ALTERNATES.get(label.toLowerCase(Locale.ROOT));
                if (alternates != null) {
                    for (int a = 0; a < alternates.length; a++) {
                        String alt = label.equals(label.toUpperCase(Locale.ROOT))
                                ? alternates[a].toUpperCase(Locale.ROOT) : alternates[a];
                        keys.add(new FLKey(alt, x, y, a + 1, false));
                    }
                }
            }
        }
        return keys;
    }

    static FLKey nearestKey(int keyboardId, float x, float y) {
        FLKey nearest = null;
        float best = Float.MAX_VALUE;
        for (FLKey key : keysFor(keyboardId)) {
            if (key.position > 0) {
                continue;
            }
            float dx = key.x - x;
            float dy = key.y - y;
            float distance = dx * dx + dy * dy;
            if (distance < best) {
                best = distance;
                nearest = key;
            }
        }
        return nearest;
    }

    // Dictionary
    //--------------------------------------------------------------------

    static List<String> dictionary() {
        List<String> words = new ArrayList<>(Arrays.asList(BASE_WORDS));
        for (String word : userWords) {
            if (!words.contains(word)) {
                words.add(word);
            }
        }
        words.removeAll(removedWords);
        return words;
    }

    /** A readable file's lines, or else the text itself split into lines. */
    static List<String> wordsOf(String fileOrText) {
        List<String> words = new ArrayList<>();
        if (fileOrText == null) {
            return words;
        }
        String text = fileOrText;
        File file = new File(fileOrText);
        if (fileOrText.indexOf('\n') < 0 && file.isFile()) {
            try {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } catch (Exception e) {
                text = "";
            }
        }
        for (String word : text.split("[\\r\\n]+")) {
            word = word.trim();
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    // Typing
    //--------------------------------------------------------------------

    private static void sendSuggestions() {
        suggestions.clear();
        selectedSuggestion = 0;
        if (composing.length() > 0) {
            String typed = composing.toString();
            suggestions.add(typed);
            String lower = typed.toLowerCase(Locale.ROOT);
            for (String word : dictionary()) {
                if (word.toLowerCase(Locale.ROOT).startsWith(lower) && !word.equalsIgnoreCase(typed)
                        && suggestions.size() < 6) {
                    suggestions.add(matchCase(word, typed));
                }
            }
        }
        if (listener != null) {
            listener.onReceiveSuggestions(suggestions.toArray(new String[0]), suggestions.size(), 0);
            if (!suggestions.isEmpty()) {
                listener.onSelectedSuggestionChanged(selectedSuggestion);
            }
        }
    }

    private static String matchCase(String word, String typed) {
        if (!typed.isEmpty() && Character.isUpperCase(typed.charAt(0))) {
            return Character.toUpperCase(word.charAt(0)) + word.substring(1);
        }
        return word;
    }

    private static void setComposing(String text) {
        if (listener != null) {
            listener.onBeginBatchEdit();
            listener.onSetComposingText(text);
            listener.onEndBatchEdit();
        }
    }

    /** Ends the composing region: the text stays in the field. */
    private static void finishComposing() {
        if (listener != null) {
            listener.onSetComposingRegion(-1, -1);
        }
    }

    /** Puts the word (or what replaces it) and the text after it into the field for good. */
    private static void commit(String text, boolean countWord) {
        String word = text;
        setComposing(word);
        finishComposing();
        if (countWord) {
            sendEvent("WT", "Words Typed");
            // A word other than the one typed (a suggestion or a shortcut) is a correction.
            if (!currentWord().equals(composing.toString())) {
                sendEvent("CC", "Corrections");
                sendEvent("WCINTERNAL", "Words Corrected");
            }
        }
        composing.setLength(0);
        sendSuggestions();
        autoShift();
    }

    /** A stat for the listener: one more of the event. */
    private static void sendEvent(String event, String message) {
        if (listener != null) {
            listener.onMessageReceived(MessageType.FLMessageType_EVENT.ordinal(),
                    "{\"event\":\"" + event + "\",\"message\":\"" + message + "\",\"value\":1}");
        }
    }

    /** In sentence mode, the field's start or a space after . ! or ? shifts the next letter. */
    private static void autoShift() {
        if (!shifted && isSentenceStart()) {
            shifted = true;
            autoShifted = true;
            listener.onCaseChanged(true);
        }
    }

    private static boolean isSentenceStart() {
        if (capitalizationMode != CapitalizationMode.FLCapitalizationMode_CAP_SENTENCES.ordinal() || listener == null) {
            return false;
        }
        String before = listener.onRequestTextBeforeCursor(100);
        String trimmed = before.replaceAll("\\s+$", "");
        return trimmed.isEmpty() || trimmed.length() < before.length() && ".!?".indexOf(trimmed.charAt(trimmed.length() - 1)) >= 0;
    }

    private static String currentWord() {
        if (!suggestions.isEmpty() && selectedSuggestion > 0 && selectedSuggestion < suggestions.size()) {
            return suggestions.get(selectedSuggestion);
        }
        String typed = composing.toString();
        String expansion = shortcuts.get(typed.toLowerCase(Locale.ROOT));
        return shortcuts.containsKey(typed) ? shortcuts.get(typed) : expansion != null ? matchCase(expansion, typed) : typed;
    }

    @Implementation
    public void sendTap(float x, float y, long timestamp, int state, String tapWindowFile) {
        FLKey key = nearestKey(activeKeyboard, x, y);
        if (key == null) {
            return;
        }
        String label = key.label;
        boolean capitalFromSentence = shifted && autoShifted;
        if (shifted) {
            label = label.toUpperCase(Locale.ROOT);
            shifted = false;
            if (listener != null) {
                listener.onCaseChanged(false);
            }
        }
        if (label.length() == 1 && Character.isLetterOrDigit(label.charAt(0)) || label.equals("'")) {
            if (composing.length() == 0) {
                autoCapital = capitalFromSentence;
            }
            composing.append(label);
            setComposing(composing.toString());
            sendSuggestions();
        } else if (composing.length() == 0 && punctuationSpaceMode != PunctuationSpaceMode.FLPunctuationSpaceMode_DEFAULT.ordinal()
                && ".,?!:;".contains(label) && listener != null && listener.onRequestTextBeforeCursor(1).equals(" ")) {
            // Smart spacing: the space before the mark goes, and in DEL_AND_ADD_SPACE comes after it.
            FLEditorState editor = listener.onRequestEditorState();
            listener.onSetComposingRegion(editor.selectionStart - 1, editor.selectionStart);
            commit(label + (punctuationSpaceMode == PunctuationSpaceMode.FLPunctuationSpaceMode_DEL_AND_ADD_SPACE.ordinal() ? " " : ""), false);
        } else {
            // Punctuation ends the word it follows.
            String word = composing.length() > 0 ? currentWord() : "";
            commit(word + label, composing.length() > 0);
        }
    }

    /** The marks a right swipe just after a word's space offers in its place, the period first. */
    private static final List<String> MARKS = Arrays.asList(".", ",", "?", "!", ":", ";");

    @Implementation
    public void space(float px_width) {
        if (composing.length() > 0) {
            String word = currentWord();
            sendEvent("SR", "Swipe Right");
            commit(word + " ", true);
            if (voiceFeedback && listener != null) {
                listener.onSpeak(word);
            }
        } else if (listener != null && listener.onRequestTextBeforeCursor(2).matches("[\\p{L}\\p{N}] ")) {
            putMark(0, 1);
        } else {
            commit(" ", false);
        }
    }

    /** Puts the mark and a space in place of the text just before the cursor; the marks become the suggestions. */
    private static void putMark(int index, int replaced) {
        String mark = MARKS.get(index);
        // Only . ? and ! start a sentence: another mark takes the shift off.
        if (shifted && ".?!".indexOf(mark) < 0) {
            shifted = false;
            listener.onCaseChanged(false);
        }
        FLEditorState editor = listener.onRequestEditorState();
        listener.onSetComposingRegion(editor.selectionStart - replaced, editor.selectionStart);
        commit(mark + " ", false);
        suggestions.addAll(MARKS);
        selectedSuggestion = index;
        listener.onReceiveSuggestions(MARKS.toArray(new String[0]), MARKS.size(), 0);
        listener.onSelectedSuggestionChanged(index);
    }

    /** One character; in whole-word mode (a left swipe) the word being typed or else the one before the cursor. */
    @Implementation
    public void backspace(float px_width) {
        boolean wholeWord = deleteMode == DeleteMode.FLDeleteMode_WHOLE_WORD.ordinal();
        if (wholeWord) {
            sendEvent("SL", "Swipe Left");
        }
        if (composing.length() > 0) {
            composing.setLength(wholeWord ? 0 : composing.length() - 1);
            setComposing(composing.toString());
            if (composing.length() == 0) {
                finishComposing();
            }
            sendSuggestions();
            return;
        }
        if (listener == null) {
            return;
        }
        FLEditorState state = listener.onRequestEditorState();
        if (state == null) {
            return;
        }
        int start = state.selectionStart;
        int end = state.selectionEnd;
        if (start == end) {
            if (start <= 0) {
                listener.onMessageReceived(MessageType.FLMessageType_BACKSPACE.ordinal(), "");
                return;
            }
            start = start - 1;
            if (wholeWord && state.text != null && end <= state.text.length()) {
                while (start > 0 && Character.isWhitespace(state.text.charAt(start))) {
                    start--;
                }
                while (start > 0 && !Character.isWhitespace(state.text.charAt(start - 1))) {
                    start--;
                }
            }
        }
        listener.onBeginBatchEdit();
        listener.onSetComposingRegion(start, end);
        listener.onSetComposingText("");
        listener.onSetComposingRegion(-1, -1);
        listener.onEndBatchEdit();
        listener.onChangeSelection(start, start);
    }

    @Implementation
    public void enter(float px_width) {
        String word = composing.length() > 0 ? currentWord() : "";
        commit(word + "\n", composing.length() > 0);
    }

    @Implementation
    public void nextSuggestion(float px_width) {
        sendEvent("SD", "Swipe Down");
        cycleSuggestion(invertUpDown ? -1 : 1);
    }

    @Implementation
    public void previousSuggestion(float px_width) {
        sendEvent("SU", "Swipe Up");
        cycleSuggestion(invertUpDown ? 1 : -1);
    }

    private static void cycleSuggestion(int step) {
        int next = selectedSuggestion + step;
        // After a right swipe's mark the suggestions are the marks, while it and its space end the text.
        boolean mark = composing.length() == 0 && suggestions.equals(MARKS) && listener != null
                && listener.onRequestTextBeforeCursor(2).equals(MARKS.get(selectedSuggestion) + " ");
        if (suggestions.isEmpty() || next < 0 || next >= suggestions.size() || composing.length() == 0 && !mark) {
            if (step < 0 && composing.length() > 0) {
                // A capital that only the sentence start gave is not learned.
                String typed = suggestions.get(0);
                toggleUserWord(autoCapital ? typed.substring(0, 1).toLowerCase(Locale.ROOT) + typed.substring(1) : typed);
            }
            if (listener != null) {
                listener.onMessageReceived(step > 0
                        ? MessageType.FLMessageType_NO_NEXT_SUGGESTION.ordinal()
                        : MessageType.FLMessageType_NO_PREVIOUS_SUGGESTION.ordinal(), "");
            }
            return;
        }
        if (mark) {
            putMark(next, 2);
            return;
        }
        selectedSuggestion = next;
        setComposing(suggestions.get(next));
        if (listener != null) {
            listener.onSelectedSuggestionChanged(next);
        }
    }

    /**
     * Up past the typed word keeps it: a word the dictionary lacks is learned, a learned one is
     * forgotten; the listener hears of it (onDictionaryModified).
     */
    private static void toggleUserWord(String word) {
        DictionaryChangeEvent event;
        if (userWords.contains(word)) {
            userWords.remove(word);
            event = DictionaryChangeEvent.FLDictionaryChangeEvent_REMOVE;
        } else if (!dictionary().contains(word)) {
            removedWords.remove(word);
            userWords.add(word);
            event = DictionaryChangeEvent.FLDictionaryChangeEvent_ADD;
        } else {
            return;
        }
        if (listener != null) {
            listener.onDictionaryModified(event.ordinal(), word);
        }
    }

    @Implementation
    public void toggleShift() {
        shifted = !shifted;
        autoShifted = false;
        if (listener != null) {
            listener.onCaseChanged(shifted);
        }
    }

    @Implementation
    public boolean isShifted() {
        return shifted;
    }

    @Implementation
    public void cursorSelectionChanged(int newSelStart, int newSelEnd) {
        // A selection, or a cursor that is no longer right after the word being composed (the word as shown), ends it.
        String shown = selectedSuggestion > 0 ? suggestions.get(selectedSuggestion) : composing.toString();
        if (composing.length() > 0 && (newSelStart != newSelEnd
                || listener != null && !listener.onRequestTextBeforeCursor(shown.length()).equals(shown))) {
            composing.setLength(0);
            finishComposing();
            sendSuggestions();
        }
        // Text that the engine did not type moves the cursor: the sentence start is worked out again.
        if (listener != null && composing.length() == 0 && newSelStart == newSelEnd && (autoShifted || !shifted) && shifted != isSentenceStart()) {
            shifted = !shifted;
            autoShifted = shifted;
            listener.onCaseChanged(shifted);
        }
    }

    @Implementation
    public String getNearestChar(float x, float y, int loadedKeyboardID, int loadedCapsID) {
        FLKey key = nearestKey(loadedKeyboardID, x, y);
        return key == null ? "" : key.label;
    }

    @Implementation
    public FLKey[] getKeyPointsArrayForKeyboard(int keyboardPage) {
        return keysFor(keyboardPage).toArray(new FLKey[0]);
    }

    /** Key width, row height, and the width of a button beside a letter row. */
    @Implementation
    public float[] getKeySizes(int keyboardPage) {
        float keyWidth = keyWidth(keyboardPage);
        return new float[]{keyWidth, rowHeight(), keyWidth * 1.5f};
    }

    @Implementation
    public void setPlatformKeyboardSize(float keyWidthPDU, float spaceBarHeightPDU) {
        width = keyWidthPDU;
        height = spaceBarHeightPDU;
    }

    @Implementation
    public boolean setActiveKeyboard(int keyboardPage, boolean isPhrase) {
        activeKeyboard = keyboardPage;
        return true;
    }

    @Implementation
    public int getActiveKeyboardID() {
        return activeKeyboard;
    }

    @Implementation
    public int getNumShiftKeyboards() {
        return 1;
    }

    @Implementation
    public boolean createTemporaryKeyboard(int tempKeyboardID, int rowNum, String keys, int order) {
        if (keys == null || keys.isEmpty() || rowNum <= 0) {
            return false;
        }
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < keys.length(); i++) {
            labels.add(String.valueOf(keys.charAt(i)));
        }
        if (order == TempKeyboardOrder.FLTempKeyboardOrder_REVERSE.ordinal()) {
            java.util.Collections.reverse(labels);
        }
        int perRow = (labels.size() + rowNum - 1) / rowNum;
        String[][] rows = new String[rowNum][];
        for (int r = 0; r < rowNum; r++) {
            List<String> row = labels.subList(Math.min(r * perRow, labels.size()),
                    Math.min((r + 1) * perRow, labels.size()));
            rows[r] = row.toArray(new String[0]);
        }
        tempKeyboards.put(tempKeyboardID, rows);
        return true;
    }

    // Words and shortcuts
    //--------------------------------------------------------------------

    @Implementation
    public void addWordsToDictionary(String fullFilePath) {
        for (String word : wordsOf(fullFilePath)) {
            removedWords.remove(word);
            if (!userWords.contains(word)) {
                userWords.add(word);
            }
        }
    }

    @Implementation
    public void removeWordsFromDictionary(String fullFilePath) {
        for (String word : wordsOf(fullFilePath)) {
            userWords.remove(word);
            if (!removedWords.contains(word)) {
                removedWords.add(word);
            }
        }
    }

    @Implementation
    public String[] getWordsInTemporaryDictionary() {
        return userWords.toArray(new String[0]);
    }

    @Implementation
    public int getDictionaryWordType(String word) {
        if (userWords.contains(word)) {
            return DictionaryWordType.FLDictionaryWordType_USER.ordinal();
        }
        if (dictionary().contains(word)) {
            return DictionaryWordType.FLDictionaryWordType_DAWG.ordinal();
        }
        return DictionaryWordType.FLDictionaryWordType_NOT_FOUND.ordinal();
    }

    @Implementation
    public void addWordShortcuts(Shortcut[] shortcutsArray) {
        if (shortcutsArray == null) {
            return;
        }
        for (Shortcut shortcut : shortcutsArray) {
            shortcuts.put(shortcut.getKey(), shortcut.getValue());
        }
    }

    @Implementation
    public void removeWordShortcuts(Shortcut[] shortcutsArray) {
        if (shortcutsArray == null) {
            return;
        }
        for (Shortcut shortcut : shortcutsArray) {
            shortcuts.remove(shortcut.getKey());
        }
    }

    // Session and settings
    //--------------------------------------------------------------------

    @Implementation
    public void startTypingSessionWithExtra(boolean enableLearning, int keyboardID1, int charCount1,
                                            int keyboardID2, int charCount2) {
        composing.setLength(0);
        suggestions.clear();
        selectedSuggestion = 0;
        shifted = false;
        autoShift();
    }

    @Implementation
    public void endTypingSession() {
        composing.setLength(0);
        suggestions.clear();
        selectedSuggestion = 0;
    }

    @Implementation
    public int getCapitalizationMode() {
        return capitalizationMode;
    }

    @Implementation
    public void setCapitalizationMode(int mode) {
        capitalizationMode = mode;
        if (listener != null) {
            listener.onCapitalizationModeChanged(mode);
        }
    }

    @Implementation
    public int getFieldAction() {
        return fieldAction;
    }

    @Implementation
    public void setFieldAction(int action) {
        fieldAction = action;
    }

    @Implementation
    public void setTextFieldType(int type) {
        textFieldType = type;
    }

    @Implementation
    public void setVoiceFeedback(boolean speakOn) {
        voiceFeedback = speakOn;
    }

    @Implementation
    public void setWritableDataDirectory(String dirPath) {
        dataDirectory = dirPath;
    }

    @Implementation
    public boolean setSpaceBreaksEnabled(boolean enabled) {
        return true;
    }

    @Implementation
    public void setDataFileHeader(String header) {
    }

    @Implementation
    public boolean warmUpJet() {
        return true;
    }

    @Implementation
    public void setKeyDistance2NE(float keyWidth, float keyHeight) {
    }

    @Implementation
    public void setKeyDistanceNE(float keyWidth, float keyHeight) {
    }

    @Implementation
    public void setRotationNE(float w, float h) {
    }

    @Implementation
    public void setIsTracking(boolean isTracking) {
    }

    @Implementation
    public void processEventData(String fullFilePath) {
    }

    @Implementation
    public void setAutoLearning(boolean autoLearningOn) {
    }

    @Implementation
    public void setPunctuationSpaceMode(int type) {
        punctuationSpaceMode = type;
    }

    /** Kept only: the stand-in has no correction engine. */
    @Implementation
    public void setCorrectionMode(int autoMode) {
        correctionMode = autoMode;
    }

    @Implementation
    public void setIsCollectingData(boolean isCollecting) {
    }

    @Implementation
    public void setDeleteMode(int mode) {
        deleteMode = mode;
    }

    @Implementation
    public void setInvertSwipeUpAndDown(boolean flag) {
        invertUpDown = flag;
    }

    @Implementation
    public void makeSpaceForExternalButtons(boolean leftButton) {
    }

    @Implementation
    public String getVersion() {
        return "stand-in";
    }

    @Implementation
    public boolean getRightToLeft() {
        return false;
    }

    @Implementation
    public boolean doesLangUseCaps() {
        return true;
    }

    /** A licence check: the stand-in never vouches for a signature. */
    @Implementation
    public boolean certificateSignatureMatch(String packageName, String declaredSignature, int flags) {
        return false;
    }

    // Language packs: any file is taken
    //--------------------------------------------------------------------

    @Implementation
    public String getLanguagePackVersion(String filename) {
        return "1";
    }

    @Implementation
    public String getLanguagePackVersionFD(FileDescriptor fd, long offset, long len) {
        return "1";
    }

    @Implementation
    public boolean isValidLanguagePack(String filename) {
        return true;
    }

    @Implementation
    public String[] getKeyboardNamesPath(String filename) {
        return new String[]{"QWERTY"};
    }

    @Implementation
    public String[] getKeyboardNamesFD(FileDescriptor fd, long offset, long len) {
        return new String[]{"QWERTY"};
    }

    @Implementation
    public void setResourceFLFile(FileDescriptor fd, long offset, long len, String targetFilename) {
    }

    @Implementation
    public void setResourceFile(String certifiedFile, String targetFile) {
    }

    @Implementation
    public void loadResources() {
        composing.setLength(0);
        suggestions.clear();
    }
}
