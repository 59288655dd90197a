/*
 * A RelativeLayout drawn as a speech bubble: a white rounded box inset inside the view, plus a
 * small triangle that points up to the x position given by setOrigin. onSizeChanged resets the box
 * bounds and then rebuilds the triangle, because the triangle's base depends on the box's top.
 */
package com.sylato.fleksy.settings.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.sylato.fleksy.drawing.RoundedRectDrawable;
import com.sylato.fleksy.utils.FleksyUtils;

public class SpeechLayout extends RelativeLayout {
	private RoundedRectDrawable background;
	private Path path = new Path();
	private int origin = 0;

	public SpeechLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		background = new RoundedRectDrawable(Color.WHITE, FleksyUtils.dpToPx(3));
		FleksyUtils.setPaddingDp(this, 15, 10, 15, 10);
	}
	
	public void setOrigin(int x) {
		origin = x;
		Rect bounds = background.copyBounds();

		// The triangle's tip is at the top edge and its 10 dp base lies on the box's top.
		path.reset();
		path.moveTo(origin, 0f);
		// Example: if dpToPx(5) is 10 and origin is 100, the triangle runs through (100, 0), (110,
		// 10) and (90, 10).
		path.lineTo(origin + FleksyUtils.dpToPx(5), bounds.top);
		path.lineTo(origin - FleksyUtils.dpToPx(5), bounds.top);
		path.close();
		this.invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		background.setBounds((int) FleksyUtils.dpToPx(2), (int) FleksyUtils.dpToPx(5),
				w - (int) FleksyUtils.dpToPx(2), h - (int) FleksyUtils.dpToPx(5));
		setOrigin(origin);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		background.draw(canvas);
		// Painting with the box's own paint gives the triangle the same fill as the box.
		canvas.drawPath(path, background.getPaint());
	}

}
