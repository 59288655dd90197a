/*
 * Keeps text shortcuts (key to expansion) in the "shortcut_prefs" SharedPreferences and mirrors
 * each change into a FleksyAPI instance. getInstance lazily creates one shared instance, and on
 * that first creation seeds two defaults if the preferences file did not exist yet. applyShortcuts
 * loads the stored shortcuts into the API only while the shortcuts extension is active.
 * clearShortcuts removes them from the API regardless. UnsatisfiedLinkError from the native calls
 * is ignored, so preferences still change without the native library.
 */
package com.sylato.fleksy.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.api.FleksyAPI;
import com.sylato.fleksy.api.Shortcut;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShortcutManager
{
    // Main varables
    private static ShortcutManager instance      = null;
    /**
     * Set by the constructor from a file check, so defaults are seeded only when that check found
     * no file; an exception during the check leaves it true and seeds nothing.
     */
    private static boolean         hasPrefsFile = true;
    private FleksyAPI              api;
    // Other attributes
    private Context                appContext;
    private SharedPreferences      prefs;

    public static ShortcutManager getInstance(final Context context)
    {
        // Locking on the class makes creation and seeding happen once even under concurrent calls.
        // The context passed on later calls is ignored.
        synchronized (ShortcutManager.class)
        {
            if (instance == null)
            {
                instance = new ShortcutManager(context.getApplicationContext());

                if (!hasPrefsFile)
                {
                    instance.addShortcut("omw", "on my way");
                    instance.addShortcut("idontknow", "\uD83D\uDE48\uD83D\uDE49\uD83D\uDE4A");
                }
            }

            return instance;
        }
    }

    private ShortcutManager(final Context context)
    {
        appContext = context;
        try
        {
            hasPrefsFile = new File("/data/data/" + context.getPackageName() + "/shared_prefs/shortcut_prefs.xml").exists();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        prefs = context.getSharedPreferences("shortcut_prefs", Context.MODE_PRIVATE);
        api = new FleksyAPI();
    }

    private void addWordShortcuts(final Shortcut[] scuts)
    {
        try
        {
            api.addWordShortcuts(scuts);
        } catch (UnsatisfiedLinkError ignore)
        {
        }
    }

    private void removeWordShortcuts(final Shortcut[] scuts)
    {
        try
        {
            api.removeWordShortcuts(scuts);
        } catch (UnsatisfiedLinkError ignore)
        {
        }
    }

    public final boolean addShortcut(final String key, final String val)
    {
        addWordShortcuts(new Shortcut[]{
                new Shortcut(key, val)
        });

        // commit writes synchronously and reports success. An existing key is overwritten, and the
        // API was already updated even if the commit fails.
        return prefs.edit().putString(key, val).commit();
    }

    public final boolean removeShortcut(final String key, final String val)
    {
        removeWordShortcuts(new Shortcut[]{
                new Shortcut(key, val)
        });

        // val only builds the native Shortcut; the stored entry is removed by key alone.
        return prefs.edit().remove(key).commit();
    }

    public final boolean hasShortcut(final String key)
    {
        return prefs.contains(key);
    }

    public final ArrayList<Shortcut> listShortcuts(final boolean force)
    {
        ArrayList<Shortcut> outPut;
        // With the extension inactive and force false, an empty list is returned. Each value is
        // cast to String, matching what addShortcut stores.
        if (ExtensionManager.getInstance(appContext).isActive(R.string.extension_key_shortcuts) || force)
        {
            HashMap<String, ?> data = (HashMap<String, ?>) prefs.getAll();
            outPut = new ArrayList<>();

            for (Map.Entry<String, ?> entry : data.entrySet())
            {
                outPut.add(new Shortcut(entry.getKey(), (String) entry.getValue()));
            }
        } else
        {
            outPut = new ArrayList<>();
        }

        return outPut;
    }

    public final void applyShortcuts()
    {
        ArrayList<Shortcut> data = listShortcuts(false);
        addWordShortcuts(data.toArray(new Shortcut[data.size()]));
    }

    public final void clearShortcuts()
    {
        // force is true so stored shortcuts leave the API even when the extension is off; the
        // preferences themselves are untouched.
        ArrayList<Shortcut> data = listShortcuts(true);
        removeWordShortcuts(data.toArray(new Shortcut[data.size()]));
    }
}
