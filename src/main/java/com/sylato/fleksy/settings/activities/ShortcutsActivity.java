/*
 * Manages text shortcuts as an editable list, where each item pairs a short key with a longer text
 * and is stored through ShortcutManager. The base list activity supplies the list and an action
 * view. bindActionView fills that view with two text fields and an add button, which is enabled
 * only while both fields hold non-blank text. New shortcuts come from the add button or from the
 * Done or Next editor action, and a key ShortcutManager already has is refused with a toast. The
 * list callbacks read, add and remove shortcuts through ShortcutManager and bind key and value
 * into two text views per row.
 */
package com.sylato.fleksy.settings.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.api.Shortcut;
import com.sylato.fleksy.settings.activities.base.BaseListActivity;
import com.sylato.fleksy.settings.activities.base.ItemViewHolder;
import com.sylato.fleksy.utils.FleksyUtils;
import com.sylato.fleksy.utils.ShortcutManager;

import java.util.ArrayList;

public class ShortcutsActivity extends BaseListActivity implements TextWatcher,
        TextView.OnEditorActionListener {
    /**
     * Positions 0 and 1 in each row holder's childViews, in the same order as shortcut_short and
     * shortcut_long in getDefaultItemIds.
     */
    private final int shortcutViewId;
    private final int longViewId;
    private EditText shortEdit;
    private EditText longEdit;
    private Button addButton;

    public ShortcutsActivity() {
        this.shortcutViewId = 0;
        this.longViewId = 1;
    }

    @Override
    public void onClick(View v) {
        // The base click handling runs for every view before the add-button check.
        super.onClick(v);
        // The button path checks the trimmed key with hasShortcut and keeps the long text
        // untrimmed. The editor-action path trims both and performs the same check.
        if (v.equals(addButton)) {
            final ShortcutManager shortcutManager = ShortcutManager.getInstance(this);
            final String key = shortEdit.getText().toString().trim();
            if (!shortcutManager.hasShortcut(key)) {
                insertItem(new Shortcut(key, longEdit.getText().toString()));
                // Both fields are cleared only when the shortcut was added.
                longEdit.setText("");
                shortEdit.setText("");
            } else {
                FleksyUtils.showToast(getString(R.string.same_shortcut_toast), this);
            }
            // Focus returns to the long-text field whether or not the shortcut was inserted.
            longEdit.requestFocus();
        }
    }

    @Override
    public final void toggleActionView() {
        super.toggleActionView();
        // Checked after the base toggle, so the fields are cleared when the action view has just
        // been hidden, not when it opens.
        if (!actionViewContainer.isShown()) {
            longEdit.setText("");
            shortEdit.setText("");
        }
    }

    @Override
    public final void bindActionView(final FrameLayout container) {
        getLayoutInflater().inflate(
                R.layout.layout_shortcuts_actionview, container);

        longEdit = (EditText) container.findViewById(R.id.action_long);
        longEdit.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        shortEdit = (EditText) container.findViewById(R.id.action_short);
        shortEdit.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        // Forward focus cycles between the two fields in both directions.
        longEdit.setNextFocusForwardId(shortEdit.getId());
        shortEdit.setNextFocusForwardId(longEdit.getId());

        // Assigned before the text listeners are attached, so afterTextChanged always finds it
        // set.
        addButton = (Button) container.findViewById(R.id.action_button_add);
        addButton.setOnClickListener(this);

        // Both fields share this activity as text watcher and editor-action listener. Typing in
        // either one updates the add button, and Done or Next in either one can insert.
        longEdit.addTextChangedListener(this);
        longEdit.setOnEditorActionListener(this);
        shortEdit.addTextChangedListener(this);
        shortEdit.setOnEditorActionListener(this);
    }

    @Override
    public boolean onEditorAction(TextView view, int action, KeyEvent event) {
        // Only Done or Next is handled, and only when both fields are non-blank. Any other case
        // returns false, so the default editor behavior runs.
        if (((action == EditorInfo.IME_ACTION_DONE)
                || (action == EditorInfo.IME_ACTION_NEXT)) && inputsFilled()) {
            final String key = shortEdit.getText().toString().trim();
            if (ShortcutManager.getInstance(this).hasShortcut(key)) {
                FleksyUtils.showToast(getString(R.string.same_shortcut_toast), this);
                return true;
            }
            // Both parts are trimmed here: short " brb " with long " be right back " stores "brb"
            // and "be right back".
            insertItem(new Shortcut(key,
                    longEdit.getText().toString().trim()));
            longEdit.setText("");
            shortEdit.setText("");
            longEdit.requestFocus();
            return true;
        }
        return false;
    }

    private boolean inputsFilled() {
        final String longCmd = longEdit.getText().toString();
        final String shortCmd = shortEdit.getText().toString();
        // Whitespace-only text counts as empty, so "   " in either field leaves the add button
        // disabled.
        return !longCmd.trim().isEmpty() && !shortCmd.trim().isEmpty();
    }

    @Override
    public final String getPrefKey() {
        return "Removed Shortcut";
    }

    @Override
    public final int getItemLayoutId() {
        return R.layout.layout_shortcuts_listitem;
    }

    @Override
    public final int[] getDefaultItemIds() {
        return new int[]{R.id.shortcut_short, R.id.shortcut_long};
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
        // Runs after every edit in either field, keeping the add button in step with inputsFilled.
        addButton.setEnabled(inputsFilled());
    }

    @Override
    public final Object[] getItems() {
        // Copies the list from listShortcuts(true) into an Object array of the same size and order
        // for the base list.
        final ArrayList<Shortcut> shortcuts = ShortcutManager.getInstance(this).listShortcuts(true);
        final Object[] result = new Object[shortcuts.size()];
        for (int i = 0; i < shortcuts.size(); i++) {
            result[i] = shortcuts.get(i);
        }
        return result;
    }

    @Override
    public final void onItemSelected(Object item) {
        final Shortcut shortcut = (Shortcut) item;
        // Writes the selected item's key and value through addShortcut.
        ShortcutManager.getInstance(this).addShortcut(shortcut.getKey(),
                shortcut.getValue());
    }

    @Override
    public final void onItemDeleteRequested(Object item) {
        final Shortcut shortcut = (Shortcut) item;
        // Removal passes both the key and the value to ShortcutManager.
        ShortcutManager.getInstance(this).removeShortcut(shortcut.getKey(),
                shortcut.getValue());
    }

    @Override
    public final void bindItem(ItemViewHolder holder, Object item) {
        final Shortcut shortcut = (Shortcut) item;
        ((TextView) holder.childViews[shortcutViewId]).setText(shortcut.getKey());
        ((TextView) holder.childViews[longViewId]).setText(shortcut.getValue());
    }

    @Override
    public final int getEmptyTextResId() {
        return View.INVISIBLE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Kiwi handles the result first; the superclass sees it only when Kiwi returns false.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Kiwi.onCreate(this, true);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = Kiwi.onCreateDialog(this, id);
        if (dialog != null)
            return dialog;
        return super.onCreateDialog(id);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = Kiwi.onCreateDialog(this, id);
        if (dialog != null)
            return dialog;
        return super.onCreateDialog(id, args);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Kiwi.onDestroy(this);
    }

    @Override
    public void onPause() {
        super.onPause();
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
