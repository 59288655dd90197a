/*
 * Draws a filled, anti-aliased circle in one colour, centred in the view and sized to its shorter
 * side. The one-argument constructor uses the flblue colour resource.
 */
package com.sylato.fleksy.ui.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.sylato.fleksy.amazon.keyboard.R;

public final class CircleView extends View {
	private final Paint paint;

	public CircleView(Context ctx, int color) {
		super(ctx);
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.paint.setColor(color);
	}

	public CircleView(Context ctx) {
		this(ctx, ctx.getResources().getColor(R.color.flblue));
	}

	/**
	 * Scaling both axes equally about the default centre pivot shrinks or grows the circle in
	 * place.
	 */
	public final void setScale(float scale) {
		setScaleX(scale);
		setScaleY(scale);
	}

	protected final void onDraw(Canvas canvas) {
		// A 40x30 view draws a circle of radius 15 centred at (20,15); odd sizes are truncated by
		// the integer division.
		int radius = Math.min(getWidth(), getHeight()) / 2;
		canvas.drawCircle((float) (getWidth() / 2), (float) (getHeight() / 2), (float) radius, this.paint);
	}
}
