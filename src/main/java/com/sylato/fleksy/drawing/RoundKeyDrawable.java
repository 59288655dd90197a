/*
 * Builds a key shape with rounded corners, a row of three small dots near its top and a thin strip
 * along its bottom edge, all from the bounds minus its insets. layoutShape fills three paths. draw
 * fills the body in the idle or press colour, then the dot shadows and bottom strip in the shade
 * colour. Hatched mode switches the body to even-odd filling, which cuts the dots out as holes,
 * and also draws their shadows.
 */
package com.sylato.fleksy.drawing;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.candy.ThemeManager;

public final class RoundKeyDrawable extends PaintedDrawable {

    private float insetLeft;
    private float insetTop;
    private float insetRight;
    private float insetBottom;
    private final int ROUND_CORNER_MAGIC_NUMBER = 20;
    private final Path shadowPath = new Path();
    private final Path outlinePath = new Path();
    private boolean hatched = false;
    private ThemeManager theme;
    private final int ARC_NUMBER = 3;

    /**
     * Theme resource id for the idle body colour, resolved on each draw.
     */
    int colorRes;

    private RoundKeyDrawable(ThemeManager theme, boolean hat, int colIdle, float inset){
        super();
        paint.setStrokeWidth(0);
        this.colorRes = colIdle;
        this.theme = theme;
        hatched = false;
        setInsetSize(inset);
    }

    public RoundKeyDrawable(ThemeManager theme) {
        this(theme, R.string.theme_letters, 0);
    }

    public RoundKeyDrawable(ThemeManager theme, int color, float inset) {
        this(theme, false, color, inset);
    }

    /**
     * The top inset is three times the others: a size of 4 gives 2 px left, right and bottom, and
     * 6 px at the top. The new insets take effect at the next layoutShape.
     */
    public final void setInsetSize(final float size) {
        insetLeft = size * 0.5f;
        insetTop = size * 1.5f;
        insetRight = size * 0.5f;
        insetBottom = size * 0.5f;
    }

    public final void setHatched(boolean hat){
        hatched = hat;
    }

    @Override
    public final void draw(final Canvas c) {

        // With WINDING, the dots wind the same way as the body and disappear into it; EVEN_ODD
        // makes each dot a hole.
        path.setFillType(hatched ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);

        final int color = theme.getThemeColor((pressed || highlighted) ? R.string.theme_press_btn : colorRes);

        paint.setColor(color);
        c.drawPath(path, paint);
        paint.setColor(theme.getThemeColor(R.string.theme_shade_btn));
        if (hatched){
            c.drawPath(shadowPath, paint);
        }
        c.drawPath(outlinePath, paint);
    }

    @Override
    protected final void layoutShape(final Rect bounds) {
        // path was already emptied by the base class before this runs; the other two paths are
        // reset below.
        final RectF r = new RectF(
                (float) bounds.left + insetLeft,
                (float) bounds.top + insetTop,
                (float) bounds.right - insetRight,
                (float) bounds.bottom - insetBottom
        );

        // Corner radius is a twentieth of the shorter side.
        final float maxsize = Math.min(r.height(), r.width());
        final float arcRelativeHeight = r.height()/40f;
        final float delta = r.height()*0.1f - arcRelativeHeight;
        final float distanceBetweenArcs = 3*arcRelativeHeight;
        // Each dot is a circle of diameter h/20, centred a tenth of the height from the top, and
        // the three centres sit 3h/40 apart around the middle. A 200 by 100 rect gives dots of
        // diameter 5, centred 10 px down at x offsets 92.5, 100 and 107.5.
        final RectF baseArcs = new RectF(
                r.left + (r.width()*0.5f - arcRelativeHeight) - distanceBetweenArcs,
                r.top + delta,
                r.right - r.width()*0.5f + arcRelativeHeight - distanceBetweenArcs,
                r.bottom - r.height()*0.9f + arcRelativeHeight
        );

        //Draw outline and background
        path.addRoundRect(new RectF(r.left, r.top, r.right, r.bottom - arcRelativeHeight), maxsize / ROUND_CORNER_MAGIC_NUMBER, maxsize / ROUND_CORNER_MAGIC_NUMBER, Path.Direction.CW);
        for (int i = 0; i < 3; i++) {
            float displace = i * distanceBetweenArcs;
            path.addArc(new RectF(baseArcs.left + displace, baseArcs.top, baseArcs.right + displace, baseArcs.bottom), 0f, 360f);
        }
        path.close();

        //create shadow path
        shadowPath.reset();
        for (int i = 0; i < 3; i ++){
            float displace = i * distanceBetweenArcs;
            // Upper halves of the dot and of a flatter ellipse inset by a fifth of its height;
            // even-odd filling leaves the crescent between them.
            shadowPath.addArc(new RectF(baseArcs.left + displace, baseArcs.top, baseArcs.right + displace, baseArcs.bottom), 180f, 180f);
            shadowPath.addArc(new RectF(baseArcs.left + displace, baseArcs.top + baseArcs.height()/5f, baseArcs.right + displace, baseArcs.bottom - baseArcs.height()/5f), 180f, 180f);
        }
        shadowPath.setFillType(Path.FillType.EVEN_ODD);
        shadowPath.close();

        //Draw outline path
        outlinePath.reset();
        // The body is lifted by h/40 at the bottom, and these two rounded rectangles differ only
        // in height, so even-odd filling leaves a strip h/40 tall (2.5 px for a 100 px rect); it
        // is drawn in the shade colour even when not hatched.
        outlinePath.addRoundRect(new RectF(r.left, r.top, r.right, r.bottom - arcRelativeHeight), maxsize/ROUND_CORNER_MAGIC_NUMBER, maxsize/ROUND_CORNER_MAGIC_NUMBER, Path.Direction.CW);
        outlinePath.addRoundRect(new RectF(r.left, r.top, r.right, r.bottom), maxsize/ROUND_CORNER_MAGIC_NUMBER, maxsize/ROUND_CORNER_MAGIC_NUMBER, Path.Direction.CW);
        outlinePath.setFillType(Path.FillType.EVEN_ODD);
        outlinePath.close();
    }
}
