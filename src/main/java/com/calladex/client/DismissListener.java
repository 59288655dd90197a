/*
 * Removes its activity from DialogHelper's active-dialog map when the dialog closes, so that
 * activity can show another dialog later.
 */
package com.calladex.client;

import android.app.Activity;
import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener {
  private final Activity activity;

  DismissListener(final Activity activity) {
    this.activity = activity;
  }

  @Override
  public final void onDismiss(DialogInterface dialog) {
    DialogHelper.activeDialogsRef.get().remove(activity);
  }
}
