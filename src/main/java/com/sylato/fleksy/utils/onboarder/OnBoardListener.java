/*
 * Unpacks the envelope built by OnBoardReceiver.sendRestoreBroadcast, which holds a marker string,
 * a RestoreType ordinal and a content bundle, then dispatches on the type. Preference types are
 * written at once through SharedPreferences editors. The dictionary type only stores its word
 * lists in the static fields and registers a local receiver. Those words reach the dictionary
 * later, when sendUserDictionaryRequest fires the local action and UserDictionaryReceiver reads
 * the static lists, so the USER_DICTIONARY broadcast must arrive before that request or nothing is
 * added.
 */
package com.sylato.fleksy.utils.onboarder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.sylato.fleksy.amazon.keyboard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives restore broadcasts and writes the transferred settings into the local preferences.
 */
public class OnBoardListener extends BroadcastReceiver {

    /**
     * Word lists held between the USER_DICTIONARY broadcast and the local request; each such
     * broadcast replaces them wholesale, and either can become null if the content lacked that
     * entry.
     */
    static ArrayList<String> pendingDictionaryWords = new ArrayList<>();
    static ArrayList<String> pendingAutoWords = new ArrayList<>();

    /**
     * A single shared instance, so UserDictionaryReceiver can unregister exactly the object
     * registered here.
     */
    static BroadcastReceiver userDictionaryReceiver = new UserDictionaryReceiver();

