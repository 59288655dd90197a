package com.sylato.fleksy.candy;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.sylato.fleksy.amazon.keyboard.R;

/**
 * The key vibration, as set in the sound and vibration settings (on by default, 6 ms), and the
 * typing sound.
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
        vibrate(R.string.vibrateKeysBox_key, R.string.vibrateKeysInt_key);
    }

    /** A button (space, delete, enter...): the spacebar vibration setting (on by default, 6 ms). */
    public static void performButton() {
        vibrate(R.string.vibrateBtnsBox_key, R.string.vibrateBtnsInt_key);
    }

    private static void vibrate(int boxKey, int intKey) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (!preferences.getBoolean(context.getString(boxKey), true)) {
            return;
        }
        int duration = preferences.getInt(context.getString(intKey), 6);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && duration > 0) {
            vibrator.vibrate(duration);
        }
    }

    /** The typing sound, as set in the sound settings (on by default, volume 35 of 100). */
    public static void playKeySound() {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (!preferences.getBoolean(context.getString(R.string.soundBox_key), true)) {
            return;
        }
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            audio.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, preferences.getInt(context.getString(R.string.soundInt_key), 35) / 100f);
        }
    }
}
