/*
 * Positive-button handler: logs and opens the button's action URL when present, then finishes the
 * activity in either case, so the dialog acts as an exit gate.
 */
package com.calladex.client;

import android.app.Activity;
import android.content.DialogInterface;

final class PosButtonListener implements DialogInterface.OnClickListener {
  private final ActionButton actionButton;
  private final Activity activity;

  PosButtonListener(final ActionButton actionButton, final Activity activity) {
    this.actionButton = actionButton;
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {

    // Open the button's action URL, if it has one
    if (actionButton.action != null) {

      Logger.logInfo(DialogHelper.tag + ": showDialogAndExit:posActionButton.getAction(): "
          + actionButton.action.toString());

      ActionLauncher.startActionView(activity.getApplicationContext(), actionButton.action);

    } else {
      Logger.logInfo(DialogHelper.tag + ": showDialogAndExit:posActionButton.getAction() is NULL");
    }

    // Finishing runs even with no URL, so a positive button without an action just closes the
    // activity.
    activity.finish();

  }
}
