/*
 * A circular button view: onDraw fills a circle in currentColor with a drop shadow and draws an
 * optional drawable over it. onTouch switches currentColor to a darker pressed shade on touch
 * down. On release it starts a 300 ms ARGB animation back to the normal accent color, and
 * ColorAnimatorListener writes each frame of it into currentColor. Because onTouch returns false,
 * the view's normal touch handling and click listeners still run.
 */
package com.sylato.fleksy.settings.ui;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.utils.DeviceUtils;

@SuppressLint({"ClickableViewAccessibility"})
public class FloatingActionButton extends View implements View.OnTouchListener {
    private final Paint paint;
    private Drawable drawable;
    private final Interpolator interpolator;
    private boolean hidden;
    private float offsetY;
    private float displayHeight;
    private int normalColor;
    // Package-visible so ColorAnimatorListener can write each animation frame into it; onDraw
    // reads it as the fill color.
    int currentColor;
    private int pressedColor;
    private ValueAnimator colorAnimator;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.interpolator = new AccelerateDecelerateInterpolator();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.hidden = false;
        this.offsetY = -1.0f;
        this.displayHeight = -1.0f;
        this.normalColor = getResources().getColor(R.color.settings_accent);
        this.currentColor = this.normalColor;
        this.paint.setStyle(Paint.Style.FILL);
        // The pressed color is the accent color with its brightness lowered by a quarter
        float factor = Math.max(Math.min(-0.25f, 1.0f), -1.0f);
        float[] hsv = new float[3];
        Color.colorToHSV(this.normalColor, hsv);
        // Example: a brightness of 0.8 becomes 0.8 + 0.8 × -0.25 = 0.6, while hue and saturation
        // stay the same.
        hsv[2] = hsv[2] + (hsv[2] * factor);
        this.pressedColor = Color.HSVToColor(hsv);
        this.paint.setShadowLayer(10.0f, 0.0f, 3.5f, Color.argb(100, 0, 0, 0));
        setWillNotDraw(false);
        // Shadow layers on drawn shapes are only rendered reliably with a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.displayHeight = DeviceUtils.getDisplayHeight(context);
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Other actions leave the color unchanged.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Cancelling first stops a running release animation from overwriting the pressed
                // color on its next frame.
                if (this.colorAnimator != null) {
                    this.colorAnimator.cancel();
                }
                this.currentColor = this.pressedColor;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Any earlier animator is cancelled so two animations never write currentColor at
                // the same time.
                if (this.colorAnimator != null) {
                    this.colorAnimator.cancel();
                }
                this.colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), Integer.valueOf(this.pressedColor), Integer.valueOf(this.normalColor)).setDuration(300);
                this.colorAnimator.addUpdateListener(new ColorAnimatorListener(this));
                this.colorAnimator.start();
                break;
            case MotionEvent.ACTION_CANCEL:
                this.currentColor = this.normalColor;
                invalidate();
                break;
        }
        return false;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.paint.setColor(this.currentColor);
        // The radius is width / 2.6: a 130 px wide view gets radius 50, so the circle spans 100 px
        // and leaves 15 px on each side.
        canvas.drawCircle((float) (getWidth() / 2), (float) (getHeight() / 2), (float) (((double) getWidth()) / 2.6d), this.paint);
        if (this.drawable != null) {
            this.drawable.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // The drawable gets a square of side min(w, h) pinned to the bottom-right corner: for
        // w=200, h=150 the bounds are (50, 0, 200, 150). setDrawable must have been called before
        // the first size change, because drawable is dereferenced here.
        int size = Math.min(w, h);
        int x = w - size;
        int y = h - size;
        this.drawable.setBounds(x, y, x + size, y + size);
    }
}
