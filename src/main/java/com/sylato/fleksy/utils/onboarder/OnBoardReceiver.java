/*
 * Reacts to a fresh install of the keyboard package by reading this app's achievements, advanced
 * toggles, look-and-feel settings and user dictionary, and sending each as a separate restore
 * broadcast to OnBoardListener in that package. Sending goes through sendRestoreBroadcast, which
 * wraps every content bundle in the same envelope of marker string, RestoreType ordinal and
 * content. The broadcasts go out in the order ACHIEVEMENTS, ADVANCED, LOOKNFEEL, USER_DICTIONARY,
 * and every key and default here has to agree with what OnBoardListener reads.
 */
package com.sylato.fleksy.utils.onboarder;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.keyboard.UserWordDictionary;

import java.util.ArrayList;
import java.util.HashMap;

public class OnBoardReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent data) {
        SharedPreferences prefs;
        Bundle content;
        String dataString = data.getDataString();

        // The null check comes first because getDataString() can return null; only
        // ACTION_PACKAGE_ADDED starts a transfer.
        if (dataString != null && data.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {

            // The package URI is matched by substring, and intents carrying EXTRA_REPLACING, which
            // accompany updates of an already installed package, are skipped so that only a first
            // install triggers a transfer.
            if (dataString.contains("com.sylato.fleksy.keyboard")
                    && !data.hasExtra(Intent.EXTRA_REPLACING)) {

                content = new Bundle();
                // Achievement progress keyed by resource string, which the listener writes into
                // its achievement preference file.
                content.putSerializable("flesky.utils.onboarder.onboardlistener.content.map.bundle.key", AchievementMapBuilder.getAchievementMap(context));
                sendRestoreBroadcast(context, content, RestoreType.ACHIEVEMENTS);

                content = new Bundle();
                // Each type gets a fresh bundle, so every broadcast carries exactly one
                // RestoreType's content.
                HashMap<String, Boolean> advancedMap = new HashMap<>();

                prefs = PreferenceManager.getDefaultSharedPreferences(context);

                String autocorrect_key = context.getString(R.string.autocorrect_key);
                String importContacts_key = context.getString(R.string.importContacts_key);
                String auto_learn_key = context.getString(R.string.auto_learn_key);
                String alwaysDelete_key = context.getString(R.string.alwaysDelete_key);
                String spaceBox_key = context.getString(R.string.spaceBox_key);
                String voiceBox_key = context.getString(R.string.voiceBox_key);
                String smartPunct_key = context.getString(R.string.smartPunct_key);
                String autoCapsBox_key = context.getString(R.string.autoCapsBox_key);
                String swapEnterDel_key = context.getString(R.string.swapEnterDel_key);
                String addSymbols_key = context.getString(R.string.addSymbols_key);
                String invertUpDwn_key = context.getString(R.string.invertUpDwn_key);

                // Each toggle falls back to a default when unset here, so all eleven keys always
                // reach the listener.
                advancedMap.put(autocorrect_key, prefs.getBoolean(autocorrect_key, true));
                advancedMap.put(importContacts_key, prefs.getBoolean(importContacts_key, true));
                advancedMap.put(auto_learn_key, prefs.getBoolean(auto_learn_key, true));
                advancedMap.put(alwaysDelete_key, prefs.getBoolean(alwaysDelete_key, true));
                advancedMap.put(spaceBox_key, prefs.getBoolean(spaceBox_key, true));
                advancedMap.put(voiceBox_key, prefs.getBoolean(voiceBox_key, false));
                advancedMap.put(smartPunct_key, prefs.getBoolean(smartPunct_key, true));
                advancedMap.put(autoCapsBox_key, prefs.getBoolean(autoCapsBox_key, true));
                advancedMap.put(swapEnterDel_key, prefs.getBoolean(swapEnterDel_key, false));
                advancedMap.put(addSymbols_key, prefs.getBoolean(addSymbols_key, false));
                advancedMap.put(invertUpDwn_key, prefs.getBoolean(invertUpDwn_key, false));
                content.putSerializable("flesky.utils.onboarder.onboardlistener.content.map.bundle.key", advancedMap);

                prefs = PreferenceManager.getDefaultSharedPreferences(context);
                String heldTapDelay = context.getString(R.string.heldTapDelay);
                // These are int, float and string values, so they travel as typed entries beside
                // the map, which the listener casts to a map of booleans.
                content.putInt(heldTapDelay, prefs.getInt(heldTapDelay, 200));
                String swipeFactor = context.getString(R.string.swipeFactor);
                content.putFloat(swipeFactor, prefs.getFloat(swipeFactor, 1.0f));
                String amazonUUID = "amazonUUID" ;
                content.putString(amazonUUID, prefs.getString(amazonUUID, ""));

                sendRestoreBroadcast(context, content, RestoreType.ADVANCED);

                content = new Bundle();
                prefs = PreferenceManager.getDefaultSharedPreferences(context);

                String showedTutorial_key = context.getString(R.string.showedTutorial_key);
                String themes_key = context.getString(R.string.themes_key);
                String sizes_key_port = context.getString(R.string.sizes_key_port);
                String soundBox_key = context.getString(R.string.soundBox_key);
                String autoCaseBox_key = context.getString(R.string.autoCaseBox_key);
                String soundInt_key = context.getString(R.string.soundInt_key);
                String vibrateKeysBox_key = context.getString(R.string.vibrateKeysBox_key);
                String vibrateKeysInt_key = context.getString(R.string.vibrateKeysInt_key);
                String vibrateBtnsBox_key = context.getString(R.string.vibrateBtnsBox_key);
                String vibrateBtnsInt_key = context.getString(R.string.vibrateBtnsInt_key);

                // Keyed by the same resource strings the listener reads back, with defaults
                // filling in any setting never stored in this app.
                content.putBoolean(showedTutorial_key, prefs.getBoolean(showedTutorial_key, false));
                content.putString(themes_key, prefs.getString(themes_key, "Jet Black"));
                content.putString(sizes_key_port, prefs.getString(sizes_key_port, context.getString(R.string.size_l)));

                content.putBoolean(autoCaseBox_key, prefs.getBoolean(autoCaseBox_key, false));
                content.putBoolean(soundBox_key, prefs.getBoolean(soundBox_key, true));
                content.putInt(soundInt_key, prefs.getInt(soundInt_key, 35));
                content.putBoolean(vibrateKeysBox_key, prefs.getBoolean(vibrateKeysBox_key, true));
                content.putInt(vibrateKeysInt_key, prefs.getInt(vibrateKeysInt_key, 4));
                content.putBoolean(vibrateBtnsBox_key, prefs.getBoolean(vibrateBtnsBox_key, true));
                content.putInt(vibrateBtnsInt_key, prefs.getInt(vibrateBtnsInt_key, 6));

                sendRestoreBroadcast(context, content, RestoreType.LOOKNFEEL);

                content = new Bundle();

                UserWordDictionary userWordDictionary = UserWordDictionary.getInstance(context);
                // The casts require the dictionary to return ArrayList instances; the listener
                // casts these entries back to ArrayList<String>.
                content.putSerializable("flesky.utils.onboarder.onboardlistener.content.map.bundle.key", (ArrayList) userWordDictionary.getUserWords());
                content.putSerializable("flesky.utils.onboarder.onboardlistener.content.auto.words.bundle.key", (ArrayList) userWordDictionary.getAutoLearnedWords());
                sendRestoreBroadcast(context, content, RestoreType.USER_DICTIONARY);
            }
        }
    }



