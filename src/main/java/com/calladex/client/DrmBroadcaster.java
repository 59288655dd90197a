/*
 * Serializes a request to JSON and broadcasts it under the Request extra; setting the package
 * limits delivery to receivers in that one app.
 */
package com.calladex.client;

import android.content.Context;
import android.content.Intent;

/**
 * DrmBroadcaster
 * 
 * The broadcast intent sender.
 * 
 */
class DrmBroadcaster {

  public static final String tag = DrmBroadcaster.class.getSimpleName();

  public static void sendDrmBroadcast(final Context context, final RequestData request) {

    final Intent i = new Intent();
    i.putExtra("Request", request.toString());
    i.setAction("com.mobiroo.xgen.drm.TRIGGER_REQUEST");
    i.setPackage("com.mobiroo.xgen");
    context.sendBroadcast(i);

    Logger.logDebug(tag + ": sendDrmBroadcast: " + request.toString());
  }

}
