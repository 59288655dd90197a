/*
 * Lays out a strip of five editing buttons (select all, copy, cursor move, paste and cut) side by
 * side across the display, each a FormatButtonView tagged with an ActionTag and given one shared
 * id that onTouch and onSwipeDown test for. A press highlights the button and gives haptic
 * feedback, and for the move button it also turns off the pager's paging so horizontal drags move
 * the cursor instead. On release the action runs against the keyboard's input connection and the
 * clipboard, unless the base class's swipe-down already fired. Release, cancel and swipe-down each
 * clear the highlight and restore paging.
 */
package com.sylato.fleksy.extensions.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.RelativeLayout;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.controller.UIController;
import com.sylato.fleksy.candy.FontManager;
import com.sylato.fleksy.candy.FontType;
import com.sylato.fleksy.candy.HapticFeedback;
import com.sylato.fleksy.candy.ThemeManager;
import com.sylato.fleksy.keyboard.Fleksy;
import com.sylato.fleksy.drawing.RoundKeyDrawable;
import com.sylato.fleksy.drawing.TextKeyDrawable;
import com.sylato.fleksy.gifs.ExtensionPager;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.FLVars;

public final class FormatExtensionView extends BaseExtensionView
{
    /**
     * Shared by all five buttons. onTouch and onSwipeDown compare ids with the same literal, so
     * the two must stay equal.
     */
    private final int                             actionViewId;
    private              ClipboardManager clipboardManager;

