/*
 * Describes one language pack archive. It takes the language code and locale from the archive
 * name, keeps the source and target versions and whether they are compatible, and builds the name
 * shown to users. It also loads the pack's keyboard layout names through its FleksyAPI into
 * layouts and the shared preferences.
 */
package com.sylato.fleksy.settings.languagepacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.api.FleksyAPI;
import com.sylato.fleksy.api.ResourceArchiveUtils;
import com.sylato.fleksy.utils.FLVars;
import com.sylato.fleksy.utils.LocaleUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class LanguagePack {
    private final String tag = "LanguagePack";
    public String jetFileName;
    public String languageCode;
    public String sourceVersion;
    public String subtype;
    public KeyboardLayouts layouts = new KeyboardLayouts(this);
    public FleksyAPI api;
    public String targetVersion;
    public boolean compatible;
    private Locale locale;

    public LanguagePack(String jetFileName, String sourceVersion, String targetVersion) {
        this.jetFileName = jetFileName;
        // If no code can be read from the archive name, the exception is only printed, and
        // languageCode and locale stay null. Methods that call languageCode.equals would then
        // throw.
        try {
            languageCode = ResourceArchiveUtils.languageCodeFromArchive(jetFileName);
            locale = LocaleUtils.parseLocale(languageCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.targetVersion = targetVersion;
        // targetVersion must be assigned before this call, because setVersion compares the source
        // version against it.
        setVersion(sourceVersion);
        subtype = "n/a";
        api = new FleksyAPI();
    }


    public void setVersion(String sourceVersion) {
        this.sourceVersion = sourceVersion;
        // compatible is recomputed on every version change from
        // LanguagePacksManager.isNewerVersion(source, target).
        compatible = LanguagePacksManager.isNewerVersion(sourceVersion, targetVersion);
    }


    /**
     * True only when both versions are the "-1.0" value. getDisplayName uses this to leave out the
     * Beta suffix.
     */
    public boolean hasNoVersion() {
        return sourceVersion.equals("-1.0") &&
                targetVersion.equals("-1.0");
    }

    public boolean isRightToLeft() {
        return languageCode.equals("he-IL") ||
                languageCode.equals("ar-AR");

    }

    public String getDisplayName() {
        // ====== Get base locale displayName
        String displayName = LocaleUtils.getDisplayName(locale);
        // A null result means no country is appended in parentheses.
        String countryDisplayName = LocaleUtils.getCountryCode(languageCode);
        if (countryDisplayName != null) {
            // Check for SPECIAL CASES for a different countryCode
            if (languageCode.equals("es-LA")) {
                countryDisplayName = "Am\u00e9rica Latina";
            } else if (languageCode.equals("hi-EN")) {
                displayName = "Hinglish";
            }
            displayName += " (" + countryDisplayName + ")";
        }
        // ====== Flag description
        if (LanguagePacksManager.showVersions) {
            // For example, subtype "n/a", source "1.0" and target "2.0" append "-n/a (1.0-->2.0)".
            displayName += "-" + subtype + " (" + sourceVersion + "-->" + targetVersion + ")";
        }
        if (LanguagePacksManager.showLanguageCodes) {
            displayName += " " + languageCode;
        }
        // A pack gets " - Beta" unless it has no version or its code is listed in
        // FLVars.outOFbetaLanguages.
        if (hasNoVersion() || Arrays.asList(FLVars.outOFbetaLanguages).contains(languageCode)) {
            // NO BETA:
        } else {
            // IT'S BETA:
            displayName += " - Beta";
        }
        // Prefixed with a left-to-right mark
        return "\u200e" + displayName;
    }

    /**
     * Leaves layouts untouched if no archive file name can be derived from languageCode. Otherwise
     * it reads the names either from the asset or from the resources directory. It then splits off
     * a trailing suffix entry and stores the names under a per-language preference key.
     */
    public void loadKeyboardNames(final Context context, SharedPreferences preferences) {
        String resourceFileName = null;
        try {
            resourceFileName = ResourceArchiveUtils.archiveFileName(languageCode);
        } catch (Exception e) {
            return;
        }
        // Check if the file is in the Assets or not:
        if (LanguagePacksManager.getInstance(context).isAvailableInAssets(languageCode)) {
            // It is in the assets, get the keyboards using the efficient method:
            AssetFileDescriptor fileDescriptor = null;
            try {
                // The start offset and length locate the archive inside the packaged asset, so the
                // native call reads it in place.
                fileDescriptor = context.getAssets().openFd("encrypted/" + resourceFileName);
                layouts.names = Arrays.asList(api.getKeyboardNamesFD(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength()));
            } catch (IOException e) {
            } catch (UnsatisfiedLinkError ule) {
                ule.printStackTrace();
            } finally {
                // The descriptor is closed in finally, so it is released even when the native call
                // fails.
                if (fileDescriptor != null) {
                    try {
                        fileDescriptor.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } else {
            // Not in the assets, so get the keyboards using the non efficient method:
            try {
                LanguagePacksManager languagePacksManager = LanguagePacksManager.getInstance(context);
                // The path is the resources directory string followed directly by the file name.
                String resourceFilePath = languagePacksManager.getResourcesDir() + resourceFileName;
                layouts.names = Arrays.asList(api.getKeyboardNamesPath(resourceFilePath));
            } catch (UnsatisfiedLinkError error) {
                error.printStackTrace();
            }
        }

        // A trailing entry starting with '*' holds the suffix, not a layout, so at least one real
        // layout must come before it. For example, ["A", "B", "*x"] gives suffix "x", names ["A",
        // "B"] and defaultLayout "A".
        if (layouts.names.size() >= 2 &&
                layouts.names.get(layouts.names.size() - 1).charAt(0) == '*') {
            final int lastPos = layouts.names.size() - 1;
            final String suffix = layouts.names.get(lastPos);
            layouts.suffix = suffix.substring(1);
            layouts.names = new ArrayList<>(layouts.names.subList(0, lastPos));
            layouts.defaultLayout = layouts.names.get(0);
        } else {
            // Without a suffix entry, all names are discarded and defaultLayout keeps its earlier
            // value.
            layouts.names = new ArrayList<>();
            layouts.suffix = "";
        }
        // putStringSet takes a Set, so duplicate names collapse into one. The key is the
        // kb_layouts string followed by languageCode.
        final Set<String> namesSet = new HashSet<>();
        namesSet.addAll(layouts.names);

        // Store the layout names sets:
        preferences.edit().putStringSet(context.getString(R.string.kb_layouts) + languageCode, namesSet).apply();
    }

}
