package com.calladex.client;

import android.content.Context;
import android.provider.Settings;

/**
 * DeviceInfo
 *
 * Provides device information used by the DRM client library.
 */
final class DeviceInfo {

  /**
   * The device's Settings.Secure.ANDROID_ID.
   */
  public static String getAndroidId(Context context) {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  private DeviceInfo() {
  }
}
