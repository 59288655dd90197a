/*
 * Abstract base for the settings activities. onCreate loads preferences and the input method
 * service, sets the subclass layout, lets the subclass build its views, then installs the toolbar
 * as action bar. On each window focus gain it checks keyboard setup first, prompting the user to
 * enable the input method or make it the default; only when neither prompt is needed and it is
 * default may it offer a usage prompt. That prompt's state lives in shared preferences as a shown
 * flag, an allowed flag and a last-show time, which onStop and the dialog listeners in this
 * package update; dialogShowing blocks repeat setup prompts until the next onResume.
 */
package com.sylato.fleksy.settings.activities.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.candy.FontManager;
import com.sylato.fleksy.candy.FontType;
import com.sylato.fleksy.candy.ThemeManager;
import com.sylato.fleksy.drawing.TextKeyDrawable;
import com.sylato.fleksy.settings.languagepacks.DialogHelper;
import com.sylato.fleksy.settings.languagepacks.LanguagePacksManager;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.FleksyUtils;
import com.sylato.fleksy.utils.LicenseManager;
import com.sylato.fleksy.utils.UserStatsManager;
import com.uservoice.uservoicesdk.UserVoice;

import java.util.List;

public abstract class BaseSettingsActivity extends ActionBarActivity {

    /**
     * 3 dp converted to pixels once, when the activity object is built.
     */
    public final float baseElevation = FleksyUtils.dpToPx(3);
    /**
     * Set by showDialogIfVisible when a dialog appears and cleared in onResume.
     */
    public boolean dialogShowing = false;
    public SharedPreferences prefs;
    public Toast toast;
    protected InputMethodManager inputMethodManager;
    /**
     * Private and only ever increased by 0.1 per applyElevation call, so each later view sits
     * slightly higher than the one before.
     */
    private float elevationStep = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        com.a.a.d.a(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // The layout has to be in place before the toolbar and subclass views are looked up.
        setContentView(getLayoutResId());

        // The layout from getLayoutResId must contain the toolbar id, or the next line throws
        // NullPointerException.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.settings_primary));

        // initViews runs before the toolbar's elevation is applied, so subclass views take the
        // lower steps; for a list screen the toolbar ends at baseElevation + 0.4.
        initViews(savedInstanceState, getLayoutInflater(), (ViewGroup) this.findViewById(R.id.frame_container));
        if (shouldShowToolbar()) {
            applyElevation(toolbar);
        }
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(shouldShowHomeUp());
        actionBar.setHomeButtonEnabled(shouldShowHomeUp());
    }

    @Override
    public void onResume() {
        // Cleared on each resume so the setup check in onWindowFocusChanged can prompt again, for
        // example after the user returns from the input method settings.
        dialogShowing = false;
        super.onResume();
    }

