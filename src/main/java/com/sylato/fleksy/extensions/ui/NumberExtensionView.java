/*
 * Shows a row of digit or symbol keys, one per tenth of the display width, chosen from the active
 * keyboard and language. The view handles touches itself. ACTION_DOWN maps the x position to a key
 * tag and raises that key, ACTION_UP drops it back and sends its text with the layout id picked in
 * the constructor, and ACTION_CANCEL or a base-class swipe-down only drops it. lastTouchedTag
 * links the press to the later events.
 */
package com.sylato.fleksy.extensions.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.api.KeyboardID;
import com.sylato.fleksy.controller.UIController;
import com.sylato.fleksy.candy.HapticFeedback;
import com.sylato.fleksy.candy.ThemeManager;
import com.sylato.fleksy.gifs.ExtensionPager;
import com.sylato.fleksy.ui.widgets.KeyView;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.FLVars;

public final class NumberExtensionView extends BaseExtensionView
{
    public final    String   tagPrefix;
    /**
     * Layout id sent along with each label through sendTextWithLayout.
     */
    private int keyboardId;
    /**
     * Tag of the key raised by the last ACTION_DOWN, or null if that press missed every key.
     */
    private String lastTouchedTag;

    @SuppressLint("ClickableViewAccessibility")
    public NumberExtensionView(final Context context, final UIController uiController, final ExtensionPager extensionPager)
    {
        super(context, R.string.extension_key_numbers, uiController, extensionPager);
        this.tagPrefix = "NumberExtensionView";
        this.keyboardId = KeyboardID.FLKeyboardID_NUMBERS.ordinal();
        final int activeKeyboardId = uiController.getActiveKeyboardId();
        final String languageCode = uiController.getFleksy().getLanguageCode();
        String[] array;
        // Digits are shown unless the numbers keyboard is active, or the language is ar-AR with
        // SHIFT_1 active; those cases show symbols with the SYMBOLS id. For example, en-US on
        // letters gives digits with NUMBERS, ar-AR on letters gives digits with SHIFT_1, and any
        // language on the numbers keyboard gives symbols.
        if ((!languageCode.equalsIgnoreCase("ar-AR") || activeKeyboardId != KeyboardID.FLKeyboardID_SHIFT_1.ordinal()) && activeKeyboardId != KeyboardID.FLKeyboardID_NUMBERS.ordinal()) {
            array = uiController.getNumberLabels();
            if (languageCode.equalsIgnoreCase("ar-AR")) {
                this.keyboardId = KeyboardID.FLKeyboardID_SHIFT_1.ordinal();
            }
            else {
                this.keyboardId = KeyboardID.FLKeyboardID_NUMBERS.ordinal();
            }
        }
        else {
            array = uiController.getSymbolLabels().toArray(new String[10]);
            this.keyboardId = KeyboardID.FLKeyboardID_SYMBOLS.ordinal();
        }
        if (array != null) {
            for (int i = 0; i < array.length; ++i) {
                final int position = i + 1;
                final String label = array[position - 1];
                final KeyView keyView = new NumberKeyView(this, context, label);
                // Tags run NumberExtensionView0, NumberExtensionView1 and so on, matching the
                // column index onTouch computes.
                keyView.setTag(this.tagPrefix + (position - 1));
                final int keyArea = this.getKeyArea();
                final int scaleSmall = KeyView.scaleSmall(FLVars.getMaxFontSize());
                final int scaleLarge = KeyView.scaleLarge(FLVars.getMaxFontSize());
                keyView.setTextColor(this.themes.getThemeColor(R.string.theme_letters));
                keyView.setOutlineColor(this.themes.getThemeColor(R.string.theme_outline));
                keyView.setTileColor(this.themes.getThemeColor(R.string.theme_tile));
                keyView.setKeySize(FLVars.getMaxFontSize());
                keyView.keyDrawable.setInsetScale(1.0f, 1.0f);
                // Centres each key in its column. With a 1080 px display, a 108 px key area and a
                // key 60 px wide, index 2 sits at 216 + 54 - 30 = 240.
                keyView.setX((float)((position - 1) * keyArea + keyArea / 2 - scaleSmall / 2));
                keyView.setY((float)this.getYOffset());
                keyView.setLayoutParams(new RelativeLayout.LayoutParams(scaleSmall, scaleLarge));
                keyView.release();
                this.addView(keyView);
            }
        }
    }

    private int getYOffset() {
        // Centres a key of scaleLarge height in the extension bar: a 120 px bar and an 80 px key
        // give 20.
        return FLVars.getExtensionbarSize() / 2 - KeyView.scaleLarge(FLVars.getMaxFontSize()) / 2;
    }

    private int getKeyArea() {
        return DeviceUtils.getDisplayWidth(this.getContext()) / 10;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // The column index comes from x: at 1080 px width, x = 250 gives 250 / 108 = 2 and
                // so tag NumberExtensionView2. A column without a key finds no view.
                this.lastTouchedTag = this.tagPrefix + (int)(motionEvent.getX() / this.getKeyArea());
                final KeyView keyView = (KeyView) this.findViewWithTag(this.lastTouchedTag);
                if (keyView == null) {
                    this.lastTouchedTag = null;
                    break;
                }
                final float offset = (float)this.getYOffset();
                final ThemeManager themeManager = ThemeManager.getInstance(keyView.getContext());
                int rainbowColor;
                // A non-zero rainbow or twinkle color replaces the tile color, and twinkle wins
                // when both are set.
                if ((rainbowColor = themeManager.getRainbowColor()) != 0) {
                    keyView.setTileColor(rainbowColor);
                }
                if ((rainbowColor = themeManager.getTwinkleColor()) != 0) {
                    keyView.setTileColor(rainbowColor);
                }
                // Raised so the key draws over its neighbours.
                keyView.bringToFront();
                keyView.press();
                keyView.animateTranslation(false, offset, 1.0f, false).start();
                HapticFeedback.perform();
                this.keyboard.vibrateKey();
                break;
            }
            case MotionEvent.ACTION_UP: {
                final KeyView keyView = (KeyView) this.findViewWithTag(this.lastTouchedTag);
                if (keyView == null) {
                    break;
                }
                keyView.animateOffset((float)this.getYOffset());
                // Sends the key's own label, tagged with the layout id chosen in the constructor.
                this.keyboard.sendTextWithLayout(keyView.getText(), this.keyboardId);
                break;
            }
            // The key drops back but nothing is sent.
            case MotionEvent.ACTION_CANCEL: {
                final KeyView keyView = (KeyView) this.findViewWithTag(this.lastTouchedTag);
                if (keyView == null) {
                    break;
                }
                keyView.animateOffset((float)this.getYOffset());
                break;
            }
        }
        // The base swipe detection runs after the cases above, and it always returns true.
        return super.onTouch(view, motionEvent);
    }

    @Override
    protected final void onSwipeDown(final View view) {
        super.onSwipeDown(view);
        // The raised key drops back as the extension hides.
        if (this.lastTouchedTag != null) {
            final KeyView keyView = (KeyView) this.findViewWithTag(this.lastTouchedTag);
            keyView.animateOffset((float)this.getYOffset());
        }
    }
}
