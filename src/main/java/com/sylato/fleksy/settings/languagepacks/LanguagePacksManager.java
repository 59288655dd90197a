/*
 * Tracks which keyboard language pack archives are installed, offered and disabled, keeping each
 * as a filename-to-version entry in three private SharedPreferences stores, and builds the pack
 * lists the settings screens show. The single instance from getInstance first resets everything
 * when the stored en-US version's major part differs from "3016.0". It then seeds on-device
 * entries from archives under the "encrypted" assets folder and loads future-language
 * placeholders. applyLanguageIndex refreshes the available entries from a downloaded index, raises
 * update or new-language notifications and tells the registered listener to refresh. Version
 * writes go through shared editors and persist only once commit is called.
 */
package com.sylato.fleksy.settings.languagepacks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.api.FleksyAPI;
import com.sylato.fleksy.api.ResourceArchiveUtils;
import com.sylato.fleksy.downloads.LanguageEntry;
import com.sylato.fleksy.downloads.LanguageIndex;
import com.sylato.fleksy.settings.activities.LanguagesActivity;
import com.sylato.fleksy.settings.languagepacks.listeners.LanguageChangeListener;
import com.sylato.fleksy.utils.DiagnosticService;
import com.sylato.fleksy.utils.FLVars;
import com.sylato.fleksy.utils.LocaleUtils;
import com.sylato.fleksy.utils.notifications.NotificationHelper;
import com.sylato.fleksy.utils.notifications.NotificationIntents;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class LanguagePacksManager {
    private static LanguagePacksManager instance;
	private Context context;
	/**
	 * Keys in all three stores are archive filenames; values are version strings parsed as floats,
	 * and disabled entries are only ever written with "3016.0".
	 */
	private SharedPreferences onDevicePrefs, disabledPrefs, availablePrefs;
	/**
	 * Shared editors: storePackVersion stages on-device edits here, and they stay invisible to
	 * onDevicePrefs reads until commit.
	 */
	private SharedPreferences.Editor onDeviceEditor, availableEditor;
	private LanguageIndex languageIndex;
	/**
	 * Static display flags, loaded in the constructor and in reloadPreferenceFlags, with the
	 * current value as the default.
	 */
	public static boolean showVersions = false, showLanguageCodes = false;
	/**
	 * Directory of downloaded archives; the trailing slash lets a filename be appended directly.
	 */
	private String resourcesDir, resourcePrefix;
	/**
	 * Names under the "encrypted" assets folder, or null when listing that folder failed.
	 */
	private List<String> assetPackNames;
	/**
	 * Placeholder packs for FLVars.futureLanguages with version "-1.0", kept sorted by display
	 * name.
	 */
	private List<LanguagePack> futurePacks = new ArrayList<LanguagePack>();
	private LanguageChangeListener listener;
	private final String logTag = "LanguagePacksManager";
	private FilenameFilter archiveFilter = new ResourceArchiveFilter(this);

	private LanguagePacksManager(Context context) {
		// Keeps the application context so that the long-lived singleton holds no activity.
		this.context = context.getApplicationContext();
		resourcePrefix = "R";
		showVersions = PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean(this.context.getString(R.string.showVersions_key), showVersions);
		showLanguageCodes = PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean(this.context.getString(R.string.showLangCodes_key), showLanguageCodes);

        resourcesDir = this.context.getFilesDir().toString() + "/Resources/";

		onDevicePrefs = this.context.getSharedPreferences("languagePacksOnDevice", Context.MODE_PRIVATE);
		onDeviceEditor = onDevicePrefs.edit();

        availablePrefs = this.context.getSharedPreferences("availableLanguagePacks", Context.MODE_PRIVATE);
        availableEditor = availablePrefs.edit();

        disabledPrefs = this.context.getSharedPreferences("disabledAssetsLanguagePacks", Context.MODE_PRIVATE);

		// Runs before seeding: on a major mismatch it clears the on-device and available entries,
		// deletes downloaded files and reseeds from assets itself.
		checkMajorVersionCompatibility();

        loadAssetPackNames();
		loadFutureLanguages();
		// Persists the entries that loadAssetPackNames only staged.
		onDeviceEditor.commit();
	}

	/**
	 * Synchronized lazy creation; only the first caller's context is used.
	 */
	public static LanguagePacksManager getInstance(Context context) {
        synchronized (LanguagePacksManager.class) {
            if (instance == null) {
                instance = new LanguagePacksManager(context);
            }
            return instance;
        }
    }

	public final String getResourcePrefix() { return resourcePrefix; }

	public final void setResourcePrefix(String value) { resourcePrefix = value; }

	/**
	 * An archive counts as disabled when its name is present in disabledPrefs, whatever the value.
	 */
	public final boolean disableLanguagePack(String filename) {
		return disabledPrefs.edit().putString(filename, "3016.0").commit();
	}

	/**
	 * Re-registers the archive at "3016.0", overwriting any stored version because commitLater is
	 * true, then drops the disabled mark.
	 */
	public final boolean enableLanguagePack(String filename) {
		storePackVersion(filename, "3016.0", true);
		onDeviceEditor.commit();
		return disabledPrefs.edit().remove(filename).commit();
	}

    /**
     * Staging uses commitLater false, so an existing entry changes only when "3016.0" is higher: a
     * stored "3015.5" is raised, while a stored "3016.2" is kept. The caller must commit.
     */
    private void loadAssetPackNames() {
		if(context != null) {
			AssetManager assets = this.context.getAssets();
			try {
				this.assetPackNames = Arrays.asList(assets.list("encrypted"));
			} catch (IOException e) {
				this.assetPackNames = null;
				e.printStackTrace();
			}
			if(assetPackNames != null) {
				//Preload asset language versions with lowest available version (only if it is not explicitly disabled)
				for(String file : assetPackNames) {
					if(isResourceArchive(file) && !disabledPrefs.contains(file)) {
						storePackVersion(file, "3016.0", false);
                    }
				}
			}
		}
    }
    
    private static boolean isResourceArchive(String filename) {
    	if(filename != null && filename.contains("resourceArchive") && filename.endsWith(".jet")) return true;
    	return false;
    }

	/**
	 * True only when exactly one on-device archive reduces to the same LocaleUtils.getLanguageCode
	 * value: none gives 0 and two give 2, both returning false. The loop stops once the count
	 * passes 1.
	 */
	public final boolean isLanguageUnique(String languageCode) {
		String language = LocaleUtils.getLanguageCode(languageCode);
        if(language == null) return false;
		int languageCount = 0;
		for (String resource : onDevicePrefs.getAll().keySet()) {
			String lang = ResourceArchiveUtils.languageCodeFromArchive(resource);
            if (lang == null) continue;
			lang = LocaleUtils.getLanguageCode(lang);
			if (language.equals(lang)) {
				languageCount++;
				if(languageCount > 1) break;
			}
		}
		return (languageCount == 1);
	}

    /**
     * True for an archive that is marked disabled and has no on-device entry.
     */
    public final boolean isDisabledNotInstalled(String filename) {
        return (disabledPrefs.contains(filename) && !onDevicePrefs.contains(filename));
    }

    /**
     * en-US is treated as always bundled. Any other code needs its archive filename in the asset
     * listing; a failed lookup, a null listing or an empty listing gives false.
     */
    public final boolean isAvailableInAssets(String languageCode){
        if(!languageCode.equals("en-US")) {
            String filename = null;
            try{
                filename = ResourceArchiveUtils.archiveFileName(languageCode);
            } catch(Exception e){
                e.printStackTrace();
            }
            return (filename != null && assetPackNames != null && !assetPackNames.isEmpty() && assetPackNames.contains(filename));
        }
        return true;
    }

	/**
	 * Codes whose filename lookup throws are skipped, and the rest become placeholder packs.
	 */
	private void loadFutureLanguages() {
		for(String lang : FLVars.futureLanguages) {
			String filename = null;
			try {
				filename = ResourceArchiveUtils.archiveFileName(lang);
				futurePacks.add(new LanguagePack(filename, "-1.0", "-1.0"));
			} catch (Exception e){
			}
        }
        Collections.sort(futurePacks, new LanguagePackComparator(this, (byte) 0));
    }

	/**
	 * Counts committed on-device entries; staged edits are not included.
	 */
	public final int getOnDeviceCount() { return (onDevicePrefs == null) ? 0 : onDevicePrefs.getAll().size(); }
	
	public final void setListener(LanguageChangeListener listener) { this.listener = listener; }

    public final void clearListener() { this.listener = null; }

	public final void checkMajorVersionCompatibility() {
		// Refetches the on-device store and a fresh available editor before resetLanguagePacks
		// commits through them.
		this.onDevicePrefs = this.context.getSharedPreferences("languagePacksOnDevice", Context.MODE_PRIVATE);
		this.onDeviceEditor = this.onDevicePrefs.edit();

        this.availableEditor = this.context.getSharedPreferences("availableLanguagePacks", Context.MODE_PRIVATE).edit();

		this.resourcesDir = this.context.getFilesDir().toString() + "/Resources/";
		// The stored en-US version is divided by 1000 and truncated: "3016.0" gives 3, so a stored
		// "2999.0" (2) or "4001.0" (4) triggers a reset, while any value from 3000.0 up to 3999.x
		// does not.
		float currBuild = Float.valueOf(this.onDevicePrefs.getString("resourceArchive-en-US.jet", "3016.0"));
		float origBuild = Float.valueOf("3016.0");
		int currBCV = (int) (currBuild / 1000);
		int origBCV = (int) (origBuild / 1000);

		if(Math.abs(currBCV - origBCV) > 0) {
			this.resetLanguagePacks();
            showNotification(context.getString(R.string.app_update_notification_title), context.getString(R.string.app_update_notification_text));
		}
	}
	
	/**
	 * Returns to a first-run state: language preference set to en-US, available and on-device
	 * entries cleared, each file directly in the Resources directory deleted, bundled archives
	 * reseeded, then the listener refreshed.
	 */
	private void resetLanguagePacks() {
		PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString(this.context.getString(R.string.languageCode_key), "en-US").commit();
        this.availableEditor.clear().commit();
		this.onDeviceEditor.clear().commit();

		File jetDir = new File(this.resourcesDir);
		if(jetDir.exists() && jetDir.isDirectory()) {
			File[] pkgFiles = jetDir.listFiles();
			for(File file : pkgFiles) {file.delete();}
		}
		// Reseeding after the clear puts the bundled archives back on the device at "3016.0".
		this.loadAssetPackNames();
		this.onDeviceEditor.commit();
		this.notifyListener();
	}

	public final boolean removeOnDevicePack(String filename) {
		return this.onDevicePrefs.edit().remove(filename).commit();
	}

    /**
     * Returns true when the stored on-device version is not above "3016.0" (a missing entry counts
     * as "3016.0"), after verifying the bundled archive. For example, a stored "3016.0" checks
     * assets and returns true, while a stored "3016.5" returns false without checking.
     */
    public final boolean reinstallIfOutdated(String languageCode) {
        String filename = "";
        try{
            filename = ResourceArchiveUtils.archiveFileName(languageCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String assetVersionString = "3016.0";
        String preferenceVersionString = this.onDevicePrefs.getString(filename, assetVersionString);
        if(!isNewerVersion(assetVersionString, preferenceVersionString)) {
            checkPackExists(languageCode, true);
            return true;
        }
        return false;
    }
	
	/**
	 * Checks either the bundled asset under "encrypted/", via openFd and a valid descriptor, or
	 * the downloaded file in resourcesDir. When the archive is absent, the language preference
	 * falls back to en-US and the on-device entry is dropped, so the missing pack is neither
	 * current nor listed as installed.
	 */
	public final boolean checkPackExists(String languageCode, boolean inAssets) {
        boolean exists = false;
        String filepath = resourcesDir;
        if(inAssets) {
			filepath = "encrypted/";
			AssetManager assetsManager = this.context.getAssets();
			AssetFileDescriptor packDescriptor = null; 
			try {
				filepath = "encrypted/" + ResourceArchiveUtils.archiveFileName(languageCode);
				packDescriptor = assetsManager.openFd(filepath);
				exists = packDescriptor.getFileDescriptor().valid();
 			} catch (IOException e) {
				exists = false;
				e.printStackTrace();
			} catch (Exception e1) {
				exists = false;
				e1.printStackTrace();
			} finally {
				// Closes the descriptor on every outcome, including a failed validity check.
				if (packDescriptor != null) {
					try {
						packDescriptor.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			try {
				filepath += ResourceArchiveUtils.archiveFileName(languageCode);
			} catch (Exception e) {
			} finally {
				exists = new File(filepath).exists();
			}
		}
		if(!exists) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.languageCode_key), "en-US").commit();
            try {
                removeOnDevicePack(ResourceArchiveUtils.archiveFileName(languageCode));
            } catch (Exception e) {
            }
        }
        return exists;
	}

	public final String getResourcesDir() { return this.resourcesDir; }
	
	/**
	 * With commitLater true the overwrite branch is always taken, so the returned value is true;
	 * the edit is committed at once.
	 */
	public final boolean setPackVersion(String filename, String version) {
		boolean result = storePackVersion(filename, version, true);
		onDeviceEditor.commit();
		return result;
	}

    /**
     * Stages a version without committing. A new filename is always staged. An existing one is
     * overwritten when commitLater is true or the new version is numerically higher; otherwise
     * nothing is staged and false is returned. For example, stored "3016.2", new "3016.0" and
     * commitLater false give false.
     */
    private boolean storePackVersion(String filename, String version, boolean commmitLater) {
        boolean updateRequired = true;
        if (this.onDevicePrefs.contains(filename)) {
			String prevVersion = this.onDevicePrefs.getString(filename, "3016.0");
			if (isNewerVersion(prevVersion, version) || commmitLater) { 
            	this.onDeviceEditor.putString(filename, version);
            } else {
            	updateRequired = false;
            }
        } else {
            this.onDeviceEditor.putString(filename, version);
        }
        return updateRequired;
    }

    /**
     * Keeps the highest version seen for each file. Each change is committed at once so that later
     * calls compare against it.
     */
    private synchronized void updateAvailableVersion(String filename, String version) {
        // Example: "3016.1" is stored, then "3016.3" replaces it, and a later "3016.2" is ignored.
        if (this.availablePrefs.contains(filename)) {
            String prevVersion = this.availablePrefs.getString(filename, "3016.0");
            if (isNewerVersion(prevVersion, version)) {
                this.availableEditor.putString(filename, version).commit();
            }
        } else {
            this.availableEditor.putString(filename, version).commit();
        }
    }

	/**
	 * Asks DiagnosticService for a pack update through the languagePackUpdate extra and records
	 * the current time as the last check.
	 */
	public final void requestLanguagePackUpdate() {
		Intent serviceIntent = new Intent(this.context, DiagnosticService.class);
		serviceIntent.putExtra("languagePackUpdate", true);
		this.context.startService(serviceIntent);
		PreferenceManager.getDefaultSharedPreferences(this.context).edit()
				.putLong(this.context.getString(R.string.lastLangUpdateCheck_key), System.currentTimeMillis()).commit();
	}

	/**
	 * Compares as floats, so "3016.10" equals "3016.1" and is older than "3016.2"; equal versions
	 * are not newer, and a non-numeric string makes Float.valueOf throw.
	 */
	public static boolean isNewerVersion(String installedVersion, String availableVersion) {
		float installedVersionF = Float.valueOf(installedVersion);
		float availableVersionF = Float.valueOf(availableVersion);
		return (availableVersionF > installedVersionF);
	}

	public final List<LanguagePack> getAllPacks() { return buildPackList(true, true, true); }
	
	/**
	 * On-device packs only: the available-only, disabled and future sections are skipped.
	 */
	private List<LanguagePack> getAvailablePacks() { return buildPackList(true, false, false); }
	
	/**
	 * Builds four sections in order: on-device entries, available entries not on the device,
	 * disabled entries not already in the second section, and future placeholders that are neither
	 * available nor on the device.
	 */
	private List<LanguagePack> buildPackList(boolean includeAvailable, boolean includeInAssets, boolean includeFuture) {
		List<LanguagePack> onDevicePacks = new ArrayList<LanguagePack>();
		List<LanguagePack> inAssetsPacks = new ArrayList<LanguagePack>();
		List<LanguagePack> allPacks = new ArrayList<LanguagePack>();

        for (Map.Entry<String, ?> entry : onDevicePrefs.getAll().entrySet()) {
            String packFilename = entry.getKey();
            String version = (String)entry.getValue();
            // "0.0" stands as the available version when the index has not offered this file.
            String availableVersion = "0.0";
            if (availablePrefs.contains(packFilename)) {
                availableVersion = availablePrefs.getString(packFilename, "0.0");
            }
            LanguagePack pack = new LanguagePack(packFilename, version, availableVersion);
            onDevicePacks.add(pack);
        }

		if(includeInAssets) {
			for(Map.Entry<String, ?> entry : this.availablePrefs.getAll().entrySet()) {
				String packFilename = entry.getKey();
				String version = (String)entry.getValue();
				if(!onDevicePrefs.contains(packFilename)) {
                    String installedVersion;
					// Available but not installed: a disabled archive reports "3016.0" as
					// installed, otherwise "0" marks it as not installed.
					if(this.disabledPrefs.contains(packFilename)) {
						installedVersion = "3016.0";
					} else {
                        installedVersion = "0";
					}
					LanguagePack pack = new LanguagePack(packFilename, installedVersion, version);
					inAssetsPacks.add(pack);
				}
			}
		}

        allPacks.addAll(onDevicePacks);
        allPacks.addAll(inAssetsPacks);

		if(includeInAssets) {
			for (Map.Entry<String, ?> entry : disabledPrefs.getAll().entrySet()) {
                String resource = entry.getKey();
                String version = (String) entry.getValue();

                boolean isAvailable = false; 
				// Linear scan of the second section, repeated for each disabled entry.
				for(LanguagePack p : inAssetsPacks) {
					if(p.jetFileName.equals(resource)) {
						isAvailable=true;					
					}
				}
                if(!isAvailable) {
                    // Disabled packs not offered as available show their disabled version as both
                    // installed and available.
                    allPacks.add(new LanguagePack(resource, version, version));
                }
            }
        }

		if(includeFuture) {
            for (LanguagePack pack : futurePacks) {
                if (!availablePrefs.contains(pack.jetFileName) && !onDevicePrefs.contains(pack.jetFileName)) {
                    allPacks.add(pack);
                }
            }
        }
        return allPacks;
	}

	/**
	 * Returns [previous, current, next] around the current language in the display-name-sorted
	 * on-device list, wrapping at both ends; for example, packs A, B and C with C current give [B,
	 * C, A]. A language that is not found is treated as index 0, one pack gives it three times,
	 * and no packs give an empty list.
	 */
	public final ArrayList<LanguagePack> getAdjacentLanguages() {
		ArrayList<LanguagePack> languagesList = new ArrayList<LanguagePack>();
		List<LanguagePack> packs = getAvailablePacks();
		Collections.sort(packs, new LanguagePackComparator(this, (byte) 0));

		String currentLanguage = PreferenceManager.getDefaultSharedPreferences(context).getString(
        		context.getString(R.string.languageCode_key), "en-US");
        
		int currentIndex = 0;
        int packCount = packs.size();
        
        for (int i = 0; i < packCount; i++) {
           if (currentLanguage.equals(packs.get(i).languageCode)) {
              currentIndex = i;
              break;
           }
        }       
        
        if(packCount > 1) {
        	//Get the previous language code            
        	if (currentIndex - 1 >= 0) languagesList.add(packs.get(currentIndex - 1));
        	else languagesList.add(packs.get(packCount-1));
        	
        	//Add current language code
        	languagesList.add(packs.get(currentIndex));
             
        	//Get the next language code
        	if (currentIndex+1 < packCount) languagesList.add(packs.get(currentIndex + 1));
        	else languagesList.add(packs.get(0));
        } else if(packCount == 1) {
        	LanguagePack currPack = packs.get(currentIndex);
        	languagesList.add(currPack);
        	languagesList.add(currPack);
        	languagesList.add(currPack);
        }

        return languagesList;
	}
	
	public final void setCurrentLanguage(LanguagePack pack) {
		PreferenceManager.getDefaultSharedPreferences(this.context).edit().
		putString(this.context.getString(R.string.languageCode_key), pack.languageCode).commit();
	}

    /**
     * True only when the variant list has exactly two entries, "A" and "B"; false before an index
     * is applied or for an unknown experiment.
     */
    public final synchronized boolean isInExperiment(String experiment, String keyVariant) {
        if(languageIndex != null) {
            LanguageEntry defaultVariants = languageIndex.entries.get(experiment);
            if (defaultVariants != null) {
                List<String> ab = defaultVariants.getVariants(keyVariant);
                return (ab != null && ab.size() == 2 && ab.contains("A") && ab.contains("B"));
            }
        }
        return false;
    }

    public final synchronized boolean isIndexLoaded() { return languageIndex != null; }

	public final synchronized void applyLanguageIndex(LanguageIndex languageIndex) {
        this.languageIndex = languageIndex;

        // Snapshot taken before the clear, so filenames offered by the previous index are not
        // reported as new languages again.
        List<String> preInstalledFiles = new ArrayList<String>(availablePrefs.getAll().keySet());
        // Committed at once, so updateAvailableVersion starts from an empty store and the new
        // index fully replaces the old entries.
        availableEditor.clear().commit();

		List<String> onDeviceCountries = new ArrayList<String>(); 
		List<String> newLanguageCountries = new ArrayList<String>();

        boolean isOnDeviceChange = false;
        boolean isNotOnDeviceChange = false;

		for(Map.Entry<String, LanguageEntry> entry : languageIndex.entries.entrySet()) {
            String filename = entry.getKey();
            for (String remotePackVersion : entry.getValue().versions.keySet()) {
                boolean inMajorVersion;
                // A remote version counts only if it splits on "." into exactly two parts whose
                // first part is "3016": "3016.4" passes, while "3017.0", "3016.4.1" and an empty
                // string do not.
                if (remotePackVersion == null || remotePackVersion.length() <= 0) {
                    inMajorVersion = false;
                } else {
                    String[] components = remotePackVersion.split("\\.");
                    if (components.length == 2) {
                        String remoteMajorVersion = components[0];
                        String localMajorVersion = "3016.0".split("\\.")[0];
                        if (remoteMajorVersion == null || localMajorVersion == null) {
                            inMajorVersion = false;
                        } else {
                            inMajorVersion = remoteMajorVersion.equals(localMajorVersion);
                        }
                    } else {
                        inMajorVersion = false;
                    }
                }
                if(inMajorVersion) {
                    // An installed file with a strictly higher remote version adds its country
                    // code to the update list, each code once.
                    if (onDevicePrefs.contains(filename)) { //Check for language update if installed
                        String versionString = onDevicePrefs.getString(filename, "3016.0");
                        if (isNewerVersion(versionString, remotePackVersion)) {
                            isOnDeviceChange = true;
                            LanguagePack pack = new LanguagePack(filename, versionString, remotePackVersion);
                            if (!onDeviceCountries.contains(LocaleUtils.getCountryCode(pack.languageCode))) {
                                onDeviceCountries.add(LocaleUtils.getCountryCode(pack.languageCode));
                            }
                        }
                    } else { //Check if available language, but not installed
                        // A file absent from both the device and the previous index adds its
                        // country code to the new-language list.
                        if (!preInstalledFiles.contains(filename)) {
                            isNotOnDeviceChange = true;
                            LanguagePack pack = new LanguagePack(filename, "0.0", remotePackVersion);
                            if (!newLanguageCountries.contains(LocaleUtils.getCountryCode(pack.languageCode))) {
                                newLanguageCountries.add(LocaleUtils.getCountryCode(pack.languageCode));
                            }
                        }
                    }
                    // Recorded for every in-major version, so the available store ends with the
                    // highest version per file.
                    this.updateAvailableVersion(filename, remotePackVersion);
                }
            }
		}
        availableEditor.commit();
        // The listener refreshes before any notification is posted.
        notifyListener();
        // Titles join the distinct country codes with ", ", giving for example "Language update:
        // X, Y".
        if(isOnDeviceChange && onDeviceCountries.size() > 0) {
            StringBuilder builder = new StringBuilder();
            String title = "Language update: ";
            builder.append(title);
            for (int i = 0; i < onDeviceCountries.size(); i++) {
                builder.append(onDeviceCountries.get(i));
                if (i < onDeviceCountries.size() - 1)
                    builder.append(", ");
            }
            showNotification(builder.toString(), "Tap to update");
        }
        if(isNotOnDeviceChange && newLanguageCountries.size() > 0) {
            StringBuilder builder = new StringBuilder();
            String title = "New language(s): ";
            builder.append(title);
            for (int i = 0; i < newLanguageCountries.size(); i++) {
                builder.append(newLanguageCountries.get(i));
                if (i < newLanguageCountries.size() - 1)
                    builder.append(", ");
            }
            showNotification(builder.toString(), "Tap to download");
        }
	}

    /**
     * Each notification opens LanguagesActivity and is posted under the same id, 42.
     */
    private void showNotification(String title, String body) {
        Intent notifyIntent = NotificationIntents.createLaunchIntent(context, LanguagesActivity.class);
        NotificationHelper.notify(context, 42, NotificationHelper.buildNotification(context, title, body, title,
                R.drawable.fleksy_icon, R.drawable.fleksy_tick, notifyIntent));
    }

	private void notifyListener() {	
		if(this.listener != null) { this.listener.refreshLanguages(); }
	}

	/**
	 * Rereads both static flags, keeping their current values when the preferences are unset.
	 */
	public final void reloadPreferenceFlags() {
		LanguagePacksManager.showVersions = PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean(this.context.getString(R.string.showVersions_key), LanguagePacksManager.showVersions);
		LanguagePacksManager.showLanguageCodes = PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean(this.context.getString(R.string.showLangCodes_key), LanguagePacksManager.showLanguageCodes);
	}

	public final List<String> getAllPackVersions() { return getPackVersions(null); }
	
	/**
	 * Lists "<lang>-<version>" strings, downloaded archives first and then bundled ones. Bundled
	 * versions are read through FleksyAPI from the asset descriptor, and an I/O failure or missing
	 * native library leaves "n/a". A null langCode lists everything; otherwise only matching
	 * bundled archives not already listed are added.
	 */
	public final List<String> getPackVersions(String langCode) {
		List<String> versions = new ArrayList<String>();
		versions.addAll(listOnDevicePackVersions(this.resourcesDir, langCode));
		FleksyAPI flAPI = new FleksyAPI();
		AssetManager assetsManager = this.context.getAssets();
		List<String> inAssetsFiles = null;
		try {
			inAssetsFiles = Arrays.asList(assetsManager.list("encrypted"));
		} catch (IOException e) {
			e.printStackTrace();
		}

		if(inAssetsFiles != null) {
			for(String file : inAssetsFiles) {
				if(isResourceArchive(file)) {
					String version = "n/a";
					try {
		    			AssetFileDescriptor packDescriptor = context.getAssets().openFd("encrypted/"+file);
		    			try {
		    				// The start offset and length locate the archive's bytes inside the
		    				// APK file that the descriptor refers to.
		    				version = flAPI.getLanguagePackVersionFD(packDescriptor.getFileDescriptor(), packDescriptor.getStartOffset(), packDescriptor.getLength());
		    			} finally {
		    				packDescriptor.close();
		    			}
		    		} catch (IOException | UnsatisfiedLinkError e) {;}

		    		String lang = ResourceArchiveUtils.languageCodeFromArchive(file);
		    		String langVersion = lang+"-"+version;

					if((langCode != null && lang.equals(langCode) && !versions.contains(langVersion)) || langCode == null) {
						versions.add(langVersion);
					}
				}
			}
		}
		return versions;
	}

	/**
	 * Scans resourcesDir with archiveFilter; when langCode is given, only files for that language
	 * have their version read.
	 */
	private List<String> listOnDevicePackVersions(String jetDir, String langCode) {
		List<String> versions = new ArrayList<String>();
		FleksyAPI flAPI = new FleksyAPI();
		File jetDirectory = new File(jetDir);
		if(jetDirectory.exists() && jetDirectory.isDirectory()) {
			File[] pkgFiles = jetDirectory.listFiles(archiveFilter);
			for(File file : pkgFiles) {
				String fileVersion = "n/a";
				String lang = ResourceArchiveUtils.languageCodeFromArchive(file.getName());
				if((langCode != null && lang.equals(langCode)) || langCode == null) {
					try {
						fileVersion = flAPI.getLanguagePackVersion(file.getPath());
					} catch (UnsatisfiedLinkError e) {
					}
					lang = ResourceArchiveUtils.languageCodeFromArchive(file.getName());
					fileVersion = lang + "-"+ fileVersion;
					versions.add(fileVersion);
				}
			}
		}
		return versions;
	}
}
