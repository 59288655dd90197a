/*
 * Negative-button handler: opens the button's action URL, if any, through the application context,
 * then finishes the activity whether or not a URL was opened.
 */
package com.calladex.client;

import android.app.Activity;
import android.content.DialogInterface;

final class NegButtonListener implements DialogInterface.OnClickListener {
  private final ActionButton actionButton;
  private final Activity activity;

  NegButtonListener(final ActionButton actionButton, final Activity activity) {
    this.actionButton = actionButton;
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {

    if (actionButton.action != null) {

      ActionLauncher.startActionView(activity.getApplicationContext(), actionButton.action);

    }

    activity.finish();
  }
}
