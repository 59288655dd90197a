/*
 * Per-logo data for LauncherLogoView: the image view, the drawable set at layout time, and the
 * axis and direction it travels when animated in.
 */
package com.sylato.fleksy.launcher;

import android.widget.ImageView;

final class LogoItem {

    ImageView image;
    int resId;
    boolean mirrored;
    String axis;
    final LauncherLogoView owner;

    public LogoItem(LauncherLogoView owner, ImageView image, int resId, boolean mirrored, String axis) {
        this.owner = owner;
        this.image = image;
        this.resId = resId;
        this.mirrored = mirrored;
        this.axis = axis;
    }
}
