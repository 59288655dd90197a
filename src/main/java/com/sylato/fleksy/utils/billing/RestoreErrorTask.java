package com.sylato.fleksy.utils.billing;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.utils.FleksyUtils;

/**
 * Dismisses the progress dialog and, if <code>showErrors</code> is set to true,
 * shows the restore error toast.
 * 
 *
 */
public final class RestoreErrorTask implements Runnable {
    final BillingHelper helper;

    public RestoreErrorTask(BillingHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void run() {
        // Dismissing first keeps the progress wheel from covering the toast. Nothing happens if no
        // dialog is showing.
        helper.dismissDialog();
        if (helper.showErrors) {
            FleksyUtils.showToast(helper.context.getString(R.string.restore_error), helper.context);
        }
    }

}
