/*
 * Sends every analytics call to Logcat. The lazily created singleton keeps the application context
 * only to turn resource ids into strings. The int overloads resolve their resources and pass them
 * to the String forms, and the named helpers add fixed event names. Every event ends as one Log.i
 * line from trackEvent(String) or the array form. Properties are logged directly, and exceptions
 * go through static methods that need no instance.
 */
package com.sylato.fleksy.utils.analytics;

import android.content.Context;
import android.util.Log;

import com.sylato.fleksy.utils.billing.ItemDetails;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's face for its analytics service. The service itself is not part of the app, so every
 * event, property and error is written to the log under the tag "Analytics".
 */
public final class AnalyticsTracker {
    /**
     * Filter Logcat on this tag to see every event, property and exception.
     */
    private static final String TAG = "Analytics";

    /**
     * Names of the tutorial hints, by the index TutorActivity picks for its page.
     */
    public static final List<String> hintNames = Collections.unmodifiableList(Arrays.asList(
            "default", "space", "change", "punctuation", "delete", "dictionary", "dictionary again",
            "change layout down", "change layout down again", "change layout up"));

    /**
     * Created on the first getInstance call and never replaced.
     */
    private static AnalyticsTracker instance;

    private final Context context;

    private AnalyticsTracker(Context context) {
        // Keeping the application context rather than the caller's avoids holding on to an
        // activity that has finished.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads cannot both create an instance. The context from the first call
     * is kept, and contexts passed later are ignored.
     */
    public static synchronized AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(context);
        }
        return instance;
    }

    /**
     * Makes the tracker ready before the first event.
     */
    public static void init(Context context) {
        getInstance(context);
    }

    /**
     * An empty list gives an empty array.
     */
    public static String[] toStringArray(List<String> list) {
        return list.toArray(new String[list.size()]);
    }

    /**
     * Both static methods log at error level with the stack trace; only the message, exception or
     * reported, tells them apart.
     */
    public static void logException(Throwable throwable) {
        Log.e(TAG, "exception", throwable);
    }

    public static void reportException(Throwable throwable) {
        Log.e(TAG, "reported", throwable);
    }

    public String getString(int resId) {
        return this.context.getString(resId);
    }

    public void trackEvent(String event) {
        Log.i(TAG, "event " + event);
    }

    public void trackEvent(int eventRes) {
        trackEvent(getString(eventRes));
    }

    /**
     * An event counted value times, sampled at the given percentage.
     */
    public void trackEvent(String event, int value, int samplePercent) {
        // Value and sample percentage are only written into the line; nothing is counted or
        // sampled here.
        Log.i(TAG, "event " + event + " value " + value + " sample " + samplePercent + "%");
    }

    public void trackEvent(String event, String property, String value) {
        trackEvent(event, new String[]{property}, new String[]{value});
    }

    public void trackEvent(int eventRes, int propertyRes, String value) {
        trackEvent(getString(eventRes), getString(propertyRes), value);
    }

    public void trackEvent(int eventRes, int propertyRes, int valueRes) {
        trackEvent(getString(eventRes), getString(propertyRes), getString(valueRes));
    }

    public void trackEvent(String event, String[] properties, String[] values) {
        StringBuilder builder = new StringBuilder("event ").append(event);
        // Pairs stop at the shorter array, so two properties with one value log only the first
        // pair.
        for (int i = 0; i < properties.length && i < values.length; i++) {
            builder.append(' ').append(properties[i]).append('=').append(values[i]);
        }
        Log.i(TAG, builder.toString());
    }

    public void trackEventWithProps(int eventRes, int propertyRes, int valueRes) {
        trackEvent(eventRes, propertyRes, valueRes);
    }

    public void trackSetting(String setting, String key, String value) {
        // Theme with key color logs as event Setting Theme color=value.
        trackEvent("Setting " + setting, key, value);
    }

    public void trackScreen(String screen) {
        trackEvent("Screen", "name", screen);
    }

    public void trackCloudSignIn() {
        trackEvent("Cloud Sign In");
    }

    public void trackUnderDevelopment(String language, boolean opened) {
        // The language itself is the property name and the flag its value, for example en=true.
        trackEvent("Language Under Development", language, String.valueOf(opened));
    }

    public void setLanguageOpened(String languageCode, boolean opened) {
        trackEvent("Language Site Opened", languageCode, String.valueOf(opened));
    }

    public void trackExtensions(String[] extensions) {
        trackEvent("Extensions", "enabled", Arrays.toString(extensions));
    }

    public void trackBrandedItem(ItemDetails item) {
        trackEvent("Branded Item", "sku", item.sku);
    }

    public void trackThemeSelected(ItemDetails item) {
        trackEvent("Theme Selected", "sku", item.sku);
    }

    public void trackThemeDeselected(ItemDetails item) {
        trackEvent("Theme Deselected", "sku", item.sku);
    }

    public void logHint(int hint) {
        // The hint must be an index from 0 to 9. Any other value makes List.get throw
        // IndexOutOfBoundsException.
        trackEvent("Tutorial Hint", "hint", hintNames.get(hint));
    }

    public void logTutorialFinished() {
        trackEvent("Tutorial Finished");
    }

    public void setSuperProperty(int propertyRes, String value) {
        // Super and people properties differ only in the log prefix.
        Log.i(TAG, "super property " + getString(propertyRes) + "=" + value);
    }

    public void setPeopleProperty(int propertyRes, int value) {
        Log.i(TAG, "people property " + getString(propertyRes) + "=" + value);
    }

    public void setPeopleStringProperty(int propertyRes, String value) {
        Log.i(TAG, "people property " + getString(propertyRes) + "=" + value);
    }

    public void trackPeopleProperty(int propertyRes, String value) {
        setPeopleStringProperty(propertyRes, value);
    }
}
