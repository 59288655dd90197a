package com.sylato.fleksy.candy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.sylato.fleksy.amazon.keyboard.R;

/**
 * The key vibration, as set in the sound and vibration settings (on by default, 6 ms).
 */
public final class HapticFeedback {

    private static Context context;

    private HapticFeedback() {
    }

    /** The running keyboard sets its context here, so the vibration reaches its device. */
    public static void setContext(Context keyboardContext) {
        context = keyboardContext.getApplicationContext();
    }

    public static void perform() {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (!preferences.getBoolean(context.getString(R.string.vibrateKeysBox_key), true)) {
            return;
        }
        int duration = preferences.getInt(context.getString(R.string.vibrateKeysInt_key), 6);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && duration > 0) {
            vibrator.vibrate(duration);
        }
    }
}