    /**
     * Builds the envelope OnBoardListener unpacks: the marker string, the restore type as its
     * ordinal and the content bundle, each under the exact key strings the listener looks up. The
     * explicit ComponentName addresses only OnBoardListener in the keyboard package, so the action
     * alone does not pick the receiver.
     */
    private static void sendRestoreBroadcast(Context context, Bundle content, RestoreType restoreType) {
        String onboarder_action = context.getString(R.string.onboarder_action);
        Intent intent = new Intent();
        intent.setAction(onboarder_action);
        intent.setPackage("com.sylato.fleksy.keyboard");
        intent.setComponent(new ComponentName("com.sylato.fleksy.keyboard", "com.sylato.fleksy.utils.onboarder.OnBoardListener"));

        Bundle bundle = new Bundle();
        bundle.putString("fleksy.utils.onboarder.onboardlistener.secure.string.key", "fleksy.utils.onboarder.onboardlistener.secure.string");
        bundle.putInt("flesky.utils.onboarder.onboardlistener.restore.type.key", restoreType.ordinal());
        bundle.putBundle("fleksy.utils.onboarder.onboardlistener.content.bundle.key", content);

        intent.putExtras(bundle);
        // sendBroadcast queues the intent and returns at once, so this receiver does not wait for
        // the listener to apply each restore.
        context.sendBroadcast(intent);
    }
}
