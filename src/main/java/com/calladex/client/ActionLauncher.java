/*
 * Opens an action URL with a view intent from the given context; failures, such as no handler for
 * the URL, are logged and dropped.
 */
package com.calladex.client;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * ActionLauncher
 * 
 * Starts a view activity for a given action URL.
 * 
 */
class ActionLauncher {

  public static final String TAG = ActionLauncher.class.getSimpleName();

  public static void startActionView(final Context context, final String action) {

    Logger.logDebug(TAG + ": startActionViewIntent: " + action);

    try {
      Logger.logDebug(TAG + ": getActionViewIntent: " + action);
      Intent localIntent = new Intent("android.intent.action.VIEW");

      // NEW_TASK is required because the button listeners pass an application context, which has
      // no activity task of its own.
      localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

      localIntent.setData(Uri.parse(action));
      context.startActivity(localIntent);

    } catch (Exception localException) {
      Logger.logException(localException);
    }
  }

}
