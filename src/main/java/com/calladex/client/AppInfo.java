package com.calladex.client;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * AppInfo
 * 
 * Provides application information used by the DRM client library.
 */
final class AppInfo {

  /**
   * isXgenInstalled
   * 
   * @param context Used to query the app application info.
   * @return boolean true if the app application info is found.
   */
  protected static boolean isXgenInstalled(Context context) {
    // Checks for the same package that DrmBroadcaster sends its requests to.
    return isPackageInstalled(context, "com.mobiroo.xgen");
  }

  /**
   * isPackageInstalled
   * 
   * @param context Used to query the app application info.
   * @param packageName String that identify a specific app package.
   * @return boolean true if the package info is found.
   */
  private static boolean isPackageInstalled(final Context context, final String packageName) {

    // Only NameNotFoundException maps to false; any other exception from getPackageInfo reaches
    // the caller.
    final PackageManager pm = context.getPackageManager();

    try {
      pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }

    return true;
  }

  /**
   * getSignatureHash
   * 
   * @param Context
   *          Used to query the app package signature.
   * @return Base64 encoded SHA hash of the first signature, or an empty string.
   */
  protected static String getSignatureHash(Context context) {

    // Returns an empty string when there are no signatures or any step fails, so callers never see
    // an error.
    StringBuilder signature = new StringBuilder();

    try {

      PackageManager pm = context.getPackageManager();
      String packageName = context.getPackageName();

      int flag = PackageManager.GET_SIGNATURES;
      PackageInfo packageInfo = pm.getPackageInfo(packageName, flag);

      Signature sig[] = packageInfo.signatures;

      if (sig.length == 0)
        return signature.toString();

      // Only the first signing certificate is hashed; any further signatures are ignored.
      Signature cert = sig[0];

      // "SHA" selects SHA-1, a 20-byte digest. Padded Base64 turns it into 28 characters: 6 full
      // groups give 24, and the 2 leftover bytes add 4.
      MessageDigest md = MessageDigest.getInstance("SHA");

      md.update(cert.toByteArray());
      signature.append(Base64Encoder.encode(md.digest(), 0));

      return signature.toString();

    } catch (PackageManager.NameNotFoundException e) {
    } catch (NoSuchAlgorithmException e) {
    } catch (Exception e) {
    }

    return signature.toString();
  }

  /**
   * getAppName
   * 
   * @param context Used to query the app application info.
   * @return String the app name.
   */
  protected static String getAppName(Context context) {

    try {

      PackageManager pm = context.getPackageManager();
      String packageName = context.getPackageName();

      int flags = 0;

      PackageInfo packageInfo = pm.getPackageInfo(packageName, flags);

      if ((packageInfo == null) || (packageInfo.applicationInfo == null))
        return "";

      // applicationInfo.name, the custom Application class name, is used when set; otherwise the
      // visible label is returned.
      if ((packageInfo.applicationInfo.name == null) || (packageInfo.applicationInfo.name.length() == 0)) {

        CharSequence labelCharSeq = packageInfo.applicationInfo.loadLabel(context.getPackageManager());

        return (labelCharSeq == null) ? "" : labelCharSeq.toString();
      }

      return (packageInfo.applicationInfo.name == null) ? "" : packageInfo.applicationInfo.name;

    } catch (PackageManager.NameNotFoundException e) {
      Logger.logException(e);
    }
    return "";
  }

  /**
   * getVersionName
   * 
   * @param context Used to query the app application info.
   * @return String the app version name.
   */
  protected static String getVersionName(Context context) {
    // Stays null if the lookup fails or the package declares no versionName.
    String versionName = null;

    try {
      PackageManager pm = context.getPackageManager();
      String packageName = context.getPackageName();
      int flag = 0;
      PackageInfo packageInfo = pm.getPackageInfo(packageName, flag);

      versionName = packageInfo.versionName;

    } catch (PackageManager.NameNotFoundException e) {
      Logger.logException(e);
    }

    return versionName;
  }

  /**
   * getVersionCode
   * 
   * @param context Used to query the app application info.
   * @return int the app version code.
   */
  private static int getVersionCode(Context context) {
    // -1 marks a failed lookup, so getVersionCodeString then returns "-1".
    int versionCode = -1;

    try {
      PackageManager pm = context.getPackageManager();
      String packageName = context.getPackageName();
      int flag = 0;
      PackageInfo packageInfo = pm.getPackageInfo(packageName, flag);

      versionCode = packageInfo.versionCode;

    } catch (PackageManager.NameNotFoundException e) {
      Logger.logException(e);
    }

    return versionCode;
  }

  /**
   * getVersionCodeString
   * 
   * @param context Used to query the app application info.
   * @return String the app version code in String format.
   */
  protected static String getVersionCodeString(Context context) {
    return Integer.toString(getVersionCode(context));
  }

}
