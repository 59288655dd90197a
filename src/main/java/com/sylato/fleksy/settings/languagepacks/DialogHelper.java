/*
 * Builds AlertDialog builders with a title, an icon and an optional HTML message, and shows a
 * dialog only while its activity exists and is not finishing. When showDialog does not show a
 * dialog it returns null, so callers must check before using the result.
 */
package com.sylato.fleksy.settings.languagepacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Html;

import com.sylato.fleksy.amazon.keyboard.R;

/**
 * DialogHelper is class that provides easy to use static methods to obtain standard instances of
 * {@link AlertDialog} views. It is also used to show the dialogs.
 */
public abstract class DialogHelper {

    public static AlertDialog.Builder createDialogBuilder(final String titleResource, int drawableId, String downloadNotice, final Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titleResource);
        builder.setIcon(drawableId);
        // downloadNotice must not be null. An empty notice leaves the dialog without a message,
        // and the three-argument overload relies on this by passing "".
        if (!downloadNotice.isEmpty()) {
            builder.setMessage(Html.fromHtml(downloadNotice));
        }
        return builder;
    }

    public static AlertDialog.Builder createDialogBuilder(final String title, int drawableId, final Activity activity) {
        return createDialogBuilder(title, drawableId, "", activity);
    }

    public static AlertDialog showDialog(final Activity activity, AlertDialog.Builder builder) {
        AlertDialog dialog = null;
        // For a null or finishing activity, nothing is created and null is returned.
        if (isActivityAlive(activity)) {
            dialog = builder.create();
            dialog.show();
        }

        return dialog;
    }

    public static boolean isActivityAlive(final Activity activity) {
        return activity != null && !activity.isFinishing();
    }

}
