/*
 * A centred white text badge drawn over a RoundRectDrawable whose colour switches between a
 * default and a highlighted value. highlight and resetColor both go through setColor, which tints
 * the one drawable this view owns and sets it again as the background.
 */
package com.sylato.fleksy.ui.indicator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.candy.FontManager;
import com.sylato.fleksy.candy.FontType;
import com.sylato.fleksy.ui.widgets.AutoScaleTextView;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.FleksyUtils;

public final class ColorBadgeView extends AutoScaleTextView {
	private final int defaultColor;
	private final RoundRectDrawable background;
	private final int pressedColor;

	public ColorBadgeView(Context context, int stateHighlightedColor, int stateDefaultColor, int textSize) {
		super(context);

		// Assign the colors the view should change to, depending on its current state
		this.pressedColor = stateHighlightedColor;
		this.defaultColor = stateDefaultColor;

		setGravity( Gravity.CENTER );
		setTypeface( FontManager.getInstance(context).getTypeface(FontType.ANDROID) );
		setTextColor( context.getResources().getColor(R.color.flwhite) );
		// The text size is the scaled value in dip units.
		setTextSize( TypedValue.COMPLEX_UNIT_DIP, FleksyUtils.getScaledSize((float) textSize));

		background = new RoundRectDrawable();

		setColor( this.defaultColor );
	}

	public final void highlight() {
		setColor( this.pressedColor );
	}

	public final void resetColor() {
		setColor( this.defaultColor );
	}

	@SuppressLint("NewApi")
	private void setColor(int color) {
		// In SRC mode the given colour replaces the paint's own colour on every drawn pixel, so
		// the shape takes exactly this colour.
		background.setColorFilter(color, PorterDuff.Mode.SRC);
		// setBackground is only available from API 16 on
		if (DeviceUtils.isSdkBelow(Build.VERSION_CODES.JELLY_BEAN)) {
			// The same drawable is detached and set again after the filter change. The deprecated
			// setter is used below API 16.
			setBackgroundDrawable(null);
			setBackgroundDrawable(background);
		} else {
			setBackground(null);
			setBackground(background);
		}
	}
}
