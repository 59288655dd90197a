/*
 * On each broadcast it receives, first checks language pack compatibility with the app's major
 * version, then requests a language pack update.
 */
package com.sylato.fleksy.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sylato.fleksy.settings.languagepacks.LanguagePacksManager;

public class FleksyUpdateReceiver extends BroadcastReceiver
{
  public void onReceive(Context context, Intent intent)
  {
    LanguagePacksManager.getInstance(context).checkMajorVersionCompatibility();
    LanguagePacksManager.getInstance(context).requestLanguagePackUpdate();
  }
}
