/*
 * Writes a user's attributes to the DynamoDB table "flstore" in the background and reports to an
 * UpdateCallback on the main thread. updateItem turns each known Bundle key into an
 * AttributeValueUpdate, keyed by the user id passed as the first execute argument, and sends them
 * in one UpdateItem request. Any exception becomes false and onFailure. Scalar values overwrite
 * the stored ones, while string sets are only added to, so this task can grow those sets but never
 * shrink them. Without a prior successful LoginTask the session's client is null and the update
 * fails.
 */
package com.sylato.fleksy.personalization.cloud.sync;

import android.os.AsyncTask;
import android.os.Bundle;

import com.amazonaws.services.dynamodbv2.model.AttributeAction;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.AttributeValueUpdate;
import com.amazonaws.services.dynamodbv2.model.UpdateItemRequest;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class UpdateItemTask extends AsyncTask<String, Object, Boolean> {
    private UpdateCallback callback;
    /**
     * Must not be null; each known key is read by its exact name, and other keys are ignored.
     */
    private Bundle values;
    final AttributeBuilder builder;

    public UpdateItemTask(AttributeBuilder attributeBuilder, Bundle bundle, UpdateCallback updateCallback) {
        this.builder = attributeBuilder;
        this.values = bundle;
        this.callback = updateCallback;
    }

    @Override
    protected final Boolean doInBackground(String... strings) {
        return updateItem(strings);
    }

    @Override
    protected final void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (aBoolean) {
            this.callback.onSuccess();
        } else {
            this.callback.onFailure();
        }
    }

    private Boolean updateItem(String... objects) {
        try {
            Map<String, AttributeValueUpdate> updateValues = new HashMap<>();
            // Numbers travel as decimal strings, as DynamoDB's N type requires. Booleans become 1
            // or 0, the form FetchItemTask reads back.
            if (this.values.containsKey("remaining_days")) {
                updateValues.put("remaining_days", new AttributeValueUpdate()
                        .withValue(new AttributeValue().withN(String.valueOf(this.values.getInt("remaining_days"))))
                        .withAction(AttributeAction.PUT));
            }
            if (this.values.containsKey("tutorial_shown")) {
                updateValues.put("tutorial_shown", new AttributeValueUpdate()
                        .withValue(new AttributeValue().withN(String.valueOf(this.values.getBoolean("tutorial_shown") ? 1 : 0)))
                        .withAction(AttributeAction.PUT));
            }
            if (this.values.containsKey("dialog_shown")) {
                updateValues.put("dialog_shown", new AttributeValueUpdate()
                        .withValue(new AttributeValue().withN(String.valueOf(this.values.getBoolean("dialog_shown") ? 1 : 0)))
                        .withAction(AttributeAction.PUT));
            }
            if (this.values.containsKey("free_themes")) {
                // The HashSet drops duplicate names. Empty sets are skipped because DynamoDB does
                // not accept an empty string set.
                Set<String> freeThemeNames = new HashSet<>(this.values.getStringArrayList("free_themes"));
                if (!freeThemeNames.isEmpty()) {
                    // ADD merges these names into the stored set, creating it if absent, so names
                    // already stored stay.
                    updateValues.put("free_themes", new AttributeValueUpdate().withValue(new AttributeValue().withSS(freeThemeNames)).withAction(AttributeAction.ADD));
                }
            }
            if (this.values.containsKey("free_extensions")) {
                Set<String> freeExtensionPackageNames = new HashSet<>(this.values.getStringArrayList("free_extensions"));
                if (!freeExtensionPackageNames.isEmpty()) {
                    updateValues.put("free_extensions", new AttributeValueUpdate().withValue(new AttributeValue().withSS(freeExtensionPackageNames)).withAction(AttributeAction.ADD));
                }
            }
            if (this.values.containsKey("paid_items")) {
                Set<String> purchasedItems = new HashSet<>(this.values.getStringArrayList("paid_items"));
                if (!purchasedItems.isEmpty()) {
                    updateValues.put("paid_items", new AttributeValueUpdate().withValue(new AttributeValue().withSS(purchasedItems)).withAction(AttributeAction.ADD));
                }
            }
            Map<String, AttributeValue> keyMap = new HashMap<>();
            // objects[0] is the user id; calling execute with no argument throws here and ends as
            // false.
            keyMap.put("user_id", new AttributeValue().withS(objects[0]));
            // The request is sent even when no known key was in the bundle, with an empty update
            // map.
            this.builder.session.dynamoDbClient.updateItem(new UpdateItemRequest().withTableName("flstore").withKey(keyMap).withAttributeUpdates(updateValues));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
