/*
 * Settings screen with a side drawer that can show a second, alternate list of sections in place
 * of the main list from SectionListActivity. initViews sizes the drawer and installs a
 * DrawerStateListener. It then runs the superclass setup, which populates sections, and finally
 * calls setupMainView. Tapping the user data row swaps the two lists, or opens the launcher
 * activity when no email is stored. Section lookup tries the main list first, then the alternates
 * while they are visible.
 */
package com.sylato.fleksy.settings.activities.base;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.launcher.FLLauncherActivity;
import com.sylato.fleksy.personalization.cloud.CloudUtils;
import com.sylato.fleksy.settings.languagepacks.sections.SettingsItem;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.FleksyUtils;

import java.util.LinkedList;
import java.util.List;

@SuppressLint("InflateParams")
public abstract class DrawerSectionActivity extends SectionListActivity implements View.OnClickListener {

    private final int drawerWidth = 320;	// Maximum width of the settings drawer in dp
    private DrawerLayout drawerLayout;
    private View drawer;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Set to 0 here and by DrawerStateListener whenever the drawer closes; the listener writes it
     * directly.
     */
    protected int drawerState;
    private List<SettingsItem> alternates;
    private LinearLayout alternatesLayout;
    private ImageView moreButton;


    public DrawerSectionActivity() {
        super();
        drawerState = 0;
    }

    @Override
    public final void initViews(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup content) {
        alternatesLayout = (LinearLayout)findViewById(R.id.alternates);
        // Created before super.initViews, because populateSections runs from there and may call
        // addAlternate or nextSectionId.
        alternates = new LinkedList<>();

        // Hook drawer toggle
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        drawer = findViewById(R.id.drawer);

        ViewGroup.LayoutParams drawerParams = drawer.getLayoutParams();
        // The width is the smaller of 75% of the display width and dpToPx(320). For example, a
        // 1080px display and a dpToPx result of 960px give 810px.
        drawerParams.width = (int)Math.min(0.75f * DeviceUtils.getDisplayWidth(this), FleksyUtils.dpToPx(drawerWidth));
        drawer.setLayoutParams(drawerParams);

        moreButton = (ImageView)findViewById(R.id.more_button);
        moreButton.setImageDrawable(createIconDrawable(R.string.icon_settings_more));

        LinearLayout userDataLayout = (LinearLayout)findViewById(R.id.user_data);
        userDataLayout.setOnClickListener(this);

        // Both label resources are R.string.nothing; the listener also keeps the status bar color
        // in step with the drawer.
        drawerToggle = new DrawerStateListener(this, this, drawerLayout, R.string.nothing, R.string.nothing);
        drawerLayout.setDrawerListener(drawerToggle);

        inflater.inflate(R.layout.activity_tabs_layout, content);
        drawerLayout.closeDrawer(drawer);
        super.initViews(savedInstanceState, inflater, content);
        setupMainView(content);
    }

    @Override
    protected final int nextSectionId() {
        // Ids count items in both lists. With 3 main sections and 2 alternates, the next id is 3 +
        // 1 + 2 = 6.
        return super.nextSectionId() + alternates.size();
    }

    @Override
    public final SettingsItem findSectionById(int id) {
        SettingsItem section = super.findSectionById(id);

        // Only reached when the main lookup found nothing and the alternate list is on screen. The
        // match is selected here because the superclass already called selectSection with null,
        // which does nothing.
        if ((section == null) && alternatesLayout.isShown()) {
            for (SettingsItem s : alternates) {
                if (id == s.getView().getId()) {
                    section = s;
                    super.selectSection(section);
                    break;
                }
            }
        }

        return section;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is closed does it reach the
        // superclass.
        if (drawerLayout.isDrawerOpen(drawer)) {
            drawerLayout.closeDrawer(drawer);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Is the settings drawer currently open?
     *
     * @return True if it is
     */
    protected final boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(drawer);
    }

    /**
     * Close the settings drawer if it is currently open
     */
    protected final void closeDrawerIfOpen() {
        if (isDrawerOpen()) {
            drawerLayout.closeDrawer(drawer);
        }
    }

    protected final void toggleAlternates() {
        // With no alternates this does nothing. Otherwise it flips which list is visible and
        // switches the more/less icon to match.
        if (alternates.size() > 0) {
            if (sectionLayout.isShown()) {
                moreButton.setImageDrawable(createIconDrawable(R.string.icon_settings_less));
                sectionLayout.setVisibility(View.GONE);
                alternatesLayout.setVisibility(View.VISIBLE);
            } else {
                moreButton.setImageDrawable(createIconDrawable(R.string.icon_settings_more));
                alternatesLayout.setVisibility(View.GONE);
                sectionLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void addAlternate(SettingsItem alternate) {
        alternates.add(alternate);
        alternatesLayout.addView(alternate.getView());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets first claim on item clicks, so the home button opens or closes
        // the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after onPostCreate makes the toggle indicator match the drawer state restored
        // with the activity.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View view) {
        // Only the user data row is handled here; other views, such as a subclass's upgrade
        // button, are left to the subclass.
        if (view.getId() != R.id.user_data) {
            return;
        }
        if (CloudUtils.hasEmail(this)) {
            toggleAlternates();
        } else {
            launchActivity(FLLauncherActivity.class);
        }
    }

    /**
     * Called last in initViews, after sections are populated, with the same content group.
     */
    public abstract void setupMainView(View content);
}
