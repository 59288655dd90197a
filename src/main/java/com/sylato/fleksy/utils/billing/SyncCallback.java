/*
 * Completion callback that InventoryManager passes to cloud sync when queuing purchased item ids;
 * success and failure both return without action.
 */
package com.sylato.fleksy.utils.billing;

import com.sylato.fleksy.personalization.cloud.sync.UpdateCallback;

final class SyncCallback extends UpdateCallback
{
    final InventoryManager manager;
    
    SyncCallback(final InventoryManager manager) {
        this.manager = manager;
    }
    
    @Override
    public final void onSuccess() {
    }
    
    @Override
    public final void onFailure() {
    }
}
