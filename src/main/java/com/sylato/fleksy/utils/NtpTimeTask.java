/*
 * Background task, created by TrialManager, that fetches network time and records the first
 * install time. doInBackground tries an NTP sync. onPostExecute, or onCancelled if the task is
 * cancelled, stores that time only when no install time exists yet and then has the owner
 * recompute the trial dates. It works directly on the owner's package-private prefs,
 * installTimeKey and context.
 */
package com.sylato.fleksy.utils;

import android.app.backup.BackupManager;
import android.os.AsyncTask;
import android.os.SystemClock;

final class NtpTimeTask extends AsyncTask {
    /**
     * Starts as the wall-clock time at construction and is replaced only when the sync succeeds.
     */
    private long timeOffset = 0l;
    final TrialManager owner;

    @Override
    protected final Object doInBackground(Object[] params) {
        NtpClock client = new NtpClock();
        // The host is a preference (default pool.ntp.org), so a run can point it at a local server.
        if (client.syncWithServer(owner.prefs.getString("ntp_host", "pool.ntp.org"), 5000)) {
            // Adds the elapsedRealtime that passed since the sync to the synced value;
            // elapsedRealtime is monotonic, so later changes to the device clock do not affect the
            // result.
            long now = client.networkTimeMillis + SystemClock.elapsedRealtime() - client.elapsedAtSync;
            timeOffset = now;
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object o) {
        saveInstallTime();
    }

    public NtpTimeTask(TrialManager owner) {
        super();
        this.owner = owner;
        this.timeOffset = System.currentTimeMillis(); // fallback
    }

    @Override
    protected final void onCancelled() {
        saveInstallTime();
    }

    private void saveInstallTime() {
        // The install time is written once; later runs leave the first stored value untouched.
        if(!owner.prefs.contains(owner.installTimeKey)) {
            owner.prefs.edit().putLong(owner.installTimeKey, timeOffset).commit();
            // Asks Android's backup service to back up the preferences that now hold the install
            // time.
            new BackupManager(owner.context).dataChanged();
        }
        if(!owner.isLicensed());
        // Recomputes the owner's trial end from the stored install time.
        owner.updateTrialDates();
    }
}
