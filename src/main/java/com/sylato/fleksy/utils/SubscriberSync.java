/*
 * Builds the parts of mailing list API calls: the list URL, the subscriber URL, a Basic auth
 * header and a JSON subscriber record. subscribe starts a SubscribeTask, which uses the other
 * methods to look up the address and then add or update it. A preference can override the base
 * URL.
 */
package com.sylato.fleksy.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sylato.licensing.verify.LicenseStatus;

public class SubscriberSync {
    private static final String LIST_KEY = "YOUR_LIST_ID";
    private static final String API_KEY = "YOUR_API_KEY";
    /** Preference that names the subscribers API's base URL. */
    static final String BASE_URL_KEY = "mailing_list_base_url";
    private static final String BASE_URL = "https://api.createsend.com/api/v3.1/";

    public static void subscribe(final Context context, final String email) {
        new SubscribeTask(email).execute(context);
    }

    static String buildSubscriberJson(Context context, String email, boolean json) {
        JSONObject root = new JSONObject();
        try {
            root.put("EmailAddress", email);
            root.put("Name", DeviceUtils.getOwnerName(context)[0]);
            JSONArray customFields = new JSONArray();
            // root keeps a reference to the array, so the fields added below still appear in the
            // output.
            root.put("CustomFields", customFields);

            // appType field
            if (LicenseStatus.isPaid(context)) {
                customFields.put(new JSONObject().put("Key", "AppType").put("Value", AppType.PAID.name()));
            } else if (TrialManager.getInstance(context).purchased) {
                customFields.put(new JSONObject().put("Key", "AppType").put("Value", AppType.UPGRADED.name()));
            } else {
                customFields.put(new JSONObject().put("Key", "AppType").put("Value", AppType.FREE.name()));
            }

            // locale field
            customFields.put(new JSONObject().put("Key", "Locale").put("Value",Locale.getDefault().toString()));

            // Android API Version field
            customFields.put(new JSONObject().put("Key", "Build").put("Value",Build.VERSION.SDK_INT));
            root.put("Resubscribe", true);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return root.toString();
    }

    static String getApiUrl(Context context, boolean json) {
        // The stored base URL must end in "/", because the path is appended to it directly.
        String baseUrl = PreferenceManager.getDefaultSharedPreferences(context).getString(BASE_URL_KEY, BASE_URL);
        return baseUrl + "subscribers/"+LIST_KEY + (json ? ".json" : ".xml");
    }

    static String getSubscriberUrl(Context context, String email, boolean json) {
        // Uri.encode percent-escapes the address for the query string; for example, a space
        // becomes %20.
        return getApiUrl(context, json) + "?email=" + Uri.encode(email);
    }

    static String getAuthHeader() {
        // Encodes "key:", the API key as user name with an empty password. NO_WRAP keeps a line
        // break out of the header value.
        return "Basic "+ Base64.encodeToString((API_KEY+":").getBytes(), Base64.NO_WRAP);
    }
}
