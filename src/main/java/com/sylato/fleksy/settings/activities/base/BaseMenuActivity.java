/*
 * Lets subclasses supply an options menu and handle its items. onCreateOptionsMenu inflates the
 * resource from getMenuResource, and onOptionsItemSelected asks handleMenuItem first, using the
 * superclass only when it returns false. The Up arrow is always shown.
 */
package com.sylato.fleksy.settings.activities.base;

import android.view.Menu;
import android.view.MenuItem;

/**
 * BaseMenuActivity inflates an optional options menu and forwards
 * menu item selections to subclasses.
 */
public abstract class BaseMenuActivity extends BaseSettingsActivity {

    @Override
    public final boolean shouldShowHomeUp() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final int menuResId = getMenuResource();
        // A resource id of 0 means no menu: inflation is skipped, but the superclass is still
        // called.
        if (menuResId != 0) {
            getMenuInflater().inflate(menuResId, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning true lets the menu be displayed each time, unchanged.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (handleMenuItem(item.getItemId())) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public abstract int getMenuResource();

    public abstract boolean handleMenuItem(int itemId);
}
