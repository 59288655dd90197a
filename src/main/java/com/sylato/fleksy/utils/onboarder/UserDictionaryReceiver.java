/*
 * Runs once per registration: it unregisters itself first, so a later request does nothing until
 * another USER_DICTIONARY restore registers it again, and then it adds OnBoardListener's pending
 * lists to the user dictionary.
 */
package com.sylato.fleksy.utils.onboarder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.sylato.fleksy.keyboard.UserWordDictionary;

import java.util.ArrayList;

/**
 * One-shot receiver that adds the pending restored words to the user dictionary.
 */
final class UserDictionaryReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent data) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(OnBoardListener.userDictionaryReceiver);

        ArrayList<String> words = OnBoardListener.pendingDictionaryWords;
        ArrayList<String> autoWords = OnBoardListener.pendingAutoWords;
        UserWordDictionary userWordDictionary = UserWordDictionary.getInstance( context );

        // Either list may be null when the restore content lacked it; manual words are added as
        // user words and the others as auto-learned words.
        if(words != null)
            for (String word : words)
                userWordDictionary.addUserWord( word );

        if(autoWords != null)
            for (String word : autoWords)
                userWordDictionary.addAutoLearnedWord( word );
    }
}
