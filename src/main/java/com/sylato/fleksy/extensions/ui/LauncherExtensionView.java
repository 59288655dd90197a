/*
 * Shows a row of app icons for package names saved in default shared preferences as a
 * colon-separated list, followed by an add button. Tapping an icon launches that app, and
 * releasing more than 100 px above it slides the icon up and removes it through
 * LauncherRemoveListener. Tapping the add button appends the app of the current editor. After each
 * change getCurrentLauncherPackages rebuilds the list from the icons' tags and it is saved, then
 * refreshVisibility hides the add button while the current app is already on the list.
 */
package com.sylato.fleksy.extensions.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.controller.UIController;
import com.sylato.fleksy.candy.FontManager;
import com.sylato.fleksy.candy.FontType;
import com.sylato.fleksy.candy.HapticFeedback;
import com.sylato.fleksy.candy.ThemeManager;
import com.sylato.fleksy.drawing.TextKeyDrawable;
import com.sylato.fleksy.gifs.ExtensionPager;
import com.sylato.fleksy.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Iterator;

public final class LauncherExtensionView extends BaseExtensionView
{
    /**
     * Candidates for the first-run list, checked in this order by getDefaultLanguageNames.
     */
    private static final String[]    DEFAULT_LAUNCHER_PACKAGES;
    private final int                iconWidth;
    private final int                addButtonId;
    /**
     * Holds only the icon views. It is package-private so LauncherRemoveListener can remove from
     * it.
     */
    LinearLayout iconContainer;
    private View                     addButton;

    static
    {
        DEFAULT_LAUNCHER_PACKAGES = new String[] { "com.google.android.gm", "com.google.android.talk", "com.whatsapp", "com.twitter.android", "com.facebook.katana", "com.google.android.keep", "com.android.mms" };
    }

