/*
 * Fills the chooser grid with borderless buttons, each showing an app label above its icon scaled
 * to 48 dp. Icons that are not bitmaps are drawn into a bitmap first. Each button gets a
 * ShareTargetClickListener for its own target.
 */
package com.sylato.fleksy.utils.notifications;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.sylato.fleksy.utils.FleksyUtils;

import java.util.ArrayList;

/**
 * Adapter that fills the grid view with the scaled icons from the list of {@link ShareTarget}s
 */
public final class ShareTargetAdapter extends ArrayAdapter<ShareTarget> {

    final ShareIntentChooser chooser;

    /**
     * The same list object handed to ArrayAdapter, so the clear and addAll in refreshTargets are
     * seen here in getView.
     */
    ArrayList<ShareTarget> targets;

    public ShareTargetAdapter(ShareIntentChooser chooser, Context context, ArrayList<ShareTarget> targets) {
        super(context, 0, targets);
        this.chooser = chooser;
        this.targets = targets;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Recycled buttons are reused. Text, icon and listener are set again on every call, so a
        // recycled button shows the new target.
        Button button = (Button) convertView;

        if (null == button) {
            button = new Button(chooser.context, null, android.R.attr.borderlessButtonStyle);
        }

        ShareTarget target = targets.get(position);
        button.setText(target.label);

        // Icons that are not a BitmapDrawable are drawn into a bitmap first.
        Bitmap bitmap = toBitmap(target.icon);
        // Scaled without filtering to a 48 dp square, whatever the source size.
        Drawable d = new BitmapDrawable(chooser.getResources(), Bitmap.createScaledBitmap(bitmap, (int) FleksyUtils.dpToPx(48), (int) FleksyUtils.dpToPx(48), false));
        button.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);

        button.setOnClickListener(new ShareTargetClickListener(this, target));
        return button;
    }

    private static Bitmap toBitmap(Drawable icon) {
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        // Drawables without an intrinsic size report a value of 0 or less and are drawn at the
        // same 48 dp used for scaling.
        int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) FleksyUtils.dpToPx(48);
        int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) FleksyUtils.dpToPx(48);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, w, h);
        icon.draw(canvas);
        return bitmap;
    }
}