    public FormatExtensionView(final Context context, final UIController uiController, final ExtensionPager extensionPager)
    {
        super(context, R.string.extension_key_editor, uiController, extensionPager);

        actionViewId = 807704;
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        final ThemeManager       themeManager = ThemeManager.getInstance(context);
        final Typeface           typeface = FontManager.getInstance(context).getTypeface(FontType.ICONS_KEYBOARD);
        // Icon glyphs come from the keyboard icon font at the large material text size.
        final float              textSize = getResources().getDimension(com.sylato.fleksy.amazon.keyboard.R.dimen.abc_text_size_large_material);
        final int                textColor = themeManager.getThemeColor(R.string.theme_letters);
        final int                displayWidth = DeviceUtils.getDisplayWidth(context);
        // Running left edge: each button's leftMargin is the sum of the widths before it. Widths
        // are truncated to int, so on a 1001 px display they add up to 150 + 150 + 400 + 125 + 175
        // = 1000 and one pixel stays empty on the right.
        int                      nextPosition = 0;

        final View button0 = createActionButton(context, R.string.theme_outer_btn, R.string.icon_extensions_select_all, "com.sylato.fleksy.extensions.format.action.select", themeManager, typeface, textSize, textColor);
        // Widths are fractions of the display width: 0.15 + 0.15 + 0.40 + 0.125 + 0.175 = 1.0, so
        // the row spans the full display. On a 1080 px display that is 162, 162, 432, 135 and 189
        // px.
        final RelativeLayout.LayoutParams button0Params = new RelativeLayout.LayoutParams((int) (0.15f * displayWidth), RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(button0, button0Params);
        nextPosition += button0Params.width;

        final View button1 = createActionButton(context, R.string.theme_inner_btn, R.string.icon_extensions_copy, "com.sylato.fleksy.extensions.format.action.copy", themeManager, typeface, textSize, textColor);
        final RelativeLayout.LayoutParams button1Params = new RelativeLayout.LayoutParams((int) (0.15f * displayWidth), RelativeLayout.LayoutParams.MATCH_PARENT);
        button1Params.leftMargin = nextPosition;
        addView(button1, button1Params);
        nextPosition += button1Params.width;

        final View button2 = createActionButton(context, R.string.theme_homerow, R.string.icon_extensions_cursor, "com.sylato.fleksy.extensions.format.action.move", themeManager, typeface, textSize, textColor);
        final RelativeLayout.LayoutParams button2Params = new RelativeLayout.LayoutParams((int) (0.40f * displayWidth), RelativeLayout.LayoutParams.MATCH_PARENT);
        button2Params.leftMargin = nextPosition;
        addView(button2, button2Params);
        nextPosition += button2Params.width;

        final View button3 = createActionButton(context, R.string.theme_inner_btn, R.string.icon_extensions_paste, "com.sylato.fleksy.extensions.format.action.paste", themeManager, typeface, textSize, textColor);
        final RelativeLayout.LayoutParams button3Params = new RelativeLayout.LayoutParams((int) (0.125f * displayWidth), RelativeLayout.LayoutParams.MATCH_PARENT);
        button3Params.leftMargin = nextPosition;
        addView(button3, button3Params);
        nextPosition += button3Params.width;

        final View button4 = createActionButton(context, R.string.theme_outer_btn, R.string.icon_extensions_cut, "com.sylato.fleksy.extensions.format.action.cut", themeManager, typeface, textSize, textColor);
        final RelativeLayout.LayoutParams button4Params = new RelativeLayout.LayoutParams((int) (0.175f * displayWidth), RelativeLayout.LayoutParams.MATCH_PARENT);
        button4Params.leftMargin = nextPosition;
        addView(button4, button4Params);
    }

    /**
     * Each button's pressed look lives in its RoundKeyDrawable, which the ActionTag keeps so
     * onTouch can toggle it. The button's touch listener is this view, so its events reach onTouch
     * with coordinates relative to the button.
     */
    private View createActionButton(final Context context, final int colorId, final int iconId, final String actionName, final ThemeManager themeManager, final Typeface typeface, final float textSize, final int textColor)
    {
        final RoundKeyDrawable backgroundKeyDrawable = new RoundKeyDrawable(themeManager, colorId, FLVars.getCrackSize());
        final TextKeyDrawable iconKeyDrawable = new TextKeyDrawable(textColor, themeManager.getString(iconId), textSize, typeface);
        final FormatButtonView actionView = new FormatButtonView(this, context, backgroundKeyDrawable, iconKeyDrawable);
        actionView.setId(actionViewId);
        actionView.setTag(new ActionTag(this, backgroundKeyDrawable, actionName));
        actionView.setOnTouchListener(this);
        return actionView;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent)
    {
        // The base handler runs first so gestureTriggered and lastX are current. On ACTION_DOWN it
        // sets lastX to the press point that the move case measures from, and on ACTION_MOVE it
        // may fire the swipe-down before the cases below.
        super.onTouch(view, motionEvent);
        // Touches on the strip itself, outside any button, only reach the base swipe detection.
        switch (view.getId())
        {
            default:
                break;
            case 807704:
            {
                final ActionTag actionTag = (ActionTag) view.getTag();
                switch (motionEvent.getActionMasked())
                {
                    default:
                        break;
                    case MotionEvent.ACTION_DOWN:
                        actionTag.background.setPressed(true);
                        view.invalidate();
                        HapticFeedback.perform();
                        keyboard.vibrateKey();
                        if (actionTag.isMoveAction()) {
                            // Stops the pager from taking horizontal drags while the cursor button
                            // is held.
                            host.setPagingEnabled(false);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        actionTag.background.setPressed(false);
                        view.invalidate();
                        CharSequence selectedText;
                        int currentSelection;
                        // After a swipe-down the extension is being hidden, so the release runs no
                        // action.
                        if (!gestureTriggered) {
                            final String action = actionTag.action;
                            final Fleksy fleksy = keyboard.getFleksy();
                            if (action.equalsIgnoreCase("com.sylato.fleksy.extensions.format.action.select")) {
                                fleksy.getCurrentInputConnection().setSelection(0, fleksy.getTextEditor().getText().length());
                            }
                            else if (action.equalsIgnoreCase("com.sylato.fleksy.extensions.format.action.copy")) {
                                // Remembered so that after copying, the selection collapses to a
                                // cursor at its end.
                                currentSelection = fleksy.getTextEditor().getSelectionEnd();
                                // Null when nothing is selected or the editor cannot report it. In
                                // that case nothing is copied and the selection is left as is.
                                selectedText = fleksy.getCurrentInputConnection().getSelectedText(0);
                                if (selectedText != null) {
                                    clipboardManager.setPrimaryClip(ClipData.newPlainText("Copied with Fleksy", selectedText));
                                    fleksy.getCurrentInputConnection().setSelection(currentSelection, currentSelection);
                                }
                            }
                            else if (action.equalsIgnoreCase("com.sylato.fleksy.extensions.format.action.cut")) {
                                selectedText = fleksy.getCurrentInputConnection().getSelectedText(0);
                                if (selectedText != null) {
                                    clipboardManager.setPrimaryClip(ClipData.newPlainText("Copied with Fleksy", selectedText));
                                    // With a selection and no composing span, setting empty
                                    // composing text replaces the selected text with nothing,
                                    // removing it.
                                    fleksy.getCurrentInputConnection().setComposingText("", 1);
                                }
                            }
                            else if (action.equalsIgnoreCase("com.sylato.fleksy.extensions.format.action.paste")) {
                                final InputConnection inputConnection = fleksy.getActiveInputConnection();
                                final ClipData primaryClip = clipboardManager.getPrimaryClip();
                                if (primaryClip != null) {
                                    // Committing any pending composing text first keeps the paste
                                    // from replacing it. The batch edit groups the commit so the
                                    // editor sees one change.
                                    inputConnection.finishComposingText();
                                    inputConnection.beginBatchEdit();
                                    // Only the first clip item is pasted, and only if it has text.
                                    // A clip holding just a URI or intent adds nothing.
                                    final ClipData.Item clipboardbyte = primaryClip.getItemAt(0);
                                    if (clipboardbyte != null && clipboardbyte.getText() != null) {
                                        inputConnection.commitText(clipboardbyte.getText(), 1);
                                    }
                                    inputConnection.endBatchEdit();
                                }
                            }
                        }
                        // Paging is turned back on for the cursor button, matching the disable on
                        // ACTION_DOWN.
                        if (actionTag.isMoveAction()) {
                            host.setPagingEnabled(true);
                            break;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging the cursor button sends one left/right arrow key per 30px of horizontal movement
                        if (actionTag.isMoveAction()) {
                            // lastX moves only when a key is sent, so small moves add up. From 100
                            // to 125 nothing happens; at 135 one RIGHT is sent and lastX becomes
                            // 135; going back to 100 then sends one LEFT. At most one key is sent
                            // per event, however far it moved.
                            final float eventX = motionEvent.getX();
                            if (Math.abs(eventX - lastX) > 30.0f) {
                                int keyEvent;
                                if (eventX < lastX) {
                                    keyEvent = KeyEvent.KEYCODE_DPAD_LEFT;
                                }
                                else {
                                    keyEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
                                }
                                keyboard.getFleksy().sendDownUpKeyEvents(keyEvent);
                                lastX = eventX;
                                break;
                            }
                            break;
                        }
                        break;
                    // Same cleanup as a release, but no action runs.
                    case MotionEvent.ACTION_CANCEL:
                        ((ActionTag) view.getTag()).background.setPressed(false);
                        view.invalidate();
                        if (actionTag.isMoveAction()) {
                            host.setPagingEnabled(true);
                            break;
                        }
                        break;
                }
            }
        }
        return true;
    }

    /**
     * Called from the base ACTION_MOVE just before the extension is hidden. For a button it clears
     * the highlight and, for the cursor button, restores paging. A swipe that starts on the strip
     * itself only sets gestureTriggered.
     */
    @Override
    protected final void onSwipeDown(final View view)
    {
        super.onSwipeDown(view);
        switch (view.getId())
        {
            default:
                break;
            case 807704:
            {
                final ActionTag actionTag = (ActionTag) view.getTag();
                ((ActionTag) view.getTag()).background.setPressed(false);
                view.invalidate();
                if (actionTag.isMoveAction()) {
                    host.setPagingEnabled(true);
                    break;
                }
                break;
            }
        }
    }
}