    public LauncherExtensionView(final Context context,final UIController uiController,final ExtensionPager extensionPager)
    {
        super(context, R.string.extension_key_launcher, uiController, extensionPager);
        this.addButtonId = 9105;
        this.setGravity(Gravity.CENTER);
        // One seventh of the display width in portrait and one tenth otherwise: a 1080 px portrait
        // display gives 154 px icons, and a 1920 px landscape display gives 192 px.
        this.iconWidth = DeviceUtils.getDisplayWidth(context) / ((context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 7 : 10);
        (this.iconContainer = new LinearLayout(context)).setId(1);
        // The container, given id 1 just above, is what the add button's RIGHT_OF rule points at.
        // It wraps its content, so the button moves right or left as icons are added or removed.
        this.addView(this.iconContainer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.iconWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The add button sits just after the last icon.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
        final ThemeManager themeManager = ThemeManager.getInstance(context);
        final Typeface typeface = FontManager.getInstance(context).getTypeface(FontType.ICONS_KEYBOARD);
        final int themeColor = themeManager.getThemeColor(R.string.theme_letters);
        final String string = themeManager.getString(R.string.icon_extensions_plus);
        // Double the large material text size.
        final float textSize = this.getResources().getDimension(R.dimen.abc_text_size_large_material) * 2.0f;
        final TextKeyDrawable textKeyDrawable = new TextKeyDrawable(themeColor, string, textSize, typeface);
        (this.addButton = new LauncherAddButtonView(this, context, textKeyDrawable)).setId(this.addButtonId);
        // The add button's id is how onTouch tells it apart from the icon ImageViews.
        this.addButton.setOnTouchListener(this);
        // This call must follow the assignment of addButton, whose visibility refreshVisibility
        // sets.
        this.refreshVisibility(context);
        this.addView(this.addButton, layoutParams);
        final Iterator<String> iterator = this.loadLauncherNames(context).iterator();
        while (iterator.hasNext()) {
            this.addLauncherIcon(context, iterator.next(), this.iconWidth, false);
        }
    }

    /**
     * The package name becomes the icon's tag, which getCurrentLauncherPackages reads back when
     * saving. If the package has no icon to load, nothing is added, so that package drops out of
     * the list at the next save.
     */
    private void addLauncherIcon(final Context context, final String packageName, final int width, final boolean animate) {
        final ImageView imageView = new ImageView(context);
        try {
            imageView.setImageDrawable(this.getContext().getPackageManager().getApplicationIcon(packageName));
            imageView.setTag(packageName);
            imageView.setOnTouchListener(this);
            this.iconContainer.addView(imageView, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
            if (animate) {
                // Grows from nothing to full size around the icon's centre over 500 ms (type 1 is
                // Animation.RELATIVE_TO_SELF).
                final ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 1, 0.5f, 1, 0.5f);
                scaleAnimation.setDuration(500L);
                scaleAnimation.setFillAfter(true);
                imageView.startAnimation(scaleAnimation);
            }
        }
        catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    private ArrayList<String> loadLauncherNames(final Context context) {
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A stored value such as "com.whatsapp:com.twitter.android:" yields two names, and any
        // empty pieces that splitting leaves, as from an empty string, are dropped. The default is
        // built on every call, even when a value is stored, because it is passed as an argument.
        final String[] split = defaultSharedPreferences.getString(context.getString(R.string.launcher_names_key), this.getDefaultLanguageNames()).split(":");
        final ArrayList<String> list = new ArrayList<String>();
        final int length = split.length;
        for (int i = 0; i < length; ++i) {
            final String name = split[i];
            if (!name.isEmpty()) {
                list.add(name);
            }
        }
        return list;
    }

    /**
     * Keeps the first two installed packages from DEFAULT_LAUNCHER_PACKAGES, each followed by a
     * colon, in the same format getCurrentLauncherPackages writes. With none installed it returns
     * an empty string and the launcher starts empty.
     */
    private String getDefaultLanguageNames() {
        final ArrayList<String> list = new ArrayList<String>();
        for (final String packageName : DEFAULT_LAUNCHER_PACKAGES) {
            if (this.isPackageInstalled(packageName)) {
                list.add(packageName);
                if (list.size() > 1) {
                    break;
                }
            }
        }
        final StringBuilder sb = new StringBuilder();
        for (final String str : list) {
            sb.append(str).append(":");
        }
        return sb.toString();
    }

    static void saveLauncherNames(final Context context, final String names) {
        // apply updates the in-memory preferences at once, so the refreshVisibility calls made
        // right after saving already read the new list.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.launcher_names_key), names).apply();
    }

    final String getCurrentLauncherPackages() {
        String str = "";
        // Icons are read in container order, each tag followed by a colon, so two icons give
        // "a:b:". An untagged child ends the walk by pushing i past the last index.
        for (int i = 0; i < this.iconContainer.getChildCount(); ++i) {
            final View child = this.iconContainer.getChildAt(i);
            if (child.getTag() != null) {
                str = str + child.getTag().toString() + ":";
            }
            else {
                i = this.iconContainer.getChildCount();
            }
        }
        return str;
    }

    final void refreshVisibility(final Context context) {
        // The add button is hidden when the current editor's app is already saved and shown
        // otherwise.
        final String packageName = this.keyboard.getFleksy().getCurrentInputEditorInfo().packageName;
        // Compares the current editor's package against the saved list, not against the icons on
        // screen.
        final ArrayList<String> loadLauncherNames = this.loadLauncherNames(context);
        int visibility = View.GONE;
        if (loadLauncherNames.contains(packageName)) {
            visibility = View.GONE;
        }
        else {
            visibility = View.VISIBLE;
        }
        this.addButton.setVisibility(visibility);
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        super.onTouch(view, motionEvent);
        // The add button is not an ImageView, so at most one of the two branches can match.
        if (view.getId() == this.addButtonId) {
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    HapticFeedback.perform();
                    this.keyboard.vibrateKey();
                    break;
                case MotionEvent.ACTION_UP:
                    if (!this.gestureTriggered) {
                        // The save comes before refreshVisibility so that it sees the new package
                        // and hides the button.
                        this.addLauncherIcon(this.getContext(), this.keyboard.getFleksy().getCurrentInputEditorInfo().packageName, this.iconWidth, true);
                        saveLauncherNames(this.getContext(), this.getCurrentLauncherPackages());
                        this.refreshVisibility(this.getContext());
                        break;
                    }
                    break;
            }
        }
        else if (view instanceof ImageView) {
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    HapticFeedback.perform();
                    break;
                case MotionEvent.ACTION_UP:
                    if (!this.gestureTriggered) {
                        // Releasing well above the icon removes it from the launcher
                        if (motionEvent.getY() < -100.0f) {
                            final Context context = this.getContext();
                            // Slides the icon up by its own height over 300 ms, and the listener
                            // removes it when the slide ends.
                            final TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -1.0f * view.getHeight());
                            translateAnimation.setDuration(300L);
                            view.startAnimation(translateAnimation);
                            translateAnimation.setAnimationListener(new LauncherRemoveListener(this, view, context));
                            break;
                        }
                        if (view.getTag() != null) {
                            final Intent launchIntentForPackage = this.getContext().getPackageManager().getLaunchIntentForPackage((String)view.getTag());
                            // With no launch intent, as for an app without a launcher activity,
                            // the tap does nothing.
                            if (launchIntentForPackage == null) {
                                break;
                            }
                            // NEW_TASK is required when starting an activity from a non-activity
                            // context.
                            launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // If the launch activity is already running in its task, the
                            // activities above it are closed instead of a new instance being
                            // stacked.
                            launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            this.getContext().startActivity(launchIntentForPackage);
                            break;
                        }
                        break;
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Any exception, not only a missing package, counts as not installed.
     */
    private boolean isPackageInstalled(final String packageName) {
        final PackageManager packageManager = this.keyboard.getFleksy().getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
        catch (Exception ex2) {
            return false;
        }
    }
}
