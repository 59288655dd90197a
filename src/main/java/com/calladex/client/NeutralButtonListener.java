/*
 * Neutral-button handler: opens the button's action URL when one is set; unlike the positive and
 * negative handlers it leaves the activity running.
 */
package com.calladex.client;

import android.app.Activity;
import android.content.DialogInterface;

final class NeutralButtonListener implements DialogInterface.OnClickListener {
  private final ActionButton actionButton;
  private final Activity activity;

  NeutralButtonListener(final ActionButton actionButton, final Activity activity) {
    this.actionButton = actionButton;
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {

    if (actionButton.action != null) {

      ActionLauncher.startActionView(activity.getApplicationContext(), actionButton.action);

    }

  }
}
