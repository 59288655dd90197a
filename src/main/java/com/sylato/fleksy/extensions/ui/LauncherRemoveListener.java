/*
 * Finishes removing a launcher icon once its slide-up animation ends. The view leaves the icon
 * container, the remaining tags are saved as the new package list, and the add button's visibility
 * is recomputed, so the button reappears if the current editor's app was the one removed.
 */
package com.sylato.fleksy.extensions.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

final class LauncherRemoveListener implements Animation.AnimationListener
{
    final Context context;
    final LauncherExtensionView owner;
    final View view;

    LauncherRemoveListener(LauncherExtensionView launcherExtensionView,
            View view, Context context)
    {
        owner = launcherExtensionView;
        this.view = view;
        this.context = context;
    }

    @Override
    public final void onAnimationEnd(Animation animation)
    {
        owner.iconContainer.removeView(view);
        LauncherExtensionView.saveLauncherNames(context, owner.getCurrentLauncherPackages());
        owner.refreshVisibility(context);
    }

    @Override
    public final void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public final void onAnimationStart(Animation animation)
    {
    }
}
