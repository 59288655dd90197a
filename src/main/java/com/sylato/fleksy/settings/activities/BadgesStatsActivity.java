/*
 * Shows the user's typing stats and a list of earned badges, with a menu to mute badge
 * notifications and to share. initViews inflates the layout, fills three counters from
 * UserStatsManager, and attaches an adapter that also handles item clicks. It also loads
 * defaultPrefs. onCreateOptionsMenu keeps the menu so that handleMenuItem can swap the first
 * item's icon after a toggle. onPrepareOptionsMenu picks the same icon from the stored flag. Both
 * menu paths read defaultPrefs, so they rely on initViews having run first.
 */
package com.sylato.fleksy.settings.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.settings.activities.base.BaseMenuActivity;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.FleksyUtils;
import com.sylato.fleksy.utils.MathUtils;
import com.sylato.fleksy.utils.UserStatsManager;
import com.sylato.fleksy.utils.achievements.Achievement;
import com.sylato.fleksy.utils.achievements.AchievementNotifier;
import com.sylato.fleksy.utils.achievements.AchievementState;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;
import com.sylato.fleksy.utils.notifications.NotificationIntents;
import com.sylato.fleksy.utils.notifications.ShareHandlerService;

public class BadgesStatsActivity extends BaseMenuActivity {
    /**
     * Default shared preferences, assigned at the end of initViews and null before that.
     */
    private SharedPreferences defaultPrefs;
    /**
     * Menu captured in onCreateOptionsMenu, so the notify icon can be changed after it has been
     * built.
     */
    private Menu optionsMenu;

    @Override
    public final boolean handleMenuItem(final int id) {
        switch (id) {
            case R.id.menu_notify: {
                final String key = getString(R.string.mute_achievement_notifications_key);
                // The flag is read from defaultPrefs, with true when unset. The opposite value is
                // then written through the inherited prefs with apply.
                final boolean overridingPreference = defaultPrefs.getBoolean(key, true);
                if (overridingPreference) {
                    prefs.edit().putBoolean(key, false).apply();
                } else {
                    prefs.edit().putBoolean(key, true).apply();
                }
                // The flag is read again after the write. True gives the "Enabled" event label and
                // the notifications-on icon. False gives "Muted", the off icon and a toast.
                final boolean mute = defaultPrefs.getBoolean(key, true);
                AnalyticsTracker.getInstance(this).trackEvent("Achievement Notifications", key, mute ? "Enabled" : "Muted");
                // getItem(0) expects the notify action to be the first item in menu_notify_share.
                optionsMenu.getItem(0).setIcon(getResources().getDrawable(mute ? R.drawable.ic_action_social_notifications : R.drawable.ic_action_social_notifications_off));
                if (mute == false)
                    FleksyUtils.showToast("Badge notifications muted", this);
                return true;
            }
            case R.id.menu_share: {
                // The FLEKSY_BIRD share is scheduled before the chooser starts. The share image
                // depends on whether the screen is small. The text is the achievement share text,
                // a space, then the formatted link.
                ShareHandlerService.scheduleShare(this, Achievement.FLEKSY_BIRD);
                startActivity(NotificationIntents.createShareIntent(this, DeviceUtils.isSmallScreen() ? getString(R.string.share_image_omate) : getString(R.string.share_image_new_fleksy),
                        getString(R.string.fleksy_bird_achivement_share_text) + " " + getString(R.string.link_fleksy_endpoint, getString(R.string.link_share_fleksy_a))));
                return true;
            }
        }
        return false;
    }

    @Override
    public final int getMenuResource() {
        return R.menu.menu_notify_share;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_layout;
    }

    @Override
    public final void initViews(final Bundle savedInstanceState, final LayoutInflater inflater, final ViewGroup container) {
        final View layout = inflater.inflate(R.layout.layout_badges_stats, container);
        final View statsLayout = layout.findViewById(R.id.content_stats);
        statsLayout.setBackgroundColor(Color.WHITE);
        final UserStatsManager manager = UserStatsManager.getInstance(this);
        // The cast truncates the accuracy, so 12.7 is shown as "+12%".
        final int efficiency = (int) manager.getAccuracyPercent();
        // Counters are fetched by these exact stat names and shown through MathUtils.formatCount.
        final int typos = manager.getStat("numOfCC");
        final int keystrokes = manager.getStat("totalNumberOfSwipes");
        ((TextView) layout.findViewById(R.id.nums_efficiency)).setText("+" + efficiency + "%");
        ((TextView) layout.findViewById(R.id.nums_typos)).setText(MathUtils.formatCount(typos));
        ((TextView) layout.findViewById(R.id.nums_keystrokes)).setText(MathUtils.formatCount(keystrokes));
        // The stats block is brought into view once it has a size.
        scrollToView(layout.findViewById(R.id.content_stats));
        final ListView list = (ListView) layout.findViewById(R.id.list_badges);
        // The badge list comes from AchievementNotifier with an empty state array.
        list.setAdapter(new BadgesStatsAdapter(this, this, AchievementNotifier.getAchievements(this, new AchievementState[0])));
        // The adapter serves as its own click listener. The cast throws ClassCastException if it
        // doesn't implement OnItemClickListener.
        list.setOnItemClickListener((AdapterView.OnItemClickListener) list.getAdapter());
        // Set last; onPrepareOptionsMenu and handleMenuItem read it.
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Scrolls the screen so that the given view is in sight, once it has been laid out.
     */
    private void scrollToView(final View view) {
        // Posting defers the request until after layout, when getWidth and getHeight hold real
        // sizes instead of zero.
        view.post(new Runnable() {
            @Override
            public void run() {
                // The rectangle covers the whole view in its own coordinates. true asks for an
                // immediate scroll with no animation.
                view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            }
        });
    }

    // @from Activity
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // The icon follows the stored flag: true, or unset, shows notifications on; false shows
        // them off.
        final int icon = defaultPrefs.getBoolean(getString(R.string.mute_achievement_notifications_key), true) ? R.drawable.ic_action_social_notifications : R.drawable.ic_action_social_notifications_off;
        menu.getItem(0).setIcon(getResources().getDrawable(icon));
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kiwi is told of creation only after the base activity is set up.
        Kiwi.onCreate(this, true);
    }
    @Override
    public Dialog onCreateDialog(final int id) {
        final Dialog dialog = Kiwi.onCreateDialog(this, id);
        // Kiwi's dialog is used if it returns one; otherwise the base class builds it.
        return dialog != null ? dialog : super.onCreateDialog(id);
    }
    @Override
    public Dialog onCreateDialog(final int id, final Bundle args) {
        final Dialog dialog = Kiwi.onCreateDialog(this, id);
        return dialog != null ? dialog : super.onCreateDialog(id, args);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Kiwi.onDestroy(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        Kiwi.onPause(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        Kiwi.onResume(this);
    }
    @Override
    public void onStart() {
        super.onStart();
        Kiwi.onStart(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        Kiwi.onStop(this);
    }

}
