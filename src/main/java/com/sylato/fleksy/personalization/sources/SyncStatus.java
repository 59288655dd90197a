package com.sylato.fleksy.personalization.sources;

import android.content.Context;

import com.sylato.fleksy.amazon.keyboard.R;

/**
 * The state a source reports in its row's summary: working while it reads, then updated or
 * failed. The working text has no string resource, so it is given here.
 */
public enum SyncStatus {
    WORKING(0),
    UPDATED(R.string.preference_updated_summary),
    FAILED(R.string.preference_failed_summary);

    private final int summaryRes;

    SyncStatus(int summaryRes) {
        this.summaryRes = summaryRes;
    }

    public final String getSummary(Context context) {
        return summaryRes == 0 ? "Working\u2026" : context.getString(summaryRes);
    }
}
