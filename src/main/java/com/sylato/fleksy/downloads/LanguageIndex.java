package com.sylato.fleksy.downloads;

import java.util.HashMap;
import java.util.Map;

/**
 * The language packs offered by the store, keyed by archive file name.
 */
public final class LanguageIndex {
    public final Map<String, LanguageEntry> entries = new HashMap<String, LanguageEntry>();

    /**
     * Records that archive is offered in version and returns its entry.
     */
    public final LanguageEntry addEntry(String archive, String version) {
        LanguageEntry entry = this.entries.get(archive);
        if (entry == null) {
            entry = new LanguageEntry();
            this.entries.put(archive, entry);
        }
        entry.addVersion(version);
        return entry;
    }
}
