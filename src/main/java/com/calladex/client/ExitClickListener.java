/*
 * Default dialog button handler used when the config defines no buttons; clicking it simply
 * finishes the activity.
 */
package com.calladex.client;

import android.app.Activity;
import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {
  private final Activity activity;

  ExitClickListener(final Activity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {

    activity.finish();

  }
}