    @Override
    protected void onStop() {
        // While the usage prompt is still allowed, every stop clears its shown flag, so it can be
        // offered again once the three-day gap has passed; after a listener sets the allowed flag
        // to false the shown flag is left alone.
        if (prefs.getBoolean(getString(R.string.can_show_fleksy_love_dialog_key), true)) {
            prefs.edit().putBoolean(getString(R.string.showed_fleksy_love_dialog_key), false).commit();
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        super.onBackPressed();
    }

    protected final void hideKeyboard() {
        // getCurrentFocus can be null when nothing has focus; that and any other failure are
        // swallowed, so hiding is best effort.
        try {
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    protected final void applyElevation(View target) {
        // ViewCompat.setElevation takes pixels, so the 0.1 step is in pixels; successive calls
        // give base + 0, base + 0.1, base + 0.2 and so on.
        ViewCompat.setElevation(target, baseElevation + elevationStep);
        elevationStep += 0.1f;
    }

    protected final int getActionBarHeight() {
        // The cast drops any fractional pixel of the dimension.
        return (int) getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
    }

    protected final void cancelToast() {
        // toast stays null until something assigns it, so this is a no-op before the first toast.
        if (toast != null) {
            toast.cancel();
        }
    }

    public abstract int getLayoutResId();

    public abstract boolean shouldShowHomeUp();

    /**
     * Subclasses may return false; the toolbar then gets no elevation but is still installed as
     * the action bar.
     */
    public boolean shouldShowToolbar() {
        return true;
    }

    public abstract void initViews(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container);

    /**
     * Only the first bundle is used; any further ones are ignored.
     */
    public void launchActivity(Class<?> cls, Bundle... extras) {
        Intent intent = new Intent(this, cls);
        if (extras.length > 0) {
            intent.putExtras(extras[0]);
        }
        startActivity(intent);
    }

    public final void resetInput(boolean showKeyboard) {
        restartInputView(showKeyboard, getCurrentFocus());
    }

    public final void restartInputView(boolean showKeyboard, View v) {
        // The focused view's input connection is restarted first; SHOW_IMPLICIT marks the keyboard
        // request as not made directly by the user.
        inputMethodManager.restartInput(v);
        if (showKeyboard) {
            inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The glyph string comes from the theme manager and is drawn white in the settings icon font
     * at the large text size.
     */
    protected final TextKeyDrawable createIconDrawable(int iconResId) {
        return new TextKeyDrawable(
                Color.WHITE,
                ThemeManager.getInstance(this).getString(iconResId),
                getResources().getDimension(R.dimen.abc_text_size_large_material),
                FontManager.getInstance(this).getTypeface(FontType.ICONS_SETTINGS));
    }

    /**
     * Returns true when it decided to prompt, even if showDialogIfVisible skipped the dialog
     * because the activity is not alive. While dialogShowing is set it does nothing. The enable
     * check comes first, so at most one of the two prompts appears per call.
     */
    protected final boolean showSetupDialogIfNeeded() {
        if (!dialogShowing) {
            if (!DeviceUtils.isInputMethodEnabled(this)) {
                final AlertDialog.Builder builder = DialogHelper.createDialogBuilder(
                        getString(R.string.enableFleksy, getString(R.string.app_name)),
                        R.drawable.fleksy_icon,
                        getString(R.string.enable, getString(R.string.app_name)), this
                );
                // The OK button opens the system input method settings.
                builder.setNegativeButton(getString(R.string.ok), new EnableKeyboardSettingsListener(this, this));
                showDialogIfVisible(this, builder);
                return true;
            } else if (!DeviceUtils.isDefaultInputMethod(this)) {
                final AlertDialog.Builder builder = DialogHelper.createDialogBuilder(
                        getString(R.string.makeDefault, getString(R.string.app_name)),
                        R.drawable.fleksy_icon,
                        getString(R.string.defaultUs, getString(R.string.app_name)), this
                );
                // The OK button opens the system input method picker.
                builder.setNegativeButton(getString(R.string.ok), new ImePickerClickListener(this, inputMethodManager));
                showDialogIfVisible(this, builder);
                return true;
            }
        }
        return false;
    }

    /**
     * Gathers language pack versions, a version label and the license status and passes them to
     * UserVoice. For example, version name 2.1, code 40 and a stored first line x give Version
     * 2.1(40) (x); with no stored value the default equals the label, so the label is used alone.
     */
    protected final void openFeedbackForm() {
        final Context context = getApplicationContext();
        final List<String> languagePacksAndVersions =
                LanguagePacksManager.getInstance(context).getAllPackVersions();
        final Context appContext = getApplicationContext();
        final String fleksyVersion = "Version " + DeviceUtils.getVersionName(appContext) + "(" + DeviceUtils.getVersionCode(appContext) + ")";
        final String apiInfo;
        if (prefs != null) {
            final String string = prefs.getString(getString(R.string.apiVersion_key), fleksyVersion);
            // Splits on LF or CRLF; a value made only of line breaks yields an empty array, which
            // the length check guards.
            final String[] lines = string.split("\\r?\\n");
            if (lines.length > 0 && !lines[0].equals(fleksyVersion)) {
                apiInfo = fleksyVersion + " (" + lines[0].trim() + ")";
            } else {
                apiInfo = fleksyVersion;
            }
        } else {
            apiInfo = fleksyVersion;
        }
        UserVoice.launchUserVoice(this,
                languagePacksAndVersions,
                apiInfo,
                LicenseManager.getInstance(context).getLicenseStatus());
    }

    /**
     * Package-private; the dialog listeners call it to show follow-up dialogs. Returns null and
     * leaves dialogShowing untouched when the activity is not alive.
     */
    AlertDialog showDialogIfVisible(Activity activity, AlertDialog.Builder builder) {
        if (DialogHelper.isActivityAlive(activity)) {
            dialogShowing = true;
            final AlertDialog dlg = builder.create();
            dlg.show();
            return dlg;
        }
        return null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The usage prompt needs all of: no setup prompt shown, this keyboard being the default, a
        // used-in-a-row count of at least 3, the shown flag false, the allowed flag true, and
        // three whole days since the last show.
        if (hasFocus) {
            if (!showSetupDialogIfNeeded() &&
                    DeviceUtils.isDefaultInputMethod(this)) {
                final UserStatsManager userStatsManager = UserStatsManager.getInstance(this);
                final int usedInARow = userStatsManager.getUsedInARow();
                final String fleksyDialogShowed = getString(R.string.showed_fleksy_love_dialog_key);
                final boolean isDialog = prefs.getBoolean(fleksyDialogShowed, false);
                final boolean canShowDialog = prefs.getBoolean(getString(R.string.can_show_fleksy_love_dialog_key), true);
                if (usedInARow >= 3 && !isDialog && canShowDialog) {
                    final long lastShowTime = prefs.getLong(getString(R.string.last_dialog_show_time_key), 0);
                    final long currentTime = System.currentTimeMillis();
                    // Integer division counts whole days: 2 days 23 hours gives 2, which is too
                    // few. With no stored time the default 0 makes the gap huge, so a first show
                    // is never blocked here.
                    final int daysFromLastShow = (int) ((currentTime - lastShowTime) / (1000 * 60 * 60 * 24));
                    if (daysFromLastShow >= 3) {
                        final Context appContext = getApplicationContext();
                        final AlertDialog.Builder builder = DialogHelper.createDialogBuilder(
                                getString(R.string.love_fleksy_title),
                                R.drawable.fleksy_icon,
                                this);
                        builder.setPositiveButton(getString(R.string.love_fleksy_positive_btn), new LoveDialogRateListener(this, appContext, this));
                        builder.setNegativeButton(getString(R.string.love_fleksy_negative_btn), new LoveDialogNegativeListener(this, this, appContext));
                        showDialogIfVisible(this, builder);
                        // Both values are committed after the show attempt, even when the activity
                        // was not alive and no dialog appeared.
                        prefs.edit().putBoolean(fleksyDialogShowed, true).commit();
                        prefs.edit().putLong(getString(R.string.last_dialog_show_time_key), System.currentTimeMillis()).commit();
                    }
                }
            }
        }

    }
}
