/*
 * Lets the user view, add and delete words in the keyboard's personal dictionary, and publishes
 * the changes when the screen pauses. getItems merges the UserWordDictionary singleton's user
 * words and auto-learned words into one sorted list with no duplicates, for the base list screen
 * to show. onItemSelected and onItemDeleteRequested write to that dictionary and record each word
 * in addedWords or removedWords. On pause, those two lists go out in a local broadcast, backup is
 * flagged, added words are handed to the current LanguageConfig, and both lists are cleared.
 * bindActionView must run before any click, edit or pause, because it creates the input views and
 * both lists.
 */
package com.sylato.fleksy.settings.activities;

import android.app.Dialog;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.keyboard.Fleksy;
import com.sylato.fleksy.keyboard.UserWordDictionary;
import com.sylato.fleksy.settings.activities.base.BaseListActivity;
import com.sylato.fleksy.settings.activities.base.ItemViewHolder;
import com.sylato.fleksy.settings.languagepacks.config.LanguageConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DictionaryActivity extends BaseListActivity implements TextWatcher, TextView.OnEditorActionListener {
    private Button addButton;
    /**
     * Words added since the last pause. Adding a word drops it from removedWords, and deleting it
     * drops it from here, so a word added once and then deleted before a pause is reported only as
     * deleted.
     */
    private ArrayList<String> addedWords;
    private EditText wordInput;
    private final int listMode;
    private ArrayList<String> removedWords;

    public DictionaryActivity() {
        this.listMode = 0;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // super.onClick runs for every view; only the add button inserts the typed word. No blank
        // check is made here because afterTextChanged enables the button only while the field
        // holds non-blank text.
        if (v.equals(this.addButton)) {
            String word = this.wordInput.getText().toString();
            insertItem(word);
            // Clearing the field fires afterTextChanged, which disables the add button until more
            // text is typed.
            this.wordInput.setText("");
            this.wordInput.requestFocus();
        }
    }

    @Override
    public final void toggleActionView() {
        super.toggleActionView();
        // Once the action view is hidden, any half-typed word is discarded so it does not reappear
        // when the view is shown again.
        if (!this.actionViewContainer.isShown()) {
            this.wordInput.setText("");
        }
    }

    @Override
    public final void bindActionView(FrameLayout container) {
        getLayoutInflater().inflate(R.layout.layout_dictionary_actionview, container);
        this.wordInput = (EditText) container.findViewById(R.id.action_new_word);
        this.wordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        this.addButton = (Button) container.findViewById(R.id.action_button_add);
        this.addButton.setOnClickListener(this);
        this.wordInput.addTextChangedListener(this);
        this.wordInput.setOnEditorActionListener(this);
        // The lists are created here rather than in the constructor, so onItemSelected,
        // onItemDeleteRequested and the pause handler depend on this method having run first.
        this.addedWords = new ArrayList();
        this.removedWords = new ArrayList();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only these two editor action ids insert the word, and only when the field holds
        // non-blank text. Returning false in every other case leaves the event to the default
        // handling.
        if ((actionId == 6 || actionId == 5) && hasWordText()) {
            insertItem(this.wordInput.getText().toString());
            this.wordInput.setText("");
            this.wordInput.requestFocus();
            return true;
        }
        return false;
    }

    private boolean hasWordText() {
        // Whitespace-only input counts as empty; for example, "  " trims to "" and this returns
        // false.
        return !this.wordInput.getText().toString().trim().isEmpty();
    }

    @Override
    public final String getPrefKey() {
        return "Removed Word";
    }

    @Override
    public final int getItemLayoutId() {
        return R.layout.layout_dictionary_listitem;
    }

    @Override
    public final int[] getDefaultItemIds() {
        return new int[]{R.id.dictionary_word};
    }

    @Override
    public final String getActionButtonText() {
        return "+";
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        this.addButton.setEnabled(hasWordText());
    }

    @Override
    public final Object[] getItems() {
        UserWordDictionary dictionary = UserWordDictionary.getInstance(this);
        // The set removes words that are both user-added and auto-learned. For example, user
        // {"dog","cat"} and learned {"dog","emu"} give "cat","dog","emu" after the sort, which is
        // case-sensitive, so "Zed" sorts before "apple".
        Set<String> all = new HashSet(dictionary.getUserWords());
        all.addAll(dictionary.getAutoLearnedWords());
        List<String> words = new ArrayList(all);
        all.clear();
        Collections.sort(words);
        return words.toArray();
    }

    @Override
    public final void onItemSelected(Object object) {
        // Both lists change only when the dictionary reports that the word was added.
        if (UserWordDictionary.getInstance(this).addUserWord((String) object)) {
            this.removedWords.remove(object);
            this.addedWords.add((String) object);
        }
    }

    @Override
    public final void onItemDeleteRequested(Object object) {
        UserWordDictionary instance = UserWordDictionary.getInstance(this);
        // Both removals are done before the test, so a word held in both the learned and the user
        // store leaves each of them.
        boolean removedLearned = instance.removeAutoLearnedWord((String) object);
        boolean removedUser = instance.removeUserWord((String) object);
        if (removedLearned || removedUser) {
            this.addedWords.remove(object);
            this.removedWords.add((String) object);
        }
    }

    private void onPauseDictionaryActivity() {
        // Nothing is broadcast or backed up when no word changed since the last pause.
        if (!this.removedWords.isEmpty() || !this.addedWords.isEmpty()) {
            Intent intent = new Intent("update_dictionary_broadcast");
            // The intent gets copies because both lists are cleared below.
            intent.putStringArrayListExtra("deleted_words_key", new ArrayList(this.removedWords));
            intent.putStringArrayListExtra("added_words_key", new ArrayList(this.addedWords));
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            new BackupManager(this).dataChanged();
            LanguageConfig languageConfig = Fleksy.getLanguageConfig();
            // Deleted words reach listeners only through the broadcast; the LanguageConfig, which
            // may be null, receives added words only.
            if (languageConfig != null && !this.addedWords.isEmpty()) {
                languageConfig.addUserWords(this.addedWords);
            }
            this.addedWords.clear();
            this.removedWords.clear();
        }
        // The base class pauses only after the changes have been published.
        super.onPause();
    }

    @Override
    public final void bindItem(ItemViewHolder holder, Object item) {
        ((TextView) holder.childViews[0]).setText((String) item);
    }

    @Override
    public final int getEmptyTextResId() {
        return View.INVISIBLE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Kiwi sees the result first; the base class handles it only when Kiwi returns false.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Kiwi.onCreate(this, true);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // A null from Kiwi means it supplied no dialog for this id, so the base class builds one.
        Dialog result = Kiwi.onCreateDialog(this, id);
        if (result == null) {
            result = super.onCreateDialog(id);
        }
        return result;
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        // Kiwi is asked without the bundle; the arguments reach only the base class fallback.
        Dialog result = Kiwi.onCreateDialog(this, id);
        if (result == null) {
            result = super.onCreateDialog(id, args);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Kiwi.onDestroy(this);
    }

    @Override
    public void onPause() {
        onPauseDictionaryActivity();
        Kiwi.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Kiwi.onResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Kiwi.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Kiwi.onStop(this);
    }
}
