package com.calladex.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * DialogHelper
 * 
 * A helper for viewing dialogs
 * 
 */
class DialogHelper {

  public static final String tag = DialogHelper.class.getSimpleName();

  /**
   * Holds at most one dialog per activity; DismissListener removes the entry.
   */
  private static Map<Activity, Dialog> activeDialogs = new HashMap<Activity, Dialog>();

  static WeakReference<Map<Activity, Dialog>> activeDialogsRef = new WeakReference<Map<Activity, Dialog>>(
      DialogHelper.activeDialogs);

  /**
   * showDialogAndExit
   * 
   * Displays the dialog message; at most one dialog is shown per activity.
   * 
   * @param activity
   *          the activity that shows the dialog
   * @param title
   *          title used when the config has none
   * @param message
   *          message used when the config has none
   * @param okText
   *          label of the exit button used when the config has no buttons
   * @param config
   *          the dialog configuration
   */
  public static void showDialogAndExit(final Activity activity, final String title, final String message,
      final String okText, final DialogConfig config) {

    Logger.logDebug(tag + ": showDialogAndExit");

    // config must not be null. Its title and message take precedence over the arguments.
    final String dialogTitle = (config.title != null) ? config.title : title;

    final String dialogMessage = (config.message != null) ? config.message : message;

    final ActionButton posActionButton = config.posActionButton;
    final ActionButton negActionButton = config.negActionButton;
    final ActionButton neuActionButton = config.neuActionButton;

    final AlertDialog.Builder ad = new AlertDialog.Builder(activity);
    ad.setTitle(dialogTitle);
    ad.setMessage(dialogMessage);
    // Not cancelable, so the dialog can only be left through one of its buttons.
    ad.setCancelable(false);

    if (posActionButton == null && negActionButton == null && neuActionButton == null) {
      // With no configured buttons, a single okText button finishes the activity.
      ad.setPositiveButton(okText, new ExitClickListener(activity));
    } else {
      if (null != posActionButton) {
        ad.setPositiveButton(posActionButton.label, new PosButtonListener(posActionButton, activity));
      }
      if (null != negActionButton) {
        ad.setNegativeButton(negActionButton.label, new NegButtonListener(negActionButton, activity));
      }
      if (null != neuActionButton) {
        ad.setNeutralButton(neuActionButton.label, new NeutralButtonListener(neuActionButton, activity));
      }
    }

    final Dialog dialog = ad.create();

    dialog.setOnDismissListener(new DismissListener(activity));

    // The dialog is built but never shown when the activity is null, finishing, or already showing
    // one; the first dialog wins.
    if (null != activity && !activity.isFinishing()) {
      if (!activeDialogsRef.get().containsKey(activity)) {
        activeDialogsRef.get().put(activity, dialog);
        // The dialog is registered before it is posted, so a second call made before show() runs
        // is still rejected.
        activity.runOnUiThread(new ShowDialogTask(dialog));
      }
    }

  }

}
