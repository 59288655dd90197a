/*
 * Builds one horizontal row for a language pack: a label that takes all spare width, then a
 * layouts icon, a delete icon, a radio button and a download icon, each icon a grey
 * TextKeyDrawable glyph. The radio button and delete icon carry the pack's language code as their
 * tag. Listeners attached through setRadOnClickListener and setDeleteButtonListener can therefore
 * read which language was hit. The owning screen drives the row with bind, the visibility setters,
 * setActive and setDisabled, and the layouts icon hands clicks to LanguageRowClickListener.
 */
package com.sylato.fleksy.settings.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.candy.FontManager;
import com.sylato.fleksy.candy.FontType;
import com.sylato.fleksy.candy.ThemeManager;
import com.sylato.fleksy.drawing.TextKeyDrawable;
import com.sylato.fleksy.settings.activities.LanguagesActivity;
import com.sylato.fleksy.settings.languagepacks.LanguagePack;
import com.sylato.fleksy.ui.widgets.AutoScaleTextView;
import com.sylato.fleksy.utils.FleksyUtils;

import java.util.List;

public final class LanguageItemView extends LinearLayout {
    private RadioButton radioButton;
    private ImageView layoutsIcon;
    private AutoScaleTextView displayText;
    private ImageView deleteIcon;
    private ImageView downloadIcon;

