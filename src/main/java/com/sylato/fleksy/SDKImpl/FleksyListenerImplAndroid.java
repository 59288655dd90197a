/*
 * Forwards the text engine's callbacks to Android. Edit requests go to the InputConnection that
 * the Fleksy service holds at the moment of each call, and are dropped when there is none. Case,
 * suggestion and dictionary events go to the UIController in manager, and are dropped while it is
 * unset. Speech goes to a TtsSpeaker that is rebuilt whenever the keyboard's language changes.
 */
package com.sylato.fleksy.SDKImpl;

import android.content.Context;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.sylato.fleksy.api.DictionaryChangeEvent;
import com.sylato.fleksy.api.FLEditorState;
import com.sylato.fleksy.api.FleksyListenerInterface;
import com.sylato.fleksy.api.KeyboardSize;
import com.sylato.fleksy.api.MessageType;
import com.sylato.fleksy.controller.UIController;
import com.sylato.fleksy.keyboard.Fleksy;
import com.sylato.fleksy.utils.TtsSpeaker;
import com.sylato.fleksy.utils.UserStatsManager;

import java.util.Arrays;

/**
 * The engine's callbacks on Android: text edits go to the field's InputConnection, case and
 * suggestions to the keyboard's views, events to the user's stats, speech to the speaker.
 */
public final class FleksyListenerImplAndroid extends FleksyListenerInterface {

    final Context context;
    private final Fleksy fleksy;
    /** The keyboard's controller once its view is built; it counts the session. */
    public UIController manager;
    private TtsSpeaker speaker;
    private String speakerLanguage;

    public FleksyListenerImplAndroid(Fleksy fleksy) {
        super(null, true);
        this.fleksy = fleksy;
        // The stats manager and the speaker are both given the application context, not the
        // service itself.
        this.context = fleksy.getApplicationContext();
    }

    /**
     * The connection is fetched again on every call instead of being cached, so each callback
     * reaches the field that is bound at that moment.
     */
    private InputConnection getInputConnection() {
        return fleksy.getActiveInputConnection();
    }

    @Override
    public void onChangeSelection(int start, int end) {
        InputConnection ic = getInputConnection();
        if (ic != null) {
            ic.setSelection(start, end);
        }
    }

    @Override
    public void onSetComposingText(String text) {
        InputConnection ic = getInputConnection();
        if (ic != null) {
            // A newCursorPosition of 1 puts the cursor just after the composing text.
            ic.setComposingText(text, 1);
        }
    }

    /** A negative or empty region ends composing and leaves the text as it is. */
    @Override
    public void onSetComposingRegion(int begin, int end) {
        InputConnection ic = getInputConnection();
        if (ic != null) {
            // For example, (-1, 4) or (5, 5) only ends composing, while (2, 6) marks characters 2
            // to 5 as the composing word.
            if (begin < 0 || begin == end) {
                ic.finishComposingText();
            } else {
                ic.setComposingRegion(begin, end);
            }
        }
    }

    @Override
    public FLEditorState onRequestEditorState() {
        InputConnection ic = getInputConnection();
        ExtractedText extracted = ic == null ? null : ic.getExtractedText(new ExtractedTextRequest(), 0);
        // With no connection, or no extracted text, the engine is given an empty field with the
        // cursor at 0.
        if (extracted == null || extracted.text == null) {
            return new FLEditorState("", 0, 0);
        }
        // The extracted selection is relative to the start of the extracted text, so startOffset
        // is added to place it in the whole field; for example, startOffset 100 and selectionStart
        // 3 give 103.
        return new FLEditorState(extracted.text.toString(), extracted.startOffset + extracted.selectionStart,
                extracted.startOffset + extracted.selectionEnd);
    }

    @Override
    public String onRequestTextBeforeCursor(int n) {
        InputConnection ic = getInputConnection();
        CharSequence text = ic == null ? null : ic.getTextBeforeCursor(n, 0);
        // Flags 0 asks for plain text without styles, and a null answer becomes an empty string.
        return text == null ? "" : text.toString();
    }

    @Override
    public void onBeginBatchEdit() {
        InputConnection ic = getInputConnection();
        if (ic != null) {
            ic.beginBatchEdit();
        }
    }

    @Override
    public void onEndBatchEdit() {
        InputConnection ic = getInputConnection();
        if (ic != null) {
            ic.endBatchEdit();
        }
    }

    @Override
    public void onCaseChanged(boolean isShifted) {
        if (manager != null) {
            manager.onCaseChanged(isShifted);
        }
    }

    @Override
    public void onReceiveSuggestions(String[] suggestionList, int numItems, int offset) {
        if (manager != null) {
            // A count of zero or less clears the bar. Otherwise only the first numItems entries
            // are shown, so 5 entries with numItems 3 show 3, and offset is passed on as the
            // selected index.
            if (numItems <= 0) {
                manager.clearSuggestions();
            } else {
                manager.showSuggestions(Arrays.asList(suggestionList).subList(0, numItems), offset);
            }
        }
    }

    @Override
    public void onSelectedSuggestionChanged(int selectedItem) {
        if (manager != null) {
            manager.selectSuggestion(selectedItem);
        }
    }

    @Override
    public void onMessageReceived(int messageType, String message) {
        // Only EVENT messages reach the stats, each recorded with the ORIGINAL keyboard size and
        // 0; every other message type is ignored.
        if (messageType == MessageType.FLMessageType_EVENT.ordinal()) {
            UserStatsManager.getInstance(context).recordEvent(message,
                    KeyboardSize.FLKeyboardSize_ORIGINAL.ordinal(), 0, context);
        }
    }

    @Override
    public void onSpeak(String str) {
        // The speaker follows the keyboard's language.
        if (speaker == null || !fleksy.getLanguageCode().equals(speakerLanguage)) {
            TtsSpeaker.shutdown();
            speakerLanguage = fleksy.getLanguageCode();
            speaker = new TtsSpeaker(context, speakerLanguage);
        }
        speaker.speak(str);
    }

    @Override
    public void onDictionaryModified(int eventType, String word) {
        if (manager != null) {
            // Any event other than REMOVE counts as a learned word.
            manager.showDictionaryFeedback(eventType != DictionaryChangeEvent.FLDictionaryChangeEvent_REMOVE.ordinal());
        }
    }

    /** The field was left: the session's keys and time go to the stats in the background. */
    public void onSessionEnded(String languageCode) {
        new ManagerUpdateTask(this, languageCode).execute();
    }
}
