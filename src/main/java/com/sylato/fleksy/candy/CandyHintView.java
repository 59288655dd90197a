/*
 * Draws, behind the candy pager, either a learned/forgot status with an icon or a fading hint,
 * reading its state from the owning CandyBar's fields on every onDraw. Feedback takes precedence:
 * when feedbackShown is set the hint is not drawn even while hintActive is true. onSizeChanged
 * puts the status in the left half, the icon within the right half and the hint across the full
 * width.
 */
package com.sylato.fleksy.candy;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.drawing.TextKeyDrawable;
import com.sylato.fleksy.utils.FLVars;
import com.sylato.fleksy.utils.FleksyUtils;

final class CandyHintView extends View {
    final CandyBar candyBar;
    private TextKeyDrawable hintLabel;
    private TextKeyDrawable lettersLabel;
    private TextKeyDrawable statusLabel;

    public CandyHintView(CandyBar candyBar, Context context) {
        super(context);
        this.candyBar = candyBar;
        this.lettersLabel = new TextKeyDrawable(candyBar.themeHelper.getThemeColor(R.string.theme_letters), this.candyBar.themeHelper.getString(R.string.icon_learn), FLVars.getMidFontSize(), FontManager.getInstance(context).getTypeface(FontType.ICONS_KEYBOARD));
        // Status and hint labels copy text size, typeface and color from the pager's candy text,
        // so candyPager must exist before this view is built, as CandyBar's constructor ensures.
        this.statusLabel = new TextKeyDrawable(0, "", candyBar.candyPager.candyText.getPaint().getTextSize(), candyBar.candyPager.candyText.getPaint().getTypeface());
        this.statusLabel.setFillColor(candyBar.candyPager.candyText.getPaint().getColor());
        this.hintLabel = new TextKeyDrawable(0, "", candyBar.candyPager.candyText.getPaint().getTextSize(), candyBar.candyPager.candyText.getPaint().getTypeface());
        this.hintLabel.setFillColor(candyBar.candyPager.candyText.getPaint().getColor());
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        if (this.candyBar.feedbackShown) {
            this.statusLabel.setFillColor(this.candyBar.currentColor);
            // The label text is chosen again on each draw from the learned flag.
            this.statusLabel.setLabel(getContext().getString(this.candyBar.learned ? R.string.learned : R.string.forgot));
            this.statusLabel.draw(canvas);
            this.lettersLabel.setFillColor(this.candyBar.currentColor);
            this.lettersLabel.draw(canvas);
        } else if (this.candyBar.hintActive) {
            this.hintLabel.setFillColor(this.candyBar.themeHelper.getThemeColor(R.string.theme_letters));
            // For example an alpha of 0.5 becomes 127 after truncation.
            this.hintLabel.setAlpha((int) (this.candyBar.alpha * 255.0f));
            this.hintLabel.setLabel(this.candyBar.hintText);
            this.hintLabel.draw(canvas);
        }
    }

    @Override
    protected final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.lettersLabel.setBounds(FleksyUtils.createSquareRect(width / 2, 0.0f, (float) width, (float) height, 1.0f));
        this.statusLabel.setBounds(0, 0, width / 2, height);
        this.hintLabel.setBounds(0, 0, width, height);
    }
}
