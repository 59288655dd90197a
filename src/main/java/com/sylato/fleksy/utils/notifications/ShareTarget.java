/*
 * Holds the package name, visible label and icon of one app that can take the share intent, all
 * read from PackageManager when the object is built.
 */
package com.sylato.fleksy.utils.notifications;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import lombok.SneakyThrows;

/**
 * Simple wrapper class for share destinations to store the package name, label and icon
 */
public final class ShareTarget {
    public String packageName;
    String label;
    Drawable icon;

    /**
     * getApplicationIcon(String) can throw NameNotFoundException; SneakyThrows lets it pass
     * undeclared.
     */
    @SneakyThrows
    public ShareTarget(Context context, ApplicationInfo resolveInfo) {
        PackageManager packageManager = context.getPackageManager();
        this.packageName = resolveInfo.packageName;
        this.label = packageManager.getApplicationLabel(resolveInfo).toString();
        this.icon = packageManager.getApplicationIcon(resolveInfo.packageName);
    }
}
