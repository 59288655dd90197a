/*
 * Singleton that keeps the trial and license state in memory, backed by the default shared
 * preferences. The constructor loads the trial length, the licensed flag and the purchase flag,
 * computes the trial end from the stored install time, and then starts an NtpTimeTask, which later
 * stores the install time and calls updateTrialDates again. isLicensed needs a purchase, a valid
 * LicenseStatus or a partner device, and also the licensed flag. prefs, context and installTimeKey
 * are package-private so that NtpTimeTask and LicenseManager can use them.
 */
package com.sylato.fleksy.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.candy.FontManager;
import com.sylato.fleksy.utils.achievements.Achievement;
import com.sylato.fleksy.utils.achievements.AchievementNotifier;
import com.sylato.licensing.verify.LicenseStatus;

import java.util.Calendar;

public final class TrialManager {

    private static TrialManager instance;
    private final String dateTag = "FLDate";
    String installTimeKey;
    private final int minTrialDays = 5;
    /**
     * 24 × 60 × 60 × 1000 milliseconds.
     */
    private final long millisPerDay = 86400000l;
    SharedPreferences prefs;
    private int initialDays = minTrialDays, defaultTrialDays = 30, baseYear = 2014;
    /**
     * These stay 0 until updateTrialDates runs; ensureDatesLoaded treats all three being zero as
     * not yet loaded.
     */
    private int expiryDay, expiryMonth, expiryYear;
    public boolean purchased, licensed;
    public long installTime, trialEnd;
    public int trialDays = 30;
    Context context;

    public static TrialManager getInstance(Context context) {
        synchronized (FontManager.class) {
            if (instance == null) {
                instance = new TrialManager(context);
            }
            return instance;
        }
    }

    private TrialManager(Context context) {
        this.context = context.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Trial length is 30 days unless a value is stored.
        trialDays = prefs.getInt(this.context.getString(R.string.trialPeriod), trialDays);
        this.installTimeKey = this.context.getString(R.string.installTime_key);
        // When the key is absent, the app counts as licensed.
        licensed = prefs.getBoolean(this.context.getString(R.string.licensed_key), true);
        expiryDay = expiryMonth = expiryYear = 0;
        loadPurchaseState();
        updateTrialDates();
        // Get time from an NTP server
        new NtpTimeTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public void loadPurchaseState() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        purchased = prefs.getBoolean(context.getString(R.string.purchasedFleksy_key), false);
    }

    public void extendTrial(int toDays) {
        long now = System.currentTimeMillis();
        // Days since the trial ended are counted in whole days, truncated, and added to the
        // extension. With the trial expired 3.5 days ago, extendTrial(7) adds 10 days, so the new
        // end is 6.5 days from now.
        int daysPast = (now < trialEnd) ? 0 : (int) ((now - trialEnd) / millisPerDay);
        toDays += daysPast;
        this.trialDays = trialDays + toDays;
        new StringBuilder("New trial period: ").append(trialDays) ;
        prefs.edit().putInt(context.getString(R.string.trialPeriod), trialDays).commit();
        updateTrialDates();
    }

    public boolean isTrialExpired() {
        ensureDatesLoaded();
        // A licensed app never expires; otherwise the current time is compared with trialEnd.
        return (!isLicensed() && System.currentTimeMillis() > trialEnd);
    }

    public boolean isLicensed() {
        // With no purchase, an invalid license and a non-partner device, the result is false even
        // when the licensed flag is true.
        if(!purchased && !LicenseStatus.isValid(context) && !DeviceUtils.isPartnerDevice()) return false;
        return licensed;
    }

    public int getDaysSinceInstall() {
        long now = System.currentTimeMillis();
        long installTime = prefs.getLong(installTimeKey, 0l);
        if(installTime == 0l) installTime = System.currentTimeMillis();
        // Integer divisions truncate, so 47 hours count as 1 day; a missing install time counts as
        // 0 days.
        long hoursPast = (now - installTime) / 3600000;
        return (int) (hoursPast / 24);
    }

    synchronized void updateTrialDates() {
        long prefinstallTime = prefs.getLong(installTimeKey, 0);
        // With no stored install time, the current time is used but not saved here. Until
        // NtpTimeTask saves a time, each call also rewrites the legacy layout flag, and on devices
        // matched by isMeizu the theme.
        if(prefinstallTime == 0) {
            prefinstallTime = System.currentTimeMillis();
            prefs.edit().putBoolean(context.getString(R.string.legacy_layout_key), false).commit();
            if(DeviceUtils.isMeizu())
                prefs.edit().putString(context.getString(R.string.themes_key), context.getString(R.string.theme_name_meizu_white)).commit();

        } else {
            // App upgrade: notify the anniversary achievement and store the new version code
            final int verCode = prefs.getInt(context.getString(R.string.versionCode_key), 0);
            // A stored version code below 129 triggers the anniversary achievement once and stores
            // the current code, so the next call skips this.
            if(129 > verCode) {
                SharedPreferences.Editor editor = prefs.edit();
                AchievementNotifier.notifyAchievement(context, Achievement.ANNIVERSARY, 1, true);
                editor.putInt(context.getString(R.string.versionCode_key), DeviceUtils.getVersionCode(context)).commit();
            }
        }
        installTime = prefinstallTime;
        // trialDays is promoted to long before the multiplication; 30 days is 2,592,000,000 ms,
        // which is more than an int can hold.
        trialEnd = installTime + (trialDays * millisPerDay);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(trialEnd);
        expiryDay = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from zero, so adding 1 gives 1 to 12.
        expiryMonth = cal.get(Calendar.MONTH) + 1;
        expiryYear = cal.get(Calendar.YEAR);
    }

    public void ensureDatesLoaded() {
        // A real date never has day 0, so all three being zero means the dates have not been
        // computed yet.
        if(expiryDay == 0 && expiryMonth == 0 && expiryYear == 0)
            updateTrialDates();
    }
}
