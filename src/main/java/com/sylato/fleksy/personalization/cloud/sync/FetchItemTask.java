/*
 * Reads one user's item from the DynamoDB table "flstore" in the background and hands it to a
 * FetchCallback on the main thread. doInBackground takes the user id as its first argument and
 * builds a GetItemRequest keyed on user_id. The request asks only for the constructor's attribute
 * names, unless that array is empty. onPostExecute treats a null item as failure; otherwise
 * fetchItemResultBundle converts the known attributes from DynamoDB types into Bundle values. The
 * client comes from the AttributeBuilder's session, so without a prior successful LoginTask the
 * fetch fails.
 */
package com.sylato.fleksy.personalization.cloud.sync;

import android.os.AsyncTask;
import android.os.Bundle;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.GetItemRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class FetchItemTask extends AsyncTask<String, Object, HashMap<String, AttributeValue>> {
    private FetchCallback callback;
    final AttributeBuilder builder;
    /**
     * Must not be null, since its length is read unchecked both here and in the conversion. Empty
     * means the whole item is fetched and all known attributes are converted.
     */
    private String[] attributeNames;

    public FetchItemTask(AttributeBuilder attributeBuilder, FetchCallback fetchCallback, String[] attributeNames) {
        this.builder = attributeBuilder;
        this.callback = fetchCallback;
        this.attributeNames = attributeNames;
    }

    @Override
    protected final HashMap<String, AttributeValue> doInBackground(String... strings) {
        return fetchItem(strings);
    }

    @Override
    protected final void onPostExecute(HashMap<String, AttributeValue> item) {
        super.onPostExecute(item);
        // Null comes from any exception in fetchItem, including a missing client or user id.
        // GetItem also yields no item for an unknown user id, so a missing record reports as
        // failure too.
        if (item == null) {
            this.callback.onFailure();
        } else {
            this.callback.onSuccess(FetchItemTask.fetchItemResultBundle(this.builder, item, this.attributeNames));
        }
    }

    private HashMap<String, AttributeValue> fetchItem(String... objects) {
        HashMap<String, AttributeValue> hashMap = null;
        try {
            Map<String, AttributeValue> keyMap = new HashMap<>();
            // objects[0] is the user id; calling execute with no argument throws inside the try
            // and yields null.
            keyMap.put("user_id", new AttributeValue().withS(objects[0]));
            GetItemRequest getItemRequest = new GetItemRequest().withTableName("flstore").withKey(keyMap);
            if (this.attributeNames.length != 0) {
                getItemRequest.withAttributesToGet(this.attributeNames);
            }
            // A ClassCastException from this cast would be caught like any other exception and end
            // as failure.
            hashMap = (HashMap) this.builder.session.dynamoDbClient.getItem(getItemRequest).getItem();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    /**
     * Names are matched case-insensitively but stored in the Bundle under the name as given. Names
     * the item lacks, and names not in the known list, are left out.
     */
    private static Bundle fetchItemResultBundle(AttributeBuilder attributeBuilder, HashMap<String, AttributeValue> attrs, String[] attributeNames) {
        Bundle result = new Bundle();
        // No requested names means every known attribute
        String[] providedAttrs = attributeNames.length == 0 ? new String[]{"remaining_days", "tutorial_shown", "dialog_shown", "free_themes", "free_extensions", "paid_items"} : attributeNames;
        for (String attrName : providedAttrs) {
            if (attrs.containsKey(attrName)) {
                if (attrName.equalsIgnoreCase("remaining_days")) {
                    // DynamoDB numbers arrive as strings and are parsed with Integer.valueOf, so
                    // the stored value must be an integer string such as "30".
                    result.putInt(attrName, Integer.valueOf(attrs.get(attrName).getN()).intValue());
                } else {
                    if (attrName.equalsIgnoreCase("tutorial_shown")) {
                        // Flags are stored as numbers: any nonzero value reads as true and 0 as
                        // false, so "1" gives true.
                        result.putBoolean(attrName, Integer.valueOf(attrs.get(attrName).getN()).intValue() != 0);
                    } else {
                        if (attrName.equalsIgnoreCase("dialog_shown")) {
                            result.putBoolean(attrName, Integer.valueOf(attrs.get(attrName).getN()).intValue() != 0);
                        } else {
                            if (attrName.equalsIgnoreCase("free_themes")) {
                                // String sets become ArrayLists in the order the SDK's list gives,
                                // with no sorting.
                                result.putStringArrayList(attrName, new ArrayList<>(attrs.get(attrName).getSS()));
                            } else {
                                if (attrName.equalsIgnoreCase("free_extensions")) {
                                    result.putStringArrayList(attrName, new ArrayList<>(attrs.get(attrName).getSS()));
                                } else {
                                    if (attrName.equalsIgnoreCase("paid_items")) {
                                        result.putStringArrayList(attrName, new ArrayList<>(attrs.get(attrName).getSS()));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
}
