/*
 * Holds the extension catalog parsed from the extensions.json asset and the user's active
 * extension list, stored in preferences as a colon-separated string. One process-wide instance is
 * created on the first getInstance call. saveActiveExtensions writes the list; getExtensionNames
 * and isActive read it back through getActiveExtensions, optionally filtered by the catalog's bar
 * flag. launchExtension opens the shortcuts screen for the shortcuts key.
 */
package com.sylato.fleksy.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.settings.activities.ShortcutsActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtensionManager {
    private static ExtensionManager instance;

    private SharedPreferences prefs;
    private Context context;
    private JSONObject extensionsJson;

    public static ExtensionManager getInstance(Context ctx) {

        // The class lock ensures that concurrent first calls create only one instance. Keeping the
        // application context means the singleton does not hold on to the caller's activity.
        synchronized (ExtensionManager.class) {
            if (instance == null) {
                instance = new ExtensionManager(ctx.getApplicationContext());
            }
        }

        return instance;
    }

    private ExtensionManager(Context ctx) {
        this.context = ctx;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        try {
            // If the asset does not parse, the error is printed and extensionsJson stays null.
            extensionsJson = new JSONObject(FleksyUtils.readAsset(ctx, "extensions.json"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final String getTitle(String key) {
        String retVal = null;
        // Unknown keys, and entries without a string title, give null.
        if (extensionsJson.has(key)) {
            try {
                retVal = extensionsJson.getJSONObject(key).getString("title");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return retVal;
    }

    public final ArrayList<String> getExtensionNames(boolean allExtensions, boolean includeButtons, boolean includeNullExtension) {

        ArrayList<String> namesList = new ArrayList<>();
        try {
            ArrayList<String> activeExtensions = getActiveExtensions(includeNullExtension);

            for (String extName : activeExtensions) {
                // Include button or not
                if (includeButtons) {
                    // With includeButtons, a name is kept only if its catalog entry has bar set to
                    // true. A name with no catalog entry throws, and the names gathered before it
                    // are returned.
                    JSONObject extensionObj = extensionsJson.getJSONObject(extName);
                    if (extensionObj.has("bar")) {
                        if (extensionObj.getBoolean("bar")) namesList.add(extName);
                    }
                } else {
                    namesList.add(extName);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return namesList;
    }

    public final boolean saveActiveExtensions(String[] activeExtensions) {
        StringBuilder extsStringBuilder = new StringBuilder();
        for (String extension : activeExtensions) {
            // Each name gets a trailing colon, so {"shortcuts","null"} is stored as
            // "shortcuts:null:".
            extsStringBuilder.append(extension + ":");
        }
        return prefs.edit().putString(context.getString(R.string.active_extensions_key), extsStringBuilder.toString()).commit();
    }

    public final boolean isActive(int identifier) {
        // Resolves the resource id to an extension key and checks it against the saved list, with
        // "null" entries excluded.
        boolean active = getExtensionNames(true, false, false).contains(context.getString(identifier));
        return active;
    }

    public final JSONObject getExtensionsJson() {
        return extensionsJson;
    }

    private ArrayList<String> getActiveExtensions(boolean addNullExtension) {
        // Example: the stored value "shortcuts:null:" gives ["shortcuts","null"] when
        // addNullExtension is true and ["shortcuts"] otherwise. Empty pieces and a missing value
        // add nothing.
        String[] extensionsString = prefs.getString(context.getString(R.string.active_extensions_key), "").split(":");
        ArrayList<String> tempExtensions = new ArrayList<String>();
        for (String ext : extensionsString) {
            if (!ext.isEmpty()) {
                if (addNullExtension) {
                    tempExtensions.add(ext);
                } else if (!ext.equalsIgnoreCase("null")) {
                    tempExtensions.add(ext);
                }
            }
        }
        return tempExtensions;
    }

    /** Launches the given extension if it has its own activity.
     *
     * @param item the extension key
     */

    public final void launchExtension(String item) {

        // Shortcuts extension
        if (item.equalsIgnoreCase(context.getString(R.string.extension_key_shortcuts))) {
            Intent intent = new Intent(context, ShortcutsActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the stored context is the application
            // context, not an activity. Keys other than the shortcuts key, compared ignoring case,
            // do nothing.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }
}
