/*
 * Checks an Activity's license. It first requires a localized or default strings asset, then tries
 * to load an inspector class from the installed store package. If that class loads, its static
 * isValidActivity(Activity) is called by reflection and reflection errors become codes 3 to 5. If
 * it does not load, the check goes through the in-process queue via ActivityValidator. String
 * lookups read key=value lines from the strings asset.
 */
package com.calladex.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;

import dalvik.system.PathClassLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DrmValidator {
	
	public static String logTag = DrmValidator.class.getSimpleName();

	private DrmValidator() {
	}

	private static boolean debugEnabled = true;

	/**
	 * Cached after the first successful load; a failed load leaves it null, so the next call tries
	 * again.
	 */
	private static Class<?> inspectorClass = null;

	public static void validateActivity(Activity activity) throws DrmException, DrmIntentException {
		checkStringsAsset(activity);
		// Every load failure, the missing-package case included, is caught inside this check and
		// selects the in-process route, so the exceptions built in loadInspectorClass never leave
		// this method.
		if (!isInspectorAvailable(activity)) {
			log(logTag + ": validateActivity: Inernal route is enabled");
			ActivityValidator.checkActivity(activity);
		} else {
			Class<?> drmValidatorClass = null;
			drmValidatorClass = loadInspectorClass(activity);
			Method inspectorValidator = getInspectorMethod(drmValidatorClass,
					"isValidActivity", Activity.class);
			Object[] arguments = { activity };
			try {
				// A null receiver is accepted only for a static method; anything thrown inside
				// arrives wrapped as InvocationTargetException and becomes code 5.
				inspectorValidator.invoke(null, arguments);
			} catch (IllegalAccessException e) {
				String message = logTag + ": callMethodInvoker: " + e;
				throw new DrmException(3, "E7003",
						message, e);
			} catch (IllegalArgumentException e) {
				String message = logTag + ": callMethodInvoker: " + e;
				throw new DrmException(4,
						"E7004", message, e);
			} catch (InvocationTargetException e) {
				String message = logTag + ": callMethodInvoker: " + e;
				throw new DrmException(5,
						"E7005", message, e);
			}
		}
	}

	private static Class<?> loadInspectorClass(final Context context)
			throws DrmException, DrmIntentException {
		if (inspectorClass != null)
			return inspectorClass;
		try {
			Context appContext = context.createPackageContext(
					"com.mobiroo.xgen", 0);
			log("getAcmeDrmInspectorClass: appContext:"
					+ appContext.getPackageName());
			String codePath = appContext.getPackageCodePath();
			ClassLoader parent = appContext.getClassLoader();
			// Loads the store package's code file with the store's own loader as parent so the
			// inspector resolves its dependencies; forName with false defers static
			// initialisation.
			ClassLoader parented = new PathClassLoader(codePath, parent);
			inspectorClass = Class.forName("com.mobiroo.host.drm.MobirooDrmInspector", false,
					parented);
		} catch (PackageManager.NameNotFoundException e) {

			String applicationStoreLink = lookupString(context, "MOBIROO_STORE_URL");
			Intent action = new Intent();
			action.setAction(Intent.ACTION_VIEW);
			if (applicationStoreLink != null) {
				action.setData(Uri.parse(applicationStoreLink));
			}
			// Lets the intent start an Activity from a non-Activity context.
			action.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			String message = logTag + ": getAcmeDrmInspectorClass" + e;
			throw new DrmIntentException(action, 0, "E7000",
					message, e);
		} catch (ClassNotFoundException x) {
			String message = logTag + ": getAcmeDrmInspectorClass" + x;
			throw new DrmException(1, "E7001",
					message, x);
		}
		return inspectorClass;
	}

	/**
	 * False on any DrmException, the intent subclass included; true when the class loads or is
	 * already cached.
	 */
	private static boolean isInspectorAvailable(final Context context) {
		try {
			loadInspectorClass(context);
		} catch (DrmException e) {
			return false;
		}
		return true;
	}

	private static Method getInspectorMethod(Class<?> clazz, String methodName,
			Class<?>... types) throws DrmException {
		Method m = null;
		try {
			m = clazz.getMethod(methodName, types);
			return m;
		} catch (NoSuchMethodException e) {
			String message = logTag + ": getInspectorMethod" + e;
			throw new DrmException(2, "E7002",
					message, e);
		}
	}

	private static ArrayList<String> loadStringLines(final Context context) throws IOException {
		ArrayList<String> stringFileLines = new ArrayList<String>();
		// With default language fr, the name ends in _fr.txt; if that asset cannot be opened, the
		// unsuffixed asset is used, and its failure propagates as IOException.
		String fileName = "MobirooStrings_" + Locale.getDefault().getLanguage() + ".txt";
		AssetManager assetManager = context.getAssets();
		InputStream inputStream = null;
		try {
			inputStream = assetManager.open(fileName);
		} catch (Exception e) {
			inputStream = assetManager.open("MobirooStrings.txt");
		}
		InputStreamReader inputStreamReader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));
		BufferedReader reader = new BufferedReader(inputStreamReader);
		String line = null;

		try {
			while ((line = reader.readLine()) != null) {
				stringFileLines.add(line);
			}
		} catch (Exception e) {
			// Keeps only the original's toString text, not the cause.
			throw new IOException(e.toString());
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}

		return stringFileLines;
	}

	private static boolean checkStringsAsset(final Context context) throws DrmException {
		String fileName = "MobirooStrings_" + Locale.getDefault().getLanguage() + ".txt";
		AssetManager assetManager = context.getAssets();
		try {
			// Only checks that one of the two assets opens, in the same localized-then-default
			// order; code 6 when neither exists.
			assetManager.open(fileName);
		} catch (IOException e) {
			try {
				assetManager.open("MobirooStrings.txt");
			} catch (IOException iOException) {
				throw new DrmException(6, "E7006", "", iOException);
			}
		}
		return true;
	}

	private static String lookupString(final Context context, String key) {
		String line = null;
		try {
			ArrayList<String> lines = loadStringLines(context);
			// For key KEY, the line "KEY=  abc " yields "abc" trimmed, while "KEY = abc" fails
			// because '=' must follow the key directly; the key enters the pattern unquoted.
			Pattern pattern = Pattern.compile(String.format(Locale.getDefault(), "\\b(%s)=\\s*(.+?)\\s*$", key));
			for (String candidate : lines) {
				Matcher matcher = pattern.matcher(candidate);
				if (matcher.find()) {
					line = matcher.group(2);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The first matching line wins; null when nothing matches or reading fails, since every
		// exception is caught above.
		return line;
	}

	private static void log(String text) {
		// Produces no output; only the tag is read.
		if (debugEnabled) {
			String tag = logTag;
		}
	}
}
