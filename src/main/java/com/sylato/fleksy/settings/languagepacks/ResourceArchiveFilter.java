/*
 * Accepts names ending in ".jet" that contain "resourceArchive", the same rule as
 * LanguagePacksManager.isResourceArchive; listOnDevicePackVersions uses it to pick downloaded
 * archives.
 */
package com.sylato.fleksy.settings.languagepacks;

import java.io.File;
import java.io.FilenameFilter;

final class ResourceArchiveFilter implements FilenameFilter {
    final LanguagePacksManager manager;

    ResourceArchiveFilter(LanguagePacksManager manager) {
        this.manager = manager;
    }

    @Override
    public final boolean accept(File file, String filename) {
        return filename.endsWith(".jet") && filename.contains("resourceArchive");
    }
}
