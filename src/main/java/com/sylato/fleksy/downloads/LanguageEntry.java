package com.sylato.fleksy.downloads;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One archive of the remote index: each version it is offered in, with the experiment variants
 * ("A", "B") found for that version. A version without variants keeps an empty list.
 */
public final class LanguageEntry {
    public final Map<String, List<String>> versions = new LinkedHashMap<String, List<String>>();

    /**
     * The variants listed for a version, or null when the version is not offered.
     */
    public final List<String> getVariants(String version) {
        return this.versions.get(version);
    }

    final void addVersion(String version) {
        if (!this.versions.containsKey(version)) {
            this.versions.put(version, new ArrayList<String>());
        }
    }
}
