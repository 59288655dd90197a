/*
 * Auto-scaling text view drawn as a rounded, colored button on the upgrade screen, with centered
 * white text in the ANDROID typeface at a scaled 26 dip. It keeps one RoundRectDrawable and tints
 * it with either the pressed or the released color. The touch listeners call setPressed on a press
 * and setReleased on a lift or cancel to switch between the two.
 */
package com.sylato.fleksy.settings.activities;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.candy.FontManager;
import com.sylato.fleksy.candy.FontType;
import com.sylato.fleksy.ui.indicator.RoundRectDrawable;
import com.sylato.fleksy.ui.widgets.AutoScaleTextView;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.FleksyUtils;

final class UpgradeActionButton extends AutoScaleTextView {
    private final int releasedColor;
    private final int pressedColor;
    private RoundRectDrawable background;
    final UpgradeActivity activity;

    public UpgradeActionButton(UpgradeActivity activity, Context context, int colorDown, int colorUp) {
        super(context);
        this.activity = activity;
        this.pressedColor = colorDown;
        this.releasedColor = colorUp;

        setGravity(Gravity.CENTER);
        setTypeface(FontManager.getInstance(context).getTypeface(FontType.ANDROID));
        setTextColor(getResources().getColor(R.color.flwhite));
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, FleksyUtils.getScaledSize(26.0F));


        // The drawable must exist before applyColor tints it, and the button starts in its
        // released color.
        background = new RoundRectDrawable();
        applyColor(releasedColor);

        FleksyUtils.setPaddingDp(this, 0, 5, 0, 5);
    }

    public final void setPressed() {
        applyColor(pressedColor);
    }

    public final void setReleased() {
        applyColor(releasedColor);
    }

    private void applyColor(int color) {
        // With PorterDuff SRC, every pixel the drawable draws takes exactly the filter color, so
        // the rounded shape shows the chosen color.
        background.setColorFilter(color, PorterDuff.Mode.SRC);
        // setBackground exists only from Jelly Bean on, so older API levels use
        // setBackgroundDrawable.
        if (DeviceUtils.isSdkBelow(Build.VERSION_CODES.JELLY_BEAN)) {
            // The background is cleared and the same drawable attached again, so the view takes up
            // and redraws the newly filtered drawable.
            this.setBackgroundDrawable(null);
            this.setBackgroundDrawable(background);
        } else {
            this.setBackground(null);
            this.setBackground(background);
        }
    }
}
