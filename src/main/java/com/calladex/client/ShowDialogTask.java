/*
 * Shows a dialog when run; DialogHelper posts it to the UI thread.
 */
package com.calladex.client;

import android.app.Dialog;

final class ShowDialogTask implements Runnable {
  private final Dialog dialog;

  ShowDialogTask(final Dialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void run() {
    dialog.show();
  }
}