    public LanguageItemView(LanguagePack languagePack, LanguagesActivity activity) {
        super(activity.getApplicationContext());
        Context context = activity.getApplicationContext();
        int grey = Color.rgb(98, 98, 98);
        this.radioButton = new RadioButton(context);
        this.radioButton.setTag(languagePack.languageCode);
        // The radio button stays unclickable only until setRadOnClickListener attaches a listener,
        // because View.setOnClickListener makes a view clickable again.
        this.radioButton.setClickable(false);
        this.radioButton.setFocusable(false);
        this.downloadIcon = new ImageView(context);
        TextKeyDrawable downloadDrawable = createIcon(R.string.icon_lang_download);
        this.downloadIcon.setImageDrawable(downloadDrawable);
        this.downloadIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.downloadIcon.setColorFilter(grey);
        Rect bounds = downloadDrawable.hasOverlay();
        // Each icon view is sized to the width and height of the Rect that its own drawable's
        // hasOverlay returns.
        this.downloadIcon.setLayoutParams(new LinearLayout.LayoutParams(bounds.width(), bounds.height()));
        FleksyUtils.setPaddingDp(this.downloadIcon, 10, 0, 10, 0);
        TextKeyDrawable layoutsDrawable = createIcon(R.string.icon_lang_layouts);
        bounds = layoutsDrawable.hasOverlay();
        this.layoutsIcon = new ImageView(context);
        this.layoutsIcon.setImageDrawable(layoutsDrawable);
        this.layoutsIcon.setLayoutParams(new LinearLayout.LayoutParams(bounds.width(), bounds.height()));
        this.layoutsIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.layoutsIcon.setVisibility(View.INVISIBLE);
        this.layoutsIcon.setColorFilter(grey);
        FleksyUtils.setPaddingDp(this.layoutsIcon, 10, 0, 10, 0);
        TextKeyDrawable deleteDrawable = createIcon(R.string.icon_lang_delete);
        bounds = deleteDrawable.hasOverlay();
        this.deleteIcon = new ImageView(context);
        this.deleteIcon.setTag(languagePack.languageCode);
        this.deleteIcon.setImageDrawable(deleteDrawable);
        this.deleteIcon.setLayoutParams(new LinearLayout.LayoutParams(bounds.width(), bounds.height()));
        this.deleteIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.deleteIcon.setVisibility(View.INVISIBLE);
        this.deleteIcon.setColorFilter(grey);
        FleksyUtils.setPaddingDp(this.deleteIcon, 10, 0, 10, 0);
        // This runs while the new radio button is still unchecked, so here it always leaves the
        // layouts icon GONE; bind shows it later.
        setupLayoutsButton(activity, languagePack);
        this.displayText = new AutoScaleTextView(context);
        this.displayText.setTypeface(FontManager.getInstance(context).getTypeface(FontType.FLEKSY));
        this.displayText.setTextColor(context.getResources().getColor(R.color.flblack));
        this.displayText.setTextSize(TypedValue.COMPLEX_UNIT_SP, FleksyUtils.getScaledSize(19.0f));
        this.displayText.setGravity(Gravity.CENTER_VERTICAL);
        setWeightSum(1.0f);
        // Width 0 with weight 1.0 against a weight sum of 1.0 gives the label all the width left
        // after the icons and the radio button take their own sizes.
        addView(this.displayText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        addView(this.layoutsIcon);
        addView(this.deleteIcon);
        addView(this.radioButton);
        addView(this.downloadIcon);
        setGravity(Gravity.CENTER_VERTICAL);
        // setActive(true) shows the download icon and sets the label black before the row padding
        // is applied.
        setActive(true);
        FleksyUtils.setPaddingDp(this, 10, 5, 10, 5);
        setDisplayText(languagePack.getDisplayName());
    }

    private TextKeyDrawable createIcon(int stringResourceId) {
        // Creates an icon glyph from the theme string for the resource id, drawn at the
        // lang_icons_size dimension in the ICONS_SETTINGS typeface.
        return new TextKeyDrawable(-16777216, ThemeManager.getInstance(getContext()).getString(stringResourceId), getResources().getDimension(R.dimen.lang_icons_size), FontManager.getInstance(getContext()).getTypeface(FontType.ICONS_SETTINGS));
    }

    public final void setupLayoutsButton(LanguagesActivity activity, LanguagePack pack) {
        // Each call attaches a new listener bound to this pack and activity, replacing any earlier
        // one.
        this.layoutsIcon.setOnClickListener(new LanguageRowClickListener(this, pack, activity));
        // The icon is visible only when checked and the pack has more than one layout.
        this.layoutsIcon.setVisibility((!this.radioButton.isChecked() || pack.layouts.names.size() <= 1) ? View.GONE : View.VISIBLE);
    }

    public final void setRadioButtonVisibility(boolean on) {
        int i;
        // GONE rather than INVISIBLE, so a hidden radio button frees its space for the label.
        if (on) {
            i = View.VISIBLE;
        } else {
            i = View.GONE;
        }
        this.radioButton.setVisibility(i);
    }

    public final void setDeleteButtonVisibility(boolean on) {
        int i;
        if (on) {
            i = View.VISIBLE;
        } else {
            i = View.GONE;
        }
        this.deleteIcon.setVisibility(i);
    }

    public final void bind(boolean selected, LanguagePack language) {
        // Starts as GONE so an unselected row never shows the layouts icon.
        int i = View.GONE;
        this.radioButton.setChecked(selected);
        List<String> layouts = language.layouts.names;
        if (selected) {
            // Selected rows show the icon when the pack has several layouts or is right-to-left,
            // the two cases LanguageRowClickListener.onClick acts on; a selected single-layout
            // left-to-right pack hides it.
            if (layouts.size() > 1 || language.isRightToLeft()) {
                i = View.VISIBLE;
            } else {
                i = View.GONE;
            }
        }
        this.layoutsIcon.setVisibility(i);
    }

    public final boolean isRadioChecked() {
        return this.radioButton.isChecked();
    }

    public final void setDisplayText(String text) {
        this.displayText.setText(text);
    }

    public final void setRadOnClickListener(View.OnClickListener listener) {
        this.radioButton.setOnClickListener(listener);
    }

    public final void setDeleteButtonListener(View.OnClickListener listener) {
        this.deleteIcon.setOnClickListener(listener);
    }

    public final void setActive(boolean active) {
        // Only the true branch touches the label. setActive(false) hides the download icon but
        // keeps its space (INVISIBLE) and leaves the text color as it was, for example still grey
        // after setDisabled.
        if (active) {
            this.downloadIcon.setVisibility(View.VISIBLE);
            this.displayText.setTextColor(getContext().getResources().getColor(R.color.flblack));
            return;
        }
        this.downloadIcon.setVisibility(View.INVISIBLE);
    }

    public final void setDisabled() {
        // Greys and disables only the label; the icons, the radio button and their listeners stay
        // as they are.
        this.displayText.setEnabled(false);
        this.displayText.setTextColor(getContext().getResources().getColor(R.color.flgray_light));
    }
}
