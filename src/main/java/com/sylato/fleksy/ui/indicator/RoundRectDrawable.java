/*
 * A Drawable that fills its bounds with an anti-aliased rounded rectangle. The corner radius is
 * 4dp on small screens and 6dp otherwise. Alpha and colour filter are applied directly to its
 * Paint, which is how ColorBadgeView recolours it.
 */
package com.sylato.fleksy.ui.indicator;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.FleksyUtils;

public final class RoundRectDrawable extends Drawable {
	private final RectF rect;
	private final float cornerRadius;
	private final Paint paint;

	public RoundRectDrawable() {
		this.rect = new RectF();
		this.cornerRadius = FleksyUtils.dpToPx(DeviceUtils.isSmallScreen() ? 4 : 6);
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
	}

	protected final void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// Only the size of the bounds is kept. The rectangle always starts at 0,0, so bounds
		// (10,10,60,40) draw a 50x30 shape at the canvas origin.
		this.rect.set(0.0f, 0.0f, (float) bounds.width(), (float) bounds.height());
	}

	public final void draw(Canvas canvas) {
		canvas.drawRoundRect(this.rect, this.cornerRadius, this.cornerRadius, this.paint);
	}

	public final int getOpacity() {
		// Reported as TRANSLUCENT because the corners outside the rounded shape are left undrawn.
		return PixelFormat.TRANSLUCENT;
	}

	public final void setAlpha(int alpha) {
		this.paint.setAlpha(alpha);
	}

	/**
	 * Drawable.setColorFilter(int, Mode), as used by ColorBadgeView, builds a filter and ends up
	 * here.
	 */
	public final void setColorFilter(ColorFilter cf) {
		this.paint.setColorFilter(cf);
	}
}