    @Override
    public void onReceive(final Context context, Intent data) {
        SharedPreferences.Editor editor;
        HashMap<String, Boolean> map;
        Bundle content;
        HashMap<String, Integer> advancedMap;
        RestoreType restoreType;

        Bundle bundle = data.getExtras();
        String intentSecureString = bundle.getString("fleksy.utils.onboarder.onboardlistener.secure.string.key");

        // Intents whose marker extra does not equal the expected value are dropped before any
        // preference is touched.
        if (!intentSecureString.equals("fleksy.utils.onboarder.onboardlistener.secure.string")) {
            return;
        }

        if (bundle.containsKey("flesky.utils.onboarder.onboardlistener.restore.type.key")) {
            // The int is the ordinal the sender put, so both sides must declare the RestoreType
            // constants in the same order; for example, 2 maps to LOOKNFEEL.
            restoreType = RestoreType.values()[bundle.getInt("flesky.utils.onboarder.onboardlistener.restore.type.key")];
            content = bundle.getBundle("fleksy.utils.onboarder.onboardlistener.content.bundle.key");

            switch (restoreType) {
                case ACHIEVEMENTS:
                    advancedMap = (HashMap<String, Integer>) content.getSerializable("flesky.utils.onboarder.onboardlistener.content.map.bundle.key");

                    // Achievement progress goes to its own private preference file rather than the
                    // default one, with one int per resource-string key.
                    editor = context.getSharedPreferences("achievement_prefs", Context.MODE_PRIVATE).edit();

                    for (Map.Entry<String, Integer> entry : advancedMap.entrySet()) {
                        editor.putInt(entry.getKey(), entry.getValue());
                    }

                    // apply() stores the batch asynchronously; without it none of the puts above
                    // would persist.
                    editor.apply();
                    break;
                case LOOKNFEEL:
                    editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

                    String themes_key = context.getString(R.string.themes_key);
                    String sizes_key_port = context.getString(R.string.sizes_key_port);
                    String soundBox_key = context.getString(R.string.soundBox_key);
                    String autoCaseBox_key = context.getString(R.string.autoCaseBox_key);
                    String soundInt_key = context.getString(R.string.soundInt_key);
                    String vibrateKeysBox_key = context.getString(R.string.vibrateKeysBox_key);
                    String vibrateKeysInt_key = context.getString(R.string.vibrateKeysInt_key);
                    String vibrateBtnsBox_key = context.getString(R.string.vibrateBtnsBox_key);
                    String vibrateBtnsInt_key = context.getString(R.string.vibrateBtnsInt_key);

                    String showedTutorial_key = context.getString(R.string.showedTutorial_key);
                    editor.putBoolean(showedTutorial_key, content.getBoolean(showedTutorial_key, false));
                    // Each value falls back to a fixed default when the content lacks the key, so
                    // every look-and-feel key is always written, overwriting whatever was stored
                    // locally.
                    editor.putString(themes_key, content.getString(themes_key, "Jet Black"));
                    editor.putString(sizes_key_port, content.getString(sizes_key_port, context.getString(R.string.size_l)));

                    editor.putBoolean(autoCaseBox_key, content.getBoolean(autoCaseBox_key, false));
                    editor.putBoolean(soundBox_key, content.getBoolean(soundBox_key, false));
                    editor.putInt(soundInt_key, content.getInt(soundInt_key, 35));
                    editor.putBoolean(vibrateKeysBox_key, content.getBoolean(vibrateKeysBox_key, true));
                    editor.putInt(vibrateKeysInt_key, content.getInt(vibrateKeysInt_key, 4));
                    editor.putBoolean(vibrateBtnsBox_key, content.getBoolean(vibrateBtnsBox_key, true));
                    editor.putInt(vibrateBtnsInt_key, content.getInt(vibrateBtnsInt_key, 6));

                    editor.apply();
                    break;
                case ADVANCED:
                    // The map holds only the boolean toggles; the int, float and string settings
                    // travel as separate typed entries in the same content bundle.
                    map = (HashMap<String, Boolean>) content.getSerializable("flesky.utils.onboarder.onboardlistener.content.map.bundle.key");
                    editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    for (Map.Entry<String, Boolean> entry : map.entrySet()) {
                        editor.putBoolean(entry.getKey(), entry.getValue());
                    }

                    // Written only when present, so a missing entry leaves the local value
                    // untouched.
                    String heldTapDelay = context.getString(R.string.heldTapDelay);
                    if(content.containsKey(heldTapDelay))
                        editor.putInt(heldTapDelay, content.getInt(heldTapDelay));

                    // Swipe factors above 1.9 are reset to the default of 1.0
                    String swipeFactor = context.getString(R.string.swipeFactor);
                    // The comparison is strict, so a factor of exactly 1.9 is kept while 2.0
                    // becomes 1.0.
                    if(content.containsKey(swipeFactor))
                        editor.putFloat(swipeFactor, content.getFloat(swipeFactor) > 1.9f ? 1.0f : content.getFloat(swipeFactor));

                    // The UUID string is copied unchanged when the sender included it.
                    String amazonUUID = "amazonUUID" ;
                    if(content.containsKey(amazonUUID))
                        editor.putString(amazonUUID, content.getString(amazonUUID));

                    editor.apply();
                    break;
                case USER_DICTIONARY:
                    // Words are kept until the dictionary request broadcast arrives
                    LocalBroadcastManager.getInstance(context).registerReceiver(userDictionaryReceiver, new IntentFilter("flesky.utils.onboarder.onboardlistener.user.dictionary.action"));

                    // The map key is reused here for the user word list; getSerializable yields
                    // null for an absent entry, and UserDictionaryReceiver tolerates that.
                    ArrayList<String> words = (ArrayList<String>) content.getSerializable("flesky.utils.onboarder.onboardlistener.content.map.bundle.key");
                    ArrayList<String> autoWords = (ArrayList<String>) content.getSerializable("flesky.utils.onboarder.onboardlistener.content.auto.words.bundle.key");

                    pendingDictionaryWords = words;
                    pendingAutoWords = autoWords;
                    break;

            }
        }
    }
    /**
     * Fires the local action that triggers UserDictionaryReceiver; if no USER_DICTIONARY broadcast
     * has registered it since its last run, nothing receives the request and no words are added.
     */
    public static void sendUserDictionaryRequest(Context context) {
        Intent intent = new Intent();
        intent.setAction("flesky.utils.onboarder.onboardlistener.user.dictionary.action");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
