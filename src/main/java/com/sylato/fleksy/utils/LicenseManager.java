/*
 * Lazily created singleton that fixes a license status string when it is constructed and can later
 * check the app's signing certificate. During construction, an older stored version code marks the
 * app as licensed in preferences and in TrialManager. The status is then derived from
 * LicenseStatus and the partner device check, with a store name suffix added outside the Google
 * store. validateLicense hashes the first signing certificate and asks FleksyAPI to compare it; a
 * mismatch sets the status to "SIG" and clears the licensed flag through TrialManager.
 * verifyPurchases runs a DRM check for one store only.
 */
package com.sylato.fleksy.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.preference.PreferenceManager;

import com.calladex.client.DrmException;
import com.calladex.client.DrmIntentException;
import com.calladex.client.DrmValidator;
import com.sylato.licensing.verify.LicenseStatus;
import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.api.FleksyAPI;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;
import com.sylato.fleksy.utils.billing.InventoryManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LicenseManager {
	private static LicenseManager instance;

	private Context context;
	private String licenseStatus;
	private FleksyAPI api;
	
	private LicenseManager(Context context) {
		// Keeps the application context, so the singleton does not hold on to the caller's
		// activity.
		this.context = context.getApplicationContext();
		this.api = new FleksyAPI();
		
		final String licensedKey = this.context.getString(R.string.licensed_key);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean commitChanges = false;
        final int verCode = prefs.getInt(context.getString(R.string.versionCode_key), 0);
        // A stored version code below 126, including the default 0 when the key is absent, writes
        // licensed = true and the current version code.
        if (126 > verCode) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(licensedKey, true);
			editor.putInt(context.getString(R.string.versionCode_key), DeviceUtils.getVersionCode(context));
			commitChanges = editor.commit();
		}
		// TrialManager's in-memory flag follows only when the commit reported success.
		if(commitChanges) {
			TrialManager.getInstance(this.context).licensed = true;
		}
        // Valid on a partner device gives "prtnr", valid elsewhere gives "OK", and invalid gives
        // "free"; outside the Google store a suffix follows, giving "free-" plus the store name.
        licenseStatus = LicenseStatus.isValid(context) ? DeviceUtils.isPartnerDevice() ? "prtnr" : "OK" : "free";
        if(!InventoryManager.getInstance(this.context).isGoogleStore())
        	licenseStatus += "-" + InventoryManager.getInstance(this.context).getStoreName();
	}

	/**
	 * Synchronised on the class, so only one instance is built; the context passed on that first
	 * call is the one kept.
	 */
	public static LicenseManager getInstance(Context context) {
		synchronized (LicenseManager.class) {
			if (instance == null) {
				instance = new LicenseManager(context);
			}
			return instance;
		}
	}
	
	/**
	 * Digests the bytes with the named algorithm and writes each byte as two uppercase hex digits
	 * joined by colons: bytes 0x0A, 0xFF become "0A:FF".
	 */
	private static String hashSignature(byte[] bytes, String type) throws NoSuchAlgorithmException {
		try {
			MessageDigest digest = MessageDigest.getInstance(type);
			digest.update(bytes);
			bytes = digest.digest();
			String allHex = "";
			for (int i = 0; i < bytes.length; i++) {
				if(i != 0) allHex += ":";
				// Masking with 0xff stops sign extension: byte 0xFF becomes 255 and prints "ff"
				// rather than "ffffffff".
				String s = Integer.toHexString(bytes[i] & 0xff);
				// Single digits are padded so that every byte takes exactly two characters.
				if(s.length() == 1) allHex += "0";
				allHex += s;
			}
			return allHex.toUpperCase();
		} catch (Throwable e) {
			throw e;
		}
	}
	
	private boolean verifySignature() {
		// Starts true, so when an Exception or an UnsatisfiedLinkError from the native call is
		// caught, the method reports true.
		boolean valid = true;
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Only the first signing certificate is hashed.
			Signature sig = packageInfo.signatures[0];
			String mHash = hashSignature(sig.toByteArray(), "MD5");
			String sHash = hashSignature(sig.toByteArray(), "SHA");
			
			new StringBuilder("Hash Code: ").append(sig.hashCode()).append("\nMD5: ").append(mHash).append("\nSHA: ").append(sHash);
			
			// FleksyAPI receives both hashes and the Signature hash code and decides whether they
			// match.
			valid = api.certificateSignatureMatch(mHash, sHash, sig.hashCode());
		} catch (Exception e) {}
		catch (UnsatisfiedLinkError e) {}
		
		return valid;
	}
	
	public final boolean validateLicense() {
		boolean valid = true;
		// Only the Google store path runs the signature check; other stores return true.
		if(InventoryManager.getInstance(context).isGoogleStore()) {
			valid = verifySignature();
			if (!valid) {
				licenseStatus = "SIG";
				// Disable licensed
				TrialManager trialManager = TrialManager.getInstance(context);
				trialManager.licensed = false;
				// Writes through TrialManager's package-private prefs and context, so the cleared
				// flag persists; commit writes synchronously.
				trialManager.prefs.edit().putBoolean(trialManager.context.getString(R.string.licensed_key), trialManager.licensed).commit();
			}
		}
		return valid;
	}
	
	public final String getLicenseStatus() {
		return licenseStatus;
	}

	public final void verifyPurchases(Activity activity) {
		// DRM exceptions are reported to analytics after initialising the tracker and are not
		// rethrown.
		if (InventoryManager.getInstance(context).isSprintStore()) {
			try {
				DrmValidator.validateActivity(activity);
			} catch (DrmIntentException e) {
				AnalyticsTracker.init(context);
				AnalyticsTracker.logException(e);
			} catch (DrmException e) {
				AnalyticsTracker.init(context);
				AnalyticsTracker.logException(e);
			}
		}
	}

}
